/*
 * Posts and cancels app notifications through NotificationManager, using the context held in
 * MyApplication.myApplicationContext, which must be set first. getNotificationID derives IDs from
 * the current time and records each one in the shared static notificationIdList. Clearing one ID
 * cancels it and removes every matching list entry. Clearing all cancels everything and replaces
 * the list.
 */
package com.example.sense.ContactManagment.Utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.example.sense.ContactManagment.MyApplication;
import com.example.sense.ContactManagment.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*Notification Utilities*/
public class NotificationIndicatorUtil {


    /**
     * Calls made within the same second produce equal IDs, so this list may hold duplicates.
     */
    public static ArrayList<Integer> notificationIdList = new ArrayList<>();


    // /////// Get notification ID from the current time    *****
    public static int getNotificationID(){


        // get current date as String "ddHHmmss"
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss",Locale.US);
        // For the 25th at 14:30:05, the format gives "25143005", which parses to 25143005. The
        // largest possible value, 31235959, fits in an int. Days 01 to 09 lose the leading zero,
        // so "05143005" becomes 5143005.
        Date date = new Date();
        String date_String = sdf.format(date);

        // parse the String date to int
        int notificationID = Integer.parseInt(date_String);
        // Every generated ID is recorded, whether or not a notification is ever shown with it.
        notificationIdList.add(notificationID);
        return notificationID;

    }


    // ************* Show App Notification ****************
    public static void showAppNotification(int icon, String notificationMessage, int notificationID){

        Context context = MyApplication.myApplicationContext;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.InboxStyle inboxStyle = new  NotificationCompat.InboxStyle();
        // The later setSmallIcon call wins, so the small icon is the launcher icon, and icon is
        // used only as the decoded large icon. setProgress(0,0,true) shows an indeterminate bar.
        Notification noti = builder.setSmallIcon(icon)
                .setTicker(notificationMessage)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle( notificationMessage)
                .setProgress(0,0,true)
                .setStyle(inboxStyle)
                .setSmallIcon( R.mipmap.ic_launcher )
                .setLargeIcon( BitmapFactory.decodeResource(context.getResources(), icon))
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Posting with an ID already on screen replaces that notification.
        notificationManager.notify(notificationID, noti);
    }

    // ************* Delete App Notifications With Notification ID ****************
    public static void clearAppNotificationById(int notificationID){

        Context context = MyApplication.myApplicationContext;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationID);

        //**************************
        for(int i = 0; i<notificationIdList.size() ; i++){
            // get(i) is unboxed to int, so == compares values, not Integer identity. The index
            // steps back after a removal, so the next entry is not skipped.
            if(notificationIdList.get(i) == notificationID)
                notificationIdList.remove(i--);

        }
    }

    // ************* Delete All App Notifications ****************
    public static void clearAllAppNotifications(){

        Context context = MyApplication.myApplicationContext;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        // cancelAll also removes this app's notifications whose IDs never entered the list.
        notificationManager.cancelAll();

        //**************************
        notificationIdList = new ArrayList<>();
    }
}
