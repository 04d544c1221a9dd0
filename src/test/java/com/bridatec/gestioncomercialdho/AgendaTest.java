/*
 * Drives the agenda screen through Robolectric against the test server and checks the month grid,
 * the list of events for a day and each quick action on an event. Helpers move the agenda to a
 * seed month with its own arrows, tap day cells by their place in CalendarAdapter.dayString and
 * fake GPS fixes. Each test works the UI first, then reads back what the app sent with delServidor
 * and what it kept locally through the gestores. Many clicks post work to the main looper, so idle
 * must run before results are read.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.gestioncomercialdho.extrascalendario.CalendarAdapter;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorEventos;
import com.bridatec.gestioncomercialdho.modelo.Evento;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

/**
 * The agenda (menu "Agenda"), its quick actions on an event, scheduling or moving a visit and
 * reporting it, against the server stand-in. The seed events: 09/12, 17/12 (events 1 and 2),
 * 22/12/2026 and 12/01, 20/01/2027; client 1 is at 40.4168,-3.7038, client 2 about 15 km away.
 * The agenda opens on today's month and day: the tests move it to the seed days with its arrows.
 */
public class AgendaTest extends ConServidor {

	/** The seed day of events 1 and 2. */
	static final String DIA = "17/12/2026";

	/** Today, as the agenda writes dates. */
	private static String hoy() {
		// The dd/MM/yyyy pattern matches the strings in CalendarAdapter.dayString and the fecha
		// fields of the seed events, so a value such as 05/01/2027 compares equal to both with
		// String.equals.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, so clicks, dialogs and location
		// callbacks that post work take effect before the test reads any view.
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** The phone's GPS gives this position. */
	private static void posicion(Context ctx, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix is stamped with the current time, and idle then delivers it to every listener
		// the app has registered.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** The stand-in's first record whose clave is valor, as it serves it now. */
	private static JSONObject delServidor(String lista, String clave, int valor) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Asks the server for records 0 to 99 of the named list, so a record past the hundredth is
		// not found; any lista other than "eventos" reads the client list.
		JSONArray todos = new JSONObject(lista.equals("eventos") ? Webservices.getEventos(ctx, 0, 100) : Webservices.getClientes(ctx, 0, 100)).getJSONArray(lista);
		// optInt gives 0 for a record without the key, so a valor of 0 would also match such
		// records.
		for (int i = 0; i < todos.length(); i++)
			if (todos.getJSONObject(i).optInt(clave) == valor)
				return todos.getJSONObject(i);
		// null when no record matches, which the tests use to assert that nothing was created.
		return null;
	}

	private Calendario agenda() throws Exception {
		MenuPrincipal menu = entra();
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Calendario cal = siguiente(menu, Calendario.class);
		// Lets the agenda fill its month grid and today's list before the caller reads them.
		idle();
		return cal;
	}

	/** Presses the agenda's arrows, as a user would, from the month it shows until it shows December 2026. */
	private static void aDiciembre(Calendario cal) {
		Calendar hoy = Calendar.getInstance();
		// Months are compared as year*12+month. For March 2025 that gives 2025*12+2 = 24302, below
		// 2026*12+11 = 24323, so the next arrow is used, and any month after December 2026 uses
		// previous. In December 2026 the two values tie and next is picked, but the loop then
		// makes no click.
		View flecha = cal.findViewById(hoy.get(Calendar.YEAR) * 12 + hoy.get(Calendar.MONTH) > 2026 * 12 + 11 ? R.id.previous : R.id.next);
		// Both the first and the last day are required, so a grid that only reaches into December
		// from a neighbouring month does not end the loop; after 100 clicks the assertion fails
		// rather than looping forever.
		for (int i = 0; !CalendarAdapter.dayString.contains("01/12/2026") || !CalendarAdapter.dayString.contains("31/12/2026"); i++) {
			assertTrue("no December 2026", i < 100);
			flecha.performClick();
			idle();
		}
	}

	/** The agenda moved to December 2026 and showing the day DIA. */
	private Calendario agendaEnDia() throws Exception {
		Calendario cal = agenda();
		aDiciembre(cal);
		tocaDia(cal, DIA);
		return cal;
	}

	/** Number of the stand-in's events on that date. */
	private int eventosDel(String fecha) throws Exception {
		// Counts in datos by exact string match on fecha, so an event a test appended to datos,
		// such as the copy dated today, is counted too.
		int n = 0;
		for (int i = 0; i < datos.getJSONArray("eventos").length(); i++)
			if (datos.getJSONArray("eventos").getJSONObject(i).getString("fecha").equals(fecha))
				n++;
		return n;
	}

	private static View celda(Calendario cal, String fecha) {
		GridView grid = cal.findViewById(R.id.gridview);
		// Only laid-out cells are children of the GridView, so the date's index in dayString is
		// shifted by the first visible position; a date missing from dayString gives a negative
		// index and a null cell.
		return grid.getChildAt(CalendarAdapter.dayString.indexOf(fecha) - grid.getFirstVisiblePosition());
	}

	private static void tocaDia(Calendario cal, String fecha) {
		GridView grid = cal.findViewById(R.id.gridview);
		int p = CalendarAdapter.dayString.indexOf(fecha);
		// The dayString index serves as both the position and the id of the click, with the cell
		// as the clicked view; idle lets the day's event list refresh.
		grid.performItemClick(celda(cal, fecha), p, p);
		idle();
	}

	private static String primeraFila(Calendario cal) {
		ListView lista = cal.findViewById(R.id.listaEventos);
		// Reads the first row currently laid out in the event list, so on a day with no events it
		// throws a NullPointerException.
		return ((TextView) lista.getChildAt(0).findViewById(R.id.firstLine)).getText().toString();
	}


	/** Taps the first event row of the shown day, then the quick action with that title. */
	private static void evento(Calendario cal, String titulo) {
		((ListView) cal.findViewById(R.id.listaEventos)).getChildAt(0).performClick();
		elige(titulo);
	}

	private static Intent abierta(Activity a, Class<?> clase) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
		// next launch; when nothing was started the intent is null and getComponent throws.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void elMesMarcaLosDiasConEventosYUnDiaListaLosSuyos() throws Exception {
		// One more event (a copy of event 3), today: the agenda opens on today's month and lists today's events.
		datos.getJSONArray("eventos").put(new JSONObject(datos.getJSONArray("eventos").getJSONObject(2).toString()).put("id", 1000).put("fecha", hoy()));
		// The copy makes today a marked day whatever date the test runs on, so the first
		// assertions hold on any day.
		Calendario cal = agenda();
		TextView titulo = cal.findViewById(R.id.title);
		// substring(6) of a dd/MM/yyyy date is its four-digit year, such as 2026 from 17/12/2026,
		// and the title must end with it.
		assertTrue(titulo.getText().toString().endsWith(hoy().substring(6)));
		assertTrue(CalendarAdapter.dayString.contains(hoy()));
		assertEquals(View.VISIBLE, celda(cal, hoy()).findViewById(R.id.eventoCelda).getVisibility());
		assertEquals(eventosDel(hoy()), ((ListView) cal.findViewById(R.id.listaEventos)).getCount());

		aDiciembre(cal);
		assertTrue(titulo.getText().toString().endsWith("2026"));
		// Every cell of the December grid is checked: only the three December seed days, and today
		// if it falls in that grid, may carry the event marker.
		for (String fecha : CalendarAdapter.dayString)
			assertEquals(fecha, fecha.equals("09/12/2026") || fecha.equals(DIA) || fecha.equals("22/12/2026") || fecha.equals(hoy()),
					celda(cal, fecha).findViewById(R.id.eventoCelda).getVisibility() == View.VISIBLE);
		tocaDia(cal, DIA);
		assertEquals(eventosDel(DIA), ((ListView) cal.findViewById(R.id.listaEventos)).getCount());
		// The first row of DIA names client 1, the client whose screens the quick actions open in
		// the other tests.
		assertEquals("Panadería La Espiga", primeraFila(cal));

		tocaDia(cal, "22/12/2026");
		assertEquals(eventosDel("22/12/2026"), ((ListView) cal.findViewById(R.id.listaEventos)).getCount());
		assertEquals("Librería Central", primeraFila(cal));

		// One next click from December reaches January 2027, whose grid holds its last day and
		// marks 12/01/2027.
		cal.findViewById(R.id.next).performClick();
		idle();
		assertTrue(titulo.getText().toString().endsWith("2027"));
		assertTrue(CalendarAdapter.dayString.contains("31/01/2027"));
		assertEquals(View.VISIBLE, celda(cal, "12/01/2027").findViewById(R.id.eventoCelda).getVisibility());
		// Both previous clicks are queued before a single idle and both take effect: the grid then
		// holds 30/11/2026 and no longer 31/12/2026, so it shows November.
		cal.findViewById(R.id.previous).performClick();
		cal.findViewById(R.id.previous).performClick();
		idle();
		assertTrue(CalendarAdapter.dayString.contains("30/11/2026"));
		assertFalse(CalendarAdapter.dayString.contains("31/12/2026"));
	}

	@Test
	public void lasAccionesDelEventoAbrenSusPantallas() throws Exception {
		Calendario cal = agendaEnDia();
		// The fix equals client 1's position, so Reporte Visita, which measures the distance to
		// the client, opens its screen.
		posicion(cal, 40.4168, -3.7038);
		evento(cal, "Editar Cliente");
		// Each action opens its screen with the event's client, id 1, in the extra that screen
		// reads.
		assertEquals(1, abierta(cal, FichaCliente.class).getIntExtra("cliente", 0));
		evento(cal, "Ver Oportunidades");
		assertEquals(1, abierta(cal, ListaOportunidadesCliente.class).getIntExtra("cliente", 0));
		evento(cal, "Nueva Oportunidad");
		// Nueva Oportunidad first offers a second choice of opportunity kinds, and ADSL opens
		// OpAdsl.
		elige("ADSL");
		assertEquals(1, abierta(cal, OpAdsl.class).getIntExtra("idcliente", 0));
		evento(cal, "Reporte Visita");
		assertEquals(1, abierta(cal, Visita.class).getIntExtra("visita", 0));
		evento(cal, "Mover Visita");
		// Mover Visita hands ProgramarVisita both the event id and the date of the day it was
		// opened from.
		Intent mover = abierta(cal, ProgramarVisita.class);
		assertEquals(1, mover.getIntExtra("id_evento", 0));
		assertEquals(DIA, mover.getStringExtra("fecha"));

		// A capta client without opportunities: the notice offers a new one, of the three kinds.
		cal.findViewById(R.id.next).performClick();
		idle();
		// The event on 20/01/2027 belongs to client 10, a capta client.
		tocaDia(cal, "20/01/2027");
		evento(cal, "Ver Oportunidades");
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sin Oportunidades", shadowOf(aviso).getTitle().toString());
		// The notice's positive button shows a popup whose content view holds three items, one for
		// each kind of opportunity.
		aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildCount());
		elige("Fijo/Móvil");
		// Fijo/Móvil opens OpFijoMovil for that client, id 10.
		assertEquals(10, abierta(cal, OpFijoMovil.class).getIntExtra("idcliente", 0));
	}

	@Test
	public void checkInYCheckOutConLaPosicion() throws Exception {
		Calendario cal = agendaEnDia();
		// This fix is about 30 m from client 1, well inside the 1000 m that the refusal toast
		// names.
		posicion(cal, 40.4170, -3.7040);
		evento(cal, "Check-in");
		// Waits for a toast to appear rather than reading one at once.
		espera(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Check in realizado correctamente", toast());
		// The server stores the check-in with the latitude of the fix.
		assertEquals(40.417, delServidor("eventos", "id", 1).getJSONObject("checkin").getDouble("latitud"), 1e-6);

		evento(cal, "Check-out");
		// Check-out records a checkout on event 1 and then opens the visit report for it.
		espera(() -> toast().startsWith("Check out"));
		assertTrue(delServidor("eventos", "id", 1).has("checkout"));
		assertEquals(1, abierta(cal, Visita.class).getIntExtra("visita", 0));
	}

	@Test
	public void laDistanciaYLaSenalDecidenElCheckInYElReporte() throws Exception {
		Calendario cal = agendaEnDia();
		// Before any fix, Reporte Visita only shows a toast about missing GPS.
		evento(cal, "Reporte Visita");
		assertEquals("Sin señal GPS", toast());
		// This fix is about 15 km from client 1 (0.13° of latitude alone is some 14.5 km), so
		// Check-in is refused and the toast gives the rounded distance.
		posicion(cal, 40.5475, -3.642);
		evento(cal, "Check-in");
		assertEquals("Cliente a más de 1000m. (15kms)", toast());
		// Reporte Visita applies the same limit: no screen opens and the server keeps no check-in
		// for event 1.
		evento(cal, "Reporte Visita");
		assertEquals("Cliente a más de 1000m. (15kms)", toast());
		assertNull(shadowOf(cal).getNextStartedActivity());
		assertFalse(delServidor("eventos", "id", 1).has("checkin"));

		// Check-out asks no distance; the stand-in refuses it without a check-in.
		evento(cal, "Check-out");
		// The server's refusal reaches the user only as this toast.
		espera(() -> toast().equals("No se ha hecho check-in de esta visita"));
		assertNull(shadowOf(cal).getNextStartedActivity());
	}

	@Test
	public void fijarGpsGuardaLaPosicionComoLaDelCliente() throws Exception {
		Calendario cal = agenda();
		aDiciembre(cal);
		// The first event of 22/12/2026 belongs to client 3, the client whose position is checked
		// below.
		tocaDia(cal, "22/12/2026");
		posicion(cal, 40.42, -3.71);
		evento(cal, "Fijar GPS");
		assertEquals("¡GPS Actualizado correctamente!", toast());
		// The fix is saved both in the local client record and on the server, where the longitude
		// is stored under lon.
		assertEquals(40.42, GestorClientes.getInstance().getCliente(ctx, 3).getLatitud(), 1e-4);
		assertEquals(-3.71, delServidor("clientes", "id", 3).getDouble("lon"), 1e-6);
	}

	/** "Nueva visita": the client list picks a client for the agenda, which opens ProgramarVisita. */
	private ProgramarVisita nuevaVisita(Calendario cal) {
		cal.findViewById(R.id.botonNuevaVisita).performClick();
		// The agenda asks for a client with startActivityForResult. The list is built from that
		// same intent and told its caller is the agenda, so a row tap returns a result instead of
		// opening a card, as ClientesTest checks.
		Intent pide = shadowOf(cal).getNextStartedActivityForResult().intent;
		ActivityController<ListaClientesSeleccionar> c = Robolectric.buildActivity(ListaClientesSeleccionar.class, pide);
		shadowOf(c.get()).setCallingActivity(cal.getComponentName());
		ListaClientesSeleccionar lista = c.setup().get();
		idle();
		ListView filas = lista.findViewById(R.id.listview);
		// Rows are sorted by name, so the first row is client 11, the capta client by which saved
		// visits are later looked up.
		assertEquals("Asesoría Núñez", ((TextView) filas.getChildAt(0).findViewById(R.id.firstLine)).getText().toString());
		filas.getChildAt(0).performClick();
		// Robolectric needs the list's result handed to the agenda with receiveResult, and the
		// agenda then starts ProgramarVisita.
		shadowOf(cal).receiveResult(pide, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
		return siguiente(cal, ProgramarVisita.class);
	}

	/**
	 * Index 0 of the motive spinner fails ProgramarVisita's check, so the tests pass 0 only to get
	 * that message.
	 */
	private static void rellena(ProgramarVisita pv, int motivo, String persona) {
		((Spinner) pv.findViewById(R.id.motivoContacto)).setSelection(motivo);
		((EditText) pv.findViewById(R.id.personaContacto)).setText(persona);
	}

	@Test
	public void nuevaVisitaParaUnClienteElegido() throws Exception {
		Calendario cal = agenda();
		// Today's local events are counted first, so the new visit shows as exactly one more.
		int antes = GestorEventos.getInstance().getEventos(ctx, hoy()).size();
		ProgramarVisita pv = nuevaVisita(cal);
		assertEquals(hoy(), ((TextView) pv.findViewById(R.id.fecha)).getText().toString());
		((ToggleButton) pv.findViewById(R.id.togglediacompleto)).setChecked(false);
		// Clearing the all-day toggle reveals the hour row.
		assertEquals(View.VISIBLE, pv.findViewById(R.id.rowhora).getVisibility());
		pv.findViewById(R.id.botonhora).performClick();
		TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is shown with an unpadded hour and padded minutes, so 9 and 5 become 9:05, and
		// the same string is sent as hora.
		reloj.updateTime(9, 5);
		reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("9:05", ((TextView) pv.findViewById(R.id.hora)).getText().toString());
		rellena(pv, 2, "Rosa Díaz");
		pv.findViewById(R.id.botonguardar1).performClick();
		// The test waits until the activity finishes before it reads the toast and the server.
		espera(() -> pv.isFinishing());
		assertEquals("Visita guardada correctamente", toast());

		// The visit is found by its client, id 11, which no seed event uses.
		JSONObject nuevo = delServidor("eventos", "id_cliente", 11);
		assertEquals(hoy(), nuevo.getString("fecha"));
		assertEquals("9:05", nuevo.getString("hora"));
		assertEquals(antes + 1, GestorEventos.getInstance().getEventos(ctx, hoy()).size());
	}

	@Test
	public void unaVisitaDeTodoElDiaQuedaDeTodoElDia() throws Exception {
		ProgramarVisita pv = nuevaVisita(agenda());
		// A new visit starts as all-day.
		assertTrue(((ToggleButton) pv.findViewById(R.id.togglediacompleto)).isChecked());
		rellena(pv, 2, "Rosa Díaz");
		pv.findViewById(R.id.botonguardar1).performClick();
		espera(() -> pv.isFinishing());
		JSONObject nuevo = delServidor("eventos", "id_cliente", 11);
		assertEquals(1, nuevo.getInt("todoeldia"));
		assertTrue(GestorEventos.getInstance().getEventoById(ctx, nuevo.getInt("id")).isAllDay());
	}

	@Test
	public void moverUnaVisitaCambiaSuFecha() throws Exception {
		Calendario cal = agendaEnDia();
		evento(cal, "Mover Visita");
		// The screen is built from the intent that Mover Visita started, so it loads event 1 with
		// its observations.
		ProgramarVisita pv = Robolectric.buildActivity(ProgramarVisita.class, abierta(cal, ProgramarVisita.class)).setup().get();
		assertEquals("Presentar oferta de fibra", ((EditText) pv.findViewById(R.id.obs)).getText().toString());
		pv.findViewById(R.id.botonfecha).performClick();
		DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so 2027, 0, 5 is 5 January 2027; the field shows
		// 5/1/2027 unpadded, while the server and the local event hold 05/01/2027.
		calendario.updateDate(2027, 0, 5);
		calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("5/1/2027", ((TextView) pv.findViewById(R.id.fecha)).getText().toString());
		rellena(pv, 1, "María López");
		pv.findViewById(R.id.botonguardar1).performClick();
		espera(() -> pv.isFinishing());

		assertEquals("05/01/2027", delServidor("eventos", "id", 1).getString("fecha"));
		assertEquals("05/01/2027", GestorEventos.getInstance().getEventoById(ctx, 1).getFecha());
		// The agenda still shows December, so one next click shows January with the moved visit
		// marked on the 5th.
		cal.findViewById(R.id.next).performClick();
		idle();
		assertEquals(View.VISIBLE, celda(cal, "05/01/2027").findViewById(R.id.eventoCelda).getVisibility());
	}

	@Test
	public void programarSinFechaMotivoOPersonaAvisaYNoEnvia() throws Exception {
		Calendario cal = agenda();
		ProgramarVisita pv = nuevaVisita(cal);
		((TextView) pv.findViewById(R.id.fecha)).setText("");
		// Each save stops at the first failing check, in the order date, motive, contact person.
		rellena(pv, 1, "Rosa Díaz");
		pv.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe indicar una fecha", toast());
		((TextView) pv.findViewById(R.id.fecha)).setText(DIA);
		rellena(pv, 0, "Rosa Díaz");
		pv.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe seleccionar un motivo de contacto", toast());
		// A two-letter contact name is refused although it is not empty.
		rellena(pv, 1, "Ro");
		pv.findViewById(R.id.botonguardar1).performClick();
		assertEquals("Debe indicar una persona de contacto", toast());
		// The screen stays open and no event for client 11 reached the server.
		assertFalse(pv.isFinishing());
		assertNull(delServidor("eventos", "id_cliente", 11));
	}

	/** Visita as the agenda's "Reporte Visita" opens it on event 1, at the client's door. */
	private Visita reporte() throws Exception {
		Calendario cal = agendaEnDia();
		// The fix at client 1's door lets Reporte Visita open Visita.
		posicion(cal, 40.4168, -3.7038);
		evento(cal, "Reporte Visita");
		Visita v = Robolectric.buildActivity(Visita.class, abierta(cal, Visita.class)).setup().get();
		// The report screen listens for its own fix, and this second, slightly different one is
		// the position sent with the report.
		posicion(v, 40.4169, -3.7039);
		// The screen is prefilled with event 1's client and contact.
		assertEquals("Panadería La Espiga", ((TextView) v.findViewById(R.id.nombrecliente)).getText().toString());
		assertEquals("María López", ((EditText) v.findViewById(R.id.contacto)).getText().toString());
		((EditText) v.findViewById(R.id.telefonocontacto)).setText("912345678");
		((EditText) v.findViewById(R.id.reporte)).setText("Oferta presentada");
		return v;
	}

	@Test
	public void reportarLaVisitaLaMarcaReportada() throws Exception {
		Visita v = reporte();
		((Spinner) v.findViewById(R.id.resultadoContacto)).setSelection(1);
		((Spinner) v.findViewById(R.id.tipoAccionEvento)).setSelection(1);
		v.findViewById(R.id.botonEnviar).performClick();
		espera(() -> v.isFinishing());
		assertEquals("Visita enviada correctamente", toast());

		JSONObject servidor = delServidor("eventos", "id", 1);
		// Index 1 of the result spinner is sent as id_resultado_evento 1.
		assertEquals(1, servidor.getInt("id_resultado_evento"));
		assertEquals("Oferta presentada", servidor.getString("observaciones_internas"));
		// 40.4169 is the latitude of the fix given to Visita, not the one given to the agenda.
		assertEquals(40.4169, servidor.getDouble("latitud"), 1e-6);
		// No campaign was chosen: the event keeps its one link (dho_1).
		assertEquals(1, servidor.getJSONArray("campanyas").length());
		// LocalDate.toString gives yyyy-MM-dd, the format in which the server stores the client's
		// last reported visit.
		assertEquals(LocalDate.now().toString(), delServidor("clientes", "id", 1).getString("ultima_visita_reportada"));
		// The local event is updated as well as the server record.
		Evento local = GestorEventos.getInstance().getEventoById(ctx, 1);
		assertEquals(1, local.getIdResultadoEvento());
	}

	@Test
	public void reporteSinEleccionesObligatoriasAvisaYNoEnvia() throws Exception {
		Visita v = reporte();
		v.findViewById(R.id.botonEnviar).performClick();
		// Each send stops at the first missing choice, in the order result, then offer.
		assertEquals("Debe seleccionar el resultado de la visita", toast());
		((Spinner) v.findViewById(R.id.resultadoContacto)).setSelection(1);
		v.findViewById(R.id.botonEnviar).performClick();
		assertEquals("Debe seleccionar la oferta realizada", toast());
		((Spinner) v.findViewById(R.id.tipoAccionEvento)).setSelection(2);
		// With action index 2 chosen, a rejection motive becomes required; with index 1, as in the
		// test above, it is not.
		v.findViewById(R.id.botonEnviar).performClick();
		assertEquals("Debe seleccionar el motivo de rechazo de la oferta", toast());
		((Spinner) v.findViewById(R.id.motivoEvento)).setSelection(0);
		v.findViewById(R.id.botonEnviar).performClick();
		// Once motivoEvento is set, the next check asks for the motive of the visit.
		assertEquals("Debe seleccionar el motivo de la visita", toast());
		assertFalse(v.isFinishing());
		// isNull holds for a missing key or a JSON null, so this passes as long as no result was
		// stored.
		assertTrue(delServidor("eventos", "id", 1).isNull("id_resultado_evento"));
	}
}
