/*
 * Shows one client's record across seven tabs, lets the user edit it, and saves it to the server
 * in the background. onCreate loads the client chosen by the "cliente" intent extra and builds the
 * tabs. It fills the text fields and spinners from the client and from the lookup lists held by
 * GestorUsuario, wires the save, cancel and date buttons, and sets up an osmdroid map with the
 * client's marker. A tap on any save button makes onClick read every field back, turn names into
 * ids and yes/no text into 1, 0 or -1, and check the required choices in order before passing a
 * 37-item string array to GuardarCliente, which calls GestorUsuario.salvaCliente off the UI
 * thread. The two date buttons go through showDialog, onCreateDialog and the matching
 * OnDateSetListener, which all share the day/month/year text format of the two end-date fields.
 */
package com.bridatec.gestioncomercialdho;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.maps.GoogleMap;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Provincia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map.Entry;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Acts as the click listener for the six save and six cancel buttons, and as the gesture listener
 * for the map's marker overlay.
 */
public class FichaClienteCaptav2 extends TabActivity implements OnClickListener,OnItemGestureListener<OverlayItem>
{
	/**
	 * Set in onCreate before any tab is added; setupTab and setTabColor both work on it.
	 */
	private TabHost tabHost;
	/**
	 * Kept so GuardarCliente can reach the activity context from its background and post-execute
	 * methods.
	 */
	private Context context;
	private View layoutToast;
	/**
	 * Id of the client being shown; it stays 0 when the intent carries no "cliente" extra, and the
	 * form is filled only when it is above 0.
	 */
	private int idcliente;
	private GoogleMap mMap;
	/**
	 * Province spinner, kept as a field because onClick reads its selection; it is assigned only
	 * inside the idcliente > 0 block of onCreate.
	 */
	private Spinner provincias;
	private Spinner origen;
	private Spinner fijootroop;
	private Spinner prodMaximoOfrecido;
	private Switch muxfin;
	private Switch ull;
	/**
	 * Record loaded in onCreate; GuardarCliente takes its id for the save, and the map marker
	 * takes its name, id and coordinates.
	 */
	private Cliente cliente;
	private LocationManager locManager;
	/**
	 * Progress dialog shared between GuardarCliente.onPreExecute, which creates it, and
	 * onPostExecute, which closes it.
	 */
	private ProgressDialogDHO dialog;
	private Spinner estadocliente;
	private Vibrator vibrator;
	private Spinner tipocentralita;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; each one picks which
	 * end-date field and listener the picker uses.
	 */
	protected static final int FIJO = 0;
	protected static final int MOVIL = 1;
	private Spinner tipotarifa;
	
	/**
	 * The map view is also the content of the Mapa tab; onDestroy clears its tile cache.
	 */
	private MapView myOpenMapView;
	private GeoPoint locationDefault;
	/**
	 * Created only when GPS is enabled, so onDestroy checks it for null before disabling location
	 * updates.
	 */
	private MyLocationOverlay myLocationoverlay;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
		// Starts the crash-reporting session for this screen.
		BugSenseHandler.initAndStartSession(this, "6217e151");
		LayoutInflater inflater = getLayoutInflater();
	    // Inflated once and handed to every ToastMessage shown here, for both the errors and the
	    // save confirmation.
	    layoutToast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.lytLayout));
	    // Read later in onCreate to choose between a map that follows GPS and a fixed default
	    // view.
	    locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    
		setContentView(R.layout.fichaclientecaptav2);
		context = this;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
				
		Bundle b = getIntent().getExtras();

		// Without the "cliente" extra, idcliente keeps its default of 0, so the lookup below runs
		// with 0 and none of the fields are filled from a client.
		if (b.containsKey("cliente"))
		{
			idcliente = b.getInt("cliente");
		}
		cliente =  GestorClientes.getInstance().getCliente(this, idcliente);
		
		// Tabhost
		this.tabHost = getTabHost();
		
		// The call order sets the tab order. Each tag is also the tab's label, and the last tab's
		// content id is the same view used as the MapView further down.
		setupTab(new TextView(this), "Cliente",R.id.tab1Layout);
		setupTab(new TextView(this), "Contacto",R.id.tab2Layout);
		setupTab(new TextView(this), "Coberturas",R.id.tab3Layout);
		setupTab(new TextView(this), "Productos y Servicios I",R.id.tab4Layout);
		setupTab(new TextView(this), "Productos y Servicios II",R.id.tab5Layout);
		setupTab(new TextView(this), "Compromisos",R.id.tab6Layout);
		setupTab(new TextView(this), "Mapa",R.id.tab7Layout);
		// Repaints the tab strip on every switch so that only the current tab is highlighted.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
	        @Override
	        public void onTabChanged(String arg0) {
	        	setTabColor(tabHost);
	        }
	      });

		// Colours the first tab as selected before any change event has fired.
		setTabColor(tabHost);
		
		// Everything that copies client data into the views, including creating the spinner
		// adapters, runs only for an existing client.
		if (idcliente>0)
		{
			// Text fields are filled straight from the client; the address, contact and phone
			// fields also get the edit-text background and black text.
			TextView tv = (TextView) findViewById(R.id.nif);
			tv.setText(cliente.getNif());
			tv = null;
			tv = (TextView) findViewById(R.id.nombre);
			tv.setText(cliente.getNombre());
			tv = null;
			tv = (TextView) findViewById(R.id.direccion);
			tv.setText(cliente.getDireccion());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			tv = (TextView) findViewById(R.id.cp);
			tv.setText(cliente.getCp());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			tv = (TextView) findViewById(R.id.localidad);
			tv.setText(cliente.getLocalidad());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			tv = (TextView) findViewById(R.id.observaciones);
			tv.setText(cliente.getObservaciones());
			tv = null;
			tv = (TextView) findViewById(R.id.contacto);
			tv.setText(cliente.getContacto());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			
			tv = (TextView) findViewById(R.id.contacto);
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			
			tv = (TextView) findViewById(R.id.email);
			tv.setText(cliente.getEmail());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			
			tv = (TextView) findViewById(R.id.telefono1);
			tv.setText(cliente.getTel1());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			
			tv = (TextView) findViewById(R.id.telefono2);
			tv.setText(cliente.getTel2());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			
			tv = (TextView) findViewById(R.id.movil);
			tv.setText(cliente.getMovil1());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;
			
			tv = (TextView) findViewById(R.id.movil2);
			tv.setText(cliente.getMovil2());
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			tv = null;

			// One adapter serves all nine yes/no spinners: position 0 is blank, 1 is "Sí" and 2 is
			// "No". onClick reads the text back, so these labels must match the comparisons made
			// there.
			ArrayList<String> asino = new  ArrayList<String>();
			asino.add("");
			asino.add("Sí");
			asino.add("No");
			
			ArrayAdapter<String> adsino = new ArrayAdapter<String>(this,R.layout.spinner_view,asino);
			
			Spinner ssino = (Spinner) findViewById(R.id.fibra_propia);
			ssino.setAdapter(adsino);
			// A stored 1 selects Sí and a stored 0 selects No. Any other value, such as the -1
			// saved for a blank choice, leaves the blank entry.
			if(cliente.getFibra_orange() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getFibra_orange() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.fibra_neba);
			ssino.setAdapter(adsino);
		    // This flag is held as text, so it is compared with "1" and "0"; null leaves the blank
		    // entry.
		    if(cliente.getFibra_neba() != null && cliente.getFibra_neba().equals("1")){
		    	ssino.setSelection(1);
		    }else if(cliente.getFibra_neba() != null && cliente.getFibra_neba().equals("0")){
		         	ssino.setSelection(2);
		    }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.ull);
			ssino.setAdapter(adsino);
			if(cliente.getUll() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getUll() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.f4g);
			ssino.setAdapter(adsino);
			if(cliente.getF4g() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getF4g() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.uso_apps);
			ssino.setAdapter(adsino);
			if(cliente.getUso_apps() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getUso_apps() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.oficina_vodafone);
			ssino.setAdapter(adsino);
			if(cliente.getOficina_vodafone() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getOficina_vodafone() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.multisede);
			ssino.setAdapter(adsino);
			if(cliente.getMultisede() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getMultisede() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.centralita);
			ssino.setAdapter(adsino);
			if(cliente.getCentralita() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getCentralita() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			ssino = (Spinner) findViewById(R.id.permanencia);
			ssino.setAdapter(adsino);
			if(cliente.getPermencia() == 1){
	            ssino.setSelection(1);
	        }else if(cliente.getPermencia() == 0){
	         	ssino.setSelection(2);
	        }
			ssino=null;
			
			
			// Holds 502 entries, a blank one followed by "0" to "500", so the number n sits at
			// position n + 1.
			ArrayList<String> anum = new  ArrayList<String>();
			anum.add("");
			
			for(int i=0;i<=500;i++){
				anum.add(String.valueOf(i));
			}
			
			ArrayAdapter<String> adnum = new ArrayAdapter<String>(this,R.layout.spinner_view,anum);
			
			
			Spinner snum = (Spinner) findViewById(R.id.num_empleados);
			snum.setAdapter(adnum);
			// A negative count, such as the -1 saved for a blank choice, keeps the blank entry.
			// For example, 12 employees selects position 13, whose text is "12".
			if(cliente.getNum_empleados() >= 0){
			   snum.setSelection(cliente.getNum_empleados()+1);
			}
			snum=null;
			
			snum = (Spinner) findViewById(R.id.num_empleados_movilidad);
			snum.setAdapter(adnum);
			if(cliente.getNum_empleados_movilidad() >= 0){
			   snum.setSelection(cliente.getNum_empleados_movilidad()+1);
			}
			snum=null;
			
			snum = (Spinner) findViewById(R.id.num_lineas);
			snum.setAdapter(adnum);
			if(cliente.getNum_lineas() >= 0){
			   snum.setSelection(cliente.getNum_lineas()+1);
			}
			snum=null;
			
			snum = (Spinner) findViewById(R.id.num_lineas_datos);
			snum.setAdapter(adnum);
			if(cliente.getNum_lineas_datos() >= 0){
			   snum.setSelection(cliente.getNum_lineas_datos()+1);
			}
			snum=null;
			
			snum = (Spinner) findViewById(R.id.num_lineas_roaming);
			snum.setAdapter(adnum);
			if(cliente.getNum_lineas_roaming() >= 0){
			   snum.setSelection(cliente.getNum_lineas_roaming()+1);
			}
			snum=null;
			
			snum = (Spinner) findViewById(R.id.num_lineas_fijas);
			snum.setAdapter(adnum);
			if(cliente.getNum_lineas_fijo() >= 0){
			   snum.setSelection(cliente.getNum_lineas_fijo()+1);
			}
			snum=null;
			
			snum = (Spinner) findViewById(R.id.num_extensiones);
			snum.setAdapter(adnum);
			if(cliente.getNum_extensiones() >= 0){
			   snum.setSelection(cliente.getNum_extensiones()+1);
			}
			snum=null;
			
			EditText nombreApps = (EditText) findViewById(R.id.nombre_apps);
			nombreApps.setText(cliente.getNombre_apps());
			nombreApps = null;
	
			//ComboBox de Provincias
			ArrayList<String> entradas0 = new ArrayList<String>();
			// Stays -1 when no province id matches the client's, which leaves the spinner on its
			// first entry.
			int seleccionado=-1;
			int i=0;
			for (int j = 0; j < GestorUsuario.getInstance().Provincias.size(); j++)
			{
				Provincia p = GestorUsuario.getInstance().Provincias.get(j);
				entradas0.add(p.getNombre());
				if (p.getId()==cliente.getIdprovincia())
				{
					seleccionado = i;
				}
				i++;
			}
			
			ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(this,R.layout.spinner_view,entradas0);
			provincias = (Spinner) findViewById(R.id.provincia); 
			provincias.setAdapter(adapter0);
			if (seleccionado != -1)
			{
				provincias.setSelection(seleccionado);
			}
			adapter0 = null;
			entradas0 = null;
			seleccionado = i = 0;
			
			//ComboBox de Origen de Clientes
			ArrayList<String> entradasoc = new ArrayList<String>();
			
			seleccionado = -1;
			i = 0;
			// The entry list and the matching position are built in one pass over the map's
			// iteration order, so the index found is the adapter position of the client's origin.
			// onClick later turns the chosen text back into an id by name, not by position.
			Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().OrigenCliente.entrySet().iterator();
			while (iterator.hasNext()) 
			{
			    Entry<Integer, String> mapEntry = iterator.next();
			    entradasoc.add(mapEntry.getValue());
			    
			    if (mapEntry.getKey()==cliente.getIdOrigen())
				{
					seleccionado = i;
				}
				i++;
			}
			
			ArrayAdapter<String> adapteroc = new ArrayAdapter<String>(this,R.layout.spinner_view,entradasoc);
			origen = (Spinner) findViewById(R.id.origen); 
			origen.setAdapter(adapteroc);
			if (seleccionado != -1)
			{
				origen.setSelection(seleccionado);
			}
			adapteroc=null;
			entradasoc=null;
			seleccionado = i = 0;
			
			
			//ComboBox de Sector
			ArrayList<String> entradasec = new ArrayList<String>();
					
			seleccionado = -1;
			i = 0;
			Iterator<Entry<Integer, String>> iteratorsec = GestorUsuario.getInstance().Sector.entrySet().iterator();
			while (iteratorsec.hasNext()) 
			{
			    Entry<Integer, String> mapEntry = iteratorsec.next();
			    entradasec.add(mapEntry.getValue());
			    
			    if (mapEntry.getKey()==cliente.getId_sector())
				{
					seleccionado = i;
				}
				i++;
			}
			
			ArrayAdapter<String> adaptersec = new ArrayAdapter<String>(this,R.layout.spinner_view,entradasec);
			// The sector spinner uses the origen field only as a handle while it is set up;
			// onClick finds each spinner again by its view id.
			origen = (Spinner) findViewById(R.id.sector); 
			origen.setAdapter(adaptersec);
			if (seleccionado != -1)
			{
				origen.setSelection(seleccionado);
			}
			adaptersec=null;
			entradasec=null;
			seleccionado = i = 0;
			
			//ComboBox de Tipo de Centralita
			ArrayList<String> entradastc = new ArrayList<String>();
					
			seleccionado = -1;
			i = 0;
			Iterator<Entry<Integer, String>> iteratortc = GestorUsuario.getInstance().TipoCentralita.entrySet().iterator();
			while (iteratortc.hasNext()) 
			{
			    Entry<Integer, String> mapEntry = iteratortc.next();
			    entradastc.add(mapEntry.getValue());
			    
			    if (mapEntry.getKey()==cliente.getIdTipoCentralita())
				{
					seleccionado = i;
				}
				i++;
			}
			
			ArrayAdapter<String> adaptertc = new ArrayAdapter<String>(this,R.layout.spinner_view,entradastc);
			origen = (Spinner) findViewById(R.id.tipo_centralita); 
			origen.setAdapter(adaptertc);
			if (seleccionado != -1)
			{
				origen.setSelection(seleccionado);
			}
			adaptertc=null;
			entradastc=null;
			seleccionado = i = 0;
			
			//ComboBox de Operador Donante
			ArrayList<String> entradasop = new ArrayList<String>();
					
			seleccionado = -1;
			// One pass over the operator map fills a single list and finds the positions of both
			// the landline and the mobile operator; the same adapter then backs both spinners.
			int seleccionado2 = -1;
			i = 0;
			Iterator<Entry<Integer, String>> iteratorop = GestorUsuario.getInstance().OpDonante.entrySet().iterator();
			while (iteratorop.hasNext()) 
			{
			    Entry<Integer, String> mapEntry = iteratorop.next();
			    entradasop.add(mapEntry.getValue());
			    
			    if (mapEntry.getKey()==cliente.getId_operador_fijo())
				{
					seleccionado = i;
				}
			    
			    if (mapEntry.getKey()==cliente.getId_operador_movil())
				{
					seleccionado2 = i;
				}
				i++;
			}
			
			ArrayAdapter<String> adapterop = new ArrayAdapter<String>(this,R.layout.spinner_view,entradasop);
			
			origen = (Spinner) findViewById(R.id.operador_fijo); 
			origen.setAdapter(adapterop);
			if (seleccionado != -1)
			{
				origen.setSelection(seleccionado);
			}
			
			origen = (Spinner) findViewById(R.id.operador_movil); 
			origen.setAdapter(adapterop);
			if (seleccionado2 != -1)
			{
				origen.setSelection(seleccionado2);
			}
			adapterop=null;
			entradasop=null;
			seleccionado = i = 0;
			
			// A day/month/year value with slashes is shown as it is, and a year-month-day value
			// as the server sends it is shown as day/month/year. The "0000-00-00" placeholder, a
			// null value or a value of three characters or fewer leaves the field empty.
			if (cliente.getFechafinpermanencia_fijo() != null && cliente.getFechafinpermanencia_fijo().length()>3 && !cliente.getFechafinpermanencia_fijo().equals("0000-00-00"))
			{
				// The regex rewrites only a whole year-month-day value, so "2016-3-9" becomes
				// "9/3/2016" and splits into three parts. Other text is split on its slashes as it
				// stands.
				String[] partes = cliente.getFechafinpermanencia_fijo().replaceAll("^(\\d{4})-(\\d{1,2})-(\\d{1,2})$", "$3/$2/$1").split("/");
				
				TextView tv3 = (TextView) findViewById(R.id.fecha_fin_per_fijo);
				// The field is set only when exactly three parts result, and it is rebuilt in the
				// day/month/year form that onCreateDialog parses.
				if(partes.length == 3){
					String fecha = partes[0] + "/" + partes[1] + "/" + partes[2];
					tv3.setText(fecha);
				}
			}
			
			if (cliente.getFechafinpermanencia_movil() != null && cliente.getFechafinpermanencia_movil().length()>3 && !cliente.getFechafinpermanencia_movil().equals("0000-00-00"))
			{
				String[] partes = cliente.getFechafinpermanencia_movil().replaceAll("^(\\d{4})-(\\d{1,2})-(\\d{1,2})$", "$3/$2/$1").split("/");
				
				TextView tv3 = (TextView) findViewById(R.id.fecha_fin_per_movil);
				if(partes.length == 3){
					String fecha = partes[0] + "/" + partes[1] + "/" + partes[2];
					tv3.setText(fecha);
				}
			}
			
		}
		
		// All six save buttons and all six cancel buttons go to this activity's onClick, which
		// tells them apart by view id.
		Button boton = (Button) findViewById(R.id.botonguardar1);
		boton.setBackgroundResource(R.drawable.click_button);
		boton.setOnClickListener(this);
		
		Button boton1 = (Button) findViewById(R.id.botonCancelar1);
		boton1.setBackgroundResource(R.drawable.click_button);
		boton1.setOnClickListener(this);
		
		Button boton2 = (Button) findViewById(R.id.botonguardar2);
		boton2.setBackgroundResource(R.drawable.click_button);
		boton2.setOnClickListener(this);
		
		Button boton3 = (Button) findViewById(R.id.botonCancelar2);
		boton3.setBackgroundResource(R.drawable.click_button);
		boton3.setOnClickListener(this);
		
		Button boton4 = (Button) findViewById(R.id.botonguardar3);
		boton4.setBackgroundResource(R.drawable.click_button);
		boton4.setOnClickListener(this);
		
		Button boton5 = (Button) findViewById(R.id.botonCancelar3);
		boton5.setBackgroundResource(R.drawable.click_button);
		boton5.setOnClickListener(this);
		
		Button boton6 = (Button) findViewById(R.id.botonguardar4);
		boton6.setBackgroundResource(R.drawable.click_button);
		boton6.setOnClickListener(this);
		
		Button boton7 = (Button) findViewById(R.id.botonCancelar4);
		boton7.setBackgroundResource(R.drawable.click_button);
		boton7.setOnClickListener(this);
		
		Button boton8 = (Button) findViewById(R.id.botonguardar5);
		boton8.setBackgroundResource(R.drawable.click_button);
		boton8.setOnClickListener(this);
		
		Button boton9 = (Button) findViewById(R.id.botonCancelar5);
		boton9.setBackgroundResource(R.drawable.click_button);
		boton9.setOnClickListener(this);
		
		Button boton10 = (Button) findViewById(R.id.botonguardar6);
		boton10.setBackgroundResource(R.drawable.click_button);
		boton10.setOnClickListener(this);
		
		Button boton11 = (Button) findViewById(R.id.botonCancelar6);
		boton11.setBackgroundResource(R.drawable.click_button);
		boton11.setOnClickListener(this);
		
		// The date buttons open managed dialogs by id; the picker itself is built in
		// onCreateDialog.
		Button perdida = (Button) findViewById(R.id.botonfechafinperfijo);
		perdida.setBackgroundResource(R.drawable.click_button);
		perdida.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				showDialog(FIJO);
			}
			
		});
		
		Button perdida1 = (Button) findViewById(R.id.botonfechafinpermovil);
		perdida1.setBackgroundResource(R.drawable.click_button);
		perdida1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				showDialog(MOVIL);
			}
			
		});
		
		
		//-----------------------  MAPA  -----------------------------------------------
		
		locationDefault = new GeoPoint(40437827, -3679536);
		
		// The Mapa tab's content view is the MapView itself.
		myOpenMapView = (MapView) findViewById(R.id.tab7Layout);
        myOpenMapView.setBuiltInZoomControls(true);

        IMapController myMapController = myOpenMapView.getController();
        // Zoom 9 applies while the map follows the GPS position; the no-GPS branch lowers it to 6
        // around the default point.
        myMapController.setZoom(9);
        
        //añadimos compatibilidad con multitouch
		myOpenMapView.setMultiTouchControls(true);

		// Without GPS the map only centres on locationDefault and no location overlay is created,
		// which is why myLocationoverlay can stay null.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			new ToastMessage(context, layoutToast, "Sin se\u00f1al GPS").toastErrorLong().show();
			//Mostra mapa centrat a la posicio default
			
			
			myMapController.setZoom(6);	
			myMapController.animateTo(locationDefault);	
		}else
		{
			// The overlay tracks the device, keeps the map centred on it and draws the accuracy
			// circle.
			myLocationoverlay = new MyLocationOverlay(this, myOpenMapView);
            myLocationoverlay.enableMyLocation();
            myLocationoverlay.enableFollowLocation();
            myLocationoverlay.setDrawAccuracyEnabled(true);
            // Pans to the device position once the first fix arrives.
            myLocationoverlay.runOnFirstFix(new Runnable() {
                public void run() {
                        myMapController.animateTo(myLocationoverlay.getMyLocation());
                }
        });
		
		myOpenMapView.getOverlays().add(myLocationoverlay);
		}

		
		

		//Posem la imatge a la variable newMarker
		Drawable newMarker = this.getResources().getDrawable(R.drawable.orange_marker_black_border);
		 

        // ArrayList with items
        ArrayList<OverlayItem> anotherOverlayItemArray;
        anotherOverlayItemArray = new ArrayList<OverlayItem>();

		
		GestorClientes.getInstance().getClientes(this,-180.0F,180.0F,-180.0F,180.0F);

        
		
			//Crear marcador
			
			OverlayItem temp = new OverlayItem(cliente.getNombre(), "Codigo "+ cliente.getId(), new GeoPoint(cliente.getLatitud(), cliente.getLongitud())); 

			// The client's marker uses the custom icon instead of the overlay's default one.
			temp.setMarker(newMarker); 

			
			// The overlay gets a single item, the marker for the client being edited.
			anotherOverlayItemArray.add(temp);
			
	
		//Fi marcadors
		
		ItemizedOverlayWithFocus<OverlayItem> anotherItemizedIconOverlay = 
			    new ItemizedOverlayWithFocus<OverlayItem>(this, anotherOverlayItemArray, this);
		
		// Tapping the marker gives it focus, and the overlay then draws its title and description,
		// which are the client's name and "Codigo" followed by its id.
		anotherItemizedIconOverlay.setFocusItemsOnTap(true);

        
        // Added after the location overlay, so it is drawn on top of it.
        myOpenMapView.getOverlays().add(anotherItemizedIconOverlay);
        
        
	}
	
	 /**
	  * Writes the picked landline end date as day/month/year with no zero padding. DatePicker
	  * months start at 0, so 5 March 2017 arrives as month 2 and is shown as "5/3/2017".
	  * onCreateDialog and onClick both read this format.
	  */
	 private  DatePickerDialog.OnDateSetListener datePickerListenerFijo = new DatePickerDialog.OnDateSetListener() 
	 {
// when dialog box is closed, below method will be called.
        @Override
	    public void onDateSet(DatePicker view, int selectedYear,
	                    int selectedMonth, int selectedDay) 
        {
	        // Show selected date 
	       
        	TextView tv3 = (TextView) findViewById(R.id.fecha_fin_per_fijo);
	        tv3.setText(new StringBuilder().append(selectedDay)
	                .append("/").append(selectedMonth + 1).append("/").append(selectedYear)
	                .append(""));
	      }
	};
	
	/**
	 * Same as the landline listener, but it writes to the mobile end-date field.
	 */
	private  DatePickerDialog.OnDateSetListener datePickerListenerMovil = new DatePickerDialog.OnDateSetListener() 
	 {
// when dialog box is closed, below method will be called.
       @Override
	    public void onDateSet(DatePicker view, int selectedYear,
	                    int selectedMonth, int selectedDay) 
       {
	        // Show selected date 
	       
       	TextView tv3 = (TextView) findViewById(R.id.fecha_fin_per_movil);
	        tv3.setText(new StringBuilder().append(selectedDay)
	                .append("/").append(selectedMonth + 1).append("/").append(selectedYear)
	                .append(""));
	      }
	};
	
    /**
     * Builds the date picker for FIJO or MOVIL. The Activity creates a managed dialog once for
     * each id and then reuses it, so the start date is taken from the field only the first time
     * each button is pressed.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
                // Today's date is the start value whenever the field is empty.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
        switch (id) 
        {
	        case FIJO:
	        {
	        	TextView tv3 = (TextView) findViewById(R.id.fecha_fin_per_fijo);
	        	if (tv3.getText().length()>0)
	        	{
	        		// The field must hold day/month/year: part 2 is the year and part 1 is the
	        		// month, minus 1 for the picker. For example, "31/12/2016" starts the picker
	        		// at year 2016, month 11, day 31.
	        		String[] partes = tv3.getText().toString().split("/");
	        		mYear = Integer.parseInt(partes[2]);
	        		mMonth = Integer.parseInt(partes[1])-1;
	        		mDay = Integer.parseInt(partes[0]);
	        		
	        	}
	        	DatePickerDialog dpFinFija = new DatePickerDialog(this,datePickerListenerFijo, mYear, mMonth, mDay);
	        	return dpFinFija;
	        }
	        case MOVIL:
	        {
	        	TextView tv3 = (TextView) findViewById(R.id.fecha_fin_per_movil);
	        	if (tv3.getText().length()>0)
	        	{
	        		String[] partes = tv3.getText().toString().split("/");
	        		mYear = Integer.parseInt(partes[2]);
	        		mMonth = Integer.parseInt(partes[1])-1;
	        		mDay = Integer.parseInt(partes[0]);
	        		
	        	}
	        	DatePickerDialog dpFinMovil = new DatePickerDialog(this, datePickerListenerMovil, mYear, mMonth, mDay);
	        	return dpFinMovil;
	        }
        }
        // Any other id gives no dialog.
        return null;
    }
    
    /**
     * Paints every tab grey and then paints the current one yellow; without the reset pass the
     * previous highlight would stay.
     */
    public void setTabColor(TabHost tabhost){

        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++){
        	tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xFF848484));
        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xFFFBAE10)); //Amarillo
    }
    
    /**
     * Adds a tab whose indicator is the custom inflated view and whose content is the layout with
     * the given id; the tag serves as both the tab id and its label.
     */
    private void setupTab(final View view, final String tag,int _id) 
	{
		View tabview = createTabView(tabHost.getContext(), tag);

		TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(_id);
		tabHost.addTab(setContent);
	}

	/**
	 * Inflates the tab indicator layout without a parent and puts the label into its text view.
	 */
	private static View createTabView(final Context context, final String text)
	 {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	
	@Override
	public void onClick(View arg0) 
	{
		
		// Every button press gives a 30 ms vibration before the id is checked.
		vibrator.vibrate(30);
		// Any cancel button closes the screen without saving.
		if (arg0.getId()==R.id.botonCancelar1 || arg0.getId()==R.id.botonCancelar2
				|| arg0.getId()==R.id.botonCancelar3 || arg0.getId()==R.id.botonCancelar4
				|| arg0.getId()==R.id.botonCancelar5 || arg0.getId()==R.id.botonCancelar6)
		{
			finish();
		}else if (arg0.getId()==R.id.botonguardar1 || arg0.getId()==R.id.botonguardar2
				|| arg0.getId()==R.id.botonguardar3 || arg0.getId()==R.id.botonguardar4
				|| arg0.getId()==R.id.botonguardar5 || arg0.getId()==R.id.botonguardar6)
		{
			Log.i("BUTTON",""+arg0.getId());
			
			TextView tv = (TextView) findViewById(R.id.nif);
			String nif = tv.getText().toString();
			tv = null;
			EditText et = (EditText) findViewById(R.id.direccion);
			String direccion = et.getText().toString();
			et = null;
			EditText et1 = (EditText) findViewById(R.id.cp);
			String cp= et1.getText().toString();
			et1 = null;
			EditText et2 = (EditText) findViewById(R.id.localidad);
			String localidad = et2.getText().toString();
			et2 = null;
			EditText et3 = (EditText) findViewById(R.id.contacto);
			String contacto = et3.getText().toString();
			et3 = null;
			EditText et4 = (EditText) findViewById(R.id.telefono1);
			String telefono = et4.getText().toString();
			et4 = null;
			EditText et5 = (EditText) findViewById(R.id.telefono2);
			String telefono2 = et5.getText().toString();
			et5 = null;
			EditText et6 = (EditText) findViewById(R.id.movil);
			String movil = et6.getText().toString();
			et6 = null;
			EditText et7 = (EditText) findViewById(R.id.movil2);
			String movil2 = et7.getText().toString();
			et7 = null;
			EditText et8 = (EditText) findViewById(R.id.email);
			String email = et8.getText().toString();
			et8 = null;
			EditText et9 = (EditText) findViewById(R.id.observaciones);
			String obs = et9.getText().toString();
			et9 = null;
			
			String[] valores;
			// The checks run in a fixed order: province, origin, sector, then the centralita type.
			// The first one that fails shows a toast and stops the save, and position 0 of each
			// spinner counts as no choice.
			if (provincias.getSelectedItemPosition()==0)
			{
				new ToastMessage(this,layoutToast,"Debe seleccionar una provincia").toastErrorLong().show();
			}else
			{
				int provincia = 0;
				// The id is found by matching the selected name. The loop does not stop at a
				// match, so when names repeat the last one wins, and when nothing matches the id
				// stays 0.
				for (int i = 0; i < GestorUsuario.getInstance().Provincias.size(); i++)
				{
					Provincia p = GestorUsuario.getInstance().Provincias.get(i);
					if (provincias.getSelectedItem().equals(p.getNombre()))
					{
						provincia = p.getId();
					}
				}
				
				
				Spinner origenc = (Spinner) findViewById(R.id.origen); 
				
				if (origenc.getSelectedItemPosition()==0)
				{
					new ToastMessage(this,layoutToast,"Debe seleccionar un origen").toastErrorLong().show();
				}else
				{
					//Buscamos el id del origen seleccionado
					int origen = 0;
					
					Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().OrigenCliente.entrySet().iterator();
					while (iterator.hasNext()) 
					{
					    Entry<Integer, String> mapEntry = iterator.next();
					    
					    if (origenc.getSelectedItem().equals(mapEntry.getValue()))
						{
					    	origen = mapEntry.getKey();
						}
					}
					
					Spinner opfijoc = (Spinner) findViewById(R.id.operador_fijo);
					
					int operadorFijo= 0;
					
					// The operator spinners have no required check; if the selected text matches
					// no entry, the id sent is 0.
					iterator = GestorUsuario.getInstance().OpDonante.entrySet().iterator();
					while (iterator.hasNext()) 
					{
					    Entry<Integer, String> mapEntry = iterator.next();
					    
					    if (opfijoc.getSelectedItem().equals(mapEntry.getValue()))
						{
					    	operadorFijo = mapEntry.getKey();
						}
					}
					
					Spinner opmovilc = (Spinner) findViewById(R.id.operador_movil);
					
					int operadorMovil = 0;
					
					iterator = GestorUsuario.getInstance().OpDonante.entrySet().iterator();
					while (iterator.hasNext()) 
					{
					    Entry<Integer, String> mapEntry = iterator.next();
					    
					    if (opmovilc.getSelectedItem().equals(mapEntry.getValue()))
						{
					    	operadorMovil = mapEntry.getKey();
						}
					}
					
					
					// Each yes/no spinner becomes 1 for "Sí", 0 for "No" and -1 for the blank
					// entry, the same codes that onCreate turns back into positions.
					String fibraPropia = ((Spinner) findViewById(R.id.fibra_propia)).getSelectedItem().toString();
					int fibrapropia = -1;
		            if(fibraPropia.equals("Sí")){
		            	fibrapropia = 1;
		        	}
		            else if(fibraPropia.equals("No")){
		            	fibrapropia = 0;
		            }
		            
		            String fibraNeba = ((Spinner) findViewById(R.id.fibra_neba)).getSelectedItem().toString();
					int fibraneba = -1;
		            if(fibraNeba.equals("Sí")){
		            	fibraneba = 1;
		        	}
		            else if(fibraNeba.equals("No")){
		            	fibraneba = 0;
		            }
		            
		            String ull = ((Spinner) findViewById(R.id.ull)).getSelectedItem().toString();
					int coberturaUll = -1;
		            if(ull.equals("Sí")){
		            	coberturaUll = 1;
		        	}
		            else if(ull.equals("No")){
		            	coberturaUll = 0;
		            }
		            
		            String f4g = ((Spinner) findViewById(R.id.f4g)).getSelectedItem().toString();
					int c4g = -1;
		            if(f4g.equals("Sí")){
		            	c4g = 1;
		        	}
		            else if(f4g.equals("No")){
		            	c4g = 0;
		            }
		            
		            String uApps = ((Spinner) findViewById(R.id.uso_apps)).getSelectedItem().toString();
					int apps = -1;
		            if(uApps.equals("Sí")){
		            	apps = 1;
		        	}
		            else if(uApps.equals("No")){
		            	apps = 0;
		            }
		            
		            String nombreApps = ((EditText) findViewById(R.id.nombre_apps)).getText().toString();
		            
		            String oVodafone = ((Spinner) findViewById(R.id.oficina_vodafone)).getSelectedItem().toString();
					int ofiVodafone = -1;
		            if(oVodafone.equals("Sí")){
		            	ofiVodafone = 1;
		        	}
		            else if(oVodafone.equals("No")){
		            	ofiVodafone = 0;
		            }
		            
		            String multisede = ((Spinner) findViewById(R.id.multisede)).getSelectedItem().toString();
					int isMultisede = -1;
		            if(multisede.equals("Sí")){
		            	isMultisede = 1;
		        	}
		            else if(multisede.equals("No")){
		            	isMultisede = 0;
		            }
		            
		            String centralita = ((Spinner) findViewById(R.id.centralita)).getSelectedItem().toString();
					int isCentralita = -1;
		            if(centralita.equals("Sí")){
		            	isCentralita = 1;
		        	}
		            else if(centralita.equals("No")){
		            	isCentralita = 0;
		            }
		            
		            String permanencia = ((Spinner) findViewById(R.id.permanencia)).getSelectedItem().toString();
					int isPermanencia = -1;
		            if(permanencia.equals("Sí")){
		            	isPermanencia = 1;
		        	}
		            else if(permanencia.equals("No")){
		            	isPermanencia = 0;
		            }
		            
		            
		            
		            // The numeric spinners are read as text and are parsed only in GuardarCliente.
		            String empleados = ((Spinner) findViewById(R.id.num_empleados)).getSelectedItem().toString();
		            String empleadosMov = ((Spinner) findViewById(R.id.num_empleados_movilidad)).getSelectedItem().toString();
		            String numLineas = ((Spinner) findViewById(R.id.num_lineas)).getSelectedItem().toString();
		            String numLineasDatos = ((Spinner) findViewById(R.id.num_lineas_datos)).getSelectedItem().toString();
		            String numLineasRoaming = ((Spinner) findViewById(R.id.num_lineas_roaming)).getSelectedItem().toString();
		            String numLineasFijas = ((Spinner) findViewById(R.id.num_lineas_fijas)).getSelectedItem().toString();
		            String numExtensiones = ((Spinner) findViewById(R.id.num_extensiones)).getSelectedItem().toString();
		            
		            // The blank entry becomes "-1" so that Integer.parseInt in GuardarCliente gets
		            // a number, and onCreate shows -1 as blank again.
		            if(empleados == ""){
		            	empleados = "-1";
		            }
		            if(empleadosMov == ""){
		            	empleadosMov = "-1";
		            }
		            if(numLineas == ""){
		            	numLineas = "-1";
		            }
		            if(numLineasDatos == ""){
		            	numLineasDatos = "-1";
		            }
		            if(numLineasRoaming == ""){
		            	numLineasRoaming = "-1";
		            }
		            if(numLineasFijas == ""){
		            	numLineasFijas = "-1";
		            }
		            if(numExtensiones == ""){
		            	numExtensiones = "-1";
		            }
		            
					
		            //Spinner Sector
		            
		            Spinner sectorc = (Spinner) findViewById(R.id.sector); 
					
					if (sectorc.getSelectedItemPosition()==0)
					{
						new ToastMessage(this,layoutToast,"Debe seleccionar un sector").toastErrorLong().show();
					}else
					{
						//Buscamos el id del sector seleccionado
						int sector = 0;
						
						iterator = GestorUsuario.getInstance().Sector.entrySet().iterator();
						while (iterator.hasNext()) 
						{
						    Entry<Integer, String> mapEntry = iterator.next();
						    
						    if (sectorc.getSelectedItem().equals(mapEntry.getValue()))
							{
						    	sector = mapEntry.getKey();
							}
						}
					
					
					Spinner tipocen = (Spinner) findViewById(R.id.tipo_centralita); 
					
					
						// The centralita type is required only when the centralita spinner says
						// Sí. Otherwise position 0 is allowed, and the id is looked up from its
						// text like the others.
						if (tipocen.getSelectedItemPosition()==0 && isCentralita==1)
						{
							new ToastMessage(this,layoutToast,"Debe el tipo de centralita").toastErrorLong().show();
						}else
						{
							//Buscamos el id del tipo de centralita seleccionado
							int tipocentralita = 0;
							
							iterator = GestorUsuario.getInstance().TipoCentralita.entrySet().iterator();
							while (iterator.hasNext()) 
							{
							    Entry<Integer, String> mapEntry = iterator.next();
							    
							    if (tipocen.getSelectedItem().equals(mapEntry.getValue()))
								{
							    	tipocentralita = mapEntry.getKey();
								}
							}
			            
			            // These date strings are sent exactly as shown, in day/month/year form, or
			            // empty.
			            String fechaFinPerFijo = ((TextView) findViewById(R.id.fecha_fin_per_fijo)).getText().toString();
			            String fechaFinPerMovil = ((TextView) findViewById(R.id.fecha_fin_per_movil)).getText().toString();
					
						// Holds 37 positional values that GuardarCliente reads by index, so this
						// order must match its parse calls. Indexes 4, 12, 14 to 24, 26 to 32, 35
						// and 36 are parsed as integers, the rest stay text, and the phone field
						// fills both index 6 and index 7.
						valores = new String[] {nif,direccion,cp,localidad,Integer.toString(provincia),contacto,telefono,telefono,
								telefono2,movil,movil2,email,
								Integer.toString(origen),obs,fibrapropia+"",fibraneba+"",coberturaUll+"",c4g+"",String.valueOf(sector),empleados,empleadosMov,
								numLineas,numLineasDatos,numLineasRoaming,apps+"",nombreApps,numLineasFijas,numExtensiones,ofiVodafone+"",isMultisede+"",isCentralita+"",
								tipocentralita+"",isPermanencia+"",fechaFinPerFijo,fechaFinPerMovil,operadorFijo+"",operadorMovil+""};
						
						// An AsyncTask can run only once, so each tap creates a new task.
						GuardarCliente guardarcliente = new GuardarCliente();
						guardarcliente.execute(valores);
						guardarcliente = null;
						}
						}
					}
				
			}
		}
		
	}
	
	/**
	 * Returning false reports the long press as not handled.
	 */
	@Override
	public boolean onItemLongPress(int arg0, OverlayItem arg1) 
	{
			return false;
		}
	
	
	/**
	 * Returning false reports the tap as not handled.
	 */
	@Override
	public boolean onItemSingleTapUp(int arg0, OverlayItem arg1) 
	{
		
		return false;
	}
	
	
	/**
	 * Saves the form off the UI thread. Slot 0 of the result holds the status or error text and
	 * slot 1 holds the success message, and onPostExecute reads both.
	 */
	public class GuardarCliente extends AsyncTask<String, Float, String[]> 
	{
	

		@Override
		protected void onPreExecute() 
		{
			// Stores the dialog in the activity field so that onPostExecute can close it.
			dialog = new ProgressDialogDHO("Guardando Cliente..." , FichaClienteCaptav2.this);
		}
		
		@Override
		protected  String[] doInBackground(String... datClient)
		{
			String[] respuestas = new String[2];
			// Without a connection nothing is sent, and only slot 0 is set, to the network error
			// text.
			if (GestorUsuario.getInstance().isOnline(context))
			{
				// Passes the loaded client's id together with the form values in their positional
				// order, with the context inserted after index 12.
				respuestas[0] = GestorUsuario.getInstance().salvaCliente(cliente.getId(), datClient[0], datClient[1], datClient[2], 
						datClient[3], Integer.parseInt(datClient[4]), datClient[5], datClient[6], datClient[7], datClient[8], datClient[9], datClient[10], datClient[11], Integer.parseInt(datClient[12]),
						context, datClient[13], Integer.parseInt(datClient[14]), Integer.parseInt(datClient[15]),
						Integer.parseInt(datClient[16]), Integer.parseInt(datClient[17]), Integer.parseInt(datClient[18]),
						Integer.parseInt(datClient[19]), Integer.parseInt(datClient[20]), 
						Integer.parseInt(datClient[21]), Integer.parseInt(datClient[22]), 
						Integer.parseInt(datClient[23]), Integer.parseInt(datClient[24]), datClient[25], Integer.parseInt(datClient[26]), Integer.parseInt(datClient[27]), Integer.parseInt(datClient[28]), Integer.parseInt(datClient[29]),
						Integer.parseInt(datClient[30]), Integer.parseInt(datClient[31]), Integer.parseInt(datClient[32]),datClient[33],datClient[34],Integer.parseInt(datClient[35]),Integer.parseInt(datClient[36]));
				// Only the exact reply "ok" counts as success; any other reply is replaced by a
				// generic error text, so the server's own text is not shown.
				if (respuestas[0].equals("ok"))
				{
					respuestas[1]="Cliente guardado correctamente";
				}else
				{
					respuestas[0]="Error enviando información";
				}
				}else
				{
					respuestas[0]="Fallo en la conexión de red. Compruebe su conexión";
				}         
			return respuestas;
		}

		@Override
		protected void onPostExecute(String[] resp)
		{
			// Errors while closing the progress dialog are ignored so that the result is still
			// shown.
			try
			{
				dialog.finalizar();
			}catch (Exception e)
			{
				
			}
			// On success a short toast appears and the screen closes; otherwise the error in slot
			// 0 is shown and the form stays open for another try.
			if (resp[0].equals("ok"))
			{
				new ToastMessage(context,layoutToast,resp[1]).toastOkShort().show();
				finish();
			}else
			{
				new ToastMessage(context,layoutToast,resp[0]).toastErrorLong().show();
			}
		}
    }
	
	/**
	 * Clears the cached map tiles and, when an overlay exists, stops location updates before the
	 * activity goes away.
	 */
	@Override
	public void onDestroy() {
		myOpenMapView.getTileProvider().clearTileCache();
		if (myLocationoverlay != null)
		{
			myLocationoverlay.disableMyLocation();
		}
		super.onDestroy();
	}

}
