/*
 * Models a commercial offer as a date, client data, flags and three lists of mobile, data and
 * fixed lines, and derives prices from those lists. Callers fill the lists through the add methods
 * or the list setters, then ask for fees and penalties. Each derived value is recomputed from the
 * current lists on every call. Voice fees depend on two offer-wide figures, the summed base fee of
 * the mobile lines and the highest discount among the fixed lines, which getCuotaVoz passes down
 * to each mobile line. The penalty compares how many mobile lines carry data against a threshold
 * that grows with the total mobile line count.
 */
package com.bridatec.gestioncomercialdho.modelo;

import java.util.ArrayList;

public class Oferta {


    private int dia;
    private int mes;
    private int anyo;

    private int idcliente;

    private boolean cliente;

    private boolean comercial;

    private String firma;
    private String otros;

    private boolean nuevo;
    private int tarifa;
    private boolean cp;


    /**
     * The getters return these lists themselves and the setters replace them, so a caller that
     * edits a returned list changes every total this class computes.
     */
    private ArrayList<LineaOfertaMovil> lvoz  = new ArrayList<>();
    private ArrayList<LineaOfertaDatos> ldatos  = new ArrayList<>();
    private ArrayList<LineaOfertaFijo> lfijo  = new ArrayList<>();

    public int getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(int idcliente) {
        this.idcliente = idcliente;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public void addLineaMovil(LineaOfertaMovil linea) { lvoz.add(linea); }

    public int getTarifa() {
        return tarifa;
    }

    public void setTarifa(int tarifa) { this.tarifa = tarifa; }

    public boolean isNuevo() {
        return nuevo;
    }

    public void setNuevo(boolean nuevo) { this.nuevo = nuevo; }

    public boolean isCp() {
        return cp;
    }

    public void setCp(boolean cp) { this.cp = cp; }

    public ArrayList<LineaOfertaMovil> getLvoz() {
        return lvoz;
    }

    public void setLvoz(ArrayList<LineaOfertaMovil> lvoz) {
        this.lvoz = lvoz;
    }

    public ArrayList<LineaOfertaDatos> getLdatos() {
        return ldatos;
    }

    public void setLdatos(ArrayList<LineaOfertaDatos> ldatos) {
        this.ldatos = ldatos;
    }

    public ArrayList<LineaOfertaFijo> getLfijo() {
        return lfijo;
    }

    public void setLfijo(ArrayList<LineaOfertaFijo> lfijo) {
        this.lfijo = lfijo;
    }

    /**
     * Builds an array with one user per mobile entry, in list order; an empty list gives an empty
     * array.
     */
    public String[] getLvozUsuario () {

        String [] lista = new String[lvoz.size()];

        for (int i = 0; i < lvoz.size(); i++) {
            lista[i] = lvoz.get(i).getUsuario();
        }

        return lista;
    }

    public void addLineaDatos(LineaOfertaDatos linea) { ldatos.add(linea); }

    public void addLineaFijo(LineaOfertaFijo linea) { lfijo.add(linea); }

    /**
     * The parameter, not the tarifa field, selects the rate. Every mobile entry receives the same
     * offer-wide base fee and discount, recomputed on each pass of the loop from the full mobile
     * and fixed lists.
     */
    public float getCuotaVoz(int tarifa) {

        float ret = 0;

        for(int i = 0; i < lvoz.size(); i++) {
            ret += lvoz.get(i).getCuotaTotal(tarifa, getCuotaBase(), getDtoCypme());
        }
        return ret;
    }

    /**
     * Keeps the largest fixed-line discount rather than adding them, so discounts of 5 and 10 give
     * 10. With no fixed lines, or only negative values, the result is 0.
     */
    public int getDtoCypme() {

        int dto = 0;

        for (int i = 0; i < lfijo.size(); i++) {
            dto = Math.max(dto, lfijo.get(i).getDtoCpyme());
        }

        return dto;
    }

    /**
     * Adds the base fee of every mobile entry; an empty list gives 0.
     */
    public float getCuotaBase() {

        float ret = 0;
        for (int i = 0; i < lvoz.size(); i++) {
            ret += lvoz.get(i).getCuotaBase();
        }

        return ret;
    }

    public float getCuotaDatos(int tarifa) {

        float ret = 0;
        for(int i = 0; i < ldatos.size(); i++) {
            ret += ldatos.get(i).getCuotaDatos(tarifa);
        }

        return ret;
    }

    public float getCuotaFijo() {

        float ret = 0;

        for (int i = 0; i < lfijo.size(); i++) {
            ret += lfijo.get(i).getCuotaFijo();
        }

        return ret;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public int getAnyo() {
        return anyo;
    }

    public void setAnyo(int anyo) {
        this.anyo = anyo;
    }

    public boolean isCliente() {
        return cliente;
    }

    public void setCliente(boolean cliente) {
        this.cliente = cliente;
    }

    public boolean isComercial() {
        return comercial;
    }

    public void setComercial(boolean comercial) {
        this.comercial = comercial;
    }

    public String getOtros() {
        return otros;
    }

    public void setOtros(String otros) {
        this.otros = otros;
    }

    /**
     * Penalizacion que se aplica cuando el numero de lineas con datos alcanza el umbral
     * correspondiente al total de lineas de voz. Se limita a 280 por portabilidad.
     *
     * @return penalizacion total, o 0 si no se alcanza el umbral
     */
    public float getPenalizacion() {

        // Lines and portabilities are counted from the mobile entries only, and each entry can
        // stand for several lines.
        int lineas = 0;
        int portas = 0;
        int lineasd = 0;

        int i;
        for (i = 0; i < lvoz.size(); i++) {
            lineas += lvoz.get(i).getLineas();
            portas += lvoz.get(i).getPortas();

            // Only mobile entries that carry data count toward the threshold; entries in the
            // separate data list do not.
            if (lvoz.get(i).llevaDatos()) {
                lineasd += lvoz.get(i).getLineas();
            }
        }

        // For example, 10 mobile lines give a threshold of 7, so the penalty applies once 7 or
        // more of them carry data.
        if (lineasd >= getUmbral(lineas)) {
            float maximo = 0;
            for (i = 0; i < lvoz.size(); i++) {
                // Each entry's per-line penalty, which depends on the offer's total line count, is
                // scaled by that entry's number of lines.
                float f = lvoz.get(i).getLineas();
                maximo += lvoz.get(i).getPenalizacion(lineas) * f;
            }
            for (i = 0; i < ldatos.size(); i++) {
                int lineasDatos = ldatos.get(i).getLineas();
                maximo += ldatos.get(i).getPenalizacion(lineas)*lineasDatos;
            }
            // With 2 portabilities the result never exceeds 560, whatever the summed penalties;
            // with none it is 0.
            return Math.min(portas*280, maximo); // 280 por portabilidad
        }
        return 0;
    }


    // Numero minimo de lineas con datos a partir del cual se aplica la penalizacion
    private int getUmbral(int lineas) {

        // Every branch below overwrites this starting value, since together they cover all
        // integers.
        int i = 5;

        // Fewer than 5 lines gives a threshold of ten million, so the penalty applies only if
        // lineasd reaches that figure.
        if (lineas < 5) {
            i = (10000000);

        } else if (lineas == 5) {

            i = (4);

        } else if (lineas == 6) {

            i = (4);

        } else if (lineas == 7 || lineas == 8) {

            i = (5);

        } else if (lineas == 9) {

            i = (6);

        } else if (lineas == 10) {

            i = (7);

        } else if (lineas == 11) {

            i = (7);

        } else if (lineas == 12) {

            i = (8);

        } else if (lineas == 13) {

            i = (9);

        } else if (lineas == 14) {

            i = (9);

        } else if (lineas == 15) {

            i = (10);

        } else if (lineas == 16) {

            i = (11);

        } else if (lineas == 17) {

            i = (11);

        } else if (lineas == 18) {

            i = (11);

        } else if (lineas == 19) {

            i = (12);

        } else if (lineas == 20) {

            i = (12);

        } else if (lineas == 21) {

            i = (12);

        } else if (lineas == 22) {

            i = (13);

        } else if (lineas == 23) {

            i = (13);

        } else if (lineas == 24) {

            i = (13);

        } else if (lineas == 25) {

            i = (14);

        } else if (lineas == 26) {

            i = (14);

        } else if (lineas == 27) {

            i = (15);

        } else if (lineas == 28) {

            i = (15);

        } else if (lineas == 29) {

            i = (16);

        } else if (lineas == 30) {

            i = (16);

        } else if (lineas > 30) {

            // lineas/2 is integer division, so the rounding has no effect: 31 lines give 15 + 1 =
            // 16 and 32 lines give 17.
            i = (Math.round(lineas/2) + 1);
        }

        return i;
    }
}
