package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result. The stand-in client never fails to
 * connect, so no instance is ever handed out; the app only names the type.
 */
public class ConnectionResult {
}
