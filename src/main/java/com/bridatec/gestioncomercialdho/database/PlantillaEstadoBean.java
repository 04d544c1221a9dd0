/*
 * Maps the "plantilla_estado" table through OrmLite and publishes it under the provider authority
 * with its own path and MIME type. cargaDeCursor copies the six columns of the current cursor row
 * into a PlantillaEstado model. Each row carries two ids: the generated local "_id" and the
 * "id_servidor" value.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.PlantillaEstado;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "plantilla_estado")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="plantilla_estado")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "plantilla_estado")
public class PlantillaEstadoBean {
	/**
	 * Generated locally on insert and named "_id" for cursor adapters; the provider also sorts by
	 * it by default.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private int id_plantilla;
    @DatabaseField
    private int id_servidor;
    @DatabaseField
    private String nombre;
    @DatabaseField
    private int inicial;
    @DatabaseField
    private int ultimo;

	/**
	 * Needs a cursor already moved to a row; every column must be in the projection or
	 * getColumnIndexOrThrow throws. Both ids are copied, so the model keeps the local key and the
	 * id_servidor value side by side.
	 */
	public static PlantillaEstado cargaDeCursor(Cursor c){
		  PlantillaEstado cli=new PlantillaEstado();
          int id = c.getInt(c.getColumnIndexOrThrow("_id"));
          int idservidor = c.getInt(c.getColumnIndexOrThrow("id_servidor"));
          int idplantilla = c.getInt(c.getColumnIndexOrThrow("id_plantilla"));
          // inicial and ultimo are stored and read as plain ints.
          int inicial = c.getInt(c.getColumnIndexOrThrow("inicial"));
          int ultimo = c.getInt(c.getColumnIndexOrThrow("ultimo"));
          String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));

          cli.setId(id);
		  cli.setIdservidor(idservidor);
		  cli.setIdplantilla(idplantilla);
          cli.setNombre(nombre);
          cli.setInicial(inicial);
          cli.setUltimo(ultimo);

		  return cli;
	}
}
