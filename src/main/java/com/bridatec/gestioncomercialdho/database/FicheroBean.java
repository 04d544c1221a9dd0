/*
 * Maps the "ficheros" table, which holds a name, MIME type and description per row along with
 * server and client ids. cargaDeCursor copies one cursor row into a new Fichero model object,
 * looking up each column by its field name.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.Fichero;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "ficheros")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path = "ficheros")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.bridatec.gestioncomercialdhoauthority.provider", type = "ficheros")
public class FicheroBean {

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    @DatabaseField
    private String nombre;

    @DatabaseField
    private String mime;

    @DatabaseField
    private String descripcion;

    @DatabaseField
    private int idservidor;

    @DatabaseField
    private int idcliente;

    /**
     * Reads the row the cursor currently points at, so the cursor must already be moved to a valid
     * row. A projection missing any of the six looked-up columns makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public static Fichero cargaDeCursor(Cursor c) {
        Fichero cli = new Fichero();

        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        int idservidor = c.getInt(c.getColumnIndexOrThrow("idservidor"));
        int idcliente = c.getInt(c.getColumnIndexOrThrow("idcliente"));
        String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
        String mime = c.getString(c.getColumnIndexOrThrow("mime"));
        String descripcion = c.getString(c.getColumnIndexOrThrow("descripcion"));

        // The id comes from the local "_id" column. The idservidor and idcliente columns are
        // copied as separate values, and no link between them is checked here.
        cli.setId(id);
        cli.setIdservidor(idservidor);
        cli.setIdcliente(idcliente);
        cli.setNombre(nombre);
        cli.setMime(mime);
        cli.setDescripcion(descripcion);

        return cli;
    }

}
