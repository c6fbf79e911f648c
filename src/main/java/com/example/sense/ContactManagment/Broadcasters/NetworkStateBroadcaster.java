/*
 * Keeps the shared connectivity flags and the app's listeners in step with the device's network
 * state. Each broadcast asks NetworkUtil for the connection type, and only WiFi or mobile counts
 * as online. The code then sets HAS_INTERNET and posts "OBSERVE_ON_INTERNET_CHANGE" with the
 * matching boolean through ObserverUtil. If ActivityAddContacts.mainActivity is set, the code also
 * tells the activity about the change.
 */
package com.example.sense.ContactManagment.Broadcasters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.NetworkUtil;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.V;

public class NetworkStateBroadcaster extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        int status = NetworkUtil.isInternetConnectedAndAvailable(context);
        if (status == NetworkUtil.TYPE_WIFI || status == NetworkUtil.TYPE_MOBILE) {
            // Device is connected over WiFi or mobile data
            D.HAS_INTERNET = true;
            // The Dropbox flag is cleared on every network change, not only when the connection is
            // lost.
            D.LOGGED_ON_DROPBOX = false;
            // The flags are set before this try, so they stay updated even if notifying observers
            // or the activity throws.
            try {
                ObserverUtil.getInstance(context).postNotification("OBSERVE_ON_INTERNET_CHANGE", true);
                // The static activity reference may be unset, and the broadcast must not depend on
                // it.
                if (ActivityAddContacts.mainActivity != null)
                    ActivityAddContacts.mainActivity.onInternetStatusChange();
            } catch (Exception e) {
                V.logError(Thread.currentThread(), "Error on Wifi on");
                e.printStackTrace();
            }
        } else {
            // No internet connection
            D.HAS_INTERNET = false;
            D.LOGGED_ON_DROPBOX = false;
            try {
                ObserverUtil.getInstance(context).postNotification("OBSERVE_ON_INTERNET_CHANGE", false);
                // Only when the connection is lost do observers also receive a Dropbox access-off
                // notice.
                ObserverUtil.getInstance(context).postNotification("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", "DROPBOX_ACCESS_OFF");
                if (ActivityAddContacts.mainActivity != null)
                    ActivityAddContacts.mainActivity.informUser("SHOW_MSG", "No internet");
            } catch (Exception e) {
                V.logError(Thread.currentThread(), "Error on no Wifi");
                e.printStackTrace();
            }
        }
        V.logInfo(Thread.currentThread(), "NetworkStateBroadcaster is created # # # # # # # # # ");
    }
}
