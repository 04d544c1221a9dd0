/*
 * Checks the main menu's grid cells; the Salir cell, which clears the saved credentials and the
 * tables; and the background sender of pending filled forms. pendiente stores one pending form
 * through GestorFormularios and returns its local _id. otraRonda moves the main looper on by 5
 * seconds and then idles the looper of the thread named envio, so one sending round runs to the
 * end inside the test. The send tests check the pending count and the server id given to the form.
 * They also check that a missing or incomplete reply leaves the form pending.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;
import com.bridatec.gestioncomercialdho.gestores.GestorParametros;
import com.bridatec.gestioncomercialdho.modelo.Parametros;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Hashtable;

/** The main menu: its cells, "Salir" and the background sender of pending forms. */
public class MenuTest extends ConServidor {

	/**
	 * Clicks the grid item at the given position, as a tap on that cell would.
	 */
	private static void toca(MenuPrincipal menu, int celda) {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, celda, 0);
	}

	/** A new filled form of template 2, pending to be sent, as FillPlantilla saves it. */
	private int pendiente() {
		Hashtable<Integer, String> valores = new Hashtable<Integer, String>();
		// Field 13 of template 2 gets the value "1". The form is named Pendiente so that it can be
		// found again by name.
		valores.put(13, "1");
		GestorFormularios.getInstance().creaFormulario(2, valores, "Pendiente", 0, 40.4, -3.7, 0, ctx);
		// Finds the form again by its name, so no other form may be called Pendiente.
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/plantilla_rellena"), null, "nombre=?", new String[] {"Pendiente"}, null)) {
			c.moveToFirst();
			return c.getInt(c.getColumnIndex("_id"));
		}
	}

	/** Lets the menu's sender run its next round (every 5 s, on its own thread) and waits for that round to end. */
	private static void otraRonda() {
		// The main looper moves first and envio is idled second; idling envio alone runs only what
		// is already posted to it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l.getThread().getName().equals("envio"))
				shadowOf(l).idle();
	}

	@Test
	public void cadaCeldaAbreSuPantallaOSuAviso() throws Exception {
		MenuPrincipal menu = entra();
		Class<?>[] pantallas = {ListaClientesSeleccionar.class, ListaOportunidades.class, MapaOSM.class, Calendario.class,
				ListaFicheros.class, NuevoCliente.class};
		// Cells 0 to 5 each start one activity, in the order of the array.
		for (int i = 0; i < pantallas.length; i++) {
			toca(menu, i);
			assertNotNull(siguiente(menu, pantallas[i].asSubclass(Activity.class)));
		}
		// Cell 6 shows the module notice but still starts the client picker for a result.
		toca(menu, 6);
		assertEquals("No tiene contratado el modulo de Herramienta Comercial, no podrá finalizar la oferta", ShadowToast.getTextOfLatestToast());
		assertEquals(ListaClientesSeleccionar.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Cell 8 also warns, yet still opens the list of forms.
		toca(menu, 8);
		assertEquals("No tiene contratado el modulo de Formularios", ShadowToast.getTextOfLatestToast());
		assertNotNull(siguiente(menu, ListadoFormularios.class));
	}

	@Test
	public void salirVaciaLosDatosYVuelveAlLogin() throws Exception {
		MenuPrincipal menu = entra();
		// Cell 9 finishes the menu, restarts Login with its form, resets the email, password and
		// user id, and empties every table listed below.
		toca(menu, 9);
		assertTrue(menu.isFinishing());
		Login login = siguiente(menu, Login.class);
		assertNotNull(login.findViewById(R.id.campousuario));
		Parametros p = GestorParametros.getInstance().getParametros(ctx);
		assertEquals("", p.getEmail());
		assertEquals("", p.getPassword());
		assertEquals(0, p.getIdusuario());
		for (String tabla : new String[] {"clientes", "eventos", "campanyaop", "oportunidad", "ficheros", "plantilla_formulario", "plantilla_rellena"})
			assertEquals(tabla, 0, filas(tabla));
	}

	@Test
	public void elEnvioMarcaElFormularioConElIdDelServidor() throws Exception {
		entra();
		int id = pendiente();
		// Runs rounds until nothing is pending. The local form must then hold the positive id the
		// server gave it.
		espera(() -> {
			otraRonda();
			return GestorFormularios.getInstance().getPendientes(ctx) == 0;
		});
		int enServidor = GestorFormularios.getInstance().getFormularioById(id, ctx).getIdservidor();
		assertTrue(enServidor > 0);
		// The next sync brings it back from the server under that id
		GestorFormularios.getInstance().actualizar(ctx);
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/plantilla_rellena"), null, "id_servidor=? AND nombre=?", new String[] {"" + enServidor, "Pendiente"}, null)) {
			assertEquals(1, c.getCount());
		}
		// Its one field is there once: the sent field rows went with the refresh.
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/plantilla_rellena_campo"), null, "id_plantilla_rellena=?", new String[] {"" + enServidor}, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void sinRespuestaORespuestaSinResultadoQuedaPendiente() throws Exception {
		entra();
		// With the server stopped, a round gets no reply. The form is created afterwards and is
		// pending from the start.
		servidor.stop(0);
		int id = pendiente();
		assertTrue(GestorFormularios.getInstance().estaPendiente(id, ctx));
		otraRonda();
		assertEquals(1, GestorFormularios.getInstance().getPendientes(ctx));
		// This reply has an id, but not the result the sender needs, so the form stays pending.
		servidor = LoginSincronizaTest.falso(ctx, "{\"id\":7,\"asignado_a\":1}");
		otraRonda();
		assertEquals(1, GestorFormularios.getInstance().getPendientes(ctx));
	}
}
