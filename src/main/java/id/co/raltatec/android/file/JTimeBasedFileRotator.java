package id.co.raltatec.android.file;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.TError;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * @brief The <b>file rotator in date time style of filename</b>.
 */
public class JTimeBasedFileRotator implements IFileRotator {
	//=======================================================
	// Static Members
	//=======================================================

	private static final String KTag = "JTimeBasedFileRotator";
	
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
	 * Constructs a {@code JTimeBasedFileRotator}.
	 * @param aMaxRotation Number of max rotation.
	 */
	public JTimeBasedFileRotator(Context aContext, int aMaxRotation) {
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
		
		String replacedDot = aFilename.replaceAll("[\\.]", "[\\\\.]");
		Log.d(KTag, "rotate - replacedDot: " + replacedDot);
		
		// Static, so it serializes rotations across instances of this class only.
		mRotateMutex.lock();
		Log.d(KTag, "rotate - lock acquired");
		
		// rotate the base filename into <base filename>.<current date time>
		NFileUtils.RenameFileInInternalStorage(
				mContext, aFilename, 
				aFilename + "." + NDateTimeUtils.GetCurrentDateTime());
		
		// Deletion removes entries from the front of this list, so this sort order decides which
		// rotated files are dropped.
		File[] previousRotatedFiles = NFileUtils.FilterFiles(mContext, 
			replacedDot + "[\\.][0-9]+", 
			FileSorter.BasedOnLastModifiedTime(1));
		
		// delete the files exceeding the max rotation, starting from the front of the sorted list
		if (previousRotatedFiles.length > mMaxRotation) {
			// Example: 7 matches with max 5 delete entries 0 and 1. With max 0, every match is
			// deleted, including the file just rotated.
			for (int i = 0; i < previousRotatedFiles.length - mMaxRotation; i++)
				NFileUtils.DeleteFromInternalStorage(mContext, previousRotatedFiles[i].getName());
		}
		
		mRotateMutex.unlock();
		Log.d(KTag, "rotate - lock released");
		
		return TError.KErrNone;
	}
}
