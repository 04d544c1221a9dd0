package com.bridatec.gestioncomercialdho.extras;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener de un ListView para descartar una fila deslizandola hacia un lado. Si al soltarla
 * se ha desplazado mas de la mitad de su ancho, la fila sale de la pantalla y se llama a
 * DismissCallbacks.onDismiss con su posicion; despues la fila vuelve a su sitio, y es el llamante
 * quien la quita de su adaptador. Si no, vuelve a su sitio sin mas.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		/**Indica si la fila de esa posicion se puede descartar*/
		boolean canDismiss(int position);

		/**Filas descartadas, de mayor a menor posicion*/
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView listView;
	private DismissCallbacks callbacks;
	/**Desplazamiento minimo para considerar que el dedo desliza la fila*/
	private int slop;
	private long duracion;

	/**Fila bajo el dedo y su posicion; null si no hay ninguna que se pueda descartar*/
	private View fila;
	private int posicion;
	private float downX;
	private boolean deslizando;
	/**true mientras la lista hace scroll: entonces no se desliza ninguna fila*/
	private boolean pausado;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		this.listView = listView;
		this.callbacks = callbacks;
		slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		duracion = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Listener de scroll para la misma lista, que pausa el deslizamiento mientras la lista se mueve
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pausado = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fila = null;
			deslizando = false;
			posicion = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (!pausado && posicion != ListView.INVALID_POSITION && callbacks.canDismiss(posicion)) {
				fila = listView.getChildAt(posicion - listView.getFirstVisiblePosition());
				downX = event.getRawX();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (fila == null || pausado)
				return false;
			float dx = event.getRawX() - downX;
			if (!deslizando && Math.abs(dx) > slop) {
				deslizando = true;
				// La lista deja de tratar la pulsacion, asi no hace click ni scroll
				listView.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (deslizando) {
				fila.setTranslationX(dx);
				fila.setAlpha(Math.max(0f, 1f - Math.abs(dx) / fila.getWidth()));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (fila == null || !deslizando)
				return false;
			final View v = fila;
			final int pos = posicion;
			float desplazamiento = event.getRawX() - downX;
			fila = null;
			deslizando = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(desplazamiento) > v.getWidth() / 2) {
				v.animate().translationX(desplazamiento > 0 ? v.getWidth() : -v.getWidth()).alpha(0)
						.setDuration(duracion).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								v.animate().setListener(null);
								callbacks.onDismiss(listView, new int[] {pos});
								v.setTranslationX(0);
								v.setAlpha(1);
							}
						});
			} else {
				v.animate().translationX(0).alpha(1).setDuration(duracion).setListener(null);
			}
			return true;
		}
		return false;
	}
}
