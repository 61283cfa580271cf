// Stand-in for Google Play services auth GoogleAuthUtil (not the real SDK): the Google account
// on the device is the one that the run has supplied with supplyAccount (standing for the player
// signing in), and only it gets a token.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private static String sAccountName = null;
	private static String sToken = null;

	private GoogleAuthUtil() {
	}

	/** The player signs in with aAccountName, for which Google grants aToken; null signs nobody in. */
	public static void supplyAccount(String aAccountName, String aToken) {
		sAccountName = aAccountName;
		sToken = aToken;
	}

	/** The signed-in account's name, or null; read by the GoogleApiClient stand-in. */
	public static String signedInAccountName() {
		return sAccountName;
	}

	public static String getToken(Context aContext, String aAccountName, String aScope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (sAccountName == null || !sAccountName.equals(aAccountName) || sToken == null) {
			throw new GoogleAuthException("Account not signed in: " + aAccountName);
		}
		return sToken;
	}
}
