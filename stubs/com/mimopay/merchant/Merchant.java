// Stand-in for the Mimopay merchant key holder (not the real SDK). It decodes nothing: the key
// given is handed back unchanged.
package com.mimopay.merchant;

public class Merchant {
	public static String get(boolean aStaging, String aKey) {
		return aKey;
	}
}
