package com.meldelix.toybox.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides some Android-specific device and file utility methods.
 */
public final class FileUtils2 {

    /**
     * Gets the unique identifier of a device. If a deviceId from the IMEI cannot
     * be obtained then use the android_id. If both of those fail, use "unknown".
     * 
     * @param useAndroidId is set to true to allow the utility to return the android_id value.
     * @return the device id 
     */
    public static String getDeviceId3(Context context, boolean useAndroidId) {
        // Get the deviceId instance
        final TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id requires the READ_PHONE_STATE permission.
        String deviceId = mTelephonyMgr.getDeviceId();

        // If null, get the android_id
        if (deviceId == null && useAndroidId) {
            // ANDROID_ID is used only when the caller allows it and the telephony id is null.
            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), 
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return ((deviceId != null) ? deviceId : "unknown");
    }

    /**
     * Returns a string with the device model and OS version. 
     * 
     * @return the device model and OS version as a String
     */
    public static String getDeviceModelAndOs() {
        return Build.MODEL + "-" + Build.VERSION.RELEASE;
    }

    /**
     * Determines the aspect ratio of the device.
     * 
     * @param  context is a global or controller Android context object.
     * @return the aspect ratio (width / height) of the screen
     */
    public static float getScreenAspectRatio(Context context) {
        // Returns -1 when no WindowManager is available.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float ratio = -1;

        if (wm != null) {
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // The ratio follows the current orientation: 480x800 gives 0.6 in portrait and about
            // 1.67 in landscape.
            ratio = (float) display.getWidth() / (float) display.getHeight();
        }
        return ratio;
    }

    /**
     * Check and see if the current environment has network connectivity.
     * 
     * @param context is a global or controller Android context object.
     * @return true if there is currently network connectivity
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager 
             = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts; its connected state is not checked.
        return activeNetworkInfo != null;
    }

    /** Returns true if the device version contains the getExternalFilesDir(), false otherwise. */
    private static boolean hasExternalFilesDirApi() {
        // FROYO is API 8, the first level with getExternalFilesDir.
        return Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= android.os.Build.VERSION_CODES.FROYO;
    }

    /**
     * Finds the named file and deletes it.
     * 
     * @param fileName -- relative file name to delete -- based on the files directories for this Android App.
     */
    public static boolean deleteFile(final Context context, final String fileName) {
        // Search in both the external and internal directories, and possibly delete
        boolean deletedSome = false;
        // While external storage is not mounted this also resolves to the internal directory, and
        // the second lookup then finds the file already gone.
        File f = getFileInDir(context, fileName, false);
        if (f.exists()) {
            // Check if the file was deleted indeed
            deletedSome = f.delete();
        }
        else {
            deletedSome = true;
        }
        f = getFileInDir(context, fileName, true);
        if (f.exists()) {
            // Check if the file was deleted indeed
            deletedSome = deletedSome && f.delete();
        }
        return deletedSome;
    }

    /**
     * Finds the named file and returns a File instance to it
     * 
     * @param fileName -- relative file name to search for -- based on the files directory for this Android App.
     */
    public static File getFile(final Context context, final String fileName) {
        return getFileInDir(context, fileName, false);
    }

    /**
     * Finds the named file and returns a File instance to it.
     *
     * @param fileName  -- name of the file to retrieve, relative to the current Android app file directory
     * @param internal -- if the argument is true, only the internal files directory is used
     */
    private static File getFileInDir(final Context context, final String fileName, boolean internal) {
        final File f = new File(getFilesDirPath(context, internal), fileName);
        return f;
    }

    /**
     * Returns the absolute path to the application specific files directory.
     * <p>
     * Unless {@code internal} is true, the external files directory is used while external storage is mounted;
     * otherwise the internal files directory is used.
     * 
     * @param context is a global or controller Android context object.
     * @param internal -- if true, the external storage is skipped
     * @return the absolute path to the application specific files directory. 
     *          This value may be different depending on the Android version.
     */
    @SuppressLint("NewApi")
    public static String getFilesDirPath(Context context, boolean internal) {
        String filesDirPath = null;
        // The fallback paths end with "/files/" while the API paths do not; new File(parent,
        // child) accepts both forms.
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !internal) {
            // Check if our SDK version supports API 8 and if there's actually an external files directory
            if(FileUtils2.hasExternalFilesDirApi() && (context.getExternalFilesDir(null) != null)) {
                filesDirPath = context.getExternalFilesDir(null).getAbsolutePath();
            }
            // ... otherwise, we fall back to a path below Environment.getExternalStorageDirectory()
            else {
                filesDirPath = Environment.getExternalStorageDirectory().toString() + "/data/" + context.getPackageName() + "/files/";
            }
        }
        
        if (filesDirPath == null) {
            // Check if our SDK version supports getFilesDir()
            if((FileUtils2.hasExternalFilesDirApi()) && (context.getFilesDir() != null)) {
                filesDirPath = context.getFilesDir().getAbsolutePath();
            }
            // ... otherwise, we fall back to a path below Environment.getDataDirectory()
            else {
                filesDirPath = Environment.getDataDirectory().toString() + "/" + context.getPackageName() + "/files/";
            }
        }
        return filesDirPath;
    }

    /**
     * Recursively delete everything in {@code dir}.
     */
    public static void deleteRecursively(File dir) {
        // Children go first because a directory can only be deleted once it is empty. Failures are
        // logged and the walk goes on.
        if (!dir.isDirectory()) {
            if (!dir.delete()) {
                Log.w("CurrentDevice", "Failed to delete file: " + dir);
            }
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = files.length - 1; i >= 0; --i) {
                    deleteRecursively(files[i]);
                }
            }
            if (!dir.delete()) {
                Log.w("CurrentDevice", "Failed to delete directory: " + dir);
            }
        }
    }

    /**
     * Copies one file into the directory
     * @param fromFile -- the current location file to copy
     * @param toDir -- the new target location to copy to
     * @throws IOException
     */
    public static void copyFile(File fromFile, File toDir) throws IOException {
        // The copy keeps the source file name inside toDir, and an existing target is overwritten.
        InputStream ins = null;
        OutputStream outs = null;
        try {
            ins = new BufferedInputStream(new FileInputStream(fromFile));
            outs = openFileOutputStream(new File(toDir, fromFile.getName()));
            if (outs == null) {
                throw new IOException("Cannot write to " + new File(toDir, fromFile.getName()));
            }
            byte[] buf = new byte[8192];
            int bytesRead;
            while ((bytesRead = ins.read(buf)) > 0) {
                outs.write(buf, 0, bytesRead);
            }
        }
        finally {            
            // Close errors are ignored so that an exception from the copy itself is the one that
            // propagates.
            if (ins != null) {
                try { ins.close(); } catch (Throwable t) { /* ignore */ }
            }
            if (outs != null) {
                try { outs.close(); } catch (Throwable t) { /* ignore */ }
            }
        }
    }

    /**
     * Returns an open InputStream associated with a file in the external or internal files directory.
     * 
     * @param context is a global or controller Android context object.
     * @param fileName as the name of the desired file
     * @return the InputStream instance that is associated with the named file
     * @throws FileNotFoundException
     */
    public static InputStream openFileInputStream( final Context context, final String fileName) throws FileNotFoundException {
        // Prefers the external copy and falls back to the internal one. Returns null if neither
        // exists or is readable; the caller must close the stream.
        InputStream fis = null;

        File f = getFileInDir(context, fileName, false);
        if (f != null && !f.exists()) {
            f = getFileInDir(context, fileName, true);            
        }

        // Open the file, if it exists on disk, preferring external file storage over 
        // the internal files directory
        if (f != null && f.exists() && f.canRead()) {
            fis = new BufferedInputStream(new FileInputStream(f), 8 * 1024);
        }

        return fis;
    }

    /**
     * Returns an OutputStream object to the named file.
     * 
     * @param f is a File describing a file (created on-demand).
     * @return an opened FileOutputStream instance or null, if the operation didn't succeed
     */
    static private OutputStream openFileOutputStream(File f) throws IOException {
        // can only write to files that exist -- mkdirs() and createNewFile() require
        // WRITE_EXTERNAL_STORAGE permissions 
        FileOutputStream fos = null;
        // Creates missing parent directories and the file itself. Returns null if any step fails
        // or the file is not writable. An existing file is truncated.
        if (f != null) {
            boolean directoryExists = true;
            if (f.getParentFile() != null && !f.getParentFile().exists()) {
            	directoryExists = f.getParentFile().mkdirs();
            }
            if ((directoryExists && (f.exists() || f.createNewFile()))) {
                // Open file
                if (f.canWrite()) {
                    fos = new FileOutputStream(f);
                }
            }
        }

        return fos;
    }

    /** 
     * Gets a byte array from an asset found in the App .apk file.
     * @param context is a global or controller Android context object.
     * @param assetFileName -- path to the asset file as found in the .apk directory
     * @return byte array containing the contents of the file or null, if the operation didn't succeed
     **/
    public static byte[] readAsset(final Context context, final String assetFileName) {
        // Returns null on any IOException, including an asset that does not exist.
        byte[] bytes = null;
        try {
            bytes = readAssetBytes(context, assetFileName);
        } catch (IOException e) {
        }
        return bytes;
    }

    private static byte[] readAssetBytes(final Context context, final String assetFileName) throws IOException {
        byte[] bytes = null;
        InputStream is = null;
        try {
            is = new BufferedInputStream(context.getAssets().open(assetFileName));
            // 32 KB is only the initial output capacity; readStreamFully caps the read block at 8
            // KB.
            bytes = readStreamFully(is, 32 * 1024);
        } finally {
            if (is != null) {
                try { is.close(); } catch (Throwable t) { /* ignore */ }
            }
        }
        return bytes;
    }
    
    /**
     * Returns a byte array of the contents of the named file 
     * @param fileName -- name of the file to read in (relative to the app's files directory).
     * @return the byte array with the contents of the file or null, if the operation didn't succeed
     **/
    public static byte[] readFileBytes(final Context context, final String fileName) {
        // Returns null if the file is missing, unreadable or fails to read.
        byte[] bytes = null;
        try {
            bytes = readFileBytesOrNull(context, fileName);
        } catch (IOException e) {
        }
        return bytes;
    }
    
    private static byte[] readFileBytesOrNull(final Context context, final String fileName) throws IOException {
        byte[] bytes = null;

        File f = getFileInDir(context, fileName, false);
        if (f != null && !f.exists()) {
            f = getFileInDir(context, fileName, true);
        }

        InputStream is = null;
        if (f != null && f.exists() && f.canRead()) {
            try {
                is = new BufferedInputStream(new FileInputStream(f));
                // The length is only a capacity hint. An empty file gives 0, so the read block
                // stays at 8 KB and the output buffer grows from empty.
                final int fileSize = (int) f.length();
                bytes = readStreamFully(is, fileSize);
            } finally {
                if (is != null) {
                    try { is.close(); } catch (Throwable t) { /* ignore */ }
                }
            }
        }
        return bytes;
    }

    /**
     * Opens a BufferedWriter on the named file. The caller will have to close the Buffered Writer instance.
     * @param fileName relative name of the file to open relative to the app's files directory.
     * @return the BufferedWriter instance or null, if the file couldn't be created or written
     **/
    public static BufferedWriter openFileWriter(final Context context, final String fileName) throws IOException {
        // First tries the path chosen by getFilesDirPath (external when mounted), then the
        // internal directory. The writer truncates the file.
        BufferedWriter bw = null;
        boolean tryInternal = false;
        for (int retry = 0; retry < 2; retry++) {
            File f = getFileInDir(context, fileName, tryInternal);
            tryInternal = !tryInternal;
            // can only write to files that exist -- mkdirs() and createNewFile() require
            // WRITE_EXTERNAL_STORAGE permissions 
            if (f != null) {
                // A failed mkdirs or createNewFile ends the loop without trying the second
                // directory; only an existing file that is not writable moves on to it.
                if ((f.getParentFile().exists() || f.getParentFile().mkdirs()) && (f.exists() || f.createNewFile())) {
                    if (f.canWrite()) {
                        bw = new BufferedWriter(new FileWriter(f));
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return bw;
    }

    /**
     * Opens a <code>BufferedReader</code> on the named file. The caller will have to close the Buffered Reader instance.
     * @param fileName -- relative name of the file to open relative to the app's files directory.
     * @return the <code>BufferedReader</code> instance or null, if the file didn't exist
     * @throws FileNotFoundException if the file can't be opened for reading
     */
    public static BufferedReader openFileReader(final Context context, final String fileName) throws FileNotFoundException {
        // Returns null if the file exists in neither location or is not readable; the caller must
        // close the reader.
        BufferedReader br = null;

        File f = getFileInDir(context, fileName, false);
        if (f != null && !f.exists()) {
            f = getFileInDir(context, fileName, true);
        }
        // Open the file, if it exists on disk -- careful with throwing un-expected exceptions
        if (f != null && f.exists() && f.canRead()) {
            br = new BufferedReader(new FileReader(f));
        }
        return br;
    }

    /**
     * Reads until read() returns -1. initBuf sets the read block when it is in 1..8192 and the
     * initial output capacity when it is not negative.
     */
    private static byte[] readStreamFully(InputStream is, int initBuf) throws IOException {
        int buf_size = 8 * 1024;
        // A zero-sized read buffer would never reach the end of the stream
        if ((initBuf > 0) && (initBuf <= 8 * 1024)) {
            buf_size = initBuf;
        }

        // A hint of 32768 gives an 8192-byte block with 32768 bytes of capacity; a negative hint
        // gives 8192 for both.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(initBuf < 0 ? buf_size : initBuf);

        byte block[] = new byte[buf_size];
        int len;
        for (len = is.read(block); len >= 0; len = is.read(block)) {
            baos.write(block, 0, len);
        }

        return baos.toByteArray();
    }
    
    /**
     * Writes data to a named file.
     * 
     * @param context is a global or controller Android context object.
     * @param fileName -- relative file name of the file to write
     * @param data -- data to write into the file
     * @return true if the contents were successfully written into the file
     */
    public static boolean writeFile(final Context context, final String fileName, final byte[] data) throws IOException {
        // Returns false if neither directory yields a writable stream. A write error propagates
        // after the stream has been closed.
        boolean fileWritten = false;
        OutputStream fos = null;
        try {
            File f = getFileInDir(context, fileName, false);
            fos = openFileOutputStream(f);
            // While external storage is not mounted this retry opens the same internal path again.
            if (fos == null) { // try again with the internal directory
                f = getFileInDir(context, fileName, true);
                fos = openFileOutputStream(f);
            }
            if (fos != null) {
                fos.write(data);
                fileWritten = true;
            }
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (Throwable t) { /* ignore */ }
            }
        }
        return fileWritten;
    }
}
