/*
 * Downloads the general file list into the Fichero table and fetches a per-file token.
 * descargaFicheros gathers every page in memory first and only then replaces the rows whose
 * idcliente is null, so rows with a client id are left alone. getToken returns the server's token
 * or null.
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.modelo.Fichero;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GestorFicheros {
	private static GestorFicheros _instance;
	
	public static GestorFicheros getInstance() {
		if (_instance == null) _instance = new GestorFicheros();
		return _instance;
	}
	
	
	/** descarga los ficheros del servidor **/
	public void descargaFicheros(Context ctx) {
		int offset = 0;
		int limit = 100;
		boolean terminar = false;
		// Rows from all pages wait here; a JSON error returns before the delete below, keeping the
		// stored list.
		List<ContentValues> pendientes = new ArrayList<ContentValues>();
		
		while (terminar==false) {
			String res = Webservices.getFicheros(ctx, offset, limit);
			// break, unlike return, still runs the replace below with the pages gathered so far,
			// so a null first reply empties the general rows.
			if ((res == null) || (res.length() == 0)) break;
			try {
				JSONObject ret = new JSONObject(res);
				JSONArray jficheros = ret.getJSONArray("ficheros");
				ContentValues[] contentValues = new ContentValues[jficheros.length()];
				
				JSONObject jfichero;
				Fichero o;
				
				for (int i = 0; i < jficheros.length(); i++) {
					jfichero = jficheros.getJSONObject(i);
					o = Fichero.parseJSON(jfichero);
						
					contentValues[i] = new ContentValues();
					contentValues[i].clear();
					contentValues[i].put("_id", o.getId());
					contentValues[i].put("idservidor", o.getIdservidor());
					contentValues[i].put("nombre", o.getNombre());
					contentValues[i].put("mime", o.getMime());
					contentValues[i].put("descripcion", o.getDescripcion());
					// A null idcliente marks the row as part of the general list, which is what
					// the next download's delete selects.
					contentValues[i].putNull("idcliente");
				}
				
				for (ContentValues cv : contentValues) pendientes.add(cv);
				if (jficheros.length() < limit) terminar = true;
				offset+=limit;

			} catch (JSONException e) {
				Log.w("Excepcion ", e.toString());
				return;
			}
		}
		
		ctx.getContentResolver().delete(Contract.Fichero.contentUri, "idcliente is null", null);
		ctx.getContentResolver().bulkInsert(Contract.Fichero.contentUri, pendientes.toArray(new ContentValues[0]));
	}
	

	/** obtiene el token del documento pedido por el id**/
	public String getToken(int id, Context ctx) {
		String token = null;
		
		String res = Webservices.getToken(id, ctx);
		if ((res != null) && (res.length() != 0))
			try {
				JSONObject ret = new JSONObject(res);
				// A reply without "token" is logged and null is returned.
				token = ret.getString("token");
			} catch (JSONException e) {
				Log.w("Excepcion ", e.toString());
			}
		
		return token;
	}
	
	/**
	 * Removes every file row, client-specific ones included.
	 */
	public void limpiaFicheros(Context ctx) {
		ctx.getContentResolver().delete(Contract.Fichero.contentUri, null, null);
	}
}
