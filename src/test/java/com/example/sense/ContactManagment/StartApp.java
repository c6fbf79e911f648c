package com.example.sense.ContactManagment;

import android.view.Menu;


import org.junit.Test;

import standin.dropbox.DropboxServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/** The README's start: the app from its launcher, with the Dropbox stand-ins, and what its screen shows. */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        String folder = System.getProperty("dropbox.standin.root");
        if (folder != null) DropboxServiceStandIn.useRoot(new java.io.File(folder));
        startLoggedOn();
        System.out.println("==== screen: " + activity.getTitle());
        System.out.print(text(activity));
        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("==== menu:");
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) System.out.println(menu.getItem(i).getTitle());
        }
    }
}
