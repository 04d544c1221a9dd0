/*
 * Shows a month grid and, below it, the events stored for the chosen day, and lets the user act on
 * an event's client through a popup menu. Tapping a grid cell reloads the list via fillData.
 * Tapping a row stores the client and event ids in fields that the menu handler then reads, so a
 * row must be tapped before any action runs. Location fixes from LocationManager and from the
 * fused Play Services provider all land in mCurrentLocation. That field gates the visit report and
 * check-in by distance to the client's stored coordinates. Check-in and check-out run as
 * AsyncTasks that share the dialog field.
 */
package com.bridatec.gestioncomercialdho;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bridatec.gestioncomercialdho.database.Contract;
import com.bridatec.gestioncomercialdho.extrascalendario.CalendarAdapter;
import com.bridatec.gestioncomercialdho.gestores.GestorClientes;
import com.bridatec.gestioncomercialdho.gestores.GestorEventos;
import com.bridatec.gestioncomercialdho.gestores.GestorOportunidades;
import com.bridatec.gestioncomercialdho.gestores.GestorUsuario;
import com.bridatec.gestioncomercialdho.modelo.Cliente;
import com.bridatec.gestioncomercialdho.modelo.Evento;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * The activity handles clicks for its two buttons itself and receives location fixes from two
 * sources. The framework LocationListener and the Play Services listener both declare
 * onLocationChanged(Location), so the single method at the end of the class serves both.
 */
public class Calendario extends Activity implements View.OnClickListener,
        LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    /**
     * Set to this in onCreate; used by the AsyncTasks and toast builders running inside the inner
     * and anonymous classes.
     */
    private Context context;
    private LocationManager locationManager;
    private Vibrator vibrator;
    /**
     * Inflated once from toast_layout in onCreate and handed to every ToastMessage this activity
     * builds.
     */
    private View layoutToast;
    /**
     * month is the displayed month: the same GregorianCalendar object given to CalendarAdapter at
     * creation, changed in place by setNextMonth and setPreviousMonth and formatted as the title.
     */
    public GregorianCalendar month, itemmonth;
    LinearLayout rLayout;
    ArrayList<String> date;
    ArrayList<String> desc;
    ArrayList<String> event;

    private ListView listview;
    public CalendarAdapter adapter;
    public ArrayList<String> items;
    /**
     * Date string last passed to fillData. onActivityResult sends it as the "fecha" of a new
     * visit, so it follows the last loaded day, not the month shown.
     */
    private String fechaactual;
    /**
     * Row view last tapped; nuevaOportunidad anchors its second popup on it.
     */
    private View selectedView;
    /**
     * Action menu built once in onCreate and shown by every row's click listener.
     */
    private QuickAction mQuickAction;
    /**
     * Set when a row is tapped (see ItemAdapter.bindView) and read by the action handlers. Both
     * stay 0 until the first tap and keep the last tapped row's values afterwards.
     */
    private int mselectedidcliente;
    private int mselectedidevento;
    /**
     * Progress dialog of the running CheckIn or CheckOut: assigned in onPreExecute and closed in
     * onPostExecute, one field for both task types.
     */
    public ProgressDialogDHO dialog;

    // Parrafo para gps
    private GoogleApiClient mGoogleApiClient;
    /**
     * Most recent fix from any location source; null until the first fix arrives, which the
     * GPS-dependent actions check.
     */
    private Location mCurrentLocation;
    private Object mLastUpdateTime;

    /**
     * The first activity called when creating the calendar and the event list. It sets all the
     * layout elements for the calendar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Barra de título
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF222222));

        // Inicializamos el bugSense
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

        // Necesario para conectar con Google Play Services y obtener datos GPS con ello
        if (mGoogleApiClient == null) {
            // Built once per instance. onStart connects it, onStop disconnects it, and onConnected
            // starts the fused updates.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        LayoutInflater inflater = getLayoutInflater();
        layoutToast = inflater.inflate(R.layout.toast_layout, (ViewGroup)
                findViewById(R.id.lytLayout));
        setContentView(R.layout.calendar);
        context = this;

        // Used by onClick for a 30 ms buzz on button presses.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        Button cerrar = (Button)findViewById(R.id.buttonCerrar);
        cerrar.setBackgroundResource(R.drawable.click_button);
        cerrar.setOnClickListener(this);

        Button nueva = (Button)findViewById(R.id.botonNuevaVisita);
        nueva.setBackgroundResource(R.drawable.click_button);
        nueva.setOnClickListener(this);

        Locale.setDefault( Locale.getDefault() );

        // GPS
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // A minimum time and distance of 0 asks for every fix the provider produces. Any
            // exception, such as a missing provider or a SecurityException without location
            // permission, is swallowed, so that source stays silent while the others still run.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        } catch (Exception ex){

        }

        // Separate try block, so a failure of the network request does not stop the GPS request.
        try{
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (Exception ex){

        }

        rLayout = (LinearLayout) findViewById(R.id.text);
        // Starts on the current date in the default time zone and locale.
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        itemmonth = (GregorianCalendar) month.clone();
        items = new ArrayList<String>();
        adapter = new CalendarAdapter(this, month);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        final TextView title = (TextView) findViewById(R.id.title);
        // "MMMM yyyy" gives the full month name and the four-digit year, the same format
        // refreshCalendar uses after every month change.
        title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

        RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month is moved first, then the grid and title are rebuilt from it. The event
                // list is not touched and still shows the last selected day.
                setPreviousMonth();
                refreshCalendar();
            }
        });

        RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
                // Recuperamos el numero del grid pulsado; si es de otro mes cambiamos de mes
                desc = new ArrayList<String>();
                date = new ArrayList<String>();
                ((CalendarAdapter ) parent.getAdapter()).setSelected(v);
                // dayString is a static list on CalendarAdapter, indexed by grid position, holding
                // each cell's date string.
                String selectedGridDate = CalendarAdapter.dayString
                        .get(position);

                String []partesFecha = selectedGridDate.split("/");
                // The first "/"-separated field with its leading zeros removed is read as the
                // cell's day number, e.g. "07" becomes 7.
                String gridvalueString = partesFecha[0].replaceFirst("^0*","");
                int gridvalue = Integer.parseInt(gridvalueString);

                // Cells outside the shown month are detected by position. A day above 10 in cells
                // 0–7, e.g. 29 at position 3, is taken as the previous month. A day below 7 after
                // cell 28, e.g. 2 at position 33, is taken as the next month. Either case switches
                // the displayed month before the list is loaded.
                if ((gridvalue > 10) && (position < 8)){
                    setPreviousMonth();
                    refreshCalendar();
                } else if((gridvalue < 7) && (position >28)){
                    setNextMonth();
                    refreshCalendar();
                }
                ((CalendarAdapter ) parent.getAdapter()).setSelected(v);
                // The list is loaded for the tapped cell's own date string, so tapping a
                // neighbouring-month day shows that day's events in the newly displayed month.
                fillData(selectedGridDate);
                desc = null;
            }
        });
        listview = (ListView)findViewById(R.id.listaEventos);
        listview.setDividerHeight(2);
        // Fills the list once at start with the adapter's curentDateString, before any cell is
        // tapped; this also seeds fechaactual.
        fillData(adapter.curentDateString);

        // The handler below dispatches on these ids (1–8), not on menu position. The order of
        // addActionItem only sets the menu order, e.g. "Mover Visita" (5) is listed before
        // "Reporte Visita" (3).
        ActionItem editarItem 	= new ActionItem(1, "Editar Cliente", this.getResources().getDrawable(R.drawable.ic_edit));
        ActionItem oportunidadestItem = new ActionItem(2, "Ver Oportunidades", this.getResources().getDrawable(R.drawable.ic_eye));
        ActionItem mmvisitaItem 	= new ActionItem(5, "Mover Visita", this.getResources().getDrawable(R.drawable.ic_visit));
        ActionItem mvisitaItem 	= new ActionItem(3, "Reporte Visita", this.getResources().getDrawable(R.drawable.ic_visit));
        ActionItem moporItem 	= new ActionItem(4, "Nueva Oportunidad", this.getResources().getDrawable(R.drawable.ic_star));
        ActionItem checkin 	= new ActionItem(6, "Check-in", this.getResources().getDrawable(R.drawable.checkin));
        ActionItem checkout 	= new ActionItem(7, "Check-out", this.getResources().getDrawable(R.drawable.checkout));
        ActionItem gpsItem		= new ActionItem(8, "Fijar GPS", this.getResources().getDrawable(R.drawable.ic_fijar_gps));

        mQuickAction 	= new QuickAction(this);

        mQuickAction.addActionItem(editarItem);
        mQuickAction.addActionItem(oportunidadestItem);
        mQuickAction.addActionItem(mmvisitaItem);
        mQuickAction.addActionItem(mvisitaItem);
        mQuickAction.addActionItem(moporItem);
        mQuickAction.addActionItem(checkin);
        mQuickAction.addActionItem(checkout);
        mQuickAction.addActionItem(gpsItem);

        //setup the action item click listener
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                // actionItem is only read in the final branch, for ids that have no case.
                ActionItem actionItem = quickAction.getActionItem(pos);

                // Every branch except check-out (7) first reloads the client by mselectedidcliente
                // and stops with a toast if it is not found.
                if (actionId == 1) { // Edición del cliente
                    Cliente c = GestorClientes.getInstance().getCliente(getApplicationContext(), mselectedidcliente);
                    if (c != null){
                        Intent intent = new Intent(Calendario.this, FichaCliente.class);
                        Bundle b = new Bundle();
                        b.putInt("cliente", c.getId());
                        intent.putExtras(b);
                        Calendario.this.startActivity(intent);
                    } else {
                        showToast("Cliente no encontrado");
                    }
                } else if(actionId == 2) { // Ver oportunidades
                    Cliente c = GestorClientes.getInstance().getCliente(getApplicationContext(), mselectedidcliente);
                    if (c == null){
                        showToast("Cliente no encontrado");
                    } else {
                        // With zero opportunities, a dialog offers to create one. Any other count
                        // opens the client's opportunity list instead.
                        int ops = GestorOportunidades.getInstance().getNumOportunidades(mselectedidcliente, Calendario.this);
                        if (ops == 0) {
                            new AlertDialog.Builder(Calendario.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Sin Oportunidades")
                                    .setMessage("El cliente no tiene oportunidades, ¿desea añadir una nueva?")
                                    .setPositiveButton("Si",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    // An opportunity needs a usable NIF. An empty NIF,
                                                    // or one equal to "xxxxxxxxx" ignoring case, is
                                                    // refused with a toast. Action 4 applies the same
                                                    // check.
                                                    if (c.getNif().length() > 0 && !c.getNif().toLowerCase().equals("xxxxxxxxx")){
                                                        nuevaOportunidad(mselectedidcliente);
                                                    } else {
                                                        new ToastMessage(context, layoutToast, "¡Es necesario conocer el CIF/NIF para poder grabar una oportunidad!").toastOkShort().show();
                                                    }
                                                }

                                            }).setNegativeButton("No", null).show();
                        } else { // Mostrar lista de oportunidades
                            Intent intent = new Intent(Calendario.this, ListaOportunidadesCliente.class);
                            Bundle b = new Bundle();
                            b.putInt("cliente", mselectedidcliente);
                            intent.putExtras(b);

                            Calendario.this.startActivity(intent);
                        }
                    }
                } else if(actionId == 3) { // Cierre de visita
                    Cliente c = GestorClientes.getInstance().getCliente(getApplicationContext(), mselectedidcliente);
                    if (c == null){
                        showToast("Cliente no encontrado");
                    } else {

                        // The visit report opens only with a fix at most distanciagps metres from
                        // the client's stored latitude and longitude. distanceTo returns metres,
                        // and a distance exactly equal to the limit passes.
                        if (mCurrentLocation == null){
                            new ToastMessage(context, layoutToast, "Sin señal GPS").toastErrorLong().show();
                        } else {
                            // The provider name plays no part here; this Location only carries the
                            // client's coordinates for distanceTo.
                            Location location2 = new Location("");
                            location2.setLatitude(c.getLatitud());
                            location2.setLongitude(c.getLongitud());

                            if (mCurrentLocation != null && !(mCurrentLocation.distanceTo(location2) > GestorUsuario.getInstance().distanciagps)) {
                                Intent intent = new Intent(Calendario.this, Visita.class);
                                Bundle b = new Bundle();
                                b.putInt("visita", mselectedidevento);
                                intent.putExtras(b);
                                Calendario.this.startActivity(intent);
                            } else if (mCurrentLocation == null){
                                new ToastMessage(context, layoutToast, "Sin Señal GPS").toastErrorLong().show();
                            } else {
                                // The distance is shown in whole kilometres. For example, with
                                // distanciagps at 500 and a fix 1,800 m away, the toast reads
                                // "Cliente a más de 500m. (2kms)", since 1800/1000 = 1.8 rounds to
                                // 2. Any distance under 500 m shows as 0.
                                new ToastMessage(context, layoutToast, "Cliente a más de " + GestorUsuario.getInstance().distanciagps + "m. (" + Math.round(mCurrentLocation.distanceTo(location2)/ 1000) +  "kms)").toastErrorLong().show();
                            }
                        }
                    }
                } else if(actionId == 4) { // Añadir oportunidad
                    Cliente c = GestorClientes.getInstance().getCliente(getApplicationContext(), mselectedidcliente);
                    if (c == null){
                        showToast("Cliente no encontrado");
                    } else {
                        if (c.getNif().length() > 0 && !c.getNif().toLowerCase().equals("xxxxxxxxx")){
                            nuevaOportunidad(mselectedidcliente);
                        } else {
                            new ToastMessage(context, layoutToast, "¡Es necesario conocer el CIF/NIF para poder grabar una oportunidad!").toastOkShort().show();
                        }
                    }
                } else if(actionId == 5) { // Mover una visita
                    Cliente c = GestorClientes.getInstance().getCliente(getApplicationContext(), mselectedidcliente);
                    if (c == null){
                        showToast("Cliente no encontrado");
                    } else {
                        /**  Llamamos a la activity para mover la visita.
                         */
                        Intent intent = new Intent(Calendario.this, ProgramarVisita.class);
                        Bundle b = new Bundle();
                        b.putInt("id_cliente", c.getId());
                        b.putInt("id_evento", mselectedidevento);

                        // Para rellenar datos del evento a mover
                        Evento e = GestorEventos.getInstance().getEventoById(Calendario.this, mselectedidevento);
                        b.putString("fecha", e.getFecha());
                        b.putString("obs", e.getDescripcion());
                        intent.putExtras(b);
                        Calendario.this.startActivity(intent);
                    }
                } else if(actionId == 6) { // Check in
                    Cliente c = GestorClientes.getInstance().getCliente(getApplicationContext(), mselectedidcliente);
                    if (c == null){
                        showToast("Cliente no encontrado");
                    } else {

                        if (mCurrentLocation == null){
                            new ToastMessage(context, layoutToast, "Sin señal GPS").toastErrorLong().show();
                        } else {
                            Location location2 = new Location("");
                            location2.setLatitude(c.getLatitud());
                            location2.setLongitude(c.getLongitud());

                            // Same distance gate as the visit report. On success the task sends
                            // the current fix, not the client's stored coordinates.
                            if (mCurrentLocation != null && !(mCurrentLocation.distanceTo(location2) > GestorUsuario.getInstance().distanciagps)) {
                                // Realizamos el check in con los datos actuales
                                CheckIn checkin = new CheckIn(mselectedidevento, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                checkin.execute();
                            } else if (mCurrentLocation == null){
                                new ToastMessage(context, layoutToast, "Sin Señal GPS").toastErrorLong().show();
                            } else {
                                new ToastMessage(context, layoutToast, "Cliente a más de " + GestorUsuario.getInstance().distanciagps + "m. (" + Math.round(mCurrentLocation.distanceTo(location2)/ 1000) +  "kms)").toastErrorLong().show();
                            }
                        }
                    }
                } else if(actionId == 7) { // Check out
                    // Check-out has no client or distance check and runs directly on the last
                    // selected event. On success CheckOut itself opens the visit report.
                    CheckOut checkOut = new CheckOut(mselectedidevento);
                    checkOut.execute();
                } else if(actionId == 8) { // Fijar GPS
                    Cliente c = GestorClientes.getInstance().getCliente(getApplicationContext(), mselectedidcliente);
                    if (c == null){
                        showToast("Cliente no encontrado");
                    } else {
                        if (mCurrentLocation == null){
                            showToast("Sin señal GPS");
                        } else {
                            // Overwrites the client's stored coordinates with the current fix.
                            // These are the coordinates that actions 3 and 6 later measure
                            // against.
                            boolean result = GestorClientes.getInstance().updateGPS(Calendario.this, mselectedidcliente, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                            if (result){
                                new ToastMessage(context, layoutToast, "¡GPS Actualizado correctamente!").toastOkShort().show();
                            } else {
                                new ToastMessage(context, layoutToast, "¡ERROR GPS! Intentelo más tarde").toastErrorShort().show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), actionItem.getTitle() + " selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens a second popup listing opportunity types for a client. The first three types are
     * always offered; four more are added only when the client's tipo is 1. Each choice starts its
     * form activity with the client id under "idcliente". The popup is anchored on selectedView,
     * so a row must have been tapped.
     */
    private void nuevaOportunidad(int idcliente) {
        ActionItem MovilItem = new ActionItem(1, "Fijo/Móvil", getResources().getDrawable(R.drawable.ic_add));
        ActionItem AdslItem = new ActionItem(2, "ADSL", getResources().getDrawable(R.drawable.ic_add));
        ActionItem CpymeItem = new ActionItem(3, "Conecta Pyme", getResources().getDrawable(R.drawable.ic_add));

        ActionItem RenoveItem = new ActionItem(4, "Renove", getResources().getDrawable(R.drawable.ic_add));
        ActionItem ReposItem = new ActionItem(5, "Reposicionamiento", getResources().getDrawable(R.drawable.ic_add));
        ActionItem DtoItem = new ActionItem(6, "Descuento", getResources().getDrawable(R.drawable.ic_add));
        ActionItem MejoraItem = new ActionItem(7, "Mejora CCEE", getResources().getDrawable(R.drawable.ic_add));


        // A local menu, separate from the mQuickAction field and built anew on each call.
        QuickAction mQuickAction 	= new QuickAction(this);

        mQuickAction.addActionItem(MovilItem);
        mQuickAction.addActionItem(AdslItem);
        mQuickAction.addActionItem(CpymeItem);
        Cliente cli = GestorClientes.getInstance().getCliente(this, idcliente);
        if (cli.getTipo() == 1){
            mQuickAction.addActionItem(RenoveItem);
            mQuickAction.addActionItem(ReposItem);
            mQuickAction.addActionItem(DtoItem);
            mQuickAction.addActionItem(MejoraItem);
        }


        //setup the action item click listener
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {

                if (actionId == 1) { // Oportunidad Móvil/Fijo
                    Intent intent = new Intent(Calendario.this, OpFijoMovil.class);
                    Bundle b = new Bundle();
                    b.putInt("idcliente", idcliente);
                    intent.putExtras(b);

                    Calendario.this.startActivity(intent);
                } else if(actionId == 2) { // Oportunidad ADSL
                    Intent intent = new Intent(Calendario.this, OpAdsl.class);
                    Bundle b = new Bundle();
                    b.putInt("idcliente", idcliente);
                    intent.putExtras(b);

                    Calendario.this.startActivity(intent);
                } else if(actionId == 3) { // Oportunidad Conecta Pyme
                    Intent intent = new Intent(Calendario.this, OpCPyme.class);
                    Bundle b = new Bundle();
                    b.putInt("idcliente", idcliente);
                    intent.putExtras(b);

                    Calendario.this.startActivity(intent);
                } else if(actionId == 4) { // Renove
                    Intent intent = new Intent(Calendario.this, OpRenove.class);
                    Bundle b = new Bundle();
                    b.putInt("idcliente", idcliente);
                    intent.putExtras(b);

                    Calendario.this.startActivity(intent);
                } else if(actionId == 5) { // Reposicionamiento
                    Intent intent = new Intent(Calendario.this, OpReposicionamiento.class);
                    Bundle b = new Bundle();
                    b.putInt("idcliente", idcliente);
                    intent.putExtras(b);

                    Calendario.this.startActivity(intent);
                } else if(actionId == 6) { // Descuento
                    Intent intent = new Intent(Calendario.this, OpDescuento.class);
                    Bundle b = new Bundle();
                    b.putInt("idcliente", idcliente);
                    intent.putExtras(b);

                    Calendario.this.startActivity(intent);
                } else if(actionId == 7) { // Mejora CCEE
                    Intent intent = new Intent(Calendario.this, OpMejora.class);
                    Bundle b = new Bundle();
                    b.putInt("idcliente", idcliente);
                    intent.putExtras(b);

                    Calendario.this.startActivity(intent);
                }
            }
        });
        mQuickAction.show(selectedView);
    }

    /**
     * Loads into the list the events whose fecha column equals the given string exactly, so the
     * string must match the stored format. Also records it in fechaactual for new visits.
     */
    private void fillData(String selectedGridDate) {
        fechaactual = selectedGridDate;
        // Hay que llamar al contentProvider con date=$fechaactual
        Cursor c = getContentResolver().query(
                Contract.Evento.contentUri,
                null,
                "fecha='" + selectedGridDate + "'",
                null, null);

        // A new adapter is made for every call, bound to the fresh cursor.
        ItemAdapter adapter = new ItemAdapter(this, c);
        // The cursor of the adapter being replaced is closed here.
        if (listview.getAdapter() instanceof CursorAdapter)
            ((CursorAdapter) listview.getAdapter()).changeCursor(null);
        listview.setAdapter(adapter);
    }


    protected void setNextMonth() {
        // In the last month of the year, jumps to the first month of the next year, on day 1.
        // Otherwise it adds one month, which GregorianCalendar clamps to the shorter month, e.g.
        // 31 January becomes 28 or 29 February.
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMaximum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) + 1), month
                    .getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, 1);
        }
    }

    protected void setPreviousMonth() {
        // Mirror of setNextMonth. In the first month it moves to the last month of the previous
        // year, on day 1; otherwise it subtracts one month with the same day clamping.
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) - 1), month
                    .getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, -1);
        }
    }


    protected void showToast(String string) {
        // Short, error-styled toast; used for the "client not found" and "no GPS signal" messages.
        new ToastMessage(this, layoutToast, string).toastErrorShort().show();
    }

    public void refreshCalendar() {
        TextView title = (TextView) findViewById(R.id.title);

        // Days are recomputed before notifyDataSetChanged so the grid redraws with the new month's
        // cells.
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
    }

    public void onClick(View v) {
        if(v instanceof Button){
            // Para capturar el evento click sobre los botones
            vibrator.vibrate(30);
            if(v.getId()==R.id.buttonCerrar) {
                finish();
            } if(v.getId()==R.id.botonNuevaVisita){

                Intent intent6 = new Intent(Calendario.this, ListaClientesSeleccionar.class);
                // Request code 1 routes the chosen client back to onActivityResult.
                startActivityForResult(intent6, 1);
            }
        }
    }


    /**
     * Activity nos devuelve el id del cliente seleccionado.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 reloads the events for the adapter's curentDateString. Code 1 is the
        // client picker started by the new-visit button.
        if (requestCode == 0) {
            fillData(adapter.curentDateString);
            // actualiza la lista de eventos del calendario
        } else if (requestCode == 1){
            if(resultCode == RESULT_OK){
                // Recuperamos el id del cliente
                int _id = data.getIntExtra("_id", 0);

                if (_id > 0){

                    Intent intent = new Intent(Calendario.this, ProgramarVisita.class);
                    Bundle b = new Bundle();
                    b.putInt("id_cliente", _id);
                    b.putInt("id_evento", 0);
                    // Esto es para rellenar la fecha y la descripción
                    b.putString("fecha", fechaactual);
                    b.putString("obs", "");
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }
    }



    /**
     * GPS
     */
    public void onDestroy(){
        // Stops the framework location updates started in onCreate; fused updates are handled in
        // onPause and onStop. The cast holds because fillData always installs an ItemAdapter, and
        // changeCursor(null) closes its cursor.
        super.onDestroy();
        // Limpiamos el gps
        locationManager.removeUpdates(this);
        ((CursorAdapter) listview.getAdapter()).changeCursor(null);
    }

    /**
     * indicaciones del proveedor al desactivarlo, se activa o el estado cambia,
     * no se va a utilizar
     */
    public void onProviderDisabled(String provider) { }
    public void onProviderEnabled(String provider) { }
    public void onStatusChanged(String provider, int status, Bundle extras) { }


    /**
     * CLASE INNER PARA REALIZAR EL CHECK-IN
     */
    public class CheckIn extends AsyncTask<String, Float, String[]> {
        /**
         * Event id, plus the coordinates captured when the task was built, all sent with the
         * check-in.
         */
        private int idevento;
        private double latitud, longitud;

        public CheckIn(int id, double lat, double lon){
            idevento = id;
            latitud = lat;
            longitud = lon;
        }

        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the dialog is showing while the
            // request runs.
            dialog = new ProgressDialogDHO("Checking in...", Calendario.this);
        }

        @Override
        protected String[] doInBackground(String... datClient) {

            // Slot 0 holds the server reply or the offline message; slot 1 holds the text shown on
            // success. Slot 1 stays null when offline.
            String respuestas[] = new String[2];

            if (GestorUsuario.getInstance().isOnline(context)) {
                // Peticion del checkin
                respuestas[0] = GestorEventos.getInstance().checkin(idevento, latitud, longitud, context);

                // On "ok", descargaEventos is also called, still on the background thread, to
                // update the local database.
                if (respuestas[0].equals("ok")) {
                    respuestas[1] = "Check in realizado correctamente";
                    // Actualizamos en bbdd local
                    GestorEventos.getInstance().descargaEventos(context);
                } else if (respuestas[0].equals("error")) {
                    respuestas[1] = "Check in no se realizado correctamente";
                } else {
                    // Any other reply is passed through as its own message.
                    respuestas[1] = respuestas[0];
                }
            } else {
                respuestas[0] = "Fallo en la conexión de red. Compruebe su conexión";
            }

            return respuestas;
        }

        protected void onPostExecute(final String[] resp) {
            try{
                // Any exception from closing the dialog is ignored so that the result toast still
                // shows.
                dialog.finalizar();
            } catch (Exception ex) { }

            // Only "ok" shows slot 1. Every other result, including "error" and the offline case,
            // shows slot 0.
            if (resp[0].equals("ok")) {
                new ToastMessage(context, layoutToast, resp[1]).toastOkShort().show();
            } else {
                new ToastMessage(context, layoutToast, resp[0]).toastErrorLong().show();
            }
        }
    }


    /**
     * CLASE INNER PARA REALIZAR EL CHECK-OUT
     */
    public class CheckOut extends AsyncTask<String, Float, String[]> {
        private int idevento;

        public CheckOut(int id){
            idevento = id;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialogDHO("Checking out...", Calendario.this);
        }

        @Override
        protected String[] doInBackground(String... datClient) {

            // Same two-slot result as CheckIn, but a successful check-out does not refresh the
            // local events.
            String respuestas[] = new String[2];

            if (GestorUsuario.getInstance().isOnline(context)) {
                // Peticion del checkout
                respuestas[0] = GestorEventos.getInstance().checkout(idevento, context);
                if (respuestas[0].equals("ok")) {
                    respuestas[1] = "Check out realizado correctamente";
                } else if (respuestas[0].equals("error")) {
                    respuestas[1] = "Check out no se ha realizado correctamente";
                } else {
                    respuestas[1] = respuestas[0];
                }

            } else {
                respuestas[0] = "Fallo en la conexión de red. Compruebe su conexión";
            }

            return respuestas;
        }

        protected void onPostExecute(final String[] resp) {
            try{
                dialog.finalizar();
            } catch (Exception ex) { }

            // A successful check-out goes straight to the visit report for the same event.
            if (resp[0].equals("ok")) {
                new ToastMessage(context, layoutToast, resp[1]).toastOkShort().show();
                // Llamamos a la activity Reporte de visita
                Intent intent = new Intent(Calendario.this, Visita.class);
                Bundle b = new Bundle();
                b.putInt("visita", idevento);
                intent.putExtras(b);
                Calendario.this.startActivity(intent);
            } else {
                new ToastMessage(context, layoutToast, resp[0]).toastErrorLong().show();
            }
        }
    }


    /**
     * CLASE INNER PARA RELLENAR LA LISTA DE CLIENTES
     */
    private class ItemAdapter extends CursorAdapter {

        /**
         * Binds each event row: the first line shows the start time and client name, the second
         * the description. Rows are inflated from rowcliente.
         */
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public ItemAdapter(Context context, Cursor c) {
            super(context, c);
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View rowView, Context context, Cursor cursor) {

            // Get references to rows
            TextView textView = (TextView) rowView.findViewById(R.id.firstLine);
            TextView textView2 = (TextView) rowView.findViewById(R.id.secondLine);

            String desc = cursor.getString(cursor.getColumnIndexOrThrow("descripcion"));
            String hora = cursor.getString(cursor.getColumnIndexOrThrow("hora"));
            final int idcliente = cursor.getInt(cursor.getColumnIndexOrThrow("idcliente"));
            final int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            // The client is looked up on every bind, so the name shown follows the current local
            // data.
            Cliente cliente = GestorClientes.getInstance().getCliente(Calendario.this, idcliente);

            if (cliente != null){
                // A time string longer than 5 characters is cut to its first 5, e.g. "09:30:00"
                // gives "09:30 Name". Shorter strings, even "09:30", show the name alone.
                if (hora.length() > 5){
                    textView.setText(hora.substring(0, 5) + " " + cliente.getNombre());
                } else {
                    textView.setText(cliente.getNombre());
                }
            } else {
                // Unknown clients still get a row, labelled with their id.
                textView.setText("Cliente " + idcliente);
            }

            textView.setMaxLines(1);

            textView2.setText(desc);
            textView2.setTextColor(Color.WHITE);

            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView2.setMovementMethod(ScrollingMovementMethod.getInstance());



            // One listener per bind, capturing this row's ids. It stores them in the activity
            // fields before showing the menu, which is how the menu handler knows the event and
            // client to act on.
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mostramos el menu contextual al pulsar sobre la fila
                    mselectedidcliente = idcliente;
                    mselectedidevento = _id;
                    selectedView = view;
                    mQuickAction.show(view);
                }
            };

            // Attached to both text views and to the row so that a tap anywhere on the row opens
            // the menu.
            textView.setOnClickListener(ocl);
            textView2.setOnClickListener(ocl);
            rowView.setOnClickListener(ocl);


        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself.
            View v = mLayoutInflater.inflate(R.layout.rowcliente, parent, false);
            return v;
        }
    }



    @Override
    protected void onStart() {
        // Connecting here leads to onConnected, which starts the fused updates.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The client disconnects on every stop; onStart connects it again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing fused updates needs a connected client, hence the isConnected check.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    /**
     * Without a connection the fused source stays silent, and only the LocationManager providers
     * feed mCurrentLocation.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No hacemos nada cuando esto ocurre
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Conectado con Google Play Services, iniciamos la actualizacion
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000); // Actualizacion cada 10 segundos
        // Fixes may be delivered as often as every 5 s. PRIORITY_HIGH_ACCURACY asks for the most
        // precise fix available.
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Called by both the framework providers and the fused provider, so the latest fix from
        // any source replaces the previous one, whatever its accuracy.
        mCurrentLocation = location;
        // Time of the fix, formatted for the default locale.
        mLastUpdateTime = java.text.DateFormat.getTimeInstance().format(new Date());

    }

}
