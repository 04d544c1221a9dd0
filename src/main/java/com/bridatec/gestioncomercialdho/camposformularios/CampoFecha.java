package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.FillPlantilla;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date-only form field. Its value is Unix time in seconds of 00:00 on the chosen day, as a
 * string. The first constructor builds an editable button; the other two only show the value.
 */
public class CampoFecha extends RelativeLayout implements View.OnClickListener, CampoValor
{
	private Context context = null;
	private Button boton;
	private PlantillaFormularioCampo campo;
	/**
	 * mes is kept 1-12 for display, unlike Calendar's zero-based month.
	 */
	private int anyo, mes, dia;

    public CampoFecha(Context ctx, PlantillaFormularioCampo c)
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

    	//Componemos el botón con la fecha de hoy
    	boton = new Button(ctx);
    	Calendar cal = Calendar.getInstance();
    	boton.setTextColor(Color.BLACK);
    	boton.setBackgroundColor(Color.LTGRAY);
    	boton.setOnClickListener(this);
    	boton.setGravity(Gravity.CENTER_VERTICAL);
    	setFecha(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR));
        RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	l5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(boton,l5);
    }

    /**
     * Read-only variant. ctx must be an Activity because of the cast used to read the screen
     * width. A null or empty valor leaves the text blank.
     */
    public CampoFecha(Context ctx, String valor, PlantillaFormularioCampo c)
    {
    	this(ctx, valor, c.getEtiqueta());
    	campo = c;
    }

    /**
     * Label-only variant: campo stays null.
     */
    public CampoFecha(Context ctx, String valor, String label)
    {
    	super(ctx);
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

    	//Componemos el valor de texto
    	TextView texto = new TextView(ctx);
    	texto.setTextColor(Color.BLACK);
    	if(valor!=null && valor.length()>0)
    		texto.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(valor)*1000)));

        //Buscamos el max-width
        DisplayMetrics ds = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(ds);
        int ancho=ds.widthPixels;
        //Marco el ancho mínimo al 25% del ancho del dispositivo
        texto.setMinWidth(ancho/4);
        //Marco el ancho máximo para que no desplace la etiqueta
        texto.setMaxWidth((int) (ancho-etiqueta.getPaint().measureText(etiqueta.getText().toString())-2*10));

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
	 * boton exists only when the first constructor was used.
	 */
	public void setFecha(int _dia, int _mes, int _anyo)
	{
		dia=_dia;
		mes=_mes;
		anyo=_anyo;
    	boton.setText(dia+"/"+mes+"/"+anyo);
	}

	@Override
	public void onClick(View v)
	{
		// Dialog id 0 is FillPlantilla's date picker, which hands the date back through callback.
		((FillPlantilla)context).callback=this;
		((FillPlantilla)context).showDialog(0);
	}

	@Override
	public String getValor()
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(anyo, mes-1, dia);
		return String.valueOf((cal.getTimeInMillis())/1000);
	}

	@Override
	public void setValor(String valor)
	{
		//El valor viene en segundos, como lo devuelve getValor
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(valor)*1000);
		setFecha(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR));
	}
}
