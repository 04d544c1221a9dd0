/*
 * Holds one client's record as a plain mutable bean: identity, address, coordinates, contacts,
 * line counts, operator and contract details. The static parseJSON builds an instance from a
 * JSONObject. It reads a few keys that must be present and many optional keys, and each optional
 * key either fills its field or leaves a fixed fallback. The getters and setters store and return
 * values as given, with a few exceptions: getProvincia and setProvincia, setEmail, and
 * getPenalizacion, which reads a field with a different name. tieneVisitaEnQ compares the stored
 * last-visit date with the start of the current calendar quarter, using the device clock.
 */
package com.bridatec.gestioncomercialdho.modelo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no explicit constructor, so every field starts at 0, 0.0 or null until a setter or
 * parseJSON fills it.
 */
public class Cliente {
	
	public static final int CAPTA = 0;
	public static final int FIDE = 1;
	
	/**
	 * parseJSON copies the same JSON "id" value into both id and idservidor, so the two are equal
	 * after parsing unless a setter changes one of them.
	 */
	private int id;
	private String nif;
	private int f4g;
	private String nombre;
	private String direccion;
	private String cp;
	private String localidad;
	/**
	 * parseJSON stores -1 here when "id_provincia" is missing or not an int. getProvincia returns
	 * this number as text.
	 */
	private int idprovincia;
	/**
	 * parseJSON sets latitud and longitud to -1 when "lat" or "lon" cannot be read, rather than
	 * leaving the default 0. Values are narrowed from double to float on the way in.
	 */
	private float latitud;
	private float longitud;
	private int idTipoClienteOrange;
	private int puntos;
	private String gestor;
	private int lineas;
	private int lsuspendidas;
	private int lactivas;
	private int lfijas;
	private int lbaja;
	private String incorporacionCartera;
	private int ull;
	private int muxfin;
	private int idProductoMaximo;
	private int idTipoTarifa;
	/**
	 * Filled from the same "id_tipo_centralita" key as id_tipo_centralita, so after parseJSON both
	 * fields hold the same number.
	 */
	private int idTipoCentralita;
	private int idOrigen;
	private String fechaaltaOrange;
	private String email;
	/**
	 * Each of these stays null when its JSON key is absent. parseJSON fills movil1 from
	 * "telefono_contacto", not from a key named after the field.
	 */
	private String tel1, tel2, movil1, movil2, contacto, contacto2, cargo1, cargo2, email2;
	private int idEstadoCliente;
	/**
	 * Filled from the "id_operador_fijo" key, which parseJSON also reads into id_operador_fijo, so
	 * the two match after parsing.
	 */
	private int opfijo;
	/**
	 * Read and written only through getPenalizacion and setPenalizacion. parseJSON parses it from
	 * a string value.
	 */
	private float importe_penalizacion;
	private String fechafinpermanencia_movil;
	private String fechafinpermanencia_fijo;
	private String observaciones;
	private int fibra_orange;
	private String fibra_neba;
	/**
	 * tieneVisitaEnQ expects this value as yyyy-MM-dd, with the year at characters 0-3, the month
	 * at 5-6 and the day at 8-9.
	 */
	private String fecha_ultima_visita_reportada;
	private int id_sector;
	private int num_empleados;
	private int num_empleados_movilidad;
	private int id_operador_movil;
	private int num_lineas;
	private int num_lineas_datos;
	private int num_lineas_roaming;
	private int uso_apps;
	private String nombre_apps;
	private String formularios;
	private int id_operador_fijo;
	private int num_lineas_fijo;
	private int num_extensiones;
	private int oficina_vodafone;
	private int multisede;
	private int idFijoOtroOp;
	private int centralita;
	private int id_tipo_centralita;
	private int permencia;

	private int idservidor;

	/**
	 * parseJSON never sets distanciaComercial, tipo or the CAPTA/FIDE-style flags, so these keep
	 * their defaults until their setters are called.
	 */
	private double distanciaComercial;

	private int colectivo;

	private int tipoacceso;

	private int tipo;

	public String getFormularios() {
		return formularios;
	}
	public void setFormularios(String formularios) {
		this.formularios = formularios;
	}
	public String getFechafinpermanencia_movil() {
		return fechafinpermanencia_movil;
	}
	public void setFechafinpermanencia_movil(String fechafinpermanencia_movil) {
		this.fechafinpermanencia_movil = fechafinpermanencia_movil;
	}
	public String getFechafinpermanencia_fijo() {
		return fechafinpermanencia_fijo;
	}
	public void setFechafinpermanencia_fijo(String fechafinpermanencia_fijo) {
		this.fechafinpermanencia_fijo = fechafinpermanencia_fijo;
	}
	public int getId_operador_fijo() {
		return id_operador_fijo;
	}
	public void setId_operador_fijo(int id_operador_fijo) {
		this.id_operador_fijo = id_operador_fijo;
	}
	public int getNum_lineas_fijo() {
		return num_lineas_fijo;
	}
	public void setNum_lineas_fijo(int num_lineas_fijo) {
		this.num_lineas_fijo = num_lineas_fijo;
	}
	public int getNum_extensiones() {
		return num_extensiones;
	}
	public void setNum_extensiones(int num_extensiones) {
		this.num_extensiones = num_extensiones;
	}
	public int getOficina_vodafone() {
		return oficina_vodafone;
	}
	public void setOficina_vodafone(int oficina_vodafone) {
		this.oficina_vodafone = oficina_vodafone;
	}
	public int getMultisede() {
		return multisede;
	}
	public void setMultisede(int multisede) {
		this.multisede = multisede;
	}
	
	public int getCentralita() {
		return centralita;
	}
	public void setCentralita(int centralita) {
		this.centralita = centralita;
	}
	public int getId_tipo_centralita() {
		return id_tipo_centralita;
	}
	public void setId_tipo_centralita(int id_tipo_centralita) {
		this.id_tipo_centralita = id_tipo_centralita;
	}
	public int getPermencia() {
		return permencia;
	}
	public void setPermencia(int permencia) {
		this.permencia = permencia;
	}
	public int getNum_empleados() {
		return num_empleados;
	}
	public void setNum_empleados(int num_empleados) {
		this.num_empleados = num_empleados;
	}
	public int getId_sector() {
		return id_sector;
	}
	public void setId_sector(int id_sector) {
		this.id_sector = id_sector;
	}
	public int getNum_empleados_movilidad() {
		return num_empleados_movilidad;
	}
	public void setNum_empleados_movilidad(int num_empleados_movilidad) {
		this.num_empleados_movilidad = num_empleados_movilidad;
	}
	public int getId_operador_movil() {
		return id_operador_movil;
	}
	public void setId_operador_movil(int id_operador_movil) {
		this.id_operador_movil = id_operador_movil;
	}
	public int getNum_lineas() {
		return num_lineas;
	}
	public void setNum_lineas(int num_lineas) {
		this.num_lineas = num_lineas;
	}
	public int getNum_lineas_datos() {
		return num_lineas_datos;
	}
	public void setNum_lineas_datos(int num_lineas_datos) {
		this.num_lineas_datos = num_lineas_datos;
	}
	public int getNum_lineas_roaming() {
		return num_lineas_roaming;
	}
	public void setNum_lineas_roaming(int num_lineas_roaming) {
		this.num_lineas_roaming = num_lineas_roaming;
	}
	public int getUso_apps() {
		return uso_apps;
	}
	public void setUso_apps(int uso_apps) {
		this.uso_apps = uso_apps;
	}
	public String getNombre_apps() {
		return nombre_apps;
	}
	public void setNombre_apps(String nombre_apps) {
		this.nombre_apps = nombre_apps;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	public int getIdservidor() {
		return idservidor;
	}
	public void setIdservidor(int idservidor) {
		this.idservidor = idservidor;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNif() {
		return nif;
	}
	public void setNif(String nif) {
		this.nif = nif;
	}
	public int getF4g() {
		return f4g;
	}
	public void setF4g(int f4g) {
		this.f4g = f4g;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getCp() {
		return cp;
	}
	public void setCp(String cp) {
		this.cp = cp;
	}
	public String getLocalidad() {
		return localidad;
	}
	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}
	/**
	 * Converts the number by string concatenation. For example, 28 gives "28", and a province that
	 * failed to parse gives "-1".
	 */
	public String getProvincia() {
		return ""+idprovincia;
	}
	// The province is derived from idprovincia, so this setter does nothing.
	public void setProvincia(String provincia) {
	}
	public float getLatitud() {
		return latitud;
	}
	public void setLatitud(float latitud) {
		this.latitud = latitud;
	}
	public float getLongitud() {
		return longitud;
	}
	public void setLongitud(float longitud) {
		this.longitud = longitud;
	}
	public int getIdTipoClienteOrange() {
		return idTipoClienteOrange;
	}
	public void setIdTipoClienteOrange(int idTipoClienteOrange) {
		this.idTipoClienteOrange = idTipoClienteOrange;
	}
	public int getPuntos() {
		return puntos;
	}
	public void setPuntos(int puntos) {
		this.puntos = puntos;
	}
	public int getLineas() {
		return lineas;
	}
	public void setLineas(int lineas) {
		this.lineas = lineas;
	}
	public int getLsuspendidas() {
		return lsuspendidas;
	}
	public void setLsuspendidas(int lsuspendidas) {
		this.lsuspendidas = lsuspendidas;
	}
	public int getLactivas() {
		return lactivas;
	}
	public void setLactivas(int lactivas) {
		this.lactivas = lactivas;
	}
	public int getLfijas() {
		return lfijas;
	}
	public void setLfijas(int lfijas) {
		this.lfijas = lfijas;
	}
	public int getLbaja() {
		return lbaja;
	}
	public void setLbaja(int lbaja) {
		this.lbaja = lbaja;
	}
	public int getUll() {
		return ull;
	}
	public void setUll(int ull) {
		this.ull = ull;
	}
	public int getIdTipoCentralita() {
		return idTipoCentralita;
	}
	public void setIdTipoCentralita(int idTipoCentralita) {
		this.idTipoCentralita = idTipoCentralita;
	}
	public String getGestor() {
		return gestor;
	}
	public void setGestor(String gestor) {
		this.gestor = gestor;
	}
	public int getIdprovincia() {
		return idprovincia;
	}
	public void setIdprovincia(int idprovincia) {
		this.idprovincia = idprovincia;
	}
	public String getContacto() {
		return contacto;
	}
	public void setContacto(String contacto) {
		this.contacto = contacto;
	}
	
	public String getIncorporacionCartera() {
		return incorporacionCartera;
	}
	public void setIncorporacionCartera(String incorporacionCartera) {
		this.incorporacionCartera = incorporacionCartera;
	}
	public String getFechaaltaOrange() {
		return fechaaltaOrange;
	}
	public void setFechaaltaOrange(String fechaaltaOrange) {
		this.fechaaltaOrange = fechaaltaOrange;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		// A null argument is stored as an empty string, so getEmail returns "" rather than null
		// after this setter runs.
		this.email = email==null?"":email;
	}
	public String getTel1() {
		return tel1;
	}
	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}
	public String getTel2() {
		return tel2;
	}
	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}
	public String getMovil1() {
		return movil1;
	}
	public void setMovil1(String movil1) {
		this.movil1 = movil1;
	}
	public String getMovil2() {
		return movil2;
	}
	public void setMovil2(String movil2) {
		this.movil2 = movil2;
	}
	public int getFibra_orange() {
		return fibra_orange;
	}
	public void setFibra_orange(int fibra_orange) {
		this.fibra_orange = fibra_orange;
	}
	public String getFibra_neba() {
		return fibra_neba;
	}
	public void setFibra_neba(String fibra_neba) {
		this.fibra_neba = fibra_neba;
	}
	public int getIdOrigen() {
		return idOrigen;
	}
	public void setIdOrigen(int idOrigen) {
		this.idOrigen = idOrigen;
	}
	public int getColectivo() {
		return colectivo;
	}
	public void setColectivo(int colectivo) {
		this.colectivo = colectivo;
	}
	public String getContacto2() {
		return contacto2;
	}
	public void setContacto2(String contacto2) {
		this.contacto2 = contacto2;
	}
	public String getCargo1() {
		return cargo1;
	}
	public void setCargo1(String cargo1) {
		this.cargo1 = cargo1;
	}
	public String getCargo2() {
		return cargo2;
	}
	public void setCargo2(String cargo2) {
		this.cargo2 = cargo2;
	}
	public String getEmail2() {
		return email2;
	}
	public void setEmail2(String email2) {
		this.email2 = email2;
	}
	public int getMuxfin() {
		return muxfin;
	}
	public void setMuxfin(int muxfin) {
		this.muxfin = muxfin;
	}
	public int getIdTipoTarifa() {
		return idTipoTarifa;
	}
	public void setIdTipoTarifa(int idTipoTarifa) {
		this.idTipoTarifa = idTipoTarifa;
	}
	public int getIdProductoMaximo() {
		return idProductoMaximo;
	}
	public void setIdProductoMaximo(int idProductoMaximo) {
		this.idProductoMaximo = idProductoMaximo;
	}
	public int getIdFijoOtroOp() {
		return idFijoOtroOp;
	}
	public void setIdFijoOtroOp(int idFijoOtroOp) {
		this.idFijoOtroOp = idFijoOtroOp;
	}
	public int getIdEstadoCliente() {
		return idEstadoCliente;
	}
	public void setIdEstadoCliente(int idEstadoCliente) {
		this.idEstadoCliente = idEstadoCliente;
	}
	public String getFecha_ultima_visita_reportada() {
		return fecha_ultima_visita_reportada;
	}
	public void setFecha_ultima_visita_reportada(String fecha_ultima_visita_reportada) {
		this.fecha_ultima_visita_reportada = fecha_ultima_visita_reportada;
	}
	/**
	 * Builds a Cliente from one JSON object and never returns null. The six required reads (id,
	 * nombre, cif, direccion, localidad, cp) sit directly in the outer try. Every other key has
	 * its own try/catch, so a missing or mistyped optional key affects only its own field. Some
	 * keys differ from the field names; for example, "apps" fills uso_apps and "permanencia" fills
	 * permencia.
	 */
	public static Cliente parseJSON(JSONObject jcliente) {
		
		Cliente c = new Cliente();
		
		try {
			
			// This is the first read. If "id" is missing or not an int, a JSONException jumps to
			// the outer catch, and the returned object keeps every default.
			c.setId(jcliente.getInt("id"));
			c.setIdservidor(jcliente.getInt("id"));
			
			try {
				// The fallback of 0 matches the int default, so a missing "colectivo" looks the
				// same as an explicit 0.
				c.setColectivo(jcliente.getInt("colectivo"));
			}
			catch (Exception e) {
				c.setColectivo(0);
			}
			
			try {
				c.setLatitud((float)jcliente.getDouble("lat"));
			} catch (Exception e) {
				c.setLatitud(-1);
			}
			try {
				c.setLongitud((float)jcliente.getDouble("lon"));
			} catch (Exception e) {
				c.setLongitud(-1);
			}
			
			// If any of these five string reads throws, control leaves the outer try. Every key
			// after it, including all the optional ones below, is never read, so the returned
			// object is only partly filled.
			c.setNombre(jcliente.getString("nombre"));
			c.setNif(jcliente.getString("cif"));
			c.setDireccion(jcliente.getString("direccion"));
			c.setLocalidad(jcliente.getString("localidad"));
			c.setCp(jcliente.getString("cp"));
			
			try {
				// The -1 fallback lets a missing province be told apart from a real id of 0, which
				// the default would give.
				c.setIdprovincia(jcliente.getInt("id_provincia"));
			} catch (Exception e) {
				c.setIdprovincia(-1);
			}
			
			// From here on, a failed optional read is swallowed and the field keeps its current
			// value, usually null for strings or 0 for ints.
			try {
				c.setContacto(jcliente.getString("contacto"));
			} catch (Exception e) {}
			try {
				c.setCargo1(jcliente.getString("cargo1"));
			} catch (Exception e) {}
			try {
				c.setTel1(jcliente.getString("telefono1"));
			} catch (Exception e) {}
			try {
				c.setMovil1(jcliente.getString("telefono_contacto"));
			} catch (Exception e) {}
			try {
				// Goes through setEmail, so email would be "" instead of null if the value were
				// null. If the key is absent, the exception skips the setter and email stays null.
				c.setEmail(jcliente.getString("email1"));
			} catch (Exception e) {}
			
			try {
				c.setContacto2(jcliente.getString("contacto2"));
			} catch (Exception e) {}
			try {
				c.setCargo2(jcliente.getString("cargo2"));
			} catch (Exception e) {}
			try {
				c.setTel2(jcliente.getString("telefono2"));
			} catch (Exception e) {}
			try {
				c.setMovil2(jcliente.getString("movil2"));
			} catch (Exception e) {}
			try {
				c.setEmail2(jcliente.getString("email2"));
			} catch (Exception e) {}
			
			try {
				c.setFecha_ultima_visita_reportada(jcliente.getString("ultima_visita_reportada"));
			} catch (Exception e) {}
				
			try {
				c.setIdTipoClienteOrange(jcliente.getInt("id_tipo_cliente_orange"));
			} catch (Exception e) {}
			try {
				c.setPuntos(jcliente.getInt("puntos"));
			} catch (Exception e) {}
			try {
				c.setGestor(jcliente.getString("gestor_orange"));
			} catch (Exception e) {}
			try {
				c.setLineas(jcliente.getInt("lineas"));
			} catch (Exception e) {}
			try {
				c.setLsuspendidas(jcliente.getInt("lineas_suspendidas"));
			} catch (Exception e) {}
			try {
				c.setLactivas(jcliente.getInt("lineas_activas"));
			} catch (Exception e) {}
			try {
				c.setLfijas(jcliente.getInt("lineas_fijas"));
			} catch (Exception e) {}
			try {
				c.setLbaja(jcliente.getInt("lineas_baja"));
			} catch (Exception e) {}
			
			
			try {
				c.setIncorporacionCartera(jcliente.getString("incorporacion_car"));
			} catch (Exception e) {}
			
			try {
				c.setUll(jcliente.getInt("ull"));
			} catch (Exception e) {}
			try {
				c.setMuxfin(jcliente.getInt("muxfin"));
			} catch (Exception e) {}
			try {
				c.setIdProductoMaximo(jcliente.getInt("id_producto_maximo"));
			} catch (Exception e) {}
			
			try {
				c.setIdFijoOtroOp(jcliente.getInt("fijo_otro_op"));
			} catch (Exception e) {}
			try {
				c.setF4g(jcliente.getInt("4g"));
			} catch (Exception e) {}
			try {
				c.setIdTipoTarifa(jcliente.getInt("id_tipo_tarifa"));
			} catch (Exception e) {}
			try {
				c.setIdOrigen(jcliente.getInt("id_origen_cliente"));
			} catch (Exception e) {}
			try {
				c.setIdTipoCentralita(jcliente.getInt("id_tipo_centralita"));
			} catch (Exception e) {}
			
			try {
				c.setFechaaltaOrange(jcliente.getString("fecha_alta_orange"));
			} catch (Exception e) {}
			try {
				c.setIdEstadoCliente(jcliente.getInt("id_estado_cliente"));
			} catch (Exception e) {}
			
			// Reads "id_operador_fijo" into opfijo. The same key is read again further down into
			// id_operador_fijo.
			try {
				c.setOpfijo(jcliente.getInt("id_operador_fijo"));
			} catch (Exception e) {
			}
			
			try {
				c.setTipoacceso(jcliente.getInt("id_tipo_acceso_fijo"));
			} catch (Exception e) {
			}
			
			try {
				// The value is fetched as a string and then parsed, so "12.5" becomes 12.5f. Text
				// that is not a number throws NumberFormatException, which is caught, and the
				// penalty stays 0.0.
				c.setPenalizacion(Float.parseFloat(jcliente.getString("importe_penalizacion_movil")));
			} catch (Exception e) {
				
			}
			try {
				c.setFechafinpermanencia_movil(jcliente.getString("fecha_fin_per_movil"));
			} catch (Exception e) {
				
			}
			
			try {
				c.setFechafinpermanencia_fijo(jcliente.getString("fecha_fin_per_fijo"));
			} catch (Exception e) {
				
			}
			try {
				c.setObservaciones(jcliente.getString("observaciones"));
			} catch (Exception e) {
				
			}
			
			try {
				c.setFibra_orange(jcliente.getInt("fibra_orange"));
			} catch (Exception e) {
				
			}
			try {
				c.setFibra_neba(jcliente.getString("fibra_neba"));
			} catch (Exception e) {
				
			}
			
			try {
				c.setId_sector(jcliente.getInt("id_sector"));
			} catch (Exception e) {}
			try {
				c.setNum_empleados(jcliente.getInt("num_empleados"));
			} catch (Exception e) {}
			try {
				c.setNum_empleados_movilidad(jcliente.getInt("num_empleados_movilidad"));
			} catch (Exception e) {}
			try {
				c.setId_operador_movil(jcliente.getInt("id_operador_movil"));
			} catch (Exception e) {}
			try {
				c.setNum_lineas(jcliente.getInt("num_lineas"));
			} catch (Exception e) {}
			try {
				c.setNum_lineas_datos(jcliente.getInt("num_lineas_datos"));
			} catch (Exception e) {}
			try {
				c.setNum_lineas_roaming(jcliente.getInt("num_lineas_roaming"));
			} catch (Exception e) {}
			try {
				// The JSON key is "apps", while the field is uso_apps.
				c.setUso_apps(jcliente.getInt("apps"));
			} catch (Exception e) {}
			try {
				c.setNombre_apps(jcliente.getString("nombre_apps"));
			} catch (Exception e) {}
			try {
				c.setFormularios(jcliente.getString("formularios"));
			} catch (Exception e) {}
			try {
				c.setId_operador_fijo(jcliente.getInt("id_operador_fijo"));
			} catch (Exception e) {}
			try {
				// The key is plural ("num_lineas_fijas"), unlike the field name num_lineas_fijo.
				c.setNum_lineas_fijo(jcliente.getInt("num_lineas_fijas"));
			} catch (Exception e) {}
			try {
				c.setNum_extensiones(jcliente.getInt("num_extensiones"));
			} catch (Exception e) {}
			try {
				c.setOficina_vodafone(jcliente.getInt("oficina_vodafone"));
			} catch (Exception e) {}
			try {
				c.setMultisede(jcliente.getInt("multisede"));
			} catch (Exception e) {}
			
			
			try {
				c.setCentralita(jcliente.getInt("centralita"));
			} catch (Exception e) {}
			// Uses the same key as the earlier read of id_tipo_centralita. This one fills the
			// field behind getId_tipo_centralita.
			try {
				c.setId_tipo_centralita(jcliente.getInt("id_tipo_centralita"));
			} catch (Exception e) {}
			try {
				// The JSON key "permanencia" fills the field spelled permencia.
				c.setPermencia(jcliente.getInt("permanencia"));
			} catch (Exception e) {}
			
		} catch (JSONException e) {
			// Only a JSONException from the first six required reads can reach this point, because
			// each optional read has its own catch. The error is printed and c is still returned.
			e.printStackTrace();
		}
		
		return c;
	}
	public double getDistanciaComercial() {
		return distanciaComercial;
	}
	public void setDistanciaComercial(double distanciaComercial) {
		this.distanciaComercial = distanciaComercial;
	}
	public int getOpfijo() {
		return opfijo;
	}
	public void setOpfijo(int opfijo) {
		this.opfijo = opfijo;
	}
	public int getTipoacceso() {
		return tipoacceso;
	}
	public void setTipoacceso(int tipoacceso) {
		this.tipoacceso = tipoacceso;
	}
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	/**
	 * Returns importe_penalizacion. The getter and setter names differ from the field name.
	 */
	public float getPenalizacion() {
		return importe_penalizacion;
	}
	public void setPenalizacion(float importe_penalizacion) {
		this.importe_penalizacion = importe_penalizacion;
	}
	
	// True if the last reported visit (yyyy-MM-dd) falls on or after the first day of the current quarter.
	public boolean tieneVisitaEnQ() {
		// With no recorded visit there is nothing to compare, so the method returns false without
		// touching the calendar.
		if(fecha_ultima_visita_reportada==null || fecha_ultima_visita_reportada.length()==0)
			return false;
    	// The current instant in the default time zone. Its year and time of day are kept, and
    	// only the month and day are moved to the quarter's first day.
    	Calendar c = Calendar.getInstance();
    	// Maps each month to the first month of its quarter. For example, August (7) goes to July,
    	// so c becomes 1 July of the current year.
    	switch(c.get(Calendar.MONTH)) {
    	case Calendar.JANUARY:
    	case Calendar.FEBRUARY:
    	case Calendar.MARCH:
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DATE, 1);
    		break;
    	case Calendar.APRIL:
    	case Calendar.MAY:
    	case Calendar.JUNE:
    		c.set(Calendar.MONTH, Calendar.APRIL);
			c.set(Calendar.DATE, 1);
    		break;
    	case Calendar.JULY:
    	case Calendar.AUGUST:
    	case Calendar.SEPTEMBER:
    		c.set(Calendar.MONTH, Calendar.JULY);
			c.set(Calendar.DATE, 1);
    		break;
    	case Calendar.OCTOBER:
    	case Calendar.NOVEMBER:
    	case Calendar.DECEMBER:
    		c.set(Calendar.MONTH, Calendar.OCTOBER);
			c.set(Calendar.DATE, 1);
    		break;
		}
    	// The start of the quarter, carrying the current time of day.
    	long time_primerdiaq = c.getTimeInMillis();
		
		// Calendar months are zero-based
		c.set(Calendar.MONTH, Integer.parseInt(fecha_ultima_visita_reportada.substring(5, 7)) - 1);
		// For "2024-05-07", the substrings give month 5 (stored as 4), day 7 and year 2024. A
		// string shorter than 10 characters throws StringIndexOutOfBoundsException, and non-digit
		// text throws NumberFormatException. Neither exception is caught here.
		c.set(Calendar.DATE, Integer.parseInt(fecha_ultima_visita_reportada.substring(8, 10)));
		// Setting the year after the month and day is fine, because Calendar recomputes the
		// instant from all set fields when getTimeInMillis is next called.
		c.set(Calendar.YEAR, Integer.parseInt(fecha_ultima_visita_reportada.substring(0, 4)));
		
		// c is reused, so the visit keeps the same time of day as the quarter start. The
		// comparison below therefore depends only on the calendar date.
		long time_visita = c.getTimeInMillis();
		
		// A visit on the quarter's first day gives equal times and counts as inside the quarter.
		// For example, in May 2024, "2024-04-01" returns true and "2024-03-31" returns false. A
		// visit in the same quarter of the previous year also returns false, because the year
		// differs.
		if(time_visita<time_primerdiaq)
			return false;
		else
			return true;
    	
    	
    }

}
