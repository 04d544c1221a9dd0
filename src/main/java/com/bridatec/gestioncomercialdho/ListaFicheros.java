/*
 * Lists the file records of the Fichero provider: those whose idcliente matches the "idcliente"
 * extra, or those with no client when the extra is absent. Each row shows the name and
 * description. Tapping either line asks for confirmation, then fetches a token for that file's _id
 * through GestorFicheros. With a usable token it opens the file by URL in a viewer, otherwise it
 * shows an error toast.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.gestores.GestorFicheros;

public class ListaFicheros extends Activity implements OnClickListener, OnItemClickListener {

	private ListView listview;
	private Vibrator vibrator;
	private View layoutToast;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));
		 BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");
		 context=this;
		 vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		 // Inflated once and passed to ToastMessage for the error message.
		 LayoutInflater inflater = getLayoutInflater();
	     layoutToast = inflater.inflate(R.layout.toast_layout,
	                                    (ViewGroup) findViewById(R.id.lytLayout));
	     setContentView(R.layout.listaficheros);
	     Button cerrar=(Button) findViewById(R.id.buttonCerrar);
	     cerrar.setBackgroundResource(R.drawable.click_button);
	     cerrar.setOnClickListener(this);
	     listview=(ListView)findViewById(R.id.listview);
	     listview.setDividerHeight(2);
	     Bundle b = getIntent().getExtras();
	     Cursor c=null;
	     // The client id is bound as a selection argument rather than pasted into the SQL.
	     if (b != null && b.containsKey("idcliente")){
	    	 int idcliente = b.getInt("idcliente"); 
	    	 c = getContentResolver().query(
					 Contract.Fichero.contentUri, 
					 null, 
					 "idcliente = ? ", 
					 new String[]{String.valueOf(idcliente)}, 
					 null);
	     }else
	     {
	    	   c = getContentResolver().query(
						 Contract.Fichero.contentUri, 
						 null, 
						 "idcliente is null", 
						 null, 
						 null);
	     }
	     // The adapter owns this cursor until onDestroy detaches it.
	     ItemAdapter adapter= new ItemAdapter(this,c);
	     listview.setAdapter(adapter);
	     listview.setOnItemClickListener(this);   
	}

	

	/**
	 * The close button is matched by id first; any other TextView here is a row line whose tag
	 * holds the file _id.
	 */
	public void onClick(View v) {
		vibrator.vibrate(30);
		if(v.getId()==R.id.buttonCerrar){
			finish();
		}
		else if(v instanceof TextView){
			new AlertDialog.Builder(this)
			 .setIcon(android.R.drawable.ic_dialog_alert)
		     .setTitle("Visualizar")
		     .setMessage("¿Desea visualizar el fichero?")
		     .setPositiveButton("Si", new DialogInterface.OnClickListener() {
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		             // The tag is read only when "Si" is chosen; "No" just dismisses the dialog.
		             int id=Integer.parseInt((String)v.getTag());
		             String token=GestorFicheros.getInstance().getToken(id,ListaFicheros.this);
		     		// A null token, or one of five characters or fewer, counts as unusable and
		     		// shows the error toast instead.
		     		if(token!=null && token.length()>5)
		    		{
		     			Intent i = new Intent(Intent.ACTION_VIEW, 
		     				    Uri.parse("https://files.example/getfichero/getfichero/token/"+token));
		    			startActivity(i);
		    		}
		    		else		
		    		{
		    			new ToastMessage(context, layoutToast, "Cliente no accesible")
		    				.toastErrorShort().show();
		    		}
		         }
		     })
		     .setNegativeButton("No", null)
		     .show();
		}	
	}
	
	
	/*ITEM DE LA LISTA DE FICHEROS*/
	private class ItemAdapter extends CursorAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;
		public ItemAdapter(Context context, Cursor c) {
			super(context, c);
			mContext=context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {
			TextView textView=(TextView)rowView.findViewById(R.id.firstLine);
			TextView textView2=(TextView)rowView.findViewById(R.id.secondLine);
	    	
	    	DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        int height = displaymetrics.heightPixels;
	        int width = displaymetrics.widthPixels;
	        textView.setMaxWidth(width/2); 
	        textView.setMaxLines(1);
			final String nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
			String descripcion = cursor.getString(cursor.getColumnIndexOrThrow("descripcion"));
			// A null description, or the literal text "null", shows as empty.
			if(descripcion==null || descripcion.trim().equals("null"))descripcion="";
			textView.setText(nombre);
			textView2.setText(descripcion);
			int _id=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			// Both lines carry the _id tag because either can be tapped.
			textView.setTag(String.valueOf(_id));
			textView2.setTag(String.valueOf(_id));
			textView.setMovementMethod(ScrollingMovementMethod.getInstance());
			textView2.setMovementMethod(ScrollingMovementMethod.getInstance());
			textView.setOnClickListener(ListaFicheros.this);
			textView2.setOnClickListener(ListaFicheros.this);
		}
				
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mLayoutInflater.inflate(R.layout.rowfichero,parent, false);
			return v;
		}
	}



	/**
	 * Detaching the cursor closes it before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		((CursorAdapter) listview.getAdapter()).changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
