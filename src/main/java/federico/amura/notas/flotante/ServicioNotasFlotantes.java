/*
 * Shows notes as floating windows drawn over other apps, each one a WindowManager view stored by
 * note id in a static SparseArray. Other code calls the static methods, which check esMostrando
 * and send the service an intent carrying a modo ordinal. onStartCommand decodes that intent and
 * calls the private instance methods, which run an animation and then call the procesar* methods
 * that add, refresh or remove windows. Besides the note windows, the service owns a delete target
 * at the bottom of the screen, shown while dragging, and a stack window that holds scaled-down
 * copies of minimized notes, tracked in notasMinimizadas. Dropping a note on the target removes it
 * and saves it as no longer shown, and onTaskRemoved schedules alarms that show the open notes
 * again.
 */
package federico.amura.notas.flotante;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.notas.Activity_NuevaNota;
import federico.amura.notas.DAO.ItemDAO;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.MyApp;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.notificacion.Notificar;
import federico.amura.notas.soporte.Animaciones;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.UtilesActualizar;
import federico.amura.notas.widget.WidgetNotaHorizontal;

import java.util.ArrayList;

// The deprecated calls are the Display width and height getters used for screen size.
@SuppressWarnings("deprecation")
public class ServicioNotasFlotantes extends Service{

	///////////////////////////////////////////////////////////////
	// VARIABLES GENERALES
	///////////////////////////////////////////////////////////////
	
	private static SparseArray<View>notas;
	/**
	 * Both maps are static so the static helpers can ask whether a note is on screen. They are
	 * null before onCreate and after onDestroy, and in that state esMostrando answers false.
	 */
	private static SparseArray<View>notasMinimizadas;
	
	/**
	 * Every floating window is added, updated and removed through wm; inflater builds the note,
	 * minimized and delete layouts.
	 */
	private WindowManager wm;
	private LayoutInflater inflater;

	/**
	 * Pixel sizes computed once, when the service is constructed. A card is 150x150 dp, or 250 dp
	 * tall when the note has an image, and these are also the minimum sizes that resizing allows.
	 */
	private int altoCard = Medidas.convertDpToPixel(150);
	private int altoCardConFoto = Medidas.convertDpToPixel(250);
	private int anchoCard =  Medidas.convertDpToPixel(150);
	
	/**
	 * Visible size of a minimized card. inflateNotaMinimizada lays the copy out at full card size
	 * and then scales it to this size, about 40/150 ≈ 0.27.
	 */
	private int altoCardMinimizada = Medidas.convertDpToPixel(40);
	private int anchoCardMinimizada = Medidas.convertDpToPixel(40);
	
	/**
	 * The minimized stack window is 16 dp larger than a minimized card on each side, and minimizar
	 * spreads stacked cards across that 16 dp.
	 */
	private int altoFrameMinimizadas =  Medidas.convertDpToPixel(56);
	private int anchoFrameMinimizadas = Medidas.convertDpToPixel(56);
	
	/**
	 * Size of the delete target window.
	 */
	private int altoFrameBorrar = Medidas.convertDpToPixel(48);
	private int anchoFrameBorrar = Medidas.convertDpToPixel(48);
	
	/**
	 * contenedorBorrarNotas carries its inner frame as its tag, and that inner frame is what
	 * mostrarBorrar fades.
	 */
	FrameLayout contenedorBorrarNotas;
	FrameLayout contenedorNotasMinimizadas;
	
	/**
	 * Replaced with a new animator on every call to mostrarBorrar.
	 */
	ObjectAnimator animFrameBorrar;
	
	/**
	 * Top-left corner of the last window placed by getPosX and getPosY, used to cascade new
	 * windows. -1 means nothing has been placed yet, so the next window starts at 0,0;
	 * onTaskRemoved resets both to -1.
	 */
	int ultimoX = -1 , ultimoY = -1;
	
	/**
	 * Number of stacked minimized cards over which the vertical offset is spread; from this count
	 * on, every new card gets the same offset.
	 */
	int cantidadMaxima = 5;
		
	/**
	 * tDelay is the extra start delay for each successive card in a batch, and tAnim is the length
	 * of every card animation, both in milliseconds.
	 */
	int tDelay = 300;
	int tAnim = 300;
	
	///////////////////////////////////////////////////////////////
	// FIN  VARIABLES GENERALES
	///////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////
	// PROCESOS NECESARIOS PARA INICIAR MOSTRANDO NOTAS
	///////////////////////////////////////////////////////////////
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means nothing can bind to the service; it is driven only through
		// startService intents.
		return null;
	}
	
	/**
	 * Intent extra keys: one note as a Parcelable, a list as a Serializable ArrayList, and the
	 * modo ordinal.
	 */
	private static final String extra_nota = "nota";
	private static final String extra_notas = "notas";
	private static final String extra_modo = "modo";
	
	/**
	 * Only the ordinal travels in the intent. Reordering these constants would change how intents
	 * already queued are decoded, including the alarms that onTaskRemoved schedules.
	 */
	enum modo{
		mostrar,
		mostrarmuchas,
		actualizar,
		actualizarmuchos,
		quitar,
		quitarmuchas
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// With START_STICKY the system can restart the service with a null intent. In that case
		// nothing is shown, and the maps start out empty from onCreate.
		if(intent != null && intent.getExtras() != null){
						
			// If the modo extra is missing, getInt returns 0, which decodes as mostrar. An ordinal
			// outside the enum's range throws.
			modo m = modo.values()[intent.getExtras().getInt(extra_modo)];
			
			switch (m) {
				case mostrar:
					Nota nota = intent.getExtras().getParcelable(extra_nota);
					mostrarNota(nota, true);
				break;
				case mostrarmuchas:
					// The list extra is read back with an unchecked cast to ArrayList<Nota>,
					// matching what mostrarNotas, quitarNotas and actualizarNotas put in.
					ArrayList<Nota>ns = (ArrayList<Nota>) intent.getExtras().getSerializable(extra_notas);
					
					mostrarNotas(ns,true);
				break;
				case quitar:
					Nota qNota = intent.getExtras().getParcelable(extra_nota);
					quitarNota(qNota, true);
				break;
				case quitarmuchas:
					ArrayList<Nota>qNotas = (ArrayList<Nota>) intent.getExtras().getSerializable(extra_notas);
					quitarNotas(qNotas,true);
				break;	
				case actualizar:
					Nota actualizarNota = intent.getExtras().getParcelable(extra_nota);
					actualizarNota(actualizarNota, true);
				break;
				case actualizarmuchos:
					ArrayList<Nota>actualizarNotas = (ArrayList<Nota>) intent.getExtras().getSerializable(extra_notas);
					actualizarNotas(actualizarNotas, true);
				break;
			}
		
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}
	
	@SuppressLint("UseSparseArrays")
	@Override
	public void onCreate() {
		super.onCreate();
		
		// onCreate runs before the first onStartCommand, so the maps and the two fixed windows
		// exist before any note arrives. The fixed windows are added once here and removed in
		// onDestroy.
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notas = new SparseArray<View>();
		notasMinimizadas = new SparseArray<View>();
		inflateFrameBorrar();
		inflateFrameNotasMinimizadas();
		
		IntentFilter filter = new IntentFilter();
	    // Listens for configuration changes, such as rotation, so the windows can be laid out
	    // again.
	    filter.addAction(BCAST_CONFIGCHANGED);
	    registerReceiver(mBroadcastReceiver, filter);
	}
	
	private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

	/**
	 * Re-applies each window's own layout params so the window manager places it again under the
	 * new configuration. Minimized cards live inside contenedorNotasMinimizadas, so they move with
	 * it.
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent myIntent) {   
	       String strAction =  myIntent.getAction();
	 
	       if (strAction.equals(BCAST_CONFIGCHANGED) && contenedorBorrarNotas != null) {
	    	   wm.updateViewLayout(contenedorBorrarNotas, contenedorBorrarNotas.getLayoutParams());
	    	   wm.updateViewLayout(contenedorNotasMinimizadas, contenedorNotasMinimizadas.getLayoutParams());
	    	   if(notas != null){
	    		   for(int i=0;i<notas.size();i++){
	    			   View v = notas.valueAt(i);
	    			   wm.updateViewLayout(v, v.getLayoutParams());
	    		   }
	    	   }
	       }
	    }
	};
	
	public static boolean esMostrando(Nota n){
		// A minimized note still counts as shown, because its full window stays in notas with
		// visibility GONE.
		return (notas != null && notas.get(n.getId()) != null);
	}
	
	public static void mostrarNota(Nota nota){
		// Acts only when the note is already on screen, in which case it is updated, or when it is
		// marked to show and is neither deleted nor archived. Any other note is ignored.
		if(esMostrando(nota))actualizarNota(nota);
		else if(nota.isMostrandoVentana() && !nota.isBorrado() && !nota.isArchivado()){
			Context c = MyApp.getContext();
			Intent intent = new Intent(c, ServicioNotasFlotantes.class);
			intent.putExtra(extra_nota,nota);
			intent.putExtra(extra_modo, modo.mostrar.ordinal());
			c.startService(intent);
		}
	}
	
	public static void mostrarNotas(ArrayList<Nota>notas){
		// Splits the batch into notes to update and notes to open, drops the rest, and sends one
		// intent for all the notes to open.
		ArrayList<Nota>notasActualizar = new ArrayList<>();
		ArrayList<Nota>notasMostrar = new ArrayList<>();
		
		for(int i = 0 ; i < notas.size() ; i++){
			Nota nota = notas.get(i);
			
			if(esMostrando(nota))notasActualizar.add(nota);
			else if(nota.isMostrandoVentana() && !nota.isBorrado() && !nota.isArchivado())notasMostrar.add(nota);
		}
		
		if(notasActualizar.size() != 0)actualizarNotas(notasActualizar);
		
		if(notasMostrar.size() != 0){
			Context c = MyApp.getContext();
			Intent intent = new Intent(c, ServicioNotasFlotantes.class);
			intent.putExtra(extra_notas,notasMostrar);
			intent.putExtra(extra_modo, modo.mostrarmuchas.ordinal());
			c.startService(intent);
		}
	}
	
	public static void actualizarNota(Nota nota){
		// mostrarNota and actualizarNota call each other, but mostrarNota only does so when the
		// note is shown and this method only does so when it is not, so the calls cannot loop.
		if(!esMostrando(nota))mostrarNota(nota);
		else if(!nota.isMostrandoVentana() || nota.isArchivado() || nota.isBorrado())quitarNota(nota);
		else{
			Context c = MyApp.getContext();
			Intent in = new Intent(c, ServicioNotasFlotantes.class);
			in.putExtra(extra_nota,nota);
			in.putExtra(extra_modo, modo.actualizar.ordinal());
			c.startService(in);
		}
	}
	
	public static void actualizarNotas(ArrayList<Nota>notas){
		
		// Sorts each note into one of three lists. For example, a shown and visible note is
		// updated, a shown but archived note is removed, and a note not on screen goes to
		// mostrarNotas, which filters it again by its flags.
		ArrayList<Nota>notasActualizar = new ArrayList<>();
		ArrayList<Nota>notasQuitar = new ArrayList<>();
		ArrayList<Nota>notasMostrar = new ArrayList<>();
		
		for(int i = 0 ; i < notas.size() ; i++){
			Nota nota = notas.get(i);
			
			if(esMostrando(nota)){
				if(!nota.isMostrandoVentana() || nota.isArchivado() || nota.isBorrado())notasQuitar.add(nota);
				else notasActualizar.add(nota);				
			}else notasMostrar.add(nota);
		}
		
		if(notasMostrar.size() != 0)mostrarNotas(notasMostrar);
		if(notasQuitar.size() != 0)quitarNotas(notasQuitar);
		
		if(notasActualizar.size() != 0){
			Context c = MyApp.getContext();
			Intent intent = new Intent(c, ServicioNotasFlotantes.class);
			intent.putExtra(extra_notas,notasActualizar);
			intent.putExtra(extra_modo, modo.actualizarmuchos.ordinal());
			c.startService(intent);
		}
	}
	
	public static void quitarNota(Nota nota){
		// Nothing is sent for a note that has no window.
		if(esMostrando(nota)){
			Context c = MyApp.getContext();
			Intent intent = new Intent(c, ServicioNotasFlotantes.class);
			intent.putExtra(extra_nota,nota);
			intent.putExtra(extra_modo, modo.quitar.ordinal());
			c.startService(intent);
		}
	}
	
	public static void quitarNotas(ArrayList<Nota>notas){
		ArrayList<Nota>notasQuitar = new ArrayList<>();
		for(int i = 0 ; i < notas.size() ; i++){
			Nota nota = notas.get(i);
			if(esMostrando(nota))notasQuitar.add(nota);
		}
		
		if(notasQuitar.size() != 0){
			Context c = MyApp.getContext();
			Intent intent = new Intent(c, ServicioNotasFlotantes.class);
			intent.putExtra(extra_notas,notasQuitar);
			intent.putExtra(extra_modo, modo.quitarmuchas.ordinal());
			c.startService(intent);
		}
	}
	
	public static void quitarNotas(){
		// Collects every shown note from its window's tag and asks the service to close them all.
		// Unlike drag-to-delete, this path does not save the mostrandoVentana flag, so the notes
		// can be shown again later.
		Context c = MyApp.getContext();
		if(notas != null){
			ArrayList<Nota>nsQuitar = new ArrayList<>();
			for(int i = 0 ; i < notas.size() ; i++){
				Nota n = (Nota) notas.valueAt(i).getTag();
				nsQuitar.add(n);
			}
			
			Intent intent = new Intent(c, ServicioNotasFlotantes.class);
			intent.putExtra(extra_notas,nsQuitar);
			intent.putExtra(extra_modo, modo.quitarmuchas.ordinal());
			c.startService(intent);
		}
	}
	
	public static void ocultarVentana(Nota nota){
	}
	
	private void actualizarNota(final Nota nota, boolean animar) {
		// If the note has no window, nothing happens. Otherwise the card plays its change
		// animation and the content is refreshed from the callback; without animation the content
		// is refreshed at once.
		View notaView = notas.get(nota.getId());
				
		if(notaView != null){
			if(animar){
				animarActualizado(notaView, new Runnable() {
					
					@Override
					public void run() {
						procesarActualizarNota(nota);
					}
				}).start();
					
				// A minimized copy exists only while the note is minimized, and it is refreshed
				// the same way.
				View notaMinimizadaView = notasMinimizadas.get(nota.getId());
				if(notaMinimizadaView != null){
					animarActualizado(notaMinimizadaView, new Runnable() {
						
						@Override
						public void run() {
							procesarActualizarNotaMinimizada(nota);
						}
					}).start();
				}
			}else{
				procesarActualizarNota(nota);
				procesarActualizarNotaMinimizada(nota);
			}
		}
	}
		
	private void actualizarNotas(final ArrayList<Nota>notas, boolean animar){
		
		for(Nota nota : notas)actualizarNota(nota, animar);
		
	}
		
	private void quitarNota(final Nota nota, boolean animar) {
		View notaView = notas.get(nota.getId());
		View notaMinimizada = notasMinimizadas.get(nota.getId());
		
		if(animar){
			// The card itself is passed as the view. animarCierre still finds it because
			// findViewById returns the view it is called on when the id matches.
			CardView card = (CardView) notaView.findViewById(R.id.cardNotas);
			animarCierre(card, new Runnable() {
				
				@Override
				public void run() {
					// The window is taken out only when the close animation calls back, so the
					// note stays in notas until then.
					procesarQuitarNota(nota);
				}
			}).start();
			
			if(notaMinimizada != null){
				CardView c = (CardView) notaMinimizada.findViewById(R.id.cardNotas);
				animarCierre(c, new Runnable() {
					
					@Override
					public void run() {
						procesarQuitarNotaMinimizada(nota);
					}
				}).start();
			}
		}else{
			procesarQuitarNota(nota);
			procesarQuitarNotaMinimizada(nota);
		}
	}
	
	private void quitarNotas(final ArrayList<Nota>notas, boolean animar){
		for(Nota nota : notas)quitarNota(nota, animar);		
	}
	
	private void mostrarNota(Nota nota, boolean animar){
		// The window is added at once. When animating, the card is set to alpha 0 before the
		// animation starts so it does not flash at full opacity first.
		procesarMostrarNota(nota);
		if(animar){
			CardView card = (CardView)notas.get(nota.getId()).findViewById(R.id.cardNotas);
			card.setAlpha(0);
			animarInicio(card, null).start();
		}
	}
	
	private void mostrarNotas(ArrayList<Nota>notasAgregar,boolean animar){
		// All windows are added first, then animarInicio staggers their entries; for three notes
		// the animations start at 0, 300 and 600 ms.
		if(animar){
			ArrayList<View>notasViews = new ArrayList<>();
			for(Nota nota : notasAgregar){
				procesarMostrarNota(nota);
				notasViews.add(notas.get(nota.getId()));
			}
			animarInicio(notasViews);
		}else{
			for(Nota nota : notasAgregar)mostrarNota(nota, false);
		}
	}
	

	private void guardarBorrado(Nota nota){
		// Saves the note as no longer shown. Later calls to mostrarNota filter on
		// isMostrandoVentana, so they will not reopen it, and UtilesActualizar then refreshes the
		// rest of the app.
		nota.setMostrandoVentana(false);
		NotaDAO.getInstance().actualizarMostrandoVentana(nota);
		UtilesActualizar.actualizarTodo(nota);
	}
	
	private void guardarBorrado(ArrayList<Nota>notas){
		// Saves each note, then makes a single refresh call for the whole list.
		for(Nota nota : notas){
			nota.setMostrandoVentana(false);
			NotaDAO.getInstance().actualizarMostrandoVentana(nota);
		}
		UtilesActualizar.actualizarTodo(notas);
	}
	
	private WindowManager.LayoutParams getParam(Nota nota) {
		// Window height depends on whether the note has an image. FLAG_NOT_FOCUSABLE leaves keys
		// with the app underneath, and FLAG_NOT_TOUCH_MODAL lets touches outside the window pass
		// through.
		int altoNota = nota.getImagen() == null ? altoCard : altoCardConFoto;  
		WindowManager.LayoutParams p = new WindowManager.LayoutParams(
				anchoCard,
				altoNota,
				WindowManager.LayoutParams.TYPE_PHONE,                    
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		        PixelFormat.TRANSLUCENT);
		
		p.gravity = Gravity.TOP|Gravity.START;
		p.x = getPosX();
		p.y = getPosY();
		return p;
	}

	private int getPosX() {
		// Each new window sits 20 dp to the right of the last one and wraps to 0 when it would run
		// past the screen. At 2 px per dp on a 1080 px screen, x goes 0, 40, …, 760, and the next
		// value, 800, wraps to 0 because 800 + 300 > 1080.
		int incremento = Medidas.convertDpToPixel(20);
		int x = ultimoX == -1 ? 0 : (ultimoX + incremento);
		if(x + anchoCard > getAncho())x = 0;
		ultimoX = x;
		return x;
	}
	
	private int getPosY() {
		// Cascades downward by 10 dp and wraps to 0 when a card of the no-image height would run
		// past the bottom of the screen.
		int incremento = Medidas.convertDpToPixel(10);
		int y = ultimoY == -1 ? 0 : (ultimoY + incremento);
		if(y + altoCard > getAlto())y = 0;
		ultimoY = y;
		return y;
	}
	
	///////////////////////////////////////////////////////////////
	// FIN PROCESOS NECESARIOS PARA INICIAR MOSTRANDO NOTAS
	///////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////
	// ENCARGADO DE INFLAR LAS VISTAS NECESARIAS
	///////////////////////////////////////////////////////////////
	
	@SuppressLint("InflateParams")
	private View inflateview(Nota nota) {
		
		// The layout is inflated with no parent because its root becomes a window of its own. Each
		// listener reads the note from view.getTag() when the event happens, so it sees the latest
		// version set by procesarActualizarNota, not this argument.
		final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.nota_flotante, null);
		ImageButton btnMinimizar = (ImageButton)view.findViewById(R.id.btnMinimizar);
		ImageButton btnResize = (ImageButton)view.findViewById(R.id.btnResize);
		final ImageButton btnDrag = (ImageButton)view.findViewById(R.id.btnDrag);
		final CardView card = (CardView)view.findViewById(R.id.cardNotas);
		final LinearLayout cardClick = (LinearLayout)view.findViewById(R.id.cardClick);
		final ImageView imgNota = (ImageView)view.findViewById(R.id.imgNota);
		final ScrollView scrollCard = (ScrollView)view.findViewById(R.id.scrollCard);
		final View encabezado = view.findViewById(R.id.encabezado);
		
		// The header is shown only for notes without an image.
		encabezado.setVisibility(nota.getImagen() == null ? View.VISIBLE : View.GONE);
		
		// The drag listener shares these two animators to fade the card to half opacity while it
		// is over the delete target and back to full opacity once it leaves.
		final ObjectAnimator animBorrar = ObjectAnimator.ofFloat(card, "alpha", 0.5f);
		animBorrar.setDuration(tAnim);
		
		final ObjectAnimator animMostrar = ObjectAnimator.ofFloat(card, "alpha", 1f);
		animMostrar.setDuration(tAnim);
	
		
		// Posted so the code runs after layout, when the image width is known; the height is then
		// set equal to it to make the image square.
		imgNota.post(new Runnable() {
			
			@Override
			public void run() {
				imgNota.getLayoutParams().height = imgNota.getWidth();
				imgNota.requestLayout();				
			}
		});
		
		
		btnMinimizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot create a second minimized copy;
				// restaurarMinimizados enables it again.
				v.setEnabled(false);
				Nota n = (Nota) view.getTag();
				minimizar(n, true);
			}
		});
		
		btnResize.setAlpha(0.5f);
		// On press, the listener records the raw touch point, the window size and the minimum size
		// for the note's current version. On move, the new size is the start size plus the
		// finger's offset, limited to the screen size. For example, a 300x300 window dragged by
		// (+50, −100) becomes 350x200, and the height is then raised to the minimum card height.
		btnResize.setOnTouchListener(new View.OnTouchListener() {
	
			int xInicial = 0, yInicial = 0, wCard = 0, hCard = 0;
			// The screen limits are taken once, when the listener is created.
			int wMax = getAncho(), hMax = getAlto();
			int wMin = 0, hMin = 0;
			WindowManager.LayoutParams p;
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						xInicial = (int) ev.getRawX();
						yInicial = (int) ev.getRawY();
						wCard = view.getWidth();
						hCard = view.getHeight();
						Nota nota = (Nota) view.getTag();
						
						wMin = anchoCard;
						hMin = nota.getImagen() == null ? altoCard : altoCardConFoto;
						
						p = (WindowManager.LayoutParams) view.getLayoutParams();
						
						// Returning false below leaves the button's own touch handling in place as
						// well.
						v.performClick();
					break;
					case MotionEvent.ACTION_MOVE:
						int dx = (int) (ev.getRawX() - xInicial);
						int dy = (int) (ev.getRawY() - yInicial);
	
	
						int w = wCard + dx;
						int h = hCard + dy;
	
						w = w > wMax ? wMax : w;
						w = w < wMin ? wMin : w; 
						h = h > hMax ? hMax : h;
						h = h < hMin ? hMin : h; 
	
						p.width = w;
						p.height = h;
	
						wm.updateViewLayout(view, p);
						imgNota.getLayoutParams().height = imgNota.getWidth();
						imgNota.requestLayout();
					break;
				}
				return false;
			}
		});
		
		btnDrag.setOnTouchListener(new View.OnTouchListener() {
			
			private int xInicial = 0 , yInicial = 0;
	
			private WindowManager.LayoutParams p;
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
	
				switch (ev.getAction()) { 
					case MotionEvent.ACTION_DOWN:
						// Records where inside the drag button the finger went down, so the window
						// keeps that point under the finger while moving.
						xInicial  = (int)ev.getX(); 
						yInicial = (int)ev.getY();
						p = (WindowManager.LayoutParams) view.getLayoutParams();
						
						// The delete target fades in on press and out on release. On release, the
						// note is removed if its window overlaps the target.
						mostrarBorrar(true,true);
					break;
					case MotionEvent.ACTION_UP:
						mostrarBorrar(false, true);
						borrarSiEsNecesario(view);
					break;
					case MotionEvent.ACTION_MOVE:
						// The window's top-left corner is derived from the raw screen touch,
						// offset by the grab point and adjusted by the button and window widths
						// and the button height.
						int x = (int)ev.getRawX() + v.getWidth() - view.getWidth() - xInicial;
						int y = (int)ev.getRawY() - v.getHeight() - yInicial;
					    p.x = x; p.y = y;
					    wm.updateViewLayout(view, p);
			        
					    pintarSiBorrar(view, animMostrar, animBorrar, card);
					break;
				}
				
				return false;
			}
		});
		
		// Tapping the card opens the note in the editor.
		cardClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Nota nota = (Nota) view.getTag();
				iniciarVerNota(nota);
				
			}
		});
		
		return view;
	}
	
	private FrameLayout inflateNotaMinimizada(Nota nota) {
		// Inflated against the stack container so it gets that container's layout params, and laid
		// out at full card size. It is then scaled around its centre; at the default sizes the
		// scale is 40/150 on both axes.
		FrameLayout view = (FrameLayout)inflater.inflate(R.layout.nota_flotante_minimizada,contenedorNotasMinimizadas,false);
		view.getLayoutParams().width = anchoCard;
		view.getLayoutParams().height = altoCard;
			
		view.setPivotX(anchoCard/2);
		view.setPivotY(altoCard/2);
		
		view.requestLayout();
		
		final View v = view;
		v.post(new Runnable() {
			
			@Override
			public void run() {
				float sx = (float)anchoCardMinimizada / v.getLayoutParams().width;
				float sy = (float)altoCardMinimizada / v.getLayoutParams().height;
				
				v.setScaleX(sx);
				v.setScaleY(sy);
			}
		});
		
		return view;
	}
	
	private void inflateFrameNotasMinimizadas() {
		
		int w = anchoFrameMinimizadas;
		// The window starts at 0x0, so it is neither visible nor touchable until minimizar gives
		// it the frame size. procesarQuitarNotaMinimizada shrinks it back to 0x0 when the
		// last minimized note leaves.
		final WindowManager.LayoutParams p = new WindowManager.LayoutParams(0,0,
				WindowManager.LayoutParams.TYPE_PHONE,                    
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		        PixelFormat.TRANSLUCENT);
		
		p.gravity = Gravity.TOP|Gravity.START;
		// The stack window starts in the top-right corner of the screen.
		p.x = getAncho() - w;
		p.y = 0;
		
		contenedorNotasMinimizadas = new FrameLayout(this);
		wm.addView(contenedorNotasMinimizadas, p);
		
		// A press shorter than 1000 ms that moves less than 15 px counts as a tap and restores all
		// minimized notes. Dragging moves the whole stack window, with the status bar height taken
		// off the raw y.
		contenedorNotasMinimizadas.setOnTouchListener(new View.OnTouchListener() {

			private static final int MAX_CLICK_DURATION = 1000;
			private static final float MAX_CLICK_DISTANCE = 15;
			private long pressStartTime;
			int pressX, pressY;
			int xInicial = 0 , yInicial = 0;
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				
				switch (ev.getAction()) { 
					case MotionEvent.ACTION_DOWN:
						pressStartTime = System.currentTimeMillis();
						pressX = (int)ev.getRawX(); pressY = (int)ev.getRawY();
						xInicial  = (int)ev.getX(); 
						yInicial = (int)ev.getY();
						
						mostrarBorrar(true,true);
					break;
					case MotionEvent.ACTION_UP:
						long pressDuration = System.currentTimeMillis() - pressStartTime;
						if (pressDuration < MAX_CLICK_DURATION && Medidas.calcularDistancia(pressX, pressY, ev.getRawX(), ev.getRawY()) < MAX_CLICK_DISTANCE) 
							restaurarMinimizados();
						
						
						mostrarBorrar(false, true);
						// After a tap, restaurarMinimizados has already cleared notasMinimizadas,
						// so this check finds no notes to delete.
						borrarMinimizadasSiEsNecesario(v);
					break;
					case MotionEvent.ACTION_MOVE:
						int x = (int)ev.getRawX() - xInicial;
						int y = (int)ev.getRawY() - yInicial;
						y-= Medidas.getStatusBarHeight();
						
					    p.x = x; p.y = y;
					    
					    wm.updateViewLayout(v, p);
					    
					break;
				}
				
				return false;
			}
		});
		
		contenedorNotasMinimizadas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@SuppressLint("InflateParams")
	private void inflateFrameBorrar(){
		
		int w = anchoFrameBorrar;
		int h = altoFrameBorrar;
		// FLAG_NOT_TOUCHABLE lets touches pass through the target. A drop on it is detected only
		// by overlap, in the release handlers.
		WindowManager.LayoutParams p = new WindowManager.LayoutParams(w,h,
				WindowManager.LayoutParams.TYPE_PHONE,                    
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
		        PixelFormat.TRANSLUCENT);
		
		p.gravity = Gravity.BOTTOM|Gravity.CENTER;
		p.x = 0;
		// Centred at the bottom of the screen, 16 dp above the edge.
		p.y = Medidas.convertDpToPixel(16);
		
		contenedorBorrarNotas = (FrameLayout) inflater.inflate(R.layout.nota_flotante_borrar, null);
		FrameLayout contenedor = (FrameLayout) contenedorBorrarNotas.findViewById(R.id.contenedorBorrar);
		// Keeping the inner frame as the tag lets mostrarBorrar fade only that frame while the
		// window itself stays added.
		contenedorBorrarNotas.setTag(contenedor);
		
		wm.addView(contenedorBorrarNotas, p);
		// Hidden immediately, using a zero-length animation.
		mostrarBorrar(false,false);
	}
	
	///////////////////////////////////////////////////////////////
	// FIN INFLADOR DE VISTAS
	///////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////
	// PROCESOS QUE SE EJECUTAN SOBRE LAS NOTAS YA INICIADAS
	///////////////////////////////////////////////////////////////
	
	@SuppressLint("CutPasteId")
	private void restaurarMinimizados() {
		// Windows that minimizar set to GONE are made visible again and fade in one after another,
		// and every minimized copy plays its close animation and is removed.
		ArrayList<View>notasViews = new ArrayList<>();
		
		int i;
		
		for(i = 0 ; i < notas.size();i++){
			View notaView = notas.valueAt(i);
			if(notaView.getVisibility() == View.GONE){
				notaView.setVisibility(View.VISIBLE);
				notaView.findViewById(R.id.btnMinimizar).setEnabled(true);
				
				notasViews.add(notaView);
			}
		}
	
		animarInicio(notasViews);
		
		for(i = 0; i < notasMinimizadas.size();i++){
			final View notaView = notasMinimizadas.valueAt(i);
			final Nota nota = (Nota) notaView.getTag();
			animarCierre(notaView,new Runnable() {
				
				@Override
				public void run() {
					// The map is already cleared below, so the view is taken out here.
					contenedorNotasMinimizadas.removeView(notaView);
					procesarQuitarNotaMinimizada(nota);
				}
			}).start();
		}
		
		// The map is emptied before the close animations finish. When each callback runs,
		// procesarQuitarNotaMinimizada finds the map empty and shrinks the stack window to 0x0.
		notasMinimizadas.clear();
		
	}
	
	private void minimizar(Nota nota, boolean animar) {
		if(nota != null){
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) contenedorNotasMinimizadas.getLayoutParams();
			
			// A width of 0 means the stack window is collapsed, so the first minimize gives it its
			// frame size in the top-right corner.
			if(p.width == 0){
				p.width = anchoFrameMinimizadas;
				p.height = altoFrameMinimizadas;
				p.x = getAncho() - anchoFrameMinimizadas;
				p.y = 0;
				wm.updateViewLayout(contenedorNotasMinimizadas, p);
			}
			
			procesarMostrarNotaMinimizada(nota);		
			final View notaView = notas.get(nota.getId());
			View notaMinimizada = notasMinimizadas.get(nota.getId());
			
			notaMinimizada.setX(0);
			// The count already includes the new copy. With a 16 dp gap and 5 as the maximum, the
			// offset is about −4.8, −1.6, 1.6 and 4.8 dp for counts 1 to 4, then a fixed 8 dp from
			// 5 on.
			int tam = notasMinimizadas.size();
			float y = (altoFrameMinimizadas - altoCardMinimizada) / 2;
			if(tam < cantidadMaxima) y = -(altoFrameMinimizadas - altoCardMinimizada) / 2 + tam * ((float)(altoFrameMinimizadas - altoCardMinimizada) / cantidadMaxima);
			notaMinimizada.setY(y);
			
			if(animar){
				CardView cardMinimizada = (CardView)notaMinimizada.findViewById(R.id.cardNotas);
				cardMinimizada.setAlpha(0);
				animarInicio(cardMinimizada, null).start();
				
				CardView card = (CardView)notaView.findViewById(R.id.cardNotas);
				
				animarCierre(card, new Runnable() {
					
					@Override
					public void run() {
						// The full window is hidden, not removed, so it keeps its position and
						// size for restaurarMinimizados and still counts in esMostrando.
						notaView.setVisibility(View.GONE);
					}
				}).start();
			}
		}
	}

	
	private void mostrarBorrar(boolean mostrar, boolean animar) {
		// A duration of 0 hides the target immediately at creation.
		int duracion = animar ? 200 : 0;
		// Fades to fully visible when showing and to invisible when hiding.
		float f = mostrar ? 1f : 0f;
		FrameLayout c = (FrameLayout)contenedorBorrarNotas.getTag();
		animFrameBorrar = ObjectAnimator.ofFloat(c, "alpha", f);
		animFrameBorrar.setDuration(duracion);
		if(!animFrameBorrar.isRunning())animFrameBorrar.start();
	}


	private void pintarSiBorrar(View v, ObjectAnimator animMostrar, ObjectAnimator animBorrar, CardView card) {
		// A fade starts only from the exact opposite end state, full or half opacity. Repeated
		// move events therefore do not restart it, and an alpha between the two is ignored until
		// the running fade ends.
		if(Medidas.viewChocan(contenedorBorrarNotas, v)){
			if(!animBorrar.isRunning() && card.getAlpha() == 1)animBorrar.start();
		}else{
			if(!animMostrar.isRunning() && card.getAlpha() == 0.5f)animMostrar.start();
		}
	}

	private void borrarSiEsNecesario(View v){
		// v is a note window, and its tag holds the current note. The note is closed with
		// animation and then saved as no longer shown.
		if(Medidas.viewChocan(contenedorBorrarNotas, v)){
			final Nota n = (Nota)v.getTag();
			quitarNota(n, true);
			
			guardarBorrado(n);
		}
	}
	
	private void borrarMinimizadasSiEsNecesario(View v){
		// Dropping the stack on the target closes the full window and the copy of every minimized
		// note, then saves them all in one call.
		if(Medidas.viewChocan(contenedorBorrarNotas, v)){
			ArrayList<Nota>notas = new ArrayList<>();
			
			for(int i = 0 ; i < notasMinimizadas.size() ;i++){
				View notaView = notasMinimizadas.valueAt(i);
				final Nota nota = (Nota)notaView.getTag();
				notas.add(nota);
				quitarNota(nota, true);	
			}
			
			guardarBorrado(notas);	
		}
	}
	
	private void animarInicio(ArrayList<View>views){
		// Each card starts at alpha 0, and the card at index k waits k × tDelay ms before it
		// starts.
		for(int k = 0 ; k < views.size(); k++){
			CardView c = (CardView) views.get(k).findViewById(R.id.cardNotas);
			c.setAlpha(0);
			AnimatorSet anim = animarInicio(c, null);
			anim.setStartDelay(tDelay * k);
			anim.start();
		}
	}
	
	private AnimatorSet animarInicio(View v, final Runnable run) {
		// Scales from 0 to 1 and fades in at the same time over tAnim. The callback is handed to
		// the fade-in animator.
		ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX",0f,1f);
		ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY",0f,1f);
		ObjectAnimator alp = Animaciones.getInstancia().fadeIn(tAnim, v, run);
		
		AnimatorSet set = new AnimatorSet();
		
		set.playTogether(sx,sy,alp);
		set.setDuration(tAnim);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		
		return set;
	}

	private AnimatorSet animarCierre(View view, Runnable run) {
		
		// Looks up the card inside the given view, then scales it down to 0 while fading it out.
		// Callers rely on the callback passed to fadeOut to remove the window.
		CardView c = (CardView) view.findViewById(R.id.cardNotas);
		ObjectAnimator sx = ObjectAnimator.ofFloat(c, "scaleX",1f,0f);
		ObjectAnimator sy = ObjectAnimator.ofFloat(c, "scaleY",1f,0f);
		ObjectAnimator alp = Animaciones.getInstancia().fadeOut(tAnim, c, run);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(sx,sy, alp);
		set.setDuration(tAnim);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		
		return set;

	}

	private AnimatorSet animarActualizado(View view, Runnable run) {
		
		CardView c = (CardView) view.findViewById(R.id.cardNotas);
		// The change animation comes from Animaciones.cambiarConAlpha, which receives the callback
		// that refreshes the content.
		return Animaciones.getInstancia().cambiarConAlpha(c, run);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every window is removed and the maps are set to null, so esMostrando reports false and
		// static helpers stop sending work.
		if(notas != null){
			
			for(int i=0;i<notas.size();i++){
				wm.removeView(notas.valueAt(i));
			}
			
			wm.removeView(contenedorNotasMinimizadas);
			wm.removeView(contenedorBorrarNotas);
			
			notas = null;
			notasMinimizadas = null;
		}
		unregisterReceiver(mBroadcastReceiver);
	}

	///////////////////////////////////////////////////////////////
	// FIN PROCESOS QUE SE EJECUTAN SOBRE LAS NOTAS YA INICIADAS
	///////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////
	// SOPORTE INTENTS Y TECNICO
	///////////////////////////////////////////////////////////////
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// When the app's task is removed, the cascade restarts from 0,0. For each open note, a
		// one-shot alarm 10 s later restarts the service in mostrar mode for that note.
		if(notas != null){
			ultimoX = -1;
			ultimoY = -1;
			ArrayList<Nota> ns = new ArrayList<>();
			
			for(int i = 0; i < notas.size() ; i++){
				View notaView = notas.valueAt(i);
				Nota nota = (Nota) notaView.getTag();
				ns.add(nota);
				
	            Intent restartServiceIntent = new Intent(getApplicationContext(),getClass());
	            restartServiceIntent.putExtra(extra_nota, nota);
	            restartServiceIntent.putExtra(extra_modo,modo.mostrar.ordinal());
	            restartServiceIntent.setPackage(getPackageName());

	            
	            // Using the note id as the request code keeps one PendingIntent per note, because
	            // intents that differ only in their extras would otherwise match and be merged.
	            // ELAPSED_REALTIME does not wake the device.
	            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), nota.getId(), restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
	            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	            alarmService.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + 10000, restartServicePendingIntent);	            
			}
		}
		super.onTaskRemoved(rootIntent);
	}	

	private void iniciarVerNota(Nota nota){
		Intent intent = Activity_NuevaNota.getIntentEditarWidget(this, nota);
		startActivity(intent);
	}
	
	private int getAncho(){
		// The screen size comes from the default display's width and height getters.
		return wm.getDefaultDisplay().getWidth();
	}
	
	private int getAlto(){
		return wm.getDefaultDisplay().getHeight();
	}
	
	
	///////////////////////////////////////////////////////////////
	// FIN PROCESOS TECNICOS
	///////////////////////////////////////////////////////////////

	
	///////////////////////////////////////////////////////////////
	// PROCESOS INTERNOS PARA MANIPULAR LAS NOTAS
	///////////////////////////////////////////////////////////////
	
	private void procesarActualizarNota(final Nota nota){
		final View notaView = notas.get(nota.getId());
		
		// Keeps the window where and as large as the user left it, only growing it to the height
		// a note with an image needs.
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) notaView.getLayoutParams();
		p.height = Math.max(p.height, nota.getImagen() == null ? altoCard : altoCardConFoto);
		wm.updateViewLayout(notaView, p);
		
		// The tag is replaced so the listeners and later updates read this version of the note.
		notaView.setTag(nota);
		
		TextView lblTitulo = (TextView) notaView.findViewById(R.id.lblTitulo);
		TextView lblTexto = (TextView)notaView.findViewById(R.id.lblTexto);
		CardView cartaView = (CardView)notaView.findViewById(R.id.cardNotas);
		final ImageView imgNota = (ImageView) notaView.findViewById(R.id.imgNota);
		final ScrollView scrollCard = (ScrollView)notaView.findViewById(R.id.scrollCard);
		
		final RecyclerView listaItems = (RecyclerView)notaView.findViewById(R.id.listaItems);
		View encabezado = notaView.findViewById(R.id.encabezado);
		
		encabezado.setVisibility(nota.getImagen() == null ? View.VISIBLE : View.GONE);
		imgNota.setVisibility(nota.getImagen() == null ? View.GONE : View.VISIBLE);
	
		// The bitmap is cleared so an earlier image does not stay when the note no longer has one.
		if(nota.getImagen() == null)imgNota.setImageBitmap(null);
		else{
			// Posted so the widths are known. Picasso then loads the image resized to a square as
			// wide as the window, centre-cropped.
			notaView.post(new Runnable() {
				
				@Override
				public void run() {
					imgNota.getLayoutParams().height = imgNota.getWidth();
					imgNota.requestLayout();
					
					final int w = notaView.getWidth();
					
					Picasso.with(ServicioNotasFlotantes.this)
						.load(nota.getImagen())
						.resize(w, w)
						.centerCrop()
						.into(imgNota, new Callback() {
						
							@Override
							public void onSuccess() {}
							
							@Override
							public void onError() {} 
						});
				}
			});
		}
		// The title and text must not be null, because equals is called on them; empty values hide
		// their label.
		lblTitulo.setVisibility(nota.getTitulo().equals("") ? View.GONE : View.VISIBLE);		
		lblTitulo.setText(nota.getTitulo());
		lblTexto.setVisibility(nota.getTexto().equals("") ? View.GONE : View.VISIBLE);
		lblTexto.setText(nota.getTexto());

		// A new layout manager and adapter are built on every refresh.
		listaItems.setLayoutManager(new LinearLayoutManager(this));
		final AdaptadorItemsFlotante adaptador = new AdaptadorItemsFlotante(listaItems, nota.getItems());
		listaItems.setAdapter(adaptador);
		
		listaItems.post(new Runnable() {
			
			@Override
			public void run() {
				// Sets the list tall enough for every row inside the ScrollView, for example 4
				// items × 32 dp = 128 dp, then scrolls the card back to the top.
				listaItems.getLayoutParams().height = nota.getItems().size() * Medidas.convertDpToPixel(32);
				listaItems.requestLayout();
				scrollCard.scrollTo(0, 0);
			}
		});
		
		adaptador.setOnItemClickListener(new Adaptador.OnItemClickListener<Item>() {

			@Override
			public void onItemClick(int pos, Item item, View view) {
				// Tapping an item flips and saves its completed flag, updates its row, and
				// refreshes the widget, the notification and the rest of the app for this note.
				item.setCompleto(!item.isCompleto());
				ItemDAO.getInstance().actualizar(item);
				adaptador.actualizar(item);
				
				WidgetNotaHorizontal.actualizar(nota.getId());
				Notificar.actualizarNotificacion(nota);
				UtilesActualizar.actualizarNota(nota);
			}
		});
		
		cartaView.setCardBackgroundColor(nota.getColor());
		cartaView.setCardElevation(Medidas.convertDpToPixel(8));
		
	}
	
	/**
	 * Refreshes the minimized copy, if one exists, as plain labels. The items are drawn as text
	 * lines in a font loaded from the app's assets, which is created again on every refresh.
	 */
	private void procesarActualizarNotaMinimizada(Nota nota){
		View notaView = notasMinimizadas.get(nota.getId());
		if(notaView != null){
		
			notaView.setTag(nota);
			
			TextView lblTitulo = (TextView) notaView.findViewById(R.id.lblTitulo);
			TextView lblItems = (TextView)notaView.findViewById(R.id.lblItems);
			lblItems.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/checkFont.ttf"));
			TextView lblTexto = (TextView)notaView.findViewById(R.id.lblTexto);
			CardView cartaView = (CardView)notaView.findViewById(R.id.cardNotas);
			
			lblTitulo.setVisibility(nota.getTitulo().equals("") ? View.GONE : View.VISIBLE);		
			lblTitulo.setText(nota.getTitulo());
			lblTexto.setVisibility(nota.getTexto().equals("") ? View.GONE : View.VISIBLE);		
			lblTexto.setText(nota.getTexto());

			ArrayList<Item>items = nota.getItems();
			
			StringBuilder txtItems = new StringBuilder();
			for(int indice = 0; indice < items.size() ; indice++){
				Item item = items.get(indice);
				// Each line is one marker character for a completed item or another for an open
				// item, then a space and the item text.
				txtItems.append((item.isCompleto() ? "ª" : "º") + " " + item.getTexto() + "\n");
			}
			
			lblItems.setText(txtItems.toString());
			lblItems.setVisibility(nota.getItems().size() == 0 ? View.GONE : View.VISIBLE);
			
			cartaView.setCardBackgroundColor(nota.getColor());
			cartaView.setCardElevation(Medidas.convertDpToPixel(8));
			cartaView.setRadius(Medidas.convertDpToPixel(10));
		}
	}
	
	private void procesarQuitarNota(Nota nota){
		View notaView = notas.get(nota.getId());
		try{
			// Any exception from removeView is swallowed, and in that case the note stays in the
			// map.
			wm.removeView(notaView);
			notas.remove(nota.getId());
		}catch(Exception ex){}
	}
	
	private void procesarQuitarNotaMinimizada(Nota nota){
		View notaMinimizada = notasMinimizadas.get(nota.getId());
		if(notaMinimizada != null){
			contenedorNotasMinimizadas.removeView(notaMinimizada);
			notasMinimizadas.remove(nota.getId());
		}
		
		// When no minimized notes are left, the stack window is collapsed to 0x0, so no invisible
		// touch area remains; minimizar uses that width of 0 to restore it.
		if(notasMinimizadas.size() == 0){
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) contenedorNotasMinimizadas.getLayoutParams();
			p.width=0;p.height=0;wm.updateViewLayout(contenedorNotasMinimizadas, p);
		}
	}
	
	private void procesarMostrarNota(Nota nota){
		// A note already shown keeps its one window, e.g. when the alarms set in onTaskRemoved
		// fire while the service is still running.
		if(notas.get(nota.getId()) != null)return;
		// The order matters: the view is tagged, added as a window and stored in the map before
		// procesarActualizarNota, which reads it back from the map by id.
		final View notaView = inflateview(nota);
		notaView.setTag(nota);
		WindowManager.LayoutParams p = getParam(nota);
		wm.addView(notaView, p);
		notas.append(nota.getId(), notaView);
		procesarActualizarNota(nota);
	}
	
	private void procesarMostrarNotaMinimizada(Nota nota){
		// The copy is added on top of the stack and stored in the map before
		// procesarActualizarNotaMinimizada, which looks it up by id.
		View notaMinimizada = inflateNotaMinimizada(nota);
		notaMinimizada.setTag(nota);
		notaMinimizada.bringToFront();
		contenedorNotasMinimizadas.addView(notaMinimizada);
		notasMinimizadas.append(nota.getId(), notaMinimizada);
		procesarActualizarNotaMinimizada(nota);
	}
	
	///////////////////////////////////////////////////////////////
	// FIN PROCESOS INTERNOS PARA MANIPULAR LAS NOTAS
	///////////////////////////////////////////////////////////////
}
