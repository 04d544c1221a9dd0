package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.PlantillaRellena;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * Maps the "plantilla_rellena" table through OrmLite and exposes it under the provider authority
 * with its own path and MIME type. A row refers to a plantilla and a parent plantilla by id, holds
 * an estado id, who filled it in and who it is assigned to, a dirty int and a position both as
 * text and as a latitude and longitude pair. cargaDeCursor copies all thirteen columns of the
 * current row into a PlantillaRellena model.
 */
@DatabaseTable(tableName = "plantilla_rellena")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="plantilla_rellena")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "plantilla_rellena")
public class PlantillaRellenaBean {
	/**
	 * Local generated key named "_id" for cursor adapters and used as the provider's default sort
	 * order.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private int id_servidor;
    @DatabaseField
    private int id_plantilla;
    @DatabaseField
    private int id_plantilla_padre;
    @DatabaseField
    private int id_estado;
    @DatabaseField
    private String nombre;
    @DatabaseField
    private String rellenada;
    @DatabaseField
    private int rellenada_por;
    @DatabaseField
    private int asignada_a;
    /**
     * Kept as an int column and copied to the model as it is stored.
     */
    @DatabaseField
    private int dirty;
    @DatabaseField
    private String posicion;
    /**
     * Stored as double, unlike the float coordinates of PosicionBean, so values copied between the
     * two tables lose precision in one direction.
     */
    @DatabaseField
    private double latitud;
    @DatabaseField
    private double longitud;


	/**
	 * Reads the row the cursor is positioned on; all thirteen columns must be in the projection or
	 * getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public static PlantillaRellena cargaDeCursor(Cursor c){
		  PlantillaRellena cli=new PlantillaRellena();
          int id = c.getInt(c.getColumnIndexOrThrow("_id"));
          int idservidor = c.getInt(c.getColumnIndexOrThrow("id_servidor"));
          int idplantilla = c.getInt(c.getColumnIndexOrThrow("id_plantilla"));
          int idplantilla_padre = c.getInt(c.getColumnIndexOrThrow("id_plantilla_padre"));
          int idestado = c.getInt(c.getColumnIndexOrThrow("id_estado"));
          // dirty is read together with the ids, so the model carries the same value that is
          // stored in the row.
          int dirty = c.getInt(c.getColumnIndexOrThrow("dirty"));
          int rellenada_por = c.getInt(c.getColumnIndexOrThrow("rellenada_por"));
          int asignada_a = c.getInt(c.getColumnIndexOrThrow("asignada_a"));
          String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
          String rellenada = c.getString(c.getColumnIndexOrThrow("rellenada"));
          // The text form of the position and the numeric latitud and longitud are read
          // separately; nothing here checks that they agree.
          String posicion = c.getString(c.getColumnIndexOrThrow("posicion"));
          double latitud = c.getDouble(c.getColumnIndexOrThrow("latitud"));
          double longitud = c.getDouble(c.getColumnIndexOrThrow("longitud"));


          cli.setId(id);
		  cli.setIdservidor(idservidor);
		  cli.setId_plantilla(idplantilla);
          cli.setId_plantilla_padre(idplantilla_padre);
          cli.setId_estado(idestado);
          cli.setNombre(nombre);
          cli.setRellenada(rellenada);
          cli.setDirty(dirty);
          cli.setRellenada_por(rellenada_por);
          cli.setAsignada_a(asignada_a);
          cli.setPosicion(posicion);
          cli.setLatitud(latitud);
          cli.setLongitud(longitud);

		  return cli;
	}
}
