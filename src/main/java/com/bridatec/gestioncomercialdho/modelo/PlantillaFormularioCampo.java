/*
 * PlantillaFormularioCampo is one field of a form template: its label, option values, default,
 * owning template, type code, required flag, order and key flag. parseJSON builds it from server
 * JSON. Three factory methods turn the type code into a RelativeLayout subclass from the
 * camposformularios package. getView passes the field itself to the chosen class. The instance
 * getViewView also passes a stored value. The static getViewView needs only a value, a label and a
 * type code, with no field object at all. Each factory returns null when the type code has no
 * matching case.
 */
package com.bridatec.gestioncomercialdho.modelo;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridatec.gestioncomercialdho.camposformularios.CampoCliente;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFecha;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFechaHora;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFirma;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFoto;
import com.bridatec.gestioncomercialdho.camposformularios.CampoHora;
import com.bridatec.gestioncomercialdho.camposformularios.CampoNumerico;
import com.bridatec.gestioncomercialdho.camposformularios.CampoNumericoDecimal;
import com.bridatec.gestioncomercialdho.camposformularios.CampoSelectMultiple;
import com.bridatec.gestioncomercialdho.camposformularios.CampoSelectSimple;
import com.bridatec.gestioncomercialdho.camposformularios.CampoTextoMultilinea;
import com.bridatec.gestioncomercialdho.camposformularios.CampoTextoSimple;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantillaFormularioCampo{
    private int id;
    private int idservidor;
    private String etiqueta;
    private String valores;
    private String defecto;
    private int idplantilla;
    /**
     * Type code matched against the constants below by the view factories; for example 12 selects
     * ENTERO.
     */
    private int idtipo;
    private int obligatorio;
    private int orden;
    private int clave;

    /**
     * Type codes are sparse, not sequential (1 to 5, then 12, 15, 18, 21, 24, 27, 30, 33), so a
     * new type needs its own constant and a case in each factory that should support it.
     */
    public static final int TEXTOSIMPLE=1;
    public static final int PARRAFO=2;
    public static final int FECHA=3;
    public static final int HORA=4;
    public static final int FECHA_Y_HORA=5;
    public static final int ENTERO=12;
    public static final int REAL=15;
    public static final int OPCION_SIMPLE=18;
    public static final int OPCION_MULTIPLE=21;
    public static final int FOTOGRAFIA=24;
    public static final int FIRMA=27;
    public static final int CLIENTE=33;
    public static final int FICHERO=30;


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

    public String getEtiqueta() {
        return etiqueta;
    }

    public void setEtiqueta(String etiqueta) {
        this.etiqueta = etiqueta;
    }

    public String getValores() {
        return valores;
    }

    public void setValores(String valores) {
        this.valores = valores;
    }

    public String getDefecto() {
        return defecto;
    }

    public void setDefecto(String defecto) {
        this.defecto = defecto;
    }

    public int getIdplantilla() {
        return idplantilla;
    }

    public void setIdplantilla(int idplantilla) {
        this.idplantilla = idplantilla;
    }

    public int getIdtipo() {
        return idtipo;
    }

    public void setIdtipo(int idtipo) {
        this.idtipo = idtipo;
    }

    public int getObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(int obligatorio) {
        this.obligatorio = obligatorio;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getClave() {
        return clave;
    }

    public void setClave(int clave) {
        this.clave = clave;
    }

    /**
     * Every int key (id, id_plantilla, id_tipo, obligatorio, orden, clave) is read with getInt, so
     * a missing or non-numeric one throws JSONException and no object is returned. The server "id"
     * fills both id and idservidor.
     */
    public static PlantillaFormularioCampo parseJSON(JSONObject jcampo) throws JSONException {
        PlantillaFormularioCampo o = new PlantillaFormularioCampo();
        o.setId(jcampo.getInt("id"));
        o.setIdservidor(jcampo.getInt("id"));
        o.setIdplantilla(jcampo.getInt("id_plantilla"));
        o.setIdtipo(jcampo.getInt("id_tipo"));
        o.setObligatorio(jcampo.getInt("obligatorio"));
        o.setOrden(jcampo.getInt("orden"));
        o.setClave(jcampo.getInt("clave"));
        // An absent or null "etiqueta" becomes "", and any exception while reading it is caught
        // and also gives "".
        try {
            if(!jcampo.isNull("etiqueta")) {
                o.setEtiqueta(jcampo.getString("etiqueta"));
            }else{
                o.setEtiqueta("");
            }
        }catch (Exception e){
            o.setEtiqueta("");
        }

        // "valores" and "defecto" are each checked with isNull first, so an absent or null key
        // stores "" instead of null.
        try {
            if(!jcampo.isNull("valores")) {
                o.setValores(jcampo.getString("valores"));
            }else{
                o.setValores("");
            }
        }catch (Exception e){
            o.setEtiqueta("");
        }

        try {
            if(!jcampo.isNull("defecto")) {
                o.setDefecto(jcampo.getString("defecto"));
            }else{
                o.setDefecto("");
            }
        }catch (Exception e){
            o.setEtiqueta("");
        }


        return o;
    }

    /**
     * Builds the view for this field by calling the two-argument constructor (context, this field)
     * of the class picked by idtipo. For example, idtipo 15 (REAL) gives a CampoNumericoDecimal
     * and 2 (PARRAFO) gives a CampoTextoMultilinea. FICHERO (30) has no case here, so a field of
     * that type returns null, as does any unknown code, and callers must handle a null view.
     */
    public View getView(Context ctx) {
        RelativeLayout layout = null;
        switch (idtipo){
            case TEXTOSIMPLE:
                layout=new CampoTextoSimple(ctx,this);
                break;
            case PARRAFO:
                layout=new CampoTextoMultilinea(ctx,this);
                break;
            case FECHA:
                layout=new CampoFecha(ctx,this);
                break;
            case HORA:
                layout=new CampoHora(ctx,this);
                break;
            case FECHA_Y_HORA:
                layout=new CampoFechaHora(ctx,this);
                break;
            case ENTERO:
                layout=new CampoNumerico(ctx,this);
                break;
            case REAL:
                layout=new CampoNumericoDecimal(ctx,this);
                break;
            case OPCION_SIMPLE:
                layout=new CampoSelectSimple(ctx,this);
                break;
            case OPCION_MULTIPLE:
                layout=new CampoSelectMultiple(ctx,this);
                break;
            case FIRMA:
                layout=new CampoFirma(ctx,this);
                break;
            case FOTOGRAFIA:
                layout=new CampoFoto(ctx,this);
                break;
            case CLIENTE:
                layout=new CampoCliente(ctx,this);
                break;
            // Unknown type codes leave layout as null, which is what the method returns.
            default:
                break;
        }
        return layout;
    }

    /**
     * Builds a view that shows the given stored value for this field, using the three-argument
     * constructors (context, value, this field). Several types share a class here. PARRAFO,
     * ENTERO, REAL and FICHERO all use CampoTextoSimple, and OPCION_MULTIPLE uses
     * CampoSelectSimple. For example, idtipo 21 yields a CampoSelectSimple built with the value.
     * Codes with no case return null.
     */
    public View getViewView(Context ctx, String valor) {
        RelativeLayout layout = null;
        switch (idtipo){
            case TEXTOSIMPLE:
                layout=new CampoTextoSimple(ctx,valor,this);
                break;
            case PARRAFO:
                layout=new CampoTextoSimple(ctx,valor,this);
                break;
            case FECHA:
                layout=new CampoFecha(ctx,valor,this);
                break;
            case HORA:
                layout=new CampoHora(ctx,valor,this);
                break;
            case FECHA_Y_HORA:
                layout=new CampoFechaHora(ctx,valor,this);
                break;
            case ENTERO:
                layout=new CampoTextoSimple(ctx,valor,this);
                break;
            case REAL:
                layout=new CampoTextoSimple(ctx,valor,this);
                break;
            case OPCION_SIMPLE:
                layout=new CampoSelectSimple(ctx,valor,this);
                break;
            case OPCION_MULTIPLE:
                layout=new CampoSelectSimple(ctx,valor,this);
                break;
            case FIRMA:
                layout=new CampoFirma(ctx,valor,this);
                break;
            case FOTOGRAFIA:
                layout=new CampoFoto(ctx,valor,this);
                break;
            case CLIENTE:
                layout=new CampoCliente(ctx,valor,this);
                break;
            // FICHERO has a case in this method, unlike getView, so a file field can be shown as
            // plain text.
            case FICHERO:
                layout=new CampoTextoSimple(ctx,valor,this);
                break;
            default:
                break;
        }
        return layout;
    }

    /**
     * Static variant for callers that have only a value, a label and a type code, with no
     * PlantillaFormularioCampo. It calls the (context, value, label) constructors. The
     * type-to-class mapping is the same as the instance getViewView, so for example tipo 5 gives a
     * CampoFechaHora, while 2, 12, 15 and 30 all give CampoTextoSimple. An unmatched tipo returns
     * null.
     */
    public static View getViewView(Context ctx, String valor, String label, int tipo) {
        RelativeLayout layout = null;
        switch (tipo){
            case TEXTOSIMPLE:
                layout=new CampoTextoSimple(ctx,valor,label);
                break;
            case PARRAFO:
                layout=new CampoTextoSimple(ctx,valor,label);
                break;
            // FICHERO is listed early here but maps to CampoTextoSimple, the same as in the
            // instance variant.
            case FICHERO:
                layout=new CampoTextoSimple(ctx,valor,label);
                break;
            case FECHA:
                layout=new CampoFecha(ctx,valor,label);
                break;
            case HORA:
                layout=new CampoHora(ctx,valor,label);
                break;
            case FECHA_Y_HORA:
                layout=new CampoFechaHora(ctx,valor,label);
                break;
            case ENTERO:
                layout=new CampoTextoSimple(ctx,valor,label);
                break;
            case REAL:
                layout=new CampoTextoSimple(ctx,valor,label);
                break;
            case OPCION_SIMPLE:
                layout=new CampoSelectSimple(ctx,valor,label);
                break;
            case OPCION_MULTIPLE:
                layout=new CampoSelectSimple(ctx,valor,label);
                break;
            case FIRMA:
                layout=new CampoFirma(ctx,valor,label);
                break;
            case FOTOGRAFIA:
                layout=new CampoFoto(ctx,valor,label);
                break;
            case CLIENTE:
                layout=new CampoCliente(ctx,valor,label);
                break;
            default:
                break;
        }
        return layout;
    }


}
