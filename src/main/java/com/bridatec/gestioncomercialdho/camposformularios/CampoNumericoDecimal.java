/*
 * Builds a form row that pairs a label, taken from a PlantillaFormularioCampo, with a
 * decimal-number input on the right. The two-argument constructor creates an editable field seeded
 * with the template's default. The variant taking a valor shows that value in a plain TextView
 * instead. CampoValor callers read and write the entered text through getValor and setValor, which
 * act on the texto field.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.R;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

public class CampoNumericoDecimal extends RelativeLayout implements CampoValor {

	/**
	 * Editable input made by the first constructor; getValor and setValor read and write it.
	 */
	private EditText texto;
	private PlantillaFormularioCampo campo=null;
	private Context context=null;

	public CampoNumericoDecimal(Context context, PlantillaFormularioCampo c) {
		super(context);
		this.campo=c;
		this.context=context;
			TextView etiqueta = new TextView(context);
				etiqueta.setText(campo.getEtiqueta()+":");
				etiqueta.setTextColor(Color.BLACK);
				etiqueta.setTextSize(14);
				LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lay.addRule(RelativeLayout.CENTER_VERTICAL);
			this.addView(etiqueta,lay);
				texto = new EditText(context);
					texto.setBackgroundResource(R.layout.edittext);
					// setRawInputType asks for a numeric keyboard with a decimal point while
					// leaving how the text is displayed unchanged.
					texto.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					texto.setTextColor(Color.BLACK);
					// A failure while loading the default value is swallowed, so the row is still
					// built with an empty field.
					try {
						texto.setText(campo.getDefecto());
					} catch (Exception ex) {}
					DisplayMetrics ds = new DisplayMetrics();
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(ds);
					int ancho = ds.widthPixels;
					// Width bounds are at least a quarter of the screen and at most the screen
					// minus the measured label text and 20 pixels; a 1080-pixel screen with a
					// 200-pixel label gives 270 and 860.
					texto.setMinWidth(ancho/4);
					texto.setMaxWidth((int)(ancho-etiqueta.getPaint().measureText(etiqueta.getText().toString())-20));
				LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.addView(texto,layb);
	}

	/**
	 * Display variant that shows the given valor in a non-editable TextView, with the same label
	 * and width rules.
	 */
	public CampoNumericoDecimal(Context context, String valor, PlantillaFormularioCampo c) {
		super(context);
		this.campo=c;
		this.context=context;
			TextView etiqueta = new TextView(context);
				etiqueta.setText(campo.getEtiqueta()+":");
				etiqueta.setTextColor(Color.BLACK);
				etiqueta.setTextSize(14);
				LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lay.addRule(RelativeLayout.CENTER_VERTICAL);
			this.addView(etiqueta,lay);
			TextView texto = new TextView(context);
					texto.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					texto.setTextColor(Color.BLACK);
					try {
						texto.setText(valor);
					} catch (Exception ex) {}
					DisplayMetrics ds = new DisplayMetrics();
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(ds);
					int ancho = ds.widthPixels;
					texto.setMinWidth(ancho/4);
					texto.setMaxWidth((int)(ancho-etiqueta.getPaint().measureText(etiqueta.getText().toString())-20));
				LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.addView(texto,layb);
	}

	@Override
	public PlantillaFormularioCampo getCampo() {
		return campo;
	}

	@Override
	public String getValor() {
		// Returns the raw text as typed, with no parsing or number check.
		return texto.getText().toString();
	}

	@Override
	public void setValor(String valor) {
		this.texto.setText(valor);
	}

}
