package com.meldelix.core.localstorage.fileaccess;

/**
 * The type of file we are accessing
 */
public enum FileType {
	EXTERNAL, EXTERNAL_CACHE, INTERNAL, INTERNAL_CACHE;

	/**
	 * Checks if the storage type is external
	 * @return true if the storage type is stored externally
	 */
	public final boolean isExternalType() {
		return this == FileType.EXTERNAL || this == FileType.EXTERNAL_CACHE;
	}

	/**
	 * Checks if the storage type is temporary file storage
	 * @return true if the storage type is to cache files
	 */
	public final boolean isCacheType() {
		return this == FileType.EXTERNAL_CACHE ||
				this == FileType.INTERNAL_CACHE;
	}
}
