// Stand-in for InternetConnectivityListener (com.treebo.internetavailabilitychecker), which no registry serves.
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {

    void onInternetConnectivityChanged(boolean isConnected);
}
