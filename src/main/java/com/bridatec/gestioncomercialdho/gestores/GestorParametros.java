/*
 * Keeps one row of app parameters in a content provider, read and written through the shared
 * GestorParametros instance. getParametros queries that row and, when there is none, inserts a
 * default one. salvaParametros reads the row, changes the single field named by its key, and
 * writes every column back through actualizar. Each method needs a Context to reach the
 * ContentResolver.
 */
package com.bridatec.gestioncomercialdho.gestores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.database.ParametrosBean;
import com.bridatec.gestioncomercialdho.modelo.Parametros;

public class GestorParametros {
	
	private static GestorParametros _instance;
	
	/**
	 * Created on the first call and reused on every later call.
	 */
	public static GestorParametros getInstance()
	{
		if (_instance==null)
			_instance=new GestorParametros();
		return _instance;
	}
	
	public Parametros getParametros(Context ctx)
	{
		Parametros parametros = new Parametros();
		Cursor c = null;
		try 
		{
			c =
			ctx.getContentResolver().query(Contract.Parametros.contentUri, null,
					null, null, null);
			// With no row yet, a default row is inserted so that later updates have a row to
			// change, and the caller gets that default object.
			if (c == null || c.getCount() <= 0)
			{
				parametros=new Parametros();
				crear(parametros,ctx);
			}
			else{
				// Only the first row is read, even if the query returns more.
				c.moveToFirst();
				parametros = ParametrosBean.cargaDeCursor(c);
			}
			
		} catch (Exception e) {
			

		} finally {
			if (c != null)
				c.close();
		}
		// If the query or the load throws, the default object made at the start is returned.
		return parametros;
	} 
	
	public void salvaParametros(Context ctx,String parametro,String valor)
	{
		Parametros p=getParametros(ctx);
		// An unknown key leaves the object unchanged, but it is still written back; a non-numeric
		// valor for a numeric key throws NumberFormatException here.
		if("idlogcall".equals(parametro))
			p.setIdlogcall(Integer.parseInt(valor));
		else if("idusuario".equals(parametro))
			p.setIdusuario(Integer.parseInt(valor));
		else if("email".equals(parametro))
			p.setEmail(valor);
		else if("password".equals(parametro))
			p.setPassword(valor);
		else if("ultimo".equals(parametro))
			p.setUltimoenviado(Long.parseLong(valor));	
		actualizar(p,ctx);
	}
	
	public void borrarParametros(Context ctx)
	{
		Parametros parametros=getParametros(ctx);
		parametros=new Parametros();
	}
	
	//Crea la primera bbdd con los parametros nulos
	private void crear(Parametros p,Context ctx)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.clear();
		contentValues.put("idlogcall",
				p.getIdlogcall());
		contentValues.put("idusuario",
				p.getIdusuario());
		contentValues.put("email",
				p.getEmail());
		contentValues.put("password",
				p.getPassword());
		
		//Insertar
		ctx.getContentResolver().insert(Contract.Parametros.contentUri,
				contentValues);
	}
	
	private void actualizar(Parametros p,Context ctx)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.clear();
		contentValues.put("idlogcall",
				p.getIdlogcall());
		contentValues.put("idusuario",
				p.getIdusuario());
		contentValues.put("email",
				p.getEmail());
		contentValues.put("password",
				p.getPassword());
		contentValues.put("ultimo",
				p.getUltimoenviado());
		try
		{
			// No selection is given, so the update is not limited to any one row; a failure is
			// only logged.
			ctx.getContentResolver().update(Contract.Parametros.contentUri,
					contentValues, null , null);
		}
		catch (Exception e)
		{
			Log.w("actualizar gestor parametros", e.toString());
		}
	}
}
