/*
 * Checks network connectivity from static code, using a context stored once by init().
 */
package com.MiviVan.CareulDeAsi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectionUtils {
    private static Context context;

    private ConnectionUtils() {
    }

    /**
     * Keeps the application context rather than the one passed, and must run before isConnected(),
     * which reads it.
     */
    static void init(Context context) {
        ConnectionUtils.context = context.getApplicationContext();
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() gives null when there is no default network, which counts as not
        // connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
