package id.co.raltatec.android.net.http;

import android.util.Log;

import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.common.TError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.zip.GZIPInputStream;

/**
 * Class to handle asynchronous http post, the sibling of JAsyncHttpGetTask: the request's body
 * is sent as it is, and the reply is read the same way, except that a 300 answer carries no
 * redirection URL.
 */
public class JAsyncHttpPostTask extends JAsyncHttpTask {

	private static final String KTag = "JAsyncHttpPostTask";

	public JAsyncHttpPostTask(JHttpPostRequest aHttpRequest, MAsyncHttpTaskListener aListener) {
		super(aHttpRequest, aListener);
	}

	@Override
	protected JHttpResponse doInBackground(Void... params) {
		Log.d(KTag, "preparing http post with url: " + iHttpRequest.Url());
		if (isCancelled()) return CreateCancelResponse();

		HttpURLConnection con;
		try {
			con = NNetUtils.PrepareHttpPostL(iHttpRequest.Url(), iConnectTimeout, iReadTimeout,
					iHttpRequest.AdditionalHeaders());
		} catch (MalformedURLException e) {
			return new JHttpResponse(TError.KErrBadName.Number(), new byte[]{0}, "");
		} catch (ProtocolException e) {
			return new JHttpResponse(TError.KErrNotSupported.Number(), new byte[]{0}, "");
		} catch (IOException e) {
			return new JHttpResponse(TError.KErrCouldNotConnect.Number(), new byte[]{0}, "");
		}
		con.setInstanceFollowRedirects(true);

		// send the body
		byte[] body = ((JHttpPostRequest) iHttpRequest).Content();
		if (body == null) body = new byte[0];
		int responseCode;
		try {
			con.setFixedLengthStreamingMode(body.length);
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
			if (isCancelled()) return CreateCancelResponse();
			responseCode = con.getResponseCode();
		} catch (IOException e) {
			Log.d(KTag, "IOException raised while sending: " + e.getMessage());
			return new JHttpResponse(TError.KErrCouldNotConnect.Number(), new byte[]{0}, "");
		}

		// Out of the 2xx-3xx range the body is not read, as for a get.
		if (responseCode < 200 || responseCode > 399) {
			return new JHttpResponse(responseCode, new byte[]{0}, "");
		}

		InputStream is;
		try {
			is = con.getInputStream();
			if ("gzip".equalsIgnoreCase(con.getContentEncoding())) is = new GZIPInputStream(is);
		} catch (IOException e) {
			Log.d(KTag, "IOException raised: " + e.getMessage());
			return new JHttpResponse(TError.KErrBadDescriptor.Number(), new byte[]{0}, "");
		}

		int conLength = con.getContentLength();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int totalBytesRead = 0;
		try {
			int bytesRead;
			while ((bytesRead = is.read(buf)) != -1) {
				if (isCancelled()) {
					is.close();
					return CreateCancelResponse();
				}
				baos.write(buf, 0, bytesRead);
				totalBytesRead += bytesRead;
				if (conLength > 0) publishProgress((double) totalBytesRead / (double) conLength);
			}
			is.close();
		} catch (IOException e) {
			return new JHttpResponse(TError.KErrCommsBreak.Number(), new byte[]{0}, "");
		}
		return new JHttpResponse(responseCode, baos.toByteArray(), con.getContentType());
	}
}
