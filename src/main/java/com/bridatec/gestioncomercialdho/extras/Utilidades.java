package com.bridatec.gestioncomercialdho.extras;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversión de las fechas de las oportunidades a Date para compararlas.
 * Un texto vacío, nulo o que no es una fecha da la fecha 0 (1/1/1970), nunca null, así que dos
 * fechas ausentes son iguales y las comparaciones de las pantallas no fallan.
 */
public class Utilidades {

	// Fecha tal como la muestran los selectores de fecha: d/m/yyyy, con o sin ceros ("5/3/2024", "05/03/2024").
	public static Date getFecha(String fecha) {
		return parsea(fecha, "d/M/yyyy");
	}

	// Fecha tal como llega del servidor: yyyy-mm-dd.
	public static Date getFechaMysql(String fecha) {
		return parsea(fecha, "yyyy-MM-dd");
	}

	private static Date parsea(String fecha, String formato) {
		if (fecha == null)
			return new Date(0);
		try {
			return new SimpleDateFormat(formato).parse(fecha);
		} catch (ParseException e) {
			return new Date(0);
		}
	}
}
