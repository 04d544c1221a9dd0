/*
 * Exercises GestorUsuario's server calls against the running local server, each after logging in
 * with entra(): saving an image and a file to a client, the credential check, and sending
 * positions. Uploads are checked twice: first in the client data the server returns, then in the
 * local ficheros table after a client download. The position test also runs the next started
 * service, servicioLog, feeds it a GPS fix and counts positions marked as notified. The last test
 * stops the server, then swaps in one with a fixed reply, to cover a missing reply and a reply
 * without the expected result.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.bridatec.gestioncomercialdho.extras.Base64;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Posicion;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** GestorUsuario's own calls: uploads, the security check and the positions. */
public class GestorUsuarioTest extends ConServidor {

	private final GestorUsuario gu = GestorUsuario.getInstance();
	/**
	 * Payload for every upload; the server must hand it back as standard Base64 of these same five
	 * bytes.
	 */
	private final byte[] bytes = {1, 2, 3, 4, 5};

	/**
	 * Only latitude and longitude are set on the single position; nothing else is needed for the
	 * send.
	 */
	private static ArrayList<Posicion> unaPosicion() {
		Posicion p = new Posicion();
		p.setLatitud(40.4f);
		p.setLongitud(-3.7f);
		ArrayList<Posicion> lista = new ArrayList<Posicion>();
		lista.add(p);
		return lista;
	}

	@Test
	public void salvaImagenYFicheroQuedanConElCliente() throws Exception {
		entra();
		assertEquals("ok", gu.salvaImagen(1, "foto.jpg", Base64.encodeBytes(bytes), ctx));
		assertEquals("ok", gu.salvaFichero(1, "Presupuesto", Base64.encodeBytes(bytes), "presupuesto.pdf", "application/pdf", ctx));
		// Client 999 is not among the server's clients, so the save returns the server's not-found
		// text instead of "ok".
		assertEquals("Cliente no encontrado", gu.salvaImagen(999, "x.jpg", Base64.encodeBytes(bytes), ctx));
		// Takes the last ficheros_app entry of the first client returned, which is the file saved
		// just above. Its datos must equal the JDK's Base64 of the same bytes, which shows the
		// app's encoder and the server agree.
		JSONArray ficheros = new JSONObject(Webservices.getClientes(ctx, 0, 1)).getJSONArray("clientes").getJSONObject(0).getJSONArray("ficheros_app");
		assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), ficheros.getJSONObject(ficheros.length() - 1).getString("datos"));
		// The download copies the server's files into the local ficheros table, where both names
		// must then appear for client 1.
		GestorClientes.getInstance().descargaClientes(ctx);
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/ficheros"), null,
				"idcliente=1 AND nombre IN (?,?)", new String[] {"foto.jpg", "presupuesto.pdf"}, null)) {
			assertEquals(2, c.getCount());
		}
	}

	@Test
	public void checkSecuritySigueLasCredenciales() throws Exception {
		entra();
		assertTrue(gu.checkSecurity(ctx));
		// Overwriting the static password makes the next check fail, so checkSecurity must read
		// the current credentials on each call.
		GestorUsuario.password = "mala";
		assertFalse(gu.checkSecurity(ctx));
	}

	@Test
	public void lasPosicionesDelServicioSeEnvianYMarcan() throws Exception {
		entra();
		assertTrue(gu.enviaPosiciones(unaPosicion(), ctx));
		Application app = (Application) ctx;
		// Location permissions are granted before the service is built, so its location requests
		// are allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(servicioLog.class.getName(), servicio.getComponent().getClassName());
		// Builds the service from the intent that was recorded and delivers one start command,
		// with flags 0 and start id 1.
		Robolectric.buildService(servicioLog.class, servicio).create().startCommand(0, 1);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.41);
		l.setLongitude(-3.70);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(ctx.LOCATION_SERVICE)).simulateLocation(l);
		// Idling the main looper delivers the simulated fix and runs the work the service posted.
		// Only then is the stored position expected to have notificado set above zero.
		shadowOf(Looper.getMainLooper()).idle();
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/posiciones"), null, "notificado>0", null, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void sinRespuestaORespuestaSinResultado() throws Exception {
		// With no server, the image save reports the web-service failure and both boolean calls
		// return false.
		servidor.stop(0);
		assertEquals("Fallo del WebServices", gu.salvaImagen(1, "foto.jpg", Base64.encodeBytes(bytes), ctx));
		assertFalse(gu.checkSecurity(ctx));
		assertFalse(gu.enviaPosiciones(unaPosicion(), ctx));
		// Every call now gets {"id":3}. salvaFichero passes that body back unchanged, while the
		// check and the position send still return false.
		servidor = LoginSincronizaTest.falso(ctx, "{\"id\":3}");
		assertEquals("{\"id\":3}", gu.salvaFichero(1, "d", Base64.encodeBytes(bytes), "d.pdf", "application/pdf", ctx));
		assertFalse(gu.checkSecurity(ctx));
		assertFalse(gu.enviaPosiciones(unaPosicion(), ctx));
	}
}
