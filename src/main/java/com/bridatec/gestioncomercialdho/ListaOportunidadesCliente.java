/*
 * Shows the opportunities of one client in a list and opens the matching detail screen when a
 * row's text is tapped. The rows come from a content-resolver query filtered by the client id
 * passed in the launching intent. A nested CursorAdapter fills each row's two text views. It tags
 * both views with the row's _id and routes their clicks to the activity's onClick. onClick loads
 * the opportunity through GestorOportunidades and picks the screen by type code, then by ADSL
 * count, then by CPyme count. The close button shares the same onClick, and onDestroy releases the
 * cursor.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorOportunidades;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Linea;
import com.bridatec.gestioncomercialdho.modelo.Oportunidad;

public class ListaOportunidadesCliente extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Context context;
	private ListView listview;
	/**
	 * Used by onClick to give a 30 ms vibration on every click, whether on the close button or on
	 * a row.
	 */
	private Vibrator vibrator;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        
        context=this;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
        setContentView(R.layout.listaoportunidades);
        
        // cerrar actividad
		Button cerrar = (Button) findViewById(R.id.buttonCerrar);
		cerrar.setBackgroundResource(R.drawable.click_button);
		cerrar.setOnClickListener(this);
        
        listview = (ListView)findViewById(R.id.listview);
		listview.setDividerHeight(2);
        
        
        // Without a "cliente" extra the id stays -1, so the selection string becomes
        // "idcliente=-1".
        int idcliente = -1;
        Bundle b = this.getIntent().getExtras(); 
        if (b.containsKey("cliente")) {
    		idcliente = b.getInt("cliente");
        }
			
			
       // preparamos el adaptador de datos a la tabla y lo usamos
		Cursor c =  getContentResolver().query(Contract.Oportunidad.contentUri,
											   new String[]{"_id","idcliente", "idprobabilidadoportunidad", "altas", "portas", "adsl", "cpyme", "fechaoferta", "fechaprimeravisita", "fechafirma", "fechaperdida", "idestadooportunidad", "idtipooportunidad", "idlinea"}, 
											   "idcliente="+idcliente, null ,null);
		// The cursor is handed to the adapter, which reads its columns by name in bindView. It is
		// released later in onDestroy.
		ItemAdapter adapter = new ItemAdapter(this,c);
		listview.setAdapter(adapter);
        // creamos el listener para sus eventos
		listview.setOnItemClickListener(this);
        
	}
	
	
	
	/**
	 * changeCursor(null) makes the CursorAdapter close its current cursor before the activity is
	 * torn down.
	 */
	@Override
	protected void onDestroy() {
		((CursorAdapter) listview.getAdapter()).changeCursor(null);
		super.onDestroy();
	}

	/**
     * Listener del boton pulsado.
     */
	@Override
	public void onClick(View v)
	{
		  // ejecutar Vibracion
		  vibrator.vibrate(30L);
		  // Besides the close button, the only clickable TextViews are the two row lines, whose
		  // tag bindView sets to the row's _id as a String.
		  if (v.getId() == R.id.buttonCerrar) {
			  finish();
		  }
		  else if (v instanceof TextView) {
			  // The tag was written with String.valueOf in bindView, so parsing it gives back the
			  // same _id.
			  int id = Integer.parseInt((String) v.getTag());
			  Oportunidad op = GestorOportunidades.getInstance().getOportunidad(id, this);
			  // Type codes 1 to 4 each pick a fixed screen. Any other type falls through to the
			  // ADSL count, then the CPyme count, then the fixed/mobile screen, in the same order
			  // bindView uses for the second line. Every branch passes "id" and the opportunity's
			  // "idcliente".
			  if (op.getIdTipoOportunidad() == 1) {
				Intent i = new Intent(this, OpRenove.class);
				Bundle b = new Bundle(); 
		    	b.putInt("id",id); 
		    	b.putInt("idcliente",op.getIdCliente());
		    	i.putExtras(b);
		    	startActivity(i);  			  
			  }
			  else if (op.getIdTipoOportunidad() == 2) {
				Intent i = new Intent(this, OpReposicionamiento.class);
				Bundle b = new Bundle(); 
		    	b.putInt("id",id); 
		    	b.putInt("idcliente",op.getIdCliente());
		    	i.putExtras(b);
		    	startActivity(i);  			  
			  }
			  else if (op.getIdTipoOportunidad() == 3) {
				Intent i = new Intent(this, OpDescuento.class);
				Bundle b = new Bundle(); 
		    	b.putInt("id",id); 
		    	b.putInt("idcliente",op.getIdCliente());
		    	i.putExtras(b);
		    	startActivity(i);  			  
			  }
			  else if (op.getIdTipoOportunidad() == 4) {
				Intent i = new Intent(this, OpMejora.class);
				Bundle b = new Bundle(); 
		    	b.putInt("id",id); 
		    	b.putInt("idcliente",op.getIdCliente());
		    	i.putExtras(b);
		    	startActivity(i);  			  
			  }
			  else if (op.getAdsl() > 0) {
				  Intent i = new Intent(this, OpAdsl.class);
				  Bundle b = new Bundle(); 
				  b.putInt("id",id); 
				  b.putInt("idcliente",op.getIdCliente());
				  i.putExtras(b);
				  startActivity(i);
			  }
			  else if (op.getCpyme() > 0) {
				  Intent i = new Intent(this, OpCPyme.class);
				  Bundle b = new Bundle(); 
				  b.putInt("id",id); 
				  b.putInt("idcliente",op.getIdCliente());
				  i.putExtras(b);
				  startActivity(i);
			  }
			  else {
				  Intent i = new Intent(this, OpFijoMovil.class);
				  Bundle b = new Bundle(); 
				  b.putInt("id",id); 
				  b.putInt("idcliente",op.getIdCliente());
				  i.putExtras(b);
				  startActivity(i);
			  }
		  }
	}

	/**
	 * Row taps are not handled here; the listeners set on each row's text views send them to
	 * onClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	
	/**
	 * newView inflates rowoportunidad for a new row and bindView fills that row from the cursor's
	 * current position, so views may be reused across rows.
	 */
	private class ItemAdapter extends CursorAdapter {
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		
		public ItemAdapter(Context context, Cursor items) {
			super(context, items);
			
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View row, Context ctx, Cursor c) {
			
			/*indico los campos de la plantilla rowoportunidad.xml donde se mostraran
			 * los datos del cursor
			 */
			TextView txt1 = (TextView) row.findViewById(R.id.firstLine);
			TextView txt2 = (TextView) row.findViewById(R.id.secondLine);
			//obtengo las medidas iniciales de la pantalla.
			DisplayMetrics metrics = new DisplayMetrics();
	        // The display metrics are read on every bind, and the first line is held to half the
	        // screen width and a single line.
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        int displayHeight = metrics.heightPixels;
	        int displayWidth = metrics.widthPixels;
	        txt1.setMaxWidth(displayWidth/2);
	        txt1.setMaxLines(1);
			
			int idestadooportunidad = c.getInt(c.getColumnIndexOrThrow("idestadooportunidad"));
			// State 3 shows a lost label and state 4 a signed label, each with its own date. Every
			// other state builds a label from lookup tables plus the offer or visit date.
			if (idestadooportunidad == 3) 
			{
				txt1.setText("Oportunidad Perdida");
				// fecha de perdida
				String fechaperdida = c.getString(c.getColumnIndexOrThrow("fechaperdida"));
				// A non-null date that splits on "-" into exactly three parts is shown reversed as
				// parts[2]/parts[1]/parts[0], so yyyy-mm-dd becomes dd/mm/yyyy. Any other shape
				// leaves only the label.
				if (fechaperdida != null && fechaperdida != "null") {
					String partes[] = fechaperdida.split("-");
					if (partes.length == 3)
						txt1.setText(txt1.getText() + " desde "+partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			}
			else if (idestadooportunidad == 4)
			{
				txt1.setText("Oportunidad Firmada");
				// fecha de firma
				String fechafirma = c.getString(c.getColumnIndexOrThrow("fechafirma"));
				if (fechafirma != null && fechafirma != "null") {
					String partes[] = fechafirma.split("-");
					if (partes.length == 3)
						txt1.setText(txt1.getText() + " el dia "+partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			}
			else
			{
				// estado oportunidad
				String estado = GestorUsuario.getInstance().EstadoOportunidad.get(new Integer(idestadooportunidad));
				// The state label comes from GestorUsuario's EstadoOportunidad map keyed by state
				// id. A missing key leaves the first line empty before the probability is
				// appended.
				if (estado != null)
					txt1.setText(estado+" ");
				else
					txt1.setText("");
				
				// probabilidad
				int idprobabilidad = c.getInt(c.getColumnIndexOrThrow("idprobabilidadoportunidad"));
				// A probability id of zero or less adds nothing. Otherwise the mapped value is
				// appended with "%", so a label "X " with value 50 reads "X 50%".
				if (idprobabilidad > 0)
				{
					estado = GestorUsuario.getInstance().Probabilidades.get(new Integer(idprobabilidad));
					if (estado != null)
						txt1.setText(txt1.getText()+estado+"%");
				}
					
	
				// fecha de oferta
				String fechaoferta = c.getString(c.getColumnIndexOrThrow("fechaoferta"));
				// fecha de visita
				String fechavisita = c.getString(c.getColumnIndexOrThrow("fechaprimeravisita"));
				// The offer date takes precedence; the first-visit date is shown only when the
				// offer date is null or 5 characters or fewer. Both pass through the same
				// three-part reordering.
				if (fechaoferta != null && fechaoferta != "null" && fechaoferta.length() > 5) {
					String partes[] = fechaoferta.split("-");
					if (partes.length == 3)
						txt1.setText(txt1.getText()+" Fecha Oferta:"+partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
				else if (fechavisita != null && fechavisita != "null" && fechavisita.length() > 5){
					String partes[] = fechavisita.split("-");
					if (partes.length == 3)
						txt1.setText(txt1.getText()+" Fecha Visita:"+partes[2]+"/"+partes[1]+"/"+partes[0]);
				}
			}
			
			//obtiene los datos de la fila.
			int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
			int idtipo = c.getInt(c.getColumnIndexOrThrow("idtipooportunidad")); 
			int adsl = c.getInt(c.getColumnIndexOrThrow("adsl"));
			int cpyme = c.getInt(c.getColumnIndexOrThrow("cpyme"));
			int altas = c.getInt(c.getColumnIndexOrThrow("altas"));
			int portas = c.getInt(c.getColumnIndexOrThrow("portas"));
			// Types 1 to 3 look up the Linea by the row's idlinea through GestorClientes to show
			// its number. Other rows fall back to ADSL, CPyme, then mobile counts. For example,
			// altas=2 and portas=3 gives "5 lineas moviles (2 altas/3 portas)".
			if (idtipo == 1) {
				Linea linea = GestorClientes.getInstance().getLinea(ListaOportunidadesCliente.this, c.getInt(c.getColumnIndexOrThrow("idlinea")));
				txt2.setText("Renove de la linea "+linea.getNumero());
			}
			else if (idtipo == 2) {
				Linea linea = GestorClientes.getInstance().getLinea(ListaOportunidadesCliente.this, c.getInt(c.getColumnIndexOrThrow("idlinea")));
				txt2.setText("Reposicionamiento de la linea "+linea.getNumero());
			}
			else if (idtipo == 3) {
				Linea linea = GestorClientes.getInstance().getLinea(ListaOportunidadesCliente.this, c.getInt(c.getColumnIndexOrThrow("idlinea")));
				txt2.setText("Descuento de la linea "+linea.getNumero());
			}
			else if (idtipo == 4) {
				txt2.setText("Mejora CCEE");
			}
			else if (adsl > 0) {
				txt2.setText(adsl+" linea(s) ADSL");
			}
			else if (cpyme > 0) {
				txt2.setText(cpyme+" linea(s) CONECTA PYMES");
			}
			else {
				txt2.setText((altas+portas)+" lineas moviles ("+altas+" altas/"+portas+" portas)");
			}
			// These tags are the only link between a row and onClick, which parses them back to
			// the opportunity id.
			txt1.setTag(String.valueOf(_id));
			txt2.setTag(String.valueOf(_id));
			// A scrolling movement method lets text cut off by the width and line limits be
			// scrolled inside the view.
			txt1.setMovementMethod(ScrollingMovementMethod.getInstance());
			txt2.setMovementMethod(ScrollingMovementMethod.getInstance());
			txt1.setOnClickListener(ListaOportunidadesCliente.this);	//establezco el listener
			txt2.setOnClickListener(ListaOportunidadesCliente.this);
		}

		@Override
		public View newView(Context context, Cursor cursor,ViewGroup parent) {
			// genero la fila a partir de rowoportunidad.xml.
			View row = mLayoutInflater.inflate(R.layout.rowoportunidad, parent, false);
			return row;
		}
		
	}
	}
