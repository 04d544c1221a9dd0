/*
 * Builds a form row for a time of day, stored as seconds since the epoch. The first constructor
 * shows a label and a button with the current hour and minute. Clicking the button registers the
 * row as the FillPlantilla callback and requests dialog 1, and setHora stores a chosen time and
 * refreshes the button. The other two constructors only display a stored value as HH:mm text.
 * getValor places hora and minuto on the current day, and setValor takes only the hour and minute
 * out of a seconds string.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.FillPlantilla;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CampoHora extends RelativeLayout implements View.OnClickListener, CampoValor
{
	private Context context = null;
	private Button boton;
	private PlantillaFormularioCampo campo;
	/**
	 * Hour 0 to 23 and minute 0 to 59, as Calendar.HOUR_OF_DAY and MINUTE give them; set by the
	 * editable constructor, setHora and setValor.
	 */
	private int hora, minuto;
    
    public CampoHora(Context ctx, PlantillaFormularioCampo c)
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
    	
    	//Componemos el botón
    	boton = new Button(ctx);
    	Calendar cal = Calendar.getInstance();
    	hora=cal.get(Calendar.HOUR_OF_DAY);
    	minuto=cal.get(Calendar.MINUTE);
    	// The minute is padded but the hour is not: 14 h 7 min reads 14:07, and 8 h 30 min reads
    	// 8:30.
    	boton.setText(hora+":"+(minuto<10?"0":"")+minuto);
    	boton.setTextColor(Color.BLACK);
    	boton.setBackgroundColor(Color.LTGRAY);
    	boton.setOnClickListener(this);
    	boton.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	l5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(boton,l5);
    }
    
    public CampoHora(Context ctx, String valor, PlantillaFormularioCampo c)
    {
    	super(ctx);
    	
    	new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);    	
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
    	texto.setTextColor(Color.BLACK);
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    	// The value is in seconds and is scaled by 1000 for Date. Only HH:mm is shown, so the date
    	// part of the stored value is not visible. A null or empty value leaves the text blank.
    	if(valor!=null && valor.length()>0)
    		texto.setText(sdf.format(new Date(Long.parseLong(valor)*1000)));
        
        //Buscamos el max-width
        DisplayMetrics ds = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(ds);
        // Worked example: with ancho 720 px and a label 150 px wide, the text gets a minimum of
        // 180 and a maximum of 720 - 150 - 20 = 550.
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
    
    /**
     * Label-only variant: campo stays null, so getCampo returns null.
     */
    public CampoHora(Context ctx, String valor, String label)
    {
    	super(ctx);
    	
    	new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	context = ctx;
    	
    	//Componemos la etiqueta
    	TextView etiqueta = new TextView(ctx);
    	etiqueta.setText(label+":");
    	etiqueta.setTextColor(Color.BLACK);
    	etiqueta.setTextSize(14);
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lay.addRule(RelativeLayout.CENTER_VERTICAL);
    	addView(etiqueta,lay);
    	
    	TextView texto = new TextView(ctx);
    	texto.setTextColor(Color.BLACK);
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    	if(valor!=null && valor.length()>0)
    		texto.setText(sdf.format(new Date(Long.parseLong(valor)*1000)));
        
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
	
	public void setHora(int _hora, int _minuto)
	{
		hora=_hora;
		minuto=_minuto;
    	// Uses the same text format as the constructor, so a picked time looks the same as the
    	// initial one.
    	boton.setText(hora+":"+(minuto<10?"0":"")+minuto);
	}
	
	/**
	 * Any click opens dialog 1, the same id CampoFechaHora requests from its time button, after
	 * the callback is set. context must be a FillPlantilla or the cast throws.
	 */
	@Override
	public void onClick(View v)
	{
		((FillPlantilla)context).callback=this;
		((FillPlantilla)context).showDialog(1);
	}

	@Override
	public String getValor()
	{
		// The date comes from the moment of the call, not from any stored value. A row set to
		// 10:15 and read on a later day returns that later day at 10:15, with the current seconds
		// still included.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,hora);
		cal.set(Calendar.MINUTE,minuto);
		return String.valueOf((cal.getTimeInMillis())/1000);
	}
	
	@Override
	public void setValor(String valor)
	{
		Calendar cal = Calendar.getInstance();
		//El valor viene en segundos, como lo devuelve getValor
		cal.setTimeInMillis(Long.parseLong(valor)*1000);
    	// Only the hour and minute are kept and the date in valor is dropped, which matches
    	// getValor rebuilding the date from the current day.
    	hora=cal.get(Calendar.HOUR_OF_DAY);
    	minuto=cal.get(Calendar.MINUTE);
		setHora(hora, minuto);
	}
}
