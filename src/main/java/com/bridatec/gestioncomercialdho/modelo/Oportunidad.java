/*
 * Holds one sales opportunity as a plain mutable record of counts, lookup ids, date strings,
 * amounts and a comment, and builds it from a server JSON object. The static parseJSON creates an
 * empty instance and fills every field through its setter. It reads each value from a snake_case
 * key, and that key often differs from the field name. Only id, id_cliente and id_usuario are
 * mandatory: a missing or non-integer value there lets the JSONException escape. Every other key
 * falls back to 0, 0.0 or an empty string. No field is validated or cross-checked, so the getters
 * return whatever was set last.
 */
package com.bridatec.gestioncomercialdho.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so the default one leaves ints and floats at 0 and Strings at null
 * until a setter or parseJSON fills them.
 */
public class Oportunidad {

	/**
	 * Local identifier; parseJSON fills it from the same "id" key as idServidor, so both are equal
	 * right after parsing.
	 */
	private int id;
	/**
	 * Integer fields like this one have no range checks; parseJSON stores 0 whenever the key is
	 * missing or not convertible to an int.
	 */
	private int altas;
	private int portas;
	private int vap;
	/**
	 * Set from the JSON "id" key, duplicating id until either is changed through its own setter.
	 */
	private int idServidor;
	private int idCliente;
	/**
	 * Dates are kept as raw strings exactly as received; nothing here parses or checks their
	 * format. parseJSON stores "" when a key is missing or unreadable, so callers must treat an
	 * empty string as no date.
	 */
	private String fechaFirma;
	/**
	 * Filled from the "fecha_prevista_firma" key, not from a key matching the field name.
	 */
	private String fechaPFirma;
	private String fechaPrimeraVisita;
	private String fechaOferta;
	private String fechaPerdida;
	private String fechaPrimerPasoAct;
	private String fechaPrevistaAct;
	private String fechaRealAct;
	/**
	 * Lookup ids such as this one get 0 from parseJSON when the key is absent, so 0 cannot be told
	 * apart from a missing value.
	 */
	private int idProbabilidadOportunidad;
	private int idTipoOportunidad;
	private int idMotivoPerdida;
	private int idEstadoActivacion;
	private int idEstadoOportunidad;
	private int idEstadoCpyme;
	private int idSubestadoOportunidad;
	/**
	 * Free text; parseJSON maps both an absent key and an explicit JSON null to an empty string.
	 */
	private String comentario;
	private int idPartner;
	private int penalizacionOcc;
	private int adsl;
	private int cpyme;
	private int tpVoz;
	private int tpDatos;
	private int mcv;
	private int idCpymeOfrecido;
	private int idAdslOfrecido;
	private int voz;
	private int idOperadorFijo;
	private int idOperadorMovil;
	private int iew;
	private int m2m;
	private int miFijo;
	private int mfo;
	private int smartSim;
	private int cyn;
	private int care;
	private int iphone;
	private int apps;
	private int tablets;
	private int idUsuario;
	private int idLinea;
	private int idTerminal;
	private int idPp;
	private int idPpd;
	private int idTipoRenove;
	private int idTipoDescuento;
	private int numeros90x;
	/**
	 * Filled from the "numero_sedes_vpn" key.
	 */
	private int numeroSedes;
	/**
	 * Filled from the "numero_simetricos_internet_sin_vpn" key.
	 */
	private int numeroSimetricos;
	/**
	 * Kept as text like the dates, with "" when the key is absent.
	 */
	private String mesPrevistoCierre;
	/**
	 * Read as a JSON double from "valor_anualizado_contrato" and narrowed to float, so large or
	 * finely fractional amounts lose precision; for example, 16777217.0 is stored as 16777216.0.
	 */
	private float valor_anualizado;
	/**
	 * Filled from the "fecha_fin_per_fijo" key.
	 */
	private String fechaPenalizacionFijo;
	/**
	 * Also narrowed from double to float when parsed, with 0 when the key is missing or not
	 * numeric.
	 */
	private float importePenalizacionFijo;



	public int getIdAdslOfrecido() {
		return idAdslOfrecido;
	}

	public void setIdAdslOfrecido(int idAdslOfrecido) {
		this.idAdslOfrecido = idAdslOfrecido;
	}

	public String getMesPrevistoCierre() {
		return mesPrevistoCierre;
	}

	public void setMesPrevistoCierre(String mesPrevistoCierre) {
		this.mesPrevistoCierre = mesPrevistoCierre;
	}

	public int getNumeros90x() {
		return numeros90x;
	}

	public void setNumeros90x(int numeros90x) {
		this.numeros90x = numeros90x;
	}

	public int getNumeroSedes() {
		return numeroSedes;
	}

	public void setNumeroSedes(int numeroSedes) {
		this.numeroSedes = numeroSedes;
	}

	public int getNumeroSimetricos() {
		return numeroSimetricos;
	}

	public void setNumeroSimetricos(int numeroSimetricos) {
		this.numeroSimetricos = numeroSimetricos;
	}

	public float getValor_anualizado() {
		return valor_anualizado;
	}

	public void setValor_anualizado(float valor_anualizado) {
		this.valor_anualizado = valor_anualizado;
	}

	public String getFechaPenalizacionFijo() {
		return fechaPenalizacionFijo;
	}

	public void setFechaPenalizacionFijo(String fechaPenalizacionFijo) {
		this.fechaPenalizacionFijo = fechaPenalizacionFijo;
	}

	public float getImportePenalizacionFijo() {
		return importePenalizacionFijo;
	}

	public void setImportePenalizacionFijo(float importePenalizacionFijo) {
		this.importePenalizacionFijo = importePenalizacionFijo;
	}

	public int getIdLinea() {
		return idLinea;
	}

	public void setIdLinea(int idLinea) {
		this.idLinea = idLinea;
	}

	public int getIdTerminal() {
		return idTerminal;
	}

	public void setIdTerminal(int idTerminal) {
		this.idTerminal = idTerminal;
	}

	public int getIdPp() {
		return idPp;
	}

	public void setIdPp(int idPp) {
		this.idPp = idPp;
	}

	public int getIdPpd() {
		return idPpd;
	}

	public void setIdPpd(int idPpd) {
		this.idPpd = idPpd;
	}

	public int getIdTipoRenove() {
		return idTipoRenove;
	}

	public void setIdTipoRenove(int idTipoRenove) {
		this.idTipoRenove = idTipoRenove;
	}

	public int getIdTipoDescuento() {
		return idTipoDescuento;
	}

	public void setIdTipoDescuento(int idTipoDescuento) {
		this.idTipoDescuento = idTipoDescuento;
	}

	public int getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getFechaPerdida() {
		return fechaPerdida;
	}

	public void setFechaPerdida(String fechaPerdida) {
		this.fechaPerdida = fechaPerdida;
	}

	public String getFechaFirma() {
		return fechaFirma;
	}

	public String getFechaPFirma() {
		return fechaPFirma;
	}

	public void setFechaFirma(String fechaFirma) {
		this.fechaFirma = fechaFirma;
	}

	/**
	 * The parameter is named fechaFirma, but only fechaPFirma is written; the fechaFirma field is
	 * left unchanged.
	 */
	public void setFechaPFirma(String fechaFirma) {
		this.fechaPFirma = fechaFirma;
	}

	public int getIdTipoOportunidad() {
		return idTipoOportunidad;
	}


	public void setIdTipoOportunidad(int idTipoOportunidad) {
		this.idTipoOportunidad = idTipoOportunidad;
	}

	public int getTablets() {
		return tablets;
	}

	public void setTablets(int tablets) {
		this.tablets = tablets;
	}



	
	public int getIdProbabilidadOportunidad() {
		return idProbabilidadOportunidad;
	}

	public void setIdProbabilidadOportunidad(int idProbabilidadOportunidad) {
		this.idProbabilidadOportunidad = idProbabilidadOportunidad;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getIdServidor() {
		return idServidor;
	}
	
	public void setIdServidor(int idServidor) {
		this.idServidor = idServidor;
	}
	
	public int getIdCliente() {
		return idCliente;
	}
	
	public void setIdCliente(int idCliente) {
		this.idCliente = idCliente;
	}
	
	public int getAltas() {
		return altas;
	}
	
	public void setAltas(int altas) {
		this.altas = altas;
	}
	
	public int getPortas() {
		return portas;
	}
	
	public void setPortas(int portas) {
		this.portas = portas;
	}
	
	public int getVap() {
		return vap;
	}
	
	public void setVap(int vap) {
		this.vap = vap;
	}
	
	public int getIdOperadorMovil() {
		return idOperadorMovil;
	}
	
	public void setIdOperadorMovil(int idOperadorMovil) {
		this.idOperadorMovil = idOperadorMovil;
	}
	
	public int getIdOperadorFijo() {
		return idOperadorFijo;
	}
	
	public void setIdOperadorFijo(int idOperadorFijo) {
		this.idOperadorFijo = idOperadorFijo;
	}
	
	public int getVoz() {
		return voz;
	}
	
	public void setVoz(int voz) {
		this.voz = voz;
	}
	
	public int getIew() {
		return iew;
	}
	
	public void setIew(int iew) {
		this.iew = iew;
	}
	
	public int getM2m() {
		return m2m;
	}
	
	public void setM2m(int m2m) {
		this.m2m = m2m;
	}
	
	public int getMiFijo() {
		return miFijo;
	}
	
	public void setMiFijo(int miFijo) {
		this.miFijo = miFijo;
	}
	
	public int getMfo() {
		return mfo;
	}
	
	public void setMfo(int mfo) {
		this.mfo = mfo;
	}
	
	public int getSmartSim() {
		return smartSim;
	}
	
	public void setSmartSim(int smartSim) {
		this.smartSim = smartSim;
	}
	
	public int getCyn() {
		return cyn;
	}
	
	public void setCyn(int cyn) {
		this.cyn = cyn;
	}
	
	public int getCare() {
		return care;
	}
	
	public void setCare(int care) {
		this.care = care;
	}
	
	public int getIphone() {
		return iphone;
	}
	
	public void setIphone(int iphone) {
		this.iphone = iphone;
	}
	
	public int getApps() {
		return apps;
	}
	
	public void setApps(int apps) {
		this.apps = apps;
	}

	public int getIdPartner() {
		return idPartner;
	}

	public void setIdPartner(int idPartner) {
		this.idPartner = idPartner;
	}

	public int getPenalizacionOcc() {
		return penalizacionOcc;	
	}

	public void setPenalizacionOcc(int penalizacionOcc) {
		this.penalizacionOcc = penalizacionOcc;
	}

	public int getAdsl() {
		return adsl;
	}

	public void setAdsl(int adsl) {
		this.adsl = adsl;
	}

	public int getCpyme() {
		return cpyme;
	}

	public void setCpyme(int cpyme) {
		this.cpyme = cpyme;
	}

	public int getTpVoz() {
		return tpVoz;
	}

	public void setTpVoz(int tpVoz) {
		this.tpVoz = tpVoz;
	}

	// MCV
	public int getMcv() {
		return mcv;
	}

	public void setMcv(int mcv) {
		this.mcv = mcv;
	}

	public int getTpDatos() {
		return tpDatos;
	}

	public void setTpDatos(int tpDatos) {
		this.tpDatos = tpDatos;
	}

	public int getIdCpymeOfrecido() {
		return idCpymeOfrecido;
	}

	public void setIdCpymeOfrecido(int idCpymeOfrecido) {
		this.idCpymeOfrecido = idCpymeOfrecido;
	}

	public String getFechaPrimeraVisita() {
		return fechaPrimeraVisita;
	}

	public void setFechaPrimeraVisita(String fechaPrimeraVisita) {
		this.fechaPrimeraVisita = fechaPrimeraVisita;
	}

	public String getFechaOferta() {
		return fechaOferta;
	}

	public void setFechaOferta(String fechaOferta) {
		this.fechaOferta = fechaOferta;
	}

	public String getFechaPrimerPasoAct() {
		return fechaPrimerPasoAct;
	}

	public void setFechaPrimerPasoAct(String fechaPrimerPasoAct) {
		this.fechaPrimerPasoAct = fechaPrimerPasoAct;
	}

	public String getFechaPrevistaAct() {
		return fechaPrevistaAct;
	}

	public void setFechaPrevistaAct(String fechaPrevistaAct) {
		this.fechaPrevistaAct = fechaPrevistaAct;
	}

	public String getFechaRealAct() {
		return fechaRealAct;
	}

	public void setFechaRealAct(String FechaRealAct) {
		this.fechaRealAct = FechaRealAct;
	}

	public int getIdMotivoPerdida() {
		return idMotivoPerdida;
	}

	public void setIdMotivoPerdida(int idMotivoPerdida) {
		this.idMotivoPerdida = idMotivoPerdida;
	}

	public int getIdEstadoActivacion() {
		return idEstadoActivacion;
	}

	public void setIdEstadoActivacion(int idEstadoActivacion) {
		this.idEstadoActivacion = idEstadoActivacion;
	}

	public int getIdEstadoOportunidad() {
		return idEstadoOportunidad;
	}

	public void setIdEstadoOportunidad(int idEstadoOportunidad) {
		this.idEstadoOportunidad = idEstadoOportunidad;
	}

	public int getIdEstadoCpyme() {
		return idEstadoCpyme;
	}

	public void setIdEstadoCpyme(int idEstadoCpyme) {
		this.idEstadoCpyme = idEstadoCpyme;
	}

	public int getIdSubestadoOportunidad() {
		return idSubestadoOportunidad;
	}

	public void setIdSubestadoOportunidad(int idSubestadoOportunidad) {
		this.idSubestadoOportunidad = idSubestadoOportunidad;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}



	// PARSE JSON
	public static Oportunidad parseJSON(JSONObject joportunidad) throws JSONException{
		
		// Starts from a fresh instance whose ints are 0 and whose Strings are null; the steps
		// below overwrite every field before returning.
		Oportunidad o = new Oportunidad();
		// These four reads sit outside any try block. If id, id_cliente or id_usuario is missing
		// or not convertible to an int, getInt throws JSONException and the caller gets no object
		// at all.
		o.setId(joportunidad.getInt("id"));
		// The same "id" key feeds both id and idServidor, so a freshly parsed opportunity has id
		// equal to idServidor.
		o.setIdServidor(joportunidad.getInt("id"));
		o.setIdCliente(joportunidad.getInt("id_cliente"));
		o.setIdUsuario(joportunidad.getInt("id_usuario"));
		// From here on each key is optional. Any exception from the lookup, whether from a missing
		// key, a JSON null or a non-numeric value, is caught and replaced with a default.
		try{
			o.setAltas(joportunidad.getInt("altas"));
		}catch(Exception e){
			// Falling back per field keeps one bad value from aborting the whole parse; for
			// example, {"altas":"x","portas":3} yields altas 0 and portas 3.
			o.setAltas(0);
		}
		try{
			o.setPortas(joportunidad.getInt("portas"));
		}catch(Exception e){
			o.setPortas(0);
		}
		try{
			o.setVap(joportunidad.getInt("vap"));
		}catch(Exception e){
			o.setVap(0);
		}
		try{
			o.setIdOperadorMovil(joportunidad.getInt("id_operador_movil"));
		}catch(Exception e){
			o.setIdOperadorMovil(0);
		}
		try{
			o.setIdOperadorFijo(joportunidad.getInt("id_operador_fijo"));
		}catch(Exception e){
			o.setIdOperadorFijo(0);
		}
		try{
			o.setVoz(joportunidad.getInt("voz"));
		}catch(Exception e){
			o.setVoz(0);
		}
		try{
			o.setIew(joportunidad.getInt("iew"));
		}catch(Exception e){
			o.setIew(0);
		}
		try{
			o.setM2m(joportunidad.getInt("m2m"));
		}catch(Exception e){
			o.setM2m(0);
		}
		try{
			o.setMiFijo(joportunidad.getInt("mi_fijo"));
		}catch(Exception e){
			o.setMiFijo(0);
		}
		try{
			o.setMcv(joportunidad.getInt("mcv"));
		}catch(Exception e){
			o.setMcv(0);
		}
		try{
			o.setMfo(joportunidad.getInt("mfo"));
		}catch(Exception e){
			o.setMfo(0);
		}
		try{
			o.setSmartSim(joportunidad.getInt("smart_sim"));
		}catch(Exception e){
			o.setSmartSim(0);
		}
		try{
			o.setCyn(joportunidad.getInt("cyn"));
		}catch(Exception e){
			o.setCyn(0);
		}
		try{
			o.setCare(joportunidad.getInt("care"));
		}catch(Exception e){
			o.setCare(0);
		}
		try{
			o.setIphone(joportunidad.getInt("iphone"));
		}catch(Exception e){
			o.setIphone(0);
		}
		try{
			o.setApps(joportunidad.getInt("apps"));
		}catch(Exception e){
			o.setApps(0);
		}
		try{
			o.setIdPartner(joportunidad.getInt("id_partner"));
		}catch(Exception e){
			o.setIdPartner(0);
		}
		try{
			o.setPenalizacionOcc(joportunidad.getInt("penalizacion_occ"));
		}catch(Exception e){
			o.setPenalizacionOcc(0);
		}
		try{
			o.setAdsl(joportunidad.getInt("adsl"));
		}catch(Exception e){
			o.setAdsl(0);
		}
		try{
			o.setCpyme(joportunidad.getInt("cpyme"));
		}catch(Exception e){
			o.setCpyme(0);
		}
		try{
			o.setTpVoz(joportunidad.getInt("tp_voz"));
		}catch(Exception e){
			o.setTpVoz(0);
		}
		try{
			o.setTpDatos(joportunidad.getInt("tp_datos"));
		}catch(Exception e){
			o.setTpDatos(0);
		}
		try{
			o.setIdCpymeOfrecido(joportunidad.getInt("id_cpyme_ofrecido"));
		}catch(Exception e){
			o.setIdCpymeOfrecido(0);
		}

		// String fields fall back to "" rather than null, so after parsing none of the date fields
		// is left null.
		try{
			o.setFechaPrimeraVisita(joportunidad.getString("fecha_primera_visita"));
		}catch(Exception e){
			o.setFechaPrimeraVisita("");
		}

		// Handled like the date fields: text as received, or "" when absent.
		try{
			o.setMesPrevistoCierre(joportunidad.getString("mes_previsto_cierre"));
		}catch(Exception e){
			o.setMesPrevistoCierre("");
		}

		try{
			o.setFechaOferta(joportunidad.getString("fecha_oferta"));
		}catch(Exception e){
			o.setFechaOferta("");
		}

		try{
			o.setIdProbabilidadOportunidad(joportunidad.getInt("id_probabilidad_oportunidad"));
		}catch(Exception e){
			o.setIdProbabilidadOportunidad(0);
		}

		try{
			o.setFechaPerdida(joportunidad.getString("fecha_perdida"));
		}catch(Exception e){
			o.setFechaPerdida("");
		}

		try{
			o.setFechaFirma(joportunidad.getString("fecha_firma"));
		}catch(Exception e){
			o.setFechaFirma("");
		}

		// The key fecha_prevista_firma feeds fechaPFirma, not fechaFirma, which was filled just
		// above from fecha_firma.
		try{
			o.setFechaPFirma(joportunidad.getString("fecha_prevista_firma"));
		}catch(Exception e){
			o.setFechaPFirma("");
		}

		try{
			o.setFechaPrimerPasoAct(joportunidad.getString("fecha_primer_paso_act"));
		}catch(Exception e){
			o.setFechaPrimerPasoAct("");
		}

		try{
			o.setFechaPrevistaAct(joportunidad.getString("fecha_prevista_act"));
		}catch(Exception e){
			o.setFechaPrevistaAct("");
		}

		try{
			o.setFechaRealAct(joportunidad.getString("fecha_real_act"));
		}catch(Exception e){
			o.setFechaRealAct("");
		}

		try{
			o.setIdMotivoPerdida(joportunidad.getInt("id_motivo_perdida"));
		}catch(Exception e){
			o.setIdMotivoPerdida(0);
		}

		try{
			o.setIdEstadoActivacion(joportunidad.getInt("id_estado_activacion"));
		}catch(Exception e){
			o.setIdEstadoActivacion(0);
		}

		try{
			o.setIdEstadoOportunidad(joportunidad.getInt("id_estado_oportunidad"));
		}catch(Exception e){
			o.setIdEstadoOportunidad(0);
		}

		try{
			o.setIdEstadoCpyme(joportunidad.getInt("id_estado_cpyme"));
		}catch(Exception e){
			o.setIdEstadoCpyme(0);
		}

		try{
			o.setIdSubestadoOportunidad(joportunidad.getInt("id_subestado_oportunidad"));
		}catch(Exception e){
			o.setIdSubestadoOportunidad(0);
		}

		// Unlike the other string reads, this one checks isNull first. isNull is true both for a
		// missing key and for an explicit JSON null, so a null comment becomes "" without relying
		// on the exception path.
		try{
			if (!joportunidad.isNull("comentario"))
				o.setComentario(joportunidad.getString("comentario"));
			else
				o.setComentario("");

		}catch(Exception e){
			// Reached only when getString throws, and again leaves an empty comment.
			o.setComentario("");
		}

		try{
			o.setIdTipoOportunidad(joportunidad.getInt("id_tipo_oportunidad"));
		}catch(Exception e){
			o.setIdTipoOportunidad(0);
		}

		try{
			o.setTablets(joportunidad.getInt("tablets"));
		}catch(Exception e){
			o.setTablets(0);
		}


		try{
			o.setIdLinea(joportunidad.getInt("id_linea"));
		}catch(Exception e){
			o.setIdLinea(0);
		}

		try{
			o.setIdTerminal(joportunidad.getInt("id_terminal"));
		}catch(Exception e){
			o.setIdTerminal(0);
		}

		try{
			o.setIdPp(joportunidad.getInt("id_pp"));
		}catch(Exception e){
			o.setIdPp(0);
		}

		try{
			o.setIdPpd(joportunidad.getInt("id_ppd"));
		}catch(Exception e){
			o.setIdPpd(0);
		}

		// The key is id_tiporenove, with no underscore before renove.
		try{
			o.setIdTipoRenove(joportunidad.getInt("id_tiporenove"));
		}catch(Exception e){
			o.setIdTipoRenove(0);
		}

		try{
			o.setIdAdslOfrecido(joportunidad.getInt("id_adsl_ofrecido"));
		}catch(Exception e){
			o.setIdAdslOfrecido(0);
		}

		// The key is id_tipodescuento, with no underscore before descuento.
		try{
			o.setIdTipoDescuento(joportunidad.getInt("id_tipodescuento"));
		}catch(Exception e){
			o.setIdTipoDescuento(0);
		}

		try{
			o.setNumeros90x(joportunidad.getInt("numeros_90x"));
		}catch(Exception e){
			o.setNumeros90x(0);
		}

		// The JSON keys are longer than the fields: numero_sedes_vpn feeds numeroSedes, and the
		// next read takes numeroSimetricos from numero_simetricos_internet_sin_vpn.
		try{
			o.setNumeroSedes(joportunidad.getInt("numero_sedes_vpn"));
		}catch(Exception e){
			o.setNumeroSedes(0);
		}

		try{
			o.setNumeroSimetricos(joportunidad.getInt("numero_simetricos_internet_sin_vpn"));
		}catch(Exception e){
			o.setNumeroSimetricos(0);
		}

		// getDouble accepts integer or decimal JSON numbers; the cast then narrows the value to
		// float, and any failure stores 0.
		try{
			o.setValor_anualizado((float)joportunidad.getDouble("valor_anualizado_contrato"));
		}catch(Exception e){
			o.setValor_anualizado(0);
		}

		try{
			o.setImportePenalizacionFijo((float)joportunidad.getDouble("importe_penalizacion_fijo"));
		}catch(Exception e){
			o.setImportePenalizacionFijo(0);
		}

		try{
			// fechaPenalizacionFijo comes from the fecha_fin_per_fijo key, with "" as the
			// fallback.
			o.setFechaPenalizacionFijo(joportunidad.getString("fecha_fin_per_fijo"));
		}catch(Exception e){
			o.setFechaPenalizacionFijo("");
		}

		// The method never returns null. It fails only by throwing, either for the mandatory keys
		// or with a NullPointerException if the argument is null.
		return o;
	}


}
