/*
 * Drives the Login activity end to end. It covers form validation; a successful log in that stores
 * the credentials, syncs every table and opens the main menu; the automatic log in from saved
 * parameters; and the menu's sync cell. Local row counts are compared with
 * stubs/servidor/datos.json, list by list and nested array by nested array, through datos and
 * mismasFilasQueElServidor. Failure cases stop the shared server or replace it with falso, whose
 * single fixed body lets a reply lack keys. The last test checks only the splash screen's window
 * flag and title.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.gestores.GestorParametros;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Parametros;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Log in, the sync after it and from the menu, the start with saved credentials, and the splash. */
public class LoginSincronizaTest extends ConServidor {

	/**
	 * Toast text for every rejected log in, including when no server answers and when the reply
	 * lacks accede.
	 */
	static final String MAL = "El nombre de usuario o la contraseña introducidos no son correctos.";


	/** A server on the app's port that answers every call with the same body. */
	static HttpServer falso(android.content.Context ctx, String respuesta) throws Exception {
		// Binds to the port of the servidor_url resource so that app requests reach this server.
		// The previous server must be stopped first, or the bind on the same port fails. A backlog
		// of 0 means the system default.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(ctx.getString(R.string.servidor_url)).getPort()), 0);
		s.createContext("/", e -> {
			byte[] b = respuesta.getBytes(StandardCharsets.UTF_8);
			// The request body is drained before replying, so POST uploads are fully consumed
			// whatever their size.
			e.getRequestBody().readAllBytes();
			// The length is given in bytes rather than characters, since a body may hold accented
			// text.
			e.sendResponseHeaders(200, b.length);
			e.getResponseBody().write(b);
			e.close();
		});
		s.start();
		return s;
	}

	/** Records of a list in the stand-in's data, or the sum of the lengths of the given array in each. */
	private static int datos(String lista, String clave) throws Exception {
		// The file is read again on every call, relative to the working directory.
		JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servidor/datos.json")), StandardCharsets.UTF_8)).getJSONArray(lista);
		int n = 0;
		// Example: with clave "lineas_app" and three records holding arrays of 2 and 0 and one
		// without the key, n is 2 + 0 + 0 = 2. With clave null, the same list gives 3.
		for (int i = 0; i < a.length(); i++) n += clave == null ? 1 : a.getJSONObject(i).has(clave) ? a.getJSONObject(i).getJSONArray(clave).length() : 0;
		return n;
	}

	private void mismasFilasQueElServidor() throws Exception {
		// Local clientes holds both server client lists. Local ficheros holds the files nested in
		// clients plus the standalone ficheros list. Every other table maps to exactly one list or
		// nested array.
		assertEquals(datos("clientes", null) + datos("clientes_capta", null), filas("clientes"));
		assertEquals(datos("clientes", "lineas_app"), filas("linea"));
		assertEquals(datos("clientes", "ficheros_app") + datos("ficheros", null), filas("ficheros"));
		assertEquals(datos("clientes", "campanyas"), filas("campanyacliente"));
		assertEquals(datos("eventos", null), filas("eventos"));
		assertEquals(datos("eventos", "campanyas"), filas("campanyaevento"));
		assertEquals(datos("campanyas", null), filas("campanya"));
		assertEquals(datos("oportunidades", null), filas("oportunidad"));
		assertEquals(datos("oportunidades", "campanyas"), filas("campanyaop"));
		assertEquals(datos("plantillas", null), filas("plantilla_formulario"));
		assertEquals(datos("plantillas", "estados"), filas("plantilla_estado"));
		assertEquals(datos("plantillas", "transiciones"), filas("plantilla_transicion"));
		assertEquals(datos("plantillas", "campos"), filas("plantilla_formulario_campo"));
		assertEquals(datos("formularios", null), filas("plantilla_rellena"));
		assertEquals(datos("formularios", "campos"), filas("plantilla_rellena_campo"));
	}

	@Test
	public void sinClaveOConClaveMalaAvisaYSeQueda() {
		// Neither attempt finishes the activity, starts another one or stores an email.
		Login login = escribeYEntra(CORREO, "");
		assertEquals("Introduzca una contraseña", toast());
		login = escribeYEntra(CORREO, "mala");
		assertEquals(MAL, toast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", GestorParametros.getInstance().getParametros(ctx).getEmail());
	}

	@Test
	public void entraGuardaSincronizaYAbreElMenu() throws Exception {
		final Login login = escribeYEntra(CORREO, CLAVE);
		// The log in and sync run in the background, so the test waits until Login finishes itself
		// after starting the menu.
		espera(() -> login.isFinishing());
		Parametros p = GestorParametros.getInstance().getParametros(ctx);
		assertEquals(CORREO, p.getEmail());
		assertEquals(CLAVE, p.getPassword());
		assertEquals(1, p.getIdusuario());
		// "ultimo" is saved as a string but must come back as a long through getUltimoenviado.
		GestorParametros.getInstance().salvaParametros(ctx, "ultimo", "1765000000000");
		assertEquals(1765000000000L, GestorParametros.getInstance().getParametros(ctx).getUltimoenviado());
		// The sync's progress dialog must be closed by now and still carry the message of its last
		// step.
		Dialog progreso = ShadowDialog.getLatestDialog();
		assertFalse(progreso.isShowing());
		assertEquals("Sincronizando formularios...", ((TextView) progreso.findViewById(android.R.id.message)).getText().toString());
		mismasFilasQueElServidor();
		siguiente(login, MenuPrincipal.class);
	}

	@Test
	public void conCredencialesGuardadasEntraSinFormulario() throws Exception {
		entra();
		// Clearing the in-memory credentials leaves only the saved parameters, so a successful
		// start proves Login reads them back.
		GestorUsuario.usuario = GestorUsuario.password = "";
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		// With saved credentials the form is never shown: campousuario is absent.
		assertNull(login.findViewById(R.id.campousuario));
		espera(() -> login.isFinishing());
		assertEquals(CORREO, GestorUsuario.usuario);
		siguiente(login, MenuPrincipal.class);
	}

	@Test
	public void sincronizarDelMenuVuelveATraerLosDatos() throws Exception {
		final MenuPrincipal menu = entra();
		// Emptying four tables first makes the later comparison prove that menu cell 7 fetched
		// them again.
		for (String tabla : new String[] {"eventos", "oportunidad", "ficheros", "plantilla_rellena"})
			ctx.getContentResolver().delete(Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/" + tabla), null, null);
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 7, 0);
		// Cell 7 starts the sync and shows a progress dialog that stays up until the sync ends.
		final Dialog progreso = ShadowDialog.getLatestDialog();
		assertTrue(progreso.isShowing());
		espera(() -> !progreso.isShowing());
		mismasFilasQueElServidor();
	}

	@Test
	public void sinServidorLaSincronizacionDelMenuConservaLoQueTenia() throws Exception {
		final MenuPrincipal menu = entra();
		// With the server down, the sync must fail without deleting what the log in stored, so the
		// counts still match the data file.
		servidor.stop(0);
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 7, 0);
		final Dialog progreso = ShadowDialog.getLatestDialog();
		espera(() -> !progreso.isShowing());
		assertEquals(datos("eventos", null), filas("eventos"));
		assertEquals(datos("campanyas", null), filas("campanya"));
		assertEquals(datos("oportunidades", "campanyas"), filas("campanyaop"));
		assertEquals(datos("plantillas", "campos"), filas("plantilla_formulario_campo"));
		assertEquals(datos("formularios", null), filas("plantilla_rellena"));
	}

	@Test
	public void clavesGuardadasMalasMuestranElFormulario() {
		// Wrong credentials are saved, so Login tries them on start, shows MAL and falls back to
		// the form with the email filled in.
		GestorParametros.getInstance().salvaParametros(ctx, "email", CORREO);
		GestorParametros.getInstance().salvaParametros(ctx, "password", "mala");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(MAL, toast());
		assertEquals(CORREO, ((EditText) login.findViewById(R.id.campousuario)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void sinRespuestaDelServidorNoEntra() {
		// No answer from the server is handled the same way as bad credentials.
		servidor.stop(0);
		Login login = escribeYEntra(CORREO, CLAVE);
		assertEquals(MAL, toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void respuestasSinSusClaves() throws Exception {
		servidor.stop(0);
		// A reply of {} lacks accede, so it counts as a refusal.
		servidor = falso(ctx, "{}");
		escribeYEntra(CORREO, CLAVE);
		assertEquals(MAL, toast());
		servidor.stop(0);
		// Login accepted, but no list in any sync reply: the tables stay empty and the menu opens
		servidor = falso(ctx, "{\"accede\":true,\"idusuario\":1}");
		final Login login = escribeYEntra(CORREO, CLAVE);
		espera(() -> login.isFinishing());
		siguiente(login, MenuPrincipal.class);
		assertEquals(0, filas("clientes") + filas("eventos") + filas("oportunidad") + filas("plantilla_formulario"));
	}

	@Test
	public void splashMuestraSuPantalla() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The splash window is full screen, and the second child of its root layout shows the app
		// name.
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup raiz = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("MiDHO", ((TextView) raiz.getChildAt(1)).getText().toString());
	}
}
