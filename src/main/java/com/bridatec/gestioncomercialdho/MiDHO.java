/*
 * Application subclass whose onCreate only calls the superclass and adds nothing.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Application;

public class MiDHO extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
