package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bridatec.gestioncomercialdho.gestores.GestorCampanyas;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorEventos;
import com.bridatec.gestioncomercialdho.gestores.GestorFicheros;
import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;
import com.bridatec.gestioncomercialdho.gestores.GestorOportunidades;

/**
 * Fragmento sin interfaz, retenido entre cambios de configuracion, que sincroniza en segundo plano
 * los datos del servidor con la base de datos local y avisa a su activity (TaskCallbacks) de cada
 * paso: 0 clientes, 1 visitas, 2 campañas, 3 oportunidades, 4 biblioteca y 5 formularios. Al
 * terminar se quita del FragmentManager, de modo que otra sincronizacion puede volver a lanzarse.
 */
public class TaskFragmentLogin extends Fragment {

	/**
	 * Avisos que recibe la activity durante la sincronizacion
	 */
	public interface TaskCallbacks {
		void onPreExecute();
		void onProgressUpdate(int percent);
		void onCancelled();
		void onPostExecute();
	}

	private TaskCallbacks mCallbacks;

	/**
	 * false (login): si ya hay clientes guardados en el movil no se descarga nada.
	 * true (Sincronizar del menu): se descargan los datos siempre.
	 */
	private boolean forzar;

	public TaskFragmentLogin() {
		this(false);
	}

	public TaskFragmentLogin(boolean forzar) {
		this.forzar = forzar;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (TaskCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Retenemos el fragmento para que la tarea siga si se recrea la activity
		setRetainInstance(true);
		new SincronizaTask(getActivity().getApplicationContext()).execute();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	private class SincronizaTask extends AsyncTask<Void, Integer, Void> {

		private Context ctx;

		SincronizaTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			if (mCallbacks != null) mCallbacks.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... ignore) {
			if (!forzar && GestorClientes.getInstance().getNumeroClientes(ctx) > 0)
				return null;
			//Los capta despues, porque descargaClientes vacia antes la tabla de clientes
			publishProgress(0);
			GestorClientes.getInstance().descargaClientes(ctx);
			GestorClientes.getInstance().descargaClientesCapta(ctx);
			publishProgress(1);
			GestorEventos.getInstance().descargaEventos(ctx);
			publishProgress(2);
			GestorCampanyas.getInstance().descargaCampanyas(ctx);
			publishProgress(3);
			GestorOportunidades.getInstance().descargaOportunidades(ctx);
			publishProgress(4);
			GestorFicheros.getInstance().descargaFicheros(ctx);
			publishProgress(5);
			GestorFormularios.getInstance().actualizar(ctx);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... paso) {
			if (mCallbacks != null) mCallbacks.onProgressUpdate(paso[0]);
		}

		@Override
		protected void onCancelled() {
			if (mCallbacks != null) mCallbacks.onCancelled();
		}

		@Override
		protected void onPostExecute(Void ignore) {
			if (mCallbacks != null) {
				mCallbacks.onPostExecute();
				getFragmentManager().beginTransaction().remove(TaskFragmentLogin.this).commitAllowingStateLoss();
			}
		}
	}
}
