/*
 * Builds offers through EditaOferta: picking client 1 from the menu's client list, adding voice,
 * data and fixed lines through their editors, editing and swipe-deleting lines, checking the fees
 * shown, and signing on CapturaFirmahc before sending. The editors and the signature screen are
 * each started for a result. The helpers build each one from the recorded intent and hand its
 * result back with receiveResult, as a real return would. An offer reaches the datos JSON only
 * when GestorUsuario.hc is set, and its signature arrives as Base64 PNG. Other tests cover the
 * editors' checks, rates, client type and the saved signature image.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.camposformularios.SignatureView;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;


/** The offer builder (EditaOferta and its three line editors) and its signature (CapturaFirmahc). */
public class OfertaTest extends ConServidor {

	/** Logs in and opens the offer builder for client 1 as the menu does with a picked client. */
	private EditaOferta abreOferta() throws Exception {
		return abreOferta(entra());
	}

	/** Menu cell 6: its notice, then the client list it starts for request 0; the tapped client comes back and its offer opens. */
	private static EditaOferta abreOferta(MenuPrincipal menu) {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 6, 0);
		assertEquals("No tiene contratado el modulo de Herramienta Comercial, no podrá finalizar la oferta", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult pide = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(0, pide.requestCode);
		ActivityController<ListaClientesSeleccionar> c = Robolectric.buildActivity(ListaClientesSeleccionar.class, pide.intent);
		// The caller is set before setup, so the list has a calling activity to return its result
		// to.
		shadowOf(c.get()).setCallingActivity(menu.getComponentName());
		ListaClientesSeleccionar lista = c.setup().get();
		ListView filas = lista.findViewById(R.id.listview);
		// Row 3 is client 1. Its view is built from the adapter and clicked, which sets the list's
		// result.
		View fila = filas.getAdapter().getView(3, null, filas);
		assertEquals("Panadería La Espiga", texto(fila, R.id.firstLine));
		fila.performClick();
		// The list's result is delivered to the menu, which then starts EditaOferta with idcliente
		// 1.
		shadowOf((Activity) menu).receiveResult(pide.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
		EditaOferta oferta = siguiente(menu, EditaOferta.class);
		assertEquals(1, oferta.getIntent().getIntExtra("idcliente", 0));
		return oferta;
	}

	/** Presses the offer's button and opens the editor that it starts for a result. */
	private static <T extends Activity> T editor(EditaOferta oferta, int boton, Class<T> clase) {
		// Passing 0 skips the click, for editors already started another way, such as a tap on a
		// list row.
		if (boton != 0)
			oferta.findViewById(boton).performClick();
		// Takes the next intent started for a result, so each call must follow exactly one such
		// start.
		Intent intent = shadowOf((Activity) oferta).getNextStartedActivityForResult().intent;
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Types the texts into the editor's fields (id, text, id, text...). */
	private static void escribe(Activity a, Object... campos) {
		// Arguments must come in id and text pairs.
		for (int i = 0; i < campos.length; i += 2)
			((EditText) a.findViewById((Integer) campos[i])).setText((String) campos[i + 1]);
	}

	/** Presses the editor's save button and hands its result back to the offer. */
	private static void guarda(EditaOferta oferta, Activity editor) {
		editor.findViewById(R.id.botonguardar1).performClick();
		// Finishing shows that the editor accepted its fields. A validation toast would leave it
		// open.
		assertTrue(editor.isFinishing());
		// The editor's starting intent tells the offer which request this result answers.
		shadowOf((Activity) oferta).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Presses the dialog's positive button; Android runs its listener from the main looper. */
	private static void acepta(AlertDialog dialogo) {
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String euros(double valor) {
		// Uses the default locale, so the separator matches the screen in the same locale: 244.95
		// gives "244.95€" or "244,95€".
		return String.format("%.2f", valor) + "€";
	}

	/** A voice line (2 x Ilimitada+4GB), a data line (3 x Internet Móvil Pro 10GB) and a fixed Conecta 2A. */
	private void tresLineas(EditaOferta oferta) {
		EditaOfertaVoz voz = editor(oferta, R.id.botonNuevaVoz, EditaOfertaVoz.class);
		escribe(voz, R.id.usuario, "Gerencia", R.id.lineas, "2");
		((Spinner) voz.findViewById(R.id.voz)).setSelection(1);
		guarda(oferta, voz);
		EditaOfertaDatos datos = editor(oferta, R.id.botonNuevaDatos, EditaOfertaDatos.class);
		escribe(datos, R.id.usuario, "Tablets", R.id.lineas, "3");
		guarda(oferta, datos);
		EditaOfertaFijo fijo = editor(oferta, R.id.botonNuevaFijo, EditaOfertaFijo.class);
		escribe(fijo, R.id.usuario, "Sede");
		((Spinner) fijo.findViewById(R.id.cp)).setSelection(1);
		guarda(oferta, fijo);
	}

	/** Presses "Finalizar" and the "Ok" of the signature notice; returns the signature screen it starts. */
	private CapturaFirmahc firma(EditaOferta oferta) {
		// Finalizar first shows the signature notice. The capture screen starts only after its Ok.
		oferta.findViewById(R.id.botonFinalizar).performClick();
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Firma del Cliente", shadowOf(aviso).getTitle());
		acepta(aviso);
		Intent intent = shadowOf((Activity) oferta).getNextStartedActivityForResult().intent;
		assertEquals(CapturaFirmahc.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CapturaFirmahc.class, intent).setup().get();
	}

	/** Drags a finger across the view from (x1, y1) to (x2, y2). */
	private static void desliza(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// All four events share one down time, and their event times rise, making one continuous
		// stroke through the midpoint.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Signs, accepts, and hands the signature back to the offer; returns the recipients dialog. */
	private AlertDialog firmaYDestinatarios(EditaOferta oferta) {
		CapturaFirmahc captura = firma(oferta);
		desliza(captura.findViewById(R.id.firma), 20, 20, 200, 120);
		captura.findViewById(R.id.ok).performClick();
		// Returns the signature the same way the editors return a line, and the offer answers with
		// the recipients dialog.
		shadowOf((Activity) oferta).receiveResult(captura.getIntent(), shadowOf(captura).getResultCode(), shadowOf(captura).getResultIntent());
		AlertDialog destinatarios = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Seleccione destinatario de la oferta", shadowOf(destinatarios).getTitle());
		return destinatarios;
	}

	@Test
	public void ofertaConLineasEditadasYBorradasSeFirmaYSeEnvia() throws Exception {
		EditaOferta oferta = abreOferta();
		tresLineas(oferta);
		// Óptima RPV: voice 100 with 10% for its value and 10% for the Conecta 2A, data 3 x 35, fixed 59.95
		assertEquals(euros(80 + 105 + 59.95), texto(oferta, R.id.cuotatotal));

		ListView listadatos = oferta.findViewById(R.id.listadatos);
		// Tapping data row 0 opens its editor already filled in. Cutting 3 lines to 1 replaces the
		// row instead of adding one, so the total drops by 2 x 35 to 80 + 35 + 59.95 = 174.95.
		listadatos.performItemClick(null, 0, 0);
		EditaOfertaDatos datos1 = editor(oferta, 0, EditaOfertaDatos.class);
		assertEquals("3", texto(datos1, R.id.lineas));
		escribe(datos1, R.id.lineas, "1");
		guarda(oferta, datos1);
		assertEquals(1, listadatos.getAdapter().getCount());
		assertEquals(euros(80 + 35 + 59.95), texto(oferta, R.id.cuotatotal));

		// Tab 3 shows the fixed list. Idling lays it out, so its first row has a position for the
		// swipe.
		oferta.getTabHost().setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListView listafijo = oferta.findViewById(R.id.listafijo);
		View fila = listafijo.getChildAt(0);
		// A horizontal swipe through the middle of the row, from edge to edge, asks to delete it.
		desliza(listafijo, 5, fila.getTop() + fila.getHeight() / 2f, listafijo.getWidth() - 5, fila.getTop() + fila.getHeight() / 2f);
		// One second of looper time lets the swipe's delayed work run before the dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog borrar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Borrar Linea", shadowOf(borrar).getTitle());
		acepta(borrar);
		assertEquals(0, listafijo.getAdapter().getCount());
		// Without the Conecta 2A the voice line keeps only its 10%
		assertEquals(euros(90 + 35), texto(oferta, R.id.cuotatotal));

		// With hc set, the send goes through. sinModuloHerramientaComercialNoSeEnvia runs without
		// setting it.
		GestorUsuario.hc = true;
		acepta(firmaYDestinatarios(oferta));
		// The send runs in the background, so the test waits for its success toast before reading
		// datos.
		espera(() -> "Oferta guardada correctamente".equals(toast()));
		assertEquals(1, datos.getJSONArray("ofertas").length());
		JSONObject enviada = datos.getJSONArray("ofertas").getJSONObject(0);
		assertEquals(1, enviada.getInt("idcliente"));
		assertEquals(1, enviada.getJSONArray("lvoz").length());
		assertEquals(0, enviada.getJSONArray("lfijo").length());
		// Bytes 1 to 3 of any PNG file are the ASCII letters "PNG".
		byte[] png = android.util.Base64.decode(enviada.getString("firma"), android.util.Base64.DEFAULT);
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
	}


	/**
	 * Native graphics make the saved PNG hold real pixels that can be decoded and read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void capturaFirmaMuestraElTotalBorraYGuardaElPng() throws Exception {
		EditaOferta oferta = abreOferta();
		EditaOfertaDatos datos = editor(oferta, R.id.botonNuevaDatos, EditaOfertaDatos.class);
		escribe(datos, R.id.usuario, "Tablets");
		guarda(oferta, datos);
		CapturaFirmahc captura = firma(oferta);
		// One data line at 35 gives the total on the capture screen.
		assertEquals("Cuota Total: " + euros(35), texto(captura, R.id.total));

		SignatureView vista = captura.findViewById(R.id.firma);
		desliza(vista, 20, 20, 200, 120);
		assertFalse(vista.getPath().isEmpty());
		captura.findViewById(R.id.borrar).performClick();
		assertTrue(vista.getPath().isEmpty());
		// A horizontal stroke at y = 20 from x = 20 to x = 200, so pixel (110, 20) lies on it and
		// must be opaque black, while (110, 60) stays white.
		desliza(vista, 20, 20, 200, 20);
		captura.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(captura).getResultCode());
		// The result carries a file path, not the image. The decoded PNG is as wide as the view.
		byte[] bytes = Files.readAllBytes(Paths.get(shadowOf(captura).getResultIntent().getStringExtra("firma")));
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(vista.getWidth(), png.getWidth());
		assertEquals(0xFF000000, png.getPixel(110, 20));
		assertEquals(0xFFFFFFFF, png.getPixel(110, 60));
	}

	@Test
	public void sinModuloHerramientaComercialNoSeEnvia() throws Exception {
		EditaOferta oferta = abreOferta();
		// Clears the notice from opening the offer, so the notice checked below must come from the
		// send attempt.
		ShadowToast.reset();
		tresLineas(oferta);
		acepta(firmaYDestinatarios(oferta));
		assertEquals("No tiene contratado el modulo de Herramienta Comercial, no podrá finalizar la oferta", ShadowToast.getTextOfLatestToast());
		// Two seconds let any background send land before the test checks that no offer arrived.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, datos.getJSONArray("ofertas").length());
	}

	@Test
	public void comprobacionesDeLaOfertaYDeSusEditores() throws Exception {
		EditaOferta oferta = abreOferta();
		oferta.findViewById(R.id.botonFinalizar).performClick();
		// Finalizar with no lines is refused.
		assertEquals("Debe añadir algun producto", toast());

		EditaOfertaVoz voz = editor(oferta, R.id.botonNuevaVoz, EditaOfertaVoz.class);
		// A voice line without a name is refused, and the editor stays open.
		voz.findViewById(R.id.botonguardar1).performClick();
		assertFalse(voz.isFinishing());
		assertEquals("Debe indicar un nombre para esta linea", ShadowToast.getTextOfLatestToast());

		EditaOfertaFijo fijo = editor(oferta, R.id.botonNuevaFijo, EditaOfertaFijo.class);
		((Spinner) fijo.findViewById(R.id.cp)).setSelection(10);
		// With option 10, 5 + 6 + 4 = 15 lines exceed the limit of 14. After the change, 2 + 6 + 5
		// = 13 passes that limit, but avanzado and premium give 6 + 5 = 11, above the IP limit of
		// 10.
		escribe(fijo, R.id.usuario, "Sede", R.id.dect, "5", R.id.avanzado, "6", R.id.premium, "4");
		fijo.findViewById(R.id.botonguardar1).performClick();
		assertEquals("No puede haber mas de 14 lineas en centralitas IP (IP+DECT)", ShadowToast.getTextOfLatestToast());
		escribe(fijo, R.id.dect, "2", R.id.premium, "5");
		fijo.findViewById(R.id.botonguardar1).performClick();
		assertEquals("No puede haber mas de 10 lineas IP en centralitas IP", ShadowToast.getTextOfLatestToast());
		assertFalse(fijo.isFinishing());
	}

	@Test
	public void tarifasYTipoDeClienteCambianLasCuotas() throws Exception {
		EditaOferta oferta = abreOferta();
		EditaOfertaVoz voz = editor(oferta, R.id.botonNuevaVoz, EditaOfertaVoz.class);
		escribe(voz, R.id.usuario, "Comerciales", R.id.lineas, "5", R.id.portas, "5");
		guarda(oferta, voz);
		Spinner tarifas = oferta.findViewById(R.id.tarifas);
		// Óptima RPV: 5 x 70 = 350 with 15% for its value
		assertEquals(euros(297.5), texto(oferta, R.id.cuotavoz));
		// 5 lines with data reach the threshold: 5 x 163, under the cap of 5 x 280
		assertEquals(euros(815), texto(oferta, R.id.penalizacion));
		tarifas.setSelection(1);
		// Spinner selections are handled through the main looper, so it is idled before the fees
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Rate 1 drops the discount: 5 x 70 = 350.
		assertEquals(euros(350), texto(oferta, R.id.cuotavoz));
		tarifas.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Preaprobadas: 15% gives 59.5 a line, rounded to 60
		assertEquals(euros(300), texto(oferta, R.id.cuotavoz));
		((Spinner) oferta.findViewById(R.id.tipocliente)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(euros(0), texto(oferta, R.id.penalizacion));
	}
}
