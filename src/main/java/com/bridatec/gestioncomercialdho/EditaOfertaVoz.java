/*
 * Edits a mobile voice-line entry. onCreate fills the name, the line and portability counts, and
 * four spinners from the Intent extras. onClick either cancels or returns the values with
 * RESULT_OK. The two No/Si spinners are set from boolean extras on entry and returned as their
 * selected index, 0 for No and 1 for Si. The line count falls back to 1 and portas to 0 when not
 * numeric, and position is sent back unchanged.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import java.util.ArrayList;

public class EditaOfertaVoz extends Activity implements View.OnClickListener {
	/**
	 * Index of the edited entry in the caller's list; -1 when no position extra is given, returned
	 * as-is on save.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(-14540254));

		// Inicia la comunicaciones con bugsense para el seguimiento de errores
		BugSenseHandler.initAndStartSession(EditaOfertaVoz.this,
				"YOUR_BUGSENSE_API_KEY");

		// Muestra la pantalla de edicion
		setContentView(R.layout.editaofertavoz);

		// Recoge los datos de la oferta para editar
		Bundle b = getIntent().getExtras();
		// Each key is optional; only those present overwrite the layout's defaults.
		if (b.containsKey("position")) {
			position = b.getInt("position");
		}
		if (b.containsKey("usuario")) {
			EditText usuario = (EditText) findViewById(R.id.usuario);
			usuario.setText(b.getString("usuario"));
		}
		if (b.containsKey("lineas")) {
			EditText lineas = (EditText) findViewById(R.id.lineas);
			lineas.setText("" + b.getInt("lineas"));
		}
		if (b.containsKey("portas")) {
			EditText portas = (EditText) findViewById(R.id.portas);
			portas.setText("" + b.getInt("portas"));
		}
		// The voice plan is restored from and saved as its index in this list, so changing the
		// order changes the meaning of stored values.
		ArrayList<String> avoz = new ArrayList<String>();

		avoz.add("Ilimitada+10GB");
		avoz.add("Ilimitada+4GB");
		avoz.add("Ilimitada+2GB");
		avoz.add("Ilimitada+500MB");
		avoz.add("150'+300MB");
		avoz.add("TP 24 Global");
		avoz.add("Sin tarifa plana (50-100 min)");
		avoz.add("Sin tarifa plana (0-50 min)");
		avoz.add("Fijos Nacionales");

		ArrayAdapter<String> aavoz = new ArrayAdapter<String>(this,
				R.layout.spinner_view, avoz);
		Spinner stipocliente = (Spinner) findViewById(R.id.voz);
		stipocliente.setAdapter(aavoz);
		if (b.containsKey("tarifa")) {
			stipocliente.setSelection(b.getInt("tarifa"));
		}
		// Index 0 is empty, meaning no add-on is selected.
		ArrayList<String> aoplus = new ArrayList<String>();

		aoplus.add("");
		aoplus.add("Fijo en el Movil");
		aoplus.add("Agente Centralita Virtual");
		aoplus.add("Fijo en el Móvil + CV");

		ArrayAdapter<String> aaoplus = new ArrayAdapter<String>(this,
				R.layout.spinner_view, aoplus);
		Spinner sconectapyme = (Spinner) findViewById(R.id.oficinaplus);
		sconectapyme.setAdapter(aaoplus);
		if (b.containsKey("oficinaplus")) {
			sconectapyme.setSelection(b.getInt("oficinaplus"));
		}

		ArrayList<String> aext = new ArrayList<String>();

		aext.add("No");
		aext.add("Si");

		ArrayAdapter<String> aaext = new ArrayAdapter<String>(this,
				R.layout.spinner_view, aext);
		Spinner starifas = (Spinner) findViewById(R.id.extensionfija);
		starifas.setAdapter(aaext);
		if (b.containsKey("extension")) {
			// Maps the boolean to a spinner index: true selects "Si" at 1, false selects "No" at
			// 0.
			starifas.setSelection(b.getBoolean("extension") ? 1 : 0);
		}
		ArrayList<String> atrae = new ArrayList<String>();

		atrae.add("No");
		atrae.add("Si");

		ArrayAdapter<String> aatrae = new ArrayAdapter<String>(this,
				R.layout.spinner_view, atrae);
		Spinner strae = (Spinner) findViewById(R.id.terminal);
		strae.setAdapter(aatrae);
		if (b.containsKey("traeterminal")) {
			// Same boolean-to-index mapping as the extension spinner.
			strae.setSelection(b.getBoolean("traeterminal") ? 1 : 0);
		}

		Button boton = (Button) findViewById(R.id.botonCancelar1);
		boton.setOnClickListener(this);
		Button boton1 = (Button) findViewById(R.id.botonguardar1);
		boton1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.botonCancelar1) {
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}
		if (v.getId() == R.id.botonguardar1) {
			Intent returnIntent = new Intent();
			EditText usuario = (EditText) findViewById(R.id.usuario);
			EditText lineas = (EditText) findViewById(R.id.lineas);
			EditText portas = (EditText) findViewById(R.id.portas);
			Spinner svoz = (Spinner) findViewById(R.id.voz);
			Spinner soplus = (Spinner) findViewById(R.id.oficinaplus);
			Spinner sext = (Spinner) findViewById(R.id.extensionfija);
			Spinner strae = (Spinner) findViewById(R.id.terminal);

			// An empty name blocks saving; the toast appears and the activity stays open.
			if (usuario.getText().toString().length() == 0) {
				Toast.makeText(this,
						"Debe indicar un nombre para esta linea", Toast.LENGTH_LONG).show();
			} else {
				returnIntent.putExtra("usuario", usuario.getText().toString());
				// An empty or non-numeric line count becomes 1, while portas below falls back to
				// 0, so a blank form still returns one line with no portability.
				try {
					returnIntent.putExtra("lineas",
							Integer.parseInt(lineas.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("lineas", 1);
				}
				try {
					returnIntent.putExtra("portas",
							Integer.parseInt(portas.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("portas", 0);
				}
				// The plan is returned under the key voz as the selected index.
				returnIntent.putExtra("voz", svoz.getSelectedItemPosition());
				returnIntent
						.putExtra("oficinaplus", soplus.getSelectedItemPosition());
				// Both yes/no choices are returned as int indices (0 or 1), not as booleans.
				returnIntent.putExtra("extensionfija",
						sext.getSelectedItemPosition());
				returnIntent.putExtra("traeterminal",
						strae.getSelectedItemPosition());

				// Echoes the index received on entry so the caller can replace the right item.
				returnIntent.putExtra("position", position);

				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

}
