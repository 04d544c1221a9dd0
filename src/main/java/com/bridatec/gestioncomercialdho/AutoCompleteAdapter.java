/*
 * Supplies suggestion rows for an autocomplete text field from a fixed list of strings. The filter
 * matches the typed text against the source list and publishes the matches into listResult, which
 * getCount, getItem and getView all read instead of the adapter's own storage. The first
 * suggestion is always a fixed "Nuevo Cliente" entry, drawn in an orange, centred style so it
 * stands apart from the matches.
 */
package com.bridatec.gestioncomercialdho;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
 /**
  * Current suggestions, null until the first filter run publishes; getCount treats null as zero
  * rows.
  */
 private ArrayList<String> listResult;
 private Context context;
 /**
  * Reassigned on each getView call to the text view of the row being drawn.
  */
 private TextView txtDrName;
 /**
  * Source list searched on every filter pass; it is held by reference, not copied.
  */
 private ArrayList<String> datos;
      public AutoCompleteAdapter(Context context, 
                                                            int textViewResourceId,ArrayList<String> datos) {
           // The superclass gets no item list, so its own storage stays empty and every count and
           // item comes from the overrides below.
           super(context, textViewResourceId);
           this.context = context;
           this.datos=datos;
      }


      @Override
      public int getCount() {

           if (listResult != null) {
                return listResult.size();
           } else
                return 0;
      }

      @Override
      public String getItem(int index) {

           if (index < listResult.size()) {
                return listResult.get(index);
           } else
                return "";
      }

      @Override
      public Filter getFilter() {
           Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                     FilterResults filterResults = new FilterResults();
                     ArrayList<String> queryResults;
                     // A null constraint yields an empty list, so publishResults invalidates the
                     // list instead of showing rows.
                     if (constraint != null) {
                          queryResults = autocomplete(constraint.toString());
                     } else {
                    	 queryResults =new ArrayList<String>();
                     }
                     // Now assign the values and count to the 
                     // FilterResults object
                     filterResults.values = queryResults;
                     filterResults.count = queryResults.size();
                     return filterResults;
                     
                }

                // "Nuevo Cliente" always comes first, followed by every entry containing the input
                private ArrayList<String> autocomplete(String input) {
                     
                     ArrayList<String> queryResults=new ArrayList<String>();
                     queryResults.add("Nuevo Cliente");
                    // Case-insensitive substring match in source order: source ["Garcia","Martin"]
                    // with input "AR" gives ["Nuevo Cliente","Garcia","Martin"], and with "gar"
                    // gives ["Nuevo Cliente","Garcia"].
                    for (int i=0;i<datos.size();i++){
                        if (StringUtils.containsIgnoreCase(datos.get(i).toString(), input)){
                       queryResults.add(datos.get(i).toString());
                     }
                    }
                     return queryResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, 
                                                  FilterResults results) {
                     // Any non-null constraint produces at least the fixed first entry, so the
                     // count is zero only in the null case.
                     if (results!= null && results.count > 0) {
                          listResult = (ArrayList<String>) results.values;
                          notifyDataSetChanged();
                     }
                     else {
                          notifyDataSetInvalidated();
                     }
                }};
           return filter;
      }
      
      
      @Override
     public View getView(int position, View convertView, ViewGroup parent) {
              View v = convertView;
            if (v == null) {
                 LayoutInflater vi = 
                                              LayoutInflater.from(context);
                 v = vi.inflate(R.layout.listautocomplete, parent, false);
             }
             txtDrName = (TextView)v.findViewById(R.id.itemAutocomplete);
            if (getItem(position)!=null) {
                if (txtDrName!=null){
                	// Both branches set background and gravity because a recycled row view keeps
                	// whatever style the previous item left on it.
                	if(listResult.get(position).equals("Nuevo Cliente")){
                		txtDrName.setBackgroundColor(Color.parseColor("#FF8000"));
                		txtDrName.setGravity(Gravity.CENTER_HORIZONTAL);
                	}else{
                		txtDrName.setBackgroundColor(Color.parseColor("#FFFFFF"));
                		txtDrName.setGravity(Gravity.NO_GRAVITY);
                	}
                txtDrName.setText(listResult.get(position));}
           }
          return(v);
      }
      
      }
