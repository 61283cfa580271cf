// Stand-in for the in-app billing helper's inventory (not the real SDK).
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String aSku) {
		return mPurchases.get(aSku);
	}
}
