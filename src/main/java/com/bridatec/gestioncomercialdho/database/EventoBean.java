/*
 * Maps the "eventos" table for ORMLite and a content provider, and turns a cursor row from that
 * table into an Evento model object. The annotated fields define the columns, and ORMLite names
 * each column after its field unless a columnName is given. cargaDeCursor does not read or fill an
 * EventoBean. It reads columns by those names and copies the values straight into a new Evento.
 */
package com.bridatec.gestioncomercialdho.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridatec.gestioncomercialdho.modelo.Evento;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * Names the table "eventos" and sets the default content URI path and the vnd MIME type under the
 * app's authority, so the content-provider helper can serve this table without extra mapping code.
 */
@DatabaseTable(tableName = "eventos")
@AdditionalAnnotation.DefaultContentUri(authority = "com.bridatec.gestioncomercialdhoauthority", path = "eventos")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.bridatec.gestioncomercialdhoauthority.provider", type = "eventos")
public class EventoBean {

    /**
     * Stored under the standard "_id" column so cursor adapters can find it, generated by the
     * database on insert, and used as the default sort order for queries that give none.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;
    @DatabaseField
    private String fecha;
    @DatabaseField
    private String hora;
    @DatabaseField
    private String duracion;
    @DatabaseField
    private String descripcion;
    @DatabaseField
    private int idcliente;
    /**
     * Stored by ORMLite as an integer column, which is why cargaDeCursor reads it with getInt and
     * converts it back to a boolean.
     */
    @DatabaseField
    private boolean allDay;
    @DatabaseField
    private int idservidor;
    @DatabaseField
    private boolean realizado;
    @DatabaseField
    private int idmotivoevento;
    @DatabaseField
    private int idresultadoevento;
    @DatabaseField
    private int idmotivorechazoevento;
    @DatabaseField
    private int idtipoaccionevento;
    @DatabaseField
    private String personacontacto;
    @DatabaseField
    private String telefonocontacto;


    public int getIdmotivoevento() {
        return idmotivoevento;
    }

    public void setIdmotivoevento(int idmotivoevento) {
        this.idmotivoevento = idmotivoevento;
    }

    public int getIdresultadoevento() {
        return idresultadoevento;
    }

    public void setIdresultadoevento(int idresultadoevento) {
        this.idresultadoevento = idresultadoevento;
    }

    public int getIdmotivorechazoevento() {
        return idmotivorechazoevento;
    }

    public void setIdmotivorechazoevento(int idmotivorechazoevento) {
        this.idmotivorechazoevento = idmotivorechazoevento;
    }

    public int getIdtipoaccionevento() {
        return idtipoaccionevento;
    }

    public void setIdtipoaccionevento(int idtipoaccionevento) {
        this.idtipoaccionevento = idtipoaccionevento;
    }

    public String getPersonacontacto() {
        return personacontacto;
    }

    public void setPersonacontacto(String personacontacto) {
        this.personacontacto = personacontacto;
    }

    public String getTelefonocontacto() {
        return telefonocontacto;
    }

    public void setTelefonocontacto(String telefonocontacto) {
        this.telefonocontacto = telefonocontacto;
    }

    public int getIdservidor() {
        return idservidor;
    }
    public void setIdservidor(int idservidor) {
        this.idservidor = idservidor;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getFecha() {
        return fecha;
    }
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
    public String getHora() {
        return hora;
    }
    public void setHora(String hora) {
        this.hora = hora;
    }
    public String getDuracion() {
        return duracion;
    }
    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }
    public String getDescripcion() {
        return descripcion;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getIdcliente() {
        return idcliente;
    }
    public void setIdcliente(int idcliente) {
        this.idcliente = idcliente;
    }
    public boolean isAllDay() {
        return allDay;
    }
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
    public boolean isRealizado() {
        return realizado;
    }
    public void setRealizado(boolean realizado) {
        this.realizado = realizado;
    }

    /**
     * Builds an Evento from the row the cursor is positioned on, so the caller must move the
     * cursor to a valid row first. Each of the fifteen columns is looked up by name with
     * getColumnIndexOrThrow, so a projection that leaves any one out throws
     * IllegalArgumentException rather than returning a partly filled object.
     */
    public static Evento cargaDeCursor(Cursor c) {
        Evento cli = new Evento();

        int allDayInt = c.getInt(c.getColumnIndexOrThrow("allDay"));
        // Any positive value counts as true: 1 gives true and 0 gives false, and a negative value
        // would also give false.
        boolean allDay = allDayInt > 0;
        String desc =  c.getString(c.getColumnIndexOrThrow("descripcion"));
        String duracion =  c.getString(c.getColumnIndexOrThrow("duracion"));
        String fecha =  c.getString(c.getColumnIndexOrThrow("fecha"));
        String hora =  c.getString(c.getColumnIndexOrThrow("hora"));
        // The literal "_id" is the same name BaseColumns._ID gives the id column, so the two must
        // stay in step.
        int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
        int idservidor = c.getInt(c.getColumnIndexOrThrow("idservidor"));
        int idcliente = c.getInt(c.getColumnIndexOrThrow("idcliente"));
        int realizadoInt = c.getInt(c.getColumnIndexOrThrow("realizado"));
        boolean realizado = realizadoInt > 0;

        int idmotivoevento = c.getInt(c.getColumnIndexOrThrow("idmotivoevento"));
        int idresultadoevento = c.getInt(c.getColumnIndexOrThrow("idresultadoevento"));
        int idmotivorechazoevento = c.getInt(c.getColumnIndexOrThrow("idmotivorechazoevento"));
        int idtipoaccionevento = c.getInt(c.getColumnIndexOrThrow("idtipoaccionevento"));
        // Text columns come back as null when the stored value is SQL NULL. The integer columns
        // above are read with getInt instead, so a missing id reaches the model as a number, not
        // null.
        String personaContacto = c.getString(c.getColumnIndexOrThrow("personacontacto"));
        String telefonoContacto = c.getString(c.getColumnIndexOrThrow("telefonocontacto"));

        cli.setAllDay(allDay);
        cli.setDescripcion(desc);
        cli.setDuracion(duracion);
        cli.setFecha(fecha);
        cli.setHora(hora);
        cli.setId(_id);
        cli.setIdservidor(idservidor);
        cli.setIdcliente(idcliente);
        cli.setRealizado(realizado);
        // The model's setters use different capitalisation from the bean's, for example
        // setIdMotivoEvento against setIdmotivoevento. Renaming a field on either side has to be
        // matched here by hand.
        cli.setIdMotivoEvento(idmotivoevento);
        cli.setIdMotivoRechazoEvento(idmotivorechazoevento);
        cli.setIdTipoAccionEvento(idtipoaccionevento);
        cli.setPersonaContacto(personaContacto);
        cli.setIdResultadoEvento(idresultadoevento);
        cli.setTelefonocontacto(telefonoContacto);

        return cli;
    }

}
