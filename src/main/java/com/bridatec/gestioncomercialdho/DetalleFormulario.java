/*
 * Shows one filled form, looked up by the "id" extra, as a read-only list of its field values, and
 * offers three actions on it: move it along a template transition, reset it to the template's
 * initial state, or assign it to another user. Each action is refused while estaPendiente reports
 * the form as waiting for the server. State changes need either the global state permission or the
 * form being assigned to the current user. After a change the activity sends the
 * "com.bridatec.midho.updateordenes" broadcast so receivers can reload their lists.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.gestores.GestorFormularios;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.PlantillaEstado;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormulario;
import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;
import com.bridatec.gestioncomercialdho.modelo.PlantillaRellena;
import com.bridatec.gestioncomercialdho.modelo.PlantillaTransicion;

public class DetalleFormulario extends Activity implements View.OnClickListener{
	/**
	 * Filled form shown here; every action reads its id, state or assignee.
	 */
	private PlantillaRellena orden;
	/**
	 * Template of the form; its server id selects the transitions offered by the change-state
	 * button.
	 */
	private PlantillaFormulario plantilla;
	private Button nuevo;
	private Button nuevo2;
	private Button nuevo3;
	private Button nuevo4;
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	    setContentView(R.layout.detalleordenorange);
	    final Bundle extras = getIntent().getExtras();
	    // The template is resolved from the form and the fields from the template's local id, so a
	    // form must exist for the given id.
	    orden=GestorFormularios.getInstance().getFormularioById(extras.getInt("id"),this);
	    plantilla=GestorFormularios.getInstance().getPlantillaById(orden.getId_plantilla(),this);
	    TextView titulo=(TextView)findViewById(R.id.nombre);
	    titulo.setText(orden.getNombre());
	    LinearLayout zcampos=(LinearLayout)findViewById(R.id.campos);
	    PlantillaFormularioCampo[] campos=GestorFormularios.getInstance().getCamposFromIdPlantilla(plantilla.getId(),this);
	    for (int i=0;i<campos.length;i++){
	    	// Each field's stored value is looked up by the form id and the field's server id,
	    	// then rendered as a read-only view.
	    	String aux=GestorFormularios.getInstance().getValor(orden.getId(),campos[i].getIdservidor(),this);
	    	View temp=campos[i].getViewView(this,aux);
	    	if (temp!=null){
	    		zcampos.addView(temp);
	    	}
			//separador
			View separador=new View(this);
			separador.setBackgroundColor(Color.rgb(255, 102, 0));
			RelativeLayout.LayoutParams rel_btn  = new  RelativeLayout.LayoutParams(  ViewGroup.LayoutParams.FILL_PARENT,   //width
		            ViewGroup.LayoutParams.WRAP_CONTENT); //height
		    // Fixes the orange rule at 2 pixels high; it is added after every field, even when the
		    // field produced no view.
		    rel_btn.height=2;    
		    separador.setLayoutParams(rel_btn);
		    zcampos.addView(separador);
	    }
	    
		LinearLayout zbotones=(LinearLayout)findViewById(R.id.botones);
		LinearLayout lybotones=new LinearLayout(this);
		LinearLayout lybotones2=new LinearLayout(this);
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,   
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both button rows share this params object, margins included.
		ly.setMargins(20, 20, 20, 20);
		lybotones.setGravity(Gravity.CENTER);
		lybotones.setOrientation(LinearLayout.HORIZONTAL);
		lybotones.setLayoutParams(ly);
		lybotones2.setGravity(Gravity.CENTER);
		lybotones2.setOrientation(LinearLayout.HORIZONTAL);
		lybotones2.setLayoutParams(ly);
		zbotones.addView(lybotones);
		zbotones.addView(lybotones2);
		// Weight 1 on params shared by all buttons makes the buttons in one row split its width
		// equally.
		LinearLayout.LayoutParams bnuevos  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
		bnuevos.setMargins(20, 20, 20, 20);
		nuevo=new Button(this);
		// These ids are what onClick dispatches on: 101 changes state, 103 resets to the initial
		// state, 104 assigns.
		nuevo.setId(101);
		nuevo.setText("Cambiar Estado");
		nuevo.setTextColor(Color.WHITE);
		nuevo.setLayoutParams(bnuevos);
		nuevo.setOnClickListener(this);
		nuevo.setGravity(Gravity.CENTER);
		nuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.miboton));
		
		nuevo2 = new Button(this);	
		nuevo2.setId(102);
		nuevo2.setLayoutParams(bnuevos);
		nuevo2.setTextColor(Color.WHITE);
		nuevo2.setGravity(Gravity.CENTER);
		nuevo2.setPadding(10, 10, 10, 10);
		nuevo2.setOnClickListener(this);
		nuevo2.setText("Atras");
		nuevo2.setBackgroundDrawable(getResources().getDrawable(R.drawable.miboton));
		
		nuevo3= new Button(this);
		nuevo3.setId(103);
		nuevo3.setLayoutParams(bnuevos);
		nuevo3.setTextColor(Color.WHITE);
		nuevo3.setGravity(Gravity.CENTER);
		nuevo3.setPadding(10, 10, 10, 10);
		nuevo3.setOnClickListener(this);
		nuevo3.setText("Volver a inicio");
		nuevo3.setBackgroundDrawable(getResources().getDrawable(R.drawable.miboton));
		
		nuevo4= new Button(this);
		nuevo4.setId(104);
		nuevo4.setLayoutParams(bnuevos);
		nuevo4.setTextColor(Color.WHITE);
		nuevo4.setGravity(Gravity.CENTER);
		nuevo4.setPadding(10, 10, 10, 10);
		nuevo4.setOnClickListener(this);
		nuevo4.setText("Asignar Orden");
		nuevo4.setBackgroundDrawable(getResources().getDrawable(R.drawable.miboton));
		// The first row holds change-state and assign; the reset button sits alone in the second
		// row.
		lybotones.addView(nuevo);
		lybotones2.addView(nuevo3);
		lybotones.addView(nuevo4);
	    }

	@Override
	public void onClick(final View v) {
		// Reset runs the pending check, then the permission check, then asks for confirmation
		// before changing anything.
		if (v.getId()==103){
			boolean sucio=GestorFormularios.getInstance().estaPendiente(orden.getId(),this);
			if (sucio){
				Toast.makeText(this.getApplicationContext(), "El formulario no puede cambiarse hasta que no se actualice en el servidor, espere unos instantes", Toast.LENGTH_LONG).show();
				return;
			}
		// forms_estado lets a user change any form; otherwise only the user it is assigned to may.
		if (GestorUsuario.forms_estado||orden.getAsignada_a()==GestorUsuario.idusuario){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle("Volver a inicio");
		     builder.setMessage("\u00bfSeguro que sea volver el formulario al estado inicial?");
		     builder.setNegativeButton("Cancelar",
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            return;
		            }
		     });
		     builder.setPositiveButton("Volver a Inicio",
			            new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        	// The initial state is resolved only after confirmation; if the template
			        	// has none, the form is left as it was and the screen stays open.
			        	PlantillaEstado inicial=GestorFormularios.getInstance().getEstadoInicial(orden.getId_plantilla(),DetalleFormulario.this);
			    		if (inicial!=null){
			    			GestorFormularios.getInstance().cambiarEstado(orden.getId(), inicial.getIdservidor(), DetalleFormulario.this);
			    			Intent intento=new Intent();
							intento.setAction("com.bridatec.midho.updateordenes");
							DetalleFormulario.this.sendBroadcast(intento);
			    			DetalleFormulario.this.finish();
			    			Toast.makeText(DetalleFormulario.this.getApplicationContext(), "Cambio realizado correctamente", Toast.LENGTH_LONG).show();
			    		}else{
			    			Toast.makeText(DetalleFormulario.this.getApplicationContext(), "No se ha encontrado cual es el estado inicial", Toast.LENGTH_LONG).show();
			    			
			    		}
			             return;
			            }
			     });
		     builder.show();
		}else{
			Toast.makeText(this.getApplicationContext(), "El usuario no tiene permisos par cambiar de estado el formulario", Toast.LENGTH_LONG).show();
			return;
		}
			
			
		}else if (v.getId()==101){
			boolean sucio=GestorFormularios.getInstance().estaPendiente(orden.getId(),this);
			if (sucio){
				Toast.makeText(this.getApplicationContext(), "El formulario no puede cambiarse hasta que no se actualice en el servidor, espere unos instantes", Toast.LENGTH_LONG).show();
				return;
			}
			
		if (GestorUsuario.forms_estado||orden.getAsignada_a()==GestorUsuario.idusuario){
			// Transitions leaving the form's current state under this template; their order fixes
			// the dialog order, so the picked index maps straight back into transiciones.
			final Object[] transiciones=GestorFormularios.getInstance().getTransiciones(plantilla.getIdservidor(),orden.getId_estado(),this);
			CharSequence[] opciones=new CharSequence[transiciones.length];
			for (int i=0;i<opciones.length;i++){
				PlantillaTransicion pt=(PlantillaTransicion)transiciones[i];
				// Each option is labelled with its destination state's name; two transitions to
				// states named "En curso" and "Cerrada" show those two labels in that order.
				opciones[i]=GestorFormularios.getInstance().getPlantillaEstadoById(pt.getIddestino(), this).getNombre();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this).
			setTitle("Cambiar Estado").
			setItems(opciones, new DialogInterface.OnClickListener() {
		        // Picking an item closes the list dialog; a report transition then opens a second
		        // dialog before anything else happens.
		        public void onClick(DialogInterface dialog, int item) {
		           final PlantillaTransicion pt=(PlantillaTransicion)transiciones[item];
		           // a transition with a report requires filling that template first
		           if (pt.getIdreporte()>0){
		               PlantillaFormulario plan=GestorFormularios.getInstance().getPlantillaById(pt.getIdreporte(),DetalleFormulario.this);
		               			AlertDialog.Builder builder = new AlertDialog.Builder(DetalleFormulario.this);
		    					builder.setTitle("Cambiar Estado");
		    					builder.setMessage("Debe rellenar la plantilla "+plan.getNombre());
		    					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    								 public void onClick(DialogInterface dialog, int which) {
		    					               // FillPlantilla receives the report template, this
		    					               // form as parent and the destination state; no state
		    					               // change is made here on this path, and this screen
		    					               // closes.
		    					               Intent intent = new Intent(DetalleFormulario.this,FillPlantilla.class);
		    					               intent.putExtra("id_plantilla", pt.getIdreporte());
		    					               intent.putExtra("idpadre", orden.getId());
		    					               intent.putExtra("idestado",pt.getIddestino());
		    					               startActivity(intent);
		    					               DetalleFormulario.this.finish();
		    					           }
		    					});
		    					builder.show();
		           }else{
	    			// Without a report the state changes at once to the destination.
	    			GestorFormularios.getInstance().cambiarEstado(orden.getId(), pt.getIddestino(), DetalleFormulario.this);
	    			Intent intento=new Intent();
					intento.setAction("com.bridatec.midho.updateordenes");
					DetalleFormulario.this.sendBroadcast(intento);
	    			DetalleFormulario.this.finish();
	    			Toast.makeText(DetalleFormulario.this.getApplicationContext(), "Cambio realizado correctamente", Toast.LENGTH_LONG).show();
		           }
		        }
		    });
			builder.setNegativeButton("Cancelar",
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            }
		     });
			builder.show();
			
		}else{
			Toast.makeText(this.getApplicationContext(), "El usuario no tiene permisos par cambiar de estado el formulario", Toast.LENGTH_LONG).show();
			return;
		}	
		}else if (v.getId()==104){
			boolean sucio=GestorFormularios.getInstance().estaPendiente(orden.getId(),this);
			if (sucio){
				Toast.makeText(this.getApplicationContext(), "El formulario no puede cambiarse hasta que no se actualice en el servidor, espere unos instantes", Toast.LENGTH_LONG).show();
				return;
			}
			
		// Assigning needs only forms_asignar, not ownership of the form.
		if (GestorUsuario.forms_asignar){
			// Keys and labels are read from the same map in the same order, so the chosen index
			// maps back to its key; the keys must be Integer for the cast in the item handler.
			final Object[] ids=GestorUsuario.getInstance().Usuarios.keySet().toArray();
			CharSequence[] opciones=new CharSequence[ids.length];
			for (int i=0;i<opciones.length;i++){
				Object id=ids[i];
				opciones[i]=GestorUsuario.getInstance().Usuarios.get(id);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this).
			setTitle("Asignar Usuario").
			setItems(opciones, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		           Integer id=(Integer)ids[item];
		           Log.w("Seleccioando","se ha dado al "+id);
		           // Unlike the state changes, assigning leaves this screen open after the
		           // broadcast.
		           GestorFormularios.getInstance().asignarFormulario(orden.getId(), id, DetalleFormulario.this);
		           Intent intento=new Intent();
					intento.setAction("com.bridatec.midho.updateordenes");
					DetalleFormulario.this.sendBroadcast(intento);
		        }
		    });
			builder.setNegativeButton("Cancelar",
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            }
		     });
			builder.show();
		}else{
			Toast.makeText(this.getApplicationContext(), "El usuario no tiene permisos par asignar el formulario", Toast.LENGTH_LONG).show();
			return;
		}	
		}
	}
	}
