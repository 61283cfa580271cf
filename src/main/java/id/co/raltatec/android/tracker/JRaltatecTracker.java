package id.co.raltatec.android.tracker;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.IFileRotator;
import id.co.raltatec.android.tracker.model.SLogEvent;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class JRaltatecTracker extends JRotatingLogToFileWriter {

	private static final String KTag = "JRaltatecTracker";
	
	private static Semaphore					mHttpMutex = new Semaphore(1);		// shared by all instances
	private JJsonLogFileSender					mLogSender;
	ExecutorService								service = Executors.newFixedThreadPool(1); // single worker thread
	
	private MJsonLogFileSenderObserver			mHttpObserver = new MJsonLogFileSenderObserver() {
		@Override public void onComplete(JJsonLogFileSender aSender, TError aError) {
			Log.d(KTag, "mHttpObserver::onComplete - error: " + aError.Number());
			// the lock is already held here, so the unlocked variant is used; files that were not
			// sent stay for the next send
			if (aError == TError.KErrNone) unsafeFlush();
			mHttpMutex.release();
			Log.d(KTag, "Lock released");
		}
	};
	
	public JRaltatecTracker(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator, String aUrl) {
		super(aContext.getApplicationContext(), aFilename, aFormatter, aPageBreakSize, aRotator);		
		mLogSender = new JJsonLogFileSender(aContext.getApplicationContext(), aFilename, aUrl, mHttpObserver);
	}
	
	@Override protected synchronized void writeToFile(SLogEvent aEvent) {
		service.submit(new WriteToFileRunnable(aEvent));
	}
	
	@Override public void flush() {
		// Runs on the worker after the writes before it, waiting there for a send in flight: the
		// send completes on the main thread, which must not wait for the lock itself.
		service.submit(new Runnable() {
			@Override public void run() {
				mHttpMutex.acquireUninterruptibly();
				unsafeFlush();
				mHttpMutex.release();
			}
		});
	}
	
	private void unsafeFlush() {
		File[] logList = NFileUtils.FilterFiles(mContext, mFilename + "[\\.][0-9]+", null);
		for (File f : logList) {
			Log.d(KTag, "unsafeFlush - deleting: " + f.getName());
			NFileUtils.DeleteFromInternalStorage(mContext, f.getName());
		}
	}
	
	private class WriteToFileRunnable implements Runnable {

		private final SLogEvent mEvent;
		
		public WriteToFileRunnable (SLogEvent aEvent) {
			mEvent = aEvent;
		}
		
		@Override
		public void run() {
			Log.d(KTag, "Thread.currentThread().getId(): " + Thread.currentThread().getId());
			
			Log.d(KTag, "Requesting lock");
			mHttpMutex.acquireUninterruptibly();
			Log.d(KTag, "Lock acquired");
			
			// writes the event on the worker thread and sends the log once the file was rotated
			JRaltatecTracker.super.writeToFile(mEvent);
			if (isRotated()) {
				Log.d(KTag, "Rotation occurs. Sending log");
				mLogSender.execute();
			} else {
				Log.d(KTag, "Rotation does NOT occur. Not sending log");
				mHttpMutex.release();
				Log.d(KTag, "Lock released");
			}
		}
	}
}
