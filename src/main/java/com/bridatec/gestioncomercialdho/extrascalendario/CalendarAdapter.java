package com.bridatec.gestioncomercialdho.extrascalendario;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.R;
import com.bridatec.gestioncomercialdho.gestores.GestorEventos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Adaptador de la rejilla del mes del Calendario: semanas completas de lunes a domingo, desde la
 * semana del dia 1 hasta la del ultimo dia del mes. La fecha de cada celda, en el formato de la
 * columna fecha de los eventos (dd/MM/yyyy), esta en dayString en el mismo orden; los dias de otros
 * meses salen en gris, hoy en negrita, y los dias con eventos llevan una estrella.
 */
public class CalendarAdapter extends BaseAdapter {

	/**Fechas de las celdas de la rejilla, en orden*/
	public static List<String> dayString = new ArrayList<String>();
	/**Fecha de hoy, con el formato de dayString*/
	public String curentDateString;

	private Context context;
	/**Mes que se muestra; es el mismo objeto que cambia el Calendario*/
	private GregorianCalendar month;
	private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	/**Celda marcada con setSelected*/
	private View selectedView;

	public CalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		context = c;
		month = monthCalendar;
		curentDateString = df.format(new Date());
		refreshDays();
	}

	/**
	 * Recalcula las fechas de las celdas para el mes actual de month
	 */
	public void refreshDays() {
		dayString.clear();
		GregorianCalendar dia = (GregorianCalendar) month.clone();
		dia.set(Calendar.DAY_OF_MONTH, 1);
		// Dias que hay desde el lunes de la primera semana hasta el dia 1 (DAY_OF_WEEK: domingo=1, lunes=2)
		int hueco = (dia.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int celdas = (hueco + dia.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
		dia.add(Calendar.DAY_OF_MONTH, -hueco);
		for (int i = 0; i < celdas; i++) {
			dayString.add(df.format(dia.getTime()));
			dia.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Marca la celda pulsada y desmarca la anterior
	 */
	public void setSelected(View view) {
		if (selectedView != null)
			selectedView.setBackgroundColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(255, 146, 32));
		selectedView = view;
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.celdacalendario, parent, false);
		String fecha = dayString.get(position);
		String[] partes = fecha.split("/");
		TextView dia = (TextView) v.findViewById(R.id.diaCelda);
		dia.setText(partes[0].replaceFirst("^0*", ""));
		dia.setTextColor(Integer.parseInt(partes[1]) == month.get(Calendar.MONTH) + 1 ? Color.BLACK : Color.LTGRAY);
		dia.setTypeface(null, fecha.equals(curentDateString) ? Typeface.BOLD : Typeface.NORMAL);
		v.setBackgroundColor(Color.WHITE);
		v.findViewById(R.id.eventoCelda).setVisibility(GestorEventos.getInstance().hayEventos(context, fecha) ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
