/*
 * One logged device position. servicioLog writes the precision as the accuracy truncated to whole
 * metres, fecha as System.currentTimeMillis, and notificado as 0 until a send succeeds, then the
 * send time. Latitude and longitude are floats here, about seven significant digits.
 * Webservices.enviaPosiciones sends every field except notificado.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class Posicion {

	private int id;
	private int precision;
	private float latitud;
	private float longitud;
	private long fecha;
	private long notificado;
	private String provider;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPrecision() {
		return precision;
	}
	public void setPrecision(int precision) {
		this.precision = precision;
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
	public long getFecha() {
		return fecha;
	}
	public void setFecha(long fecha) {
		this.fecha = fecha;
	}
	public void setNotificado(long notificado) {
		this.notificado = notificado;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
}
