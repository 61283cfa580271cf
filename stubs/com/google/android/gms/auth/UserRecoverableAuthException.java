// Stand-in for Google Play services auth UserRecoverableAuthException (not the real SDK)
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent mIntent;

	public UserRecoverableAuthException(String aMessage, Intent aIntent) {
		super(aMessage);
		mIntent = aIntent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
