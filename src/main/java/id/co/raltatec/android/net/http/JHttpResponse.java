package id.co.raltatec.android.net.http;

/**
 * The result of an HTTP request. A transport failure carries a negative TError number as its
 * status, a one-byte zero body and an empty content type.
 */
public class JHttpResponse {

	private final int iStatusCode;
	private final byte[] iContent;
	private final String iContentType;
	private String iRedirectionUrl;

	public JHttpResponse(int aStatusCode, byte[] aContent, String aContentType) {
		iStatusCode = aStatusCode;
		iContent = aContent;
		iContentType = aContentType;
	}

	public int StatusCode() {
		return iStatusCode;
	}

	public byte[] Content() {
		return iContent;
	}

	public void setRedirectionUrl(String aUrl) {
		iRedirectionUrl = aUrl;
	}
}
