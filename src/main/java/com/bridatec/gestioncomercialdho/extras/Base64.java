package com.bridatec.gestioncomercialdho.extras;

/**
 * Codificación Base64 de imágenes y ficheros para enviarlos como texto al servicio web.
 */
public class Base64 {

	// Sin saltos de línea, para que el texto viaje entero en un campo del formulario.
	public static String encodeBytes(byte[] datos) {
		return android.util.Base64.encodeToString(datos, android.util.Base64.NO_WRAP);
	}

	// Acepta el texto con o sin saltos de línea. Un texto que no es Base64 lanza IllegalArgumentException.
	public static byte[] decode(String texto) {
		return android.util.Base64.decode(texto, android.util.Base64.DEFAULT);
	}
}
