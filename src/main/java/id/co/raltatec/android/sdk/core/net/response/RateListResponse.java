package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.List;

/**
 * Answer to a billing rates request: the denominations of a payment channel under "rates".
 */
public class RateListResponse extends MgBaseResponse {

	@SerializedName("rates")
	private List<STopUpDenomination> mRates;

	public List<STopUpDenomination> getRates() {
		return mRates;
	}
}
