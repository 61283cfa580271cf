// Stand-in for Google Play services auth GoogleAuthException (not the real SDK)
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String aMessage) {
		super(aMessage);
	}
}
