/*
 * Shows a form built from a template chosen by the intent extras, with one view per template
 * field, an orange separator after each, and Save and Cancel buttons. Location comes from the
 * network and GPS providers and is kept with a millisecond timestamp. Saving checks required
 * fields, takes a name from the key fields, stores the values keyed by field id, and can change a
 * parent record's state before two update broadcasts. The static callback holds the field view
 * waiting for a date, time, photo, client or signature result. The dialog listeners and
 * onActivityResult write to that view and then clear it.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.camposformularios.CampoCliente;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFecha;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFechaHora;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFirma;
import com.bridatec.gestioncomercialdho.camposformularios.CampoFoto;
import com.bridatec.gestioncomercialdho.camposformularios.CampoHora;
import com.bridatec.gestioncomercialdho.camposformularios.CampoValor;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormulario;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

import java.util.Calendar;
import java.util.Hashtable;

public class FillPlantilla extends Activity implements View.OnClickListener, LocationListener{
	/**
	 * Request codes compared with requestCode in onActivityResult; the three values are distinct,
	 * so each result is routed to exactly one branch.
	 */
	private final static int IMAGE_CAPTURE_RETURN=1;
	private final static int CLIENTE_RETURN=5;
	private final static int FIRMA_RETURN=3;
	private PlantillaFormulario plantilla;
	private LocationManager lm;
	private double latitud;
	private double longitud;
	/**
	 * Time in milliseconds of the current location fix. It starts at creation time, is refreshed
	 * by onLocationChanged and is saved with the form.
	 */
	private long posicion=System.currentTimeMillis();
	/**
	 * Static, so it survives the activity being recreated. If its tag is an Integer field id,
	 * onCreate points it at the newly built view for that field, so a late result reaches the
	 * visible view.
	 */
	public static View callback=null;
	/**
	 * Zero means none; the parent's state is changed only when both this and idestado are
	 * positive.
	 */
	private int idpadre=0;
	private int idestado=0;
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		//Sacar la posicion GPS
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		// With neither provider enabled, no updates are requested and the coordinates stay 0
		// unless restored from saved state.
		boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	     
		 // getting network status
	    boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    if (!isGPSEnabled && !isNetworkEnabled) {
	    	
	    } else {
	      Location location=null;
	      // if Network Enabled get lat/long using Network Services
	      if (isNetworkEnabled) {
	            // Updates arrive at most every 5000 ms or 10 m; the last known network fix seeds
	            // the coordinates straight away.
	            lm.requestLocationUpdates(
	            		LocationManager.NETWORK_PROVIDER, 5000, 10, this);
	            Log.d("Network", "Network");
	            if (lm != null) {
	            	location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            	if(location!=null){
	            		latitud = location.getLatitude();
	            		longitud = location.getLongitude();
	            	}
	            }
	      }
	     
	                // if GPS Enabled get lat/long using GPS Services
	      if (isGPSEnabled && location==null) {
	               // GPS is registered only when no network fix was obtained, either because the
	               // network provider is off or because it had no last known location.
	               lm.requestLocationUpdates(
	                            LocationManager.GPS_PROVIDER, 5000, 10, this);
	                Log.d("GPS Enabled", "GPS Enabled");
	                if (lm != null) {
	                	location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                	if(location!=null){
	                		latitud = location.getLatitude();
	                		longitud = location.getLongitude();
	                	}
	                }
	       
	      }
	    }
		
		// idpadre and idestado are optional. The template is loaded only when id_plantilla is
		// positive, and the setup below reads it.
		Bundle ext=this.getIntent().getExtras();
		//si traigo la cabecera padre para generar el formuario con esa referencia
		if(ext.containsKey("idpadre")){
			idpadre=ext.getInt("idpadre",0);
		}
		if(ext.containsKey("idestado")){
			idestado=ext.getInt("idestado", 0);
		}
		//Si tengo que traerme la plantilla por el id
		if(ext.getInt("id_plantilla",0)>0)plantilla=GestorFormularios.getInstance().getPlantillaById(ext.getInt("id_plantilla"),this);
		
		//Montando los items de la interfaz
		this.setContentView(R.layout.fillplantilla);
		TextView titulo = (TextView)this.findViewById(R.id.titulo);
		titulo.setTextColor(Color.BLACK);
		titulo.setText(plantilla.getNombre());
		titulo.setTextSize(25);
		LinearLayout cuerpo = (LinearLayout)this.findViewById(R.id.cuerpo);
		cuerpo.setBackgroundColor(Color.WHITE);
		PlantillaFormularioCampo[] campos = GestorFormularios.getInstance().getCamposFromIdPlantilla(plantilla.getId(), this);
		View temp;
		// Each field builds its own view. A value saved under the field id as a string key is put
		// back through CampoValor.
		for(int i=0;i<campos.length;i++){
			temp=campos[i].getView(this);
			if(icicle!=null && icicle.getString(String.valueOf(campos[i].getId()))!=null){
				((CampoValor) temp).setValor(icicle.getString(String.valueOf(campos[i].getId())));
			}
			if(callback!=null && callback.getTag() instanceof Integer && ((Integer)callback.getTag()).intValue()==campos[i].getId()){
				callback=temp;
			}
			// A null field view is skipped, but its 2 px separator is still added.
			if(temp!=null)cuerpo.addView(temp);
			View separador= new View(this);
			separador.setBackgroundColor(Color.rgb(255,102,0));
			RelativeLayout.LayoutParams rel_btn  = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
			rel_btn.height=2;
			separador.setLayoutParams(rel_btn);
			cuerpo.addView(separador);
		}
		
		//Añado los botones
		LinearLayout lybotones = new LinearLayout(this);
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 17 is Gravity.CENTER, which is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL (1).
		lybotones.setGravity(17);
		lybotones.setOrientation(LinearLayout.HORIZONTAL);
		ly.setMargins(20, 20, 20, 20);
		lybotones.setLayoutParams(ly);
		cuerpo.addView(lybotones);
		
		// Weight 1 on both buttons makes them share the row's width equally.
		LinearLayout.LayoutParams bnuevos = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		bnuevos.setMargins(20, 20, 20, 20);
		
		//AÑADIMOS LOS BOTONES DE GUARDAR Y SALIR SIN GUARDAR!
		Button nuevo = new Button(this);
		nuevo.setText("Guardar");
		// Ids 101 and 102 are what onClick uses to tell Save from Cancel.
		nuevo.setId(101);
		nuevo.setTextColor(Color.WHITE);
		nuevo.setLayoutParams(bnuevos);
		nuevo.setOnClickListener(this);
		nuevo.setGravity(17);
		nuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.miboton));
		//Segundo botón de salir sin guardar
		Button nuevo2 = new Button(this);
		nuevo2.setId(102);
		nuevo2.setLayoutParams(bnuevos);
		nuevo2.setTextColor(Color.WHITE);
		nuevo2.setGravity(17);
		nuevo2.setPadding(10, 10, 10, 10);
		nuevo2.setOnClickListener(this);
		nuevo2.setText("Cancelar");
		nuevo2.setBackgroundDrawable(getResources().getDrawable(R.drawable.miboton));
		
		lybotones.addView(nuevo);
		lybotones.addView(nuevo2);

		// Restored coordinates and timestamp replace any taken from the last known location above.
		if(icicle!=null){
			latitud=icicle.getDouble("latitud");
			longitud=icicle.getDouble("longitud");
			posicion=icicle.getLong("posicion");
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	//dejamos de escuchar las actualizaciones GPS
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the provider callbacks registered in onCreate once the activity is gone.
		if(lm!=null)	lm.removeUpdates(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only direct children of cuerpo that are CampoValor are stored. The key is the field id
		// as a string, the same key onCreate reads back.
		LinearLayout cuerpo = (LinearLayout)this.findViewById(R.id.cuerpo);
		Hashtable<Integer,String> valores = new Hashtable<Integer,String>();
		View v;
		CampoValor cv;
		for(int i=0;i<cuerpo.getChildCount();i++){
			v = cuerpo.getChildAt(i);
			if(v instanceof CampoValor){
				cv = (CampoValor)v;
				outState.putString(cv.getCampo().getId()+"", cv.getValor());
				Log.w("onSaveInstanceState","pongo en el campo "+cv.getCampo().getId()+" el valor "+cv.getValor());
			}
		}
		outState.putDouble("latitud", latitud);
		outState.putDouble("longitud", longitud);
		outState.putLong("posicion", posicion);
	}
	@Override
	public void onClick(View view) {
		// Cancel asks for confirmation; only "Si" finishes, and nothing is stored.
		if(view.getId()==102){//Aqui me han dado al botón de salir sin guardar
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Seguro que desea salir?")
			       .setCancelable(false)
			       .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   finish();
			                dialog.cancel();
			           }
			       })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}else if(view.getId()==101){
		
		LinearLayout cuerpo = (LinearLayout)this.findViewById(R.id.cuerpo);
		Hashtable<Integer,String> valores = new Hashtable<Integer,String>();
		View v;
		CampoValor cv;
		PlantillaFormularioCampo c;
		String nombre="";
		// Fields are checked top to bottom, so the toast names the topmost required field left
		// empty, and nothing is saved or broadcast.
		for(int i=0;i<cuerpo.getChildCount();i++){
			v = cuerpo.getChildAt(i);
			if(v instanceof CampoValor){
				cv = (CampoValor)v;
				c = cv.getCampo();
				if(c.getObligatorio()>0 && cv.getValor().length()==0){
					Toast.makeText(this, "Debe rellenar el campo "+c.getEtiqueta(), Toast.LENGTH_SHORT).show();
					return;
				}
				// When several key fields exist, the last one wins as the form name. A CLIENTE
				// value is parsed as an int client id, and the name becomes "nif/nombre", for
				// example "X123/Ana". An empty CLIENTE value leaves the name as it is.
				if(c.getClave()>0){
					if(c.getIdtipo()==PlantillaFormularioCampo.CLIENTE){
						Cliente cli = cv.getValor().length()>0 ? GestorClientes.getInstance().getCliente(this, Integer.parseInt(cv.getValor())) : null;
						if(cli!=null)nombre=cli.getNif()+'/'+cli.getNombre();
					}else{
						nombre= cv.getValor();
					}
				}
				// Values are keyed by field id, so a repeated id keeps only its last value.
				valores.put(new Integer(c.getId()), cv.getValor());
			}
		}
		//Tengo que cambiar el estado del padre cuando guarde los datos
		if(idpadre>0 && idestado>0){
			GestorFormularios.getInstance().cambiarEstado(idpadre, idestado, this);
		}
		//guardar
		GestorFormularios.getInstance().creaFormulario(plantilla.getId(), valores, nombre, idpadre, latitud, longitud, posicion, this);
		//aviso con "com.bridatec.midho.update"
		Intent intent = new Intent();
        // Both update broadcasts are sent before the activity finishes.
        intent.setAction("com.bridatec.midho.update");
        this.sendBroadcast(intent);
        //y aviso para que se actualicen las ordenes
        Intent intent2 = new Intent();
        intent2.setAction("com.bridatec.midho.updateordenes");
        this.sendBroadcast(intent2);
		this.finish();
	}
	}
	
	/**
	 * Id 0 gives a date picker and id 1 a 12-hour time picker, both preset to now; any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog= null;
	    final Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        
	    switch(id) {
	    case 0:
	    	dialog = new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cday);
	        break;
	    case 1:
	    	dialog = new TimePickerDialog(this, mTimeSetListener,mHour, mMinute, false);
	    }
	    return dialog;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener(){
            // monthOfYear is zero-based, so March arrives as 2 and is passed as 3. Clearing
            // callback means a later dialog result does nothing until a field sets it again.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	if(callback!=null && callback instanceof CampoFecha){
            		((CampoFecha)callback).setFecha(dayOfMonth, monthOfYear+1, year);
            		callback=null;
            	}else if(callback!=null && callback instanceof CampoFechaHora){
            		((CampoFechaHora)callback).setFecha(dayOfMonth, monthOfYear+1, year);
            		callback=null;
            	}
            }
        };
	
        private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // A CampoFechaHora gets its date and its time from separate dialogs, each clearing
                // callback after it delivers.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                	if(callback!=null && callback instanceof CampoHora){
                		((CampoHora)callback).setHora(hourOfDay, minute);
                		callback=null;
                	}else if(callback!=null && callback instanceof CampoFechaHora){
                		((CampoFechaHora)callback).setHora(hourOfDay, minute);
                		callback=null;
                	}
                }
            };
            
          //Para llamadas a otras clases capturando respuestas
            
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A photo result is handled only on RESULT_OK, and callback is left set. A client
                // result sets a positive _id as the field's string value and clears callback
                // whatever the result code. A signature is set only on RESULT_OK when callback is
                // a CampoFirma.
                if (requestCode == IMAGE_CAPTURE_RETURN && resultCode == Activity.RESULT_OK) {
                	//Tengo que llamar al metodo para cambiar la imagen
                	((CampoFoto)this.callback).leerImagen();
                } else if(requestCode == CLIENTE_RETURN){
            		if(resultCode == RESULT_OK){
            			int _id = data.getIntExtra("_id", 0);
            			if(_id>0){
            				((CampoCliente)this.callback).setValor(String.valueOf(_id));
            			}
            		}
            		this.callback=null;
                } else if(requestCode == FIRMA_RETURN){
            		if(resultCode == RESULT_OK){
            			String urlfirma=data.getStringExtra("firma");
            			if(this.callback!=null && this.callback instanceof CampoFirma){
            				((CampoFirma)this.callback).setFirma(urlfirma);
            				this.callback=null;
            			}
            		}
                } 
        }
            
		@Override
		public void onLocationChanged(Location location) {
			// Each fix replaces the coordinates and stamps them with the current time, so a saved
			// form records when its position was taken.
			latitud = location.getLatitude();
			longitud = location.getLongitude();
			posicion = System.currentTimeMillis();
		}
		/**
		 * Provider changes are ignored; the coordinates keep their last value.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
}
