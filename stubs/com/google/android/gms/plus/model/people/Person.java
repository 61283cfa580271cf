// Stand-in for Google Play services plus Person (not the real SDK)
package com.google.android.gms.plus.model.people;

public interface Person {
	String getDisplayName();
}
