package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SGameServer;

import java.util.List;

/**
 * Answer to a server list request: the server the player used last, the recommended one and the
 * others.
 */
public class ServerListResponse extends MgBaseResponse {

	@SerializedName("last_used")
	private SGameServer mLastUsed;

	@SerializedName("recommended")
	private SGameServer mRecommended;

	@SerializedName("others")
	private List<SGameServer> mOthers;

	public SGameServer getLastUsed() {
		return mLastUsed;
	}

	public SGameServer getRecommended() {
		return mRecommended;
	}

	public List<SGameServer> getOthers() {
		return mOthers;
	}
}
