/* Stand-in for Google Maps' MapsInitializer: the plain map needs no set-up, the checked exception stays. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
