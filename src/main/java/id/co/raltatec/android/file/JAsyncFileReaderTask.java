package id.co.raltatec.android.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.common.stdc;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * @brief An Android <b>AsyncTask</b> that flush a <b>file</b> to predefined buffer(s).
 * There will be three events that are propagated to {@code MAsyncFileReaderObserver}
 * periodically:-
 * <ul>
 * <li>Start event via {@code MAsyncFileReaderObserver#onStart}.</li>  
 * <li>Flushing event via {@code MAsyncFileReaderObserver#onReading}.</li>  
 * <li>Finish event via {@code MAsyncFileReaderObserver#onFinish}.</li>  
 * </ul>
 */
public class JAsyncFileReaderTask extends AsyncTask<Void, Double, TError> {

	//=======================================================
	// Static Members
	//=======================================================
	
	private static final String KTag = "JAsyncFileReaderTask";
	
	//=======================================================
	// Members
	//=======================================================

	/**
	 * The application context.
	 */
	private final Context iContext;
	
	/**
	 * May be null; every callback site checks it, so the task also runs without an observer.
	 */
	private final MAsyncFileReaderObserver iObserver;
	private final String iFilename;
	private final int iStreamBufSize;
	
	//=======================================================
	// Constructors
	//=======================================================

	/**
	 * Constructs a {@code JAsyncFileReaderTask} by providing application context
	 * and observer callback via {@code MAsyncFileReaderObserver}.
	 */
	public JAsyncFileReaderTask(Context aContext,
			MAsyncFileReaderObserver aObserver, String aFilename,
			int aStreamBufSize) {
		this.iContext = aContext;
		this.iObserver = aObserver;
		this.iFilename = aFilename;
		this.iStreamBufSize = aStreamBufSize;
	}
	
	//=======================================================
	// Methods
	//=======================================================
	
	@Override
	protected void onPreExecute() {
		Log.d(KTag, "onPreExecute - start");
		
		if (iObserver != null) {
			Log.d(KTag, "onPreExecute - propagating to observer");
			
			iObserver.onStart(this);
		}
		
		Log.d(KTag, "onPreExecute - exit");
	}
	
	@Override
	protected TError doInBackground(Void... aParams) {
		Log.d(KTag, "doInBackground - start");
		
		// Checked before the file is opened, so a task cancelled before it starts reads nothing.
		if (isCancelled())
			return handleBelowGingerbreadCancel();
		
		Log.d(KTag, "doInBackground - check if file name parameter is null");
		// A null or empty name yields KErrArgument without touching storage.
		if (iFilename == null) return TError.KErrArgument;

		Log.d(KTag, "doInBackground - check the length of file name parameter: "
				+ iFilename.length());
		if (iFilename.length() == 0) return TError.KErrArgument;

		FileInputStream fis = null;
		try {
			Log.d(KTag, "doInBackground - opening file: " + iFilename);
			// The name is resolved inside the app's private internal files directory, not as an
			// arbitrary path.
			fis = iContext.openFileInput(iFilename);
			
			Log.d(KTag, "doInBackground - creating stream buffer with size: " + iStreamBufSize);
			byte[] buf = new byte[iStreamBufSize];
			
			int bytesRead = 0;
			Log.d(KTag, "doInBackground - streaming...");
			while (true) {
				// Checked once per chunk, so cancellation takes effect between reads. The stream
				// is closed before returning.
				if (isCancelled()) {
					try {
						if (fis != null) fis.close();
						return handleBelowGingerbreadCancel();
					} catch (Exception e) {
						return handleBelowGingerbreadCancel();
					}
				}
				
				stdc.memset(buf, 0, buf.length);
				// The same array is handed to every onReading call. Only the first bytesRead
				// bytes belong to this read, so the observer must use or copy them before
				// returning.
				bytesRead = fis.read(buf, 0, buf.length);
				if (bytesRead == -1) break;
	
				if (iObserver != null) iObserver.onReading(this, buf, bytesRead);
			}
			Log.d(KTag, "doInBackground - end of streaming");
		} catch (FileNotFoundException e) {
			Log.d(KTag, "doInBackground - FileNotFoundException raised with message: "
					+ e.getMessage());
			
			try {
				if (fis != null) fis.close();
			} catch (Exception ex) {
				return TError.KErrNotFound;
			}
			
			// A missing file maps to KErrNotFound. A failure while closing does not change the
			// code.
			return TError.KErrNotFound;
		} catch (IOException e) {
			Log.d(KTag, "doInBackground - IOException raised with message: "
					+ e.getMessage());
			
			try {
				if (fis != null) fis.close();
			} catch (Exception ex) {
				return TError.KErrBadHandle;
			}
			
			// Any other read error maps to KErrBadHandle, even if some chunks were already
			// delivered.
			return TError.KErrBadHandle;
		}

		try {
			if (fis != null) fis.close();
		} catch (Exception e) {
			// Every chunk was delivered, yet a close failure still reports KErrBadDescriptor.
			return TError.KErrBadDescriptor;
		}

		Log.d(KTag, "doInBackground - exit");
		
		return TError.KErrNone;
	}
	
	@Override 
	public void onPostExecute(TError aError) {
		super.onPostExecute(aError);
		
		Log.d(KTag, "onPostExecute - called");
		
		if (this.iObserver != null) {
			Log.d(KTag, "onPostExecute - propagating error to observer: "
					+ aError.toString());

			this.iObserver.onFinish(this, aError);
		}
	}
	
	@Override 
	protected void onCancelled(TError aError) {
		Log.d(KTag, "onCancelled - called");
		
		// Always reports KErrCancel, whatever result doInBackground returned. The observer
		// therefore gets exactly one onFinish per task, through either this method or
		// onPostExecute.
		if (this.iObserver != null) this.iObserver.onFinish(this, TError.KErrCancel);
	}
	
	//=======================================================
	// Helper / Internal Methods
	//=======================================================

	/**
	 * On devices up to Gingerbread MR1, calls {@code onCancelled} directly.
	 * Always returns {@code TError.KErrCancel}.
	 */
	protected final TError handleBelowGingerbreadCancel() {
		Log.d(KTag, "handleBelowGingerbreadCancel - start");

		// onCancelled(Result) only exists from API 11. GINGERBREAD_MR1 is API 10, so on these
		// devices it is invoked here directly, on the calling thread.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			onCancelled(TError.KErrCancel);
		}
		
		Log.d(KTag, "handleBelowGingerbreadCancel - exit");
		
		return TError.KErrCancel;
	}
}
