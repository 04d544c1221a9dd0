/*
 * Lists forms in a ListActivity through CustomAdapterBig, whose items come from
 * GestorFormularios.rellenaAdapter(finalizados, ids, context). Two fields hold the view state:
 * finalizados picks finished or pending forms, and ids limits the list to chosen template server
 * ids, with null meaning no limit. Menu actions change that state or refresh data and then send
 * the "com.bridatec.midho.updateordenes" broadcast. The receiver registered in onCreate answers it
 * by rebuilding the adapter from the current state, so a change only shows once that broadcast
 * arrives. Search text filters through the adapter's filter, and tapping a row of view type 0
 * opens DetalleFormulario.
 */
package com.bridatec.gestioncomercialdho;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.extras.CustomAdapterBig;
import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormulario;

import java.util.ArrayList;
import java.util.Hashtable;

public class ListadoFormularios extends ListActivity implements SearchView.OnQueryTextListener {

	private CustomAdapterBig adapter;
	private Menu mimenu;
    private MenuItem searchMenuItem;
    private SearchView searchView;
	private ListView lista;
	/**
	 * false shows pending forms and true finished ones. The two radio-style menu items switch it.
	 */
	private boolean finalizados = false;
    private ArrayList<Integer> ids = null;

	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
	    BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	    lista = getListView();
	    // DEFINIMOS EL ESTILO DE SEPARADOR
    	ColorDrawable sage = new ColorDrawable(Color.parseColor("#FF9220"));
    	lista.setDivider(sage);
    	lista.setDividerHeight(2);
	    lista.setBackgroundColor(Color.WHITE);
	    // The first load uses the initial state: pending forms and no template limit.
	    adapter = new CustomAdapterBig(this, GestorFormularios.getInstance().rellenaAdapter(finalizados,ids,this));
	    setListAdapter(adapter);  
	    lista.setTextFilterEnabled(false);
	    // registramos el broadcast receiver (desde codigo)
	    IntentFilter filter = new IntentFilter("com.bridatec.midho.updateordenes");
	    registerReceiver(myReceiver, filter);	    
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setTitle("Formularios");
		// The platform action bar title view is looked up by its resource name in the "android"
		// package, so its text can be colored white.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView actionBarTitle = (TextView) findViewById(titleId);
		actionBarTitle.setTextColor(Color.WHITE);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	/**
	 * Empties the adapter, refills it from rellenaAdapter with the current finalizados and ids,
	 * then notifies and re-attaches it so the ListView redraws.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.clean();
			adapter.setItems(GestorFormularios.getInstance().rellenaAdapter(finalizados,ids,context));
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}	
	};
	@Override   
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.formularios, menu);
	    mimenu = menu;
	    // definimos que opcion inicial estara activa en el menu
	    if (mimenu != null) {
	    	if (finalizados)
	    		mimenu.findItem(R.id.menu_formularios_finalizadas).setChecked(true);
	    	else
	    		mimenu.findItem(R.id.menu_formularios_pendientes).setChecked(true);
	    }

	    // Get the SearchView and set the searchable configuration
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    searchMenuItem = menu.findItem(R.id.search);
	    searchView = (SearchView) searchMenuItem.getActionView();
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    searchView.setSubmitButtonEnabled(true);
	    searchView.setOnQueryTextListener(this);
	    searchView.setQueryHint(Html.fromHtml("<font color = #ffffff></font>"));


		// The search text field is found by its platform id name so its text can be colored white
		// to match the action bar.
		int autoCompleteTextViewID = getResources().getIdentifier("android:id/search_src_text", null, null);
		AutoCompleteTextView textView  = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);

		textView.setTextColor(Color.WHITE);
	    
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
    	// The two listing cases work as a radio pair: each checks itself, unchecks the other, sets
    	// finalizados and broadcasts so the receiver reloads with the new value.
    	switch(item.getItemId()){
            case R.id.menu_formularios_finalizadas:
            	// ponemos el nemu check
    			item.setChecked(true);
    			if (mimenu != null)
    				mimenu.findItem(R.id.menu_formularios_pendientes).setChecked(false);
    			// hacemos el cambio del listado mostrado
    			finalizados = true;
    			// emitimos broadcast que lo recogera el adapter
    			Intent intento = new Intent();
                intento.setAction("com.bridatec.midho.updateordenes");
                sendBroadcast(intento);
    			res = true;
                break;
            case R.id.menu_formularios_pendientes:
            	// ponemos el nemu check
    			item.setChecked(true);
    			if (mimenu != null)
    				mimenu.findItem(R.id.menu_formularios_finalizadas).setChecked(false);
    			// hacemos el cambio del listado mostrado
    			finalizados = false;
    			// emitimos broadcast que lo recogera el adapter
    			Intent intento2 = new Intent();
                intento2.setAction("com.bridatec.midho.updateordenes");
                sendBroadcast(intento2);
    			res = true;
                break;
            case R.id.menu_formularios_nuevo:
            	// Templates are kept in an array captured by the dialog listener, so the tapped
            	// index "which" maps straight back to its PlantillaFormulario. Its server id is
            	// passed as "id_plantilla".
            	final Object[] plantillas = GestorFormularios.getInstance().getPlantillas(this).toArray();
            	CharSequence[] options = new CharSequence[plantillas.length];
            	for (int j=0; j < options.length; j++)
            		options[j] = ((PlantillaFormulario) plantillas[j]).getNombre();
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle ("Nuevo Formulario");
		        builder.setItems(options,
		    			 new DialogInterface.OnClickListener() {
			                 public void onClick(DialogInterface dialog, int which) {
			                	 PlantillaFormulario pf = (PlantillaFormulario) plantillas[which];
			                	 Intent i = new Intent (ListadoFormularios.this, FillPlantilla.class);
	            				i.putExtra("id_plantilla", pf.getIdservidor());
	            				startActivity(i);
			                 }
		    			});
		        builder.setNegativeButton("Cancelar",
		    		new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	               dialog.dismiss();
		    	           }
		    		}
		        );
		        builder.show();
		        res = true;
		        break;
            case R.id.menu_formularios_plantillas:
            	// Every template starts checked. The per-item listener does nothing because the
            	// choices are read from the dialog's list view only when "Filtrar" is pressed.
            	final ArrayList<PlantillaFormulario> plantillas2 = GestorFormularios.getInstance().getPlantillas(getApplicationContext());
            	CharSequence[] items=new CharSequence[plantillas2.size()];
    			boolean[] previa=new boolean[plantillas2.size()];
    			for (int j=0; j < previa.length; j++)
    				items[j] = plantillas2.get(j).getNombre();
    			for (int j=0; j < previa.length; j++)
    				previa[j] = true;
            	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

    		    builder2.setTitle("¿Que plantillas desea visualizar?");
    		    builder2.setMultiChoiceItems(items, previa, new DialogInterface.OnMultiChoiceClickListener() {
    		       public void onClick(DialogInterface dialogInterface, int item, boolean state) {
    		       }
    		    });
    		    builder2.setPositiveButton("Filtrar", new DialogInterface.OnClickListener() {
    		       public void onClick(DialogInterface dialog, int id) {
    		           dialog.cancel();
        			   boolean[] checked;
    		           //Agarramos los items que estan marcados
        			   ids = new ArrayList<Integer>();
            		   // Each j from 0 to size()-1 is looked up as a position key in the
            		   // checked-item array. A true value adds the server id of plantillas2.get(j)
            		   // to the fresh ids list.
            		   SparseBooleanArray checkeds = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
            		   checked = new boolean[checkeds.size()];
            		   for (int j = 0; j < checkeds.size(); j++) {
            		       checked[j] = checkeds.get(j);
            		       if (checked[j] == true) {
            		    	   PlantillaFormulario p = plantillas2.get(j);
            		    	   ids.add(new Integer(p.getIdservidor()));
            		       }
            		   }
            		   // emitimos broadcast que lo recogera el adapter
        			   Intent intento3 = new Intent();
                       intento3.setAction("com.bridatec.midho.updateordenes");
                       sendBroadcast(intento3);
    		       }
    		    });
    		    // Resetting ids to null removes the template limit, and the broadcast makes the
    		    // receiver reload with it.
    		    builder2.setNeutralButton("Todos", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		               dialog.cancel();
    		               // ponemos los ids nulos para que se muestren todas las plantillas
    		               ids = null;
       	    		       // emitimos broadcast que lo recogera el adapter
           			       Intent intento4 = new Intent();
                           intento4.setAction("com.bridatec.midho.updateordenes");
                           sendBroadcast(intento4);
    		           }
    		    });    
    		    builder2.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		               dialog.cancel();
    		           }
    		    });
    		    builder2.show();
    		    res = true;
    		    break;  		    
            // actualizar runs before the broadcast, so the reload reads whatever data it has
            // stored by the time it returns.
            case R.id.menu_formularios_refrescar:
            	GestorFormularios gfor = GestorFormularios.getInstance();
            	gfor.actualizar(this);
            	// emitimos broadcast que lo recogera el adapter
        		Intent intento5 = new Intent();
                intento5.setAction("com.bridatec.midho.updateordenes");
                sendBroadcast(intento5);
        		res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
    	}
		return res;
    }
    // cuando clicko en un formulario llamo al detalle a traves de su pos en el array de formularios
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    // Only rows of view type 0 open a detail. Their item is a Hashtable whose "id" entry, an
	    // Integer, is passed as the "id" extra.
	    if (adapter.getItemViewType(position) == 0) {
		    Intent i = new Intent(this, DetalleFormulario.class); 
		    i.putExtra("id",((Integer) ((Hashtable<String,Object>) adapter.getItem(position)).get("id")).intValue());
		    startActivity(i);
	    }
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		// Every change to the query text re-runs the adapter filter, so the list narrows while
		// typing.
		adapter.getFilter().filter(newText);
		 return true;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.w("buscando ",query);
		// Returning false leaves the submit to the SearchView's default handling after the query
		// is logged.
		return false;
	}
}
