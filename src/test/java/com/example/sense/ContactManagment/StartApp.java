package com.example.sense.ContactManagment;

import android.view.Menu;

import com.example.sense.ContactManagment.Utilities.D;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** The README's start: the app from its launcher, with the Dropbox stand-ins, and what its screen shows. */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        grantPermissions();
        startApp();
        waitFor("the Dropbox log-on", () -> D.LOGGED_ON_DROPBOX);
        settle();
        System.out.println("==== screen: " + activity.getTitle());
        System.out.print(text(activity));
        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("==== menu:");
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) System.out.println(menu.getItem(i).getTitle());
        }
    }
}
