/*
 * Shows the events open for voting as a ranked list and sends a vote when the user taps an event
 * and confirms. onCreate reads the phone number and server base from the MisPreferencias2
 * preferences before the first load, because both background tasks build their requests from those
 * fields. cargarVotacionesTask posts to votaciones.php with no form fields and swaps in a new list
 * and adapter; votarTask posts to the same script with tlfVoto and the idVoto set by the tap, then
 * reloads after a success. A side drawer leads to the other screens, the about page and logout.
 */
package com.tortebex.agora.ViajesBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortebex.agora.verbus.Acerca_de;
import com.tortebex.agora.verbus.DrawerArrowDrawable;
import com.tortebex.agora.verbus.DrawerArrowSample;
import com.tortebex.agora.verbus.drawer_adapter;
import com.tortebex.agora.verbus.loginClass;
import com.tortebex.agora.verbus.misReservas;
import com.tortebex.agora.verbus.votaciones;

import com.github.johnpersano.supertoasts.SuperToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class votacionesClass extends Activity {

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * leaves the activity.
     */
    Boolean doubleBackToExitPressedOnce = false;
    /**
     * Last drawer slide fraction, from 0 when closed to 1 when open, passed to the arrow drawable
     * on each slide.
     */
    private float offset;
    /**
     * Changed only when the slide is within 0.005 of either end, so in between the arrow keeps its
     * last direction.
     */
    private boolean flipped;
    /**
     * The click handler below maps positions 0, 1 and 2 to these entries in this order, and icons
     * is matched by index, so both arrays and that handler must change together.
     */
    String[] titles = { "Inicio", "Mis reservas", "Eventos por votos" };
    Integer[] icons = { R.drawable.icocalendarorange, R.drawable.icoreservasorange,
            R.drawable.icovotosorange};
    String[] titles2 = { "Acerca de", "Cerrar sesión" };
    Integer[] icons2 = { R.drawable.icono_info, R.drawable.salir_icono_orange };
    /**
     * Only ever holds the date of the last event parsed, written on the background thread.
     */
    String fecha2;
    private DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Backing list of the shown adapter, replaced whole by each load; item taps index into it, so
     * it must stay the same list the adapter shows.
     */
    ArrayList<votaciones> votList;
    /**
     * This field shares its name with the votaciones entry class: in expressions the name means
     * this ListView, in type positions such as ArrayList<votaciones> it means the class.
     */
    ListView votaciones;
    String tlfVoto;
    String servidor;
    /**
     * Id of the last tapped event, read by votarTask; each tap overwrites it, even one whose
     * dialog is then cancelled.
     */
    String idVoto;
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Waits one second, then starts a load and hides the spinner at once, so the spinner
            // is gone before the new list arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new cargarVotacionesTask().execute();
                    swipeRefreshLayout.setRefreshing(false);

                }
            }, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.votaciones_layout);
        votList = new ArrayList<>();
        votaciones = (ListView) findViewById(R.id.list_votaciones);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(
                Color.BLACK, Color.GREEN, Color.BLACK, Color.GREEN);
        SharedPreferences prefs = getSharedPreferences(
                "MisPreferencias2", Context.MODE_PRIVATE);
        // The defaults apply when nothing is stored under these keys; both tasks read these
        // fields, so they must be set before the first execute below.
        tlfVoto = prefs.getString("stTlf", "1");
        servidor = prefs.getString("stServidor", "http://api.example");
        new cargarVotacionesTask().execute();
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layoutV);
        ImageView imageView = (ImageView) findViewById(R.id.drawer_indicator);
        Resources resources = getResources();
        drawer_adapter adapter2 = new drawer_adapter(this, icons2, titles2);
        ListView lv2 = (ListView) findViewById(R.id.drawer_listview2);
        lv2.setAdapter(adapter2);


        /*MAIN DRAWER*/
        drawer_adapter adapter = new drawer_adapter(this, icons, titles);
        final ListView lv = (ListView) findViewById(R.id.drawer_listview);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Every choice closes the drawer first; each handled position opens its screen and
                // finishes this one, and position 2 opens this same screen anew, which reloads the
                // list.
                drawer.closeDrawer(GravityCompat.START);
                if(position==0) {
                    Intent intent = new Intent(votacionesClass.this, DrawerArrowSample.class);
                    startActivity(intent);
                    finish();
                }
                else if(position==1) {
                    Intent intent = new Intent(votacionesClass.this, misReservas.class);
                    startActivity(intent);
                    finish();
                }
                else if(position==2) {
                    Intent intent = new Intent(votacionesClass.this, votacionesClass.class);
                    startActivity(intent);
                    finish();
                }


            }

        });
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                drawer.closeDrawer(GravityCompat.START);
                if(position==0) {
                    Intent inten = new Intent(votacionesClass.this, Acerca_de.class);
                    startActivity(inten);
                }
                else if(position==1) {
                    // The clicked drawer row is passed as the view; logout does not read it.
                    logout(view);
                }


            }

        });

        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.white));
        imageView.setImageDrawable(drawerArrowDrawable);

        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                offset = slideOffset;

                // Flip the arrow once the drawer is almost fully open or closed.
                if (slideOffset >= .995) {
                    flipped = true;
                    drawerArrowDrawable.setFlip(flipped);
                } else if (slideOffset <= .005) {
                    flipped = false;
                    drawerArrowDrawable.setFlip(flipped);
                }

                // The arrow's progress follows every slide event, while its direction changes only
                // near the ends.
                drawerArrowDrawable.setParameter(offset);
            }
        });

        // Listen for clicks on the hamburger icon
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer: a drawer that is visible at all, even partly open, gets
                // closed.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        votaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes votList, which matches the adapter's rows because both are
                // set together when a load finishes.
                idVoto = votList.get(position).getIdVoto();
                new SweetAlertDialog(votacionesClass.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("¿Estás seguro?")
                    .setContentText("Solo podrás votar una vez hasta nuevos avisos")
                    .setCancelText("No votar")
                    .setConfirmText("Si, votar")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The vote is sent only after confirmation; cancelling just closes the
                            // dialog.
                            new votarTask().execute();
                            sDialog.cancel();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .show();
            }
        });

    }
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }

        else {doubleBackToExitPressedOnce = true;
            SuperToast superToast= new SuperToast(this);
            // The toast lasts 1500 ms but the window for the second press is 2000 ms.
            superToast.setDuration(1500);
            superToast.setText("Pulsa otra vez para salir de ViajesBus");
            superToast.setTextSize(18);
            superToast.setBackground(SuperToast.Background.ORANGE);
            superToast.setAnimations(SuperToast.Animations.FLYIN);
            superToast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;

                }
            },2000);}
    }


    /**
     * Blanks the stored automatic-login values and commits them synchronously before opening the
     * login screen, then finishes so back does not return here.
     */
    public void logout(View view) {
        SharedPreferences prefsAuto = getSharedPreferences("autoLog",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editorAuto = prefsAuto.edit();
        editorAuto.putString("autoTlf", "");
        editorAuto.putString("autoPass", "");
        editorAuto.putString("autoIdRegistro", "");
        editorAuto.commit();
        Intent intent = new Intent(this, loginClass.class);
        startActivity(intent);
        finish();
    }
    class votarTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays empty when the request or the JSON parsing fails, which sends onPostExecute to the
         * failure message.
         */
        String respuesta = "";
        @Override
        protected  Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(
                        servidor + "/verbusJson/votaciones.php");
                List<NameValuePair> parame = new ArrayList<>();
                parame.add(new BasicNameValuePair("tlfVoto", tlfVoto));
                parame.add(new BasicNameValuePair("idVoto", idVoto));
                httppost.setEntity(new UrlEncodedFormEntity(parame));
                HttpResponse resp = httpclient.execute(httppost);
                String responseBody = EntityUtils.toString(resp.getEntity());
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // Only the error field is read; its text alone decides which message is shown.
                    respuesta = json.getString("error");
                    Log.d("ERRRRRRRR", respuesta);
                } catch (Exception e) {
                    Log.d("ERROR", "error" + e.getStackTrace().toString());
                }
            } catch (Exception e) {

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The text is searched for the character 0 anywhere before 1 is tried, so text holding
            // both counts as success: "0" shows the added message and reloads, "1" shows already
            // voted, and "" falls to the last branch.
            if (Pattern.compile("0").matcher(respuesta).find()) {
                SuperToast superToast = new SuperToast(votacionesClass.this);
                superToast.setDuration(1500);
                superToast.setText("¡Voto añadido correctamente!");
                superToast.setTextSize(18);
                superToast.setBackground(SuperToast.Background.ORANGE);
                superToast.setAnimations(SuperToast.Animations.FLYIN);
                superToast.show();
                // Reload so the new count and ranking appear.
                new cargarVotacionesTask().execute();
            }
            else if(Pattern.compile("1").matcher(respuesta).find()) {
                SuperToast superToast = new SuperToast(votacionesClass.this);
                superToast.setDuration(1500);
                superToast.setText("¡Ya has votado!");
                superToast.setTextSize(18);
                superToast.setBackground(SuperToast.Background.ORANGE);
                superToast.setAnimations(SuperToast.Animations.FLYIN);
                superToast.show();
            }
            else {
                SuperToast superToast = new SuperToast(votacionesClass.this);
                superToast.setDuration(1500);
                superToast.setText("¡No se ha podido votar!");
                superToast.setTextSize(18);
                superToast.setBackground(SuperToast.Background.ORANGE);
                superToast.setAnimations(SuperToast.Animations.FLYIN);
                superToast.show();
            }
        }
    }
    class cargarVotacionesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and handed to the UI only in onPostExecute.
         */
        ArrayList<votaciones> lista = new ArrayList<>();
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(
                        servidor + "/verbusJson/votaciones.php");
                HttpResponse resp = httpclient.execute(httppost);
                HttpEntity ent = resp.getEntity();
                String txt = EntityUtils.toString(ent);
                // The connection is shut down once the body has been read into a string; the
                // parsing below works only on that string.
                httpclient.getConnectionManager().shutdown();
                JSONObject jsonObject = new JSONObject(txt);
                JSONArray eventos = jsonObject.getJSONArray("votaciones");
                for (int i = 0; i < eventos.length(); i++) {
                    votaciones votObj = new votaciones();
                    JSONObject evento = eventos.getJSONObject(i);
                    // Each dash in the date becomes a slash, so a-b-c is shown as a/b/c.
                    fecha2 = evento.getString("fecha").replace("-", "/");
                    votObj.setTvV_fecha(fecha2);
                    votObj.setTvV_nombre(evento.getString("nombre"));
                    votObj.setTvV_votos(evento.getInt("votos"));
                    // A missing or non-numeric field throws to the catch below, leaving in lista
                    // only the entries parsed before it.
                    votObj.setIdVoto(String.valueOf(evento.getInt("id")));
                    lista.add(votObj);
                }
            } catch (Exception e) {
                Log.d("EEEEE", "EEEE");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Each load replaces both the list and the adapter instead of updating the old
            // adapter.
            votList = lista;
            votacionesAdapter adaptador = new votacionesAdapter(votacionesClass.this, votList);
            votaciones.setAdapter(adaptador);
        }
    }
}
