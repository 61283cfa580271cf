package id.co.raltatec.android.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Helpers for the application's private internal files, addressed by bare file name.
 */
public class NFileUtils {

	private static final String KTag = "NFileUtils";

	private NFileUtils() {
	}

	/**
	 * The internal files whose whole name matches aRegEx, sorted by aSorter when it is not null.
	 * Never null: no match gives an empty array.
	 */
	public static File[] FilterFiles(Context aContext, final String aRegEx, Comparator<File> aSorter) {
		File[] files = aContext.getFilesDir().listFiles(new FileFilter() {
			@Override
			public boolean accept(File aFile) {
				return aFile.isFile() && aFile.getName().matches(aRegEx);
			}
		});
		if (files == null) return new File[0];
		if (aSorter != null) Arrays.sort(files, aSorter);
		return files;
	}

	/**
	 * The size of an internal file in bytes, 0 when it does not exist.
	 */
	public static long GetFileSize(Context aContext, String aFilename) {
		return new File(aContext.getFilesDir(), aFilename).length();
	}

	public static boolean IsExist(Context aContext, String aFilename) {
		return new File(aContext.getFilesDir(), aFilename).exists();
	}

	/**
	 * Writes aText as UTF-8 to an internal file, appended to its content when aAppend is true.
	 */
	public static boolean SaveToInternalStorage(Context aContext, String aFilename, String aText, boolean aAppend) {
		FileOutputStream fos = null;
		try {
			fos = aContext.openFileOutput(aFilename, aAppend ? Context.MODE_APPEND : Context.MODE_PRIVATE);
			fos.write(aText.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			Log.d(KTag, "SaveToInternalStorage - " + aFilename + ": " + e.getMessage());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean DeleteFromInternalStorage(Context aContext, String aFilename) {
		return aContext.deleteFile(aFilename);
	}

	/**
	 * Renames an internal file; an existing file under the new name is replaced.
	 */
	public static boolean RenameFileInInternalStorage(Context aContext, String aFrom, String aTo) {
		File dir = aContext.getFilesDir();
		return new File(dir, aFrom).renameTo(new File(dir, aTo));
	}
}
