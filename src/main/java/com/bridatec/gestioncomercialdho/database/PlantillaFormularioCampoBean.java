/*
 * Maps the "plantilla_formulario_campo" table through OrmLite and exposes it under the provider
 * authority with its own path and MIME type. Each row refers to a plantilla through "id_plantilla"
 * and holds a label, a values string, a default, an order number and int flags for obligatorio and
 * clave. cargaDeCursor reads all ten columns of the current cursor row into a
 * PlantillaFormularioCampo model.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "plantilla_formulario_campo")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path="plantilla_formulario_campo")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name= "com.bridatec.gestioncomercialdhoauthority.provider", type = "plantilla_formulario_campo")
public class PlantillaFormularioCampoBean {
	/**
	 * Local generated key under the name Android cursor adapters expect; also the default sort
	 * order for provider queries.
	 */
	@DatabaseField(generatedId = true,columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	private int id;
    @DatabaseField
    private int id_servidor;
    @DatabaseField
    private int id_plantilla;
    @DatabaseField
    private int id_tipo;
    @DatabaseField
    private String etiqueta;
    @DatabaseField
    private String valores;
    @DatabaseField
    private String defecto;
    @DatabaseField
    private int obligatorio;
    /**
     * Stored as an int, so any ordering of campos by this value has to be done in a query or by
     * the caller, not by the table.
     */
    @DatabaseField
    private int orden;
    @DatabaseField
    private int clave;

	/**
	 * Expects the cursor to be positioned on a row whose projection includes all ten columns,
	 * otherwise getColumnIndexOrThrow throws. Text columns come back from getString as null when
	 * the stored value is SQL NULL.
	 */
	public static PlantillaFormularioCampo cargaDeCursor(Cursor c){
		  PlantillaFormularioCampo cli=new PlantillaFormularioCampo();
          int id = c.getInt(c.getColumnIndexOrThrow("_id"));
          int idservidor = c.getInt(c.getColumnIndexOrThrow("id_servidor"));
          int idplantilla = c.getInt(c.getColumnIndexOrThrow("id_plantilla"));
          int idtipo = c.getInt(c.getColumnIndexOrThrow("id_tipo"));
          String etiqueta = c.getString(c.getColumnIndexOrThrow("etiqueta"));
          // valores is kept as one text column and passed through as a single string without being
          // split.
          String valores = c.getString(c.getColumnIndexOrThrow("valores"));
          String defecto = c.getString(c.getColumnIndexOrThrow("defecto"));
          int obligatorio = c.getInt(c.getColumnIndexOrThrow("obligatorio"));
          int orden = c.getInt(c.getColumnIndexOrThrow("orden"));
          int clave = c.getInt(c.getColumnIndexOrThrow("clave"));

          cli.setId(id);
		  cli.setIdservidor(idservidor);
		  cli.setIdplantilla(idplantilla);
          cli.setIdtipo(idtipo);
          cli.setEtiqueta(etiqueta);
          cli.setValores(valores);
          cli.setDefecto(defecto);
          cli.setObligatorio(obligatorio);
          cli.setOrden(orden);
          cli.setClave(clave);

		  return cli;
	}
}
