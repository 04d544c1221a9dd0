package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API token (such as LocationServices.API) given to
 * GoogleApiClient.Builder.addApi.
 */
public class Api {
}
