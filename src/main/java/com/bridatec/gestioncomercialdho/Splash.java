/*
 * Splash activity that starts a BugSense session, shows the splash layout and switches the window
 * to full screen. This class sets no navigation or timing of its own.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.bugsense.trace.BugSenseHandler;

public class Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.splash);
		this.getWindow().setFlags(
				   WindowManager.LayoutParams.FLAG_FULLSCREEN,
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
