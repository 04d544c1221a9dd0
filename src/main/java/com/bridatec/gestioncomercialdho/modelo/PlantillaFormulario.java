/*
 * PlantillaFormulario is a form template read from a server JSON object. The static parseJSON
 * factory builds it from that object, and the getters and setters hold the parsed values. The two
 * text fields are normalised so that a missing or null value becomes an empty string rather than
 * null.
 */
package com.bridatec.gestioncomercialdho.modelo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantillaFormulario {
    private int id;
    private int idservidor;
    private String nombre;
    private int tiene_estados;
    private String descripcion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getTiene_estados() {
        return tiene_estados;
    }

    public void setTiene_estados(int tiene_estados) {
        this.tiene_estados = tiene_estados;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Numeric keys are read with getInt, so a missing or non-numeric "id" or "tiene_estados"
     * throws JSONException out of this method. Text keys never throw: an absent or null "nombre"
     * or "descripcion" becomes "", and any exception while reading one is caught and also turns
     * into "".
     */
    public static PlantillaFormulario parseJSON(JSONObject jplantilla) throws JSONException {
        PlantillaFormulario o = new PlantillaFormulario();
        o.setId(jplantilla.getInt("id"));
        // The same server "id" goes into both id and idservidor, so a freshly parsed template has
        // both set to the same number.
        o.setIdservidor(jplantilla.getInt("id"));
        o.setTiene_estados(jplantilla.getInt("tiene_estados"));
        try {
            if(!jplantilla.isNull("nombre")) {
                o.setNombre(jplantilla.getString("nombre"));
            }else{
                o.setNombre("");
            }
        }catch (Exception e){
            o.setNombre("");
        }

        try {
            if(!jplantilla.isNull("descripcion")) {
                o.setDescripcion(jplantilla.getString("descripcion"));
            }else{
                o.setDescripcion("");
            }
        }catch (Exception e){
            o.setDescripcion("");
        }
        return o;
    }
}
