/*
 * Declares in one place the constants that tie database tables to content URIs: one authority, a
 * database name and version, and one nested class per table. Every nested class carries the same
 * set of pieces: two integer pattern codes, a MIME name and type, a content Uri built from
 * AUTHORITY and the type, a table name, and column-name strings, plus the _ID and _COUNT names it
 * inherits from BaseColumns. No code runs here beyond static initialisation, and each contentUri
 * is built once, when its nested class is first loaded. The pattern codes are distinct across all
 * nested classes, so code that switches on them can tell every table, and its single-row or
 * many-row form, apart.
 */
package com.bridatec.gestioncomercialdho.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {
    /**
     * Authority shared by every content Uri below. Each nested class appends only its own path to
     * it, so changing this string moves all of them at once.
     */
    public static final String AUTHORITY = "com.bridatec.gestioncomercialdhoauthority";
    public static final String DATABASE_NAME = "GCDHO";
    /**
     * As a static final primitive with a constant initialiser, this value and the string constants
     * here are inlined at compile time into classes that read them, so those classes must be
     * recompiled to see a change.
     */
    public static final int DATABASE_VERSION = 67;

    /**
     * Widest table in the file: besides address and contact fields it stores line counts, operator
     * ids, dates and flags as separate columns. Column strings mix styles, with snake_case such as
     * id_sector beside camelCase such as idEstadoCliente. The string, not the constant name, is
     * what reaches the database, so each constant must be used as spelled.
     */
    public static class Cliente implements BaseColumns {
        /**
         * Code 1 stands for the whole-table form and 2 for a single row. In every nested class the
         * many code is odd and the one code is the next integer.
         */
        public static final int CONTENT_URI_PATTERN_MANY = 1;
        public static final int CONTENT_URI_PATTERN_ONE = 2;
        /**
         * The same MIME name string is repeated in every nested class; only MIMETYPE_TYPE differs
         * between them.
         */
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "clientes";
        /**
         * The path is MIMETYPE_TYPE itself, so the URI segment and the MIME subtype cannot drift
         * apart.
         */
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        /**
         * This is its own literal, not CONTENT_URI_PATH. The table name equals the path only
         * because both strings read clientes, and editing one leaves the other unchanged.
         */
        public static final String TABLENAME = "clientes";
        /**
         * A column separate from the _id column inherited from BaseColumns; the two are distinct
         * names in the same table.
         */
        public static final String IDSERVIDOR = "idservidor";
        public static final String NOMBRE = "nombre";
        public static final String DIRECCION = "direccion";
        public static final String NIF = "nif";
        public static final String TIPO = "tipo";
        public static final String IDORIGEN = "idorigen";
        public static final String CARGO1 = "cargo1";
        public static final String CARGO2 = "cargo2";
        public static final String CP = "cp";
        public static final String LOCALIDAD = "localidad";
        public static final String MOVIL1 = "movil1";
        public static final String MOVIL2 = "movil2";
        public static final String TEL1 = "tel1";
        public static final String TEL2 = "tel2";
        public static final String EMAIL = "email";
        public static final String EMAIL2 = "email2";
        public static final String OBSERVACIONES = "observaciones";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String ID_PROVINCIA = "idprovincia";
        public static final String ID_SECTOR = "id_sector";
        public static final String CONTACTO = "contacto";
        public static final String CONTACTO2 = "contacto2";
        public static final String COLECTIVO = "colectivo";
        public static final String LACTIVAS = "lactivas";
        public static final String LBAJA = "lbaja";
        public static final String LSUSPENDIDAS = "lsuspendidas";
        public static final String LFIJAS = "lfijas";
        public static final String FECHA_FIN_PER_MOVIL = "fecha_fin_per_movil";
        public static final String FECHA_FIN_PER_FIJO = "fecha_fin_per_fijo";
        public static final String IMPORTE_PENALIZACION = "importe_penalizacion";
        public static final String OPFIJO = "opfijo";
        public static final String ID_OPERADOR_FIJO = "id_operador_fijo";
        public static final String ID_OPERADOR_MOVIL = "id_operador_movil";
        public static final String ULL = "ull";
        public static final String MUXFIN = "muxfin";
        public static final String PUNTOS = "puntos";
        public static final String FECHA_ULTIMA_VISITA_REPORTADA = "fechaUltimaVisitaReportada";
        public static final String INCORPORACION_CARTERA = "incorporacionCartera";
        public static final String ID_ESTADO_CLIENTE = "idEstadoCliente";
        public static final String F4G = "f4g";
        public static final String FIBRA_ORANGE = "fibra_orange";
        public static final String FIBRA_NEBA = "fibra_neba";
        public static final String FECHA_ALTA_ORANGE = "fechaaltaOrange";
        public static final String ID_TIPO_TARIFA = "idTipoTarifa";
        public static final String ID_TIPO_CLIENTE_ORANGE = "idTipoClienteOrange";
        public static final String ID_PRODUCTO_MAXIMO = "idProductoMaximo";
        /**
         * Both a lineas column and a num_lineas column are declared. They are different strings
         * and so different columns.
         */
        public static final String LINEAS = "lineas";
        public static final String NUM_LINEAS = "num_lineas";
        public static final String NUM_LINEAS_FIJAS = "num_lineas_fijas";
        public static final String NUM_EXTENSIONES = "num_extensiones";
        public static final String NUM_LINEAS_DATOS = "num_lineas_datos";
        public static final String NUM_LINEAS_ROAMING = "num_lineas_roaming";
        public static final String PERMANENCIA = "permanencia";
        public static final String MULTISEDE = "multisede";
        public static final String NUM_EMPLEADOS = "num_empleados";
        public static final String NUM_EMPLEADOS_MOVILIDAD = "num_empleados_movilidad";
        public static final String GESTOR = "gestor";
        public static final String CENTRALITA = "centralita";
        public static final String ID_TIPO_CENTRALITA = "idTipoCentralita";
        public static final String ID_FIJO_OTRO_OP = "idFijoOtroOp";
        public static final String TIPOACCESO = "tipoacceso";
        public static final String NOMBRE_APPS = "nombre_apps";
        public static final String FORMULARIOS = "formularios";
        public static final String USO_APPS = "uso_apps";
        public static final String OFICINA_VODAFONE = "oficina_vodafone";
    }

    /**
     * Holds the columns ultimo, idusuario, password, email and idlogcall. Its codes 5 and 6 follow
     * Evento's 3 and 4, so code values do not follow the order in which classes are declared.
     */
    public static class Parametros implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 5;
        public static final int CONTENT_URI_PATTERN_ONE = 6;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "parametros";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        /**
         * Like Cliente, a separate literal that happens to match the path.
         */
        public static final String TABLENAME = "parametros";
        public static final String ULTIMO = "ultimo";
        public static final String IDUSUARIO = "idusuario";
        public static final String PASSWORD = "password";
        /**
         * The same column string as Cliente.EMAIL, but each constant names a column in its own
         * table.
         */
        public static final String EMAIL = "email" ;
        public static final String IDLOGCALL = "idlogcall";
    }

    /**
     * Each row holds a latitud and longitud pair with a fecha, a provider, a precision and a
     * notificado column. The codes are 7 and 8.
     */
    public static class Posicion implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 7;
        public static final int CONTENT_URI_PATTERN_ONE = 8;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "posiciones";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        /**
         * The table name posiciones is again an independent literal equal to the path.
         */
        public static final String TABLENAME = "posiciones";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String FECHA = "fecha";
        public static final String NOTIFICADO = "notificado";
        public static final String PROVIDER = "provider";
        public static final String PRECISION = "precision";
    }

    /**
     * From this class on, every TABLENAME is set to CONTENT_URI_PATH, so table name, URI path and
     * MIME subtype are one string. For example, oportunidad serves as all three, and changing
     * MIMETYPE_TYPE here renames the table too.
     */
    public static class Oportunidad implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 9;
        public static final int CONTENT_URI_PATTERN_ONE = 10;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "oportunidad";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "idservidor";
        public static final String IDCLIENTE = "idcliente";
        public static final String IDLINEA = "idlinea";
        public static final String IDTERMINAL = "idterminal";
        public static final String IDPARTNER = "idpartner";
        public static final String IDESTADOOPORTUNIDAD = "idestadooportunidad";
        public static final String IDESTADOCPYME = "idestadocpyme";
        public static final String IDUSUARIO = "idusuario";
        public static final String IDMOTIVOPERDIDA = "idmotivoperdida";
        public static final String ADSL = "adsl";
        public static final String ALTAS = "altas";
        public static final String APPS = "apps";
        public static final String CARE = "care";
        public static final String COMENTARIO = "comentario";
        public static final String CPYME = "cpyme";
        public static final String CYN = "cyn";
        public static final String FECHAFIRMA = "fechafirma";
        public static final String FECHAOFERTA = "fechaoferta";
        public static final String FECHAPERDIDA = "fechaperdida";
        public static final String FECHAPFIRMA = "fechapfirma";
        public static final String FECHAPREVISTAACT = "fechaprevistaact";
        /**
         * The constant name says PRIMERAACT, but the stored column is fechaprimerpasoact.
         * Hand-written SQL must use this string.
         */
        public static final String FECHAPRIMERAACT = "fechaprimerpasoact";
        public static final String FECHAREALACT = "fecharealact";
        public static final String IEW = "iew";
        public static final String IPHONE = "iphone";
        public static final String MCV = "mcv";
        public static final String MFO = "mfo";
        public static final String MIFIJO = "mifijo";
        public static final String M2M = "m2m";
        public static final String SMARTSIM = "smartsim";
        public static final String TABLETS = "tablets";
        public static final String TPDATOS = "tpdatos";
        public static final String TPVOZ = "tpvoz";
        public static final String VAP = "vap";
        public static final String VOZ = "voz";
        public static final String IDCPYMEOFRECIDO = "idcpymeofrecido";
        /**
         * Spelled fechafinperfijo here, while Cliente uses fecha_fin_per_fijo. The two constants
         * share a name but not a value, so one cannot stand in for the other.
         */
        public static final String FECHA_FIN_PER_FIJO = "fechafinperfijo";
        public static final String IMPORTE_PENALIZACION_FIJO = "importepenalizacionfijo";
        public static final String FECHAPRIMERAVISITA = "fechaprimeravisita";
        public static final String IDTIPOOPORTUNIDAD = "idtipooportunidad";
        public static final String IDSUBESTADOOPORTUNIDAD = "idsubestadooportunidad";
        public static final String IDPROBABILIDADOPORTUNIDAD = "idprobabilidadoportunidad";
        public static final String MES_PREVISTO_CIERRE = "mesprevistocierre";
        public static final String IDPPD = "idppd";
        public static final String IDPP = "idpp";
        public static final String PORTAS = "portas";
        /**
         * These constant names are longer than their columns: valoranualizado, numerosedes and
         * numerosimetricos are the strings that reach the database.
         */
        public static final String VALOR_ANUALIZADO_CONTRATO = "valoranualizado";
        public static final String NUMERO_SEDES_VPN = "numerosedes";
        public static final String NUMERO_SIMETRICOS_SIN_VPN = "numerosimetricos";
        public static final String NUMEROS_90X = "numeros90x";
        public static final String IDESTADOACTIVACION = "idestadoactivacion";
        /**
         * The operator columns are spelled without underscores here (idoperadorfijo), while
         * Cliente spells them id_operador_fijo. Code copying values between the two tables needs
         * each class's own constant.
         */
        public static final String IDOPERADORFIJO = "idoperadorfijo";
        public static final String IDOPERADORMOVIL = "idoperadormovil";
        public static final String PENALIZACIONOCC = "penalizacionocc";
        public static final String IDTIPODESCUENTO = "idtipodescuento";
        public static final String IDTIPORENOVE = "idtiporenove";
    }

    /**
     * The smallest data table: idservidor, idcliente and numero beside the inherited _ID. Its
     * codes are 13 and 14.
     */
    public static class Linea implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 13;
        public static final int CONTENT_URI_PATTERN_ONE = 14;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "linea";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "idservidor";
        public static final String IDCLIENTE = "idcliente";
        public static final String NUMERO = "numero";
    }

    /**
     * Codes 11 and 12. Each row stores a nombre, a mime string and a descripcion together with
     * idcliente and idservidor.
     */
    public static class Fichero implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 11;
        public static final int CONTENT_URI_PATTERN_ONE = 12;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "ficheros";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDCLIENTE = "idcliente";
        public static final String IDSERVIDOR = "idservidor";
        public static final String NOMBRE = "nombre";
        public static final String MIME = "mime";
        public static final String DESCRIPCION = "descripcion";
    }

    /**
     * Codes 3 and 4. The constant names carry underscores (ID_CLIENTE), but the strings do not
     * (idcliente), which matches the column spelling in Oportunidad and Linea.
     */
    public static class Evento implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 3;
        public static final int CONTENT_URI_PATTERN_ONE = 4;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "eventos";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "idservidor";
        public static final String ID_CLIENTE = "idcliente";
        public static final String ID_TIPO_ACCION_EVENTO = "idtipoaccionevento";
        public static final String ID_RESULTADO_EVENTO = "idresultadoevento";
        public static final String ID_MOTIVO_EVENTO = "idmotivoevento";
        public static final String FECHA = "fecha";
        public static final String HORA = "hora";
        public static final String DURACION = "duracion";
        public static final String REALIZADO = "realizado";
        public static final String DESCRIPCION = "descripcion";
        public static final String ID_MOTIVO_RECHAZO_EVENTO = "idmotivorechazoevento";
        /**
         * allDay is the only camelCase column in this table, so its mixed-case spelling must be
         * kept.
         */
        public static final String ALLDAY = "allDay";
        public static final String PERSONA_CONTACTO = "personacontacto";
        public static final String TELEFONO_CONTACTO = "telefonocontacto";
    }

    /**
     * A three-column table that stores idcampanya alongside idoportunidad plus a tipo. Unlike
     * Campanya, it declares no idservidor column.
     */
    public static class CampanyaOp implements BaseColumns {
        /**
         * Codes 17 and 18. The two campaign tables below use 23–24 and 21–22, so declaration order
         * and code order differ here as well.
         */
        public static final int CONTENT_URI_PATTERN_MANY = 17;
        public static final int CONTENT_URI_PATTERN_ONE = 18;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "campanyaop";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDCAMPANYA = "idcampanya";
        public static final String IDOPORTUNIDAD = "idoportunidad";
        public static final String TIPO = "tipo";
    }

    /**
     * Same shape as CampanyaOp, with idcliente in place of idoportunidad. Both use identical
     * idcampanya and tipo strings.
     */
    public static class CampanyaCliente implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 23;
        public static final int CONTENT_URI_PATTERN_ONE = 24;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "campanyacliente";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDCAMPANYA = "idcampanya";
        public static final String IDCLIENTE = "idcliente";
        public static final String TIPO = "tipo";
    }

    /**
     * Same shape again, with idevento as the second id. Its codes 21 and 22 sit below
     * CampanyaCliente's 23 and 24.
     */
    public static class CampanyaEvento implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 21;
        public static final int CONTENT_URI_PATTERN_ONE = 22;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "campanyaevento";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDCAMPANYA = "idcampanya";
        public static final String IDEVENTO = "idevento";
        public static final String TIPO = "tipo";
    }

    /**
     * Codes 15 and 16. This is the campaign table proper, with its own idservidor, idusuario and
     * nombre columns.
     */
    public static class Campanya implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 15;
        public static final int CONTENT_URI_PATTERN_ONE = 16;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "campanya";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "idservidor";
        public static final String IDUSUARIO = "idusuario";
        public static final String NOMBRE = "nombre";
        public static final String TIPO = "tipo";
        public static final String ESTATICA = "estatica";
        public static final String FIDE = "fide";
        /**
         * The constant is MOTIVOS, but the column is motivos_rechazo.
         */
        public static final String MOTIVOS = "motivos_rechazo";
        public static final String PRODUCTOS = "productos";
    }

    // Plantillas
    public static class PlantillaFormulario implements BaseColumns {
        /**
         * Codes 29 and 30. The Plantilla tables spell their ids with underscores, id_servidor
         * rather than idservidor, so code moving an IDSERVIDOR value between a Plantilla table and
         * any other table must use each class's own constant.
         */
        public static final int CONTENT_URI_PATTERN_MANY = 29;
        public static final int CONTENT_URI_PATTERN_ONE = 30;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "plantilla_formulario";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "id_servidor";
        public static final String NOMBRE = "nombre";
        public static final String DESCRIPCION = "descripcion";
        public static final String TIENEESTADOS = "tiene_estados";
    }

    /**
     * Rows point to a plantilla through id_plantilla and carry inicial and ultimo columns. ultimo
     * is the same string Parametros uses for a column of its own. The codes are 25 and 26.
     */
    public static class PlantillaEstado implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 25;
        public static final int CONTENT_URI_PATTERN_ONE = 26;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "plantilla_estado";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "id_servidor";
        public static final String IDPLANTILLA = "id_plantilla";
        public static final String NOMBRE = "nombre";
        public static final String INICIAL = "inicial";
        public static final String ULTIMO = "ultimo";
    }

    /**
     * Codes 27 and 28. Columns id_origen, id_destino and id_reporte sit beside id_plantilla.
     * Cliente has a similar idorigen column spelled without the underscore.
     */
    public static class PlantillaTransicion implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 27;
        public static final int CONTENT_URI_PATTERN_ONE = 28;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "plantilla_transicion";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "id_servidor";
        public static final String IDPLANTILLA = "id_plantilla";
        public static final String IDORIGEN = "id_origen";
        public static final String IDDESTINO = "id_destino";
        public static final String IDREPORTE = "id_reporte";
    }

    /**
     * Codes 31 and 32. Per-field columns clave, etiqueta, obligatorio, orden, valores and defecto
     * sit beside id_tipo and id_plantilla.
     */
    public static class PlantillaFormularioCampo implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 31;
        public static final int CONTENT_URI_PATTERN_ONE = 32;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "plantilla_formulario_campo";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "id_servidor";
        public static final String IDPLANTILLA = "id_plantilla";
        public static final String IDTIPO = "id_tipo";
        public static final String CLAVE = "clave";
        public static final String ETIQUETA = "etiqueta";
        public static final String OBLIGATORIO = "obligatorio";
        public static final String ORDEN = "orden";
        public static final String VALORES = "valores";
        public static final String DEFECTO = "defecto";
    }

    /**
     * Codes 33 and 34. Declares both id_plantilla and id_plantilla_padre, and a dirty column
     * spelled the same as in PlantillaRellenaCampo.
     */
    public static class PlantillaRellena implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 33;
        public static final int CONTENT_URI_PATTERN_ONE = 34;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "plantilla_rellena";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDSERVIDOR = "id_servidor";
        public static final String IDPLANTILLA = "id_plantilla";
        public static final String IDPLANTILLAPADRE = "id_plantilla_padre";
        /**
         * Longitud is declared before latitud here, the reverse of Cliente. These are only names,
         * so declaration order has no effect on the table.
         */
        public static final String LONGITUD = "longitud";
        public static final String LATITUD = "latitud";
        public static final String RELLENADA = "rellenada";
        public static final String RELLENADAPOR = "rellenada_por";
        public static final String ASIGNADAA = "asignada_a";
        public static final String IDESTADO = "id_estado";
        public static final String NOMBRE = "nombre";
        public static final String POSICION = "posicion";
        public static final String DIRTY = "dirty";
    }

    /**
     * Codes 35 and 36, the highest pair in the file. Each row pairs an id_plantilla_rellena with
     * an id_campo, a valor and a dirty column.
     */
    public static class PlantillaRellenaCampo implements BaseColumns {
        public static final int CONTENT_URI_PATTERN_MANY = 35;
        public static final int CONTENT_URI_PATTERN_ONE = 36;
        public static final String MIMETYPE_NAME = "com.bridatec.gestioncomercialdhoauthority.provider";
        public static final String MIMETYPE_TYPE = "plantilla_rellena_campo";
        public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
        public static final String TABLENAME = CONTENT_URI_PATH;
        public static final String IDPLANTILLARELLENA = "id_plantilla_rellena";
        /**
         * The constant says IDPLANTILLACAMPO, but the column is id_campo.
         */
        public static final String IDPLANTILLACAMPO = "id_campo";
        public static final String VALOR = "valor";
        public static final String DIRTY = "dirty";
    }
    // FIN - Plantillas
}
