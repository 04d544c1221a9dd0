/*
 * Keeps the local campaign tables in step with the server and answers questions about them through
 * the content resolver. descargaCampanyas turns the server's JSON reply into rows and replaces the
 * Campanya table. getCampanyas and getCampanyasOrange read those rows back, and getCampanyasOrange
 * filters them by fide, client membership and user. The membership checks query the link tables
 * CampanyaCliente, CampanyaEvento and CampanyaOp, and muestraCampanyas uses estaEnCampanya to
 * build one checkbox per campaign. Apart from the lazily created single instance there is no
 * state, so each call reads the database afresh.
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bridatec.gestioncomercialdho.database.CampanyaBean;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.modelo.Campanya;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GestorCampanyas {
	private static GestorCampanyas _instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GestorCampanyas getInstance() {
		if (_instance == null)
			_instance = new GestorCampanyas();
		return _instance;
	}

	/** descarga campañas del servidor **/
	public void descargaCampanyas(Context ctx) {
		String res = Webservices.getCampanyas(ctx);
		if ((res != null) && (res.length() != 0))
			try {
				JSONObject ret = new JSONObject(res);
				JSONArray jcampanyas = ret.getJSONArray("campanyas");
				// There is one row per JSON campaign, at the same index. An empty "campanyas"
				// array still clears the table below and inserts nothing, while a missing key
				// throws before anything is deleted.
				ContentValues[] contentValues = new ContentValues[jcampanyas
						.length()];

				JSONObject jcampanya;
				Campanya c;

				for (int i = 0; i < jcampanyas.length(); i++) {
					jcampanya = jcampanyas.getJSONObject(i);
					c = Campanya.parseJSON(jcampanya);

					contentValues[i] = new ContentValues();
					contentValues[i].clear();
					// The server id goes into idservidor, the column that getMotivosRechazo
					// matches campaign ids against.
					contentValues[i].put("idservidor",
							c.getId());
					contentValues[i].put("nombre",
							c.getNombre());
					contentValues[i].put("tipo", c.getTipo());
					contentValues[i].put("estatica",
							c.getEstatica());
					contentValues[i].put("productos",
							c.getProductosAsString());
					contentValues[i].put("motivos_rechazo",
							c.getMotivosRechazo());
					contentValues[i].put("fide", c.getFide());
					contentValues[i].put("idusuario",
							c.getIdusuario());

				}

				// The local campaign table is emptied only once the whole reply has been read, so a
				// null, empty or unparsable reply keeps the campaigns already stored.
				ctx.getContentResolver().delete(Contract.Campanya.contentUri, null,
						null);
				ctx.getContentResolver().bulkInsert(
						Contract.Campanya.contentUri, contentValues);
			} catch (Exception e) {
				// Any failure, from parsing or from the provider, is only logged, and the caller
				// gets no signal.
				Log.w("descarga campantas", e.toString());
			}
	}

	/** devuelve todas las campañas totales **/
	public ArrayList<Campanya> getCampanyas(Context ctx) {
		ArrayList<Campanya> filtrado = new ArrayList<Campanya>();
		Campanya x;

		Cursor c = ctx.getContentResolver().query(Contract.Campanya.contentUri,
				null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				x = CampanyaBean.cargaDeCursor(c);
				filtrado.add(x);
				c.moveToNext();
			}
		}
		c.close();

		return filtrado;
	}

	/**
	 * True when at least one CampanyaCliente row links the client's server id with the campaign's
	 * server id; duplicate rows change nothing.
	 */
	public boolean isClienteEnCampanya(Context ctx, Cliente cli, Campanya x) {
		boolean ret;
		Cursor c = ctx.getContentResolver().query(
				Contract.CampanyaCliente.contentUri, null,// projection
				"idcliente=" + cli.getIdservidor()
						+ " AND idcampanya="
						+ x.getId_servidor(), null, null);
		ret = c.getCount() > 0;
		c.close();
		return ret;
	}

	/**
	 * devuelve las campañas filtradas por fide
	 */
	public ArrayList<Campanya> getCampanyasOrange(Context ctx, int fide,
			Cliente cli) {
		ArrayList<Campanya> filtrado = new ArrayList<Campanya>();
		Campanya x;

		Cursor c = ctx.getContentResolver().query(Contract.Campanya.contentUri,
				null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				x = CampanyaBean.cargaDeCursor(c);
				// The cursor moves on before the filters, so each continue below goes to the next
				// row instead of repeating this one.
				c.moveToNext();
				// filtro 1 : si la oportunidad es de fide y estamos en una
				// visita solo mostrar los que
				// debe hacer el cliente
				if ((fide == 1)
						&& ((cli == null) || (!isClienteEnCampanya(ctx, cli, x))))
					continue;

				// Example: fide 1 with cli null skips every row and returns an empty list. With
				// fide 0 the membership check is skipped, and only campaigns whose fide is 0 pass
				// here.
				if (x.getFide() != fide)
					continue;

				// Campaigns with idusuario above 0 are always dropped. With fide 1, a client in
				// campaigns A (idusuario 0) and B (idusuario 5), both fide 1, gets only A.
				if (x.getIdusuario() > 0)
					continue;
				filtrado.add(x);
			}
		}
		c.close();

		return filtrado;
	}

	public boolean estaEnCampanyaEvento(Context ctx, int idEvento, int id) {
		boolean ret;
		Cursor c = ctx.getContentResolver().query(
				Contract.CampanyaEvento.contentUri, null,// projection
				"idevento=" + idEvento + " AND idcampanya=" + id, null,
				null);
		ret = c.getCount() > 0;
		c.close();
		return ret;
	}

	/**
	 * Opportunity id, campaign id and type must all match, so the same ids under another campaign
	 * type give false; the type is passed as a bound argument.
	 */
	public boolean estaEnCampanya(Context ctx, int id_servidor, int idcampanya,
			String tipo) {
		boolean ret;
		Cursor c = ctx.getContentResolver().query(
				Contract.CampanyaOp.contentUri, null,// projection
				"idoportunidad=" + id_servidor + " AND idcampanya=" + idcampanya
						+ " AND tipo=?",
				new String[] { String.valueOf(tipo) }, null);
		ret = c.getCount() > 0;
		c.close();
		return ret;
	}

	/**
	 * Fills the campaign area of OpAdsl, OpRenove, OpReposicionamiento, OpDescuento and OpMejora: one
	 * CheckBox per campaign, tagged with it, labelled "[tipo] nombre" and checked when the opportunity
	 * (its server id, 0 for a new one) is in it. Static campaigns, and DHO campaigns without product 6,
	 * are shown but disabled; their checked state is still read and sent at save time.
	 */
	public void muestraCampanyas(Context ctx, LinearLayout zona, ArrayList<Campanya> campanyas, int idOportunidad) {
		for (Campanya c : campanyas) {
			CheckBox ctemp = new CheckBox(ctx);
			ctemp.setTag(c);
			ctemp.setText("[" + c.getTipo() + "] " + c.getNombre());
			ctemp.setChecked(idOportunidad > 0 && estaEnCampanya(ctx, idOportunidad, c.getId_servidor(), c.getTipo()));
			// Example: estatica 0 and tipo "DHO" with product 6 gives an enabled box. The same
			// campaign without product 6, or any campaign with estatica 1, gives a disabled one.
			ctemp.setEnabled(c.getEstatica() <= 0 && !(c.getTipo().equals("DHO") && !c.tieneProducto(6)));
			zona.addView(ctemp);
		}
	}

	/**
	 * Only the CampanyaOp link rows are removed; the campaigns themselves stay.
	 */
	public void limpiaCampanyas(Context ctx) {
		ctx.getContentResolver().delete(Contract.CampanyaOp.contentUri, null,
				null);
	}

	/**
	 * For each campaign linked to the client, parses that campaign's motivos_rechazo JSON object
	 * and merges its key/value pairs into one object. A repeated key keeps the value from the
	 * campaign read last: {"1":"a"} then {"1":"b","2":"c"} gives {"1":"b","2":"c"}.
	 */
	public JSONObject getMotivosRechazo(int cliente, Context ctx) {
		JSONObject motivos = new JSONObject();
		Cursor c = ctx.getContentResolver().query(
				Contract.CampanyaCliente.contentUri, null,// projection
				"idcliente=" + cliente, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				int campa = c.getInt(c
						.getColumnIndexOrThrow("idcampanya"));

				Cursor c2 = ctx.getContentResolver().query(
						Contract.Campanya.contentUri, null,// projection
						"idservidor=" + campa, null, null);
				if (c2.getCount() > 0) {
					c2.moveToFirst();
					while (c2.isAfterLast() == false) {
						String json = c2
								.getString(c2
										.getColumnIndexOrThrow("motivos_rechazo"));

						// A text that is not a JSON object, or a value that is not a string, only
						// prints a stack trace; keys merged before the failure stay in the result.
						try {
							JSONObject temp = new JSONObject(json);
							Iterator<String> keys = temp.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = (String) temp.get(key);
								motivos.put(key, value);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						c2.moveToNext();
					}
				}
				c2.close();
				c.moveToNext();
			}
		}
		c.close();
		return motivos;
	}
}
