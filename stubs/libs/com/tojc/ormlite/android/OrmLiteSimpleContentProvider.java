package com.tojc.ormlite.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd;

/**
 * Stand-in for the ORMLite content provider library, which is not served: a ContentProvider
 * that serves the tables of the beans registered in its MatcherController through the helper
 * named by getHelperClass().
 */
public abstract class OrmLiteSimpleContentProvider<H extends OrmLiteSqliteOpenHelper> extends ContentProvider {
	private MatcherController matcherController;
	private H helper;

	protected abstract Class<H> getHelperClass();

	protected void setMatcherController(MatcherController matcherController) {
		this.matcherController = matcherController;
	}

	/** Opened on first use, not in onCreate; one helper per provider (OpenHelperManager's static one would outlive the app's context). */
	protected H getHelper() {
		if (helper == null) {
			try {
				helper = getHelperClass().getConstructor(Context.class).newInstance(getContext());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return helper;
	}

	@Override
	public String getType(Uri uri) {
		return matcherController.match(uri).mimeType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatcherController.Destino destino = matcherController.match(uri);
		Cursor c = getHelper().getReadableDatabase().query(destino.tabla, projection, seleccion(destino, selection), argumentos(destino, uri, selectionArgs), null, null,
				TextUtils.isEmpty(sortOrder) ? destino.ordenPorDefecto : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		MatcherController.Destino destino = matcherController.match(uri);
		long id = getHelper().getWritableDatabase().insert(destino.tabla, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(destino.uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		MatcherController.Destino destino = matcherController.match(uri);
		SQLiteDatabase db = getHelper().getWritableDatabase();
		int insertadas = 0;
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				if (db.insert(destino.tabla, null, v) != -1) {
					insertadas++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return insertadas;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		MatcherController.Destino destino = matcherController.match(uri);
		int n = getHelper().getWritableDatabase().update(destino.tabla, values, seleccion(destino, selection), argumentos(destino, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		MatcherController.Destino destino = matcherController.match(uri);
		int n = getHelper().getWritableDatabase().delete(destino.tabla, seleccion(destino, selection), argumentos(destino, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	/** An ITEM uri restricts the caller's selection to the row whose _id ends the uri. */
	private static String seleccion(MatcherController.Destino destino, String selection) {
		return destino.subType == MimeTypeVnd.SubType.ITEM ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	private static String[] argumentos(MatcherController.Destino destino, Uri uri, String[] selectionArgs) {
		return destino.subType == MimeTypeVnd.SubType.ITEM
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}
}
