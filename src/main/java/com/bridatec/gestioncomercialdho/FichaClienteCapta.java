/*
 * Shows one client's record in a two-tab activity, a form tab and an osmdroid map tab, and lets
 * the user save edits to it. onCreate reads the client id from the intent, loads the Cliente
 * through GestorClientes and fills the form and the province and origin spinners. It then builds
 * the map with either a device-location overlay or a fixed default point, plus one marker for the
 * client. Pressing save in onClick reads the form back, turns the spinner texts into ids and
 * passes fourteen strings in a fixed order to GuardarCliente. GuardarCliente sends them, together
 * with the loaded client's other fields, through GestorUsuario.salvaCliente on a background
 * thread. The dialog field links onPreExecute to onPostExecute, and locationOverlay links onCreate
 * to onDestroy.
 */
package com.bridatec.gestioncomercialdho;

import android.app.TabActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.maps.GoogleMap;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Provincia;

import java.util.ArrayList;
import java.util.Map;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class FichaClienteCapta extends TabActivity implements  View.OnClickListener,
ItemizedIconOverlay.OnItemGestureListener<OverlayItem>{
	
	/**
	 * Loaded in onCreate; GuardarCliente takes the id and every field not shown on the form from
	 * this object, so a save resends those values as they were loaded.
	 */
	private Cliente cliente;
    private Spinner estadocliente,tipocentralita,prodMaximoOfrecido,tipotarifa,fijootroop,origen,provincias;
    private TabHost tabHost;
    private Context context;
    private LocationManager locManager;
    private ProgressDialogDHO dialog;
    private GeoPoint locationDefault;
    private GoogleMap mMap;
    private MapView myOpenMapView;
   
    /**
     * Stays 0 when the intent has no "cliente" extra, and in that case the form filling and
     * spinner setup below are skipped.
     */
    private int idcliente;
    /**
     * Inflated once in onCreate and reused by every ToastMessage in the activity and its save
     * task.
     */
    private View layoutToast;
    private Vibrator vibrator;
    private Switch ull,muxfin;
    /**
     * Set only when the GPS provider was enabled at creation; otherwise it stays null.
     */
    private MyLocationOverlay locationOverlay;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        // A window feature has to be requested before setContentView, which is why this comes
        // ahead of the layout.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);	
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));
		
    	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		LayoutInflater inflater = getLayoutInflater();
        layoutToast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.lytLayout));
        
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        setContentView(R.layout.fichaclientecapta);
        context = this;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
		ArrayList<String> entradas;
        ArrayAdapter<String> adapter;

		Bundle b = this.getIntent().getExtras();
		
		// Only an int extra under "cliente" sets the id.
		if(b.containsKey("cliente")){
			idcliente = b.getInt("cliente");
		}
		// Called even when idcliente is 0; what comes back then depends on GestorClientes.
		cliente = GestorClientes.getInstance().getCliente(this,idcliente);
		
		tabHost = getTabHost();
		// Each tab's content is an existing view in the layout, chosen by id; the Mapa tab shows
		// the MapView configured further down.
		setupTab(new TextView(this), "Cliente",R.id.tab1Layout);
		setupTab(new TextView(this), "Mapa",R.id.tab3Layout);
		
		// Recolors on every tab switch so that only the selected tab is highlighted.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				setTabColor(tabHost);
			}
		});
		
        setTabColor(tabHost);
        
                
		provincias = (Spinner) findViewById(R.id.provincia);
		// The form and spinners are filled only for an existing client id.
		if(idcliente > 0){

		TextView tv = (TextView)findViewById(R.id.nif);
		tv.setText(cliente.getNif());
		tv = (TextView) findViewById(R.id.nombre);
		tv.setText(cliente.getNombre());
		tv = (TextView) findViewById(R.id.direccion);
		tv.setText(cliente.getDireccion());		
		// The editable fields get the edittext background and black text; nif, nombre and
		// observaciones keep their layout styling.
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.cp);
		tv.setText(cliente.getCp());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.localidad);
		tv.setText(cliente.getLocalidad());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.observaciones);
		tv.setText(cliente.getObservaciones());
		tv = (TextView) findViewById(R.id.contacto);
		tv.setText(cliente.getContacto());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.telefonocontacto);
		// Filled from getMovil1, the same value as the movil field below, although on save the two
		// fields are read back separately.
		tv.setText(cliente.getMovil1());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.email);
		tv.setText(cliente.getEmail());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.telefono1);
		tv.setText(cliente.getTel1());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.telefono2);
		tv.setText(cliente.getTel2());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.movil);
		tv.setText(cliente.getMovil1());
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		tv = (TextView) findViewById(R.id.movil2);
		tv.setText(cliente.getMovil2());	
		tv.setBackgroundResource(R.layout.edittext);
		tv.setTextColor(Color.BLACK);
		// seleccionado ends as the adapter position of the client's province, and i always equals
		// j. If the client's idprovincia matches the third province, seleccionado is 2. With no
		// match it stays -1 and the spinner keeps its first item.
		int seleccionado = -1;
		int i=0;
		entradas = new ArrayList<String>();
		
		for(int j=0; j< GestorUsuario.getInstance().Provincias.size(); j++){
			Provincia p = GestorUsuario.getInstance().Provincias.get(j);
			entradas.add(p.getNombre());
			if(p.getId() == cliente.getIdprovincia()){
				seleccionado = i;
			}
			i++;
		}

		adapter = new ArrayAdapter<String>(this,R.layout.spinner_view, entradas);
		provincias = (Spinner) findViewById(R.id.provincia);
		provincias.setAdapter(adapter);
		
		if(seleccionado != -1){
			provincias.setSelection(seleccionado);
		}
		
		entradas = new ArrayList<String>();
		seleccionado = -1;
		i=0;
		// The entries follow the map's iteration order, and i counts in that same order, so
		// setSelection lands on the client's origin.
		for (Map.Entry<Integer, String> mapEntry : GestorUsuario.getInstance().OrigenCliente.entrySet())
		{
			entradas.add(mapEntry.getValue());
			if(mapEntry.getKey().intValue() == cliente.getIdOrigen()){
				seleccionado = i;
			}
			i++;
		} 
		
		adapter = new ArrayAdapter<String>(this,R.layout.spinner_view, entradas);
		origen = (Spinner) findViewById(R.id.origen);
		origen.setAdapter(adapter);
		
		if(seleccionado != -1){
			origen.setSelection(seleccionado);
		}
		
		}
				
		// Both buttons share onClick, which tells them apart by view id.
		Button boton = (Button)findViewById(R.id.botonguardar1);
		boton.setBackgroundResource(R.drawable.click_button);
		boton.setOnClickListener(this);
		
		boton = (Button)findViewById(R.id.botonCancelar1);
		boton.setBackgroundResource(R.drawable.click_button);
		boton.setOnClickListener(this);
		
		
		  //Map/////
		  
		  locationDefault = new GeoPoint(40437827 , -3679536);
		  // This is the view registered above as the Mapa tab's content.
		  myOpenMapView = (MapView)findViewById(R.id.tab3Layout);
		  myOpenMapView.setBuiltInZoomControls(true);
		  
		  final IMapController myMapController = myOpenMapView.getController();
		  // Starts at zoom 9; without GPS it zooms out to 6 and centers on locationDefault.
		  myMapController.setZoom(9);
		  
		  myOpenMapView.setMultiTouchControls(true);
			
				// This checks only whether the GPS provider is enabled, not whether a fix is
				// available.
				if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					new ToastMessage(context, layoutToast, "Sin señal GPS")
					.toastErrorLong().show();
					
					myMapController.setZoom(6);
					myMapController.animateTo(locationDefault);
				}
				else{
							
					// The overlay follows the user's position, and runOnFirstFix centers the map
					// once the first fix arrives. The instance is kept in locationOverlay so that
					// onDestroy can stop it.
					final MyLocationOverlay myLocationoverlay = new MyLocationOverlay(this,myOpenMapView);
					locationOverlay = myLocationoverlay;
					myLocationoverlay.enableMyLocation();
					myLocationoverlay.enableFollowLocation();
					myLocationoverlay.setDrawAccuracyEnabled(true);
					
					myLocationoverlay.runOnFirstFix(new Runnable() 
					{    
						public void run() 
						{    
							myMapController.animateTo(myLocationoverlay.getMyLocation());
						}    
					});  
					
					myOpenMapView.getOverlays().add(myLocationoverlay);
				}
		  
		 	  // add the OverlayItem to an ArrayList
		 	 Drawable newMarker = getResources().getDrawable(R.drawable.orange_marker_black_border);
		 	 ArrayList<OverlayItem> anotherOverlayItemArray;
		 	 anotherOverlayItemArray = new ArrayList<OverlayItem>();
		 	 GestorClientes.getInstance().getClientes(this,-180,180,-180,180);
		 		    
		 		OverlayItem newMyLocationItem;
		 	   	// Adds a single marker for the loaded client, titled with its name and with
		 	   	// "Codigo " plus its id as the snippet, at the client's stored coordinates.
		 	   	newMyLocationItem = new OverlayItem(cliente.getNombre(), "Codigo "+cliente.getId(),new GeoPoint(cliente.getLatitud(), cliente.getLongitud())); 
				newMyLocationItem.setMarker(newMarker);
				anotherOverlayItemArray.add(newMyLocationItem);


						 		    
			 			// The activity acts as the gesture listener, and both of its callbacks
			 			// return false.
			 			ItemizedOverlayWithFocus<OverlayItem> anotherItemizedIconOverlay = 
		             	      			new ItemizedOverlayWithFocus<OverlayItem>(this,
		             	               		anotherOverlayItemArray, this);
			 			
		                      // Tapping the marker focuses it, so the overlay shows its title and
		                      // snippet.
		                      anotherItemizedIconOverlay.setFocusItemsOnTap(true);
		                      myOpenMapView.getOverlays().add(anotherItemizedIconOverlay);
					 
	}
	
	/**
	 * Paints every tab grey first and then the current one orange; the later call overwrites the
	 * grey on the selected tab, so the order matters.
	 */
	public void setTabColor(TabHost tabhost) {
		
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
		{
			tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xFF848484));
		}
		
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xFFFBAE10));
	}	
	

	/**
	 * The indicator is built by createTabView with the tag as its label, and the tag also
	 * identifies the tab in the TabHost.
	 */
	private void setupTab(final View view, final String tag, int _id) {
		
		View tabview = createTabView(tabHost.getContext(), tag);
		TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(_id);
		tabHost.addTab(setContent);
	}

	/**
	 * Inflates tabs_bg without a parent and writes the label into its tabsText view.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Every click vibrates for 30 ms, including saves that fail validation below.
		vibrator.vibrate(30);
        if (view.getId() == R.id.botonCancelar1){
        	finish();
        }else if(view.getId() == R.id.botonguardar1){	        	
        	// nif is read through a TextView cast and the other fields through EditText casts.
        	// Nombre is not read back, so salvaCliente gets nif and the editable fields only.
        	TextView tv = (TextView)findViewById(R.id.nif);
        	String nif = tv.getText().toString();
    		EditText et = (EditText)findViewById(R.id.direccion);
    		String direccion = et.getText().toString();
    		
    		et = (EditText)findViewById(R.id.cp);
    		String cp = et.getText().toString();
    		et = (EditText)findViewById(R.id.localidad);
    		String localidad = et.getText().toString();
    		
    		et = (EditText)findViewById(R.id.contacto);
    		String contacto = et.getText().toString();
    		et = (EditText)findViewById(R.id.telefonocontacto);
    		String telefonocontacto = et.getText().toString();
    		
    		et = (EditText)findViewById(R.id.telefono1);
    		String telefono = et.getText().toString();
    		et = (EditText)findViewById(R.id.telefono2);
    		String telefono2 = et.getText().toString();
    		et = (EditText)findViewById(R.id.movil);
    		String movil = et.getText().toString();
    		et = (EditText)findViewById(R.id.movil2);
    		String movil2 = et.getText().toString();
    		
    		et = (EditText)findViewById(R.id.email);
    		String email = et.getText().toString();
    		et = (EditText)findViewById(R.id.observaciones);
    		String obs = et.getText().toString();
    		int provincia = 0;
	        // Position 0 counts as no province and stops the save with a toast. Otherwise the
	        // selected text is matched by name against the province list to find its id. If two
	        // provinces share a name, the last one in the list wins.
	        if(provincias.getSelectedItemPosition() > 0){
	        	
				for(int i=0; i< GestorUsuario.getInstance().Provincias.size(); i++){
					Provincia p = GestorUsuario.getInstance().Provincias.get(i);
					if(provincias.getSelectedItem().equals(p.getNombre())){
					  provincia = p.getId();
					}
				}
	        }else{
	        	new ToastMessage(this, layoutToast, "Debe seleccionar una provincia").toastErrorLong()
        		 .show();
	        	return;
	        }
	        
	        int origen = 0;
    		Spinner origenc = (Spinner)findViewById(R.id.origen);
    		// Handled like the province: position 0 aborts the save, and otherwise the selected
    		// text is matched against the map's values to recover its key.
    		if(origenc.getSelectedItemPosition() != 0){
    			
    			for (Map.Entry<Integer, String> mapEntry : GestorUsuario.getInstance().OrigenCliente.entrySet())
    			{
    				if(origenc.getSelectedItem().equals(mapEntry.getValue())){
    					  origen = mapEntry.getKey();
    					}
    			} 
    		}else{
	        	new ToastMessage(this, layoutToast, "Debe seleccionar un origen").toastErrorLong()
		    		 .show();
	        	return;
	        }
        	
			
			// GuardarCliente reads these by index 0 to 13, so the order must not change. Index 4
			// (provincia) and index 12 (origen) are parsed back to int.
			new GuardarCliente().execute(nif, direccion, cp, localidad,
					Integer.toString(provincia), contacto,
					telefonocontacto, telefono, telefono2, movil, movil2,
					email,Integer.toString(origen),obs);
        	     	
        	
        }
	}
	
	/**
	 * Runs the save off the UI thread: a progress dialog before, the salvaCliente call in the
	 * background, and a toast with either finish or stay afterwards.
	 */
	public class GuardarCliente extends AsyncTask<String, Float, String[]> {
	    @Override
	    protected void onPreExecute() {
	    	// Kept in the activity field so that onPostExecute can close the same dialog.
	    	dialog = new ProgressDialogDHO("Guardando Cliente...",FichaClienteCapta.this);
	    }

	    @Override
	    protected String[] doInBackground(String... datClient) {
	    	
	    	// Slot 0 holds "ok" or an error message; slot 1 holds the success text and is set only
	    	// when slot 0 is "ok".
	    	String[] respuestas = new String[2];
	    	
	    	// When the device is offline, no call is made and only the network error is returned.
	    	if(GestorUsuario.getInstance().isOnline(context)){
	    	// After the form values, the remaining arguments come from the loaded client.
	    	// fibra_neba becomes 1 only when it equals "1", and 0 otherwise.
	    	respuestas[0] = GestorUsuario.getInstance().salvaCliente(cliente.getId(), datClient[0],
	    			datClient[1], datClient[2],
					datClient[3], Integer.parseInt(datClient[4]), datClient[5], datClient[6], datClient[7],
					datClient[8], datClient[9], datClient[10], datClient[11], Integer.parseInt(datClient[12]),
					context, datClient[13], cliente.getFibra_orange(), "1".equals(cliente.getFibra_neba())?1:0, cliente.getUll(),
					cliente.getF4g(), cliente.getId_sector(), cliente.getNum_empleados(),
					cliente.getNum_empleados_movilidad(), cliente.getNum_lineas(), cliente.getNum_lineas_datos(),
					cliente.getNum_lineas_roaming(), cliente.getUso_apps() , cliente.getNombre_apps() ,
					cliente.getNum_lineas_fijo(),cliente.getNum_extensiones(),cliente.getOficina_vodafone(),
					cliente.getMultisede(),cliente.getCentralita(),cliente.getIdTipoCentralita(),
					cliente.getPermencia(),cliente.getFechafinpermanencia_fijo(),cliente.getFechafinpermanencia_movil(),cliente.getId_operador_fijo(),cliente.getId_operador_movil());
	    	
	    	
	    	// Any reply other than "ok" is replaced by a generic message, so the server's own text
	    	// is never shown.
	    	if(respuestas[0].equals("ok")){
	    		respuestas[1] = "Cliente guardado correctamente";
	    	}else{
	    		respuestas[0] = "Error enviando información";
	    	}
	    }else{
	    		respuestas[0] = "Fallo en la conexión de red. Compruebe su conexión";
	    	}
	    	
	        return respuestas;
	    }
	    
	    @Override
	    protected void onPostExecute(String[] resp) {
	    	try {
				// Any error while closing the dialog is ignored, so the result toast still
				// appears.
				dialog.finalizar();
			} catch (Exception e) {
				
			}
	    	// On success the activity shows a short toast and closes; on failure the form stays
	    	// open with a long error toast.
	    	if(resp[0].equals("ok")){
	    	 
	    	new ToastMessage(FichaClienteCapta.this.context, layoutToast, resp[1])
        	.toastOkShort().show();
        	 finish();
	    	}else{
	    		new ToastMessage(FichaClienteCapta.this.context, layoutToast, resp[0])
	        	.toastErrorLong().show();
	    	}
	    }

	 }
	
	@Override
	public boolean onItemLongPress(int arg0, OverlayItem arg1) {
	    return false;
	}

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		
		return false;
	}
	
	
	@Override
	public void onDestroy() {
		
		// Clears the map's tile cache and stops the location overlay before the activity is torn
		// down.
		myOpenMapView.getTileProvider().clearTileCache();	
		// Null when GPS was off at creation, because the overlay is created only in that branch.
		if(locationOverlay != null){
			locationOverlay.disableFollowLocation();
			locationOverlay.disableMyLocation();
		}
		super.onDestroy();
	}
}
