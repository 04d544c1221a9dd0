/*
 * Sets the device's last network location, opens the map from menu cell 2, and checks the osmdroid
 * markers, the client list ordered by distance, the action-bar search that filters both, and the
 * visits started from a list row or a marker. The helpers find the marker overlay among the map's
 * overlays and search the window's whole view tree for the SearchView. They also read a row's name
 * by building that row's view from the adapter, so rows off screen can be read too.
 */
package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The map (menu "Mapa"): the clients with coordinates as markers, the list by distance, search. */
public class MapaTest extends ConServidor {

	/**
	 * Returns the first ItemizedOverlayWithFocus on the map view, or null if there is none. The
	 * cast is unchecked because the overlay list is typed as plain Overlay.
	 */
	@SuppressWarnings("unchecked")
	private static ItemizedOverlayWithFocus<OverlayItem> marcadores(MapaOSM mapa) {
		for (Overlay o : ((MapView) mapa.findViewById(R.id.openmapview)).getOverlays())
			if (o instanceof ItemizedOverlayWithFocus)
				return (ItemizedOverlayWithFocus<OverlayItem>) o;
		return null;
	}

	/** The action bar's search view, as the menu put it there. */
	private static SearchView buscador(View v) {
		if (v instanceof SearchView)
			return (SearchView) v;
		// Depth-first over the children. A matching branch is searched twice, once to test it and
		// once to return the view.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (buscador(((ViewGroup) v).getChildAt(i)) != null)
				return buscador(((ViewGroup) v).getChildAt(i));
		return null;
	}

	private static String fila(ListView lista, int i) {
		return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.firstLine2)).getText().toString();
	}

	@Test
	public void marcadoresListaPorDistanciaBusquedaYVisita() throws Exception {
		MenuPrincipal menu = entra();
		// The phone's last network fix, at client 2's door.
		Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
		aqui.setLatitude(40.5475);
		aqui.setLongitude(-3.642);
		// The location must be in place before the map opens, because it is the origin for the
		// distances shown.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, aqui);
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		MapaOSM mapa = siguiente(menu, MapaOSM.class);
		ShadowActivity sombra = shadowOf((Activity) mapa);

		// Three markers are drawn, while the list, which fills later, must reach five rows.
		assertEquals(3, marcadores(mapa).size());
		ListView lista = mapa.findViewById(R.id.listview);
		// The adapter appears after the activity starts, so the test waits for it and its five
		// rows.
		espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 5);
		assertEquals("Talleres Gómez", fila(lista, 0));
		assertEquals("Panadería La Espiga", fila(lista, 1));
		// Distances are shown with one decimal and the unit "kms".
		assertEquals("15.4 kms", ((TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.distanceLine)).getText().toString());

		SearchView buscar = buscador(mapa.getWindow().getDecorView());
		buscar.setQuery("rosas", false);
		// The query "rosas" cuts both the list and the markers down to one client.
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("Floristería Las Rosas", fila(lista, 0));
		assertEquals(1, marcadores(mapa).size());

		lista.getAdapter().getView(0, null, lista).performClick();
		Intent visita = sombra.getNextStartedActivity();
		assertEquals(Visita.class.getName(), visita.getComponent().getClassName());
		// The row starts Visita for client 10, whose screen has no spinProdMaximoOfrecido.
		assertEquals(10, visita.getIntExtra("cliente", 0));
		Visita capta = Robolectric.buildActivity(Visita.class, visita).setup().get();
		assertEquals("Floristería Las Rosas", ((TextView) capta.findViewById(R.id.nombrecliente)).getText().toString());
		assertNull(capta.findViewById(R.id.spinProdMaximoOfrecido));

		// Clearing the query brings the markers back, and tapping the first one opens the visit
		// for client 2.
		buscar.setQuery("", false);
		mapa.onItemSingleTapUp(0, marcadores(mapa).getItem(0));
		visita = sombra.getNextStartedActivity();
		assertEquals(Visita.class.getName(), visita.getComponent().getClassName());
		assertEquals(2, visita.getIntExtra("cliente", 0));
	}
}
