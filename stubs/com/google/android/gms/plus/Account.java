// Stand-in for Google Play services plus Account (not the real SDK)
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
	String getAccountName(GoogleApiClient aClient);

	void clearDefaultAccount(GoogleApiClient aClient);
}
