/*
 * Builds a form row that captures a signature image and stores it as Base64 text of PNG bytes. In
 * the editable constructor, a button registers the row as the FillPlantilla callback and tags the
 * row with the field id. It then starts the CapturaFirma activity for a result. setFirma turns a
 * bitmap, or an image file path, into PNG bytes kept in bitmapdata, and shows the bitmap in the
 * ImageView under the button. The other two constructors give the button no text or listener and
 * load the stored value through setValor.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.FillPlantilla;
import com.bridatec.gestioncomercialdho.extras.Base64;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

import java.io.ByteArrayOutputStream;

public class CampoFirma extends RelativeLayout implements View.OnClickListener,CampoValor
{
	private Context context=null;
	private PlantillaFormularioCampo campo;
	private ImageView imagen;
	/**
	 * PNG bytes of the current signature. It starts as an empty array, so getValor encodes zero
	 * bytes when nothing has been captured.
	 */
	private byte[] bitmapdata;
	
    public CampoFirma(Context ctx, PlantillaFormularioCampo c)
    {
    	super(ctx);
		
		campo=c;
    	context=ctx;
		bitmapdata=new byte[0];

		//Componemos la etiqueta
    	TextView etiqueta = new TextView(ctx);
    	etiqueta.setText(campo.getEtiqueta()+":");
    	etiqueta.setTextColor(Color.BLACK);
    	etiqueta.setTextSize(14);
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	
    	//Componemos el botón para la acción
    	Button boton = new Button(ctx);
    	boton.setText("Capturar Firma");
    	boton.setTextColor(Color.BLACK);
    	boton.setBackgroundColor(Color.LTGRAY);
    	boton.setId(c.getId());//Importante porque se asocia la respuesta con este id
    	
    	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	// The label's baseline is aligned to the button, so the button needs its id before this
    	// rule is added.
    	lay.addRule(RelativeLayout.ALIGN_BASELINE, boton.getId());
    	addView(etiqueta,lay);
    	
    	boton.setOnClickListener(this);
    	boton.setGravity(Gravity.CENTER_VERTICAL);
    	
    	RelativeLayout.LayoutParams layb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(boton,layb);
    	
    	//Insertamos el contenedor de la firma
    	imagen = new ImageView(ctx);
    	
    	RelativeLayout.LayoutParams layf = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	// ALIGN_PARENT_BOTTOM together with BELOW keeps the image under the button and against the
    	// row's bottom edge.
    	layf.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	layf.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	layf.addRule(RelativeLayout.BELOW,boton.getId());//Importante poner que está debajo del botón

    	addView(imagen,layf);
    }

    public CampoFirma(Context ctx, String valor, PlantillaFormularioCampo c)
    {
    	super(ctx);
		
		campo=c;
    	context=ctx;
		bitmapdata=new byte[0];

		//Componemos la etiqueta
    	TextView etiqueta = new TextView(ctx);
    	etiqueta.setText(campo.getEtiqueta()+":");
    	etiqueta.setTextColor(Color.BLACK);
    	etiqueta.setTextSize(14);
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	
    	//Componemos el botón para la acción
    	Button boton = new Button(ctx);
    	// The button is blank and white and has no click listener; in this constructor it only
    	// anchors the label and the image, so the row cannot start a capture.
    	boton.setText("");
    	boton.setTextColor(Color.BLACK);
    	boton.setBackgroundColor(Color.WHITE);
    	boton.setId(c.getId());//Importante porque se asocia la respuesta con este id
    	
    	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lay.addRule(RelativeLayout.ALIGN_BASELINE, boton.getId());
    	addView(etiqueta,lay);
    	
    	boton.setGravity(Gravity.CENTER_VERTICAL);
    	
    	RelativeLayout.LayoutParams layb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(boton,layb);
    	
    	//Insertamos el contenedor de la firma
    	imagen = new ImageView(ctx);
    	
    	RelativeLayout.LayoutParams layf = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	layf.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	layf.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	layf.addRule(RelativeLayout.BELOW,boton.getId());//Importante poner que está debajo del botón

    	addView(imagen,layf);
    	// setValor must run last because it writes into imagen, which exists only from the line
    	// above.
    	setValor(valor);
    }

	/**
	 * Label-only variant: campo stays null, so getCampo returns null.
	 */
	public CampoFirma(Context ctx, String valor, String label)
    {
    	super(ctx);
		
    	context=ctx;
		bitmapdata=new byte[0];

		//Componemos la etiqueta
    	TextView etiqueta = new TextView(ctx);
    	etiqueta.setText(label+":");
    	etiqueta.setTextColor(Color.BLACK);
    	etiqueta.setTextSize(14);
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	
    	//Componemos el botón para la acción
    	Button boton = new Button(ctx);
    	boton.setText("");
    	boton.setTextColor(Color.BLACK);
    	boton.setBackgroundColor(Color.WHITE);
    	
    	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lay.addRule(RelativeLayout.ALIGN_BASELINE, boton.getId());
    	addView(etiqueta,lay);
    	
    	boton.setGravity(Gravity.CENTER_VERTICAL);
    	
    	RelativeLayout.LayoutParams layb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(boton,layb);
    	
    	//Insertamos el contenedor de la firma
    	imagen = new ImageView(ctx);
    	
    	RelativeLayout.LayoutParams layf = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	layf.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	layf.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	layf.addRule(RelativeLayout.BELOW,boton.getId());//Importante poner que está debajo del botón

    	addView(imagen,layf);
    	setValor(valor);
    }

	@Override
	public PlantillaFormularioCampo getCampo()
	{
		return campo;
	}

    @Override
	public void onClick(View v)
	{
		// Request code 3 is used for the capture activity. The callback and the tag carrying the
		// field id are both set before the activity starts, so they are in place by the time a
		// result can return.
		Intent firma = new Intent(context,CapturaFirma.class);
		((FillPlantilla)context).callback=this;
		this.setTag(new Integer(campo.getId()));
		((FillPlantilla)context).startActivityForResult(firma,3);
	}
	
	public void setFirma(Bitmap thumbnail)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 90 does not change the bytes. These are the
		// bytes getValor encodes.
		thumbnail.compress(Bitmap.CompressFormat.PNG, 90, bos); 
		bitmapdata = bos.toByteArray();
		imagen.setImageBitmap(thumbnail);
	}
	
	public void setFirma(String urlfirma)
	{
		// Decodes the image file at the given path and then treats it like a captured bitmap.
		setFirma(BitmapFactory.decodeFile(urlfirma));
	}
	
	@Override
	public String getValor()
	{
		return Base64.encodeBytes(bitmapdata);
	}
	
	@Override
	public void setValor(String valor)
	{
		try
		{
			// Exceptions are printed and swallowed. If Base64.decode throws, bitmapdata and the
			// image keep their previous contents. If the bytes decode but are not an image, the
			// image is cleared while bitmapdata keeps the new bytes.
			bitmapdata=Base64.decode(valor);
			imagen.setImageBitmap(BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length));
		}
		catch(Exception ex){ex.printStackTrace();}
	}
}
