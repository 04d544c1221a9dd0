package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' location API, a program on the phone that no machine here
 * has. The fused updates are handed to Android's LocationManager (GPS provider), so the app's
 * listener gets the phone's real fixes.
 */
public class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {
		// The Android listener registered for each fused listener, so that it can be removed.
		private final Map<LocationListener, android.location.LocationListener> escuchas = new HashMap<>();

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
			// A new request for the same listener replaces the previous one.
			removeLocationUpdates(client, listener);
			android.location.LocationListener escucha = listener::onLocationChanged;
			escuchas.put(listener, escucha);
			locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, escucha);
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener escucha = escuchas.remove(listener);
			if (escucha != null) {
				locationManager(client).removeUpdates(escucha);
			}
		}

		private static LocationManager locationManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
