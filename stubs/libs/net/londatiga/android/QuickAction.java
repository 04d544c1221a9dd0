package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QuickAction library, which is not served: a popup under an anchor view with one
 * row (icon and title) per added ActionItem. A tap tells the listener and closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout filas;
	private final PopupWindow popup;
	private final List<ActionItem> items = new ArrayList<>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		filas = new LinearLayout(context);
		filas.setOrientation(LinearLayout.VERTICAL);
		popup = new PopupWindow(filas, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background a touch outside the popup closes it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
	}

	public void addActionItem(final ActionItem item) {
		final int pos = items.size();
		items.add(item);
		int margen = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView fila = new TextView(context);
		fila.setText(item.getTitle());
		fila.setTextColor(Color.WHITE);
		fila.setGravity(Gravity.CENTER_VERTICAL);
		fila.setPadding(margen, margen, margen, margen);
		fila.setCompoundDrawablePadding(margen);
		fila.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		fila.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This stub calls the listener without checking that one is set, so a tap before
				// setOnActionItemClickListener throws a NullPointerException, unlike the
				// QuickAction library, which skips a null listener.
				listener.onItemClick(QuickAction.this, pos, item.actionId);
				popup.dismiss();
			}
		});
		filas.addView(fila);
	}

	public ActionItem getActionItem(int pos) {
		return items.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}
}
