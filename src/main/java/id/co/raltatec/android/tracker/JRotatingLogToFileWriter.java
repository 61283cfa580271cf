/*
 * Adds size-based rotation to the file writer. After each append, if the file has grown past the
 * page-break size, the rotator is asked to rotate it and a flag records that. isRotated reflects
 * only the latest write. A static semaphore wraps both append-and-check and flush, so no flush
 * runs between an append and its size check.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.file.IFileRotator;
import id.co.raltatec.android.tracker.model.SLogEvent;

import java.io.File;
import java.util.concurrent.Semaphore;

public class JRotatingLogToFileWriter extends JLogToFileWriter {
	
	private static final String KTag 					= "JRotatingLogToFileWriter";
	
	private long 	mPageBreakSize;
	private IFileRotator mRotator;
	private static Semaphore			mRotateMutex = new Semaphore(1);
	private boolean mIsRotated;

	public JRotatingLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator) {
		super(aContext, aFilename, aFormatter);
		mPageBreakSize = aPageBreakSize;
		mRotator = aRotator;
		mIsRotated = false;
	}

	@Override
	protected void writeToFile(SLogEvent aEvent) {
		mRotateMutex.acquireUninterruptibly();
		super.writeToFile(aEvent);
		long size = NFileUtils.GetFileSize(mContext, mFilename);
		// Rotation needs the size to strictly exceed the limit: with a limit of 1000, a 1000-byte
		// file stays and a 1001-byte file rotates.
		if (size > mPageBreakSize) {
			mRotator.rotate(mFilename);
			mIsRotated = true;
		} else {
			mIsRotated = false;
		}
		mRotateMutex.release();
	}
	
	protected boolean isRotated() {
		return mIsRotated;
	}
	
	@Override
	public void flush() {
		mRotateMutex.acquireUninterruptibly();
		super.flush();
		// delete all files sharing the base filename followed by a numeric extension
		File [] logList = NFileUtils.FilterFiles(mContext, mFilename + "[\\.][0-9]*", null);
		for (File f : logList) {
			Log.d(KTag, "flush - deleting: " + f.getName());
			NFileUtils.DeleteFromInternalStorage(mContext, f.getName());			
		}
		mRotateMutex.release();
	}
}
