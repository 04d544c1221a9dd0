/*
 * Describes the campanyaop table, whose rows pair idoportunidad with idcampanya under a tipo, and
 * turns one cursor row into a CampanyaOp model object. Field names become column names, so they
 * must match the strings cargaDeCursor passes to getColumnIndexOrThrow.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.CampanyaOp;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "campanyaop")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path = "campanyaop")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.bridatec.gestioncomercialdhoauthority.provider", type = "campanyaop")
public class CampanyaOpBean {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int id;

    @DatabaseField
    @AdditionalAnnotation.DefaultSortOrder
    private String tipo;

    @DatabaseField
    private int idoportunidad;

    @DatabaseField
    private int idcampanya;


    /**
     * Copies tipo, idoportunidad and idcampanya from the row under the cursor. If any of these
     * columns is absent from the cursor's projection, getColumnIndexOrThrow throws.
     */
    public static CampanyaOp cargaDeCursor(Cursor c) {
        CampanyaOp cli = new CampanyaOp();

        String nombre = c.getString(c.getColumnIndexOrThrow("tipo"));
        int idop=c.getInt(c.getColumnIndexOrThrow("idoportunidad"));
        int idcampanya=c.getInt(c.getColumnIndexOrThrow("idcampanya"));


        cli.setTipo(nombre);
        cli.setIdoportunidad(idop);
        cli.setIdcampanya(idcampanya);

        return cli;
    }
}
