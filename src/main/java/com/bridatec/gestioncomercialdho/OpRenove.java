/*
 * Creates or edits a renewal sales opportunity for one client, on a form split over three tabs.
 * onCreate fills every spinner from GestorUsuario's lookup maps and the client's lines, preselects
 * the values of the opportunity loaded by id, and wires the date pickers and buttons.
 * actualizaLayout and actualizaLayout2 react to the state and probability spinners by showing only
 * the rows that state needs and narrowing the probability choices. A save click maps each
 * spinner's text back to its key, validates in a fixed order, stores the results in shared fields
 * and campaign tables, then runs GuardarOferta to save in the background.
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
 * TabActivity that is also the click listener for the three save buttons; the cancel and date
 * buttons get their own anonymous listeners in onCreate.
 */
public class OpRenove extends TabActivity implements OnClickListener {
	
	private Context context;
	private TabHost tabHost;
	private View layoutToast;
	private Vibrator vibrator;
	/**
	 * Client the opportunity belongs to; 0 means none was given or found, and then onCreate shows
	 * an error and closes the screen.
	 */
	private int idcliente;
	/**
	 * The fields from here to cobertura_fijo are filled by onClick from the form just before
	 * GuardarOferta runs, and its background thread reads them. Fields taken from spinners hold
	 * lookup keys, with -1 when no entry text matched.
	 */
	private String comentario;
	private int subestado;
	/**
	 * Date fields keep the on-screen d/m/y text exactly as the pickers or onCreate wrote it,
	 * without zero padding.
	 */
	private String fechavisita;
	private String fechaoferta;
	private String fechafirma;
	private String fechapfirma;
	private String fechaperdida;
	private int motivoperdida;
	private int probabilidad;
	/**
	 * Server id of the opportunity to edit, from the "id" extra; 0 means a new one and is passed
	 * to salvaRenove unchanged.
	 */
	private int id=0;
	private int pp;
	private int ppd;
	private int estado;
	/**
	 * Text of the selected closing month, which may be the empty first entry.
	 */
	private String mescierre;
	/**
	 * Progress dialog owned by GuardarOferta: created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog dialog;
	private int tiporenove;
	/**
	 * Opportunity being edited, or null when creating; it drives spinner preselection, the date
	 * prefill and whether the offer-date window is checked on save.
	 */
	private Oportunidad editando=null;
	private int terminal;
	private int cobertura_fijo;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they only need to be
	 * distinct, and each picks one date field and its listener.
	 */
	protected static final int FIRMA = 1;
	protected static final int OFERTA = 2;
	protected static final int VISITA = 3;
	protected static final int PERDIDA = 0;
	protected static final int PFIRMA = 5;
	/**
	 * Key of the selected client line, found on save by matching the spinner text against
	 * getLineas.
	 */
	private int idlinea;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The action bar feature must be requested before setContentView; requesting it after
		 // content is added throws.
		 getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	     getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));

		 BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		 LayoutInflater inflater = getLayoutInflater();
		 // Inflated once here and handed to every ToastMessage this screen shows.
		 layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
		 setContentView(R.layout.oprenove);
		 this.context=this;
		 vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		 this.tabHost = getTabHost();
		 
		 // Each tab's content is a layout that already exists inside oprenove, so setContentView
		 // must run before these calls.
		 setupTab(new TextView(this), "Fase Negociación",R.id.tab1Layout);
		 setupTab(new TextView(this), "Renove",R.id.tab2Layout);
		 setupTab(new TextView(this), "Campañas",R.id.tab3Layout);
		 
		 // Recolours the tabs on every switch; the direct call below paints the first tab, which
		 // gets no change event.
		 tabHost.setOnTabChangedListener(new OnTabChangeListener() {
             @Override
             public void onTabChanged(String tabId) {
                    setTabColor(tabHost);
             }
		 });
		 setTabColor(tabHost);
		
		 Bundle b=getIntent().getExtras();
		 
		 // Both extras are optional; a missing one leaves the field at 0.
		 if(b!=null && b.containsKey("id")) {
			 id=b.getInt("id");
		 }
		 
		 if(b!=null && b.containsKey("idcliente")) {
			 this.idcliente=b.getInt("idcliente");
		 }
		
		// Only a positive id loads an existing opportunity; otherwise editando stays null and the
		// form starts empty.
		if(id>0) { //Cargamos la oportunidad a editar
 		 	 editando=GestorOportunidades.getInstance().getOportunidad(id, this);
 		 }
		
		 // An explicit idcliente extra takes priority over the client stored in the edited
		 // opportunity.
		 if(this.idcliente==0 && editando!=null) {
			 this.idcliente=editando.getIdCliente();
		 }
		
		 //Si no tenemos idcliente nos salimos
		 if(this.idcliente!=0) {
			
			TextView tv=(TextView) findViewById(R.id.comentario);
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			if(this.editando!=null) {
				tv.setText(editando.getComentario());
			}
		
			// A leading empty entry makes the default selection mean no closing month, so
			// positions 1 to 12 line up with calendar months.
			ArrayList<String> meses=new ArrayList<String>();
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
			Spinner smeses=(Spinner)findViewById(R.id.mescierre);
			smeses.setAdapter(adapterm);
			int seleccionado=-1;
			// Matching is by trimmed, case-insensitive name, so a stored "marzo" selects position
			// 3; a null or unmatched month leaves position 0, the empty entry.
			if(this.editando!=null && this.editando.getMesPrevistoCierre()!=null) {
				for(int i=0;i<meses.size();i++) {
					if(meses.get(i).trim().toLowerCase().equals(this.editando.getMesPrevistoCierre().trim().toLowerCase())) {
						seleccionado=i;
					}
				}
			}
			// Position 0 is already the spinner's default, so only a positive match needs
			// setSelection; every lookup spinner below follows the same rule.
			if(seleccionado>0) {
				smeses.setSelection(seleccionado);
			}
			
			// Spinner entries follow the lookup map's iteration order, and seleccionado records
			// the position of the entry whose key equals the edited value. The same
			// fill-and-preselect pattern repeats for every lookup spinner below.
			ArrayList<String> estadoArray=new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratore=GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
			int i=0;
			seleccionado=-1;
			
			while(iteratore.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratore.next();
				estadoArray.add(mapEntry.getValue());
				
				if(this.editando!=null && this.editando.getIdEstadoOportunidad()==mapEntry.getKey().intValue()) {
					seleccionado=i;
				}
				i++;
			}
			
			ArrayAdapter<String> adaptere = new ArrayAdapter<String>(this, R.layout.spinner_view, estadoArray);
			Spinner estadoop=(Spinner)findViewById(R.id.estadoop);
			estadoop.setAdapter(adaptere);
			
			if(seleccionado>0) {
				estadoop.setSelection(seleccionado);
			}
			estadoop.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
					actualizaLayout();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
			// Applies row visibility for the initial state without waiting for a selection event.
			// The probability spinner has no adapter yet, so the selection actualizaLayout
			// remembers is null and nothing is reselected.
			actualizaLayout();
			
			ArrayList<String> subestadoArray=new ArrayList<String>();
			iteratore=GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
			i=0;
			seleccionado=-1;
			
			while(iteratore.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratore.next();
				subestadoArray.add(mapEntry.getValue());
				
				if(this.editando!=null && this.editando.getIdSubestadoOportunidad()==mapEntry.getKey().intValue()) {
					seleccionado=i;
				}
				i++;
			}
			
			ArrayAdapter<String> adapteres = new ArrayAdapter<String>(this, R.layout.spinner_view, subestadoArray);
			Spinner sestadoop=(Spinner)findViewById(R.id.subestado);
			sestadoop.setAdapter(adapteres);
			
			if(seleccionado>0) {
				sestadoop.setSelection(seleccionado);
			}
			
			ArrayList<String> prob=new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratorp=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while(iteratorp.hasNext()) {
				// Each entry is shown as its value plus " %"; actualizaLayout2 and onClick rebuild
				// that same text to find the key again.
				Map.Entry mapEntry = iteratorp.next();
				prob.add(String.valueOf(mapEntry.getValue())+" %");
				if(this.editando!=null && this.editando.getIdProbabilidadOportunidad()==((Integer)mapEntry.getKey()).intValue()) {
					seleccionado=i;
				}
				i++;
			}
			
			// This full list replaces any filtered list that actualizaLayout set above; the filter
			// is applied again whenever actualizaLayout next runs.
			ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);
			Spinner sprob=(Spinner)findViewById(R.id.probabilidad);
			sprob.setAdapter(adapterp);
			
			if(seleccionado>0) {
				sprob.setSelection(seleccionado);
			}
			sprob.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					actualizaLayout2();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
			});
			// Sets the subestado row's visibility for the probability that is initially selected.
			actualizaLayout2();
			
			ArrayList<String> aperdidas=new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratorper=GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			i=0;
			seleccionado=-1;
			
			while(iteratorper.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratorper.next();
				aperdidas.add(mapEntry.getValue());
				
				if(this.editando!=null && this.editando.getIdMotivoPerdida()==mapEntry.getKey().intValue()) {
					seleccionado=i;
				}
				i++;
			}
			
			ArrayAdapter<String> adapterper = new ArrayAdapter<String>(this, R.layout.spinner_view, aperdidas);
			Spinner motivosper=(Spinner)findViewById(R.id.motivoperdida);
			motivosper.setAdapter(adapterper);
			
			if(seleccionado>0) {
				motivosper.setSelection(seleccionado);
			}
			
			ArrayList<String> atiporenove=new ArrayList<String>();
			// iteratorper is reused for each remaining lookup map; only the map and the matched
			// getter change.
			iteratorper=GestorUsuario.getInstance().TipoRenove.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while(iteratorper.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratorper.next();
				atiporenove.add(mapEntry.getValue());
				if(this.editando!=null && this.editando.getIdTipoRenove()==mapEntry.getKey().intValue()){ 
					seleccionado=i;
				}
				i++;
			}
			
			ArrayAdapter<String> adaptertr = new ArrayAdapter<String>(this, R.layout.spinner_view, atiporenove);
			Spinner tiporenove=(Spinner)findViewById(R.id.tiporenove);
			tiporenove.setAdapter(adaptertr);
			if(seleccionado>0) {
				tiporenove.setSelection(seleccionado);
			}
			
			ArrayList<String> aterminal=new ArrayList<String>();
			iteratorper=GestorUsuario.getInstance().Terminales.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while(iteratorper.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratorper.next();
				aterminal.add(mapEntry.getValue());
				if(this.editando!=null && this.editando.getIdTerminal()==mapEntry.getKey().intValue()){ 
					seleccionado=i;
				}
				i++;
			}
			
			ArrayAdapter<String> adapterter = new ArrayAdapter<String>(this, R.layout.spinner_view, aterminal);
			Spinner terminal=(Spinner)findViewById(R.id.terminal);
			terminal.setAdapter(adapterter);
			if(seleccionado>0) {
				terminal.setSelection(seleccionado);
			}
			
			ArrayList<String> app=new ArrayList<String>();
			iteratorper=GestorUsuario.getInstance().PlanPrecios.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while(iteratorper.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratorper.next();
				app.add(mapEntry.getValue());
				if(this.editando!=null && this.editando.getIdPp()==mapEntry.getKey().intValue()){ 
					seleccionado=i;
				}
				i++;
			}
			ArrayAdapter<String> adapterpp = new ArrayAdapter<String>(this, R.layout.spinner_view, app);
			Spinner pp=(Spinner)findViewById(R.id.planprecios);
			pp.setAdapter(adapterpp);
			
			if(seleccionado>0) {
				pp.setSelection(seleccionado);
			}
			
			ArrayList<String> appd=new ArrayList<String>();
			iteratorper=GestorUsuario.getInstance().PlanPreciosDatos.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while(iteratorper.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratorper.next();
				appd.add(mapEntry.getValue());
				if(this.editando!=null && this.editando.getIdPpd()==mapEntry.getKey().intValue()){ 
					seleccionado=i;
				}
				i++;
			}
			ArrayAdapter<String> adapterppd = new ArrayAdapter<String>(this, R.layout.spinner_view, appd);
			Spinner ppd=(Spinner)findViewById(R.id.planpreciosdatos);
			ppd.setAdapter(adapterppd);
			
			if(seleccionado>0) {
				ppd.setSelection(seleccionado);
			}
			
			ArrayList<String> numeros=new ArrayList<String>();
			// Lines come from GestorClientes for this client; on save the selected text is matched
			// against a fresh getLineas call to get idlinea.
			Iterator<Entry<Integer, String>> iteratornumeros=GestorClientes.getInstance().getLineas(this, idcliente).entrySet().iterator();
			i=0;
			seleccionado=-1;
			while(iteratornumeros.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratornumeros.next();
				numeros.add(mapEntry.getValue());
				if(this.editando!=null && this.editando.getIdLinea()==mapEntry.getKey().intValue()){ 
					seleccionado=i;
				}
				i++;
			}
			
			ArrayAdapter<String> adapternumeros = new ArrayAdapter<String>(this, R.layout.spinner_view, numeros);
			Spinner snumero=(Spinner)findViewById(R.id.linearenove);
			snumero.setAdapter(adapternumeros);
			if(seleccionado>0) {
				snumero.setSelection(seleccionado);
			}
			
			//*****PARTE COBERTURA FIJO **** ///
			
			//Obtenemos la cobertura actual (si tiene fibra orange no importa el resto)
		
			if(idcliente>0) {
				try {
					// The coverage spinner's entries come from the layout. Positions 3, 4, 1 and 0
					// are chosen from the client's fibre and ULL fields, checked in that priority
					// order. The chosen position is later saved as the coverage type.
					Spinner scoberturafijo=(Spinner)findViewById(R.id.coberturafijo);
					GestorClientes gc=GestorClientes.getInstance();
					// Any exception, such as a missing client or a null fibre text, is swallowed
					// and leaves the spinner at its default position.
					Cliente c=gc.getCliente(context,idcliente);
					
					//Decidimos cual es la cobertura actual
					if(c.getFibra_orange()>0) {
						scoberturafijo.setSelection(3);
					} else if(c.getFibra_neba().toLowerCase().equals("si") || c.getFibra_neba().toLowerCase().equals("1")) {
						scoberturafijo.setSelection(4);
					} else if (c.getUll()>0) {
						scoberturafijo.setSelection(1);
					} else {
						scoberturafijo.setSelection(0);
					}	
				} catch(Exception e) { };
			}
			
		
			
			//Si es una edicion
			if(editando!=null) {
				
				// Stored dates are split on "-" and their three parts reversed into the d/m/y text
				// the pickers use, so yyyy-mm-dd becomes dd/mm/yyyy. The length check skips null,
				// empty or short values.
				if(editando.getFechaPrimeraVisita()!=null && editando.getFechaPrimeraVisita().length()>5) {
					String[] partes=editando.getFechaPrimeraVisita().split("-");
					TextView tv1=(TextView) findViewById(R.id.fechavisita);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaOferta()!=null && editando.getFechaOferta().length()>5) {
					String[] partes=editando.getFechaOferta().split("-");
					TextView tv1=(TextView) findViewById(R.id.fechaoferta);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaPerdida()!=null && editando.getFechaPerdida().length()>5) {
					String[] partes=editando.getFechaPerdida().split("-");
					TextView tv1=(TextView) findViewById(R.id.fechaperdida);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaPFirma()!=null && editando.getFechaPFirma().length()>5) {
					String[] partes=editando.getFechaPFirma().split("-");
					TextView tv1=(TextView) findViewById(R.id.fechapfirma);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaFirma()!=null && editando.getFechaFirma().length()>5) {
					String[] partes=editando.getFechaFirma().split("-");
					TextView tv1=(TextView) findViewById(R.id.fechafirma);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			} 
			
			// Each date button opens the dialog whose id is the constant of the same name;
			// onCreateDialog seeds it from that field's current text.
			Button perdida=(Button) findViewById(R.id.botonperdida);
			perdida.setBackgroundResource(R.drawable.click_button);
			perdida.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(OpRenove.PERDIDA);
				}
			});
			
			Button perdida1=(Button) findViewById(R.id.botonpfirma);
			perdida1.setBackgroundResource(R.drawable.click_button);
			perdida1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(OpRenove.PFIRMA);
				}
			});
			
			Button perdida2=(Button) findViewById(R.id.botonfirma);
			perdida2.setBackgroundResource(R.drawable.click_button);
			perdida2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(OpRenove.FIRMA);
				}
			});
			
			Button perdida3=(Button) findViewById(R.id.botonoferta);
			perdida3.setBackgroundResource(R.drawable.click_button);
			perdida3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(OpRenove.OFERTA);
				}
			});
			
			Button perdida4=(Button) findViewById(R.id.botonvisita);
			perdida4.setBackgroundResource(R.drawable.click_button);
			perdida4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(OpRenove.VISITA);
				}
			});
			
			// The three cancel buttons, one per tab, close the screen without saving.
			Button perdida5=(Button) findViewById(R.id.botonCancelar1);
			perdida5.setBackgroundResource(R.drawable.click_button);
			perdida5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	
			Button perdida6=(Button) findViewById(R.id.botonCancelar2);
			perdida6.setBackgroundResource(R.drawable.click_button);
			perdida6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			Button perdida7=(Button) findViewById(R.id.botonCancelar3);
			perdida7.setBackgroundResource(R.drawable.click_button);
			perdida7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// The three save buttons route to this activity's onClick, which acts only for these
			// ids.
			Button perdida8=(Button) findViewById(R.id.botonguardar1);
			perdida8.setBackgroundResource(R.drawable.click_button);
			perdida8.setOnClickListener(this);
			
			Button perdida9=(Button) findViewById(R.id.botonguardar2);
			perdida9.setBackgroundResource(R.drawable.click_button);
			perdida9.setOnClickListener(this);
			
			Button perdida10=(Button) findViewById(R.id.botonguardar3);
			perdida10.setBackgroundResource(R.drawable.click_button);
			perdida10.setOnClickListener(this);
			
			
			
			GestorCampanyas gca=GestorCampanyas.getInstance();
			ArrayList<Campanya> ac = gca.getCampanyas(this);
			
			//Las campañas vigentes siempre las sacamos, otra cosa son las marcadas
			
			
			LinearLayout layout=(LinearLayout)findViewById(R.id.zonacampanyas);
			// The edited opportunity's server id, or 0 when creating, is passed along. onClick
			// later casts every child of this layout to a CheckBox tagged with a Campanya, so only
			// such views may be added here.
			gca.muestraCampanyas(this, layout, ac, editando == null ? 0 : editando.getIdServidor());
			
			
			
		 } else {
			 // With no client there is nothing to attach the opportunity to, so the screen closes
			 // right after the error toast.
			 new ToastMessage(this,layoutToast,"Debe indicar al menos un cliente").toastErrorLong().show();
			 finish();
		 }
	 }

	 /**
	  * Sets every tab to one colour, then paints the current tab with another, so after each call
	  * exactly one tab is highlighted.
	  */
	 public void setTabColor(TabHost tabhost) {
    	 for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
    		tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xff848484));
    	 }
    	 tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xfffbae10));
    }
	
	
	 @Override
	 protected Dialog onCreateDialog(int id) {
		 DatePickerDialog dialog;
		 final Calendar c = Calendar.getInstance();
		 int mYear = c.get(Calendar.YEAR);
		 int mMonth = c.get(Calendar.MONTH);
		 int mDay = c.get(Calendar.DAY_OF_MONTH);
		 switch (id) {
			 case PERDIDA:
				 TextView tv=(TextView) findViewById(R.id.fechaperdida);
				 if(tv.getText().length()>0) {
					 // Relies on the field holding d/m/y text with three numeric parts, as the
					 // listeners and onCreate write it.
					 String[] partes=tv.getText().toString().split("/");
					 mYear = Integer.parseInt(partes[2]);
					 mMonth = Integer.parseInt(partes[1])-1;
					 mDay = Integer.parseInt(partes[0]);	 
				 }
				 dialog = new DatePickerDialog(this, datePickerListenerPerdida, mYear, mMonth,mDay);
				 break;
			 case FIRMA:
				 TextView tv2=(TextView) findViewById(R.id.fechafirma);
				 if(tv2.getText().length()>0) {
					 String[] partes=tv2.getText().toString().split("/");
					 mYear = Integer.parseInt(partes[2]);
					 mMonth = Integer.parseInt(partes[1])-1;
					 mDay = Integer.parseInt(partes[0]);	 
				 }
				 dialog = new DatePickerDialog(this, datePickerListenerFirma, mYear, mMonth,mDay);
				 break;
			 case OFERTA:
				 TextView tv3=(TextView) findViewById(R.id.fechaoferta);
				 if(tv3.getText().length()>0) {
					 String[] partes=tv3.getText().toString().split("/");
					 mYear = Integer.parseInt(partes[2]);
					 mMonth = Integer.parseInt(partes[1])-1;
					 mDay = Integer.parseInt(partes[0]);	 
				 }
				 dialog = new DatePickerDialog(this, datePickerListenerOferta, mYear, mMonth,	mDay);
				 break;
			 case VISITA:
				 TextView tv4=(TextView) findViewById(R.id.fechavisita);
				 if(tv4.getText().length()>0) {
					 String[] partes=tv4.getText().toString().split("/");
					 mYear = Integer.parseInt(partes[2]);
					 mMonth = Integer.parseInt(partes[1])-1;
					 mDay = Integer.parseInt(partes[0]);	 
				 }
				 dialog = new DatePickerDialog(this, datePickerListenerVisita, mYear, mMonth,mDay);
				 break;
			 case PFIRMA:
				 TextView tv6=(TextView) findViewById(R.id.fechapfirma);
				 if(tv6.getText().length()>0) {
					 String[] partes=tv6.getText().toString().split("/");
					 mYear = Integer.parseInt(partes[2]);
					 mMonth = Integer.parseInt(partes[1])-1;
					 mDay = Integer.parseInt(partes[0]);	 
				 }
				 dialog = new DatePickerDialog(this, datePickerListenerPFirma, mYear, mMonth,mDay);
				 break;
			 default:
				 dialog = null;
				 break;
			}
		 return dialog;
	 }
	 
	 
	 /**
	  * Writes the picked date back as d/m/y without padding. selectedMonth is zero-based, so month
	  * index 2 and day 5 give text starting "5/3/". The four listeners below do the same for their
	  * own fields.
	  */
	 private DatePickerDialog.OnDateSetListener datePickerListenerPerdida = 
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, 
								  int selectedDay) {
				TextView tv=(TextView) findViewById(R.id.fechaperdida);
				tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
			}
		};
		
	 private DatePickerDialog.OnDateSetListener datePickerListenerPFirma = 
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, 
									  int selectedDay) {
					TextView tv=(TextView) findViewById(R.id.fechapfirma);
					tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
				}
			};
	
		private DatePickerDialog.OnDateSetListener datePickerListenerFirma = 
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, 
									  int selectedDay) {
					TextView tv=(TextView) findViewById(R.id.fechafirma);
					tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
				}
			};
		
		private DatePickerDialog.OnDateSetListener datePickerListenerOferta = 
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, 
										  int selectedDay) {
						TextView tv=(TextView) findViewById(R.id.fechaoferta);
						tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
					}
				};
		
		private DatePickerDialog.OnDateSetListener datePickerListenerVisita = 
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, 
										  int selectedDay) {
						TextView tv=(TextView) findViewById(R.id.fechavisita);
						tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
					}
				};
				
			
	  /**
	   * Finds the selected probability's key by rebuilding each entry's "value %" text and
	   * comparing. Keys 3 and 4 show the subestado row and any other key hides it; no match (-1)
	   * leaves the row as it was. Runs on each probability selection and once from onCreate.
	   */
	  private void actualizaLayout2() {
		  Spinner sprob=(Spinner)findViewById(R.id.probabilidad);
		  Iterator<Entry<Integer, String>> iterator=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
		  
		  int probabilidad=-1;
		  while(iterator.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iterator.next();
				if(sprob.getSelectedItem().equals(mapEntry.getValue()+" %")) {
					probabilidad=mapEntry.getKey().intValue();
				}
			}
		  if(probabilidad>0){
				switch(probabilidad) {
					case 3:
					case 4:
						findViewById(R.id.rowsubestado).setVisibility(View.VISIBLE);
						break;
					default:		
						findViewById(R.id.rowsubestado).setVisibility(View.GONE);
						break;
				} 
		  }
	  }
	
	 /**
	  * Maps the selected state text to its key (on duplicate texts the last match wins). For keys
	  * 1 and 6 (visit), 2 (offer), 3 (lost) and 4 (signed) it shows the rows that state needs,
	  * hides the rest and limits the probability spinner to the keys allowed for that state. Any
	  * other key, or no match, changes nothing.
	  */
	 private void actualizaLayout() {
		// Read before any adapter swap so the user's probability can be selected again at the end.
		Object probabilidadAntes = ((Spinner) findViewById(R.id.probabilidad)).getSelectedItem();

		Spinner estadoop=(Spinner)findViewById(R.id.estadoop);
		Iterator<Entry<Integer, String>> iterator=GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
		
		int estadooportunidad=-1;
		while(iterator.hasNext()) {
			Map.Entry<Integer, String> mapEntry = iterator.next();
			if(estadoop.getSelectedItem().equals(mapEntry.getValue())) {
				estadooportunidad=mapEntry.getKey().intValue();
			}
		}
		if(estadooportunidad>0) {
			switch(estadooportunidad) {
				case 1: //VISITA
				case 6:
					//MostramosLayout VISITA
					View sproba=findViewById(R.id.rowprobabilidad);
					sproba.setVisibility(View.VISIBLE);
					View rsub=findViewById(R.id.rowsubestado);
					rsub.setVisibility(View.VISIBLE);
					View visita=findViewById(R.id.rowfechavisita);
					visita.setVisibility(View.VISIBLE);
					View pfirma=findViewById(R.id.rowfechapfirma);
					pfirma.setVisibility(View.VISIBLE);
					
					//Ocultamos el resto de layouts
					View firma=findViewById(R.id.rowfechafirma);
					firma.setVisibility(View.GONE);
					
					View oferta=findViewById(R.id.rowfechaoferta);
					oferta.setVisibility(View.GONE);
					
					View perdida=findViewById(R.id.rowfechaperdida);
					perdida.setVisibility(View.GONE);
					
					View mperdida=findViewById(R.id.rowmotivoperdida);
					mperdida.setVisibility(View.GONE);
					
					//Actualizamos el spinner de porcentajes
					ArrayList<String> prob=new ArrayList<String>();
					Iterator<Entry<Integer, String>> iteratorp=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while(iteratorp.hasNext()) {
						Map.Entry mapEntry = iteratorp.next();
						// Keys are compared as text because the raw entry is untyped. Visits allow
						// key 2, offers 3 and 4, lost 1 and signed 5; the last two match the
						// values onClick forces for those states.
						if(mapEntry.getKey().toString().equals("2")) {
							prob.add(String.valueOf(mapEntry.getValue())+" %");
						} 
					}

					ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);
					Spinner sprob=(Spinner)findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);
					
					break;
				case 2: //Oferta
					View sproba2=findViewById(R.id.rowprobabilidad);
					sproba2.setVisibility(View.VISIBLE);
					View rsub2=findViewById(R.id.rowsubestado);
					rsub2.setVisibility(View.VISIBLE);
					View oferta2=findViewById(R.id.rowfechaoferta);
					oferta2.setVisibility(View.VISIBLE);
					View pfirma2=findViewById(R.id.rowfechapfirma);
					pfirma2.setVisibility(View.VISIBLE);
					
					//Ocultamos el resto de layouts
					View mperdida2=findViewById(R.id.rowmotivoperdida);
					mperdida2.setVisibility(View.GONE);
					
					View firma2=findViewById(R.id.rowfechafirma);
					firma2.setVisibility(View.GONE);
					
					// Offers keep the visit row visible because saving an offer needs a visit date
					// no later than the offer date.
					View visita2=findViewById(R.id.rowfechavisita);
					visita2.setVisibility(View.VISIBLE);
					
					View perdida2=findViewById(R.id.rowfechaperdida);
					perdida2.setVisibility(View.GONE);
					
					//Actualizamos el spinner de porcentajes
					ArrayList<String> prob2=new ArrayList<String>();
					Iterator<Entry<Integer, String>> iteratorp2=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while(iteratorp2.hasNext()) {
						Map.Entry mapEntry = iteratorp2.next();
						if(mapEntry.getKey().toString().equals("3") || mapEntry.getKey().toString().equals("4")) {
							prob2.add(String.valueOf(mapEntry.getValue())+" %");
						} 
					}

					ArrayAdapter<String> adapterp2 = new ArrayAdapter<String>(this, R.layout.spinner_view, prob2);
					Spinner sprob2=(Spinner)findViewById(R.id.probabilidad);
					sprob2.setAdapter(adapterp2);
					break;
				case 3: //Perdida
					//MostramosLayout PERDIDA
					View mperdida3=findViewById(R.id.rowmotivoperdida);
					// A lost opportunity shows the loss motive and loss date and keeps the offer
					// and visit rows, since saving checks all three dates against each other.
					mperdida3.setVisibility(View.VISIBLE);
					View perdida3=findViewById(R.id.rowfechaperdida);
					perdida3.setVisibility(View.VISIBLE);
					
				
					//Ocultamos el resto de layouts
					View sproba3=findViewById(R.id.rowprobabilidad);
					sproba3.setVisibility(View.GONE);
					
					View rsub3=findViewById(R.id.rowsubestado);
					rsub3.setVisibility(View.GONE);
					
					View oferta3=findViewById(R.id.rowfechaoferta);
					oferta3.setVisibility(View.VISIBLE);
				
					View visita3=findViewById(R.id.rowfechavisita);
					visita3.setVisibility(View.VISIBLE);
					
					View firma3=findViewById(R.id.rowfechafirma);
					firma3.setVisibility(View.GONE);
					
					View pfirma3=findViewById(R.id.rowfechapfirma);
					pfirma3.setVisibility(View.GONE);
					
					//Actualizamos el spinner de porcentajes
					ArrayList<String> prob3=new ArrayList<String>();
					Iterator<Entry<Integer, String>> iteratorp3=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while(iteratorp3.hasNext()) {
						Map.Entry mapEntry = iteratorp3.next();
						if(mapEntry.getKey().toString().equals("1")) {
							prob3.add(String.valueOf(mapEntry.getValue())+" %");
						} 
					}

					ArrayAdapter<String> adapterp3 = new ArrayAdapter<String>(this, R.layout.spinner_view, prob3);
					Spinner sprob3=(Spinner)findViewById(R.id.probabilidad);
					sprob3.setAdapter(adapterp3);
				break;
				case 4: //Firmado
					View firma4=findViewById(R.id.rowfechafirma);
					// A signed opportunity shows the signing, offer and visit dates, which saving
					// orders against each other.
					firma4.setVisibility(View.VISIBLE);
					View oferta4=findViewById(R.id.rowfechaoferta);
					oferta4.setVisibility(View.VISIBLE);
					View visita4=findViewById(R.id.rowfechavisita);
					visita4.setVisibility(View.VISIBLE);
					
					//Ocultamos el resto de layouts
					View perdida4=findViewById(R.id.rowfechaperdida);
					perdida4.setVisibility(View.GONE);
					
					View perdida42=findViewById(R.id.rowmotivoperdida);
					perdida42.setVisibility(View.GONE);
					
					View sproba4=findViewById(R.id.rowprobabilidad);
					sproba4.setVisibility(View.GONE);
					
					View rsub4=findViewById(R.id.rowsubestado);
					rsub4.setVisibility(View.GONE);
					
					View pfirma4=findViewById(R.id.rowfechapfirma);
					pfirma4.setVisibility(View.GONE);	
					
					//Actualizamos el spinner de porcentajes
					ArrayList<String> prob4=new ArrayList<String>();
					Iterator<Entry<Integer, String>> iteratorp4=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while(iteratorp4.hasNext()) {
						Map.Entry mapEntry = iteratorp4.next();
						if(mapEntry.getKey().toString().equals("5")) {
							prob4.add(String.valueOf(mapEntry.getValue())+" %");
						} 
					}

					ArrayAdapter<String> adapterp4 = new ArrayAdapter<String>(this, R.layout.spinner_view, prob4);
					Spinner sprob4=(Spinner)findViewById(R.id.probabilidad);
					sprob4.setAdapter(adapterp4);
				break;	
			}
		}
		// The probability shown before stays selected when the state's list still holds it.
		Spinner sprobActual = (Spinner) findViewById(R.id.probabilidad);
		// getPosition compares the strings with equals, so the same text selects its entry again.
		// The cast holds because this class sets only ArrayAdapters on this spinner.
		int posicionAntes = probabilidadAntes == null ? -1 : ((ArrayAdapter) sprobActual.getAdapter()).getPosition(probabilidadAntes);
		if (posicionAntes >= 0) sprobActual.setSelection(posicionAntes);
	}

	 private void setupTab(final View view, final String tag, int id) {
		 
		 // The indicator is a tabs_bg view labelled with tag, and the content is the layout with
		 // the given id; tag is also the tab id passed to the change listener.
		 View tabview = createTabView(tabHost.getContext(), tag);
		 TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				 .setContent(id);
		 tabHost.addTab(setContent);
	 }
	 
	 private static View createTabView(final Context context, final String text) {
		 // Inflated without a parent, so the tab widget supplies layout params when it adds the
		 // view.
		 View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		 TextView tv = (TextView) view.findViewById(R.id.tabsText);
		 tv.setText(text);
		 return view;
	 }
		

	@Override
	public void onClick(View v) { 
		
		  // Short vibration for every click that reaches this method, before the id check.
		  vibrator.vibrate(30);
		  if(v.getId()==R.id.botonguardar1 || v.getId()==R.id.botonguardar2 || v.getId()==R.id.botonguardar3){  
			  
			  estado=-1;
			  Spinner estadoop=(Spinner)findViewById(R.id.estadoop);
			  Iterator<Entry<Integer, String>> iterator=GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(estadoop.getSelectedItem().equals(mapEntry.getValue())) {
						estado=mapEntry.getKey().intValue();
					}
				}
				
			  subestado=-1;
			  Spinner sestadoop=(Spinner)findViewById(R.id.subestado);
			  iterator=GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(sestadoop.getSelectedItem().equals(mapEntry.getValue())) {
						subestado=mapEntry.getKey().intValue();
					}
				}
				
			    // Dates are taken as on-screen d/m/y text; Utilidades.getFecha turns them into
			    // Date for the comparisons below.
			    EditText et =(EditText) findViewById(R.id.comentario);
			    this.comentario=et.getText().toString();
			  
			    TextView tv=(TextView) findViewById(R.id.fechafirma);
			    this.fechafirma=tv.getText().toString();
			    
			    TextView tv1=(TextView) findViewById(R.id.fechapfirma);
			    this.fechapfirma=tv1.getText().toString();
			    
			    TextView tv2=(TextView) findViewById(R.id.fechaperdida);
			    this.fechaperdida=tv2.getText().toString();
			    
			    TextView tv3=(TextView) findViewById(R.id.fechaoferta);
			    this.fechaoferta=tv3.getText().toString();
			    
			    TextView tv4=(TextView) findViewById(R.id.fechavisita);
			    this.fechavisita=tv4.getText().toString();
			    
			    this.motivoperdida=-1;
			  	Spinner smotivoperdida=(Spinner)findViewById(R.id.motivoperdida);
			    iterator=GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(smotivoperdida.getSelectedItem().equals(mapEntry.getValue())) {
						motivoperdida=mapEntry.getKey().intValue();
					}
				}
				
				this.probabilidad=-1;
			  	Spinner sprobabilidad=(Spinner)findViewById(R.id.probabilidad);
			    iterator=GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(sprobabilidad.getSelectedItem().equals(mapEntry.getValue()+" %")) {
						probabilidad=mapEntry.getKey().intValue();
					}
				}
				
				tiporenove=-1;
				Spinner stiporenove=(Spinner)findViewById(R.id.tiporenove);
			    iterator=GestorUsuario.getInstance().TipoRenove.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(stiporenove.getSelectedItem().equals(mapEntry.getValue())) {
						tiporenove=mapEntry.getKey().intValue();
					}
				}
				
				idlinea=-1;
				Spinner slinea=(Spinner)findViewById(R.id.linearenove);
			    // Fetches the client's lines again with the application context; the text match
			    // expects the same lines onCreate listed.
			    iterator=GestorClientes.getInstance().getLineas(this.getApplicationContext(),this.idcliente).entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(slinea.getSelectedItem().equals(mapEntry.getValue())) {
						idlinea=mapEntry.getKey().intValue();
					}
				}
				
				pp=-1;
				Spinner spp=(Spinner)findViewById(R.id.planprecios);
			    iterator=GestorUsuario.getInstance().PlanPrecios.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(spp.getSelectedItem().equals(mapEntry.getValue())) {
						pp=mapEntry.getKey().intValue();
					}
				}
				
				ppd=-1;
				Spinner sppd=(Spinner)findViewById(R.id.planpreciosdatos);
			    iterator=GestorUsuario.getInstance().PlanPreciosDatos.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(sppd.getSelectedItem().equals(mapEntry.getValue())) {
						ppd=mapEntry.getKey().intValue();
					}
				}
				
				terminal=-1;
				Spinner sterminal=(Spinner)findViewById(R.id.terminal);
			    iterator=GestorUsuario.getInstance().Terminales.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator.next();
					if(sterminal.getSelectedItem().equals(mapEntry.getValue())) {
						terminal=mapEntry.getKey().intValue();
					}
				}
				
				// The terminal is checked first, then the state; a key of 0 or below, or no match,
				// counts as missing.
				if(terminal<=0) {
					new ToastMessage(this,layoutToast,"Debe indicar al menos un terminal").toastErrorLong().show();
					return;
				}
			
			    if(this.estado<=0) {
			    	new ToastMessage(this,layoutToast,"Debe indicar al menos un estado").toastErrorLong().show();
					return;
				} else {
					//Cogemos el elemento de mes previsto de cierre
					Spinner scmes=(Spinner)findViewById(R.id.mescierre);
					// The closing month is read only once a state exists, and it may be the empty
					// first entry.
					this.mescierre=scmes.getSelectedItem().toString(); 
				}
				
				//Con probabilidad 4 la fecha prevista de firma es obligatoria
				if(this.fechapfirma.length()==0 && this.probabilidad==4) {
					new ToastMessage(this,layoutToast,"Debe indicar la fecha prevista de firma para una probabilidad del 75%").toastErrorLong().show();
					return;
				}
				
				// For any state other than visit (1 and 6), the offer date must be set, must not
				// be in the future and must be no more than three days old. These checks run only
				// for a new opportunity or a changed offer date, so an edited one keeps its older
				// stored date.
				if(this.estado!=1 && this.estado!=6) {  //Si no se pone visita esto da igual
					  if(editando==null || (!Utilidades.getFechaMysql(editando.getFechaOferta()).equals(Utilidades.getFecha(this.fechaoferta)))) { //Esto se chequea solamente si la fecha es nueva
					    if(this.fechaoferta.length()==0) {
					    	new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta").toastErrorLong().show();
							return;
						}
					    if(Utilidades.getFecha(this.fechaoferta).after(new Date())) {
					    	new ToastMessage(this,layoutToast,"Fecha oferta no puede ser futura").toastErrorLong().show();
							return;
					    }
					    Calendar cal = Calendar.getInstance();
					    // cal keeps the current time of day. Calendar's lenient set rolls a day
					    // below 1 into the previous month, so day 2 minus 3 becomes the
					    // second-to-last day of the prior month.
					    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)-3);
					    if(Utilidades.getFecha(this.fechaoferta).before(cal.getTime())) {
					    	new ToastMessage(this,layoutToast,"Fecha oferta no puede tener mas de 3 dias").toastErrorLong().show();
							return;
					    }
				  }
				}
			    // State-specific checks. Every order test uses before(), so equal dates pass, and
			    // together they require visit ≤ offer ≤ loss or signing date.
			    switch(this.estado) {
			    	case 1: //Visita
			    	case 6:
			    		if(fechavisita.length() ==0) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita").toastErrorLong().show();
							return;
			    		}
			    	break;
			    	case 2: //Oferta
			    		if(fechaoferta.length()==0) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta").toastErrorLong().show();
							return;
			    		}
			    		if(fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
							return;
			    		}
			    	break;
			    	case 3: //Perdida
			    		// A lost opportunity forces probability key 1, whatever the hidden spinner
			    		// shows.
			    		this.probabilidad=1;
			    		if(this.fechaperdida.length()==0) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la perdida").toastErrorLong().show();
							return;
			    		}
			    		if(this.motivoperdida<=0) {
			    			new ToastMessage(this,layoutToast,"Debe indicar el motivo de la perdida").toastErrorLong().show();
							return;
			    		}
			    		if(fechaoferta.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechaoferta))) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida").toastErrorLong().show();
							return;
			    		}
			    		if(fechavisita.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechavisita))) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de perdida").toastErrorLong().show();
							return;
			    		}
			    		if(fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
							return;
			    		}
			 
			    	break;
			    	case 4: //Firmado
		    			// A signed opportunity forces probability key 5 before the date checks.
		    			this.probabilidad=5;
			    		if(this.fechafirma.length()==0) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la firma").toastErrorLong().show();
							return;
			    		}
			    		if(fechaoferta.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechaoferta))) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta y debe ser anterior o igual a la de firma").toastErrorLong().show();
							return;
			    		}
			    		if(fechavisita.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechavisita))) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de firma").toastErrorLong().show();
							return;
			    		}
			    		if(fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
			    			new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
							return;
			    		}
			    	break;
			    }
			    
			   
			    //Cojemos las campanyas seleccionadas
			    LinearLayout zona = (LinearLayout)findViewById(R.id.zonacampanyas); 
				int numhijos=zona.getChildCount();
				// The tables are cleared first so a save retried after a failed one starts fresh.
				corange.clear();
				cdho.clear();
				chcfv.clear();
				// Each campaign checkbox puts its server id and checked state, false included,
				// into the table for its type; campaigns of any other type are left out.
				for(int i=0;i<numhijos;i++) {
					 CheckBox ctemp=(CheckBox)zona.getChildAt(i);
					 Campanya camp=(com.bridatec.gestioncomercialdho.modelo.Campanya)ctemp.getTag();
					 if(camp.getTipo().equals("ORANGE")) {
						corange.put(new Integer(camp.getId_servidor()),new Boolean(ctemp.isChecked()));
					 }
					 if(camp.getTipo().equals("DHO")) {
							cdho.put(new Integer(camp.getId_servidor()),new Boolean(ctemp.isChecked()));
					  }
					 if(camp.getTipo().equals("HCFV")) {
							chcfv.put(new Integer(camp.getId_servidor()),new Boolean(ctemp.isChecked()));
					 }
				}	
				
				
				
				//Cogemos la cobertura de fijo seleccionada
				Spinner scoberturafijo=(Spinner)findViewById(R.id.coberturafijo);
				cobertura_fijo=scoberturafijo.getSelectedItemPosition(); //Si cogemos la posicion coincide cn el tipo cobertura
				    
			    	// A new task is created for each save, since an AsyncTask instance can run
			    	// only once.
			    	new GuardarOferta().execute();
		  }
	}
	
	
	 /**
	  * Saves off the UI thread using the fields onClick set. The result array holds a status in
	  * [0], "ok" on success, and a message in [1] only then; on failure [0] holds the error text
	  * to show.
	  */
	 public class GuardarOferta extends AsyncTask<String, Float, String[]> {
	    
		 @Override
		 protected void onPreExecute() {
			 // The non-cancelable dialog blocks further clicks until the task ends; the spinner
			 // style shows no progress value, so max and progress have no visible effect.
			 dialog = new ProgressDialog(OpRenove.this);
			 dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 dialog.setMessage("Guardando oportunidad...");
			 dialog.setCancelable(false);
			 dialog.setMax(100);
			 dialog.setProgress(0);
			 dialog.show();
		 }
	
		@Override
		protected String[] doInBackground(String... params) {
			String[] respuestas = new String[2];
		  
			//Solo permitimos guardar oportunidades online
			if (GestorUsuario.getInstance().isOnline(context)) {
				// The three campaign tables are passed as references to the activity's own fields.
				if(GestorOportunidades.getInstance().salvaRenove(context,id,idcliente,estado,subestado,
									comentario,probabilidad,fechavisita,fechaoferta,fechafirma,fechapfirma,
									fechaperdida,motivoperdida,tiporenove,idlinea,terminal,pp,ppd,corange,cdho,chcfv,mescierre,cobertura_fijo)) {
					respuestas[0] = "ok";
					respuestas[1] = "Oportunidad guardada correctamente";
				} else {
					respuestas[0] = "Error salvando oportunidad";
				}
			  } else {
				 respuestas[0] = "Fallo en la conexión de red. Compruebe su conexión";
			  }
			 return respuestas;
		  }
	 
		  //Una vez que termina
		  protected void onPostExecute(String[] resp) {
			  // Dismissing can throw if the activity's window is already gone, so that failure is
			  // ignored and the result is still shown.
			  try {
					dialog.dismiss();
			  } catch(Exception e) {}
			  // Success shows a toast and closes the screen; any failure keeps the form open for
			  // another try.
			  if(resp[0].equals("ok")) {
					new ToastMessage(context,layoutToast,resp[1]).toastOkShort().show();
					finish();
			  } else {
					new ToastMessage(context,layoutToast,resp[0]).toastErrorLong().show();
			  }
		}
	}
	
	/**
	 * Campaign choices per type, keyed by campaign server id (Integer) with the checked state
	 * (Boolean); onClick rebuilds them and GuardarOferta sends them.
	 */
	Hashtable corange=new Hashtable();
	Hashtable cdho=new Hashtable();
	Hashtable chcfv=new Hashtable();

}
