// Stand-in for the kinside multi-platform layer that loads PlatformRaltaTec (not the real host)
package com.dorvazo.kinside.platform.bean;

public class KPayInfo {
	private final String mServerId, mCustomDefine;
	private final int mProductCount;
	private final double mProductPrice;

	public KPayInfo(String aServerId, int aProductCount, double aProductPrice,
			String aCustomDefine) {
		mServerId = aServerId;
		mProductCount = aProductCount;
		mProductPrice = aProductPrice;
		mCustomDefine = aCustomDefine;
	}

	public String getServer_ID() {
		return mServerId;
	}

	public int getProduct_count() {
		return mProductCount;
	}

	public double getProduct_price() {
		return mProductPrice;
	}

	public String getCustom_define() {
		return mCustomDefine;
	}
}
