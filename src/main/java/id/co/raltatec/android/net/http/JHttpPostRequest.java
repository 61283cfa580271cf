package id.co.raltatec.android.net.http;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * An HTTP POST request with its body: either form-encoded parameters or raw bytes.
 */
public class JHttpPostRequest extends JHttpRequest {

	private final byte[] iContent;

	/**
	 * The body is aParams form-encoded (UTF-8, insertion order).
	 */
	public JHttpPostRequest(String aUrl, Map<String, String> aParams) {
		super(aUrl);
		iContent = FormEncode(aParams).getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * The body is aContent as it is.
	 */
	public JHttpPostRequest(String aUrl, byte[] aContent) {
		super(aUrl);
		iContent = aContent;
	}

	public byte[] Content() {
		return iContent;
	}
}
