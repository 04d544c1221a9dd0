/*
 * Builds a form row with a label on the left and a one-line text value on the right. The first
 * constructor creates an editable field seeded with the template's default. The second shows a
 * given valor read-only next to the template's label, and the third does the same with a label
 * string and no template. getValor and setValor act on the editable field made by the first
 * constructor.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.R;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

public class CampoTextoSimple extends RelativeLayout implements CampoValor {

	/**
	 * Editable field; only the first constructor assigns it.
	 */
	private EditText texto;
	private PlantillaFormularioCampo campo = null;
	private Context context = null;

	public CampoTextoSimple(Context context, PlantillaFormularioCampo c) {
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
		texto = new EditText(context);
		texto.setBackgroundResource(R.layout.edittext);
		texto.setTextColor(Color.BLACK);
		texto.setText(campo.getDefecto());
		// Forces a single line, so the text does not wrap and the box stays one line tall.
		texto.setSingleLine(true);
		texto.setMinLines(1);
		texto.setMaxLines(1);
		DisplayMetrics ds = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(ds);
		int ancho = ds.widthPixels;
		// Minimum width is a quarter of the screen. Maximum is the screen width minus the label's
		// drawn width and 20 pixels, so on 720 pixels with a 150-pixel label the field spans 180
		// to 550.
		texto.setMinWidth(ancho / 4);
		texto.setMaxWidth((int) (ancho - etiqueta.getPaint().measureText(
				etiqueta.getText().toString()) - 20));
		LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(texto, layb);
	}

	/**
	 * Display variant built from the template that shows valor as plain text rather than in an
	 * input.
	 */
	public CampoTextoSimple(Context context, String valor,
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
	 * Template-free variant: campo stays null, so getCampo returns null for rows built this way.
	 */
	public CampoTextoSimple(Context context, String valor,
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
		// Returns the typed text as a string, unchanged.
		return texto.getText().toString();
	}

	@Override
	public void setValor(String valor) {
		this.texto.setText(valor);
	}

}
