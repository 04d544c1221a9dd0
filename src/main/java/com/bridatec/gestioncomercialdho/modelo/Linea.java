/*
 * Holds one line of a client: its own id, the owning client id, the id on the server and the
 * number as a String, so leading zeros and spaces are kept as given.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class Linea {

	private int id;
	private int id_cliente;
	private int id_servidor;
	private String numero;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setId_cliente(int id_cliente) {
		this.id_cliente = id_cliente;
	}
	public int getId_servidor() {
		return id_servidor;
	}
	public void setId_servidor(int id_servidor) {
		this.id_servidor = id_servidor;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
}
