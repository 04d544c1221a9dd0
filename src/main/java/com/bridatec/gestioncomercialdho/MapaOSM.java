/*
 * Shows the user's clients as markers on an osmdroid map and as a list sorted by distance from the
 * device, in two tabs of a TabActivity. onCreate builds the tabs and the map, draws a marker for
 * each client returned by GestorClientes, finds a starting position from GPS or the last network
 * fix, then calls fillData. On its first call, fillData queries the client content provider and
 * passes the cursor to OrderCursorGps, which builds the clients, measures each one's distance from
 * lastlatitud/lastlongitud, sorts them and stores them in clientOrderGps. Later fillData calls,
 * driven by the SearchView, filter that cached list instead of querying again. Tapping a marker or
 * a list row opens Visita with the client's id.
 */
package com.bridatec.gestioncomercialdho;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.modelo.Cliente;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapaOSM extends TabActivity implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem>, LocationListener, SearchView.OnQueryTextListener{

    static final String STATE_CLIENT = "listClientOrder";
    private MyLocationOverlay myLocationoverlay;
    private IMapController myMapController;
	private MapView myOpenMapView;
	/**
	 * Maps each marker drawn by pintaMarcadores back to its client so a tap can find the client;
	 * it is rebuilt on each redraw.
	 */
	private HashMap<OverlayItem, Cliente> tabla;
	private Context context;
	private TabHost tabHost;
	private ListView listview;
	private Cursor mCursorOrderNombre;
	/**
	 * Doubles as a cache flag: while empty, fillData queries the provider and recomputes
	 * distances; once filled by OrderCursorGps, searches filter it in place.
	 */
	private List<Cliente> clientOrderGps;
	private ProgressDialogDHO dialog;
	/**
	 * The pair 0,0 is read as "no position known yet" by onCreate and obtenerLocalizacion.
	 */
	private double lastlatitud=0;
	private double lastlongitud=0;
	private LocationManager locManager;
	private LocationListener locListener;
	private Location myLocation;
    private GeoPoint locEspana;
	private View layoutToast;
    private SearchView searchView;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.search, menu);
	 
	    MenuItem item = menu.findItem(R.id.action_search);
	   
	    // Registering this activity as listener means every keystroke reaches onQueryTextChange
	    // and so fillData.
	    searchView = (SearchView) item.getActionView();
	    searchView.setQueryHint("Buscar");
	    searchView.setOnQueryTextListener(this);
	 
	    return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(0xff222222));
		
		// Starts the crash-reporting session before the rest of setup, so failures later in
		// onCreate are captured.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		// Must exist before pintaMarcadores runs below, which clears and fills it.
		tabla = new HashMap<OverlayItem, Cliente>();
		
		// Inflamos la capa del toast 
		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.lytLayout));				
		
		setContentView(R.layout.mapaosm);
		context = this;
		// Tabs
		tabHost = getTabHost();
		
		// Tab for Mapa
		
		TextView t = new TextView(this);
		setupTab(t, "Mapa", R.id.tab1Layout);
		
		// Tab for Lista
		
		t = new TextView(this);
		setupTab(t, "Lista", R.id.tab2Layout);
		
		// Recolours the tabs on every switch so the selected one keeps its highlight.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setTabColor(tabHost);
			}
		});		
		setTabColor(tabHost);

		locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Posicion aproximada de España
        locEspana = new GeoPoint(40437827, -3679536);
		myOpenMapView = (MapView)findViewById(R.id.openmapview);
		myOpenMapView.setBuiltInZoomControls(true);
        myMapController = myOpenMapView.getController();
        myMapController.setZoom(9);
        myOpenMapView.setMultiTouchControls(true);
        // Without GPS no location overlay is created, so myLocationoverlay stays null;
        // pintaMarcadores, fillData and onDestroy all check for that.
        if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new ToastMessage(context, layoutToast, "Sin se\u00f1al GPS").toastErrorLong().show();
			myMapController.setZoom(6);
			myMapController.animateTo(locEspana);
        }
		else {
			myLocationoverlay = new MyLocationOverlay(this, myOpenMapView);
			myLocationoverlay.enableMyLocation();
			myLocationoverlay.enableFollowLocation();
			myLocationoverlay.setDrawAccuracyEnabled(true);
			// The runnable runs only once a fix arrives, so lastlatitud/lastlongitud are usually
			// still 0,0 when the check before obtenerLocalizacion runs.
			myLocationoverlay.runOnFirstFix(new Runnable() {
		        @Override
		        public void run() {
		        	lastlatitud = myLocationoverlay.getMyLocation().getLatitude();
		        	lastlongitud = myLocationoverlay.getMyLocation().getLongitude();
		        	myMapController.animateTo(myLocationoverlay.getMyLocation());  
		        }
		    });
			myOpenMapView.getOverlays().add(myLocationoverlay);
		}
	    ArrayList<Cliente> filtro = GestorClientes.getInstance().getClientes(this, -180, 180, -180, 180);
		// These markers come from GestorClientes, not from the distance-sorted list, and stay on
		// the map until a search or a refresh from a location update redraws them.
		pintaMarcadores(filtro);
		
	    // Must be created before fillData, which reads its size; listview and myMapController must
	    // also be set before that call, since fillData and OrderCursorGps use them.
	    clientOrderGps = new ArrayList<Cliente>();
	    // Controlamos si no hemos localizado ninguna posicion
	    if(lastlatitud==0 && lastlongitud==0) obtenerLocalizacion();
		listview = (ListView)findViewById(R.id.listview);
        listview.setDividerHeight(2);
	    fillData("");

	}

	/**
	 * Gives every tab the same background, then paints the current tab with a second colour; it
	 * relies on getCurrentTab indexing the same children as the widget.
	 */
	public void setTabColor(TabHost tabhost) {
	    for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) 
	    {
	        tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(new ColorDrawable(0xff848484));  
	    }
	    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(new ColorDrawable(0xfffbae10));   
	}

	
	private void pintaMarcadores(List<Cliente> filtro) {
		// Clearing every overlay also drops the location overlay, so it is added back first and
		// the client markers draw on top of it.
		myOpenMapView.getOverlays().clear();
		if (myLocationoverlay != null) myOpenMapView.getOverlays().add(myLocationoverlay);
		
		ArrayList<OverlayItem> anotherOverlayItemArray;
		anotherOverlayItemArray = new ArrayList<OverlayItem>();
		Drawable newMarker = this.context.getResources().getDrawable(R.drawable.orange_marker_black_border);
		Drawable newMarker2 = this.context.getResources().getDrawable(R.drawable.green_marker_black_border);
	    // Emptying the map here keeps it limited to the markers of this draw.
	    tabla.clear();
		for(int i=0; i< filtro.size(); i++) {
			Cliente c = filtro.get(i); 
	        OverlayItem temp = new OverlayItem(c.getNombre(), "Codigo " + c.getId(), 
	        		new GeoPoint(c.getLatitud(),c.getLongitud()));
	        // Clients with tieneVisitaEnQ true get the second drawable, all others the first.
	        if(c.tieneVisitaEnQ()) {
		        temp.setMarker(newMarker2);
	        }
	        else {
		        temp.setMarker(newMarker);
	        }
	        anotherOverlayItemArray.add(temp);
	        tabla.put(temp, c);
		}
		// Passing this as gesture listener routes marker taps to onItemSingleTapUp and
		// onItemLongPress.
		ItemizedOverlayWithFocus<OverlayItem> anotherItemizedIconOverlay = 
			new ItemizedOverlayWithFocus<OverlayItem>(this, anotherOverlayItemArray, this);

		anotherItemizedIconOverlay.setFocusItemsOnTap(true);
		myOpenMapView.getOverlays().add(anotherItemizedIconOverlay);
	}
	
    /**
     * Falls back to the network provider's last known fix only when no position is known yet, then
     * registers a separate listener for later network fixes; the results are stored through a
     * float cast, so they keep only float precision.
     */
    private void obtenerLocalizacion() {
    	Log.d("PASO","OBTENEMOS LA LOCALIZACION");
        if(lastlatitud==0 && lastlongitud==0) {
	    locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            Location loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(loc!=null) {
                Log.d("PASO","LOCALIZACION != NULL");
                lastlatitud =  (float) loc.getLatitude();
                lastlongitud =  (float) loc.getLongitude();
           }
            else Log.d("PASO","LOCALIZACION == null");  
        }

        /********* Define Location Listener ******/
        locListener = new LocationListener() {
             @Override
             public void onLocationChanged(Location location){
                   // Called when a new location is found
                   lastlatitud =  (float) location.getLatitude();
                   lastlongitud =  (float) location.getLongitude();
                   // Replacing the list with an empty one makes the next fillData call recompute
                   // every distance from the new position; this listener does not refresh the
                   // screen itself.
                   clientOrderGps = new ArrayList<Cliente>();
             }
             @Override
             public void onProviderDisabled(String provider){
             }
             @Override
             public void onProviderEnabled(String provider){}
             @Override
             public void onStatusChanged(String provider, int status,
                   Bundle extras){}
       };
        	// Asks for network fixes at most every 30000 ms with no minimum distance, and only
        	// when that provider exists on the device.
        	if(locManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
        		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, locListener);  
    }
    
	/**
	 * Zoom is reset to 6 on every call; only a search with exactly one match zooms back to 9 on
	 * that client.
	 */
	private void fillData(String busqueda) {
		String condicionCliente = null;
		mCursorOrderNombre = null;
		GeoPoint locZoom = locEspana;
    	myMapController.setZoom(6);
		// On this branch the search text is ignored and nothing is redrawn or recentred; the list
		// appears only when OrderCursorGps finishes.
		if(clientOrderGps.size()==0) {
			// A null selection fetches every client; the column order of this projection is the
			// index order OrderCursorGps reads with getString.
			mCursorOrderNombre = this.getContentResolver().query(
					Contract.Cliente.contentUri,
					new String[] {"_id", "nif", "nombre", "localidad", 
							"direccion", "longitud", "latitud"},
					condicionCliente,
					null, null);
			new OrderCursorGps().execute(mCursorOrderNombre);
	        
		}
		else { 
				// With text, markers and rows show only the matches, still in distance order; with
				// exactly one match the map centres on it, otherwise on locEspana.
				if(busqueda.length()>0) {
					// Se ha introducido alguna busqueda
					List<Cliente> list = ListOrdenadaBusqueda(busqueda);
					this.pintaMarcadores(list);
					ItemAdapterGps adapter = new ItemAdapterGps(this, R.layout.rowclienteordergps, list);
					listview.setAdapter(adapter);
					if(list.size() == 1) {
						Cliente c;
						for (Iterator<Cliente> iter = list.iterator(); iter.hasNext();) {
							c = iter.next();
				        	locZoom = new GeoPoint((double) c.getLatitud(), (double) c.getLongitud());
				        	myMapController.setZoom(9);
						}
					}
					else locZoom = locEspana;
				}
				else {
					// La lista actual
					this.pintaMarcadores(clientOrderGps);
					ItemAdapterGps adapter = new ItemAdapterGps(this, R.layout.rowclienteordergps, clientOrderGps);
					listview.setAdapter(adapter);
					// getMyLocation may be null before the first fix, so locZoom can end up null,
					// and the check below then skips the animation.
					if(myLocationoverlay != null) locZoom = myLocationoverlay.getMyLocation();
				}
				if(locZoom != null) myMapController.animateTo(locZoom);
		}

	}
	
	/**
	 * Keeps clients whose nombre or nif contains the text ignoring case; StringUtils returns false
	 * for a null field, so such clients never match on it. The input order is kept, so results
	 * stay sorted by distance.
	 */
	private List<Cliente> ListOrdenadaBusqueda(String mSearchClienteText) {
		List<Cliente> list = new ArrayList<Cliente>();
		for(Cliente c: clientOrderGps) {
			if(StringUtils.containsIgnoreCase(c.getNombre(), mSearchClienteText) ||
					StringUtils.containsIgnoreCase(c.getNif(), mSearchClienteText))
				list.add(c);
		}
		
		return list;
	}
	
	
	@Override
	public boolean onItemLongPress(int arg0, OverlayItem arg1) {
		return false;
	}

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		// The marker is looked up in tabla, so this works only for markers drawn by the latest
		// pintaMarcadores call.
		Cliente c = tabla.get(item);
		Intent intent = new Intent(this, Visita.class);
		Bundle b = new Bundle();
		b.putInt("cliente", c.getId());
		intent.putExtras(b);
		startActivity(intent);		
		// Returning false reports the tap as unhandled to the overlay even though Visita has been
		// started.
		return false;
	}
	
	 /**
	  * The tag doubles as the tab's label text, and the tab content is an existing layout inside
	  * mapaosm.
	  */
	 private void setupTab(View view, final String tag, int _id) {
		View tabview = createTabView(tabHost.getContext(), tag);
		TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(_id);
		tabHost.addTab(setContent);
	}

	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	
	@Override
	public void onDestroy() {
		// locListener exists only if obtenerLocalizacion ran, and myLocationoverlay only if GPS
		// was enabled at creation, hence the null checks.
		myOpenMapView.getTileProvider().clearTileCache();
		if(locListener != null) locManager.removeUpdates(locListener);
		if(myLocationoverlay != null) myLocationoverlay.disableMyLocation();
		super.onDestroy();
	}
	
    public class ItemAdapterGps extends ArrayAdapter<Cliente> {

		private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<Cliente> clientes;

        public ItemAdapterGps(Context context, int textViewResourceId, List<Cliente> clientes) {
            super(context, textViewResourceId, clientes);

            mContext = context;

            // Cache the LayoutInflate to avoid asking for a new one each time.
            mLayoutInflater = LayoutInflater.from(context);
            this.clientes = clientes;
        }

        /**
		 * Populate new items in the list.
		*/
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View view = v;

            // Reuses the recycled row view when given and inflates a fresh one only otherwise.
            if(view==null) {

                final LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.rowclienteordergps, parent, false);
            }
            // A position past the list end or a null client returns the row as it is, keeping any
            // earlier contents.
            if(position>=clientes.size() || clientes.get(position)==null)
        		return view;
                        
            final TextView firstLineView = (TextView) view.findViewById(R.id.firstLine2);
            final TextView secondLineView = (TextView) view.findViewById(R.id.secondLine2);
            final TextView distanceView = (TextView) view.findViewById(R.id.distanceLine);

            if((firstLineView==null) || (secondLineView==null) || distanceView==null)
                return view;
            
		    DisplayMetrics displaymetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    int height = displaymetrics.heightPixels;
		    int width = displaymetrics.widthPixels;			    
		    // Caps the name at half the screen width and one line so the distance column keeps
		    // room.
		    firstLineView.setMaxWidth(width/2);
		    firstLineView.setMaxLines(1);
		    // Extract row elements
            String nombre = "";
            String direccion = "";
            String localidad = "";
            if(clientes.get(position).getNombre()!=null)
        	  	nombre = clientes.get(position).getNombre();
            if(clientes.get(position).getDireccion()!=null)
                direccion = clientes.get(position).getDireccion()+"";
            if(clientes.get(position).getLocalidad()!=null)
                localidad = clientes.get(position).getLocalidad()+"";
            // The distance already holds one decimal from OrderCursorGps; a value of 35.2 shows as
            // "35.2 kms" in the second colour band, since it fails the first test (≤20) and passes
            // the second (≤40).
            double dis = clientes.get(position).getDistanciaComercial();
            String distancia = dis+" kms";
            if(dis<=20.0) distanceView.setTextColor(Color.parseColor("#2EFE2E")); 
            else if(dis<=40.0)  distanceView.setTextColor(Color.parseColor("#FFFF00"));
            else if(dis<=60) distanceView.setTextColor(Color.parseColor("#FF8000"));
            else distanceView.setTextColor(Color.parseColor("#FF0000"));
            final int _id = 
                	clientes.get(position).getId();
            firstLineView.setText(nombre);
            firstLineView.setTag(String.valueOf(_id));
            secondLineView.setText(direccion+" - "+localidad);
            distanceView.setText(distancia);
            
            firstLineView.setMovementMethod(ScrollingMovementMethod.getInstance());
            secondLineView.setMovementMethod(ScrollingMovementMethod.getInstance());
            distanceView.setMovementMethod(ScrollingMovementMethod.getInstance());
            
            // One listener shared by the whole row and its three text views, so a tap anywhere
            // opens Visita for this row's client id.
            View.OnClickListener ocl = new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                    
                    Intent intent = new Intent(MapaOSM.this, Visita.class);
                   
                    Bundle b = new Bundle();
                    
                    b.putInt("cliente", _id);
                    
                    intent.putExtras(b);
       
                    startActivity(intent);
                }

            };
           
            firstLineView.setOnClickListener(ocl);
            secondLineView.setOnClickListener(ocl); 
            distanceView.setOnClickListener(ocl);
            view.setOnClickListener(ocl);        
      
            return view;

        }

    }
    
	@Override
	public void onLocationChanged(Location location) {
          // Initialize the location fields
          lastlatitud =  (float) location.getLatitude();
          lastlongitud =  (float) location.getLongitude();
          // Emptying the shared list makes the fillData call below query the provider again and
          // recompute every distance from the new position.
          clientOrderGps.clear();
          this.fillData("");
	}

    
    public class OrderCursorGps extends AsyncTask<Cursor, Float, List<Cliente>> {          

    	@Override
    	protected void onPreExecute() {        		

    		// The dialog is created only once per activity and reused by later runs of this task.
    		if(dialog == null) dialog = new ProgressDialogDHO("Calculando distancia...", MapaOSM.this);
    	}
        
        @Override        
        protected List<Cliente> doInBackground(Cursor... cursor) {
    		List<Cliente> lista = clientOrderGps;
    		// When clientOrderGps is already filled, it is returned unchanged and the cursor is
    		// only closed.
    		if(lista.size() == 0) {
    			lista = new ArrayList<Cliente>();

    			Cliente cli;
    			// The two Location objects are reused for every row, with only their coordinates
    			// reset.
    			Location myPosition = new Location("");
    			Location clientPosition = new Location("");
    			if(cursor[0].moveToFirst())
    				do {
    					cli = new Cliente();
    					cli.setId(Integer.parseInt(cursor[0].getString(0)));
    					cli.setNif(cursor[0].getString(1));
    					cli.setNombre(cursor[0].getString(2));
    					cli.setLocalidad(cursor[0].getString(3));
    					cli.setDireccion(cursor[0].getString(4));
    					// Index 5 is longitud and 6 latitud, matching the projection in fillData;
    					// changing one order requires changing the other, and a non-numeric value
    					// makes parseFloat throw.
    					cli.setLongitud(Float.parseFloat(cursor[0].getString(5)));
    					cli.setLatitud(Float.parseFloat(cursor[0].getString(6)));
    					myPosition.setLatitude(lastlatitud);
    					myPosition.setLongitude(lastlongitud);
    					clientPosition.setLatitude(cli.getLatitud());
    					clientPosition.setLongitude(cli.getLongitud());
    					// distanceTo gives metres; dividing by 1000, multiplying by 10, rounding
    					// and dividing by 10 keeps one decimal of kilometres, e.g. 12345.6 m
    					// becomes 12.3456, then 123.456, then 123, then 12.3 km.
    					cli.setDistanciaComercial(Math.round(myPosition.distanceTo(clientPosition)/1000*Math.pow(10,1))/Math.pow(10,1)); // En kms
    					lista.add(cli);
    				} while (cursor[0].moveToNext());
    			
    			// Sorts ascending by that distance, so the nearest client is first in the list and
    			// in every search result.
    			Collections.sort(lista, new Comparator<Cliente>() {
    				@Override
    				public int compare(Cliente c1, Cliente c2) {
    					return Double.compare(c1.getDistanciaComercial(), c2.getDistanciaComercial());
    				}
    			});
    		}
    		if(cursor[0] != null) cursor[0].close();
    		return lista;
        }

        @Override        
        protected void onPostExecute(List<Cliente> resp) {
            // Storing the result makes later fillData calls filter this list instead of querying
            // again; the map markers are not redrawn here.
            clientOrderGps = resp;
            ItemAdapterGps adapter = new ItemAdapterGps(MapaOSM.this, R.layout.rowclienteordergps, resp);
            listview.setAdapter(adapter);

			try {
				// Any error while closing the dialog is ignored so that the list still shows.
				if(dialog!=null) dialog.finalizar();
			} catch (Exception e) {
			}

        }
	}


	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
        // Submit and text change share fillData, so the results are the same whether or not the
        // user presses search.
        this.fillData(query);

		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		this.fillData(newText);
		return false;
	}

}
