package id.co.raltatec.android.file;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.TError;

import java.io.File;

/**
 * A string based files traveller. It "travels" from a set of 
 * filenames and simply "pickup" their binary data without
 * knowing their content (raw). The pickup is based on chunks 
 * limited by a fixed stream buffer size. 
 * @brief An async-based files content traveller.
 */
public class JFilesTraveller {
	//=======================================================
	// Static Members
	//=======================================================

	private static final String KTag = "JFilesTraveller";

	//=======================================================
	// Members
	//=======================================================

	private Context iContext;
	private MFilesTravellerObserver iObserver;
	private String[] iFilenames;
	private String iSeparator;
	/**
	 * Each onTravelling call carries at most this many bytes.
	 */
	private final int KStreamBufSize = 512;
	/**
	 * Index of the file currently being read. It is passed with every chunk and separator.
	 */
	private int iProcessedIndex = 0;

	//=======================================================
	// Constructor
	//=======================================================

	/**
	 * Constructs {@code JFilesTraveller} instance.
	 * @param aContext The Android context.
	 * @param aObserver The observer for travelling action.
	 * @param aRegEx The regular expression for specifying wanted files.
	 * @param aSeparator The separator for file content batch, if any. 
	 * Content is propagated via {@code MFilesTravellerObserver#onTravelling}.
	 * Separator will be appended to the end of each batch, 
	 * except the last one. 
	 */
	public JFilesTraveller(Context aContext, MFilesTravellerObserver aObserver,
			String aRegEx, String aSeparator) {
		this.iContext = aContext;
		this.iObserver = aObserver;
		// No matching file gives an empty list, which execute() reports as KErrArgument.
		this.iFilenames = getListOfFilenames(NFileUtils.FilterFiles(aContext, aRegEx, null));
		this.iSeparator = aSeparator;
	}
	
	/**
	 * Constructs {@code JFilesTraveller} instance.
	 * @param aContext The Android context.
	 * @param aObserver The observer for travelling action.
	 * @param aFileList The registered list of filename.
	 * @param aSeparator The separator for file content batch, if any. 
	 * Content is propagated via {@code MFilesTravellerObserver#onTravelling}.
	 * Separator will be appended to the end of each batch, 
	 * except the last one. 
	 */
	public JFilesTraveller(Context aContext, MFilesTravellerObserver aObserver,
			String[] aFileList, String aSeparator) {
		this.iContext = aContext;
		this.iObserver = aObserver;
		this.iFilenames = aFileList;
		this.iSeparator = aSeparator;
	}
	//=======================================================
	// Methods
	//=======================================================

	private final MAsyncFileReaderObserver iFileReaderObserver = new MAsyncFileReaderObserver() {
		@Override 
		public void onStart(JAsyncFileReaderTask aTask) {
			Log.d(KTag, "We are starting!");
			
			// The separator is emitted only when a file after the first starts, so it lands
			// between files. Example: files a, b, c with separator "\n" give a, \n, b, \n, c.
			if (iObserver != null && iProcessedIndex > 0 &&
					iSeparator != null && iSeparator.length() > 0)
				iObserver.onTravelling(JFilesTraveller.this, iProcessedIndex, iSeparator.getBytes(), iSeparator.getBytes().length);
		}
		
		@Override
		public void onReading(JAsyncFileReaderTask aTask, byte[] aContent, int aLength) {
			Log.d(KTag, "onReading - aLength: " + aLength);
			
			if (iObserver != null) iObserver.onTravelling(JFilesTraveller.this, iProcessedIndex, aContent, aLength);
			
			Log.d(KTag, "onReading: " + new String(aContent, 0, aLength));
		}

		@Override
		public void onFinish(JAsyncFileReaderTask aTask, TError aError) {
			Log.d(KTag, "We are done with error: " + aError.toString());
			
			// The next file is started only after the previous task finishes, so chunks of
			// different files never interleave. A failed file is skipped, and the final result is
			// always KErrNone.
			if (iProcessedIndex < iFilenames.length - 1) {
				execute(++iProcessedIndex, KStreamBufSize);
			} else if (iObserver != null) {
				iObserver.onFinish(JFilesTraveller.this, TError.KErrNone);
			}
		}
	};
	
	/**
	 * Collects the names of the given files.
	 */
	private static String[] getListOfFilenames(File[] aFileList){
		   String[] fileList;
		   if(aFileList == null) {
		      fileList = null;
		     }
		   else {
				fileList = new String[aFileList.length];
				for (int i = 0; i < fileList.length; i++) {
					fileList[i] = aFileList[i].getName();
					Log.d(KTag, "getListOfFilenames - file: " + fileList[i]);
				}
		     }
		   return fileList;
	}
	
	/**
	 * Entity method to initiate files traveller.
	 */
	public void execute() {
		// onStart is always sent first, even when there is nothing to read; in that case
		// onFinish(KErrArgument) follows immediately.
		if (iObserver != null) iObserver.onStart(this);
		
		if (iFilenames == null || iFilenames.length == 0) {
			if (iObserver != null) iObserver.onFinish(this, TError.KErrArgument);
			return;
		}

		// Reset so the traveller restarts from the first file each time execute() is called.
		iProcessedIndex = 0;
		execute(iProcessedIndex, KStreamBufSize);
	}

	/**
	 * Executes the traveller asynchronously.
	 * @param aIndex The index of <b>next</b> file to be
	 * processed.
	 * @param aStreamBufSize The buffer size for stream buffer,
	 * i.e. how much data will be processed per once.
	 */
	private void execute(int aIndex, int aStreamBufSize) {
		if (aIndex >= iFilenames.length && iObserver != null) {
			iObserver.onFinish(this, TError.KErrNotFound);
		} else {
			new JAsyncFileReaderTask(iContext, iFileReaderObserver,
					iFilenames[aIndex], aStreamBufSize).execute();
		}
	}
}
