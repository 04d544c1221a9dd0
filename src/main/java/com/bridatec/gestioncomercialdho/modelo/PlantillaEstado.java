/*
 * Holds one entry with an id, a parent id_plantilla, a name and two integer markers, and its
 * static parseJSON builds the entry from a JSON object.
 */
package com.bridatec.gestioncomercialdho.modelo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantillaEstado {

	private int id;
	private int id_plantilla;
	private int id_servidor;
	private String nombre;
	private int inicial;
	private int ultimo;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdplantilla() {
		return id_plantilla;
	}
	public void setIdplantilla(int idplantilla) {
		this.id_plantilla = idplantilla;
	}
	public int getIdservidor() {
		return id_servidor;
	}
	public void setIdservidor(int idservidor) {
		this.id_servidor = idservidor;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	} 
	public int getUltimo() {
		return ultimo;
	}
	public void setUltimo(int ultimo) {
		this.ultimo = ultimo;
	}
	public int getInicial() {
		return inicial;
	}
	public void setInicial(int inicial) {
		this.inicial = inicial;
	}



	// PARSE JSON
	public static PlantillaEstado parseJSON(JSONObject jestado) throws JSONException{
		
		PlantillaEstado o = new PlantillaEstado();
		// As in Oportunidad, id and id_servidor both come from the "id" key. These reads and the
		// next three are mandatory, so a missing id_plantilla, inicial or final throws
		// JSONException.
		o.setId(jestado.getInt("id"));
		o.setIdservidor(jestado.getInt("id"));
		o.setIdplantilla(jestado.getInt("id_plantilla"));
		o.setInicial(jestado.getInt("inicial"));
		// The JSON key is "final", stored in the field ultimo.
		o.setUltimo(jestado.getInt("final"));
		
		// Only nombre is optional: an absent key or a JSON null gives an empty name.
		try{
			if (!jestado.isNull("nombre"))
				o.setNombre(jestado.getString("nombre"));
			else
				o.setNombre("");
			
		}catch(Exception e){
			o.setNombre("");
		}


		return o;
	}


}
