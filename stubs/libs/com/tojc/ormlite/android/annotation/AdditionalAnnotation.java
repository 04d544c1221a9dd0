package com.tojc.ormlite.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the annotations of the ORMLite content provider library, which is not served. They
 * tell OrmLiteSimpleContentProvider a bean's URI, MIME type and default order.
 */
public class AdditionalAnnotation {

	/** content://authority/path serves the bean's table. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface DefaultContentUri {
		String authority();

		String path();
	}

	/** The MIME types are vnd.android.cursor.dir/ or .item/ + "vnd." + name + "." + type. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface DefaultContentMimeTypeVnd {
		String name();

		String type();
	}

	/** Queries that give no sort order are sorted by this field's column. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface DefaultSortOrder {
	}
}
