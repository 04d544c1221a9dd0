/*
 * PlantillaRellena is a filled-in form: which template it belongs to, its parent template, state,
 * who filled it and who it is assigned to, plus position and coordinates. parseJSON builds it from
 * server JSON and marks it as not dirty. getJSONObject goes the other way and builds the JSON body
 * for one record. It renames fields to the keys used when sending, and it loads the record's field
 * values through the GestorFormularios singleton, keyed by the local id. Those values are nested
 * as a "valores" array.
 */
package com.bridatec.gestioncomercialdho.modelo;

import android.content.Context;

import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlantillaRellena {
    private int id;
    private int idservidor;
    private String nombre;
    /**
     * The "rellenada" server key is stored here and sent back under the key "rellenado".
     */
    private String rellenada;
    private int id_estado;
    private int id_plantilla;
    private int id_plantilla_padre;
    /**
     * A flag kept as an int; parseJSON always sets it to 0, and getJSONObject does not include it.
     */
    private int dirty;
    private int rellenada_por;
    private int asignada_a;
    private String posicion;
    private double latitud;
    private double longitud;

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

    public String getRellenada() {
        return rellenada;
    }

    public void setRellenada(String rellenada) {
        this.rellenada = rellenada;
    }

    public int getId_estado() {
        return id_estado;
    }

    public void setId_estado(int id_estado) {
        this.id_estado = id_estado;
    }

    public int getId_plantilla() {
        return id_plantilla;
    }

    public void setId_plantilla(int id_plantilla) {
        this.id_plantilla = id_plantilla;
    }

    public int getId_plantilla_padre() {
        return id_plantilla_padre;
    }

    public void setId_plantilla_padre(int id_plantilla_padre) {
        this.id_plantilla_padre = id_plantilla_padre;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public int getRellenada_por() {
        return rellenada_por;
    }

    public void setRellenada_por(int rellenada_por) {
        this.rellenada_por = rellenada_por;
    }

    public int getAsignada_a() {
        return asignada_a;
    }

    public void setAsignada_a(int asignada_a) {
        this.asignada_a = asignada_a;
    }

    public String getPosicion() {
        return posicion;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * Required int keys (id, id_plantilla, id_plantilla_padre, id_estado, rellenada_por,
     * asignada_a) go through getInt, so a missing or non-numeric one throws JSONException. The
     * server "id" fills both id and idservidor.
     */
    public static PlantillaRellena parseJSON(JSONObject jrellena) throws JSONException {
        PlantillaRellena o = new PlantillaRellena();
        o.setId(jrellena.getInt("id"));
        o.setIdservidor(jrellena.getInt("id"));
        o.setId_plantilla(jrellena.getInt("id_plantilla"));
        o.setId_plantilla_padre(jrellena.getInt("id_plantilla_padre"));
        o.setId_estado(jrellena.getInt("id_estado"));
        // A record just received from the server starts with dirty set to 0.
        o.setDirty(0);
        o.setRellenada_por(jrellena.getInt("rellenada_por"));
        o.setAsignada_a(jrellena.getInt("asignada_a"));
        // Coordinates are read only when the key exists. When it is absent, latitud or longitud
        // keeps the default 0.0. A key that exists but is not numeric makes getDouble throw
        // JSONException out of this method.
        if(jrellena.has("latitud"))
            o.setLatitud(jrellena.getDouble("latitud"));
        if(jrellena.has("longitud"))
            o.setLongitud(jrellena.getDouble("longitud"));

        // Each text key (nombre, rellenada, posicion) becomes "" when it is absent or null, or
        // when reading it throws.
        try {
            if(!jrellena.isNull("nombre")) {
                o.setNombre(jrellena.getString("nombre"));
            }else{
                o.setNombre("");
            }
        }catch (Exception e){
            o.setNombre("");
        }

        try {
            if(!jrellena.isNull("rellenada")) {
                o.setRellenada(jrellena.getString("rellenada"));
            }else{
                o.setRellenada("");
            }
        }catch (Exception e){
            o.setRellenada("");
        }

        try {
            if(!jrellena.isNull("posicion")) {
                o.setPosicion(jrellena.getString("posicion"));
            }else{
                o.setPosicion("");
            }
        }catch (Exception e){
            o.setPosicion("");
        }

        return o;
    }

    /**
     * Returns a JSONObject typed as Object. Some keys differ from the ones parseJSON reads: id
     * goes out as "idlocal", id_estado as "idestado", id_plantilla_padre as "idpadre" and
     * rellenada_por as "id_usuario". Any exception, including one from loading the child values,
     * is caught and printed. The object is returned anyway, holding whatever keys were put before
     * the failure.
     */
    public Object getJSONObject(Context ctx) {
        JSONObject ret=new JSONObject();
        try {
            ret.put("idlocal",id);
            ret.put("idservidor",idservidor);
            ret.put("idestado",id_estado);
            ret.put("idpadre",id_plantilla_padre);
            ret.put("rellenado",rellenada);
            ret.put("nombre",nombre);
            ret.put("id_usuario",rellenada_por);
            ret.put("idplantilla",id_plantilla);
            ret.put("asignada_a",asignada_a);
            ret.put("posicion",posicion);
            ret.put("latitud",latitud);
            ret.put("longitud",longitud);
            //getting hijos
            ArrayList<PlantillaRellenaCampo> valores= GestorFormularios.getInstance().getValoresFromIdFormulario(id,ctx);

            // Each child value becomes an object with "idcampo" and "valor". The array keeps the
            // order of the list returned by the manager.
            JSONArray array=new JSONArray();
            for(int i=0;i<valores.size();i++){
                PlantillaRellenaCampo prc=valores.get(i);
                JSONObject jtemp=new JSONObject();
                // idcampo is sent as a string (for example 7 becomes "7"), while valor is put as
                // stored.
                jtemp.put("idcampo",String.valueOf(prc.getIdcampo()));
                jtemp.put("valor",prc.getValor());
                array.put(jtemp);
            }
            ret.put("valores",array);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
