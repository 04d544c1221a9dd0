package com.tojc.ormlite.android.framework;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ORMLite content provider library's URI table, which is not served. Each add
 * registers a bean's URI (from its DefaultContentUri) under a match code; match gives what
 * OrmLiteSimpleContentProvider needs to serve that URI.
 */
public class MatcherController {

	/** What a registered URI serves: the bean's table, its URI, MIME type and default order. */
	public static class Destino {
		public final String tabla;
		public final Uri uri;
		public final MimeTypeVnd.SubType subType;
		public final String mimeType;
		public final String ordenPorDefecto;

		Destino(Class<?> clase, MimeTypeVnd.SubType subType) {
			DatabaseTable table = clase.getAnnotation(DatabaseTable.class);
			tabla = table != null && !table.tableName().isEmpty() ? table.tableName() : clase.getSimpleName().toLowerCase();
			AdditionalAnnotation.DefaultContentUri contentUri = clase.getAnnotation(AdditionalAnnotation.DefaultContentUri.class);
			uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(contentUri.authority()).appendPath(contentUri.path()).build();
			this.subType = subType;
			AdditionalAnnotation.DefaultContentMimeTypeVnd mime = clase.getAnnotation(AdditionalAnnotation.DefaultContentMimeTypeVnd.class);
			mimeType = subType.prefijo + "/vnd." + mime.name() + "." + mime.type();
			String orden = null;
			for (Field f : clase.getDeclaredFields()) {
				if (f.isAnnotationPresent(AdditionalAnnotation.DefaultSortOrder.class)) {
					DatabaseField campo = f.getAnnotation(DatabaseField.class);
					orden = campo != null && !campo.columnName().isEmpty() ? campo.columnName() : f.getName();
				}
			}
			ordenPorDefecto = orden;
		}
	}

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final Map<Integer, Destino> destinos = new HashMap<>();

	/** pattern "" is the table's path, "#" one row of it by _id. */
	public MatcherController add(Class<?> clase, MimeTypeVnd.SubType subType, String pattern, int code) {
		AdditionalAnnotation.DefaultContentUri contentUri = clase.getAnnotation(AdditionalAnnotation.DefaultContentUri.class);
		matcher.addURI(contentUri.authority(), pattern.isEmpty() ? contentUri.path() : contentUri.path() + "/" + pattern, code);
		destinos.put(code, new Destino(clase, subType));
		return this;
	}

	public Destino match(Uri uri) {
		Destino destino = destinos.get(matcher.match(uri));
		if (destino == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return destino;
	}
}
