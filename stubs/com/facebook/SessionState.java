// Stand-in for the Facebook Android SDK 3.x SessionState (not the real SDK)
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
