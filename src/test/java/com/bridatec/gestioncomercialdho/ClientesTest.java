/*
 * Runs the client screens through Robolectric against the test server: the client list with its
 * name and distance orders and its search, the client card with its Fide part, the capta cards and
 * the new-client form. Each test works the UI, often opening screens from the menu grid, then
 * reads the result back with delServidor, which looks through clients and then capta clients, and
 * with GestorClientes for the local copy. Saves end with the activity finishing, so guarda waits
 * for that before anything is asserted, and idle runs the main looper's queued work after clicks
 * and GPS fixes.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Clients against the server stand-in: the list (menu "Clientes"), the client card, the capta
 * cards and a new client. Seed clients 1-3 (1 and 2 with coordinates), capta clients 10 and 11.
 */
public class ClientesTest extends ConServidor {

	private static void idle() {
		// Runs the tasks queued on the main looper, so posted work such as list filtering and
		// location updates lands before any view is read.
		shadowOf(Looper.getMainLooper()).idle();
	}


	private void posicion(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix carries the current time, and simulateLocation reaches the app's listeners once
		// idle runs.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** Row i of the list as its adapter shows it, with its tap listeners. */
	private static View fila(ListView lista, int i) {
		// With a null convertView the adapter builds a fresh row, so rows off screen can be read
		// and tapped too.
		return lista.getAdapter().getView(i, null, lista);
	}

	/** The texts of the view with that id in each row. */
	private static List<String> filas(ListView lista, int id) {
		// idle comes first so that a pending filter or sort has reached the adapter and getCount
		// counts only the rows now shown.
		idle();
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			textos.add(((TextView) fila(lista, i).findViewById(id)).getText().toString());
		return textos;
	}

	/** The stand-in's client with this id (clients or capta clients), as it serves it now. */
	private JSONObject delServidor(int id) throws Exception {
		// Clients are searched before capta clients, at most 100 of each, and the first record
		// with that id wins; null means neither list has it.
		for (String s : new String[]{Webservices.getClientes(ctx, 0, 100), Webservices.getClientesCapta(ctx, 0, 100)}) {
			JSONArray todos = new JSONObject(s).getJSONArray("clientes");
			for (int i = 0; i < todos.length(); i++)
				if (todos.getJSONObject(i).getInt("id") == id)
					return todos.getJSONObject(i);
		}
		return null;
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String elegido(Activity a, int id) {
		// The cast holds only while the spinner's adapter holds strings.
		return (String) ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	private ListaClientesSeleccionar lista() throws Exception {
		return lista(entra());
	}

	private static ListaClientesSeleccionar lista(MenuPrincipal menu) {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// Item 0 of the menu grid opens the client list.
		return siguiente(menu, ListaClientesSeleccionar.class);
	}

	private FichaCliente ficha(String nombre) throws Exception {
		return ficha(entra(), nombre);
	}

	/** Opens the client list from the menu and taps the row of that client: its card. */
	private static FichaCliente ficha(MenuPrincipal menu, String nombre) {
		ListaClientesSeleccionar lista = lista(menu);
		ListView filas = lista.findViewById(R.id.listview);
		// indexOf gives -1 for a name not shown, and that position goes straight to the adapter.
		fila(filas, filas(filas, R.id.firstLine).indexOf(nombre)).performClick();
		return siguiente(lista, FichaCliente.class);
	}

	private static void guarda(Activity a, int boton) throws Exception {
		a.findViewById(boton).performClick();
		// Saving finishes the activity once it is done, so waiting on isFinishing puts every later
		// assertion after the save.
		espera(() -> a.isFinishing());
	}

	@Test
	public void laListaOrdenaBuscaAbreLaFichaYDevuelveElIdAQuienLaPide() throws Exception {
		ListaClientesSeleccionar lista = lista();
		ListView filas = lista.findViewById(R.id.listview);
		// The default order is by name.
		assertEquals(Arrays.asList("Asesoría Núñez", "Floristería Las Rosas", "Librería Central", "Panadería La Espiga", "Talleres Gómez"),
				filas(filas, R.id.firstLine));
		// A lowercase query matches a capitalised name, so the search ignores case.
		lista.onQueryTextChange("espi");
		assertEquals(Arrays.asList("Panadería La Espiga"), filas(filas, R.id.firstLine));
		// This query appears in no shown name yet finds a row, so the search looks beyond the
		// name.
		lista.onQueryTextChange("B876");
		assertEquals(Arrays.asList("Talleres Gómez"), filas(filas, R.id.firstLine));
		// Clearing the query restores the full list before the distance order.
		lista.onQueryTextChange("");

		posicion(40.3057, -3.7329);
		shadowOf(lista).clickMenuItem(R.id.order_gps);
		// The distance order swaps in an ArrayAdapter whose rows use firstLine2 and distanceLine,
		// and the test waits for that swap.
		espera(() -> filas.getAdapter() instanceof ArrayAdapter);
		assertEquals(Arrays.asList("Floristería Las Rosas", "Panadería La Espiga", "Talleres Gómez"), filas(filas, R.id.firstLine2).subList(0, 3));
		// The fix sits on the first client's position (0.0 kms); the next one is 12.6 km away,
		// shown with one decimal.
		assertEquals(Arrays.asList("0.0 kms", "12.6 kms"), filas(filas, R.id.distanceLine).subList(0, 2));
		// The search also filters the distance list; its single row is client 10, and a tap opens
		// it with that id as cliente.
		lista.onQueryTextChange("rosas");
		assertEquals(Arrays.asList("Floristería Las Rosas"), filas(filas, R.id.firstLine2));
		fila(filas, 0).performClick();
		assertEquals(10, shadowOf(lista).getNextStartedActivity().getIntExtra("cliente", 0));

		// Back in name order, row 3 is the fourth name, and its card opens.
		shadowOf(lista).clickMenuItem(R.id.order_name);
		fila(filas, 3).performClick();
		FichaCliente ficha = siguiente(lista, FichaCliente.class);
		assertEquals("Panadería La Espiga", texto(ficha, R.id.nombre));
		lista.findViewById(R.id.buttonNuevo).performClick();
		assertEquals(NuevoCliente.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());

		// The agenda starts the same list for a result: a tap returns that client's _id.
		ActivityController<ListaClientesSeleccionar> c = Robolectric.buildActivity(ListaClientesSeleccionar.class);
		// With Calendario as the calling activity, a tap finishes the list with RESULT_OK and the
		// client's id as _id, here 2, and opens no card.
		shadowOf(c.get()).setCallingActivity(new ComponentName(ctx, Calendario.class));
		ListaClientesSeleccionar paraAgenda = c.setup().get();
		ListView filas2 = paraAgenda.findViewById(R.id.listview);
		fila(filas2, filas(filas2, R.id.firstLine).indexOf("Talleres Gómez")).performClick();
		assertTrue(paraAgenda.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(paraAgenda).getResultCode());
		assertEquals(2, shadowOf(paraAgenda).getResultIntent().getIntExtra("_id", 0));
		assertEquals(null, shadowOf(paraAgenda).getNextStartedActivity());
	}

	/** Distance order chosen before any fix: the first fix measures and sorts the list. */
	@Test
	public void elOrdenPorDistanciaSinPosicionSeCalculaConLaPrimera() throws Exception {
		ListaClientesSeleccionar lista = lista();
		ListView filas = lista.findViewById(R.id.listview);
		shadowOf(lista).clickMenuItem(R.id.order_gps);
		espera(() -> filas.getAdapter() instanceof ArrayAdapter);
		posicion(40.3057, -3.7329);
		// The fix arrives after the order was chosen, so the list is measured then and gives the
		// same order and distances as in the test above.
		assertEquals(Arrays.asList("Floristería Las Rosas", "Panadería La Espiga", "Talleres Gómez"), filas(filas, R.id.firstLine2).subList(0, 3));
		assertEquals(Arrays.asList("0.0 kms", "12.6 kms"), filas(filas, R.id.distanceLine).subList(0, 2));
	}

	@Test
	public void laFichaMuestraGuardaElClienteYSuFideYTieneSuMarcador() throws Exception {
		FichaCliente ficha = ficha("Panadería La Espiga");
		assertEquals("B12345678", texto(ficha, R.id.nif));
		assertEquals("Calle Mayor 12", texto(ficha, R.id.direccion));
		assertEquals("912345678", texto(ficha, R.id.telefono1));
		// The spinners show the labels of the client's stored ids.
		assertEquals("Madrid", elegido(ficha, R.id.provincia));
		assertEquals("Tarifa Plana", elegido(ficha, R.id.tipotarifa));
		assertEquals("Centralita Virtual", elegido(ficha, R.id.tipocentralita));
		assertEquals("Movistar", elegido(ficha, R.id.fijootrooperador));
		assertEquals("Activo", elegido(ficha, R.id.estadocliente));
		assertEquals("Fibra", elegido(ficha, R.id.tipoacceso));
		assertTrue(((Switch) ficha.findViewById(R.id.ull)).isChecked());
		assertFalse(((Switch) ficha.findViewById(R.id.muxfin)).isChecked());
		// marcador is overwritten by each ItemizedOverlayWithFocus, so the last one found decides:
		// it must hold one item titled with the client's name at client 1's latitude, within 1e-4.
		boolean marcador = false;
		for (Overlay o : ((MapView) ficha.findViewById(R.id.tab3Layout)).getOverlays())
			if (o instanceof ItemizedOverlayWithFocus) {
				ItemizedOverlayWithFocus<?> items = (ItemizedOverlayWithFocus<?>) o;
				marcador = items.size() == 1 && items.getItem(0).getTitle().equals("Panadería La Espiga")
						&& Math.abs(items.getItem(0).getPoint().getLatitude() - 40.4168) < 1e-4;
			}
		assertTrue(marcador);

		((EditText) ficha.findViewById(R.id.direccion)).setText("Calle Mayor 14");
		// The save sends the new address to the server and also writes it to the local record.
		guarda(ficha, R.id.botonguardar1);
		assertEquals("Cliente guardado correctamente", toast());
		assertEquals("Calle Mayor 14", delServidor(1).getString("direccion"));
		assertEquals("Calle Mayor 14", GestorClientes.getInstance().getCliente(ctx, 1).getDireccion());

		// A fresh card is built for client 1, since the first one finished when it saved.
		FichaCliente fide = siguienteFicha(1);
		((Switch) fide.findViewById(R.id.muxfin)).setChecked(true);
		((Spinner) fide.findViewById(R.id.estadocliente)).setSelection(2);
		// Index 2 of estadocliente is sent as id_estado_cliente 2, and the switch as muxfin 1.
		guarda(fide, R.id.botonguardar2);
		assertEquals("Fidelización guardada correctamente", toast());
		assertEquals(1, delServidor(1).getInt("muxfin"));
		assertEquals(2, delServidor(1).getInt("id_estado_cliente"));
		Cliente local = GestorClientes.getInstance().getCliente(ctx, 1);
		assertEquals(1, local.getMuxfin());
		assertEquals(2, local.getIdEstadoCliente());
	}

	/** The card as the list opens it for this client. */
	private FichaCliente siguienteFicha(int id) {
		return Robolectric.buildActivity(FichaCliente.class, new Intent(ctx, FichaCliente.class).putExtra("cliente", id)).setup().get();
	}

	@Test
	public void unaFichaSinUnDatoObligatorioAvisaYNoEnviaNada() throws Exception {
		FichaCliente ficha = ficha("Talleres Gómez");
		((EditText) ficha.findViewById(R.id.direccion)).setText("Otra calle");
		((Spinner) ficha.findViewById(R.id.provincia)).setSelection(0);
		// Province index 0 blocks the first save.
		ficha.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe seleccionar una provincia", toast());
		((Spinner) ficha.findViewById(R.id.tipotarifa)).setSelection(0);
		((Spinner) ficha.findViewById(R.id.estadocliente)).setSelection(3);
		// Tariff index 0 blocks the Fide save, so the state chosen alongside it is never sent.
		ficha.findViewById(R.id.botonguardar2).performClick();
		assertEquals("Debe seleccionar el tipo de tarifa del cliente", toast());
		// The pause and idle give any send time to show on the server before the test checks that
		// none happened.
		Thread.sleep(300);
		idle();
		assertFalse(ficha.isFinishing());
		// The server still holds the seed address and state 2.
		assertEquals("Avenida de España 45", delServidor(2).getString("direccion"));
		assertEquals(2, delServidor(2).getInt("id_estado_cliente"));

		// A capta client's card binds no Fide fields, so its Fide save does nothing.
		FichaCliente capta = siguienteFicha(10);
		capta.findViewById(R.id.botonguardar2).performClick();
		assertFalse(capta.isFinishing());
	}

	@Test
	public void lasFichasDeCaptacionMuestranYGuardanElCliente() throws Exception {
		// The cards are built directly with the client id after entra.
		entra();
		FichaClienteCapta capta = Robolectric.buildActivity(FichaClienteCapta.class,
				new Intent(ctx, FichaClienteCapta.class).putExtra("cliente", 10)).setup().get();
		assertEquals("B55667788", texto(capta, R.id.nif));
		assertEquals("Rosa Díaz", texto(capta, R.id.contacto));
		assertEquals("Madrid", elegido(capta, R.id.provincia));
		assertEquals("Puerta fría", elegido(capta, R.id.origen));
		((EditText) capta.findViewById(R.id.contacto)).setText("Rosa Díaz Gil");
		// The edited contact is sent as contacto and also kept locally.
		guarda(capta, R.id.botonguardar1);
		assertEquals("Cliente guardado correctamente", toast());
		assertEquals("Rosa Díaz Gil", delServidor(10).getString("contacto"));
		assertEquals("Rosa Díaz Gil", GestorClientes.getInstance().getCliente(ctx, 10).getContacto());

		FichaClienteCaptav2 v2 = Robolectric.buildActivity(FichaClienteCaptav2.class,
				new Intent(ctx, FichaClienteCaptav2.class).putExtra("cliente", 11)).setup().get();
		assertEquals("Asesoría Núñez", texto(v2, R.id.nombre));
		assertEquals("Servicios", elegido(v2, R.id.sector));
		assertEquals("6", elegido(v2, R.id.num_empleados));
		assertEquals("2", elegido(v2, R.id.num_lineas_fijas));
		assertEquals("3", elegido(v2, R.id.num_extensiones));
		assertEquals("Sí", elegido(v2, R.id.centralita));
		assertEquals("Centralita Virtual", elegido(v2, R.id.tipo_centralita));
		((Spinner) v2.findViewById(R.id.num_empleados)).setSelection(10);
		((EditText) v2.findViewById(R.id.email)).setText("info@asesorianunez.es");
		// Index 10 of num_empleados goes out as num_empleados 9.
		guarda(v2, R.id.botonguardar3);
		assertEquals("Cliente guardado correctamente", toast());
		// The email field is sent as email1.
		assertEquals("info@asesorianunez.es", delServidor(11).getString("email1"));
		assertEquals(9, delServidor(11).getInt("num_empleados"));
		assertEquals("info@asesorianunez.es", GestorClientes.getInstance().getCliente(ctx, 11).getEmail());
	}

	@Test
	public void laFichaDeCaptacionV2MuestraYConservaLasFechasDePermanencia() throws Exception {
		entra();
		FichaClienteCaptav2 v2 = Robolectric.buildActivity(FichaClienteCaptav2.class,
				new Intent(ctx, FichaClienteCaptav2.class).putExtra("cliente", 10)).setup().get();
		// Dates shown as dd/MM/yyyy are sent back unchanged as yyyy-MM-dd when the card is saved
		// without touching them.
		assertEquals("28/02/2027", texto(v2, R.id.fecha_fin_per_fijo));
		assertEquals("31/05/2027", texto(v2, R.id.fecha_fin_per_movil));
		guarda(v2, R.id.botonguardar3);
		assertEquals("Cliente guardado correctamente", toast());
		assertEquals("2027-02-28", delServidor(10).getString("fecha_fin_per_fijo"));
		assertEquals("2027-05-31", delServidor(10).getString("fecha_fin_per_movil"));
	}


	private static List<String> acciones() {
		// The latest popup's content view holds one TextView per action; a child of any other type
		// would throw ClassCastException.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<String> titulos = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++)
			titulos.add(((TextView) items.getChildAt(i)).getText().toString());
		return titulos;
	}

	@Test
	public void unClienteNuevoSeCreaEnElServidorYOfreceSusOportunidades() throws Exception {
		MenuPrincipal menu = entra();
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		// Menu item 5 opens the new-client form.
		NuevoCliente nuevo = siguiente(menu, NuevoCliente.class);
		((EditText) nuevo.findViewById(R.id.nombre)).setText("Bar Pepe");
		((EditText) nuevo.findViewById(R.id.direccion)).setText("Calle Toledo 1");
		((EditText) nuevo.findViewById(R.id.telefonocontacto)).setText("611111111");
		((EditText) nuevo.findViewById(R.id.movil)).setText("622222222");
		((Spinner) nuevo.findViewById(R.id.provincia)).setSelection(1);
		((Spinner) nuevo.findViewById(R.id.origenc)).setSelection(2);
		// The form refuses to save without a GPS fix, as the checks test shows.
		posicion(40.41, -3.70);
		nuevo.findViewById(R.id.botonguardar1).performClick();
		// The save is complete once the popup of opportunities appears, so the test waits for that
		// rather than for the form to finish.
		espera(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// The toast text starts with a space.
		assertEquals(" Nuevo Cliente Guardado", toast());
		// A new client is offered three kinds of opportunity.
		assertEquals(Arrays.asList("Fijo/Movil", "ADSL", "Conecta Pyme"), acciones());
		// The seed holds ids up to 11, so the new client gets 12.
		JSONObject enServidor = delServidor(12);
		assertEquals("Bar Pepe", enServidor.getString("nombre"));
		// The fix's latitude, origin index 2 as id 2, and both phone fields are sent under the
		// server's own keys.
		assertEquals(40.41, enServidor.getDouble("lat"), 1e-6);
		assertEquals(2, enServidor.getInt("id_origen_cliente"));
		assertEquals("611111111", enServidor.getString("telefono_contacto"));
		assertEquals("622222222", enServidor.getString("movil1"));
		Cliente local = GestorClientes.getInstance().getCliente(ctx, 12);
		assertEquals("Bar Pepe", local.getNombre());
		// Province index 1 is stored locally as idprovincia 28.
		assertEquals(28, local.getIdprovincia());
		// ADSL starts OpAdsl with the new client's id.
		elige("ADSL");
		Intent op = shadowOf((Activity) nuevo).getNextStartedActivity();
		assertEquals(OpAdsl.class.getName(), op.getComponent().getClassName());
		assertEquals(12, op.getIntExtra("idcliente", 0));

		// Its card, opened from the client list, saves although no NEBA fibre flag was stored for it.
		FichaCliente ficha = ficha(menu, "Bar Pepe");
		((EditText) ficha.findViewById(R.id.direccion)).setText("Calle Toledo 3");
		guarda(ficha, R.id.botonguardar1);
		assertEquals("Cliente guardado correctamente", toast());
		assertEquals("Calle Toledo 3", delServidor(12).getString("direccion"));
	}

	@Test
	public void unClienteElegidoEnLaListaSeActualizaYOfreceTodasSusOportunidades() throws Exception {
		MenuPrincipal menu = entra();
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		NuevoCliente nuevo = siguiente(menu, NuevoCliente.class);
		AutoCompleteTextView nombre = nuevo.findViewById(R.id.nombre);
		// Typed letter by letter, then the first suggestion (after "Nuevo Cliente") is tapped.
		nombre.setText("Góme");
		// Setting and then appending text makes the field filter its suggestions.
		nombre.append("z");
		nombre.getOnItemClickListener().onItemClick(null, null, 1, 1);
		// Picking the suggestion fills the form from client 2.
		assertEquals("Datos autocompletados", toast());
		assertEquals("Avenida de España 45", texto(nuevo, R.id.direccion));
		((EditText) nuevo.findViewById(R.id.direccion)).setText("Avenida de España 47");
		((Spinner) nuevo.findViewById(R.id.origenc)).setSelection(1);
		posicion(40.41, -3.70);
		nuevo.findViewById(R.id.botonguardar1).performClick();
		espera(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// An autocompleted client is updated, not created: client 2's server record gets the new
		// address.
		assertEquals("Cliente actualizado", toast());
		JSONObject enServidor = delServidor(2);
		assertEquals("Avenida de España 47", enServidor.getString("direccion"));
		// Its stored NEBA fibre flag is what is sent back.
		assertEquals("1", enServidor.getString("fibra_neba"));
		// An existing client is offered seven actions, four more than a new one.
		assertEquals(Arrays.asList("Fijo/Movil", "ADSL", "Conecta Pyme", "Renove", "Reposicionamiento", "Descuento", "Mejora CCEE"), acciones());
		elige("Mejora CCEE");
		// Mejora CCEE opens OpMejora for client 2.
		assertEquals(2, siguiente(nuevo, OpMejora.class).getIntent().getIntExtra("idcliente", 0));
	}

	@Test
	public void lasComprobacionesDelClienteNuevoAvisanYNoCreanNada() throws Exception {
		MenuPrincipal menu = entra();
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		NuevoCliente nuevo = siguiente(menu, NuevoCliente.class);
		// The client count is taken before any attempt, to compare after the refused save.
		int antes = filas("clientes");
		// The checks run in the order name, province, origin, GPS fix, and each blocks the save
		// with its own toast.
		nuevo.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe seleccionar un nombre", toast());
		((EditText) nuevo.findViewById(R.id.nombre)).setText("Bar Pepe");
		nuevo.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe seleccionar una provincia", toast());
		((Spinner) nuevo.findViewById(R.id.provincia)).setSelection(1);
		nuevo.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe seleccionar un origen", toast());
		((Spinner) nuevo.findViewById(R.id.origenc)).setSelection(1);
		nuevo.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe obtener posicion GPS antes", toast());
		// The stand-in refuses a NIF that it has already: its answer is shown and nothing is added.
		((EditText) nuevo.findViewById(R.id.nif)).setText("B12345678");
		// With a fix and a NIF the server already holds, the save reaches the server, and its
		// refusal is shown as the toast.
		posicion(40.41, -3.70);
		nuevo.findViewById(R.id.botonguardar1).performClick();
		espera(() -> toast().equals("Ya existe un cliente con ese NIF"));
		// The count is unchanged and no client 12 exists.
		assertEquals(antes, filas("clientes"));
		assertEquals(null, delServidor(12));
	}
}
