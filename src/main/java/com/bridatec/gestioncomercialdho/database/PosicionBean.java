package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.Posicion;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * Maps the "posiciones" table through OrmLite and exposes it under the provider authority with its
 * own path and MIME type. Each row stores a latitude and longitude, a precision, a provider name
 * and two long values, fecha and notificado. cargaDeCursor copies all seven columns of the current
 * cursor row into a Posicion model.
 */
@DatabaseTable(tableName = "posiciones")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="posiciones")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "posiciones")
public class PosicionBean {
	/**
	 * Generated local key under the "_id" name cursor adapters need; also the provider's default
	 * sort order.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private int precision;
    /**
     * Stored as float, so coordinates keep about seven significant digits; a double coming from a
     * location source loses precision when stored here.
     */
    @DatabaseField
    private float latitud;
    @DatabaseField
    private float longitud;
    @DatabaseField
    private long fecha;
    @DatabaseField
    private long notificado;
	@DatabaseField
	private String provider;

	/**
	 * Reads the row the cursor is positioned on; all seven columns must be in the projection or
	 * getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public static Posicion cargaDeCursor(Cursor c){
		  Posicion cli=new Posicion();
          String provider = c.getString(c.getColumnIndexOrThrow("provider"));
          int id = c.getInt(c.getColumnIndexOrThrow("_id"));
          int precision = c.getInt(c.getColumnIndexOrThrow("precision"));
          float lat = c.getFloat(c.getColumnIndexOrThrow("latitud"));
          float lon = c.getFloat(c.getColumnIndexOrThrow("longitud"));
          // fecha and notificado are read with getLong, so values larger than an int survive the
          // round trip.
          long fecha = c.getLong(c.getColumnIndexOrThrow("fecha"));
          long notificado = c.getLong(c.getColumnIndexOrThrow("notificado"));

          cli.setId(id);
		  cli.setPrecision(precision);
          cli.setLatitud(lat);
		  cli.setLongitud(lon);
          cli.setFecha(fecha);
          cli.setNotificado(notificado);
          cli.setProvider(provider);

		  return cli;
	}
}
