package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.TError;

import java.io.ByteArrayOutputStream;

/**
 * Joins the content of the internal files matching a regular expression, with a separator
 * between files, through a JFilesTraveller. The observer gets the whole result once.
 */
public class JFileCombiner {

	private final MFileCombinerObserver iObserver;
	private final JFilesTraveller iTraveller;
	private final ByteArrayOutputStream iBuffer = new ByteArrayOutputStream();

	private final MFilesTravellerObserver iTravellerObserver = new MFilesTravellerObserver() {
		@Override
		public void onStart(JFilesTraveller aTraveller) {
			synchronized (iBuffer) {
				iBuffer.reset();
			}
		}

		@Override
		public void onTravelling(JFilesTraveller aTraveller, int aIndex, byte[] aContent, int aLength) {
			// The chunk array is reused by the reader, so its bytes are copied here.
			synchronized (iBuffer) {
				iBuffer.write(aContent, 0, aLength);
			}
		}

		@Override
		public void onFinish(JFilesTraveller aTraveller, TError aError) {
			byte[] bytes;
			synchronized (iBuffer) {
				bytes = (aError == TError.KErrNone) ? iBuffer.toByteArray() : null;
			}
			if (iObserver != null) iObserver.onComplete(JFileCombiner.this, aError, bytes);
		}
	};

	/**
	 * The files are picked when the combiner is constructed.
	 */
	public JFileCombiner(Context aContext, MFileCombinerObserver aObserver, String aRegEx, String aSeparator) {
		iObserver = aObserver;
		iTraveller = new JFilesTraveller(aContext, iTravellerObserver, aRegEx, aSeparator);
	}

	public void execute() {
		iTraveller.execute();
	}
}
