/*
 * Builds a form row with a label and a free-text box that wraps over several lines. The first
 * constructor creates an editable field pre-filled with the template's default. The constructor
 * taking valor shows that text in a read-only TextView. getValor and setValor act on the editable
 * field.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.R;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

public class CampoTextoMultilinea extends RelativeLayout implements CampoValor {

	private EditText texto;
	private PlantillaFormularioCampo campo=null;
	private Context context=null;

	public CampoTextoMultilinea(Context context, PlantillaFormularioCampo c) {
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
					texto.setTextColor(Color.BLACK);
					texto.setText(campo.getDefecto());
					// setSingleLine(false) lets text wrap, and IME_FLAG_NO_ENTER_ACTION keeps the
					// Enter key inserting a newline instead of firing an editor action.
					texto.setSingleLine(false);
					texto.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
					// The box shows at least three lines and grows to at most six.
					texto.setMinLines(3);
					texto.setMaxLines(6);
					DisplayMetrics ds = new DisplayMetrics();
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(ds);
					int ancho = ds.widthPixels;
					// Width stays between a quarter of the screen and the screen width less the
					// label's measured text and a 20-pixel margin.
					texto.setMinWidth(ancho/4);
					texto.setMaxWidth((int)(ancho-etiqueta.getPaint().measureText(etiqueta.getText().toString())-20));
				LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.addView(texto,layb);
	}

	/**
	 * Read-only variant that shows the stored value as plain text, with the same label and width
	 * rules.
	 */
	public CampoTextoMultilinea(Context context, String valor, PlantillaFormularioCampo c) {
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
					texto.setTextColor(Color.BLACK);
					texto.setText(valor);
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
		// Returns the text exactly as entered, line breaks included.
		return texto.getText().toString();
	}

	@Override
	public void setValor(String valor) {
		this.texto.setText(valor);	
	}

}
