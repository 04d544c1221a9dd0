/*
 * Holds one scheduled client event (date, time, duration, contact person and phone, and the
 * motive, result, rejection and action ids) as plain fields with getters and setters. parseJSON
 * builds one from a JSON object. Nothing is validated: setters store whatever they are given.
 * parseJSON returns an object even when reading stops early, so the fields after the failing key
 * keep their Java defaults.
 */
package com.bridatec.gestioncomercialdho.modelo;

import android.util.Log;

import org.json.JSONObject;

public class Evento {
	private boolean allDay;
	private String descripcion;
	/**
	 * Date, time and duration stay as the raw strings parseJSON reads; nothing in this class
	 * parses or checks their format.
	 */
	private String fecha;
	private int id;
	private int idcliente;
	private int idTipoAccionEvento;
	private int idMotivoRechazoEvento;
	private int idMotivoEvento;
	private boolean realizado;
	private int idResultadoEvento;
	private String duracion;
	private String hora;
	
	private String personacontacto;
	private String telefonocontacto;
	
	public int getIdservidor() {
		return idservidor;
	}

	public void setIdservidor(int idservidor) {
		this.idservidor = idservidor;
	}

	/**
	 * Kept apart from id; no code in this class copies one into the other.
	 */
	private int idservidor;
	
	public String getTelefonocontacto() {
		return telefonocontacto;
	}

	public void setTelefonocontacto(String telefonocontacto) {
		this.telefonocontacto = telefonocontacto;
	}

	public int getIdResultadoEvento() {
		return idResultadoEvento;
	}

	public void setIdResultadoEvento(int idResultadoEvento) {
		this.idResultadoEvento = idResultadoEvento;
	}

	public String getPersonacontacto() {
		return personacontacto;
	}

	public void setPersonacontacto(String personacontacto) {
		this.personacontacto = personacontacto;
	}

	/**
	 * A second pair of accessors over the same personacontacto field, so either spelling reads and
	 * writes one value.
	 */
	public String getPersonaContacto() {
		return personacontacto;
	}

	public void setPersonaContacto(String personacontacto) {
		this.personacontacto = personacontacto;
	}

	public int getIdTipoAccionEvento() {
		return idTipoAccionEvento;
	}

	public void setIdTipoAccionEvento(int idTipoAccionEvento) {
		this.idTipoAccionEvento = idTipoAccionEvento;
	}

	public int getIdMotivoRechazoEvento() {
		return idMotivoRechazoEvento;
	}

	public void setIdMotivoRechazoEvento(int idMotivoRechazoEvento) {
		this.idMotivoRechazoEvento = idMotivoRechazoEvento;
	}

	public int getIdMotivoEvento() {
		return idMotivoEvento;
	}

	public void setIdMotivoEvento(int idMotivoEvento) {
		this.idMotivoEvento = idMotivoEvento;
	}

	public String getDuracion() {
		return duracion;
	}

	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdcliente() {
		return idcliente;
	}

	public void setIdcliente(int idcliente) {
		this.idcliente = idcliente;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}


	
	
	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public boolean isRealizado() {
		return realizado;
	}

	public void setRealizado(boolean realizado) {
		this.realizado = realizado;
	}

	/**
	 * The keys are read in this order, and getInt/getString throw on a missing or unconvertible
	 * key, so the first bad key ends the reads. For example, if "duracion" is absent, id, fecha
	 * and hora are set, while idcliente stays 0 and descripcion and personacontacto stay null.
	 */
	public static Evento parseJSON(JSONObject jevento) {
		Evento e = new Evento();
		try {
			e.setId(jevento.getInt("id"));
			e.setFecha(jevento.getString("fecha"));
			e.setHora(jevento.getString("hora"));
			e.setDuracion(jevento.getString("duracion"));
			e.setIdcliente(jevento.getInt("id_cliente"));
			// The description comes from the "observaciones_internas" key.
			e.setDescripcion(jevento.getString("observaciones_internas"));
			e.setPersonacontacto(jevento.getString("contacto"));
			
			// A JSON null leaves these ids at 0. realizado, idservidor, the phone and the other ids
			// are never set here.
			if(!jevento.isNull("id_motivo_evento"))
				e.setIdMotivoEvento(jevento.getInt("id_motivo_evento"));
			if(!jevento.isNull("id_resultado_evento")) 
				e.setIdResultadoEvento(jevento.getInt("id_resultado_evento"));
			// All-day as ProgramarVisita saves it ("todoeldia" 1); a missing key means not all-day.
			e.setAllDay(jevento.optInt("todoeldia") > 0);
		} catch (Exception e1) {
			// The exception is only logged and never reaches the caller, who gets the partly
			// filled object back.
			Log.e("carga eventos", e1.toString());
		}
		
		return e;
	}


}
