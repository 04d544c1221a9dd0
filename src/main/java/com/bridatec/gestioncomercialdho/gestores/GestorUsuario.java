/*
 * Logs the user in against the remote web services and keeps the session credentials and the
 * lookup catalogs that the rest of the app reads. The other methods forward data to the matching
 * Webservices call and turn the JSON reply into a boolean or a status string. login must succeed
 * before those catalogs are filled: it stores the credentials in static fields and rebuilds each
 * catalog from the login reply. salvaFide, salvaCliente and nuevoCliente also update the local
 * client store through GestorClientes, but only after the server confirms the change. All state
 * lives in one shared instance returned by getInstance, plus static session fields.
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bridatec.gestioncomercialdho.modelo.MotivoEvento;
import com.bridatec.gestioncomercialdho.modelo.MotivoRechazoEvento;
import com.bridatec.gestioncomercialdho.modelo.Oferta;
import com.bridatec.gestioncomercialdho.modelo.Parametros;
import com.bridatec.gestioncomercialdho.modelo.Posicion;
import com.bridatec.gestioncomercialdho.modelo.Provincia;
import com.bridatec.gestioncomercialdho.modelo.ResultadoEvento;
import com.bridatec.gestioncomercialdho.modelo.TipoAccionEvento;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GestorUsuario {

    /**
     * Lazily created shared instance. getInstance fills it on the first call and returns the same
     * object after that.
     */
    private static GestorUsuario _instance = null;
    /**
     * Static session fields, shared by every caller whether or not it holds the instance. login
     * sets usuario, password and idusuario only once the server reports access, so they keep their
     * earlier values after a failed attempt.
     */
    public static String usuario = "";
    public static String password = "";
    public static int idusuario = 0;
    /**
     * Permission-style flags taken from the login reply. Any of them missing from the reply
     * becomes false instead of failing the login.
     */
    public static boolean hc = false;
    public static boolean forms = false;
    public static boolean forms_asignar = false;
    public static boolean forms_estado = false;
    /**
     * Starts at 1000 and keeps that value unless the login reply has an integer "distanciagps".
     * The same 1000 is restored if the key is present but can't be read as an integer.
     */
    public int distanciagps = 1000;
    /**
     * Catalogs held in a plain HashMap have no defined iteration order. Code that lists their
     * entries can't count on the server's order or on the placeholder coming first.
     */
    public HashMap<Integer,String> OrigenCliente = new HashMap<Integer,String>();
    public HashMap<Integer,String> OpFijo = new HashMap<Integer,String>();
    public HashMap<Integer,String> TipoAcceso = new HashMap<Integer,String>();
    public HashMap<Integer,String> CPymeOfrecido = new HashMap<Integer,String>();
    public HashMap<Integer,String> ProductoMaximoOfrecido = new HashMap<Integer,String>();
    public HashMap<Integer,String> TipoTarifa = new HashMap<Integer,String>();
    public HashMap<Integer,String> TipoCentralita = new HashMap<Integer,String>();
    public HashMap<Integer,String> TipoRiesgo = new HashMap<Integer,String>();
    public HashMap<Integer,String> FijoOtroOp = new HashMap<Integer,String>();
    public HashMap<Integer,String> EstadoCliente = new HashMap<Integer,String>();
    public HashMap<Integer,String> OpDonante = new HashMap<Integer,String>();
    public HashMap<Integer,String> EstadoOportunidad = new HashMap<Integer,String>();
    public HashMap<Integer,String> SubestadoOportunidad = new HashMap<Integer,String>();
    /**
     * LinkedHashMap catalogs keep insertion order: the placeholder first, where one is added, then
     * the entries in the order the login reply sends them. Re-putting an existing id replaces its
     * name but keeps its original position.
     */
    public LinkedHashMap<Integer,String> MotivoPerdida = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> EstadoCpyme = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> Partner = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> Probabilidades = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> Terminales = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> TipoDescuento = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> TipoRenove = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> PlanPrecios = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> PlanPreciosDatos = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> TamanoCliente = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> ADSLOfrecido = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> Sector = new LinkedHashMap<Integer,String>();
    public LinkedHashMap<Integer,String> MotivoContacto = new LinkedHashMap<Integer,String>();
    /**
     * Holds model objects rather than names so that each event result can point to a parent result
     * from the same map. Key 0 is the "<seleccionar>" entry after login.
     */
    public LinkedHashMap<Integer,ResultadoEvento> ResultadoEvento = new LinkedHashMap<Integer,ResultadoEvento>();
    public LinkedHashMap<Integer,TipoAccionEvento> TipoAccionEvento = new LinkedHashMap<Integer,TipoAccionEvento>();
    public LinkedHashMap<Integer,MotivoRechazoEvento> MotivoRechazoEvento = new LinkedHashMap<Integer,MotivoRechazoEvento>();
    public LinkedHashMap<Integer,MotivoEvento> MotivoEvento = new LinkedHashMap<Integer,MotivoEvento>();

    /**
     * A list, not a map, so the order is exactly placeholder first and then the server's order.
     * Duplicate ids are kept as separate entries.
     */
    public ArrayList<Provincia> Provincias = new ArrayList<Provincia>();
    /**
     * Id-to-name map filled from the "usuarios" array, with no placeholder entry.
     */
    public HashMap<Integer,String> Usuarios = new HashMap<Integer,String>();


    /**
     * Seeds Provincias with the id 0 "<seleccionar>" entry, so the province list is never empty
     * even before a login has loaded the real provinces.
     */
    public GestorUsuario() {

        Provincia p = new Provincia();
        p.setId(0);
        p.setNombre("<seleccionar>");
        Provincias.add(p);

    }

    /**
     * Creates the instance on first use. Each later call returns that same object, so catalogs
     * loaded by login are seen by every caller.
     */
    public static GestorUsuario getInstance() {
        if (_instance == null) {
            _instance = new GestorUsuario();
        }
        return _instance;
    }


    /**
     * Returns true only when the reply parses, "accede" is true and every catalog present in the
     * reply parses fully. A catalog key missing from the reply leaves that catalog as it was. The
     * ctx argument is only passed through to the web service call.
     */
    public boolean login(String _usuario, String _password, Context ctx) {
        boolean resultado=false;
        String res=Webservices.login(_usuario,_password,ctx);
        // A null or empty reply skips parsing entirely and returns false. Shared state is not
        // touched in that case.
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                // If "accede" is missing or not a boolean, getBoolean throws JSONException. That
                // is caught below and the method returns false.
                if(ret.getBoolean("accede")==true) {
                    // The credentials and idusuario are written before any catalog is parsed. If a
                    // later catalog throws, these stay set and the catalogs already rebuilt stay
                    // replaced, even though the method returns false.
                    usuario=_usuario;
                    password=_password;
                    idusuario=ret.getInt("idusuario");

                    // Each optional flag has its own try/catch. A missing or malformed flag
                    // becomes false without aborting the rest of the login.
                    try {
                        hc=ret.getBoolean("hc");
                    } catch(Exception e) {
                        hc=false;
                    }

                    try {
                        forms=ret.getBoolean("forms");
                    } catch(Exception e) {
                        forms=false;
                    }

                    try{
                        forms_asignar=ret.getBoolean("forms_asignar");
                    }catch (Exception e){
                        forms_asignar = false;
                    }

                    try{
                        forms_estado = ret.getBoolean("forms_estado");
                    }catch(Exception e){
                        forms_estado = false;
                    }

                    // Pattern repeated for most catalogs: clear the map, put the id 0
                    // "<seleccionar>" placeholder, then add each {id, nombre} object. Example:
                    // [{"id":3,"nombre":"X"}] gives {0:"<seleccionar>", 3:"X"}. An element without
                    // id or nombre throws JSONException and ends the whole login as false.
                    if(ret.has("cpyme")) {
                        ProductoMaximoOfrecido.clear();
                        ProductoMaximoOfrecido.put(new Integer(0),"<seleccionar>");
                        JSONArray objetos=ret.getJSONArray("cpyme");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            // A server entry with id 0 overwrites the placeholder's name. A
                            // repeated id keeps only its last name.
                            ProductoMaximoOfrecido.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    // The if has no braces, so it governs only the try/catch that follows. The
                    // tipotarifa block below always runs its own check.
                    if(ret.has("distanciagps")) 
						try {
                            distanciagps=ret.getInt("distanciagps");
                        } catch(Exception e) {
							distanciagps=1000;
						}
						
                    if(ret.has("tipotarifa")) {
                        TipoTarifa.clear();
                        TipoTarifa.put(new Integer(0),"<seleccionar>");
                        JSONArray objetos=ret.getJSONArray("tipotarifa");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            TipoTarifa.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("tipocentralita")) {
                        JSONArray objetos=ret.getJSONArray("tipocentralita");
                        TipoCentralita.clear();
                        TipoCentralita.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            TipoCentralita.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("partner")) {
                        JSONArray objetos=ret.getJSONArray("partner");
                        Partner.clear();
                        Partner.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            Partner.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("riesgo")) {
                        JSONArray objetos=ret.getJSONArray("riesgo");
                        TipoRiesgo.clear();
                        TipoRiesgo.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            TipoRiesgo.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("fijootroop")) {
                        JSONArray objetos=ret.getJSONArray("fijootroop");
                        FijoOtroOp.clear();
                        FijoOtroOp.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            FijoOtroOp.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("estadocliente")) {
                        JSONArray objetos=ret.getJSONArray("estadocliente");
                        EstadoCliente.clear();
                        EstadoCliente.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            EstadoCliente.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("opfijo")) {
                        JSONArray objetos=ret.getJSONArray("opfijo");
                        OpFijo.clear();
                        OpFijo.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            OpFijo.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("tipoacceso")) {
                        JSONArray objetos=ret.getJSONArray("tipoacceso");
                        TipoAcceso.clear();
                        TipoAcceso.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            TipoAcceso.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    // This catalog gets no placeholder, so after login it holds only what the
                    // server sends. The same holds for estadoop, terminal, tipodto, tiporenove,
                    // estadocp, adsl_ofrecido, motivoper, the second cpyme load and
                    // probabilidades.
                    if(ret.has("tamano")) {
                        JSONArray objetos=ret.getJSONArray("tamano");
                        TamanoCliente.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            TamanoCliente.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("opdonante")) {
                        JSONArray objetos=ret.getJSONArray("opdonante");
                        OpDonante.clear();
                        OpDonante.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            OpDonante.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("estadoop")) {
                        JSONArray objetos=ret.getJSONArray("estadoop");
                        EstadoOportunidad.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            EstadoOportunidad.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("terminal")) {
                        JSONArray objetos=ret.getJSONArray("terminal");
                        Terminales.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            Terminales.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("tipodto")) {
                        JSONArray objetos=ret.getJSONArray("tipodto");
                        TipoDescuento.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            TipoDescuento.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("tiporenove")) {
                        JSONArray objetos=ret.getJSONArray("tiporenove");
                        TipoRenove.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            TipoRenove.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("planprecios")) {
                        JSONArray objetos=ret.getJSONArray("planprecios");
                        PlanPrecios.clear();
                        PlanPrecios.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            PlanPrecios.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("planpreciosd")) {
                        JSONArray objetos=ret.getJSONArray("planpreciosd");
                        PlanPreciosDatos.clear();
                        PlanPreciosDatos.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            PlanPreciosDatos.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("subestadoop")) {
                        JSONArray objetos=ret.getJSONArray("subestadoop");
                        SubestadoOportunidad.clear();
                        SubestadoOportunidad.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            SubestadoOportunidad.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("origenc")) {
                        JSONArray objetos=ret.getJSONArray("origenc");
                        OrigenCliente.clear();
                        OrigenCliente.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            OrigenCliente.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("estadocp")) {
                        JSONArray objetos=ret.getJSONArray("estadocp");
                        EstadoCpyme.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            EstadoCpyme.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("adsl_ofrecido")) {
                        JSONArray objetos=ret.getJSONArray("adsl_ofrecido");
                        ADSLOfrecido.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            ADSLOfrecido.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("sector")) {
                        JSONArray objetos=ret.getJSONArray("sector");
                        Sector.clear();
                        Sector.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            Sector.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if(ret.has("motivoper")) {
                        JSONArray objetos=ret.getJSONArray("motivoper");
                        MotivoPerdida.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            MotivoPerdida.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    // The "cpyme" array already filled ProductoMaximoOfrecido above. It is read
                    // again here into CPymeOfrecido, this time without the placeholder.
                    if(ret.has("cpyme")) {
                        JSONArray objetos=ret.getJSONArray("cpyme");
                        CPymeOfrecido.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            CPymeOfrecido.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    // Rebuilds the province list from scratch and re-adds the same placeholder the
                    // constructor adds. A reply without "provincias" keeps whatever list was there
                    // before.
                    if(ret.has("provincias")) {
                        JSONArray objetos=ret.getJSONArray("provincias");
                        Provincias.clear();
                        Provincia p = new Provincia();
                        p.setId(0);
                        p.setNombre("<seleccionar>");
                        Provincias.add(p);

                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            Provincia p1 = new Provincia();
                            p1.setId(objeto.getInt("id"));
                            p1.setNombre(objeto.getString("nombre"));
                            Provincias.add(p1);
                        }
                    }

                    // Each event result can name a parent through "id_resultado_evento". The
                    // parent is looked up in this same map while it is still being filled.
                    if (ret.has("resultado_evento")) {
                        JSONArray objetos = ret.getJSONArray("resultado_evento");
                        ResultadoEvento.clear();
                        ResultadoEvento p = new ResultadoEvento();
                        p.setId(0);
                        p.setNombre("<seleccionar>");
                        ResultadoEvento.put(0, p);
                        for (int i = 0; i < objetos.length(); i++) {
                            JSONObject objeto = objetos.getJSONObject(i);
                            ResultadoEvento p1 = new ResultadoEvento();
                            p1.setId(objeto.getInt("id"));
                            p1.setNombre(objeto.getString("nombre"));
                            try {
                                // The lookup finds only results already added: the placeholder or
                                // ones earlier in the array. Example: if id 5 has parent 2 and 2
                                // comes first, the lookup succeeds. If 2 comes later, get returns
                                // null and 5 gets no parent. A value of 0 or less means no parent,
                                // and setPadre is not called.
                                if (objeto.get("id_resultado_evento") != null && objeto.getInt("id_resultado_evento") > 0) {
                                    p1.setPadre(ResultadoEvento.get(objeto.getInt("id_resultado_evento")));
                                }
                            } catch (JSONException ex) {
                                p1.setPadre(null);
                            }
                            // Stored after the parent lookup, so an entry whose parent id is its
                            // own id gets no parent unless that id was already added earlier.
                            ResultadoEvento.put(p1.getId(), p1);
                        }
                    }

                    if(ret.has("probabilidades")) {
                        JSONArray objetos=ret.getJSONArray("probabilidades");
                        Probabilidades.clear();
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            Probabilidades.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }


                    if(ret.has("motivo_contacto")) {
                        JSONArray objetos=ret.getJSONArray("motivo_contacto");
                        MotivoContacto.clear();
                        MotivoContacto.put(new Integer(0),"<seleccionar>");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            MotivoContacto.put(new Integer(objeto.getInt("id")),objeto.getString("nombre"));
                        }
                    }

                    if (ret.has("tipo_accion_evento")) {
                        JSONArray objetos = ret.getJSONArray("tipo_accion_evento");
                        TipoAccionEvento.clear();
                        TipoAccionEvento p = new TipoAccionEvento();
                        p.setId(0);
                        p.setNombre("<seleccionar>");
                        TipoAccionEvento.put(0, p);
                        for (int i = 0; i < objetos.length(); i++) {
                            JSONObject objeto = objetos.getJSONObject(i);
                            TipoAccionEvento p1 = new TipoAccionEvento();
                            p1.setId(objeto.getInt("id"));
                            p1.setNombre(objeto.getString("nombre"));
                            TipoAccionEvento.put(p1.getId(), p1);
                        }
                    }

                    if (ret.has("motivo_rechazo_evento")) {
                        JSONArray objetos = ret.getJSONArray("motivo_rechazo_evento");
                        MotivoRechazoEvento.clear();
                        MotivoRechazoEvento p = new MotivoRechazoEvento();
                        p.setId(0);
                        p.setNombre("<seleccionar>");
                        MotivoRechazoEvento.put(0, p);
                        for (int i = 0; i < objetos.length(); i++) {
                            JSONObject objeto = objetos.getJSONObject(i);
                            MotivoRechazoEvento p1 = new MotivoRechazoEvento();
                            p1.setId(objeto.getInt("id"));
                            p1.setNombre(objeto.getString("nombre"));
                            MotivoRechazoEvento.put(p1.getId(), p1);
                        }
                    }

                    // Reads the same "motivo_contacto" array a second time. This time it builds
                    // MotivoEvento objects with their own placeholder, so MotivoContacto and
                    // MotivoEvento hold the same ids.
                    if (ret.has("motivo_contacto")) {
                        JSONArray objetos = ret.getJSONArray("motivo_contacto");
                        MotivoEvento.clear();
                        MotivoEvento p = new MotivoEvento();
                        p.setId(0);
                        p.setNombre("<seleccionar>");
                        MotivoEvento.put(0, p);
                        for (int i = 0; i < objetos.length(); i++) {
                            JSONObject objeto = objetos.getJSONObject(i);
                            MotivoEvento p1 = new MotivoEvento();
                            p1.setId(objeto.getInt("id"));
                            p1.setNombre(objeto.getString("nombre"));
                            MotivoEvento.put(p1.getId(), p1);
                        }
                    }

                    // The user list is cleared and refilled with no placeholder, and keys come
                    // from the reply ids as they are.
                    if(ret.has("usuarios")) {
                        Usuarios.clear();
                        JSONArray objetos=ret.getJSONArray("usuarios");
                        for(int i=0;i<objetos.length();i++) {
                            JSONObject objeto=objetos.getJSONObject(i);
                            Usuarios.put(objeto.getInt("id"),objeto.getString("nombre"));
                        }
                    }

                    // Reached only when every catalog present has parsed. This is the single point
                    // where login reports success.
                    resultado=true;
                }
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
                resultado=false;
            }
        }
        return resultado;
    }

    /**
     * Sends a visit report and returns the server's "resultado" flag. A null or empty reply, an
     * unparsable reply or a missing "resultado" all give false.
     */
    public boolean reportaVisita(int cliente, int visita, String reporte, boolean ull, int producto, int tarifa, int centralita, boolean muxfin, int fijo, int estadocliente, int tipoCliente, double latitud, double longitud, Context ctx, int motivoEvento, int resultadoContacto, String contacto, String telefonocontacto, int tipoAccionEvento, int motivoRechazoEvento, int idCampanya) {
        boolean resultado=false;
        // The campaign id is sent as a string with the "dho_" prefix. For example, campaign 12 is
        // sent as "dho_12".
        String res=Webservices.reportaVisita(cliente,visita,reporte,ull,producto,tarifa,centralita,muxfin,fijo,estadocliente,tipoCliente,latitud,longitud, ctx, motivoEvento,resultadoContacto, contacto, telefonocontacto, tipoAccionEvento, motivoRechazoEvento,"dho_" + idCampanya);
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                resultado=ret.getBoolean("resultado");
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
            }
        }
        return resultado;
    }

    /**
     * Saves the client's fields remotely and then mirrors them locally. The result is true only
     * when the server's "resultado" is true.
     */
    public boolean salvaFide(int id,boolean ullchecked,int producto,int tarifa,int centralita,boolean checked,int fijo,int estadocliente, Context ctx, int opfijo, int tipoacceso) {
        boolean resultado=false;
        String res=Webservices.salvaFide(id,ullchecked,producto,tarifa,centralita,checked,fijo,estadocliente, ctx, opfijo, tipoacceso);
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                resultado=ret.getBoolean("resultado");
                // The local copy is updated through GestorClientes only after the server has
                // confirmed. A failed or unreadable reply leaves the local store unchanged.
                if(resultado) {
                    GestorClientes gc=GestorClientes.getInstance();
                    gc.actualizaFide(id,ullchecked,producto,tarifa,centralita,checked,fijo,estadocliente, ctx, opfijo, tipoacceso);
                }
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
            }
        }
        return resultado;
    }

    /**
     * Returns "ok" when the server accepts the client and the local copy has been updated. It
     * returns the server's "mensaje" when the server rejects it, and a fixed failure text when the
     * reply is null or empty.
     */
    public String salvaCliente(int id,String nif,String direccion,String cp,String localidad,int provincia,String contacto,String telefonocontacto,String telefono,String telefono2,String movil,String movil2,String email,int origen, Context ctx, String obs, int fibraPropia, int fibraNeba, int ull, int cobertura4G, int sector, int numEmpleados, int numEmpleadosMov, int numLineas,int numLineasDatos, int numLineasRoaming, int usoApps, String nombreApps, int numLineasFijas, int numExtensiones, int oficinaVodafone, int multisede, int centralita, int tipoCentralita, int compromiso, String fechaFinPerFijo, String fechaFinPerMovil, int operadorFijo, int operadorMovil) {

        // Writes the email address to the debug log before the call.
        Log.d("email","email = " + email);
        String res=Webservices.salvaCliente(id,nif,direccion,cp,localidad,provincia,contacto,telefonocontacto,telefono,telefono2,movil,movil2,email,origen,obs
            , ctx, fibraPropia, fibraNeba, ull, cobertura4G, sector, numEmpleados, numEmpleadosMov, numLineas
            ,numLineasDatos, numLineasRoaming, usoApps, nombreApps, numLineasFijas, numExtensiones, oficinaVodafone, multisede, centralita, tipoCentralita, compromiso, fechaFinPerFijo, fechaFinPerMovil, operadorFijo, operadorMovil);
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                // The local client is updated only after the server's "resultado" is true, so both
                // copies change together or neither does.
                if(ret.getBoolean("resultado")) {
                    GestorClientes gc=GestorClientes.getInstance();
                    gc.actualizaCliente(id,nif,direccion,cp,localidad,provincia,contacto,telefonocontacto,telefono,telefono2,movil,movil2,email, ctx, fibraPropia, fibraNeba, ull, cobertura4G, sector, numEmpleados, numEmpleadosMov, numLineas, numLineasDatos, numLineasRoaming,usoApps,nombreApps, numLineasFijas, numExtensiones, oficinaVodafone, multisede, centralita, tipoCentralita, compromiso, fechaFinPerFijo, fechaFinPerMovil, operadorFijo,operadorMovil);
                    res="ok";
                }
                else {
                    // If "resultado" or "mensaje" can't be read, the JSONException is only logged.
                    // res still holds the raw reply text, and that text is what gets returned.
                    res=ret.getString("mensaje");
                }
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
            }
        } else {
            // An empty or null reply is turned into a readable message, so callers never receive
            // an empty string from this path.
            res="Fallo del WebServices";
        }
        return res;
    }

    /**
     * Uploads a batch of positions for the user id taken from the stored parameters. It returns
     * the server's "resultado", or false on an empty or unparsable reply.
     */
    public boolean enviaPosiciones(ArrayList<Posicion> lista, Context ctx) {
        boolean resultado=false;
        // The user id comes from GestorParametros rather than the static idusuario set by login,
        // so the two can differ if the stored parameters are out of date.
        Parametros p = GestorParametros.getInstance().getParametros(ctx);
        String res=Webservices.enviaPosiciones(p.getIdusuario(),lista, ctx);
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                resultado=ret.getBoolean("resultado");
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
            }
        }
        return resultado;
    }

    /**
     * On success it registers the client locally under the server-assigned id and returns the
     * server's "respuesta", or "ok" when there is none. On rejection it returns "respuesta" when
     * present and not null, otherwise an empty string. It returns "" on a JSON error and a fixed
     * "Conexion Fallida" message on a null or empty reply.
     */
    public String nuevoCliente(String nif, int tamano, String nombre, String direccion, String cp, String localidad, int provincia, String contacto, String telefonocontacto, String telefono, String telefono2, String movil, String movil2, String email, double lastLat, double lastLong, int origen, Context ctx, String obs) {
        String resultado = "";
        String res=Webservices.nuevoCliente(nif,nombre,direccion,cp,localidad,provincia,contacto,telefonocontacto,telefono,telefono2,movil,movil2,email, lastLat, lastLong, origen, obs, tamano, ctx);
        if(res!=null && res.length()!=0) {
            // The raw server reply is written to the debug log before it is parsed.
            Log.d("PASO","RES --> " + res);
            try {
                JSONObject ret=new JSONObject(res);
                if(ret.getBoolean("resultado")) {
                    GestorClientes gc=GestorClientes.getInstance();
                    // The local record uses the id returned by the server. The tamano and origen
                    // arguments are sent to the server but not passed to the local store.
                    gc.nuevoCliente(ret.getInt("id"),nif,nombre,direccion,cp,localidad,provincia,contacto,telefonocontacto,telefono,telefono2,movil,movil2,email, lastLat, lastLong,obs, ctx);
                    if (ret.has("respuesta"))
                        resultado = ret.getString("respuesta");
                    else
                        resultado="ok";
                }
                else {
                    // A rejection whose "respuesta" is missing or JSON null leaves resultado at
                    // its initial "". Callers therefore cannot tell it apart from a parse failure
                    // by value alone.
                    if (ret.has("respuesta") && !ret.isNull("respuesta"))
                        resultado = ret.getString("respuesta");
                }
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
                // Also reached when "id" is missing after a positive reply. In that case the local
                // store has not been updated, and "" is returned.
                resultado = "";
            }
        }
        else
            resultado="Conexion Fallida. Cliente no guardado";

        return resultado;
    }


    /**
     * Returns true when the system reports an active network that is connected or connecting. It
     * makes no request to the server.
     */
    public boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Any non-empty reply counts as success and is turned into "ok" without being parsed. Only a
     * null or empty reply yields the failure message.
     */
    public String enviaOferta(Oferta oferta, Context ctx) {
        String resultado="Conexion Fallida. Oferta no guardada";
        String res=Webservices.enviaOferta(oferta,ctx);
        if(res!=null && res.length()!=0) {
            resultado="ok";
        }
        return resultado;
    }

    /**
     * Uploads an image already encoded as a string. It returns "ok", the server's "mensaje" on
     * rejection, or a fixed failure text on an empty reply. On a JSON error the raw reply text is
     * returned as is.
     */
    public String salvaImagen(int clienteid, String nombre, String encodeBytes, Context context) {
        String res = Webservices.salvaImagen(clienteid,nombre,encodeBytes,context);
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                if(ret.getBoolean("resultado")) {
                    res="ok";
                }
                else {
                    res=ret.getString("mensaje");
                }
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
            }
        } else {
            res="Fallo del WebServices";
        }
        return res;
    }

    /**
     * Same reply handling as salvaImagen. It also sends the original file name and MIME type along
     * with the encoded content.
     */
    public String salvaFichero(int clienteid, String nombre, String encodeBytes, String filename, String mime, Context context) {
        String res = Webservices.salvaFichero(clienteid,nombre,encodeBytes,filename,mime,context);
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                if(ret.getBoolean("resultado")) {
                    res="ok";
                }
                else {
                    res=ret.getString("mensaje");
                }
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
            }
        } else {
            res="Fallo del WebServices";
        }
        return res;
    }

    /**
     * Returns the server's "resultado" from the security check. A null or empty reply, unparsable
     * JSON or a missing key all give false.
     */
    public boolean checkSecurity(Context context) {
        boolean resultado=false;
        String res=Webservices.checkSecurity(context);
        if(res!=null && res.length()!=0) {
            try {
                JSONObject ret=new JSONObject(res);
                resultado=ret.getBoolean("resultado");
            } catch(JSONException e) {
                Log.w("Excepcion ",e.toString());
            }
        }
        return resultado;
    }



}
