/*
 * Runs every test once for each screen class that pantallas lists, so the VerBus and ViajesBus
 * votacionesClass must behave alike. Before each test a new ServidorVotaciones is loaded from
 * eventos.txt and its address is stored under stServidor, so every test starts with the file's
 * counts and no voters. The tests drive the real screens under Robolectric: abrir builds one,
 * pulsar answers the vote dialog, elegir taps a drawer row, and filas and aviso read the rows and
 * the latest SuperToast.
 */
package com.tortebex.agora.verbus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servidor.ServidorVotaciones;

/** Each job of both votacionesClass screens, against the votes server's stand-in on this machine. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VotacionesClassTest {

    /**
     * The second value, the app name, labels each run in the test reports.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> pantallas() {
        return Arrays.asList(new Object[][] {
                {votacionesClass.class, "VerBus"},
                {com.tortebex.agora.ViajesBus.votacionesClass.class, "ViajesBus"}});
    }

    private final Class<? extends Activity> pantalla;
    private final String nombreApp;
    private HttpServer servidor;
    private SharedPreferences prefs;

    public VotacionesClassTest(Class<? extends Activity> pantalla, String nombreApp) {
        this.pantalla = pantalla;
        this.nombreApp = nombreApp;
    }

    @Before
    public void iniciarServidor() throws Exception {
        // Port 0 lets the system pick a free port, which is read back two lines below.
        servidor = ServidorVotaciones.iniciar(0, Paths.get("stubs/servidor/eventos.txt"));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias2", Context.MODE_PRIVATE);
        // commit writes synchronously, so each screen built afterwards finds this address.
        prefs.edit().putString("stServidor", "http://127.0.0.1:" + servidor.getAddress().getPort()).commit();
        // the screens' AsyncTasks run on the calling thread, their results when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void pararServidor() {
        // SuperToast keeps its toasts in static state, so any left showing would be found by aviso
        // in the next test.
        SuperToast.cancelAllSuperToasts();
        servidor.stop(0);
    }

    @Test
    public void rankingListsEventsByVotes() {
        ListView lista = abrir().findViewById(R.id.list_votaciones);

        // Rows run from most votes to fewest; ranks 1 to 3 each get their own backgrounds, and
        // every rank from the fourth on shares circle4 and tv_draw4.
        assertEquals(Arrays.asList(
                "1 Feria de Abril en Sevilla 2027/04/20 31 circle tv_draw",
                "2 Fin de semana en Valencia 2027/05/01 18 circle2 tv_draw2",
                "3 Ruta por los Picos de Europa 2027/03/14 12 circle3 tv_draw3",
                "4 Concierto en Madrid 2027/02/05 7 circle4 tv_draw4",
                "5 Nieve en Sierra Nevada 2027/01/23 3 circle4 tv_draw4"), filas(lista));
    }

    @Test
    public void voteCountsOncePerPhoneAndNoVotarSendsNothing() {
        ListView lista = abrir().findViewById(R.id.list_votaciones);

        // Cancelling shows no toast and counts no vote; only the confirmed tap raises Concierto
        // from 7 to 8.
        pulsar(lista, 3, cn.pedant.SweetAlert.R.id.cancel_button);
        assertNull(aviso());
        pulsar(lista, 3, cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("¡Voto añadido correctamente!", aviso());
        assertEquals("4 Concierto en Madrid 2027/02/05 8 circle4 tv_draw4", filas(lista).get(3));

        // The same phone is refused even for another event, and a reopened screen still shows
        // Feria at 31.
        pulsar(lista, 0, cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("¡Ya has votado!", aviso());
        ListView otraVez = abrir().findViewById(R.id.list_votaciones);
        assertEquals("1 Feria de Abril en Sevilla 2027/04/20 31 circle tv_draw", filas(otraVez).get(0));

        // With the server stopped the request fails, and the screen reports that instead.
        servidor.stop(0);
        pulsar(otraVez, 1, cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("¡No se ha podido votar!", aviso());
    }

    @Test
    public void pullToRefreshShowsVotesCastMeanwhile() throws Exception {
        Activity activity = abrir();
        ListView lista = activity.findViewById(R.id.list_votaciones);
        prefs.edit().putString("stTlf", "699111222").commit();
        // The vote is cast from a second screen, so the first one, kept in activity, goes on
        // showing 3 until it reloads.
        pulsar(abrir().findViewById(R.id.list_votaciones), 4, cn.pedant.SweetAlert.R.id.confirm_button);
        aviso();

        SwipeRefreshLayout capa = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The pull gesture is not simulated; the listener is read from SwipeRefreshLayout's
        // private mListener field and called directly.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(capa)).onRefresh();
        // At 999 ms the reload has not reached the rows yet, so row 5 still shows 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals("5 Nieve en Sierra Nevada 2027/01/23 3 circle4 tv_draw4", filas(lista).get(4));
        List<Runnable> tareas = new ArrayList<>();
        // From here tasks are queued rather than run, so the one the screen starts by the 1000 ms
        // mark can be run by hand; remove(0) throws if none was started.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        tareas.remove(0).run();
        // the rows on screen change only when the loaded list reaches the main thread
        assertEquals("5 Nieve en Sierra Nevada 2027/01/23 3 circle4 tv_draw4", filas(lista).get(4));
        // Delivering that result shows the vote cast above, 3 becoming 4.
        shadowOf(getMainLooper()).idle();
        assertEquals("5 Nieve en Sierra Nevada 2027/01/23 4 circle4 tv_draw4", filas(lista).get(4));
    }

    @Test
    public void firstDrawerListOpensItsScreensAndFinishes() {
        String[] titulos = {"Inicio", "Mis reservas", "Eventos por votos"};
        // The third row reopens the same screen class that is under test.
        Class<?>[] destinos = {DrawerArrowSample.class, misReservas.class, pantalla};
        for (int i = 0; i < titulos.length; i++) {
            Activity activity = abrir();
            elegir(activity, R.id.drawer_listview, i, titulos[i]);
            assertEquals(destinos[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Every row of this list finishes the screen it was tapped on.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void secondDrawerListOpensAboutAndLogsOut() {
        Activity activity = abrir();
        elegir(activity, R.id.drawer_listview2, 0, "Acerca de");
        assertEquals(Acerca_de.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Acerca de opens over the screen without finishing it.
        assertFalse(activity.isFinishing());

        SharedPreferences autoLog = activity.getSharedPreferences("autoLog", Context.MODE_PRIVATE);
        autoLog.edit().putString("autoTlf", "600").putString("autoPass", "x").putString("autoIdRegistro", "7").commit();
        elegir(activity, R.id.drawer_listview2, 1, "Cerrar sesión");
        // The three values joined give "" only if each key holds an empty string; a missing key
        // would add "null".
        assertEquals("", autoLog.getString("autoTlf", null) + autoLog.getString("autoPass", null)
                + autoLog.getString("autoIdRegistro", null));
        assertEquals(loginClass.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hamburgerOpensAndClosesDrawerAndTurnsTheArrow() {
        Activity activity = abrir();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layoutV);
        ImageView indicador = activity.findViewById(R.id.drawer_indicator);
        DrawerArrowDrawable flecha = (DrawerArrowDrawable) indicador.getDrawable();

        // Opening leaves the arrow fully drawn, at parameter 1, and flipped.
        indicador.performClick();
        animar(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(1f, flecha.parameter, 0f);
        assertTrue(flecha.flip);

        // Closing sets the hamburger back: parameter 0 and not flipped.
        indicador.performClick();
        animar(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(0f, flecha.parameter, 0f);
        assertFalse(flecha.flip);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        Activity activity = abrir();
        activity.onBackPressed();
        assertEquals("Pulsa otra vez para salir de " + nombreApp, aviso());
        assertFalse(activity.isFinishing());

        // After 2 s the first press no longer counts, so the next one only shows the toast again,
        // and a press right after it leaves.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        aviso();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private Activity abrir() {
        // setup takes the activity through create, start, resume and visible; idling then lets its
        // first load post its rows.
        Activity activity = Robolectric.buildActivity(pantalla).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Each row as the screen shows it: rank, name, date, votes and the names of its two backgrounds. */
    private List<String> filas(ListView lista) {
        String[] filas = new String[lista.getAdapter().getCount()];
        for (int i = 0; i < filas.length; i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            TextView votos = fila.findViewById(R.id.tvV_votos);
            // The last two names come from the event's box, back2, and from the vote count's own
            // view.
            filas[i] = ((TextView) fila.findViewById(R.id.nRank)).getText() + " "
                    + ((TextView) fila.findViewById(R.id.tvV_nombre)).getText() + " "
                    + ((TextView) fila.findViewById(R.id.tvV_fecha)).getText() + " " + votos.getText() + " "
                    + fondo(fila.findViewById(R.id.back2)) + " " + fondo(votos);
        }
        return Arrays.asList(filas);
    }

    private String fondo(View vista) {
        // Robolectric records which resource id each drawable was built from; the entry name is
        // that resource's name without its package or type.
        return vista.getResources().getResourceEntryName(shadowOf(vista.getBackground()).getCreatedFromResId());
    }

    /** Taps an event and answers "¿Estás seguro?" with the given button. */
    private void pulsar(ListView lista, int fila, int boton) {
        // The clicked view is null; only the position and id reach the screen's listener.
        lista.performItemClick(null, fila, fila);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Every tap must open this confirmation dialog first, or the test fails here.
        assertEquals("¿Estás seguro?", ((TextView) dialogo.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        dialogo.findViewById(boton).performClick();
        // Idling runs what the chosen button posted, including the vote task's result.
        shadowOf(getMainLooper()).idle();
    }

    private void elegir(Activity activity, int lista, int fila, String titulo) {
        ListView drawerList = activity.findViewById(lista);
        // The row is built through the adapter, so its title is checked before the tap and a
        // reordered list fails here.
        TextView vista = (TextView) drawerList.getAdapter().getView(fila, null, drawerList);
        assertEquals(titulo, vista.getText().toString());
        drawerList.performItemClick(vista, fila, fila);
    }

    /** The SuperToast on screen, if any, which is then taken away. */
    private String aviso() {
        // Idling first lets a toast posted to the main thread reach the screen.
        shadowOf(getMainLooper()).idle();
        String texto = null;
        for (View vista : WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView mensaje = vista.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
            // The last window holding a message view wins; with none, texto stays null.
            texto = mensaje != null ? mensaje.getText().toString() : texto;
        }
        SuperToast.cancelAllSuperToasts();
        return texto;
    }

    /** Nothing draws under Robolectric: run the frames that settle the drawer. */
    private void animar(DrawerLayout drawer) {
        // Fifty 20 ms steps give the drawer one second of main-looper time, and each computeScroll
        // moves it one step closer to settling.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
