package com.tojc.ormlite.android.framework;

/**
 * Stand-in for the ORMLite content provider library's MIME type kinds, which is not served.
 */
public class MimeTypeVnd {

	public enum SubType {
		/** The whole table. */
		DIRECTORY("vnd.android.cursor.dir"),
		/** One row, by _id. */
		ITEM("vnd.android.cursor.item");

		final String prefijo;

		SubType(String prefijo) {
			this.prefijo = prefijo;
		}
	}
}
