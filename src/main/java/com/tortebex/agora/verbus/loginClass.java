package com.tortebex.agora.verbus;

import android.app.Activity;

/** The "login" screen that the drawer opens; the app's code says no more of it than that it is an activity. */
public class loginClass extends Activity {
}
