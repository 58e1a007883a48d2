/*
 * Contract for opening a resource as a byte stream by path or as a character reader from a File.
 */
package com.torrevio.core.beans.config.factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public interface ResourceLoader {
	InputStream getResource(String path) throws IOException;
	Reader getReader(File file) throws IOException;
}
