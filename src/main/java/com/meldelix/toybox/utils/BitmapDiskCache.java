/*
 * Caches bitmaps as PNG files on external storage, one file per photo id inside a group folder
 * under the app's cache directory. load, save and delete all build the same path with
 * buildCachePath and act only while external storage is mounted. For example, group "avatars" and
 * id 42 map to <external root>/Android/data/<package>/cache/avatars/42.png.
 */
package com.meldelix.toybox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapDiskCache
{
	public static Bitmap load(Context context, long photoId, String group)
	{
		Bitmap bitmap = null;
		String path = buildCachePath(context, photoId, group);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& new File(path).exists())
		{
			try{
				// decodeFile returns null for a file it cannot decode, so the caller gets null
				// just as for a missing file.
				bitmap = BitmapFactory.decodeFile(path);
			}
			catch(OutOfMemoryError e){
				// Removing a file that ran out of memory while decoding means the next load finds
				// no file and returns null instead of trying again.
				delete(context, photoId, group);
			}
		}

		return bitmap;
	}

	public static void save(Context context, Bitmap bitmap, long photoId, String group)
	{
		String path = buildCachePath(context, photoId, group);
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File file = new File(path);
			// An existing file is never overwritten, so saving again under the same id and group
			// keeps the first image.
			if (!file.exists())
			{
				File parentDirectory = file.getParentFile();
				// only write if the parent directory exists or can be created
				if (parentDirectory.exists() || parentDirectory.mkdirs()) 
				{
			        FileOutputStream out = null;
			        boolean written = false;
			        try {
			            out = new FileOutputStream(path);
			            // PNG is lossless, so the quality value of 90 has no effect.
			            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			            out.close();
			            // Clearing out after a successful close keeps the finally block from
			            // closing the stream a second time.
			            out = null;
			            // written becomes true only after both compress and close succeed, so a
			            // failure in either one leaves it false.
			            written = compressed;
			       } catch (Exception e) {
			           e.printStackTrace();
			       } finally {
			           if (out != null) {
			               try {
			                   out.close();
			               } catch (IOException ignored) {
			               }
			           }
			           if (!written) {
			               // Deleting a partly written file keeps load from later decoding a
			               // broken PNG.
			               file.delete();
			           }
			       }				
				}
			}
		}
	}

	public static void delete(Context context, long photoId, String group)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String path = buildCachePath(context, photoId, group);
			File file = new File(path);
			if (file.exists())
			{
				file.delete();
			}
		}
	}

	private static String buildCachePath(Context context, long photoId, String group)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append("/Android/data/");
		sb.append(context.getPackageName());
		sb.append("/cache/");
		sb.append(group);
		sb.append("/");
		sb.append(photoId);
		sb.append(".png");
		return sb.toString();
	}
}
