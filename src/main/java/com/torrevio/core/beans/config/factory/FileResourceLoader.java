/*
 * Opens files from the local file system by path or File, throwing FileNotFoundException when a
 * file cannot be opened; the caller owns and must close the returned stream or reader.
 */
package com.torrevio.core.beans.config.factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class FileResourceLoader implements ResourceLoader {
	private static InputStream openFile(final File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public final InputStream getResource(final String path) throws FileNotFoundException {
		return openFile(new File(path));
	}

	@Override
	public final Reader getReader(final File file) throws FileNotFoundException {
		// Decodes with the platform default charset, since no charset is given.
		return new InputStreamReader(openFile(file));
	}
}
