// Servidor de pruebas: hace las veces del servidor de la empresa al que llama la app a traves de
// webservices.Webservices (un POST con campos de formulario por llamada, en <direccion><llamada>).
// Lee sus datos de un fichero JSON (stubs/servidor/datos.json) al arrancar, los guarda en memoria
// y responde cada llamada desde ellos con el JSON que lee el gestor de la app; los guardados
// cambian o añaden su registro, asi que la siguiente sincronizacion los trae de vuelta.
// Arranque: java servidor.Servidor [puerto (8089)] [ruta de datos (stubs/servidor/datos.json)]
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servidor {

	/** Campos de salvaCliente y nuevoCliente, y la clave del cliente que cambian. */
	private static final String[] CLIENTE = {"nif", "cif", "nombre", "nombre", "direccion", "direccion", "cp", "cp",
			"localidad", "localidad", "provincia", "id_provincia", "contacto", "contacto", "telefonocontacto", "telefono_contacto",
			"telefono", "telefono1", "telefono2", "telefono2", "movil", "movil1", "movil2", "movil2", "email", "email1",
			"origen", "id_origen_cliente", "obs", "observaciones", "fibraPropia", "fibra_orange", "fibraNeba", "fibra_neba",
			"ull", "ull", "cobertura4G", "4g", "sector", "id_sector", "numEmpleados", "num_empleados",
			"numEmpleadosMov", "num_empleados_movilidad", "numLineas", "num_lineas", "numLineasDatos", "num_lineas_datos",
			"numLineasRoaming", "num_lineas_roaming", "usoApps", "apps", "nombreApps", "nombre_apps",
			"numLineasFijas", "num_lineas_fijas", "numExtensiones", "num_extensiones", "oficinaVodafone", "oficina_vodafone",
			"multisede", "multisede", "centralita", "centralita", "tipoCentralita", "id_tipo_centralita", "compromiso", "permanencia",
			"fechaFinPerFijo", "fecha_fin_per_fijo", "fechaFinPerMovil", "fecha_fin_per_movil", "operadorFijo", "id_operador_fijo",
			"operadorMovil", "id_operador_movil", "lastLat", "lat", "lastLong", "lon", "tamano", "tamano"};
	/** Campos de fidelizacion de salvaFide y reportaVisita. */
	private static final String[] FIDE = {"ullchecked", "ull", "ull", "ull", "producto", "id_producto_maximo",
			"tarifa", "id_tipo_tarifa", "centralita", "id_tipo_centralita", "checked", "muxfin", "muxfin", "muxfin",
			"fijo", "fijo_otro_op", "estadocliente", "id_estado_cliente", "opfijo", "id_operador_fijo", "tipoacceso", "id_tipo_acceso_fijo"};
	/** Campos de updateGPS. */
	private static final String[] GPS = {"lastLat", "lat", "lastLong", "lon"};
	/** Campos de reportaVisita que van al evento. */
	private static final String[] REPORTE = {"reporte", "observaciones_internas", "motivoEvento", "id_motivo_evento",
			"resultadoContacto", "id_resultado_evento", "contacto", "contacto", "telefonocontacto", "telefono_contacto",
			"tipoAccionEvento", "id_tipo_accion_evento", "motivoRechazoEvento", "id_motivo_rechazo_evento", "latitud", "latitud", "longitud", "longitud"};
	/** Campos de los salva... de oportunidades. */
	private static final String[] OPORTUNIDAD = {"idcliente", "id_cliente", "estado", "id_estado_oportunidad",
			"subestado", "id_subestado_oportunidad", "comentario", "comentario", "probabilidad", "id_probabilidad_oportunidad",
			"fechavisita", "fecha_primera_visita", "fechaoferta", "fecha_oferta", "fechafirma", "fecha_firma",
			"fechapfirma", "fecha_prevista_firma", "fechaperdida", "fecha_perdida", "motivoperdida", "id_motivo_perdida",
			"mescierre", "mes_previsto_cierre", "cobertura_fijo", "cobertura_fijo", "adsl", "adsl", "ofrecido", "id_adsl_ofrecido",
			"cpyme", "cpyme", "estadocp", "id_estado_cpyme", "cpofrecido", "id_cpyme_ofrecido", "fechafincpfijo", "fecha_fin_per_fijo",
			"importepenalizacionfijo", "importe_penalizacion_fijo", "numero90x", "numeros_90x", "numeroSedes", "numero_sedes_vpn",
			"numeroSimetricas", "numero_simetricos_internet_sin_vpn", "valorAnualizado", "valor_anualizado_contrato",
			"altas", "altas", "portas", "portas", "voz", "voz", "iew", "iew", "m2m", "m2m", "mcv", "mcv", "mfo", "mfo",
			"mifijo", "mi_fijo", "smartsim", "smart_sim", "cyn", "cyn", "care", "care", "iphone", "iphone", "tpvoz", "tp_voz",
			"tpdatos", "tp_datos", "apps", "apps", "partner", "id_partner", "vap", "vap", "tablets", "tablets",
			"tiporenove", "id_tiporenove", "idlinea", "id_linea", "terminal", "id_terminal", "pp", "id_pp", "ppd", "id_ppd",
			"tipodto", "id_tipodescuento"};
	/** Tipo de oportunidad que guarda cada llamada (0: ADSL, Conecta Pyme o fijo y movil, segun sus lineas). */
	private static final Map<String, Integer> TIPOS = Map.of("salvaRenove", 1, "salvaRepos", 2, "salvaDescuento", 3,
			"salvaMejora", 4, "salvaAdsl", 0, "salvaCpyme", 0, "salvaFijoMovil", 0);
	private static final DateTimeFormatter DMA = DateTimeFormatter.ofPattern("d/M/yyyy");
	private static final DateTimeFormatter FECHA_EVENTO = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final JSONObject datos;

	private Servidor(JSONObject datos) {
		this.datos = datos;
	}

	/** Arranca el servidor en 127.0.0.1:puerto con los datos del fichero; se para con stop(0). */
	public static HttpServer arrancar(int puerto, String rutaDatos) throws IOException {
		try {
			return arrancar(puerto, new JSONObject(new String(Files.readAllBytes(Paths.get(rutaDatos)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("Datos no validos: " + rutaDatos, e);
		}
	}

	/** Arranca el servidor con los datos dados, que guarda y cambia en memoria. */
	public static HttpServer arrancar(int puerto, JSONObject datos) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", new Servidor(datos)::atender);
		servidor.start();
		return servidor;
	}

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		arrancar(puerto, args.length > 1 ? args[1] : "stubs/servidor/datos.json");
		System.out.println("Servidor de pruebas en http://127.0.0.1:" + puerto + "/");
	}

	/** Lee los campos del formulario, responde la llamada (ultimo segmento de la ruta) y la contesta. */
	private synchronized void atender(HttpExchange peticion) throws IOException {
		String ruta = peticion.getRequestURI().getPath();
		String llamada = ruta.substring(ruta.lastIndexOf('/') + 1);
		int codigo = 200;
		String respuesta;
		try {
			InputStream in = peticion.getRequestBody();
			ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
			in.transferTo(cuerpo);
			Map<String, String> f = new HashMap<String, String>();
			String consulta = peticion.getRequestURI().getRawQuery();
			for (String par : ((consulta == null ? "" : consulta) + "&" + cuerpo.toString(StandardCharsets.UTF_8)).split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0)
					f.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
			JSONObject r = responder(llamada, f);
			if (r == null) {
				codigo = 404;
				r = new JSONObject().put("resultado", false).put("mensaje", "Llamada desconocida: " + llamada);
			}
			respuesta = r.toString();
		} catch (Exception e) {
			codigo = 500;
			respuesta = "{\"resultado\":false,\"mensaje\":" + JSONObject.quote(e.toString()) + "}";
		}
		byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
		peticion.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		peticion.sendResponseHeaders(codigo, bytes.length);
		peticion.getResponseBody().write(bytes);
		peticion.close();
	}

	/** Responde una llamada; null si no existe. Todas salvo login exigen un usuario y contraseña validos. */
	private JSONObject responder(String llamada, Map<String, String> f) throws JSONException {
		JSONObject usuario = null;
		JSONArray usuarios = datos.getJSONArray("usuarios");
		for (int i = 0; i < usuarios.length(); i++)
			if (usuarios.getJSONObject(i).getString("email").equals(f.get("usuario")) && usuarios.getJSONObject(i).getString("password").equals(f.get("password")))
				usuario = usuarios.getJSONObject(i);
		if (llamada.equals("login"))
			return login(usuario);
		if (usuario == null)
			return new JSONObject().put("resultado", false).put("mensaje", "Usuario o contraseña incorrectos");
		switch (llamada) {
			case "getClientes": return pagina("clientes", conFormularios(datos.getJSONArray("clientes")), f);
			case "getClientesCapta": return pagina("clientes", conFormularios(datos.getJSONArray("clientes_capta")), f);
			case "getEventos": return pagina("eventos", datos.getJSONArray("eventos"), f);
			case "getOportunidades": return pagina("oportunidades", datos.getJSONArray("oportunidades"), f);
			case "getFicheros": return pagina("ficheros", datos.getJSONArray("ficheros"), f);
			case "getPlantillaFormulario": return pagina("plantillas", datos.getJSONArray("plantillas"), f);
			case "getPlantillasRellenas": return pagina("formularios", datos.getJSONArray("formularios"), f);
			case "getCampanyas": return new JSONObject().put("campanyas", datos.getJSONArray("campanyas"));
			case "checkSecurity": return ok();
			case "salvaCliente": return salvaCliente(f, "id", CLIENTE);
			case "salvaFide": return salvaCliente(f, "id", FIDE);
			case "updateGPS": return salvaCliente(f, "mSelectedRow", GPS);
			case "nuevoCliente": return nuevoCliente(f);
			case "reportaVisita": return reportaVisita(f);
			case "salvaVisita": return salvaVisita(f);
			case "checkin": case "checkout": case "checkincliente": case "checkoutcliente": return check(llamada, f);
			case "getToken": return getToken(f);
			case "salvaImagen": case "salvaFichero": return salvaFichero(llamada, f);
			case "enviaPosiciones": return enviaPosiciones(f);
			case "enviaOferta": return anyade("ofertas", new JSONObject(f.get("oferta")).put("idusuario", usuario.getInt("id")));
			case "enviaFormulario": return enviaFormulario(f);
			default: return TIPOS.containsKey(llamada) ? salvaOportunidad(llamada, f, usuario) : null;
		}
	}

	/** accede false si el usuario o la contraseña no coinciden; si no, los permisos y las listas auxiliares. */
	private JSONObject login(JSONObject usuario) throws JSONException {
		if (usuario == null)
			return new JSONObject().put("accede", false);
		JSONObject r = new JSONObject().put("accede", true).put("idusuario", usuario.getInt("id")).put("hc", false).put("forms", false)
				.put("forms_asignar", usuario.optBoolean("forms_asignar")).put("forms_estado", usuario.optBoolean("forms_estado"));
		JSONObject listas = datos.getJSONObject("listas");
		for (Iterator<String> claves = listas.keys(); claves.hasNext(); ) {
			String clave = claves.next();
			r.put(clave, listas.get(clave));
		}
		JSONArray usuarios = new JSONArray();
		for (int i = 0; i < datos.getJSONArray("usuarios").length(); i++) {
			JSONObject u = datos.getJSONArray("usuarios").getJSONObject(i);
			usuarios.put(new JSONObject().put("id", u.getInt("id")).put("nombre", u.getString("nombre")));
		}
		return r.put("usuarios", usuarios);
	}

	/** Los registros desde offset (o inicio) hasta limit (o tope) como mucho, bajo la clave dada. */
	private JSONObject pagina(String clave, JSONArray lista, Map<String, String> f) throws JSONException {
		int desde = Integer.parseInt(f.getOrDefault("offset", f.getOrDefault("inicio", "0")));
		int cuantos = Integer.parseInt(f.getOrDefault("limit", f.getOrDefault("tope", "100")));
		JSONArray pagina = new JSONArray();
		for (int i = desde; i < lista.length() && i < desde + cuantos; i++)
			pagina.put(lista.get(i));
		return new JSONObject().put(clave, pagina);
	}

	/** Pone en cada cliente sus formularios: los rellenos con un campo Cliente cuyo valor es su id. */
	private JSONArray conFormularios(JSONArray clientes) throws JSONException {
		for (int i = 0; i < clientes.length(); i++) {
			JSONObject cliente = clientes.getJSONObject(i);
			JSONArray suyos = new JSONArray();
			JSONArray formularios = datos.getJSONArray("formularios");
			for (int j = 0; j < formularios.length(); j++) {
				JSONObject formulario = formularios.getJSONObject(j);
				JSONObject plantilla = busca(datos.getJSONArray("plantillas"), formulario.optInt("id_plantilla"));
				JSONObject autor = busca(datos.getJSONArray("usuarios"), formulario.optInt("rellenada_por"));
				JSONArray campos = new JSONArray();
				boolean delCliente = false;
				for (int k = 0; plantilla != null && k < formulario.getJSONArray("campos").length(); k++) {
					JSONObject valor = formulario.getJSONArray("campos").getJSONObject(k);
					JSONObject campo = busca(plantilla.getJSONArray("campos"), valor.optInt("id_plantilla_campo"));
					if (campo == null)
						continue;
					delCliente |= campo.getInt("id_tipo") == 33 && valor.optString("valor_rellenado").equals(cliente.optString("id"));
					campos.put(new JSONObject().put("etiqueta", campo.getString("etiqueta")).put("id_tipo", campo.getInt("id_tipo")).put("valor_rellenado", valor.optString("valor_rellenado")));
				}
				if (delCliente)
					suyos.put(new JSONObject().put("nombre_plantilla", plantilla.getString("nombre")).put("rellenada_raw", formulario.optString("rellenada"))
							.put("rellenada_por_nombre", autor == null ? "" : autor.getString("nombre")).put("campos", campos.toString()));
			}
			cliente.put("formularios", suyos.toString());
		}
		return clientes;
	}

	/** Cambia el cliente cuyo id trae el campo dado con los campos presentes (pares campo, clave). */
	private JSONObject salvaCliente(Map<String, String> f, String campoId, String[] pares) throws JSONException {
		JSONObject cliente = cliente(Integer.parseInt(f.get(campoId)));
		if (cliente == null)
			return new JSONObject().put("resultado", false).put("mensaje", "Cliente no encontrado");
		copia(f, cliente, pares);
		return ok();
	}

	/** Da de alta un cliente de captacion con id nuevo; rechaza un NIF que ya existe. */
	private JSONObject nuevoCliente(Map<String, String> f) throws JSONException {
		JSONArray todos = new JSONArray();
		for (String lista : new String[]{"clientes", "clientes_capta"})
			for (int i = 0; i < datos.getJSONArray(lista).length(); i++)
				todos.put(datos.getJSONArray(lista).get(i));
		for (int i = 0; i < todos.length(); i++)
			if (!f.getOrDefault("nif", "").isEmpty() && todos.getJSONObject(i).optString("cif").equalsIgnoreCase(f.get("nif")))
				return new JSONObject().put("resultado", false).put("respuesta", "Ya existe un cliente con ese NIF");
		JSONObject cliente = new JSONObject().put("id", nuevoId(todos)).put("lineas_app", new JSONArray())
				.put("ficheros_app", new JSONArray()).put("campanyas", new JSONArray());
		copia(f, cliente, CLIENTE);
		datos.getJSONArray("clientes_capta").put(cliente);
		return ok().put("id", cliente.getInt("id"));
	}

	/** Guarda el reporte en su evento (o en uno nuevo de hoy), los datos de fidelizacion en el cliente y la campaña. */
	private JSONObject reportaVisita(Map<String, String> f) throws JSONException {
		JSONObject evento = busca(datos.getJSONArray("eventos"), Integer.parseInt(f.get("visita")));
		// Desde la agenda la app manda solo la visita (cliente 0): el cliente es el del evento
		JSONObject cliente = cliente(f.get("cliente").equals("0") && evento != null ? evento.getInt("id_cliente") : Integer.parseInt(f.get("cliente")));
		if (cliente == null)
			return new JSONObject().put("resultado", false).put("mensaje", "Cliente no encontrado");
		copia(f, cliente, FIDE);
		cliente.put("ultima_visita_reportada", LocalDate.now().toString());
		if (evento == null)
			evento = nuevoEvento(cliente.getInt("id"), f.get("contacto"));
		copia(f, evento, REPORTE);
		// Solo una campaña de id mayor que 0 (sin elegir llega "dho_-1"), y una vez por evento
		String[] campanya = f.getOrDefault("idCampanya", "").split("_");
		JSONArray enlaces = evento.getJSONArray("campanyas");
		boolean enlazada = false;
		for (int i = 0; i < enlaces.length(); i++)
			enlazada |= enlaces.getJSONObject(i).optString("id_campanya").equals(f.get("idCampanya"));
		if (campanya.length > 1 && campanya[1].matches("[1-9]\\d*") && !enlazada)
			enlaces.put(new JSONObject().put("id_campanya", f.get("idCampanya")).put("id_evento", evento.getInt("id")));
		return ok();
	}

	/** Mueve el evento id_evento, o programa uno nuevo si es 0 o no existe. */
	private JSONObject salvaVisita(Map<String, String> f) throws JSONException {
		JSONObject evento = busca(datos.getJSONArray("eventos"), Integer.parseInt(f.get("id_evento")));
		LocalDate fecha;
		try {
			fecha = LocalDate.parse(f.get("fecha"), DMA);
		} catch (RuntimeException e) {
			return new JSONObject().put("resultado", false).put("mensaje", "Fecha no valida");
		}
		if (evento == null)
			evento = nuevoEvento(Integer.parseInt(f.get("id_cliente")), f.get("personaContacto"));
		evento.put("fecha", fecha.format(FECHA_EVENTO)).put("hora", f.get("hora"))
				.put("todoeldia", valor(f.get("todoeldia"))).put("observaciones_internas", f.get("obs"))
				.put("notificacliente", valor(f.get("notificacliente"))).put("contacto", f.get("personaContacto"))
				.put("id_motivo_evento", f.get("motivoContacto"));
		return ok();
	}

	/** Check-in y check-out de un evento, o de un cliente sin evento (el check-in crea el evento de hoy). */
	private JSONObject check(String llamada, Map<String, String> f) throws JSONException {
		String ahora = LocalDateTime.now().withNano(0).toString();
		JSONObject evento = null;
		if (f.containsKey("idevento"))
			evento = busca(datos.getJSONArray("eventos"), Integer.parseInt(f.get("idevento")));
		else if (llamada.equals("checkincliente") && cliente(Integer.parseInt(f.get("idcliente"))) != null)
			evento = nuevoEvento(Integer.parseInt(f.get("idcliente")), "");
		else
			for (int i = 0; i < datos.getJSONArray("eventos").length(); i++) {
				JSONObject e = datos.getJSONArray("eventos").getJSONObject(i);
				if (e.optString("id_cliente").equals(f.get("idcliente")) && e.has("checkin") && !e.has("checkout"))
					evento = e;
			}
		if (evento == null)
			return new JSONObject().put("resultado", false).put("mensaje", llamada.equals("checkoutcliente") ? "No hay check-in abierto de este cliente"
					: llamada.equals("checkincliente") ? "Cliente no encontrado" : "Visita no encontrada");
		if (llamada.startsWith("checkin"))
			evento.put("checkin", new JSONObject().put("fecha", ahora).put("latitud", f.get("latitud")).put("longitud", f.get("longitud")));
		else if (!evento.has("checkin"))
			return new JSONObject().put("resultado", false).put("mensaje", "No se ha hecho check-in de esta visita");
		else
			evento.put("checkout", ahora);
		return ok().put("idevento", evento.getInt("id"));
	}

	/** Guarda una oportunidad (nueva si id es 0 o no existe) con su tipo, sus campos y sus campañas. */
	private JSONObject salvaOportunidad(String llamada, Map<String, String> f, JSONObject usuario) throws JSONException {
		JSONArray oportunidades = datos.getJSONArray("oportunidades");
		JSONObject o = busca(oportunidades, Integer.parseInt(f.get("id")));
		if (o == null) {
			o = new JSONObject().put("id", nuevoId(oportunidades)).put("id_usuario", usuario.getInt("id")).put("campanyas", new JSONArray());
			oportunidades.put(o);
		}
		copia(f, o.put("id_tipo_oportunidad", TIPOS.get(llamada)), OPORTUNIDAD);
		if (f.containsKey("opdonante"))
			o.put(llamada.equals("salvaFijoMovil") ? "id_operador_movil" : "id_operador_fijo", f.get("opdonante"));
		// Las campañas enviadas (las casillas que muestra la pantalla) quedan marcadas o no; las demas no cambian.
		JSONArray campanyas = new JSONArray(), antes = o.optJSONArray("campanyas");
		Map<String, Boolean> enviadas = new HashMap<String, Boolean>();
		String[] tipos = {"corange", "ORANGE", "cdho", "DHO", "chcfv", "HCFV"};
		for (int i = 0; i < tipos.length; i += 2) {
			JSONObject marcadas = new JSONObject(f.getOrDefault(tipos[i], "{}"));
			for (Iterator<String> ids = marcadas.keys(); ids.hasNext(); ) {
				String id = ids.next();
				enviadas.put(tipos[i + 1] + Integer.parseInt(id), marcadas.getBoolean(id));
				if (marcadas.getBoolean(id))
					campanyas.put(new JSONObject().put("idcamp", Integer.parseInt(id)).put("tipo", tipos[i + 1]));
			}
		}
		for (int i = 0; antes != null && i < antes.length(); i++)
			if (!enviadas.containsKey(antes.getJSONObject(i).optString("tipo") + antes.getJSONObject(i).optInt("idcamp")))
				campanyas.put(antes.getJSONObject(i));
		o.put("campanyas", campanyas);
		JSONObject cliente = cliente(o.optInt("id_cliente"));
		if (cliente != null && f.containsKey("penalizacion")) {
			cliente.put("importe_penalizacion_movil", f.get("penalizacion"));
			if (f.getOrDefault("fechafinpermanencia", "").length() > 5)
				copia(f, cliente, new String[]{"fechafinpermanencia", "fecha_fin_per_movil"});
		}
		return ok().put("id", o.getInt("id"));
	}

	/** Token para abrir un fichero de la biblioteca o de un cliente que existe. */
	private JSONObject getToken(Map<String, String> f) throws JSONException {
		if (fichero(Integer.parseInt(f.get("id"))) == null)
			return new JSONObject().put("resultado", false).put("mensaje", "Fichero no encontrado");
		return ok().put("token", UUID.randomUUID().toString().replace("-", ""));
	}

	/** Guarda la imagen o el fichero (bytes en Base64) entre los ficheros del cliente. */
	private JSONObject salvaFichero(String llamada, Map<String, String> f) throws JSONException {
		JSONObject cliente = cliente(Integer.parseInt(f.get("clienteid")));
		if (cliente == null)
			return new JSONObject().put("resultado", false).put("mensaje", "Cliente no encontrado");
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(f.get("encodeBytes"));
		} catch (IllegalArgumentException | NullPointerException e) {
			return new JSONObject().put("resultado", false).put("mensaje", "Contenido no valido");
		}
		boolean imagen = llamada.equals("salvaImagen");
		JSONObject fichero = new JSONObject().put("id", nuevoIdFichero())
				.put("nombre", imagen ? f.get("nombre") : f.get("filename")).put("mime", imagen ? "image/jpeg" : f.get("mime"))
				.put("tipo", imagen ? "Imagen" : "Documento").put("detalle", imagen ? "" : f.get("nombre"))
				.put("tamano", bytes.length).put("datos", Base64.getEncoder().encodeToString(bytes));
		if (!cliente.has("ficheros_app"))
			cliente.put("ficheros_app", new JSONArray());
		cliente.getJSONArray("ficheros_app").put(fichero);
		return ok().put("id", fichero.getInt("id"));
	}

	/** Guarda las posiciones recibidas con el usuario que las envia. */
	private JSONObject enviaPosiciones(Map<String, String> f) throws JSONException {
		JSONArray posiciones = new JSONArray(f.getOrDefault("posiciones", "[]"));
		for (int i = 0; i < posiciones.length(); i++)
			datos.getJSONArray("posiciones").put(posiciones.getJSONObject(i).put("idusuario", Integer.parseInt(f.get("idusuario"))));
		return ok().put("recibidas", posiciones.length());
	}

	/** Guarda un formulario relleno: cambia el de idservidor si existe, si no lo añade; responde su id y asignado. */
	private JSONObject enviaFormulario(Map<String, String> f) throws JSONException {
		JSONObject enviado = new JSONObject(f.get("formulario"));
		JSONArray formularios = datos.getJSONArray("formularios");
		JSONObject formulario = busca(formularios, enviado.optInt("idservidor"));
		if (formulario == null) {
			formulario = new JSONObject().put("id", nuevoId(formularios)).put("id_plantilla", enviado.getInt("idplantilla"))
					.put("id_plantilla_padre", enviado.optInt("idpadre")).put("nombre", enviado.optString("nombre"))
					.put("rellenada", enviado.optString("rellenado")).put("rellenada_por", enviado.optInt("id_usuario"))
					.put("posicion", enviado.optString("posicion")).put("latitud", enviado.optDouble("latitud", 0))
					.put("longitud", enviado.optDouble("longitud", 0)).put("campos", new JSONArray());
			formularios.put(formulario);
		}
		formulario.put("id_estado", enviado.optInt("idestado")).put("asignada_a", enviado.optInt("asignada_a"));
		JSONArray valores = enviado.optJSONArray("valores");
		if (valores != null && valores.length() > 0) {
			JSONArray campos = new JSONArray();
			for (int i = 0; i < valores.length(); i++)
				campos.put(new JSONObject().put("id_plantilla_campo", valores.getJSONObject(i).getInt("idcampo"))
						.put("valor_rellenado", valores.getJSONObject(i).optString("valor")));
			formulario.put("campos", campos);
		}
		return new JSONObject().put("resultado", "ok").put("id", formulario.getInt("id")).put("asignado_a", formulario.getInt("asignada_a"));
	}

	/** Añade el registro a la lista con id nuevo. */
	private JSONObject anyade(String lista, JSONObject registro) throws JSONException {
		registro.put("id", nuevoId(datos.getJSONArray(lista)));
		datos.getJSONArray(lista).put(registro);
		return ok().put("id", registro.getInt("id"));
	}

	/** Un evento nuevo del cliente para hoy a esta hora, ya en la lista. */
	private JSONObject nuevoEvento(int idcliente, String contacto) throws JSONException {
		JSONObject evento = new JSONObject().put("id", nuevoId(datos.getJSONArray("eventos"))).put("fecha", LocalDate.now().format(FECHA_EVENTO))
				.put("hora", LocalTime.now().withSecond(0).withNano(0).toString()).put("duracion", "60").put("id_cliente", idcliente)
				.put("observaciones_internas", "").put("contacto", contacto == null ? "" : contacto)
				.put("id_motivo_evento", JSONObject.NULL).put("id_resultado_evento", JSONObject.NULL).put("campanyas", new JSONArray());
		datos.getJSONArray("eventos").put(evento);
		return evento;
	}

	/** Copia los campos presentes en f a sus claves (pares campo, clave); las fechas d/m/aaaa pasan a aaaa-mm-dd. */
	private static void copia(Map<String, String> f, JSONObject destino, String[] pares) throws JSONException {
		for (int i = 0; i < pares.length; i += 2)
			if (f.get(pares[i]) != null) {
				Object v = valor(f.get(pares[i]));
				if (pares[i + 1].startsWith("fecha_") && f.get(pares[i]).matches("\\d{1,2}/\\d{1,2}/\\d{4}"))
					v = LocalDate.parse(f.get(pares[i]), DMA).toString();
				destino.put(pares[i + 1], v);
			}
	}

	/** Los booleanos de la app se guardan como 1 y 0, como los lee el gestor. */
	private static Object valor(String v) {
		return v.equals("true") ? (Object) 1 : v.equals("false") ? (Object) 0 : v;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("resultado", true);
	}

	private static JSONObject busca(JSONArray lista, int id) throws JSONException {
		for (int i = 0; i < lista.length(); i++)
			if (lista.getJSONObject(i).optInt("id") == id)
				return lista.getJSONObject(i);
		return null;
	}

	private static int nuevoId(JSONArray lista) throws JSONException {
		int max = 0;
		for (int i = 0; i < lista.length(); i++)
			max = Math.max(max, lista.getJSONObject(i).optInt("id"));
		return max + 1;
	}

	/** Cliente o cliente de captacion con ese id (comparten numeracion). */
	private JSONObject cliente(int id) throws JSONException {
		JSONObject c = busca(datos.getJSONArray("clientes"), id);
		return c != null ? c : busca(datos.getJSONArray("clientes_capta"), id);
	}

	/** Fichero de la biblioteca o de un cliente con ese id (comparten numeracion). */
	private JSONObject fichero(int id) throws JSONException {
		JSONObject f = busca(datos.getJSONArray("ficheros"), id);
		for (String lista : new String[]{"clientes", "clientes_capta"})
			for (int i = 0; f == null && i < datos.getJSONArray(lista).length(); i++)
				f = busca(datos.getJSONArray(lista).getJSONObject(i).optJSONArray("ficheros_app") == null ? new JSONArray()
						: datos.getJSONArray(lista).getJSONObject(i).getJSONArray("ficheros_app"), id);
		return f;
	}

	private int nuevoIdFichero() throws JSONException {
		int max = nuevoId(datos.getJSONArray("ficheros"));
		for (String lista : new String[]{"clientes", "clientes_capta"})
			for (int i = 0; i < datos.getJSONArray(lista).length(); i++)
				if (datos.getJSONArray(lista).getJSONObject(i).has("ficheros_app"))
					max = Math.max(max, nuevoId(datos.getJSONArray(lista).getJSONObject(i).getJSONArray("ficheros_app")));
		return max;
	}
}
