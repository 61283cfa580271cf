package id.co.raltatec.android.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Network helpers.
 */
public class NNetUtils {

	private NNetUtils() {
	}

	/**
	 * An HTTP GET connection to aUrl with the given timeouts (milliseconds) and extra request
	 * headers, not yet connected.
	 */
	public static HttpURLConnection PrepareHttpGetL(String aUrl, int aConnectTimeout, int aReadTimeout,
			Map<String, String> aHeaders) throws IOException {
		return prepareL(aUrl, "GET", aConnectTimeout, aReadTimeout, aHeaders);
	}

	/**
	 * An HTTP POST connection to aUrl with output enabled, the given timeouts (milliseconds) and
	 * extra request headers, not yet connected.
	 */
	public static HttpURLConnection PrepareHttpPostL(String aUrl, int aConnectTimeout, int aReadTimeout,
			Map<String, String> aHeaders) throws IOException {
		HttpURLConnection con = prepareL(aUrl, "POST", aConnectTimeout, aReadTimeout, aHeaders);
		con.setDoOutput(true);
		return con;
	}

	private static HttpURLConnection prepareL(String aUrl, String aMethod, int aConnectTimeout,
			int aReadTimeout, Map<String, String> aHeaders) throws IOException {
		URLConnection urlCon = new URL(aUrl).openConnection();
		if (!(urlCon instanceof HttpURLConnection)) {
			throw new MalformedURLException("not an http url: " + aUrl);
		}
		HttpURLConnection con = (HttpURLConnection) urlCon;
		con.setRequestMethod(aMethod);
		con.setConnectTimeout(aConnectTimeout);
		con.setReadTimeout(aReadTimeout);
		if (aHeaders != null) {
			for (Map.Entry<String, String> header : aHeaders.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return con;
	}

	/**
	 * The first IPv4 address of an interface other than loopback, or null when there is none.
	 */
	public static String GetIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		} catch (NullPointerException e) {
			// getNetworkInterfaces() gives null when the device has no interface
		}
		return null;
	}

	/**
	 * The SIM's line number from the TelephonyManager, or "" when it is unavailable or not
	 * permitted.
	 */
	public static String GetPhoneNumber(Context aContext) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) number = tm.getLine1Number();
		} catch (SecurityException e) {
		}
		return number == null ? "" : number;
	}

	/**
	 * URL (percent) encoding of aText in UTF-8; null gives "".
	 */
	public static String EncodeUrlUtf8(String aText) {
		if (aText == null) return "";
		try {
			return URLEncoder.encode(aText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return aText;
		}
	}
}
