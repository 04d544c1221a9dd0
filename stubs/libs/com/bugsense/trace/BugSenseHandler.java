package com.bugsense.trace;

import android.content.Context;

/**
 * Stand-in for the BugSense crash-report library, which is not served: it sends nothing.
 */
public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void setUserIdentifier(String userIdentifier) {
	}
}
