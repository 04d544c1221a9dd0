/*
 * Keeps a local copy of the client list in step with a remote service and serves reads and edits
 * of it through the app's content provider. The two download methods page through the service 50
 * records at a time, turn each JSON client into a row, and bulk-insert it, together with its
 * lines, files and campaign links for the full download. The other methods read clients and lines
 * back as model objects, or write user edits, positions and new clients to the same tables.
 * Updates match rows on "idservidor", the same value that new clients also store as "_id".
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bridatec.gestioncomercialdho.database.ClienteBean;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.database.LineaBean;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Linea;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance reached through getInstance(); it keeps no state besides that instance,
 * so every method works only through the Context it is given.
 */
public class GestorClientes {
	/**
	 * Returns the instance of this singleton.
	 */

	public static GestorClientes getInstance() {
		// The instance is created lazily on first request and reused afterwards.
		if (_instance == null)
			_instance = new GestorClientes();
		return _instance;
	}
	/**
	 * Full download: wipes the local client, line, client-file and client-campaign data, then
	 * rebuilds them from the service page by page.
	 */
	public void descargaClientes(Context ctx)
	{
		// inicio is the offset of the next page and tope its size; with 120 clients the offsets
		// are 0, 50 and 100, and the third page returns 20 records, fewer than 50, so the loop
		// ends.
		int inicio=0;
		int tope=50;
		String res;
		boolean terminar=false;
		JSONObject ret;
		// The deletes run before the first request, so the tables are already empty if the service
		// returns nothing or the first page fails to parse.
		ctx.getContentResolver().delete(Contract.Cliente.contentUri, null, null);
		ctx.getContentResolver().delete(Contract.Linea.contentUri, null, null);
		// Only file rows tied to a client are removed; rows with a null idcliente stay.
		ctx.getContentResolver().delete(Contract.Fichero.contentUri, "idcliente is not null",null);
		ctx.getContentResolver().delete(Contract.CampanyaCliente.contentUri,null,null);
		while(!terminar)
		{
			res=Webservices.getClientes(ctx, inicio, tope);
			// A null or empty response ends the loop, as does a page shorter than tope or a JSON
			// error.
			if (res!=null && res.length()!=0) {
				try {
					ret=new JSONObject(res);
					JSONArray jclientes=ret.getJSONArray("clientes");
					// One slot per client in this page; the whole page goes in a single bulkInsert
					// after the loop.
					ContentValues[] contentValues=new ContentValues[jclientes.length()];
					for (int i =0; i<jclientes.length(); i++) {
						JSONObject jcliente=jclientes.getJSONObject(i);
						Cliente c=Cliente.parseJSON(jcliente);
						contentValues[i]=new ContentValues();
						contentValues[i].clear();

						contentValues[i].put("idservidor", c.getIdservidor());

						contentValues[i].put("contacto", c.getContacto());
						contentValues[i].put("formularios", c.getFormularios());
						// Text fields are skipped when null or when they hold the literal text
						// "null", so the column stays unset in the row.
						if (c.getCp() != null && !c.getCp().equals("null"))
							contentValues[i].put("cp", c.getCp());
						if (c.getDireccion() != null && !c.getDireccion().equals("null"))
							contentValues[i].put("direccion", c.getDireccion());
						if (c.getEmail() != null && !c.getEmail().equals("null"))
							contentValues[i].put("email", c.getEmail());
						if (c.getFechaaltaOrange() != null && !c.getFechaaltaOrange().equals("null"))
							contentValues[i].put("fechaaltaOrange", c.getFechaaltaOrange());
						if (c.getGestor() != null && !c.getGestor().equals("null")) {
							contentValues[i].put("gestor", c.getGestor());
						}
						contentValues[i].put("_id", c.getId());
						contentValues[i].put("idEstadoCliente", c.getIdEstadoCliente());
						contentValues[i].put("idFijoOtroOp", c.getIdFijoOtroOp());
						contentValues[i].put("idorigen", c.getIdOrigen());
						if (c.getObservaciones() != null && !c.getObservaciones().equals("null"))
							contentValues[i].put("observaciones", c.getObservaciones());
						contentValues[i].put("idProductoMaximo", c.getIdProductoMaximo());
						contentValues[i].put("idprovincia", c.getIdprovincia());
						contentValues[i].put("idTipoCentralita", c.getIdTipoCentralita());
						contentValues[i].put("idTipoClienteOrange", c.getIdTipoClienteOrange());
						contentValues[i].put("idTipoTarifa", c.getIdTipoTarifa());
						if (c.getIncorporacionCartera() != null && !c.getIncorporacionCartera().equals("null"))
							contentValues[i].put("incorporacionCartera", c.getIncorporacionCartera());
						contentValues[i].put("lactivas", c.getLactivas());
						contentValues[i].put("latitud", c.getLatitud());
						contentValues[i].put("lbaja", c.getLbaja());
						contentValues[i].put("lfijas", c.getLfijas());
						contentValues[i].put("lineas", c.getLineas());
						if (c.getLocalidad() != null && !c.getLocalidad().equals("null"))
							contentValues[i].put("localidad", c.getLocalidad());
						contentValues[i].put("longitud", c.getLongitud());
						contentValues[i].put("lsuspendidas", c.getLsuspendidas());
						if (c.getMovil1() != null && !c.getMovil1().equals("null"))
							contentValues[i].put("movil1", c.getMovil1());
						if (c.getMovil2() != null && !c.getMovil2().equals("null"))
							contentValues[i].put("movil2", c.getMovil2());
						contentValues[i].put("muxfin", c.getMuxfin());
						if (c.getNif() != null && !c.getNif().equals("null"))
							contentValues[i].put("nif", c.getNif());
						if (c.getNombre() != null && !c.getNombre().equals("null"))
							contentValues[i].put("nombre", c.getNombre());
						contentValues[i].put("puntos", c.getPuntos());
						if (c.getTel1() != null && !c.getTel1().equals("null"))
							contentValues[i].put("tel1", c.getTel1());
						if (c.getTel2() != null && !c.getTel2().equals("null"))
							contentValues[i].put("tel2", c.getTel2());
						if (c.getMovil1() != null && !c.getMovil1().equals("null"))
							contentValues[i].put("movil1", c.getMovil1());
						contentValues[i].put("ull", c.getUll());
						contentValues[i].put("opfijo",c.getOpfijo());
						contentValues[i].put("tipoacceso",c.getTipoacceso());
						// Rows from this download are marked with tipo 1; captured clients and
						// newly created ones get 0.
						contentValues[i].put("tipo", 1);
						contentValues[i].put("importe_penalizacion",c.getPenalizacion());
                        contentValues[i].put("fecha_fin_per_movil",c.getFechafinpermanencia_movil());
                        contentValues[i].put("fechaUltimaVisitaReportada",c.getFecha_ultima_visita_reportada());
						contentValues[i].put("fibra_orange",c.getFibra_orange());
						contentValues[i].put("fibra_neba",c.getFibra_neba());


						// getJSONArray throws if "lineas_app" or "ficheros_app" is missing, which
						// aborts the whole page through the catch below.
						JSONArray lineasapp=jcliente.getJSONArray("lineas_app");
						ContentValues[] contentValues2=new ContentValues[lineasapp.length()];
						for(int j=0; j<lineasapp.length(); j++)
						{
							JSONObject jli=lineasapp.getJSONObject(j);

							contentValues2[j]=new ContentValues();
							contentValues2[j].clear();
							// The service id fills both "_id" and "idservidor" of each line, and
							// the line is tied to the client's local id.
							contentValues2[j].put("_id",jli.getInt("id"));
							contentValues2[j].put("idservidor", jli.getInt("id"));
							contentValues2[j].put("idcliente",c.getId());
							contentValues2[j].put("numero", jli.getString("numero"));
						}
						// Lines and files are inserted per client, before the page's client batch,
						// so a JSON error later in the page leaves these rows stored while none of
						// that page's client rows are.
						if(lineasapp.length()>0)
							ctx.getContentResolver().bulkInsert(Contract.Linea.contentUri, contentValues2);

						JSONArray ficherosapp=jcliente.getJSONArray("ficheros_app");
						ContentValues[] contentValues3=new ContentValues[ficherosapp.length()];
						for(int j=0; j<ficherosapp.length(); j++)
						{
							JSONObject jli=ficherosapp.getJSONObject(j);
							contentValues3[j]=new ContentValues();
							contentValues3[j].clear();
							contentValues3[j].put("_id",jli.getInt("id"));
							contentValues3[j].put("idservidor", jli.getInt("id"));
							contentValues3[j].put("nombre",jli.getString("nombre"));
							contentValues3[j].put("mime", jli.getString("mime"));
							// The description joins the "tipo" and "detalle" values with a single
							// space.
							contentValues3[j].put("descripcion", jli.getString("tipo") + " " + jli.getString("detalle"));
							contentValues3[j].put("idcliente", c.getId());
							Log.w("ficheroapp", c.getNombre() + "->" + jli.getString("nombre") + "->" + jli.getInt("id"));
						}
						if(ficherosapp.length()>0)
							ctx.getContentResolver().bulkInsert(Contract.Fichero.contentUri, contentValues3);

						// The campaign list is optional; without it a warning is logged and the
						// client is still stored.
						if(jcliente.has("campanyas"))
						{
							JSONArray camps = jcliente.getJSONArray("campanyas");
							for (int j = 0; j < camps.length(); j++) {
								JSONObject camp = camps.getJSONObject(j);
								// idCampanya stays 0 when the id has no "_" part or the part is
								// not a number, and such entries are skipped.
								int idCampanya=0;
								try
								{
									// Campaign ids have the form "<prefix>_<number>"
									idCampanya=Integer.parseInt(camp.getString("id_campanya").split("_")[1]);
								}
								catch (Exception e){}
								if(idCampanya!=0) {
									ContentValues cj = new ContentValues();
									cj.put("idcampanya", idCampanya);
									// Campaign links use the client's idservidor, whereas lines
									// and files above use its local id.
									cj.put("idcliente", c.getIdservidor());
									ctx.getContentResolver().insert(Contract.CampanyaCliente.contentUri, cj);
								}
							}
						}
						else
						{
							Log.w("error", "la oportunidad " + c.getId() + " no tiene campa\u00f1as");
						}
					}

					ctx.getContentResolver().bulkInsert(Contract.Cliente.contentUri, contentValues);
					// A full page (exactly 50) always triggers one more request; with 100 clients
					// the third request returns an empty array, 0 is below 50, and the loop stops.
					if(jclientes.length()<tope)
						terminar=true;
					inicio+=tope;

				} catch (JSONException e) {

					Log.w("Excepcion ", e.toString());

				   terminar=true;
				}
			}
			else terminar=true;

		}

	}
	/**
	 * Downloads captured clients page by page, with the same paging and stop rules as
	 * descargaClientes, but without clearing any table first and adding more survey-style fields.
	 */
	public void descargaClientesCapta(Context ctx)
	{
		int inicio=0;
		int tope=50;
		String res;
		boolean terminar=false;
		JSONObject ret;

		while(!terminar)
		{
			res=Webservices.getClientesCapta(ctx, inicio, tope);
			if (res!=null && res.length()!=0) {
				try {
					ret=new JSONObject(res);
					JSONArray jclientes=ret.getJSONArray("clientes");

					for (int i =0; i<jclientes.length(); i++) {
						// Each client gets its own one-element batch, so a failing insert affects
						// only that client.
						ContentValues[] contentValues=new ContentValues[1];
						JSONObject jcliente=jclientes.getJSONObject(i);
						Cliente c=Cliente.parseJSON(jcliente);
						contentValues[0]=new ContentValues();
						contentValues[0].clear();

						contentValues[0].put("idservidor", c.getIdservidor());

						contentValues[0].put("contacto", c.getContacto());
						contentValues[0].put("contacto2", c.getContacto2());
						contentValues[0].put("formularios", c.getFormularios());
						if (c.getCp() != null && !c.getCp().equals("null"))
							contentValues[0].put("cp", c.getCp());
						if (c.getDireccion() != null && !c.getDireccion().equals("null"))
							contentValues[0].put("direccion", c.getDireccion());
						if (c.getFechaaltaOrange() != null && !c.getFechaaltaOrange().equals("null"))
							contentValues[0].put("fechaaltaOrange", c.getFechaaltaOrange());
						if (c.getGestor() != null && !c.getGestor().equals("null")) {
							contentValues[0].put("gestor", c.getGestor());
						}
						contentValues[0].put("_id", c.getId());
						contentValues[0].put("idEstadoCliente", c.getIdEstadoCliente());
						contentValues[0].put("idFijoOtroOp", c.getIdFijoOtroOp());
						contentValues[0].put("idProductoMaximo", c.getIdProductoMaximo());
						contentValues[0].put("idprovincia", c.getIdprovincia());
						contentValues[0].put("idTipoCentralita", c.getIdTipoCentralita());
						contentValues[0].put("idTipoClienteOrange", c.getIdTipoClienteOrange());
						contentValues[0].put("idTipoTarifa", c.getIdTipoTarifa());
						if (c.getIncorporacionCartera() != null && !c.getIncorporacionCartera().equals("null"))
							contentValues[0].put("incorporacionCartera", c.getIncorporacionCartera());
						contentValues[0].put("lactivas", c.getLactivas());
						contentValues[0].put("latitud", c.getLatitud());
						contentValues[0].put("lbaja", c.getLbaja());
						contentValues[0].put("lfijas", c.getLfijas());
						contentValues[0].put("lineas", c.getLineas());
						if (c.getLocalidad() != null && !c.getLocalidad().equals("null"))
							contentValues[0].put("localidad", c.getLocalidad());
						contentValues[0].put("longitud", c.getLongitud());
						contentValues[0].put("lsuspendidas", c.getLsuspendidas());
						if (c.getMovil1() != null && !c.getMovil1().equals("null"))
							contentValues[0].put("movil1", c.getMovil1());
						if (c.getMovil2() != null && !c.getMovil2().equals("null"))
							contentValues[0].put("movil2", c.getMovil2());
						contentValues[0].put("muxfin", c.getMuxfin());
						if (c.getNif() != null && !c.getNif().equals("null"))
							contentValues[0].put("nif", c.getNif());
						if (c.getNombre() != null && !c.getNombre().equals("null"))
							contentValues[0].put("nombre", c.getNombre());
						contentValues[0].put("puntos", c.getPuntos());
						if (c.getTel1() != null && !c.getTel1().equals("null"))
							contentValues[0].put("tel1", c.getTel1());
						if (c.getTel2() != null && !c.getTel2().equals("null"))
							contentValues[0].put("tel2", c.getTel2());
						if (c.getCargo1() != null && !c.getCargo1().equals("null"))
							contentValues[0].put("cargo1", c.getCargo1());
						if (c.getCargo2() != null && !c.getCargo2().equals("null"))
							contentValues[0].put("cargo2", c.getCargo2());
						if (c.getEmail() != null && !c.getEmail().equals("null"))
							contentValues[0].put("email", c.getEmail());
						if (c.getEmail2() != null && !c.getEmail2().equals("null"))
							contentValues[0].put("email2", c.getEmail2());
						if (c.getMovil1() != null && !c.getMovil1().equals("null"))
							contentValues[0].put("movil1", c.getMovil1());
						if (c.getObservaciones() != null && !c.getObservaciones().equals("null"))
							contentValues[0].put("observaciones", c.getObservaciones());
						contentValues[0].put("ull", c.getUll());
						contentValues[0].put("f4g", c.getF4g());
						// Captured clients are stored with tipo 0.
						contentValues[0].put("tipo", 0);
						contentValues[0].put("idorigen", c.getIdOrigen());
						contentValues[0].put("importe_penalizacion",c.getPenalizacion());
						contentValues[0].put("fecha_fin_per_movil",c.getFechafinpermanencia_movil());
						contentValues[0].put("fibra_orange",c.getFibra_orange());
						contentValues[0].put("fibra_neba",c.getFibra_neba());
						contentValues[0].put("id_sector",c.getId_sector());
						contentValues[0].put("num_empleados",c.getNum_empleados());
						contentValues[0].put("num_empleados_movilidad",c.getNum_empleados_movilidad());
						contentValues[0].put("id_operador_movil",c.getId_operador_movil());
						contentValues[0].put("num_lineas",c.getNum_lineas());
						contentValues[0].put("num_lineas_datos",c.getNum_lineas_datos());
						contentValues[0].put("num_lineas_roaming",c.getNum_lineas_roaming());
						contentValues[0].put("uso_apps",c.getUso_apps());
						contentValues[0].put("nombre_apps",c.getNombre_apps());
						contentValues[0].put("id_operador_fijo",c.getId_operador_fijo());
						contentValues[0].put("num_lineas_fijas",c.getNum_lineas_fijo());
						contentValues[0].put("num_extensiones",c.getNum_extensiones());
						contentValues[0].put("oficina_vodafone",c.getOficina_vodafone());
						contentValues[0].put("multisede",c.getMultisede());
						contentValues[0].put("centralita",c.getCentralita());
						contentValues[0].put("idTipoCentralita",c.getIdTipoCentralita());
						contentValues[0].put("permanencia",c.getPermencia());
						contentValues[0].put("fecha_fin_per_fijo",c.getFechafinpermanencia_fijo());
						contentValues[0].put("fecha_fin_per_movil",c.getFechafinpermanencia_movil());

						// Insert errors are printed and the loop moves on to the next client; only
						// JSON errors end the download.
						try {
							ctx.getContentResolver().bulkInsert(Contract.Cliente.contentUri, contentValues);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// Same stop test as the full download: a page under 50 records is the last
					// one.
					if(jclientes.length()<tope)
						terminar=true;
					inicio+=tope;

				} catch (JSONException e) {

					Log.w("Excepcion ", e.toString());
					terminar=true;
				}
			}
			else terminar=true;

		}
	}
	/**
	 * Holds the lazily created instance; the private constructor keeps other classes from making
	 * more.
	 */
	static private GestorClientes _instance=null;
	private GestorClientes()
	{

	}

	/**
	 * Returns the clients whose position lies strictly inside the given box, built from the stored
	 * rows by ClienteBean.
	 */
	public ArrayList<Cliente> getClientes(Context ctx, float _lat1, float _lat2, float _lon1, float _lon2) {
		ArrayList<Cliente> filtrado = new ArrayList<Cliente>();
		// Corners may come in any order: passing 40.5 and 40.1 yields lat1 = 40.1 and lat2 = 40.5.
		float lat1 = Math.min(_lat1, _lat2);
		float lat2 = Math.max(_lat1, _lat2);
		float lon1 = Math.min(_lon1, _lon2);
		float lon2 = Math.max(_lon1, _lon2);

		// Clients inside the box, skipping those without a known position
		Cursor c = ctx.getContentResolver().query(Contract.Cliente.contentUri, null, "latitud>" + lat1 + " and latitud<" + lat2 + " and longitud>" + lon1 + " and longitud<" + lon2+" and latitud!=0 and latitud!=-1", null, null);

		// An empty result gives an empty list, never null; the cursor is closed in both cases.
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				filtrado.add(ClienteBean.cargaDeCursor(c));
				c.moveToNext();
			}

		}
		c.close();
		return filtrado;
	}

	/**
	 * Looks up one client by local "_id" and returns null when no row matches.
	 */
	public Cliente getCliente(Context ctx, int idcliente) {
		Cliente cli=null;
		Cursor c=ctx.getContentResolver().query(Contract.Cliente.contentUri, null, "_id=" + idcliente, null, null);
		if (c.getCount()>0)
		{
			if(c.moveToFirst())
				cli=ClienteBean.cargaDeCursor(c);

		}

		c.close();

		return cli;
	}

	/**
	 * Writes the edited contact and profile fields onto the row whose idservidor equals id; the
	 * row count updated is not reported back.
	 */
	public void actualizaCliente(int id, String nif, String direccion, String cp, String localidad, int provincia, String contacto, String telefonocontacto, String telefono, String telefono2, String movil, String movil2, String email, Context ctx, int fibraPropia, int fibraNeba, int ull, int cobertura4g, int sector, int numEmpleados, int numEmpleadosMov, int numLineas, int numLineasDatos, int numLineasRoaming, int apps, String nombreApps, int numLineasFijas, int numExtensiones, int oficinaVodafone, int multisede, int centralita, int tipoCentralita, int compromiso, String fechaFinPerFijo, String fechaFinPerMovil, int operadorFijo, int operadorMovil) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("nif", nif);
		contentValues.put("direccion", direccion);
		contentValues.put("cp", cp);
		contentValues.put("localidad", localidad);
		contentValues.put("idprovincia", provincia);
		contentValues.put("contacto", contacto);
		contentValues.put("movil1", telefonocontacto);
		contentValues.put("tel1", telefono);
		contentValues.put("tel2", telefono2);
		contentValues.put("movil1", movil);
		contentValues.put("movil2", movil2);
		contentValues.put("email", email);

		contentValues.put("fibra_orange", fibraPropia);
		contentValues.put("fibra_neba", fibraNeba);
		contentValues.put("ull", ull);
		contentValues.put("f4g", cobertura4g);
		contentValues.put("id_sector", sector);
		contentValues.put("num_empleados", numEmpleados);
		contentValues.put("num_empleados_movilidad", numEmpleadosMov);
		contentValues.put("num_lineas", numLineas);
		contentValues.put("num_lineas_datos", numLineasDatos);
		contentValues.put("num_lineas_roaming", numLineasRoaming);
		contentValues.put("uso_apps", apps);
		contentValues.put("nombre_apps", nombreApps);
		contentValues.put("num_lineas_fijas", numLineasFijas);
		contentValues.put("num_extensiones", numExtensiones);
		contentValues.put("oficina_vodafone", oficinaVodafone);
		contentValues.put("multisede", multisede);
		contentValues.put("centralita", centralita);
		contentValues.put("idTipoCentralita", tipoCentralita);
		contentValues.put("permanencia", compromiso);
		contentValues.put("fecha_fin_per_fijo", fechaFinPerFijo);
		contentValues.put("fecha_fin_per_movil", fechaFinPerMovil);
		contentValues.put("id_operador_fijo", operadorFijo);
		contentValues.put("id_operador_movil", operadorMovil);

		ctx.getContentResolver().update(Contract.Cliente.contentUri, contentValues, "idservidor=" + id, null);
	}

	/**
	 * Updates the service and line fields of the client whose idservidor equals id; the two
	 * booleans are stored in "ull" as 1 or 0 and in "muxfin" as the boolean itself.
	 */
	public void actualizaFide(int id, boolean ullchecked, int producto, int tarifa, int centralita, boolean checked2, int fijo, int estadocliente2, Context ctx, int opfijo, int tipoacceso) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ull", ullchecked ? 1 : 0);
		contentValues.put("idProductoMaximo", producto);
		contentValues.put("idTipoTarifa", tarifa);
		contentValues.put("idTipoCentralita", centralita);
		contentValues.put("muxfin", checked2);
		contentValues.put("idFijoOtroOp", fijo);
		contentValues.put("idEstadoCliente", estadocliente2);
		contentValues.put("opfijo",opfijo);
		contentValues.put("tipoacceso",tipoacceso);

		ctx.getContentResolver().update(Contract.Cliente.contentUri, contentValues, "idservidor=" + id, null);
	}

	/**
	 * Maps each line's idservidor to its number for one client, in ascending number order thanks
	 * to the sort argument and the LinkedHashMap; the result is empty when the client has no
	 * lines.
	 */
	public HashMap<Integer, String> getLineas(Context ctx, int idcliente) {
		LinkedHashMap<Integer, String> datos = new LinkedHashMap<Integer, String>();
		Cursor c = ctx.getContentResolver().query(Contract.Linea.contentUri, null, "idcliente=" + idcliente, null, "numero");
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				datos.put(new Integer(c.getInt(c.getColumnIndexOrThrow("idservidor"))), c.getString(c.getColumnIndexOrThrow("numero")));
				c.moveToNext();
			}
		}
		c.close();
		return datos;
	}

	/**
	 * Inserts a client created on the device with id used as both "_id" and "idservidor", tipo 0,
	 * and the given position as its location.
	 */
	public void nuevoCliente(int id, String nif, String nombre, String direccion, String cp, String localidad, int provincia, String contacto, String telefonocontacto, String telefono, String telefono2, String movil, String movil2, String email, double lastLat, double lastLong, String obs, Context ctx) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("idservidor", id);
		contentValues.put("contacto", contacto);
		contentValues.put("cp", cp);
		contentValues.put("direccion", direccion);
		contentValues.put("email", email);
		contentValues.put("_id", id);
		contentValues.put("idprovincia", provincia);
		contentValues.put("localidad", localidad);
		contentValues.put("movil1", movil);
		contentValues.put("movil2", movil2);
		contentValues.put("nif", nif);
		contentValues.put("nombre", nombre);
		contentValues.put("tel1", telefono);
		contentValues.put("tel2", telefono2);
		contentValues.put("movil1", telefonocontacto);
		contentValues.put("tipo", 0);
		contentValues.put("latitud", lastLat);
		contentValues.put("longitud", lastLong);
		contentValues.put("observaciones", obs);

		ctx.getContentResolver().insert(Contract.Cliente.contentUri, contentValues);
	}

	/**
	 * Fetches a line by idservidor; when none matches it returns a fresh empty Linea, never null.
	 */
	public Linea getLinea(Context ctx, int idlinea) {
		Cursor c=ctx.getContentResolver().query(Contract.Linea.contentUri, null, "idservidor=" + idlinea, null,"numero");
		Linea l = new Linea();
		if (c.getCount()>0)
		{
			c.moveToFirst();
			l = LineaBean.cargaDeCursor(c);
		}

		c.close();
		return l;
	}

	/**
	 * Sends the new position to the service first and copies it into the local row only if the
	 * reply carries "resultado" true.
	 */
	public boolean updateGPS(Context ctx, int mSelectedRow, double lastLat, double lastLong) {
		boolean resultado=false;
		JSONObject ret;
		String res;
		res=Webservices.updateGPS(ctx, mSelectedRow, lastLat, lastLong);
		// A null or empty reply, a false result, or any exception (including a missing key) leaves
		// the local row untouched and returns false.
		if (res!=null && res.length()!=0)
		{
			try
			{
				ret=new JSONObject(res);
				if(ret.getBoolean("resultado"))
				{
					ContentValues contentValues = new ContentValues();
					contentValues.put("latitud", lastLat);
					contentValues.put("longitud", lastLong);
					ctx.getContentResolver().update(Contract.Cliente.contentUri, contentValues, "idservidor=" + mSelectedRow, null);
					resultado=true;
				}
			}
			catch(Exception ex)
			{

			}
		}
		return resultado;
	}

	/**
	 * Counts every stored client by querying all rows.
	 */
	public int getNumeroClientes(Context ctx) {
		Cursor c=ctx.getContentResolver().query(Contract.Cliente.contentUri, null, null, null, null);
		int numero=c.getCount();
		c.close();
		return numero;
	}

	/**
	 * Removes all client rows only; lines, files and campaign links are left in place, unlike
	 * descargaClientes, which clears all four.
	 */
	public void limpiaClientes(Context ctx)
	{
		ctx.getContentResolver().delete(Contract.Cliente.contentUri, null, null);
	}
}
