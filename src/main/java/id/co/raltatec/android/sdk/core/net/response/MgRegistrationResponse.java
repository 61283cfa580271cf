package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Answer to a registration: the new member under "member".
 */
public class MgRegistrationResponse extends MgBaseResponse {

	@SerializedName("member")
	private SMember mMember;

	public SMember getMember() {
		return mMember;
	}
}
