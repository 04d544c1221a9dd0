package com.bridatec.gestioncomercialdho.camposformularios;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

/**
 * Spinner that opens a multiple-choice dialog instead of its drop-down. It shows the chosen
 * options separated by commas, or the "all" text when every option is chosen, and tells its
 * listener the choice when the dialog closes.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	public interface MultiSpinnerListener {
		public void onItemsSelected(boolean[] selected);
	}

	private List<String> items;
	/**
	 * selected[i] tells whether items.get(i) is chosen.
	 */
	private boolean[] selected;
	private String todos;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context) {
		super(context);
	}

	/**
	 * Every option starts chosen, so the spinner starts showing todos.
	 */
	public void setItems(List<String> items, String todos, MultiSpinnerListener listener) {
		this.items = items;
		this.todos = todos;
		this.listener = listener;
		selected = new boolean[items.size()];
		Arrays.fill(selected, true);
		muestraSeleccion();
	}

	public void setSelected(boolean[] selected) {
		this.selected = selected;
		muestraSeleccion();
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
				.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(this)
				.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	/**
	 * Closing the dialog, by its button or by going back, keeps the ticks that were made.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		muestraSeleccion();
		listener.onItemsSelected(selected);
	}

	private void muestraSeleccion() {
		String texto = "";
		boolean todas = true;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i])
				texto += (texto.length() > 0 ? ", " : "") + items.get(i);
			else
				todas = false;
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] {todas ? todos : texto}));
	}
}
