/*
 * Captures a handwritten signature for a caller that starts it for a result. The drawn path
 * survives rotation by being handed back as the retained non-configuration instance. OK saves the
 * drawing as a PNG in an app directory and returns its absolute path under "firma"; Cancel returns
 * a canceled result with no data.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.camposformularios.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CapturaFirmahc extends Activity implements View.OnClickListener{
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	    setContentView(R.layout.capturafirma);
	    // restore the signature drawn before a configuration change
	    Path data = (Path) getLastNonConfigurationInstance();
	    if (data!=null){
	    	SignatureView firma = (SignatureView)findViewById(R.id.firma);
	    	firma.setPath(data);     
	    }
	    TextView cvoz=(TextView)findViewById(R.id.total);
	    // The launching intent must carry an extras bundle; "total", when present, is shown as the
	    // total fee.
	    Bundle b=getIntent().getExtras();
    	if (b.containsKey("total"))
    		cvoz.setText("Cuota Total: "+b.getString("total"));
    	Button boton=(Button)findViewById(R.id.borrar);
    	boton.setOnClickListener(this);
    	Button boton1=(Button)findViewById(R.id.ok);
        boton1.setOnClickListener(this);
        Button boton2=(Button)findViewById(R.id.cancelar);
        boton2.setOnClickListener(this);
	    }
	    
	
	@Override
	public Object onRetainNonConfigurationInstance(){
		SignatureView firma = (SignatureView)findViewById(R.id.firma);
		Path data=firma.getPath();
		return data;
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.borrar){
			SignatureView firma = (SignatureView)findViewById(R.id.firma);
			firma.clear();
		}else if (v.getId()==R.id.ok){
			SignatureView firma = (SignatureView)findViewById(R.id.firma);
			 File file;
			try {
				// createTempFile picks a fresh unique name on each save, so the result path
				// differs every time.
				file = File.createTempFile("firma", ".png",this.getDir(null, 0));
				 OutputStream outStream = new FileOutputStream(file);
				firma.getFirma().compress(Bitmap.CompressFormat.PNG, 90, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e1) {
				Log.w("error",e1.toString());
				Toast.makeText(this, "Error al guardar la firma", Toast.LENGTH_LONG).show();
				return;
			}
			 Intent data=new Intent();
             data.putExtra("firma", file.getAbsolutePath());
             this.setResult(RESULT_OK, data);
             this.finish();
		}else if (v.getId()==R.id.cancelar){
			Intent data=new Intent();
             this.setResult(RESULT_CANCELED, data);
             this.finish();
		}
	}
}
