/*
 * Activity that lets the user draw a signature in a SignatureView and returns it as a PNG file.
 * The drawn Path is carried across configuration changes through the retained non-configuration
 * instance and restored in onCreate. Pressing OK writes the image to a temporary file in the app's
 * private directory and sends its absolute path back under the "firma" extra. Cancel returns
 * RESULT_CANCELED.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CapturaFirma extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(CapturaFirma.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.capturafirma);
		// A Path kept from the previous instance, for example before a rotation, is put back so
		// the signature is not lost.
		Path data = (Path) getLastNonConfigurationInstance();
		if (data != null) {
			SignatureView firma = (SignatureView) findViewById(R.id.firma);
			firma.setPath(data);
		}
		Button boton = (Button) findViewById(R.id.borrar);
		boton.setOnClickListener(this);
		boton = (Button) findViewById(R.id.ok);
		boton.setOnClickListener(this);
		boton = (Button) findViewById(R.id.cancelar);
		boton.setOnClickListener(this);
	}
	

	@Override
	public Object onRetainNonConfigurationInstance() {
		SignatureView firma = (SignatureView) findViewById(R.id.firma);
		Path data = firma.getPath();
		return data;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.borrar) {
			SignatureView firma = (SignatureView) findViewById(R.id.firma);
			firma.clear();
		} 
		else if (v.getId() == R.id.ok) {
			SignatureView firma = (SignatureView) findViewById(R.id.firma);
			File temporal = null;
			try {
				// Temporary file with the "firma" prefix and ".png" suffix, placed in a private
				// app directory.
				temporal = File.createTempFile("firma", ".png",this.getDir(null, MODE_PRIVATE));
				OutputStream fOut = new FileOutputStream(temporal);
				// PNG is lossless, so the compressor ignores the quality value 90.
				firma.getFirma().compress(Bitmap.CompressFormat.PNG, 90,fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				Log.w("error", e.toString());
				return;
			}
			Intent data = new Intent();
			data.putExtra("firma", temporal.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
		else if (v.getId() == R.id.cancelar){
			Intent data = new Intent();
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

}
