/*
 * Screen for scheduling or editing a client visit. It pre-fills observations and date from intent
 * extras, and for an existing event it loads the all-day flag and time from GestorEventos. The
 * user picks a date and time through managed dialogs that write text into the fecha and hora
 * views. On save, onClick validates the inputs, copies them into fields and runs GuardarVisita,
 * which calls GestorEventos.salvaVisita off the UI thread and closes the screen on success. The
 * time row is hidden whenever the all-day toggle is on.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.gestores.GestorEventos;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Evento;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class ProgramarVisita extends Activity implements View.OnClickListener{

	/**
	 * Defaults to all-day. Only an existing event that has a time, or a cleared toggle at save,
	 * changes it.
	 */
	private boolean todoeldia=true;
	public ProgressDialogDHO dialog;
	private String obs;
	private String fecha;
	private String hora;
	/**
	 * id_cliente and id_evento come from the extras. id_evento stays 0 when absent, and then no
	 * existing event is loaded.
	 */
	private int id_cliente;
	private int id_evento;
	private View layoutToast;
	/**
	 * Key of the chosen contact reason, kept as a string for salvaVisita.
	 */
	private String motivo_contacto;
	private String persona_contacto;
	private boolean notificacliente;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
		BugSenseHandler.initAndStartSession(ProgramarVisita.this, "YOUR_BUGSENSE_API_KEY");
		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.lytLayout));
				
		setContentView(R.layout.programarvisita);
		Bundle b = getIntent().getExtras();
		
		// Each extra is read only if present, so missing ones leave the fields null or 0 and the
		// matching views untouched.
		if(b.containsKey("obs"))
			obs = b.getString("obs","");
		if(b.containsKey("fecha"))
			fecha = b.getString("fecha","");
		if(b.containsKey("id_cliente"))
			id_cliente = b.getInt("id_cliente",0);
		if(b.containsKey("id_evento"))
			id_evento = b.getInt("id_evento",0);
		
		if(obs != null && obs.length()>0){
			EditText eobs = (EditText) findViewById(R.id.obs);
			eobs.setText(obs);
		}
		
		if(fecha != null && fecha.length()>0){
			TextView eobs = (TextView) findViewById(R.id.fecha);
			eobs.setText(fecha);
		}
		
		// For an existing event, the stored all-day flag replaces the default, and its time is
		// loaded only when it is not all-day.
		if (id_evento > 0) {
			Evento e = GestorEventos.getInstance().getEventoById(this, id_evento);
			todoeldia = e.isAllDay();
			if (!todoeldia) {
				hora = e.getHora();
			}
		}

		ToggleButton tdia = (ToggleButton)findViewById(R.id.togglediacompleto);
		tdia.setChecked(todoeldia);
		if(!todoeldia){
			TextView ehora = (TextView) findViewById(R.id.hora);
			ehora.setText(hora);
		}
		
		// Applies the same rule as actualizarRowHora once for the initial state, before the
		// listener is attached.
		LinearLayout row = (LinearLayout) findViewById(R.id.rowhora);
		row.setVisibility(View.GONE);
		if(!tdia.isChecked())
			row.setVisibility(View.VISIBLE);
		
		tdia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				actualizarRowHora();
			}
		});
		
		//motivo contactos
		ArrayList<String> entradasoc = new ArrayList<String>();
		// Spinner entries are the map's values in its iteration order. onClick later maps the
		// chosen text back to its key.
		Iterator<Map.Entry<Integer, String>> iterator = GestorUsuario.getInstance().MotivoContacto.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<Integer, String> mapEntry = iterator.next();
			entradasoc.add(mapEntry.getValue());
		}
		ArrayAdapter<String> adapteroc = new ArrayAdapter<String>(this, R.layout.spinner_view, entradasoc);
		Spinner motivoContacto = (Spinner) findViewById(R.id.motivoContacto);
		motivoContacto.setAdapter(adapteroc);
		
		Button boton = (Button) findViewById(R.id.botonCancelar1);
		boton.setOnClickListener(this);
		
		Button boton1 = (Button) findViewById(R.id.botonguardar1);
		boton1.setOnClickListener(this);
		
		Button fecha = (Button) findViewById(R.id.botonfecha);
		fecha.setBackgroundResource(R.drawable.click_button);
		fecha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Id 0 is the date dialog and id 1 the time dialog in onCreateDialog.
				showDialog(0);
			}
		});
		
		Button hora = (Button) findViewById(R.id.botonhora);
		hora.setBackgroundResource(R.drawable.click_button);
		hora.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog(1);
			}
		});
		
	

	}
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			TextView tv = (TextView) findViewById(R.id.hora);
			// Minutes are zero-padded but hours are not: 9 h 5 min becomes "9:05", and 14 h 30 min
			// becomes "14:30".
			tv.setText(selectedHour+":"+(selectedMinute<10 ? "0"+selectedMinute : selectedMinute));
		}
	};
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			TextView tv = (TextView) findViewById(R.id.fecha);
			// DatePicker months are zero-based, hence the +1: day 5 of month index 2 gives "5/3/"
			// followed by the year. onCreateDialog splits this same day/month/year format.
			tv.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
		}
	};
	
	private void actualizarRowHora(){
		ToggleButton tdia = (ToggleButton)findViewById(R.id.togglediacompleto);
		LinearLayout row = (LinearLayout) findViewById(R.id.rowhora);
		if(tdia.isChecked()){
			row.setVisibility(View.GONE);
		}else {
			row.setVisibility(View.VISIBLE);
		}
	}


	
	@Override
	protected Dialog onCreateDialog(int id){
		// Android calls this only the first time each id is shown through showDialog and reuses
		// that dialog afterwards, so the initial date is read from the view just once.
		Dialog dialog = null;
		
		if(id==0){
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			TextView tv = (TextView) findViewById(R.id.fecha);
			// An existing date is parsed back by splitting on "/" into day, month and year, and
			// the month is lowered by 1 for the picker, so "5/3/…" opens on month index 2, day 5.
			if(tv.getText().length()>0){
				String[] partes = tv.getText().toString().split("/");
				mYear = Integer.parseInt(partes[2]);
				mMonth = Integer.parseInt(partes[1]) -1;
				mDay = Integer.parseInt(partes[0]);
			}
			dialog = new DatePickerDialog(ProgramarVisita.this, datePickerListener,mYear, mMonth, mDay);
		}else if (id==1){
			Calendar c = Calendar.getInstance();
			int hora = c.get(Calendar.HOUR_OF_DAY);
			int minuto = c.get(Calendar.MINUTE);
			// The time picker starts at the current time in 24-hour mode, whatever the hora view
			// shows.
			dialog = new TimePickerDialog(ProgramarVisita.this, timePickerListener, hora, minuto, true);
		}
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.botonCancelar1)
			finish();
		else{
		if(v.getId() == R.id.botonguardar1){
			
			// All inputs are copied into fields here on the UI thread, so GuardarVisita's
			// background thread reads only fields, never views.
			TextView efecha = (TextView)findViewById(R.id.fecha);
			fecha = efecha.getText().toString();
			
			ToggleButton tdia = (ToggleButton)findViewById(R.id.togglediacompleto);
			todoeldia = tdia.isChecked();
			
			TextView ehora = (TextView) findViewById(R.id.hora);
			hora = ehora.getText().toString();
			
			EditText eobs = (EditText) findViewById(R.id.obs);
			obs = eobs.getText().toString();
			
			if(fecha.length()==0)
				new ToastMessage(this, layoutToast, "Debe indicar una fecha").toastErrorLong().show();
			else{
				// A save without a time is stored as all-day even if the toggle was off.
				if(hora.length()==0)
					todoeldia=true;
				
				Spinner motivoContacto = (Spinner) findViewById(R.id.motivoContacto);
				// Position 0 is rejected as no reason chosen.
				if (motivoContacto.getSelectedItemPosition() != 0) {
					int motivo_contacto = 0;
					// The selected text is compared with every map value. If two values were
					// equal, the last match's key would be used, and with no match the key stays
					// 0.
					Iterator<Map.Entry<Integer, String>> iterator = GestorUsuario.getInstance().MotivoContacto.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Integer, String> mapEntry = iterator.next();
						if (motivoContacto.getSelectedItem().equals(mapEntry.getValue())) {
							motivo_contacto = mapEntry.getKey();
						}
					}
					this.motivo_contacto = ""+motivo_contacto;
				}else {
					new ToastMessage(this, layoutToast, "Debe seleccionar un motivo de contacto").toastErrorLong().show();
					return;
				}
				
				EditText personaContacto = (EditText) findViewById(R.id.personaContacto);
				persona_contacto = personaContacto.getText().toString();
				// Names of two characters or fewer are rejected: "Al" fails and "Ana" passes.
				if (persona_contacto.length() <= 2) {
					new ToastMessage(this, layoutToast, "Debe indicar una persona de contacto").toastErrorLong().show();
					return;
				}
				
				ToggleButton tcliente = (ToggleButton) findViewById(R.id.togglenotificarcliente);
				notificacliente = tcliente.isChecked();
				
				GuardarVisita g = new GuardarVisita();
				// No parameters are used; the task reads the fields set above.
				g.execute(new Integer[0]);
			}
		}
		}
	}
	
	/**
	 * Runs the save off the UI thread and reports back through a two-slot array. Either slot 0 is
	 * "ok" and slot 1 holds the success text, or slot 0 holds the error message.
	 */
	public class GuardarVisita extends AsyncTask<Integer, Float, String[]> {
		@Override
		protected void onPreExecute() {
			// Assigns the activity's dialog field, which onPostExecute dismisses.
			dialog = new ProgressDialogDHO("Guardando visita...",ProgramarVisita.this);			
		}
		@Override
		protected String[] doInBackground(Integer... params) {
			String[] respuestas = new String[2];
			// The network check comes first, so an offline device gets a specific message instead
			// of a failed send.
			if(GestorUsuario.getInstance().isOnline(ProgramarVisita.this)){
				if(GestorEventos.getInstance().salvaVisita(ProgramarVisita.this, id_cliente, id_evento, fecha, hora, todoeldia, obs, notificacliente, motivo_contacto, persona_contacto)){
					respuestas[0]="ok";
					respuestas[1]="Visita guardada correctamente";
				}else
					respuestas[0]="Error enviando información";
			}else{
				respuestas[0]="Fallo en la conexión de red. Compruebe su conexión";
			}
			return respuestas;
		}
		
		@Override
		protected void onPostExecute(String[] resp) {
			// Any failure while dismissing the dialog is ignored, so the result is still reported.
			try {
				dialog.finalizar();
			} catch (Exception e) {}
			if(resp[0].equals("ok")){
				new ToastMessage(ProgramarVisita.this, layoutToast, resp[1]).toastOkShort().show();
				// The screen closes only on success; on error the user stays here with the entered
				// data.
				finish();
			}
			else{
				new ToastMessage(ProgramarVisita.this, layoutToast, resp[0]).toastErrorLong().show();
			}
		}
	}
	
}
