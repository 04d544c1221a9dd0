/*
 * Builds a form row for a signed whole number: a label on the left and, on the right, a text box
 * whose width is bounded by the screen width. The first constructor makes an editable EditText
 * seeded from the field's default value. getValor and setValor read and write that box as plain
 * text, with no parsing. The second constructor shows a given value in a read-only TextView
 * instead.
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

public class CampoNumerico extends RelativeLayout implements CampoValor
{
	private Context context = null;
	/**
	 * The editable box that getValor and setValor use; only the first constructor assigns it.
	 */
	private EditText texto;
	private PlantillaFormularioCampo campo;
    
	public CampoNumerico(Context ctx, PlantillaFormularioCampo c)
    {
    	super(ctx);
    	
    	campo = c;
    	context = ctx;
    	
    	//Componemos la etiqueta
    	TextView etiqueta = new TextView(ctx);
    	etiqueta.setText(campo.getEtiqueta()+":");
    	etiqueta.setTextColor(Color.BLACK);
    	etiqueta.setTextSize(14);
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lay.addRule(RelativeLayout.CENTER_VERTICAL);
    	addView(etiqueta,lay);

    	//Componemos el EditText
    	texto = new EditText(ctx);
    	texto.setBackgroundResource(R.layout.edittext);
    	texto.setTextColor(Color.BLACK);
    	// setRawInputType asks for a signed-number keyboard without adding a digits key listener,
    	// so the keyboard offers digits and a minus sign, but input is not filtered by a listener
    	// here.
    	texto.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	// Any exception while setting the default is ignored, which leaves the box empty.
    	try{texto.setText(campo.getDefecto());}catch(Exception ex){}

    	//Buscamos el max-width
        DisplayMetrics ds = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(ds);
        // Worked example: ancho 1080 and a label 300 px wide give a minimum of 270 and a maximum
        // of 1080 - 300 - 20 = 760.
        int ancho=ds.widthPixels;
        //Marco el ancho mínimo al 25% del ancho del dispositivo
        texto.setMinWidth(ancho/4);
        //Marco el ancho máximo para que no desplace la etiqueta
        texto.setMaxWidth((int) (ancho-etiqueta.getPaint().measureText(etiqueta.getText().toString())-2*10));
        //Fin de la búsqueda del max-width

    	RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	l5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(texto,l5);
    }
    
	public CampoNumerico(Context ctx, String valor, PlantillaFormularioCampo c)
    {
    	super(ctx);
    	    	
    	campo = c;
    	context = ctx;
    	
    	//Componemos la etiqueta
    	TextView etiqueta = new TextView(ctx);
    	etiqueta.setText(campo.getEtiqueta()+":");
    	etiqueta.setTextColor(Color.BLACK);
    	etiqueta.setTextSize(14);
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lay.addRule(RelativeLayout.CENTER_VERTICAL);
    	addView(etiqueta,lay);

    	//Componemos el valor de texto
    	TextView texto = new TextView(ctx);
    	// This TextView is a local variable that hides the field of the same name, so the value
    	// shown here is not the one getValor and setValor work with.
    	texto.setTextColor(Color.BLACK);
    	try{texto.setText(valor);}catch(Exception ex){}

    	//Buscamos el max-width
        DisplayMetrics ds = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(ds);
        int ancho=ds.widthPixels;
        //Marco el ancho mínimo al 25% del ancho del dispositivo
        texto.setMinWidth(ancho/4);
        //Marco el ancho máximo para que no desplace la etiqueta
        texto.setMaxWidth((int) (ancho-etiqueta.getPaint().measureText(etiqueta.getText().toString())-2*10));
        //Fin de la búsqueda del max-width

    	RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	l5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	addView(texto,l5);
    }
    
    @Override
	public PlantillaFormularioCampo getCampo()
	{
		return campo;
	}
    
    @Override
	public String getValor()
	{
		// Returns the raw text, so an empty box gives an empty string rather than a number.
		return texto.getText().toString();
	}
	
	@Override
	public void setValor(String valor)
	{
		texto.setText(valor);
	}
}
