package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.PlantillaRellenaCampo;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * Maps the "plantilla_rellena_campo" table through OrmLite under its own provider path and MIME
 * type. Each row stores one valor text for a campo id inside a plantilla rellena id. cargaDeCursor
 * reads four of the five columns of the current row into a PlantillaRellenaCampo model.
 */
@DatabaseTable(tableName = "plantilla_rellena_campo")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="plantilla_rellena_campo")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "plantilla_rellena_campo")
public class PlantillaRellenaCampoBean {
	/**
	 * Generated local key with the "_id" name cursor adapters need; default sort order for the
	 * provider.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private int id_plantilla_rellena;
    @DatabaseField
    private int id_campo;
    @DatabaseField
    private String valor;
    @DatabaseField
    private int dirty;

	/**
	 * Works on the row the cursor already points to and needs _id, id_plantilla_rellena, id_campo
	 * and valor in the projection, or getColumnIndexOrThrow throws.
	 */
	public static PlantillaRellenaCampo cargaDeCursor(Cursor c){
		  PlantillaRellenaCampo cli=new PlantillaRellenaCampo();
          int id = c.getInt(c.getColumnIndexOrThrow("_id"));
          int idplantilla = c.getInt(c.getColumnIndexOrThrow("id_plantilla_rellena"));
          int idcampo = c.getInt(c.getColumnIndexOrThrow("id_campo"));
          // valor is a single text column, so numbers or dates entered in a campo come back as
          // strings.
          String valor = c.getString(c.getColumnIndexOrThrow("valor"));


          cli.setId(id);
		  cli.setIdcampo(idcampo);
          cli.setIdplantilla_rellena(idplantilla);
          cli.setValor(valor);

		  return cli;
	}
}
