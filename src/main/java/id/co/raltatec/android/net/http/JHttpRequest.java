package id.co.raltatec.android.net.http;

import id.co.raltatec.android.common.NNetUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the HTTP requests that JHttpTaskManager runs: the target url and the extra request
 * headers, which callers fill in through the live map of AdditionalHeaders().
 */
public abstract class JHttpRequest {

	protected String iUrl;
	private final Map<String, String> iAdditionalHeaders = new LinkedHashMap<String, String>();

	protected JHttpRequest(String aUrl) {
		iUrl = aUrl;
	}

	public String Url() {
		return iUrl;
	}

	public Map<String, String> AdditionalHeaders() {
		return iAdditionalHeaders;
	}

	/**
	 * Form encoding of aParams in insertion order: UTF-8 URL-encoded "key=value" pairs joined with
	 * '&'. A null value is sent as an empty one.
	 */
	protected static String FormEncode(Map<String, String> aParams) {
		StringBuilder sb = new StringBuilder();
		if (aParams != null) {
			for (Map.Entry<String, String> e : aParams.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(NNetUtils.EncodeUrlUtf8(e.getKey())).append('=')
						.append(NNetUtils.EncodeUrlUtf8(e.getValue()));
			}
		}
		return sb.toString();
	}
}
