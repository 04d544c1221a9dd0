/*
 * Creates or edits a fixed-and-mobile sales opportunity for one client, using a five-tab form.
 * onCreate reads the optional "id" and "idcliente" extras and loads the stored Oportunidad when id
 * is positive. It then fills the count fields, the date fields and the spinners from the
 * GestorUsuario lookup maps, and builds one checkbox per campaign. Changing the state spinner runs
 * actualizaLayout, which shows or hides rows and narrows the probability list; changing the
 * probability runs actualizaLayout2. Every save button goes to onClick, which copies the form into
 * fields, checks the date rules and starts GuardarOferta. That task reads the same fields on a
 * worker thread, saves them, and then updates the local client row.
 */
package com.bridatec.gestioncomercialdho;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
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
import com.bridatec.gestioncomercialdho.database.Contract;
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
 * Activity that hosts the form. It implements View.OnClickListener only for the five save buttons;
 * the date and cancel buttons get their own anonymous listeners.
 */
public class OpFijoMovil extends TabActivity implements View.OnClickListener
{
	/**
	 * Activity reference kept for GuardarOferta. The task needs a Context for the online check,
	 * the save call, the content resolver update and its toasts.
	 */
	private Context context;
	/**
	 * Opportunity id from the "id" extra. 0 means a new opportunity, and the same value is passed
	 * to salvaFijoMovil on save.
	 */
	private int id=0;
	/**
	 * Opportunity loaded when id is positive. While it is null, every count field starts at "0"
	 * and nothing is preselected from stored data: no spinner, date or campaign.
	 */
	private Oportunidad editando=null;
	/**
	 * Client id from the "idcliente" extra, or from the loaded opportunity when the extra is
	 * absent. If it stays 0, the form is never built and the activity closes with an error.
	 */
	private int idcliente=0;
	/**
	 * Dialog ids passed to showDialog by the date buttons and matched in onCreateDialog. Each id
	 * decides which date field the picker reads its start date from and writes back to.
	 */
	protected static final int FIRMA = 1;
	protected static final int OFERTA = 2;
	protected static final int VISITA = 3;
	protected static final int PERDIDA = 0;
	protected static final int FINPERM = 4;
	protected static final int PFIRMA = 5;
	private Vibrator vibrator;
	/**
	 * Key of the chosen EstadoOportunidad entry, found by matching the spinner text against the
	 * map values. It is -1 when nothing matches, and that blocks the save.
	 */
	private int estado;
	private TabHost tabHost;
	/**
	 * Sub-state texts in map iteration order, so a spinner position lines up with the map entry at
	 * the same position.
	 */
	private ArrayList<String> subestadoArray;
	/**
	 * State texts without key 5, so from that key onward the spinner positions sit one behind the
	 * map positions.
	 */
	private ArrayList<String> estadoArray;
	/**
	 * Key of the chosen sub-state, -1 when the spinner text matches no entry.
	 */
	private int subestado;
	private String comentario;
	/**
	 * Dates taken from the date views as d/m/yyyy text; a date is empty when it was never picked
	 * or loaded. onClick fills them and GuardarOferta sends them unchanged.
	 */
	private String fechafirma;
	private String fechapfirma;
	private String fechaperdida;
	private String fechaoferta;
	private String fechavisita;
	private String fechafinpermanencia;
	/**
	 * Key of the selected loss reason. Saving with state 3 requires it to be above 0.
	 */
	private int motivoperdida;
	/**
	 * Counts parsed from the numeric fields on save. Each one is reset to 0 first, so an empty or
	 * unparsable field is sent as 0.
	 */
	private int altas;
	private int portas;
	private int voz;
	private int iew;
	private int m2m;
	private int mfo;
	private int mcv;
	private int mifijo;
	private int smartsim;
	private int cyn;
	private int care;
	private int iphone;
	private int tpvoz;
	private int tpdatos;
	private int apps;
	private int vap;
	private int tablets;
	private int opdonante;
	/**
	 * Toast layout inflated once in onCreate and handed to every ToastMessage this activity shows.
	 */
	private View layoutToast;
	/**
	 * Partner key found from the partner spinner text, 0 when no entry matches.
	 */
	private int partner;
	/**
	 * Probability key. actualizaLayout2 sets it on each selection and onClick sets it again; it is
	 * -1 when the selected text matches no entry.
	 */
	private int probabilidad;
	/**
	 * Progress dialog created in onPreExecute and dismissed in onPostExecute of GuardarOferta.
	 * Both steps run on the UI thread, so they share this field.
	 */
	private ProgressDialog dialog;
	/**
	 * Penalty parsed from its field. It is sent with the opportunity and, after a successful save,
	 * also written to the local client row.
	 */
	private float penalizacion;
	 /**
	  * Checkbox states keyed by campaign server id, one table per campaign type. onClick clears
	  * and refills all three right before every save, so unticked boxes are sent as false rather
	  * than left out.
	  */
	 Hashtable corange = new Hashtable();
	 Hashtable cdho = new Hashtable();
	 Hashtable chcfv = new Hashtable();
	 /**
	  * Text of the selected close month, an empty string when the blank first entry is chosen.
	  */
	 private String mescierre;
	 /**
	  * Position of the fixed coverage spinner, sent as it is. onCreate preselects 0, 1, 3 or 4
	  * from the client record.
	  */
	 private int cobertura_fijo;
	 
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// requestFeature has to run before setContentView, because the window rejects feature
    	// requests once content has been added.
    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    	getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
    	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
    	LayoutInflater inflater = getLayoutInflater();
 	    layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout)); 
        setContentView(R.layout.opfijomovil);
        context=this;
    	vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	// Tabs are added in this order, so getCurrentTab in setTabColor returns indexes 0 to 4 in
    	// this same order.
    	tabHost = getTabHost();
    	setupTab(new TextView(this), "Fase Negoc.",R.id.tab1Layout);
       	setupTab(new TextView(this), "Móvil",R.id.tab2Layout);
       	setupTab(new TextView(this), "Fijo",R.id.tab3Layout);
       	setupTab(new TextView(this), "Otros",R.id.tab4Layout);
       	setupTab(new TextView(this), "Campañas",R.id.tab5Layout);
        // The listener fires only when the tab changes, so the direct call after it paints the
        // initially selected tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			 @Override
			 public void onTabChanged(String arg0) {
			  setTabColor(tabHost);
			 }
			});
		setTabColor(tabHost);
		// Both extras are optional; a missing key leaves id or idcliente at 0.
		Bundle b = getIntent().getExtras();
		if(b!=null && b.containsKey("id"))
		{
			id=b.getInt("id");
		}
		if(b!=null && b.containsKey("idcliente"))
		{
			idcliente=b.getInt("idcliente");
		}
		if(id>0)
		{
			editando=GestorOportunidades.getInstance().getOportunidad(id,this);
		}
		// When only "id" is given, the client is still found through the stored opportunity.
		if(idcliente==0 && editando!=null)
		{
			idcliente=editando.getIdCliente();
		}
		// Everything up to the campaign list is built only when a client is known; otherwise the
		// else branch shows an error toast and finishes.
		if(idcliente!=0)
		{
			// Every count field gets the same treatment: "0" for a new opportunity or the stored
			// value when editing, then the edit-text background and black text.
			TextView tv=(TextView)findViewById(R.id.voz);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getVoz());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			
			tv=(TextView)findViewById(R.id.iew);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getIew());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			
			tv=(TextView)findViewById(R.id.m2m);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getM2m());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.altas);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getAltas());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			
			tv=(TextView)findViewById(R.id.portas);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getPortas());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			
			tv=(TextView)findViewById(R.id.mfo);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getMfo());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.mcv);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getMcv());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.mifijo);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getMiFijo());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.smartsim);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getSmartSim());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.cyn);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getCyn());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.care);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getCare());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.iphone);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getIphone());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.tpvoz);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getTpVoz());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.tpdatos);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getTpDatos());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.apps);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getApps());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.vap);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getVap());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);

			tv=(TextView)findViewById(R.id.tablets);
			if(editando==null)
			{
				tv.setText("0");
			}
			else
			{
				tv.setText(""+editando.getTablets());
			}
			tv.setBackgroundResource(R.layout.edittext);
			tv.setTextColor(Color.BLACK);
			
			TextView tvComentario=(TextView)findViewById(R.id.comentario);
			tvComentario.setBackgroundResource(R.layout.edittext);
			tvComentario.setTextColor(Color.BLACK);
			if(editando!=null)
			{
				tvComentario.setText(editando.getComentario());
			}
			
			// The penalty shown here comes from the client record, not from the opportunity, and
			// onClick sends whatever value is in the field at save time.
			TextView tvPenalizacion=(TextView)findViewById(R.id.penalizacion);
			tvPenalizacion.setBackgroundResource(R.layout.edittext);
			tvPenalizacion.setTextColor(Color.BLACK);
			tvPenalizacion.setText(""+GestorClientes.getInstance().getCliente(this, idcliente).getPenalizacion());

			// The blank entry at index 0 lets the user choose no month, so month n sits at index
			// n, e.g. MARZO at 3.
			ArrayList<String> meses = new ArrayList<>();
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
			ArrayAdapter adapterm = new ArrayAdapter<String>(this,R.layout.spinner_view,meses);
			Spinner smeses = (Spinner)findViewById(R.id.mescierre);
			smeses.setAdapter(adapterm);
			// The stored month is matched trimmed and ignoring case, so a stored "Marzo" selects
			// index 3. A selection is applied only for a match above 0, so no match or a blank
			// value leaves position 0.
			int seleccionado=-1;
			int i=0;
			if(editando!=null && editando.getMesPrevistoCierre()!=null)
			{
				for(i=0;i<meses.size();i++)
				{
					if(meses.get(i).trim().toLowerCase().equals(editando.getMesPrevistoCierre().trim().toLowerCase()))
					{
						seleccionado=i;					
					}

				}
			}
			if(seleccionado>0)
			{
				smeses.setSelection(seleccionado);
			}
			
			// Entries with key 5 are left out. i advances only for kept entries, so it equals the
			// spinner position of the entry being compared.
			estadoArray = new ArrayList<String>();
			Iterator entries = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				// El estado 5 no se ofrece en la lista
				if((Integer)mapEntry.getKey()!=5)
				{
					estadoArray.add((String)mapEntry.getValue());
				}
				if(editando!=null && editando.getIdEstadoOportunidad()==(Integer)mapEntry.getKey())
				{
					seleccionado=i;
				}
				if((Integer)mapEntry.getKey()!=5) i++;
			}
			ArrayAdapter adaptere = new ArrayAdapter<String>(this,R.layout.spinner_view,estadoArray);
			Spinner estadoop = (Spinner)findViewById(R.id.estadoop);
			estadoop.setAdapter(adaptere);
			// Position 0 is already the spinner default, so only matches above it need an explicit
			// selection.
			if(seleccionado>0)
			{
				estadoop.setSelection(seleccionado);
			}
			// Each state change reshapes the form through actualizaLayout, which shows or hides
			// rows and narrows the probability choices to those allowed for that state.
			estadoop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			    @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			    {
			    	actualizaLayout();
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) 
			    {
			    }
			   });
			// Called directly so the rows fit the preselected state before any selection callback
			// arrives. At this point the probability spinner has no adapter yet, so no earlier
			// selection is carried over.
			actualizaLayout();

			// Sub-state positions follow the map order one to one, since no key is skipped here.
			subestadoArray = new ArrayList<String>();
			entries = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				subestadoArray.add((String)mapEntry.getValue());
				if(editando!=null && editando.getIdSubestadoOportunidad()==(Integer)mapEntry.getKey())
				{
					seleccionado=i;
				}
				i++;
			}
			
			ArrayAdapter adapteres = new ArrayAdapter<String>(this,R.layout.spinner_view,subestadoArray);
			Spinner sestadoop = (Spinner)findViewById(R.id.subestado);
			sestadoop.setAdapter(adapteres);
			if(seleccionado>0)
			{
				sestadoop.setSelection(seleccionado);
			}

			// Every probability is listed with a " %" suffix; actualizaLayout2 and onClick get the
			// key back by rebuilding the same text from the map.
			ArrayList<String> prob = new ArrayList<>();
			
			Iterator entriesp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (entriesp.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entriesp.next();
				prob.add(((String)mapEntry.getValue())+" %");
				if(editando!=null && editando.getIdProbabilidadOportunidad()==(Integer)mapEntry.getKey())
				{
					seleccionado=i;
				}
				
				i++;
			}
			ArrayAdapter adapterp = new ArrayAdapter<String>(this,R.layout.spinner_view,prob);
			Spinner sprob = (Spinner)findViewById(R.id.probabilidad);
			// This full list, with the stored probability selected, replaces the narrowed one set
			// at 438. When the state spinner later reports a selection, actualizaLayout narrows
			// the list again and keeps this text selected if the narrowed list still contains it.
			sprob.setAdapter(adapterp);
			if(seleccionado>0)
			{
				sprob.setSelection(seleccionado);
			}
			// Each probability change lets actualizaLayout2 show or hide the sub-state row.
			sprob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			    @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			    {
			    	actualizaLayout2();
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) 
			    {
			    }
			   });
			actualizaLayout2();
			
			ArrayList<String> partners = new ArrayList<>();
			entriesp = GestorUsuario.getInstance().Partner.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (entriesp.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entriesp.next();
				partners.add(((String)mapEntry.getValue()));
				if(editando!=null && editando.getIdPartner()==(Integer)mapEntry.getKey())
				{
					seleccionado=i;
				}
				
				i++;
			}
			ArrayAdapter adapterpa = new ArrayAdapter<String>(this,R.layout.spinner_view,partners);
			Spinner spar = (Spinner)findViewById(R.id.partner);
			spar.setAdapter(adapterpa);
			if(seleccionado>0)
			{
				spar.setSelection(seleccionado);
			}

			// Donor operator list; onClick maps the selected text back to its key and defaults to
			// 0 when nothing matches.
			ArrayList<String> entradas = new ArrayList<>();
			Iterator entries2 = GestorUsuario.getInstance().OpDonante.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (entries2.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries2.next();
				entradas.add((String)mapEntry.getValue());
				if(editando!=null && editando.getIdOperadorMovil()==(Integer)mapEntry.getKey())
				{
					seleccionado=i;
				}
				
				i++;
			}
			ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.spinner_view,entradas);
			Spinner opdonanteadsl = (Spinner)findViewById(R.id.opdonante);
			opdonanteadsl.setAdapter(adapter);
			if(seleccionado>0)
			{
				opdonanteadsl.setSelection(seleccionado);
			}

			// Loss reasons. State 3 refuses to save unless the key matched here is above 0.
			ArrayList<String> aperdidas = new ArrayList<>();
			Iterator entries3 = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			i=0;
			seleccionado=-1;
			while (entries3.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries3.next();
				aperdidas.add((String)mapEntry.getValue());
				if(editando!=null && editando.getIdMotivoPerdida()==(Integer)mapEntry.getKey())
				{
					seleccionado=i;
				}

				i++;
			}
			ArrayAdapter adapterper = new ArrayAdapter<String>(this,R.layout.spinner_view,aperdidas);
			Spinner motivosper = (Spinner)findViewById(R.id.motivoperdida);
			motivosper.setAdapter(adapterper);
			if(seleccionado>0)
			{
				motivosper.setSelection(seleccionado);
			}

			if(editando!=null)
			{
				// Stored dates are yyyy-mm-dd, so splitting on '-' and reversing the parts gives
				// the dd/mm/yyyy text that onCreateDialog and the save path later split on '/'.
				// Values of 5 characters or fewer count as absent and leave the field empty.
				if(editando.getFechaPrimeraVisita()!=null && editando.getFechaPrimeraVisita().length()>5)
				{
					String [] partes = editando.getFechaPrimeraVisita().split("-");
					TextView tv1=(TextView)findViewById(R.id.fechavisita);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaOferta()!=null && editando.getFechaOferta().length()>5)
				{
					String [] partes = editando.getFechaOferta().split("-");
					TextView tv1=(TextView)findViewById(R.id.fechaoferta);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaPerdida()!=null && editando.getFechaPerdida().length()>5)
				{
					String [] partes = editando.getFechaPerdida().split("-");
					TextView tv1=(TextView)findViewById(R.id.fechaperdida);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				
				if(editando.getFechaPFirma()!=null && editando.getFechaPFirma().length()>5)
				{
					String [] partes = editando.getFechaPFirma().split("-");
					TextView tv1=(TextView)findViewById(R.id.fechapfirma);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				if(editando.getFechaFirma()!=null && editando.getFechaFirma().length()>5)
				{
					String [] partes = editando.getFechaFirma().split("-");
					TextView tv1=(TextView)findViewById(R.id.fechafirma);
					tv1.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			}
			
		// Coverage is preselected from the client: getFibra_orange() above 0 gives position 3, a
		// getFibra_neba() of "si" or "1" gives 4, and getUll() above 0 gives 1; anything else
		// gives 0. Any exception is swallowed and leaves the spinner at its default.
		if(idcliente>0)
		{
		  	try{
				Spinner scoberturafijo = (Spinner)findViewById(R.id.coberturafijo);
				GestorClientes gc = GestorClientes.getInstance();
				Cliente c=gc.getCliente(context, idcliente);
				if(c.getFibra_orange()>0)
				{
					scoberturafijo.setSelection(3);
				}
				else
				{
					if(c.getFibra_neba().toLowerCase().equals("si") || c.getFibra_neba().toLowerCase().equals("1"))
					{
						scoberturafijo.setSelection(4);
					}
					else	
					{
						if(c.getUll()>0)
						{
							scoberturafijo.setSelection(1);
						}
						else
						{
							scoberturafijo.setSelection(0);
						}
					}
				}
			}catch(Exception e){}
		}
		// The client's fechafinpermanencia_movil value goes through the same yyyy-mm-dd to
		// dd/mm/yyyy conversion. On save, GuardarOferta writes the edited field back to this
		// client.
		if(GestorClientes.getInstance().getCliente(this, idcliente).getFechafinpermanencia_movil()!=null
				&& GestorClientes.getInstance().getCliente(this, idcliente).getFechafinpermanencia_movil().length()>5)
		{
			String [] partes= GestorClientes.getInstance().getCliente(this, idcliente).getFechafinpermanencia_movil().split("-");
			TextView tvFinPerm=(TextView)findViewById(R.id.fechafinpermanencia);
			tvFinPerm.setText(partes[2]+"/"+partes[1]+"/"+partes[0]);
		}
		// Each date button opens the picker for its own field through showDialog; the constant
		// selects the case in onCreateDialog.
		Button btnPerdida = (Button)findViewById(R.id.botonperdida);
		btnPerdida.setBackgroundResource(R.drawable.click_button);
		btnPerdida.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(PERDIDA);
			}
		});

		Button btnPFirma = (Button)findViewById(R.id.botonpfirma);
		btnPFirma.setBackgroundResource(R.drawable.click_button);
		btnPFirma.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(PFIRMA);
			}
		});
		
		Button btnFirma = (Button)findViewById(R.id.botonfirma);
		btnFirma.setBackgroundResource(R.drawable.click_button);
		btnFirma.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(FIRMA);
			}
		});
		
		Button btnOferta = (Button)findViewById(R.id.botonoferta);
		btnOferta.setBackgroundResource(R.drawable.click_button);
		btnOferta.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(OFERTA);
			}
		});
		
		Button btnVisita = (Button)findViewById(R.id.botonvisita);
		btnVisita.setBackgroundResource(R.drawable.click_button);
		btnVisita.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(VISITA);
			}
		});
		
		Button btnFinPerm = (Button)findViewById(R.id.botonfinpermanencia);
		btnFinPerm.setBackgroundResource(R.drawable.click_button);
		btnFinPerm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(FINPERM);
			}
		});
		
		// Each tab has its own cancel button, and all of them close the activity without saving.
		Button btnCancelar1 = (Button)findViewById(R.id.botonCancelar1);
		btnCancelar1.setBackgroundResource(R.drawable.click_button);
		btnCancelar1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		Button btnCancelar2 = (Button)findViewById(R.id.botonCancelar2);
		btnCancelar2.setBackgroundResource(R.drawable.click_button);
		btnCancelar2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		Button btnCancelar3 = (Button)findViewById(R.id.botonCancelar3);
		btnCancelar3.setBackgroundResource(R.drawable.click_button);
		btnCancelar3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		Button btnCancelar4 = (Button)findViewById(R.id.botonCancelar4);
		btnCancelar4.setBackgroundResource(R.drawable.click_button);
		btnCancelar4.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		Button btnCancelar5 = (Button)findViewById(R.id.botonCancelar5);
		btnCancelar5.setBackgroundResource(R.drawable.click_button);
		btnCancelar5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});
		// Each tab has its own save button. All of them route to onClick, which reads the whole
		// form whichever tab is open.
		Button btnGuardar1 = (Button)findViewById(R.id.botonguardar1);
		btnGuardar1.setBackgroundResource(R.drawable.click_button);
		btnGuardar1.setOnClickListener(this);

		Button btnGuardar2 = (Button)findViewById(R.id.botonguardar2);
		btnGuardar2.setBackgroundResource(R.drawable.click_button);
		btnGuardar2.setOnClickListener(this);

		Button btnGuardar3 = (Button)findViewById(R.id.botonguardar3);
		btnGuardar3.setBackgroundResource(R.drawable.click_button);
		btnGuardar3.setOnClickListener(this);

		Button btnGuardar4 = (Button)findViewById(R.id.botonguardar4);
		btnGuardar4.setBackgroundResource(R.drawable.click_button);
		btnGuardar4.setOnClickListener(this);

		Button btnGuardar5 = (Button)findViewById(R.id.botonguardar5);
		btnGuardar5.setBackgroundResource(R.drawable.click_button);
		btnGuardar5.setOnClickListener(this);
		
		// One checkbox per campaign, tagged with its Campanya so onClick can read the type and
		// server id back without another lookup.
		GestorCampanyas gca = GestorCampanyas.getInstance();
		ArrayList<Campanya> ac = gca.getCampanyas(this);
		LinearLayout zona=(LinearLayout)findViewById(R.id.zonacampanyas);
		for(i=0;i<ac.size();i++)
		{
			Campanya c = ac.get(i);
			CheckBox ctemp = new CheckBox(this);
			ctemp.setTag(c);
			ctemp.setText("["+c.getTipo()+"] "+c.getNombre());
			// Pre-ticked when the stored opportunity already belongs to this campaign of this
			// type.
			if(editando!=null && GestorCampanyas.getInstance().estaEnCampanya(this, editando.getIdServidor(), c.getId_servidor(),c.getTipo()))
			{
				ctemp.setChecked(true);
			}
			// Campaigns with getEstatica() above 0 cannot be toggled, and DHO campaigns with none
			// of products 1, 2, 3, 4 or 7 are disabled too. Disabled boxes are still recorded on
			// save with their current state.
			if(c.getEstatica()>0)
			{
				ctemp.setEnabled(false);
			}
			if(c.getTipo().equals("DHO") && !(c.tieneProducto(1) || c.tieneProducto(2) || c.tieneProducto(3) || c.tieneProducto(4) || c.tieneProducto(7)))
			{
				ctemp.setEnabled(false);
			}
			zona.addView(ctemp);
		}

		}
		else
		{
			// With no client, no form is built, so the activity shows an error and closes.
			new ToastMessage(this, layoutToast, "Debe indicar al menos un cliente").toastErrorLong().show();
	 		finish();
		}

    }
	/**
	 * Paints every tab with one background and then the current tab with another, so only the
	 * selected tab stands out. It runs at start and on each tab change.
	 */
	public void setTabColor(TabHost tabhost) 
	{
	  for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) 
	  {
	   tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xff848484)); 
	  }
	  tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xfffbae10)); 
	}
	
	/**
	 * Builds the date picker for a dialog id. showDialog caches created dialogs, so this runs once
	 * per id; later openings reuse that picker and its last state instead of rereading the field.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) 
	{
		// Today is the default start date; a non-empty field overrides it.
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		
		String [] partes;
	    DatePickerDialog dialog=null;
	    switch (id) 
	    {
	    case PERDIDA:
	    	TextView tvPerdida=(TextView)findViewById(R.id.fechaperdida);
			if(tvPerdida.getText().length()>0)
			{
				// Field text is d/m/yyyy. The month is lowered by 1 because DatePickerDialog
				// months start at 0, e.g. "7/5/yyyy" gives day 7 and month index 4. Text not in
				// this shape makes parseInt or the indexing throw.
				partes = tvPerdida.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
	      dialog = new DatePickerDialog(this, datePickerListenerPerdida, mYear, mMonth, mDay);
	      break;
	    case PFIRMA:
	    	TextView tvPFirma=(TextView)findViewById(R.id.fechapfirma);
			if(tvPFirma.getText().length()>0)
			{
				partes = tvPFirma.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
	      dialog = new DatePickerDialog(this, datePickerListenerPFirma, mYear, mMonth, mDay);
	      break;
	    case FIRMA:
	    	TextView tvFirma=(TextView)findViewById(R.id.fechafirma);
			if(tvFirma.getText().length()>0)
			{
				partes = tvFirma.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
	      dialog = new DatePickerDialog(this, datePickerListenerFirma, mYear, mMonth, mDay);
	      break;
	    case OFERTA:
	    	TextView tvOferta=(TextView)findViewById(R.id.fechaoferta);
			if(tvOferta.getText().length()>0)
			{
				partes = tvOferta.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
	      dialog = new DatePickerDialog(this, datePickerListenerOferta, mYear, mMonth, mDay);
	      break;
	    case VISITA:
	    	TextView tvVisita=(TextView)findViewById(R.id.fechavisita);
			if(tvVisita.getText().length()>0)
			{
				partes = tvVisita.getText().toString().split("/");
				mYear=Integer.parseInt(partes[2]);
				mMonth=Integer.parseInt(partes[1])-1;
				mDay=Integer.parseInt(partes[0]);
			}
	      dialog = new DatePickerDialog(this, datePickerListenerVisita, mYear, mMonth, mDay);
	      break;
	    	case FINPERM:
	    		TextView tvFinPerm=(TextView)findViewById(R.id.fechafinpermanencia);
	    		if(tvFinPerm.getText().length()>0)
	    		{
	    			partes = tvFinPerm.getText().toString().split("/");
	    			mYear=Integer.parseInt(partes[2]);
	    			mMonth=Integer.parseInt(partes[1])-1;
	    			mDay=Integer.parseInt(partes[0]);
	    		}
	    		dialog = new DatePickerDialog(this, datePickerListenerFinPerm, mYear, mMonth, mDay);
	    		break;
	    }
	    return dialog;
	  }
	    
	/**
	 * Writes the picked date into the loss field as d/m/yyyy without zero padding, e.g. month
	 * index 4 and day 7 become "7/5/yyyy", the shape onCreateDialog and onClick expect.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPerdida = new DatePickerDialog.OnDateSetListener() 
	{
	  // when dialog box is closed, below method will be called.
	  public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
	  {
		  
		  TextView tvPerdida=(TextView)findViewById(R.id.fechaperdida);
		  tvPerdida.setText(""+selectedDay+"/"+(selectedMonth + 1)+"/"+selectedYear);
	  }
	};
	/**
	 * Same d/m/yyyy write-back for the planned signing date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPFirma = new DatePickerDialog.OnDateSetListener() 
	{
	  // when dialog box is closed, below method will be called.
	  public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
	  {
		  TextView tvPFirma=(TextView)findViewById(R.id.fechapfirma);
		  tvPFirma.setText(""+selectedDay+"/"+(selectedMonth + 1)+"/"+selectedYear);
	  }
	};
	/**
	 * Same d/m/yyyy write-back for the signing date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerFirma = new DatePickerDialog.OnDateSetListener() 
	{
	  // when dialog box is closed, below method will be called.
	  public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
	  {
		  TextView tvFirma=(TextView)findViewById(R.id.fechafirma);
		  tvFirma.setText(""+selectedDay+"/"+(selectedMonth + 1)+"/"+selectedYear);
	  }
	};
	/**
	 * Same d/m/yyyy write-back for the offer date field, which onClick later compares against
	 * today.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerOferta = new DatePickerDialog.OnDateSetListener() 
	{
	  // when dialog box is closed, below method will be called.
	  public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
	  {
		  TextView tvOferta=(TextView)findViewById(R.id.fechaoferta);
		  tvOferta.setText(""+selectedDay+"/"+(selectedMonth + 1)+"/"+selectedYear);
	  }
	};
	/**
	 * Same d/m/yyyy write-back for the visit date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerVisita = new DatePickerDialog.OnDateSetListener() 
	{
	  // when dialog box is closed, below method will be called.
	  public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
	  {
		  TextView tvVisita=(TextView)findViewById(R.id.fechavisita);
		  tvVisita.setText(""+selectedDay+"/"+(selectedMonth + 1)+"/"+selectedYear);
	  }
	};
	/**
	 * Same d/m/yyyy write-back for the end date field, which GuardarOferta converts and stores on
	 * the client row.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerFinPerm = new DatePickerDialog.OnDateSetListener() 
	{

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
		{

			TextView tvFinPerm=(TextView)findViewById(R.id.fechafinpermanencia);
			tvFinPerm.setText(""+selectedDay+"/"+(selectedMonth + 1)+"/"+selectedYear);
		}
	};
	
	/**
	 * Finds the probability key from the selected text and shows the sub-state row only for keys 3
	 * and 4. With no match, probabilidad stays -1 and the row keeps its current visibility.
	 */
	private void actualizaLayout2()
	{
		Spinner sprob = (Spinner)findViewById(R.id.probabilidad);
		Iterator entries = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
		probabilidad=-1;
		while (entries.hasNext()) 
		{
			Map.Entry mapEntry = (Map.Entry) entries.next();
			if(sprob.getSelectedItem().equals(((String)mapEntry.getValue())+" %"))
			{
				probabilidad=(Integer)mapEntry.getKey();
			}
		}
		if(probabilidad>0)
		{
			switch(probabilidad)
			{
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
	 * Shows the rows that fit the selected state and swaps the probability list for that state's
	 * subset: states 1 and 6 get key 2, state 2 gets keys 3 and 4, state 3 gets key 1, and state 4
	 * gets key 5. Any other state changes nothing.
	 */
	private void actualizaLayout()
	{
		// Read before the adapter is swapped so the same probability text can be selected again
		// afterwards. It is null on the first call from onCreate, when no adapter is set yet.
		Object probabilidadAntes = ((Spinner) findViewById(R.id.probabilidad)).getSelectedItem();
		Spinner estadoop = (Spinner)findViewById(R.id.estadoop);
		Iterator entries = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
		int estadooportunidad=-1;
		while (entries.hasNext()) 
		{
			Map.Entry mapEntry = (Map.Entry) entries.next();
			if(estadoop.getSelectedItem().equals((String)mapEntry.getValue()))
			{
				estadooportunidad=(Integer)mapEntry.getKey();
			}
		}
		if(estadooportunidad>0)
		{
			
			switch(estadooportunidad)
			{
				case 6:
				case 1:
					View sproba=findViewById(R.id.rowprobabilidad);
					sproba.setVisibility(View.VISIBLE);
					View rsub=findViewById(R.id.rowsubestado);
					rsub.setVisibility(View.VISIBLE);
					View visita=findViewById(R.id.rowfechavisita);
					visita.setVisibility(View.VISIBLE);
					View pfirma=findViewById(R.id.rowfechapfirma);
					pfirma.setVisibility(View.VISIBLE);
					View firma=findViewById(R.id.rowfechafirma);
					firma.setVisibility(View.GONE);
					View oferta=findViewById(R.id.rowfechaoferta);
					oferta.setVisibility(View.GONE);
					View perdida=findViewById(R.id.rowfechaperdida);
					perdida.setVisibility(View.GONE);
					View mperdida=findViewById(R.id.rowmotivoperdida);
					mperdida.setVisibility(View.GONE);
					
					// Only probability key 2 is offered; keys are compared by their text form.
					ArrayList<String> prob = new ArrayList<>();
					Iterator entriesp = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (entriesp.hasNext()) 
					{
						Map.Entry mapEntry = (Map.Entry) entriesp.next();
						if(mapEntry.getKey().toString().equals("2"))
						{
							prob.add(mapEntry.getValue().toString()+" %");
						}
					}
					ArrayAdapter adapterp = new ArrayAdapter<String>(this,R.layout.spinner_view,prob);
					Spinner sprob = (Spinner)findViewById(R.id.probabilidad);
					sprob.setAdapter(adapterp);

					break;
				// Offer, visit and planned signing rows are shown, while signing and loss are
				// hidden. Probability is narrowed to keys 3 and 4, and both of them keep the
				// sub-state row visible through actualizaLayout2.
				case 2:
					View sproba2=findViewById(R.id.rowprobabilidad);
					sproba2.setVisibility(View.VISIBLE);
					View subestado=findViewById(R.id.rowsubestado);
					subestado.setVisibility(View.VISIBLE);
					oferta=findViewById(R.id.rowfechaoferta);
					oferta.setVisibility(View.VISIBLE);
					
					View pfirma2=findViewById(R.id.rowfechapfirma);
					pfirma2.setVisibility(View.VISIBLE);
					
					View mperdida3=findViewById(R.id.rowmotivoperdida);
					mperdida3.setVisibility(View.GONE);
					firma=findViewById(R.id.rowfechafirma);
					firma.setVisibility(View.GONE);
					visita=findViewById(R.id.rowfechavisita);
					visita.setVisibility(View.VISIBLE);
					perdida=findViewById(R.id.rowfechaperdida);
					perdida.setVisibility(View.GONE);
					
					ArrayList<String> prob2 = new ArrayList<>();
					Iterator entriesp2 = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (entriesp2.hasNext()) 
					{
						Map.Entry mapEntry = (Map.Entry) entriesp2.next();
						if(mapEntry.getKey().toString().equals("3") || mapEntry.getKey().toString().equals("4"))
						{
							prob2.add(mapEntry.getValue().toString()+" %");
						}
					}
					ArrayAdapter adapterp2 = new ArrayAdapter<String>(this,R.layout.spinner_view,prob2);
					Spinner sprob2 = (Spinner)findViewById(R.id.probabilidad);
					sprob2.setAdapter(adapterp2);

					break;
				// Loss date, reason, offer and visit rows are shown; probability and sub-state are
				// hidden. The hidden list still holds key 1, so onClick still finds a probability
				// to send.
				case 3:
					View mperdida2=findViewById(R.id.rowmotivoperdida);
					mperdida2.setVisibility(View.VISIBLE);
					View perdidas=findViewById(R.id.rowfechaperdida);
					perdidas.setVisibility(View.VISIBLE);
					View sproba3=findViewById(R.id.rowprobabilidad);
					sproba3.setVisibility(View.GONE);
					View subestado2=findViewById(R.id.rowsubestado);
					subestado2.setVisibility(View.GONE);
					oferta=findViewById(R.id.rowfechaoferta);
					oferta.setVisibility(View.VISIBLE);
					visita=findViewById(R.id.rowfechavisita);
					visita.setVisibility(View.VISIBLE);
					firma=findViewById(R.id.rowfechafirma);
					firma.setVisibility(View.GONE);
					pfirma=findViewById(R.id.rowfechapfirma);
					pfirma.setVisibility(View.GONE);

					ArrayList<String> prob3 = new ArrayList<>();
					Iterator entriesp3 = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (entriesp3.hasNext()) 
					{
						Map.Entry mapEntry = (Map.Entry) entriesp3.next();
						if(mapEntry.getKey().toString().equals("1"))
						{
							prob3.add(mapEntry.getValue().toString()+" %");
						}
					}
					ArrayAdapter adapterp3 = new ArrayAdapter<String>(this,R.layout.spinner_view,prob3);
					Spinner sprob3 = (Spinner)findViewById(R.id.probabilidad);
					sprob3.setAdapter(adapterp3);
					break;
				// Signing, offer and visit rows are shown and the rest hidden; only key 5 is
				// listed, in a hidden row.
				case 4:
					View firma2=findViewById(R.id.rowfechafirma);
					firma2.setVisibility(View.VISIBLE);
					oferta=findViewById(R.id.rowfechaoferta);
					oferta.setVisibility(View.VISIBLE);
					visita=findViewById(R.id.rowfechavisita);
					visita.setVisibility(View.VISIBLE);
					perdida=findViewById(R.id.rowfechaperdida);
					perdida.setVisibility(View.GONE);
					mperdida=findViewById(R.id.rowmotivoperdida);
					mperdida.setVisibility(View.GONE);
					sproba=findViewById(R.id.rowprobabilidad);
					sproba.setVisibility(View.GONE);
					rsub=findViewById(R.id.rowsubestado);
					rsub.setVisibility(View.GONE);
					pfirma=findViewById(R.id.rowfechapfirma);
					pfirma.setVisibility(View.GONE);

					ArrayList<String> prob4 = new ArrayList<>();
					Iterator entriesp4 = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
					while (entriesp4.hasNext()) 
					{
						Map.Entry mapEntry = (Map.Entry) entriesp4.next();
						if(mapEntry.getKey().toString().equals("5"))
						{
							prob4.add(mapEntry.getValue().toString()+" %");
						}
					}
					ArrayAdapter adapterp4 = new ArrayAdapter<String>(this,R.layout.spinner_view,prob4);
					Spinner sprob4 = (Spinner)findViewById(R.id.probabilidad);
					sprob4.setAdapter(adapterp4);
					break;	
			}
		}
		// The probability shown before stays selected when the state's list still holds it.
		Spinner sprobActual = (Spinner) findViewById(R.id.probabilidad);
		// getPosition returns -1 when the text is not in the new list, e.g. a key 3 entry after
		// switching to state 3, and then the adapter's first item stays selected.
		int posicionAntes = probabilidadAntes == null ? -1 : ((ArrayAdapter) sprobActual.getAdapter()).getPosition(probabilidadAntes);
		if (posicionAntes >= 0) sprobActual.setSelection(posicionAntes);
	}
	/**
	 * The tag doubles as the tab caption; the content is the id of the tab's pane in the layout.
	 */
	private void setupTab(View view, String tag, int _id) 
	{  
		 View tabview = createTabView(tabHost.getContext(), tag);  
		 TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(_id);  
		 tabHost.addTab(setContent);  
	 }  
	 /**
	  * Inflates the shared tab header layout and sets its caption.
	  */
	 private static View createTabView(final Context context, final String text) 
	 {  
		 View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);  
		 TextView tv = (TextView) view.findViewById(R.id.tabsText);  
		 tv.setText(text);  
		 return view;  
	 }  
	/**
	 * Copies every form value into the fields, checks the state and date rules, fills the campaign
	 * tables and starts GuardarOferta. Any failed rule shows an error toast and returns before
	 * anything is saved.
	 */
	@Override
	public void onClick(View arg0) 
	{
		// The 30 ms vibration confirms the tap even when validation fails afterwards.
		vibrator.vibrate(30);
		if(arg0.getId()==R.id.botonguardar1 ||
				arg0.getId()==R.id.botonguardar2 ||
				arg0.getId()==R.id.botonguardar3 ||
				arg0.getId()==R.id.botonguardar4 ||
				arg0.getId()==R.id.botonguardar5)
		{
			// Keys are found by display text; if two entries share a text, the last one iterated
			// wins.
			estado=-1;
			Spinner estadoop = (Spinner)findViewById(R.id.estadoop);
			Iterator entries = GestorUsuario.getInstance().EstadoOportunidad.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				if(estadoop.getSelectedItem().equals((String)mapEntry.getValue()))
				{
					estado=(Integer)mapEntry.getKey();
				}
			}
			subestado=-1;
			Spinner sestadoop = (Spinner)findViewById(R.id.subestado);
			entries = GestorUsuario.getInstance().SubestadoOportunidad.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				if(sestadoop.getSelectedItem().equals((String)mapEntry.getValue()))
				{
					subestado=(Integer)mapEntry.getKey();
				}
			}
			EditText et=(EditText)findViewById(R.id.comentario);
			comentario=et.getText().toString();
			TextView tv=(TextView)findViewById(R.id.fechafirma);
			fechafirma=tv.getText().toString();
			TextView tv1=(TextView)findViewById(R.id.fechapfirma);
			fechapfirma=tv1.getText().toString();
			TextView tv2=(TextView)findViewById(R.id.fechaperdida);
			fechaperdida=tv2.getText().toString();
			TextView tv3=(TextView)findViewById(R.id.fechaoferta);
			fechaoferta=tv3.getText().toString();
			TextView tv4=(TextView)findViewById(R.id.fechavisita);
			fechavisita=tv4.getText().toString();
			TextView tv5=(TextView)findViewById(R.id.fechafinpermanencia);
			fechafinpermanencia=tv5.getText().toString();
			Log.d("PASO", "FECHA FIN PERMANENCIA = "+fechafinpermanencia);

			motivoperdida=-1;
			Spinner smotivoperdida = (Spinner)findViewById(R.id.motivoperdida);
			entries = GestorUsuario.getInstance().MotivoPerdida.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				if(smotivoperdida.getSelectedItem().equals((String)mapEntry.getValue()))
				{
					motivoperdida=(Integer)mapEntry.getKey();
				}
			}
			// Reset first so values from an earlier attempt never carry into this one.
			altas=0;
			portas=0;
			voz=0;
			iew=0;
			m2m=0;
			mfo=0;
			mcv=0;
			mifijo=0;
			smartsim=0;
			cyn=0;
			care=0;
			iphone=0;
			tpvoz=0;
			tpdatos=0;
			apps=0;
			vap=0;
			tablets=0;
			penalizacion=0;
			EditText et1=(EditText)findViewById(R.id.altas);
			if(et1.getText().length()>0)
			{
				// An unparsable number is swallowed here and the count stays 0.
				try {altas=Integer.parseInt(et1.getText().toString());} catch(Exception e) {}
			}
			EditText et2=(EditText)findViewById(R.id.portas);
			if(et2.getText().length()>0)
			{
				try {portas=Integer.parseInt(et2.getText().toString());} catch(Exception e) {}
			}
			EditText et3=(EditText)findViewById(R.id.voz);
			if(et3.getText().length()>0)
			{
				try {voz=Integer.parseInt(et3.getText().toString());} catch(Exception e) {}
			}
			EditText et4=(EditText)findViewById(R.id.iew);
			if(et4.getText().length()>0)
			{
				try {iew=Integer.parseInt(et4.getText().toString());} catch(Exception e) {}
			}
			EditText et5=(EditText)findViewById(R.id.m2m);
			if(et5.getText().length()>0)
			{
				try {m2m=Integer.parseInt(et5.getText().toString());} catch(Exception e) {}
			}
			EditText et6=(EditText)findViewById(R.id.mcv);
			if(et6.getText().length()>0)
			{
				try {mcv=Integer.parseInt(et6.getText().toString());} catch(Exception e) {}
			}
			EditText et7=(EditText)findViewById(R.id.mfo);
			if(et7.getText().length()>0)
			{
				try {mfo=Integer.parseInt(et7.getText().toString());} catch(Exception e) {}
			}
			EditText et8=(EditText)findViewById(R.id.mifijo);
			if(et8.getText().length()>0)
			{
				try {mifijo=Integer.parseInt(et8.getText().toString());} catch(Exception e) {}
			}
			EditText et9=(EditText)findViewById(R.id.smartsim);
			if(et9.getText().length()>0)
			{
				try {smartsim=Integer.parseInt(et9.getText().toString());} catch(Exception e) {}
			}
			EditText et10=(EditText)findViewById(R.id.cyn);
			if(et10.getText().length()>0)
			{
				try {cyn=Integer.parseInt(et10.getText().toString());} catch(Exception e) {}
			}
			EditText et11=(EditText)findViewById(R.id.care);
			if(et11.getText().length()>0)
			{
				try {care=Integer.parseInt(et11.getText().toString());} catch(Exception e) {}
			}
			EditText et12=(EditText)findViewById(R.id.iphone);
			if(et12.getText().length()>0)
			{
				try {iphone=Integer.parseInt(et12.getText().toString());} catch(Exception e) {}
			}
			EditText et13=(EditText)findViewById(R.id.tpvoz);
			if(et13.getText().length()>0)
			{
				try {tpvoz=Integer.parseInt(et13.getText().toString());} catch(Exception e) {}
			}
			EditText et14=(EditText)findViewById(R.id.tpdatos);
			if(et14.getText().length()>0)
			{
				try {tpdatos=Integer.parseInt(et14.getText().toString());} catch(Exception e) {}
			}
			EditText et15=(EditText)findViewById(R.id.apps);
			if(et15.getText().length()>0)
			{
				try {apps=Integer.parseInt(et15.getText().toString());} catch(Exception e) {}
			}
			EditText et16=(EditText)findViewById(R.id.vap);
			if(et16.getText().length()>0)
			{
				try {vap=Integer.parseInt(et16.getText().toString());} catch(Exception e) {}
			}
			EditText et17=(EditText)findViewById(R.id.tablets);
			if(et17.getText().length()>0)
			{
				try {tablets=Integer.parseInt(et17.getText().toString());} catch(Exception e) {}
			}
			EditText et18=(EditText)findViewById(R.id.penalizacion);
			if(et18.getText().length()>0)
			{
				penalizacion=Float.parseFloat(et18.getText().toString());
			}
			opdonante=0;
			Spinner sopdonante = (Spinner)findViewById(R.id.opdonante);
			entries = GestorUsuario.getInstance().OpDonante.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				if(sopdonante.getSelectedItem().equals((String)mapEntry.getValue()))
				{
					opdonante=(Integer)mapEntry.getKey();
				}
			}
			partner=0;
			Spinner sprtner = (Spinner)findViewById(R.id.partner);
			entries = GestorUsuario.getInstance().Partner.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				if(sprtner.getSelectedItem().equals((String)mapEntry.getValue()))
				{
					partner=(Integer)mapEntry.getKey();
				}
			}
			// If the probability spinner holds no item, calling equals on null throws; the catch
			// swallows it and probabilidad stays -1.
			probabilidad = -1;
			try{
			Spinner sprobabilidad = (Spinner)findViewById(R.id.probabilidad);
			entries = GestorUsuario.getInstance().Probabilidades.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry mapEntry = (Map.Entry) entries.next();
				if(sprobabilidad.getSelectedItem().equals(((String)mapEntry.getValue())+" %"))
				{
					probabilidad=(Integer)mapEntry.getKey();
				}
			}
			}catch(Exception ex){}
			Spinner smes = (Spinner)findViewById(R.id.mescierre);
			mescierre=smes.getSelectedItem().toString();
			
			// A -1 from an unmatched state spinner also stops here.
			if(estado<=0)
			{
				new ToastMessage(this, layoutToast, "Debe indicar al menos un estado").toastErrorLong().show();
				return;
			}
			// Probability key 4 needs a planned signing date.
			if(fechapfirma.length()==0 && probabilidad==4)
			{
				new ToastMessage(this, layoutToast, "Debe indicar la fecha prevista de firma para una probabilidad del 75%").toastErrorLong().show();
				return;
			}
			
			// For states other than 1 and 6, the offer date is checked only when it is new or
			// differs from the stored one, so an older stored offer date passes unchanged.
			if(estado!=1 && estado!=6)
			{
				if(editando==null || editando.getFechaOferta()==null || editando.getFechaOferta().length()==0 
						|| !Utilidades.getFechaMysql(editando.getFechaOferta()).equals(Utilidades.getFecha(fechaoferta)))
				{
					if(fechaoferta.length()==0)
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong().show();
						return;
					}
					if(Utilidades.getFecha(fechaoferta).after(new Date()))
					{
						new ToastMessage(this, layoutToast, "Fecha oferta no puede ser futura").toastErrorLong().show();
						return;
					}		
					// Three days back from now, keeping the time of day. Calendar rolls across
					// month ends, e.g. on day 2 of a month that follows a 28-day month, day -1
					// becomes day 27 of that earlier month.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)-3);
					if(Utilidades.getFecha(fechaoferta).before(cal.getTime()))
					{
						new ToastMessage(this, layoutToast, "Fecha oferta no puede tener mas de 3 dias").toastErrorLong().show();
						return;
					}		
				}
			}
			// Date order rules per state. Equal dates pass, because before() fails only for a
			// strictly earlier date.
			switch(estado)
			{
				case 1:
				case 6:
					if(fechavisita.length()==0)
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita").toastErrorLong().show();
						return;
					}
					break;
				case 2:
					if(fechaoferta.length()==0)
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong().show();
						return;
					}
					// E.g. visit "10/3/yyyy" with offer "8/3/yyyy" fails, because the offer comes
					// before the visit.
					if(fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita)))
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					break;
				// A loss needs its date and reason, and the dates must run visit, then offer, then
				// loss, each no later than the next.
				case 3:
					if(fechaperdida.length()==0)
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la perdida").toastErrorLong().show();
						return;
					}
					if(motivoperdida<=0)
					{
						new ToastMessage(this, layoutToast, "Debe indicar el motivo de la perdida").toastErrorLong().show();
						return;
					}
					if(fechaoferta.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechaoferta)))
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida").toastErrorLong().show();
						return;
					}
					if(fechavisita.length()==0 || Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechavisita)))
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de perdida").toastErrorLong().show();
						return;
					}
					if(fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita)))
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					break;
				// A signing needs the chain visit, offer, signing, e.g. visit day 10, offer day 12
				// and signing day 11 fail at the offer-versus-signing check.
				case 4:
					if(fechafirma.length()==0)
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la firma").toastErrorLong().show();
						return;
					}
					if(fechaoferta.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechaoferta)))
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de firma").toastErrorLong().show();
						return;
					}
					if(fechavisita.length()==0 || Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechavisita)))
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de firma").toastErrorLong().show();
						return;
					}
					if(fechavisita.length()==0 || Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita)))
					{
						new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
						return;
					}
					break;	
			}


			// Only ORANGE, DHO and HCFV campaigns are recorded; a checkbox of any other type ends
			// up in none of the three tables.
			LinearLayout zona=(LinearLayout)findViewById(R.id.zonacampanyas);
			int numhijos = zona.getChildCount();
			corange.clear();
			cdho.clear();
			chcfv.clear();
			for(int i=0;i<numhijos;i++)
			{
				CheckBox ctemp = (CheckBox)zona.getChildAt(i);
				Campanya camp = (Campanya)ctemp.getTag();
				if(camp.getTipo().equals("ORANGE"))
				{
					corange.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
				}
				if(camp.getTipo().equals("DHO"))
				{
					cdho.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
				}
				if(camp.getTipo().equals("HCFV"))
				{
					chcfv.put(new Integer(camp.getId_servidor()), new Boolean(ctemp.isChecked()));
				}
			}
			
			// The position is sent directly, so it depends on the order of the spinner's entries,
			// which onCreate's preselection also uses.
			cobertura_fijo = ((Spinner) findViewById(R.id.coberturafijo)).getSelectedItemPosition();
			// GuardarOferta reads the fields set above on its worker thread, so every one must be
			// set before execute.
			new GuardarOferta().execute();
			
		}

	}
	
	/**
	 * Saves the opportunity off the UI thread. The result array holds "ok" and a message in slots
	 * 0 and 1 on success, or only an error text in slot 0.
	 */
	public class GuardarOferta extends AsyncTask<String, Float, String[]> 
	{
		  /**
		   * The non-cancelable dialog blocks further taps, a second save included, until
		   * onPostExecute dismisses it.
		   */
		  protected void onPreExecute(){
		   dialog = new ProgressDialog(OpFijoMovil.this);
		   dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		   dialog.setMessage("Guardando oportunidad...");
		   dialog.setCancelable(false);
		   dialog.setMax(100);
		   dialog.setProgress(0);
		   dialog.show();
		  }
		  protected String[] doInBackground(String... params) 
		  {
			  String respuestas[] = new String[2];
			  // Without a connection nothing is saved and only the network error text is returned.
			  if(GestorUsuario.getInstance().isOnline(context))
			  {
				  if(GestorOportunidades.getInstance().salvaFijoMovil(context,id,idcliente,
					  estado,subestado,comentario,
					  probabilidad,
					  fechavisita,fechaoferta,fechafirma, 
					  fechapfirma, fechaperdida, motivoperdida,
					  altas,portas,opdonante,voz,iew,m2m,
					  mcv,mfo,mifijo,smartsim,
					  cyn,care,iphone,tpvoz,
					  tpdatos,apps,partner,vap,
					  tablets,penalizacion,fechafinpermanencia,
					  corange,cdho,chcfv, mescierre, cobertura_fijo
				  )==true)
				  {
					  // After a successful remote save, the local client row with the same server
					  // id gets the typed penalty and, when one is given, the end date.
					  ContentValues contentValues = new ContentValues();
					  contentValues.put("importe_penalizacion", penalizacion);
					  if(fechafinpermanencia!=null && fechafinpermanencia.length()>5)
					  {
						// d/m/yyyy becomes yyyy-m-d with no padding added, e.g. "7/5/yyyy" gives
						// "yyyy-5-7".
						String [] partes = fechafinpermanencia.split("/");
						String mYear=partes[2];
						String mMonth=partes[1];
						String mDay=partes[0];
						contentValues.put("fecha_fin_per_movil", mYear+"-"+mMonth+"-"+mDay);
					  }
					  // The client row is matched on idservidor equal to the client id.
					  context.getContentResolver().update(Contract.Cliente.contentUri, contentValues, "idservidor="+idcliente, null);
					  Log.d("nombre", " --> "+GestorClientes.getInstance().getCliente(context, idcliente).getNombre());
					  Log.d("penalizacion", " --> "+GestorClientes.getInstance().getCliente(context, idcliente).getPenalizacion());
					  respuestas[0]="ok";
					  respuestas[1]="Oportunidad guardada correctamente";
				  }
				  else
				  {
					  respuestas[0]="Error salvando oportunidad";
				  }

			  }
			  else
			  {
			   respuestas[0]="Fallo en la conexión de red. Compruebe su conexión";
			  }
		   return respuestas;
		  }
		  protected void onPostExecute(String[] resp){
			  try{
				  // Any failure while dismissing is swallowed so the result is still handled.
				  dialog.dismiss();
			  }catch(Exception e)
			  {
				  
			  }
					// On success the activity closes; on failure it stays open with the form
					// intact so the user can save again.
					if(resp[0].equals("ok"))
					{
						new ToastMessage(context, layoutToast, resp[1]).toastOkShort().show();
						finish();
					}
					else
					{
						new ToastMessage(context, layoutToast, resp[0]).toastErrorLong().show();
					}
		  }
	}	
}
