package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' fused location listener; LocationServices.FusedLocationApi
 * feeds it the fixes of Android's GPS provider.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
