/*
 * Maps the "linea" table of numbered lines, each linked to a client and a server id. cargaDeCursor
 * turns one cursor row into a Linea model object.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.Linea;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "linea")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path = "linea")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.bridatec.gestioncomercialdhoauthority.provider", type = "linea")
public class LineaBean {

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int id;
    /**
     * The default sort order is set on numero, not on the id, so queries without an explicit order
     * list lines by their text number.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField
    private String numero;
    @DatabaseField
    private int idservidor;
    @DatabaseField
    private int idcliente;

    /**
     * Requires a cursor positioned on a row that includes "_id", "numero", "idservidor" and
     * "idcliente". A missing column throws IllegalArgumentException. The model's setters use
     * underscored names such as setId_cliente.
     */
    public static Linea cargaDeCursor(Cursor c) {
        Linea cli = new Linea();

        String numero =  c.getString(c.getColumnIndexOrThrow("numero"));
        int id =  c.getInt(c.getColumnIndexOrThrow("_id"));
        int idservidor =  c.getInt(c.getColumnIndexOrThrow("idservidor"));
        int idcliente =  c.getInt(c.getColumnIndexOrThrow("idcliente"));

        cli.setId(id);
        cli.setId_cliente(idcliente);
        cli.setId_servidor(idservidor);
        cli.setNumero(numero);

        return cli;
    }

}
