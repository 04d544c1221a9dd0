/*
 * Supplies the main menu grid's cells, each a vertical LinearLayout with an icon above a white
 * bold label. Cell i uses mThumbIds[i] and labels[i], and MenuPrincipal.onItemClick maps the same
 * index to an action, so all three must stay in the same order.
 */
package com.bridatec.gestioncomercialdho;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class MenuPrincipalAdapter extends BaseAdapter implements ListAdapter {
	private Context mContext;

	public MenuPrincipalAdapter(Context c) {
		mContext = c;
	}
	// references to our images
	private Integer[] mThumbIds = new Integer[] {
			R.drawable.msnnaranja, R.drawable.dropboxnaranja,
			R.drawable.globeorange, R.drawable.contactsaltnaranja,
			R.drawable.fileexplorernaranja, R.drawable.dropboxnaranjanew, 
			R.drawable.edificio, R.drawable.refresh, 
			R.drawable.forms, R.drawable.homealtnaranja
	};
	
	private String[] labels = new String[] {
			"Clientes", "Oportunidades",
			"Mapa", "Agenda",
			"Biblioteca", "Nueva Oportunidad", "Herramienta SIN Limites 3.0", "Sincronizar",
			"Formularios", "Salir"
			
	};
	
	@Override
	public int getCount() {
		return mThumbIds.length;
	}
	/**
	 * Items carry no data objects or ids; clicks are handled by position alone.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
	    LinearLayout icono=null;
	    // A new cell is built only when there is no view to recycle. The image must be child 0 and
	    // the label child 1, because the code below reads them back by index.
	    if (convertView == null) { 
	        icono = new LinearLayout(mContext);
	        icono.setOrientation(LinearLayout.VERTICAL);
	        icono.setGravity(Gravity.CENTER_HORIZONTAL);
	        
	        ImageView imageView = new ImageView(mContext);
	        // The icon is 85 by 85 pixels with 8 pixels of padding on each side.
	        imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        imageView.setPadding(8, 8, 8, 8);
	        imageView.setImageResource(mThumbIds[position]);
	        icono.addView(imageView);
	        TextView label = new TextView(mContext);
	        label.setText(labels[position]);
	        label.setTextColor(Color.WHITE);
	        label.getPaint().setFakeBoldText(true);
	        label.setGravity(Gravity.CENTER_HORIZONTAL);
	        icono.addView(label);
	    } else {
	        icono = (LinearLayout) convertView;
	    }
	 
	    // Recycled cells still show an earlier position's content, so the icon and label are reset
	    // on every call.
	    ImageView imageView = (ImageView)icono.getChildAt(0);
	    imageView.setImageResource(mThumbIds[position]);
	    TextView label = (TextView)icono.getChildAt(1);
	    label.setText(labels[position]);
	 
	    return icono;
	}
	
}
