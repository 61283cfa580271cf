package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Answer to a sign-in or credentials update: the signed-in member under "member".
 */
public class AuthenticationResponse extends MgBaseResponse {

	@SerializedName("member")
	private SMember mMember;

	public SMember getMember() {
		return mMember;
	}
}
