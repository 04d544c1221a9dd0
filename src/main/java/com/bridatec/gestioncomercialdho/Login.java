package com.bridatec.gestioncomercialdho;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;
import com.bridatec.gestioncomercialdho.gestores.GestorParametros;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Parametros;

/**
 * Clase encargada de loguear al usuario en la aplicacion y lanzar la sincronizacion
 * de los datos
 *
 */
public class Login extends Activity implements View.OnClickListener, TaskFragmentLogin.TaskCallbacks  {

	
	/**Variable global donde se almacena el contexto de la activity, necesario para poder mostrar los dialogs*/
	private Context context;
	/**Vibrador del dispositivo*/
	private Vibrator vibrator;
	/**Layout del toast personalizado*/	
	private View layoutToast;
	

	/**Progress dialog que se muestra durante la sincronizacion*/
	private ProgressDialogDHO dialog;
	
	/**Fragmento que realiza la sincronizacion*/
	private TaskFragmentLogin mTaskFragment;
	
	/**Nombre de la cuenta de MiDHO*/
	public static final String ACCOUNT = "MiDHO";
	
	/**Nombre del tipo de cuenta*/
	public static final String ACCOUNT_TYPE = "com.bridatec.gestioncomercialdho";
	
	/**Authority del proveedor*/
	public static final String AUTHORITY = "com.bridatec.gestioncomercialdho.extrascalendario.provider";
	
	/**Cuenta creada con el usuario de MiDHO*/
	Account mAccount;
	
	/**
     * Callback de conexion a un servicio
     */
    private ServiceConnection mConnection = new ServiceConnection() {
 
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
        	Log.d("serviceconnection", "conexion reestablecida");
        }
 
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		//En esta variable guardamos la clase en si misma para poder pasarselE a los dialog
		context = this;
		
		//Inicializamos el vibrador		
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		//Inicializamos el toast personalizado
		LayoutInflater inflater = getLayoutInflater();
		layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.lytLayout));
		
		//Permitimos operaciones de red en el hilo principal
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);
			    	
		//Ejecutamos el servicio de logeo en segundo plano
		startService(new Intent(this, servicioLog.class));
	
		//Buscamos si hay un usuario y password guardados
		Parametros userGuardado;
		userGuardado = GestorParametros.getInstance().getParametros(getApplicationContext());
		
		
		if(userGuardado.getEmail().length()!=0) {
			//Cargamos el splash
			setContentView(R.layout.splash);
			
			//Si hay un usuario y password guardados los cogemos			
			String user = userGuardado.getEmail();
			String pass = userGuardado.getPassword();
	        //Y lo pasamos a loguear
	        boolean correctElse = loginUser(user, pass);
	        if (!correctElse) {
	        	//Si el login falla cargamos los campos de usuario/contraseña
	        	//Cargmos el layout de login
	        	setContentView(R.layout.activity_login);
	        	//Cargamos el mail en el correspondiente EditText
		        EditText usuario =(EditText )findViewById(R.id.campousuario);
		        usuario.setText(user);
		        //Cargamos la passwod en el correspondiente EditText
		        EditText password =(EditText )findViewById(R.id.campopassword);
		        password.setText(pass);	
		        //Cargamos el boton y su listener
		        Button b = (Button)findViewById(R.id.botonEnviar);
		        b.setBackgroundResource(R.drawable.click_button);             
		        b.setOnClickListener(this);
			}
		
	        }else{	
	        //Cargamos el layout del login
	        setContentView(R.layout.activity_login);

	        //Cargamos el boton y su listener
	        Button b = (Button)findViewById(R.id.botonEnviar);
	        b.setBackgroundResource(R.drawable.click_button);             
	        b.setOnClickListener(this);
	    
		
	        }
	}
	
	
	/**
	 * Creamos la cuenta de sincronizacion. 
	 * 
	 * @param context The context from the activity which is creating the account
	 * @return The Android Account instance, or null if creating the account fails.
	 */
	public static Account CreateSyncAccount(Context context) {
	    Account newAccount = new Account(
	            ACCOUNT, ACCOUNT_TYPE);
	    AccountManager accountManager =
	        (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
	    /*
	     * Add the account and account type, no password or user data
	     * If successful, return the Account object, otherwise return null.
	     */
	    if (accountManager.addAccountExplicitly(newAccount, null, null)) {                                   
	    	/* Si fue bien retornamos el objeto Account*/
	        return newAccount;
	    } else {
	    	/* Si fallo devolvemos null*/
	        return null;
	    } 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	/**
	 * Metodo que se ejecuta cuando clickamos en botonEnviar, cargamos datos de los campos
	 * usuario y contraseña y los pasamos al metodo loginUser
	*/
	public void onClick(View v) {		
		//Lanzamos la vibracion	
		vibrator.vibrate(30);
		
		//Cargamos usuario y contraseña de los cuadros de edicion
		EditText usuario =(EditText )findViewById(R.id.campousuario);
        EditText password =(EditText )findViewById(R.id.campopassword);     
        String val_usuario = usuario.getText().toString();
        String val_password = password.getText().toString();
         
        //Comprobamos que se halla introducido mail
        if (val_usuario.length()==0) {
        	//Si el campo del mail esta vacio mostramos este mensaje
        	new ToastMessage(this, layoutToast, "Introduzca un correo").toastErrorShort().show();
		//Comprobamos que se halla introducido contraseña
        }else if (val_password.length()==0) {
    		new ToastMessage(this, layoutToast, "Introduzca una contraseña").toastErrorShort().show();
        }else{
        	loginUser(val_usuario,val_password);
        }
	};
	
	/**
     * Loguea al usuario, guarda sus datos
     * y lanza la sincronizacion en segundo plano
     * 
     * @param String usuario que se recibe del campo usuario
     * @param String password que se recibe del campo password
     * @return boolean
     */
	private boolean loginUser(String usuario, String password) {
		boolean correctElse = false;		
		//Comprobamos que tiene red
		if (GestorUsuario.getInstance().isOnline(this)) {	
	        // logueamos al usuario, nos devolvera un true o un false
	        boolean correctWS = GestorUsuario.getInstance().login(usuario, password, this);
	        //Si el login es correcto
	        if (correctWS) {
	          BugSenseHandler.setUserIdentifier(usuario);
	          //Tenemos un usuario reconocido y guardamos sus datos
	          GestorUsuario.usuario = usuario;
	          GestorUsuario.password = password;
	          //Guardamos el usuario y la contraseña en el movil
	          GestorParametros.getInstance().salvaParametros(getApplicationContext(),"idusuario", GestorUsuario.idusuario+"");
	          GestorParametros.getInstance().salvaParametros(getApplicationContext(),"email", usuario);
	          GestorParametros.getInstance().salvaParametros(getApplicationContext(),"password", password);
		        
	          //Ejecutamos el servicio de logeo en segundo plano
			  startService(new Intent(this, servicioLog.class));
	         
	         FragmentManager fm = getFragmentManager();
	         //Sincronizammos los datos en segundo plano gracias a TaskFragment 
	         mTaskFragment = (TaskFragmentLogin) fm.findFragmentByTag("task");

	         //Create the fragment dynamically
	         if (mTaskFragment == null) {
	             mTaskFragment = new TaskFragmentLogin();
	             //Lo añadimos al fragment manager y arrancamos la tarea en segundo plano
	             fm.beginTransaction().add(mTaskFragment, "task").commit();
	             //Si no se cancela la activity durante la sincronizacion mostramos un dialog que indique que estamos sincronizando
	             if(!isFinishing()){
	            	 //Lanzamos un mensaje de actualizando base de datos             
	                 dialog = new ProgressDialogDHO("Sincronizando datos...",this);    
	             }
	         }

	          correctElse = true;    
			}else{//Si el login no es correcto
				new ToastMessage(this, layoutToast,"El nombre de usuario o la contraseña introducidos no son correctos.").toastErrorShort().show();
	        } 
		}else{
			//El dispositivo no tiene conexion
			new ToastMessage(this, layoutToast,"Fallo en la conexión de red. Compruebe su conexión").toastErrorLong().show();
		}
		return correctElse;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onProgressUpdate(int percent) {

	    // Update some status text.
	    // Make sure to check for null here.  It's possible the user 
	    // dismissed the Dialog.
	    if (dialog != null) {
	    	if(percent == 0){
	    		dialog.setMensaje("Sincronizando clientes...");
	    	}	    	 
	    	if(percent == 1){
	    		dialog.setMensaje("Sincronizando visitas...");
	    	}	    	 
	    	if(percent == 2){
	    		dialog.setMensaje("Sincronizando campañas...");
	    	}
	    	if(percent == 3){
	    		dialog.setMensaje("Sincronizando oportunidades...");
	    	}
	    	if(percent == 4){
	    		dialog.setMensaje("Sincronizando biblioteca...");
	    	}
	    	
	    	if(percent == 5){
	    		dialog.setMensaje("Sincronizando formularios...");
	    	}
	    }	    
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onPostExecute() {
		try{
	    	 //Si se destruyo el fragment esto peta
			 this.dialog.finalizar(); 
		}catch(Exception e){
				  
		}	    		

		//Lanzamos el menu     	    	
		Intent intent = new Intent(this, MenuPrincipal.class);
	    startActivity(intent);
		//Finalizamos
	    finish();		
	}
	
	
	
	/**
     * Receiver del evento de actualizacion de base de datos:
     * al recibirlo hay que cerrar el dialog y lanzar la siguiente activity
     * */
    private BroadcastReceiver actualizacionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Cerramos el progress dialog de la actualizacion de base de datos
        	try{
        		if(dialog!=null){
        			dialog.finalizar();        		
        		}
        	}catch(Exception e){
        		
        	}   
            //Lanzamos el menu   
            Intent intenta = new Intent(Login.this, MenuPrincipal.class);
            startActivity(intenta);
		};
    };
}
