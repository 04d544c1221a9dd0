package com.bridatec.gestioncomercialdho.modelo;

public class ResultadoEvento {

	private int id;
	private String nombre;
	// Resultado del que cuelga este; null si es de primer nivel.
	private ResultadoEvento padre;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public ResultadoEvento getPadre() {
		return padre;
	}
	public void setPadre(ResultadoEvento padre) {
		this.padre = padre;
	}
}
