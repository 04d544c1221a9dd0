/*
 * Declares an Activity subclass that adds no fields or overrides of its own.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;

public class Mapa extends Activity {
}
