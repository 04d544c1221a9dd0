/*
 * Plain holder of a tipo text, a client id and a campaign id, set through setters without checks;
 * the ints start at 0 until set.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class CampanyaCliente {

	private String tipo;
	private int idcliente;
	private int idcampanya;

	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public int getIdcliente() {
		return idcliente;
	}
	public void setIdcliente(int idcliente) {
		this.idcliente = idcliente;
	}
	public void setIdcampanya(int idcampanya) {
		this.idcampanya = idcampanya;
	}
}
