package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.Servidor;

/**
 * Base of the tests that run the app against the server stand-in: starts it, with fresh data from
 * stubs/servidor/datos.json (kept in datos), on the port that the app's server setting names, and
 * stops it after each test. entra() logs in through the launcher screen as a user does and returns the menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {

	protected static final String CORREO = "ana@dho.es", CLAVE = "ana123";
	protected Context ctx;
	protected HttpServer servidor;
	/** The stand-in's data as it keeps and changes it in memory. */
	protected JSONObject datos;

	@Before
	public void arrancaServidor() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		GestorUsuario.usuario = GestorUsuario.password = "";
		GestorUsuario.idusuario = 0;
		GestorUsuario.hc = GestorUsuario.forms = GestorUsuario.forms_asignar = GestorUsuario.forms_estado = false;
		datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servidor/datos.json")), StandardCharsets.UTF_8));
		reanudaServidor();
	}

	/** Starts the stand-in on the app's port over the data it had (after a test stopped it). */
	protected void reanudaServidor() throws Exception {
		servidor = Servidor.arrancar(Uri.parse(ctx.getString(R.string.servidor_url)).getPort(), datos);
	}

	/** The menus this test opened: each is destroyed after it, as leaving it does, so its sender thread ends with the test. */
	private static final List<ActivityController<MenuPrincipal>> menus = new ArrayList<>();

	@After
	public void paraServidor() {
		servidor.stop(0);
		for (ActivityController<MenuPrincipal> menu : menus)
			menu.destroy();
		menus.clear();
	}

	/** Runs the main looper until the condition holds (background tasks post to it), at most 20 s. */
	protected static void espera(Callable<Boolean> condicion) throws Exception {
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.call()) {
			assertTrue("time out", System.currentTimeMillis() < fin);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Types the credentials into the launcher's login form and presses its button. */
	protected Login escribeYEntra(String correo, String clave) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.campousuario)).setText(correo);
		((EditText) login.findViewById(R.id.campopassword)).setText(clave);
		login.findViewById(R.id.botonEnviar).performClick();
		return login;
	}

	/** Logs in as CORREO, waits for the first sync to end and returns the menu it opens. */
	protected MenuPrincipal entra() throws Exception {
		final Login login = escribeYEntra(CORREO, CLAVE);
		espera(() -> login.isFinishing());
		return siguiente(login, MenuPrincipal.class);
	}

	/** Starts the activity that the given activity started last, as Android would. */
	protected static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		ActivityController<T> abierta = Robolectric.buildActivity(clase, intent).setup();
		if (clase == MenuPrincipal.class)
			menus.add((ActivityController<MenuPrincipal>) abierta);
		return abierta.get();
	}

	/** Text of the latest toast when it is a custom one (ToastMessage), else null (none shown, or a plain toast). */
	protected static String toast() {
		Toast ultimo = ShadowToast.getLatestToast();
		return ultimo == null || ultimo.getView() == null ? null
				: ((TextView) ultimo.getView().findViewById(R.id.textoToast)).getText().toString();
	}

	/** Taps the item with that title in the quick action popup on screen. */
	protected static void elige(String titulo) {
		ViewGroup filas = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < filas.getChildCount(); i++)
			if (((TextView) filas.getChildAt(i)).getText().toString().equals(titulo)) {
				filas.getChildAt(i).performClick();
				return;
			}
		fail("no action " + titulo);
	}

	/** Number of rows of a table of the content provider. */
	protected int filas(String tabla) {
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/" + tabla), null, null, null, null)) {
			return c.getCount();
		}
	}
}
