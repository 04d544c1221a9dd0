/*
 * Holds the metadata of one file attached to a client: ids, name, MIME type and description.
 * parseJSON builds it from a JSON object. It fails only when "id" cannot be read; every text field
 * falls back to an empty string instead.
 */
package com.bridatec.gestioncomercialdho.modelo;

import org.json.JSONException;
import org.json.JSONObject;

public class Fichero {
	private int id;
	private int idcliente;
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

	public int getIdservidor() {
		return idservidor;
	}

	public void setIdservidor(int idservidor) {
		this.idservidor = idservidor;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	private int idservidor;
	private String nombre;
	private String mime;
	private String descripcion;

	public static Fichero parseJSON(JSONObject jfichero) throws JSONException {
		Fichero o = new Fichero();

		o.setId(jfichero.getInt("id"));
		// Both id and idservidor take the same "id" value. This read sits outside any try, so a
		// missing or non-integer "id" throws JSONException to the caller.
		o.setIdservidor(jfichero.getInt("id"));
		

		try {
			// isNull is true both for an explicit JSON null and for a missing key, so either case
			// gives "" here. The catch turns any other read failure into "" as well.
			if (!jfichero.isNull("nombre")) {

				o.setNombre(jfichero.getString("nombre"));

			} else {
				o.setNombre("");
			}
		} catch (Exception e) {
			o.setNombre("");
		}
		
		try {
			if (!jfichero.isNull("mime")) {

				o.setMime(jfichero.getString("mime"));

			} else {
				o.setMime("");
			}
		} catch (Exception e) {
			o.setMime("");
		}
		
		try {
			if (!jfichero.isNull("detalle")) {

				// The description comes from the "detalle" key.
				o.setDescripcion(jfichero.getString("detalle"));

			} else {
				o.setDescripcion("");
			}
		} catch (Exception e) {
			o.setDescripcion("");
		}	
		
		return o;
	}

}
