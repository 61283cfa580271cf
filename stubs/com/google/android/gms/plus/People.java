// Stand-in for Google Play services plus People (not the real SDK)
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {
	Person getCurrentPerson(GoogleApiClient aClient);
}
