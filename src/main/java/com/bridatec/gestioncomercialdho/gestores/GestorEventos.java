/*
 * Mirrors the server's event list into the Evento and CampanyaEvento tables and reads events back
 * by date, client or id. descargaEventos pages through the server 100 events at a time, appending
 * each page and its campaign links. salvaVisita and the four check-in/check-out methods each call
 * one web service. When the reply's "resultado" is true, they run a full descargaEventos before
 * returning, so the local tables reflect the change. The check methods return "ok" on success, the
 * server's "mensaje" on refusal, or "error" otherwise.
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.database.EventoBean;
import com.bridatec.gestioncomercialdho.modelo.Evento;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GestorEventos {

	private int idcalendario;
	private static GestorEventos _instance;
	
	public static GestorEventos getInstance() {
		if (_instance == null) _instance = new GestorEventos();
		return _instance;
	}
	
	public void descargaEventos(Context ctx) {
		boolean terminar = false;
		int offset = 0;
		// limit is both the page size asked for and the end test. 250 events give pages of 100,
		// 100 and 50, and the short third page stops the loop. Exactly 200 events need a third
		// request, at offset 200, whose empty page ends it.
		int limit = 100;
		
		while (terminar==false) {
			String res = Webservices.getEventos(ctx, offset, limit);
			// A null or empty reply ends paging without an exception and without clearing
			// anything.
			if ((res == null) || (res.length() == 0)) break;
			try {
				JSONObject ret = new JSONObject(res);
				JSONArray jeventos = ret.getJSONArray("eventos");
				// Both tables are cleared once, when the first page has been read, so a null, empty
				// or unparsable first reply keeps the events already stored. Each page is then
				// appended, so a failed page keeps the pages already stored.
				if (offset == 0) {
					ctx.getContentResolver().delete(Contract.Evento.contentUri, null, null);
					ctx.getContentResolver().delete(Contract.CampanyaEvento.contentUri, null, null);
				}
				ContentValues[] contentValues = new ContentValues[jeventos.length()];

				JSONObject jevento;
				Evento c;

				for (int i = 0; i < jeventos.length(); i++) {
					jevento = jeventos.getJSONObject(i);
					c = Evento.parseJSON(jevento);

					contentValues[i] = new ContentValues();
					contentValues[i].clear();
					// The server id is stored both as idservidor and as _id, so getEventoById and
					// eliminarVisita, which match _id, take server ids.
					contentValues[i].put("idservidor", c.getId());
					contentValues[i].put("descripcion", c.getDescripcion());
					contentValues[i].put("duracion", c.getDuracion());
					contentValues[i].put("fecha", c.getFecha());
					contentValues[i].put("hora", c.getHora());
					contentValues[i].put("allDay", c.isAllDay());
					contentValues[i].put("_id", c.getId());
					contentValues[i].put("idcliente", c.getIdcliente());
					contentValues[i].put("idmotivoevento", c.getIdMotivoEvento());
					contentValues[i].put("idresultadoevento", c.getIdResultadoEvento());
					contentValues[i].put("personacontacto", c.getPersonacontacto());
					contentValues[i].put("idmotivorechazoevento", c.getIdMotivoRechazoEvento());
					contentValues[i].put("idtipoaccionevento", c.getIdTipoAccionEvento());
					
					// Campaign links are inserted one at a time as soon as they are read, before
					// the page's events are bulk-inserted.
					if (jevento.has("campanyas")) {
						JSONArray camps = jevento.getJSONArray("campanyas");
						for (int j = 0; j < camps.length(); j++) {
							JSONObject camp = camps.getJSONObject(j);
							int idCampanya = 0;
							try {
								// The part between the first and second underscore is parsed, so
								// "abc_42" gives 42. Text without an underscore, or with a
								// non-numeric part, leaves 0, and that link is skipped.
								idCampanya = Integer.parseInt(camp.getString("id_campanya").split("_")[1]);
							} catch(Exception e) {}

							if (idCampanya != 0) {
								ContentValues cj = new ContentValues();
								cj.put("idcampanya", idCampanya); 
								// The event id comes from the link's own id_evento, not from the
								// enclosing event.
								cj.put("idevento", camp.getInt("id_evento"));
								ctx.getContentResolver().insert(Contract.CampanyaEvento.contentUri, cj);
							}						
						}
					} else {
						// An event without a campanyas array is still stored; only a warning is
						// logged.
						Log.w("error", "la oportunidad "+c.getId()+" no tiene campañas");
					}

				}
				
				ctx.getContentResolver().bulkInsert(Contract.Evento.contentUri, contentValues);
				if (jeventos.length() < limit) terminar = true;
				offset+=limit;
			} catch (Exception e) {
				// Any exception stops paging. Rows from earlier pages stay, and the current page's
				// events are not bulk-inserted, though the links inserted so far remain.
				Log.w("Excepcion ", e.toString());
				terminar=true;
			}
		}
	}

	// constructor
	private GestorEventos() {
	}

	/**
	 * fecha is compared as text, so selectedGridDate must be written exactly as the server's dates
	 * were stored.
	 */
	public ArrayList<Evento> getEventos(Context ctx, String selectedGridDate) {
		ArrayList<Evento> eventos = new ArrayList<Evento>();
		Evento c;

		Cursor cu = ctx.getContentResolver().query(Contract.Evento.contentUri,
				null, "fecha=?", new String[] { String.valueOf(selectedGridDate) },
				null);
		if (cu.getCount() > 0) {
			cu.moveToFirst();
			while (cu.isAfterLast()==false) {
				c = EventoBean.cargaDeCursor(cu);
				eventos.add(c);
				cu.moveToNext();
			}
		}

		cu.close();
		return eventos;
	}
	
	public ArrayList<Evento> getEventosByCliente(Context ctx, int cliente) {
		ArrayList<Evento> eventos = new ArrayList<Evento>();
		Evento c;

		Cursor cu = ctx.getContentResolver().query(Contract.Evento.contentUri,
				null, "idcliente=" + cliente, null,
				null);
		if (cu.getCount() > 0) {
			cu.moveToFirst();
			while (cu.isAfterLast()==false) {
				c = EventoBean.cargaDeCursor(cu);
				eventos.add(c);
				cu.moveToNext();
			}
		}

		cu.close();
		return eventos;
	}
	/**
	 * Runs the same query as getEventos, but only checks whether any row matches.
	 */
	public boolean hayEventos(Context ctx, String selectedGridDate) {
		boolean hay = false;

		Cursor cu = ctx.getContentResolver().query(Contract.Evento.contentUri,
				null, "fecha=?", new String[] { String.valueOf(selectedGridDate) },
				null);
		if (cu.getCount() > 0) hay=true;
		cu.close();

		return hay;
	}
	
	/**
	 * Returns null when no row has this _id.
	 */
	public Evento getEventoById(Context ctx, int visita) {
		Evento eve = null;

		Cursor c = ctx.getContentResolver().query(Contract.Evento.contentUri, null,
			"_id=" + visita, null, null);
		if (c.getCount() > 0)  {
			if (c.moveToFirst()) {

				eve = EventoBean.cargaDeCursor(c);
			}
		}
		c.close();

		return eve;
	}
	
	/**
	 * Only the local Evento row is removed; its CampanyaEvento links and the server copy are
	 * untouched.
	 */
	public void eliminarVisita(Context ctx, int visita) {
		ctx.getContentResolver().delete(Contract.Evento.contentUri, "_id=" + visita, null);
	}

	/**
	 * Returns true only when the server answers "resultado" true. The caller then waits for the
	 * whole re-download, which takes several requests when there are many events.
	 */
	public boolean salvaVisita(Context ctx, int id_cliente, int id_evento,
                               String fecha, String hora, boolean todoeldia, String obs,
                               boolean notificacliente, String motivoContacto, String personaContacto) {
		boolean ok = false;

		String res = Webservices.salvaVisita(id_cliente, id_evento, fecha, hora, todoeldia, 
				obs, notificacliente, ctx, motivoContacto, personaContacto);

		if ((res != null) && (res.length() != 0))
			try {
				JSONObject ret = new JSONObject(res);
				// A reply without "resultado" throws JSONException, which is logged, and false is
				// returned.
				if (ret.getBoolean("resultado")) {
					// una vez salvada la visita, volvemos a descargar
					// los eventos
					GestorEventos ge = GestorEventos.getInstance();
					ge.descargaEventos(ctx);
					ok = true;
				}
			} catch (JSONException e) {
				Log.w("Excepcion ", e.toString());
			}

		return ok;
	}

    /**
     * A null, empty or unparsable reply, or a refusal without "mensaje", leaves "error".
     */
    public String checkin(int idevento, double latitud, double longitud, Context context) {
        String resultado = "error";

        String res = Webservices.checkin(idevento, latitud, longitud, context);
        if ((res != null) && (res.length() != 0))
            try {
                JSONObject ret = new JSONObject(res);
                if (ret.getBoolean("resultado")) {
                    // una vez salvada la visita, volvemos a descargar
                    // los eventos
                    GestorEventos ge = GestorEventos.getInstance();
                    ge.descargaEventos(context);
                    resultado = "ok";
                }
                else {
                    if (ret.has("mensaje")) resultado = ret.getString("mensaje");
                }
            } catch (JSONException e) {
                Log.w("Excepcion ", e.toString());
            }

        return resultado;
    }

    public String checkout(int idevento, Context context) {
        String resultado = "error";

        String res = Webservices.checkout(idevento, context);
        if ((res != null) && (res.length() != 0))
            try {
                JSONObject ret = new JSONObject(res);
                if (ret.getBoolean("resultado")) {
                    // una vez salvada la visita, volvemos a descargar
                    // los eventos
                    GestorEventos ge = GestorEventos.getInstance();
                    ge.descargaEventos(context);
                    resultado="ok";
                }
                else {
                    if (ret.has("mensaje")) resultado = ret.getString("mensaje");
                }
            } catch (JSONException e) {
                Log.w("Excepcion ", e.toString());
            }

        return resultado;
    }

    /**
     * Same flow as checkin, but the visit is identified by client id instead of event id.
     */
    public String checkincliente(int idcliente, double latitud, double longitud, Context context) {
        String resultado = "error";

        String res = Webservices.checkincliente(idcliente, latitud, longitud, context);
        if ((res != null) && (res.length() != 0))
            try {
                JSONObject ret = new JSONObject(res);
                if (ret.getBoolean("resultado")) {
                    // una vez salvada la visita, volvemos a descargar
                    // los eventos
                    GestorEventos ge = GestorEventos.getInstance();
                    ge.descargaEventos(context);
                    resultado = "ok";
                }
                else {
                    if (ret.has("mensaje")) resultado = ret.getString("mensaje");
                }
            } catch (JSONException e) {
                Log.w("Excepcion ", e.toString());
            }

        return resultado;
    }

    public String checkoutcliente(int idcliente, Context context) {
        String resultado = "error";

        String res = Webservices.checkoutcliente(idcliente, context);
        if ((res != null) && (res.length() != 0))
            try {
                JSONObject ret = new JSONObject(res);
                if (ret.getBoolean("resultado")) {
                    // una vez salvada la visita, volvemos a descargar
                    // los eventos
                    GestorEventos ge = GestorEventos.getInstance();
                    ge.descargaEventos(context);
                    // On success the result is "ok" followed by the server's event id, so 57 gives
                    // "ok57". If idevento is missing, the re-download has already run but "error"
                    // is returned.
                    resultado="ok" + ret.getString("idevento");
                }
                else {
                    if (ret.has("mensaje")) resultado = ret.getString("mensaje");
                }
            } catch (JSONException e) {
                Log.w("Excepcion ", e.toString());
            }

        return resultado;
    }

	/**
	 * Only Evento is cleared; CampanyaEvento rows stay until the next descargaEventos.
	 */
	public void limpiaEventos(Context ctx) {
		ctx.getContentResolver().delete(Contract.Evento.contentUri, null, null);
	}
}
