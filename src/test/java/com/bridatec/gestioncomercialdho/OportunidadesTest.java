/*
 * Drives the opportunity screens under Robolectric against a local test server seeded from the
 * `datos` JSON. The lists must open the right editor for each opportunity type, and each of the
 * seven editors must show its seed opportunity. After each editor saves a change, the test checks
 * the server copy, read back through Webservices.getOportunidades, and the local content-provider
 * row. Shared helpers build the editor's intent, read and set views, pick dates, and press Guardar
 * while waiting on toasts. Every test calls entra() first, and tests that alter `datos` do so
 * before that call.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Opportunity lists and the seven editors against the server stand-in (seed opportunities 1 to 7). */
@SuppressWarnings("unchecked")
public class OportunidadesTest extends ConServidor {

	// ---- helpers ----

	/** The editor started as the lists start it (id and idcliente) or, with id 0, as the agenda's "Nueva Oportunidad". */
	private static <T extends Activity> T abre(Class<T> clase, int id, int idcliente) {
		// The component is named by package and class string, so the intent resolves to the app's
		// own activity.
		Intent intent = new Intent().setClassName("com.bridatec.gestioncomercialdho", clase.getName());
		// Extras are only put for positive values, so an id of 0 leaves "id" absent and the editor
		// treats the form as new; an idcliente of 0 leaves the client absent too.
		if (id > 0)
			intent.putExtra("id", id);
		if (idcliente > 0)
			intent.putExtra("idcliente", idcliente);
		// setup() runs create, start and resume, so the views and spinners are filled before the
		// test reads them.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	private static String texto(Activity a, int id) {
		// Works for any TextView subclass, including the date fields the editors show as text.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void escribe(Activity a, int id, String valor) {
		((TextView) a.findViewById(id)).setText(valor);
	}

	private static String elegido(Activity a, int id) {
		// String.valueOf turns a null selection into "null" instead of throwing, so an empty
		// spinner fails the assertion rather than the helper.
		return String.valueOf(((Spinner) a.findViewById(id)).getSelectedItem());
	}

	/** Chooses an entry of a spinner by its text, as a tap would, and lets its listener run. */
	private static void elige(Activity a, int id, String valor) {
		Spinner s = a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(valor)) {
				s.setSelection(i);
				// The selection listener runs from the main looper, so idling it lets dependent
				// rows and lists update before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		fail("no " + valor);
	}

	/** Sets a date through the editor's button and its date picker. */
	private static void fecha(Activity a, int boton, Calendar dia) {
		a.findViewById(boton).performClick();
		// The click is expected to have opened a DatePickerDialog, and it is the most recent
		// dialog shown.
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, the same convention DatePicker uses, so no adjustment is
		// needed.
		dialogo.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
		// The positive button fires the dialog's date-set listener, which is what writes the date
		// into the editor.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar hoy(int dias) {
		Calendar c = Calendar.getInstance();
		// Shifts by whole days while keeping the current time: hoy(-1) is yesterday and hoy(1) is
		// tomorrow.
		c.add(Calendar.DATE, dias);
		return c;
	}

	/** Presses "Guardar" and waits for the save to end: the editor closes with its ok toast. */
	private static void guarda(Activity a) throws Exception {
		a.findViewById(R.id.botonguardar1).performClick();
		// The save runs asynchronously, so the helper blocks until the editor finishes and only
		// then checks the last toast.
		espera(() -> a.isFinishing());
		assertEquals("Oportunidad guardada correctamente", toast());
	}

	/** Presses "Guardar" and returns the toast that the save ends with. */
	private static String guardaSinCerrar(Activity a) throws Exception {
		// Counting toasts before the click lets the wait end on a new toast even when its text
		// matches an earlier one.
		int antes = ShadowToast.shownToastCount();
		a.findViewById(R.id.botonguardar1).performClick();
		espera(() -> ShadowToast.shownToastCount() > antes);
		return toast();
	}

	/** Presses "Guardar" on a form that the editor refuses: its toast, still open, nothing sent. */
	private void rechaza(Activity a, String mensaje) throws Exception {
		// The server's count taken before the click proves afterwards that a refused form sent
		// nothing.
		int antes = delServidor().length();
		a.findViewById(R.id.botonguardar1).performClick();
		// The refusal toast is read right after the click, so validation must happen synchronously
		// on the click.
		assertEquals(mensaje, toast());
		// Runs anything posted by the click before checking that the editor stayed open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertEquals(antes, delServidor().length());
	}


	/** The stand-in's opportunities, as the app's sync reads them. */
	private JSONArray delServidor() throws Exception {
		// Page 0 with up to 100 rows covers the seven seed opportunities plus any that a test
		// creates.
		return new JSONObject(Webservices.getOportunidades(ctx, 0, 100)).getJSONArray("oportunidades");
	}

	private JSONObject delServidor(int id) throws Exception {
		JSONArray todas = delServidor();
		// A linear search by "id"; it returns null when the server has no such opportunity.
		for (int i = 0; i < todas.length(); i++)
			if (todas.getJSONObject(i).getInt("id") == id)
				return todas.getJSONObject(i);
		return null;
	}

	/** The stand-in's last opportunity: the one a save has just created. */
	private JSONObject nueva() throws Exception {
		JSONArray todas = delServidor();
		// Relies on the server listing opportunities in creation order, so the last entry is the
		// newest one.
		return todas.getJSONObject(todas.length() - 1);
	}

	/** A column of the local row of an opportunity. */
	private String local(int id, String columna) {
		// Queries by _id, and try-with-resources closes the cursor even when an assertion fails.
		try (Cursor c = ctx.getContentResolver().query(Contract.Oportunidad.contentUri,
				new String[]{columna}, "_id=?", new String[]{String.valueOf(id)}, null)) {
			// Values come back as strings, so numeric columns compare as text, e.g. "4", and a
			// missing row gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	// ---- the lists ----

	@Test
	public void listaOportunidadesBuscaYAbreElEditorDeSuTipo() throws Exception {
		MenuPrincipal menu = entra();
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		ListaOportunidades lista = siguiente(menu, ListaOportunidades.class);
		ListView lv = lista.findViewById(R.id.listview);
		// With no filter, the list shows every local opportunity row.
		assertEquals(filas("oportunidad"), lv.getAdapter().getCount());
		// The search filters rows: "espiga" matches three opportunities, the id A11223344 matches
		// two, and "nadie" matches none.
		lista.onQueryTextChange("espiga");
		assertEquals(3, lv.getAdapter().getCount());
		lista.onQueryTextChange("A11223344");
		assertEquals(2, lv.getAdapter().getCount());
		lista.onQueryTextChange("nadie");
		assertEquals(0, lv.getAdapter().getCount());
		// Clears the filter so positions 0 to 6 are again seed opportunities 1 to 7 for the clicks
		// below.
		lista.onQueryTextChange("");
		Class<?>[] editores = {OpFijoMovil.class, OpAdsl.class, OpCPyme.class, OpRenove.class, OpReposicionamiento.class, OpDescuento.class, OpMejora.class};
		// The seed clients of opportunities 1 to 7, in order.
		int[] clientes = {1, 2, 3, 1, 2, 3, 1};
		for (int i = 0; i < 7; i++) {
			// Builds row i and clicks its third line; getNextStartedActivity then pops the intent
			// that the click started.
			lv.getAdapter().getView(i, null, lv).findViewById(R.id.thirdLine).performClick();
			Intent intent = shadowOf(lista).getNextStartedActivity();
			assertEquals(editores[i].getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("id", 0));
			assertEquals(clientes[i], intent.getIntExtra("idcliente", 0));
		}
	}

	@Test
	public void listaOportunidadesClienteAbreElEditorDeCadaUna() throws Exception {
		entra();
		// The client list takes the client id under "cliente", not "idcliente".
		Intent intent = new Intent(ctx, ListaOportunidadesCliente.class).putExtra("cliente", 2);
		ListaOportunidadesCliente lista = Robolectric.buildActivity(ListaOportunidadesCliente.class, intent).setup().get();
		ListView lv = lista.findViewById(R.id.listview);
		// Client 2 has two opportunities, ids 2 and 5.
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is opportunity 5, the reposicionamiento.
		TextView fila = lv.getAdapter().getView(1, null, lv).findViewById(R.id.secondLine);
		assertEquals("Reposicionamiento de la linea 655443322", fila.getText().toString());
		fila.performClick();
		OpReposicionamiento editor = siguiente(lista, OpReposicionamiento.class);
		assertEquals("Reposicionar a plan ilimitado", texto(editor, R.id.comentario));
		// A click on the first line of row 0 opens the editor too, here OpAdsl for opportunity 2.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.firstLine).performClick();
		assertEquals(2, siguiente(lista, OpAdsl.class).getIntent().getIntExtra("id", 0));
	}

	// ---- each editor on its seed opportunity: shows it, saves a change ----

	@Test
	public void opFijoMovil() throws Exception {
		entra();
		OpFijoMovil op = abre(OpFijoMovil.class, 1, 1);
		assertEquals("3", texto(op, R.id.altas));
		assertEquals("2", texto(op, R.id.portas));
		assertEquals("Ofertada", elegido(op, R.id.estadoop));
		// Dates are shown as dd/MM/yyyy.
		assertEquals("09/12/2026", texto(op, R.id.fechaoferta));
		assertEquals("150.5", texto(op, R.id.penalizacion));
		// The editor adds one checkbox per campaign to this layout; only the first is checked for
		// opportunity 1.
		LinearLayout campanyas = op.findViewById(R.id.zonacampanyas);
		assertEquals("[DHO] Fibra Navidad", ((CheckBox) campanyas.getChildAt(0)).getText().toString());
		assertTrue(((CheckBox) campanyas.getChildAt(0)).isChecked());
		((CheckBox) campanyas.getChildAt(1)).setChecked(true);
		escribe(op, R.id.altas, "4");
		guarda(op);
		JSONObject o = delServidor(1);
		assertEquals(4, o.getInt("altas"));
		assertEquals(2, o.getJSONArray("campanyas").length());
		assertEquals("4", local(1, "altas"));
		// The local campaign rows for opportunity 1 must match what was sent: two.
		try (Cursor c = ctx.getContentResolver().query(Contract.CampanyaOp.contentUri, null, "idoportunidad=1", null, null)) {
			assertEquals(2, c.getCount());
		}
	}

	@Test
	public void opAdsl() throws Exception {
		entra();
		OpAdsl op = abre(OpAdsl.class, 2, 2);
		assertEquals("1", texto(op, R.id.adsl));
		assertEquals("Cambio a fibra", texto(op, R.id.comentario));
		assertEquals("05/12/2026", texto(op, R.id.fechavisita));
		assertEquals("50.0", texto(op, R.id.importepenalizacionfijo));
		assertEquals("1200.0", texto(op, R.id.valor_anualizado));
		assertEquals("30/09/2027", texto(op, R.id.fechafincpfijo));
		assertEquals("Fibra 600 Mb", elegido(op, R.id.adslofrecido));
		assertEquals("Fibra NEBA", elegido(op, R.id.coberturafijo));
		escribe(op, R.id.adsl, "3");
		guarda(op);
		JSONObject o = delServidor(2);
		assertEquals(3, o.getInt("adsl"));
		// The unchanged offered-fibre spinner still sends its id, 2.
		assertEquals(2, o.getInt("id_adsl_ofrecido"));
		assertEquals(50.0, o.getDouble("importe_penalizacion_fijo"), 0);
		// The server keeps yyyy-MM-dd, while the editor shows 30/09/2027.
		assertEquals("2027-09-30", o.getString("fecha_fin_per_fijo"));
		assertEquals("3", local(2, "adsl"));
	}

	@Test
	public void opCPyme() throws Exception {
		// Client 3 has ULL and no NEBA fibre flag stored: its coverage is ULL.
		datos.getJSONArray("clientes").getJSONObject(2).put("ull", 1).remove("fibra_neba");
		entra();
		OpCPyme op = abre(OpCPyme.class, 3, 3);
		assertEquals("ULL", elegido(op, R.id.coberturafijo));
		assertEquals("2", texto(op, R.id.cpyme));
		assertEquals("Conecta Pyme 2 accesos", elegido(op, R.id.cpymeofrecido));
		assertEquals("Yoigo", elegido(op, R.id.opdonantecpyme));
		assertEquals("10/01/2027", texto(op, R.id.fechapfirma));
		// Stored at 75 % (key 4): the state's narrowed list keeps it, and the save sends it back.
		assertEquals("75 %", elegido(op, R.id.probabilidad));
		// "Conecta Pyme 4 accesos" is sent as id_cpyme_ofrecido 2.
		elige(op, R.id.cpymeofrecido, "Conecta Pyme 4 accesos");
		guarda(op);
		assertEquals(2, delServidor(3).getInt("id_cpyme_ofrecido"));
		assertEquals(4, delServidor(3).getInt("id_probabilidad_oportunidad"));
		// The ULL coverage shown above is sent as cobertura_fijo 1.
		assertEquals(1, delServidor(3).getInt("cobertura_fijo"));
		assertEquals("2", local(3, "idcpymeofrecido"));
	}

	/** A state 5 on the server stays out of the state spinners; a stored later state still shows and saves unchanged. */
	@Test
	public void estadoTrasElCincoSeMuestraYSeGuarda() throws Exception {
		// Adds a state 5 to the server's state list, which must not appear in the spinners.
		datos.getJSONObject("listas").getJSONArray("estadoop").put(new JSONObject().put("id", 5).put("nombre", "Anulada"));
		JSONArray ops = datos.getJSONArray("oportunidades");
		// Array entries 0 and 2 are opportunities 1 and 3; both get state 6 and probability 2.
		ops.getJSONObject(0).put("id_estado_oportunidad", 6).put("id_probabilidad_oportunidad", 2);
		ops.getJSONObject(2).put("id_estado_oportunidad", 6).put("id_probabilidad_oportunidad", 2);
		entra();
		Activity[] editores = {abre(OpFijoMovil.class, 1, 1), abre(OpCPyme.class, 3, 3)};
		for (Activity op : editores) {
			// The stored state 6 shows as "Visitada", and the save below must send 6 back, not the
			// shown entry's id.
			assertEquals("Visitada", elegido(op, R.id.estadoop));
			guarda(op);
		}
		assertEquals(6, delServidor(1).getInt("id_estado_oportunidad"));
		assertEquals(6, delServidor(3).getInt("id_estado_oportunidad"));
	}

	@Test
	public void opRenove() throws Exception {
		entra();
		OpRenove op = abre(OpRenove.class, 4, 1);
		assertEquals("Renove del móvil del gerente", texto(op, R.id.comentario));
		assertEquals("Plan Voz Ilimitado", elegido(op, R.id.planprecios));
		assertEquals("612345678", elegido(op, R.id.linearenove));
		LinearLayout campanyas = op.findViewById(R.id.zonacampanyas);
		// Here the second checkbox is the one already checked; checking the first brings the
		// campaign count to two.
		assertEquals("[ORANGE] Renove Terminales", ((CheckBox) campanyas.getChildAt(1)).getText().toString());
		assertTrue(((CheckBox) campanyas.getChildAt(1)).isChecked());
		assertFalse(((CheckBox) campanyas.getChildAt(0)).isChecked());
		((CheckBox) campanyas.getChildAt(0)).setChecked(true);
		// "Samsung Galaxy S25" is terminal id 2.
		elige(op, R.id.terminal, "Samsung Galaxy S25");
		guarda(op);
		assertEquals(2, delServidor(4).getInt("id_terminal"));
		assertEquals(2, delServidor(4).getJSONArray("campanyas").length());
		assertEquals("2", local(4, "idterminal"));
	}

	@Test
	public void opReposicionamiento() throws Exception {
		entra();
		OpReposicionamiento op = abre(OpReposicionamiento.class, 5, 2);
		assertEquals("Ofertada", elegido(op, R.id.estadoop));
		assertEquals("Datos Ilimitados", elegido(op, R.id.planpreciosdatos));
		assertEquals("655443322", elegido(op, R.id.lineareposicionamiento));
		elige(op, R.id.lineareposicionamiento, "655443323");
		guarda(op);
		assertEquals(4, delServidor(5).getInt("id_linea"));
		assertEquals("4", local(5, "idlinea"));
	}

	@Test
	public void opDescuento() throws Exception {
		entra();
		OpDescuento op = abre(OpDescuento.class, 6, 3);
		assertEquals("Descuento por permanencia", texto(op, R.id.comentario));
		assertEquals("14/12/2026", texto(op, R.id.fechavisita));
		elige(op, R.id.tipodescuento, "Descuento 20%");
		guarda(op);
		assertEquals(2, delServidor(6).getInt("id_tipodescuento"));
		assertEquals("2", local(6, "idtipodescuento"));
		// Reopening reads the saved type back from the local row.
		assertEquals("Descuento 20%", elegido(abre(OpDescuento.class, 6, 3), R.id.tipodescuento));
	}

	@Test
	public void opMejora() throws Exception {
		entra();
		OpMejora op = abre(OpMejora.class, 7, 1);
		// Opportunity 7 is stored as lost, so its loss date and loss reason are shown.
		assertEquals("Perdida", elegido(op, R.id.estadoop));
		assertEquals("12/12/2026", texto(op, R.id.fechaperdida));
		assertEquals("Precio", elegido(op, R.id.motivoperdida));
		elige(op, R.id.motivoperdida, "Competencia");
		elige(op, R.id.mescierre, "MARZO");
		escribe(op, R.id.comentario, "Se fue a la competencia");
		guarda(op);
		assertEquals(2, delServidor(7).getInt("id_motivo_perdida"));
		assertEquals("Se fue a la competencia", local(7, "comentario"));
		// Reopening shows the values saved from the local row, including the closing month.
		op = abre(OpMejora.class, 7, 1);
		assertEquals("Competencia", elegido(op, R.id.motivoperdida));
		assertEquals("MARZO", elegido(op, R.id.mescierre));
	}

	// ---- what the editors rest on ----

	/** Each editor opened for a client with no id (the agenda's "Nueva Oportunidad") refuses an incomplete form, then creates one. */
	@Test
	public void cadaEditorCreaUnaNuevaParaElCliente() throws Exception {
		entra();
		Class<?>[] editores = {OpFijoMovil.class, OpAdsl.class, OpCPyme.class, OpRenove.class, OpReposicionamiento.class, OpDescuento.class, OpMejora.class};
		// Opportunity type per editor: the first three share type 0, and the rest are types 1 to
		// 4.
		int[] tipos = {0, 0, 0, 1, 2, 3, 4};
		for (int i = 0; i < editores.length; i++) {
			// Id 0 and client 2 start a new opportunity.
			Activity op = abre((Class<? extends Activity>) editores[i], 0, 2);
			// The ADSL and Conecta Pyme editors check their quantity before the visit date, so
			// that refusal comes first.
			if (i == 1 || i == 2) {
				rechaza(op, i == 1 ? "Debe indicar al menos una cantidad de ADSLs" : "Debe indicar al menos una cantidad de Conecta Pymes");
				escribe(op, i == 1 ? R.id.adsl : R.id.cpyme, "2");
			}
			rechaza(op, "Debe indicar la fecha de la visita");
			// A visit date of today is all the default state needs.
			fecha(op, R.id.botonvisita, hoy(0));
			guarda(op);
			JSONObject nueva = nueva();
			assertEquals(tipos[i], nueva.getInt("id_tipo_oportunidad"));
			assertEquals(2, nueva.getInt("id_cliente"));
			// The local copy is keyed by the id the server assigned.
			assertEquals("2", local(nueva.getInt("id"), "idcliente"));
			if (i == 1 || i == 2)
				assertEquals("2", local(nueva.getInt("id"), i == 1 ? "adsl" : "cpyme"));
		}
	}

	/** The date rules (through extras.Utilidades) and the state's required fields; a valid form then saves. */
	@Test
	public void reglasDeFechasYEstados() throws Exception {
		entra();
		OpMejora op = abre(OpMejora.class, 0, 3);
		// Choosing "Ofertada" shows the offer-date row and makes that date required.
		elige(op, R.id.estadoop, "Ofertada");
		assertEquals(View.VISIBLE, op.findViewById(R.id.rowfechaoferta).getVisibility());
		rechaza(op, "Debe indicar la fecha de la oferta");
		fecha(op, R.id.botonoferta, hoy(1));
		// A future offer date is refused; five days ago is past the three-day limit; yesterday
		// passes.
		rechaza(op, "Fecha oferta no puede ser futura");
		fecha(op, R.id.botonoferta, hoy(-5));
		rechaza(op, "Fecha oferta no puede tener mas de 3 dias");
		fecha(op, R.id.botonoferta, hoy(-1));
		rechaza(op, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
		// A visit today falls after yesterday's offer, so it is still refused.
		fecha(op, R.id.botonvisita, hoy(0));
		rechaza(op, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
		elige(op, R.id.probabilidad, "75 %");
		// A visit two days ago passes, but 75 % requires a planned signing date.
		fecha(op, R.id.botonvisita, hoy(-2));
		rechaza(op, "Debe indicar la fecha prevista de firma para una probabilidad del 75%");
		elige(op, R.id.estadoop, "Perdida");
		// "Perdida" hides the probability row and drops the signing-date rule.
		assertEquals(View.GONE, op.findViewById(R.id.rowprobabilidad).getVisibility());
		rechaza(op, "Debe indicar la fecha de la perdida");
		// A loss two days ago is before yesterday's offer, so it is refused; a loss today passes.
		fecha(op, R.id.botonperdida, hoy(-2));
		rechaza(op, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida");
		fecha(op, R.id.botonperdida, hoy(0));
		guarda(op);
		JSONObject nueva = nueva();
		assertEquals(3, nueva.getInt("id_estado_oportunidad"));
		// The hidden probability is saved as 1, not the 75 % chosen while it was visible.
		assertEquals(1, nueva.getInt("id_probabilidad_oportunidad"));
		Calendar ayer = hoy(-1);
		// The local row stores yyyy-MM-dd; MONTH is zero-based, hence the +1.
		assertEquals(String.format("%d-%02d-%02d", ayer.get(Calendar.YEAR), ayer.get(Calendar.MONTH) + 1, ayer.get(Calendar.DAY_OF_MONTH)), local(nueva.getInt("id"), "fechaoferta"));
	}

	/** Without a client (no extras) each editor says so and closes. */
	@Test
	public void sinClienteCadaEditorSeCierra() throws Exception {
		entra();
		for (Class<?> editor : new Class<?>[]{OpFijoMovil.class, OpAdsl.class, OpCPyme.class, OpRenove.class, OpReposicionamiento.class, OpDescuento.class, OpMejora.class}) {
			// With no extras, each editor shows the toast and finishes during setup.
			Activity op = abre((Class<? extends Activity>) editor, 0, 0);
			assertEquals("Debe indicar al menos un cliente", toast());
			assertTrue(op.isFinishing());
		}
	}

	/** A save with no network, or with no reply from the server, gives its toast and leaves the editor open. */
	@Test
	public void sinRedOSinServidorNoSeGuarda() throws Exception {
		entra();
		OpRenove op = abre(OpRenove.class, 4, 1);
		escribe(op, R.id.comentario, "Cambio");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after the offline attempt.
		NetworkInfo red = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Fallo en la conexión de red. Compruebe su conexión", guardaSinCerrar(op));
		shadowOf(cm).setActiveNetworkInfo(red);
		// With the network back but the server stopped, the save fails with the error toast.
		servidor.stop(0);
		assertEquals("Error salvando oportunidad", guardaSinCerrar(op));
		assertFalse(op.isFinishing());
		// A failed save leaves the local row as it was.
		assertEquals("Renove del móvil del gerente", local(4, "comentario"));
	}
}
