package com.meldelix.core.localstorage.fileaccess;

import android.content.Context;
import android.os.Environment;

import com.meldelix.core.util.FileUtils;
import com.meldelix.core.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * Defines the class used for file input/output
 */
public enum FileAccessManager implements FileAccess {
	INSTANCE;

	/** The log tag used for logging messages */
	private static final String LOG_TAG = "FileAccessManager";

	/**
	 * Verifies the path and creates the directories it needs
	 *
	 * @param location The root folder of the path
	 * @param path The path to check
	 * @return True upon success
	 */
	private boolean verifyPath(File location, String path) {
		boolean result = false;

		// do we have a valid location
		if (location == null) {
			Log.e(LOG_TAG, "Location cannot be null when verifying path");
		} else if (path == null || (path != null && path.length() == 0)) {
			Log.e(LOG_TAG, "Path is null or empty");
		} else if (path.lastIndexOf("/") == path.length() - 1) {
			Log.e(LOG_TAG, "Path to file is a directory.  'path' String ends with '/'");
		} else {
			// if the file is in a subdirectory, create the directories
			if (path.split("/").length > 1) {
				result = FileUtils.createDirectories(location,
						path.substring(0, path.lastIndexOf("/")));
			} else {
				result = true;
			}

			if (!result) {
				Log.e(LOG_TAG, "Unable to create directories needed to save file");
			}
		}

		return result;
	}

	/** The context we will use to get access to external files dir */
	private Context mContext;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void init(Context context) {
		if (context != null) {
			mContext = context.getApplicationContext();
		}
	}

	/**
	 * Indicates if external storage is connected and usable.
	 *
	 * @return True if external storage exists and can be used
	 */
	@Override
	public final boolean isExternalStorageConnected() {
		// get storage state
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Gets the root directory of the storage location, internal, external,
	 * or the cache directory of each
	 *
	 * @param fileType flag indicating whether to use INTERNAL or EXTERNAL storage
	 * @return a File object that points to the root storage directory
	 */
	private File getRootLocation(FileType fileType) {
		File rootDir = null;

		// obtain external or internal App paths
		if (fileType.isExternalType()) {
			if (this.isExternalStorageConnected()) {
				if (fileType.isCacheType()) {
					rootDir = mContext.getExternalCacheDir();
				} else {
					// null passed as params means app directory in the root external dir
					rootDir = mContext.getExternalFilesDir(null);
				}
			}
		} else {
			// obtain internal app directory
			if (fileType.isCacheType()) {
				rootDir = mContext.getCacheDir();
			} else {
				rootDir = mContext.getFilesDir();
			}
		}

		if (rootDir == null) {
			Log.e(LOG_TAG, "Could not acquire storage location " + fileType.toString());
		}

		return rootDir;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getFileObject(String fileName, FileType fileType) {
		File absoluteDirectory = this.getRootLocation(fileType);
		File filePtr = null;

		// if we got a dir
		if (absoluteDirectory != null) {
			filePtr = new File(absoluteDirectory, fileName);
		}

		return filePtr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean saveToFile(String fileName, CharSequence data, FileType fileType) {
		boolean result = false;

		if (data != null) {
			result = this.saveToFile(fileName, data.toString().getBytes(), fileType);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean saveToFile(String fileName, byte[] data, FileType fileType) {
		File absoluteDirectory = this.getRootLocation(fileType);
		boolean result = false;

		// the file path is good
		if (this.verifyPath(absoluteDirectory, fileName)) {
			if (data != null) {
				result = FileUtils.saveToFile(absoluteDirectory, fileName, data, false);
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean saveToFile(String fileName, InputStream data, FileType fileType) {
		File absoluteDirectory = this.getRootLocation(fileType);
		boolean result = false;

		// the file path is good
		if (this.verifyPath(absoluteDirectory, fileName)) {
			if (data != null) {
				result = FileUtils.saveToFile(absoluteDirectory, fileName, data, false);
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean appendToFile(String fileName, CharSequence data, FileType fileType) {
		boolean result = false;

		if (data != null) {
			result = this.appendToFile(fileName, data.toString().getBytes(), fileType);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean appendToFile(String fileName, byte[] data, FileType fileType) {
		File absoluteDirectory = this.getRootLocation(fileType);
		boolean result = false;

		// the file path is good
		if (this.verifyPath(absoluteDirectory, fileName)) {
			result = FileUtils.saveToFile(absoluteDirectory, fileName, data, true);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String readFileText(final String fileName, FileType fileType) {
		String fileData = null;
		byte[] dataFromFile = this.readFileBytes(fileName, fileType);

		// if we have data
		if (dataFromFile != null) {
			// lets make a string that holds the file data
			fileData = new String(dataFromFile);
		}

		return fileData;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final byte[] readFileBytes(final String fileName, FileType fileType) {
		byte[] data = null;

		if (fileName == null || (fileName != null && fileName.length() == 0)) {
			Log.e(LOG_TAG, "Path is null or empty");
		} else {
			File file = this.getFileObject(fileName, fileType);

			if (file != null) {
				data = FileUtils.readFromFile(file);
			}
		}

		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean delete(String fileName, FileType fileType, boolean isAbsolutePath) {
		File file = null;
		boolean result = false;

		if (fileName == null || (fileName != null && fileName.length() == 0)) {
			Log.e(LOG_TAG, "Path is null or empty");
		} else {
			file = this.getFileObject(fileName, fileType);

			if (file != null && file.exists()) {
				// if we are just a file
				if (file.isFile()) {
					result = file.delete();
				} else if (file.isDirectory()) {
					// get dir's contents
					File[] files = file.listFiles();

					// if we should delete everything
					if (isAbsolutePath) {
						// delete all files and dirs
						deleteEverything(files);

						// delete the original directory
						result = file.delete();
					} else {
						// if there are no dirs or files
						if (files.length == 0) {
							result = file.delete();
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Deletes all files and subdirectories under the directory
	 *
	 * @param files the array of files to loop through
	 *
	 * @return true on success
	 */
	private boolean deleteEverything(final File[] files) {
		// loop though all files in this directory
		boolean success = true;
		File file;
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			// if this file is a dir and has files and sub dirs
			if (file.isDirectory()) {
				if (file.listFiles().length > 0) {
					// delete all the files and get result
					success = deleteEverything(file.listFiles());
				}
			}

			// if a previous delete failed lets stop
			if (!success) {
				break;
			}

			success = file.delete();
		}

		return success;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean moveFile(String fromPath, String toPath,
			boolean overwriteExisting, FileType fileType) {
		File from = this.getFileObject(fromPath, fileType);
		File to = this.getFileObject(toPath, fileType);
		boolean result = false;

		if (from != null && to != null) {
			// if we may overwrite or the target does not exist yet
			if (overwriteExisting || !to.exists()) {
				if (from.exists()) {
					result = from.renameTo(to);
				}
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final SerializableObject readObject(String fileName, FileType fileType) {
		ObjectInputStream stream = null;
		FileInputStream fileStream = null;
		File location = this.getRootLocation(fileType);

		if (this.verifyPath(location, fileName)) {
			try {
				// open the file and read the object
				fileStream = new FileInputStream(new File(location, fileName));
				stream = new ObjectInputStream(fileStream);
				SerializableObject object = (SerializableObject) stream.readObject();

				// let the object know that inflation is complete
				object.postInflation();

				// return the object
				return object;
			} catch (StreamCorruptedException e) {
				Log.e(LOG_TAG, "Missing stream information: " + e.getMessage());
			} catch (OptionalDataException e) {
				Log.e(LOG_TAG, "primitive encountered: " + e.getMessage());
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "File not found exception reading object: " + e.getMessage());
			} catch (IOException e) {
				Log.e(LOG_TAG, "IO exception reading object: " + e.getMessage());
			} catch (SecurityException e) {
				Log.e(LOG_TAG, "Security Exception reading object: " + e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.e(LOG_TAG, "Class not found on read: " + e.getMessage());
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, "Failed to close object input stream" + e.getMessage());
					}
				} else if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, "Failed to close file input stream" + e.getMessage());
					}
				}
			}
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean writeObject(String fileName, SerializableObject object, FileType fileType) {
		ObjectOutputStream stream = null;
		File location = this.getRootLocation(fileType);

		// the object is not null and path is good
		if (this.verifyPath(location, fileName) && object != null) {
			try {
				// open the file and write the object
				stream = new ObjectOutputStream(new FileOutputStream(new File(location, fileName)));
				object.preSerialize();
				stream.writeObject(object);
				stream.flush();

				// everything seems to be Ok
				return true;
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "File not found exception saving object: " + e.toString());
			} catch (IOException e) {
				Log.e(LOG_TAG, "IO exception saving object: " + e.toString());
			} catch (SecurityException e) {
				Log.e(LOG_TAG, "Security Exception saving object: " + e.toString());
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, "Failed to close object output stream" + e.getMessage());
					}
				}
			}
		}

		return false;
	}
}
