/*
 * Builds a three-tab form for creating or editing one sales opportunity of a client, covering the
 * negotiation fields, the Conecta Pyme fields and campaign membership. onCreate reads the "id" and
 * "idcliente" extras, loads any existing opportunity, and fills text fields, date labels and
 * spinners from the GestorUsuario lookup maps. The state spinner drives actualizaLayout, which
 * shows or hides rows and narrows the probability list. The probability spinner drives
 * actualizaLayout2. Date buttons open pickers through showDialog and onCreateDialog, and the
 * pickers write d/m/yyyy text back. A save button runs onClick, which copies the widgets into
 * fields, validates them and starts GuardarOferta, which sends those fields to
 * GestorOportunidades.salvaCpyme off the UI thread and closes the screen on success.
 */
package com.bridatec.gestioncomercialdho;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.extras.Utilidades;
import com.bridatec.gestioncomercialdho.gestores.GestorCampanyas;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorOportunidades;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Campanya;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Oportunidad;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the click listener only for the three save buttons. The date, cancel and other buttons
 * get their own anonymous listeners in onCreate.
 */
public class OpCPyme extends TabActivity implements View.OnClickListener {
	private Context context;
	private Vibrator vibrator;	
	private TabHost tabHost;	
	/**
	 * Dialog ids for showDialog and onCreateDialog. Each id belongs to exactly one date label and
	 * one picker listener, so the six values must stay distinct.
	 */
	protected static final int PERDIDA = 0;
	protected static final int FIRMA = 1;
	protected static final int OFERTA = 2;
	protected static final int VISITA = 3;
	protected static final int FINPERMANENCIA = 4;		
	protected static final int PFIRMA = 5;
	/**
	 * The fields from here to valorAnualizado are written by onClick from the widgets and then
	 * read by GuardarOferta, so they hold the values of the latest save attempt. For the
	 * lookup-backed ones, -1 means no map entry matched the spinner text.
	 */
	private int estado;
	private int subestado;
	private String comentario;
	private int probabilidad;
	private String fechafirma;
	private String fechapfirma;
	private String fechaperdida;
	private String fechavisita;
	private String fechafincpfijo;
	private int cpyme;
	private int estadocp;
	private int opdonante;
	private int cpofrecido;
	private int motivoperdida;
	private String fechaoferta;
    private ProgressDialog dialog;
    /**
     * Zero means a new opportunity. A positive value loads the stored one, and the same value is
     * passed to salvaCpyme as the record to update.
     */
    private int id=0;  
    /**
     * Null while creating. Every prefill and the offer-date comparison in onClick test this before
     * reading it.
     */
    private Oportunidad editando=null; 
    /**
     * Comes from the "idcliente" extra, or else from the loaded opportunity. If it is still zero,
     * onCreate shows an error and finishes.
     */
    private int idcliente=0;
    /**
     * Campaign selections per campaign type, keyed by campaign server id with the checkbox state
     * as the value. onClick clears and refills all three on every save, and GuardarOferta sends
     * them.
     */
    Hashtable corange=new Hashtable();
    Hashtable cdho=new Hashtable();
    Hashtable chcfv=new Hashtable();
	/**
	 * Inflated once in onCreate and shared by every ToastMessage shown from this screen.
	 */
	private View layoutToast;
	/**
	 * Holds the month name exactly as it appears in the spinner, or the blank first entry when no
	 * month was chosen.
	 */
	private String mescierre;
	private float importepenalizacionfijo;
	private int numero90x;
	private int numeroSedes;
	private int numeroSimetricas;
	private float valorAnualizado;
	/**
	 * Stores the coverage spinner position, not a lookup key, so the spinner entries must stay in
	 * the same order as the positions onCreate selects.
	 */
	private int cobertura_fijo;

	/**
	 * Picker months run from 0 to 11, hence the +1. Values are not zero-padded, so 5 March 2012
	 * becomes "5/3/2012", which onCreateDialog and onClick both split on "/".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPerdida = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			TextView tv=(TextView)findViewById(R.id.fechaperdida);
			tv.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
                .append("/").append(selectedYear).toString());			
		}
	};	
	
	/**
	 * Same d/m/yyyy text as the other listeners, written into the expected-signing date label.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPFirma = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			TextView tv=(TextView)findViewById(R.id.fechapfirma);
			tv.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
                .append("/").append(selectedYear).toString());			
		}
	};	

	/**
	 * Writes the signing date label in the same d/m/yyyy format that onClick reads.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerFirma = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			TextView tv=(TextView)findViewById(R.id.fechafirma);
			tv.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
                .append("/").append(selectedYear).toString());			
		}
	};
	
	/**
	 * Writes the offer date label that the offer-date checks in onClick read.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerOferta = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			TextView tv=(TextView)findViewById(R.id.fechaoferta);
			tv.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
                .append("/").append(selectedYear).toString());			
		}
	};
	
	/**
	 * Writes the visit date label that the visit checks in onClick read.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerVisita = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			TextView tv=(TextView)findViewById(R.id.fechavisita);
			tv.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
                .append("/").append(selectedYear).toString());			
		}
	};		
	
	/**
	 * Writes the end-of-permanence label, which onClick saves as fechafincpfijo without validating
	 * it.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerFinPermanencia = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			TextView tv=(TextView)findViewById(R.id.fechafincpfijo);
			tv.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
                .append("/").append(selectedYear).toString());		
		}
	};			
	/**
	 * Sets up the window and tabs, prefills everything from the opportunity being edited, and
	 * wires all buttons. Without a client it only shows an error and closes.
	 */
	@Override	
	/** Called when the activity is first created. */	
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	    // An action-bar feature request must come before setContentView, or the platform throws.
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	    getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));
    	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
  		LayoutInflater inflater = getLayoutInflater();
  		// The toast layout is inflated before setContentView. At that point lytLayout is not yet
  		// in this activity's views, so the parent lookup can return null.
  		layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));	    
		setContentView(R.layout.opcpyme);
		context=this;
	    // obtain a reference to the system Vibrator service
	    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);			
		// Each tab shows a layout that already exists inside opcpyme, picked by its id. The three
		// setupTab calls fix the tab order.
		tabHost = getTabHost();
		// pestañas de negociación, conecta pyme y campañas
		setupTab(new TextView(this), "Fase Negociación", R.id.tab1Layout);
		setupTab(new TextView(this), "Conecta Pyme.", R.id.tab2Layout);
		setupTab(new TextView(this), "Campañas", R.id.tab3Layout);
		   
	   // cambiamos los colores a las pestañas	   
	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// Recolours on every switch, so only the current tab keeps the highlight colour.
			@Override
			public void onTabChanged(String tabId) {
		        setTabColor(tabHost);
			}
		});
		   
	   //Cambiando los colores del tabhost
	   setTabColor(tabHost); 
	   // recibimos el id de la oportunidad
	   Bundle b = getIntent().getExtras();		
	   // Extras are optional. A missing "id" keeps id at 0 and puts the screen in create mode.
	   if (b!=null && b.containsKey("id")) {
		   id=b.getInt("id");
		}
		// viene de un cliente
		if (b!=null && b.containsKey("idcliente")) {
			idcliente=b.getInt("idcliente");
		}
		if(id>0) editando=GestorOportunidades.getInstance().getOportunidad(id, this);
		// An explicit "idcliente" extra takes priority over the client stored on the opportunity.
		if (idcliente==0 && editando!=null) idcliente=editando.getIdCliente();		
		// Everything up to the matching else needs a client. Without one, none of the widgets are
		// wired.
		if(idcliente!=0) {
		    // number's edit boxes
			TextView tv=(TextView)findViewById(R.id.cpyme);
		    // New opportunities start at "0", which fails the cpyme>0 check in onClick until the
		    // user enters a quantity.
		    if(editando==null) tv.setText("0"); else tv.setText(String.valueOf(editando.getCpyme()));		    		    		
 			tv.setBackgroundResource(R.layout.edittext);
 			tv.setTextColor(Color.BLACK);

		    TextView tv2=(TextView)findViewById(R.id.comentario);
		    tv2.setBackgroundResource(R.layout.edittext);
		    tv2.setTextColor(Color.BLACK);	
		    if(editando!=null) tv2.setText(editando.getComentario());		    
		    
		    TextView tv3=(TextView)findViewById(R.id.importepenalizacionfijo);		    
		    tv3.setBackgroundResource(R.layout.edittext);
		    tv3.setTextColor(Color.BLACK);	
		    if(editando!=null) tv3.setText(""+editando.getImportePenalizacionFijo());		 
		    
		    TextView tv4=(TextView)findViewById(R.id.numeros_90x);		    
		    tv4.setBackgroundResource(R.layout.edittext);
		    tv4.setTextColor(Color.BLACK);	
		    if(editando!=null) tv4.setText(""+editando.getNumeros90x());

		    TextView tv5=(TextView)findViewById(R.id.numero_sedes_vpn);		    
		    tv5.setBackgroundResource(R.layout.edittext);
		    tv5.setTextColor(Color.BLACK);	
		    if(editando!=null) tv5.setText(""+editando.getNumeroSedes());	
		    
		    TextView tv6=(TextView)findViewById(R.id.numero_simetricos);		    
		    tv6.setBackgroundResource(R.layout.edittext);
		    tv6.setTextColor(Color.BLACK);	
		    if(editando!=null) tv6.setText(""+editando.getNumeroSimetricos());
		    
		    TextView tv7=(TextView)findViewById(R.id.valor_anualizado);		    
		    tv7.setBackgroundResource(R.layout.edittext);
		    tv7.setTextColor(Color.BLACK);	
		    if(editando!=null) tv7.setText(""+editando.getValor_anualizado());		   		    
		    
			// The blank entry at position 0 stands for no expected closing month, and months
			// follow from position 1.
			ArrayList<String> meses = new ArrayList<String>();	        	        
	        meses.add("");
	        meses.add("ENERO");
	        meses.add("FEBRERO");
	        meses.add("MARZO");
	        meses.add("ABRIL");
	        meses.add("MAYO");
	        meses.add("JUNIO");
	        meses.add("JULIO");
	        meses.add("AGOSTO");
	        meses.add("SEPTIEMBRE");
	        meses.add("OCTUBRE");
	        meses.add("NOVIEMBRE");
	        meses.add("DICIEMBRE");		    
			ArrayAdapter<String> adapterm = new ArrayAdapter<String>(this, R.layout.spinner_view, meses);				
			Spinner smeses = (Spinner) findViewById(R.id.mescierre);
			smeses.setAdapter(adapterm);			
			// A trimmed, case-insensitive match against the stored month name. For example, a
			// stored " marzo" selects position 3. Position 0 is the spinner default, so only
			// matches above 0 need setSelection.
			int seleccionado=-1;
			if(editando!=null && editando.getMesPrevistoCierre()!=null) {
				for(int i=0; i<meses.size(); i++) {
					if(meses.get(i).trim().toLowerCase().equals(editando.getMesPrevistoCierre().trim().toLowerCase()))
						seleccionado=i;
				}						
			}
			if(seleccionado>0) smeses.setSelection(seleccionado);			
		    			
		    // carga spinner estado op
			Iterator<Map.Entry<Integer, String>> iteratorEstado;
			ArrayList<String> estadoArray = new ArrayList<String>();
	        // The spinner shows map values in the map's iteration order. onClick later turns the
	        // selected text back into a key by matching the same values, so labels must be unique
	        // within each map.
	        iteratorEstado = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();	        
	        Map.Entry<Integer, String> mapEntry;
	        int i=0;			        	        
	        seleccionado=-1;
	        while(iteratorEstado.hasNext()) {
	        	   mapEntry  = iteratorEstado.next();
	        	   // el estado 5 no se ofrece
	        	   if(mapEntry.getKey()!=5) estadoArray.add(mapEntry.getValue());
	        	   // The index i counts only the entries actually added. For example, with keys
	        	   // 1,2,3,4,5,6 the entry for key 6 sits at adapter position 4, because key 5 is
	        	   // skipped.
	        	   if(editando!=null && editando.getIdEstadoOportunidad()==(int)mapEntry.getKey()) seleccionado=i;
	        	   if(mapEntry.getKey()!=5) i++;
	        	   }			
			ArrayAdapter<String> adapterEstado = new ArrayAdapter<String>(this, R.layout.spinner_view, estadoArray);				
			Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
			estadoop.setAdapter(adapterEstado);
			// Position 0 is already selected by default, so only later positions are set
			// explicitly. This pattern repeats for every spinner below.
			if(seleccionado>0) estadoop.setSelection(seleccionado);
			
			// asignamos el listener de estado de la OP
			estadoop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				// Runs actualizaLayout on each state choice. The direct call right after this
				// listener is set runs while the probability spinner has no adapter yet. Its
				// remembered selection is then null, and the probability list installed by that
				// call is replaced by the full list loaded further down.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                   actualizaLayout();
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			//se actualiza visualizacion segun estado
			actualizaLayout();
			
		    // carga spinner subestado
			ArrayList<String> subestadoArray = new ArrayList<String>();
	        iteratorEstado = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();			        
	        i=0;			        	        
	        seleccionado=-1;
	        while(iteratorEstado.hasNext()) {
	        	   mapEntry  = iteratorEstado.next();
	        	   subestadoArray.add(mapEntry.getValue());
	        	   // Unlike the state list, no subestado key is skipped, so the adapter position
	        	   // always equals the iteration index.
	        	   if(editando!=null && editando.getIdSubestadoOportunidad()==(int)mapEntry.getKey()) seleccionado=i;
	        	   i++;
	        	   }			
			ArrayAdapter<String> adapterSubestado = new ArrayAdapter<String>(this, R.layout.spinner_view, subestadoArray);				
			Spinner sestadoop = (Spinner) findViewById(R.id.subestado);
			sestadoop.setAdapter(adapterSubestado);	 
			if(seleccionado>0) sestadoop.setSelection(seleccionado);
		    
		    // carga spinner estado cpyme
			Iterator<Map.Entry<Integer, String>> iteratorp;
			ArrayList<String> estadocp = new ArrayList<String>();
	        // The same pattern: the display text is the map value, and the position of the stored
	        // key is preselected.
	        iteratorp = GestorUsuario.getInstance().EstadoCpyme.entrySet().iterator();	        
	        i=0;			        	        
	        seleccionado=-1;
	        while(iteratorp.hasNext()) {
	        	   mapEntry  = iteratorp.next();
	        	   estadocp.add(mapEntry.getValue());
	        	   if(editando!=null && editando.getIdEstadoCpyme()==(int)mapEntry.getKey()) seleccionado=i;
	        	   i++;
	        	   }			
			ArrayAdapter<String> adaptercp = new ArrayAdapter<String>(this, R.layout.spinner_view, estadocp);				
			Spinner secp = (Spinner) findViewById(R.id.estadocpyme);
			secp.setAdapter(adaptercp);
			if(seleccionado>0) secp.setSelection(seleccionado);
			
			// carga spinner estado cpymeofrecido
			ArrayList<String> cpofrecido = new ArrayList<String>();
	        // The offered-product map is listed in full. onClick rejects a save when no entry maps
	        // to a key above 0.
	        iteratorp = GestorUsuario.getInstance().CPymeOfrecido.entrySet().iterator();	        
	         i=0;			        	        
	         seleccionado=-1;
	        while(iteratorp.hasNext()) {
	        	   mapEntry  = iteratorp.next();
	        	   cpofrecido.add(mapEntry.getValue());
	        	   if(editando!=null && editando.getIdCpymeOfrecido()==(int)mapEntry.getKey()) seleccionado=i;
	        	   i++;
	        	   }			
			ArrayAdapter<String> adaptercpo = new ArrayAdapter<String>(this, R.layout.spinner_view, cpofrecido);				
			Spinner secpo = (Spinner) findViewById(R.id.cpymeofrecido);
			secpo.setAdapter(adaptercpo);
			if(seleccionado>0) secpo.setSelection(seleccionado);					
			
		    // carga spinner probabilidades
			ArrayList<String> prob = new ArrayList<String>();
	        iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();	        
	        i=0;			        	        
	        seleccionado=-1;
	        while(iteratorp.hasNext()) {
	        	   mapEntry  = iteratorp.next();
	        	   // The " %" suffix is added to each label and is expected again by
	        	   // actualizaLayout, actualizaLayout2 and onClick when they turn the text back
	        	   // into a key. Changing it in one place breaks the lookup in the others.
	        	   prob.add(mapEntry.getValue()+" %");
	        	   if(editando!=null && editando.getIdProbabilidadOportunidad()==(int)mapEntry.getKey()) seleccionado=i;
	        	   i++;
	        	   }			
			// This full list replaces whatever subset the earlier actualizaLayout call installed.
			// When the state listener fires, actualizaLayout narrows it again and keeps this
			// selection if the narrower list still contains it.
			ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);				
			Spinner sprob = (Spinner) findViewById(R.id.probabilidad);
			sprob.setAdapter(adapterp);
			if(seleccionado>0) sprob.setSelection(seleccionado);
			
			// asignamos el listener de la probabilidad de la OP
			sprob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				// Reacts to each probability choice by showing or hiding the subestado row.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				
	                   actualizaLayout2();
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			//se actualiza visualizacion segun estado
			actualizaLayout2();					
		    
		    // carga spinner de donante adsl
			Iterator<Map.Entry<Integer, String>> iterator;
			ArrayList<String> entradas = new ArrayList<String>();
	        // The donor operator is saved as opdonante. Unlike the other lookups, 0 means no
	        // match, because onClick starts it at 0 and does not validate it.
	        iterator = GestorUsuario.getInstance().OpDonante.entrySet().iterator();
	        i=0;
	        seleccionado=-1;
	        while(iterator.hasNext()) {
	        	   mapEntry  = iterator.next();
	        	   entradas.add(mapEntry.getValue());
	        	   if(editando!=null && editando.getIdOperadorFijo()==(int)mapEntry.getKey()) seleccionado=i;
	        	   i++;
	        	   }			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entradas);				
			Spinner opdonanteadsl = (Spinner) findViewById(R.id.opdonantecpyme);
			opdonanteadsl.setAdapter(adapter);
			if(seleccionado>0)opdonanteadsl.setSelection(seleccionado);
		    
		    // carga spinner de motivoperdida
			Iterator<Map.Entry<Integer, String>> iteratorper;
			ArrayList<String> aperdidas = new ArrayList<String>();
	        // The lost-reason key is only required when the state is 3. onClick checks it there.
	        iteratorper = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();	        
	        i=0;			        	        
	        seleccionado=-1;
	        while(iteratorper.hasNext()) {
	        	   mapEntry  = iteratorper.next();
	        	   aperdidas.add(mapEntry.getValue());
	        	   if(editando!=null && editando.getIdMotivoPerdida()==(int)mapEntry.getKey()) seleccionado=i;
	        	   i++;
	        	   }			
			ArrayAdapter<String> adapterper = new ArrayAdapter<String>(this, R.layout.spinner_view, aperdidas);				
			Spinner motivosper = (Spinner) findViewById(R.id.motivoperdida);
			motivosper.setAdapter(adapterper);
			if(seleccionado>0) motivosper.setSelection(seleccionado);
		    
		    // fechas si existen
		    if(editando!=null) {
		    	// Stored dates are year-month-day. Splitting on "-" and reversing the parts turns
		    	// "2011-10-24" into "24/10/2011", the form the pickers and onClick use. The length
		    	// check above 5 skips null, empty and short values.
		    	if(editando.getFechaPrimeraVisita()!=null && editando.getFechaPrimeraVisita().length()>5) {
		    		String[] partes=editando.getFechaPrimeraVisita().split("-");
		    		tv=(TextView)findViewById(R.id.fechavisita);
		    		tv.setText(new StringBuilder().append(partes[2]).append("/").append(partes[1])
			                .append("/").append(partes[0]).toString());	    		
		    	}
		    	if(editando.getFechaOferta()!=null && editando.getFechaOferta().length()>5) {
		    		String[] partes=editando.getFechaOferta().split("-");
		    		tv=(TextView)findViewById(R.id.fechaoferta);
		    		tv.setText(new StringBuilder().append(partes[2]).append("/").append(partes[1])
			                .append("/").append(partes[0]).toString());	    		
		    	}
		    	if(editando.getFechaPerdida()!=null && editando.getFechaPerdida().length()>5) {
		    		String[] partes=editando.getFechaPerdida().split("-");
		    		tv=(TextView)findViewById(R.id.fechaperdida);
		    		tv.setText(new StringBuilder().append(partes[2]).append("/").append(partes[1])
			                .append("/").append(partes[0]).toString());	    		
		    	}			    	
		    	if(editando.getFechaFirma()!=null && editando.getFechaFirma().length()>5) {
		    		String[] partes=editando.getFechaFirma().split("-");
		    		tv=(TextView)findViewById(R.id.fechafirma);
		    		tv.setText(new StringBuilder().append(partes[2]).append("/").append(partes[1])
			                .append("/").append(partes[0]).toString());	    		
		    	}		
		    	if(editando.getFechaPFirma()!=null && editando.getFechaPFirma().length()>5) {
		    		String[] partes=editando.getFechaPFirma().split("-");
		    		tv=(TextView)findViewById(R.id.fechapfirma);
		    		tv.setText(new StringBuilder().append(partes[2]).append("/").append(partes[1])
			                .append("/").append(partes[0]).toString());	    		
		    	}
		    	if(editando.getFechaPenalizacionFijo()!=null && editando.getFechaPenalizacionFijo().length()>5) {
		    		String[] partes=editando.getFechaPenalizacionFijo().split("-");
		    		tv=(TextView)findViewById(R.id.fechafincpfijo);
		    		tv.setText(new StringBuilder().append(partes[2]).append("/").append(partes[1])
			                .append("/").append(partes[0]).toString());	    		
		    	}		    				    	
		    }		    		    		    

	    	// cobertura
		    if(idcliente>0) {
		    	try {
		    		// The existing comment describes which coverage position is chosen. The lookup
		    		// uses the shared context field set earlier in onCreate.
		    		Spinner scoberturafijo=(Spinner)findViewById(R.id.coberturafijo);				
		    		GestorClientes gc=GestorClientes.getInstance();
					Cliente c=gc.getCliente(context, idcliente);
					// The order sets precedence. Orange fibre gives position 3. Otherwise a NEBA
					// flag of "si" or "1" in any case gives position 4. Otherwise ULL gives
					// position 1, and position 0 is the fallback. Any failure while loading the
					// client is swallowed and leaves the spinner on its default entry. A null NEBA
					// flag counts as not set.
					if(c.getFibra_orange()>0) scoberturafijo.setSelection(3);	else
						if(c.getFibra_neba()!=null && (c.getFibra_neba().toLowerCase().equals("si")
							|| c.getFibra_neba().toLowerCase().equals("1"))
							) scoberturafijo.setSelection(4);	else 
								if(c.getUll()>0) scoberturafijo.setSelection(1);
									else scoberturafijo.setSelection(0);								
				} catch(Exception e) {}
		    	
		    }
		    
		    // eventos de click de los botones
		    Button botonPerdida = (Button) findViewById(R.id.botonperdida);
		    // Each date button passes its dialog id to showDialog. The platform then calls
		    // onCreateDialog, which builds the picker for that id.
		    botonPerdida.setBackgroundResource(R.drawable.click_button);		
		    botonPerdida.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					 showDialog(PERDIDA);
				}
			});
		    
		    Button botonPfirma = (Button) findViewById(R.id.botonpfirma);
		    botonPfirma.setBackgroundResource(R.drawable.click_button);		
		    botonPfirma.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					 showDialog(PFIRMA);
				}
			});
		    
		    Button botonFirma = (Button) findViewById(R.id.botonfirma);
		    botonFirma.setBackgroundResource(R.drawable.click_button);		
		    botonFirma.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					 showDialog(FIRMA);
				}
			});
		    
		    Button botonOferta = (Button) findViewById(R.id.botonoferta);
		    botonOferta.setBackgroundResource(R.drawable.click_button);		
		    botonOferta.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					 showDialog(OFERTA);
				}
			});
		    
		    Button botonVisita = (Button) findViewById(R.id.botonvisita);
		    botonVisita.setBackgroundResource(R.drawable.click_button);		
		    botonVisita.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					 showDialog(VISITA);
				}
			});  		    
		    
		    Button botonFincpfijo = (Button) findViewById(R.id.botonfincpfijo);
		    botonFincpfijo.setBackgroundResource(R.drawable.click_button);		
		    botonFincpfijo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					 showDialog(FINPERMANENCIA);
				}
			});
		    
		    // All three cancel buttons, one per tab, close the screen without saving.
		    Button botonCancelar1 = (Button) findViewById(R.id.botonCancelar1);
	        botonCancelar1.setBackgroundResource(R.drawable.click_button);
	        
	        botonCancelar1.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(View v) {
	            	finish();                                                         	 
	            }
	        });
	        
	        Button botonCancelar2 = (Button) findViewById(R.id.botonCancelar2);
	        botonCancelar2.setBackgroundResource(R.drawable.click_button);
	        
	        botonCancelar2.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(View v) {
	            	finish();                                                         	 
	            }
	        });   
	        
	        Button botonCancelar3 = (Button) findViewById(R.id.botonCancelar3);
	        botonCancelar3.setBackgroundResource(R.drawable.click_button);
	        
	        botonCancelar3.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(View v) {
	            	finish();                                                         	 
	            }
	        });     
	        
	        // The three save buttons, one per tab, all route to this.onClick, which checks their
	        // ids.
	        Button botonGuardar1 = (Button) findViewById(R.id.botonguardar1);
	        botonGuardar1.setBackgroundResource(R.drawable.click_button);	        
	        botonGuardar1.setOnClickListener(this);
	        
	        Button botonGuardar2 = (Button) findViewById(R.id.botonguardar2);
	        botonGuardar2.setBackgroundResource(R.drawable.click_button);	        
	        botonGuardar2.setOnClickListener(this); 
	        
	        Button botonGuardar3 = (Button) findViewById(R.id.botonguardar3);
	        botonGuardar3.setBackgroundResource(R.drawable.click_button);	        
	        botonGuardar3.setOnClickListener(this);    	        	        	        
	        
		    // campañas			
			GestorCampanyas gca=GestorCampanyas.getInstance();
			// Builds one checkbox per campaign in the zonacampanyas container. onClick relies on
			// that container holding only these checkboxes.
			ArrayList<Campanya> ac=gca.getCampanyas(this);
			LinearLayout zona=(LinearLayout)findViewById(R.id.zonacampanyas); 					
			for(i=0;i<ac.size();i++) {
				Campanya c=ac.get(i);
				CheckBox ctemp=new CheckBox(this);
				// The tag carries the Campanya object so that onClick can read its type and server
				// id back from the checkbox.
				ctemp.setTag(c);						
				// Ponemos titulo y modalidad
				ctemp.setText("["+c.getTipo()+"] "+c.getNombre());									
				// When editing, a box starts checked if the opportunity already belongs to that
				// campaign.
				if(editando!=null && gca.estaEnCampanya(this, editando.getIdServidor(), c.getId_servidor(), c.getTipo())) 
					ctemp.setChecked(true);
				// si tiene estatica no se puede deseleccionar en edición
				if(c.getEstatica()>0) ctemp.setEnabled(false);
				// campanyas DHO sin el producto 5 se deshabilitan
				if(c.getTipo().equals("DHO") && !c.tieneProducto(5)) ctemp.setEnabled(false);
				// Disabled boxes are still added and still read in onClick, so their checked state
				// is saved like any other.
				zona.addView(ctemp);						
			}
	} 
		else {
    	// Without a client, an error toast is shown and the activity closes without building the
    	// form.
    	ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar al menos un cliente");
	   		tm.toastErrorLong().show();
	   		finish();	
		}			
	}
	/**
	 * Gives every tab the grey background, then paints the current tab amber. The order matters,
	 * because the second step overrides the first for the current tab.
	 */
	public void setTabColor(TabHost tabhost) {
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
	    {         
	            tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xFF848484));
	    }    
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xFFFBAE10));
	}			
	// se muestra el cuadro de dialogo con el calendario
	@Override
    protected Dialog onCreateDialog(int id) {		    	
    	// Returns a picker for one of the six date ids, starting at today unless the matching
    	// label already holds a date. For any other id it returns null.
    	DatePickerDialog dialog=null;
    	// obtenemos la fecha
    	final Calendar c = Calendar.getInstance();    	    	
    	int mYear = c.get(Calendar.YEAR);
    	int mMonth = c.get(Calendar.MONTH);
    	int mDay = c.get(Calendar.DAY_OF_MONTH);   
        // With the platform's managed dialogs this runs the first time an id is shown, and the
        // same dialog is reused on later showDialog calls for that id.
        switch (id) {
        	case PERDIDA:
        		TextView tv=(TextView)findViewById(R.id.fechaperdida);
        		if(tv.getText().length()>0) {
        			// 24/10/2011
        			String[] partes=tv.getText().toString().split("/");
        			// The label text is day/month/year. For example, "24/10/2011" gives year 2011,
        			// month 9 and day 24, because the picker counts months from 0. Text without
        			// three parts, or with non-numeric parts, makes this parsing throw.
        			mYear=Integer.parseInt(partes[2]);
        			mMonth=Integer.parseInt(partes[1])-1;
        			mDay=Integer.parseInt(partes[0]);
        		}
                dialog = new DatePickerDialog(this, datePickerListenerPerdida, mYear, mMonth, mDay);
                break;            	
        	case FIRMA:
        		tv=(TextView)findViewById(R.id.fechafirma);
        		if(tv.getText().length()>0) {
        			// 24/10/2011
        			String[] partes=tv.getText().toString().split("/");
        			mYear=Integer.parseInt(partes[2]);
        			mMonth=Integer.parseInt(partes[1])-1;
        			mDay=Integer.parseInt(partes[0]);
        		}
                dialog = new DatePickerDialog(this, datePickerListenerFirma, mYear, mMonth, mDay);
                break;    
        	case OFERTA:
        		tv=(TextView)findViewById(R.id.fechaoferta);
        		if(tv.getText().length()>0) {
        			// 24/10/2011
        			String[] partes=tv.getText().toString().split("/");
        			mYear=Integer.parseInt(partes[2]);
        			mMonth=Integer.parseInt(partes[1])-1;
        			mDay=Integer.parseInt(partes[0]);
        		}
                dialog = new DatePickerDialog(this, datePickerListenerOferta, mYear, mMonth, mDay);
                break;    
        	case VISITA:
        		tv=(TextView)findViewById(R.id.fechavisita);
        		if(tv.getText().length()>0) {
        			// 24/10/2011
        			String[] partes=tv.getText().toString().split("/");
        			mYear=Integer.parseInt(partes[2]);
        			mMonth=Integer.parseInt(partes[1])-1;
        			mDay=Integer.parseInt(partes[0]);
        		}
                dialog = new DatePickerDialog(this, datePickerListenerVisita, mYear, mMonth, mDay);
                break;                   	
        	case FINPERMANENCIA:
        		tv=(TextView)findViewById(R.id.fechafincpfijo);
        		if(tv.getText().length()>0) {
        			// 24/10/2011
        			String[] partes=tv.getText().toString().split("/");
        			mYear=Integer.parseInt(partes[2]);
        			mMonth=Integer.parseInt(partes[1])-1;
        			mDay=Integer.parseInt(partes[0]);
        		}
                dialog = new DatePickerDialog(this, datePickerListenerFinPermanencia, mYear, mMonth, mDay);
                break;    
        	case PFIRMA:
        		tv=(TextView)findViewById(R.id.fechapfirma);
        		if(tv.getText().length()>0) {
        			// 24/10/2011
        			String[] partes=tv.getText().toString().split("/");
        			mYear=Integer.parseInt(partes[2]);
        			mMonth=Integer.parseInt(partes[1])-1;
        			mDay=Integer.parseInt(partes[0]);
        		}
                dialog = new DatePickerDialog(this, datePickerListenerPFirma, mYear, mMonth, mDay);
                break;                    	
        }
        return dialog;
    }	
	
	/**
	 * Shows the subestado row for probability keys 3 and 4 and hides it for any other positive
	 * key. It finds the key by matching the selected label, including the " %" suffix, against the
	 * probability map. When nothing matches, the key stays -1 and the row is left as it is.
	 */
	private void actualizaLayout2() {
		Spinner sprob = (Spinner) findViewById(R.id.probabilidad);
		
		Iterator<Map.Entry<Integer, String>> iterator;
		iterator = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
		Map.Entry<Integer, String> mapEntry;
		int probabilidad=-1;
		while(iterator.hasNext()) {
			   mapEntry  = iterator.next();			   
			   // Every entry is scanned and no break is used, so if two values were equal the last
			   // match would win.
			   if(sprob.getSelectedItem().toString().equals(mapEntry.getValue()+" %")) probabilidad=mapEntry.getKey();
			   }
		if(probabilidad > 0) {
	          switch(probabilidad) {
	          default:
	        	  findViewById(R.id.rowsubestado).setVisibility(View.GONE);          		  	          	  
	        	  break;
	          case 3: 
	          case 4:
	        	  findViewById(R.id.rowsubestado).setVisibility(View.VISIBLE);
	        		  break;    	
	          }
		}
	}
	
	/**
	 * Turns the selected state label back into its key, toggles the date, probability, subestado
	 * and loss rows for that key, and rebuilds the probability spinner with the only keys that
	 * state allows. It then tries to reselect the probability that was shown before.
	 */
	private void actualizaLayout() {
		// Captured before any adapter is swapped, because setAdapter replaces the list and its
		// selection.
		Object probabilidadAntes = ((Spinner) findViewById(R.id.probabilidad)).getSelectedItem();
		Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
		
		Iterator<Map.Entry<Integer, String>> iterator;
		iterator = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
		Map.Entry<Integer, String> mapEntry;
		int estadooportunidad=-1;
		while(iterator.hasNext()) {
			   mapEntry  = iterator.next();
			   if(estadoop.getSelectedItem().toString().equals(mapEntry.getValue())) estadooportunidad=mapEntry.getKey();
			   }
		// A label with no matching key, or a key outside the listed cases, leaves every row and
		// the probability list untouched.
		if(estadooportunidad > 0 ) {
			  // obtenemos los layout de perdida y firma y los mostramos o no segun el estado elegido
			  switch(estadooportunidad) {
	          // State 2 offers only probability keys 3 and 4. Both of them show the subestado row
	          // in actualizaLayout2.
	          case 2:
	        	  findViewById(R.id.rowprobabilidad).setVisibility(View.VISIBLE);
	        	  findViewById(R.id.rowsubestado).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechaoferta).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechapfirma).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechaperdida).setVisibility(View.GONE);
	              findViewById(R.id.rowmotivoperdida).setVisibility(View.GONE);
	              findViewById(R.id.rowfechavisita).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechafirma).setVisibility(View.GONE); 
	        	  // The keys are compared as text after toString, so the Integer keys 3 and 4
	        	  // match "3" and "4".
	        	  Iterator<Map.Entry<Integer, String>> iteratorp;
	        	  ArrayList<String> prob = new ArrayList<String>();
	        	  iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();				        
	        	  Map.Entry mapEntry2; 				        	        
	        	  while(iteratorp.hasNext()) {
					        	   mapEntry2  = iteratorp.next();
					        	   if (mapEntry2.getKey().toString().equals("3") || mapEntry2.getKey().toString().equals("4")) 
					        	   prob.add(mapEntry2.getValue().toString()+" %");
								}
				    ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);				
					Spinner sprob = (Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);		
					break;
	          // State 3 offers only probability key 1, the same value onClick forces for this
	          // state before saving.
	          case 3:
	        	  findViewById(R.id.rowmotivoperdida).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechaperdida).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowprobabilidad).setVisibility(View.GONE);   
	              findViewById(R.id.rowsubestado).setVisibility(View.GONE);
	              findViewById(R.id.rowfechaoferta).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechavisita).setVisibility(View.VISIBLE);	    
	              findViewById(R.id.rowfechafirma).setVisibility(View.GONE);
	              findViewById(R.id.rowfechapfirma).setVisibility(View.GONE);
	        	  iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();				        
	        	  prob = new ArrayList<String>();				        
	        	  while(iteratorp.hasNext()) {
					        	   mapEntry2  = iteratorp.next();
					        	   if (mapEntry2.getKey().toString().equals("1")) prob.add(mapEntry2.getValue().toString()+" %");
								}
				    adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);				
					sprob = (Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);		  		
					break;
	          // States 1 and 6 offer only probability key 2 and hide the offer date. onClick also
	          // skips the offer-date checks for these two states.
	          case 1:
	          case 6:
	              findViewById(R.id.rowmotivoperdida).setVisibility(View.GONE);
	              findViewById(R.id.rowfechaperdida).setVisibility(View.GONE);
	              findViewById(R.id.rowprobabilidad).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowsubestado).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechaoferta).setVisibility(View.GONE);
	              findViewById(R.id.rowfechavisita).setVisibility(View.VISIBLE);
	              findViewById(R.id.rowfechafirma).setVisibility(View.GONE);
	              findViewById(R.id.rowfechapfirma).setVisibility(View.VISIBLE);        	  
	        	  iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();				        
	        	  prob = new ArrayList<String>();				        
	        	  while(iteratorp.hasNext()) {
					        	   mapEntry2  = iteratorp.next();
					        	   if (mapEntry2.getKey().toString().equals("2")) prob.add(mapEntry2.getValue().toString()+" %");
								}
				    adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);				
					sprob = (Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);		  
					break;
	          // State 4 offers only probability key 5, matching the value onClick forces for this
	          // state. Every row is shown except loss, probability, subestado and expected
	          // signing.
	          case 4:
	        	  findViewById(R.id.rowfechafirma).setVisibility(View.VISIBLE);
	        	  findViewById(R.id.rowfechaoferta).setVisibility(View.VISIBLE);
	        	  findViewById(R.id.rowfechavisita).setVisibility(View.VISIBLE);
	        	  findViewById(R.id.rowfechaperdida).setVisibility(View.GONE);
	        	  findViewById(R.id.rowmotivoperdida).setVisibility(View.GONE);
	        	  findViewById(R.id.rowprobabilidad).setVisibility(View.GONE); 
	        	  findViewById(R.id.rowsubestado).setVisibility(View.GONE);	
	        	  findViewById(R.id.rowfechapfirma).setVisibility(View.GONE);
	        	  iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();				        
	        	  prob = new ArrayList<String>();				        
	        	  while(iteratorp.hasNext()) {
					        	   mapEntry2  = iteratorp.next();
					        	   if (mapEntry2.getKey().toString().equals("5")) prob.add(mapEntry2.getValue().toString()+" %");
								}
				    adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);				
					sprob = (Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);		  
					break;
	          default:
	        	  break;
	          }
		  }
		// The probability shown before stays selected when the state's list still holds it.
		Spinner sprobActual = (Spinner) findViewById(R.id.probabilidad);
		// ArrayAdapter.getPosition compares with equals. A label such as "50 %" is reselected only
		// if the new list holds that exact string, otherwise the spinner stays on its first entry.
		int posicionAntes = probabilidadAntes == null ? -1 : ((ArrayAdapter) sprobActual.getAdapter()).getPosition(probabilidadAntes);
		if (posicionAntes >= 0) sprobActual.setSelection(posicionAntes);
	}	
	    /**
	     * Adds a tab whose indicator is the inflated tabs_bg view with the given text, and whose
	     * content is the layout with id _id. The tag doubles as the tab id passed to onTabChanged.
	     */
	    private void setupTab(final View view, final String tag,int _id) {
	        View tabview = createTabView(tabHost.getContext(), tag);
	        TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
	                .setContent(_id);
	        tabHost.addTab(setContent);

	    }

	    /**
	     * Inflates with a null parent, so the layout's root parameters are not applied until
	     * TabHost places the view.
	     */
	    private static View createTabView(final Context context, final String text) {
	        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	        TextView tv = (TextView) view.findViewById(R.id.tabsText);
	        tv.setText(text);
	        return view;
	    }

		@Override
		public void onClick(View v) {
	        // A 30 ms vibration acknowledges every click routed here before anything is checked.
	        vibrator.vibrate(30);		        
		    // Only the save buttons are handled. Any other view routed here just vibrates.
		    if( (v.getId() == R.id.botonguardar1) 
		    	|| (v.getId() == R.id.botonguardar2) 
		    	|| (v.getId() == R.id.botonguardar3) ) {		 	
				// obtenemos los datos de pestaña
		        estado=-1;
		        // Every spinner below is decoded the same way: the selected text is matched
		        // against its lookup map's values to recover the key.
		        Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
		        Iterator<Map.Entry<Integer, String>> iterator;
		        iterator = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
		        Map.Entry<Integer, String> mapEntry;
		        while(iterator.hasNext()) {
		        	   mapEntry  = iterator.next();
		        	   if(estadoop.getSelectedItem().equals(mapEntry.getValue())) estado=mapEntry.getKey();
		        }	
		        
		        subestado=-1;
		        Spinner sestadoop = (Spinner) findViewById(R.id.subestado);
		        iterator = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
		        while(iterator.hasNext()) {
		        	   mapEntry  = iterator.next();
		        	   if(sestadoop.getSelectedItem().equals(mapEntry.getValue())) subestado=mapEntry.getKey();
		        }		        
		        
		        EditText et=(EditText)findViewById(R.id.comentario);
		        comentario = et.getText().toString();		
		        
		        EditText et1=(EditText)findViewById(R.id.importepenalizacionfijo);
	        	// Empty or non-numeric input falls back to 0 instead of stopping the save. This
	        	// applies to every numeric field below.
	        	try {importepenalizacionfijo=Float.parseFloat(et1.getText().toString());}  catch(Exception e){importepenalizacionfijo=0;}
		        
		        EditText et2=(EditText)findViewById(R.id.valor_anualizado);
	        	try {valorAnualizado=Float.parseFloat(et2.getText().toString());}  catch(Exception e){valorAnualizado=0;}		        
		        
		        EditText et3=(EditText)findViewById(R.id.numeros_90x);
	        	try {numero90x=Integer.parseInt(et3.getText().toString());}  catch(Exception e){numero90x=0;}	
		        
		        EditText et4=(EditText)findViewById(R.id.numero_sedes_vpn);
	        	try {numeroSedes=Integer.parseInt(et4.getText().toString());}  catch(Exception e){numeroSedes=0;}		        
		        
		        EditText et5=(EditText)findViewById(R.id.numero_simetricos);
	        	try {numeroSimetricas=Integer.parseInt(et5.getText().toString());}  catch(Exception e){numeroSimetricas=0;}	
		        
		        // Dates stay as the label text, either d/m/yyyy or empty when never set. The
		        // checks below rely on empty meaning missing.
		        TextView tv=(TextView)findViewById(R.id.fechafirma);
		        fechafirma = tv.getText().toString();  

		        TextView tv1=(TextView)findViewById(R.id.fechapfirma);
		        fechapfirma = tv1.getText().toString();  
		       		        
			    TextView tv2=(TextView)findViewById(R.id.fechaperdida);
		        fechaperdida = tv2.getText().toString(); 
		        
			    TextView tv3=(TextView)findViewById(R.id.fechaoferta);
		        fechaoferta = tv3.getText().toString(); 
		        
			    TextView tv4=(TextView)findViewById(R.id.fechavisita);
		        fechavisita = tv4.getText().toString();  
		        
			    TextView tv5=(TextView)findViewById(R.id.fechafincpfijo);
		        fechafincpfijo = tv5.getText().toString();			                
		        // perdida
		        motivoperdida=-1;
		        // A match is needed here only when the state is 3, where motivoperdida<=0 blocks
		        // the save.
		        Spinner smotivoperdida = (Spinner) findViewById(R.id.motivoperdida);
		        iterator = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
		        while(iterator.hasNext()) {
		        	   mapEntry  = iterator.next();
		        	   if(smotivoperdida.getSelectedItem().equals(mapEntry.getValue())) motivoperdida=mapEntry.getKey();
		        }
		        // pymes
			    EditText et6=(EditText)findViewById(R.id.cpyme);		        
			    // cpyme must end above 0, so blank or non-numeric input, which becomes 0, is
			    // rejected below.
			    cpyme=0;
			    try {cpyme=Integer.parseInt(et6.getText().toString());}  catch(Exception e){cpyme=0;}			    			       
			    // operador donante adsl
	    		opdonante=0;	    		
			    // Starts at 0, not -1, so no matching entry saves as 0.
			    Spinner sopdonante=(Spinner)findViewById(R.id.opdonantecpyme);
	            iterator = GestorUsuario.getInstance().OpDonante.entrySet().iterator();
	            while(iterator.hasNext()) {
	         	   mapEntry  = iterator.next();    	   
	         	   if(sopdonante.getSelectedItem().equals(mapEntry.getValue())) opdonante=mapEntry.getKey();    	   
	            }
	            // probabilidad
	    		probabilidad=-1;	    		
			    // The probability can be overridden later in the state switch: state 3 forces 1
			    // and state 4 forces 5 before saving.
			    Spinner sprobabilidad=(Spinner)findViewById(R.id.probabilidad);
	            iterator = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
	            while(iterator.hasNext()) {
	         	   mapEntry  = iterator.next();    	           	   
	         	   if(sprobabilidad.getSelectedItem().equals(mapEntry.getValue()+" %")) probabilidad=mapEntry.getKey();    	   
	            }	    
	            // estado cpyme
	    		estadocp=-1;	    		
			    Spinner destadocp=(Spinner)findViewById(R.id.estadocpyme);
	            iterator = GestorUsuario.getInstance().EstadoCpyme.entrySet().iterator();
	            while(iterator.hasNext()) {
	         	   mapEntry  = iterator.next();    	   
	         	   if(destadocp.getSelectedItem().equals(mapEntry.getValue())) estadocp=mapEntry.getKey();    	   
	            }	            
	            // cpyme ofrecido
	    		cpofrecido=-1;	    		
			    Spinner scpofrecido=(Spinner)findViewById(R.id.cpymeofrecido);
	            iterator = GestorUsuario.getInstance().CPymeOfrecido.entrySet().iterator();
	            while(iterator.hasNext()) {
	         	   mapEntry  = iterator.next();    	           	   
	         	   if(scpofrecido.getSelectedItem().equals(mapEntry.getValue())) cpofrecido=mapEntry.getKey();    	   
	            }			            
			    // campanyas	    
			    LinearLayout zona=(LinearLayout)findViewById(R.id.zonacampanyas); 
			    // Each child is cast to CheckBox and its tag to Campanya, as onCreate built them.
			    // Types other than the three checked strings are skipped.
			    int numhijos=zona.getChildCount();			    
			    corange.clear();
			    cdho.clear();
			    chcfv.clear();
			   
			    for(int i=0; i<numhijos;i++) {
			    	CheckBox ctemp=(CheckBox)zona.getChildAt(i);
			    	Campanya camp=(Campanya)ctemp.getTag();	
			    	// A campaign server id repeated within one type keeps only the last checkbox's
			    	// state, since put replaces the earlier value.
			    	if(camp.getTipo().equals("ORANGE")) corange.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked())); 
			    	if(camp.getTipo().equals("DHO")) cdho.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked())); 
			    	if(camp.getTipo().equals("HCFV")) chcfv.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));			    	
			    }
			    Spinner smes=(Spinner) findViewById(R.id.mescierre);
			    // The blank first month is saved as an empty string.
			    mescierre=smes.getSelectedItem().toString();
			    
			// The position is saved as is, so it must match the entry order that onCreate uses
			// when it preselects coverage.
			cobertura_fijo=((Spinner)findViewById(R.id.coberturafijo)).getSelectedItemPosition();
	        
		    // ok -> grabamos datos
	        if(cpofrecido<=0) {
		    	// The checks run in a fixed order: offered product, Conecta Pyme state, quantity,
		    	// opportunity state, expected signing date, offer date, then state-specific dates.
		    	// The first failure shows a toast and returns without saving.
		    	ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar al menos un Conecta Pyme Ofrecido");
		   		tm.toastErrorLong().show();
		   		return;		    
	        } else
	        if(estadocp<=0) {
		    	ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar al menos un estado del Conecta Pyme");
		   		tm.toastErrorLong().show();
		   		return;		    
	        } else
			if(cpyme<=0) {
				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar al menos una cantidad de Conecta Pymes");
	   	   		tm.toastErrorLong().show();
	   	   		return;
			} else			
			if(estado<=0) {
				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar al menos un estado");
	   	   		tm.toastErrorLong().show();
	   	   		return;
			} else
	            // comprobamos que tenga valores para la probabilidad
	            if (fechapfirma.length()==0 && probabilidad==4) {	            	
	   				// Probability key 4 requires an expected signing date. No other probability
	   				// needs one.
	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha prevista de firma para una probabilidad del 75%");
	   	   			tm.toastErrorLong().show();
	   	   			return;
	            } else 
		        // comprobamos la fecha de la oferta salvo en los estados 1 y 6
		        if(estado!=1 && estado!=6
		        		&& (editando==null || !Utilidades.getFechaMysql(editando.getFechaOferta()).equals(Utilidades.getFecha(fechaoferta)))
		        		) {		        	
		        	// This block runs for every state except 1 and 6. When editing, it is skipped
		        	// if the entered offer date equals the stored one as compared through
		        	// Utilidades, so an old unchanged offer date is not rejected for being too
		        	// old.
		        	if (fechaoferta.length()==0) {	            	
		   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta");
		   	   			tm.toastErrorLong().show();
		   	   			return;
		            }
		            else {
		            	// fecha oferta no puede ser futura
		            	if(Utilidades.getFecha(fechaoferta).after(new Date())) {
		            		// Dates are compared with the current moment, including the time of
		            		// day.
		            		ToastMessage tm = new ToastMessage(this, layoutToast, "Fecha oferta no puede ser futura");
			   	   			tm.toastErrorLong().show();
			   	   			return;
		            	}
		            	
		            	// la fecha de oferta puede llegar hasta tres dias
		            	Calendar cal=Calendar.getInstance();
		            	// Moves the calendar back three days and keeps the current time. Calendar
		            	// is lenient by default, so on 2 March of a non-leap year the day becomes
		            	// -1, which rolls to 27 February.
		            	cal.set(Calendar.DATE,cal.get(Calendar.DATE)-3);
		            	if(Utilidades.getFecha(fechaoferta).before(cal.getTime())) {
		            		ToastMessage tm = new ToastMessage(this, layoutToast, "Fecha oferta no puede tener mas de 3 dias");
			   	   			tm.toastErrorLong().show();
			   	   			return;
		            	}		            	
		            } 
	            } 
		        // comprobamos ahora las fechas que dependen del estado
		        switch (estado) {
		            // The checks below depend on the state key. States outside 1, 2, 3, 4 and 6
		            // pass straight to the save.
		            case 1:
		            case 6:
		            	if (fechavisita.length()==0) {	            	
			   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita");
			   	   			tm.toastErrorLong().show();
			   	   			return;
			            }             
		            	break;
		            // State 2 needs an offer date and a visit date, with the visit on or before
		            // the offer. before is strict, so the same day passes.
		            case 2:
			            // oferta no vacia
		            	if (fechaoferta.length()==0) {	            	
			   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta");
			   	   			tm.toastErrorLong().show();
			   	   			return;
			            } else {
	            		// visita no vacia y la visita debe ser antes que la oferta
	            		if (fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
	    	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
	    	   	   			tm.toastErrorLong().show();
	    	   	   			return;
	    	            }	    					    	
		            }        	
		            break;    
		            // State 3 is forced to probability 1, matching the only entry actualizaLayout
		            // offers for it. It then needs a loss date and a loss reason, and the visit,
		            // offer and loss dates must come in that order.
		            case 3:
		            	probabilidad=1;
		            	// fecha perdida no vacia
		            	if (fechaperdida.length()==0) {	            	
			   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la perdida");
			   	   			tm.toastErrorLong().show();
			   	   			return;
			            }
		            	// motivo de la perdida
		            	else if (motivoperdida<=0) {	            	
			   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar el motivo de la perdida");
			   	   			tm.toastErrorLong().show();
			   	   			return;
			            }
			            else {
			            	// fecha oferta no vacia y la oferta debe ser antes que la perdida
		            		if (fechaoferta.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechaoferta))) {
		    	   				// For example, offer 10/3/2012 and loss 9/3/2012 fail here, while
		    	   				// equal dates pass because before is strict.
		    	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida");
		    	   	   			tm.toastErrorLong().show();
		    	   	   			return;
		    	            } else {	    	            	
		    	   	            // visita no vacia y la visita debe ser antes que la perdida
		    	            		if (fechavisita.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechavisita))) {
		    	    	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de perdida");
		    	    	   	   			tm.toastErrorLong().show();
		    	    	   	   			return;
		    	    	            } else {
		    	    	            	// visita no vacia y la visita debe ser antes que la oferta
		    	            			if (fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
		    	    	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
		    	    	   	   			tm.toastErrorLong().show();
		    	    	   	   			return;
		    	    	            	}	    	    	            		
		    	    	            }	    	            		
		    	            }    			   		            	
			            }
			            break;  
		            // State 4 is forced to probability 5, the only entry actualizaLayout offers
		            // for it. It needs a signing date, and the visit, offer and signing dates must
		            // be in order.
		            case 4:
		            	probabilidad=5;
			            // fecha firma no vacia
		            	if (fechafirma.length()==0) {	            	
			   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la firma");
			   	   			tm.toastErrorLong().show();
			   	   			return;
			            }				            
			            else {
			            	// fecha oferta no vacia y la oferta debe ser antes que la firma
		            		if (fechaoferta.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechaoferta))) {
		    	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de firma");
		    	   	   			tm.toastErrorLong().show();
		    	   	   			return;
		    	            } else {
			    	            // visita no vacia y la visita debe ser antes que la firma
			            		if (fechavisita.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechavisita))) {
			    	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de firma");
			    	   	   			tm.toastErrorLong().show();
			    	   	   			return;
			    	            } else {
			    	            	// visita no vacia y la visita debe ser antes que la oferta
	            					if (fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
	    	    	   				ToastMessage tm = new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
	    	    	   	   			tm.toastErrorLong().show();
	    	    	   	   			return;
	            					}	    	    	            		
	    		   				}		   
			   				}		
			            }
	            		break;   
		            // Reaching the end of the switch means every check passed. The code after it
		            // starts GuardarOferta, which saves using the fields set above.
		            default:		        	  
		        }
			    
				// comprobar si hay conexión y realizar la llamada asincrona
				new GuardarOferta().execute(); 
		     }			
	}
	
	
	// guardado de la oportunidad en tarea asincrona
    public class GuardarOferta extends AsyncTask<String, Float, String[]> {
    	// Pre Ejecucion cuadro de progreso
    	@Override
    	protected void onPreExecute() {
    		// The dialog is stored in the shared field so that onPostExecute can dismiss it. It
    		// cannot be cancelled, which blocks input until the task finishes.
    		dialog = new ProgressDialog(OpCPyme.this);
    		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    		
    		dialog.setMessage("Guardando oportunidad...");
    		dialog.setCancelable(false);
    		dialog.setMax(100);
    		dialog.setProgress(0);
    		dialog.show();
       	}

    	// Ejecucion
    	@Override
    	protected String[] doInBackground(String... params) {
    		// Slot 0 holds "ok" or an error message, and slot 1 holds a success message only when
    		// slot 0 is "ok". The fields sent to salvaCpyme are the ones onClick set just before
    		// execute.
    		String[] respuestas=new String[2];    		
    		// comprobar nuevamente si hay conexion a internet
    		if(GestorUsuario.getInstance().isOnline(context)) {
    			// guardamos la oportunidad
    			if(GestorOportunidades.getInstance().salvaCpyme(context, id, idcliente, estado, subestado, comentario, probabilidad, fechavisita, fechaoferta, fechafirma, fechapfirma, fechaperdida, motivoperdida,
    				cpyme, estadocp, opdonante, cpofrecido, corange, cdho, chcfv, fechafincpfijo, importepenalizacionfijo, numero90x, numeroSedes, numeroSimetricas, valorAnualizado, mescierre,cobertura_fijo))
    				{
    					// "ok" is the exact marker onPostExecute compares against, so it must not
    					// be changed on only one side.
    					respuestas[0]="ok";
    					respuestas[1]="Oportunidad guardada correctamente";    					
    				} else respuestas[0]="Error salvando oportunidad";
    		} else {	    				
    			// error de conexión
    			respuestas[0]= "Fallo en la conexión de red. Compruebe su conexión";    					    				  				 			
    		}
    		// Every path puts a non-null string in slot 0, so onPostExecute can call equals on it
    		// directly.
    		return respuestas;
    	}

    	// Post Ejecucion
    	@Override
    	protected void onPostExecute(String[] resp) {
    		// Any failure while dismissing the progress dialog is swallowed, so the result toast
    		// is still shown.
    		try {
    		dialog.dismiss();
    		} catch(Exception e) {}
    		// On success a short confirmation is shown and the screen closes. On failure the
    		// message from slot 0 is shown and the form stays open for another try.
    		if(resp[0].equals("ok")) {
	    	    ToastMessage tm = new ToastMessage(context, layoutToast, resp[1]);
				tm.toastOkShort().show();						
				finish();					
    		} 
    		else {    			
    			// mensaje al usuario
    			ToastMessage tm = new ToastMessage(context, layoutToast, resp[0]);
    			tm.toastErrorLong().show();    					
    	   }
    	}
    }	    	
}
