/*
 * Runs without the server: the launcher intent for the app's package must resolve to Login, Login
 * must show the email, password and send controls, and sending the empty form must show a custom
 * toast asking for an email.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses Robolectric's runner directly, without the server base class that the other test classes
 * extend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Login arranca() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolves the launcher activity of the app's own package, so moving the launcher away
		// from Login fails here.
		String clase = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(Login.class.getName(), clase);
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	@Test
	public void elLanzadorMuestraElFormulario() {
		Login login = arranca();
		assertNotNull(login.findViewById(R.id.campousuario));
		assertNotNull(login.findViewById(R.id.campopassword));
		assertNotNull(login.findViewById(R.id.botonEnviar));
	}

	@Test
	public void sinCorreoAvisa() {
		Login login = arranca();
		((Button) login.findViewById(R.id.botonEnviar)).performClick();
		// The toast uses a custom view, so its text is read from textoToast.
		TextView texto = ShadowToast.getLatestToast().getView().findViewById(R.id.textoToast);
		assertEquals("Introduzca un correo", texto.getText().toString());
	}
}
