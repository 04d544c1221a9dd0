package com.bridatec.gestioncomercialdho;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast personalizado sobre la vista inflada de R.layout.toast_layout: los errores salen en rojo
 * con el icono de aviso y los mensajes correctos en verde sin icono. La misma vista se reutiliza
 * en cada toast de la activity, asi que el texto y el estilo se ponen cada vez.
 */
public class ToastMessage {

	private Context context;
	/**Vista del toast (raiz lytLayout de toast_layout)*/
	private View layoutToast;
	private String mensaje;

	public ToastMessage(Context context, View layoutToast, String mensaje) {
		this.context = context;
		this.layoutToast = layoutToast;
		this.mensaje = mensaje;
	}

	public Toast toastErrorShort() {
		return creaToast(true, Toast.LENGTH_SHORT);
	}

	public Toast toastErrorLong() {
		return creaToast(true, Toast.LENGTH_LONG);
	}

	public Toast toastOkShort() {
		return creaToast(false, Toast.LENGTH_SHORT);
	}

	/**
	 * Pone el mensaje y el estilo de error u ok en la vista y devuelve el toast listo para show().
	 */
	private Toast creaToast(boolean error, int duracion) {
		((TextView) layoutToast.findViewById(R.id.textoToast)).setText(mensaje);
		layoutToast.findViewById(R.id.imagenToast).setVisibility(error ? View.VISIBLE : View.GONE);
		layoutToast.setBackgroundColor(error ? Color.rgb(204, 0, 0) : Color.rgb(46, 125, 50));
		Toast toast = new Toast(context);
		toast.setDuration(duracion);
		toast.setView(layoutToast);
		return toast;
	}
}
