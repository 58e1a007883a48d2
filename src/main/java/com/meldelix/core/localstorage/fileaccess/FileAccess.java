/*
 * Declares file operations that each take a file name and a FileType naming the storage area. They
 * cover text, byte and stream saves, appends, reads, delete, move, and writing and reading
 * SerializableObject instances. Every write-like operation reports its outcome as a boolean rather
 * than throwing, and init receives the Context.
 */
package com.meldelix.core.localstorage.fileaccess;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

/**
 * File input/output in the storage areas of {@link FileType}.
 */
public interface FileAccess {
	void init(Context context);

	boolean isExternalStorageConnected();

	File getFileObject(String fileName, FileType fileType);

	boolean saveToFile(String fileName, CharSequence data, FileType fileType);

	boolean saveToFile(String fileName, byte[] data, FileType fileType);

	boolean saveToFile(String fileName, InputStream data, FileType fileType);

	boolean appendToFile(String fileName, CharSequence data, FileType fileType);

	boolean appendToFile(String fileName, byte[] data, FileType fileType);

	String readFileText(String fileName, FileType fileType);

	byte[] readFileBytes(String fileName, FileType fileType);

	boolean delete(String fileName, FileType fileType, boolean isAbsolutePath);

	boolean moveFile(String fromPath, String toPath, boolean overwriteExisting, FileType fileType);

	SerializableObject readObject(String fileName, FileType fileType);

	boolean writeObject(String fileName, SerializableObject object, FileType fileType);
}
