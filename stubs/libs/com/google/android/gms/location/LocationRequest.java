package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request. The stand-in always asks Android's GPS
 * provider (the high-accuracy source) for a fix every interval; the fastest interval and the
 * priority have no counterpart there.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
