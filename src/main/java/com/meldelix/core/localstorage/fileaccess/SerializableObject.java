package com.meldelix.core.localstorage.fileaccess;

import java.io.Serializable;

/**
 * An object that FileAccess writes and reads with Java serialization. It is told right before it
 * is written and right after it is read back.
 */
public interface SerializableObject extends Serializable {
	void preSerialize();

	void postInflation();
}
