/*
 * Maps the campanya table through ORMLite annotations and turns one cursor row of it into a
 * Campanya model object. The private fields only describe columns: ORMLite names each column after
 * its field, and id becomes the generated _id key. cargaDeCursor looks columns up by those same
 * names, so renaming a field changes its column and breaks the lookup unless the matching string
 * changes too.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.Campanya;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "campanya")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path = "campanya")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.bridatec.gestioncomercialdhoauthority.provider", type = "campanya")
public class CampanyaBean {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int id;

    @DatabaseField
    private String nombre;

    /**
     * Queries through the content provider that give no order of their own are sorted by tipo.
     */
    @DatabaseField
    @AdditionalAnnotation.DefaultSortOrder
    private String tipo;

    @DatabaseField
    private int estatica;

    @DatabaseField
    private int idservidor;

    @DatabaseField
    private String productos;

    @DatabaseField
    private String motivos_rechazo;

    @DatabaseField
    private int fide;

    @DatabaseField
    private int idusuario;


    /**
     * Reads only the row the cursor is on, so the caller must move the cursor onto a row first.
     * The method neither moves nor closes the cursor. A column missing from the cursor makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static Campanya cargaDeCursor(Cursor c) {
        Campanya cli = new Campanya();

        String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
        String tipo = c.getString(c.getColumnIndexOrThrow("tipo"));
        int id=c.getInt(c.getColumnIndexOrThrow("_id"));
        int idservidor=c.getInt(c.getColumnIndexOrThrow("idservidor"));
        int estatica=c.getInt(c.getColumnIndexOrThrow("estatica"));
        String productos=c.getString(c.getColumnIndexOrThrow("productos"));
        String motivos=c.getString(c.getColumnIndexOrThrow("motivos_rechazo"));
        int fide=c.getInt(c.getColumnIndexOrThrow("fide"));
        int idusuario=c.getInt(c.getColumnIndexOrThrow("idusuario"));

        cli.setId(id);
        cli.setId_servidor(idservidor);
        cli.setNombre(nombre);
        cli.setTipo(tipo);
        cli.setEstatica(estatica);
        cli.setProductos(productos);
        cli.setFide(fide);
        cli.setIdusuario(idusuario);

        cli.setMotivosRechazo(motivos);

        return cli;
    }
}
