/*
 * Keeps the running Application in a static field for app-wide context access.
 */
package com.example.sense.ContactManagment;

import android.app.Application;

public class MyApplication extends Application {

    public static Application myApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplicationContext = this;
    }
}
