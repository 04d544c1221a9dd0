/*
 * Drives the forms module end to end against the test server: the list with its pending, finished,
 * template and search filters, and a new form with every field type. It also covers required
 * fields, state changes and assignment in the detail, another user's permissions, a client's forms
 * and the signature screen. Most tests log in with entra, which runs the first sync, then build
 * screens with Robolectric and inspect adapters, dialogs, toasts and provider tables. Changes
 * bound for the server are pushed by the menu's background sender through enviaPendientes. Private
 * helpers at the end find views by class, answer date, time and choice dialogs, and read stored
 * field values.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.camposformularios.*;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.extras.Base64;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;
import com.bridatec.gestioncomercialdho.modelo.Cliente;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** Forms: the list, filling every field type, the detail with state and assignment, a client's forms, the signature. */
public class FormulariosTest extends ConServidor {

	/**
	 * First lines of the server data's two forms as the list shows them; the form created below
	 * appears as 0 followed by its name.
	 */
	private static final String PENDIENTE = "1-Instalación Panadería La Espiga", FINALIZADO = "2-Encuesta Talleres Gómez";

	@Test
	public void listadoPendientesFinalizadosBusquedaRefrescoYDetalle() throws Exception {
		// abreListado also asserts the toast that the menu shows for this grid item.
		ListadoFormularios l = abreListado(entra());
		// Only pending forms are listed at first, so form 2, finished on the server, is absent.
		assertEquals(List.of(PENDIENTE), listados(l));
		View fila = l.getListAdapter().getView(0, null, l.getListView());
		assertEquals("Visita técnica|Estado: En curso|Asignada a Luis Pérez|Creado por Ana García",
				texto(fila, R.id.linea2) + "|" + texto(fila, R.id.linea3) + "|" + texto(fila, R.id.linea4) + "|" + texto(fila, R.id.linea5));
		shadowOf(l).clickMenuItem(R.id.menu_formularios_finalizadas);
		assertEquals(List.of(FINALIZADO), listados(l));
		// A local change that the server does not have: form 2 back in a non final state, so both are pending
		ContentValues cv = new ContentValues();
		cv.put("id_estado", 5);
		// Written straight to the provider, so only the local copy changes until the next refresh
		// brings the server's state back.
		ctx.getContentResolver().update(Contract.PlantillaRellena.contentUri, cv, "_id=2", null);
		shadowOf(l).clickMenuItem(R.id.menu_formularios_pendientes);
		assertEquals(List.of(PENDIENTE, FINALIZADO), listados(l));
		// The clock is advanced a little before the SearchView is looked up anywhere in the decor
		// view; setQuery does not submit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		hijo(l.getWindow().getDecorView(), SearchView.class, 0).setQuery("espiga", false);
		// Filtering completes on later looper turns, so espera idles the main looper until one row
		// is left.
		espera(() -> l.getListAdapter().getCount() == 1);
		assertEquals(List.of(PENDIENTE), listados(l));
		// Refresh brings the server's forms back
		shadowOf(l).clickMenuItem(R.id.menu_formularios_refrescar);
		// After refresh form 2 is finished again, because the server's state replaced the local
		// change.
		assertEquals(List.of(PENDIENTE), listados(l));
		// Tapping row 0 starts DetalleFormulario for that form; siguiente checks the class and
		// opens it.
		shadowOf(l.getListView()).performItemClick(0);
		DetalleFormulario d = siguiente(l, DetalleFormulario.class);
		assertEquals("Instalación Panadería La Espiga", texto(d.getWindow().getDecorView(), R.id.nombre));
		// A closed list no longer listens for the reload broadcast
		Intent recarga = new Intent("com.bridatec.midho.updateordenes");
		// Receivers for the reload action are counted before a second list is created and
		// destroyed; equal counts show that its registration ended with it.
		int oyentes = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(recarga).size();
		Robolectric.buildActivity(ListadoFormularios.class).setup().destroy();
		assertEquals(oyentes, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(recarga).size());
	}

	@Test
	public void nuevoFormularioConCadaTipoDeCampoQuedaPendienteYSeEnvia() throws Exception {
		ListadoFormularios l = abreListado(entra());
		shadowOf(l).clickMenuItem(R.id.menu_formularios_nuevo);
		// The new menu item asks for a template first; item 0, Visita técnica, opens FillPlantilla
		// for it.
		AlertDialog plantillas = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[]{"Visita técnica", "Encuesta de satisfacción"}, shadowOf(plantillas).getItems());
		shadowOf(plantillas).clickOnItem(0);
		FillPlantilla f = siguiente(l, FillPlantilla.class);
		// One CampoValor per template field in screen order; the class list asserted next fixes
		// which index is which field for the rest of the test.
		List<View> c = campos(f);
		List<Class<?>> tipos = new ArrayList<>();
		for (View v : c)
			tipos.add(v.getClass());
		assertEquals(Arrays.asList(CampoTextoSimple.class, CampoTextoMultilinea.class, CampoFecha.class, CampoHora.class, CampoFechaHora.class,
				CampoNumerico.class, CampoNumericoDecimal.class, CampoSelectSimple.class, CampoSelectMultiple.class, CampoFirma.class,
				CampoFoto.class, CampoCliente.class), tipos);
		hijo(c.get(0), EditText.class, 0).setText("Revisión de centralita");
		hijo(c.get(1), EditText.class, 0).setText("Cambio de\nrouter");
		hijo(c.get(2), Button.class, 0).performClick();
		// DatePickerDialog months count from 0, so 11 is December, read back below as 24/12/2026.
		fecha(2026, 11, 24);
		hijo(c.get(3), Button.class, 0).performClick();
		hora(9, 15);
		hijo(c.get(4), Button.class, 0).performClick();
		fecha(2026, 11, 28);
		// The date and time field has two buttons: index 0 sets its date and index 1 its time.
		hijo(c.get(4), Button.class, 1).performClick();
		hora(17, 5);
		hijo(c.get(5), EditText.class, 0).setText("3");
		hijo(c.get(6), EditText.class, 0).setText("12.5");
		// Position 1 of the spinner is stored as ADSL, as the value check below shows.
		hijo(c.get(7), Spinner.class, 0).setSelection(1);
		hijo(c.get(8), MultiSpinner.class, 0).performClick();
		AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
		// Only item 2 is ticked here, and the value stored for this field is later asserted as
		// Centralita,Router.
		marca(opciones, 2);
		acepta(opciones);
		// Signature through CapturaFirma
		hijo(c.get(9), Button.class, 0).performClick();
		IntentForResult firma = shadowOf(f).getNextStartedActivityForResult();
		// Results between activities are not delivered automatically, so CapturaFirma is built
		// from the request and its result is handed back to FillPlantilla by hand.
		assertEquals(3, firma.requestCode);
		CapturaFirma cf = Robolectric.buildActivity(CapturaFirma.class, firma.intent).setup().get();
		traza(cf.findViewById(R.id.firma));
		cf.findViewById(R.id.ok).performClick();
		shadowOf(f).receiveResult(firma.intent, shadowOf(cf).getResultCode(), shadowOf(cf).getResultIntent());
		// Photo: the camera writes the picture into the MediaStore image it is given
		hijo(c.get(10), Button.class, 0).performClick();
		IntentForResult camara = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// An 80 by 60 JPEG is registered as the content of the output URI that the app put in the
		// intent, so reading that URI yields real image bytes.
		shadowOf(ctx.getContentResolver()).registerInputStream((Uri) camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(jpeg.toByteArray()));
		// RESULT_OK with null data: the picture can only be found through the URI the app passed.
		shadowOf(f).receiveResult(camara.intent, Activity.RESULT_OK, null);
		// Client through the client list, which returns the tapped client's _id
		hijo(c.get(11), Button.class, 0).performClick();
		IntentForResult lista = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(ListaClientesSeleccionar.class.getName(), lista.intent.getComponent().getClassName());
		// The _id is looked up by name so the test does not rely on how local ids were assigned;
		// the result carries it in the _id extra.
		int idcliente = idCliente("Talleres Gómez");
		shadowOf(f).receiveResult(lista.intent, Activity.RESULT_OK, new Intent().putExtra("_id", idcliente));
		assertEquals("Talleres Gómez", hijo(c.get(11), Button.class, 0).getText().toString());

		// Literal ids 101, 103 and 104 are buttons that the screens create in code; here 101 saves
		// the form and closes the screen.
		f.findViewById(101).performClick();
		assertTrue(f.isFinishing());
		assertEquals(1, GestorFormularios.getInstance().getPendientes(ctx));
		// The single pending form is the one just saved; its name comes from field 1, and its
		// state is 1.
		int id = GestorFormularios.getInstance().getPendiente(ctx).getId();
		assertEquals("Revisión de centralita", GestorFormularios.getInstance().getPendiente(ctx).getNombre());
		assertEquals(1, GestorFormularios.getInstance().getPendiente(ctx).getId_estado());
		// Values keyed by id_campo, 1 to 12 in template order; 10 and 11 are the signature and the
		// photo.
		Map<Integer, String> v = valores("id_plantilla_rellena=" + id);
		assertEquals("Revisión de centralita|Cambio de\nrouter|3|12.5|ADSL|Centralita,Router|" + idcliente,
				v.get(1) + "|" + v.get(2) + "|" + v.get(6) + "|" + v.get(7) + "|" + v.get(8) + "|" + v.get(9) + "|" + v.get(12));
		// Dates are stored as Unix seconds and fecha(String) formats them in the default zone. A
		// date-only field reads 24/12/2026 00:00, and a time is checked only from character 11, as
		// HH:mm.
		assertEquals("24/12/2026 00:00", fecha(v.get(3)));
		assertEquals("09:15", fecha(v.get(4)).substring(11));
		assertEquals("28/12/2026 17:05", fecha(v.get(5)));
		assertTrue(Base64.decode(v.get(10)).length > 0 && Base64.decode(v.get(11)).length > 0);

		// The list shows it among the pending forms, also when only its template is chosen
		assertEquals(List.of(PENDIENTE, "0-Revisión de centralita"), listados(l));
		shadowOf(l).clickMenuItem(R.id.menu_formularios_plantillas);
		AlertDialog filtro = ShadowAlertDialog.getLatestAlertDialog();
		// Applying the templates filter with item 1 ticked must leave both pending rows listed.
		marca(filtro, 1);
		acepta(filtro);
		assertEquals(List.of(PENDIENTE, "0-Revisión de centralita"), listados(l));

		// The menu's sender sends it; the stand-in keeps it and the next sync brings it back
		enviaPendientes();
		// Once sent, the local row keeps its _id but holds id_servidor 3 from the server and dirty
		// 0.
		try (Cursor r = ctx.getContentResolver().query(Contract.PlantillaRellena.contentUri, null, "_id=" + id, null, null)) {
			r.moveToFirst();
			assertEquals(3, r.getInt(r.getColumnIndexOrThrow("id_servidor")));
			assertEquals(0, r.getInt(r.getColumnIndexOrThrow("dirty")));
		}
		shadowOf(l).clickMenuItem(R.id.menu_formularios_refrescar);
		// After refresh, the values stored under id_plantilla_rellena 3 must equal those saved, so
		// every field survived the round trip.
		assertEquals(v, valores("id_plantilla_rellena=3 and dirty=0"));
	}

	@Test
	public void campoObligatorioVacioAvisaYNoGuarda() throws Exception {
		entra();
		// Template 2 is the survey, whose first field is a required client field left empty.
		FillPlantilla f = Robolectric.buildActivity(FillPlantilla.class, new Intent(ctx, FillPlantilla.class).putExtra("id_plantilla", 2)).setup().get();
		assertEquals("Encuesta de satisfacción", texto(f.getWindow().getDecorView(), R.id.titulo));
		f.findViewById(101).performClick();
		assertEquals("Debe rellenar el campo Cliente", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		// Still the two forms from the first sync; the failed save added no row.
		assertEquals(2, filas("plantilla_rellena"));
	}

	/** An optional key client field left empty does not stop the save. */
	@Test
	public void campoClaveDeClienteOpcionalVacioNoImpideGuardar() throws Exception {
		// Edited before entra, so the first sync brings the second template with its client field
		// optional.
		datos.getJSONArray("plantillas").getJSONObject(1).getJSONArray("campos").getJSONObject(0).put("obligatorio", 0);
		entra();
		FillPlantilla f = Robolectric.buildActivity(FillPlantilla.class, new Intent(ctx, FillPlantilla.class).putExtra("id_plantilla", 2)).setup().get();
		f.findViewById(101).performClick();
		assertTrue(f.isFinishing());
		// A third row is the form just saved with its client empty.
		assertEquals(3, filas("plantilla_rellena"));
	}

	@Test
	public void detalleCambiaEstadoVuelveAInicioYAsigna() throws Exception {
		entra();
		DetalleFormulario d = detalle(1);
		List<String> textos = textos(d.findViewById(R.id.campos));
		assertTrue(textos.containsAll(List.of("Instalación de fibra", "49.90", "Fibra", "Centralita,Router", "Panadería La Espiga")));
		// From "En curso" the template goes to "Cerrado" or back to "Pendiente"
		d.findViewById(101).performClick();
		// Button 101 offers the next states; item 0 chooses Cerrado, stored locally as state 3.
		AlertDialog estados = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[]{"Cerrado", "Pendiente"}, shadowOf(estados).getItems());
		shadowOf(estados).clickOnItem(0);
		assertTrue(d.isFinishing());
		assertEquals("Cambio realizado correctamente", ShadowToast.getTextOfLatestToast());
		assertEquals(3, GestorFormularios.getInstance().getFormularioById(1, ctx).getId_estado());
		// Not yet on the server: no other change
		detalle(1).findViewById(103).performClick();
		// While that change is still unsent, button 103 is refused with this toast.
		assertEquals("El formulario no puede cambiarse hasta que no se actualice en el servidor, espere unos instantes", ShadowToast.getTextOfLatestToast());
		enviaPendientes();
		d = detalle(1);
		// Once sent, 103 asks for confirmation and puts the form back to state 1.
		d.findViewById(103).performClick();
		acepta(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(d.isFinishing());
		assertEquals(1, GestorFormularios.getInstance().getFormularioById(1, ctx).getId_estado());
		d = detalle(2);
		// Button 104 lists the users; item 1, Luis Pérez, stores asignada_a 2 and leaves form 2
		// pending to send.
		d.findViewById(104).performClick();
		AlertDialog usuarios = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[]{"Ana García", "Luis Pérez"}, shadowOf(usuarios).getItems());
		shadowOf(usuarios).clickOnItem(1);
		assertEquals(2, GestorFormularios.getInstance().getFormularioById(2, ctx).getAsignada_a());
		assertTrue(GestorFormularios.getInstance().estaPendiente(2, ctx));
	}

	@Test
	public void sinPermisosSoloElAsignadoCambiaElEstadoYNadieAsigna() throws Exception {
		// Logs in as the second user without entra, so no menu controller is tracked for this
		// test.
		Login login = escribeYEntra("luis@dho.es", "luis123");
		espera(() -> login.isFinishing());
		DetalleFormulario ajeno = detalle(2);
		// Form 2 is assigned to someone else, so both state buttons are refused.
		for (int boton : new int[]{101, 103}) {
			ajeno.findViewById(boton).performClick();
			assertEquals("El usuario no tiene permisos par cambiar de estado el formulario", ShadowToast.getTextOfLatestToast());
		}
		// Form 1 is assigned to this user, as the list row shows, so its state can change, but
		// assigning it is refused.
		DetalleFormulario suyo = detalle(1);
		suyo.findViewById(104).performClick();
		assertEquals("El usuario no tiene permisos par asignar el formulario", ShadowToast.getTextOfLatestToast());
		suyo.findViewById(101).performClick();
		assertArrayEquals(new CharSequence[]{"Cerrado", "Pendiente"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void formulariosDeUnClienteYSuDetalle() throws Exception {
		entra();
		Cliente cliente = GestorClientes.getInstance().getCliente(ctx, idCliente("Panadería La Espiga"));
		// The screen needs both the client id and the client's formularios value as extras.
		ListaFormulariosCliente lf = Robolectric.buildActivity(ListaFormulariosCliente.class, new Intent(ctx, ListaFormulariosCliente.class)
				.putExtra("idcliente", cliente.getId()).putExtra("formularios", cliente.getFormularios())).setup().get();
		ListView lv = lf.findViewById(R.id.listview);
		assertEquals(1, lv.getAdapter().getCount());
		View fila = lv.getAdapter().getView(0, null, lv);
		assertEquals("Visita técnica|10/12/2026 10:30 - Ana García", texto(fila, R.id.firstLine) + "|" + texto(fila, R.id.secondLine));
		shadowOf(lv).performItemClick(0);
		DetalleFormularioCliente d = siguiente(lf, DetalleFormularioCliente.class);
		assertEquals("Visita técnica", texto(d.getWindow().getDecorView(), R.id.nombre));
		assertTrue(textos(d.findViewById(R.id.campos)).containsAll(List.of("Instalación de fibra", "2", "Fibra", "Panadería La Espiga")));
		// No EditText anywhere: a client's form is shown for reading only.
		assertEquals(0, hijos(d.findViewById(R.id.campos), EditText.class).size());
		d.findViewById(101).performClick();
		assertTrue(d.isFinishing());
	}

	/**
	 * Native graphics mode, so the saved PNG holds real pixels that can be checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void firmaGuardaPngBorraYCancela() throws Exception {
		CapturaFirma cf = Robolectric.buildActivity(CapturaFirma.class).setup().get();
		SignatureView sv = cf.findViewById(R.id.firma);
		traza(sv);
		cf.findViewById(R.id.borrar).performClick();
		assertTrue(sv.getPath().isEmpty());
		cf.findViewById(R.id.ok).performClick();
		// Clearing before saving gives a blank image: its centre pixel is white. With a stroke
		// through the middle it is black.
		assertEquals(Color.WHITE, png(cf).getPixel(sv.getWidth() / 2, sv.getHeight() / 2));
		cf = Robolectric.buildActivity(CapturaFirma.class).setup().get();
		sv = cf.findViewById(R.id.firma);
		traza(sv);
		cf.findViewById(R.id.ok).performClick();
		assertEquals(Color.BLACK, png(cf).getPixel(sv.getWidth() / 2, sv.getHeight() / 2));
		cf = Robolectric.buildActivity(CapturaFirma.class).setup().get();
		cf.findViewById(R.id.cancelar).performClick();
		assertTrue(cf.isFinishing());
		// Cancel closes the screen with RESULT_CANCELED and writes no file.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cf).getResultCode());
	}

	private ListadoFormularios abreListado(MenuPrincipal menu) {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 8, 8);
		assertEquals("No tiene contratado el modulo de Formularios", ShadowToast.getTextOfLatestToast());
		return siguiente(menu, ListadoFormularios.class);
	}

	private DetalleFormulario detalle(int id) {
		return Robolectric.buildActivity(DetalleFormulario.class, new Intent(ctx, DetalleFormulario.class).putExtra("id", id)).setup().get();
	}

	/** The first line of each listed form, after the pending broadcasts. */
	private static List<String> listados(ListadoFormularios l) {
		// Idling first lets pending reload broadcasts refill the adapter before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getListAdapter().getCount(); i++)
			r.add((String) ((Hashtable<?, ?>) l.getListAdapter().getItem(i)).get("linea1"));
		return r;
	}

	/** Lets the menu's background sender run its rounds until no form is pending. */
	private void enviaPendientes() throws Exception {
		espera(() -> {
			// Each round moves the looper 5 simulated seconds so the sender's delayed rounds fire;
			// espera adds 20 ms sleeps and fails after 20 real seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return GestorFormularios.getInstance().getPendientes(ctx) == 0;
		});
	}

	private int idCliente(String nombre) {
		// Only the first match is read; with no client of that name the cursor is empty and getInt
		// fails the test.
		try (Cursor c = ctx.getContentResolver().query(Contract.Cliente.contentUri, null, "nombre=?", new String[]{nombre}, null)) {
			c.moveToFirst();
			return c.getInt(c.getColumnIndexOrThrow("_id"));
		}
	}

	private Map<Integer, String> valores(String donde) {
		Map<Integer, String> r = new HashMap<>();
		try (Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellenaCampo.contentUri, null, donde, null, null)) {
			// One row per field of a single form; a repeated id_campo would keep only the last
			// value read.
			while (c.moveToNext())
				r.put(c.getInt(c.getColumnIndexOrThrow("id_campo")), c.getString(c.getColumnIndexOrThrow("valor")));
		}
		return r;
	}

	private static List<View> campos(FillPlantilla f) {
		// Each field view is a CampoValor, so this returns the fields in screen order.
		return hijos(f.findViewById(R.id.cuerpo), CampoValor.class);
	}

	/** The views of that class under the view, in order. */
	private static <T> List<View> hijos(View v, Class<T> clase) {
		List<View> r = new ArrayList<>();
		// Depth first, in child order; a view that matches is not searched further, so matches
		// nested inside it are skipped.
		if (clase.isInstance(v))
			r.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				r.addAll(hijos(((ViewGroup) v).getChildAt(i), clase));
		return r;
	}

	@SuppressWarnings("unchecked")
	private static <T> T hijo(View v, Class<T> clase, int n) {
		// The n-th match counted from 0; fewer matches throw IndexOutOfBoundsException.
		return (T) hijos(v, clase).get(n);
	}

	private static List<String> textos(View v) {
		List<String> r = new ArrayList<>();
		// Button and EditText extend TextView, so their texts are collected too.
		for (View t : hijos(v, TextView.class))
			r.add(((TextView) t).getText().toString());
		return r;
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void fecha(int anyo, int mes, int dia) {
		// The picker is the latest dialog, opened by the button that was just clicked.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(anyo, mes, dia);
		acepta(d);
	}

	private static void hora(int hora, int minuto) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hora, minuto);
		acepta(d);
	}

	/** Taps an item of a multiple choice dialog once its list is shown. */
	private static void marca(AlertDialog d, int item) {
		// The choice list must be shown before clickOnItem can tick an item.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(d).clickOnItem(item);
	}

	/** Presses the dialog's positive button; its handler runs from the main looper. */
	private static void acepta(android.app.Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String fecha(String segundos) {
		// Seconds times 1000 gives milliseconds; for example, 1798502400 would show as 24/12/2026
		// 00:00 in a UTC default zone.
		return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(Long.parseLong(segundos) * 1000));
	}

	/** A stroke across the middle of the signature view, as a finger draws it. */
	private static void traza(View v) {
		float w = v.getWidth(), h = v.getHeight();
		// Down at a quarter of the width, move to half, and up at three quarters, all at half
		// height, at event times 0, 10 and 20 ms. The line crosses the centre pixel that
		// firmaGuardaPngBorraYCancela checks.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 4, h / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2, h / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 3 * w / 4, h / 2, 0));
	}

	/** The PNG whose path CapturaFirma returned with RESULT_OK. */
	private static Bitmap png(CapturaFirma cf) throws Exception {
		assertTrue(cf.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cf).getResultCode());
		byte[] png = Files.readAllBytes(Paths.get(shadowOf(cf).getResultIntent().getStringExtra("firma")));
		// The first four bytes must be the PNG signature before the file is decoded.
		assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}
