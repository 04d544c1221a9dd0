/*
 * Builds a form row where the user picks a date and a time, and stores the result as a count of
 * seconds since the epoch. The first constructor makes the editable row: a label on the left and
 * two buttons on the right. Each button registers the row as the FillPlantilla activity's callback
 * before asking that activity for a dialog, and setFecha and setHora update the fields and button
 * texts. The other two constructors make a read-only row that only formats a stored value as text.
 * getValor and setValor convert between the five int fields and the seconds string, so a value
 * returned by one row can be loaded into another.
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

public class CampoFechaHora extends RelativeLayout implements View.OnClickListener, CampoValor
{
	private Context context = null;
	private Button botonHora;
	private Button botonFecha;
	private PlantillaFormularioCampo campo;
	/**
	 * Calendar parts of the chosen moment. mes runs from 1 to 12, not Calendar's zero-based month.
	 * They are filled by the editable constructor, setFecha, setHora and setValor.
	 */
	private int anyo, mes, dia, hora, minuto;
    
    public CampoFechaHora(Context ctx, PlantillaFormularioCampo c)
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
    	
    	//Componemos los botones
    	botonFecha = new Button(ctx);
    	botonFecha.setTextColor(Color.BLACK);
    	botonFecha.setBackgroundColor(Color.LTGRAY);
    	botonHora = new Button(ctx);
    	botonHora.setTextColor(Color.BLACK);
    	botonHora.setBackgroundColor(Color.LTGRAY);
    	// The time button takes the field's id so the date button's LEFT_OF rule further down has
    	// a view to anchor to.
    	botonHora.setId(c.getId());
    	Calendar cal = Calendar.getInstance();
    	anyo=cal.get(Calendar.YEAR);
    	// Calendar.MONTH counts from 0, so one is added here and taken back off in getValor.
    	mes=cal.get(Calendar.MONTH)+1;
    	dia=cal.get(Calendar.DAY_OF_MONTH);
    	hora=cal.get(Calendar.HOUR_OF_DAY);
    	minuto=cal.get(Calendar.MINUTE);
    	// Day and month are written without zero padding.
    	botonFecha.setText(dia+"/"+mes+"/"+anyo);    	
        botonFecha.setOnClickListener(this);
        botonFecha.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	l4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Only the minute is padded. For example, 9 h 5 min shows as 9:05, and the hour never gets
        // a leading zero.
        botonHora.setText(hora+":"+(minuto<10?"0":"")+minuto);
    	botonHora.setOnClickListener(this);
    	botonHora.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	// The time button is pinned to the right edge and the date button sits to its left, so
    	// both end up on the right side of the row.
    	l5.addRule(RelativeLayout.LEFT_OF, botonHora.getId());
    	addView(botonFecha,l5);
    	addView(botonHora,l4);
    }
    
    public CampoFechaHora(Context ctx, String valor, PlantillaFormularioCampo c)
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
    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    	// The stored value is in seconds, so it is scaled by 1000 to get Date's milliseconds. A
    	// null or empty value leaves the text blank, and a non-numeric one makes Long.parseLong
    	// throw.
    	if(valor!=null && valor.length()>0)
    		texto.setText(sdf.format(new Date(Long.parseLong(valor)*1000)));
        
        //Buscamos el max-width
        DisplayMetrics ds = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(ds);
        // Worked example: with ancho 1080 px and a label measuring 200 px, the text gets a minimum
        // of 1080/4 = 270 and a maximum of 1080 - 200 - 20 = 860. The cast means ctx must be an
        // Activity.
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
     * Same read-only row as the previous constructor, but labelled with a plain string; campo
     * stays null, so getCampo returns null for rows built this way.
     */
    public CampoFechaHora(Context ctx, String valor, String label)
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
    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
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
	
	/**
	 * Stores the hour and minute and rewrites the time button with the same padding rule as the
	 * constructor.
	 */
	public void setHora(int _hora, int _minuto)
	{
		hora=_hora;
		minuto=_minuto;
    	botonHora.setText(hora+":"+(minuto<10?"0":"")+minuto);
	}
	
	/**
	 * mes must be in the 1 to 12 range the constructor uses, because getValor subtracts one from
	 * it.
	 */
	public void setFecha(int _dia, int _mes, int _anyo)
	{
		dia=_dia;
		mes=_mes;
		anyo=_anyo;		
    	botonFecha.setText(dia+"/"+mes+"/"+anyo);
	}
	
	@Override
	public void onClick(View v)
	{
		// In both branches the row is stored as the activity's callback before the dialog is
		// requested, so it is already in place when the dialog opens. Id 0 is requested from the
		// date button and id 1 from the time button. context must be a FillPlantilla or the cast
		// throws.
		if(botonFecha==v)
		{
			((FillPlantilla)context).callback=this;
			((FillPlantilla)context).showDialog(0);
		}
		else if(botonHora==v)
		{
			((FillPlantilla)context).callback=this;
			((FillPlantilla)context).showDialog(1);
		}
	}

	@Override
	public String getValor()
	{
		// Starts from the current instant and overwrites year, month, day, hour and minute.
		// Seconds and milliseconds keep the clock's current values. The division by 1000 drops the
		// milliseconds but keeps those seconds.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR,anyo);
		cal.set(Calendar.MONTH,mes-1);
		cal.set(Calendar.DATE,dia);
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
		// Fields are read back in the constructor's ranges, with month plus one.
		anyo=cal.get(Calendar.YEAR);
    	mes=cal.get(Calendar.MONTH)+1;
    	dia=cal.get(Calendar.DAY_OF_MONTH);
    	hora=cal.get(Calendar.HOUR_OF_DAY);
    	minuto=cal.get(Calendar.MINUTE);
		// setFecha and setHora reassign the same values; they are called here to refresh both
		// button texts, which needs the buttons created by the editable constructor.
		setFecha(dia, mes, anyo);
		setHora(hora, minuto);
	}
}
