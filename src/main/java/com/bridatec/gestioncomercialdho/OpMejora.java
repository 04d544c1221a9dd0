/*
 * Screen for creating or editing a sales opportunity for one client, split into a negotiation tab
 * and a campaigns tab. onCreate reads the opportunity id and client id from the intent and loads
 * the stored opportunity when the id is positive. It then fills the spinners, date fields and
 * campaign checkboxes from that opportunity, and closes with an error toast when no client id can
 * be found. Changing the state spinner runs actualizaLayout, which shows the rows for that state
 * and narrows the probability list; the date buttons open managed date pickers that write d/m/yyyy
 * text back into the fields. Either save button runs onClick, which copies the form into the
 * activity's fields, validates the dates for the chosen state and starts GuardarOferta, whose
 * background thread reads those same fields to save and then ends the activity on success.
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
import java.util.Map.Entry;

/**
 * Implements OnClickListener only for the two save buttons; every other button gets its own
 * anonymous listener.
 */
public class OpMejora extends TabActivity implements OnClickListener {
	
	/**
	 * Dialog ids passed to showDialog by the date buttons and switched on in onCreateDialog; each
	 * id selects which date field the picker reads from and writes to.
	 */
	protected static final int PERDIDA = 0;
	protected static final int FIRMA = 1;
	protected static final int OFERTA = 2;
	protected static final int VISITA = 3;
	protected static final int PFIRMA = 5;
	
	/**
	 * Toast layout inflated once in onCreate and reused by every ToastMessage built here,
	 * including those shown from GuardarOferta.
	 */
	private View layoutToast;
	/**
	 * Set to this activity in onCreate; GuardarOferta uses it from its background thread and for
	 * its result toasts, and it is also used for the client lookup.
	 */
	private Context context;
	private TabHost tabHost;
	private Vibrator vibrator;
	
	/**
	 * Opportunity id from the intent extra "id"; 0 means a new opportunity, and the value is
	 * passed unchanged to salvaMejora.
	 */
	private int id=0;
	/**
	 * Stored opportunity loaded when id is positive; null for a new one, and every prefill step in
	 * onCreate checks for that.
	 */
	private Oportunidad editando=null;
	/**
	 * Client id from the intent, or taken from editando when the intent gives none; onCreate
	 * finishes the activity when it stays 0.
	 */
	private int idcliente=0;
	
	/**
	 * Form values copied here by onClick just before GuardarOferta runs; the task's background
	 * thread reads them, so all of them must be set before execute. The keys stay -1 when a
	 * spinner's text matched no catalogue entry.
	 */
	private int estado;
	private String comentario;
	private int probabilidad;
	private String fechavisita;
	private String fechaoferta;
	private String fechafirma;
	private String fechapfirma;
	private String fechaperdida;
	private int motivoperdida;
	private int subestado; 
	/**
	 * Month name exactly as shown in the spinner, or an empty string for the blank first entry.
	 */
	private String mescierre;
	/**
	 * Selected position of the coverage spinner, not a catalogue key; onCreate prefills it at
	 * position 0, 1, 3 or 4 depending on the client.
	 */
	private int cobertura_fijo;
	
	/**
	 * Campaign selections per campaign type, keyed by the campaign's server id with its checkbox
	 * state as the value; cleared and refilled on each save press.
	 */
	Hashtable corange = new Hashtable();
	Hashtable cdho = new Hashtable();	
	Hashtable chcfv = new Hashtable();	
	
	/**
	 * Progress dialog shown by GuardarOferta; the local variable of the same name in
	 * onCreateDialog is separate and does not touch it.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Window features must be requested before setContentView, so this call has to precede the
		// layout being set below.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		this.getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));	
		BugSenseHandler.initAndStartSession(OpMejora.this, "YOUR_BUGSENSE_API_KEY");

		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));	

		this.setContentView(R.layout.opmejora);

		context=this;

		vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);	
		this.tabHost = getTabHost();		

		// Tab order fixes the child indexes that setTabColor colours; each label also serves as
		// the tab's tag.
		setupTab(new TextView(this), "Fase Negociación",R.id.tab1Layout);
		setupTab(new TextView(this), "Campañas",R.id.tab3Layout);

		// Recolours the tabs on every switch so only the current tab shows the highlight.
		tabHost.setOnTabChangedListener(new OnTabChangeListener(){	
			
			@Override
			public void onTabChanged(String tabId) {
				setTabColor(tabHost);	
			}
		});

		setTabColor(tabHost);

		// Missing extras leave id at 0, which makes the screen treat this as a new opportunity.
		Bundle b =getIntent().getExtras();
		if(b!=null){
			if(b.containsKey("id")) {
				id=b.getInt("id");
			}
		}

		Bundle b2 =getIntent().getExtras();
		if(b2!=null){
			if(b2.containsKey("idcliente")) {
				idcliente=b2.getInt("idcliente");
			}
		}

		// A lookup that returns null leaves editando null, so the form opens empty as for a new
		// opportunity.
		if(id>0){
			GestorOportunidades gestor = GestorOportunidades.getInstance();
			editando=gestor.getOportunidad(id,this);
		}

		// When the caller gives only an id, the client comes from the stored opportunity.
		if(idcliente==0 && editando!=null){
			idcliente=editando.getIdCliente();
		}

		// Everything below needs a client; the else branch at the end shows an error and finishes
		// instead.
		if(idcliente!=0){
			EditText etcomentario = ((EditText)findViewById(R.id.comentario));
			etcomentario.setBackgroundResource(R.layout.edittext);
			etcomentario.setTextColor(Color.BLACK);

			if(editando!=null){
				etcomentario.setText(editando.getComentario());
			}


			// RELLENAR MESES
			ArrayList<String> meses = new ArrayList<String>();
			// The blank first entry lets no month be chosen; its position 0 is also what the
			// spinner shows when nothing matches.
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
			Spinner smeses = ((Spinner)findViewById(R.id.mescierre));
			smeses.setAdapter(adapterm);

			int seleccionado=-1;

			// Matching ignores case and surrounding spaces, so a stored "marzo " selects MARZO at
			// index 3. A null stored month leaves seleccionado at -1.
			if(editando!=null && editando.getMesPrevistoCierre()!=null){
				for(int i=0;i<meses.size();i++){
					if(meses.get(i).trim().toLowerCase().equals(editando.getMesPrevistoCierre().trim().toLowerCase())){
						seleccionado=i;
					}
				}
			}
			// Only a match past the blank entry needs setSelection, since the spinner already
			// starts at position 0.
			if(seleccionado>0){
				smeses.setSelection(seleccionado);
			}


			// Spinner items follow the catalogue map's iteration order, and seleccionado records
			// the position of the stored state's key, not the key itself; onClick later maps the
			// shown text back to its key.
			ArrayList<String> estadoArray = new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratore = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
			int i=0;
			seleccionado=-1;
			while (iteratore.hasNext()) {
				Entry<Integer, String> mapEntry = iteratore.next();
				estadoArray.add(mapEntry.getValue());
				if(editando!=null && editando.getIdEstadoOportunidad()==mapEntry.getKey())seleccionado=i;
				i++;			  
			}
			ArrayAdapter<String> adaptere = new ArrayAdapter<String>(this, R.layout.spinner_view, estadoArray);
			Spinner estadoop = ((Spinner)findViewById(R.id.estadoop));
			estadoop.setAdapter(adaptere);
			if(seleccionado>0)estadoop.setSelection(seleccionado);
			// Each state change reshapes the form through actualizaLayout.
			estadoop.setOnItemSelectedListener(new OnItemSelectedListener() {

			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view,
			            int position, long id) {
			    	actualizaLayout();
			    }

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}

			});
			// Runs once now so the rows match the initial state. The probability spinner has no
			// adapter yet at this point, so actualizaLayout finds no previous selection to keep.
			actualizaLayout();

			ArrayList<String> subestadoArray = new ArrayList<String>();
			iteratore = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (iteratore.hasNext()) {
				Entry<Integer, String> mapEntry = iteratore.next();
				subestadoArray.add(mapEntry.getValue());
				if(editando!=null && editando.getIdSubestadoOportunidad()==mapEntry.getKey())seleccionado=i;
				i++;			  
			}
			ArrayAdapter<String> adapteres = new ArrayAdapter<String>(this, R.layout.spinner_view, subestadoArray);
			Spinner sestadoop = ((Spinner)findViewById(R.id.subestado));
			sestadoop.setAdapter(adapteres);
			if(seleccionado>0)sestadoop.setSelection(seleccionado);



			// Items are the catalogue value plus " %", the same text that actualizaLayout,
			// actualizaLayout2 and onClick compare against to find the key.
			ArrayList<String> prob = new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (iteratorp.hasNext()) {
				Entry mapEntry = iteratorp.next();
				prob.add(mapEntry.getValue().toString()+" %");	
				if(editando!=null && editando.getIdProbabilidadOportunidad()==((Integer)mapEntry.getKey()))seleccionado=i;
				i++;
			}
			ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);
			Spinner sprob = ((Spinner)findViewById(R.id.probabilidad));
			// This full list replaces the filtered one that actualizaLayout has just set; the
			// filter is applied again whenever the state spinner reports a selection.
			sprob.setAdapter(adapterp);
			if(seleccionado>0)sprob.setSelection(seleccionado);
			
			// Probability changes toggle the substate row through actualizaLayout2.
			sprob.setOnItemSelectedListener(new OnItemSelectedListener() {

			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view,
			            int position, long id) {
			    	actualizaLayout2();
			    }

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}

			});
			actualizaLayout2();
			
			// The motive list is filled the same way; onClick rejects a lost opportunity whose
			// motive maps to no key above 0.
			ArrayList<String> aperdidas = new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratorper = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (iteratorper.hasNext()) {
				Entry<Integer, String> mapEntry = iteratorper.next();
				aperdidas.add(mapEntry.getValue());	
				if(editando!=null && editando.getIdMotivoPerdida()==mapEntry.getKey())seleccionado=i;
				i++;
			}
			ArrayAdapter<String> adapterper = new ArrayAdapter<String>(this, R.layout.spinner_view, aperdidas);
			Spinner motivosper = ((Spinner)findViewById(R.id.motivoperdida));
			motivosper.setAdapter(adapterper);
			if(seleccionado>0)motivosper.setSelection(seleccionado);

			// Stored dates are year-month-day separated by dashes; each one is reversed into
			// day/month/year, the form that onCreateDialog and onClick read. The length check
			// skips null, empty and short values.
			if(editando!=null){
				if(editando.getFechaPrimeraVisita()!=null && editando.getFechaPrimeraVisita().length()>5){
					String []partes = editando.getFechaPrimeraVisita().split("-");
					TextView tv = (TextView) findViewById(R.id.fechavisita);
					tv.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaOferta()!=null && editando.getFechaOferta().length()>5){
					String []partes = editando.getFechaOferta().split("-");
					TextView tv = (TextView) findViewById(R.id.fechaoferta);
					tv.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaPerdida()!=null && editando.getFechaPerdida().length()>5){
					String []partes = editando.getFechaPerdida().split("-");
					TextView tv = (TextView) findViewById(R.id.fechaperdida);
					tv.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaPFirma()!=null && editando.getFechaPFirma().length()>5){
					String []partes = editando.getFechaPFirma().split("-");
					TextView tv = (TextView) findViewById(R.id.fechapfirma);
					tv.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaFirma()!=null && editando.getFechaFirma().length()>5){
					String []partes = editando.getFechaFirma().split("-");
					TextView tv = (TextView) findViewById(R.id.fechafirma);
					tv.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			}
			
			
			// Picks the coverage spinner position from the client record: fibra_orange above 0
			// gives 3, a fibra_neba of "si" or "1" in any case gives 4, ull above 0 gives 1, and
			// anything else gives 0. The checks run in that order, so the first true one wins, and
			// any exception leaves the layout's default position.
			if(idcliente>0){
				try{
				Spinner scoberturafijo = (Spinner) findViewById(R.id.coberturafijo);
				GestorClientes gc = GestorClientes.getInstance();
				Cliente c = gc.getCliente(context, idcliente);
				if(c.getFibra_orange()>0)scoberturafijo.setSelection(3);
				else if (c.getFibra_neba().toLowerCase().equals("si") || c.getFibra_neba().toLowerCase().equals("1") ) scoberturafijo.setSelection(4);
				else if (c.getUll()>0) scoberturafijo.setSelection(1);
				else scoberturafijo.setSelection(0);
				}catch(Exception e){}
			}
			
			// Each date button opens the managed dialog whose id selects the matching field in
			// onCreateDialog.
			Button perdida = ((Button)findViewById(R.id.botonperdida));
			perdida.setBackgroundResource(R.drawable.click_button);
			perdida.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					showDialog(PERDIDA);
				}
			});

			Button perdida1 = ((Button)findViewById(R.id.botonpfirma));
			perdida1.setBackgroundResource(R.drawable.click_button);
			perdida1.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					showDialog(PFIRMA);
				}
			});

			Button perdida2 = ((Button)findViewById(R.id.botonfirma));
			perdida2.setBackgroundResource(R.drawable.click_button);
			perdida2.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					showDialog(FIRMA);
				}
			});

			Button perdida3 = ((Button)findViewById(R.id.botonoferta));
			perdida3.setBackgroundResource(R.drawable.click_button);
			perdida3.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					showDialog(OFERTA);
				}
			});

			Button perdida4 = ((Button)findViewById(R.id.botonvisita));
			perdida4.setBackgroundResource(R.drawable.click_button);
			perdida4.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					showDialog(VISITA);
				}
			});

			// Both cancel buttons close the screen without saving.
			Button perdida5 = ((Button)findViewById(R.id.botonCancelar1));
			perdida5.setBackgroundResource(R.drawable.click_button);
			perdida5.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					finish();
				}
			});

			Button perdida6 = ((Button)findViewById(R.id.botonCancelar3));
			perdida6.setBackgroundResource(R.drawable.click_button);
			perdida6.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					finish();	
				}
			});

			// Both save buttons, one on each tab, share onClick.
			Button perdida7 = ((Button)findViewById(R.id.botonguardar1));
			perdida7.setBackgroundResource(R.drawable.click_button);
			perdida7.setOnClickListener(this);	
			
			Button perdida8 = ((Button)findViewById(R.id.botonguardar3));
			perdida8.setBackgroundResource(R.drawable.click_button);
			perdida8.setOnClickListener(this);	

			// GestorCampanyas builds the campaign checkboxes inside zonacampanyas, marked against
			// the opportunity's server id, or 0 for a new one. onClick later reads each child back
			// as a CheckBox carrying its Campanya as the tag.
			GestorCampanyas gca = GestorCampanyas.getInstance();
			ArrayList<Campanya> ac = gca.getCampanyas(this);

			LinearLayout layout = (LinearLayout)findViewById(R.id.zonacampanyas);
			gca.muestraCampanyas(this, layout, ac, editando == null ? 0 : editando.getIdServidor());
			

 
		}else{
			// Without a client id the screen cannot work, so it warns and finishes; no spinners or
			// listeners are set up in this branch.
			ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar al menos un cliente");
			tmensaje.toastErrorLong().show();
			this.finish();
		}
	}
	
	/**
	 * Paints every tab grey and then the current one orange; getCurrentTab is a valid child index
	 * here because onCreate adds both tabs before the first call.
	 */
	public void setTabColor(TabHost tabhost) {
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) 
		{
			tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xff848484)); //unselected
		}
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xFFFBAE10)); // selected
	}

	//***********************************
	//FECHAS
	//***********************************

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a date picker for the given id, starting from today unless the field already
		// holds d/m/y text. That text is split on "/" and its month decreased by one because
		// DatePicker months run from 0, so text 15/3/ plus a year starts the picker at day 15,
		// month index 2. The activity's managed dialogs call this once per id and reuse the
		// dialog, so later openings keep the starting date from the first. Unknown ids return
		// null.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		Dialog dialo=null;
		DatePickerDialog dialog;
		switch (id) {
		case PERDIDA:
			TextView tv=(TextView)findViewById(R.id.fechaperdida);
			if(tv.getText().length()>0) {
				String []partes=tv.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this,	datePickerListenerPerdida, mYear, mMonth,mDay);
			return dialog;

		case PFIRMA:
			TextView tv6=(TextView)findViewById(R.id.fechapfirma);
			if(tv6.getText().length()>0) {
				String []partes=tv6.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this,	datePickerListenerPFirma, mYear, mMonth,mDay);
			return dialog;
			
		case FIRMA:
			TextView tv2=(TextView)findViewById(R.id.fechafirma);
			if(tv2.getText().length()>0) {
				String []partes=tv2.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this,	datePickerListenerFirma, mYear, mMonth,mDay);
			return dialog;
			
		case OFERTA:
			TextView tv3=(TextView)findViewById(R.id.fechaoferta);
			if(tv3.getText().length()>0) {
				String []partes=tv3.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this,	datePickerListenerOferta, mYear, mMonth,mDay);
			return dialog;

		case VISITA:
			TextView tv4=(TextView)findViewById(R.id.fechavisita);
			if(tv4.getText().length()>0) {
				String []partes=tv4.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this,	datePickerListenerVisita, mYear, mMonth,mDay);
			return dialog;
		}
		return dialo;
	}

	/**
	 * Writes the chosen date as day/month/year without zero padding, adding 1 to the zero-based
	 * month, so January 5 becomes "5/1/" plus the year; this is the form that onCreateDialog and
	 * onClick parse.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPerdida 
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			TextView tv = (TextView) findViewById(R.id.fechaperdida);
			tv.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
		}
	};

	
	/**
	 * Same format, written into the forecast signing date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPFirma 
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			
			TextView tv = (TextView) findViewById(R.id.fechapfirma);
			tv.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
		}
	};
	
	/**
	 * Same format, written into the signing date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerFirma 
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			
			TextView tv = (TextView) findViewById(R.id.fechafirma);
			tv.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
		}
	};

	
	/**
	 * Same format, written into the offer date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerOferta 
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			TextView tv = (TextView) findViewById(R.id.fechaoferta);
			tv.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
		}
	};

	/**
	 * Same format, written into the visit date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerVisita 
	= new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			TextView tv = (TextView) findViewById(R.id.fechavisita);
			tv.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
		}
	};
		
	//***********************************
	//SPINNERS
	//***********************************


	
	private void actualizaLayout2(){

		// Finds the probability key whose display text, the value plus " %", matches the
		// selection; the local probabilidad shadows the field of the same name and leaves it
		// unchanged.
		Spinner sprob = ((Spinner)findViewById(R.id.probabilidad));

		Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
		int probabilidad=-1;
		while (iterator.hasNext()) {
			Entry<Integer, String> mapEntry = iterator.next();
			if(sprob.getSelectedItem().equals(mapEntry.getValue()+" %"))probabilidad=mapEntry.getKey();
		}

		// Keys 3 and 4 show the substate row and any other positive key hides it; with no match
		// (-1) the row keeps its current visibility.
		if(probabilidad>0){
			if(probabilidad==3 || probabilidad==4) findViewById(R.id.rowsubestado).setVisibility(View.VISIBLE);
			else findViewById(R.id.rowsubestado).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows only the rows that belong to the selected state and narrows the probability spinner to
	 * the keys allowed for it: states 1 and 6 give key 2, state 2 keys 3 and 4, state 3 key 1,
	 * state 4 key 5. Any other key, or no match, leaves the layout as it is. Each case sets a new
	 * probability adapter; the probability shown before stays selected when the new list holds it.
	 */
	private void actualizaLayout(){
		// Read before any case swaps the adapter, since a new adapter changes what getSelectedItem
		// returns.
		Object probabilidadAntes = ((Spinner) findViewById(R.id.probabilidad)).getSelectedItem();

		Spinner estadoop = ((Spinner)findViewById(R.id.estadoop));

		Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
		int estadooportunidad=-1;
		while (iterator.hasNext()) {
			Entry<Integer, String> mapEntry = iterator.next();
			// Reverse lookup from the shown text to the state key; if two states shared a name,
			// the later entry in iteration order would win.
			if(estadoop.getSelectedItem().equals(mapEntry.getValue()))estadooportunidad=mapEntry.getKey();
		}

		if(estadooportunidad>0){
			switch(estadooportunidad){
			case 1:
			case 6:
				View sproba = findViewById(R.id.rowprobabilidad);
				sproba.setVisibility(View.VISIBLE);
				View rsub = findViewById(R.id.rowsubestado);
				rsub.setVisibility(View.VISIBLE);
				View visita = findViewById(R.id.rowfechavisita);
				visita.setVisibility(View.VISIBLE);
				View pfirma = findViewById(R.id.rowfechapfirma);
				pfirma.setVisibility(View.VISIBLE);
				View firma = findViewById(R.id.rowfechafirma);
				firma.setVisibility(View.GONE);
				View oferta = findViewById(R.id.rowfechaoferta);
				oferta.setVisibility(View.GONE);	
				View perdida = findViewById(R.id.rowfechaperdida);
				perdida.setVisibility(View.GONE);
				View mperdida = findViewById(R.id.rowmotivoperdida);
				mperdida.setVisibility(View.GONE);
				ArrayList<String> prob = new ArrayList<String>();
				Iterator<Entry<Integer, String>> iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
				while (iteratorp.hasNext()) {
					Entry mapEntry = iteratorp.next();
					// Keys are compared as strings, so the Integer key 2 matches "2"; the same
					// holds in the other cases.
					if(mapEntry.getKey().toString().equals("2"))prob.add(mapEntry.getValue().toString()+" %");			  
				}
				ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);
				Spinner sprob = ((Spinner)findViewById(R.id.probabilidad));
				sprob.setAdapter(adapterp);
				break;
			case 2:
				sproba = findViewById(R.id.rowprobabilidad);
				sproba.setVisibility(View.VISIBLE);
				rsub = findViewById(R.id.rowsubestado);
				rsub.setVisibility(View.VISIBLE);
				oferta = findViewById(R.id.rowfechaoferta);
				oferta.setVisibility(View.VISIBLE);
				pfirma = findViewById(R.id.rowfechapfirma);
				pfirma.setVisibility(View.VISIBLE);
				mperdida = findViewById(R.id.rowmotivoperdida);
				mperdida.setVisibility(View.GONE);
				firma = findViewById(R.id.rowfechafirma);
				firma.setVisibility(View.GONE);	
				visita = findViewById(R.id.rowfechavisita);
				visita.setVisibility(View.VISIBLE);	
				perdida = findViewById(R.id.rowfechaperdida);
				perdida.setVisibility(View.GONE);
				
				prob = new ArrayList<String>();
				iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
				while (iteratorp.hasNext()) {
					Entry mapEntry = iteratorp.next();
					if(mapEntry.getKey().toString().equals("3") || mapEntry.getKey().toString().equals("4") )prob.add(mapEntry.getValue().toString()+" %");			  
				}
				adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);
				sprob = ((Spinner)findViewById(R.id.probabilidad));
				sprob.setAdapter(adapterp);
				break;
			case 3:
				mperdida = findViewById(R.id.rowmotivoperdida);
				mperdida.setVisibility(View.VISIBLE);
				perdida = findViewById(R.id.rowfechaperdida);
				perdida.setVisibility(View.VISIBLE);
				
				// The probability row is hidden for this state; onClick still saves key 1 for it
				// regardless of the spinner.
				sproba = findViewById(R.id.rowprobabilidad);
				sproba.setVisibility(View.GONE);
				
				rsub = findViewById(R.id.rowsubestado);
				rsub.setVisibility(View.GONE);
				
				oferta = findViewById(R.id.rowfechaoferta);
				oferta.setVisibility(View.VISIBLE);
				
				visita = findViewById(R.id.rowfechavisita);
				visita.setVisibility(View.VISIBLE);
				
				firma = findViewById(R.id.rowfechafirma);
				firma.setVisibility(View.GONE);	
				
				pfirma = findViewById(R.id.rowfechapfirma);
				pfirma.setVisibility(View.GONE);	

				prob = new ArrayList<String>();
				iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
				while (iteratorp.hasNext()) {
					Entry mapEntry = iteratorp.next();
					if(mapEntry.getKey().toString().equals("1"))prob.add(mapEntry.getValue().toString()+" %");			  
				}
				adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);
				sprob = ((Spinner)findViewById(R.id.probabilidad));
				sprob.setAdapter(adapterp);
				break;
			case 4:
				firma = findViewById(R.id.rowfechafirma);
				firma.setVisibility(View.VISIBLE);
				oferta = findViewById(R.id.rowfechaoferta);
				oferta.setVisibility(View.VISIBLE);
				visita = findViewById(R.id.rowfechavisita);
				visita.setVisibility(View.VISIBLE);
				perdida = findViewById(R.id.rowfechaperdida);
				perdida.setVisibility(View.GONE);	
				mperdida = findViewById(R.id.rowmotivoperdida);
				mperdida.setVisibility(View.GONE);
				// The probability row is hidden for this state too; onClick saves key 5 for it.
				sproba = findViewById(R.id.rowprobabilidad);
				sproba.setVisibility(View.GONE);
				rsub = findViewById(R.id.rowsubestado);
				rsub.setVisibility(View.GONE);
				pfirma = findViewById(R.id.rowfechapfirma);
				pfirma.setVisibility(View.GONE);

				prob = new ArrayList<String>();
				iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
				while (iteratorp.hasNext()) {
					Entry mapEntry = iteratorp.next();
					if(mapEntry.getKey().toString().equals("5"))prob.add(mapEntry.getValue().toString()+" %");			  
				}
				adapterp = new ArrayAdapter<String>(this, R.layout.spinner_view, prob);
				sprob = ((Spinner)findViewById(R.id.probabilidad));
				sprob.setAdapter(adapterp);
				break;
			default:
				break;
			}
		}
		// The probability shown before stays selected when the state's list still holds it.
		Spinner sprobActual = (Spinner) findViewById(R.id.probabilidad);
		// getPosition looks for the old text in the new list and returns -1 when it is absent, so
		// a value outside the state's allowed keys falls back to whatever the new adapter shows
		// first. With no state match the adapter is unchanged and the same item is found again.
		int posicionAntes = probabilidadAntes == null ? -1 : ((ArrayAdapter) sprobActual.getAdapter()).getPosition(probabilidadAntes);
		if (posicionAntes >= 0) sprobActual.setSelection(posicionAntes);
	}

//***********************************
//TABS
//***********************************
	
	private void setupTab(final View view, final String tag,int _id) {

		// The tag serves as both the tab's id and its label, and _id names the view inside the
		// activity layout that becomes the tab's content.
		View tabview = createTabView(tabHost.getContext(), tag);		
		TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(_id);

		tabHost.addTab(setContent);
	}

	private static View createTabView(final Context context, final String text) {
		// Inflated without a parent; the TabHost attaches the view when it is set as the
		// indicator.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);

		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);

		return view;
	}
	
	
	//***********************************
	//EVENTOS
	//***********************************

	@Override
	public void onClick(View arg0) {
		// Vibrates for 30 ms on any click routed here, then ignores every view other than the two
		// save buttons.
		vibrator.vibrate(30);
		if(arg0.getId()==R.id.botonguardar1 || arg0.getId()==R.id.botonguardar3){
			
			// Each spinner's text is mapped back to its catalogue key by scanning the map, and a
			// text with no key leaves -1.
			Spinner estadoop = ((Spinner)findViewById(R.id.estadoop));
			this.estado=-1;
			Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> mapEntry = iterator.next();
				if(estadoop.getSelectedItem().equals(mapEntry.getValue()))this.estado=mapEntry.getKey();
			}

			Spinner sestadoop = ((Spinner)findViewById(R.id.subestado));
			this.subestado=-1;
			iterator = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> mapEntry = iterator.next();
				if(sestadoop.getSelectedItem().equals(mapEntry.getValue()))this.subestado=mapEntry.getKey();
			}

			EditText et = (EditText)findViewById(R.id.comentario);
			this.comentario=et.getText().toString();

			TextView tv = (TextView)findViewById(R.id.fechafirma);
			this.fechafirma=tv.getText().toString();

			TextView tv1 = (TextView)findViewById(R.id.fechapfirma);
			this.fechapfirma=tv1.getText().toString();
			
			TextView tv2 = (TextView)findViewById(R.id.fechaperdida);
			this.fechaperdida=tv2.getText().toString();

			TextView tv3 = (TextView)findViewById(R.id.fechaoferta);
			this.fechaoferta=tv3.getText().toString();

			TextView tv4 = (TextView)findViewById(R.id.fechavisita);
			this.fechavisita=tv4.getText().toString();

			Spinner smotivoperdida = ((Spinner)findViewById(R.id.motivoperdida));
			this.motivoperdida=-1;
			iterator = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> mapEntry = iterator.next();
				if(smotivoperdida.getSelectedItem().equals(mapEntry.getValue()))this.motivoperdida=mapEntry.getKey();
			}

			Spinner sprobabilidad = ((Spinner)findViewById(R.id.probabilidad));
			this.probabilidad=-1;
			iterator = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> mapEntry = iterator.next();
				// Matches the value plus " %" as the items were built; for states 3 and 4 the
				// switch below overwrites this result.
				if(sprobabilidad.getSelectedItem().equals(mapEntry.getValue()+" %"))this.probabilidad=mapEntry.getKey();
			}
			
			Spinner smes = ((Spinner)findViewById(R.id.mescierre));	
			// Stores the month text itself, which is empty for the blank entry.
			this.mescierre=smes.getSelectedItem().toString();
			
			// VALIDACIONES
			
			if(this.estado<=0){
				// Validation stops at the first failure with a long error toast and no save; no
				// field is reset, so the user can correct the form and press save again.
				ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar al menos un estado");
				tmensaje.toastErrorLong().show();
				return;
			}
			
			// Uses the spinner's key before states 3 and 4 replace it, so this check applies
			// whatever state is chosen.
			if(this.fechapfirma.length()==0 && this.probabilidad==4){
				ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha prevista de firma para una probabilidad del 75%");
				tmensaje.toastErrorLong().show();
				return;
			}
			// VALIDAR OFERTA
			if(this.estado!=1 && this.estado!=6 && (this.editando==null || !Utilidades.getFechaMysql(editando.getFechaOferta()).equals(Utilidades.getFecha(fechaoferta)))){
				if(this.fechaoferta.length()==0){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(Utilidades.getFecha(fechaoferta).after(new Date())){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Fecha oferta no puede ser futura");
					tmensaje.toastErrorLong().show();
					return;
				}
				// The limit is now minus three days with the time of day kept. Calendar is
				// lenient, so on the 2nd of a month DATE becomes -1 and rolls back into the
				// previous month, still three days earlier. Offer dates before that instant fail.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 3);
				Date cerodias = cal.getTime();
				if(Utilidades.getFecha(fechaoferta).before(cerodias)){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Fecha oferta no puede tener mas de 3 dias");
					tmensaje.toastErrorLong().show();
					return;
				}
			}
			
			// before is strict, so equal dates pass every ordering check below. States 1 and 6
			// need only a visit date, and unlisted states need nothing here.
			switch (this.estado){
			case 1:
			case 6:
				if(this.fechavisita.length()==0){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita");
					tmensaje.toastErrorLong().show();
					return;
				}		
				break;
			case 2:
				if(this.fechaoferta.length()==0){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta");
					tmensaje.toastErrorLong().show();
					return;
				}
				// The visit date must exist and must not fall after the offer date.
				if(this.fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
					tmensaje.toastErrorLong().show();
					return;
				}
				break;
			case 3:
				// Lost opportunities always save probability key 1, the only key actualizaLayout
				// offers for state 3. A loss needs a date, a motive key above 0, and offer and
				// visit dates on or before it, with the visit on or before the offer.
				this.probabilidad=1;
				if(this.fechaperdida.length()==0){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la perdida");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(this.motivoperdida<=0){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar el motivo de la perdida");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(this.fechaoferta.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechaoferta))){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(this.fechavisita.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechavisita))){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de perdida");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(this.fechavisita.length()!=0 && Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
					tmensaje.toastErrorLong().show();
					return;
				}
				break;
			case 4:
				// Signed opportunities always save key 5. The signing date must exist and must
				// follow or equal both the offer and the visit dates, and the visit must not come
				// after the offer.
				this.probabilidad=5;
				if(this.fechafirma.length()==0){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la firma");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(this.fechaoferta.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechaoferta))){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la oferta y debe ser anterior o igual a la de firma");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(this.fechavisita.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechavisita))){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de firma");
					tmensaje.toastErrorLong().show();
					return;
				}
				if(this.fechavisita.length()!=0 && Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))){
					ToastMessage tmensaje= new ToastMessage(this,layoutToast,"Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta");
					tmensaje.toastErrorLong().show();
					return;
				}
				break;             
			default:
				
				break;
			}

			// SELECT DE CAMPAÑAS
			LinearLayout zona = (LinearLayout)findViewById(R.id.zonacampanyas);
			// Every child of zonacampanyas must be a CheckBox tagged with its Campanya, as
			// GestorCampanyas built them, or the casts below throw.
			int numhijos=zona.getChildCount(); 

			// Cleared so that a second save press does not keep entries from the first.
			this.corange.clear();
			this.cdho.clear();
			this.chcfv.clear();
			
			for(int i=0;i<numhijos;i++){
				CheckBox ctemp =(CheckBox)zona.getChildAt(i);
				Campanya camp=(Campanya)ctemp.getTag();
				
				// Types other than ORANGE, DHO and HCFV are skipped, and a server id repeated
				// within one type keeps the last checkbox's state.
				if(camp.getTipo().equals("ORANGE")){
					corange.put(new Integer(camp.getId_servidor()),new Boolean(ctemp.isChecked()));
				}
				if(camp.getTipo().equals("DHO")){
					cdho.put(new Integer(camp.getId_servidor()),new Boolean(ctemp.isChecked()));
				}
				if(camp.getTipo().equals("HCFV")){
					chcfv.put(new Integer(camp.getId_servidor()),new Boolean(ctemp.isChecked()));
				}
			}
			
			//COVERTURA FIJO
			this.cobertura_fijo=((Spinner) findViewById(R.id.coberturafijo)).getSelectedItemPosition();
			
			// A new task is created on each press because an AsyncTask can run only once; it takes
			// no parameters and reads the fields set above.
			GuardarOferta ofertatemp = new GuardarOferta();
			ofertatemp.execute(new String[0]);

		}
	}
	
	// CLASES -------------------------------------------------------------
	public class GuardarOferta extends AsyncTask<String, Float, String[]> {
		  /**
		   * Shows a spinner that cannot be cancelled, covering the form while the save runs.
		   */
		  @Override
		  protected void onPreExecute() {
			  dialog = new ProgressDialog(OpMejora.this);
			  dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		      dialog.setMessage("Guardando oportunidad...");
		      dialog.setCancelable(false);
		      dialog.setMax(100);
		      dialog.setProgress(0);
		      dialog.show();
		  }

		  @Override
		  protected String[] doInBackground(String... params) {
			// Slot 0 holds "ok" or an error message, and slot 1 holds the success text, which
			// stays null on failure.
			String []respuestas = new String[2];
			
			// Without a network the save is not attempted. salvaMejora receives id 0 for a new
			// opportunity, along with the campaign tables filled by onClick.
			if(GestorUsuario.getInstance().isOnline(context)){
				GestorOportunidades go = GestorOportunidades.getInstance();
				boolean ok = go.salvaMejora(context, id, idcliente,  estado,  subestado,  comentario,  probabilidad,  fechavisita,  fechaoferta,  fechafirma,  fechapfirma,  fechaperdida,  motivoperdida,  corange,  cdho,  chcfv,mescierre,cobertura_fijo);
				if(ok){
					respuestas[0]="ok";
					respuestas[1]="Oportunidad guardada correctamente";	
				}else{
					respuestas[0]="Error salvando oportunidad";	
				}		  
			}
			else{
				respuestas[0]="Fallo en la conexión de red. Compruebe su conexión";
			}
			
		    return respuestas;
		  }

		  @Override
		  protected void onPostExecute(String[] resp) {	
		      // Any exception from dismiss is swallowed so the result is still reported.
		      try{dialog.dismiss();}catch(Exception e){}
			  // Success closes the screen; on failure it stays open with the form intact so the
			  // user can press save again.
			  if(resp[0].equals("ok")){
				  ToastMessage tmensaje= new ToastMessage(context,layoutToast,resp[1]);
				  tmensaje.toastOkShort().show();
				  finish();
			  }else{
				  ToastMessage tmensaje= new ToastMessage(context,layoutToast,resp[0]);
				  tmensaje.toastErrorLong().show();
			  }
			
			
		  }
	}
}
