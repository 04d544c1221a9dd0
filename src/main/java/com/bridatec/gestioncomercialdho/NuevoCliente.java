/*
 * Creates a client, or updates one already stored, and then offers to open a sales opportunity for
 * it. The NIF and name fields suggest values from the local client table; picking one loads that
 * client through fillForm and sets autoComp, while any later edit of either field clears it, and
 * that flag decides whether the save updates or creates. onClick validates the form and passes a
 * Cliente to NewUpdateClient, whose success result opens nuevaOportunidad anchored on the tapped
 * view. Location updates, which every save needs, run between the connect in onStart and the
 * disconnect in onStop.
 */
package com.bridatec.gestioncomercialdho;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Provincia;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Runs as a TabActivity with a single tab and is itself the listener for its buttons, the Google
 * API client's connection callbacks and the fused location updates; both osmdroid overlay gesture
 * callbacks return false.
 */
public class NuevoCliente extends TabActivity implements View.OnClickListener, ItemizedIconOverlay.OnItemGestureListener<OverlayItem>,GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private GoogleMap mMap;
	private GoogleApiClient mGoogleApiClient;
	private Context context;
	private Vibrator vibrator;
	/**
	 * Server id of the client the form refers to: -1 until a match is picked or a save resolves an
	 * id. Clearing the form does not reset it, so it only counts while autoComp is true or after a
	 * save has set it.
	 */
	private int idCliente=-1;
	/**
	 * True only after fillForm has loaded a client and no NIF or name edit has happened since;
	 * NewUpdateClient reads it to choose salvaCliente for idCliente over nuevoCliente.
	 */
	private boolean autoComp=false;
	/**
	 * Guards against double saves: set on the first accepted tap, then cleared on validation
	 * errors, failed saves, dismissal of the opportunity menu and onRestart.
	 */
	private boolean click=false;
	private TabHost tabHost;
	private AutoCompleteTextView tvNif,tvNombre;
	private TextView tvDir,tvCp,tvLoc,tvContac,tvTelContac,tvEmail,tvTel1,tvTel2,tvMovil1,tvMovil2,tvObservaciones;
	private Spinner provincias,tipocentralita,tipotarifa,prodMaximoOfrecido,estadocliente;
	private Spinner origenc;
	private Cliente cliente;
	private Spinner fijootroop;
	private Switch ull;
	private Switch muxfin;
	/**
	 * Text of the NIF or name field as it stood before its latest change, written by both
	 * watchers; the dropdown handlers filter the maps with it to turn a position back into a
	 * client id.
	 */
	private String busqueda;
	/**
	 * selectedView is the save view that was tapped, kept so the opportunity menu shown after the
	 * asynchronous save has an anchor.
	 */
	private View layoutToast,selectedView;
	/**
	 * Newest fused location fix. It stays null until the first update arrives, and onClick refuses
	 * to save while it is null because new clients are sent with its latitude and longitude.
	 */
	private Location mCurrentLocation;
	private Object mLastUpdateTime;
	/**
	 * Server id (idservidor, as text) mapped to NIF, filled by fillData; its values feed the NIF
	 * dropdown and idItemSeleccionado walks its keys in the map's iteration order.
	 */
	private HashMap<String, String> nifClientes=new HashMap<String, String>();
	/**
	 * Same id-keyed map for client names, feeding the name dropdown.
	 */
	private HashMap<String, String> nombreClientes=new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, which runs further
		// down.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));		
		BugSenseHandler.initAndStartSession(NuevoCliente.this, "YOUR_BUGSENSE_API_KEY");
		// The client is built once here; onStart connects it and onConnected then starts the
		// location updates.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
		LayoutInflater inflater = getLayoutInflater();
		// Inflated once and reused as the custom view of every ToastMessage on this screen.
		layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) this.findViewById(R.id.lytLayout));
		setContentView(R.layout.nuevocliente);
		context=this;		
		vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		//----tabs-----
		tabHost = getTabHost();
		// Only this tab is added, so setTabColor always paints a single child of the tab widget.
		setupTab(new TextView(this), "Cliente", R.id.tab1Layout);
	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

	        @Override
	        public void onTabChanged(String tabId) {
	            setTabColor(tabHost);
	        }
	    });
	    // Applied once here because the change listener does not fire for the initial tab.
	    setTabColor(tabHost);
		//----------------fin tabs------------------
	    //spinner de provincias
		ArrayList<String> entradas0=new ArrayList<String>();
	    // Spinner rows follow the order of the Provincias list, so a spinner position is also an
	    // index into it; fillForm and borraFormulario rely on this, and onClick treats position 0
	    // as no province chosen.
	    for(int j=0;j<GestorUsuario.getInstance().Provincias.size();j++){
	    	entradas0.add(GestorUsuario.getInstance().Provincias.get(j).getNombre());
	    }
	    ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas0);
		provincias=(Spinner)findViewById(R.id.provincia);
		provincias.setAdapter(adapter0);
		
		//spinner de tamaño de cliente
		ArrayList<String> entradas1=new ArrayList<String>();
		// Entries with key 5 are left out of the size spinner; doInBackground maps the chosen
		// label back to its key by comparing values.
		Iterator<Map.Entry<Integer,String>> iteratore = GestorUsuario.getInstance().TamanoCliente.entrySet().iterator();
		while (iteratore.hasNext()) {
		   Map.Entry<Integer,String> mapEntry = iteratore.next();
		   if(mapEntry.getKey()!=5){
			   entradas1.add(mapEntry.getValue());
		   }
		}
	    ArrayAdapter<String> adaptere = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas1);
		Spinner tamano=(Spinner)findViewById(R.id.tamano);
		tamano.setAdapter(adaptere);
		//spinner de origen cliente
		ArrayList<String> entradas1oc=new ArrayList<String>();
		// Key 5 is skipped for origin as well; onClick treats position 0 as no origin chosen and
		// maps the chosen label back to its key.
		Iterator<Map.Entry<Integer, String>> iteratoroc = GestorUsuario.getInstance().OrigenCliente.entrySet().iterator();
		while (iteratoroc.hasNext()) {
			Map.Entry<Integer, String> mapEntry = iteratoroc.next();
			if(mapEntry.getKey()!=5){
				entradas1oc.add(mapEntry.getValue());
			}
		}
		ArrayAdapter<String> adapteroc = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas1oc);
		origenc=(Spinner)findViewById(R.id.origenc);
		origenc.setAdapter(adapteroc);
		//campos del formulario
		tvNif=(AutoCompleteTextView)findViewById(R.id.nif);
		tvNif.setBackgroundResource(R.layout.edittext);
		tvNif.setTextColor(0xff000000);
		tvNombre=(AutoCompleteTextView)findViewById(R.id.nombre);
		tvNombre.setBackgroundResource(R.layout.edittext);
		tvNombre.setTextColor(0xff000000);
		tvDir=(TextView)findViewById(R.id.direccion);
		tvDir.setBackgroundResource(R.layout.edittext);
		tvDir.setTextColor(0xff000000);
		tvCp=(TextView)findViewById(R.id.cp);
		tvCp.setBackgroundResource(R.layout.edittext);
		tvCp.setTextColor(0xff000000);
		tvLoc=(TextView)findViewById(R.id.localidad);
		tvLoc.setBackgroundResource(R.layout.edittext);
		tvLoc.setTextColor(0xff000000);
		tvContac=(TextView)findViewById(R.id.contacto);
		tvContac.setBackgroundResource(R.layout.edittext);
		tvContac.setTextColor(0xff000000);
		tvTelContac=(TextView)findViewById(R.id.telefonocontacto);
		tvTelContac.setBackgroundResource(R.layout.edittext);
		tvTelContac.setTextColor(0xff000000);
		tvEmail=(TextView)findViewById(R.id.email);
		tvEmail.setBackgroundResource(R.layout.edittext);
		tvEmail.setTextColor(0xff000000);
		tvTel1=(TextView)findViewById(R.id.telefono1);
		tvTel1.setBackgroundResource(R.layout.edittext);
		tvTel1.setTextColor(0xff000000);
		tvTel2=(TextView)findViewById(R.id.telefono2);
		tvTel2.setBackgroundResource(R.layout.edittext);
		tvTel2.setTextColor(0xff000000);
		tvMovil1=(TextView)findViewById(R.id.movil);
		tvMovil1.setBackgroundResource(R.layout.edittext);
		tvMovil1.setTextColor(0xff000000);
		tvMovil2=(TextView)findViewById(R.id.movil2);
		tvMovil2.setBackgroundResource(R.layout.edittext);
		tvMovil2.setTextColor(0xff000000);
		tvObservaciones=(TextView)findViewById(R.id.observaciones);
		tvObservaciones.setBackgroundResource(R.layout.edittext);
		tvObservaciones.setTextColor(0xff000000);
		Button boton= (Button) findViewById(R.id.botonguardar1);
		boton.setBackgroundResource(R.drawable.click_button);
		boton.setOnClickListener(this);
		Button boton1= (Button) findViewById(R.id.botonCancelar1);
		boton1.setBackgroundResource(R.drawable.click_button);
		boton1.setOnClickListener(this);		
		// Any NIF edit clears autoComp, so typing over a loaded client turns the next save into a
		// new-client request. fillForm's own setText calls also pass through this watcher, which
		// is why fillForm sets autoComp only after them.
		tvNif.addTextChangedListener(new TextWatcher()
		{	 
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(autoComp){
					autoComp=false;
				}			      
		    }
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		     busqueda=s.toString();
		    }
		     
		    @Override
		    public void afterTextChanged(Editable s) {
		 
		    }
		});
		
		// The dropdown list comes from fillData(0), which also fills nifClientes with id to NIF
		// pairs.
		tvNif.setAdapter(new AutoCompleteAdapter(context,android.R.layout.simple_dropdown_item_1line,fillData(0,nifClientes)));		
		tvNif.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			  @Override
			  public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	  imm.hideSoftInputFromWindow(tvNif.getWindowToken(), 0);
				  // Position 0 clears the form instead of loading a client, and every other
				  // position is shifted down by one before the lookup. The typed text is saved
				  // first because borraFormulario empties the NIF field.
				  if(position==0){
					  String nifBusqueda=busqueda;
					  borraFormulario();
					  tvNif.setText(nifBusqueda);
				  }
				  else{
					  // Example: with busqueda "acme", position 2 becomes index 1, meaning the
					  // second map entry whose NIF contains acme.
					  idCliente=idItemSeleccionado(nifClientes,busqueda,position-1);
					  fillForm(idCliente);	
				  }
			  }
		  });
		
		tvNombre.addTextChangedListener(new TextWatcher()
		{
		    
			@Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		     busqueda=s.toString();
		    }
		     
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	if(autoComp){
		    		autoComp=false;
		    	}
		    	
		    }
		     
		    @Override
		    public void afterTextChanged(Editable s) {
		 
		    }
		  
	});
		
		// The name dropdown is filled the same way, from fillData(1) into nombreClientes.
		tvNombre.setAdapter(new AutoCompleteAdapter(context,android.R.layout.simple_dropdown_item_1line,fillData(1,nombreClientes)));		
		tvNombre.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			  @Override
			  public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	  imm.hideSoftInputFromWindow(tvNombre.getWindowToken(), 0);
		    	  // The typed name is written back before borraFormulario runs; borraFormulario
		    	  // leaves the name field untouched, so the name survives.
		    	  if(position==0){
		    		  tvNombre.setText(busqueda);
		    		  borraFormulario();
		    	  }else{
		    		  idCliente=idItemSeleccionado(nombreClientes,busqueda,position-1);
		    		  fillForm(idCliente);
		    	  }
			  }
			  
		  });
	}
	/**
	 * Paints every tab with the unselected colour and then repaints the current one, so exactly
	 * one tab shows as selected after each change.
	 */
	public void setTabColor(TabHost tabhost) {
	    for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
	        tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xff848484 /*Unselected Tab Color*/)); // unselected
	    }
	    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xfffbae10 /*Selected tab color*/)); // selected
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.newclient, menu);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the accept item is handled here. It replays a tap on the save button, so onClick
		// runs the same validation and the same click guard.
		boolean resp=true;
		// Handle item selection
		int i=item.getItemId();
		if (i==R.id.action_accept) {
			Button buton=(Button)findViewById(R.id.botonguardar1);
			buton.performClick();
		} 
		else {
			resp=super.onOptionsItemSelected(item);
		}
		return resp;
	}
	/**
	 * Counts only values containing itemBusqueda, ignoring case, in the map's key order, and
	 * returns the key of the match at posicionSelec. Example: entries 7→"ACME SL", 9→"Taller Sur",
	 * 12→"Acme Norte" with search "acme" and posicionSelec 1: 7 matches at count 0, 9 is ignored,
	 * and 12 is returned. It returns 0 when no match reaches that position, and keys must parse as
	 * integers.
	 */
	private int idItemSeleccionado(HashMap<String, String> clientes,String itemBusqueda,int posicionSelec){
		Set<String> keys=clientes.keySet();
		int idUser=0;
		int posicion=0;
		for(String key:keys){
			if(StringUtils.containsIgnoreCase(clientes.get(key),itemBusqueda)){
				if(posicionSelec==posicion){
					idUser=Integer.parseInt(key.toString());
					break;
				}
				else{
					posicion++;
				}
				
			}
		}
		return idUser;
	}
	/**
	 * Loads the client from GestorClientes and copies it into the fields; a null client leaves the
	 * form unchanged and shows an error toast.
	 */
	private void fillForm(int idCliente){
		cliente=GestorClientes.getInstance().getCliente(this,idCliente);
		if(cliente!=null){
			tvNif.setText(cliente.getNif());
			// A blank or all-x NIF stays editable, with suggestions held back until 10 characters
			// are typed; a real NIF is locked so the loaded client keeps its identity.
			if(tvNif.getText().toString().equals("") || tvNif.getText().toString().equalsIgnoreCase("xxxxxxxxx")){
				tvNif.setThreshold(10);
				tvNif.setEnabled(true);
			}
			else{
				tvNif.setEnabled(false);
			}
			tvNombre.setText(cliente.getNombre());
			tvDir.setText(cliente.getDireccion());
			tvCp.setText(cliente.getCp());
			tvLoc.setText(cliente.getLocalidad());
			tvContac.setText(cliente.getContacto());
			tvTelContac.setText(cliente.getMovil1());
			tvEmail.setText(cliente.getEmail());
			tvTel1.setText(cliente.getTel1());
			tvTel2.setText(cliente.getTel2());
			tvMovil1.setText(cliente.getMovil1());
			tvMovil2.setText(cliente.getMovil2());
			tvObservaciones.setText(cliente.getObservaciones());
			// The province is stored as a numeric id string and matched to its spinner index by
			// id; with no match the spinner keeps its current selection. parseInt throws on a
			// non-numeric value.
			int idProv=Integer.parseInt(cliente.getProvincia());
			Provincia p;
			int seleccionado=-1;
			for(int i=0;i<GestorUsuario.getInstance().Provincias.size();i++){
				p=GestorUsuario.getInstance().Provincias.get(i);
				if(p.getId()==idProv){
					seleccionado=i;
				}
			}
			
			if(seleccionado!=-1){
				provincias.setSelection(seleccionado);
			}
			
			new ToastMessage(NuevoCliente.this, layoutToast, "Datos autocompletados").toastOkShort().show();
			// Set last, after every setText above has already run the watchers that clear it.
			autoComp=true;
		}
		else{
			new ToastMessage(NuevoCliente.this, layoutToast, "No se ha podido autocompletar los datos del usuario").toastErrorLong().show();
		}

		
	}
	
	/**
	 * Reads idservidor plus either the NIF (action 0) or the name (action 1) of every local client
	 * into listaDatos, then returns the map's values as the dropdown list. Empty values, and any
	 * value containing the xxxxxxxxx marker that onClick stores for a missing NIF, are skipped.
	 * Any other action runs no query and returns only the map's current values; a repeated id
	 * overwrites its entry, so each id appears once.
	 */
	private ArrayList<String> fillData(int action,HashMap<String, String> listaDatos){
		ArrayList<String> myStringArray2 = new ArrayList<String>();
		Cursor c=null;		
		switch(action){
		case 0:
			c = getContentResolver().query(Contract.Cliente.contentUri,new String[]{"idservidor","nif"},null, null, null);
			break;
		case 1:
			c = getContentResolver().query(Contract.Cliente.contentUri,new String[]{"idservidor","nombre"},null, null, null);
			break;
		}	
		if(c!=null){
			while (c.moveToNext()) {
				String idCliente=c.getString(0);
				String dato=c.getString(1);		
				if (dato!=null && !dato.equals("")){
					if(!StringUtils.containsIgnoreCase(dato,"xxxxxxxxx")){
						listaDatos.put(idCliente, dato);
					}
				}
			}
			c.close();
		}
		myStringArray2.addAll(listaDatos.values());
		return myStringArray2;
	}
	
	/**
	 * Empties every field except the name and resets the province to position 0. Clearing the NIF
	 * fires its watcher, which drops autoComp, and the threshold of 3 brings suggestions back
	 * after three characters.
	 */
	private void borraFormulario(){
		tvNif.setThreshold(3);
		tvNif.setEnabled(true);
		tvNif.setText("");
		tvDir.setText("");
		tvCp.setText("");
		tvLoc.setText("");
		tvContac.setText("");
		tvTelContac.setText("");
		tvEmail.setText("");
		tvTel1.setText("");
		tvTel2.setText("");
		tvMovil1.setText("");
		tvMovil2.setText("");
		tvObservaciones.setText("");
		provincias.setSelection(0);
	}

	/**
	 * Adds a tab whose indicator is the custom view from createTabView and whose content is the
	 * layout with id contenido.
	 */
	private void setupTab(final View view, final String tag,int contenido) {
        View tabview = createTabView(tabHost.getContext(), tag);
        TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(contenido);
        tabHost.addTab(setContent);
	}
	 
	/**
	 * Inflates the tab indicator layout and writes its label.
	 */
	private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
	
	/**
	 * Every tap hides the keyboard and vibrates for 30 ms before the view id decides what happens:
	 * cancel closes the screen, and save proceeds only while click is false.
	 */
	@Override
	public void onClick(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		vibrator.vibrate(30);
		if(view.getId()==R.id.botonCancelar1){
			 finish();
		 }	 
		else if(!click && (view.getId()==R.id.botonguardar1  || view.getId()==R.id.action_accept)){
			 click=true;
			 Cliente cli=null;
			 cli=new Cliente();
			 EditText et=(EditText)findViewById(R.id.direccion);
			 cli.setDireccion(et.getText().toString());
			 EditText et1=(EditText)findViewById(R.id.cp);
			 cli.setCp(et1.getText().toString());
			 EditText et2=(EditText)findViewById(R.id.localidad);
			 cli.setLocalidad(et2.getText().toString());
			 EditText et3=(EditText)findViewById(R.id.contacto);
			 cli.setContacto(et3.getText().toString());
			 EditText et4=(EditText)findViewById(R.id.telefonocontacto);
			 cli.setMovil1(et4.getText().toString());
			 EditText et5=(EditText)findViewById(R.id.telefono1);
			 cli.setTel1(et5.getText().toString());
			 EditText et6=(EditText)findViewById(R.id.telefono2);
			 cli.setTel2(et6.getText().toString());
			 EditText et7=(EditText)findViewById(R.id.movil);
			 cli.setMovil1(et7.getText().toString());
			 EditText et8=(EditText)findViewById(R.id.movil2);
			 cli.setMovil2(et8.getText().toString());
			 EditText et9=(EditText)findViewById(R.id.observaciones);
			 cli.setObservaciones(et9.getText().toString());
			 EditText et10=(EditText)findViewById(R.id.email);
			 cli.setEmail(et10.getText().toString());
			 
			 // A blank NIF is sent as xxxxxxxxx, the marker that fillData, fillForm and
			 // onPostExecute treat as having no NIF.
			 EditText et11=(EditText)findViewById(R.id.nif);
			 if(et11.getText().toString().equals("")){
				 cli.setNif("xxxxxxxxx");
			 }
			 else{
				 cli.setNif(et11.getText().toString());
			 }
			 et11=(EditText)findViewById(R.id.nombre);
			 cli.setNombre(et11.getText().toString());
			 if(et11.getText().toString().length()==0){
					new ToastMessage(NuevoCliente.this, layoutToast, "Debe seleccionar un nombre").toastErrorLong().show();
					click=false;
			 }else{
				 if(provincias.getSelectedItemPosition()!=0){
					 Provincia p;
					 //Comprobación provincias
						for(int i=0;i<GestorUsuario.getInstance().Provincias.size();i++){
							p=GestorUsuario.getInstance().Provincias.get(i);
							if(provincias.getSelectedItem().equals(p.getNombre())){
								cli.setIdprovincia(p.getId());
							}
						}
						
						if(origenc.getSelectedItemPosition()!=0){
							if(mCurrentLocation==null){
								new ToastMessage(NuevoCliente.this, layoutToast, "Debe obtener posicion GPS antes").toastErrorLong().show();
								click=false;
							} else {
							 	Spinner stamano=(Spinner)findViewById(R.id.origenc);
								Iterator<Map.Entry<Integer,String>> iterator1 = GestorUsuario.getInstance().OrigenCliente.entrySet().iterator();
								while (iterator1.hasNext()) {
								   Map.Entry<Integer,String> mapEntry = iterator1.next();
								   if(stamano.getSelectedItem().equals(mapEntry.getValue())){
									   int origen=mapEntry.getKey();
									   cli.setIdOrigen(origen);
								   }
								}
								// Stored before the task starts so that nuevaOportunidad can
								// anchor its menu once the save finishes.
								selectedView=view;
								new NewUpdateClient().execute(cli);
							}
						} else {
							new ToastMessage(NuevoCliente.this, layoutToast, "Debe seleccionar un origen").toastErrorLong().show();
							click=false;
						}
					   
				 }else{
					new ToastMessage(NuevoCliente.this, layoutToast, "Debe seleccionar una provincia").toastErrorLong().show();
					click=false;
				 }
			 }
		 }
	}
	
	/**
	 * Sends the Cliente to the server off the main thread and returns a pair: [0] holds "ok" or an
	 * error text, and [1] the success message. onPostExecute reads both on the main thread.
	 */
	public class NewUpdateClient extends AsyncTask<Cliente, Float, String[]> {
		/**
		 * Finds the local server id of a just-saved client by name, or by NIF when the name is
		 * empty, using LIKE against the quoted value with no wildcards added. When several rows
		 * match, the last one read wins; 0 means none matched. Names from onClick are never empty,
		 * so that path always filters by name.
		 */
		public int obtenIdCliente(Cliente cliente){
			int id=0;
			String filtro;
			if(!cliente.getNombre().equals("")){
				filtro="nombre like "+DatabaseUtils.sqlEscapeString(cliente.getNombre());
			}else{
				filtro="nif like "+DatabaseUtils.sqlEscapeString(cliente.getNif());
			}
			Cursor c =  getContentResolver().query(Contract.Cliente.contentUri,new String[]{"idservidor"},filtro,null, null);
			while(c.moveToNext()){
				id=Integer.parseInt(c.getString(0));
			}
			c.close();
			return id;
		}
		/** The NEBA fibre flag stored for the client idCliente, as salvaCliente takes it: 1 for "1", else 0. */
		private int fibraNebaGuardada(){
			Cliente guardado=GestorClientes.getInstance().getCliente(context, idCliente);
			return guardado!=null && "1".equals(guardado.getFibra_neba())?1:0;
		}
		@Override
		protected String[] doInBackground(Cliente... cliente) {
			String[] respuestas=new String[2];
			  // The size key comes from matching the selected label against the TamanoCliente
			  // values; it stays 0 when nothing matches.
			  int tamano=0;
				Spinner stamano=(Spinner)findViewById(R.id.tamano);
				Iterator<Map.Entry<Integer,String>> iterator = GestorUsuario.getInstance().TamanoCliente.entrySet().iterator();
				while (iterator.hasNext()) {
				   Map.Entry<Integer,String> mapEntry = iterator.next();
				   if(stamano.getSelectedItem().equals(mapEntry.getValue())){
					   tamano=mapEntry.getKey();
				   }
				}
			respuestas[0]="";
			respuestas[1]="";			
			// Offline requests never reach the server and return only the connection error in [0].
			if(GestorUsuario.getInstance().isOnline(context)){
				// A loaded, unedited client is updated under idCliente, and its stored fibre flag
				// is sent back unchanged.
				if(autoComp){
					respuestas[0]=GestorUsuario.getInstance().salvaCliente(idCliente,cliente[0].getNif(), cliente[0].getDireccion(),cliente[0].getCp(),
					cliente[0].getLocalidad(), cliente[0].getIdprovincia(), cliente[0].getContacto(), tvTelContac.getText().toString(), cliente[0].getTel1(), cliente[0].getTel2(),
					cliente[0].getMovil1(),cliente[0].getMovil2(), cliente[0].getEmail(), cliente[0].getIdOrigen(),context, cliente[0].getObservaciones()
					, cliente[0].getFibra_orange(), fibraNebaGuardada(), cliente[0].getUll(), cliente[0].getF4g(),cliente[0].getId_sector(),
							cliente[0].getNum_empleados(), cliente[0].getNum_empleados_movilidad(), cliente[0].getNum_lineas(), cliente[0].getNum_lineas_datos(),
							cliente[0].getNum_lineas_roaming(), cliente[0].getUso_apps(), cliente[0].getNombre_apps(), cliente[0].getNum_lineas_fijo(), cliente[0].getNum_extensiones(),
							cliente[0].getOficina_vodafone(), cliente[0].getMultisede(), cliente[0].getCentralita(), cliente[0].getId_tipo_centralita(), cliente[0].getPermencia(),
							cliente[0].getFechafinpermanencia_fijo(), cliente[0].getFechafinpermanencia_movil(), cliente[0].getId_operador_fijo(), cliente[0].getId_operador_movil());
					if(respuestas[0].equals("ok")){
						respuestas[1]="Cliente actualizado";
					}
				}else{
					Log.d("PASO","nombre --> "+cliente[0].getNombre());
					// New clients carry the size key and the latitude and longitude of the current
					// fix, which onClick has already checked exists.
					respuestas[0]=GestorUsuario.getInstance().nuevoCliente(cliente[0].getNif(), tamano, cliente[0].getNombre(), cliente[0].getDireccion(),cliente[0].getCp(),
					cliente[0].getLocalidad(), cliente[0].getIdprovincia(), cliente[0].getContacto(), tvTelContac.getText().toString(), cliente[0].getTel1(), cliente[0].getTel2(),
					cliente[0].getMovil1(),cliente[0].getMovil2(), cliente[0].getEmail(), mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude(),
					cliente[0].getIdOrigen(),context, cliente[0].getObservaciones());
					if(respuestas[0].equals("ok")){
						// The new client's id is read back from the local table so the opportunity
						// menu opens for it.
						idCliente=obtenIdCliente(cliente[0]);
						respuestas[1]=" Nuevo Cliente Guardado";
						
					}
					else{
						// Two server replies are not treated as failures. An open pipeline
						// opportunity is reported as success with that text. An existing client is
						// looked up and updated instead, and the update's result replaces [0].
						if(respuestas[0].equals("El cliente ya tiene una oportunidad abierta en el pipeline")){
							idCliente=obtenIdCliente(cliente[0]);
							respuestas[0]="ok";
							respuestas[1]="El cliente ya tiene una oportunidad abierta en el pipeline";
						}
						else if(respuestas[0].equals("El cliente ya existe")){
							idCliente=obtenIdCliente(cliente[0]);
							respuestas[0]=GestorUsuario.getInstance().salvaCliente(idCliente,cliente[0].getNif(), cliente[0].getDireccion(),cliente[0].getCp(),
							cliente[0].getLocalidad(), cliente[0].getIdprovincia(), cliente[0].getContacto(), tvTelContac.getText().toString(), cliente[0].getTel1(), cliente[0].getTel2(),
							cliente[0].getMovil1(),cliente[0].getMovil2(), cliente[0].getEmail(), cliente[0].getIdOrigen(),context, cliente[0].getObservaciones()
							, cliente[0].getFibra_orange(), fibraNebaGuardada(), cliente[0].getUll(), cliente[0].getF4g(),cliente[0].getId_sector(),
							cliente[0].getNum_empleados(), cliente[0].getNum_empleados_movilidad(), cliente[0].getNum_lineas(), cliente[0].getNum_lineas_datos(),
							cliente[0].getNum_lineas_roaming(), cliente[0].getUso_apps(), cliente[0].getNombre_apps(), cliente[0].getNum_lineas_fijo(), cliente[0].getNum_extensiones(),
							cliente[0].getOficina_vodafone(), cliente[0].getMultisede(), cliente[0].getCentralita(), cliente[0].getId_tipo_centralita(), cliente[0].getPermencia(),
							cliente[0].getFechafinpermanencia_fijo(), cliente[0].getFechafinpermanencia_movil(), cliente[0].getId_operador_fijo(), cliente[0].getId_operador_movil()
							);
							if(respuestas[0].equals("ok")){
								respuestas[1]="Cliente actualizado";
							}
						}
					}
				}
			}
			else{
				respuestas[0]="Error de conexion. Vuelva a intertarlo más tarde";
			}		
			return respuestas;
		}

		@Override
		protected void onPostExecute(String[] resp) {
			
			// On success a real NIF is locked and the opportunity menu opens for idCliente; click
			// stays true until that menu is dismissed.
			if(resp[0].equals("ok")){
				if(!tvNif.getText().toString().equals("") && !tvNif.getText().toString().toLowerCase().equals("xxxxxxxxx")){
					tvNif.setEnabled(false);
				}
				new ToastMessage(context, layoutToast,resp[1]).toastOkShort().show();
				nuevaOportunidad(idCliente);
			}
			else{
				// Failure allows saving again and shows the server text, or a generic message when
				// [0] is empty.
				click=false;
				new ToastMessage(context, layoutToast,resp[0].length()>0?resp[0]:"Error desconocido").toastErrorLong().show();
			}
 		}
	}
	/**
	 * Builds a popup of opportunity types for the client. Ids 1 to 3 are always offered; ids 4 to
	 * 7 are added only when the stored client has tipo 1. Each choice opens its editor with the
	 * client id passed as the int extra idcliente.
	 */
	private void nuevaOportunidad(final int idcliente){
		ActionItem MovilItem= new ActionItem(1, "Fijo/Movil", getResources().getDrawable(R.drawable.ic_add));
		ActionItem AdslItem= new ActionItem(2, "ADSL", getResources().getDrawable(R.drawable.ic_add));
		ActionItem CpymeItem= new ActionItem(3, "Conecta Pyme", getResources().getDrawable(R.drawable.ic_add));
		ActionItem RenoveItem= new ActionItem(4, "Renove", getResources().getDrawable(R.drawable.ic_add));
		ActionItem ReposItem= new ActionItem(5, "Reposicionamiento", getResources().getDrawable(R.drawable.ic_add));
		ActionItem DtoItem= new ActionItem(6, "Descuento", getResources().getDrawable(R.drawable.ic_add));
		ActionItem MejoraItem= new ActionItem(7, "Mejora CCEE", getResources().getDrawable(R.drawable.ic_add));
		QuickAction mQuickAction2;
		mQuickAction2 = new  QuickAction(this);
		mQuickAction2.addActionItem(MovilItem);
		mQuickAction2.addActionItem(AdslItem);
		mQuickAction2.addActionItem(CpymeItem);
		Cliente cli=GestorClientes.getInstance().getCliente(this, idcliente);
		if(cli.getTipo()==1){
			mQuickAction2.addActionItem(RenoveItem);
			mQuickAction2.addActionItem(ReposItem);
			mQuickAction2.addActionItem(DtoItem);
			mQuickAction2.addActionItem(MejoraItem);
		}  
		mQuickAction2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
	      @Override
	      public  void  onItemClick (QuickAction quickAction, int pos, int actionId) { 
			     if (actionId == 1) {
			    	 Intent intent = new Intent(NuevoCliente.this, OpFijoMovil.class);
			    	 Bundle b = new Bundle();
			    	 b.putInt("idcliente", idcliente); //Your id
			    	 intent.putExtras(b); //Put your id to your next Intent
		          	 startActivity(intent);
		          } else if (actionId == 2) {
		        	  Intent intent = new Intent(NuevoCliente.this, OpAdsl.class);
			    	  Bundle b = new Bundle();
			    	  b.putInt("idcliente", idcliente); //Your id
			    	  intent.putExtras(b); //Put your id to your next Intent
		          	  startActivity(intent);
		          } else if (actionId == 3) {
		        	  Intent intent = new Intent(NuevoCliente.this, OpCPyme.class);
			    	  Bundle b = new Bundle();
			    	  b.putInt("idcliente", idcliente); //Your id
			    	  intent.putExtras(b); //Put your id to your next Intent
		          	  startActivity(intent);
		          } else if (actionId >= 4 && actionId <= 7) {
		        	  // Renove, Reposicionamiento, Descuento and Mejora CCEE, in action id order.
		        	  Class<?>[] editores = {OpRenove.class, OpReposicionamiento.class, OpDescuento.class, OpMejora.class};
		        	  // Example: action id 6 gives index 2, which is OpDescuento; the array order
		        	  // must follow the ids 4 to 7 given to the action items above.
		        	  Intent intent = new Intent(NuevoCliente.this, editores[actionId - 4]);
			    	  intent.putExtra("idcliente", idcliente);
		          	  startActivity(intent);
		          }
		      }
	       });
	       // Dismissing the popup clears click, which is what finally allows another save after a
	       // successful one.
	       mQuickAction2.setOnDismissListener(new  QuickAction.OnDismissListener() {
			  @Override
			  public  void  onDismiss() {
				  click=false;
				  }
			 });
	       mQuickAction2.show(selectedView);
	}
 	/**
 	 * Coming back to this screen starts from a blank form. borraFormulario keeps the name, so it
 	 * is cleared here as well, and click is reset.
 	 */
 	@Override
 	public void onRestart(){	
		super.onRestart();
		borraFormulario();
		tvNombre.setText("");
		click=false;
	}

	@Override
	public boolean onItemLongPress(int index, OverlayItem item) {
		return false;
	}
	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		return false;
	}

	@Override
	public void onBackPressed() {
	    this.finish();
	}
	
	/**
	 * Connecting here leads to onConnected, which starts location updates; onStop disconnects the
	 * client again.
	 */
	@Override
	protected void onStart() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
		super.onStart();
	}
	@Override
	protected void onStop() {
	    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
	        mGoogleApiClient.disconnect();
	    }
	    super.onStop();
	}
	/**
	 * Location updates stop while paused, and they are requested again only from onConnected.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	
	/**
	 * Asks for high-accuracy fixes about every 10 s, and no more often than every 5 s, delivered
	 * to onLocationChanged.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		LocationRequest mLocationRequest= new  LocationRequest();
		mLocationRequest.setInterval(10000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	/**
	 * Keeps the newest fix for the save checks and records the time it arrived as a formatted
	 * string.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
	}
}
