/*
 * Plain holder of a tipo text, an opportunity id and a campaign id; each setter stores its value
 * unchanged, with unset ints at 0.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class CampanyaOp {

	private String tipo;
	private int idoportunidad;
	private int idcampanya;

	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public void setIdoportunidad(int idoportunidad) {
		this.idoportunidad = idoportunidad;
	}
	public void setIdcampanya(int idcampanya) {
		this.idcampanya = idcampanya;
	}
}
