// Stand-in for InternetAvailabilityChecker (com.treebo.internetavailabilitychecker), which no registry serves: watches
// CONNECTIVITY_ACTION and tells listeners, on the main thread, the current state when added and each change after.
package com.treebo.internetavailabilitychecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InternetAvailabilityChecker {

    private static InternetAvailabilityChecker instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InternetConnectivityListener> listeners = new ArrayList<>();
    private boolean connected;

    private InternetAvailabilityChecker(Context context) {
        this.context = context;
        connected = isConnected();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean now = isConnected();
                if (now != connected) {
                    connected = now;
                    for (InternetConnectivityListener listener : new ArrayList<>(listeners)) {
                        listener.onInternetConnectivityChanged(now);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new InternetAvailabilityChecker(context.getApplicationContext());
        }
    }

    public static InternetAvailabilityChecker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("InternetAvailabilityChecker.init(Context) was not called");
        }
        return instance;
    }

    public void addInternetConnectivityListener(final InternetConnectivityListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInternetConnectivityChanged(connected);
            }
        });
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
