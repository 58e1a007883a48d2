/*
 * Writes text, byte arrays or streams to a file under a parent directory and reads whole files
 * back as bytes or text, reporting failure through a false or null result plus an Android log
 * entry rather than an exception. Text saving encodes the content and delegates to the byte-array
 * writer, and readTextFile decodes whatever readFromFile returns. createDirectories can prepare
 * the target directory before a save. Each method opens and closes its own stream, and no state is
 * shared between calls.
 */
package com.meldelix.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final String LOG_TAG = "FileUtils";
    
    /**
     * Returns false without creating or touching the file when content is null; otherwise the text
     * is encoded with the platform default charset, because getBytes is called without one.
     */
    public static boolean saveTextFile(File path, String name, CharSequence content, boolean append) {
        boolean result = false;
        if (content != null) {
            result = FileUtils.saveToFile(path, name, content.toString().getBytes(), append);
        }
        return result;
    }
    
    /**
     * Copies input in 1024-byte chunks until read returns -1. The file is opened before input is
     * checked, so a null input still creates the file, or truncates it when append is false, and
     * then returns false. The caller keeps ownership of input, which is never closed here.
     */
    public static boolean saveToFile(File path, String name, InputStream input, boolean append) {
        File file = new File(path, name);
        boolean result = false;
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file, append));
            if (input != null) {
                byte[] buffer = new byte[1024];
                int nbr;
                while ((nbr = input.read(buffer)) != -1) {
                    output.write(buffer, 0, nbr);
                }
                result = true;
            }
        } catch (FileNotFoundException e) {
            android.util.Log.e(LOG_TAG, "file not found: " + file.getAbsolutePath() + ", " + e.getMessage());
        } catch (IOException e) {
            android.util.Log.e(LOG_TAG, "error writing file: " + file.getAbsolutePath() + ", " + e.getMessage());
        } finally {
            // output is still null when the FileOutputStream constructor threw, for example
            // because the parent directory is missing, so there is nothing to close.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    android.util.Log.e(LOG_TAG, "error closing output stream: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * As with the stream overload, the file is opened first: with append false and empty or null
     * data, an existing file is truncated to 0 bytes and the method still returns false.
     */
    public static boolean saveToFile(File path, String name, byte[] data, boolean append) {
        File file = new File(path, name);
        boolean result = false;
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file, append));
            if (data != null && data.length > 0) {
                output.write(data);
                result = true;
            }
        } catch (FileNotFoundException e) {
            android.util.Log.e(LOG_TAG, "file not found: " + file.getAbsolutePath() + ", " + e.getMessage());
        } catch (IOException e) {
            android.util.Log.e(LOG_TAG, "error writing file: " + file.getAbsolutePath() + ", " + e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    android.util.Log.e(LOG_TAG, "error closing output stream: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Helper method to create all directories listed in a file path
     * @param path
     * @param directories
     *    A relative path of subdirectories to create if they don't already exist
     * @return returns true if all directories were created/exist,
     *    false OTHERWISE
     */
    public static boolean createDirectories(File path, String directories) {
        boolean result = false;
        // directories is resolved relative to path, so "a/b" under the app's files directory
        // creates both a and b if needed. If that name already exists as a regular file, the else
        // branch runs and mkdirs returns false.
        File dirs = new File(path, directories);
        try {
            // Check if the directory exists.
            if (dirs.exists() && dirs.isDirectory()) {
                // Directory exists do nothing.
                result = true;
            } else {
                // Try to make the directory.
                result = dirs.mkdirs();
            }
        } catch (SecurityException e) {
            // exists, isDirectory and mkdirs may throw SecurityException when access is denied,
            // which maps to false here.
            android.util.Log.e(LOG_TAG, "Security exception in FileUtils: via createDirectories()");
            result = false;
        }
        return result;
    }

    /**
     * Read a (text) file from disk into a string.
     */
    public static String readTextFile(File file) {
        // Null comes back for a missing, empty or unreadable file; otherwise the bytes are decoded
        // with the platform default charset.
        byte[] data = FileUtils.readFromFile(file);
        String result = null;
        if (data != null) {
            result = new String(data);
        }
        return result;
    }

    public static byte[] readFromFile(File file) {
        byte[] result = null;
        // A missing or zero-length file yields null rather than an empty array, so callers cannot
        // tell the two cases apart.
        if (file != null && file.exists() && file.length() > 0) {
            InputStream input = null;
            try {
                // The buffer is sized from the file's length: a 2048-byte file gets a 2048-byte
                // array.
                result = new byte[(int)file.length()];
                input = new BufferedInputStream(new FileInputStream(file));
                input.read(result);
            } catch (FileNotFoundException e) {
                android.util.Log.e(LOG_TAG, "file not found: " + file.getAbsolutePath() + ", " + e.getMessage());
                // Every failure path resets result to null, so a buffer allocated before the
                // failure is never returned.
                result = null;
            } catch (IOException e) {
                android.util.Log.e(LOG_TAG, "error reading file: " + file.getAbsolutePath() + ", " + e.getMessage());
                result = null;
            } catch (SecurityException e) {
                android.util.Log.e(LOG_TAG, "Security exception in FileUtils: via readFromFile()");
                result = null;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        android.util.Log.e(LOG_TAG, "error closing input stream: " + e.getMessage());
                    }
                }
            }
        }
        return result;
    }
}
