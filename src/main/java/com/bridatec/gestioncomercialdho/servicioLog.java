package com.bridatec.gestioncomercialdho;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.database.PosicionBean;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Posicion;

import java.util.ArrayList;

/**
 * Servicio en segundo plano que guarda en la tabla posiciones cada posicion que dan los
 * proveedores GPS y de red del LocationManager, y envia al servidor las que aun no se han
 * notificado (notificado=0), marcandolas despues con la hora del envio.
 */
public class servicioLog extends Service implements LocationListener {

	/**Tiempo minimo entre posiciones, en milisegundos*/
	private static final long TIEMPO = 60000;
	/**Distancia minima entre posiciones, en metros*/
	private static final float DISTANCIA = 50;

	private LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Un proveedor que falte o sin permiso solo se salta a si mismo
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				locationManager.requestLocationUpdates(provider, TIEMPO, DISTANCIA, this);
			} catch (Exception ex) {
				Log.w("servicioLog", provider + ": " + ex.toString());
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		ContentValues cv = new ContentValues();
		cv.put(Contract.Posicion.LATITUD, location.getLatitude());
		cv.put(Contract.Posicion.LONGITUD, location.getLongitude());
		cv.put(Contract.Posicion.PRECISION, (int) location.getAccuracy());
		cv.put(Contract.Posicion.FECHA, System.currentTimeMillis());
		cv.put(Contract.Posicion.NOTIFICADO, 0);
		cv.put(Contract.Posicion.PROVIDER, location.getProvider());
		getContentResolver().insert(Contract.Posicion.contentUri, cv);
		enviaPendientes();
	}

	/**
	 * Envia las posiciones no notificadas y, si el servidor las acepta, las marca como notificadas.
	 * Si el envio falla quedan pendientes para la siguiente posicion.
	 */
	private void enviaPendientes() {
		ArrayList<Posicion> lista = new ArrayList<Posicion>();
		Cursor c = getContentResolver().query(Contract.Posicion.contentUri, null,
				Contract.Posicion.NOTIFICADO + "=?", new String[] {"0"}, null);
		while (c.moveToNext())
			lista.add(PosicionBean.cargaDeCursor(c));
		c.close();
		if (lista.size() > 0 && GestorUsuario.getInstance().enviaPosiciones(lista, this)) {
			ContentValues cv = new ContentValues();
			cv.put(Contract.Posicion.NOTIFICADO, System.currentTimeMillis());
			for (Posicion p : lista)
				getContentResolver().update(Contract.Posicion.contentUri, cv, "_id=?", new String[] {String.valueOf(p.getId())});
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
