package com.bridatec.gestioncomercialdho.camposformularios;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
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
import java.io.InputStream;

/**
 * Photo form field. The button opens the camera, which writes the picture to a new image of the
 * MediaStore; on RESULT_OK FillPlantilla calls leerImagen, which reads it reduced to a quarter of
 * its side. Its value, as in CampoFirma, is the image bytes (JPEG) encoded as Base64.
 */
public class CampoFoto extends RelativeLayout implements View.OnClickListener,CampoValor
{
	/**
	 * Image the camera is writing. Static, like FillPlantilla.callback, so that it survives the
	 * recreation of the form while the camera is open.
	 */
	private static Uri foto;
	private Context context=null;
	private PlantillaFormularioCampo campo;
	private ImageView imagen;
	/**
	 * Starts as an empty array so getValor works before any photo.
	 */
	private byte[] bitmapdata=new byte[0];

    public CampoFoto(Context ctx, PlantillaFormularioCampo c)
    {
    	this(ctx, c.getEtiqueta(), true);
    	campo=c;
    }

    public CampoFoto(Context ctx, String valor, PlantillaFormularioCampo c)
    {
    	this(ctx, c.getEtiqueta(), false);
    	campo=c;
    	setValor(valor);
    }

	/**
	 * Label-only variant: campo stays null.
	 */
	public CampoFoto(Context ctx, String valor, String label)
    {
    	this(ctx, label, false);
    	setValor(valor);
    }

	/**
	 * Label on the left, the button on the right and the image below it. In the read-only
	 * variants the button has no text and no listener, and only anchors the label and the image.
	 */
	private CampoFoto(Context ctx, String label, boolean editable)
	{
		super(ctx);
		context=ctx;

		//Componemos la etiqueta
    	TextView etiqueta = new TextView(ctx);
    	etiqueta.setText(label+":");
    	etiqueta.setTextColor(Color.BLACK);
    	etiqueta.setTextSize(14);
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

    	//Componemos el botón para la acción
    	Button boton = new Button(ctx);
    	boton.setId(1);//Solo sirve para colocar la etiqueta y la imagen respecto a él
    	boton.setText(editable ? "Hacer Foto" : "");
    	boton.setTextColor(Color.BLACK);
    	boton.setBackgroundColor(editable ? Color.LTGRAY : Color.WHITE);
    	if(editable) boton.setOnClickListener(this);
    	boton.setGravity(Gravity.CENTER_VERTICAL);

    	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lay.addRule(RelativeLayout.ALIGN_BASELINE, boton.getId());
    	addView(etiqueta,lay);

    	RelativeLayout.LayoutParams layb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	layb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(boton,layb);

    	//Insertamos el contenedor de la foto
    	imagen = new ImageView(ctx);
    	imagen.setAdjustViewBounds(true);
    	RelativeLayout.LayoutParams layf = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	layf.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	layf.addRule(RelativeLayout.BELOW,boton.getId());
    	addView(imagen,layf);
	}

	@Override
	public PlantillaFormularioCampo getCampo()
	{
		return campo;
	}

    @Override
	public void onClick(View v)
	{
		ContentValues datos = new ContentValues();
		datos.put(MediaStore.Images.Media.DISPLAY_NAME, "foto"+System.currentTimeMillis()+".jpg");
		datos.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		foto = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, datos);
		Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camara.putExtra(MediaStore.EXTRA_OUTPUT, foto);
		((FillPlantilla)context).callback=this;
		// The tag carries the field id, so the callback can be found again after a recreation.
		this.setTag(Integer.valueOf(campo.getId()));
		((FillPlantilla)context).startActivityForResult(camara,1);
	}

	/**
	 * Reads the photo the camera has just written, shows it and keeps it as the value. A failure
	 * is only logged and leaves the previous photo.
	 */
	public void leerImagen()
	{
		try
		{
			BitmapFactory.Options opciones = new BitmapFactory.Options();
			opciones.inSampleSize = 4;
			InputStream in = context.getContentResolver().openInputStream(foto);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opciones);
			in.close();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bitmapdata = bos.toByteArray();
			imagen.setImageBitmap(bitmap);
		}
		catch(Exception ex){Log.w("CampoFoto", ex.toString());}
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
			// Any failure is only logged. If decoding throws, bitmapdata keeps its previous bytes.
			bitmapdata=Base64.decode(valor);
			imagen.setImageBitmap(BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length));
		}
		catch(Exception ex){ex.printStackTrace();}
	}
}
