// Stand-in for Google Play services Scope (not the real SDK)
package com.google.android.gms.common.api;

public final class Scope {
	private final String mUri;

	public Scope(String aUri) {
		mUri = aUri;
	}

	public String getScopeUri() {
		return mUri;
	}
}
