/*
 * Shows the main menu as a grid, opens a screen for each tapped cell, and keeps uploading pending
 * forms in the background. onCreate starts a dedicated HandlerThread. Its Runnable sends each
 * pending form through Webservices, marks it sent with the ids the server returns and sends a
 * broadcast. onDestroy stops that loop. The sync cell attaches a TaskFragmentLogin tagged "task",
 * and its callbacks drive the progress dialog held in the dialog field. The select-client cell
 * comes back through onActivityResult with request code 0 to open an offer, and the exit cell
 * wipes stored data and returns to Login.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.gestores.GestorCampanyas;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorEventos;
import com.bridatec.gestioncomercialdho.gestores.GestorFicheros;
import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;
import com.bridatec.gestioncomercialdho.gestores.GestorOportunidades;
import com.bridatec.gestioncomercialdho.gestores.GestorParametros;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.PlantillaRellena;
import com.bridatec.gestioncomercialdho.webservices.Webservices;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuPrincipal extends Activity implements AdapterView.OnItemClickListener,TaskFragmentLogin.TaskCallbacks{

	/**
	 * Progress dialog for the sync started from grid position 7. It stays null until then and is
	 * updated and dismissed by the TaskCallbacks methods.
	 */
	private ProgressDialogDHO dialog;
	/**
	 * hiloEnvio, handler and envio make up the upload loop. The handler is bound to hiloEnvio's
	 * looper so envio does not run on the UI thread, and onDestroy uses the handler and the thread
	 * to stop it.
	 */
	private HandlerThread hiloEnvio;
	private Handler handler;
	private Runnable envio;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		MarketService ms = new MarketService(this);
		// Uses the AQuery MarketService to check the store for a newer version of the app.
		ms.level(0).checkVersion();
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.menuprincipal);
		
		final GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new MenuPrincipalAdapter(this));
        gridview.setOnItemClickListener(this);
        
        
        // The thread must be started before getLooper is called, since getLooper waits until the
        // looper exists.
        hiloEnvio = new HandlerThread("envio");
        hiloEnvio.start();
        handler = new Handler(hiloEnvio.getLooper());
        envio = new Runnable() {
            public void run() {
            	boolean error =false;
            	// A round keeps sending while forms remain and stops at the first failure, leaving
            	// the rest for the next round.
            	while(GestorFormularios.getInstance().getPendientes(MenuPrincipal.this)>0 && error==false){
                	PlantillaRellena pr = GestorFormularios.getInstance().getPendiente(MenuPrincipal.this);
                	String ret = Webservices.enviaFormulario(pr, MenuPrincipal.this);
                	if(ret!=null && ret.length()!=0){
                		try {
                			JSONObject jret = new JSONObject(ret);
                			// Only a JSON reply whose resultado is "ok" counts as success. Its id
                			// and asignado_a are stored against the local form through setEnviado,
                			// and then a broadcast with action com.bridatec.midho.updateordenes is
                			// sent.
                			if(jret.getString("resultado").equals("ok")){
                				GestorFormularios.getInstance().setEnviado(pr.getId(),jret.getInt("id"),jret.getInt("asignado_a"),MenuPrincipal.this);
                				Intent intent2 = new Intent();
                				intent2.setAction("com.bridatec.midho.updateordenes");
                				sendBroadcast(intent2);
                			}else{
                				Log.w("ENvio", "Error en respuesta "+ret);
                				error = true;
                			}
    					} catch (JSONException e) {
    						e.printStackTrace();
    						Log.w("ENvio", "Error al parsear "+ret);
    						error = true;
    					}
                	}else{
                		// A null or empty reply from enviaFormulario counts as a failed send.
                		Log.w("ENvio", "Error enviando datos");
                		error = true;
                	}
                	
                }
                // Every round runs on the handler's background thread. The next round runs
                // 5000 ms after this one ends.
                handler.postDelayed(this, 5000); //se ejecutara cada 5 segundos
            };
        };

        // The first round runs as soon as the thread is free, and later rounds reschedule
        // themselves.
        handler.post(envio);

	}

	@Override
	protected void onDestroy() {
		// Drops the queued next round before quitting the looper, so no further uploads start
		// after the activity is gone.
		handler.removeCallbacks(envio);
		hiloEnvio.quit();
		super.onDestroy();
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions follow the order of MenuPrincipalAdapter's icon and label arrays, so
		// reordering either array means changing these cases too.
		switch (position){
			case 0: {
				Intent intent = new Intent(this,ListaClientesSeleccionar.class);
				startActivity(intent);
			break;
			}
			case 1: {
				Intent intent = new Intent(this,ListaOportunidades.class);
				startActivity(intent);
				break;
			}
			case 2: {
				Intent intent = new Intent(this,MapaOSM.class);
				startActivity(intent);
				break;
			}
			case 3: {
				Intent intent = new Intent(this,Calendario.class);
				startActivity(intent);
				break;
			}
			case 4: {
				Intent intent = new Intent(this,ListaFicheros.class);
				startActivity(intent);
				break;
			}
			case 5: {
				Intent intent = new Intent(this,NuevoCliente.class);
				startActivity(intent);
				break;
			}
			case 6:{
				// The duration 1 is Toast.LENGTH_LONG. The warning is shown, but the client
				// selection still opens.
				Toast.makeText(getApplicationContext(), "No tiene contratado el modulo de Herramienta Comercial, no podrá finalizar la oferta", 1).show();
				// The chosen client's _id comes back in onActivityResult, which opens its offer.
				startActivityForResult(new Intent(this,ListaClientesSeleccionar.class),0);
				break;
			}
			case 7:{
				// Sync needs a network connection; without one only a toast is shown.
				if(GestorUsuario.getInstance().isOnline(this)){
					FragmentManager fm = getFragmentManager();
			        TaskFragmentLogin mTaskFragment = (TaskFragmentLogin) fm.findFragmentByTag("task");
			        // If a fragment is already registered under "task", nothing new is started and
			        // no dialog is created.
			        if (mTaskFragment == null) {
				        mTaskFragment = new TaskFragmentLogin(true);
				        fm.beginTransaction().add(mTaskFragment, "task").commit();
				        // The dialog is only created while the activity is not finishing, so
				        // dialog may stay null; the callbacks check for that or catch it.
				        if (!isFinishing()) {
						  dialog = new ProgressDialogDHO("Sincronizando datos...", this); 
						}
			        }
			        
				}else{
					Toast.makeText(getApplicationContext(), "Fallo en la conexión de red. Compruebe su conexión", 1).show();
				}
				break;
			}
			case 8:{
				// Without the forms module a warning is shown, but the forms list opens
				// regardless.
				if(!GestorUsuario.forms){
					Toast.makeText(getApplicationContext(), "No tiene contratado el modulo de Formularios", 1).show();
				}
				Intent intent = new Intent(this,ListadoFormularios.class);
				startActivity(intent);
				break;
			}
			case 9: {
				// Logging out resets the stored user and call ids to "0" and the credentials to
				// empty, then clears each manager's local data.
				GestorParametros.getInstance().salvaParametros(getApplicationContext(), "idusuario", "0");
				GestorParametros.getInstance().salvaParametros(getApplicationContext(), "idlogcall", "0");
				GestorParametros.getInstance().salvaParametros(getApplicationContext(), "email", "");
				GestorParametros.getInstance().salvaParametros(getApplicationContext(), "password", "");
				GestorClientes gc = GestorClientes.getInstance();
				gc.limpiaClientes(getApplicationContext());
				GestorEventos ge = GestorEventos.getInstance();
				ge.limpiaEventos(getApplicationContext());
				GestorCampanyas gca = GestorCampanyas.getInstance();
				gca.limpiaCampanyas(getApplicationContext());
				GestorOportunidades go = GestorOportunidades.getInstance();
				go.limpiaOportunidades(getApplicationContext());
				GestorFicheros gf = GestorFicheros.getInstance();
				gf.limpiaFicheros(getApplicationContext());
				GestorFormularios gfor = GestorFormularios.getInstance();
				gfor.limpiar(getApplicationContext());
				Intent intent = new Intent(this,Login.class);
				startActivity(intent);
				// finish removes the menu, so Back from Login does not return to it.
				finish();
				break;
			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the client pick started from position 6.
		if (requestCode == 0) {
		    if (resultCode == Activity.RESULT_OK) {
			    int _id=data.getIntExtra("_id", 0);
			    // _id defaults to 0 when the extra is missing, and no offer is opened in that
			    // case.
			    if (_id>0) {
			    	Intent intent = new Intent(this,EditaOferta.class);
			    	Bundle b = new Bundle();
			    	b.putInt("idcliente", _id);
			    	intent.putExtras(b);
			    	startActivity(intent);
			    }
		    }
		}		
	}


	@Override
	public void onPreExecute() {
		
	}



	@Override
	public void onProgressUpdate(int percent) {
		// percent is a step index, not a percentage. Values 0 to 5 name the entity being
		// synchronized, and any other value leaves the message unchanged.
		if(dialog!=null){
		if(percent==0)
			dialog.setMensaje("Sincronizando clientes...");
		if(percent==1)
			dialog.setMensaje("Sincronizando visitas...");
		if(percent==2)
			dialog.setMensaje("Sincronizando campañas...");
		if(percent==3)
			dialog.setMensaje("Sincronizando oportunidades...");
		if(percent==4)
			dialog.setMensaje("Sincronizando biblioteca...");
		if(percent==5)
			dialog.setMensaje("Sincronizando formularios...");
		}
	}



	@Override
	public void onCancelled() {
		
	}



	@Override
	public void onPostExecute() {
		// Any exception is swallowed, including the one thrown when dialog was never created.
		try {
			dialog.finalizar();
		} catch (Exception e) {}
	}



}
