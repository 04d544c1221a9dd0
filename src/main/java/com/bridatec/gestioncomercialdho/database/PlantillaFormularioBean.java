package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormulario;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * Maps the "plantilla_formulario" table through OrmLite and exposes it under the app's provider
 * authority with a path and MIME type of its own. cargaDeCursor copies the five columns of the
 * current cursor row into a PlantillaFormulario model.
 */
@DatabaseTable(tableName = "plantilla_formulario")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="plantilla_formulario")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "plantilla_formulario")
public class PlantillaFormularioBean {
	/**
	 * Local key, generated on insert; the "_id" name is what Android cursor adapters need, and it
	 * is the provider's default sort order.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private int id_servidor;
    @DatabaseField
    private String nombre;
    @DatabaseField
    private String descripcion;
    @DatabaseField
    private int tiene_estados;


	/**
	 * Works on the row the cursor already points to; a projection missing any of the five columns
	 * makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public static PlantillaFormulario cargaDeCursor(Cursor c){
		  PlantillaFormulario cli=new PlantillaFormulario();
          int id = c.getInt(c.getColumnIndexOrThrow("_id"));
          int idservidor = c.getInt(c.getColumnIndexOrThrow("id_servidor"));
          // tiene_estados is kept as an int column and passed to the model unchanged.
          int tiene_estados = c.getInt(c.getColumnIndexOrThrow("tiene_estados"));
          String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
          String desc = c.getString(c.getColumnIndexOrThrow("descripcion"));

          cli.setId(id);
		  cli.setIdservidor(idservidor);
          cli.setTiene_estados(tiene_estados);
          cli.setNombre(nombre);
          cli.setDescripcion(desc);

		  return cli;
	}
}
