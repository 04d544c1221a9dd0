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
	public int getIdoportunidad() {
		return idoportunidad;
	}
	public void setIdoportunidad(int idoportunidad) {
		this.idoportunidad = idoportunidad;
	}
	public int getIdcampanya() {
		return idcampanya;
	}
	public void setIdcampanya(int idcampanya) {
		this.idcampanya = idcampanya;
	}
}
