/*
 * PlantillaTransicion is a transition between two states of a form template. It holds the template
 * id, the origin and destination ids, and a report id. parseJSON builds it from server JSON, and
 * the getters and setters hold the values. No text fields are involved, so there is no
 * empty-string defaulting.
 */
package com.bridatec.gestioncomercialdho.modelo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantillaTransicion {
    private int id;
    private int idplantilla;
    private int idservidor;
    private int idorigen;
    private int iddestino;
    private int idreporte;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdplantilla() {
        return idplantilla;
    }

    public void setIdplantilla(int idplantilla) {
        this.idplantilla = idplantilla;
    }

    public int getIdservidor() {
        return idservidor;
    }

    public void setIdservidor(int idservidor) {
        this.idservidor = idservidor;
    }

    public int getIdorigen() {
        return idorigen;
    }

    public void setIdorigen(int idorigen) {
        this.idorigen = idorigen;
    }

    public int getIddestino() {
        return iddestino;
    }

    public void setIddestino(int iddestino) {
        this.iddestino = iddestino;
    }

    public int getIdreporte() {
        return idreporte;
    }

    public void setIdreporte(int idreporte) {
        this.idreporte = idreporte;
    }

    /**
     * Every key is required and read with getInt, so any missing or non-numeric one throws
     * JSONException. The server "id" is stored in both id and idservidor.
     */
    public static PlantillaTransicion parseJSON(JSONObject jtransicion) throws JSONException {
        PlantillaTransicion o = new PlantillaTransicion();
        o.setId(jtransicion.getInt("id"));
        o.setIdservidor(jtransicion.getInt("id"));
        o.setIdplantilla(jtransicion.getInt("id_plantilla"));
        o.setIdorigen(jtransicion.getInt("id_origen"));
        o.setIddestino(jtransicion.getInt("id_destino"));
        o.setIdreporte(jtransicion.getInt("id_reporte"));
        return o;
    }
}
