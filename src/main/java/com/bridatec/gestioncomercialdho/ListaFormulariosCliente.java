/*
 * Shows the forms passed in through the launching intent as a tappable list, one row per form.
 * onCreate parses the "formularios" extra, a JSON array string, into Form objects in al.
 * ItemAdapter renders each form from al as its name plus a fill date and who filled it.
 * onItemClick reads the same list by position and opens DetalleFormularioCliente with that form's
 * "campos" and "nombre".
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ListaFormulariosCliente extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private ListView listview;
	Context context;

	private View layoutToast;

	private int id_cliente = 0;
	/**
	 * Stays empty when the extra is absent; new JSONArray("") throws, so the list then shows no
	 * rows.
	 */
	private String formularios = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff222222));
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		this.context = this;

		// inicializacion toast
		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.lytLayout));

		setContentView(R.layout.listaformularioscliente);

		Button cerrar=(Button) this.findViewById(R.id.buttonCerrar);
		cerrar.setBackgroundResource(R.drawable.click_button);
		cerrar.setOnClickListener(this);
		listview = (ListView) this.findViewById(R.id.listview);
		listview.setDividerHeight(2);
		
		// Precondition: the launching intent must carry extras, otherwise b is null and
		// containsKey throws.
		Bundle b=this.getIntent().getExtras();
		if (b.containsKey("idcliente")) id_cliente=b.getInt("idcliente");
		if (b.containsKey("formularios")) formularios=b.getString("formularios");
			
		// cadena de formularios
		
		al=new ArrayList<Form>();
		// Any failure ends the loop silently, for example a malformed array or an element without
		// one of the four keys; forms added before it stay in al and are still shown.
		try 
		{
			JSONArray j1;
			j1 = new JSONArray(formularios);
			for (int i=0;i<j1.length();i++)
			{
				Form f=new Form(j1.getJSONObject(i).getString("nombre_plantilla"),
						j1.getJSONObject(i).getString("rellenada_raw"),
						j1.getJSONObject(i).getString("rellenada_por_nombre"),
						j1.getJSONObject(i).getString("campos"));
				al.add(f);
			}
		}
		catch (Exception ef) {}
		ItemAdapter adapter = new ItemAdapter(this, al);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.buttonCerrar) finish();
		else if (v instanceof TextView)	{
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes al directly, which matches the rows because the adapter was built
		// over this same list.
		Form f=al.get(position);
		Intent intent=new Intent(this, DetalleFormularioCliente.class);
		Bundle b=new Bundle();
		b.putString("campos", f.campos);
		b.putString("nombre", f.nombre);
		intent.putExtras(b);
		startActivity(intent);
		
	}
	/**
	 * Holds the raw strings of one form; rellenado is expected in "yyyy-MM-dd HH:mm:ss" form so
	 * that getView can reformat it.
	 */
	public class Form
	{
		public String nombre;
		public String rellenado;
		public String rellenado_por;
		public String campos;
		public Form(String nombre, String rellenado, String rellenado_por, String _campos)
		{
			this.nombre=nombre;
			this.rellenado=rellenado;
			this.rellenado_por=rellenado_por;
			this.campos=_campos;
		}
	}
	/**
	 * Filled in onCreate and read both by the adapter and by onItemClick, so its order is the row
	 * order.
	 */
	private ArrayList<Form> al;
	
	private class ItemAdapter extends ArrayAdapter<Form> {
		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public ItemAdapter(Context c, ArrayList<Form> users) {
			super(c, 0, users);
			mContext = c;
			mLayoutInflater = LayoutInflater.from(c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is only inflated when the list has no recycled row to reuse; both text
			// lines are rewritten on every call.
			final Form user = getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.rowformulariocliente, parent, false);
			}
			// Lookup view for data population
			TextView tvName = (TextView) convertView.findViewById(R.id.firstLine);
			TextView tvHome = (TextView) convertView.findViewById(R.id.secondLine);
			
			// Populate the data into the template view using the data object
			tvName.setText(user.nombre);
			// parse las fechas
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
			    // On success the second line reads "dd/MM/yyyy HH:mm - <filled by>"; if parsing
			    // fails, the catch shows the raw string instead.
			    Date newDate = format.parse(user.rellenado);			    
			    SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			    tvHome.setText(format1.format(newDate)+" - "+user.rellenado_por);
			}
			catch (Exception ef) {tvHome.setText(user.rellenado+" - "+user.rellenado_por);}
			
			return convertView;
		}
	}
}
