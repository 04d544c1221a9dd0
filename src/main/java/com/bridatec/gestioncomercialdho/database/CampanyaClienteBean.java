/*
 * Describes the campanyacliente table, whose rows hold idcliente and idcampanya with a tipo, and
 * copies one cursor row of it into a CampanyaCliente model object. Column names come from the
 * field names, so they must stay equal to the strings read in cargaDeCursor.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.CampanyaCliente;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "campanyacliente")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path = "campanyacliente")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.bridatec.gestioncomercialdhoauthority.provider", type = "campanyacliente")
public class CampanyaClienteBean {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int id;

    @DatabaseField
    @AdditionalAnnotation.DefaultSortOrder
    private String tipo;

    @DatabaseField
    private int idcliente;

    @DatabaseField
    private int idcampanya;


    /**
     * Only tipo, idcliente and idcampanya are copied from the current row. The caller positions
     * the cursor beforehand and keeps ownership of it afterwards.
     */
    public static CampanyaCliente cargaDeCursor(Cursor c) {
        CampanyaCliente cli = new CampanyaCliente();

        String tipo = c.getString(c.getColumnIndexOrThrow("tipo"));
        int idcliente=c.getInt(c.getColumnIndexOrThrow("idcliente"));
        int idcampanya=c.getInt(c.getColumnIndexOrThrow("idcampanya"));


        cli.setTipo(tipo);
        cli.setIdcliente(idcliente);
        cli.setIdcampanya(idcampanya);

        return cli;
    }
}
