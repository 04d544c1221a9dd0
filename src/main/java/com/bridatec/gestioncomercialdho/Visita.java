/*
 * Activity screen where a salesperson records a visit to a client and sends it to the server.
 * onCreate reads a client or visit id from the intent extras, loads the event and client, and
 * builds one of two layouts based on the client type. It fills spinners from the catalogues held
 * by GestorUsuario and keeps maps from spinner position to model object. onClick validates the
 * form, turns the selections back into ids stored in fields, and starts GuardarOferta, which posts
 * them with the last location fix and closes the screen on success. Location comes from the fused
 * provider: the client connects in onStart, subscribes in onConnected and disconnects in onStop.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bridatec.gestioncomercialdho.gestores.GestorCampanyas;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorEventos;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Campanya;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Evento;
import com.bridatec.gestioncomercialdho.modelo.MotivoEvento;
import com.bridatec.gestioncomercialdho.modelo.MotivoRechazoEvento;
import com.bridatec.gestioncomercialdho.modelo.ResultadoEvento;
import com.bridatec.gestioncomercialdho.modelo.TipoAccionEvento;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Acts as its own click listener for both buttons and as the callback target for the location
 * client and its updates, so all of these share the fields below.
 */
public class Visita extends Activity implements android.view.View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	/**
	 * Event being edited; it is set only when a visit id arrives in the extras, and while it is
	 * null no spinner or text field is prefilled from it.
	 */
	private Evento evento;
	/**
	 * Client the visit belongs to; its type picks the layout, and for type 0 its stored values are
	 * sent back unchanged instead of being read from spinners.
	 */
	private Cliente _cliente;
	/**
	 * Client id from the extras, 0 when absent; it is passed to the rejection reason lookup and,
	 * through GuardarOferta, to reportaVisita.
	 */
	private int cliente = 0;
	/**
	 * Visit id from the extras, or the id of the client's first event when only a client id was
	 * given; 0 when neither supplies one.
	 */
	private int visita = 0;
	private EditText contacto;
	private EditText telefonocontacto;
	private EditText reporte;
	private Spinner motivoEventoSpinner;
	private Spinner resultadoContactoSpinner;
	private Spinner resultadoContacto2Spinner;
	private Spinner tipoAccionEventoSpinner;
	private Spinner motivoRechazoEventoSpinner;
	private Spinner idCampanyaSpinner;
	private Spinner prodMaximoOfrecido;
	private Spinner tipotarifa;
	private Switch ull;
	private Switch muxfin;
	private Spinner tipocentralita;
	private Spinner fijootroop;
	private Spinner estadoclienteSpinner;
	
	/**
	 * Ids resolved from the spinners by onClick and read later by GuardarOferta on its background
	 * thread, so they must all be set before execute is called.
	 */
	private int motivoEvento;
	private int resultadoContacto;
	private int tipoAccionEvento;
	private int motivoRechazoEvento;
	private int idCampanya;
	private int producto;
	private int tarifa;
	private int centralita;
	private int fijo;
	private int estadocliente;
	/**
	 * Maps campaign spinner position to campaign; position 0 always holds a synthetic entry with
	 * id 0 that stands for no choice.
	 */
	private HashMap<Integer, Campanya> mapCampanyas;
	/**
	 * These maps translate a spinner position into the catalogue object shown there, because the
	 * spinners hold only display names.
	 */
	private HashMap<Integer, MotivoEvento> mapaMe;
	private HashMap<Integer, ResultadoEvento> mapaMc;
	/**
	 * Keyed by position in the second result spinner; each value is the parent of a result, not
	 * the result itself.
	 */
	private HashMap<Integer, ResultadoEvento> mapaMc2;
	private HashMap<Integer, TipoAccionEvento> mapaTa;
	private HashMap<Integer, MotivoRechazoEvento> mapaMre;
	/**
	 * Created in GuardarOferta.onPreExecute and closed in onPostExecute.
	 */
	private ProgressDialogDHO dialog;
	private Context context;
	private View layoutToast;
	private Vibrator vibrator;
	
	
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Latest fix from onLocationChanged; null until the first update arrives, in which case
	 * latitude and longitude 0 are sent.
	 */
	private Location mCurrentLocation;
	private Object mLastUpdateTime;
	
	/**
	 * Stays -1 until a client is loaded; 0 selects the reduced visitacapta layout and any other
	 * value the full visita layout.
	 */
	private int tipoCliente = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before any content view is set, so this has to stay
	    // ahead of both setContentView calls below.
	    this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	    this.getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");  
		
		// The client is built once here, and onStart, onStop, onPause and onConnected all use it.
		if (mGoogleApiClient == null) {
    		mGoogleApiClient = new GoogleApiClient.Builder(this)
	        	.addConnectionCallbacks(this)
	          	.addOnConnectionFailedListener(this)
	        	.addApi(LocationServices.API)
	        	.build();
        }
		
		mapaMe = new HashMap<Integer, MotivoEvento>();
		mapaMc = new HashMap<Integer, ResultadoEvento>();
		mapaMc2 = new HashMap<Integer, ResultadoEvento>();
		mapaTa = new HashMap<Integer, TipoAccionEvento>();
		mapaMre = new HashMap<Integer, MotivoRechazoEvento>();
		mapCampanyas = new HashMap<Integer, Campanya>();
	    LayoutInflater inflater = getLayoutInflater();
	    // Shared by every ToastMessage shown from this screen and from GuardarOferta.
	    layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
	    context = this;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	    // Both keys are optional; a missing key leaves the field at 0.
	    Bundle b = getIntent().getExtras();
	    if (b.containsKey("cliente"))
	    	cliente = b.getInt("cliente");	    
	    if (b.containsKey("visita"))
	    	visita = b.getInt("visita");
		String nombre = "";

	    // A visit id takes priority: the event is loaded first and the client is taken from the
	    // event's own client id.
	    if (visita > 0){
	    	this.evento = GestorEventos.getInstance().getEventoById(this, visita);
	    	this._cliente = GestorClientes.getInstance().getCliente(this, this.evento.getIdcliente());
			this.tipoCliente =  this._cliente.getTipo();
			nombre = this._cliente.getNombre();
	    } else if (cliente > 0) {
	    	ArrayList<Evento> eventos = GestorEventos.getInstance().getEventosByCliente(this, cliente);
	    	if(eventos.size()>0){
				visita = eventos.get(0).getId();
			}

			this._cliente = GestorClientes.getInstance().getCliente(this, cliente);
			this.tipoCliente =  _cliente.getTipo();
			nombre = _cliente.getNombre();

	    }

		Log.d("cargamos vista", "tipoCliente = "+tipoCliente);

    	// Both branches build the same result, action, rejection, campaign and reason spinners;
    	// only the other branch adds the client profile spinners and switches.
    	if (this.tipoCliente == 0){
    		setContentView(R.layout.visitacapta);

			TextView nc = (TextView) findViewById(R.id.nombrecliente);
			nc.setText(nombre);

			ArrayList<String> motivoevento = new ArrayList<String>();
		    ArrayList<String> resultadoevento = new ArrayList<String>();
		    ArrayList<String> resultadoevento2 = new ArrayList<String>();
		    ArrayList<String> ta = new ArrayList<String>();
		    ArrayList<String> campanyas = new ArrayList<String>();
		    ArrayList<String> mre = new ArrayList<String>();
		    int position = 0;
		    int position2 = 0;
		    // Splits the results into two lists. The entry with id 0 goes to both lists with no
		    // map entry, results with a parent add the parent to the second list, and the rest go
		    // to the first. Example: entries id 0, id 3 without parent, id 5 with parent P give
		    // lists [name0, name3] and [name0, P's name], with mapaMc {1: result 3} and mapaMc2
		    // {1: P}.
		    for (Iterator<Entry<Integer, ResultadoEvento>> iterator = GestorUsuario.getInstance().ResultadoEvento.entrySet().iterator(); iterator.hasNext();) {
		    	ResultadoEvento x = iterator.next().getValue();   	
		    	// Both position counters advance here so later map keys still match spinner
		    	// positions.
		    	if (x.getId() == 0) {
		    		resultadoevento.add(x.getNombre());
		    		resultadoevento2.add(x.getNombre());
		    		position ++;
		    		position2 ++;
		    	} else {
			    	if (x.getPadre() != null){
			    		mapaMc2.put(position2, x.getPadre());
			    		resultadoevento2.add(x.getPadre().getNombre());
			    		position2 ++;
			    	}
			    	else {
			    		mapaMc.put(position, x);
			    		resultadoevento.add(x.getNombre());
			    		position++;
			    	}
		    	}
		    }
		    
		    // tipo de accion evento
		    int i = 0;
		    // Every action type is mapped, so each spinner position, including 0, has an entry in
		    // mapaTa.
		    for (Iterator<Entry<Integer, TipoAccionEvento>> iterator = GestorUsuario.getInstance().TipoAccionEvento.entrySet().iterator(); iterator.hasNext();) {
		    	Entry<Integer, TipoAccionEvento> mapEntry = iterator.next();
		    	mapaTa.put(i, mapEntry.getValue());
		    	ta.add(mapEntry.getValue().getNombre());
		    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdTipoAccionEvento()) {
		    	}
		    	i++;
		    }
		         
			ArrayAdapter<String> adapterta = new ArrayAdapter<String>(this, R.layout.spinner_view, ta);
			this.tipoAccionEventoSpinner = (Spinner) findViewById(R.id.tipoAccionEvento);
			this.tipoAccionEventoSpinner.setAdapter(adapterta);
			// Shows the rejection reason block only while the action type with id 2 is selected,
			// and hides it for every other type.
			this.tipoAccionEventoSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					if (mapaTa.containsKey(position)){
						TipoAccionEvento x = mapaTa.get(position);
						if (x.getId() == 2) {
							((LinearLayout) findViewById(R.id.bloqueMre)).setVisibility(View.VISIBLE);
						}
						else {
							((LinearLayout) findViewById(R.id.bloqueMre)).setVisibility(View.GONE);;
						}
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					
					
				}
			});
						
			ArrayAdapter<String> adaptermc = new ArrayAdapter<String>(this, R.layout.spinner_view, resultadoevento);
			this.resultadoContactoSpinner = (Spinner) findViewById(R.id.resultadoContacto);
			this.resultadoContactoSpinner.setAdapter(adaptermc);
			this.resultadoContactoSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					// Positions missing from mapaMc, such as the id 0 entry, leave the second
					// result block as it was; result id 9 shows it, any other mapped result hides
					// it.
					if (mapaMc.containsKey(position)){
						ResultadoEvento x = mapaMc.get(position);
						if (x.getId() == 9) {
							((LinearLayout) findViewById(R.id.bloqueRc2)).setVisibility(View.VISIBLE);
						}
						else {
							((LinearLayout) findViewById(R.id.bloqueRc2)).setVisibility(View.GONE);;
						}
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					
					
				}
			});
			
			ArrayAdapter<String> adaptermc2 = new ArrayAdapter<String>(this, R.layout.spinner_view, resultadoevento2);
			this.resultadoContacto2Spinner = (Spinner) findViewById(R.id.resultadoContacto2);
			this.resultadoContacto2Spinner.setAdapter(adaptermc2);
		    
		    i = 0;
		    // Reasons allowed for this client; an empty object means no filter.
		    JSONObject extra = GestorCampanyas.getInstance().getMotivosRechazo(cliente, this);
		    for (Iterator<Entry<Integer, MotivoRechazoEvento>> iterator = GestorUsuario.getInstance().MotivoRechazoEvento.entrySet().iterator(); iterator.hasNext();) {
		    	Entry<Integer, MotivoRechazoEvento> mapEntry = iterator.next();
		    	
		    	MotivoRechazoEvento  mot_rec_ev = mapEntry.getValue();
		    	// With an empty object every reason is listed; otherwise only reasons whose id, as
		    	// a string, is a key. Example: keys "3" and "7" list only reasons 3 and 7, at
		    	// positions 0 and 1.
		    	if (extra.length() == 0){
		    		mapaMre.put(i, mot_rec_ev);
			    	mre.add(mot_rec_ev.getNombre());
			    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdMotivoRechazoEvento()) {
			    	}
			    	i++;
		    	} else {
		    		if(extra.has(String.valueOf(mot_rec_ev.getId()))){
			    		mapaMre.put(i, mot_rec_ev);
				    	mre.add(mot_rec_ev.getNombre());
				    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdMotivoRechazoEvento()) {
				    	}
				    	i++;
			    	}
		    	}
		    	
		    }
			ArrayAdapter<String> adaptermre = new ArrayAdapter<String>(this, R.layout.spinner_view, mre);
			this.motivoRechazoEventoSpinner = (Spinner) findViewById(R.id.motivoRechazoEvento);
			this.motivoRechazoEventoSpinner.setAdapter(adaptermre);
			
			// campanyas
			GestorCampanyas gca = GestorCampanyas.getInstance();
			// Stays -1 when nothing matches, which leaves the spinner on its default first item.
			int seleccionado = -1;
			// Placeholder put at position 0 so real campaigns start at 1 and onClick can treat
			// position 0 as no campaign.
			Campanya campzero = new Campanya();
			campzero.setId(0);
			campzero.setNombre("<seleccionar>");
			mapCampanyas.put(0, campzero);
			campanyas.add(campzero.getNombre());
			i = 1;
			// The second argument is 0 in this layout and 1 in the other. When several campaigns
			// are linked to the event, the last match wins the preselection.
			for(Campanya camp: gca.getCampanyasOrange(this, 0, this._cliente)){
		    	mapCampanyas.put(i, camp);
		    	campanyas.add(camp.getNombre());	    	
		    	if (this.evento != null && gca.estaEnCampanyaEvento(this, this.evento.getId(), camp.getId_servidor())) {
		    		seleccionado = i;
		    	}
		    	i++;
		    }
			ArrayAdapter<String> adaptercampanyas = new ArrayAdapter<String>(this, R.layout.spinner_view, campanyas);
			this.idCampanyaSpinner = (Spinner) findViewById(R.id.idCampanya);
			this.idCampanyaSpinner.setAdapter(adaptercampanyas);
			if (seleccionado != -1)
				idCampanyaSpinner.setSelection(seleccionado);
	
			// motivo evento     
		    seleccionado = -1;
		    i = 0;
		    // Preselects the reason whose key equals the event's stored reason id.
		    for (Iterator<Entry<Integer, MotivoEvento>> iterator = GestorUsuario.getInstance().MotivoEvento.entrySet().iterator(); iterator.hasNext();) {
		    	Entry<Integer, MotivoEvento> mapEntry = iterator.next();
		    	mapaMe.put(i, mapEntry.getValue());
		    	motivoevento.add(mapEntry.getValue().getNombre());
		    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdMotivoEvento()) {
		    		seleccionado = i;
		    	}
		    	i++;
		    }
			ArrayAdapter<String> adapterme = new ArrayAdapter<String>(this, R.layout.spinner_view, motivoevento);
			this.motivoEventoSpinner = (Spinner) findViewById(R.id.motivoEvento);
			this.motivoEventoSpinner.setAdapter(adapterme);
			if (seleccionado != -1)
				this.motivoEventoSpinner.setSelection(seleccionado);
    	} else {
    		// Full layout: before the shared spinners, the client profile spinners are preselected
    		// from the values stored on the client.
    		setContentView(R.layout.visita);
        	
        	TextView nc = (TextView) findViewById(R.id.nombrecliente);
        	nc.setText(nombre);
        	
        	ArrayList<String> entradas = new ArrayList<String>();
        	
        	// producto maximo ofrecido
    		int seleccionado = -1;
    		int i = 0;
    	    // Only display texts go to the adapter; onClick later maps the chosen text back to its
    	    // key.
    	    for (Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().ProductoMaximoOfrecido.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry<Integer, String> mapEntry = iterator.next();
    	    	entradas.add(mapEntry.getValue());
    	    	if (mapEntry.getKey() == this._cliente.getIdProductoMaximo())
    	    		seleccionado = i;
    	    	i++;
    	    }
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas);
    		this.prodMaximoOfrecido = (Spinner) findViewById(R.id.spinProdMaximoOfrecido);
    		this.prodMaximoOfrecido.setAdapter(adapter);
    		if (seleccionado != -1)
    			this.prodMaximoOfrecido.setSelection(seleccionado);
    		
    		entradas = new ArrayList<String>();
    		// tipo tarifa
    		seleccionado = -1;
    		i = 0;
    	    for (Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().TipoTarifa.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry<Integer, String> mapEntry = iterator.next();
    	    	entradas.add(mapEntry.getValue());
    	    	if (mapEntry.getKey() == this._cliente.getIdTipoTarifa())
    	    		seleccionado = i;
    	    	i++;
    	    }
    		adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas);
    		this.tipotarifa = (Spinner) findViewById(R.id.tipotarifa);
    		this.tipotarifa.setAdapter(adapter);
    		if (seleccionado != -1)
    			this.tipotarifa.setSelection(seleccionado);  
    		
    		entradas = new ArrayList<String>();
    		// tipo centralita
    		seleccionado = -1;
    		i = 0;
    	    // Raw Entry types, so the value and key are cast to String and Integer; the Integer
    	    // unboxes for the comparison with the client's id.
    	    for (Iterator iterator = GestorUsuario.getInstance().TipoCentralita.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry mapEntry = (Entry) iterator.next();
    	    	entradas.add((String) mapEntry.getValue());
    	    	if (((Integer) mapEntry.getKey()) == this._cliente.getIdTipoCentralita())
    	    		seleccionado = i;
    	    	i++;
    	    }
    		adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas);
    		this.tipocentralita = (Spinner) findViewById(R.id.tipocentralita);
    		this.tipocentralita.setAdapter(adapter);
    		if (seleccionado != -1)
    			this.tipocentralita.setSelection(seleccionado);   		
        	    	
        	ArrayList<String> motivoevento = new ArrayList<String>();
    	    ArrayList<String> resultadoevento = new ArrayList<String>();
    	    ArrayList<String> resultadoevento2 = new ArrayList<String>();
    	    ArrayList<String> ta = new ArrayList<String>();
    	    ArrayList<String> mre = new ArrayList<String>();
    	    ArrayList<String> campanyas = new ArrayList<String>();
    	    int position = 0;
    	    int position2 = 0;
    	    // Same split into two result lists as in the capta layout, with the same key rules for
    	    // mapaMc and mapaMc2.
    	    for (Iterator<Entry<Integer, ResultadoEvento>> iterator = GestorUsuario.getInstance().ResultadoEvento.entrySet().iterator(); iterator.hasNext();) {
    	    	ResultadoEvento x = iterator.next().getValue();   	
    	    	if (x.getId() == 0) {
    	    		resultadoevento.add(x.getNombre());
    	    		resultadoevento2.add(x.getNombre());
    	    		position ++;
    	    		position2 ++;
    	    	} else {
	    	    	if (x.getPadre() != null){
	    	    		mapaMc2.put(position2, x.getPadre());
	    	    		resultadoevento2.add(x.getPadre().getNombre());
	    	    		position2 ++;
	    	    	}
	    	    	else {
			    		mapaMc.put(position, x);
			    		resultadoevento.add(x.getNombre());
			    		position++;
			    	}
    	    	}
    	    }
    	    
    	    // tipo de accion evento
    	    i = 0;
    	    // Every action type is mapped here too, so positions match the spinner one to one.
    	    for (Iterator<Entry<Integer, TipoAccionEvento>> iterator = GestorUsuario.getInstance().TipoAccionEvento.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry<Integer, TipoAccionEvento> mapEntry = iterator.next();
    	    	mapaTa.put(i, mapEntry.getValue());
    	    	ta.add(mapEntry.getValue().getNombre());
    	    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdTipoAccionEvento()) {
    	    	}
    	    	i++;
    	    }
    	         
    		ArrayAdapter<String> adapterta = new ArrayAdapter<String>(this, R.layout.spinner_view, ta);
    		this.tipoAccionEventoSpinner = (Spinner) findViewById(R.id.tipoAccionEvento);
    		this.tipoAccionEventoSpinner.setAdapter(adapterta);
    		// Same visibility rule as the capta layout: action type id 2 shows the rejection
    		// reason block.
    		this.tipoAccionEventoSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
    			
    			@Override
    			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    				if (mapaTa.containsKey(position)){
    					TipoAccionEvento x = mapaTa.get(position);
    					if (x.getId() == 2) {
    						((LinearLayout) findViewById(R.id.bloqueMre)).setVisibility(View.VISIBLE);;
    					}
    					else {
    						((LinearLayout) findViewById(R.id.bloqueMre)).setVisibility(View.GONE);;
    					}
    				}
    			}
    			
    			@Override
    			public void onNothingSelected(AdapterView<?> parentView) {
    				
    				
    			}
    		});
    					
    		ArrayAdapter<String> adaptermc = new ArrayAdapter<String>(this, R.layout.spinner_view, resultadoevento);
    		this.resultadoContactoSpinner = (Spinner) findViewById(R.id.resultadoContacto);
    		this.resultadoContactoSpinner.setAdapter(adaptermc);
    		// Same rule as the capta layout: result id 9 shows the second result spinner.
    		this.resultadoContactoSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
    			
    			@Override
    			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    				if (mapaMc.containsKey(position)){
    					ResultadoEvento x = mapaMc.get(position);
    					if (x.getId() == 9) {
    						((LinearLayout) findViewById(R.id.bloqueRc2)).setVisibility(View.VISIBLE);;
    					}
    					else {
    						((LinearLayout) findViewById(R.id.bloqueRc2)).setVisibility(View.GONE);;
    					}
    				}
    			}
    			
    			@Override
    			public void onNothingSelected(AdapterView<?> parentView) {
    				
    				
    			}
    		});
    		
    		ArrayAdapter<String> adaptermc2 = new ArrayAdapter<String>(this, R.layout.spinner_view, resultadoevento2);
    		this.resultadoContacto2Spinner = (Spinner) findViewById(R.id.resultadoContacto2);
    		this.resultadoContacto2Spinner.setAdapter(adaptermc2);
    	    
    	    i = 0;
    	    // Same reason filter as the capta layout: an empty object lists all reasons, otherwise
    	    // only ids present as keys.
    	    JSONObject extra = GestorCampanyas.getInstance().getMotivosRechazo(cliente, this);
    	    for (Iterator<Entry<Integer, MotivoRechazoEvento>> iterator = GestorUsuario.getInstance().MotivoRechazoEvento.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry<Integer, MotivoRechazoEvento> mapEntry = iterator.next();
    	    	
    	    	MotivoRechazoEvento  mot_rec_ev = mapEntry.getValue();
    	    	if (extra.length() == 0){
    	    		mapaMre.put(i, mot_rec_ev);
        	    	mre.add(mot_rec_ev.getNombre());
        	    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdMotivoRechazoEvento()) {
        	    	}
        	    	i++;
    	    	} else {
    	    		if(extra.has(String.valueOf(mot_rec_ev.getId()))){
	    	    		mapaMre.put(i, mot_rec_ev);
	        	    	mre.add(mot_rec_ev.getNombre());
	        	    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdMotivoRechazoEvento()) {
	        	    	}
	        	    	i++;
    	    		}
    	    	}
    	    	
    	    }
    		ArrayAdapter<String> adaptermre = new ArrayAdapter<String>(this, R.layout.spinner_view, mre);
    		this.motivoRechazoEventoSpinner = (Spinner) findViewById(R.id.motivoRechazoEvento);
    		this.motivoRechazoEventoSpinner.setAdapter(adaptermre);
    		
    		// campanyas
    		GestorCampanyas gca = GestorCampanyas.getInstance();
    		seleccionado = -1;
    		Campanya campzero = new Campanya();
    		campzero.setId(0);
    		campzero.setNombre("<seleccionar>");
    		mapCampanyas.put(0, campzero);
    		campanyas.add(campzero.getNombre());
    		i = 1;
    		// Called with 1 here, versus 0 in the capta layout; position 0 is again the
    		// placeholder.
    		for(Campanya camp: gca.getCampanyasOrange(this, 1, this._cliente)){
		    	mapCampanyas.put(i, camp);
		    	campanyas.add(camp.getNombre());	    	
		    	if (this.evento != null && gca.estaEnCampanyaEvento(this, this.evento.getId(), camp.getId_servidor())) {
		    		seleccionado = i;
		    	}
		    	i++;
		    }
    		ArrayAdapter<String> adaptercampanyas = new ArrayAdapter<String>(this, R.layout.spinner_view, campanyas);
    		this.idCampanyaSpinner = (Spinner) findViewById(R.id.idCampanya);
    		this.idCampanyaSpinner.setAdapter(adaptercampanyas);
    		if (seleccionado != -1)
    			idCampanyaSpinner.setSelection(seleccionado);
    
    		// motivo evento     
    	    seleccionado = -1;
    	    i = 0;
    	    // Preselects the reason matching the event, as in the capta layout.
    	    for (Iterator<Entry<Integer, MotivoEvento>> iterator = GestorUsuario.getInstance().MotivoEvento.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry<Integer, MotivoEvento> mapEntry = iterator.next();
    	    	mapaMe.put(i, mapEntry.getValue());
    	    	motivoevento.add(mapEntry.getValue().getNombre());
    	    	if (this.evento != null && mapEntry.getKey() == this.evento.getIdMotivoEvento()) {
    	    		seleccionado = i;
    	    	}
    	    	i++;
    	    }
    		ArrayAdapter<String> adapterme = new ArrayAdapter<String>(this, R.layout.spinner_view, motivoevento);
    		this.motivoEventoSpinner = (Spinner) findViewById(R.id.motivoEvento);
    		this.motivoEventoSpinner.setAdapter(adapterme);
    		if (seleccionado != -1)
    			this.motivoEventoSpinner.setSelection(seleccionado);
    		
    		entradas = new ArrayList<String>();
    		// fijo otro operador
    		seleccionado = -1;
    		i = 0;
    	    // Preselected from the client's stored operator id; the key is matched back from the
    	    // chosen text in onClick.
    	    for (Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().FijoOtroOp.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry<Integer, String> mapEntry = iterator.next();
    	    	entradas.add(mapEntry.getValue());
    	    	if (mapEntry.getKey() == this._cliente.getIdFijoOtroOp())
    	    		seleccionado = i;
    	    	i++;
    	    }
    		adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas);
    		this.fijootroop = (Spinner) findViewById(R.id.fijootrooperador);
    		this.fijootroop.setAdapter(adapter);
    		if (seleccionado != -1)
    			this.fijootroop.setSelection(seleccionado);
    		
    		entradas = new ArrayList<String>();
    		// estado cliente
    		seleccionado = -1;
    		i = 0;
    	    // Preselected from the client's stored status id.
    	    for (Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().EstadoCliente.entrySet().iterator(); iterator.hasNext();) {
    	    	Entry<Integer, String> mapEntry = iterator.next();
    	    	entradas.add(mapEntry.getValue());
    	    	if (mapEntry.getKey() == this._cliente.getIdEstadoCliente())
    	    		seleccionado = i;
    	    	i++;
    	    }
    		adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas);
    		this.estadoclienteSpinner = (Spinner) findViewById(R.id.estadocliente);
    		this.estadoclienteSpinner.setAdapter(adapter);
    		if (seleccionado != -1)
    			this.estadoclienteSpinner.setSelection(seleccionado);
    		
    		//ULL y MuxFin
    		ull = (Switch) findViewById(R.id.ull);
    		// Any stored value above 0 shows the switch on; onClick sends back the switch state.
    		ull.setChecked((this._cliente.getUll()>0));
    		ull.setTextOn("SI");
    		ull.setTextOff("NO");
    		muxfin = (Switch) findViewById(R.id.muxfin);
    		muxfin.setChecked((this._cliente.getMuxfin()>0));
    		muxfin.setTextOn("SI");
    		muxfin.setTextOff("NO");
    	}
    	
	    // Both buttons route to onClick, which tells them apart by view id.
	    Button enviar = (Button) findViewById(R.id.botonEnviar);
	    enviar.setBackgroundResource(R.drawable.click_button);
	    enviar.setOnClickListener(this);
	
	    Button cancelar = (Button) findViewById(R.id.botonCancelar);
	    cancelar.setBackgroundResource(R.drawable.click_button);
	    cancelar.setOnClickListener(this);
	
	    contacto = (EditText) findViewById(R.id.contacto);
	    contacto.setBackgroundResource(R.layout.edittext);
	    contacto.setTextColor(Color.BLACK);
	    // Contact and phone are prefilled only when an existing event was loaded; the report field
	    // always starts empty.
	    if (this.evento != null)
	    	contacto.setText(this.evento.getPersonaContacto());
	    
	    telefonocontacto = (EditText) findViewById(R.id.telefonocontacto);
	    telefonocontacto.setBackgroundResource(R.layout.edittext);
	    telefonocontacto.setTextColor(Color.BLACK);
	    if (this.evento != null)
	    	telefonocontacto.setText(this.evento.getTelefonocontacto());
	    
	    reporte = (EditText) findViewById(R.id.reporte);
	    reporte.setBackgroundResource(R.layout.edittext);
	    reporte.setTextColor(Color.BLACK);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onClick(View v) {   
		// Short 30 ms vibration as feedback for either button.
		vibrator.vibrate(30);
		if (v.getId() == R.id.botonCancelar) {
		    finish();
		} else if (v.getId() == R.id.botonEnviar) {	
			// Cleared on each send so values from an earlier attempt cannot leak;
			// motivoRechazoEvento in particular stays 0 unless the action type with id 2 is
			// chosen.
			producto = 0;
			tarifa = 0;
			centralita = 0;
			motivoRechazoEvento = 0;
			fijo = 0;
			estadocliente = 0;
			
			// Checks run in order and only the first failure is shown: reason chosen, report
			// filled, contact filled, phone format, then result chosen. Position 0 counts as no
			// choice in every spinner checked this way.
			if (motivoEventoSpinner.getSelectedItemPosition() == 0) {
				new ToastMessage(this, layoutToast, "Debe seleccionar el motivo de la visita").toastErrorLong().show();
		    } else if (reporte.getText().length() == 0) {
		    	new ToastMessage(this, layoutToast, "Debe rellenar el campo reporte").toastErrorLong().show();		
			} else if (contacto.getText().length() == 0) {
				new ToastMessage(this, layoutToast, "Debe indicar la persona de contacto").toastErrorLong().show();		
			} else if (telefonocontacto.getText().length() != 9) {
				new ToastMessage(this, layoutToast, "Telefono de contacto no valido").toastErrorLong().show();		
			} else if (!
					(telefonocontacto.getText().toString().substring(0, 1).equals("8") ||
					telefonocontacto.getText().toString().substring(0, 1).equals("9") ||
					telefonocontacto.getText().toString().substring(0, 1).equals("6") ||
					telefonocontacto.getText().toString().substring(0, 1).equals("7"))) {
				new ToastMessage(this, layoutToast, "Telefono de contacto no valido").toastErrorLong().show();		
			} else if (resultadoContactoSpinner.getSelectedItemPosition() == 0) {
				new ToastMessage(this, layoutToast, "Debe seleccionar el resultado de la visita").toastErrorLong().show();
			}  else {
				// -1 is sent when the placeholder is selected; otherwise the campaign's server id
				// is sent, not its local id.
				this.idCampanya = -1;
				if (idCampanyaSpinner.getSelectedItemPosition() > 0){
					Campanya camp = this.mapCampanyas.get(idCampanyaSpinner.getSelectedItemPosition());
					this.idCampanya = camp.getId_servidor();
				}
				
				// Resolves resultadoContacto from the selected result position through mapaMc;
				// nothing is assigned when that position is not in the map.
				for (Iterator iterator = GestorUsuario.getInstance().ResultadoEvento.entrySet().iterator(); iterator.hasNext();) {
					Entry mapEntry = (Entry) iterator.next();   	
					int position = resultadoContactoSpinner.getSelectedItemPosition();
					if (this.mapaMc.containsKey(position)) {
						// For result id 9 the second spinner must have a choice, and the id sent
						// is that of the parent stored in mapaMc2. Example: second spinner at
						// position 1 with mapaMc2 {1: P} sends P's id, not 9.
						if (this.mapaMc.get(position).getId() == 9) {
							if (resultadoContacto2Spinner.getSelectedItemPosition() == 0) {
								new ToastMessage(this, layoutToast, "Debe seleccionar el motivo de no interés").toastErrorLong().show();		
								return;
							}
							position = resultadoContacto2Spinner.getSelectedItemPosition();
							resultadoContacto = this.mapaMc2.get(position).getId();
						}
						else
							resultadoContacto = this.mapaMc.get(position).getId();
					}
				}
				
				// This check runs only after the result was resolved, so a missing offer is
				// reported after the result fields are already set.
				if (tipoAccionEventoSpinner.getSelectedItemPosition() == 0) {
					new ToastMessage(this, layoutToast, "Debe seleccionar la oferta realizada").toastErrorLong().show();		
					return;
				}
				//tipoAccionEvento
				for (Iterator<Entry<Integer, TipoAccionEvento>> iterator = GestorUsuario.getInstance().TipoAccionEvento.entrySet().iterator(); iterator.hasNext();) {					
					Entry<Integer, TipoAccionEvento> mapEntry = iterator.next();
					int position = tipoAccionEventoSpinner.getSelectedItemPosition();
					if (this.mapaTa.containsKey(position)) {
						// Action type id 2 needs a rejection reason; its id comes from mapaMre at
						// the selected position, so it refers to the filtered list built in
						// onCreate.
						if (this.mapaTa.get(position).getId() == 2) {
							if (motivoRechazoEventoSpinner.getSelectedItemPosition() == 0) {
								new ToastMessage(this, layoutToast, "Debe seleccionar el motivo de rechazo de la oferta").toastErrorLong().show();		
								return;
							}
							this.tipoAccionEvento = this.mapaTa.get(position).getId();
							position = motivoRechazoEventoSpinner.getSelectedItemPosition();
							motivoRechazoEvento = this.mapaMre.get(position).getId();
						}
						else {
							this.tipoAccionEvento = this.mapaTa.get(position).getId();
						}
					}
				}
				
				// Resolves motivoEvento from the selected position through mapaMe.
				for (Iterator iterator = GestorUsuario.getInstance().MotivoEvento.entrySet().iterator(); iterator.hasNext();) {
					Entry mapEntry = (Entry) iterator.next();   	
					int position = motivoEventoSpinner.getSelectedItemPosition();
					if (this.mapaMe.containsKey(position)) {
						motivoEvento = this.mapaMe.get(position).getId();
					}
				}
				
				// Values for the ull and muxfin flags, filled by whichever branch below runs.
				boolean boolUll = false;
				boolean checked = false;
				
	    	    // Only the full layout has these spinners; each must be off position 0, and each
	    	    // id is looked up from the chosen text.
	    	    if (this.tipoCliente != 0){
					if (this.prodMaximoOfrecido.getSelectedItemPosition() == 0) {
						new ToastMessage(this, layoutToast, "Debe seleccionar el producto maximo ofrecido").toastErrorLong().show();		
						return;
					}	    	    
	    		
					// The key is found by comparing the selected text with each catalogue value,
					// so the key of the last entry whose text matches wins; with no match producto
					// stays 0.
					for (Iterator iterator = GestorUsuario.getInstance().ProductoMaximoOfrecido.entrySet().iterator(); iterator.hasNext();) {
			    		Entry mapEntry = (Entry) iterator.next(); 	
			    		if (prodMaximoOfrecido.getSelectedItem().equals((String) mapEntry.getValue()))
			    			producto = (Integer) mapEntry.getKey();
			    	}
					if (tipotarifa.getSelectedItemPosition() == 0) {
						new ToastMessage(this, layoutToast, "Debe seleccionar el tipo de tarifa del cliente").toastErrorLong().show();		
						return;
					}
					// Same text-to-key lookup for the tariff type; tarifa stays 0 when no text
					// matches.
					for (Iterator iterator = GestorUsuario.getInstance().TipoTarifa.entrySet().iterator(); iterator.hasNext();) {
			    		Entry mapEntry = (Entry) iterator.next();   	
			    		if (tipotarifa.getSelectedItem().equals((String) mapEntry.getValue()))
			    			tarifa = (Integer) mapEntry.getKey();
			    	}
					if (tipocentralita.getSelectedItemPosition() == 0) {
						new ToastMessage(this, layoutToast, "Debe seleccionar el tipo de centralita del cliente").toastErrorLong().show();		
						return;
					}
					// Same lookup for the switchboard type.
					for (Iterator iterator = GestorUsuario.getInstance().TipoCentralita.entrySet().iterator(); iterator.hasNext();) {
			    		Entry mapEntry = (Entry) iterator.next();   	
			    		if (tipocentralita.getSelectedItem().equals((String) mapEntry.getValue()))
			    			centralita = (Integer) mapEntry.getKey();
			    	}
					if (fijootroop.getSelectedItemPosition() == 0) {
						new ToastMessage(this, layoutToast, "Debe seleccionar el producto fijo en otro operador").toastErrorLong().show();		
						return;
					}
					// Same lookup for the fixed product at another operator.
					for (Iterator iterator = GestorUsuario.getInstance().FijoOtroOp.entrySet().iterator(); iterator.hasNext();) {
						Entry mapEntry = (Entry) iterator.next();   	
						if (fijootroop.getSelectedItem().equals((String) mapEntry.getValue()))
							fijo = (Integer) mapEntry.getKey();
					}
					if (this.estadoclienteSpinner.getSelectedItemPosition() == 0) {
						new ToastMessage(this, layoutToast, "Debe seleccionar el estado del cliente").toastErrorLong().show();		
						return;
					}
					// Same lookup for the client status.
					for (Iterator iterator = GestorUsuario.getInstance().EstadoCliente.entrySet().iterator(); iterator.hasNext();) {
						Entry mapEntry = (Entry) iterator.next();  
						if (estadoclienteSpinner.getSelectedItem().equals((String) mapEntry.getValue()))
							estadocliente = (Integer) mapEntry.getKey();
					}
	    	    
					boolUll = ull.isChecked();
					checked = muxfin.isChecked();
	    	    } else {
	    	    	// The capta layout has no profile fields, so the client's stored values are
	    	    	// sent unchanged and any nonzero flag counts as true.
	    	    	this.producto = this._cliente.getIdProductoMaximo();
	    	    	this.tarifa = this._cliente.getIdTipoTarifa();
	    	    	this.centralita = this._cliente.getIdTipoCentralita();
	    	    	this.fijo = this._cliente.getIdFijoOtroOp();
	    	    	this.estadocliente = this._cliente.getIdEstadoCliente();
	    	    	
	    	    	boolUll = (this._cliente.getUll() != 0);
					checked = (this._cliente.getMuxfin() != 0);
	    	    	
	    	    }
	    	    
				// The first parameter is the ull flag and the second the muxfin flag;
				// doInBackground reads them in that order.
				new GuardarOferta().execute(boolUll, checked);
			}
		}
	}
	
	/**
	 * Connecting here leads to onConnected, which starts location updates.
	 */
	@Override
	protected void onStart() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
		super.onStart();
	}
		
	/**
	 * Disconnecting ends location delivery while the screen is not visible.
	 */
	@Override
	protected void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This runs on every pause while connected. Updates come back only through onConnected.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}
	
	/**
	 * Asks for high-accuracy fixes about every 10 seconds, and never more often than every 5
	 * seconds.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		LocationRequest mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(10000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	/**
	 * Keeps only the newest fix; GuardarOferta reads it when the visit is sent.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
	}
	
	/**
	 * Sends the visit off the main thread and reports the outcome in a toast.
	 */
	public class GuardarOferta extends AsyncTask<Boolean, Float, String[]> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialogDHO("Guardando visita...", Visita.this);
		} 
		@Override
		protected String[] doInBackground(Boolean... params) {
			// Element 0 is "ok" on success, with the message in element 1; otherwise element 0
			// holds the error text and element 1 stays null.
			String[] respuestas = new String[2];

			// Without a network connection nothing is sent and the network error is returned.
			if (GestorUsuario.getInstance().isOnline(context)){
				// Reads the form text and the ids resolved by onClick; a missing location fix
				// sends 0 for both coordinates.
				if (GestorUsuario.getInstance().reportaVisita(cliente,
						visita,
						reporte.getText().toString(),
						params[0].booleanValue(),
						producto,
						tarifa,
						centralita,
						params[1].booleanValue(),
						fijo,
						estadocliente,
						tipoCliente,
						(mCurrentLocation != null? mCurrentLocation.getLatitude():0),
						(mCurrentLocation != null? mCurrentLocation.getLongitude():0),
						context,
						motivoEvento,
						resultadoContacto,
						contacto.getText().toString(),
						telefonocontacto.getText().toString(),
						tipoAccionEvento,
						motivoRechazoEvento,
						idCampanya)) {
					respuestas[0]="ok";
					respuestas[1]="Visita enviada correctamente";
					// After a successful send the local events are downloaded again, still on the
					// background thread.
					GestorEventos.getInstance().descargaEventos(context);
				}
				else respuestas[0]="Error enviando información";
			}
			else respuestas[0]="Fallo en la conexión de red. Compruebe su conexión";

			return respuestas;
		}
		@Override
		protected void onPostExecute(String[] resp) {
			// Any exception while closing the dialog is ignored so the result is still shown.
			try {
				dialog.finalizar();
			} catch (Exception e) {
				
			}
			// Only a successful send closes the screen; on failure the form stays open with its
			// data for another try.
			if (resp[0].equals("ok")){
				new ToastMessage(context, layoutToast, resp[1]).toastOkShort().show();
				finish();
			} else
				new ToastMessage(context, layoutToast, resp[0]).toastErrorLong().show();
		}
	}
}
