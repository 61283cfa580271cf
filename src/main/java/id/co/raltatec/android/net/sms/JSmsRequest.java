package id.co.raltatec.android.net.sms;

/**
 * One text message: its destination number and its text.
 */
public class JSmsRequest {

	private final String mDestination;
	private final String mText;

	public JSmsRequest(String aDestination, String aText) {
		mDestination = aDestination;
		mText = aText;
	}

	public String Destination() {
		return mDestination;
	}

	public String Text() {
		return mText;
	}
}
