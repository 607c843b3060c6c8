package com.tortebex.agora.verbus;

import android.app.Activity;

/** The "Acerca de" screen that the drawer opens; the app's code says no more of it than that it is an activity. */
public class Acerca_de extends Activity {
}
