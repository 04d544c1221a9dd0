/*
 * Lists clients for picking in one of two modes. In name mode fillData queries the client provider
 * into a cursor and shows it through ItemAdapter; with search text, it filters on nombre and nif
 * with a LIKE pattern. In distance mode the menu starts OrderCursorGps, which reads the client
 * rows into Cliente objects on a background thread. ordenaPorDistancia stamps each with its
 * distance from lastlatitud/lastlongitud and sorts them, and ItemAdapterGps shows the cached
 * clientOrderGps list, which searches filter in memory. Location listeners keep the stored
 * position current, and both adapters share the same pick behaviour.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.modelo.Cliente;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen for picking a client, either alphabetically from a cursor or by distance from the last
 * known position. Tapping a row returns that client's _id to the caller with RESULT_OK and closes
 * the screen; opened from the menu, with no caller, it opens that client's card instead.
 */
public class ListaClientesSeleccionar extends Activity implements OnClickListener,LocationListener, SearchView.OnQueryTextListener {

	private ListView listview;
	private Vibrator vibrator;
	private View layoutToast;
	private ProgressDialogDHO dialog;
	private Context context;
	/**
	 * Last position as floats; both at 0 is read as no fix yet, which onOptionsItemSelected tests
	 * before asking for one.
	 */
	private float lastlatitud=0;
	private float lastlongitud=0;
	/**
	 * Clients with computed distances, nearest first; its contents are replaced in
	 * OrderCursorGps.onPostExecute and re-sorted in place by locListener on each fix.
	 */
	private List<Cliente> clientOrderGps = new ArrayList<Cliente>();
	/**
	 * Chooses what fillData shows: true for the distance list, false for the name cursor.
	 */
	private boolean listDistGps = false;
	private LocationManager locationManager;
	/**
	 * Cursor of the name mode; fillData drops the reference before building a new one.
	 */
	private Cursor cursorOrderNombre;
	/**
	 * Set when a row is picked, just before the screen finishes.
	 */
	private int mSelectedRow = 0;
	private ImageView mMoreIv = null;
	/**
	 * Taken from the action bar in onCreateOptionsMenu; the row click listeners use its window
	 * token to hide the keyboard, so the menu must exist before a row is tapped.
	 */
	private SearchView mSearchClienteText;
	private View selectedView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.orderlist, menu);
		MenuItem item =  menu.findItem(R.id.action_search);
		mSearchClienteText = (SearchView) item.getActionView();
		mSearchClienteText.setQueryHint("Buscar");
		// Every text change and submit reruns fillData with the current text, so the list tracks
		// the box as the user types.
		mSearchClienteText.setOnQueryTextListener(this);
		return true;
	}
	/**
	 * Manager and listener owned by obtenerLocalizacion, separate from the activity's own
	 * registration in onCreate; onDestroy removes both.
	 */
	private LocationManager locManager;
	private LocationListener locListener;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean res=false;
		switch (item.getItemId()) {
		case R.id.order_name:
			item.setChecked(true);
			listDistGps=false;
			fillData("");
			res=true;
			break;
		case R.id.order_gps:
			item.setChecked(true);
			// Does nothing when distance mode is already on, so repeated taps don't start a second
			// task over the same list.
			if(!listDistGps){
				listDistGps=true;
				cursorOrderNombre=obtenCursor("");
				// Cleared first so a search made before the task finishes does not show the old
				// distances.
				clientOrderGps.clear();
				// With no fix yet, seeds the position from the network provider's last known
				// location and starts GPS updates before distances are computed.
				if(lastlatitud==0 && lastlongitud==0){
					obtenerLocalizacion();
				}
				// The task closes this cursor after reading it.
				new OrderCursorGps().execute(cursorOrderNombre);
			}
			res=true;
		    break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, which is why the action bar is set up
		// first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));
		BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");
		context=this;
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout,
		                               (ViewGroup) findViewById(R.id.lytLayout));
		setContentView(R.layout.listaclientesseleccionar);
		Button cerrar=(Button) findViewById(R.id.buttonCerrar);
		cerrar.setBackgroundResource(R.drawable.click_button);
		cerrar.setOnClickListener(this);
		listview=(ListView)findViewById(R.id.listview);
		listview.setDividerHeight(2);
		// Registers this activity with both providers at zero time and distance thresholds; each
		// call is wrapped on its own so a missing or refused provider does not stop the other or
		// the screen.
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		try
		{locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);}
		catch (Exception ex){
			
		}
		try
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		catch (Exception ex){
			
		}
		// Starts in name order with no filter.
		fillData("");
	}


	/**
	 * Reads the network provider's last known fix if there is one, then swaps any earlier
	 * locListener for a new one that asks GPS for updates every 30000 ms (30 s) with no distance
	 * threshold.
	 */
	private void obtenerLocalizacion() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		 Location loc=locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc != null) {
			lastlatitud=(float)loc.getLatitude();
			lastlongitud=(float)loc.getLongitude();
		}
		// Removing the old listener first keeps only one registered when this is called again.
		if (locListener != null) {
			locManager.removeUpdates(locListener);
		}
		locListener = new LocationListener() {
			public void onLocationChanged(Location location){
			
				lastlatitud=(float)location.getLatitude();
				lastlongitud=(float)location.getLongitude();
				// Each new fix recomputes and re-sorts the distances of the cached list and redraws
				// the current mode with no search text.
				ordenaPorDistancia(clientOrderGps);
				fillData("");
	    }

			public void onProviderDisabled(String provider){
			}

			public void onProviderEnabled(String provider){
			}
			public void onStatusChanged(String provider, int status, Bundle extras){}
		    
	};
	
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locListener);
}
	
	
	/**
	 * Rebuilds the adapter for the current mode. Example in name mode: text " ana " trims to "ana"
	 * and gives filtro (nombre || nif) like '%ana%', so the pattern is tested against nombre and
	 * nif joined as one string; sqlEscapeString quotes the value and doubles any apostrophe in it.
	 */
	private void fillData(String busqueda) {
		// The cursor of the adapter being replaced is closed here.
		if(listview.getAdapter() instanceof CursorAdapter){
			((CursorAdapter)listview.getAdapter()).changeCursor(null);
		}
		cursorOrderNombre=null;
		String filtro=null;

		// Distance mode never queries: it shows the cached list, or a filtered copy of it when
		// text is present.
		if(listDistGps){
			if(busqueda.trim().length()>0){				
				ItemAdapterGps adapter= new ItemAdapterGps(this,R.layout.rowclienteordergps,ListOrdenadaBusqueda(busqueda.trim()));
			    listview.setAdapter(adapter);
			}
			else{
				ItemAdapterGps adapter= new ItemAdapterGps(this,R.layout.rowclienteordergps,clientOrderGps);
			    listview.setAdapter(adapter);
			}	
			}
		else{
			// Whitespace-only text counts as no search and leaves filtro null, so no selection is
			// applied.
			if(busqueda.trim().length()>0){
				filtro="(nombre || nif) like "+DatabaseUtils.sqlEscapeString("%"+busqueda.trim()+"%");
			}
			 cursorOrderNombre=obtenCursor(filtro);
			 ItemAdapter adapter= new ItemAdapter(this,cursorOrderNombre);
			 listview.setAdapter(adapter);
		}
		
	}
	

	/**
	 * Projection order matters: OrderCursorGps reads these columns by position 0 to 6, so the two
	 * must change together.
	 */
	private Cursor obtenCursor(String filtro) {
		return getContentResolver().query(
				 Contract.Cliente.contentUri,
				 new String[] {"_id",
						 		"nif",
				 				"nombre",
				 				"localidad",
				 				"direccion",
				 				"longitud",
				 				"latitud"}, 
				 filtro, 
				 null, 
				 null);
	}


	/**
	 * Keeps the clients whose nombre or nif contains the text, ignoring case, in the list's
	 * distance order; containsIgnoreCase gives false for a null field, so such clients are dropped
	 * rather than failing.
	 */
	private List<Cliente> ListOrdenadaBusqueda(String mSearchClienteText) {
		List<Cliente>list=new ArrayList<Cliente>();
		for(Cliente c:clientOrderGps){
			if(StringUtils.containsIgnoreCase(c.getNombre(),mSearchClienteText)||
			   StringUtils.containsIgnoreCase(c.getNif(),mSearchClienteText))
				list.add(c);
		}
		return list;
	}


	/**
	 * Handles the close and new-client buttons and, when there is no caller, opening a client card
	 * from a row's name view. Button is tested first because Button is a TextView subclass.
	 */
	public void onClick(View v) {
		vibrator.vibrate(30);
		if(v instanceof Button){
			 if(v.getId()==R.id.buttonCerrar){
				finish();
			}
			 else if(v.getId()==R.id.buttonNuevo){
				Intent intent = new Intent(this, NuevoCliente.class);
				startActivity(intent);
			}
		}
		
		 else if(v instanceof TextView){
			// The name view's tag holds the client _id as a string, set in bindView or getView.
			Cliente c=GestorClientes.getInstance().getCliente(getApplicationContext(), Integer.parseInt((String)v.getTag()));
			Intent intent = new Intent(this, FichaCliente.class);
			Bundle b = new Bundle();
			b.putInt("cliente", c.getId()); //Your id
			intent.putExtras(b); //Put your id to your next Intent
			startActivity(intent);
		}
	}
	
	/*ITEM DE LA SECCION Ordenar POR NOMBRE*/
	private class ItemAdapter extends CursorAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;
		/**
		 * Name-mode adapter over the cursor from obtenCursor; newView inflates rowcliente and
		 * bindView fills it from the current cursor row.
		 */
		public ItemAdapter(Context context, Cursor c) {
			super(context, c);
			mContext=context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {
			TextView textView=(TextView)rowView.findViewById(R.id.firstLine);
			TextView textView2=(TextView)rowView.findViewById(R.id.secondLine);
	    	
	    	// Caps the name line at half the screen width and one line.
	    	DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        int height = displaymetrics.heightPixels;
	        int width = displaymetrics.widthPixels;
	        textView.setMaxWidth(width/2); 
	        textView.setMaxLines(1);
			final String nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
			String direccion = cursor.getString(cursor.getColumnIndexOrThrow("direccion"));
			String localidad = cursor.getString(cursor.getColumnIndexOrThrow("localidad"));
			// Final so the click listener below can return it.
			final int _id=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

			textView.setText(nombre);
			textView.setTag(String.valueOf(_id));
			textView2.setText(direccion+" - "+localidad);
			textView.setMovementMethod(ScrollingMovementMethod.getInstance());
			textView2.setMovementMethod(ScrollingMovementMethod.getInstance());

			// One listener shared by both lines and the row. With no calling activity it hands the
			// name view to onClick, which opens the card; otherwise it hides the keyboard, returns
			// _id under the extra "_id" with RESULT_OK and finishes.
			final OnClickListener ocl = new OnClickListener() {
				public void onClick(View v) {
					if(getCallingActivity()==null){ListaClientesSeleccionar.this.onClick(textView);return;}
					mSelectedRow = _id;
					selectedView = v;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchClienteText.getWindowToken(), 0);
					 Intent returnIntent = new Intent();
					 returnIntent.putExtra("_id",_id);
					 setResult(RESULT_OK,returnIntent);
					 finish();
				}
			};

			textView.setOnClickListener(ocl);

			textView2.setOnClickListener(ocl);

			rowView.setOnClickListener(ocl);
		}
				
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mLayoutInflater.inflate(R.layout.rowcliente,parent, false);
			return v;
		}
	}
	
	/*ITEM DE LA SECCION Ordenar POR GPS*/
    public class ItemAdapterGps extends ArrayAdapter<Cliente> {
		
	    private LayoutInflater mLayoutInflater;
		private Context mContext;
		 private List<Cliente> clientes;
		 
		/**
		 * Keeps the list reference so getView reads each field by position straight from it.
		 */
		public ItemAdapterGps(Context context, int textViewResourceId, List<Cliente> objects) {
			super(context, textViewResourceId, objects);
			mContext=context;
			mLayoutInflater = LayoutInflater.from(context);
			clientes = objects;
		}
		
		  @Override
          public View getView(final int position, View v, ViewGroup parent) {
                  View view = v;
                  // Reuses the recycled row when one is passed, otherwise inflates
                  // rowclienteordergps.
                  if (view == null) {
                          LayoutInflater inflater = LayoutInflater.from(mContext);
                          view = inflater.inflate(R.layout.rowclienteordergps,
                                          parent, false);
                  }
                  TextView primeralinea=(TextView)view.findViewById(R.id.firstLine2);
          		TextView segundalinea=(TextView)view.findViewById(R.id.secondLine2);
          		TextView distancialinea=(TextView)view.findViewById(R.id.distanceLine);
                  // Returns the row unfilled if the item or any of the three text views is
                  // missing.
                  if (getItem(position) == null)
                          return view;
                  else if (primeralinea == null)
                          return view;
                 else if (segundalinea == null)
                          return view;
                 else if (distancialinea == null)
                       return view;
                  
                  DisplayMetrics displaymetrics = new DisplayMetrics();
        	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        	        int height = displaymetrics.heightPixels;
        	        int width = displaymetrics.widthPixels;
        	        primeralinea.setMaxWidth(width/2); 
        	        primeralinea.setMaxLines(1);

          		
          		
                  // Null fields show as empty text instead of "null".
                  String nombre = "";
                  String direccion = "";
                  String localidad = "";
                  if(clientes.get(position).getNombre()!=null)nombre = clientes.get(position).getNombre();
                  if(clientes.get(position).getDireccion()!=null) direccion = clientes.get(position).getDireccion()+"";			
                  if(clientes.get(position).getLocalidad()!=null) localidad = clientes.get(position).getLocalidad()+"";	
                  // Value set by ordenaPorDistancia; 12.3 shows as "12.3 kms".
                  double dis = clientes .get(position).getDistanciaComercial();
                  String distancia = dis +" kms";
                  
                  // Four colour bands: up to 20, up to 40, up to 60 and over 60 km. The bounds are
                  // inclusive, so 40.0 falls in the second band and 40.1 in the third.
                  if(dis<=20)distancialinea.setTextColor(Color.parseColor("#2EFE2E"));
                  else if(dis<=40)distancialinea.setTextColor(Color.parseColor("#FFFF00"));
                  else if(dis<=60)distancialinea.setTextColor(Color.parseColor("#FF8000"));
                  else distancialinea.setTextColor(Color.parseColor("#FF0000"));

                  final int _id = clientes.get(position).getId();
  					
  					primeralinea.setText(nombre);
  					primeralinea.setTag(String.valueOf(_id));
  					segundalinea.setText(direccion+" - "+localidad);
  					distancialinea.setText(distancia);
  					primeralinea.setMovementMethod(ScrollingMovementMethod.getInstance());
  					segundalinea.setMovementMethod(ScrollingMovementMethod.getInstance());
  					distancialinea.setMovementMethod(ScrollingMovementMethod.getInstance());
  					// Same pick behaviour as the name-mode listener, forwarding the name view when
  					// there is no caller.
  					final OnClickListener ocl = new OnClickListener() {
                        public void onClick(View v) {
                                if(getCallingActivity()==null){ListaClientesSeleccionar.this.onClick(primeralinea);return;}
                                mSelectedRow = _id;
                                selectedView = v;
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mSearchClienteText.getWindowToken(), 0);
                                 Intent returnIntent = new Intent();
                                 returnIntent.putExtra("_id",_id);
                                 setResult(RESULT_OK,returnIntent);
                                 finish();
                        }
                    }; 
                    primeralinea.setOnClickListener(ocl);
  					segundalinea.setOnClickListener(ocl);
  					distancialinea.setOnClickListener(ocl);
  					view.setOnClickListener(ocl);
                            
                  
                  return view;
          }

		
	}
	
	/**
	 * Sets each client's distance from lastlatitud/lastlongitud, in km with one decimal, and sorts
	 * the list nearest first. Without a fix the distances are measured from 0,0.
	 */
	private void ordenaPorDistancia(List<Cliente> lista) {
		// Two Location objects are reused for every client; only their coordinates matter, so the
		// provider name is empty.
		Location loc_uni = new Location("");
		Location loc = new Location("");
		loc.setLatitude(lastlatitud);
		loc.setLongitude(lastlongitud);
		// Rewrites every element's distance, so a new fix re-stamps the whole list before it is
		// sorted again.
		for(Cliente cli:lista){
			loc_uni.setLatitude(cli.getLatitud());
			// Example: distanceTo gives metres, say 12345.6; divided by 1000 that is 12.3456 km,
			// times 10 is 123.456, rounded to 123, divided by 10 gives 12.3.
			loc_uni.setLongitude(cli.getLongitud());
			// Calculamos la distancia en km con 1 decimal
			cli.setDistanciaComercial(Math.round((loc.distanceTo
					(loc_uni)/1000)*Math.pow(10, 1))/Math.pow(10, 1));
		}
		// Ascending by distance; Collections.sort is stable, so clients at equal distance keep
		// their earlier order.
		Collections.sort(lista, new Comparator<Cliente>()
		{
			@Override
			public int compare(final Cliente record1, final Cliente record2)
			{
				return Double.compare(record1.getDistanciaComercial(),record2.getDistanciaComercial());
			}
		});
	}

	/**
	 * Background loader for distance mode: onPreExecute shows a progress dialog, doInBackground
	 * turns the cursor into sorted Cliente objects, and onPostExecute puts them in clientOrderGps
	 * and shows them.
	 */
	public class OrderCursorGps extends AsyncTask<Cursor, Float,List<Cliente>>{
 	   protected void onPreExecute () { 
 		   dialog=new ProgressDialogDHO("Calculando distancia...", ListaClientesSeleccionar.this);
         }
 	   
 	   @Override
 	   protected List<Cliente> doInBackground(Cursor... cursor) {
 		   List<Cliente> lista = new ArrayList<Cliente>();
 		   // An empty cursor gives an empty list.
 		   if (cursor[0].moveToFirst()){
 	        	do{ 
 	        		Cliente cli = new Cliente();
 	        		// Reads columns by position in obtenCursor's projection order; _id and the
 	        		// coordinates are parsed from strings, so a non-numeric value throws
 	        		// NumberFormatException.
 	        		cli.setId(Integer.parseInt(cursor[0].getString(0)));
 	        		cli.setNif(cursor[0].getString(1));
 	        		cli.setNombre(cursor[0].getString(2));
 	        		cli.setLocalidad(cursor[0].getString(3));
 	        		cli.setDireccion(cursor[0].getString(4));
 	        		cli.setLongitud(Float.parseFloat(cursor[0].getString(5)));
 	        		cli.setLatitud(Float.parseFloat(cursor[0].getString(6)));
 	        		// Added to the task's own list; the shared list is only changed on the UI
 	        		// thread, in onPostExecute.
 	        		lista.add(cli);
 	        	}while (cursor[0].moveToNext());
 	        }
 		// Closed once read, since this cursor is not attached to any adapter.
 		cursor[0].close();
 		ordenaPorDistancia(lista);
         	// onPostExecute copies the result into the shared list, which the adapter and later
         	// searches then read.
         	return lista;
 		}
 	   
 	   protected void onPostExecute(List<Cliente> resp) {
       			// Replacing the contents rather than the reference keeps locListener and
       			// ListOrdenadaBusqueda working on the same list object.
       			clientOrderGps.clear();
       			clientOrderGps.addAll(resp);
       			ItemAdapterGps adapter=new ItemAdapterGps(ListaClientesSeleccionar.this,R.layout.rowclienteordergps,clientOrderGps);
       			listview.setAdapter(adapter);
				// Errors while dismissing the dialog are ignored, so the list is still shown.
				try{
					dialog.finalizar();
				}
				catch (Exception e){
				}
               }
 	       
 	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the updates registered in onCreate and those of the distance-order listener.
		locationManager.removeUpdates(this);
		if (locListener != null) {
			locManager.removeUpdates(locListener);
		}
		// Detaching the cursor from a name-mode adapter closes it.
		if(listview.getAdapter() instanceof CursorAdapter){
			((CursorAdapter)listview.getAdapter()).changeCursor(null);
		}
	}


	/**
	 * Only stores the position; redrawing the list is left to locListener.
	 */
	@Override
	public void onLocationChanged(Location location) {
		lastlatitud = (float)location.getLatitude();
		lastlongitud = (float)location.getLongitude();
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Returning false leaves the SearchView's default handling in place.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		fillData(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		fillData(newText);
		return false;
	}



}
