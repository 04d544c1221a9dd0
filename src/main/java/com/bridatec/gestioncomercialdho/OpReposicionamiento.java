/*
 * Builds and drives a three-tab form that creates or edits a sales opportunity tied to a client,
 * then saves it through GestorOportunidades on a background task. onCreate reads the opportunity
 * id and client id from the launching intent. When the id is positive it loads the opportunity
 * being edited, fills every spinner from lookup maps held by GestorUsuario and GestorClientes, and
 * copies stored dates into the date fields. Spinners show only display strings, so the layout
 * updaters and the save handler recover numeric keys by scanning the same maps for the selected
 * text. The state spinner drives actualizaLayout, which shows or hides rows and narrows the
 * probability list, and the probability spinner drives actualizaLayout2. A save click makes
 * onClick copy the form into fields and validate them, and GuardarOferta then reads those fields
 * off the UI thread to send them.
 */
package com.bridatec.gestioncomercialdho;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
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
import java.util.Map.Entry;

/**
 * Handles clicks for the three save buttons itself; every other button gets its own anonymous
 * listener.
 */
public class OpReposicionamiento extends TabActivity implements OnClickListener { 

	/**
	 * Set in onCreate before any tab is added; setupTab and the tab change listener both read it.
	 */
	private TabHost tabHost;
	/**
	 * Held so the background task and its callbacks can reach the activity as a Context.
	 */
	private Context context;
	/**
	 * Inflated once in onCreate and passed to every ToastMessage this screen shows.
	 */
	private View layoutToast;
	/**
	 * Progress dialog created in GuardarOferta.onPreExecute and dismissed in onPostExecute; each
	 * save replaces it with a new one.
	 */
	private ProgressDialog dialog;
	/**
	 * Opportunity id from the intent; 0 when absent, which leaves editando null, and it is passed
	 * unchanged to salvaRepos.
	 */
	private int id=0;
	/**
	 * Stays null for a new opportunity; every prefill step in onCreate checks it before reading
	 * stored values.
	 */
	private Oportunidad editando=null;
	/**
	 * Taken from the intent, else from the edited opportunity; a value of 0 closes the screen in
	 * onCreate.
	 */
	private int idcliente=0;
	/**
	 * Keys resolved from the spinners in onClick, each reset to -1 and left there when no map
	 * value matches the selected text; GuardarOferta sends them as they stand.
	 */
	private int estado, subestado, probabilidad, motivoperdida;
	/**
	 * Also set by onClick: line and plan keys default to -1 when unmatched, while cobertura_fijo
	 * is the raw position of the coverage spinner.
	 */
	private int idlinea, pp,ppd, terminal,cobertura_fijo;
	/**
	 * Text read from the form on save; dates keep the day/month/year text shown in their fields
	 * and mescierre is the month label, which may be the blank entry.
	 */
	private String comentario, fechavisita, fechaoferta ,fechafirma, fechapfirma, fechaperdida, mescierre;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each one selects the text
	 * field and listener for one date.
	 */
	protected static final int PERDIDA = 0;
	protected static final int FIRMA = 1;
	protected static final int OFERTA = 2;
	protected static final int VISITA = 3;
	protected static final int PFIRMA = 5;
 	/**
 	 * Campaign tables keyed by server id with the checkbox state as value, one table per campaign
 	 * type string; onClick clears and refills them on each save attempt.
 	 */
 	Hashtable corange = new Hashtable();
 	Hashtable cdho = new Hashtable();
 	Hashtable chcfv = new Hashtable();

    /**
     * Used only for the short buzz at the start of onClick.
     */
    private Vibrator vibrator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// The action bar feature has to be requested before setContentView adds content, because
		// Android rejects feature requests once content exists.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
		
    	// Starts the crash-reporting session for this activity.
    	BugSenseHandler.initAndStartSession(OpReposicionamiento.this, "YOUR_BUGSENSE_API_KEY");
    	
		// LAYOUT DEL TOAST
		LayoutInflater inflater = getLayoutInflater();
        layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.lytLayout));
    	// FIN LAYOUT DEL TOAST

		setContentView(R.layout.oprepos);
        this.context=this;
        
        vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // getTabHost follows setContentView so it finds the host inside oprepos. Each setupTab
        // call below names a content view inside that layout, so the order matters, and the label
        // string doubles as the tab tag.
        tabHost =  getTabHost();

        // Tab creada con layout y texto...
        setupTab(new TextView(this), "Fase Negociación", R.id.tab1Layout);
        setupTab(new TextView(this), "Reposicionamiento", R.id.tab2Layout); 
        setupTab(new TextView(this), "Campañas", R.id.tab3Layout);
        
    	// Visual color de la pestaña
        tabHost.setOnTabChangedListener(new MyOnTabChangeListener());
        // Colours the initially selected tab; the listener only runs on later changes.
        setTabColor(tabHost);
        
        // Datos llegados a la pantalla
        Bundle b=getIntent().getExtras();
        // Missing extras leave id and idcliente at 0, which the checks below treat as a new
        // opportunity and as no client.
        if (b!=null && b.containsKey("id"))
        	id=b.getInt("id");
        if (b!=null && b.containsKey("idcliente"))
        	idcliente=b.getInt("idcliente");
        
	
        
        // Si es modificación, recuperamos la oportunidad
        if (id>0)
        	editando=GestorOportunidades.getInstance().getOportunidad(id,this);
        // A client id from the intent wins; the edited opportunity's client is used only when none
        // was passed.
        if (idcliente==0 && editando!=null)
        	idcliente=editando.getIdCliente();
        // finish does not leave onCreate, so the rest of the setup sits in the else branch and
        // never touches views for a screen that is closing.
        if (idcliente==0) {
            new ToastMessage(this,layoutToast, "Debe indicar al menos un cliente").toastErrorLong().show();
        	finish();
        } else {

            // Campo comentario
            TextView tv=(TextView) findViewById(R.id.comentario);
            tv.setBackgroundResource(R.layout.edittext);
    		tv.setTextColor(0xff000000);
            if (editando!=null)
            	tv.setText(editando.getComentario());
            
            // Campo mes de cierre (previsto)
            ArrayList<String> meses=new ArrayList<String>();
            // The blank first entry means no closing month; entries 1 to 12 follow calendar order,
            // so each index equals its month number.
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
            
            ArrayAdapter<String> adapterm=new ArrayAdapter<String>(this, R.layout.spinner_view,meses);
            Spinner smeses=(Spinner) findViewById(R.id.mescierre);
            smeses.setAdapter(adapterm);
            int seleccionado=-1;
	        // The stored month is matched ignoring case and surrounding spaces, so a stored "marzo
	        // " still selects index 3.
	        if (editando!=null && editando.getMesPrevistoCierre()!=null) {
	        	for (int i=0;i<meses.size();i++) {
	        		if (meses.get(i).trim().toLowerCase().equals(editando.getMesPrevistoCierre().trim().toLowerCase()))
	        			seleccionado=i;
	        	}
	        }
            // Index 0 is the spinner's default, so only a positive match needs setSelection; -1
            // (no match) leaves the first entry showing.
            if (seleccionado>0)
            	smeses.setSelection(seleccionado);

            // Campo estado
            Iterator<Entry<Integer, String>>iteratore=GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
            ArrayList<String> estadoArray=new ArrayList<String>();
            int i=0;
            seleccionado=-1;
            while (iteratore.hasNext()) {
	        	Map.Entry mapEntry=(Entry) iteratore.next();
	        	estadoArray.add((String) mapEntry.getValue());
	        	if (editando!=null && editando.getIdEstadoOportunidad()==(Integer) mapEntry.getKey())
	        		seleccionado=i;
	        	i++;
	        }

            ArrayAdapter<String> adaptere=new ArrayAdapter<String>(this, R.layout.spinner_view,estadoArray);
            Spinner estadoop=(Spinner) findViewById(R.id.estadoop);
            estadoop.setAdapter(adaptere);
            if (seleccionado>0)
            	estadoop.setSelection(seleccionado);
            // Changing the state rebuilds the visible rows and the probability list.
            estadoop.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long id) {
					actualizaLayout();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
            
            // Runs once directly so the rows match the initial state. At this point the
            // probability spinner has no adapter yet, so nothing is reselected, and the full
            // probability list set a few steps later replaces any filtered list this call
            // installs.
            actualizaLayout();
            
            // Subestado
            Iterator<Entry<Integer, String>>iteratorse=GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
            ArrayList<String> subestadoArray=new ArrayList<String>();
            i=0;
            seleccionado=-1;
            while (iteratorse.hasNext()) {
	        	Entry<Integer, String> mapEntry=iteratorse.next();
	        	subestadoArray.add(mapEntry.getValue());
	        	if (editando!=null && editando.getIdSubestadoOportunidad()==mapEntry.getKey())
	        		seleccionado=i;
	        	i++;
	        }

            ArrayAdapter<String> adapteres=new ArrayAdapter<String>(this, R.layout.spinner_view,subestadoArray);
            Spinner sestadoop=(Spinner) findViewById(R.id.subestado);
            sestadoop.setAdapter(adapteres);
            if (seleccionado>0)
            	sestadoop.setSelection(seleccionado);
            
            // Campo Probabilidad
            Iterator<Map.Entry<Integer, String>>iteratorp=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
            ArrayList<String> prob=new ArrayList<String>();
            i=0;
            seleccionado=-1;
            while (iteratorp.hasNext()) {
	        	Map.Entry mapEntry=(Entry) iteratorp.next();
	        	prob.add(mapEntry.getValue().toString()+" %");
	        	if (editando!=null && editando.getIdProbabilidadOportunidad()==(Integer) mapEntry.getKey())
	        		seleccionado=i;
	        	i++;
	        }

            ArrayAdapter<String> adapterp=new ArrayAdapter<String>(this, R.layout.spinner_view,prob);
            Spinner sprob=(Spinner) findViewById(R.id.probabilidad);
            sprob.setAdapter(adapterp);
            if (seleccionado>0)
            	sprob.setSelection(seleccionado);
            // Changing the probability shows or hides the substate row.
            sprob.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					actualizaLayout2();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
            
            // Applies the substate row rule for the probability selected at this point.
            actualizaLayout2();

            // Campo Motivo Pérdida
            Iterator<Entry<Integer, String>>iteratorper=GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
            ArrayList<String> aperdidas=new ArrayList<String>();
            i=0;
            seleccionado=-1;
            while (iteratorper.hasNext()) {
	        	Entry<Integer, String> mapEntry=iteratorper.next();
	        	aperdidas.add(mapEntry.getValue());
	        	if (editando!=null && editando.getIdMotivoPerdida()==mapEntry.getKey())
	        		seleccionado=i;
	        	i++;
	        }

            ArrayAdapter<String> adapterper=new ArrayAdapter<String>(this, R.layout.spinner_view,aperdidas);
            Spinner motivosper=(Spinner) findViewById(R.id.motivoperdida);
            motivosper.setAdapter(adapterper);
            if (seleccionado>0)
            	motivosper.setSelection(seleccionado);
            
            
            // Campo Plan de Precios
            ArrayList<String> app=new ArrayList<String>();
            // The price plan and data plan spinners follow the same fill-and-preselect pattern,
            // keyed by the edited opportunity's plan ids.
            iteratorper=GestorUsuario.getInstance().PlanPrecios.entrySet().iterator();
            i=0;
            seleccionado=-1;
            while (iteratorper.hasNext()) {
	        	Entry<Integer,String> mapEntry=iteratorper.next();
	        	app.add(mapEntry.getValue());
	        	if (editando!=null && editando.getIdPp()==mapEntry.getKey())
	        		seleccionado=i;
	        	i++;
	        }

            ArrayAdapter<String> adapterpp=new ArrayAdapter<String>(this, R.layout.spinner_view,app);
            Spinner pp=(Spinner) findViewById(R.id.planprecios);
            pp.setAdapter(adapterpp);
            if (seleccionado>0)
            	pp.setSelection(seleccionado);
 
            // Campo Plan de Precios Datos
            ArrayList<String> appd=new ArrayList<String>();
            iteratorper=GestorUsuario.getInstance().PlanPreciosDatos.entrySet().iterator();
            i=0;
            seleccionado=-1;
            while (iteratorper.hasNext()) {
	        	Entry<Integer,String> mapEntry=iteratorper.next();
	        	appd.add(mapEntry.getValue());
	        	if (editando!=null && editando.getIdPpd()==mapEntry.getKey())
	        		seleccionado=i;
	        	i++;
	        }

            ArrayAdapter<String> adapterppd=new ArrayAdapter<String>(this, R.layout.spinner_view,appd);
            Spinner ppd=(Spinner) findViewById(R.id.planpreciosdatos);
            ppd.setAdapter(adapterppd);
            if (seleccionado>0)
            	ppd.setSelection(seleccionado);
 
            // Campo líneas
            ArrayList<String> numeros=new ArrayList<String>();
            // The client's phone lines come from GestorClientes. A new opportunity gets an extra
            // first entry, "Todas las lineas", which matches no map value in onClick, so choosing
            // it saves idlinea as -1. When editing, no extra entry is added, so the counter i
            // lines up with spinner positions.
            iteratorper=GestorClientes.getInstance().getLineas(this,idcliente).entrySet().iterator();
            i=0;
            seleccionado=-1;
            if (editando==null)
            	numeros.add("Todas las lineas");
            while (iteratorper.hasNext()) {
	        	Entry<Integer,String> mapEntry=iteratorper.next();
	        	numeros.add(mapEntry.getValue());
	        	if (editando!=null && editando.getIdLinea()==mapEntry.getKey())
	        		seleccionado=i;
	        	i++;
	        }

            ArrayAdapter<String> adapternumeros=new ArrayAdapter<String>(this, R.layout.spinner_view,numeros);
            Spinner snumero=(Spinner) findViewById(R.id.lineareposicionamiento);
            snumero.setAdapter(adapternumeros);
            if (seleccionado>0)
            	snumero.setSelection(seleccionado);

            // Stored dates are split on "-" as year, month and day and reversed into the
            // day/month/year text that the pickers and validations parse. Values of five
            // characters or fewer are treated as empty and leave the field blank.
            if (editando!=null) {
	            // Fecha visita
	            if (editando.getFechaPrimeraVisita()!=null && editando.getFechaPrimeraVisita().length()>5) {
		            String [] partes=editando.getFechaPrimeraVisita().split("-");
			        
		            TextView tvVisita=(TextView) findViewById(R.id.fechavisita);
		            tvVisita.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
	            }
	            
	            // Fecha oferta
	            if (editando.getFechaOferta()!=null && editando.getFechaOferta().length()>5) {
		            String [] partes=editando.getFechaOferta().split("-");
			        
		            TextView tvOferta=(TextView) findViewById(R.id.fechaoferta);
		            tvOferta.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
	            }
	            
	            // Fecha perdida
	            if (editando.getFechaPerdida()!=null && editando.getFechaPerdida().length()>5) {
		            String [] partes=editando.getFechaPerdida().split("-");
			        
		            TextView tvPerdida=(TextView) findViewById(R.id.fechaperdida);
		            tvPerdida.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
	            }
	            
	            
	            // Fecha prevista firma
	            if (editando.getFechaPFirma()!=null && editando.getFechaPFirma().length()>5) {
		            String [] partes=editando.getFechaPFirma().split("-");
			        
		            TextView tvPFirma=(TextView) findViewById(R.id.fechapfirma);
		            tvPFirma.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
	            }
	            
	            // Fecha firma
	            if (editando.getFechaFirma()!=null && editando.getFechaFirma().length()>5) {
		            String [] partes=editando.getFechaFirma().split("-");
			        
		            TextView tvFirma=(TextView) findViewById(R.id.fechafirma);
		            tvFirma.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
	            }
            }
            
            
            // Preselects the coverage spinner from the client record. A positive first fibre value
            // gives position 3, otherwise a second fibre flag of "si" or "1" in any case gives 4,
            // otherwise a positive ull value gives 1, and anything else gives 0. Any exception
            // leaves the spinner where it was, and onClick saves whatever position it shows.
            if (idcliente>0) {
	            try {
		            Spinner scoberturafijo=(Spinner) findViewById(R.id.coberturafijo);
		            GestorClientes gc=GestorClientes.getInstance();
		            Cliente c=gc.getCliente(context, idcliente);

		            if (c.getFibra_orange()>0) {
		            	scoberturafijo.setSelection(3);
		            }else if (c.getFibra_neba().toLowerCase().equals("si") || c.getFibra_neba().toLowerCase().equals("1")) {
		            	scoberturafijo.setSelection(4);
		            }else if (c.getUll()>0) {
		            	scoberturafijo.setSelection(1);
		            } else {
		            	scoberturafijo.setSelection(0);
		            }
	            } catch(Exception e) {
	            	
	            }
            }
            
            
            
            
            // Botón para indicar fecha cardinal pérdida
            Button botonPerdida=(Button) findViewById(R.id.botonperdida);
            // Each date button opens its picker through showDialog with the matching constant, and
            // onCreateDialog builds that picker.
            botonPerdida.setBackgroundResource(R.drawable.click_button);
            botonPerdida.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					showDialog(PERDIDA);
				}
			});

            // Botón para indicar fecha prevista de firma
            Button botonPfirma=(Button) findViewById(R.id.botonpfirma);
            botonPfirma.setBackgroundResource(R.drawable.click_button);
            botonPfirma.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					showDialog(PFIRMA);
				}
			});
            
            // Botón para indicar fecha cardinal firma
            Button botonFirma=(Button) findViewById(R.id.botonfirma);
            botonFirma.setBackgroundResource(R.drawable.click_button);
            botonFirma.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					showDialog(FIRMA);
				}
			});
            
            // Botón para indicar fecha cardinal oferta
            Button botonOferta=(Button) findViewById(R.id.botonoferta);
            botonOferta.setBackgroundResource(R.drawable.click_button);
            botonOferta.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					showDialog(OFERTA);
				}
			});
            
            // Botón para indicar fecha cardinal visita
            Button botonVisita=(Button) findViewById(R.id.botonvisita);
            botonVisita.setBackgroundResource(R.drawable.click_button);
            botonVisita.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					showDialog(VISITA);
				}
			});
            
            
            
            // Botones de cancelar
            Button botonCancelar1=(Button) findViewById(R.id.botonCancelar1);
            // One cancel button per tab, all three closing the screen without saving.
            botonCancelar1.setBackgroundResource(R.drawable.click_button);
            
            botonCancelar1.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
            
            Button botonCancelar2=(Button) findViewById(R.id.botonCancelar2);
            botonCancelar2.setBackgroundResource(R.drawable.click_button);
            botonCancelar2.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
            
            Button botonCancelar3=(Button) findViewById(R.id.botonCancelar3);
            botonCancelar3.setBackgroundResource(R.drawable.click_button);
            botonCancelar3.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
            
            
            // Botones de guardado
            Button botonGuardar1=(Button) findViewById(R.id.botonguardar1);
            // One save button per tab, all three sharing the activity's onClick, which tells them
            // apart by view id.
            botonGuardar1.setBackgroundResource(R.drawable.click_button);
            botonGuardar1.setOnClickListener(this);

            Button botonGuardar2=(Button) findViewById(R.id.botonguardar2);
            botonGuardar2.setBackgroundResource(R.drawable.click_button);
            botonGuardar2.setOnClickListener(this);
            
            Button botonGuardar3=(Button) findViewById(R.id.botonguardar3);
            botonGuardar3.setBackgroundResource(R.drawable.click_button);
            botonGuardar3.setOnClickListener(this);

            
            // Campañas
            GestorCampanyas gca=GestorCampanyas.getInstance();
            ArrayList<Campanya> ac = gca.getCampanyas(this);
            LinearLayout layout=(LinearLayout) findViewById(R.id.zonacampanyas);
            gca.muestraCampanyas(this, layout, ac, editando == null ? 0 : editando.getIdServidor());

        }
	}

	/**
	 * Paints every tab grey, then repaints the current one orange; it has to run again after each
	 * change, which MyOnTabChangeListener does.
	 */
	public void setTabColor(TabHost tabhost) {
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
           tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xff848484));
        }
       tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xfffbae10));
    }
 
    /**
     * Repaints the tabs whenever the user switches tab.
     */
    class MyOnTabChangeListener implements OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
             setTabColor(tabHost);
        }
         
    }




    // La fecha por defecto es la de hoy
    @Override
    protected Dialog onCreateDialog(int id) {

		// Builds a date picker for the id given to showDialog. It starts from today unless the
		// matching field already holds day/month/year text, which is parsed back instead; the
		// picker counts months from 0, so a field month of 3 becomes 2. Android keeps the dialog
		// returned for each id and calls this method only the first time that id is shown.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = null;
        switch (id) {
        case PERDIDA:
        	
    		TextView tv=(TextView) findViewById(R.id.fechaperdida);
    		
    		// The parse expects three numeric parts separated by "/", the shape written by the
    		// listeners below and by the prefill in onCreate.
    		if (tv.getText().length()>0) {
        		String [] partes=tv.getText().toString().split("/");
        		mYear = Integer.parseInt(partes[2]);
        		mMonth = Integer.parseInt(partes[1]) -1; // De cero a once
        		mDay = Integer.parseInt(partes[0]);
    		}
                                                    
            dialog = new DatePickerDialog(this, datePickerListenerPerdida, mYear, mMonth, mDay);
            break;

        case PFIRMA:
        	
    		TextView tv2=(TextView) findViewById(R.id.fechapfirma);
    		
    		if (tv2.getText().length()>0) {
        		String [] partes=tv2.getText().toString().split("/");
        		mYear = Integer.parseInt(partes[2]);
        		mMonth = Integer.parseInt(partes[1]) -1; // De cero a once
        		mDay = Integer.parseInt(partes[0]);
    		}
                                                    
            dialog = new DatePickerDialog(this, datePickerListenerPFirma, mYear, mMonth, mDay);
            break;
        
        case FIRMA:
        	
    		TextView tv3=(TextView) findViewById(R.id.fechafirma);
    		
    		if (tv3.getText().length()>0) {
        		String [] partes=tv3.getText().toString().split("/");
        		mYear = Integer.parseInt(partes[2]);
        		mMonth = Integer.parseInt(partes[1]) -1; // De cero a once
        		mDay = Integer.parseInt(partes[0]);
    		}
                                                    
            dialog = new DatePickerDialog(this, datePickerListenerFirma, mYear, mMonth, mDay);
            break;
        
        case OFERTA:
        	
    		TextView tv4=(TextView) findViewById(R.id.fechaoferta);
    		
    		if (tv4.getText().length()>0) {
        		String [] partes=tv4.getText().toString().split("/");
        		mYear = Integer.parseInt(partes[2]);
        		mMonth = Integer.parseInt(partes[1]) -1; // De cero a once
        		mDay = Integer.parseInt(partes[0]);
    		}
                                                    
            dialog = new DatePickerDialog(this, datePickerListenerOferta, mYear, mMonth, mDay);
            break;

        case VISITA:
        	
    		TextView tv5=(TextView) findViewById(R.id.fechavisita);
    		
    		if (tv5.getText().length()>0) {
        		String [] partes=tv5.getText().toString().split("/");
        		mYear = Integer.parseInt(partes[2]);
        		mMonth = Integer.parseInt(partes[1]) -1; // De cero a once
        		mDay = Integer.parseInt(partes[0]);
    		}
                                                    
            dialog = new DatePickerDialog(this, datePickerListenerVisita, mYear, mMonth, mDay);
            break;

        }
        // Null for any id not handled above.
        return dialog;
   }					

    /**
     * Writes the picked date as day/month/year without zero padding, adding 1 to the 0-based
     * month: day 5 of picker month 2 becomes "5/3/" followed by the year.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerPerdida = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
    		TextView tv=(TextView) findViewById(R.id.fechaperdida);
            tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
            
        }
    };

    /**
     * Same format as the loss-date listener, for the planned signing date field.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerPFirma = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
    		TextView tv=(TextView) findViewById(R.id.fechapfirma);
    		tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
            
        }
    };


    
    /**
     * Same format, for the signing date field.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerFirma = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
    		TextView tv=(TextView) findViewById(R.id.fechafirma);
    		tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
            
        }
    };

    /**
     * Same format, for the offer date field.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerOferta = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
    		TextView tv=(TextView) findViewById(R.id.fechaoferta);
    		tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
            
        }
    };

    /**
     * Same format, for the visit date field.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerVisita = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

    		TextView tv=(TextView) findViewById(R.id.fechavisita);
    		tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
            
        }
    };

    
    
    /**
     * 
     * Este método actualiza el layout según la probabilidad marcada	
     * 
     */
    private void actualizaLayout2() {
		
		// Recovers the probability key by matching the selected label, with its " %" suffix,
		// against the map; the last matching entry wins and -1 means no match.
		Spinner sprob=(Spinner) findViewById(R.id.probabilidad);
        
        Iterator<Map.Entry<Integer, String>>iteratorp=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
        int probabilidad=-1;
        while (iteratorp.hasNext()) {
        	Map.Entry<Integer, String> mapEntry=iteratorp.next();
        	if (sprob.getSelectedItem().equals(mapEntry.getValue().toString()+" %"))
        		probabilidad=mapEntry.getKey();
        }

        // Only keys 3 and 4 show the substate row; other positive keys hide it, and an unmatched
        // selection leaves the row as it was.
        if (probabilidad>0) {
        	if (probabilidad==3 || probabilidad==4) {
        		View row4=findViewById(R.id.rowsubestado);
        		row4.setVisibility(View.VISIBLE);
        	} else {
        		View row4=findViewById(R.id.rowsubestado);
        		row4.setVisibility(View.GONE);
        	}
        }	
	}


	/**
     * 
     * Este método actualiza el layout según el estado marcado	
     * 
     */
    private void actualizaLayout() {
		// Captured before any case below swaps the probability adapter, so the previous label can
		// be reselected afterwards; null while the spinner has no selection.
		Object probabilidadAntes = ((Spinner) findViewById(R.id.probabilidad)).getSelectedItem();
		
		Spinner estadoop=(Spinner) findViewById(R.id.estadoop);
        
        // The state key is recovered from the selected label the same way as in onClick.
        Iterator<Entry<Integer, String>>iteratore=GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
        int estadooportunidad=-1;
        while (iteratore.hasNext()) {
        	Entry<Integer, String> mapEntry=iteratore.next();
        	if (estadoop.getSelectedItem().equals(mapEntry.getValue()))
        		estadooportunidad=mapEntry.getKey();
        }

        // Unmatched labels and keys other than 1, 2, 3, 4 and 6 leave the rows and the probability
        // list untouched.
        if (estadooportunidad>0) {
	        switch (estadooportunidad) {
	        	// States 1 and 6 show probability, substate, visit date and planned signing date,
	        	// hide the other dates and the loss reason, and limit probability to key 2.
	        	case 1:
	        	case 6: {	// Fecha visita
		        	View rowProbabilidad=findViewById(R.id.rowprobabilidad);
		        	rowProbabilidad.setVisibility(View.VISIBLE);
	        		View row4=findViewById(R.id.rowsubestado);
	        		row4.setVisibility(View.VISIBLE);
	        		View row=findViewById(R.id.rowfechavisita);
	        		row.setVisibility(View.VISIBLE);
	        		View rowpf=findViewById(R.id.rowfechapfirma);
	        		rowpf.setVisibility(View.VISIBLE);
	        		View row2=findViewById(R.id.rowfechafirma);
	        		row2.setVisibility(View.GONE);
                    View row6=findViewById(R.id.rowfechaoferta);
                    row6.setVisibility(View.GONE);
                    View row5=findViewById(R.id.rowfechaperdida);
                    row5.setVisibility(View.GONE);
                    View row7=findViewById(R.id.rowmotivoperdida);
                    row7.setVisibility(View.GONE);
                    // Solo mostraremos la probabilidad de clave 2
                    ArrayList<String> prob=new ArrayList<String>();
                    Iterator<Map.Entry<Integer, String>>iteratorp=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
                    while (iteratorp.hasNext()) {
        	        	Map.Entry mapEntry=(Entry) iteratorp.next();
        	        	if (mapEntry.getKey().toString().equals("2"))
        	        		prob.add(mapEntry.getValue().toString()+" %");
        	        }
                    ArrayAdapter<String> adapterp=new ArrayAdapter<String>(this, R.layout.spinner_view,prob);
                    Spinner sprob=(Spinner) findViewById(R.id.probabilidad);
                    sprob.setAdapter(adapterp);
	        		break;
	        	}
	        	// State 2 shows the same rows as state 1 plus the offer date, and limits
	        	// probability to keys 3 and 4.
	        	case 2: {	// Fecha oferta
		        	View rowProbabilidad4=findViewById(R.id.rowprobabilidad);
		        	rowProbabilidad4.setVisibility(View.VISIBLE);
	        		View row44=findViewById(R.id.rowsubestado);
	        		row44.setVisibility(View.VISIBLE);
	        		View row4=findViewById(R.id.rowfechaoferta);
	        		row4.setVisibility(View.VISIBLE);
	        		View rowpf2=findViewById(R.id.rowfechapfirma);
	        		rowpf2.setVisibility(View.VISIBLE);
                    View row7=findViewById(R.id.rowmotivoperdida);
                    row7.setVisibility(View.GONE);
	        		View row2=findViewById(R.id.rowfechafirma);
	        		row2.setVisibility(View.GONE);
                    View row6=findViewById(R.id.rowfechavisita);
                    row6.setVisibility(View.VISIBLE);
                    
                    View row5=findViewById(R.id.rowfechaperdida);
                    row5.setVisibility(View.GONE);
                    // Solo mostraremos las probabilidades de clave 3 y 4
                    ArrayList<String> prob2=new ArrayList<String>();
                    Iterator<Map.Entry<Integer, String>>iteratorp2=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
                    while (iteratorp2.hasNext()) {
        	        	Map.Entry mapEntry=(Entry) iteratorp2.next();
        	        	if (mapEntry.getKey().toString().equals("3") || mapEntry.getKey().toString().equals("4") )
        	        		prob2.add(mapEntry.getValue().toString()+" %");
        	        }
                    ArrayAdapter<String> adapterp2=new ArrayAdapter<String>(this, R.layout.spinner_view,prob2);
                    Spinner sprob2=(Spinner) findViewById(R.id.probabilidad);
                    sprob2.setAdapter(adapterp2);
	        		break;
	        	}
	        	// State 3 shows loss date, loss reason, offer and visit dates, hides probability,
	        	// substate, signing and planned signing, and keeps only key 1, the value onClick
	        	// forces for this state.
	        	case 3: { // Fecha perdida y motivo (pide fecha oferta tambien)

        			View row5b=findViewById(R.id.rowmotivoperdida);
                    row5b.setVisibility(View.VISIBLE);
	        		View row5=findViewById(R.id.rowfechaperdida);
	        		row5.setVisibility(View.VISIBLE);
                    View row7p=findViewById(R.id.rowprobabilidad);
                    row7p.setVisibility(View.GONE);
                    View row7ps=findViewById(R.id.rowsubestado);
                    row7ps.setVisibility(View.GONE);
	        		View row5o=findViewById(R.id.rowfechaoferta);
                    row5o.setVisibility(View.VISIBLE);
	        		View row3v=findViewById(R.id.rowfechavisita);
                    row3v.setVisibility(View.VISIBLE);
                    View row2g=findViewById(R.id.rowfechafirma);
                    row2g.setVisibility(View.GONE);
                    View rowpf3=findViewById(R.id.rowfechapfirma);
                    rowpf3.setVisibility(View.GONE);

	                // Solo mostraremos la probabilidad de clave 1
                    ArrayList<String> prob2=new ArrayList<String>();
                    Iterator<Map.Entry<Integer, String>>iteratorp2=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
                    while (iteratorp2.hasNext()) {
        	        	Map.Entry mapEntry=(Entry) iteratorp2.next();
        	        	if (mapEntry.getKey().toString().equals("1"))
        	        		prob2.add(mapEntry.getValue().toString()+" %");
        	        }
                    ArrayAdapter<String> adapterp2=new ArrayAdapter<String>(this, R.layout.spinner_view,prob2);
                    Spinner sprob2=(Spinner) findViewById(R.id.probabilidad);
                    sprob2.setAdapter(adapterp2);
                   break;
	        	}

	        	// State 4 shows signing, offer and visit dates, hides every other row, and keeps
	        	// only key 5, which onClick forces for this state.
	        	case 4: { // Fecha firma (pide fecha oferta tambien)

	        		View row3f=findViewById(R.id.rowfechafirma);
                    row3f.setVisibility(View.VISIBLE);
                    View row3oo=findViewById(R.id.rowfechaoferta);
                    row3oo.setVisibility(View.VISIBLE);
                    View row3=findViewById(R.id.rowfechavisita);
                    row3.setVisibility(View.VISIBLE);
                    View row5p2=findViewById(R.id.rowfechaperdida);
                    row5p2.setVisibility(View.GONE);
                    View row7sss=findViewById(R.id.rowmotivoperdida);
                    row7sss.setVisibility(View.GONE);
                    View row5s2=findViewById(R.id.rowprobabilidad);
                    row5s2.setVisibility(View.GONE);
    	        	View row44ppp=findViewById(R.id.rowsubestado);
    	        	row44ppp.setVisibility(View.GONE);
    	        	View rowpf4=findViewById(R.id.rowfechapfirma);
    	        	rowpf4.setVisibility(View.GONE);

	                // Solo mostraremos la probabilidad de clave 5
                    ArrayList<String> prob2=new ArrayList<String>();
                    Iterator<Map.Entry<Integer, String>>iteratorp2=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
                    while (iteratorp2.hasNext()) {
        	        	Map.Entry mapEntry=(Entry) iteratorp2.next();
        	        	if (mapEntry.getKey().toString().equals("5"))
        	        		prob2.add(mapEntry.getValue().toString()+" %");
        	        }
                    ArrayAdapter<String> adapterp2=new ArrayAdapter<String>(this, R.layout.spinner_view,prob2);
                    Spinner sprob2=(Spinner) findViewById(R.id.probabilidad);
                    sprob2.setAdapter(adapterp2);
	        	   break;
	        	}
	        	
		        default:
		        	break;
	        }
        }
		// The probability shown before stays selected when the state's list still holds it.
		Spinner sprobActual = (Spinner) findViewById(R.id.probabilidad);
		// getPosition looks the old label up in the new list by equals. Moving from state 2 to
		// state 3, whose list holds only key 1, finds nothing and leaves the new list's first item
		// selected.
		int posicionAntes = probabilidadAntes == null ? -1 : ((ArrayAdapter) sprobActual.getAdapter()).getPosition(probabilidadAntes);
		if (posicionAntes >= 0) sprobActual.setSelection(posicionAntes);
	}

	/**
     * Aquí se crea una tab con el texto indicado. El id del contenido está en su pertinente layout
     * @param view
     * @param tag
     * @param _id
     */
    private void setupTab(View view, String tag, int _id) {

    	// The tag string is both the TabSpec tag and the label drawn by createTabView; _id has to
    	// name a view inside the current content view.
    	View tabview = createTabView(tabHost.getContext(), tag);
    	TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(_id);
    	tabHost.addTab(setContent);

    }
 
    private static View createTabView(final Context context, final String text) {
        // Inflated without a parent, so the tab widget supplies layout params when the indicator
        // is added.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
    
	@Override
	public void onClick(View view) {
		// 30 ms vibration as click feedback, given before any validation.
		vibrator.vibrate(30);
		if (view.getId()==R.id.botonguardar1 || view.getId()==R.id.botonguardar2 || view.getId()==R.id.botonguardar3) {
			// Each key lookup resets its field to -1 first, so a value left from an earlier failed
			// save cannot carry over; the last map entry whose value equals the selected label
			// wins.
			estado=-1;
			Spinner estadoop=(Spinner) findViewById(R.id.estadoop);
			Iterator<Map.Entry<Integer, String>>iterator=GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
			while (iterator.hasNext()) {
	        	Map.Entry<Integer, String> mapEntry=iterator.next();
	        	if (estadoop.getSelectedItem().equals(mapEntry.getValue()))
	        		estado=mapEntry.getKey();
	        }
			subestado=-1;
			Spinner sestadoop=(Spinner) findViewById(R.id.subestado);
			iterator=GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
			while (iterator.hasNext()) {
	        	Map.Entry<Integer, String> mapEntry=iterator.next();
	        	if (sestadoop.getSelectedItem().equals(mapEntry.getValue()))
	        		subestado=mapEntry.getKey();
	        }
			
			
			// Dates are taken as the text shown, empty when never picked; they are parsed only
			// through Utilidades.getFecha in the checks below.
			EditText et=(EditText) findViewById(R.id.comentario);
			comentario=et.getText().toString();
			
			TextView tvFirma=(TextView) findViewById(R.id.fechafirma);
			fechafirma=tvFirma.getText().toString();
			
			TextView tvPFirma=(TextView) findViewById(R.id.fechapfirma);
			fechapfirma=tvPFirma.getText().toString();

			
			TextView tvPerdida=(TextView) findViewById(R.id.fechaperdida);
			fechaperdida=tvPerdida.getText().toString();
			
			TextView tvOferta=(TextView) findViewById(R.id.fechaoferta);
			fechaoferta=tvOferta.getText().toString();
			
			TextView tvVisita=(TextView) findViewById(R.id.fechavisita);
			fechavisita=tvVisita.getText().toString();
			
			motivoperdida=-1;
			Spinner smotivoperdida=(Spinner) findViewById(R.id.motivoperdida);
			iterator=GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			while (iterator.hasNext()) {
	        	Map.Entry<Integer, String> mapEntry=iterator.next();
	        	if (smotivoperdida.getSelectedItem().equals(mapEntry.getValue()))
	        		motivoperdida=mapEntry.getKey();
	        }
			
			// The " %" suffix has to be added here because the spinner labels carry it.
			probabilidad=-1;
			Spinner sprobabilidad=(Spinner) findViewById(R.id.probabilidad);
			iterator=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			while (iterator.hasNext()) {
	        	Map.Entry<Integer, String> mapEntry=iterator.next();
	        	if (sprobabilidad.getSelectedItem().equals(mapEntry.getValue().toString()+" %"))
	        		probabilidad=mapEntry.getKey();
	        	
	        }
			
			// The line map is fetched again, now with the application context; the "Todas las
			// lineas" entry of a new opportunity matches nothing and leaves -1.
			idlinea=-1;
			Spinner slinea=(Spinner) findViewById(R.id.lineareposicionamiento);
			iterator=GestorClientes.getInstance().getLineas(getApplicationContext(), idcliente).entrySet().iterator();
			while (iterator.hasNext()) {
	        	Map.Entry<Integer, String> mapEntry=iterator.next();
	        	if (slinea.getSelectedItem().equals(mapEntry.getValue()))
	        		idlinea=mapEntry.getKey();
	        }
			
			
			
			pp=-1;
			Spinner spp=(Spinner) findViewById(R.id.planprecios);
			iterator=GestorUsuario.getInstance().PlanPrecios.entrySet().iterator();
			while (iterator.hasNext()) {
	        	Map.Entry<Integer, String> mapEntry=iterator.next();
	        	if (spp.getSelectedItem().equals(mapEntry.getValue()))
	        		pp=mapEntry.getKey();
	        }

			ppd=-1;
			Spinner sppd=(Spinner) findViewById(R.id.planpreciosdatos);
			iterator=GestorUsuario.getInstance().PlanPreciosDatos.entrySet().iterator();
			while (iterator.hasNext()) {
	        	Map.Entry<Integer, String> mapEntry=iterator.next();
	        	if (sppd.getSelectedItem().equals(mapEntry.getValue()))
	        		ppd=mapEntry.getKey();
	        }

			// The month label itself is saved, blank when the first entry is selected.
			Spinner smes=(Spinner) findViewById(R.id.mescierre);
			mescierre=smes.getSelectedItem().toString();

			// Validaciones
			if (estado<=0) {
	            // Validation stops at the first failing rule with an error toast and keeps the
	            // form open; an unmatched state label gives -1 and stops here.
	            new ToastMessage(this,layoutToast, "Debe indicar al menos un estado").toastErrorLong().show();
				return;
			}
			
			// Probability key 4 requires a planned signing date whatever the state.
			if (fechapfirma.length()==0 && probabilidad==4) {
	            new ToastMessage(this,layoutToast, "Debe indicar la fecha prevista de firma para una probabilidad del 75%").toastErrorLong().show();
				return;
			}

			
			// Offer date checks apply to every state other than 1 and 6, skipped only when editing
			// with an unchanged offer date, judged by comparing Utilidades.getFechaMysql of the
			// stored date with Utilidades.getFecha of the entered text. The date must then be
			// present, not after now, and not before three days ago.
			if (estado!=1 && estado!=6 && (editando==null || !Utilidades.getFechaMysql(editando.getFechaOferta()).equals(Utilidades.getFecha(fechaoferta)))) {
				if (fechaoferta.length()==0) {
		            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong().show();
					return;
				}
				
				if (Utilidades.getFecha(fechaoferta).after(new Date())) {
					new ToastMessage(this,layoutToast, "Fecha oferta no puede ser futura").toastErrorLong().show();
					return;
				}
				
		        // The cutoff is now minus three days with the time of day kept; Calendar is
		        // lenient by default, so subtracting 3 from day 2 rolls back into the previous
		        // month.
		        Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.DATE, cal.get(Calendar.DATE)-3 ); 

				if (Utilidades.getFecha(fechaoferta).before(cal.getTime())) {
					new ToastMessage(this,layoutToast, "Fecha oferta no puede tener mas de 3 dias").toastErrorLong().show();
					return;
				}
				
			}

			// Per-state rules applied after the offer check; each date comparison uses
			// !a.before(b), so equal dates pass, and states other than 1, 2, 3, 4 and 6 add no
			// rules.
			switch (estado) {
				case 1:
				case 6:
					if (fechavisita.length()==0) {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la visita").toastErrorLong().show();
						return;
					}
					break;
				// State 2 needs an offer date and a visit date no later than it.
				case 2:
					if (fechaoferta.length()==0) {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong().show();
						return;
					}
					
					if (fechavisita.length()!=0 && !Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
			            // Correcto
					} else {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					break;
				// State 3 forces probability key 1, then needs a loss date, a positive loss
				// reason, offer and visit dates no later than the loss date, and a visit no later
				// than the offer.
				case 3:
					probabilidad=1;
					if (fechaperdida.length()==0) {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la perdida").toastErrorLong().show();
						return;
					}
					if (motivoperdida<=0) {
			            new ToastMessage(this,layoutToast, "Debe indicar el motivo de la perdida").toastErrorLong().show();
						return;
					}
					if (fechaoferta.length()!=0 && !Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechaoferta))) {
			            // Correcto
					} else {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida").toastErrorLong().show();
						return;
					}
					if (fechavisita.length()!=0 && !Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechavisita))) {
			            // Correcto
					} else {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de perdida").toastErrorLong().show();
						return;
					}

					if (fechavisita.length()!=0 && !Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
			            // Correcto
					} else {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}

					break;
				// State 4 forces probability key 5 and needs a signing date on or after both the
				// offer and visit dates, with the visit on or before the offer.
				case 4:
					probabilidad=5;
					if (fechafirma.length()==0) {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la firma").toastErrorLong().show();
						return;
					}
					
					if (fechaoferta.length()!=0 && !Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechaoferta))) {
			            // Correcto
					} else {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de firma").toastErrorLong().show();
						return;
					}
					
					if (fechavisita.length()!=0 && !Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechavisita))) {
			            // Correcto
					} else {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de firma").toastErrorLong().show();
						return;
					}
					if (fechavisita.length()!=0 && !Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
			            // Correcto
					} else {
			            new ToastMessage(this,layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					
					break;
			}
			
			// Campañas
	        LinearLayout zona=(LinearLayout) findViewById(R.id.zonacampanyas);
	        int numhijos=zona.getChildCount();
	        // Cleared first so campaigns from an earlier save attempt do not linger; a checkbox
	        // whose type matches none of the three strings is left out.
	        this.corange.clear();
	        this.cdho.clear();
	        this.chcfv.clear();
	        
			for(int i=0;i<numhijos;i++) {
				// Each child is cast to CheckBox and its tag to Campanya; any other kind of child
				// throws ClassCastException here.
				CheckBox ctemp=(CheckBox) zona.getChildAt(i);
			    Campanya camp=(Campanya) ctemp.getTag();
			    
			    if (camp.getTipo().equals("ORANGE"))
			    	this.corange.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
			    if (camp.getTipo().equals("DHO"))
			    	this.cdho.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
			    if (camp.getTipo().equals("HCFV"))
			    	this.chcfv.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
			}


			// Recuperamos la cobertura
	        this.cobertura_fijo=((Spinner) findViewById(R.id.coberturafijo)).getSelectedItemPosition();

			
			// Operación, ya habremos comprobado problemas (id vale 0 si la oportunidad es nueva)
	        new GuardarOferta().execute();
			
			
		}
	}
	
	
	// Proceso asincrono que realiza el guardado y muestra el diálogo de progreso
	public class GuardarOferta extends AsyncTask<String, Float, String []> {
	    /**
	     * Runs on the UI thread before the background work; the dialog cannot be cancelled, so it
	     * blocks the form until onPostExecute dismisses it, and in spinner style the max and
	     * progress values show nothing.
	     */
	    protected void onPreExecute() {
       		dialog = new ProgressDialog(OpReposicionamiento.this);                         
       		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);                      
       		dialog.setMessage("Guardando oportunidad...");                                     
       		dialog.setCancelable(false);                           
       		dialog.setMax(100);    
       	    dialog.setProgress(0);                         
           	dialog.show();                             
	    }
       
    	/**
    	 * Returns a two-slot array: slot 0 is "ok" or an error message, and slot 1 holds the
    	 * success message only when the save succeeds. The online check comes first, so an offline
    	 * save never calls salvaRepos.
    	 */
    	protected String [] doInBackground(String... cambio) {
    		String [] respuestas = new String[2];
			if (GestorUsuario.getInstance().isOnline(context)) {
				// Every value sent comes from fields set in onClick, including the three campaign
				// tables.
				if (GestorOportunidades.getInstance().salvaRepos(context, id, idcliente, estado, subestado, comentario, probabilidad, fechavisita, fechaoferta, fechafirma, fechapfirma, fechaperdida, 
						motivoperdida, idlinea, pp, ppd, corange, cdho, chcfv, mescierre, cobertura_fijo)) {
					respuestas[0]="ok";
					respuestas[1]="Oportunidad guardada correctamente";
				} else {
					respuestas[0]="Error salvando oportunidad";
				}
			} else {
				respuestas[0]="Fallo en la conexión de red. Compruebe su conexión";
			}
			return respuestas;
        } 
    	
        /**
         * Back on the UI thread, any exception from dismissing the progress dialog is swallowed.
         * Success shows a short toast and closes the screen; a failure shows slot 0 as a long
         * toast and keeps the form open so the user can save again.
         */
        protected void onPostExecute(String [] resp) {
        	try {
        		dialog.dismiss();
        	}catch(Exception e){}
        	
        	if (resp[0].equals("ok")) {
            		new ToastMessage(context,layoutToast, resp[1]).toastOkShort().show();
            		finish();
        	} else {
        		new ToastMessage(context,layoutToast,resp[0]).toastErrorLong().show();
        	}
     }
	}
	

}
