package com.bridatec.gestioncomercialdho.extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bridatec.gestioncomercialdho.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

/**
 * Adaptador del listado de formularios. Cada elemento es un Hashtable como los que monta
 * GestorFormularios.rellenaAdapter: "id" del formulario y las lineas de texto "linea1" a "linea5",
 * que se muestran una debajo de otra. El filtro deja los formularios con el texto buscado en
 * alguna de sus lineas.
 */
public class CustomAdapterBig extends BaseAdapter implements Filterable {

	private static final String[] LINEAS = {"linea1", "linea2", "linea3", "linea4", "linea5"};
	private static final int[] IDS = {R.id.linea1, R.id.linea2, R.id.linea3, R.id.linea4, R.id.linea5};

	private Context context;
	/**Todos los formularios*/
	private ArrayList<Object> todos;
	/**Los formularios que se muestran (todos o los que pasan el filtro)*/
	private ArrayList<Object> items;

	public CustomAdapterBig(Context context, ArrayList<Object> items) {
		this.context = context;
		setItems(items);
	}

	public void clean() {
		setItems(new ArrayList<Object>());
	}

	public void setItems(ArrayList<Object> items) {
		this.todos = items;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.filaformulario, parent, false);
		Hashtable<?, ?> formulario = (Hashtable<?, ?>) items.get(position);
		for (int i = 0; i < LINEAS.length; i++)
			((TextView) fila.findViewById(IDS[i])).setText((String) formulario.get(LINEAS[i]));
		return fila;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence texto) {
				ArrayList<Object> filtrados = new ArrayList<Object>();
				for (Object o : todos)
					for (String linea : LINEAS)
						if (StringUtils.containsIgnoreCase((String) ((Hashtable<?, ?>) o).get(linea), texto)) {
							filtrados.add(o);
							break;
						}
				FilterResults resultado = new FilterResults();
				resultado.values = filtrados;
				resultado.count = filtrados.size();
				return resultado;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence texto, FilterResults resultado) {
				items = (ArrayList<Object>) resultado.values;
				notifyDataSetChanged();
			}
		};
	}
}
