/*
 * Every public method builds its request through post, which puts the session credentials first,
 * appends the caller's name and value pairs in the order given, encodes them as one form body and
 * returns the reply text. Most methods only choose the call name and list their arguments.
 * enviaPosiciones, enviaOferta and enviaFormulario first build JSON, and the Hashtable arguments
 * of the opportunity savers become JSON objects inside post. A null return may come from a failed
 * JSON build, a network error or a status other than 200, and the caller cannot tell which. The
 * class keeps no state of its own; the GestorUsuario statics are read on each request.
 */
package com.bridatec.gestioncomercialdho.webservices;

import android.content.Context;
import android.util.Log;

import com.bridatec.gestioncomercialdho.R;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.LineaOfertaDatos;
import com.bridatec.gestioncomercialdho.modelo.LineaOfertaFijo;
import com.bridatec.gestioncomercialdho.modelo.LineaOfertaMovil;
import com.bridatec.gestioncomercialdho.modelo.Oferta;
import com.bridatec.gestioncomercialdho.modelo.PlantillaRellena;
import com.bridatec.gestioncomercialdho.modelo.Posicion;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Llamadas al servidor de la empresa. Cada metodo envia sus argumentos como campos de formulario
 * (POST, UTF-8) a la direccion del servidor (R.string.servidor_url) seguida del nombre de la
 * llamada, junto con el idusuario, usuario y password del usuario conectado, y devuelve el cuerpo
 * de la respuesta, o null si no hay respuesta.
 */
public class Webservices {

	/**
	 * Envia la llamada con los pares nombre, valor dados. Un Map (las campañas de una
	 * oportunidad) va como objeto JSON. Devuelve null si falla la conexion o la respuesta no es 200.
	 */
	private static String post(Context ctx, String llamada, Object... campos) {
		// Declared outside the try so the catch can disconnect a connection opened before the
		// failure; it stays null when the body or URL fails first.
		HttpURLConnection con = null;
		try {
			// LinkedHashMap keeps insertion order, so the body always begins with idusuario,
			// usuario and password. A caller key with one of those names, as login and
			// enviaPosiciones pass, replaces the value but keeps its first position.
			LinkedHashMap<String, Object> valores = new LinkedHashMap<String, Object>();
			// The GestorUsuario statics are read at every call; if one is null, String.valueOf
			// later sends the literal text null.
			valores.put("idusuario", GestorUsuario.idusuario);
			valores.put("usuario", GestorUsuario.usuario);
			valores.put("password", GestorUsuario.password);
			// campos must alternate name and value. With an odd count campos[i + 1] throws
			// ArrayIndexOutOfBoundsException, and a non-String name fails the cast; the catch
			// below turns both into null.
			for (int i = 0; i < campos.length; i += 2) {
				Object valor = campos[i + 1];
				// Any Map, here the Hashtables of the opportunity savers, becomes a JSONObject
				// keyed by String.valueOf of each key, so a Hashtable {3=1, 5=0} goes as
				// {"3":1,"5":0} in its iteration order. A null Map is not a Map instance and is
				// sent as the text null.
				if (valor instanceof Map) {
					JSONObject json = new JSONObject();
					for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet())
						json.put(String.valueOf(e.getKey()), e.getValue());
					valor = json;
				}
				// A repeated name overwrites the earlier value, so the last one given wins.
				valores.put((String) campos[i], valor);
			}
			StringBuilder cuerpo = new StringBuilder();
			// Each key and value is URL-encoded in UTF-8 and joined with &. Spaces become +, and a
			// value like a&b goes as a%26b so it cannot split a field. Booleans go as true or
			// false, numbers as Java prints them, and JSON values as their text.
			for (Map.Entry<String, Object> e : valores.entrySet())
				cuerpo.append(cuerpo.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			// The call name is appended to the base string with no separator, so the base string
			// must itself end where the call name begins.
			con = (HttpURLConnection) new URL(ctx.getString(R.string.servidor_url) + llamada).openConnection();
			// A connect timeout of 15 s and a read timeout of 60 s; either one throws
			// SocketTimeoutException, which the catch turns into null.
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setRequestMethod("POST");
			// setDoOutput must be set before getOutputStream, or no request body can be written.
			con.setDoOutput(true);
			// The declared charset tells the server to decode the percent-encoded bytes as UTF-8,
			// the same charset URLEncoder used above.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			// Only ASCII remains after URL encoding, so the UTF-8 bytes equal the characters one
			// to one.
			out.write(cuerpo.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null and the reply body
			// is not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}
			// Bytes are gathered whole and decoded once at the end, so a multi-byte UTF-8
			// character split across two 8192-byte reads stays intact.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
				respuesta.write(buffer, 0, n);
			in.close();
			con.disconnect();
			// An empty body gives an empty String, not null, so null only signals failure.
			return respuesta.toString("UTF-8");
		} catch (Exception e) {
			// con is still null when the failure came before openConnection, such as a bad campos
			// list or a null ctx.
			if (con != null)
				con.disconnect();
			// Only the call name and the exception are logged, not the field values.
			Log.w("Webservices", llamada + ": " + e);
			return null;
		}
	}

	/** Comprueba el correo y la contraseña; la respuesta trae accede y las listas auxiliares. */
	public static String login(String usuario, String password, Context ctx) {
		// The usuario and password given here replace the stored ones in the body, so the server
		// checks the typed credentials, while idusuario still comes from GestorUsuario.
		return post(ctx, "login", "usuario", usuario, "password", password);
	}

	/** Pagina de clientes (desde inicio, como mucho tope). */
	public static String getClientes(Context ctx, int inicio, int tope) {
		// Body after the credentials: inicio then tope, for example inicio=0&tope=50.
		return post(ctx, "getClientes", "inicio", inicio, "tope", tope);
	}

	/** Pagina de clientes de captacion. */
	public static String getClientesCapta(Context ctx, int inicio, int tope) {
		// Same fields and paging as getClientes; only the call name differs.
		return post(ctx, "getClientesCapta", "inicio", inicio, "tope", tope);
	}

	/** Fija la posicion del cliente. */
	public static String updateGPS(Context ctx, int mSelectedRow, double lastLat, double lastLong) {
		// Doubles go as Double.toString text: 40.5 is sent as 40.5, while a value below 0.001 such
		// as 0.0001 is sent in exponent form as 1.0E-4.
		return post(ctx, "updateGPS", "mSelectedRow", mSelectedRow, "lastLat", lastLat, "lastLong", lastLong);
	}

	/** Reporta una visita con su resultado, los datos de fidelizacion y la posicion. */
	public static String reportaVisita(int cliente, int visita, String reporte, boolean ull, int producto, int tarifa, int centralita, boolean muxfin, int fijo, int estadocliente, int tipoCliente, double latitud, double longitud, Context ctx, int motivoEvento, int resultadoContacto, String contacto, String telefonocontacto, int tipoAccionEvento, int motivoRechazoEvento, String idCampanya) {
		// Twenty fields follow the credentials in the order written here, not the parameter order;
		// ull and muxfin go as true or false, and a null String such as reporte or idCampanya is
		// sent as the text null.
		return post(ctx, "reportaVisita", "cliente", cliente, "visita", visita, "reporte", reporte, "ull", ull, "producto", producto,
				"tarifa", tarifa, "centralita", centralita, "muxfin", muxfin, "fijo", fijo, "estadocliente", estadocliente,
				"tipoCliente", tipoCliente, "latitud", latitud, "longitud", longitud, "motivoEvento", motivoEvento,
				"resultadoContacto", resultadoContacto, "contacto", contacto, "telefonocontacto", telefonocontacto,
				"tipoAccionEvento", tipoAccionEvento, "motivoRechazoEvento", motivoRechazoEvento, "idCampanya", idCampanya);
	}

	/** Guarda los datos de fidelizacion del cliente. */
	public static String salvaFide(int id, boolean ullchecked, int producto, int tarifa, int centralita, boolean checked, int fijo, int estadocliente, Context ctx, int opfijo, int tipoacceso) {
		// ctx sits in the middle of the parameter list; the ten fields after the credentials keep
		// the parameter names, including ullchecked and checked.
		return post(ctx, "salvaFide", "id", id, "ullchecked", ullchecked, "producto", producto, "tarifa", tarifa, "centralita", centralita,
				"checked", checked, "fijo", fijo, "estadocliente", estadocliente, "opfijo", opfijo, "tipoacceso", tipoacceso);
	}

	/** Guarda los datos del cliente. */
	public static String salvaCliente(int id, String nif, String direccion, String cp, String localidad, int provincia, String contacto, String telefonocontacto, String telefono, String telefono2, String movil, String movil2, String email, int origen, String obs, Context ctx, int fibraPropia, int fibraNeba, int ull, int cobertura4G, int sector, int numEmpleados, int numEmpleadosMov, int numLineas, int numLineasDatos, int numLineasRoaming, int usoApps, String nombreApps, int numLineasFijas, int numExtensiones, int oficinaVodafone, int multisede, int centralita, int tipoCentralita, int compromiso, String fechaFinPerFijo, String fechaFinPerMovil, int operadorFijo, int operadorMovil) {
		// The two end dates fechaFinPerFijo and fechaFinPerMovil pass as given, with no date
		// formatting; every int field is sent as its decimal text.
		return post(ctx, "salvaCliente", "id", id, "nif", nif, "direccion", direccion, "cp", cp, "localidad", localidad,
				"provincia", provincia, "contacto", contacto, "telefonocontacto", telefonocontacto, "telefono", telefono,
				"telefono2", telefono2, "movil", movil, "movil2", movil2, "email", email, "origen", origen, "obs", obs,
				"fibraPropia", fibraPropia, "fibraNeba", fibraNeba, "ull", ull, "cobertura4G", cobertura4G, "sector", sector,
				"numEmpleados", numEmpleados, "numEmpleadosMov", numEmpleadosMov, "numLineas", numLineas,
				"numLineasDatos", numLineasDatos, "numLineasRoaming", numLineasRoaming, "usoApps", usoApps,
				"nombreApps", nombreApps, "numLineasFijas", numLineasFijas, "numExtensiones", numExtensiones,
				"oficinaVodafone", oficinaVodafone, "multisede", multisede, "centralita", centralita,
				"tipoCentralita", tipoCentralita, "compromiso", compromiso, "fechaFinPerFijo", fechaFinPerFijo,
				"fechaFinPerMovil", fechaFinPerMovil, "operadorFijo", operadorFijo, "operadorMovil", operadorMovil);
	}

	/** Envia las posiciones registradas, como lista JSON en el campo posiciones. */
	public static String enviaPosiciones(int idusuario, ArrayList<Posicion> posiciones, Context ctx) {
		// Each position becomes an object with id, latitud, longitud, precision, fecha and
		// provider, without notificado. A NaN or infinite coordinate makes put throw
		// JSONException, and the method returns null without contacting the server.
		JSONArray lista = new JSONArray();
		try {
			for (Posicion p : posiciones)
				lista.put(new JSONObject().put("id", p.getId()).put("latitud", p.getLatitud()).put("longitud", p.getLongitud())
						.put("precision", p.getPrecision()).put("fecha", p.getFecha()).put("provider", p.getProvider()));
		} catch (JSONException e) {
			return null;
		}
		// The explicit idusuario replaces the session value but keeps its first place in the body;
		// the array goes as its JSON text, for example [{"id":4,"latitud":40.5,…}].
		return post(ctx, "enviaPosiciones", "idusuario", idusuario, "posiciones", lista);
	}

	/** Da de alta un cliente nuevo en la posicion indicada. */
	public static String nuevoCliente(String nif, String nombre, String direccion, String cp, String localidad, int provincia, String contacto, String telefonocontacto, String telefono, String telefono2, String movil, String movil2, String email, double lastLat, double lastLong, int origen, String obs, int tamano, Context ctx) {
		// lastLat and lastLong carry the new client's coordinates as double text; tamano is the
		// last field in the body.
		return post(ctx, "nuevoCliente", "nif", nif, "nombre", nombre, "direccion", direccion, "cp", cp, "localidad", localidad,
				"provincia", provincia, "contacto", contacto, "telefonocontacto", telefonocontacto, "telefono", telefono,
				"telefono2", telefono2, "movil", movil, "movil2", movil2, "email", email, "lastLat", lastLat,
				"lastLong", lastLong, "origen", origen, "obs", obs, "tamano", tamano);
	}

	/** Envia la oferta con sus lineas y la firma, como objeto JSON en el campo oferta. */
	public static String enviaOferta(Oferta oferta, Context ctx) {
		// The whole offer is built before any network work, so a JSONException raised while
		// filling the header or any line returns null and nothing is sent.
		JSONObject json = new JSONObject();
		try {
			json.put("idcliente", oferta.getIdcliente()).put("dia", oferta.getDia()).put("mes", oferta.getMes()).put("anyo", oferta.getAnyo())
					.put("cliente", oferta.isCliente()).put("comercial", oferta.isComercial()).put("otros", oferta.getOtros())
					.put("nuevo", oferta.isNuevo()).put("tarifa", oferta.getTarifa()).put("cp", oferta.isCp()).put("firma", oferta.getFirma());
			// One array per line kind, attached under lvoz, ldatos and lfijo; a kind with no lines
			// is still sent as an empty array [].
			JSONArray voz = new JSONArray(), datos = new JSONArray(), fijo = new JSONArray();
			for (LineaOfertaMovil l : oferta.getLvoz())
				voz.put(new JSONObject().put("usuario", l.getUsuario()).put("lineas", l.getLineas()).put("portas", l.getPortas())
						.put("tarifa", l.getTarifa()).put("oplus", l.getOplus()).put("extfija", l.isExtfija()).put("traeterminal", l.isTraeterminal()));
			for (LineaOfertaDatos l : oferta.getLdatos())
				datos.put(new JSONObject().put("usuario", l.getUsuario()).put("lineas", l.getLineas()).put("tarifa", l.getTarifa()));
			for (LineaOfertaFijo l : oferta.getLfijo())
				fijo.put(new JSONObject().put("sede", l.getSede()).put("cp", l.getCp()).put("voz", l.getVoz()).put("dect", l.getDect())
						.put("avanzado", l.getAvanzado()).put("premium", l.getPremium()).put("ddis", l.getDdis()).put("ips", l.getIps())
						.put("fax", l.getFax()).put("dedicadas", l.getDedicadas()));
			json.put("lvoz", voz).put("ldatos", datos).put("lfijo", fijo);
		} catch (JSONException e) {
			return null;
		}
		// The server gets the offer as a single form field whose value is the JSON text,
		// URL-encoded like any other field.
		return post(ctx, "enviaOferta", "oferta", json);
	}

	/** Sube una imagen del cliente (bytes en Base64). */
	public static String salvaImagen(int clienteid, String nombre, String encodeBytes, Context context) {
		// The Base64 text is URL-encoded again, so each + becomes %2B, / becomes %2F and = becomes
		// %3D, making the body larger than the data.
		return post(context, "salvaImagen", "clienteid", clienteid, "nombre", nombre, "encodeBytes", encodeBytes);
	}

	/** Sube un fichero del cliente (bytes en Base64) con su nombre de fichero y tipo MIME. */
	public static String salvaFichero(int clienteid, String nombre, String encodeBytes, String filename, String mime, Context context) {
		// filename and mime travel as plain form fields beside the Base64 data; there is no
		// multipart upload.
		return post(context, "salvaFichero", "clienteid", clienteid, "nombre", nombre, "encodeBytes", encodeBytes, "filename", filename, "mime", mime);
	}

	/** Comprueba que las credenciales del usuario conectado siguen siendo validas. */
	public static String checkSecurity(Context context) {
		// With no extra pairs the body holds only idusuario, usuario and password.
		return post(context, "checkSecurity");
	}

	/** Pagina de eventos (visitas). */
	public static String getEventos(Context ctx, int offset, int limit) {
		// Paged by offset and limit, whereas the client pages name the same idea inicio and tope.
		return post(ctx, "getEventos", "offset", offset, "limit", limit);
	}

	/** Programa una visita nueva (id_evento 0) o mueve una existente. */
	public static String salvaVisita(int id_cliente, int id_evento, String fecha, String hora, boolean todoeldia, String obs, boolean notificacliente, Context ctx, String motivoContacto, String personaContacto) {
		return post(ctx, "salvaVisita", "id_cliente", id_cliente, "id_evento", id_evento, "fecha", fecha, "hora", hora, "todoeldia", todoeldia,
				"obs", obs, "notificacliente", notificacliente, "motivoContacto", motivoContacto, "personaContacto", personaContacto);
	}

	/** Check-in de un evento en la posicion dada. */
	public static String checkin(int idevento, double latitud, double longitud, Context context) {
		// Coordinates are encoded the same way as in updateGPS.
		return post(context, "checkin", "idevento", idevento, "latitud", latitud, "longitud", longitud);
	}

	/** Check-out de un evento. */
	public static String checkout(int idevento, Context context) {
		// Only idevento follows the credentials.
		return post(context, "checkout", "idevento", idevento);
	}

	/** Check-in en un cliente sin evento previo. */
	public static String checkincliente(int idcliente, double latitud, double longitud, Context context) {
		// Same coordinate fields as checkin, keyed by idcliente instead of idevento.
		return post(context, "checkincliente", "idcliente", idcliente, "latitud", latitud, "longitud", longitud);
	}

	/** Check-out en un cliente; la respuesta trae el idevento creado. */
	public static String checkoutcliente(int idcliente, Context context) {
		// Only idcliente follows the credentials; any id in the reply is read by the caller from
		// the returned text.
		return post(context, "checkoutcliente", "idcliente", idcliente);
	}

	/** Lista de campañas. */
	public static String getCampanyas(Context ctx) {
		// Like checkSecurity, the body carries only the three credential fields.
		return post(ctx, "getCampanyas");
	}

	/** Pagina de oportunidades. */
	public static String getOportunidades(Context ctx, int offset, int limit) {
		// Paged by offset and limit after the credentials.
		return post(ctx, "getOportunidades", "offset", offset, "limit", limit);
	}

	/** Guarda una oportunidad ADSL. */
	public static String salvaAdsl(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida, int adsl, int opdonante, Hashtable corange, Hashtable cdho, Hashtable chcfv, String fechafincpfijo, float importepenalizacionfijo, int numero90x, int numeroSedes, int numeroSimetricas, float valorAnualizado, String mescierre, int ofrecido, int cobertura_fijo) {
		// corange, cdho and chcfv become JSON objects inside post; the floats
		// importepenalizacionfijo and valorAnualizado go as Float text such as 1200.5, and every
		// date string passes unchanged.
		return post(ctx, "salvaAdsl", "id", id, "idcliente", idcliente, "estado", estado, "subestado", subestado, "comentario", comentario,
				"probabilidad", probabilidad, "fechavisita", fechavisita, "fechaoferta", fechaoferta, "fechafirma", fechafirma,
				"fechapfirma", fechapfirma, "fechaperdida", fechaperdida, "motivoperdida", motivoperdida, "adsl", adsl,
				"opdonante", opdonante, "corange", corange, "cdho", cdho, "chcfv", chcfv, "fechafincpfijo", fechafincpfijo,
				"importepenalizacionfijo", importepenalizacionfijo, "numero90x", numero90x, "numeroSedes", numeroSedes,
				"numeroSimetricas", numeroSimetricas, "valorAnualizado", valorAnualizado, "mescierre", mescierre,
				"ofrecido", ofrecido, "cobertura_fijo", cobertura_fijo);
	}

	/** Guarda una oportunidad Conecta Pyme. */
	public static String salvaCpyme(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida, int cpyme, int estadocp, int opdonante, int cpofrecido, Hashtable corange, Hashtable cdho, Hashtable chcfv, String fechafincpfijo, float importepenalizacionfijo, int numero90x, int numeroSedes, int numeroSimetricas, float valorAnualizado, String mescierre, int cobertura_fijo) {
		// Same shared fields and campaign Hashtables as salvaAdsl, with cpyme, estadocp and
		// cpofrecido in place of adsl and ofrecido.
		return post(ctx, "salvaCpyme", "id", id, "idcliente", idcliente, "estado", estado, "subestado", subestado, "comentario", comentario,
				"probabilidad", probabilidad, "fechavisita", fechavisita, "fechaoferta", fechaoferta, "fechafirma", fechafirma,
				"fechapfirma", fechapfirma, "fechaperdida", fechaperdida, "motivoperdida", motivoperdida, "cpyme", cpyme,
				"estadocp", estadocp, "opdonante", opdonante, "cpofrecido", cpofrecido, "corange", corange, "cdho", cdho,
				"chcfv", chcfv, "fechafincpfijo", fechafincpfijo, "importepenalizacionfijo", importepenalizacionfijo,
				"numero90x", numero90x, "numeroSedes", numeroSedes, "numeroSimetricas", numeroSimetricas,
				"valorAnualizado", valorAnualizado, "mescierre", mescierre, "cobertura_fijo", cobertura_fijo);
	}

	/** Guarda una oportunidad de fijo y movil. */
	public static String salvaFijoMovil(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida, int altas, int portas, int opdonante, int voz, int iew, int m2m, int mcv, int mfo, int mifijo, int smartsim, int cyn, int care, int iphone, int tpvoz, int tpdatos, int apps, int partner, int vap, int tablets, float penalizacion, String fechafinpermanencia, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo) {
		// The largest opportunity call: after the shared fields come the counts for each product,
		// then the float penalizacion and the end date text, and last the three campaign
		// Hashtables.
		return post(ctx, "salvaFijoMovil", "id", id, "idcliente", idcliente, "estado", estado, "subestado", subestado, "comentario", comentario,
				"probabilidad", probabilidad, "fechavisita", fechavisita, "fechaoferta", fechaoferta, "fechafirma", fechafirma,
				"fechapfirma", fechapfirma, "fechaperdida", fechaperdida, "motivoperdida", motivoperdida, "altas", altas,
				"portas", portas, "opdonante", opdonante, "voz", voz, "iew", iew, "m2m", m2m, "mcv", mcv, "mfo", mfo,
				"mifijo", mifijo, "smartsim", smartsim, "cyn", cyn, "care", care, "iphone", iphone, "tpvoz", tpvoz,
				"tpdatos", tpdatos, "apps", apps, "partner", partner, "vap", vap, "tablets", tablets,
				"penalizacion", penalizacion, "fechafinpermanencia", fechafinpermanencia, "corange", corange, "cdho", cdho,
				"chcfv", chcfv, "mescierre", mescierre, "cobertura_fijo", cobertura_fijo);
	}

	/** Guarda una oportunidad de renove de una linea. */
	public static String salvaRenove(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida, int tiporenove, int idlinea, int terminal, int pp, int ppd, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo) {
		// Shares the fields common to every opportunity saver and adds the renove type, the line
		// id, terminal, pp and ppd.
		return post(ctx, "salvaRenove", "id", id, "idcliente", idcliente, "estado", estado, "subestado", subestado, "comentario", comentario,
				"probabilidad", probabilidad, "fechavisita", fechavisita, "fechaoferta", fechaoferta, "fechafirma", fechafirma,
				"fechapfirma", fechapfirma, "fechaperdida", fechaperdida, "motivoperdida", motivoperdida,
				"tiporenove", tiporenove, "idlinea", idlinea, "terminal", terminal, "pp", pp, "ppd", ppd, "corange", corange,
				"cdho", cdho, "chcfv", chcfv, "mescierre", mescierre, "cobertura_fijo", cobertura_fijo);
	}

	/** Guarda una oportunidad de reposicionamiento de una linea. */
	public static String salvaRepos(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida, int idlinea, int pp, int ppd, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo) {
		// Like salvaRenove without tiporenove and terminal.
		return post(ctx, "salvaRepos", "id", id, "idcliente", idcliente, "estado", estado, "subestado", subestado, "comentario", comentario,
				"probabilidad", probabilidad, "fechavisita", fechavisita, "fechaoferta", fechaoferta, "fechafirma", fechafirma,
				"fechapfirma", fechapfirma, "fechaperdida", fechaperdida, "motivoperdida", motivoperdida,
				"idlinea", idlinea, "pp", pp, "ppd", ppd, "corange", corange, "cdho", cdho, "chcfv", chcfv,
				"mescierre", mescierre, "cobertura_fijo", cobertura_fijo);
	}

	/** Guarda una oportunidad de descuento de una linea. */
	public static String salvaDescuento(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida, int tipodto, int idlinea, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo) {
		// Shares the common opportunity fields and adds tipodto and the line id.
		return post(ctx, "salvaDescuento", "id", id, "idcliente", idcliente, "estado", estado, "subestado", subestado, "comentario", comentario,
				"probabilidad", probabilidad, "fechavisita", fechavisita, "fechaoferta", fechaoferta, "fechafirma", fechafirma,
				"fechapfirma", fechapfirma, "fechaperdida", fechaperdida, "motivoperdida", motivoperdida,
				"tipodto", tipodto, "idlinea", idlinea, "corange", corange, "cdho", cdho, "chcfv", chcfv,
				"mescierre", mescierre, "cobertura_fijo", cobertura_fijo);
	}

	/** Guarda una oportunidad de mejora CCEE. */
	public static String salvaMejora(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo) {
		// Sends only the fields shared by all opportunity savers and the three campaign
		// Hashtables.
		return post(ctx, "salvaMejora", "id", id, "idcliente", idcliente, "estado", estado, "subestado", subestado, "comentario", comentario,
				"probabilidad", probabilidad, "fechavisita", fechavisita, "fechaoferta", fechaoferta, "fechafirma", fechafirma,
				"fechapfirma", fechapfirma, "fechaperdida", fechaperdida, "motivoperdida", motivoperdida,
				"corange", corange, "cdho", cdho, "chcfv", chcfv, "mescierre", mescierre, "cobertura_fijo", cobertura_fijo);
	}

	/** Pagina de ficheros de la biblioteca. */
	public static String getFicheros(Context ctx, int offset, int limit) {
		// Paged by offset and limit after the credentials.
		return post(ctx, "getFicheros", "offset", offset, "limit", limit);
	}

	/** Pide un token para abrir el fichero con ese id. */
	public static String getToken(int id, Context ctx) {
		// Only the file id follows the credentials; the token is whatever text the server returns.
		return post(ctx, "getToken", "id", id);
	}

	/** Pagina de formularios rellenos. */
	public static String getPlantillasRellenas(Context ctx, int offset, int limit) {
		// Paged by offset and limit after the credentials.
		return post(ctx, "getPlantillasRellenas", "offset", offset, "limit", limit);
	}

	/** Pagina de plantillas de formulario con sus estados, transiciones y campos. */
	public static String getPlantillaFormulario(Context ctx, int offset, int limit) {
		// Paged by offset and limit after the credentials.
		return post(ctx, "getPlantillaFormulario", "offset", offset, "limit", limit);
	}

	/** Envia un formulario relleno (nuevo o cambiado), como objeto JSON en el campo formulario. */
	public static String enviaFormulario(PlantillaRellena formulario, Context ctx) {
		// getJSONObject(ctx) runs before post and outside its try, so anything it throws reaches
		// the caller instead of becoming null; its result is sent as its String.valueOf text.
		return post(ctx, "enviaFormulario", "formulario", formulario.getJSONObject(ctx));
	}
}
