/*
 * Edits or creates a discount opportunity for one client in a three-tab screen: negotiation phase,
 * discount and campaigns. onCreate loads the opportunity when an id arrives, fills each spinner
 * from GestorUsuario maps, and preselects the stored values. Choosing a state or probability shows
 * or hides rows and narrows the probability list through actualizaLayout and actualizaLayout2. On
 * save, onClick maps each spinner label back to its key, checks the dates and required fields, and
 * copies the values into fields. GuardarOferta then reads those fields in the background and
 * passes them to GestorOportunidades.salvaDescuento, closing the screen when it succeeds.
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

public class OpDescuento extends TabActivity implements OnClickListener {
	/**
	 * Tab container from TabActivity; setupTab adds tabs to it and setTabColor repaints them.
	 */
	private TabHost tabHost;
	/**
	 * Gives a short vibration whenever onClick runs.
	 */
	private Vibrator vibrator;
	/**
	 * Custom toast layout, inflated once in onCreate and shared by every ToastMessage this screen
	 * shows.
	 */
	private View layoutToast;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, one per date field.
	 */
	protected static final int PERDIDA = 0;
	protected static final int FIRMA = 1;
	protected static final int OFERTA = 2;
	protected static final int VISITA = 3;
	protected static final int PFIRMA = 5;
	
	/**
	 * Opportunity id from the launching intent; it stays 0 for a new opportunity and is passed as
	 * is to salvaDescuento.
	 */
	private int id=0;
	/**
	 * The stored opportunity when id is greater than 0; null means the screen starts empty and
	 * adds "Todas las lineas" to the line list.
	 */
	private Oportunidad editando=null;
	/**
	 * Client id taken from the intent or, failing that, from the opportunity; onCreate closes the
	 * screen when it stays 0.
	 */
	private int idcliente=0;
    private Context context;

	/**
	 * Values captured by onClick just before GuardarOferta starts; the background task reads them,
	 * so they must be set before execute.
	 */
	private int estado;
	private int subestado;
	private String comentario;
	private int probabilidad;
	private String fechavisita;
	private String fechaoferta;
	private String fechafirma;
	private String fechaperdida;
	private String fechapfirma;
	private int motivoperdida;
	private int tipodto;
	private int idlinea;
	private String mescierre;
	private int cobertura_fijo;
	
	/**
	 * Progress dialog created in onPreExecute and dismissed in onPostExecute of GuardarOferta.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // The action bar feature must be requested before setContentView adds content, so this
        // runs first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));
	    
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		//Toast personalizado
		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
		
		setContentView(R.layout.opdescuento);
		this.context = this;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		tabHost = getTabHost();

		// The tag string is both the tab id and its visible title.
		setupTab(new TextView(this), "Fase Negociaci\u00f3n", R.id.tab1Layout);
		setupTab(new TextView(this), "Descuento", R.id.tab2Layout);
		setupTab(new TextView(this), "Campa\u00f1as", R.id.tab3Layout);

		// Repaints on every tab change so that only the current tab is highlighted.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				setTabColor(tabHost);
			}
		});

		setTabColor(tabHost);

		//Comprobamos si nos llega un ID como parametro
		Bundle b = getIntent().getExtras();
		// Both extras are optional; a missing key leaves the field at 0.
		if (b != null && b.containsKey("id"))
			this.id = b.getInt("id");
		if (b != null && b.containsKey("idcliente"))
				this.idcliente = b.getInt("idcliente");
		// Only a positive id triggers a load; an explicit idcliente extra takes precedence over
		// the one stored in the opportunity.
		if (id>0)
			editando = GestorOportunidades.getInstance().getOportunidad(id, this);
		if (idcliente==0 && editando!=null)
			idcliente=editando.getIdCliente();
		
		// Without a client there is nothing to attach the opportunity to, so the screen shows an
		// error and closes, and the else branch skips all widget setup.
		if (idcliente==0) {
			new ToastMessage(this, layoutToast, "Debe indicar al menos un cliente").toastErrorLong().show();
			finish();
		} else {
			//Mostrar comentario
	        TextView tv = (TextView) findViewById(R.id.comentario);
	        tv.setBackgroundResource(R.layout.edittext);
	        tv.setTextColor(Color.BLACK);
	        if (editando!=null)
	        	tv.setText(editando.getComentario());
	        
			// Mostrar meses
			ArrayList<String> meses = new ArrayList<String>();
			// The empty first entry lets a new opportunity start with no closing month selected;
			// onClick saves whatever label is selected, including this empty one.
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
		    ArrayAdapter<String> adapterm=new ArrayAdapter<String>(this,R.layout.spinner_view,meses);
		    Spinner smeses = (Spinner) findViewById(R.id.mescierre);
		    smeses.setAdapter(adapterm);
		    int seleccionado=-1;
		    int i;
		    // Matching trims and lowercases both sides, so a stored "marzo " still selects
		    // "MARZO".
		    if (editando!=null && editando.getMesPrevistoCierre()!=null) {
		    	 for(i = 0; i < meses.size(); i++)
		    		if (meses.get(i).trim().toLowerCase().equals(editando.getMesPrevistoCierre().trim().toLowerCase()))
		    			seleccionado=i;
		    }
		    // Position 0 is already the spinner default and -1 means no match, so selection is set
		    // only for positive positions.
		    if (seleccionado>0)
		    	smeses.setSelection(seleccionado);
		    
			//Mostrar estado
		    ArrayList<String> estadoArray = new ArrayList<String>();
		    // Spinner positions follow the map's iteration order; every later lookup maps the
		    // label back to its key by value, not by position.
		    Iterator<Entry<Integer, String>> iteratore = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
		    i = 0;
			seleccionado=-1;
			while (iteratore.hasNext()) {
			    Entry<Integer, String> mapEntry = iteratore.next();
			    estadoArray.add(mapEntry.getValue());
			    if (editando!=null && editando.getIdEstadoOportunidad()==mapEntry.getKey())
					seleccionado=i;
			    i++;
			}
		    ArrayAdapter<String> adaptere=new ArrayAdapter<String>(this,R.layout.spinner_view,estadoArray);
		    Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
		    estadoop.setAdapter(adaptere);
		    if (seleccionado>0)
		    	estadoop.setSelection(seleccionado);
		    // Changing the state filters the probability list and toggles the date rows.
		    estadoop.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Al cambiar, actualizo layout
					actualizaLayout();
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		    //Por defecto
		    actualizaLayout();

		    //Mostrar subestado
		    ArrayList<String> subestadoArray = new ArrayList<String>();
		    iteratore = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
		    i = 0;
			seleccionado=-1;
			while (iteratore.hasNext()) {
			    Entry<Integer, String> mapEntry = iteratore.next();
			    subestadoArray.add(mapEntry.getValue());
			    if (editando!=null && editando.getIdSubestadoOportunidad()==mapEntry.getKey())
					seleccionado=i;
			    i++;
			}
		    ArrayAdapter<String> adapteres=new ArrayAdapter<String>(this,R.layout.spinner_view,subestadoArray);
		    Spinner sestadoop = (Spinner) findViewById(R.id.subestado);
		    sestadoop.setAdapter(adapteres);
		    if (seleccionado>0)
		    	sestadoop.setSelection(seleccionado);

		    //Mostrar probabilidad
			ArrayList<String> prob = new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			i = 0;
			seleccionado=-1;
			while (iteratorp.hasNext()) {
				@SuppressWarnings("rawtypes")
				Entry mapEntry = (Entry) iteratorp.next();
				// Labels get a " %" suffix; actualizaLayout2 and onClick append the same suffix to
				// match a label back to its key.
				prob.add(mapEntry.getValue().toString() + " %");
				if (editando!=null && editando.getIdProbabilidadOportunidad()==(Integer)mapEntry.getKey())
					seleccionado=i;
				i++;
			}
			ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this,
					R.layout.spinner_view, prob);
			Spinner sprob=(Spinner) findViewById(R.id.probabilidad);
			// Whenever actualizaLayout runs later, this full probability adapter is replaced by a
			// filtered one, which keeps the selection made here when it holds it.
			sprob.setAdapter(adapterp);
			if (seleccionado>0)
		    	sprob.setSelection(seleccionado);
			// Changing the probability decides whether the substate row is visible.
			sprob.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Al cambiar, actualizo layout
					actualizaLayout2();
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			//Por defecto
			actualizaLayout2();
			
			//Mostrar perdida
			ArrayList<String> aperdidas = new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratorper = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			i = 0;
			seleccionado=-1;
			while (iteratorper.hasNext()) {
				Entry<Integer, String> mapEntry = iteratorper.next();
				aperdidas.add(mapEntry.getValue());
				if (editando!=null && editando.getIdMotivoPerdida()==mapEntry.getKey())
					seleccionado=i;
				i++;
			}
			ArrayAdapter<String> adapterper = new ArrayAdapter<String>(this,
					R.layout.spinner_view, aperdidas);
			Spinner motivosper=(Spinner) findViewById(R.id.motivoperdida);
			motivosper.setAdapter(adapterper);
			if (seleccionado>0)
				motivosper.setSelection(seleccionado);
			
			//Mostrar Tipo Descuento
			ArrayList<String> atipodto = new ArrayList<String>();
			iteratorper = GestorUsuario.getInstance().TipoDescuento.entrySet().iterator();
			i = 0;
			seleccionado=-1;
			while (iteratorper.hasNext()) {
				Entry<Integer, String> mapEntry = iteratorper.next();
				atipodto.add(mapEntry.getValue());
				if (editando!=null && editando.getIdTipoDescuento()==mapEntry.getKey())
					seleccionado=i;
				i++;
			}
			ArrayAdapter<String> adaptertr = new ArrayAdapter<String>(this,
					R.layout.spinner_view, atipodto);
			Spinner tipodto=(Spinner) findViewById(R.id.tipodescuento);
			tipodto.setAdapter(adaptertr);
			if (seleccionado>0)
				tipodto.setSelection(seleccionado);
			
			//Obtenemos todas las lineas del cliente
			ArrayList<String> numeros = new ArrayList<String>();
			iteratorper = GestorClientes.getInstance().getLineas(this, idcliente).entrySet().iterator();
			i = 0;
			seleccionado=-1;
			// The extra first entry exists only for new opportunities; it matches no line, so
			// saving with it leaves idlinea at -1. When editing, positions match the loop counter
			// because nothing precedes the lines.
			if (editando==null)
				numeros.add("Todas las lineas");
			while (iteratorper.hasNext()) {
				Entry<Integer,String> mapEntry = iteratorper.next();
				numeros.add(mapEntry.getValue());
				if (editando!=null && editando.getIdLinea()==mapEntry.getKey())
					seleccionado=i;
				i++;
			}
		    ArrayAdapter<String> adapternumeros=new ArrayAdapter<String>(this,R.layout.spinner_view,numeros);
			Spinner snumero=(Spinner) findViewById(R.id.lineadescuento);
			snumero.setAdapter(adapternumeros);
			if (seleccionado>0)
				snumero.setSelection(seleccionado);
			
			//Obtenemos datos de cobertura de fijo y lo ponemos por defecto
			if (idcliente>0) {
				try {
					Spinner scoberturafijo = (Spinner) findViewById(R.id.coberturafijo);
					GestorClientes gc = GestorClientes.getInstance();
					Cliente c = gc.getCliente(this.context, idcliente);
					if (c.getFibra_orange()>0)
						scoberturafijo.setSelection(3);
					else if (c.getFibra_neba().toLowerCase().equals("si") || c.getFibra_neba().toLowerCase().equals("1"))
						scoberturafijo.setSelection(4);
					else if (c.getUll()>0)
						scoberturafijo.setSelection(1);
					else
						scoberturafijo.setSelection(0);
				} catch (Exception e) { }
			}
			
			//Mostramos fechas si las hay
			if (editando!=null) {
				// Stored dates are year-month-day strings joined by "-"; the length test skips
				// empty values, and the parts are reversed into day/month/year for display and for
				// onCreateDialog to parse.
				if (editando.getFechaPrimeraVisita()!=null && editando.getFechaPrimeraVisita().length()>5) {
					String partes[] = editando.getFechaPrimeraVisita().split("-");
					TextView tvVisita = (TextView) findViewById(R.id.fechavisita);
					tvVisita.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			 
				if (editando.getFechaOferta()!=null && editando.getFechaOferta().length()>5) {
					String partes[] = editando.getFechaOferta().split("-");
					TextView tvOferta = (TextView) findViewById(R.id.fechaoferta);
					tvOferta.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			 
				if (editando.getFechaPerdida()!=null && editando.getFechaPerdida().length()>5) {
					String partes[] = editando.getFechaPerdida().split("-");
					TextView tvPerdida = (TextView) findViewById(R.id.fechaperdida);
					tvPerdida.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			 
				if (editando.getFechaPFirma()!=null && editando.getFechaPFirma().length()>5) {
					String partes[] = editando.getFechaPFirma().split("-");
					TextView tvPFirma = (TextView) findViewById(R.id.fechapfirma);
					tvPFirma.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			 
				if (editando.getFechaFirma()!=null && editando.getFechaFirma().length()>5) {
					String partes[] = editando.getFechaFirma().split("-");
					TextView tvFirma = (TextView) findViewById(R.id.fechafirma);
					tvFirma.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			}
			
			// Each date button opens the date picker for its field through the managed dialog ids
			// above.
			Button botonPerdida = (Button) findViewById(R.id.botonperdida);
			botonPerdida.setBackgroundResource(R.drawable.click_button);
			botonPerdida.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(PERDIDA);
				}
			});

			Button botonPfirma = (Button) findViewById(R.id.botonpfirma);
			botonPfirma.setBackgroundResource(R.drawable.click_button);
			botonPfirma.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(PFIRMA);
				}
			});

			Button botonFirma = (Button) findViewById(R.id.botonfirma);
			botonFirma.setBackgroundResource(R.drawable.click_button);
			botonFirma.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(FIRMA);
				}
			});

			Button botonOferta = (Button) findViewById(R.id.botonoferta);
			botonOferta.setBackgroundResource(R.drawable.click_button);
			botonOferta.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(OFERTA);
				}
			});

			Button botonVisita = (Button) findViewById(R.id.botonvisita);
			botonVisita.setBackgroundResource(R.drawable.click_button);
			botonVisita.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(VISITA);
				}
			});

			// Each tab has its own cancel button, and each one just closes the screen without
			// saving.
			Button botonCancelar1 = (Button) findViewById(R.id.botonCancelar1);
			botonCancelar1.setBackgroundResource(R.drawable.click_button);
			botonCancelar1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			Button botonCancelar2 = (Button) findViewById(R.id.botonCancelar2);
			botonCancelar2.setBackgroundResource(R.drawable.click_button);
			botonCancelar2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			Button botonCancelar3 = (Button) findViewById(R.id.botonCancelar3);
			botonCancelar3.setBackgroundResource(R.drawable.click_button);
			botonCancelar3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The three save buttons, one per tab, share the activity's onClick.
			Button botonGuardar1 = (Button) findViewById(R.id.botonguardar1);
			botonGuardar1.setBackgroundResource(R.drawable.click_button);
			botonGuardar1.setOnClickListener(this);
			
			Button botonGuardar2 = (Button) findViewById(R.id.botonguardar2);
			botonGuardar2.setBackgroundResource(R.drawable.click_button);
			botonGuardar2.setOnClickListener(this);
			
			Button botonGuardar3 = (Button) findViewById(R.id.botonguardar3);
			botonGuardar3.setBackgroundResource(R.drawable.click_button);
			botonGuardar3.setOnClickListener(this);

			//Cargamos las campanyas
			GestorCampanyas gca = GestorCampanyas.getInstance();
			ArrayList<Campanya> ac = gca.getCampanyas(this);
			LinearLayout layout = (LinearLayout) findViewById(R.id.zonacampanyas);
			// The campaigns are drawn as checkboxes inside zonacampanyas; onClick later reads
			// those same children. A new opportunity passes 0 instead of a server id.
			gca.muestraCampanyas(this, layout, ac, editando == null ? 0 : editando.getIdServidor());
		}
	}
	
	/**
	 * Colorea las tabs, resaltando la seleccionada
	 * 
	 * @param tabhost
	 */
	public void setTabColor(TabHost tabhost) {
		// Every tab is first painted grey, then the current one gets the highlight colour.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
			tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xff848484));
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xfffbae10));
	}

	 @Override
	 protected Dialog onCreateDialog(int id) {
	 // The picker defaults to today unless the field already holds a date.
	 final Calendar c = Calendar.getInstance();
	 int mYear = c.get(Calendar.YEAR);
	 int mMonth = c.get(Calendar.MONTH);
	 int mDay = c.get(Calendar.DAY_OF_MONTH);
	 String partes[];
	 // The Activity calls this through showDialog only the first time each id is shown and reuses
	 // that dialog afterwards, so the initial date comes from the field's text at that first
	 // opening.
	 switch (id) {
	 case PERDIDA:
	     TextView tv = (TextView) findViewById(R.id.fechaperdida);
	     if (tv.getText().length()>0) {
	    	// Field text is day/month/year; Calendar months start at 0, so one is subtracted
	    	// before it reaches DatePickerDialog.
	    	partes = tv.getText().toString().split("/");
	     	mYear=Integer.parseInt(partes[2]);
			mMonth=Integer.parseInt(partes[1])-1;
			mDay=Integer.parseInt(partes[0]);
	     }
	     return new DatePickerDialog(this, datePickerListenerPerdida, mYear,
	             mMonth, mDay);
	     
	 case PFIRMA:
	     tv = (TextView) findViewById(R.id.fechapfirma);
	     if (tv.getText().length()>0) {
	    	partes = tv.getText().toString().split("/");
	     	mYear=Integer.parseInt(partes[2]);
			mMonth=Integer.parseInt(partes[1])-1;
			mDay=Integer.parseInt(partes[0]);
	     }
	     return new DatePickerDialog(this, datePickerListenerPFirma, mYear,
	             mMonth, mDay);
	     
	 case FIRMA:
	     tv = (TextView) findViewById(R.id.fechafirma);
	     if (tv.getText().length()>0) {
	    	partes = tv.getText().toString().split("/");
	     	mYear=Integer.parseInt(partes[2]);
			mMonth=Integer.parseInt(partes[1])-1;
			mDay=Integer.parseInt(partes[0]);
	     }
	     return new DatePickerDialog(this, datePickerListenerFirma, mYear,
	             mMonth, mDay);
	     
	 case OFERTA:
	     tv = (TextView) findViewById(R.id.fechaoferta);
	     if (tv.getText().length()>0) {
	    	partes = tv.getText().toString().split("/");
	     	mYear=Integer.parseInt(partes[2]);
			mMonth=Integer.parseInt(partes[1])-1;
			mDay=Integer.parseInt(partes[0]);
	     }
	     return new DatePickerDialog(this, datePickerListenerOferta, mYear,
	             mMonth, mDay);
	     
	 case VISITA:
	     tv = (TextView) findViewById(R.id.fechavisita);
	     if (tv.getText().length()>0) {
	    	partes = tv.getText().toString().split("/");
	     	mYear=Integer.parseInt(partes[2]);
			mMonth=Integer.parseInt(partes[1])-1;
			mDay=Integer.parseInt(partes[0]);
	     }
	     return new DatePickerDialog(this, datePickerListenerVisita, mYear,
	             mMonth, mDay); }
	 
	 	 // Any id other than the five date ids yields no dialog.
	 	 return null;
	 }
	 /**
	  * Writes the picked date back as day/(month+1)/year without zero padding; for example day 5
	  * of month index 2 becomes "5/3/" followed by the year.
	  */
	 private DatePickerDialog.OnDateSetListener datePickerListenerPerdida
	 = new DatePickerDialog.OnDateSetListener() {
	 public void onDateSet(DatePicker view, int selectedYear,
	   int selectedMonth, int selectedDay) {
		   TextView tv = (TextView) findViewById(R.id.fechaperdida);
		   tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
	   }
	 };
	 private DatePickerDialog.OnDateSetListener datePickerListenerPFirma
	 = new DatePickerDialog.OnDateSetListener() {
	 public void onDateSet(DatePicker view, int selectedYear,
	   int selectedMonth, int selectedDay) {
		   TextView tv = (TextView) findViewById(R.id.fechapfirma);
		   tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
	   }
	 };
	 private DatePickerDialog.OnDateSetListener datePickerListenerFirma
	 = new DatePickerDialog.OnDateSetListener() {
	 public void onDateSet(DatePicker view, int selectedYear,
	   int selectedMonth, int selectedDay) {
		   TextView tv = (TextView) findViewById(R.id.fechafirma);
		   tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
	   }
	 };
	 private DatePickerDialog.OnDateSetListener datePickerListenerOferta
	 = new DatePickerDialog.OnDateSetListener() {
	 public void onDateSet(DatePicker view, int selectedYear,
	   int selectedMonth, int selectedDay) {
		   TextView tv = (TextView) findViewById(R.id.fechaoferta);
		   tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
	   }
	 };
	 private DatePickerDialog.OnDateSetListener datePickerListenerVisita
	 = new DatePickerDialog.OnDateSetListener() {
	 public void onDateSet(DatePicker view, int selectedYear,
	   int selectedMonth, int selectedDay) {
		   TextView tv = (TextView) findViewById(R.id.fechavisita);
		   tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
	   }
	 };
	 
	 /**
	  * Finds the probability key whose "value %" label is selected; if no label matches, the key
	  * stays -1 and the substate row keeps its visibility.
	  */
	 private void actualizaLayout2() {
			//Obtenemos la probabilidad indicada
			Spinner sprob = (Spinner) findViewById(R.id.probabilidad);
			//Veo las probabilidades
			Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			int probabilidad=-1;
			while (iterator.hasNext()) {
			    Entry<Integer, String> mapEntry = iterator.next();
			    // The loop does not stop at the first match, so if two keys share a label the last
			    // one in iteration order wins.
			    if (sprob.getSelectedItem().equals(mapEntry.getValue() + " %"))
			    	probabilidad=mapEntry.getKey();
			}
			if (probabilidad>0) {
				//El subestado solo se muestra para las probabilidades 3 y 4
				if (probabilidad==3 || probabilidad==4)
					findViewById(R.id.rowsubestado).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.rowsubestado).setVisibility(View.GONE);
			}
	 }
	 
	 /**
	  * Actualiza el layout con los campos editables para cada estado
	  * 
	  */
	 private void actualizaLayout() {
		// Read before any setAdapter call below, because replacing the adapter resets the
		// selection.
		Object probabilidadAntes = ((Spinner) findViewById(R.id.probabilidad)).getSelectedItem();
		//Obtenemos el estado indicado
		Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
		//Veo los estados
		Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
		int estadooportunidad=-1;
		// Maps the selected state label back to its key in the same way actualizaLayout2 does for
		// probabilities.
		while (iterator.hasNext()) {
		    Entry<Integer, String> mapEntry = iterator.next();
		    if (estadoop.getSelectedItem().equals(mapEntry.getValue()))
		    	estadooportunidad=mapEntry.getKey();
		}
		
		// A state key outside 1, 2, 3, 4 and 6, or -1 when nothing matched, leaves the rows and
		// the probability list as they were.
		if (estadooportunidad>0) {
			switch (estadooportunidad) {
				// States 1 and 6 show visit and planned-signing dates and narrow the probabilities
				// to key 2.
				case 1:
				case 6:
					//Visita y prevista de firma
					View rowProbabilidad = findViewById(R.id.rowprobabilidad);
					rowProbabilidad.setVisibility(View.VISIBLE);
					View rowSubestado = findViewById(R.id.rowsubestado);
					rowSubestado.setVisibility(View.VISIBLE);
					View rowVisita = findViewById(R.id.rowfechavisita);
					rowVisita.setVisibility(View.VISIBLE);
					View rowPFirma = findViewById(R.id.rowfechapfirma);
					rowPFirma.setVisibility(View.VISIBLE);
					View rowFirma = findViewById(R.id.rowfechafirma);
					rowFirma.setVisibility(View.GONE);
					View rowOferta = findViewById(R.id.rowfechaoferta);
					rowOferta.setVisibility(View.GONE);
					View rowPerdida = findViewById(R.id.rowfechaperdida);
					rowPerdida.setVisibility(View.GONE);
					View rowMotivoPerdida = findViewById(R.id.rowmotivoperdida);
					rowMotivoPerdida.setVisibility(View.GONE);
					
					ArrayList<String> prob = new ArrayList<String>();
					Iterator<Entry<Integer, String>> iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (iteratorp.hasNext()) {
						@SuppressWarnings("rawtypes")
						Entry mapEntry = (Entry) iteratorp.next();
						// Keys are compared as strings, so Integer key 2 matches "2".
						if (mapEntry.getKey().toString().equals("2"))
							prob.add(mapEntry.getValue().toString() + " %");
					}
					ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this,
							R.layout.spinner_view, prob);
					Spinner sprob=(Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);
					
					break;
				// State 2 shows visit, offer and planned-signing dates and narrows the
				// probabilities to keys 3 and 4, which are the keys for which actualizaLayout2
				// shows the substate row.
				case 2:
					//Oferta
					rowProbabilidad = findViewById(R.id.rowprobabilidad);
					rowProbabilidad.setVisibility(View.VISIBLE);
					rowSubestado = findViewById(R.id.rowsubestado);
					rowSubestado.setVisibility(View.VISIBLE);
					rowOferta = findViewById(R.id.rowfechaoferta);
					rowOferta.setVisibility(View.VISIBLE);
					rowPFirma = findViewById(R.id.rowfechapfirma);
					rowPFirma.setVisibility(View.VISIBLE);
					rowMotivoPerdida = findViewById(R.id.rowmotivoperdida);
					rowMotivoPerdida.setVisibility(View.GONE);
					rowFirma = findViewById(R.id.rowfechafirma);
					rowFirma.setVisibility(View.GONE);
					rowVisita = findViewById(R.id.rowfechavisita);
					rowVisita.setVisibility(View.VISIBLE);
					rowPerdida = findViewById(R.id.rowfechaperdida);
					rowPerdida.setVisibility(View.GONE);
					
					prob = new ArrayList<String>();
					iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (iteratorp.hasNext()) {
						Entry mapEntry = (Entry) iteratorp.next();
						if (mapEntry.getKey().toString().equals("3") || mapEntry.getKey().toString().equals("4"))
							prob.add(mapEntry.getValue().toString() + " %");
					}
					adapterp = new ArrayAdapter<String>(this,
							R.layout.spinner_view, prob);
					sprob=(Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);
					
					break;
				// State 3 shows the loss date and reason plus visit and offer, hides probability,
				// and narrows the list to key 1; onClick also forces probabilidad to 1 for this
				// state.
				case 3:
					//Perdida
					rowMotivoPerdida = findViewById(R.id.rowmotivoperdida);
					rowMotivoPerdida.setVisibility(View.VISIBLE);
					rowPerdida = findViewById(R.id.rowfechaperdida);
					rowPerdida.setVisibility(View.VISIBLE);
					rowProbabilidad = findViewById(R.id.rowprobabilidad);
					rowProbabilidad.setVisibility(View.GONE);
					rowSubestado = findViewById(R.id.rowsubestado);
					rowSubestado.setVisibility(View.GONE);
					rowOferta = findViewById(R.id.rowfechaoferta);
					rowOferta.setVisibility(View.VISIBLE);
					rowVisita = findViewById(R.id.rowfechavisita);
					rowVisita.setVisibility(View.VISIBLE);
					rowFirma = findViewById(R.id.rowfechafirma);
					rowFirma.setVisibility(View.GONE);
					rowPFirma = findViewById(R.id.rowfechapfirma);
					rowPFirma.setVisibility(View.GONE);
					
					prob = new ArrayList<String>();
					iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (iteratorp.hasNext()) {
						Entry mapEntry = (Entry) iteratorp.next();
						if (mapEntry.getKey().toString().equals("1"))
							prob.add(mapEntry.getValue().toString() + " %");
					}
					adapterp = new ArrayAdapter<String>(this,
							R.layout.spinner_view, prob);
					sprob=(Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);
					
					break;
				// State 4 shows signing, offer and visit dates, hides probability, and narrows the
				// list to key 5, the value onClick forces for this state.
				case 4:
					//Firma
					rowFirma = findViewById(R.id.rowfechafirma);
					rowFirma.setVisibility(View.VISIBLE);
					rowOferta = findViewById(R.id.rowfechaoferta);
					rowOferta.setVisibility(View.VISIBLE);
					findViewById(R.id.rowfechavisita).setVisibility(View.VISIBLE);
					rowPerdida = findViewById(R.id.rowfechaperdida);
					rowPerdida.setVisibility(View.GONE);
					rowMotivoPerdida = findViewById(R.id.rowmotivoperdida);
					rowMotivoPerdida.setVisibility(View.GONE);
					rowProbabilidad = findViewById(R.id.rowprobabilidad);
					rowProbabilidad.setVisibility(View.GONE);
					rowSubestado = findViewById(R.id.rowsubestado);
					rowSubestado.setVisibility(View.GONE);
					rowPFirma = findViewById(R.id.rowfechapfirma);
					rowPFirma.setVisibility(View.GONE);
					
					prob = new ArrayList<String>();
					iteratorp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (iteratorp.hasNext()) {
						Entry mapEntry = (Entry) iteratorp.next();
						if (mapEntry.getKey().toString().equals("5"))
							prob.add(mapEntry.getValue().toString() + " %");
					}
					adapterp = new ArrayAdapter<String>(this,
							R.layout.spinner_view, prob);
					sprob=(Spinner) findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);
					break;
			}
		}
		// The probability shown before stays selected when the state's list still holds it.
		Spinner sprobActual = (Spinner) findViewById(R.id.probabilidad);
		// getPosition returns -1 when the new list lacks the earlier label, and the spinner then
		// keeps the adapter's default position.
		int posicionAntes = probabilidadAntes == null ? -1 : ((ArrayAdapter) sprobActual.getAdapter()).getPosition(probabilidadAntes);
		if (posicionAntes >= 0) sprobActual.setSelection(posicionAntes);
	}

	/**
	 * Crea una tab
	 * 
	 * @param view
	 * @param tag
	 */
	private void setupTab(final View view, final String tag, int _id) {
		// The tab body is the layout with the given id, already part of the activity's content.
		View tabview = createTabView(tabHost.getContext(), tag);
		TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(_id);

		tabHost.addTab(setContent);
	}

	/**
	 * Crea la vista de una tab con el titulo de entrada
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	private static View createTabView(final Context context, final String text) {
		// Inflated with no parent; the tab host attaches it as the indicator.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	
	/**
	 * Listener para boton guardar
	 */
	public void onClick(View v) {

		// Vibrates for every view routed here, before the id check.
		vibrator.vibrate(30L);
		
		// Only the three save buttons act; any other id just vibrates.
		if (v.getId() == R.id.botonguardar1 || v.getId() == R.id.botonguardar2 || v.getId() == R.id.botonguardar3) {
			// Each spinner's selected label is mapped back to its key by scanning the matching
			// map; -1 stays when nothing matches.
			estado=-1;
			Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
			Iterator<Entry<Integer, String>> iterator = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
			while (iterator.hasNext()) {
			    Entry<Integer, String> mapEntry = iterator.next();
			    if (estadoop.getSelectedItem().equals(mapEntry.getValue()))
			    	estado=mapEntry.getKey();
			}
			
			subestado = -1;
			Spinner sestadoop = (Spinner) findViewById(R.id.subestado);
			iterator = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
			while (iterator.hasNext()) {
			    Entry<Integer, String> mapEntry = iterator.next();
			    if (sestadoop.getSelectedItem().equals(mapEntry.getValue()))
			    	subestado=mapEntry.getKey();
			}
			
			EditText et = (EditText) findViewById(R.id.comentario);
			comentario = et.getText().toString();
			TextView tvFirma = (TextView) findViewById(R.id.fechafirma);
			fechafirma = tvFirma.getText().toString();
			TextView tvPFirma = (TextView) findViewById(R.id.fechapfirma);
			fechapfirma = tvPFirma.getText().toString();
			TextView tvPerdida = (TextView) findViewById(R.id.fechaperdida);
			fechaperdida = tvPerdida.getText().toString();
			TextView tvOferta = (TextView) findViewById(R.id.fechaoferta);
			fechaoferta = tvOferta.getText().toString();
			TextView tvVisita = (TextView) findViewById(R.id.fechavisita);
			fechavisita = tvVisita.getText().toString();
			
			motivoperdida=-1;
			Spinner smotivoperdida = (Spinner) findViewById(R.id.motivoperdida);
			iterator = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			while (iterator.hasNext()) {
			    Entry<Integer, String> mapEntry = iterator.next();
			    if (smotivoperdida.getSelectedItem().equals(mapEntry.getValue()))
			    	motivoperdida=mapEntry.getKey();
			}
			
			probabilidad=-1;
			Spinner sprobabilidad = (Spinner) findViewById(R.id.probabilidad);
			iterator = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			while (iterator.hasNext()) {
			    Entry<Integer, String> mapEntry = iterator.next();
			    if (sprobabilidad.getSelectedItem().equals(mapEntry.getValue() + " %"))
			    	probabilidad=mapEntry.getKey();
			}
			
			tipodto=-1;
			Spinner stipodto = (Spinner) findViewById(R.id.tipodescuento);
			iterator = GestorUsuario.getInstance().TipoDescuento.entrySet().iterator();
			while (iterator.hasNext()) {
			    Entry<Integer, String> mapEntry = iterator.next();
			    if (stipodto.getSelectedItem().equals(mapEntry.getValue()))
			    	tipodto=mapEntry.getKey();
			}
			
			idlinea=-1;
			Spinner slinea = (Spinner) findViewById(R.id.lineadescuento);
			// The lines are fetched again so that the label can be resolved to a line id; "Todas
			// las lineas" has no entry and gives -1.
			iterator = GestorClientes.getInstance().getLineas(getApplicationContext(), idcliente).entrySet().iterator();
			while (iterator.hasNext()) {
			    Entry<Integer, String> mapEntry = iterator.next();
			    if (slinea.getSelectedItem().equals(mapEntry.getValue()))
			    	idlinea=mapEntry.getKey();
			}
			
			Spinner smes = (Spinner) findViewById(R.id.mescierre);
			mescierre = smes.getSelectedItem().toString();
			
			// The checks run in order and the first failure shows a toast and returns without
			// saving.
			if (estado<=0) {
				new ToastMessage(this, layoutToast, "Debe indicar al menos un estado").toastErrorLong().show();
				return;
			}
				
			// The probability checked here is the one from the spinner, before states 3 and 4
			// override it below.
			if (fechapfirma.length()==0 && probabilidad==4) {
				new ToastMessage(this, layoutToast, "Debe indicar la fecha prevista de firma para una probabilidad del 75%").toastErrorLong().show();
				return;
			}			
			
			//Salvo en estados 1 y 6, se valida la fecha de oferta si es nueva o ha cambiado
			if (estado!=1 && estado!=6 && (editando==null || !Utilidades.getFechaMysql(editando.getFechaOferta()).equals(Utilidades.getFecha(fechaoferta)))) {
				if (fechaoferta.length()==0) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong().show();
					return;
				}
				if (Utilidades.getFecha(fechaoferta).after(new Date())) {
					new ToastMessage(this, layoutToast, "Fecha oferta no puede ser futura").toastErrorLong().show();
					return;					
				}
				Calendar cal = Calendar.getInstance();
				// Calendar is lenient by default, so day 2 minus 3 rolls back into the previous
				// month; the cutoff keeps the current time of day.
				cal.set(Calendar.DATE, cal.get(Calendar.DATE)-3);
				if (Utilidades.getFecha(fechaoferta).before(cal.getTime())) {
					new ToastMessage(this, layoutToast, "Fecha oferta no puede tener mas de 3 dias").toastErrorLong().show();
					return;					
				}
			}
			
			// States 3 and 4 need the visit date on or before the offer date, and both on or
			// before the loss or signing date; before() is strict, so equal dates pass.
			switch (estado) {
				case 1:
				case 6:
					if (fechavisita.length()==0) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita").toastErrorLong().show();
						return;
					}
					break;
				case 2:
					if (fechaoferta.length()==0) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong().show();
						return;
					}
					
					//Comprobar que se rellena fechavisita y es menor o igual que la fecha oferta
					if (fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					break;
				case 3:
					// A lost opportunity is saved with probability key 1 whatever the spinner
					// shows.
					probabilidad=1;
					if (fechaperdida.length()==0) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la perdida").toastErrorLong().show();
						return;
					}
					if (motivoperdida<=0) {
						new ToastMessage(this, layoutToast, "Debe indicar el motivo de la perdida").toastErrorLong().show();
						return;
					}
					
					//Comprobar que la fecha de perdida > que fecha de visita y oferta
					if (fechaoferta.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechaoferta))) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida").toastErrorLong().show();
						return;
					}
					if (fechavisita.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechavisita))) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de perdida").toastErrorLong().show();
						return;
					}
					
					//Comprobar que fechavisita sea menor o igual que la fecha oferta
					//Visita y oferta son siempre obligatorios
					if (fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					break;
				case 4:
					// A signed opportunity is saved with probability key 5.
					probabilidad=5;
					if (fechafirma.length()==0) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la firma").toastErrorLong().show();
						return;
					}
					
					//Comprobar que la fecha de firma > que fecha de visita y oferta
					if (fechaoferta.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechaoferta))) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de firma").toastErrorLong().show();
						return;
					}
					if (fechavisita.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechavisita))) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de firma").toastErrorLong().show();
						return;
					}
					
					//Comprobar que fechavisita sea menor o igual que la fecha oferta
					//Visita y oferta son siempre obligatorios
					if (fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita))) {
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					break;
			}
			
			LinearLayout zona = (LinearLayout) findViewById(R.id.zonacampanyas);
			int numhijos = zona.getChildCount();
			// The tables are cleared first so that a second save attempt does not reuse entries
			// from an earlier one.
			corange.clear();
			cdho.clear();
			chcfv.clear();
			// Every child of zonacampanyas is cast to CheckBox carrying a Campanya tag; each
			// checked state is stored under the campaign's server id in the table for its type,
			// and any other type is skipped.
			for (int i = 0; i < numhijos; i++) {
				CheckBox ctemp = (CheckBox) zona.getChildAt(i);
				Campanya camp = (Campanya) ctemp.getTag();
				if (camp.getTipo().equals("ORANGE"))
					corange.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
				if (camp.getTipo().equals("DHO"))
					cdho.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
				if (camp.getTipo().equals("HCFV"))
					chcfv.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
			}
			
			// The position is saved, not a label, matching the positions onCreate preselects.
			cobertura_fijo = ((Spinner) findViewById(R.id.coberturafijo)).getSelectedItemPosition();
			// Starts the save only after every field above is set, since the task reads them from
			// its background thread.
			new GuardarOferta().execute();
		}
	}
	
	/**
	 * Saves the fields collected by onClick off the UI thread behind a progress dialog, and
	 * reports the outcome on the UI thread.
	 */
	public class GuardarOferta extends AsyncTask<String,Float,String[]> {
        protected void onPreExecute() {
            // Not cancelable, so the user cannot go back while the save is running.
            dialog = new ProgressDialog(OpDescuento.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Guardando oportunidad...");
            dialog.setCancelable(false);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.show();
        }
        
        protected String[] doInBackground(String... params) {        
			// Slot 0 holds "ok" or an error message; slot 1 is set only on success and holds the
			// text of the success toast.
			String respuestas[] = new String[2];

			//Guardamos la oportunidad en segundo plano
			
			if (GestorUsuario.getInstance().isOnline(context))	{				
				if (GestorOportunidades.getInstance().salvaDescuento(context,id,idcliente,estado,subestado,comentario,
						probabilidad,fechavisita,fechaoferta,fechafirma,fechapfirma,
						fechaperdida,motivoperdida,tipodto,idlinea,corange,cdho,chcfv,
						mescierre,cobertura_fijo)) {
					respuestas[0]="ok";
					respuestas[1]="Oportunidad guardada correctamente";
				}	
				else
					respuestas[0]="Error salvando oportunidad";
			} else {
				respuestas[0]="Fallo en la conexi\u00f3n de red. Compruebe su conexi\u00f3n";
			}
			
			return respuestas;
        }
        
        protected void onPostExecute(String[] resp) {
			// Any exception from dismiss is ignored so that the result is still shown.
			try { dialog.dismiss(); } catch (Exception e) { }
			
			// Success shows a short toast and closes the screen; a failure keeps the screen open
			// so the user can try again.
			if (resp[0].equals("ok")) {
				new ToastMessage(context, layoutToast, resp[1]).toastOkShort().show();
				finish();
			} else {
				new ToastMessage(context, layoutToast, resp[0]).toastErrorLong().show();
			}
        }
	}
	
	/**
	 * Raw tables from campaign server id to a Boolean checked state, one table per campaign type;
	 * onClick rebuilds them and GuardarOferta passes them to salvaDescuento.
	 */
	Hashtable corange = new Hashtable();
	Hashtable cdho = new Hashtable();
	Hashtable chcfv = new Hashtable();
}
