package id.co.raltatec.android.file;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.TError;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * @brief The <b>file rotator in sequential style of filename</b>.
 */
public class JSequentialFileRotator implements IFileRotator {
	//=======================================================
	// Static Members
	//=======================================================

	private static final String KTag = "JSequentialFileRotator";
	
	//=======================================================
	// Members
	//=======================================================

	private static Lock mRotateMutex = new ReentrantLock();
	private int mMaxRotation = 0;
	protected Context mContext;
	
	//=======================================================
	// Constructor
	//=======================================================

	/**
	 * Constructs a {@code JSequentialFileRotator}.
	 * @param aMaxRotation Number of max rotation.
	 */
	public JSequentialFileRotator(Context aContext, int aMaxRotation) {
		mContext = aContext;
		mMaxRotation = aMaxRotation;
	}
	///////////////////////////////////////////////
	// IFileRotator
	///////////////////////////////////////////////

	@Override
	public TError rotate(String aFilename) {
		// base filename should already exist to perform rotation
		if (!NFileUtils.IsExist(mContext, aFilename)) return TError.KErrNotFound;
		
		// Escapes every dot so the name matches literally in the pattern below. Example: "app.log"
		// becomes app[\.]log, and the full pattern matches "app.log.3".
		String replacedDot = aFilename.replaceAll("[\\.]", "[\\\\.]");
		Log.d(KTag, "rotate - replacedDot: " + replacedDot);
		
		// Static, so rotations through any instance of this class are serialized.
		mRotateMutex.lock();
		try {
			Log.d(KTag, "rotate - lock acquired");
		
			// The renumbering loop gives element i the index length - i, so this ordering decides
			// which file receives which number.
			File[] previousRotatedFiles = NFileUtils.FilterFiles(mContext, 
				replacedDot + "[\\.][0-9]+", 
				FileSorter.BasedOnRotationIndex(2));
		
			String[] fileList = new String[previousRotatedFiles.length];
			for (int i = 0; i < fileList.length; i++) {
				fileList[i] = previousRotatedFiles[i].getName();
			}
		
			Log.d(KTag, "Rearrange indexes");
			// rearrange indexes, in case some are in increased index numbers or decreased index numbers
			// e.g. some indexes are exceeded up to max rotation number (and we have to rearrange it slightly)
			for (int i = fileList.length - 1; i >= 0; i--) {
				String fromRotatedFile = fileList[i];
				// Example: three matches are renamed to .3, .2, .1 in list order, closing any gaps in
				// the numbering. The lowest is renamed first, so no target is still held by a file
				// not yet moved.
				int current = fileList.length - i;
				String toRotatedFile = aFilename + "." + current;
			
				if (!fromRotatedFile.equals(toRotatedFile)) {
					Log.d(KTag, "renaming from " + fromRotatedFile + " to: " + toRotatedFile + "...");
					NFileUtils.RenameFileInInternalStorage(mContext, fromRotatedFile, toRotatedFile);
					fileList[i] = toRotatedFile;
				}
			}
		
			// delete exceeded rotated file
			for (int i = 0; i < fileList.length; i++) {
				int current = Integer.parseInt(fileList[i].substring(fileList[i].lastIndexOf('.') + 1));
				// Indexes now run 1..n, and each survivor moves up by one below. Example: with max 3,
				// .3 is deleted, .2 and .1 become .3 and .2, and the base becomes .1.
				if (current >= mMaxRotation) {
					NFileUtils.DeleteFromInternalStorage(mContext, fileList[i]);
					fileList[i] = null;
				}
			}
		
			Log.d(KTag, "Start rotating");
		
			// rotate the rests of log files
			for (String log : fileList) {
				if (log != null) {
					int current = Integer.parseInt(log.substring(log.lastIndexOf('.') + 1));
					String toRotatedFile = aFilename + "." + (current + 1);
					Log.d(KTag, "renaming from " + log + " to: " + toRotatedFile + "...");
					NFileUtils.RenameFileInInternalStorage(mContext, log, toRotatedFile);
				}
			}
		
			// now the last rotation, rotate the base filename into <base filename>.1
			NFileUtils.RenameFileInInternalStorage(mContext, aFilename, aFilename + ".1");
		} finally {
			mRotateMutex.unlock();
		}
		Log.d(KTag, "rotate - lock released");
		
		return TError.KErrNone;
	}
}
