// Stand-in for the Google Analytics logger of Play services (not the real SDK).
package com.google.android.gms.analytics;

public interface Logger {
	void setLogLevel(int aLevel);
}
