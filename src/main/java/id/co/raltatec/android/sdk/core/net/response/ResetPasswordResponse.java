package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a password reset request: the reset page under "url".
 */
public class ResetPasswordResponse extends MgBaseResponse {

	@SerializedName("url")
	private String mUrl;

	public String getUrl() {
		return mUrl;
	}
}
