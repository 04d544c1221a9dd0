/*
 * Wraps a dark-styled ProgressDialog. Constructing it shows the spinner immediately, the user
 * cannot cancel it, setMensaje changes its text, and only finalizar closes it.
 */
package com.bridatec.gestioncomercialdho;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogDHO {
	private ProgressDialog dialog;

	public ProgressDialogDHO(String mensaje, Context context) {
		
		dialog = new ProgressDialog(context,R.style.MyDialog_Black);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(mensaje);
		dialog.setCancelable(false);
		dialog.setMax(100);
		dialog.setProgress(0);
		dialog.show();
	}
	
	public void setMensaje(String mensaje){
		dialog.setMessage(mensaje);
	}
	
	public void finalizar(){
		dialog.dismiss();
	}

}
