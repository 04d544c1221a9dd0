/*
 * Describes the campanyaevento table, whose rows pair idevento with idcampanya under a tipo, and
 * turns one cursor row into a CampanyaEvento model object. The field names double as column names,
 * which cargaDeCursor relies on when it looks columns up by string.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.CampanyaEvento;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "campanyaevento")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path = "campanyaevento")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.bridatec.gestioncomercialdhoauthority.provider", type = "campanyaevento")
public class CampanyaEventoBean {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int id;

    @DatabaseField
    @AdditionalAnnotation.DefaultSortOrder
    private String tipo;

    @DatabaseField
    private int idevento;

    @DatabaseField
    private int idcampanya;


    /**
     * Reads the current row only. The cursor must already be on a row, and the method leaves it
     * where it is and open.
     */
    public static CampanyaEvento cargaDeCursor(Cursor c) {
        CampanyaEvento cli = new CampanyaEvento();

        String nombre = c.getString(c.getColumnIndexOrThrow("tipo"));
        int idevento=c.getInt(c.getColumnIndexOrThrow("idevento"));
        int idcampanya=c.getInt(c.getColumnIndexOrThrow("idcampanya"));


        cli.setTipo(nombre);
        cli.setIdevento(idevento);
        cli.setIdcampanya(idcampanya);

        return cli;
    }
}
