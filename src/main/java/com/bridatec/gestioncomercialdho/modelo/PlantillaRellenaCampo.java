/*
 * PlantillaRellenaCampo holds one answered value of a filled-in form. It links a template field id
 * (idcampo) to the filled form it belongs to (idplantilla_rellena). parseJSON builds it from
 * server JSON, and PlantillaRellena.getJSONObject reads idcampo and valor from these objects when
 * building its "valores" array.
 */
package com.bridatec.gestioncomercialdho.modelo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantillaRellenaCampo {
    private int id;
    private int idcampo;
    private String valor;
    private int idplantilla_rellena;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getIdplantilla_rellena() {
        return idplantilla_rellena;
    }

    public void setIdplantilla_rellena(int idplantilla_rellena) {
        this.idplantilla_rellena = idplantilla_rellena;
    }

    public int getIdcampo() {
        return idcampo;
    }

    public void setIdcampo(int idcampo) {
        this.idcampo = idcampo;
    }

    /**
     * The three int keys go through getInt and throw JSONException when missing or non-numeric.
     * Unlike the other parsers, id is not copied into a separate server id. An absent, null or
     * unreadable "valor" becomes "".
     */
    public static PlantillaRellenaCampo parseJSON(JSONObject jcampo) throws JSONException {
        PlantillaRellenaCampo o = new PlantillaRellenaCampo();
        o.setId(jcampo.getInt("id"));
        o.setIdcampo(jcampo.getInt("id_campo"));
        o.setIdplantilla_rellena(jcampo.getInt("id_plantilla_rellena"));
        try {
            if(!jcampo.isNull("valor")) {
                o.setValor(jcampo.getString("valor"));
            }else{
                o.setValor("");
            }
        }catch (Exception e){
            o.setValor("");
        }

        return o;
    }

}
