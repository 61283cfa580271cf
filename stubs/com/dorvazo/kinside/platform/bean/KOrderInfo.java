// Stand-in for the kinside multi-platform layer that loads PlatformRaltaTec (not the real host)
package com.dorvazo.kinside.platform.bean;

public class KOrderInfo {
	public final String mOrderId, mInnerOrderId, mCustom, mStatus;

	public KOrderInfo(String aOrderId, String aInnerOrderId, String aCustom,
			String aStatus) {
		mOrderId = aOrderId;
		mInnerOrderId = aInnerOrderId;
		mCustom = aCustom;
		mStatus = aStatus;
	}
}
