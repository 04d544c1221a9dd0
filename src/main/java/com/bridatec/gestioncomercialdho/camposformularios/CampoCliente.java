package com.bridatec.gestioncomercialdho.camposformularios;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.FillPlantilla;
import com.bridatec.gestioncomercialdho.ListaClientesSeleccionar;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

/**
 * Client form field. The button opens ListaClientesSeleccionar for a result, and FillPlantilla
 * hands the chosen _id back through setValor. Its value is that local client _id as a string ("" until
 * one is chosen); the button, or the text in the read-only variants, shows the client's name.
 */
public class CampoCliente extends RelativeLayout implements View.OnClickListener, CampoValor
{
	private Context context = null;
	private PlantillaFormularioCampo campo;
	/**
	 * The button in the editable variant, a plain text in the read-only ones.
	 */
	private TextView texto;
	private String valor = "";

    public CampoCliente(Context ctx, PlantillaFormularioCampo c)
    {
    	this(ctx, c.getEtiqueta(), new Button(ctx));
    	campo = c;
    	texto.setText("Seleccionar Cliente");
    	texto.setBackgroundColor(Color.LTGRAY);
    	texto.setOnClickListener(this);
    }

    public CampoCliente(Context ctx, String valor, PlantillaFormularioCampo c)
    {
    	this(ctx, valor, c.getEtiqueta());
    	campo = c;
    }

    /**
     * Label-only variant: campo stays null.
     */
    public CampoCliente(Context ctx, String valor, String label)
    {
    	this(ctx, label, new TextView(ctx));
    	if(valor!=null) setValor(valor);
    }

    /**
     * Label on the left and the given view on the right.
     */
    private CampoCliente(Context ctx, String label, TextView vista)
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

    	texto = vista;
    	texto.setTextColor(Color.BLACK);
    	texto.setGravity(Gravity.CENTER_VERTICAL);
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
	public void onClick(View v)
	{
		((FillPlantilla)context).callback=this;
		// The tag carries the field id, so the callback can be found again after a recreation.
		this.setTag(Integer.valueOf(campo.getId()));
		// Request code 5 is FillPlantilla's CLIENTE_RETURN.
		((FillPlantilla)context).startActivityForResult(new Intent(context, ListaClientesSeleccionar.class),5);
	}

	@Override
	public String getValor()
	{
		return valor;
	}

	/**
	 * An empty valor means no client chosen and leaves the text as it is.
	 */
	@Override
	public void setValor(String valor)
	{
		this.valor = valor;
		if(valor.length()>0){
			Cliente cli = GestorClientes.getInstance().getCliente(context, Integer.parseInt(valor));
			texto.setText(cli!=null ? cli.getNombre() : valor);
		}
	}
}
