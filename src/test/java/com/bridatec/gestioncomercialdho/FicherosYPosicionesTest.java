/*
 * Runs the file library and the position log against the test server that ConServidor starts for
 * each test. The library test logs in, opens the library from the menu grid, checks the two names
 * listed, and checks that confirming a file starts an ACTION_VIEW intent ending in a 32 hex digit
 * token. It then repeats with one client's files while the server is stopped. The log test takes
 * the service that the login started and feeds it GPS fixes through the shadow LocationManager. It
 * checks the local posiciones rows and the server data's posiciones array before and after the
 * server comes back.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.database.Contract;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The file library (ListaFicheros) and the position log (servicioLog). */
public class FicherosYPosicionesTest extends ConServidor {

	/** Taps the name of the list's row and answers "Si" to the question. */
	private static void abre(ListView lista, int fila) {
		// getView with a null convertView builds a fresh row, so the click reaches the adapter's
		// own listener on firstLine. That tap opens a question, whose positive button is pressed
		// next, and idling the main looper runs whatever its handler posted.
		lista.getAdapter().getView(fila, null, lista).findViewById(R.id.firstLine).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the name from a freshly built row, the same way abre taps it.
	 */
	private static String nombre(ListView lista, int fila) {
		return ((TextView) lista.getAdapter().getView(fila, null, lista).findViewById(R.id.firstLine)).getText().toString();
	}

	@Test
	public void bibliotecaListaLosFicherosYAbreUnoConSuToken() throws Exception {
		MenuPrincipal menu = entra();
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 4, 0);
		// Grid position 4 must start ListaFicheros; siguiente asserts the class and builds it with
		// the menu's intent.
		ListaFicheros biblioteca = siguiente(menu, ListaFicheros.class);
		ListView lista = biblioteca.findViewById(R.id.listview);
		assertEquals(2, lista.getAdapter().getCount());
		String[] nombres = {nombre(lista, 0), nombre(lista, 1)};
		// Sorted first, so the check does not depend on the order in which the adapter lists the
		// two files.
		Arrays.sort(nombres);
		assertEquals("[catalogo_2027.pdf, tarifas_empresa.xlsx]", Arrays.toString(nombres));
		abre(lista, 0);
		Intent ver = shadowOf(biblioteca).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertTrue(ver.getDataString(), ver.getDataString().matches(".*/token/[0-9a-f]{32}"));

		// With an idcliente extra the library lists only that client's files: one here, from the
		// same server data.
		ListaFicheros delCliente = Robolectric.buildActivity(ListaFicheros.class, new Intent(ctx, ListaFicheros.class).putExtra("idcliente", 1)).setup().get();
		lista = delCliente.findViewById(R.id.listview);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("contrato_espiga.pdf", nombre(lista, 0));
		// With the server down, confirming the file starts no activity and shows the failure text
		// in the custom toast instead.
		servidor.stop(0);
		abre(lista, 0);
		assertEquals(null, shadowOf(delCliente).getNextStartedActivity());
		assertEquals("Cliente no accesible", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textoToast)).getText());
	}

	/** A GPS fix at the given place, taken now. */
	private static Location fijo(double latitud, double longitud) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		l.setAccuracy(8);
		// Wall time and elapsed realtime are both set to now, so the fix reads as just taken on
		// both clocks.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/** Rows of the posiciones table not yet sent (notificado 0) and in all. */
	private String posiciones() {
		// NOTIFICADO is bound as the string "0", and the total comes from ConServidor.filas; one
		// fix stored while offline gives "1 de 1".
		try (Cursor c = ctx.getContentResolver().query(Contract.Posicion.contentUri, null, Contract.Posicion.NOTIFICADO + "=?", new String[] {"0"}, null)) {
			return c.getCount() + " de " + filas("posiciones");
		}
	}

	@Test
	public void elRegistroGuardaLasPosicionesYEnviaLasPendientes() throws Exception {
		Login login = escribeYEntra(CORREO, CLAVE);
		espera(() -> login.isFinishing());
		Intent intent = shadowOf(login).getNextStartedService();
		assertEquals(servicioLog.class.getName(), intent.getComponent().getClassName());
		// create and then startCommand run the service with the login's intent, as the system
		// would, so it listens on lm before any fix is simulated.
		servicioLog servicio = Robolectric.buildService(servicioLog.class, intent).create().startCommand(0, 1).get();
		LocationManager lm = (LocationManager) servicio.getSystemService(Context.LOCATION_SERVICE);

		// Without the server the position waits unsent
		servidor.stop(0);
		shadowOf(lm).simulateLocation(fijo(40.40, -3.70));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 de 1", posiciones());

		// The server restarts over the same datos, so anything posted now lands in the object that
		// the test reads below.
		reanudaServidor();
		// The log asks for a fix a minute at most
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The looper clock was moved 61 seconds first; only then does this second fix get through.
		shadowOf(lm).simulateLocation(fijo(40.41, -3.71));
		shadowOf(Looper.getMainLooper()).idle();
		// Both rows are now sent: delivering the new fix also flushed the one stored while
		// offline.
		assertEquals("0 de 2", posiciones());
		JSONArray enviadas = datos.getJSONArray("posiciones");
		assertEquals(2, enviadas.length());
		// Index 0 holds the fix taken offline, so the pending position reached the server before
		// the new one; idusuario 1 is the logged user.
		assertEquals(40.40, enviadas.getJSONObject(0).getDouble("latitud"), 1e-5);
		assertEquals(1, enviadas.getJSONObject(1).getInt("idusuario"));
	}
}
