/*
 * Builds a form row with a label and either a single-choice Spinner or a read-only text value. The
 * first constructor fills the Spinner from the template's comma-separated valores string. The
 * other two show a given valor beside a label taken from the template or passed as a plain string.
 * getValor and setValor map between Spinner position and option text by splitting the same string
 * again, so positions line up with the adapter's items.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.R;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

public class CampoSelectSimple extends RelativeLayout implements CampoValor {

	/**
	 * Spinner made only by the first constructor; getValor and setValor use it.
	 */
	private Spinner s;
	private PlantillaFormularioCampo campo = null;
	private Context context = null;

	public CampoSelectSimple(Context context, PlantillaFormularioCampo c) {
		super(context);
		this.campo = c;
		this.context = context;
		TextView etiqueta = new TextView(context);
		etiqueta.setText(campo.getEtiqueta() + ":");
		etiqueta.setTextColor(Color.BLACK);
		etiqueta.setTextSize(14);
		LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lay.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(etiqueta, lay);
		String[] opciones = campo.getValores().split(",");
		int seleccionado = -1;
		s = new Spinner(context);
		// Each comma-separated piece becomes one Spinner item, in order, and each row is drawn
		// with the spinner_view layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.spinner_view, opciones);
		s.setAdapter(adapter);
		if (seleccionado >= 0) {
			s.setSelection(seleccionado);
		}
		LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(s, layb);
	}

	/**
	 * Display variant that shows valor in a plain TextView, its width bounded by the screen width
	 * minus the label, as in the other rows.
	 */
	public CampoSelectSimple(Context context, String valor,
			PlantillaFormularioCampo c) {
		super(context);
		this.campo = c;
		this.context = context;
		TextView etiqueta = new TextView(context);
		etiqueta.setText(campo.getEtiqueta() + ":");
		etiqueta.setTextColor(Color.BLACK);
		etiqueta.setTextSize(14);
		LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lay.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(etiqueta, lay);
		TextView texto = new TextView(context);
		texto.setTextColor(Color.BLACK);
		texto.setText(valor);
		DisplayMetrics ds = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(ds);
		int ancho = ds.widthPixels;
		texto.setMinWidth(ancho / 4);
		texto.setMaxWidth((int) (ancho - etiqueta.getPaint().measureText(
				etiqueta.getText().toString()) - 20));
		LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(texto, layb);
	}

	/**
	 * Variant with no template: campo stays null and the label comes straight from the label
	 * argument.
	 */
	public CampoSelectSimple(Context context, String valor,
			String label) {
		super(context);
		this.context = context;
		TextView etiqueta = new TextView(context);
		etiqueta.setText(label + ":");
		etiqueta.setTextColor(Color.BLACK);
		etiqueta.setTextSize(14);
		LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lay.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(etiqueta, lay);
		TextView texto = new TextView(context);
		texto.setTextColor(Color.BLACK);
		texto.setText(valor);
		DisplayMetrics ds = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(ds);
		int ancho = ds.widthPixels;
		texto.setMinWidth(ancho / 4);
		texto.setMaxWidth((int) (ancho - etiqueta.getPaint().measureText(
				etiqueta.getText().toString()) - 20));
		LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(texto, layb);
	}

	@Override
	public PlantillaFormularioCampo getCampo() {
		return campo;
	}

	@Override
	public String getValor() {
		// Splits the template options again and indexes them with the selected position, so the
		// returned text is the option shown in the Spinner.
		String[] opciones = campo.getValores().split(",");
		return opciones[s.getSelectedItemPosition()];
	}

	@Override
	public void setValor(String valor) {
		String[] opciones = campo.getValores().split(",");
		// Selects the first option whose text equals valor exactly. When none matches it falls
		// back to the first option, so "X" against "A,B" selects "A".
		for (int i = 0; i < opciones.length; i++)
			if (opciones[i].equals(valor)) {
				s.setSelection(i, true);
				return;
			}
		s.setSelection(0, true);
	}

}
