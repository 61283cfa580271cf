package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

/**
 * Answer to a client update check: the newer version under "info".
 */
public class ClientUpdateCheckResponse extends MgBaseResponse {

	@SerializedName("info")
	private SUpdateInformation mInfo;

	public SUpdateInformation getInfo() {
		return mInfo;
	}
}
