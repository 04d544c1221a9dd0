/*
 * Holds a user id, a call-log id, a long counter, an email and a password behind getters and
 * setters; every field starts at 0 or an empty string, so a new instance returns no null until a
 * setter passes one in.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class Parametros {
	
	private int idusuario = 0;
	private int idlogcall = 0;
	private long ultimoenviado = 0;
	private String email = "";
	private String password = "";
	
	public long getUltimoenviado() {
		return ultimoenviado;
	}
	public void setUltimoenviado(long ultimoenviado) {
		this.ultimoenviado = ultimoenviado;
	}
	public int getIdusuario() {
		return idusuario;
	}
	public void setIdusuario(int idusuario) {
		this.idusuario = idusuario;
	}
	public int getIdlogcall() {
		return idlogcall;
	}
	public void setIdlogcall(int idlogcall) {
		this.idlogcall = idlogcall;
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}


	
}
