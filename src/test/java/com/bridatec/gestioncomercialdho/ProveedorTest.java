/*
 * Exercises ClienteProvider through the application's ContentResolver on the clients URI. The
 * tests cover bulk and single inserts, updates and deletes addressed by table or by row URI, the
 * default sort order, and the MIME types for directory and item. The counts assume the table holds
 * only the rows each test inserts.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ClienteProvider, as the manifest registers it, on the clients table. */
@RunWith(RobolectricTestRunner.class)
public class ProveedorTest {

	/**
	 * The authority is the one the provider is registered under.
	 */
	private static final Uri CLIENTES = Uri.parse("content://com.bridatec.gestioncomercialdhoauthority/clientes");
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private static ContentValues cliente(String nombre) {
		ContentValues v = new ContentValues();
		v.put("nombre", nombre);
		v.put("localidad", "Madrid");
		return v;
	}

	/**
	 * Joins the "nombre" values in cursor order, separated by spaces.
	 */
	private String nombres(Uri uri, String orden) {
		StringBuilder s = new StringBuilder();
		try (Cursor c = cr.query(uri, null, null, null, orden)) {
			while (c.moveToNext()) s.append(c.getString(c.getColumnIndex("nombre"))).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void porTablaYPorFila() {
		assertEquals(3, cr.bulkInsert(CLIENTES, new ContentValues[] {cliente("Carla"), cliente("Ana"), cliente("Bea")}));
		// insert returns the new row's URI, which addresses that row alone.
		Uri fila = cr.insert(CLIENTES, cliente("Dani"));
		assertEquals("Dani", nombres(fila, null));
		ContentValues cambio = new ContentValues();
		cambio.put("localidad", "Soria");
		// On a row URI, the selection is combined with the row id: Dani is not Ana, so nothing
		// changes.
		assertEquals(0, cr.update(fila, cambio, "nombre=?", new String[] {"Ana"}));
		assertEquals(1, cr.update(fila, cambio, null, null));
		// Ana and Bea plus Dani give three rows in Soria.
		assertEquals(2, cr.update(CLIENTES, cambio, "nombre IN (?,?)", new String[] {"Ana", "Bea"}));
		try (Cursor c = cr.query(CLIENTES, null, "localidad=?", new String[] {"Soria"}, null)) {
			assertEquals(3, c.getCount());
		}
		assertEquals(1, cr.delete(fila, null, null));
		assertEquals(1, cr.delete(CLIENTES, "nombre=?", new String[] {"Bea"}));
		// Dani and Bea are gone; the default order sorts by name.
		assertEquals("Ana Carla", nombres(CLIENTES, null));
	}

	@Test
	public void ordenPorDefectoYTipos() {
		cr.bulkInsert(CLIENTES, new ContentValues[] {cliente("Carla"), cliente("Ana"), cliente("Bea")});
		assertEquals("Ana Bea Carla", nombres(CLIENTES, null));
		assertEquals("Carla Bea Ana", nombres(CLIENTES, "nombre DESC"));
		assertEquals("vnd.android.cursor.dir/vnd.com.bridatec.gestioncomercialdhoauthority.provider.clientes", cr.getType(CLIENTES));
		assertEquals("vnd.android.cursor.item/vnd.com.bridatec.gestioncomercialdhoauthority.provider.clientes", cr.getType(Uri.withAppendedPath(CLIENTES, "1")));
	}
}
