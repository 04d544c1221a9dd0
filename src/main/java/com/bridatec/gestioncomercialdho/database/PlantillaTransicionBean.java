package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.PlantillaTransicion;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * Maps the "plantilla_transicion" table through OrmLite and exposes it under the provider
 * authority with its own path and MIME type. Each row links an origen id to a destino id inside a
 * plantilla, together with an id_reporte and an id_servidor. cargaDeCursor copies the six int
 * columns of the current cursor row into a PlantillaTransicion model.
 */
@DatabaseTable(tableName = "plantilla_transicion")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="plantilla_transicion")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "plantilla_transicion")
public class PlantillaTransicionBean {
	/**
	 * Local generated key named "_id" for cursor adapters and used as the default sort order of
	 * provider queries.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private int id_servidor;
    @DatabaseField
    private int id_plantilla;
    @DatabaseField
    private int id_origen;
    @DatabaseField
    private int id_destino;
    @DatabaseField
    private int id_reporte;

	/**
	 * Needs a cursor positioned on a row whose projection holds all six columns; a missing one
	 * makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public static PlantillaTransicion cargaDeCursor(Cursor c){
		  PlantillaTransicion cli=new PlantillaTransicion();
          int id = c.getInt(c.getColumnIndexOrThrow("_id"));
          int idservidor = c.getInt(c.getColumnIndexOrThrow("id_servidor"));
          int idplantilla = c.getInt(c.getColumnIndexOrThrow("id_plantilla"));
          // The origen and destino ids are copied as plain ints; nothing here checks that rows
          // with those ids exist.
          int idorigen = c.getInt(c.getColumnIndexOrThrow("id_origen"));
          int iddestino = c.getInt(c.getColumnIndexOrThrow("id_destino"));
          int idreporte = c.getInt(c.getColumnIndexOrThrow("id_reporte"));

          cli.setId(id);
		  cli.setIdservidor(idservidor);
		  cli.setIdplantilla(idplantilla);
          cli.setIdorigen(idorigen);
          cli.setIddestino(iddestino);
          cli.setIdreporte(idreporte);

		  return cli;
	}
}
