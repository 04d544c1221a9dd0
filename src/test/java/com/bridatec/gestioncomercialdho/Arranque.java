package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does: resolves the launcher intent of the manifest through the
 * PackageManager, launches that activity under Robolectric (against the server stand-in that
 * the README starts) and prints the texts its screen shows. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> clase = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity actividad = Robolectric.buildActivity(clase, intent).setup().get();
		System.out.println("== " + clase.getSimpleName());
		imprime(actividad.getWindow().getDecorView());
	}

	/** Prints the text (or the hint of an empty field) of each visible TextView under the view. */
	static void imprime(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence texto = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
			if (texto != null && texto.length() > 0) System.out.println((t instanceof EditText ? "[campo] " : "") + texto);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprime(((ViewGroup) v).getChildAt(i));
		}
	}
}
