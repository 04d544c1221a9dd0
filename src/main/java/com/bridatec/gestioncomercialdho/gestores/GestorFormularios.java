/*
 * Keeps a local copy of form templates (with their states, transitions and fields) and of filled
 * forms (with their field values) in content provider tables, and offers the reads and edits the
 * screens use. actualizar refreshes both from the server in pages of 100. The template tables are
 * emptied and rewritten, while filled forms are replaced only where dirty=0. Local edits in
 * creaFormulario, asignarFormulario and cambiarEstado set dirty=1. getPendientes, getPendiente and
 * estaPendiente read that flag, and setEnviado clears it once the server has accepted a form.
 * States, transitions and fields point at their template through the template's server id.
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.database.PlantillaEstadoBean;
import com.bridatec.gestioncomercialdho.database.PlantillaFormularioBean;
import com.bridatec.gestioncomercialdho.database.PlantillaFormularioCampoBean;
import com.bridatec.gestioncomercialdho.database.PlantillaRellenaBean;
import com.bridatec.gestioncomercialdho.database.PlantillaRellenaCampoBean;
import com.bridatec.gestioncomercialdho.database.PlantillaTransicionBean;
import com.bridatec.gestioncomercialdho.modelo.PlantillaEstado;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormulario;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;
import com.bridatec.gestioncomercialdho.modelo.PlantillaRellena;
import com.bridatec.gestioncomercialdho.modelo.PlantillaRellenaCampo;
import com.bridatec.gestioncomercialdho.modelo.PlantillaTransicion;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GestorFormularios {
	/**
	 * Lazily created shared instance; it holds no other state, so every method takes the Context
	 * it needs for the content resolver.
	 */
	private static GestorFormularios _instance;
 
    public static GestorFormularios getInstance() {
        if (_instance == null) {
            _instance = new GestorFormularios();
        }
        return _instance;
    }
    
    /**
     * Templates are fetched before filled forms. Errors from parsing or storing are caught inside
     * each download, so such a failure in the template pass still lets the form pass run.
     */
    public void actualizar(Context ctx) {
		// descargamos los datos de la tabla plantilla
    	descargarPlantillaFormulario(ctx);
    	// descargamos los formularios rellenos
    	descargarFormularios(ctx);
	}

    /**
     * Pages through the server's filled forms, 100 at a time, until a page comes back shorter than
     * the limit. For example, 250 forms take requests at offsets 0, 100 and 200, and the third
     * page of 50 ends the loop. With exactly 200 forms, a third request at offset 200 is still
     * made and must come back empty or short to stop.
     */
    private void descargarFormularios(Context ctx) {
    	int offset=0;
    	int limit=100;
    	boolean terminar=false;
    	while(!terminar) {
    		String res = Webservices.getPlantillasRellenas(ctx,offset,limit);
    		// A null or empty reply ends paging without deleting anything, so if it happens on the
    		// first request the stored forms are left untouched.
    		if(res==null || res.length()==0) break;
    		Log.w("formularios ",res);
    		try {
        		// proteccion frente a texto invalido
				JSONObject ret=new JSONObject(res);
				JSONArray jformularios=ret.getJSONArray("formularios");
				// borramos los registros que no esten pendientes de envio (dirty=0), una vez leida
				// la primera pagina
				if(offset==0) {
					// Only rows with dirty=0 are removed, so local edits still waiting to be sent
					// survive a refresh and the downloaded rows are added beside them.
					ctx.getContentResolver().delete(Contract.PlantillaRellena.contentUri, "dirty=0", null);
					ctx.getContentResolver().delete(Contract.PlantillaRellenaCampo.contentUri, "dirty=0", null);
				}
				ContentValues[] contentValues=new ContentValues[jformularios.length()];
				for(int i=0;i<jformularios.length();i++) {
					JSONObject jformulario=jformularios.getJSONObject(i);
					PlantillaRellena o=PlantillaRellena.parseJSON(jformulario);
					contentValues[i]=new ContentValues();
					contentValues[i].clear();
					contentValues[i].put("_id", o.getId());			
					contentValues[i].put("id_servidor", o.getIdservidor());			
					contentValues[i].put("id_plantilla", o.getId_plantilla());			
					contentValues[i].put("id_plantilla_padre", o.getId_plantilla_padre());			
					contentValues[i].put("nombre", o.getNombre());			
					contentValues[i].put("id_estado", o.getId_estado());			
					contentValues[i].put("rellenada", o.getRellenada());			
					contentValues[i].put("rellenada_por", o.getRellenada_por());
					contentValues[i].put("asignada_a", o.getAsignada_a());
					// Downloaded forms count as already sent, so getPendientes ignores them and
					// the next refresh replaces them.
					contentValues[i].put("dirty", 0);
					// los campos rellenados del formulario
					JSONArray  lineasapp = jformulario.getJSONArray("campos");
		    		ContentValues[] contentValues2=new ContentValues[lineasapp.length()];
		    		for(int j=0;j<lineasapp.length();j++) {
		    			JSONObject jli = lineasapp.getJSONObject(j);
		    			contentValues2[j]=new ContentValues();
		    			contentValues2[j].clear();
		    			// Field rows from the server are linked to their form by the form's server
		    			// id.
		    			contentValues2[j].put("id_plantilla_rellena", o.getIdservidor());
		    			contentValues2[j].put("id_campo", jli.getInt("id_plantilla_campo"));
		    			contentValues2[j].put("valor", jli.getString("valor_rellenado"));
		    			contentValues2[j].put("dirty", 0);
		    		}
		    		// Each form's field rows are written as soon as that form is parsed. The form
		    		// rows themselves are written only once the whole page has been read.
		    		if(lineasapp.length()>0) ctx.getContentResolver().bulkInsert(Contract.PlantillaRellenaCampo.contentUri, contentValues2);			
				}
				// On an empty page this inserts an empty array, which just leaves the tables as
				// they are.
				ctx.getContentResolver().bulkInsert(Contract.PlantillaRellena.contentUri, contentValues);
				if(jformularios.length()<limit) terminar = true;
				offset+=limit;
    		} catch (Exception e) {
    			e.printStackTrace();
    			terminar = true;
    		}
    	}	
    }

	/**
	 * Templates come only from the server, so all four tables are emptied with no dirty filter,
	 * once the first page has been read. If the first reply fails or is empty, the stored
	 * templates stay; if a later page fails, they stay partly filled until the next refresh.
	 */
	private void descargarPlantillaFormulario(Context ctx) {
    	// recuperamos de paginas de a 100
    	int offset=0;
    	int limit=100;
    	boolean terminar=false;
    	while(!terminar) {
    		String res = Webservices.getPlantillaFormulario(ctx,offset,limit);
    		if(res==null || res.length()==0) break;
    		Log.w("plantillas ",res);
    		try {
    		// proteccion frente a texto invalido
				JSONObject ret=new JSONObject(res);
			
				JSONArray jplantillas=ret.getJSONArray("plantillas");
				// eliminamos las tablas completas
				if(offset==0) {
					ctx.getContentResolver().delete(Contract.PlantillaEstado.contentUri, null, null);
					ctx.getContentResolver().delete(Contract.PlantillaTransicion.contentUri, null, null);
					ctx.getContentResolver().delete(Contract.PlantillaFormulario.contentUri, null, null);
					ctx.getContentResolver().delete(Contract.PlantillaFormularioCampo.contentUri, null, null);
				}
				ContentValues[] contentValues=new ContentValues[jplantillas.length()];
				// Each template is handled as a unit: its states, transitions and fields are
				// written first, and the template rows of the page follow at the end.
				for(int i=0;i<jplantillas.length();i++) {
					JSONObject jplantilla=jplantillas.getJSONObject(i);
					PlantillaFormulario o=PlantillaFormulario.parseJSON(jplantilla);
					contentValues[i]=new ContentValues();
					contentValues[i].clear();
					contentValues[i].put("_id", o.getId());			
					contentValues[i].put("id_servidor", o.getIdservidor());			
					contentValues[i].put("nombre", o.getNombre());			
					contentValues[i].put("descripcion", o.getDescripcion());			
					contentValues[i].put("tiene_estados", o.getTiene_estados());
	    			// estados de la plantilla
					JSONArray  lineasapp = jplantilla.getJSONArray("estados");
					ContentValues[] contentValues2=new ContentValues[lineasapp.length()];
					for(int j=0;j<lineasapp.length();j++) {
		    			JSONObject jli = lineasapp.getJSONObject(j);
						contentValues2[j]=new ContentValues();
						contentValues2[j].clear();
						// States keep the server id in both _id and id_servidor, so
						// getPlantillaEstadoById (by _id) and the id_servidor lookup in
						// rellenaAdapter find the same row.
						contentValues2[j].put("_id", jli.getInt("id"));			
						contentValues2[j].put("id_servidor", jli.getInt("id"));
						contentValues2[j].put("nombre", jli.getString("nombre"));
						// The template's server id is what getEstadosByIdPlantilla,
						// getEstadoInicial and getTransiciones filter on.
						contentValues2[j].put("id_plantilla", o.getIdservidor());
						contentValues2[j].put("inicial", jli.getInt("inicial"));
						contentValues2[j].put("ultimo", jli.getInt("ultimo"));
		    		}
		    		if(lineasapp.length()>0) ctx.getContentResolver().bulkInsert(Contract.PlantillaEstado.contentUri, contentValues2);
		    		// The same array variables are reused for the transitions list. Each
		    		// transition links an origin state to a destination state by their server ids.
		    		lineasapp = jplantilla.getJSONArray("transiciones");
					contentValues2=new ContentValues[lineasapp.length()];
					for(int j=0;j<lineasapp.length();j++) {
		    			JSONObject jli = lineasapp.getJSONObject(j);
						contentValues2[j]=new ContentValues();
						contentValues2[j].clear();
						contentValues2[j].put("_id", jli.getInt("id"));			
						contentValues2[j].put("id_servidor", jli.getInt("id"));
						contentValues2[j].put("id_origen", jli.getInt("id_origen"));
						contentValues2[j].put("id_destino", jli.getInt("id_destino"));
						contentValues2[j].put("id_reporte", jli.getInt("id_reporte"));
						contentValues2[j].put("id_plantilla", o.getIdservidor());
					}
					if(lineasapp.length()>0) ctx.getContentResolver().bulkInsert(Contract.PlantillaTransicion.contentUri, contentValues2);
					// Field definitions; getCamposFromIdPlantilla later returns them sorted by
					// orden.
					lineasapp = jplantilla.getJSONArray("campos");
					contentValues2=new ContentValues[lineasapp.length()];
					for(int j=0;j<lineasapp.length();j++) {
		    			JSONObject jli = lineasapp.getJSONObject(j);
						contentValues2[j]=new ContentValues();
						contentValues2[j].clear();
						contentValues2[j].put("_id", jli.getInt("id"));			
						contentValues2[j].put("id_plantilla", o.getIdservidor());
						contentValues2[j].put("id_servidor", jli.getInt("id"));
						contentValues2[j].put("etiqueta", jli.getString("etiqueta"));
						contentValues2[j].put("valores", jli.getString("valores"));
						contentValues2[j].put("defecto", jli.getString("defecto"));
						contentValues2[j].put("id_tipo", jli.getInt("id_tipo"));
						contentValues2[j].put("clave", jli.getInt("clave"));
						contentValues2[j].put("obligatorio", jli.getInt("obligatorio"));
						contentValues2[j].put("orden", jli.getInt("orden"));
					}
					if(lineasapp.length()>0) ctx.getContentResolver().bulkInsert(Contract.PlantillaFormularioCampo.contentUri, contentValues2);
				}
				ctx.getContentResolver().bulkInsert(Contract.PlantillaFormulario.contentUri, contentValues);
				if(jplantillas.length()<limit) terminar = true;
				offset+=limit;
    		} catch (Exception e) {
    			// The error is only logged; rows stored before it stay in place.
    			Log.w("Excepcion ",e.toString());
    			terminar = true;
    		}
    	}	
	}

	/**
	 * Empties all six tables with no dirty filter, so forms still waiting to be sent are also
	 * lost, unlike with a refresh.
	 */
	public void limpiar(Context applicationContext) {
		applicationContext.getContentResolver().delete(Contract.PlantillaRellena.contentUri, null, null);
		applicationContext.getContentResolver().delete(Contract.PlantillaRellenaCampo.contentUri, null, null);
		applicationContext.getContentResolver().delete(Contract.PlantillaFormulario.contentUri, null, null);
		applicationContext.getContentResolver().delete(Contract.PlantillaFormularioCampo.contentUri, null, null);
		applicationContext.getContentResolver().delete(Contract.PlantillaEstado.contentUri, null, null);
		applicationContext.getContentResolver().delete(Contract.PlantillaTransicion.contentUri, null, null);
	}
	
	
/**
 * Builds one Hashtable per filled form for a list screen. The keys are id (local _id) and linea1
 * to linea5, which hold display text. Each kept form costs three extra queries: its state, its
 * template and its state name.
 */
public ArrayList<Object> rellenaAdapter(boolean finalizados,ArrayList<Integer> ids,Context ctx) {
		
	// recupera los formularios filtrados por estado final y por ids
		
    ArrayList<Object> temp = new ArrayList<Object>();
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellena.contentUri, null, null, null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		while(!c.isAfterLast()) {
			// Looked up by _id, which for downloaded states equals the server id held in
			// id_estado.
			PlantillaEstado pe = getPlantillaEstadoById(c.getInt(c.getColumnIndexOrThrow("id_estado")),ctx);
			// With finalizados false, only forms whose state has ultimo<=0 pass. With true, only
			// those with ultimo!=0 pass. A null ids list means no template filter, while an empty
			// list lets nothing through. Otherwise the form's id_plantilla must be in the list.
			if((pe.getUltimo()<=0 || finalizados) && (pe.getUltimo()!=0 || !finalizados) && (ids==null || ids.size()!=0) && (ids==null || ids.contains(c.getInt(c.getColumnIndexOrThrow("id_plantilla")))) ) {			
				Hashtable hash = new Hashtable();
				hash.put("id", c.getInt(c.getColumnIndexOrThrow("_id")));
				// For example, server id 57 and the name Visita give "57-Visita".
				hash.put("linea1", 
						c.getInt(c.getColumnIndexOrThrow("id_servidor"))+"-"+
						c.getString(c.getColumnIndexOrThrow("nombre")));
				Cursor c2 = ctx.getContentResolver().query(Contract.PlantillaFormulario.contentUri, null, "id_servidor="+c.getInt(c.getColumnIndexOrThrow("id_plantilla")), null, null);
				// When the template row is missing, the form is still shown, with an empty linea2.
				// When the template has tiene_estados<=0, the form is skipped at the add below.
				boolean estados = true;
				if(c2.getCount()>0) {
					c2.moveToFirst();
					if(c2.getInt(c2.getColumnIndexOrThrow("tiene_estados"))>0) estados = true; else estados = false;
					hash.put("linea2", c2.getString(c2.getColumnIndexOrThrow("nombre")));
				} else hash.put("linea2", "");
				c2.close();
				Cursor c3 = ctx.getContentResolver().query(Contract.PlantillaEstado.contentUri, null, "id_servidor="+c.getInt(c.getColumnIndexOrThrow("id_estado")), null, null);
				if(c3.getCount()>0) {
					c3.moveToFirst();
					hash.put("linea3", "Estado: "+c3.getString(c3.getColumnIndexOrThrow("nombre")));
				} else hash.put("linea3", "");
				c3.close();
				// User names come from GestorUsuario's Usuarios, keyed by user id. An assignee of
				// 0, or any error during the lookup, shows "Sin Asignar".
				try {
					if(c.getInt(c.getColumnIndexOrThrow("asignada_a"))==0) hash.put("linea4", "Sin Asignar");
					else hash.put("linea4", "Asignada a "+GestorUsuario.getInstance().Usuarios.get(c.getInt(c.getColumnIndexOrThrow("asignada_a"))));
				} catch (Exception e) {
					hash.put("linea4", "Sin Asignar");
				}
				hash.put("linea5", "Creado por "+GestorUsuario.getInstance().Usuarios.get(c.getInt(c.getColumnIndexOrThrow("rellenada_por"))));
				if(estados) temp.add(hash);
			}
			c.moveToNext();
		}
	}
	c.close();
	return temp;
}

/**
 * Never returns null: an unknown id gives a blank PlantillaRellena.
 */
public PlantillaRellena getFormularioById(int id_formulario, Context ctx) {
				PlantillaRellena rellena=null;
	    	    Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellena.contentUri, null, "_id="+id_formulario, null, null);
	    		if(c.getCount()>0) {
	    			c.moveToFirst();
    				rellena  = PlantillaRellenaBean.cargaDeCursor(c);
	    		} else rellena = new PlantillaRellena();
	    		c.close();
				return rellena;
	}

/**
 * Looks the template up by local _id and returns a blank PlantillaFormulario when none matches.
 */
public PlantillaFormulario getPlantillaById(int id_plantilla,Context ctx) {
	PlantillaFormulario formulario=null;
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaFormulario.contentUri, null, "_id="+id_plantilla, null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		formulario  = PlantillaFormularioBean.cargaDeCursor(c);
	} else formulario = new PlantillaFormulario();
	c.close();
	return formulario;
}

/**
 * Returns the template's fields ordered by orden, or an empty array rather than null.
 */
public PlantillaFormularioCampo[] getCamposFromIdPlantilla(int id,Context ctx) {
	PlantillaFormularioCampo campos[]=null;
	Cursor c = ctx.getContentResolver().query(Contract.PlantillaFormularioCampo.contentUri, null, "id_plantilla="+id, null, "orden");
	if(c.getCount()>0) {
		campos = new PlantillaFormularioCampo[c.getCount()];
		c.moveToFirst();
		int i=0;
		while(!c.isAfterLast()) {
			campos[i] = PlantillaFormularioCampoBean.cargaDeCursor(c);
			i++;
			c.moveToNext();
		}
	} else campos = new PlantillaFormularioCampo[0];
	c.close();
	return campos;
}


/**
 * Returns "?" when the form has no stored value for that field. If there are several matches, the
 * first row the provider returns wins.
 */
public String getValor(int id, int id2,Context ctx) {
	String valor="?";
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellenaCampo.contentUri, null, "id_plantilla_rellena="+id+" and id_campo="+id2, null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		PlantillaRellenaCampo pr = PlantillaRellenaCampoBean.cargaDeCursor(c);
		valor = pr.getValor();
	}
	c.close();
	return valor;
}

/**
 * Setting dirty=1 makes the form pending, so the next refresh keeps it and getPendiente can pick
 * it up for sending.
 */
public void asignarFormulario(int id_local_formulario, int id_usuario,Context ctx) {
	ContentValues cv = new ContentValues();
	cv.put("asignada_a", id_usuario);
	cv.put("dirty", 1);
	ctx.getContentResolver().update(Contract.PlantillaRellena.contentUri, cv, "_id="+id_local_formulario, null);
}

/**
 * Lists the transitions of one template that start at the given state. The returned Object[] holds
 * PlantillaTransicion instances.
 */
public Object[] getTransiciones(int idservidor, int id_estado,Context ctx) {
	ArrayList<PlantillaTransicion> lista = new ArrayList<PlantillaTransicion>();
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaTransicion.contentUri, null, "id_plantilla="+idservidor+" and id_origen="+id_estado, null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		while(!c.isAfterLast()) {
			PlantillaTransicion pt = PlantillaTransicionBean.cargaDeCursor(c);
			lista.add(pt);
			c.moveToNext();
		}
	}
	c.close();
	return lista.toArray();
}

/**
 * Returns a blank PlantillaEstado, never null, when no state has that _id.
 */
public PlantillaEstado getPlantillaEstadoById(int iddestino,Context ctx) {
	PlantillaEstado estado=null;
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaEstado.contentUri, null, "_id="+iddestino, null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		estado  = PlantillaEstadoBean.cargaDeCursor(c);
	} else estado = new PlantillaEstado();
	c.close();
	return estado;
}

/**
 * Counts the forms waiting to be sent.
 */
public int getPendientes(Context ctx) {
	Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellena.contentUri, null, "dirty>0", null, null);
	int ret = c.getCount();
	c.close();
	return ret;
}

/**
 * Returns the pending form with the lowest _id. It reads the first row without checking, so
 * callers need getPendientes to be above zero first.
 */
public PlantillaRellena getPendiente(Context ctx) {
	Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellena.contentUri, null, "dirty>0", null, "_id");
	c.moveToFirst();
	PlantillaRellena pr = PlantillaRellenaBean.cargaDeCursor(c);
	c.close();
	return pr;
}

/**
 * Called once the server accepts a form. It stores the server id and assignee and clears dirty on
 * the form and its field rows, so the form stops being pending and a refresh replaces them all.
 */
public void setEnviado(int id, int id_servidor, int asignada_a,Context ctx) {
	ContentValues cv = new ContentValues();
	cv.put("id_servidor", id_servidor);
	cv.put("asignada_a", asignada_a);
	cv.put("dirty", 0);
	ctx.getContentResolver().update(Contract.PlantillaRellena.contentUri, cv, "_id="+id, null);
	ContentValues campos = new ContentValues();
	campos.put("dirty", 0);
	// Field rows are matched here by the local id passed in, not by id_servidor.
	ctx.getContentResolver().update(Contract.PlantillaRellenaCampo.contentUri, campos, "id_plantilla_rellena=?", new String[]{String.valueOf(id)});
}

/**
 * Any destination state is accepted as given; the change is only marked pending and is not checked
 * against getTransiciones.
 */
public void cambiarEstado(int id, int iddestino,Context ctx) {
	ContentValues cv = new ContentValues();
	cv.put("id_estado",iddestino);
	cv.put("dirty",1);
	ctx.getContentResolver().update(Contract.PlantillaRellena.contentUri, cv, "_id="+id, null);
}

/**
 * Expects a row with this _id to exist, since the cursor is read without checking its count.
 */
public boolean estaPendiente(int id,Context ctx) {
	Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellena.contentUri, null, "_id="+id, null, null);
	c.moveToFirst();
	PlantillaRellena pr = PlantillaRellenaBean.cargaDeCursor(c);
	c.close();
	return pr.getDirty()>0;
}

/**
 * Only templates whose tiene_estados is exactly 1 are returned.
 */
public ArrayList<PlantillaFormulario>getPlantillas(Context ctx) {
	ArrayList<PlantillaFormulario> lista = new ArrayList<PlantillaFormulario>();
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaFormulario.contentUri, null, "tiene_estados=1", null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		while(!c.isAfterLast()) {
			PlantillaFormulario pt = PlantillaFormularioBean.cargaDeCursor(c);
			lista.add(pt);
			c.moveToNext();
		}
	}
	c.close();
	return lista;
}

/**
 * Inserts a new local form and its field values, then marks it pending. The timestamp is the
 * device's local time in yyyy-MM-dd HH:mm:ss form. Latitude, longitude and posicion are stored as
 * given.
 */
public void creaFormulario(int id_plantilla, Hashtable<Integer, String> valores, String nombre, int idpadre,double latitud,double longitud,long posicion, Context ctx) {
	ContentValues contentValues = new ContentValues();
	contentValues.clear();			
	contentValues.put("id_plantilla",id_plantilla);			
	contentValues.put("id_plantilla_padre",idpadre);					
	contentValues.put("nombre", nombre);			
	contentValues.put("id_estado", 0);			
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	contentValues.put("rellenada", sdf.format(new Date()));			
	contentValues.put("rellenada_por", GestorUsuario.idusuario);			
	contentValues.put("asignada_a", 0);
	contentValues.put("dirty", 0);
	contentValues.put("posicion", posicion);
	contentValues.put("latitud", latitud);
	contentValues.put("longitud", longitud);
	PlantillaFormulario pf = getPlantillaById(id_plantilla, ctx);
	// id_estado stays 0 unless the template has states. In that case it takes the server id of the
	// state flagged inicial, or of the first state row when none is flagged.
	if(pf.getTiene_estados()>0) {
		PlantillaEstado inicial = getEstadoInicial(id_plantilla, ctx);
		if(inicial!=null) contentValues.put("id_estado", inicial.getIdservidor());
	}
	
	// The new row's local id is taken from the URI that insert returns, and it links the field
	// rows below.
	long temp = ContentUris.parseId(ctx.getContentResolver().insert(Contract.PlantillaRellena.contentUri, contentValues));
	// cargamos los valores insertados
	Enumeration<Integer> en = valores.keys();
	// Each Hashtable entry becomes one field row: the key is the field id and the value is the
	// text entered.
	while(en.hasMoreElements()) {
		Integer inte = en.nextElement();
		String val = valores.get(inte);
		ContentValues contentValues2 = new ContentValues();
		contentValues2.clear();			
		contentValues2.put("id_plantilla_rellena",temp);			
		contentValues2.put("id_campo",inte);			
		contentValues2.put("valor",val);
		contentValues2.put("dirty",1);
		ctx.getContentResolver().insert(Contract.PlantillaRellenaCampo.contentUri, contentValues2);
	}
	// The form is inserted with dirty=0 and switched to 1 only after all its field rows exist, so
	// a query for pending forms does not see it half-written.
	contentValues = new ContentValues();
	contentValues.clear();			
	contentValues.put("dirty", 1);			
	ctx.getContentResolver().update(Contract.PlantillaRellena.contentUri, contentValues , "_id=" + temp,	null);
}

/**
 * Returns all states of a template, matched on the template's server id, or an empty list.
 */
public ArrayList<PlantillaEstado>getEstadosByIdPlantilla(int id_plantilla,Context ctx) {
	ArrayList<PlantillaEstado> lista = new ArrayList<PlantillaEstado>();
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaEstado.contentUri, null, "id_plantilla="+id_plantilla, null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		while(!c.isAfterLast()) {
			PlantillaEstado pt = PlantillaEstadoBean.cargaDeCursor(c);
			lista.add(pt);
			c.moveToNext();
		}
	}
	c.close();
	return lista;
}

/**
 * Returns every stored value row of a form, matched on id_plantilla_rellena, or an empty list.
 */
public ArrayList<PlantillaRellenaCampo>getValoresFromIdFormulario(int id_formulario, Context ctx) {
	ArrayList<PlantillaRellenaCampo> lista = new ArrayList<PlantillaRellenaCampo>();
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaRellenaCampo.contentUri, null, "id_plantilla_rellena="+id_formulario, null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		while(!c.isAfterLast()) {
			PlantillaRellenaCampo pt = PlantillaRellenaCampoBean.cargaDeCursor(c);
			lista.add(pt);
			c.moveToNext();
		}
	}
	c.close();
	return lista;
}

/**
 * Returns the first state flagged inicial. Without one, it returns whichever state of the template
 * the provider lists first. It is null only when the template has no states at all.
 */
public PlantillaEstado getEstadoInicial(int id_plantilla, Context ctx) {
	PlantillaEstado ini = null;
    Cursor c = ctx.getContentResolver().query(Contract.PlantillaEstado.contentUri, null, "id_plantilla="+id_plantilla+" and inicial>0", null, null);
	if(c.getCount()>0) {
		c.moveToFirst();
		ini = PlantillaEstadoBean.cargaDeCursor(c);
		c.close();
	} else {
	    // sin estado marcado como inicial: se toma el primero de la plantilla
	    Cursor d = ctx.getContentResolver().query(Contract.PlantillaEstado.contentUri, null, "id_plantilla="+id_plantilla, null, null);
	    if(d.getCount()>0) {
	    	d.moveToFirst();
			ini = PlantillaEstadoBean.cargaDeCursor(d);
	    }
	    d.close();
	}
	c.close();
	return ini;
}
	
}
