/*
 * Edits a fixed-line entry of an offer. onCreate restores the name, seven numeric counters and two
 * spinner indices from the Intent extras. On save, onClick checks them and sends them back with
 * RESULT_OK. When index 10 of the cp spinner is chosen, the dect, avanzado and premium counts are
 * checked against line limits before anything is returned. Numbers that fail to parse are returned
 * as 0, and position is sent back so the caller can find the entry.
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

public class EditaOfertaFijo extends Activity implements View.OnClickListener {
	/**
	 * Index of the edited entry in the caller's list. It is -1 when no position extra is given,
	 * and is echoed back in the result.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(-14540254));

		// Inicia la comunicaciones con bugsense para el seguimiento de errores
		BugSenseHandler.initAndStartSession(EditaOfertaFijo.this,
				"YOUR_BUGSENSE_API_KEY");

		// Muestra la pantalla de edicion
		setContentView(R.layout.editaofertafijo);

		// Recoge los datos de la oferta para editar
		Bundle b = getIntent().getExtras();
		// Only keys present in the extras overwrite fields; absent keys leave the layout's
		// defaults, so a new entry can be opened with just some of them.
		if (b.containsKey("position")) {
			position = b.getInt("position");
		}
		if (b.containsKey("usuario")) {
			EditText usuario = (EditText) findViewById(R.id.usuario);
			usuario.setText(b.getString("usuario"));
		}
		if (b.containsKey("ddi")) {
			EditText ddi = (EditText) findViewById(R.id.ddi);
			ddi.setText("" + b.getInt("ddi"));
		}
		if (b.containsKey("fax")) {
			EditText fax = (EditText) findViewById(R.id.fax);
			fax.setText("" + b.getInt("fax"));
		}
		if (b.containsKey("ip")) {
			EditText ip = (EditText) findViewById(R.id.ip);
			ip.setText("" + b.getInt("ip"));
		}
		if (b.containsKey("dedicadas")) {
			EditText dedi = (EditText) findViewById(R.id.dedicadas);
			dedi.setText("" + b.getInt("dedicadas"));
		}
		if (b.containsKey("dect")) {
			EditText dedi = (EditText) findViewById(R.id.dect);
			dedi.setText("" + b.getInt("dect"));
		}
		if (b.containsKey("avanzado")) {
			EditText dedi = (EditText) findViewById(R.id.avanzado);
			dedi.setText("" + b.getInt("avanzado"));
		}
		if (b.containsKey("premium")) {
			EditText dedi = (EditText) findViewById(R.id.premium);
			dedi.setText("" + b.getInt("premium"));
		}

		// Index 0 is an empty entry, so a stored 0 means no voice plan is selected. The index, not
		// the text, is what gets saved and restored.
		ArrayList<String> avoz = new ArrayList<String>();

		avoz.add("");
		avoz.add("TP fijo movil 250");
		avoz.add("TP fijo movil 600");

		ArrayAdapter<String> aavoz = new ArrayAdapter<String>(this,
				R.layout.spinner_view, avoz);
		Spinner stipocliente = (Spinner) findViewById(R.id.voz);
		stipocliente.setAdapter(aavoz);
		if (b.containsKey("voz")) {
			stipocliente.setSelection(b.getInt("voz"));
		}

		// Also stored by index. Index 10 is "Centralita IP", which the save handler tests to apply
		// the line limits, so inserting items before it would shift that check onto another
		// option.
		ArrayList<String> acp = new ArrayList<String>();

		acp.add("");
		acp.add("Conecta 2A");
		acp.add("Conecta 4A");
		acp.add("Conecta 2D");
		acp.add("Conecta 2A centralita");
		acp.add("Conecta 3A centralita");
		acp.add("Conecta 4A centralita");
		acp.add("Conecta 4D");
		acp.add("Conecta 6D");
		acp.add("Conecta 8D");
		acp.add("Centralita IP");

		ArrayAdapter<String> aacp = new ArrayAdapter<String>(this,
				R.layout.spinner_view, acp);
		Spinner sconectapyme = (Spinner) findViewById(R.id.cp);
		sconectapyme.setAdapter(aacp);
		if (b.containsKey("cp")) {
			sconectapyme.setSelection(b.getInt("cp"));
		}

		Button boton = (Button) findViewById(R.id.botonCancelar1);
		boton.setOnClickListener(this);
		Button boton1 = (Button) findViewById(R.id.botonguardar1);
		boton1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel returns RESULT_CANCELED with an empty Intent, so the caller receives no edited
		// data.
		if (v.getId() == R.id.botonCancelar1) {
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}
		if (v.getId() == R.id.botonguardar1) {
			Intent returnIntent = new Intent();
			EditText sede = (EditText) findViewById(R.id.usuario);
			Spinner scp = (Spinner) findViewById(R.id.cp);
			Spinner svoz = (Spinner) findViewById(R.id.voz);
			EditText ddi = (EditText) findViewById(R.id.ddi);
			EditText ip = (EditText) findViewById(R.id.ip);
			EditText fax = (EditText) findViewById(R.id.fax);
			EditText dedicadas = (EditText) findViewById(R.id.dedicadas);
			EditText dect = (EditText) findViewById(R.id.dect);
			EditText avanzado = (EditText) findViewById(R.id.avanzado);
			EditText premium = (EditText) findViewById(R.id.premium);
			// The name comes from the R.id.usuario field, held here as sede. An empty value only
			// shows the toast and keeps the screen open.
			if (sede.getText().toString().length() == 0) {
				Toast.makeText(this,
						"Debe indicar un nombre para esta linea", Toast.LENGTH_LONG).show();
			} else {
				// Limites de lineas para la Centralita IP
				if (scp.getSelectedItemPosition() == 10) {
					// Each counter defaults to 0 when its text is empty or not a number, so a
					// blank field counts as no lines toward the limits.
					int vdect = 0;
					try {
						vdect = Integer.parseInt(dect.getText().toString());
					} catch (Exception e) {
						// valor no numerico: se toma 0
					}
					int vavan = 0;
					try {
						vavan = Integer.parseInt(avanzado.getText().toString());
					} catch (Exception e) {
						// valor no numerico: se toma 0
					}
					int vpre = 0;
					try {
						vpre = Integer.parseInt(premium.getText().toString());
					} catch (Exception e) {
						// valor no numerico: se toma 0
					}
					// DECT, avanzado and premium together may not exceed 14; e.g. 5+6+4=15 is
					// rejected. The return leaves the activity open without setting a result.
					if (vdect + vavan + vpre > 14) {
						Toast.makeText(
								this,
								"No puede haber mas de 14 lineas en centralitas IP (IP+DECT)", Toast.LENGTH_LONG).show();
						return;
					} else {
						// Reached only when the total is at most 14. IP lines (avanzado plus
						// premium) may not exceed 10; e.g. 2+7+5=14 passes the first check, but
						// 7+5=12 is rejected here.
						if (vavan + vpre > 10) {
							Toast.makeText(
									this,
									"No puede haber mas de 10 lineas IP en centralitas IP", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				returnIntent.putExtra("usuario", sede.getText().toString());
				// Each counter is parsed on its own, so one bad field stores 0 for that key only
				// and the rest are still returned.
				try {
					returnIntent.putExtra("ddi",
							Integer.parseInt(ddi.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("ddi", 0);
				}
				try {
					returnIntent.putExtra("ip",
							Integer.parseInt(ip.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("ip", 0);
				}
				try {
					returnIntent.putExtra("fax",
							Integer.parseInt(fax.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("fax", 0);
				}
				try {
					returnIntent.putExtra("dedicadas", Integer
							.parseInt(dedicadas.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("dedicadas", 0);
				}
				try {
					returnIntent.putExtra("dect",
							Integer.parseInt(dect.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("dect", 0);
				}
				try {
					returnIntent.putExtra("avanzado",
							Integer.parseInt(avanzado.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("avanzado", 0);
				}
				try {
					returnIntent.putExtra("premium",
							Integer.parseInt(premium.getText().toString()));
				} catch (Exception e) {
					returnIntent.putExtra("premium", 0);
				}
				// Spinners are returned as selected indices, the same form onCreate uses to
				// restore them.
				returnIntent.putExtra("cp", scp.getSelectedItemPosition());
				returnIntent.putExtra("voz", svoz.getSelectedItemPosition());

				returnIntent.putExtra("position", position);

				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}
}
