/*
 * Builds a form row with a label and a MultiSpinner whose items come from the template's
 * comma-separated valores string. A boolean array with one entry per option tracks which options
 * are chosen. The spinner reports changes through onItemsSelected, and getValor turns the array
 * back into a comma-separated list.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

import java.util.ArrayList;
import java.util.List;

public class CampoSelectMultiple extends RelativeLayout implements CampoValor,
		MultiSpinner.MultiSpinnerListener {

	private PlantillaFormularioCampo campo = null;
	private Context context = null;
	private MultiSpinner ms = null;
	/**
	 * Runs parallel to the split options: valores[i] is true when option i is selected.
	 */
	private boolean[] valores = null;

	public CampoSelectMultiple(Context context, PlantillaFormularioCampo c) {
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
		String[] opciones2 = campo.getValores().split(",");
		valores = new boolean[opciones2.length];
		// Every option starts out selected.
		for (int i = 0; i < valores.length; i++) {
			valores[i] = true;
		}
		ms = new MultiSpinner(this.context);
		List<String> items = new ArrayList<String>(opciones2.length);
		for (int i = 0; i < opciones2.length; i++) {
			items.add(i, opciones2[i]);
		}
		ms.setItems(items, "Todos", this);
		LayoutParams layb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(ms, layb);
	}

	@Override
	public PlantillaFormularioCampo getCampo() {
		return campo;
	}

	@Override
	public String getValor() {
		String[] opciones = campo.getValores().split(",");
		String temp = "";
		// Collects the selected options in order. With options A,B,C and flags true,false,true the
		// loop yields "A,C,", and the trailing comma is cut to give "A,C". With nothing selected
		// it returns "".
		for (int i = 0; i < valores.length; i++) {
			if (valores[i])
				temp += opciones[i] + ",";
		}
		return temp.length() > 1 ? temp.substring(0, temp.length() - 1) : "";
	}

	@Override
	public void onItemsSelected(boolean[] selected) {
		// Takes the array the spinner passes, so getValor sees the latest choice.
		this.valores = selected;
	}

	@Override
	public void setValor(String valor) {
		String[] opciones = valor.split(",");
		String[] opciones2 = campo.getValores().split(",");
		// Clears all flags, then sets each option whose text exactly equals an entry in valor.
		// Unknown entries are ignored, and the result is pushed to the spinner.
		for (int i = 0; i < valores.length; i++)
			valores[i] = false;
		for (int i = 0; i < opciones.length; i++)
			for (int j = 0; j < opciones2.length; j++)
				if (opciones[i].equals(opciones2[j]))
					valores[j] = true;
		ms.setSelected(valores);
	}

}
