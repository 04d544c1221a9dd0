/*
 * Edits or creates a sales opportunity for a client's ADSL lines on a three-tab screen, then
 * validates the form and saves it in the background. onCreate reads the opportunity and client ids
 * from the intent and loads the existing opportunity through GestorOportunidades. It then fills
 * the text fields, date labels and spinners, whose labels come from lookup maps held by
 * GestorUsuario. Choosing a state or a probability runs actualizaLayout or actualizaLayout2, which
 * show or hide form rows and narrow the probability list. A save button runs onClick, which copies
 * every input into member fields and checks them in a fixed order. Only after that does
 * GuardarOferta read those fields on a worker thread and hand them to salvaAdsl.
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
 * Hosts the form as an old-style TabActivity and also acts as the click listener for the three
 * save buttons. The date and cancel buttons get their own anonymous listeners.
 */
public class OpAdsl extends TabActivity implements OnClickListener {

	/**
	 * Dialog ids passed to showDialog by the date buttons and matched in onCreateDialog. Each id
	 * pairs one date label with one OnDateSetListener that writes back into that label.
	 */
	protected static final int PERDIDA = 0;
	protected static final int FIRMA = 1;
	protected static final int OFERTA = 2;
	protected static final int VISITA = 3;
	protected static final int FINPERMANENCIA = 4;
	protected static final int PFIRMA = 5;

	private TabHost tabHost;
	private Context context;
	private ProgressDialog dialog;
	private View layoutToast;
	/**
	 * Opportunity id from the intent extra "id". It stays 0 when the extra is absent, in which
	 * case onCreate loads nothing, and the value is passed unchanged to salvaAdsl.
	 */
	private int id = 0;
	private Vibrator vibrator;
	/**
	 * Opportunity loaded for editing, or null when creating. Every prefill step and selection loop
	 * in onCreate tests it before reading from it.
	 */
	private Oportunidad editando = null;
	/**
	 * Client id from the intent, or taken from the loaded opportunity when the extra is missing.
	 * If it is still 0 after both, onCreate shows an error and closes the screen.
	 */
	private int idcliente = 0;
	/**
	 * Form values that onClick copies from the controls just before GuardarOferta starts.
	 * doInBackground reads them from a worker thread, so every one must be assigned before execute
	 * is called.
	 */
	private int estado;
	private String comentario;
	private int motivoperdida;
	private int adsl;
	private int adsl_ofrecido;
	private int opdonante;
	private float importepenalizacionfijo;
	private int numero90x;
	private int numeroSedes;
	private int numeroSimetricas;
	private float valorAnualizado;
	/**
	 * Position, not a key, of the coverage spinner at save time. This is the same index scheme the
	 * client-based preselection in onCreate writes.
	 */
	private int cobertura_fijo = 0;
	/**
	 * Campaign check states keyed by campaign server id, with one map per campaign type. onClick
	 * clears and refills all three on each save attempt that passes validation.
	 */
	Hashtable<Integer, Boolean> corange = new Hashtable<Integer, Boolean>();
	Hashtable<Integer, Boolean> cdho = new Hashtable<Integer, Boolean>();
	Hashtable<Integer, Boolean> chcfv = new Hashtable<Integer, Boolean>();
	private int probabilidad;
	private String mescierre;
	private String fechapfirma;
	private String fechaperdida;
	private String fechavisita;
	private String fechafirma;
	private String fechaoferta;
	private String fechafincpfijo;
	private int subestado;

	/**
	 * Builds the three tabs and reads the intent extras. When a client id is known, it fills every
	 * control from the loaded opportunity and the GestorUsuario maps. Without a client id it shows
	 * an error toast and finishes.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this step comes ahead
		// of setContentView and ahead of styling the action bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));

		// Starts a BugSense crash-reporting session bound to this activity.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		LayoutInflater inflater = getLayoutInflater();
		// The toast layout is inflated once here and passed to every ToastMessage this screen
		// shows, including those from GuardarOferta.
		layoutToast = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.lytLayout));
		setContentView(R.layout.opadsl);

		// ESTABLECEMOS LAS VARIABLES GENERALES DE LA ACTIVIDAD
		context = this;
		// Used by onClick for a short vibration on each click routed to this activity.
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// Do for each tab
		tabHost = getTabHost();
		// 1st tab
		// you can create views for the tabs programmatically
		TextView tabTextView1 = new TextView(this);
		// The layout id names a content container inside the opadsl layout. The string serves as
		// both the tab tag and the visible label of its indicator.
		setupTab(tabTextView1, "Fase Negociación", R.id.tab1Layout);

		// 2nd tab
		// you can create views for the tabs programmatically
		TextView tabTextView2 = new TextView(this);
		setupTab(tabTextView2, "ADSL.", R.id.tab2Layout);

		// 3er tab
		// you can create views for the tabs programmatically
		TextView tabTextView3 = new TextView(this);
		setupTab(tabTextView3, "Campañas", R.id.tab3Layout);

		// Colours the initially selected tab, because the change listener below fires only on
		// later switches.
		setTabColor(tabHost);

		// Le cambiamos el color general
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				setTabColor(tabHost); // set the tab color when tab changed
			}
		});

		/* INICIO INFORMACIÓN INICIAL */

		// Recupera el parámetro ID que se le pasa al Activity
		Bundle b = getIntent().getExtras();

		// Both extras are optional. A missing one leaves id or idcliente at 0.
		if (b != null && b.containsKey("id")) {
			id = b.getInt("id");
		}

		if (b != null && b.containsKey("idcliente")) {
			idcliente = b.getInt("idcliente");
		}

		// Si encuentra el parámetro ID cargamos la información de cara a su
		// edición
		if (id > 0) {
			// Only a positive id triggers a load. If the result is null, the rest of onCreate
			// behaves as for a new opportunity.
			editando = GestorOportunidades.getInstance().getOportunidad(id,
					this);
		}

		// Si no se indica idcliente y existe la oportunidad es que han entrado
		// directamente a editar
		if (idcliente == 0 && editando != null) {
			idcliente = editando.getIdCliente();
		}

		// Si existe un ID de cliente se procede a rellenar el frame
		// correspondiente, en otro caso se ha llamado directamente sin
		// información
		if (idcliente != 0) {

			// The ADSL count field shows the stored count, or 0 for a new opportunity. onClick
			// refuses to save until a positive whole number is entered.
			TextView sadsl = (TextView) findViewById(R.id.adsl);

			if (editando == null) {
				sadsl.setText("0");
			} else {
				sadsl.setText(String.valueOf(editando.getAdsl()));
			}

			// TEXTOS
			sadsl.setBackgroundResource(R.layout.edittext);
			sadsl.setTextColor(Color.BLACK);

			TextView com = (TextView) findViewById(R.id.comentario);
			com.setBackgroundResource(R.layout.edittext);
			com.setTextColor(Color.BLACK);
			if (editando != null) {
				com.setText(editando.getComentario());
			}

			TextView importe1 = (TextView) findViewById(R.id.importepenalizacionfijo);
			importe1.setBackgroundResource(R.layout.edittext);
			importe1.setTextColor(Color.BLACK);
			if (editando != null) {
				// Numeric values are concatenated onto an empty string to get their display text.
				// A new opportunity leaves these fields with whatever the layout provides.
				importe1.setText("" + editando.getImportePenalizacionFijo());
			}

			TextView c90x = (TextView) findViewById(R.id.numeros_90x);
			c90x.setBackgroundResource(R.layout.edittext);
			c90x.setTextColor(Color.BLACK);
			if (editando != null) {
				c90x.setText("" + editando.getNumeros90x());
			}

			TextView nsedes = (TextView) findViewById(R.id.numero_sedes_vpn);
			nsedes.setBackgroundResource(R.layout.edittext);
			nsedes.setTextColor(Color.BLACK);
			if (editando != null) {
				nsedes.setText("" + editando.getNumeroSedes());
			}

			TextView nsimetricos = (TextView) findViewById(R.id.numero_simetricos);
			nsimetricos.setBackgroundResource(R.layout.edittext);
			nsimetricos.setTextColor(Color.BLACK);
			if (editando != null) {
				nsimetricos.setText("" + editando.getNumeroSimetricos());
			}

			TextView valoranualizado = (TextView) findViewById(R.id.valor_anualizado);
			valoranualizado.setBackgroundResource(R.layout.edittext);
			valoranualizado.setTextColor(Color.BLACK);
			if (editando != null) {
				valoranualizado.setText("" + editando.getValor_anualizado());
			}

			// MES CIERRE
			ArrayList<String> meses = new ArrayList<String>();

			// Index 0 is a blank entry, so "no closing month" is the default. onClick saves the
			// selected label text itself, which is empty in that case.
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

			ArrayAdapter<String> adapterm = new ArrayAdapter<String>(this,
					R.layout.spinner_view, meses);
			Spinner smeses = (Spinner) findViewById(R.id.mescierre);
			smeses.setAdapter(adapterm);

			int seleccionado = -1;
			if ((editando != null)
					&& (editando.getMesPrevistoCierre() != null)) {
				// Matching ignores case and surrounding spaces, so a stored "marzo " selects MARZO
				// at index 3. The loop does not stop early, so a later equal label would win.
				for (int i = 0; i < meses.size(); i++) {
					if (meses.get(i).trim().toLowerCase()
							.equals(editando.getMesPrevistoCierre().trim().toLowerCase())) {
						seleccionado = i;
					}
				}
			}

			// Index 0 is already the spinner's default position, so only positive positions need
			// setting. A value of -1 means no label matched.
			if (seleccionado > 0)
				smeses.setSelection(seleccionado);

			ArrayList<String> estadoArray = new ArrayList<String>();

			// Spinner labels follow the map's iteration order. ciclo counts positions so the
			// stored state key can be turned into a spinner index.
			Iterator<Entry<Integer, String>> iteratore = GestorUsuario
					.getInstance().EstadoOportunidad.entrySet().iterator();
			int ciclo = 0;
			seleccionado = -1;

			while (iteratore.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratore
						.next();
				estadoArray.add(mapEntry.getValue());

				if ((editando != null)
						&& (editando.getIdEstadoOportunidad() == mapEntry
								.getKey())) {
					seleccionado = ciclo;
				}

				ciclo++;
			}

			ArrayAdapter<String> adaptere = new ArrayAdapter<String>(this,
					R.layout.spinner_view, estadoArray);
			Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
			estadoop.setAdapter(adaptere);
			if (seleccionado > 0) {
				estadoop.setSelection(seleccionado);
			}

			// Android also fires this listener for the initial selection after layout. So
			// actualizaLayout runs again at that point and can replace the full probability list
			// built further down with the filtered one, which keeps the stored probability
			// selected when it holds it.
			estadoop.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					actualizaLayout();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// Runs once before the probability spinner has an adapter. It sets row visibility, but
			// the probability list it may build is replaced by the full list attached further
			// down.
			actualizaLayout();

			ArrayList<String> subestadoArray = new ArrayList<String>();

			// Substates are listed and preselected the same way as states, using the stored
			// substate key.
			iteratore = GestorUsuario.getInstance().SubestadoOportunidad
					.entrySet().iterator();
			ciclo = 0;
			seleccionado = -1;

			while (iteratore.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratore
						.next();
				subestadoArray.add(mapEntry.getValue());

				if ((editando != null)
						&& (editando.getIdSubestadoOportunidad() == mapEntry
								.getKey())) {
					seleccionado = ciclo;
				}

				ciclo++;
			}

			ArrayAdapter<String> adapteres = new ArrayAdapter<String>(this,
					R.layout.spinner_view, subestadoArray);
			Spinner sestadoop = (Spinner) findViewById(R.id.subestado);
			sestadoop.setAdapter(adapteres);
			if (seleccionado > 0) {
				sestadoop.setSelection(seleccionado);
			}

			// PROBABILIDADES
			ArrayList<String> prob = new ArrayList<String>();

			// Probability labels are the map value followed by " %". Every lookup that turns a
			// selected probability label back into a key must append the same suffix, or nothing
			// matches.
			Iterator<Entry<Integer, String>> iteratorp = GestorUsuario
					.getInstance().Probabilidades.entrySet().iterator();
			ciclo = 0;
			seleccionado = -1;

			while (iteratorp.hasNext()) {
				// This loop uses a raw Map.Entry, so the key is cast to Integer before the
				// comparison unboxes it.
				Map.Entry mapEntry = (Map.Entry) iteratorp.next();

				prob.add(mapEntry.getValue().toString() + " %");

				if ((editando != null)
						&& (editando.getIdProbabilidadOportunidad() == (Integer) mapEntry
								.getKey())) {
					seleccionado = ciclo;
				}

				ciclo++;
			}

			ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this,
					R.layout.spinner_view, prob);
			Spinner sprob = (Spinner) findViewById(R.id.probabilidad);
			sprob.setAdapter(adapterp);
			if (seleccionado > 0) {
				sprob.setSelection(seleccionado);
			}

			// Changing the probability only toggles the substate row, through actualizaLayout2.
			// The probability list itself is not rebuilt here.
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

			ArrayList<String> entradas = new ArrayList<String>();
			Iterator<Entry<Integer, String>> iterator = GestorUsuario
					.getInstance().OpDonante.entrySet().iterator();

			ciclo = 0;
			seleccionado = -1;

			// Donor operator labels come from the OpDonante map. The stored fixed-line operator id
			// picks the spinner position.
			while (iterator.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iterator
						.next();
				entradas.add(mapEntry.getValue());

				if ((editando != null)
						&& (editando.getIdOperadorFijo() == mapEntry.getKey())) {
					seleccionado = ciclo;
				}

				ciclo++;
			}

			// For probability keys 3 or 4 this shows the substate row, and for any other matched
			// key it hides it. That can override the substate visibility actualizaLayout set
			// above.
			actualizaLayout2();

			// Creamos el adaptador
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_view, entradas);
			// Montamos el combobox con los datos
			Spinner opdonanteadsl = (Spinner) findViewById(R.id.opdonanteadsl);
			opdonanteadsl.setAdapter(adapter);

			// SI EDITANDO!=NULL TENDREMOS QUE ESTABLECER LA SELECCION
			// CORRESPONDIENTE EN LOS SPINNER
			if (seleccionado > 0) {
				opdonanteadsl.setSelection(seleccionado);
			}

			// Loss reasons are listed and preselected from the MotivoPerdida map in the same way.
			// onClick later turns the selected label back into its key.
			ArrayList<String> aperdidas = new ArrayList<String>();
			Iterator<Entry<Integer, String>> iteratorper = GestorUsuario
					.getInstance().MotivoPerdida.entrySet().iterator();

			ciclo = 0;
			seleccionado = -1;

			while (iteratorper.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratorper
						.next();
				aperdidas.add(mapEntry.getValue());

				if ((editando != null)
						&& (editando.getIdMotivoPerdida() == mapEntry.getKey())) {
					seleccionado = ciclo;
				}

				ciclo++;
			}

			// Creamos el adaptador
			ArrayAdapter<String> adapterper = new ArrayAdapter<String>(this,
					R.layout.spinner_view, aperdidas);
			// Montamos el combobox con los datos
			Spinner motivosper = (Spinner) findViewById(R.id.motivoperdida);
			motivosper.setAdapter(adapterper);

			// SI EDITANDO!=NULL TENDREMOS QUE ESTABLECER LA SELECCION
			// CORRESPONDIENTE EN LOS SPINNER
			if (seleccionado > 0) {
				motivosper.setSelection(seleccionado);
			}

			// Offered ADSL types come from the ADSLOfrecido map. onClick requires a match here
			// whenever the ADSL count is positive.
			ArrayList<String> ofrecido = new ArrayList<String>();

			Iterator<Entry<Integer, String>> iteratorofre = GestorUsuario
					.getInstance().ADSLOfrecido.entrySet().iterator();

			ciclo = 0;
			seleccionado = -1;

			while (iteratorofre.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iteratorofre
						.next();
				ofrecido.add(mapEntry.getValue());

				if ((editando != null)
						&& (editando.getIdAdslOfrecido() == mapEntry.getKey())) {
					seleccionado = ciclo;
				}

				ciclo++;
			}

			ArrayAdapter<String> adapterofre = new ArrayAdapter<String>(this,
					R.layout.spinner_view, ofrecido);
			Spinner adslofer = (Spinner) findViewById(R.id.adslofrecido);
			adslofer.setAdapter(adapterofre);

			if (seleccionado > 0) {
				adslofer.setSelection(seleccionado);
			}

			// FECHAS
			if (editando != null) { // fechaprimera visita
				// Stored dates are split on '-' as year-month-day and shown as day/month/year, the
				// format the date dialogs and onClick expect. Values of five characters or fewer
				// are treated as absent and leave the label unchanged.
				if ((editando.getFechaPrimeraVisita() != null)
						&& (editando.getFechaPrimeraVisita().length() > 5)) {
					String partes[] = editando.getFechaPrimeraVisita().split(
							"-");
					TextView fecha = (TextView) findViewById(R.id.fechavisita);
					fecha.setText(partes[2] + "/" + partes[1] + "/" + partes[0]);
				}

				// fechaoferta
				if ((editando.getFechaOferta() != null)
						&& (editando.getFechaOferta().length() > 5)) {
					String partes[] = editando.getFechaOferta().split("-");
					TextView fecha = (TextView) findViewById(R.id.fechaoferta);
					fecha.setText(partes[2] + "/" + partes[1] + "/" + partes[0]);
				}

				// fecha perdida
				if ((editando.getFechaPerdida() != null)
						&& (editando.getFechaPerdida().length() > 5)) {
					String partes[] = editando.getFechaPerdida().split("-");
					TextView fecha = (TextView) findViewById(R.id.fechaperdida);
					fecha.setText(partes[2] + "/" + partes[1] + "/" + partes[0]);
				}

				// fechafirma
				if ((editando.getFechaFirma() != null)
						&& (editando.getFechaFirma().length() > 5)) {
					String partes[] = editando.getFechaFirma().split("-");
					TextView fecha = (TextView) findViewById(R.id.fechafirma);
					fecha.setText(partes[2] + "/" + partes[1] + "/" + partes[0]);
				}

				// fecha pfirma
				if ((editando.getFechaPFirma() != null)
						&& (editando.getFechaPFirma().length() > 5)) {
					String partes[] = editando.getFechaPFirma().split("-");
					TextView fecha = (TextView) findViewById(R.id.fechapfirma);
					fecha.setText(partes[2] + "/" + partes[1] + "/" + partes[0]);
				}

				// FECHA FIN PERMANENCIA FIJO
				if ((editando.getFechaPenalizacionFijo() != null)
						&& (editando.getFechaPenalizacionFijo().length() > 5)) {
					String partes[] = editando.getFechaPenalizacionFijo().split(
							"-");
					TextView fecha = (TextView) findViewById(R.id.fechafincpfijo);
					fecha.setText(partes[2] + "/" + partes[1] + "/" + partes[0]);
				}

			}

			// Preselects fixed-line coverage from the client record, checking Orange fibre first,
			// then NEBA fibre ("si" or "1"), then ULL. Any exception, such as a missing client,
			// leaves the spinner's default position. A null NEBA flag counts as not set.
			if (idcliente > 0) {
				/* Preseleccionamos la cobertura de fijo segun los datos del cliente */
				try {
					Spinner scoberturafijo = (Spinner) findViewById(R.id.coberturafijo);
					GestorClientes gc = GestorClientes.getInstance();
					Cliente c = gc.getCliente(context, idcliente);

					// Positions 3, 4, 1 and 0 are entries of the coverage spinner defined in the
					// layout. onClick later saves whatever position is selected, so reordering
					// that spinner changes both ends.
					if (c.getFibra_orange() > 0) {
						scoberturafijo
								.setSelection(3);
					} else if (c.getFibra_neba() != null && (c.getFibra_neba().toLowerCase().equals("si")
							|| c.getFibra_neba().toLowerCase().equals("1"))) {
						scoberturafijo
								.setSelection(4);
					} else if (c.getUll() > 0) {
						scoberturafijo
								.setSelection(1);
					} else {
						scoberturafijo.setSelection(0);
					}
				} catch (Exception e) {
					//
				}
			}

			// Each date button opens the dialog whose id matches its label. That dialog's listener
			// writes the chosen date back into the same label.
			Button perdida = (Button) findViewById(R.id.botonperdida);
			perdida.setBackgroundResource(R.drawable.click_button);
			perdida.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showDialog(PERDIDA);
				}
			});

			Button perdida1 = (Button) findViewById(R.id.botonfirma);
			perdida1.setBackgroundResource(R.drawable.click_button);
			perdida1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showDialog(FIRMA);
				}
			});

			Button perdida2 = (Button) findViewById(R.id.botonpfirma);
			perdida2.setBackgroundResource(R.drawable.click_button);
			perdida2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showDialog(PFIRMA);
				}
			});

			Button perdida3 = (Button) findViewById(R.id.botonoferta);
			perdida3.setBackgroundResource(R.drawable.click_button);
			perdida3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showDialog(OFERTA);
				}
			});

			Button perdida4 = (Button) findViewById(R.id.botonvisita);
			perdida4.setBackgroundResource(R.drawable.click_button);
			perdida4.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showDialog(VISITA);
				}
			});

			Button perdida5 = (Button) findViewById(R.id.botonfincpfijo);
			perdida5.setBackgroundResource(R.drawable.click_button);
			perdida5.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showDialog(FINPERMANENCIA);
				}
			});

			// There is one cancel button per tab, and each closes the screen without saving.
			Button perdida6 = (Button) findViewById(R.id.botonCancelar1);
			perdida6.setBackgroundResource(R.drawable.click_button);
			perdida6.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});

			Button perdida7 = (Button) findViewById(R.id.botonCancelar2);
			perdida7.setBackgroundResource(R.drawable.click_button);
			perdida7.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});

			Button perdida8 = (Button) findViewById(R.id.botonCancelar3);
			perdida8.setBackgroundResource(R.drawable.click_button);
			perdida8.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});

			// The three save buttons, one per tab, share this activity as listener. onClick checks
			// the view id to decide whether to run the save.
			Button perdida9 = (Button) findViewById(R.id.botonguardar1);
			perdida9.setBackgroundResource(R.drawable.click_button);
			perdida9.setOnClickListener(this);

			Button perdida10 = (Button) findViewById(R.id.botonguardar2);
			perdida10.setBackgroundResource(R.drawable.click_button);
			perdida10.setOnClickListener(this);

			Button perdida11 = (Button) findViewById(R.id.botonguardar3);
			perdida11.setBackgroundResource(R.drawable.click_button);
			perdida11.setOnClickListener(this);

			GestorCampanyas gca = GestorCampanyas.getInstance();
			ArrayList<Campanya> ac = gca.getCampanyas(this);
			LinearLayout zona = (LinearLayout) findViewById(R.id.zonacampanyas);
			// Receives the opportunity's server id, or 0 when creating. onClick later casts each
			// child of zonacampanyas to a CheckBox tagged with its Campanya, so the zone must hold
			// only such children.
			gca.muestraCampanyas(this, zona, ac, editando == null ? 0 : editando.getIdServidor());

			/* FINAL INFORMACION INICIAL */
		} else {
			// Without a client there is nothing to attach the opportunity to, so the screen
			// reports the error and closes.
			new ToastMessage(this, layoutToast, "Debe indicar al menos un cliente")
					.toastErrorLong().show();
			finish();
		}

	}

	/**
	 * Resets every tab indicator to the unselected colour and then gives the current tab the
	 * selected colour. Resetting all of them is what clears the previous highlight.
	 */
	public void setTabColor(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(new ColorDrawable(0xFF848484)); // unselected
		}
		tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.setBackgroundDrawable(new ColorDrawable(0xFFFBAE10)); // selected
	}

	/**
	 * Builds a date picker for one of the six dialog ids. It starts at today unless the matching
	 * label already holds a day/month/year date. Labels use months 1 to 12 while Calendar and
	 * DatePickerDialog use 0 to 11, so a label month of 3 becomes 2 here. Activity.showDialog
	 * creates each id's dialog once and then reuses it. An unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case PERDIDA:
			TextView fperdida = (TextView) findViewById(R.id.fechaperdida);
			if (fperdida.getText().length() > 0) {
				// Expects exactly three slash-separated numbers in day, month, year order, as
				// written by the listeners below or by onCreate.
				String[] partes = fperdida.getText().toString().split("/");
				mYear = Integer.parseInt(partes[2]);
				mMonth = Integer.parseInt(partes[1]) - 1;
				mDay = Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this, datePickerListenerPerdida,
					mYear, mMonth, mDay);
			break;

		case FIRMA:
			TextView ffirma = (TextView) findViewById(R.id.fechafirma);
			if (ffirma.getText().length() > 0) {
				String[] partes = ffirma.getText().toString().split("/");
				mYear = Integer.parseInt(partes[2]);
				mMonth = Integer.parseInt(partes[1]) - 1;
				mDay = Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this, datePickerListenerFirma, mYear,
					mMonth, mDay);
			break;

		case PFIRMA:
			TextView fpfirma = (TextView) findViewById(R.id.fechapfirma);
			if (fpfirma.getText().length() > 0) {
				String[] partes = fpfirma.getText().toString().split("/");
				mYear = Integer.parseInt(partes[2]);
				mMonth = Integer.parseInt(partes[1]) - 1;
				mDay = Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this, datePickerListenerPFirma,
					mYear, mMonth, mDay);
			break;

		case OFERTA:
			TextView foferta = (TextView) findViewById(R.id.fechaoferta);
			if (foferta.getText().length() > 0) {
				String[] partes = foferta.getText().toString().split("/");
				mYear = Integer.parseInt(partes[2]);
				mMonth = Integer.parseInt(partes[1]) - 1;
				mDay = Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this, datePickerListenerOferta,
					mYear, mMonth, mDay);
			break;

		case VISITA:
			TextView fvisita = (TextView) findViewById(R.id.fechavisita);
			if (fvisita.getText().length() > 0) {
				String[] partes = fvisita.getText().toString().split("/");
				mYear = Integer.parseInt(partes[2]);
				mMonth = Integer.parseInt(partes[1]) - 1;
				mDay = Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this, datePickerListenerVisita,
					mYear, mMonth, mDay);
			break;

		case FINPERMANENCIA:
			TextView ffincpfijo = (TextView) findViewById(R.id.fechafincpfijo);
			if (ffincpfijo.getText().length() > 0) {
				String[] partes = ffincpfijo.getText().toString().split("/");
				mYear = Integer.parseInt(partes[2]);
				mMonth = Integer.parseInt(partes[1]) - 1;
				mDay = Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(this,
					datePickerListenerFinPermanencia, mYear, mMonth, mDay);
			break;

		}
		return dialog;
	}

	/**
	 * Writes the picked date as day/month/year without zero padding. The 0-based month gets 1
	 * added, so picker month 0 is written as 1, and onCreateDialog reverses this.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPerdida = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			TextView fecha = (TextView) findViewById(R.id.fechaperdida);
			fecha.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
		}

	};

	/**
	 * Uses the same formatting as the other listeners, for the planned signing date label that
	 * onClick checks for probability key 4.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerPFirma = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			TextView fecha = (TextView) findViewById(R.id.fechapfirma);
			fecha.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
		}

	};

	private DatePickerDialog.OnDateSetListener datePickerListenerFirma = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			TextView fecha = (TextView) findViewById(R.id.fechafirma);
			fecha.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
		}

	};

	private DatePickerDialog.OnDateSetListener datePickerListenerOferta = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			TextView fecha = (TextView) findViewById(R.id.fechaoferta);
			fecha.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
		}

	};

	private DatePickerDialog.OnDateSetListener datePickerListenerVisita = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			TextView fecha = (TextView) findViewById(R.id.fechavisita);
			fecha.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
		}

	};

	/**
	 * Same formatting again, for the fixed-line end-of-commitment date. onClick stores it without
	 * any checks.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerFinPermanencia = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			TextView fecha = (TextView) findViewById(R.id.fechafincpfijo);
			fecha.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
		}

	};

	/**
	 * Finds the probability key whose label, the value plus " %", equals the selected item. It
	 * shows the substate row for keys 3 and 4 and hides it for other keys. When nothing matches,
	 * the key stays -1 and the row keeps its current visibility.
	 */
	private void actualizaLayout2() {
		Spinner sprob = (Spinner) findViewById(R.id.probabilidad);
		Iterator<Entry<Integer, String>> iterator = GestorUsuario
				.getInstance().Probabilidades.entrySet().iterator();

		// This local hides the field of the same name. The probability that gets saved is assigned
		// only in onClick.
		int probabilidad = -1;
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> mapEntry = iterator
					.next();

			if (sprob.getSelectedItem().equals(mapEntry.getValue() + " %")) {
				probabilidad = mapEntry.getKey();
			}
		}

		if (probabilidad > 0) {
			switch (probabilidad) {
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
	 * Maps the selected state label back to its key, then shows or hides the date, loss-reason,
	 * probability and substate rows for states 1, 2, 3, 4 and 6. It replaces the probability list
	 * with only the keys that state allows: 3 and 4 for state 2, 1 for state 3, 5 for state 4, and
	 * 2 for states 1 and 6. Any other state changes nothing but the final reselection.
	 */
	private void actualizaLayout() {
		// Read before any adapter is swapped so the previous choice can be restored at the end. It
		// is null while the spinner has no adapter.
		Object probabilidadAntes = ((Spinner) findViewById(R.id.probabilidad)).getSelectedItem();
		Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
		Iterator<Entry<Integer, String>> iterator = GestorUsuario
				.getInstance().EstadoOportunidad.entrySet().iterator();

		int estadooportunidad = -1;
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> mapEntry = iterator
					.next();

			// The comparison is by label text, so if two states share a label, the one met last
			// decides.
			if (estadoop.getSelectedItem().equals(mapEntry.getValue())) {
				estadooportunidad = mapEntry.getKey();
			}
		}

		if (estadooportunidad > 0) {
			switch (estadooportunidad) {
			case 2:
				View rowprobabilidad2 = findViewById(R.id.rowprobabilidad);
				rowprobabilidad2.setVisibility(View.VISIBLE);

				View rowsubestado2A = findViewById(R.id.rowsubestado);
				rowsubestado2A.setVisibility(View.VISIBLE);

				View roffecha2 = findViewById(R.id.rowfechaoferta);
				roffecha2.setVisibility(View.VISIBLE);

				View rowpffecha2 = findViewById(R.id.rowfechapfirma);
				rowpffecha2.setVisibility(View.VISIBLE);

				View rowmotivo2 = findViewById(R.id.rowmotivoperdida);
				rowmotivo2.setVisibility(View.GONE);

				View rowffecha2 = findViewById(R.id.rowfechafirma);
				rowffecha2.setVisibility(View.GONE);

				View rowfvisita2 = findViewById(R.id.rowfechavisita);
				rowfvisita2.setVisibility(View.VISIBLE);

				View row2A = findViewById(R.id.rowfechaperdida);
				row2A.setVisibility(View.GONE);

				// With state 2 and a probability map holding keys 1 to 5, this builds a list of
				// only the labels for keys 3 and 4, in map order.
				ArrayList<String> prob = new ArrayList<String>();

				Iterator<Entry<Integer, String>> iteratorp = GestorUsuario
						.getInstance().Probabilidades.entrySet().iterator();

				while (iteratorp.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iteratorp.next();
					// These entries are raw, so keys are compared through their string form.
					if (mapEntry.getKey().toString().equals("3")
							|| mapEntry.getKey().toString().equals("4")) {
						prob.add(mapEntry.getValue().toString() + " %");
					}
				}

				ArrayAdapter<String> adapterp2 = new ArrayAdapter<String>(this,
						R.layout.spinner_view, prob);
				Spinner sprob2 = (Spinner) findViewById(R.id.probabilidad);
				sprob2.setAdapter(adapterp2);

				break;

			case 3:
				View rowmotivo3 = findViewById(R.id.rowmotivoperdida);
				rowmotivo3.setVisibility(View.VISIBLE);

				View rowfperdida3 = findViewById(R.id.rowfechaperdida);
				rowfperdida3.setVisibility(View.VISIBLE);

				View rowprobabilidad3 = findViewById(R.id.rowprobabilidad);
				rowprobabilidad3.setVisibility(View.GONE);

				View rowsubestado3 = findViewById(R.id.rowsubestado);
				rowsubestado3.setVisibility(View.GONE);

				View rowfechaoferta3 = findViewById(R.id.rowfechaoferta);
				rowfechaoferta3.setVisibility(View.VISIBLE);

				View fvisita3 = findViewById(R.id.rowfechavisita);
				fvisita3.setVisibility(View.VISIBLE);

				View rowffecha3 = findViewById(R.id.rowfechafirma);
				rowffecha3.setVisibility(View.GONE);

				View rowpffecha3 = findViewById(R.id.rowfechapfirma);
				rowpffecha3.setVisibility(View.GONE);

				ArrayList<String> prob3 = new ArrayList<String>();

				Iterator<Entry<Integer, String>> iteratorp3 = GestorUsuario
						.getInstance().Probabilidades.entrySet().iterator();

				while (iteratorp3.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iteratorp3.next();
					// State 3 keeps only key 1, which onClick also forces when saving this state.
					if (mapEntry.getKey().toString().equals("1")) {
						prob3.add(mapEntry.getValue().toString() + " %");
					}
				}

				ArrayAdapter<String> adapterp3 = new ArrayAdapter<String>(this,
						R.layout.spinner_view, prob3);
				Spinner sprob3 = (Spinner) findViewById(R.id.probabilidad);
				sprob3.setAdapter(adapterp3);
				break;

			case 4:
				View rowfirma4 = findViewById(R.id.rowfechafirma);
				rowfirma4.setVisibility(View.VISIBLE);

				View rowfechaoferta4 = findViewById(R.id.rowfechaoferta);
				rowfechaoferta4.setVisibility(View.VISIBLE);

				View fvisita4 = findViewById(R.id.rowfechavisita);
				fvisita4.setVisibility(View.VISIBLE);

				View rowfperdida4 = findViewById(R.id.rowfechaperdida);
				rowfperdida4.setVisibility(View.GONE);

				View rowmotivo4 = findViewById(R.id.rowmotivoperdida);
				rowmotivo4.setVisibility(View.GONE);

				View rowprobabilidad4 = findViewById(R.id.rowprobabilidad);
				rowprobabilidad4.setVisibility(View.GONE);

				View rowsubestado4 = findViewById(R.id.rowsubestado);
				rowsubestado4.setVisibility(View.GONE);

				View rowpffecha4 = findViewById(R.id.rowfechapfirma);
				rowpffecha4.setVisibility(View.GONE);

				ArrayList<String> prob4 = new ArrayList<String>();

				Iterator<Entry<Integer, String>> iteratorp4 = GestorUsuario
						.getInstance().Probabilidades.entrySet().iterator();

				while (iteratorp4.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iteratorp4.next();
					// State 4 keeps only key 5, matching the value onClick forces for it.
					if (mapEntry.getKey().toString().equals("5")) {
						prob4.add(mapEntry.getValue().toString() + " %");
					}
				}

				ArrayAdapter<String> adapterp4 = new ArrayAdapter<String>(this,
						R.layout.spinner_view, prob4);
				Spinner sprob4 = (Spinner) findViewById(R.id.probabilidad);
				sprob4.setAdapter(adapterp4);

				break;

			case 1:
			case 6:
				View rowprob = findViewById(R.id.rowprobabilidad);
				rowprob.setVisibility(View.VISIBLE);

				View rowsubestado1A = findViewById(R.id.rowsubestado);
				rowsubestado1A.setVisibility(View.VISIBLE);

				View rowfvisita = findViewById(R.id.rowfechavisita);
				rowfvisita.setVisibility(View.VISIBLE);

				View rowpffecha = findViewById(R.id.rowfechapfirma);
				rowpffecha.setVisibility(View.VISIBLE);

				View rowfirma1 = findViewById(R.id.rowfechafirma);
				rowfirma1.setVisibility(View.GONE);

				View rowfechaoferta = findViewById(R.id.rowfechaoferta);
				rowfechaoferta.setVisibility(View.GONE);

				View row1A = findViewById(R.id.rowfechaperdida);
				row1A.setVisibility(View.GONE);

				View row1B = findViewById(R.id.rowmotivoperdida);
				row1B.setVisibility(View.GONE);

				ArrayList<String> prob1 = new ArrayList<String>();

				Iterator<Entry<Integer, String>> iteratorp1 = GestorUsuario
						.getInstance().Probabilidades.entrySet().iterator();

				while (iteratorp1.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iteratorp1.next();
					// States 1 and 6 keep only key 2. The substate row is shown for them, but
					// actualizaLayout2 hides it again when key 2 becomes the selection.
					if (mapEntry.getKey().toString().equals("2")) {
						prob1.add(mapEntry.getValue().toString() + " %");
					}
				}

				ArrayAdapter<String> adapterp5 = new ArrayAdapter<String>(this,
						R.layout.spinner_view, prob1);
				Spinner sprob5 = (Spinner) findViewById(R.id.probabilidad);
				sprob5.setAdapter(adapterp5);

				break;
			default:

			}
		}
		// The probability shown before stays selected when the state's list still holds it.
		Spinner sprobActual = (Spinner) findViewById(R.id.probabilidad);
		// ArrayAdapter.getPosition uses equals, so the old label is found in the new list when
		// present. For example, a key 4 label stays selected when state 2 is picked again.
		// Switching to state 3 finds no match and leaves the adapter's default selection.
		int posicionAntes = probabilidadAntes == null ? -1 : ((ArrayAdapter) sprobActual.getAdapter()).getPosition(probabilidadAntes);
		if (posicionAntes >= 0) sprobActual.setSelection(posicionAntes);
	}

	/**
	 * Registers one tab whose indicator is a custom labelled view and whose content is the view
	 * with the given id inside the activity layout.
	 */
	private void setupTab(final View view, final String tag, int id) {
		View tabview = createTabView(tabHost.getContext(), tag);
		TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(id);
		tabHost.addTab(setContent);
	}

	/**
	 * Inflates the tab indicator layout without a parent and sets its text. It needs only the
	 * context it is passed.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * Handles the save buttons. It copies every control into the member fields and validates them
	 * in a fixed order, showing an error toast and returning at the first failure. It then
	 * collects campaign checks and coverage and starts GuardarOferta. Other views routed here only
	 * vibrate.
	 */
	public void onClick(View arg0) {
		// Gives 30 ms of vibration for any click routed here, whether or not it saves.
		vibrator.vibrate(30);
		if ((arg0.getId() == R.id.botonguardar1)
				|| (arg0.getId() == R.id.botonguardar2)
				|| (arg0.getId() == R.id.botonguardar3)) {

			// -1 marks that no state label matched. The estado <= 0 check below then rejects the
			// save.
			estado = -1;
			Spinner estadoop = (Spinner) findViewById(R.id.estadoop);
			Iterator<Entry<Integer, String>> iterator = GestorUsuario
					.getInstance().EstadoOportunidad.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iterator
						.next();

				if (estadoop.getSelectedItem().equals(mapEntry.getValue())) {
					estado = mapEntry.getKey();
				}
			}

			subestado = -1;
			Spinner sestadoop = (Spinner) findViewById(R.id.subestado);
			iterator = GestorUsuario.getInstance().SubestadoOportunidad
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iterator
						.next();

				if (sestadoop.getSelectedItem().equals(mapEntry.getValue())) {
					subestado = mapEntry.getKey();
				}
			}

			EditText et = (EditText) findViewById(R.id.comentario);
			comentario = et.getText().toString();

			EditText et1 = (EditText) findViewById(R.id.comentario);
			comentario = et1.getText().toString();

			EditText et2 = (EditText) findViewById(R.id.importepenalizacionfijo);
			// Empty or non-numeric text falls back to 0 instead of blocking the save. The same
			// rule applies to the other numeric fields below.
			try {
				importepenalizacionfijo = Float.parseFloat(et2.getText()
						.toString());
			} catch (Exception e) {
				importepenalizacionfijo = 0;
			}

			EditText et3 = (EditText) findViewById(R.id.valor_anualizado);
			try {
				valorAnualizado = Float.parseFloat(et3.getText().toString());
			} catch (Exception e) {
				valorAnualizado = 0;
			}

			EditText et4 = (EditText) findViewById(R.id.numeros_90x);
			try {
				numero90x = Integer.parseInt(et4.getText().toString());
			} catch (Exception e) {
				numero90x = 0;
			}

			EditText et5 = (EditText) findViewById(R.id.numero_sedes_vpn);
			try {
				numeroSedes = Integer.parseInt(et5.getText().toString());
			} catch (Exception e) {
				numeroSedes = 0;
			}

			EditText et6 = (EditText) findViewById(R.id.numero_simetricos);
			try {
				numeroSimetricas = Integer.parseInt(et6.getText().toString());
			} catch (Exception e) {
				numeroSimetricas = 0;
			}

			// Dates are kept as the displayed day/month/year text. An empty string means unset,
			// which is what the length() checks below test.
			TextView tv = (TextView) findViewById(R.id.fechafirma);
			fechafirma = tv.getText().toString();

			TextView tv1 = (TextView) findViewById(R.id.fechapfirma);
			fechapfirma = tv1.getText().toString();

			TextView tv2 = (TextView) findViewById(R.id.fechaperdida);
			fechaperdida = tv2.getText().toString();

			TextView tv3 = (TextView) findViewById(R.id.fechaoferta);
			fechaoferta = tv3.getText().toString();

			TextView tv4 = (TextView) findViewById(R.id.fechavisita);
			fechavisita = tv4.getText().toString();

			TextView tv5 = (TextView) findViewById(R.id.fechafincpfijo);
			fechafincpfijo = tv5.getText().toString();

			// Stays -1 when no label matches. For state 3 that fails the motivoperdida <= 0 check.
			motivoperdida = -1;
			Spinner smotivoperdida = (Spinner) findViewById(R.id.motivoperdida);
			iterator = GestorUsuario.getInstance().MotivoPerdida.entrySet()
					.iterator();

			while (iterator.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iterator
						.next();

				if (smotivoperdida.getSelectedItem()
						.equals(mapEntry.getValue())) {
					motivoperdida = mapEntry.getKey();
				}
			}

			EditText et7 = (EditText) findViewById(R.id.adsl);
			adsl = 0;
			// Empty text skips parsing. In both cases adsl stays 0, which the quantity rule below
			// rejects.
			if (et7.getText().length() > 0) {
				try {
					adsl = Integer.parseInt(et7.getText().toString());
				} catch (Exception e) {
					adsl = 0;
				}
			}

			// The fallback here is 0 rather than -1, and no later rule checks the donor operator.
			opdonante = 0;
			Spinner sopdonante = (Spinner) findViewById(R.id.opdonanteadsl);
			iterator = GestorUsuario.getInstance().OpDonante.entrySet()
					.iterator();

			while (iterator.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iterator
						.next();

				if (sopdonante.getSelectedItem().equals(mapEntry.getValue())) {
					opdonante = mapEntry.getKey();
				}
			}

			probabilidad = -1;
			// The try lets a failed lookup, such as a null selection from an empty filtered list,
			// leave probabilidad at -1 instead of stopping the save.
			try {
				Spinner sprobabilidad = (Spinner) findViewById(R.id.probabilidad);
				iterator = GestorUsuario.getInstance().Probabilidades
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<Integer, String> mapEntry = iterator
							.next();

					if (sprobabilidad.getSelectedItem().equals(
							mapEntry.getValue() + " %")) {
						probabilidad = mapEntry.getKey();
					}
				}
			} catch (Exception e) {
				// Si peta usamos valor por defecto
			}

			// -1 means no offered type is selected. That matters only when the ADSL count is
			// positive.
			adsl_ofrecido = -1;
			Spinner sofrecido = (Spinner) findViewById(R.id.adslofrecido);
			iterator = GestorUsuario.getInstance().ADSLOfrecido.entrySet()
					.iterator();

			while (iterator.hasNext()) {
				Map.Entry<Integer, String> mapEntry = iterator
						.next();

				if (sofrecido.getSelectedItem().equals(mapEntry.getValue())) {
					adsl_ofrecido = mapEntry.getKey();
				}
			}

			// A positive ADSL count needs an offered type. This runs before the quantity rule, so
			// a positive count without a type reports the missing type.
			if (adsl > 0 && adsl_ofrecido < 0) {
				new ToastMessage(this, layoutToast, "Debe indicar al menos tipo de ADSL ofrecido")
						.toastErrorLong().show();
				return;
			}

			/* MES CIERRE */
			Spinner smeses = (Spinner) findViewById(R.id.mescierre);
			// Stores the selected month label, which is empty for the blank first entry.
			mescierre = smeses.getSelectedItem().toString();

			/* FIN MESCIERRE */

			if (adsl <= 0) {
				new ToastMessage(this, layoutToast, "Debe indicar al menos una cantidad de ADSLs").toastErrorLong().show();
				return;
			} else if (estado <= 0) {
				new ToastMessage(this, layoutToast, "Debe indicar al menos un estado").toastErrorLong().show();
				return;
			} else if ((fechapfirma.length() == 0) && (probabilidad == 4)) {
				new ToastMessage(this, layoutToast, "Debe indicar la fecha prevista de firma para una probabilidad del 75%").toastErrorLong().show();
				return;
			} else if ((estado == 1) || (estado == 6)
					|| ((editando != null)
							&& (Utilidades.getFechaMysql(editando.getFechaOferta()).equals(Utilidades
									.getFecha(fechaoferta))))) {
				// No comprobaremos la fecha de oferta
			} else {
				// Solo se puede indicar la fecha de la oferta con retraso de 3
				// días
				if (fechaoferta.length() == 0) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong()
							.show();
					return;
				} else {
					// A future offer date is rejected. Otherwise the date must not fall before the
					// cutoff computed below.
					if (Utilidades.getFecha(fechaoferta).after(new Date())) {
						new ToastMessage(this, layoutToast, "Fecha oferta no puede ser futura").toastErrorLong().show();
						return;
					} else {
						Calendar cal = Calendar.getInstance();
						// Calendar is lenient by default, so subtracting 3 from a small day rolls
						// into the previous month. Day 2 becomes day -1, which is the
						// second-to-last day of the previous month. The cutoff starts at the
						// beginning of that day.
						cal.set(Calendar.DAY_OF_MONTH,
								cal.get(Calendar.DAY_OF_MONTH) - 3);
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);

						// For example, on day 10 the cutoff is day 7 at 00:00, so an offer dated
						// day 7 passes and one dated day 6 fails.
						if (Utilidades.getFecha(fechaoferta).before(
								cal.getTime())) {
							new ToastMessage(this, layoutToast, "Fecha oferta no puede tener mas de 3 dias").toastErrorLong().show();
							return;
						}
					}
				}
			}

			// Per-state date rules follow. States 1 and 6 need a visit date. State 2 needs offer
			// and visit dates, with the visit not after the offer. States 3 and 4 force
			// probability keys 1 and 5, need their own date plus offer and visit dates, and
			// require those dates in order. Dates compare with before, so equal dates pass.
			switch (estado) {
			case 1:
			case 6:
				// Comprobemos visita
				if (fechavisita.length() == 0) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita").toastErrorLong()
							.show();
					return;
				}
				break;
			case 2: // se debe indicar fecha oferta
				if (fechaoferta.length() == 0) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta").toastErrorLong().show();
					return;
				}

				if ((fechavisita.length() == 0)
						|| (Utilidades.getFecha(fechaoferta).before(Utilidades.getFecha(fechavisita)))) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
					return;
				}
				break;
			case 3:
				// Forced to key 1, the only probability actualizaLayout offers for this state,
				// whatever the spinner shows.
				probabilidad = 1;

				if (fechaperdida.length() == 0) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la perdida").toastErrorLong()
							.show();
					return;
				} else if (motivoperdida <= 0) {
					new ToastMessage(this, layoutToast, "Debe indicar el motivo de la perdida")
							.toastErrorLong().show();
					return;
				}
				
				if ((fechaoferta.length() == 0)
						|| (Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechaoferta)))) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la oferta y debe ser anterior o igual a la de perdida").toastErrorLong().show();
					return;
				}

				if ((fechavisita.length() == 0)
						|| (Utilidades.getFecha(fechaperdida).before(Utilidades.getFecha(fechavisita)))) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de perdida")
							.toastErrorLong().show();
					return;
				}

				if ((fechavisita.length() == 0)
						|| Utilidades.getFecha(fechaoferta).before(
								Utilidades.getFecha(fechavisita))) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
					return;
				}

				break;

			case 4:
				// Forced to key 5, the only probability actualizaLayout offers for this state.
				probabilidad = 5;

				if (fechafirma.length() == 0) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la firma").toastErrorLong()
							.show();
					return;
				}
				// Ademas debemos comprobar la fecha de firma con las otras dos
				// fechas de la oferta y la visita
				if ((fechaoferta.length() == 0)
						|| (Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechaoferta)))) {
					new ToastMessage(
							this,
							layoutToast,
							"Debe indicar la fecha de la oferta y debe ser anterior o igual a la de firma").toastErrorLong().show();
					return;
				}

				if ((fechavisita.length() == 0)
						|| (Utilidades.getFecha(fechafirma).before(Utilidades.getFecha(fechavisita)))) {
					new ToastMessage(
							this,
							layoutToast,
							"Debe indicar la fecha de la visita y debe ser anterior o igual a la de firma").toastErrorLong().show();
					return;
				}

				if ((fechavisita.length() == 0)
						|| Utilidades.getFecha(fechaoferta).before(
								Utilidades.getFecha(fechavisita))) {
					new ToastMessage(this, layoutToast, "Debe indicar la fecha de la visita y debe ser anterior o igual a la de oferta").toastErrorLong().show();
					return;
				}

				break;
			}
			// Comprobemos los datos de las campanyas

			LinearLayout zona = (LinearLayout) findViewById(R.id.zonacampanyas);
			// Each child is cast to CheckBox and its tag to Campanya. Types other than ORANGE, DHO
			// and HCFV are ignored.
			int numhijos = zona.getChildCount();

			// Recorremos todas las campanyas y vamos poniendo los datos
			corange.clear();
			cdho.clear();
			chcfv.clear();

			for (int i = 0; i < numhijos; i++) {
				CheckBox ctemp = (CheckBox) zona.getChildAt(i);
				Campanya camp = (Campanya) ctemp.getTag();

				if (camp.getTipo().equals("ORANGE")) {
					// Keys are server ids, so two checkboxes of the same type with the same id
					// keep only the later check state.
					corange.put(new Integer(camp.getId_servidor()),
							new Boolean(ctemp.isChecked()));
				}

				if (camp.getTipo().equals("DHO")) {
					cdho.put(new Integer(camp.getId_servidor()), new Boolean(
							ctemp.isChecked()));
				}

				if (camp.getTipo().equals("HCFV")) {
					chcfv.put(new Integer(camp.getId_servidor()), new Boolean(
							ctemp.isChecked()));
				}

			}

			/* Cargamos la tecnología de cobertura */
			Spinner lineats = (Spinner) findViewById(R.id.coberturafijo);
			// Saved as the spinner position, the same index scheme the preselection in onCreate
			// uses.
			cobertura_fijo = lineats.getSelectedItemPosition();
			/* FIN Cargamos la tecnología de cobertura */

			new GuardarOferta().execute();
		}
	}

	/**
	 * Saves the form off the UI thread: it shows a blocking progress dialog, checks connectivity,
	 * calls salvaAdsl with the fields onClick filled, then shows a toast. On success, element 0 of
	 * the result is "ok" and element 1 holds the success text. Otherwise element 0 holds the error
	 * text.
	 */
	public class GuardarOferta extends AsyncTask<String, Float, String[]> {

		protected void onPreExecute() {
			dialog = new ProgressDialog(OpAdsl.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Guardando oportunidad...");
			// Not cancelable, so the back key does not dismiss the dialog while the save runs.
			dialog.setCancelable(false);
			dialog.setMax(100);
			dialog.setProgress(0);
			dialog.show();
		}

		protected String[] doInBackground(String... params) {
			String[] respuestas = new String[2];
			// Without a connection, salvaAdsl is never called and the network error text is
			// returned.
			if (GestorUsuario.getInstance().isOnline(context)) {
				// Passes the intent's opportunity id, which is 0 when none was given, together
				// with every field onClick assigned.
				if (GestorOportunidades.getInstance().salvaAdsl(context, id,
						idcliente, estado, subestado, comentario, probabilidad,
						fechavisita, fechaoferta, fechafirma, fechapfirma,
						fechaperdida, motivoperdida, adsl, opdonante, corange,
						cdho, chcfv, fechafincpfijo, importepenalizacionfijo,
						numero90x, numeroSedes, numeroSimetricas,
						valorAnualizado, mescierre, adsl_ofrecido,
						cobertura_fijo)) {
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

		/**
		 * Runs on the UI thread once doInBackground returns.
		 */
		protected void onPostExecute(String[] resp) {
			try {
				// Errors from dismissing the dialog are ignored so the result toast still shows.
				dialog.dismiss();
			} catch (Exception e) {
				//
			}

			if (resp[0].equals("ok")) {
				new ToastMessage(context, layoutToast, resp[1]).toastOkShort().show();
				// The screen closes only on success. On failure it stays open with the entered
				// data, so the user can save again.
				finish();
			} else
				new ToastMessage(context, layoutToast, resp[0]).toastErrorLong().show();
		}
	}

}
