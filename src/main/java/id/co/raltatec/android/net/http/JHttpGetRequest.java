package id.co.raltatec.android.net.http;

import java.util.Map;

/**
 * An HTTP GET request. The parameters are form-encoded into the query string, so Url() is the
 * full url that is fetched.
 */
public class JHttpGetRequest extends JHttpRequest {

	public JHttpGetRequest(String aUrl, Map<String, String> aParams) {
		super(aUrl);
		String query = FormEncode(aParams);
		if (query.length() > 0) {
			iUrl = aUrl + (aUrl.indexOf('?') < 0 ? "?" : "&") + query;
		}
	}
}
