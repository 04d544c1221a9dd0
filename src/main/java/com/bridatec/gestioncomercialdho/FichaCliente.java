/*
 * Shows and edits one client's record in a three-tab screen: a contact tab, an osmdroid map tab
 * with a marker for the client, and a loyalty ("Fide.") tab. onCreate loads the client by the id
 * passed in the intent extras. It fills text fields, switches and spinners from that client and
 * from the lookup tables held by the GestorUsuario singleton, then builds the map overlays. The
 * save and cancel buttons all route through onClick, which reads the widgets back, turns spinner
 * labels into ids and starts GuardarCliente or GuardarFide. Each task posts to the server off the
 * UI thread and closes the activity on success, sharing the cliente, dialog and layoutToast fields
 * with the activity.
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
import java.util.Iterator;
import java.util.Map;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Handles its own button clicks and the item gestures of the client marker overlay; both gesture
 * callbacks return false.
 */
public class FichaCliente extends TabActivity implements View.OnClickListener, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
	private Context context;
	/**
	 * Assigned in onCreate only when idcliente > 0, and all of them except provincias only when
	 * the client's tipo is also 1; otherwise they stay null.
	 */
	private Spinner tipocentralita,tipotarifa,provincias,fijootroop,estadocliente, prodMaximoOfrecido,opfijo,tipoacceso;
	private TabHost tabHost;
	private MapView myOpenMapView;
	private LocationManager locManager;
	private GoogleMap mMap;
	/**
	 * Fallback map centre, used only when the GPS provider is disabled.
	 */
	private GeoPoint locationDefault;
	/**
	 * Inflated once and handed to every ToastMessage this activity shows, including those from the
	 * background tasks.
	 */
	private View layoutToast;
	/**
	 * Read from the "cliente" extra; stays 0 when the extra is missing, which skips all field
	 * filling in onCreate.
	 */
	private int idcliente;
	/**
	 * Loaded once in onCreate; GuardarCliente sends its id and many of its stored fields unchanged
	 * alongside the edited ones.
	 */
	private Cliente cliente;
	/**
	 * Read by GuardarFide when saving; set only for clients whose tipo is 1.
	 */
	private Switch ull,muxfin;
	/**
	 * Shared by both save tasks: each onPreExecute replaces it and the matching onPostExecute
	 * closes it, so only the most recently started task's dialog is held.
	 */
	private ProgressDialogDHO dialog;
	private Vibrator vibrator;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState); 
      // Window features must be requested before content is set, so this has to stay ahead of
      // setContentView below.
      getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	  getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));
      BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");
		
	  LayoutInflater inflater = getLayoutInflater();
	  // The inflated view is kept in a field so every later toast reuses the same custom layout.
	  layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout)); 
	  locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      setContentView(R.layout.fichacliente);
      context = this;
      vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
      
      Bundle b = getIntent().getExtras();
      // When the key is absent idcliente keeps its default 0, so the block guarded by idcliente >
      // 0 is skipped.
      if (b.containsKey("cliente")){
      	idcliente = b.getInt("cliente");
      } 
      
      // Called with whatever idcliente holds after the extras check, including 0.
      cliente = GestorClientes.getInstance().getCliente(this, idcliente);
      
      /** TabHost will have Tabs */
      tabHost = getTabHost();

      /** TabSpec used to create a new tab. 
          By using TabSpec only we can able to setContent to the tab. 
          By using TabSpec setIndicator() we can set name to tab. */
      
      setupTab(new TextView(this), "Cliente",R.id.tab1Layout);
      // Tabs are added in this order, so tab index 1 shows the map view (tab3Layout) and index 2
      // the loyalty layout (tab2Layout).
      setupTab(new TextView(this), "Mapa",R.id.tab3Layout);
      setupTab(new TextView(this), "Fide.",R.id.tab2Layout);
      
      // Repaints every tab indicator on each switch so only the current tab carries the selected
      // colour.
      tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
    	    @Override
    	    public void onTabChanged(String tabId) { 
    	        setTabColor(tabHost);
    	    }
    	});
      // Run once here because the listener fires only on later changes; without it the first tab
      // would start with the default indicator background.
      setTabColor(tabHost);
      
      // Only an existing client gets its fields filled; the province spinner below is also built
      // only inside this branch.
      if (idcliente > 0) {
          TextView tv = (TextView)findViewById(R.id.nif);
          tv.setText(cliente.getNif());
          tv = (TextView)findViewById(R.id.nombre);
          tv.setText(cliente.getNombre());
          tv = (TextView)findViewById(R.id.direccion);
          tv.setText(cliente.getDireccion());
          // The editable-style background and black text are applied to the input fields, while
          // nif, nombre and observaciones keep their layout styling.
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.cp);
          tv.setText(cliente.getCp());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.localidad);
          tv.setText(cliente.getLocalidad());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.observaciones);
          tv.setText(cliente.getObservaciones());
          tv = (TextView)findViewById(R.id.contacto);
          tv.setText(cliente.getContacto());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.telefonocontacto);
          tv.setText(cliente.getMovil1());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.email);
          tv.setText(cliente.getEmail());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.telefono1);
          tv.setText(cliente.getTel1());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.telefono2);
          tv.setText(cliente.getTel2());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.movil);
          tv.setText(cliente.getMovil1());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          tv = (TextView)findViewById(R.id.movil2);
          tv.setText(cliente.getMovil2());
          tv.setBackgroundResource(R.layout.edittext);
          tv.setTextColor(Color.BLACK);
          
          // Only clients with tipo 1 get the loyalty widgets and their spinners filled; for other
          // clients those fields stay null and the second save button does nothing.
          if (cliente.getTipo() == 1) {
	          tv = (TextView)findViewById(R.id.puntos);
	          tv.setText(""+cliente.getPuntos());
	          tv = (TextView)findViewById(R.id.gestor);
	          tv.setText(cliente.getGestor());
	          tv = (TextView)findViewById(R.id.lineas);
	          tv.setText(""+cliente.getLineas()); 
	          tv = (TextView)findViewById(R.id.lineasactivas);
	          tv.setText(""+cliente.getLactivas());
	          tv = (TextView)findViewById(R.id.lineassuspendidas);
	          tv.setText(""+cliente.getLsuspendidas()); 
	          tv = (TextView)findViewById(R.id.lineasfijas);
	          tv.setText(""+cliente.getLfijas()); 
	          tv = (TextView)findViewById(R.id.lineasbaja);
	          tv.setText(""+cliente.getLbaja()); 
	          tv = (TextView)findViewById(R.id.fechacartera);
	          tv.setText(cliente.getIncorporacionCartera());
	          tv = (TextView)findViewById(R.id.fechaorange);
	          tv.setText(cliente.getFechaaltaOrange());
	          ull = (Switch)findViewById(R.id.ull);
	          // The client stores these flags as ints, and only the value 1 turns the switch on.
	          ull.setChecked(cliente.getUll() == 1);
	          ull.setTextOn("SI");
	          ull.setTextOff("NO");
	          muxfin = (Switch)findViewById(R.id.muxfin);
	          muxfin.setChecked(cliente.getMuxfin() == 1);
	          muxfin.setTextOn("SI");
	          muxfin.setTextOff("NO");
	          
	          // Each lookup spinner is built the same way: the map's labels are listed in its
	          // iteration order, and the index of the entry whose key equals the client's stored
	          // id is remembered. For example, entries {3:"A", 7:"B"} with a client value of 7
	          // give the list ["A","B"] and a selection of 1.
	          ArrayList<String> entradasopfijo = new ArrayList<String>();
	          int seleccionadoopfijo = -1;
	  		  int indice = 0;
	  		  Iterator<?> iteratoropfijo = GestorUsuario.getInstance().OpFijo.entrySet().iterator();

	  	      while (iteratoropfijo.hasNext()) {
		        Map.Entry mapEntry = (Map.Entry) iteratoropfijo.next();
		        entradasopfijo.add((String)mapEntry.getValue());
		        // The Object key is cast to int (unboxed from Integer) so it can be compared with
		        // the client's int field.
		        if ((int)mapEntry.getKey() == cliente.getOpfijo())
		        	seleccionadoopfijo = indice;
		        indice++;
		      }
	  				
	  		      ArrayAdapter<String> adapteropfijo = new ArrayAdapter<String>(this, R.layout.spinner_view, entradasopfijo);
	  		      opfijo = (Spinner)findViewById(R.id.opfijo);
	  		      opfijo.setAdapter(adapteropfijo);
	  		      // With no matching key the index stays -1 and the spinner keeps its first item,
	  		      // which the save checks treat as "nothing chosen".
	  		      if (seleccionadoopfijo != -1)
	  		    	  opfijo.setSelection(seleccionadoopfijo);
	  		      
	  		    // Same label list and index search, using TipoAcceso against the client's
	  		    // tipoacceso.
	  		    ArrayList<String> entradastipoacceso = new ArrayList<String>();
		          int seleccionadotipoacceso = -1;
		  		  int indicetipoacceso = 0;
		  		  Iterator<?> iteratortipoacceso = GestorUsuario.getInstance().TipoAcceso.entrySet().iterator();

		  	      while (iteratortipoacceso.hasNext()) {
			        Map.Entry mapEntry = (Map.Entry) iteratortipoacceso.next();
			        entradastipoacceso.add((String)mapEntry.getValue());
			        if ((int)mapEntry.getKey() == cliente.getTipoacceso())
			        	seleccionadotipoacceso = indicetipoacceso;
			        indicetipoacceso++;
			      }
		  				
		  		      ArrayAdapter<String> adaptertipoacceso = new ArrayAdapter<String>(this, R.layout.spinner_view, entradastipoacceso);
		  		      tipoacceso = (Spinner)findViewById(R.id.tipoacceso);
		  		      tipoacceso.setAdapter(adaptertipoacceso);
		  		      if (seleccionadotipoacceso != -1)
		  		    	  tipoacceso.setSelection(seleccionadotipoacceso);
	          
	          // Same pattern for ProductoMaximoOfrecido against the client's idProductoMaximo;
	          // this spinner being non-null is what enables the loyalty save.
	          ArrayList<String> entradas = new ArrayList<String>();
	          int seleccionado = -1;
	  		  int indice2 = 0;
	  		  Iterator<?> iterator = GestorUsuario.getInstance().ProductoMaximoOfrecido.entrySet().iterator();
	
	  	      while (iterator.hasNext()) {
		        Map.Entry mapEntry = (Map.Entry) iterator.next();
		        entradas.add((String)mapEntry.getValue());
		        if ((int)mapEntry.getKey() == cliente.getIdProductoMaximo())
		        	seleccionado = indice2;
		        indice2++;
		      }
	  				
	  		      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas);
	  		      prodMaximoOfrecido = (Spinner)findViewById(R.id.spinProdMaximoOfrecido);
	  		      prodMaximoOfrecido.setAdapter(adapter);
	  		      if (seleccionado != -1)
	  		    	  prodMaximoOfrecido.setSelection(seleccionado);
	    				  
	          
	          // Same pattern for TipoTarifa against idTipoTarifa.
	          ArrayList<String> entradas2 = new ArrayList<String>();
	          int seleccionado2 = -1;
	  		  int indice3 = 0;
	  		  Iterator<?> iterator2 = GestorUsuario.getInstance().TipoTarifa.entrySet().iterator();

	  	      while (iterator2.hasNext()) {
		        Map.Entry mapEntry = (Map.Entry) iterator2.next();
		        entradas2.add((String)mapEntry.getValue());
		        if ((int)mapEntry.getKey() == cliente.getIdTipoTarifa())
		        	seleccionado2 = indice3;
		        indice3++;
		      }
	  				
	  		      ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas2);
	  		      tipotarifa = (Spinner)findViewById(R.id.tipotarifa);
	  		      tipotarifa.setAdapter(adapter2);
	  		      if (seleccionado2 != -1)
	  		    	  tipotarifa.setSelection(seleccionado2);
	    		
	          // Same pattern for TipoCentralita against idTipoCentralita.
	          ArrayList<String> entradas3 = new ArrayList<String>();
	          int seleccionado3 = -1;
	  		  int indice4 = 0;
	  		  Iterator<?> iterator3 = GestorUsuario.getInstance().TipoCentralita.entrySet().iterator();
	
	  	      while (iterator3.hasNext()) {
		        Map.Entry mapEntry = (Map.Entry) iterator3.next();
		        entradas3.add((String)mapEntry.getValue());
		        if ((int)mapEntry.getKey() == cliente.getIdTipoCentralita())
		        	seleccionado3 = indice4;
		        indice4++;
		      }
	  				
	  		    ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas3);
	  		    tipocentralita = (Spinner)findViewById(R.id.tipocentralita);
	  		    tipocentralita.setAdapter(adapter3);
	  		    if (seleccionado3 != -1)
	  		    tipocentralita.setSelection(seleccionado3);
	
	  		    // Same pattern for FijoOtroOp against idFijoOtroOp.
	  		    ArrayList<String> entradas4 = new ArrayList<String>();
	          int seleccionado4 = -1;
	  		  int indice5 = 0;
	  		  Iterator<?> iterator4 = GestorUsuario.getInstance().FijoOtroOp.entrySet().iterator();
	
	  	      while (iterator4.hasNext()) {
		        Map.Entry mapEntry = (Map.Entry) iterator4.next();
		        entradas4.add((String)mapEntry.getValue());
		        if ((int)mapEntry.getKey() == cliente.getIdFijoOtroOp())
		        	seleccionado4 = indice5;
		        indice5++;
		      }
	  				
	  		    ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas4);
	  		    fijootroop = (Spinner)findViewById(R.id.fijootrooperador);
	  		    fijootroop.setAdapter(adapter4);
	  		    if (seleccionado4 != -1)
	  		    fijootroop.setSelection(seleccionado4);
	  		    
	  		    // Same pattern for EstadoCliente against idEstadoCliente.
	  		    ArrayList<String> entradas5 = new ArrayList<String>();
	          int seleccionado5 = -1;
	  		  int indice6 = 0;
	  		  Iterator<?> iterator5 = GestorUsuario.getInstance().EstadoCliente.entrySet().iterator();
	
	  	      while (iterator5.hasNext()) {
		        Map.Entry mapEntry = (Map.Entry) iterator5.next();
		        entradas5.add((String)mapEntry.getValue());
		        if ((int)mapEntry.getKey() == cliente.getIdEstadoCliente())
		        	seleccionado5 = indice6;
		        indice6++;
		      }
	  				
	  		    ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas5);
	  		    estadocliente = (Spinner)findViewById(R.id.estadocliente);
	  		    estadocliente.setAdapter(adapter5);
	  		    if (seleccionado5 != -1)
	  		    estadocliente.setSelection(seleccionado5);
          }
          
	        // Provinces come from a list rather than a map, so the spinner follows list order and
	        // indice always equals i.
	        ArrayList<String> entradas0 = new ArrayList<String>();
          int seleccionado0 = -1;
  		  int indice = 0;
  		  
  		 for (int i=0;i<GestorUsuario.getInstance().Provincias.size();i++) {
	        Provincia p = GestorUsuario.getInstance().Provincias.get(i);
	        entradas0.add(p.getNombre());
	        // Matches on the province id; the last match wins if ids repeat.
	        if (p.getId() == cliente.getIdprovincia())
	        	seleccionado0 = indice;
	        indice++;
	      }
  				
  		    ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas0);
  		    provincias = (Spinner)findViewById(R.id.provincia);
  		    provincias.setAdapter(adapter0);
  		    if (seleccionado0 != -1)
  		    	provincias.setSelection(seleccionado0);
      }

      // All four buttons use this activity as listener; onClick tells them apart by view id.
      Button boton = (Button)findViewById(R.id.botonguardar1);
  	  boton.setBackgroundResource(R.drawable.click_button);
  	  boton.setOnClickListener(this);
  	  boton = (Button)findViewById(R.id.botonguardar2);
  	  boton.setBackgroundResource(R.drawable.click_button);
  	  boton.setOnClickListener(this);
  	  boton = (Button)findViewById(R.id.botonCancelar1);
  	  boton.setBackgroundResource(R.drawable.click_button);
  	  boton.setOnClickListener(this);
  	  boton = (Button)findViewById(R.id.botonCancelar2);
  	  boton.setBackgroundResource(R.drawable.click_button);
  	  boton.setOnClickListener(this);
  		
  	  // osmdroid's integer GeoPoint constructor takes latitude and longitude in microdegrees
  	  // (degrees × 1,000,000).
  	  locationDefault = new GeoPoint(40437827, -3679536); 
      // The map view itself is the content of the "Mapa" tab.
      myOpenMapView = (MapView)findViewById(R.id.tab3Layout);
      myOpenMapView.setBuiltInZoomControls(true);
      final IMapController myMapController = myOpenMapView.getController();
      // Starting zoom; lowered to 6 below when the GPS provider is off.
      myMapController.setZoom(9);
      myOpenMapView.setMultiTouchControls(true);
      
      // Only the GPS provider is checked, so a device that has network location but GPS turned off
      // still gets the fallback view.
      if (!locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
      {
    	  new ToastMessage(context,layoutToast,"Sin señal GPS").toastErrorLong().show();
    	  myMapController.setZoom(6);
    	  myMapController.animateTo(locationDefault);
      }
      else
      {
	      /** Initialising myLocationoverlay */
	      final MyLocationOverlay myLocationoverlay = new MyLocationOverlay(this, myOpenMapView);
	      // Follow mode keeps the map centred on the device as new fixes arrive.
	      myLocationoverlay.enableMyLocation();
		  myLocationoverlay.enableFollowLocation();
		  myLocationoverlay.setDrawAccuracyEnabled(true);
		  // runOnFirstFix lets the map jump to the device once the first position is known,
		  // instead of waiting on a location that may not exist yet.
		  myLocationoverlay.runOnFirstFix(new Runnable() {
		      public void run() {
		          myMapController.animateTo(myLocationoverlay.getMyLocation());
		      }
		  });
		  // Added to the overlay list so onDestroy can find it and turn off location updates.
		  myOpenMapView.getOverlays().add(myLocationoverlay);
      }
      
     // Marker drawable for the client's pin, set on the overlay item below.
     Drawable newMarker  =  this.getResources().getDrawable(R.drawable.orange_marker_black_border); 
   // Create a list of Overlay Items
       ArrayList<OverlayItem> anotherOverlayItemArray = new ArrayList<OverlayItem>();
       
   // Load the clients
       GestorClientes.getInstance().getClientes(this,-180,180,-180,180);
      	// One overlay item is built for this client only: its name as title, "Codigo " plus its id
      	// as snippet, placed at its stored latitude and longitude.
      	OverlayItem temp = new OverlayItem(cliente.getNombre(), "Codigo "+cliente.getId(), new GeoPoint(cliente.getLatitud(),cliente.getLongitud()));
     	temp.setMarker(newMarker);
     	   
     // Add temp to my ArrayList of Overlay Items   		
     	anotherOverlayItemArray.add(temp);
		
	/**
	* Create a new ItemizedIconOverlay with focus capabilities
	*/
       ItemizedOverlayWithFocus<OverlayItem> anotherItemizedIconOverlay =  new ItemizedOverlayWithFocus<OverlayItem>(this, anotherOverlayItemArray, this);

	// Tapping on an item focuses it
	       anotherItemizedIconOverlay.setFocusItemsOnTap(true);

     // Add the ItemizedOverlay to the MapView
       myOpenMapView.getOverlays().add(anotherItemizedIconOverlay);
       
	       }
	   
   /**
    * Paints every tab indicator with the unselected colour first, then repaints the current one,
    * so exactly one tab shows as selected.
    */
   public void setTabColor(TabHost tabhost) {
       for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {   
    	   tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xFF848484)); // unselected
       }
       // getCurrentTab returns the index of the active tab, which lines up with the child order of
       // the tab widget.
       tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xFFFBAE10)); // selected
   }  
   
   /**
    * The tag is used both as the tab's id and as its indicator text, and _id names the layout
    * shown as the tab's content.
    */
   private void setupTab(final View view, final String tag, int _id) {
       View tabview = createTabView(tabHost.getContext(), tag);
       TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(_id);
       tabHost.addTab(setContent);
   }

   /**
    * Inflates the shared tab indicator layout without a parent and writes the label into its
    * tabsText view.
    */
   private static View createTabView(final Context context, final String text) {
       View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
       TextView tv = (TextView) view.findViewById(R.id.tabsText);
       tv.setText(text);
       return view;
   }

	/**
	 * Both cancel buttons close the activity. The first save button sends the contact data and the
	 * second sends the loyalty data, each only after its required selections pass.
	 */
	@Override
	public void onClick(View boton) {
		
		// Every click gives a 30 ms vibration as feedback, including clicks that go on to fail
		// validation.
		vibrator.vibrate(30);
		
		if (boton.getId() == R.id.botonCancelar1)
			finish();
		else if (boton.getId() == R.id.botonCancelar2)
			finish();
		else if (boton.getId() == R.id.botonguardar1){
			// The nif is read through TextView while the other fields are cast to EditText; the
			// name is not read back and is not sent.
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
	        String observaciones = et.getText().toString();
	        
	        // Position 0 counts as no province chosen, so the first entry in the province list can
	        // never be saved.
	        if (provincias.getSelectedItemPosition() != 0){
	        	int provincia = 0;
	        	// Reverse lookup by name: the id of the last province whose name equals the
	        	// selected label is kept, and it stays 0 if none match.
	        	for (int i=0;i<GestorUsuario.getInstance().Provincias.size();i++) {
	    	        Provincia p = GestorUsuario.getInstance().Provincias.get(i);
	    	        if (provincias.getSelectedItem().equals(p.getNombre()))
	    	        	provincia = p.getId();
	    	      }
	        	// The province id goes as a string because the task takes only Strings;
	        	// doInBackground parses it back with Integer.parseInt at index 4.
	        	new GuardarCliente().execute(nif,direccion,cp,localidad,Integer.toString(provincia), contacto,telefonocontacto,telefono,telefono2,movil,movil2,email,observaciones);
	        }
	        else
	        	new ToastMessage(this,layoutToast,"Debe seleccionar una provincia").toastErrorLong().show();
		}else if (boton.getId() == R.id.botonguardar2 && prodMaximoOfrecido != null){
			// The null check on the line above keeps this branch out for clients that are not tipo
			// 1, where the loyalty spinners were never assigned.
			if (prodMaximoOfrecido.getSelectedItemPosition() != 0) {
				// Each id stays 0 when no map entry has a label equal to the selected one.
				int producto = 0;
				int tarifa = 0;
				int centralita = 0;
				int fijo = 0;
				int estadocliente=0;
				int opfijo=0;
				int tipoacceso=0;
				// Labels are matched by equality, so if two entries share a label the key seen
				// last in iteration order wins.
				Iterator<?> iterator = GestorUsuario.getInstance().ProductoMaximoOfrecido.entrySet().iterator();
		
			 	while (iterator.hasNext()) {
			 		Map.Entry mapEntry = (Map.Entry) iterator.next();
			 		if (prodMaximoOfrecido.getSelectedItem().equals((String)mapEntry.getValue()))
			 			producto = (int)mapEntry.getKey();
			 	}
			 	
			 	// Operator and access type are looked up without a position-0 check, unlike the
			 	// four spinners that follow.
			 	iterator = GestorUsuario.getInstance().OpFijo.entrySet().iterator();
			 	
			 	while (iterator.hasNext()) {
			 		Map.Entry mapEntry = (Map.Entry) iterator.next();
			 		if (this.opfijo.getSelectedItem().equals((String)mapEntry.getValue()))
			 			opfijo = (int)mapEntry.getKey();
			 	}
			 	
			 	iterator = GestorUsuario.getInstance().TipoAcceso.entrySet().iterator();
			 	
			 	while (iterator.hasNext()) {
			 		Map.Entry mapEntry = (Map.Entry) iterator.next();
			 		if (this.tipoacceso.getSelectedItem().equals((String)mapEntry.getValue()))
			 			tipoacceso = (int)mapEntry.getKey();
			 	}
		
			 	
			 	// Position 0 is treated as an unset tariff type and blocks the save.
			 	if (tipotarifa.getSelectedItemPosition() != 0){
			 		iterator = GestorUsuario.getInstance().TipoTarifa.entrySet().iterator();
			 	
				 	while (iterator.hasNext()) {
				 		Map.Entry mapEntry = (Map.Entry) iterator.next();
				 		if (tipotarifa.getSelectedItem().equals((String)mapEntry.getValue()))
				 			tarifa = (int)mapEntry.getKey();
				 	}
			 	}
			 	else{
			 		// Returning here stops the remaining checks, so only the first missing choice
			 		// is reported.
			 		new ToastMessage(this,layoutToast,"Debe seleccionar el tipo de tarifa del cliente").toastErrorLong().show();
			 		return;
			 	}
			 	
			 	if (tipocentralita.getSelectedItemPosition() != 0){
			 		iterator = GestorUsuario.getInstance().TipoCentralita.entrySet().iterator();
			 	
				 	while (iterator.hasNext()) {
				 		Map.Entry mapEntry = (Map.Entry) iterator.next();
				 		if (tipocentralita.getSelectedItem().equals((String)mapEntry.getValue()))
				 			centralita = (int)mapEntry.getKey();
				 	}
			 	}
			 	else{
			 		new ToastMessage(this,layoutToast,"Debe seleccionar el tipo de centralita del cliente").toastErrorLong().show();
			 		return;
			 	}
				 	
			 	if (fijootroop.getSelectedItemPosition() != 0){
			 		iterator = GestorUsuario.getInstance().FijoOtroOp.entrySet().iterator();
			 	
				 	while (iterator.hasNext()) {
				 		Map.Entry mapEntry = (Map.Entry) iterator.next();
				 		if (fijootroop.getSelectedItem().equals((String)mapEntry.getValue()))
				 			fijo = (int)mapEntry.getKey();
				 	}
			 	}
			 	else{
			 		new ToastMessage(this,layoutToast,"Debe seleccionar el producto fijo en otro operador").toastErrorLong().show();
			 		return;
			 	}
	        
			 	if (this.estadocliente.getSelectedItemPosition() != 0){
			 		iterator = GestorUsuario.getInstance().EstadoCliente.entrySet().iterator();

				 	while (iterator.hasNext()) {
				 		Map.Entry mapEntry = (Map.Entry) iterator.next();
				 		if (this.estadocliente.getSelectedItem().equals((String)mapEntry.getValue()))
				 			estadocliente = (int)mapEntry.getKey();
				 	}
			 	}
			 	else{
			 		new ToastMessage(this,layoutToast,"Debe seleccionar el estado del cliente").toastErrorLong().show();
			 		return;
			 	}
			 	// The argument order fixes the datFide indexes read in GuardarFide: producto 0,
			 	// tarifa 1, centralita 2, fijo 3, estadocliente 4, opfijo 5, tipoacceso 6.
			 	new GuardarFide().execute(producto,tarifa,centralita, fijo,estadocliente, opfijo, tipoacceso);
			}
	        else
	        	new ToastMessage(this,layoutToast,"Debe seleccionar el producto maximo ofrecido").toastErrorLong().show();
		}
	}
	
	/**
	 * Sends the contact fields to the server with GestorUsuario.salvaCliente and reports the
	 * result with a toast.
	 */
	public class GuardarCliente extends AsyncTask<String, Float, String[]>{
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress dialog is shown while
			// the request runs.
			dialog = new ProgressDialogDHO("Guardando Cliente...",FichaCliente.this);
		}

		@Override
		protected String[] doInBackground(String... datClient) {	
			// Slot 0 holds "ok" or an error message and slot 1 holds the success text;
			// onPostExecute reads them in that order.
			String[] respuestas = new String[2];
			
			// Without a connection no request is made and slot 0 carries the network error
			// message.
			if (GestorUsuario.getInstance().isOnline(context)){
				// datClient indexes follow the execute call in onClick: 0 nif, 1 direccion, 2 cp,
				// 3 localidad, 4 provincia, 5 contacto, 6 telefonocontacto, 7 telefono, 8
				// telefono2, 9 movil, 10 movil2, 11 email, 12 observaciones. Every other argument
				// comes unchanged from the loaded cliente, with fibra_neba sent as 1 only when it
				// equals "1".
				respuestas[0] = GestorUsuario.getInstance().salvaCliente(cliente.getId(),datClient[0],datClient[1],
													datClient[2],datClient[3],Integer.parseInt(datClient[4]),
													datClient[5],datClient[6],datClient[7],datClient[8],datClient[9],
													datClient[10],datClient[11],cliente.getIdOrigen(),context,datClient[12],
													cliente.getFibra_orange(),"1".equals(cliente.getFibra_neba())?1:0,cliente.getUll(),
													cliente.getF4g(),cliente.getId_sector(),cliente.getNum_empleados(),
													cliente.getNum_empleados_movilidad(),cliente.getNum_lineas(),cliente.getNum_lineas_datos(),
													cliente.getNum_lineas_roaming(),cliente.getUso_apps(),cliente.getNombre_apps(),cliente.getNum_lineas_fijo(),
													cliente.getNum_extensiones(),cliente.getOficina_vodafone(),cliente.getMultisede(),
													cliente.getCentralita(),cliente.getIdTipoCentralita(),cliente.getPermencia(),
													cliente.getFechafinpermanencia_fijo(),cliente.getFechafinpermanencia_movil(),cliente.getId_operador_fijo(),cliente.getId_operador_movil());
				// Any reply other than "ok" is replaced by a generic error message in slot 0.
				if (respuestas[0].equals("ok"))
					respuestas[1] = "Cliente guardado correctamente";
				else
					respuestas[0] = "Error enviando información";
			}
			else
				respuestas[0] = "Fallo en la conexión de red. Compruebe su conexión";
			
	  	  return respuestas;
		}
		
		@Override
		protected void onPostExecute(String[] resp) {
			// Exceptions from closing the dialog are swallowed so that the result toast still
			// appears.
			try{dialog.finalizar();} catch (Exception e){}
			
			// On success the activity shows a short toast and finishes; on any failure it stays
			// open with the error shown.
			if (resp[0].equals("ok")){
				new ToastMessage(context,layoutToast,resp[1]).toastOkShort().show();	
				finish();
			}
			else
				new ToastMessage(context,layoutToast,resp[0]).toastErrorLong().show();
		}
	 }

	/**
	 * Sends the loyalty selections and the two switch states with GestorUsuario.salvaFide, which
	 * returns a boolean rather than a status string.
	 */
	public class GuardarFide extends AsyncTask<Integer, Float, String[]>{
			
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialogDHO("Guardando fidelización...",FichaCliente.this);
			}
	
			@Override
			protected String[] doInBackground(Integer... datFide) {	
				String[] respuestas = new String[2];
				
				if (GestorUsuario.getInstance().isOnline(context)){
					// Switch states are read here in the background thread, at the time the
					// request is built; the datFide order comes from the execute call in onClick.
					if (GestorUsuario.getInstance().salvaFide(cliente.getId(),ull.isChecked(),datFide[0],
							datFide[1],datFide[2],muxfin.isChecked(),datFide[3],
							datFide[4],context,datFide[5],datFide[6])) {
						respuestas[0] = "ok";
						respuestas[1] = "Fidelización guardada correctamente";
					}
					else
						respuestas[0] = "Error enviando información";
				}
				else
					respuestas[0] = "Fallo en la conexión de red. Compruebe su conexión";
				
		  	  // Slot 1 stays null unless the save succeeded, and onPostExecute only reads it after
		  	  // seeing "ok".
		  	  return respuestas;
			}
			
			@Override
			protected void onPostExecute(String[] resp) {
				// Same dialog handling as GuardarCliente: failures from finalizar are ignored.
				try{dialog.finalizar();} catch (Exception e){}
				
				if (resp[0].equals("ok")){
					new ToastMessage(context,layoutToast,resp[1]).toastOkShort().show();	
					finish();
				}
				else
					new ToastMessage(context,layoutToast,resp[0]).toastErrorLong().show();
			}
		 }

	/**
	 * Returning false reports the long press as unhandled, so the overlay does nothing more.
	 */
	@Override
	public boolean onItemLongPress(int arg0, OverlayItem arg1) {
		return false;
	}

	/**
	 * Returning false leaves a tap unhandled here; the focus-on-tap setting of the overlay still
	 * applies.
	 */
	@Override
	public boolean onItemSingleTapUp(int arg0, OverlayItem arg1) {
		return false;
	}
	/**
	 * Releases map resources before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
	    // Clears the in-memory tiles held by the map's tile provider.
	    myOpenMapView.getTileProvider().clearTileCache();
	    // Turns off location updates on every location overlay so the location listener is not
	    // left registered after the activity is gone.
	    for (Object o : myOpenMapView.getOverlays())
	        if (o instanceof MyLocationOverlay)
	            ((MyLocationOverlay) o).disableMyLocation();
	    super.onDestroy();
	}
}
