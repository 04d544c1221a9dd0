/*
 * Keeps a local content-provider copy of sales opportunities in step with a remote web service,
 * and sends edited opportunities back to it. descargaOportunidades pages through the service 100
 * records at a time. It fills the opportunity table with one bulk insert per page and the
 * opportunity-campaign link table with one insert per link. Each salva method posts one kind of
 * opportunity and, on a true "resultado", refreshes two client lists through GestorClientes and
 * then re-downloads every opportunity, all on the calling thread. getOportunidad and
 * getNumOportunidades only read the local provider. The class holds no state apart from its shared
 * instance.
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.modelo.Oportunidad;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created single instance; every method works only on the Context it is given and on static
 * Webservices calls.
 */
public class GestorOportunidades {
	
	/**
	 * Stays null until the first getInstance call, then holds the one object every later call
	 * returns.
	 */
	private static GestorOportunidades _instance;
	
	public static GestorOportunidades getInstance(){
		if(_instance==null)
			_instance = new GestorOportunidades();
		return _instance;
	}
	
	/**
	 * Requests pages until a page comes back shorter than limit, or a reply is null, empty or
	 * unparsable. For example, 250 server records give pages of 100, 100 and 50, so requests use
	 * offsets 0, 100 and 200, and the third stops the loop. With exactly 200 records, a third
	 * request at offset 200 returns an empty array; its length of 0 ends the loop after an empty
	 * bulk insert.
	 */
	public void descargaOportunidades(Context ctx)
	{
		int offset = 0;
		int limit = 100;
		boolean terminar = false;
		
		while(!terminar){
			String res = Webservices.getOportunidades(ctx, offset, limit);
			// Leaves the loop with the rows from earlier pages kept; on the first page nothing has
			// been deleted yet.
			if(res == null || res.length()==0)
				break;
			Log.w("oportunidades ",res);
			try{
				JSONObject ret = new JSONObject(res);
				// The reply must be a JSON object with an "oportunidades" array; if it is not,
				// getJSONArray throws and the catch below ends the download before any delete.
				JSONArray joportunidades = ret.getJSONArray("oportunidades");
				// Both local tables are wiped once the first page has been read, so a null, empty or
				// unparsable first response keeps the opportunities and campaign links already stored.
				if (offset == 0) {
					ctx.getContentResolver().delete(Contract.Oportunidad.contentUri, null, null);
					ctx.getContentResolver().delete(Contract.CampanyaOp.contentUri, null, null);
				}
				// Sized to the page so that each slot is filled by the loop before the single
				// bulkInsert below. If any item throws first, that page's opportunities are never
				// inserted, although campaign links for its earlier items already were.
				ContentValues[] contentValues = new ContentValues[joportunidades.length()];
				for(int i=0;i<joportunidades.length();i++)
				{
					JSONObject joportunidad = joportunidades.getJSONObject(i);
					Oportunidad o = Oportunidad.parseJSON(joportunidad);
					contentValues[i] = new ContentValues();
					contentValues[i].clear();
					// _id and idservidor both take getId(), so the local row id equals the server
					// id, and getOportunidad looks rows up by that value.
					contentValues[i].put("_id",  o.getId());
					contentValues[i].put("idservidor",  o.getId());
					contentValues[i].put("idcliente", o.getIdCliente());
					contentValues[i].put("idusuario", o.getIdUsuario());
					contentValues[i].put("altas", o.getAltas());
					contentValues[i].put("portas", o.getPortas());
					contentValues[i].put("vap", o.getVap());
					contentValues[i].put("idoperadormovil", o.getIdOperadorMovil());
					contentValues[i].put("idoperadorfijo", o.getIdOperadorFijo());
					contentValues[i].put("voz", o.getVoz());
					contentValues[i].put("iew", o.getIew());
					contentValues[i].put("m2m", o.getM2m());
					contentValues[i].put("mifijo", o.getMiFijo());
					contentValues[i].put("mcv", o.getMcv());
					contentValues[i].put("mfo", o.getMfo());
					contentValues[i].put("smartsim", o.getSmartSim());
					contentValues[i].put("cyn", o.getCyn());
					contentValues[i].put("care", o.getCare());
					contentValues[i].put("iphone", o.getIphone());
					contentValues[i].put("apps", o.getApps());
					contentValues[i].put("idpartner", o.getIdPartner());
					contentValues[i].put("penalizacionocc", o.getPenalizacionOcc());
					contentValues[i].put("adsl", o.getAdsl());
					contentValues[i].put("cpyme", o.getCpyme());
					contentValues[i].put("tpvoz", o.getTpVoz());
					contentValues[i].put("tpdatos", o.getTpDatos());
					contentValues[i].put("idcpymeofrecido", o.getIdCpymeOfrecido());
					contentValues[i].put("idadslofrecido", o.getIdAdslOfrecido());
					contentValues[i].put("fechaprimeravisita", o.getFechaPrimeraVisita());
					contentValues[i].put("fechaoferta", o.getFechaOferta());
					contentValues[i].put("idprobabilidadoportunidad", o.getIdProbabilidadOportunidad());
					contentValues[i].put("fechaperdida", o.getFechaPerdida());
					contentValues[i].put("fechafirma", o.getFechaFirma());
					contentValues[i].put("fechapfirma", o.getFechaPFirma());
					contentValues[i].put("fechaprimerpasoact", o.getFechaPrimerPasoAct());
					contentValues[i].put("fechaprevistaact", o.getFechaPrevistaAct());
					contentValues[i].put("fecharealact", o.getFechaRealAct());
					contentValues[i].put("idmotivoperdida", o.getIdMotivoPerdida());
					contentValues[i].put("idestadoactivacion", o.getIdEstadoActivacion());
					contentValues[i].put("idestadooportunidad", o.getIdEstadoOportunidad());
					contentValues[i].put("idestadocpyme", o.getIdEstadoCpyme());
					contentValues[i].put("idsubestadooportunidad", o.getIdSubestadoOportunidad());
					contentValues[i].put("comentario", o.getComentario());
					contentValues[i].put("idtipooportunidad", o.getIdTipoOportunidad());
					contentValues[i].put("tablets", o.getTablets());
					contentValues[i].put("idlinea", o.getIdLinea());
					contentValues[i].put("idterminal", o.getIdTerminal());
					contentValues[i].put("idpp", o.getIdPp());
					contentValues[i].put("idppd", o.getIdPpd());
					contentValues[i].put("idtiporenove", o.getIdTipoRenove());
					contentValues[i].put("idtipodescuento", o.getIdTipoDescuento());
					contentValues[i].put("importepenalizacionfijo", o.getImportePenalizacionFijo());
					contentValues[i].put("fechafinperfijo", o.getFechaPenalizacionFijo());					
					contentValues[i].put("numeros90x", o.getNumeros90x());
					contentValues[i].put("numerosedes", o.getNumeroSedes());
					contentValues[i].put("numerosimetricos", o.getNumeroSimetricos());
					contentValues[i].put("valoranualizado", o.getValor_anualizado());
					contentValues[i].put("mesprevistocierre", o.getMesPrevistoCierre());
					
				// Links are written one insert at a time as each opportunity is read, so they
				// reach the provider before the opportunities of the same page. They are keyed by
				// getIdServidor(), not by the getId() stored above.
				if (joportunidad.has("campanyas"))
				{
					JSONArray camps = joportunidad.getJSONArray("campanyas");
					for (int j=0;j<camps.length();j++)
					{
						JSONObject camp = camps.getJSONObject(j);
						ContentValues cj = new ContentValues();
						// getInt and getString throw when "idcamp" or "tipo" is missing, which
						// ends the whole download through the outer catch.
						cj.put("idcampanya", camp.getInt("idcamp"));
						cj.put("tipo", camp.getString("tipo"));
						cj.put("idoportunidad", o.getIdServidor());										
						ctx.getContentResolver().insert(Contract.CampanyaOp.contentUri, cj);
					}
				}
				else
					Log.w("error","la oportunidad "+o.getId()+" no tiene campañas");
				}
				ctx.getContentResolver().bulkInsert(Contract.Oportunidad.contentUri, contentValues);
				// Only a short page ends paging; a full page always leads to one more request at
				// the next offset.
				if(joportunidades.length()<limit)
					terminar = true;
				offset+=limit;
			}
			catch(Exception e)
			{
				// Any parse or provider failure on any page stops the loop. Pages inserted before
				// it stay; if the failure comes after the first-page delete, the tables hold only
				// what was written before the throw.
				Log.w("Excepcion Gestor Oportunidades", e.toString());
				terminar = true;
			}			
		}
		
	}
	
	/**
	 * Counts local opportunities whose idcliente equals the first argument. The int is appended
	 * straight into the selection, for example 42 gives "idcliente=42". Returns 0 when none match,
	 * and closes the cursor before returning.
	 */
	public int getNumOportunidades(int mSelectedRow, Context ctx)
	{
		Cursor c = ctx.getContentResolver().query(Contract.Oportunidad.contentUri, null, "idcliente="+mSelectedRow, null, null);
		int filas = c.getCount();
		c.close();
		return filas;
	}
	
	/**
	 * Returns false only when the reply is null or empty, or when anything inside the try throws,
	 * including the refresh calls. A reply such as {"resultado":false} parses, skips the refresh
	 * and still returns true. A reply without "resultado" makes getBoolean throw and gives false.
	 * The Hashtable and date arguments are passed to Webservices.salvaAdsl unchanged.
	 */
	public boolean salvaAdsl(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, int probabilidad,
			String fechavisita, String fechaoferta, String fechafirma, String fechapfirma,
			String fechaperdida, int motivoperdida, int adsl, int opdonante, Hashtable corange, Hashtable cdho, Hashtable chcfv, String fechafincpfijo
			, float importepenalizacionfijo, int numero90x, int numeroSedes, int numeroSimetricas, float valorAnualizado, String mescierre, int ofrecido, int cobertura_fijo)
	{
		boolean ret = false;
		String res = Webservices.salvaAdsl(ctx, id, idcliente, estado, subestado, comentario, probabilidad, 
				fechavisita, fechaoferta, fechafirma, fechapfirma, fechaperdida, motivoperdida, adsl,  opdonante,
				corange, cdho, chcfv, fechafincpfijo, importepenalizacionfijo, numero90x, numeroSedes, numeroSimetricas, valorAnualizado, 
				mescierre,  ofrecido, cobertura_fijo);
		if(res==null || res.length()==0)
			return ret;
		try{
			JSONObject json = new JSONObject(res);
			// Clients are reloaded before opportunities, and both client lists are reloaded first.
			// descargaOportunidades then wipes and refills the opportunity and link tables from
			// page one.
			if(json.getBoolean("resultado") == true)
			{
				GestorClientes ge = GestorClientes.getInstance();
				ge.descargaClientes(ctx);
				ge.descargaClientesCapta(ctx);
				descargaOportunidades(ctx);
			}
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Same reply handling and refresh order as salvaAdsl, for the cpyme variant. It also sends the
	 * estadocp and cpofrecido values.
	 */
	public boolean salvaCpyme(Context ctx, int id, int idcliente, int estado, int subestado,
			String comentario, int probabilidad, String fechavisita, String fechaoferta,
			String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida,
			int cpyme, int estadocp, int opdonante, int cpofrecido, 
			Hashtable corange, Hashtable cdho, Hashtable chcfv, String fechafincpfijo
			, float importepenalizacionfijo, int numero90x, int numeroSedes, int numeroSimetricas, float valorAnualizado, String mescierre, int cobertura_fijo)
	{
		boolean ret = false;
		String res = Webservices.salvaCpyme(ctx, id, idcliente, estado, subestado, comentario, probabilidad, 
				fechavisita, fechaoferta, fechafirma, fechapfirma, fechaperdida, motivoperdida, cpyme, estadocp, opdonante, 
				cpofrecido, corange, cdho, chcfv,fechafincpfijo, importepenalizacionfijo, numero90x, numeroSedes, numeroSimetricas, valorAnualizado, 
				mescierre, cobertura_fijo);

		if(res==null || res.length()==0)
			return ret;
		try{
			JSONObject json = new JSONObject(res);
			if(json.getBoolean("resultado") == true)
			{
				GestorClientes ge = GestorClientes.getInstance();
				ge.descargaClientes(ctx);
				ge.descargaClientesCapta(ctx);
				descargaOportunidades(ctx);
			}
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Same reply handling and refresh sequence as salvaAdsl, for the fixed/mobile variant. It
	 * carries the line and product counters, penalizacion and fechafinpermanencia.
	 */
	public boolean salvaFijoMovil(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, 
			int probabilidad, String fechavisita, String fechaoferta, String fechafirma,
			String fechapfirma, String fechaperdida, int motivoperdida, int altas, int portas, int opdonante, int voz,
			int iew, int m2m, int mcv, int mfo, int mifijo, int smartsim, int cyn, int care, int iphone,
			int tpvoz, int tpdatos, int apps, int partner, int vap, int tablets, float penalizacion
			, String fechafinpermanencia
			, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre,
			int cobertura_fijo)
	{
		boolean ret = false;
		String res = Webservices.salvaFijoMovil(ctx, id, idcliente, estado, subestado, comentario, 
				probabilidad, fechavisita, fechaoferta, fechafirma, fechapfirma,
				fechaperdida, motivoperdida, altas, portas, opdonante, voz,
				iew, m2m, mcv, mfo, mifijo, smartsim, cyn, care, iphone,
				tpvoz, tpdatos, apps, partner, vap, tablets
				, penalizacion, fechafinpermanencia
				, corange, cdho, chcfv,mescierre, cobertura_fijo);
		if(res==null || res.length()==0)
			return ret;
		try{
			JSONObject json = new JSONObject(res);
			if(json.getBoolean("resultado") == true)
			{
				GestorClientes ge = GestorClientes.getInstance();
				ge.descargaClientes(ctx);
				ge.descargaClientesCapta(ctx);
				descargaOportunidades(ctx);
			}
			// Reached for every parsable reply, whether or not the refresh ran; it logs the raw
			// reply at debug level before returning true.
			Log.d("PASO", "res --> " + res);
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}
	
	
	/**
	 * Always returns a fresh Oportunidad. When no row has _id equal to id, the object keeps
	 * whatever its no-argument constructor sets, so callers cannot tell a miss from a row with
	 * default values.
	 */
	public Oportunidad getOportunidad(int id, Context ctx)
	{
		Oportunidad op = new Oportunidad();
		Cursor c = ctx.getContentResolver().query(Contract.Oportunidad.contentUri, null, "_id="+id, null, null);
		// Only the first matching row is read.
		if(c.moveToFirst())
		{
			// Columns are looked up by name with getColumnIndexOrThrow, so a column missing from
			// the provider's projection throws IllegalArgumentException out of this method.
			// Campaign links are not read here.
			op.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
			op.setIdCliente(c.getInt(c.getColumnIndexOrThrow("idcliente")));
			// Read apart from _id, although descargaOportunidades writes both columns from the
			// same getId() value.
			op.setIdServidor(c.getInt(c.getColumnIndexOrThrow("idservidor")));
			op.setIdUsuario(c.getInt(c.getColumnIndexOrThrow("idusuario")));
			op.setAltas(c.getInt(c.getColumnIndexOrThrow("altas")));
			op.setPortas(c.getInt(c.getColumnIndexOrThrow("portas")));
		    op.setVap(c.getInt(c.getColumnIndexOrThrow("vap")));
			op.setIdOperadorMovil(c.getInt(c.getColumnIndexOrThrow("idoperadormovil")));
			op.setIdOperadorFijo(c.getInt(c.getColumnIndexOrThrow("idoperadorfijo")));
			op.setVoz(c.getInt(c.getColumnIndexOrThrow("voz")));
			op.setIew(c.getInt(c.getColumnIndexOrThrow("iew")));
			op.setM2m(c.getInt(c.getColumnIndexOrThrow("m2m")));
			op.setMiFijo(c.getInt(c.getColumnIndexOrThrow("mifijo")));
			op.setMcv(c.getInt(c.getColumnIndexOrThrow("mcv")));
			op.setMfo(c.getInt(c.getColumnIndexOrThrow("mfo")));
			op.setSmartSim(c.getInt(c.getColumnIndexOrThrow("smartsim")));
			op.setCyn(c.getInt(c.getColumnIndexOrThrow("cyn")));
			op.setCare(c.getInt(c.getColumnIndexOrThrow("care")));
			op.setIphone(c.getInt(c.getColumnIndexOrThrow("iphone")));
			op.setApps(c.getInt(c.getColumnIndexOrThrow("apps")));
			op.setIdPartner(c.getInt(c.getColumnIndexOrThrow("idpartner")));
			op.setPenalizacionOcc(c.getInt(c.getColumnIndexOrThrow("penalizacionocc")));
			op.setAdsl(c.getInt(c.getColumnIndexOrThrow("adsl")));
			op.setCpyme(c.getInt(c.getColumnIndexOrThrow("cpyme")));
			op.setTpVoz(c.getInt(c.getColumnIndexOrThrow("tpvoz")));
			op.setTpDatos(c.getInt(c.getColumnIndexOrThrow("tpdatos")));
			op.setIdCpymeOfrecido(c.getInt(c.getColumnIndexOrThrow("idcpymeofrecido")));
			op.setIdAdslOfrecido(c.getInt(c.getColumnIndexOrThrow("idadslofrecido")));
			op.setFechaPrimeraVisita(c.getString(c.getColumnIndexOrThrow("fechaprimeravisita")));
			op.setFechaOferta(c.getString(c.getColumnIndexOrThrow("fechaoferta")));
			op.setIdProbabilidadOportunidad(c.getInt(c.getColumnIndexOrThrow("idprobabilidadoportunidad")));
			op.setFechaPerdida(c.getString(c.getColumnIndexOrThrow("fechaperdida")));
			op.setFechaFirma(c.getString(c.getColumnIndexOrThrow("fechafirma")));
			op.setFechaPFirma(c.getString(c.getColumnIndexOrThrow("fechapfirma")));
			op.setFechaPrimerPasoAct(c.getString(c.getColumnIndexOrThrow("fechaprimerpasoact")));
			op.setFechaPrevistaAct(c.getString(c.getColumnIndexOrThrow("fechaprevistaact")));
			op.setFechaRealAct(c.getString(c.getColumnIndexOrThrow("fecharealact")));
			op.setIdMotivoPerdida(c.getInt(c.getColumnIndexOrThrow("idmotivoperdida")));
			op.setIdEstadoActivacion(c.getInt(c.getColumnIndexOrThrow("idestadoactivacion")));
			op.setIdEstadoOportunidad(c.getInt(c.getColumnIndexOrThrow("idestadooportunidad")));
			op.setIdEstadoCpyme(c.getInt(c.getColumnIndexOrThrow("idestadocpyme")));
			op.setIdSubestadoOportunidad(c.getInt(c.getColumnIndexOrThrow("idsubestadooportunidad")));
			op.setComentario(c.getString(c.getColumnIndexOrThrow("comentario")));
			op.setIdTipoOportunidad(c.getInt(c.getColumnIndexOrThrow("idtipooportunidad")));
			op.setTablets(c.getInt(c.getColumnIndexOrThrow("tablets")));
			op.setIdLinea(c.getInt(c.getColumnIndexOrThrow("idlinea")));
			op.setIdTerminal(c.getInt(c.getColumnIndexOrThrow("idterminal")));
			op.setIdPp(c.getInt(c.getColumnIndexOrThrow("idpp")));
			op.setIdPpd(c.getInt(c.getColumnIndexOrThrow("idppd")));
			op.setIdTipoRenove(c.getInt(c.getColumnIndexOrThrow("idtiporenove")));
			op.setIdTipoDescuento(c.getInt(c.getColumnIndexOrThrow("idtipodescuento")));
			// Read as a string, matching the String that the salva methods take for mescierre.
			op.setMesPrevistoCierre(c.getString(c.getColumnIndexOrThrow("mesprevistocierre")));
			// The two amounts are read with getFloat, in line with the float
			// importepenalizacionfijo and valorAnualizado parameters of the salva methods.
			op.setImportePenalizacionFijo(c.getFloat(c.getColumnIndexOrThrow("importepenalizacionfijo")));
			op.setFechaPenalizacionFijo(c.getString(c.getColumnIndexOrThrow("fechafinperfijo")));
			op.setNumeros90x(c.getInt(c.getColumnIndexOrThrow("numeros90x")));
			op.setNumeroSedes(c.getInt(c.getColumnIndexOrThrow("numerosedes")));
			op.setNumeroSimetricos(c.getInt(c.getColumnIndexOrThrow("numerosimetricos")));
			op.setValor_anualizado(c.getFloat(c.getColumnIndexOrThrow("valoranualizado")));
			
		}
		c.close();
		return op;
	}
	

	/**
	 * Same reply handling and refresh order as salvaAdsl, for a renewal. tiporenove, idlinea,
	 * terminal, pp and ppd are passed straight to Webservices.salvaRenove.
	 */
	public boolean salvaRenove(Context ctx, int id, int idcliente, int estado, int subestado, String comentario, 
			int probabilidad, String fechavisita, String fechaoferta, String fechafirma,
			String fechapfirma, String fechaperdida, int motivoperdida, int tiporenove, int idlinea, int terminal, int pp, int ppd
			, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo)
	{
		boolean ret = false;
		String res = Webservices.salvaRenove(ctx, id, idcliente, estado, subestado, comentario, 
				probabilidad, fechavisita, fechaoferta, fechafirma, fechapfirma, fechaperdida, 
				motivoperdida, tiporenove, idlinea, terminal, pp, ppd, corange, cdho, chcfv, mescierre, cobertura_fijo);
		if(res==null || res.length()==0)
			return ret;
		try{
			JSONObject json = new JSONObject(res);
			if(json.getBoolean("resultado") == true)
			{
				GestorClientes ge = GestorClientes.getInstance();
				ge.descargaClientes(ctx);
				ge.descargaClientesCapta(ctx);
				descargaOportunidades(ctx);
			}
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Same pattern as salvaRenove but without a renewal type or terminal. It sends only the line
	 * and the pp/ppd values, and returns true for any parsable reply.
	 */
	public boolean salvaRepos(Context ctx, int id, int idcliente, int estado, int subestado, 
			String comentario, int probabilidad, String fechavisita, String fechaoferta, String fechafirma,
			String fechapfirma, String fechaperdida, int motivoperdida, int idlinea, int pp, int ppd,
			Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo)
	{
		boolean ret = false;
		String res = Webservices.salvaRepos(ctx, id, idcliente, estado, subestado, comentario, 
				probabilidad, fechavisita, fechaoferta, fechafirma, fechapfirma,fechaperdida, 
				motivoperdida,idlinea, pp, ppd, corange, cdho, chcfv, mescierre, cobertura_fijo);
		if(res==null || res.length()==0)
			return ret;
		try{
			JSONObject json = new JSONObject(res);
			if(json.getBoolean("resultado") == true)
			{
				GestorClientes ge = GestorClientes.getInstance();
				ge.descargaClientes(ctx);
				ge.descargaClientesCapta(ctx);
				descargaOportunidades(ctx);
			}
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}

	
/**
 * Same reply handling and refresh order as salvaAdsl. The discount type tipodto and the line
 * idlinea are passed to Webservices.salvaDescuento.
 */
public boolean salvaDescuento(Context ctx, int id, int idcliente, 
		int estado, int subestado, String comentario, 
		int probabilidad, String fechavisita, String fechaoferta, String fechafirma,
		String fechapfirma, String fechaperdida, int motivoperdida, int tipodto, int idlinea, Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo)
	{
		boolean ret = false;
		String res = Webservices.salvaDescuento(ctx, id, idcliente, estado, subestado, comentario, 
				probabilidad, fechavisita, fechaoferta, fechafirma, fechapfirma,fechaperdida, 
				motivoperdida,tipodto, idlinea, corange, cdho, chcfv, mescierre, cobertura_fijo);
		if(res==null || res.length()==0)
			return ret;
		try{
			JSONObject json = new JSONObject(res);
			if(json.getBoolean("resultado") == true)
			{
				GestorClientes ge = GestorClientes.getInstance();
				ge.descargaClientes(ctx);
				ge.descargaClientesCapta(ctx);
				descargaOportunidades(ctx);
			}
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}

/**
 * Sends only the fields shared by every opportunity type and handles the reply the same way as
 * salvaAdsl: false for a null, empty or unparsable reply, true otherwise.
 */
public boolean salvaMejora(Context ctx, int id, int idcliente, int estado, int subestado,
		String comentario, int probabilidad, String fechavisita, String fechaoferta,
		String fechafirma, String fechapfirma, String fechaperdida, int motivoperdida,
		Hashtable corange, Hashtable cdho, Hashtable chcfv, String mescierre, int cobertura_fijo)
{
	boolean ret = false;
	String res = Webservices.salvaMejora(ctx, id, idcliente, estado, subestado, comentario, 
			probabilidad, fechavisita, fechaoferta, fechafirma, fechapfirma,fechaperdida, 
			motivoperdida, corange, cdho, chcfv, mescierre, cobertura_fijo);
	if(res==null || res.length()==0)
		return ret;
	try{
		JSONObject json = new JSONObject(res);
		if(json.getBoolean("resultado") == true)
		{
			GestorClientes ge = GestorClientes.getInstance();
			ge.descargaClientes(ctx);
			ge.descargaClientesCapta(ctx);
			descargaOportunidades(ctx);
		}
		ret = true;
	}
	catch(Exception e){}
	return ret;
}


	
	/**
	 * Clears only the opportunity table. Unlike the first page of descargaOportunidades, it leaves
	 * the CampanyaOp link rows in place.
	 */
	public void limpiaOportunidades(Context ctx)
	{
		ctx.getContentResolver().delete(Contract.Oportunidad.contentUri, null, null);
	}
}
