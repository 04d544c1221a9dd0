package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' map object. The app only declares fields of this type and never
 * assigns them (its maps are osmdroid's), so the type is all it needs.
 */
public class GoogleMap {
}
