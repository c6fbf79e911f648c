package com.example.sense.ContactManagment.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*Network Utilities*/
public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;


    /**
     * Reads ConnectivityManager.getActiveNetworkInfo(). A connected WiFi (or wired ethernet)
     * network gives TYPE_WIFI, a connected mobile network TYPE_MOBILE; no active network, a network
     * that is not connected, any other type, a null context or a missing ACCESS_NETWORK_STATE
     * permission give TYPE_NOT_CONNECTED.
     */
    public static int isInternetConnectedAndAvailable(Context context) {
        if (context == null) return TYPE_NOT_CONNECTED;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return TYPE_NOT_CONNECTED;

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnected()) return TYPE_NOT_CONNECTED;

            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    return TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return TYPE_MOBILE;
                default:
                    return TYPE_NOT_CONNECTED;
            }
        } catch (SecurityException e) {
            V.logError(Thread.currentThread(), "ACCESS_NETWORK_STATE missing: " + e.getMessage());
            return TYPE_NOT_CONNECTED;
        }
    }
}
