/*
 * Runs an HTTP GET in the background and turns the outcome into a JHttpResponse for JAsyncHttpTask
 * to deliver. The request URL, timeouts and headers come from the inherited request and fields,
 * and the connection is prepared by NNetUtils. Cancellation is checked between each stage and
 * after each chunk read, and a cancel returns CreateCancelResponse(). Failures return a TError
 * number as the response code, with a one-byte body and an empty content type. A 2xx body is
 * streamed in 256-byte chunks, gunzipped when the server says gzip, and progress is published as a
 * fraction of Content-Length.
 */
package id.co.raltatec.android.net.http;

import android.util.Log;

import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.common.stdc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.zip.GZIPInputStream;

/**
 * Class to handle asynchronous http get
 * 
 * 
 */
public class JAsyncHttpGetTask extends JAsyncHttpTask {

	private static final String KTag = "JAsyncHttpGetTask";

	/**
	 * Constructor for a normal http get
	 * 
	 * @param aHttpRequest
	 *            the http get request already stored
	 * @param aListener
	 *            the listener for http download task
	 */
	public JAsyncHttpGetTask(JHttpGetRequest aHttpRequest,
			MAsyncHttpTaskListener aListener) {
		super(aHttpRequest, aListener);
	}

	/**
	 * Override the method in JAsyncHttpTask
	 * 
	 * @return JHttpResponse object which encapsulates the result of the http get
	 */
	@Override
	protected JHttpResponse doInBackground(Void... params) {
		
		// One buffer is reused for every read of the body.
		byte miniBuf[] = new byte[256];
		Log.d(KTag, "checking cancellation before preparing http get with url: " + iHttpRequest.Url());
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			return CreateCancelResponse();
		}
		HttpURLConnection con;
		
		// establish the connection
		try {
			// Setup failures map to distinct codes: a malformed URL gives KErrBadName, a protocol
			// error gives KErrNotSupported, and any other IOException gives KErrCouldNotConnect.
			con = NNetUtils.PrepareHttpGetL(iHttpRequest.Url(), iConnectTimeout, iReadTimeout,
					iHttpRequest.AdditionalHeaders());
		} catch (MalformedURLException e) {
			Log.d(KTag, "MalformedURLException raised");
			return new JHttpResponse(TError.KErrBadName.Number(), new byte[]{0}, "");

		} catch (ProtocolException e) {
			Log.d(KTag, "ProtocolException raised");
			return new JHttpResponse(TError.KErrNotSupported.Number(), new byte[]{0}, "");

		} catch (IOException e) {
			Log.d(KTag, "IOException raised");
			return new JHttpResponse(TError.KErrCouldNotConnect.Number(), new byte[]{0}, "");
		}
		
		// for further setup
		con.setInstanceFollowRedirects(true);
		Log.d(KTag, "checking cancellation before determining the content type");
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			return CreateCancelResponse();
		}
		
		boolean isGzip;
		
		// Only a Content-Encoding of "gzip", in any letter case, wraps the stream in
		// GZIPInputStream; a missing or different encoding is read as is.
		if (con.getContentEncoding() == null) {
			isGzip = false;
		} else if (con.getContentEncoding().equalsIgnoreCase("gzip")) {
			isGzip = true;
		} else {
			isGzip = false;
		}
		
		Log.d(KTag, "checking cancellation before getting the content");
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			return CreateCancelResponse();
		}
		
		// response code
		int responseCode;
		try {
			responseCode = con.getResponseCode();
		} catch (IOException e) {
			Log.d(KTag, "exception occurs when obtaining response code: " + e.getMessage());
			return new JHttpResponse(TError.KErrCouldNotConnect.Number(), new byte[]{0}, "");
		}
		
		// response code out of range
		if(responseCode < 200 || responseCode > 399){
			// Any status outside 200–399, for example 404, is returned as the response code itself
			// with no body.
			return new JHttpResponse(responseCode, new byte[]{0}, "");
		} else if (responseCode >= 300 && responseCode <= 399) { // handle redirection
			
			// For a 3xx status the Location header is stored as the redirection URL, or "" when
			// the header is missing, and no body is read.
			JHttpResponse response = new JHttpResponse(responseCode, new byte[]{0}, "");
			if (con.getHeaderField("location") != null) {
				response.setRedirectionUrl(con.getHeaderField("location"));
			} else {
				response.setRedirectionUrl("");
			}
			return response;
			
		} else {
			
			// proceed to receive the incoming stream from server
			InputStream is;
			if (isGzip) {
				Log.d(KTag, "ready to receive gzip");
				try {
					is = new GZIPInputStream(con.getInputStream());
				} catch (IOException e) {
					Log.d(KTag, "gzip IOException raised: " + e.getMessage());
					return new JHttpResponse(TError.KErrBadDescriptor.Number(), new byte[]{0}, "");
				}
			} else {
				Log.d(KTag, "ready to receive plain text");
				try {
					is = con.getInputStream();
				} catch (IOException e) {
					Log.d(KTag, "IOException raised: " + e.getMessage());
					return new JHttpResponse(TError.KErrBadDescriptor.Number(), new byte[]{0}, "");
				}
			}
			
			Log.d(KTag, "checking cancellation before getting the content length");
			if (isCancelled()) {
				Log.d(KTag, "is cancelled is true - cancelling");
				return CreateCancelResponse();
			}
			
			// get the content length if it is available
			int conLength = con.getContentLength();
			boolean conLengthAvailable;
			
			// Content-Length is -1 when the length is unknown, and 0 also turns off progress,
			// which avoids a division by zero.
			if (conLength > 0) {
				conLengthAvailable = true;
			} else {
				conLengthAvailable = false;
			}
			
			Log.d(KTag, "content-length: " + conLength);
			Log.d(KTag, "content-length is available: " + conLengthAvailable);
			
			// proceed for storing incoming data
			boolean cancelIsCalled;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			int totalBytesRead = 0;
			
			Log.d(KTag, "checking cancellation before reading");
			if (isCancelled()) {
				Log.d(KTag, "is cancelled is true - cancelling");
				return CreateCancelResponse();
			}
			
			cancelIsCalled = isCancelled();
			while (!cancelIsCalled) {
				int bytesRead;
				try {
					stdc.memset(miniBuf, 0, miniBuf.length);
					bytesRead = is.read(miniBuf);
					// Math.max keeps the -1 end-of-stream result from lowering the total.
					totalBytesRead += Math.max(bytesRead, 0);
					if (conLengthAvailable) {
						// For example, 512 bytes read of a 1000-byte length publishes 0.512.
						publishProgress((double)totalBytesRead / (double)conLength);
					}
				} catch (IOException e) {
					return new JHttpResponse(TError.KErrCommsBreak.Number(), new byte[]{0}, "");
				}
				// End of stream leaves the loop before write, so -1 is never used as a length.
				if (bytesRead == -1) {
					break;
				}
				baos.write(miniBuf, 0, bytesRead);
				// Re-checking after each chunk means a cancel stops the download within one read.
				cancelIsCalled = isCancelled();
			}
			try {
				// A failure while closing is ignored because the body is already held in baos.
				is.close();
			} catch (IOException e) {
			}
			
			// If the loop ended because of a cancel, the bytes read so far are discarded.
			if (cancelIsCalled) {
				Log.d(KTag, "break from loop because of cancel is called");
				return CreateCancelResponse();
			}
			Log.d(KTag, "break from loop because of download completion");
			return new JHttpResponse(responseCode, baos.toByteArray(), con.getContentType());
		}
	}
	
}
