package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a top-up initiation: the transaction id, and for web channels the payment page URL
 * with the form-encoded data to POST to it.
 */
public class TopupInitResponse extends MgBaseResponse {

	@SerializedName("txn_id")
	private String mTxnId;

	@SerializedName("url")
	private String mUrl;

	@SerializedName("form_post_data")
	private String mFormUrlEncodedPostData;

	public String getTxnId() {
		return mTxnId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFormUrlEncodedPostData() {
		return mFormUrlEncodedPostData;
	}
}
