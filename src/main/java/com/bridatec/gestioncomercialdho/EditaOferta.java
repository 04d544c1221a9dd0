/*
 * Builds a sales offer on four tabs: a header tab with client-type and tariff spinners plus fee
 * totals, and three list tabs for voice, data and fixed lines. Adding or tapping a line opens an
 * editor activity through startActivityForResult with request codes 0, 1 and 2. onActivityResult
 * writes the returned extras into the shared Oferta and calls actualizaListas, which rebuilds the
 * three adapters and then calls actualizaCuotas to refresh the fee labels. Finishing needs at
 * least one line; it captures the client signature (request 3), asks for recipients and a validity
 * date in a dialog, and sends the Oferta through the GuardarOferta AsyncTask. The Oferta is kept
 * across rotation through onRetainNonConfigurationInstance.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.extras.Base64;
import com.bridatec.gestioncomercialdho.extras.SwipeDismissListViewTouchListener;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.LineaOfertaDatos;
import com.bridatec.gestioncomercialdho.modelo.LineaOfertaFijo;
import com.bridatec.gestioncomercialdho.modelo.LineaOfertaMovil;
import com.bridatec.gestioncomercialdho.modelo.Oferta;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class EditaOferta extends TabActivity implements OnClickListener, OnFocusChangeListener {

	/**
	 * The offer being edited. Every handler reads and writes this one object, and it is handed
	 * back through onRetainNonConfigurationInstance so a rotation keeps the lines entered so far.
	 */
	private Oferta oferta = new Oferta();
	
	/**
	 * Progress dialog created in GuardarOferta.onPreExecute and closed in onPostExecute.
	 */
	private ProgressDialogDHO dialog;
    
    /**
     * Client id read from the launching intent; it stays 0 when the extra is absent. It is set on
     * the offer in onCreate and again just before sending.
     */
    private int idcliente;
    
    private TabHost tabHost;
    
    /**
     * Custom toast view inflated once in onCreate and reused by every ToastMessage shown here.
     */
    private View layoutToast;
    
    /**
     * Validity date shown in the validez field and copied into the offer on send. month is 0-based
     * as in Calendar, and onDateSet overwrites all three values.
     */
    private int day;
	private int month;
	private int year;
	/**
	 * Date field built inside the recipient dialog after the signature returns. It is null until
	 * then, which is why onDateSet checks it and why the validez branch in onClick cannot match
	 * earlier.
	 */
	private EditText validez;
	/**
	 * Only used in onCreate to derive the default validity date.
	 */
	private Calendar cal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// The action bar feature has to be requested before setContentView adds content, so this
		// line must stay above it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable( 0xFF222222 ));
		
		BugSenseHandler.initAndStartSession(EditaOferta.this, "BUGSENSE_API_KEY");
    	
    	LayoutInflater inflater = getLayoutInflater();
        // Inflated once here so every toast in the activity can reuse the same custom view.
        layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
        
	    setContentView(R.layout.editaroferta);

        // Cargamos informacion de la otra actividad
        Bundle b = getIntent().getExtras();
        // The extras bundle is expected to be present; only idcliente is read from it.
        if (b.containsKey("idcliente"))
        	idcliente = b.getInt("idcliente"); 
        
        oferta.setIdcliente(idcliente);
        
        // The tabs are added in the order Oferta, Voz, Datos, Fijo. Each one shows the layout
        // container with the given id, and index 0 is the header tab.
        tabHost = getTabHost();
        
        setupTab(new TextView(this), "Oferta", R.id.tab1);
        setupTab(new TextView(this), "Voz", R.id.tab2);
        setupTab(new TextView(this), "Datos", R.id.tab3);
        setupTab(new TextView(this), "Fijo", R.id.tab4);
        
        
        // Recolours on every tab switch so the selected tab stays highlighted; the call below
        // colours the initial tab.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
            	setTabColor(tabHost);
            }
        });
        
        setTabColor(tabHost);
        
        
		// Position 0 is Nuevo. actualizaCuotas and the send step rely on that index to apply the
		// penalty and to set the new-client flag, so the order matters.
		ArrayList<String> atipocliente = new ArrayList<String>();

	    atipocliente.add("Nuevo");
	    atipocliente.add("Cartera Orange");

	    ArrayAdapter<String> aatipocliente = new ArrayAdapter<String>(this, R.layout.spinner_view, atipocliente);
	    Spinner stipocliente =  (Spinner) findViewById(R.id.tipocliente);
	    stipocliente.setAdapter(aatipocliente);
	    // A change of client type changes the penalty label, so the lists and fees are rebuilt.
	    stipocliente.setOnItemSelectedListener(new  OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				actualizaListas();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				actualizaListas();

			}

        });
	    
	    // Tariff positions 0 to 2 are passed as indexes to the fee methods and saved with
	    // setTarifa, so the order of this list matters.
	    ArrayList<String> atarifas = new ArrayList<String>();

	    atarifas.add("Óptima RPV");
	    atarifas.add("Óptima");
	    atarifas.add("Preaprobadas");

	    ArrayAdapter<String> aatarifas = new ArrayAdapter<String>(this, R.layout.spinner_view, atarifas);
	    Spinner starifas =  (Spinner) findViewById(R.id.tarifas);
	    starifas.setAdapter(aatarifas);
	    // Row prices and the voice and data fees depend on this index, so any change rebuilds the
	    // lists.
	    starifas.setOnItemSelectedListener(new  OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				actualizaListas();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				actualizaListas();
			}

		});

	    
	    
		
		// All five buttons share onClick, which dispatches on the view id.
		Button boton =  (Button) findViewById(R.id.botonNuevaVoz);
		boton.setOnClickListener(this);
		
		Button boton1 =  (Button) findViewById(R.id.botonNuevaDatos);
		boton1.setOnClickListener(this);
		
		Button boton2 =  (Button) findViewById(R.id.botonNuevaFijo);
		boton2.setOnClickListener(this);
		
		Button boton3 =  (Button) findViewById(R.id.botonFinalizar);
		boton3.setOnClickListener(this);
		
		Button boton4 =  (Button) findViewById(R.id.botoncancelaroferta);
		boton4.setOnClickListener(this);
		
		
		//Obtenemos posiblos datos, si venimos de un cambio de orientacion
		try{
		
			// On a fresh start this returns null and a new empty Oferta is used. After a rotation
			// it is the offer saved by onRetainNonConfigurationInstance. Either way it replaces
			// the object that received idcliente above, which is why GuardarOferta sets the id
			// again before sending.
			oferta = (Oferta) getLastNonConfigurationInstance();
		}catch(NullPointerException e){
    		 
			oferta = new Oferta();
		}
		if(oferta == null){
			
			oferta = new Oferta();
		}
		
		// First fill of the three lists and fee labels, done once the offer object is settled.
		actualizaListas();
		
		cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, 1);
        day = cal.get(Calendar.DAY_OF_MONTH);
	    month = cal.get(Calendar.MONTH);
	    year = cal.get(Calendar.YEAR);
	    
	    // month holds next month's 0-based index, so the offer is valid for one month by default.
	    // Calendar.add moves to January of the following year in December and keeps the day within
	    // a shorter month. For example, day 15 of month 11 becomes day 15, month 0 of the following
	    // year, and 31 January becomes the last day of February.
	}


	/**
	 * Paints every tab with the inactive colour, then repaints the tab at the current index with
	 * the highlight colour. It works for any number of tabs.
	 */
	public void setTabColor(TabHost tabhost) {
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
	    {
	        tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xFF848484));
	    }
	    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xFFFBAE10));
	}

	/**
	 * tag serves both as the tab's identifier and as its visible label.
	 */
	private void setupTab(View view, final String tag, int _id) {
        View tabview = createTabView(tabHost.getContext(), tag);
        
        TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(_id);
        tabHost.addTab(setContent);
        
    } 
	
	/**
	 * Inflated without a parent, so the tab widget supplies the layout params when the tab is
	 * added.
	 */
	private static View createTabView(final Context context, final String text) {
	     View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	     TextView tv = (TextView) view.findViewById(R.id.tabsText);
	     tv.setText(text);
	     return view;
	 }


	
	/**
	 * Handles the five buttons and the validity field. Request codes are 0 for voice, 1 for data,
	 * 2 for fixed and 3 for the signature, and onActivityResult branches on the same numbers.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.botonNuevaVoz){
			// Voice lines are capped at 15 and data and fixed lines at 5 each. At the cap a toast
			// asks the user to group existing lines instead of opening the editor.
			if(oferta.getLvoz().size()>=15){
				Toast toast = Toast.makeText(this, "No se pueden añadir mas lineas, agrupe las existentes", Toast.LENGTH_LONG);
				toast.show();
			}else{
				Intent intent = new Intent(this, EditaOfertaVoz.class);
				Bundle b = new Bundle();
				// position -1 marks a new line, which onActivityResult appends instead of editing
				// an existing one.
				b.putInt("position", -1);
				intent.putExtras(b);
				startActivityForResult(intent,0);
			}
		}else if (v.getId() == R.id.botonNuevaDatos){
			if(oferta.getLdatos().size()>=5){
				Toast toast = Toast.makeText(this, "No se pueden añadir mas lineas, agrupe las existentes", Toast.LENGTH_LONG);
				toast.show();
			}else{
				Intent intent = new Intent(this, EditaOfertaDatos.class);
				Bundle b = new Bundle();
				
				// Unlike the voice editor, the data and fixed editors are opened here without a
				// position extra.
				intent.putExtras(b);
				startActivityForResult(intent, 1);
			}
		}else if (v.getId() == R.id.botonNuevaFijo){
			if(oferta.getLfijo().size()>=5){
				Toast toast = Toast.makeText(this, "No se pueden añadir mas lineas, agrupe las existentes", Toast.LENGTH_LONG);
				toast.show();
			}else{
				Intent intent = new Intent(this, EditaOfertaFijo.class);
				Bundle b = new Bundle();
				
				intent.putExtras(b);
				startActivityForResult(intent, 2);
			}
		}else if (v.getId() == R.id.botonFinalizar){
			// Finishing needs at least one line of any kind; for example, 0 voice, 0 data and 1
			// fixed line passes.
			if(oferta.getLvoz().size()+oferta.getLdatos().size()+oferta.getLfijo().size()==0){
				ToastMessage toast = new ToastMessage(EditaOferta.this, layoutToast, "Debe añadir algun producto");
				toast.toastErrorLong().show();
			}else{
			   AlertDialog.Builder alert = new AlertDialog.Builder(this);
			      alert.setTitle("Firma del Cliente");
			      alert.setMessage("A continuacion podrá capturar la firma del cliente.");

			      alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int whichButton) {
			    	  // The signature screen receives the formatted total text from the header tab
			    	  // as it reads at this moment.
			    	  startActivityForResult(new Intent(EditaOferta.this, CapturaFirmahc.class)
			    			  .putExtra("total", ((TextView) findViewById(R.id.cuotatotal)).getText().toString()), 3);
			    	  dialog.dismiss();
			      }
			      });

			      alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int whichButton) {
			        dialog.dismiss();
			      }
			      });
			     
			      alert.show();
			}
		}else if (v.getId() == R.id.botoncancelaroferta){
			// Leaving after confirmation discards the offer; nothing is saved.
			new AlertDialog.Builder(EditaOferta.this).setTitle("Aviso").setMessage("¿Seguro que desea salir? Perdera los datos de la oferta").setPositiveButton("Si", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditaOferta.this.finish();
					
				}}).setNegativeButton("No", null).show();
		}else if(v == validez){    	
	    	showDialog(0);
	    }
	}

	/**
	 * Activity caches dialogs created through showDialog, so this runs once for id 0 and the
	 * picker starts at the date held then. Later openings reuse that same picker.
	 */
	@Deprecated
	protected Dialog onCreateDialog(int id) {
	    return new DatePickerDialog(this,
	            datePickerListener, year, month,day);
	}
	
	private OnDateSetListener datePickerListener 
        = new OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Stores the chosen date in the fields the send step reads. The text shows
			// selectedMonth + 1 because DatePicker months are 0-based; for example, day 15 and
			// month 0 display as "15 / 1 / " followed by the year.
			day = selectedDay;
			month = selectedMonth;
			year = selectedYear;
			
			if(validez != null){
				// set selected date into textview
				validez.setText(new StringBuilder().append(selectedDay)
				   .append(" / ").append(selectedMonth + 1).append(" / ")
					.append(selectedYear).toString());
			}


			}
	};

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Result of the voice editor.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) { 
				String usuario = data.getStringExtra("usuario");
				// These defaults apply when the editor leaves an extra out.
				int lineas = data.getIntExtra("lineas", 1);
				int portas = data.getIntExtra("portas", 0);
				int voz = data.getIntExtra("voz", 1);
				int oplus = data.getIntExtra("oficinaplus", 1);
				int extfija = data.getIntExtra("extensionfija", 1);
				int traeterminal = data.getIntExtra("traeterminal", 1);
				int position = data.getIntExtra("position", -1);
				
				LineaOfertaMovil linea;
				
				// A negative position appends a new line. Otherwise the line at that index is
				// updated in place, so the index must still be valid in the voice list.
				if(position < 0){
					linea = new LineaOfertaMovil();
					oferta.addLineaMovil(linea);
				}else{
					linea = oferta.getLvoz().get(position);
				}
					
				linea.setUsuario(usuario);
				linea.setLineas(lineas);
				linea.setPortas(portas);
				linea.setTarifa(voz);
				linea.setOplus(oplus);
				// The editor sends ints, and any value above 0 counts as true.
				linea.setExtfija(extfija > 0);
				linea.setTraeterminal(traeterminal > 0);

				// Rebuilds the lists so the new or changed line and the fee totals appear.
				actualizaListas();
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK){ 
				String usuario = data.getStringExtra("usuario");
				int lineas = data.getIntExtra("lineas", 1);
				int tarifa = data.getIntExtra("tarifa", 1);
				int position = data.getIntExtra("position", -1);
				
				LineaOfertaDatos linea;
				
				// Same append-or-update rule as for voice lines, applied to the data list.
				if(position < 0){
					linea = new LineaOfertaDatos();
					oferta.addLineaDatos(linea);
				}else{
					linea = oferta.getLdatos().get(position);
				}
				
				linea.setUsuario(usuario);
				linea.setLineas(lineas);
				linea.setTarifa(tarifa);
				actualizaListas();
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK){ 
				String usuario = data.getStringExtra("usuario");
				int ddi = data.getIntExtra("ddi", 0);
				int ip = data.getIntExtra("ip", 0);
				int fax = data.getIntExtra("fax", 0);
				int dedicadas = data.getIntExtra("dedicadas", 0);
				int dect = data.getIntExtra("dect", 0);
				int avanzado = data.getIntExtra("avanzado", 0);
				int premium = data.getIntExtra("premium", 0);
				int cp = data.getIntExtra("cp", 0);
				int voz = data.getIntExtra("voz", 0);
				
				int position = data.getIntExtra("position", -1);
				
				LineaOfertaFijo linea;
				
				// Same append-or-update rule, applied to the fixed list.
				if(position < 0){
					linea = new LineaOfertaFijo();
					oferta.addLineaFijo(linea);
				}else{
					linea = oferta.getLfijo().get(position);
				}
				
				// For fixed lines the "usuario" extra holds the site name.
				linea.setSede(usuario);
				linea.setCp(cp);
				linea.setDdis(ddi);
				linea.setDedicadas(dedicadas);
				linea.setDect(dect);
				linea.setAvanzado(avanzado);
				linea.setPremium(premium);
				linea.setFax(fax);
				linea.setIps(ip);
				linea.setVoz(voz);
				
				actualizaListas();
			}
		}else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK){ 
				
				// The extra is a file path to the saved signature image, which is decoded into a
				// bitmap.
				String urlfirma = data.getStringExtra("firma");
				
				Bitmap b = BitmapFactory.decodeFile(urlfirma);
				
				// Para enviar al servicio web
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Encodes the bitmap as PNG in memory. The bytes become Base64 text on the offer
				// so they can travel in the web-service request.
				b.compress(Bitmap.CompressFormat.PNG, 90, bos);
				
				oferta.setFirma(Base64.encodeBytes(bos.toByteArray()));
				
				// Dialogo para seleccionar destinatarios del email
				
				CharSequence[] items = {"Cliente","Comercial"};
		        // Both recipients start checked. The listener below is empty because the checked
		        // state is read from the dialog's list when Finalizar is pressed.
		        final boolean[] states = {true, true};	
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(EditaOferta.this);
				builder.setTitle("Seleccione destinatario de la oferta");
				builder.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int item, boolean state) {
						
					}
				});
				
				TextView label = new TextView(this);
				label.setText("  Otros destinatarios:");
				
				TextView label2 = new TextView(this);
				label2.setText("  Validez oferta:");
				
				// Free-text field for extra email recipients, stored on the offer exactly as
				// typed.
				final EditText otros = new EditText(this);
				otros.setHint("Email");  
				otros.setFocusable(true);
				otros.setClickable(true);
				otros.setFocusableInTouchMode(true);
				otros.setSelectAllOnFocus(true);
				otros.setSingleLine(true);
				otros.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				
				// A new field is created for every signature result. Assigning it to the field
				// lets onClick and onFocusChange recognise it and lets onDateSet write to it. It
				// starts with the held date shown with month + 1.
				validez = new EditText(this);
				validez.setFocusable(true);
				validez.setClickable(true);
				validez.setFocusableInTouchMode(true);
				validez.setSelectAllOnFocus(true);
				validez.setSingleLine(true);
				validez.setOnClickListener(this);
				// Gaining focus also opens the picker, so the first tap opens it even when that
				// tap only moves focus.
				validez.setOnFocusChangeListener(this);
				validez.setText(new StringBuilder().append(day)
						   .append(" / ").append(month + 1).append(" / ")
							.append(year).toString());
				
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				linearLayout.addView(label);
				linearLayout.addView(otros);
				linearLayout.addView(label2);
				linearLayout.addView(validez);
		        
		        builder.setView(linearLayout);
		        
		        builder.setPositiveButton("Finalizar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
		        		// Without the module flag the offer is not sent and the dialog just
		        		// closes.
		        		if(!GestorUsuario.hc){
		        			Toast.makeText(getApplicationContext(), "No tiene contratado el modulo de Herramienta Comercial, no podrá finalizar la oferta", Toast.LENGTH_LONG).show();
		        			dialog.cancel();
		        		}else{
		        	
			                // The keys of this array are list positions in ascending order. The
			                // entries at indexes 0 and 1 are read as Cliente and Comercial.
			                SparseBooleanArray CheCked = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
		                
		        			boolean cliente = false;
			                boolean comercial = false;
			                if (CheCked.get(CheCked.keyAt(0))) { cliente=true; }
			                if (CheCked.get(CheCked.keyAt(1))) { comercial=true; }

			                oferta.setCliente(cliente);
			                oferta.setComercial(comercial);
			                
			                Spinner starifas = (Spinner) findViewById(R.id.tarifas);
			                // The tariff index (0 to 2) and the client type (0 = Nuevo) are saved
			                // as spinner positions, matching the lists built in onCreate.
			                oferta.setTarifa(starifas.getSelectedItemPosition());
			                // The Cp flag is true when at least one fixed line exists.
			                oferta.setCp(oferta.getLfijo().size()>0);
			                
			                Spinner stipocliente = (Spinner) findViewById(R.id.tipocliente);
			                oferta.setNuevo(stipocliente.getSelectedItemPosition()==0);
			                
			                oferta.setDia(day);
			                // Calendar months are 0-based; the offer stores 1-based months.
			                oferta.setMes(month+1);
			                oferta.setAnyo(year);
			                
			                oferta.setOtros(otros.getText().toString());
			                
			                
			                // The dialog closes before the task starts, so the progress dialog is
			                // the only one on screen.
			                dialog.cancel();
			                // Enviamos oferta
			                new GuardarOferta().execute();
		                	
		        		}
		        		
					}
				});
		        
		        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

					}
				});

				AlertDialog alert = builder.create();
				alert.show();			
			}
		} 
	}
	/**
	 * Rebuilds the adapters and the swipe and click listeners for all three lists, then refreshes
	 * the fees. It runs after every edit and every spinner change because the rows show prices
	 * that depend on the tariff spinner.
	 */
	public void actualizaListas(){
		

		// The adapter keeps the list it is given, and its remove works on that list.
		final ItemAdapter arrayAdapter = new ItemAdapter(this, oferta.getLvoz());  
		
		ListView lista = (ListView) findViewById(R.id.listavoz);
		
		lista.setAdapter(arrayAdapter);

		// Create a ListView-specific touch listener. ListViews are given special treatment because
	    // by default they handle touches for their list items... i.e. they're in charge of drawing
	    // the pressed state (the list selector), handling list item clicks, etc.
	    SwipeDismissListViewTouchListener touchListener =
	            new SwipeDismissListViewTouchListener(
	                        lista,
	                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
	                            @Override
	                            public boolean canDismiss(int position) {
	                                // Every row can be swiped, but deletion still waits for the
	                                // confirmation dialog.
	                                return true;
	                            }

	                            @Override
	                            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
	                            	new AlertDialog.Builder(EditaOferta.this).setTitle("Borrar Linea").setMessage("¿Eliminar linea?").setPositiveButton("Si", new DialogInterface.OnClickListener() {

	                					@Override
	                					public void onClick(DialogInterface dialog, int which) {
	                						// Positions arrive in descending order, so higher
	                						// indexes are removed first and lower ones stay valid.
	                						// For example, [3, 1] removes index 3 and then index 1
	                						// without shifting it.
	                						for (int position : reverseSortedPositions) {
	                                    		arrayAdapter.remove(position);
		                            		}
		                            		arrayAdapter.notifyDataSetChanged();
		                            		
		                            		// The fee labels change with the number of lines.
		                            		actualizaCuotas();
	                					}}).setNegativeButton("No", null).show();
	                            	
	                            }
	                        });
	    lista.setOnTouchListener(touchListener);
	    // Setting this scroll listener is required to ensure that during ListView scrolling,
	    // we don't look for swipes.
	    lista.setOnScrollListener(touchListener.makeScrollListener());
	    
	    //Cuando hago click en una fila me abre editar linea con sus datos
	    lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int position, long id) {
	        	// Opens the editor with the row's values and index. The result comes back under
	        	// request 0 and updates this line in place.
	        	LineaOfertaMovil linea = oferta.getLvoz().get(position);
	        	
	        	Intent intent = new Intent(EditaOferta.this, EditaOfertaVoz.class);
				Bundle b = new Bundle();
				
				b.putInt("position", position);
				
				b.putString("usuario", linea.getUsuario());
	        	b.putInt("lineas", linea.getLineas());
	        	b.putInt("portas", linea.getPortas());
	        	b.putInt("tarifa", linea.getTarifa());
	        	b.putInt("oficinaplus", linea.getOplus());
	        	b.putBoolean("extension", linea.isExtfija());
	        	b.putBoolean("traeterminal", linea.isTraeterminal());
				
				intent.putExtras(b);
				
				startActivityForResult(intent,0);
	            
	        }
	    });
	    
	   

	    
	    
	    
	    
	    
		// Same setup for the data list, with edits returning under request 1.
		final ItemAdapterDatos arrayAdapterd = new ItemAdapterDatos(this, oferta.getLdatos());  
		
		ListView listad = (ListView) findViewById(R.id.listadatos);
		
		listad.setAdapter(arrayAdapterd);
		
		SwipeDismissListViewTouchListener touchListenerd =
	            new SwipeDismissListViewTouchListener(
	            		listad,
	                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
	                            @Override
	                            public boolean canDismiss(int position) {
	                                return true;
	                            }

	                            @Override
	                            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
	                            	new AlertDialog.Builder(EditaOferta.this).setTitle("Borrar Linea").setMessage("¿Eliminar linea?").setPositiveButton("Si", new DialogInterface.OnClickListener() {

	                					@Override
	                					public void onClick(DialogInterface dialog, int which) {
	                						for (int position : reverseSortedPositions) {
	                                            arrayAdapterd.remove(position);
	                            		}
	                            		arrayAdapterd.notifyDataSetChanged();
	                            		
	                            		actualizaCuotas();
	                					}}).setNegativeButton("No", null).show();
	                            	
	                            }
	                        });
	    listad.setOnTouchListener(touchListenerd);
	    // Setting this scroll listener is required to ensure that during ListView scrolling,
	    // we don't look for swipes.
	    listad.setOnScrollListener(touchListenerd.makeScrollListener());
		
	    
	    // Passes the row index so the edited data line is replaced rather than appended.
	    listad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int position, long id) {
	        	LineaOfertaDatos linea = oferta.getLdatos().get(position);
	        	
	        	Intent intent = new Intent(EditaOferta.this, EditaOfertaDatos.class);
				Bundle b = new Bundle();
				
				b.putInt("position", position);
				
				b.putString("usuario", linea.getUsuario());
	        	b.putInt("lineas", linea.getLineas());
	        	b.putInt("tarifa", linea.getTarifa());
				
				intent.putExtras(b);
				
				startActivityForResult(intent,1);
	            
	        }
	    });
	    
	    
	    

	    // Same setup for the fixed list, with edits returning under request 2.
	    final ItemAdapterFijo arrayAdapterf = new ItemAdapterFijo(this, oferta.getLfijo());  
		
		ListView listaf = (ListView) findViewById(R.id.listafijo);
		
		listaf.setAdapter(arrayAdapterf);
		
		SwipeDismissListViewTouchListener touchListenerf =
	            new SwipeDismissListViewTouchListener(
	            		listaf,
	                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
	                            @Override
	                            public boolean canDismiss(int position) {
	                                return true;
	                            }

	                            @Override
	                            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
	                            	new AlertDialog.Builder(EditaOferta.this).setTitle("Borrar Linea").setMessage("¿Eliminar linea?").setPositiveButton("Si", new DialogInterface.OnClickListener() {

	                					@Override
	                					public void onClick(DialogInterface dialog, int which) {
	                						for (int position : reverseSortedPositions) {
	                                            arrayAdapterf.remove(position);
	                            		}
	                            		arrayAdapterf.notifyDataSetChanged();
	                            		
	                            		actualizaCuotas();
	                					}}).setNegativeButton("No", null).show();
	                            	
	                            }
	                        });
	    listaf.setOnTouchListener(touchListenerf);
	    // Setting this scroll listener is required to ensure that during ListView scrolling,
	    // we don't look for swipes.
	    listaf.setOnScrollListener(touchListenerf.makeScrollListener());
		
	    
	    listaf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int position, long id) {
	        	LineaOfertaFijo linea = oferta.getLfijo().get(position);
	        	
	        	Intent intent = new Intent(EditaOferta.this, EditaOfertaFijo.class);
				Bundle b = new Bundle();
				
				b.putInt("position", position);
				
				// The site name travels under the "usuario" key, which is the key onActivityResult
				// reads back.
				b.putString("usuario", linea.getSede());
	        	b.putInt("cp",linea.getCp());
	        	b.putInt("voz", linea.getVoz());
	        	b.putInt("ddi", linea.getDdis());
	        	b.putInt("fax", linea.getFax());
	        	b.putInt("ip", linea.getIps());
	        	b.putInt("dedicadas", linea.getDedicadas());
	        	b.putInt("dect", linea.getDect());
	        	b.putInt("avanzado", linea.getAvanzado());
	        	b.putInt("premium", linea.getPremium());
				
				intent.putExtras(b);
				
				startActivityForResult(intent,2);
	            
	        }
	    });
		
		// The fees are refreshed after all three adapters are in place.
		actualizaCuotas();
	}  
	
	/**
	 * Reads both spinner positions. Voice and data fees depend on the tariff index; the fixed fee
	 * does not. The total is their sum: for example, 10.5 + 4 + 0 shows "14.50€", with the decimal
	 * separator of the default locale.
	 */
	public void actualizaCuotas(){
		
	    // Actualiza precios
		
		Spinner starifas = (Spinner) findViewById(R.id.tarifas);
        
		Spinner stipo = (Spinner) findViewById(R.id.tipocliente);
		
	    float voz = oferta.getCuotaVoz(starifas.getSelectedItemPosition());
	    TextView cvoz = (TextView) findViewById(R.id.cuotavoz);
	    cvoz.setText(String.format("%.2f", voz) + "€");
	    
	    float datos = oferta.getCuotaDatos(starifas.getSelectedItemPosition());
	    TextView cdatos = (TextView) findViewById(R.id.cuotadatos);
	    cdatos.setText(String.format("%.2f", datos) + "€");
	    
	    float fijo = oferta.getCuotaFijo();
	    TextView cfijo = (TextView) findViewById(R.id.cuotafijo);
	    cfijo.setText(String.format("%.2f", fijo) + "€");
	    
	    TextView ctotal = (TextView) findViewById(R.id.cuotatotal);
	    ctotal.setText(String.format("%.2f", voz+datos+fijo) + "€");
	    
	    TextView cpena = (TextView) findViewById(R.id.penalizacion);
	    // The penalty applies only to Nuevo (position 0); Cartera Orange shows 0.
	    float pena = stipo.getSelectedItemPosition() == 0 ? oferta.getPenalizacion() : 0;
	    cpena.setText(String.format("%.2f", pena) + "€");
	    
	}
	
	/**
	 * Row adapter for voice lines. Each row shows the user, the line and porting counts with the
	 * tariff name, and the price.
	 */
	public class ItemAdapter extends BaseAdapter {  
	    private Context context;  
	    private ArrayList<LineaOfertaMovil> items; 
	     
	    
	    public ItemAdapter(Context context, ArrayList<LineaOfertaMovil> items) {  
	        this.context = context;  
	        this.items = items;  
	        
	    }
	    
	    public void remove(int position)
	    {
	        this.items.remove(position);
	    }  
	    @Override  
	    public int getCount() {  
	        return items.size();  
	    }  

	    @Override  
	    public Object getItem(int position) {  
	        return items.get(position);  
	    }  

	    @Override  
	    public long getItemId(int position) {  
	        // The row index doubles as the item id.
	        return position;  
	    }  

	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        View rowView = convertView;
	        
	        // Inflates only when no recycled row is offered; a recycled row is reused and only its
	        // texts are reset.
	        if (convertView == null) {  
	            LayoutInflater inflater = (LayoutInflater) context  
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            
	            rowView = inflater.inflate(R.layout.rowlineaoferta, parent, false);  
	            
	        }  

	        TextView tvTitle = (TextView) rowView.findViewById(R.id.firstLine);  
	        TextView tvTitle2 = (TextView) rowView.findViewById(R.id.secondLine);
	        TextView tvTitle3 = (TextView) rowView.findViewById(R.id.precio);
	        
	        Spinner starifas = (Spinner) findViewById(R.id.tarifas);
	        
	        LineaOfertaMovil item = items.get(position);
	        
	        tvTitle.setText(item.getUsuario());
	        tvTitle2.setText(item.getLineas()+" lineas "+item.getPortas()+" portas "+item.getNombreTarifa());
	        // Row price for the currently selected tariff, using the offer's base fee and
	        // discount.
	        tvTitle3.setText(String.format("%.2f",item.getCuotaTotal(starifas.getSelectedItemPosition(),oferta.getCuotaBase(),oferta.getDtoCypme()))+"€");
	        
	        return rowView;  
	    } 
	    
	}
	
	/**
	 * Row adapter for data lines, with the same recycling and removal rules as ItemAdapter.
	 */
	public class ItemAdapterDatos extends BaseAdapter {  
	    private Context context;  
	    private ArrayList<LineaOfertaDatos> items; 
	     
	    
	    public ItemAdapterDatos(Context context, ArrayList<LineaOfertaDatos> items) {  
	        this.context = context;  
	        this.items = items;  
	        
	    }
	    
	    public void remove(int position)
	    {
	        this.items.remove(position);
	    }  
	    @Override  
	    public int getCount() {  
	        return items.size();  
	    }  

	    @Override  
	    public Object getItem(int position) {  
	        return items.get(position);  
	    }  

	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }  

	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        View rowView = convertView;
	        if (convertView == null) {  
	            LayoutInflater inflater = (LayoutInflater) context  
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	            rowView = inflater.inflate(R.layout.rowlineaoferta, parent, false);  
	        }  

	        TextView tvTitle = (TextView) rowView.findViewById(R.id.firstLine);  
	        TextView tvTitle2 = (TextView) rowView.findViewById(R.id.secondLine);
	        TextView tvTitle3 = (TextView) rowView.findViewById(R.id.precio);
	        
	        Spinner starifas = (Spinner) findViewById(R.id.tarifas);
	        
	        LineaOfertaDatos item = items.get(position);
	        tvTitle.setText(item.getUsuario());
	        tvTitle2.setText(item.getLineas()+" lineas "+item.getNombreTarifa());
	        // The data price also depends on the selected tariff index.
	        tvTitle3.setText(String.format("%.2f",item.getCuotaDatos(starifas.getSelectedItemPosition()))+"€");
	        
	        
	        return rowView;  
	    } 
	}
	
	/**
	 * Row adapter for fixed lines. Its price does not depend on the tariff spinner.
	 */
	public class ItemAdapterFijo extends BaseAdapter {  
	    private Context context;  
	    private ArrayList<LineaOfertaFijo> items; 
	     
	    
	    public ItemAdapterFijo(Context context, ArrayList<LineaOfertaFijo> items) {  
	        this.context = context;  
	        this.items = items;  
	        
	    }  
	    
	    public void remove(int position)
	    {
	        this.items.remove(position);
	    }  
	    @Override  
	    public int getCount() {  
	        return items.size();  
	    }  

	    @Override  
	    public Object getItem(int position) {  
	        return items.get(position);  
	    }  

	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }  

	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        View rowView = convertView;
	        if (convertView == null) {  
	            LayoutInflater inflater = (LayoutInflater) context  
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	            rowView = inflater.inflate(R.layout.rowlineaoferta, parent, false);  
	        }  

	        TextView tvTitle = (TextView) rowView.findViewById(R.id.firstLine);  
	        TextView tvTitle2 = (TextView) rowView.findViewById(R.id.secondLine);
	        TextView tvTitle3 = (TextView) rowView.findViewById(R.id.precio);
	       
	        LineaOfertaFijo item = items.get(position);
	        tvTitle.setText(item.getSede());
	        tvTitle2.setText(item.getNombreTarifa());
	        tvTitle3.setText(String.format("%.2f", item.getCuotaFijo())+"€");
	        
	        return rowView;  
	    } 
	    
	  
	    
	} 

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The offer returned here is what getLastNonConfigurationInstance yields in the next
		// onCreate.
		return oferta;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Opening only on gaining focus keeps the picker from opening again when focus leaves the
		// field.
		if(hasFocus){
			showDialog(0);
		}
	}
	
	/**
	 * Sends the offer off the main thread. The result array holds "ok" in [0] and the success text
	 * in [1], or an error text in [0].
	 */
	public  class GuardarOferta extends AsyncTask<String, Float, String[]> {  

		// Codigo de inicializacion. Lanza la ventana modal de proceso.
    	protected void onPreExecute() {
    		// Runs on the main thread before doInBackground starts.
    		dialog = new ProgressDialogDHO("Enviando Oferta...", EditaOferta.this);
    	}

    	// Codigo de la hebra secundaria. Envia la oferta al servicio web.
    	protected String[] doInBackground(String... params) {
    		String[] respuestas = new String[2];
    		
    		// Without connectivity no send is attempted and the network error text is returned.
    		if(GestorUsuario.getInstance().isOnline(EditaOferta.this)){
        		
        		// Set again because oferta may have been replaced by the retained instance after
        		// idcliente was applied in onCreate.
        		oferta.setIdcliente(idcliente);
        		
        		
    			
    			respuestas[0] = GestorUsuario.getInstance().enviaOferta(oferta, EditaOferta.this);
	                		
        		// Any reply other than "ok" is replaced by a generic error message.
        		if(respuestas[0].equals("ok")){
        			
        			respuestas[1] = "Oferta guardada correctamente";	

        		}else{
        			respuestas[0] = "Error enviando información"; 
        		}
        	}else{
        		respuestas[0] = "Fallo en la conexión de red. Compruebe su conexión";
        	}
    		return respuestas;
    	}

    	// Codigo de la hebra principal.
    	// Se llama tras ejecutarse el doInBackground y recibe el valor devuelto por este metodo.
    	// Se usa para actualizar el interface con los valores recibidos o preparados durante el segundo hilo.
    	protected void onPostExecute(String[] resp) {
    		try{
    			// Failures while closing the progress dialog are ignored so the result toast still
    			// shows.
    			dialog.finalizar();
    		}catch(Exception e){};
    		
    		// Same "ok" check as in doInBackground; success shows a short toast and any other
    		// value shows the error text in a long toast.
    		if(resp[0].equals("ok")){
				ToastMessage toast = new ToastMessage(EditaOferta.this, layoutToast, resp[1]);
				toast.toastOkShort().show();

			}else{
				ToastMessage toast = new ToastMessage(EditaOferta.this, layoutToast, resp[0]);
				toast.toastErrorLong().show();

			}
    	}

    }
}
