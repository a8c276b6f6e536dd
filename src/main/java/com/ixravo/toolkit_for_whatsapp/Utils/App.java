package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context, so that static
 * helpers with no context of their own can reach files, preferences and resources.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
