/*
 * Shows a read-only list of form fields passed in as a JSON string extra, without reading any
 * stored form. Each array element supplies the label, the filled value and a type id, which the
 * static field renderer turns into a view followed by an orange separator. The only button closes
 * the screen.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

import org.json.JSONArray;

public class DetalleFormularioCliente extends Activity implements View.OnClickListener{
	private Button nuevo;
	private String nombre;
	private String campos;
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	    setContentView(R.layout.detalleformulariocliente);
	    Bundle extras = getIntent().getExtras();
	    // Expects "campos" to be a JSON array of objects with "etiqueta", "valor_rellenado" and
	    // "id_tipo"; [{"etiqueta":"Ciudad","valor_rellenado":"Madrid","id_tipo":1}] gives one
	    // field and one separator.
	    campos=extras.getString("campos");
	    nombre=extras.getString("nombre");
	    TextView titulo=(TextView)findViewById(R.id.nombre);
	    titulo.setText(nombre);
	    LinearLayout zcampos=(LinearLayout)findViewById(R.id.campos);
	    try {
			JSONArray jcampos=new JSONArray(campos);
			for (int i=0;i<jcampos.length();i++){
		    	// A missing key or a non-integer id_tipo throws and ends the loop; fields already
		    	// added stay on screen and the rest are skipped.
		    	View temp=PlantillaFormularioCampo.getViewView(this,jcampos.getJSONObject(i).getString("valor_rellenado"),jcampos.getJSONObject(i).getString("etiqueta"),jcampos.getJSONObject(i).getInt("id_tipo"));
		    	if (temp!=null){
		    		zcampos.addView(temp);
		    	}
				//separador
				View separador=new View(this);
				separador.setBackgroundColor(Color.rgb(255, 102, 0));
				RelativeLayout.LayoutParams rel_btn  = new  RelativeLayout.LayoutParams(  ViewGroup.LayoutParams.FILL_PARENT,   //width
			            ViewGroup.LayoutParams.WRAP_CONTENT); //height
			    // The 2-pixel rule is added after each element, even when the element produced no
			    // view.
			    rel_btn.height=2;    
			    separador.setLayoutParams(rel_btn);
			    zcampos.addView(separador);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		LinearLayout zbotones=(LinearLayout)findViewById(R.id.botones);
		LinearLayout lybotones=new LinearLayout(this);
		LinearLayout lybotones2=new LinearLayout(this);
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,   
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		ly.setMargins(20, 20, 20, 20);
		lybotones.setGravity(Gravity.CENTER);
		lybotones.setOrientation(LinearLayout.HORIZONTAL);
		lybotones.setLayoutParams(ly);
		lybotones2.setGravity(Gravity.CENTER);
		lybotones2.setOrientation(LinearLayout.HORIZONTAL);
		lybotones2.setLayoutParams(ly);
		zbotones.addView(lybotones);
		zbotones.addView(lybotones2);
		LinearLayout.LayoutParams bnuevos  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
		bnuevos.setMargins(20, 20, 20, 20);
		nuevo=new Button(this);
		nuevo.setId(101);
		nuevo.setText("Cerrar");
		nuevo.setTextColor(Color.WHITE);
		nuevo.setLayoutParams(bnuevos);
		nuevo.setOnClickListener(this);
		nuevo.setGravity(Gravity.CENTER);
		nuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.miboton));
		
		lybotones.addView(nuevo);
	    }

	@Override
	public void onClick(final View v) {
		// 101 is the only id used, the Cerrar button built in onCreate.
		if (v.getId()==101){
			finish();
	    }
	}
	}
