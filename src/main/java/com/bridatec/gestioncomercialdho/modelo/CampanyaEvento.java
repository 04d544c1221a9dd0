/*
 * Plain holder of a tipo text, an event id and a campaign id; setters store values unchanged and
 * unset ints stay 0.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class CampanyaEvento {

	private String tipo;
	private int idevento;
	private int idcampanya;

	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public void setIdevento(int idevento) {
		this.idevento = idevento;
	}
	public void setIdcampanya(int idcampanya) {
		this.idcampanya = idcampanya;
	}
}
