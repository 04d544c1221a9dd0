/*
 * Edits one data-line entry of an offer. onCreate fills the user name, the line count and the
 * tariff spinner from the Intent extras. onClick either cancels or checks the name and returns the
 * edited values to the calling activity in a result Intent. The position extra is kept in a field
 * and sent back unchanged so the caller can tell which entry was edited.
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

public class EditaOfertaDatos extends Activity implements View.OnClickListener {
	/**
	 * Index of the edited entry in the caller's list. It stays -1 when the Intent carries no
	 * position, and is returned as-is in the result.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, because window
		// features cannot be added once content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(-14540254));

		// Inicia la comunicaciones con bugsense para el seguimiento de errores
		BugSenseHandler.initAndStartSession(EditaOfertaDatos.this,
				"YOUR_BUGSENSE_API_KEY");

		// Muestra la pantalla de edicion
		setContentView(R.layout.editaofertadatos);

		// Recoge los datos de la oferta para editar
		Bundle b = getIntent().getExtras();
		// Each extra is optional. Only keys that are present overwrite the layout's defaults, so
		// the screen also opens for an entry with no data.
		if (b.containsKey("position")) {
			position = b.getInt("position");
		}
		if (b.containsKey("usuario")) {
			EditText usuario = (EditText) findViewById(R.id.usuario);
			usuario.setText(b.getString("usuario"));
		}
		if (b.containsKey("lineas")) {
			EditText lineas = (EditText) findViewById(R.id.lineas);
			// Concatenating with "" turns the int into text for the EditText, e.g. 3 becomes "3".
			lineas.setText("" + b.getInt("lineas"));
		}
		// The tariff is saved and restored as its index in this list, so reordering or inserting
		// items changes the meaning of indices already stored.
		ArrayList<String> atarifa = new ArrayList<String>();

		atarifa.add("Internet Móvil Pro 10GB");
		atarifa.add("Internet Móvil Pro 5GB");
		atarifa.add("Internet Móvil Pro 3GB");
		atarifa.add("Internet Móvil Pro 1GB");
		atarifa.add("Internet 4G Pro");

		ArrayAdapter<String> aatarifa = new ArrayAdapter<String>(this,
				R.layout.spinner_view, atarifa);
		Spinner starifa = (Spinner) findViewById(R.id.tarifa);
		starifa.setAdapter(aatarifa);
		if (b.containsKey("tarifa")) {
			// Selects by index into atarifa, e.g. 4 selects "Internet 4G Pro".
			starifa.setSelection(b.getInt("tarifa"));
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
			Spinner starifa = (Spinner) findViewById(R.id.tarifa);

			// An empty name blocks saving: the toast is shown and the activity stays open with no
			// result set.
			if (usuario.getText().toString().length() == 0) {
				Toast.makeText(this,
						"Debe indicar un nombre para esta linea", Toast.LENGTH_LONG).show();
			} else {
				returnIntent.putExtra("usuario", usuario.getText().toString());
				// An empty or non-numeric line count falls back to 1, e.g. "" or "abc" both return
				// 1.
				try {
					returnIntent.putExtra("lineas",
							Integer.parseInt(lineas.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("lineas", 1);
				}
				returnIntent.putExtra("tarifa",
						starifa.getSelectedItemPosition());

				returnIntent.putExtra("position", position);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

}
