/*
 * Creates and rebuilds the local SQLite database "GCDHO" through OrmLite, with one table for each
 * of seventeen bean classes. On a first open the framework calls onCreate, which creates every
 * table that is not already there. When the stored version is lower than the one passed to the
 * constructor, the framework calls onUpgrade instead. It drops all seventeen tables and creates
 * them again, so local rows are thrown away rather than migrated. In both methods an SQLException
 * stops the remaining steps and is only printed, so the database can be left with some tables
 * present and others absent.
 */
package com.bridatec.gestioncomercialdho.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Open helper shared by the app's data access; the table list in onCreate and the two lists in
 * onUpgrade must name the same bean classes, or a table would be missing after one of the two
 * paths.
 */
public class OrmHelper extends OrmLiteSqliteOpenHelper {

	public OrmHelper(Context context) {
		// SQLiteOpenHelper compares this version with the stored one. Raising 68 makes the next
		// open run onUpgrade, which empties every listed table.
		super(context, "GCDHO", null, 68);
	}

	/**
	 * Called once, when the database file has no tables yet; each bean class is turned into a
	 * CREATE TABLE from its OrmLite field annotations.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// The "if not exists" form makes a repeated call harmless for tables already present
			// instead of failing on them.
			TableUtils.createTableIfNotExists(connectionSource, PosicionBean.class);
            TableUtils.createTableIfNotExists(connectionSource, ParametrosBean.class);
            TableUtils.createTableIfNotExists(connectionSource, ClienteBean.class);
            TableUtils.createTableIfNotExists(connectionSource, EventoBean.class);
            TableUtils.createTableIfNotExists(connectionSource, OportunidadBean.class);
            TableUtils.createTableIfNotExists(connectionSource, FicheroBean.class);
            TableUtils.createTableIfNotExists(connectionSource, LineaBean.class);
            TableUtils.createTableIfNotExists(connectionSource, CampanyaBean.class);
            TableUtils.createTableIfNotExists(connectionSource, CampanyaOpBean.class);
            TableUtils.createTableIfNotExists(connectionSource, CampanyaEventoBean.class);
            TableUtils.createTableIfNotExists(connectionSource, CampanyaClienteBean.class);
            TableUtils.createTableIfNotExists(connectionSource, PlantillaEstadoBean.class);
            TableUtils.createTableIfNotExists(connectionSource, PlantillaTransicionBean.class);
            TableUtils.createTableIfNotExists(connectionSource, PlantillaFormularioBean.class);
            TableUtils.createTableIfNotExists(connectionSource, PlantillaFormularioCampoBean.class);
            TableUtils.createTableIfNotExists(connectionSource, PlantillaRellenaBean.class);
            TableUtils.createTableIfNotExists(connectionSource, PlantillaRellenaCampoBean.class);


		} catch (SQLException e) {
			// The exception is not rethrown, so opening the database still succeeds and the first
			// query on a missing table is where the error shows.
			e.printStackTrace();
		}

	}

	/**
	 * Both version numbers are ignored: any upgrade, whether by one step or by many, goes through
	 * the same full drop and recreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag makes OrmLite ignore errors from each DROP, so a table that never
			// existed does not abort the rest of the list.
			TableUtils.dropTable(connectionSource, PosicionBean.class, true);
			TableUtils.dropTable(connectionSource, ParametrosBean.class, true);
			TableUtils.dropTable(connectionSource, EventoBean.class, true);
			TableUtils.dropTable(connectionSource, ClienteBean.class, true);
            TableUtils.dropTable(connectionSource, OportunidadBean.class, true);
            TableUtils.dropTable(connectionSource, FicheroBean.class, true);
            TableUtils.dropTable(connectionSource, LineaBean.class, true);
            TableUtils.dropTable(connectionSource, CampanyaBean.class, true);
            TableUtils.dropTable(connectionSource, CampanyaOpBean.class, true);
            TableUtils.dropTable(connectionSource, CampanyaEventoBean.class, true);
            TableUtils.dropTable(connectionSource, CampanyaClienteBean.class, true);
            TableUtils.dropTable(connectionSource, PlantillaEstadoBean.class, true);
            TableUtils.dropTable(connectionSource, PlantillaTransicionBean.class, true);
            TableUtils.dropTable(connectionSource, PlantillaFormularioBean.class, true);
            TableUtils.dropTable(connectionSource, PlantillaFormularioCampoBean.class, true);
            TableUtils.dropTable(connectionSource, PlantillaRellenaBean.class, true);
            TableUtils.dropTable(connectionSource, PlantillaRellenaCampoBean.class, true);
			// Plain createTable has no "if not exists" guard; if a table survived the drops above,
			// this throws and every later table in the list is left uncreated.
			TableUtils.createTable(connectionSource, PosicionBean.class);
			TableUtils.createTable(connectionSource, ParametrosBean.class);
            TableUtils.createTable(connectionSource, ClienteBean.class);
            TableUtils.createTable(connectionSource, EventoBean.class);
            TableUtils.createTable(connectionSource, OportunidadBean.class);
            TableUtils.createTable(connectionSource, FicheroBean.class);
            TableUtils.createTable(connectionSource, LineaBean.class);
            TableUtils.createTable(connectionSource, CampanyaBean.class);
            TableUtils.createTable(connectionSource, CampanyaOpBean.class);
            TableUtils.createTable(connectionSource, CampanyaEventoBean.class);
            TableUtils.createTable(connectionSource, CampanyaClienteBean.class);
            TableUtils.createTable(connectionSource, PlantillaTransicionBean.class);
            TableUtils.createTable(connectionSource, PlantillaEstadoBean.class);
            TableUtils.createTable(connectionSource, PlantillaFormularioBean.class);
            TableUtils.createTable(connectionSource, PlantillaFormularioCampoBean.class);
            TableUtils.createTable(connectionSource, PlantillaRellenaBean.class);
            TableUtils.createTable(connectionSource, PlantillaRellenaCampoBean.class);

		} catch (SQLException e) {
			// As in onCreate, the failure is only printed and the version upgrade is still
			// recorded, so the helper will not run onUpgrade again for the same version.
			e.printStackTrace();
		}
	}

}
