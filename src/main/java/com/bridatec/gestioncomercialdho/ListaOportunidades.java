/*
 * Lists the stored sales opportunities from the content provider and lets the user search them by
 * client and open one for editing. fillData builds a Cursor, either over all rows or over rows
 * whose client's name and nif contain the search text, and swaps in a new ItemAdapter over it. The
 * adapter writes the client name, a state line and a type subtitle into each row, tagging the two
 * lower views with the row _id. onClick reads that tag back and picks the editing activity in the
 * same type-then-lines order the subtitle uses. Search text changes and submits call fillData
 * again, and onDestroy releases the last cursor.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorOportunidades;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Linea;
import com.bridatec.gestioncomercialdho.modelo.Oportunidad;

public class ListaOportunidades extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,SearchView.OnQueryTextListener
{	
	/**
	 * Gives the 30 ms buzz that onClick plays for every click it receives.
	 */
	private Vibrator vibrator;
	private ListView listview;
	private Context context;

	private View layoutToast;

	/**
	 * Only exists after onCreateOptionsMenu runs; its listener sends every query change to
	 * fillData.
	 */
	private SearchView searchView;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.search, menu);
	    
	    // Get the SearchView and set the searchable configuration
	    MenuItem searchItem = menu.findItem(R.id.action_search);
	    searchView = (SearchView) searchItem.getActionView();
	    searchView.setQueryHint("Buscar");
	    searchView.setOnQueryTextListener(this);
 
	    return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		this.context = this;

		vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
				
		// inicializacion toast
		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.lytLayout));

		setContentView(R.layout.listaoportunidades);

		Button cerrar=(Button) this.findViewById(R.id.buttonCerrar);
		cerrar.setBackgroundResource(R.drawable.click_button);
		cerrar.setOnClickListener(this);
		listview = (ListView) this.findViewById(R.id.listview);
		listview.setDividerHeight(2);
		
		// First load with no filter, so the list is populated before any search is typed.
		fillData("");
	}

	
	/**
	 * Whitespace-only text counts as no search. Otherwise the search runs in two steps: find
	 * matching client _ids, then query opportunities whose idcliente is in that set.
	 */
	private void fillData(String busqueda) {
		Cursor c;
		if (busqueda.trim().length()<1)
		{
			c = getContentResolver().query(
				Contract.Oportunidad.contentUri,
				new String[] {
						"_id",
						"idcliente",
						"idprobabilidadoportunidad",
						"altas",
						"portas",
						"adsl",
						"cpyme",
						"fechaoferta",
						"fechaprimeravisita",
						"fechafirma",
						"fechaperdida",
						"idestadooportunidad",
						"idtipooportunidad",
						"idlinea"
					},
				null,
				null,
				null);
		}
		else
		{
			String filtro="";
			filtro+="nombre || nif";
			// The term is matched against nombre and nif joined together, so a match can span
			// both; for "ana" the clause is (nombre || nif) like '%ana%', with the quoting done by
			// sqlEscapeString.
			filtro="("+filtro+") like "+DatabaseUtils.sqlEscapeString("%"+busqueda.trim()+"%");
			Cursor cursorCliente = getContentResolver().query(
					Contract.Cliente.contentUri,
					new String[] {"_id"},
					filtro,
					null,
					null);
			String filtro2="";
			// With no matching client, the else branch uses the condition idcliente<0 so the list
			// comes back empty rather than unfiltered.
			if (cursorCliente.getCount()!=0)
			{
				filtro2+="idcliente in (";
				while (cursorCliente.moveToNext())
				{
					// Builds a comma-separated id list; isLast keeps the final comma out, so ids 4
					// and 9 give "idcliente in (4,9)".
					filtro2+=cursorCliente.getString(0).toString();
					if (!cursorCliente.isLast()) filtro2+=",";
				}
				filtro2+=")";
				c = getContentResolver().query(
						Contract.Oportunidad.contentUri,
						new String[] {
								"_id",
								"idcliente",
								"idprobabilidadoportunidad",
								"altas",
								"portas",
								"adsl",
								"cpyme",
								"fechaoferta",
								"fechaprimeravisita",
								"fechafirma",
								"fechaperdida",
								"idestadooportunidad",
								"idtipooportunidad",
								"idlinea"
							},
						filtro2,
						null,
						null);
			}
			else
			{
				// ningun cliente coincide: consulta que no devuelve filas
				c = getContentResolver().query(
						Contract.Oportunidad.contentUri,
						new String[] {
								"_id",
								"idcliente",
								"idprobabilidadoportunidad",
								"altas",
								"portas",
								"adsl",
								"cpyme",
								"fechaoferta",
								"fechaprimeravisita",
								"fechafirma",
								"fechaperdida",
								"idestadooportunidad",
								"idtipooportunidad",
								"idlinea"
							},
						"idcliente<0",
						null,
						null);
			}
			// The client cursor is only needed to build filtro2 and is closed once that filter
			// exists.
			cursorCliente.close();
		}
		
		// The cursor of the adapter being replaced is closed here.
		if (listview.getAdapter() instanceof CursorAdapter)
			((CursorAdapter) listview.getAdapter()).changeCursor(null);
		ItemAdapter adapter = new ItemAdapter(this, c);
		listview.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) 
	{
		vibrator.vibrate(30);
		
		if (v.getId()==R.id.buttonCerrar) finish();
		else if (v instanceof TextView)	{
			// Only the tagged state and subtitle views from bindView are expected here; their tag
			// is the opportunity _id as a String.
			int id=Integer.parseInt((String)v.getTag());
			Log.d("PASO","ID = "+id);
			Oportunidad op=GestorOportunidades.getInstance().getOportunidad(id, this);
			Log.d("PASO","adsl = "+op.getAdsl());
			Log.d("PASO","cpyme = "+op.getCpyme());
			Cliente cli=GestorClientes.getInstance().getCliente(this, op.getIdCliente());
			// A missing client blocks navigation and shows an error toast. Otherwise types 1 to 4
			// each have their own screen, and any other type falls back to checking the line
			// counts.
			if (cli==null)
				new ToastMessage(this, layoutToast, "Cliente no accesible").toastErrorShort().show();
			else
			{
				// renove
				if (op.getIdTipoOportunidad()==1)
				{
					// Every target activity receives the same two extras, "id" and "idcliente", so
					// all the editing screens load the opportunity the same way.
					Intent intent=new Intent(this, OpRenove.class);
					Bundle b=new Bundle();
					b.putInt("id", id);
					b.putInt("idcliente", op.getIdCliente());
					intent.putExtras(b);
					startActivity(intent);
				}
				// reposicionamiento
				else if (op.getIdTipoOportunidad()==2)
				{
					Intent intent=new Intent(this, OpReposicionamiento.class);
					Bundle b=new Bundle();
					b.putInt("id", id);
					b.putInt("idcliente", op.getIdCliente());
					intent.putExtras(b);
					startActivity(intent);
				}
				// descuento
				else if (op.getIdTipoOportunidad()==3)
				{
					Intent intent=new Intent(this, OpDescuento.class);
					Bundle b=new Bundle();
					b.putInt("id", id);
					b.putInt("idcliente", op.getIdCliente());
					intent.putExtras(b);
					startActivity(intent);
				}
				// mejora
				else if (op.getIdTipoOportunidad()==4)
				{
					Intent intent=new Intent(this, OpMejora.class);
					Bundle b=new Bundle();
					b.putInt("id", id);
					b.putInt("idcliente", op.getIdCliente());
					intent.putExtras(b);
					startActivity(intent);
				}
				// primero adsl, luego cpyme y por ultimo movil
				else if (op.getAdsl()>0)
				{
					Intent intent=new Intent(this, OpAdsl.class);
					Bundle b=new Bundle();
					b.putInt("id", id);
					b.putInt("idcliente", op.getIdCliente());
					intent.putExtras(b);
					startActivity(intent);	
				}
				else if (op.getCpyme()>0)
				{
					Intent intent=new Intent(this, OpCPyme.class);
					Bundle b=new Bundle();
					b.putInt("id", id);
					b.putInt("idcliente", op.getIdCliente());
					intent.putExtras(b);
					startActivity(intent);
				}
				else
				{
					// Reached when the type is not 1 to 4 and neither adsl nor cpyme is positive,
					// so the opportunity is treated as mobile lines.
					Intent intent=new Intent(this, OpFijoMovil.class);
					Bundle b=new Bundle();
					b.putInt("id", id);
					b.putInt("idcliente", op.getIdCliente());
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * newView only inflates the row layout; bindView does all the filling, so recycled rows get
	 * every text, tag and listener rewritten.
	 */
	private class ItemAdapter extends CursorAdapter {

		public ItemAdapter(Context context, Cursor cursor)
		{
			super(context, cursor);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor)
		{
			final TextView nombre=(TextView)rowView.findViewById(R.id.firstLine);
			final TextView estado=(TextView)rowView.findViewById(R.id.secondLine);
			final TextView subtitulo=(TextView)rowView.findViewById(R.id.thirdLine);
			
			// limitamos la longitud del TextView
			DisplayMetrics metrics=new DisplayMetrics();
			// The state line is capped at half the screen width on one line so it leaves room for
			// the rest of the row.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int alto=metrics.heightPixels;
			int ancho=metrics.widthPixels;
			estado.setMaxWidth(ancho/2);
			estado.setMaxLines(1);
			
			int idcliente=cursor.getInt(cursor.getColumnIndexOrThrow("idcliente"));
			// One client lookup per bound row; an unknown id shows a placeholder name instead of
			// failing.
			Cliente cli=GestorClientes.getInstance().getCliente(getApplicationContext(), idcliente);
			if (cli!=null) nombre.setText(cli.getNombre());
			else nombre.setText("Cliente Desconocido");
			
			int idestado=cursor.getInt(cursor.getColumnIndexOrThrow("idestadooportunidad"));
			// States 3 (lost) and 4 (signed) show a fixed text plus their own date. A value split
			// on "-" into exactly three parts A-B-C is shown as C/B/A; any other shape leaves the
			// date off.
			if (idestado==3)
			{
				estado.setText("Oportunidad Perdida");
				String fechaperdida=cursor.getString(cursor.getColumnIndexOrThrow("fechaperdida"));
				if (fechaperdida!=null && fechaperdida!="null")
				{
					String[] contenido=fechaperdida.split("-");
					if (contenido.length==3) estado.setText(estado.getText()+" desde "+contenido[2]+"/"+contenido[1]+"/"+contenido[0]);
				}
			}
			else if (idestado==4)
			{
				estado.setText("Oportunidad Firmada");
				String fechafirma=cursor.getString(cursor.getColumnIndexOrThrow("fechafirma"));
				if (fechafirma!=null && fechafirma!="null")
				{
					String[] contenido=fechafirma.split("-");
					if (contenido.length==3) estado.setText(estado.getText()+" el dia "+contenido[2]+"/"+contenido[1]+"/"+contenido[0]);
				}
			}
			else
			{
				// Other states take their name from the EstadoOportunidad map in GestorUsuario,
				// followed by a space so a probability such as "50%" can be appended.
				String nestado=GestorUsuario.getInstance().EstadoOportunidad.get(new Integer(idestado));
				if (nestado!=null) estado.setText(nestado+' ');
				else estado.setText("");
				
				int idprobabilidad=cursor.getInt(cursor.getColumnIndexOrThrow("idprobabilidadoportunidad"));
				if (idprobabilidad>0)
				{
					String p=GestorUsuario.getInstance().Probabilidades.get(new Integer(idprobabilidad));
					if (p!=null) estado.setText(estado.getText()+p+"%");
				}
				
				String fechaoferta=cursor.getString(cursor.getColumnIndexOrThrow("fechaoferta"));
				String fechavisita=cursor.getString(cursor.getColumnIndexOrThrow("fechaprimeravisita"));
				// The offer date takes precedence over the first visit date; a date only counts
				// when it is longer than 5 characters and splits into three parts.
				if (fechaoferta!=null && fechaoferta!="null" && fechaoferta.length()>5)
				{
					String[] contenido=fechaoferta.split("-");
					if (contenido.length==3) estado.setText(estado.getText()+" Fecha Oferta:"+contenido[2]+"/"+contenido[1]+"/"+contenido[0]);
				}
				else if (fechavisita!=null && fechavisita!="null" && fechavisita.length()>5)
				{
					String[] contenido=fechavisita.split("-");
					if (contenido.length==3) estado.setText(estado.getText()+" Fecha Visita:"+contenido[2]+"/"+contenido[1]+"/"+contenido[0]);
				}
			}
			int _id=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			int idtipo=cursor.getInt(cursor.getColumnIndexOrThrow("idtipooportunidad"));
			int adsl=cursor.getInt(cursor.getColumnIndexOrThrow("adsl"));
			int cpyme=cursor.getInt(cursor.getColumnIndexOrThrow("cpyme"));
			int altas=cursor.getInt(cursor.getColumnIndexOrThrow("altas"));
			int portas=cursor.getInt(cursor.getColumnIndexOrThrow("portas"));
			
			// The subtitle follows the same order as onClick (type 1 to 4, then adsl, then cpyme,
			// then mobile), so the text shown matches the screen that opens.
			if (idtipo==1)
			{
				// Types 1 to 3 name the specific line through its idlinea.
				Linea l=GestorClientes.getInstance().getLinea(ListaOportunidades.this, cursor.getInt(cursor.getColumnIndexOrThrow("idlinea")));
				subtitulo.setText("Renove de la linea "+l.getNumero());
			}
			else if (idtipo==2)
			{
				Linea l=GestorClientes.getInstance().getLinea(ListaOportunidades.this, cursor.getInt(cursor.getColumnIndexOrThrow("idlinea")));
				subtitulo.setText("Reposicionamiento de la linea "+l.getNumero());
			}
			else if (idtipo==3)
			{
				Linea l=GestorClientes.getInstance().getLinea(ListaOportunidades.this, cursor.getInt(cursor.getColumnIndexOrThrow("idlinea")));
				subtitulo.setText("Descuento de la linea "+l.getNumero());
			}
			else if (idtipo==4)
			{
				subtitulo.setText("Mejora CCEE");
			}
			else if (adsl>0)
			{
				subtitulo.setText(adsl+" linea(s) ADSL");
			}
			else if (cpyme>0)
			{
				subtitulo.setText(cpyme+" linea(s) CONECTA PYMES");
			}
			else
			{
				// With altas 2 and portas 3 this reads "5 lineas moviles (2 altas/3 portas)".
				subtitulo.setText((altas+portas)+" lineas moviles ("+altas+" altas/"+portas+" portas)");
			}
			// These tags are the only link from a row back to its opportunity, because onClick
			// parses them as the id.
			estado.setTag(String.valueOf(_id));
			subtitulo.setTag(String.valueOf(_id));
			// Lets single-line text that is too long scroll inside its capped width.
			estado.setMovementMethod(ScrollingMovementMethod.getInstance());
			subtitulo.setMovementMethod(ScrollingMovementMethod.getInstance());
			estado.setOnClickListener(ListaOportunidades.this);
			subtitulo.setOnClickListener(ListaOportunidades.this);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View v = mLayoutInflater.inflate(R.layout.rowoportunidadcliente, parent, false);

			return v;
		}

		private Context		mContext;
		private LayoutInflater	mLayoutInflater;
	}
	/**
	 * Releases the cursor of the last adapter that fillData set; onCreate always sets one, so the
	 * cast holds here.
	 */
	@Override
	protected void onDestroy() {
		((CursorAdapter) listview.getAdapter()).changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit and every text change both reload the list; returning false keeps the
        // SearchView's default handling.
        fillData(query);
        return false;
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
    	fillData(newText);
        return false;
    }
}
