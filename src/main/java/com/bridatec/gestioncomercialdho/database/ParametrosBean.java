/*
 * Maps the "parametros" table through OrmLite and, through the extra annotations, gives it a
 * content URI path and vnd MIME type under the app's provider authority. cargaDeCursor turns a
 * cursor row from that table into the app's Parametros model.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.Parametros;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "parametros")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="parametros")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "parametros")
public class ParametrosBean {
	/**
	 * Named "_id" because Android cursor adapters look up rows by that column; the same column is
	 * the default sort order.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private String email;
    @DatabaseField
    private int idusuario;
    @DatabaseField
    private int idlogcall;
    @DatabaseField
    private long ultimo;
    @DatabaseField
    private String password;

	/**
	 * Reads the row the cursor is positioned on; getColumnIndexOrThrow throws
	 * IllegalArgumentException if a projection left out any of the five columns. The _id column is
	 * not read.
	 */
	public static Parametros cargaDeCursor(Cursor c){
		  Parametros cli=new Parametros();
          String email = c.getString(c.getColumnIndexOrThrow("email"));
          String password = c.getString(c.getColumnIndexOrThrow("password"));
          int idusuario = c.getInt(c.getColumnIndexOrThrow("idusuario"));
          int idlogcall = c.getInt(c.getColumnIndexOrThrow("idlogcall"));
          long ultimo = c.getLong(c.getColumnIndexOrThrow("ultimo"));

          cli.setEmail(email);
          cli.setPassword(password);
          cli.setIdlogcall(idlogcall);
          cli.setIdusuario(idusuario);
          // The "ultimo" column goes into the model's ultimoenviado property.
          cli.setUltimoenviado(ultimo);

		  return cli;
	}
}
