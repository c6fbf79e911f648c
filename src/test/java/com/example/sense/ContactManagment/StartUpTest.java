/*
 * Checks the app's first steps in Robolectric: the data collection disclosure of SplashActivity,
 * the permission request on the main screen, the exit dialog, and the release of the main screen's
 * Dropbox access observer on destroy. The disclosure test builds three SplashActivity instances in
 * turn that share the IS_ACCEPTED flag in APP_PREFERENCES, so their order matters. The other tests
 * start the app through AppTestBase and either answer its permission request or grant permissions
 * first.
 */
package com.example.sense.ContactManagment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.example.sense.ContactManagment.FragCustomersList.FragmentCustomerList;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 disclosure, J2 permissions, J9 exit. */
public class StartUpTest extends AppTestBase {

    @Test
    public void disclosureCancelShowsAgainAcceptGoesOnAndIsRemembered() {
        // The first launch shows the disclosure. Cancel finishes the activity and leaves
        // IS_ACCEPTED false.
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(text(first.get()).contains("App data collection disclosure"));
        first.get().findViewById(R.id.btnCancel).performClick();
        assertTrue(first.get().isFinishing());
        assertFalse(app.getSharedPreferences("APP_PREFERENCES", 0).getBoolean("IS_ACCEPTED", false));

        // With nothing accepted, a new launch shows the disclosure again and starts nothing until
        // Accept is clicked.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
        second.findViewById(R.id.btnAccept).performClick();
        assertTrue(app.getSharedPreferences("APP_PREFERENCES", 0).getBoolean("IS_ACCEPTED", false));
        assertEquals(ActivityAddContacts.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // Once accepted, a launch finishes at once and goes straight to ActivityAddContacts.
        SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(third.isFinishing());
        Intent next = shadowOf(third).getNextStartedActivity();
        assertEquals(ActivityAddContacts.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsShowRequestLinkThenGrantShowsContactList() {
        startApp();
        // Without permissions, the request link shows and no contact list fragment exists.
        assertEquals(View.VISIBLE, view(R.id.requestPermissions).getVisibility());
        assertNull(activity.getFragmentManager().findFragmentByTag("FragmentCustomerList"));

        answerPermissionRequest(false);
        assertEquals(View.VISIBLE, view(R.id.requestPermissions).getVisibility());

        // The link asks again, and only a granted answer adds the list with its toolbar, floating
        // menu and hamburger item.
        view(R.id.requestPermissions).performClick();
        answerPermissionRequest(true);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("FragmentCustomerList"));
        assertEquals(View.VISIBLE, view(R.id.customerListView).getVisibility());
        assertNotNull(view(R.id.toolbar));
        assertNotNull(view(R.id.menu_yellow_customerlist));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.hamburger));
    }

    @Test
    public void grantingEveryPermissionAtOnceSetsUpOneContactList() {
        startApp();
        answerPermissionRequest(true);
        // Counts the list fragments after one answer that grants everything; exactly one must have
        // been added.
        int lists = 0;
        for (Fragment f : activity.getFragmentManager().getFragments()) if (f instanceof FragmentCustomerList) lists++;
        assertEquals(1, lists);
    }

    @Test
    public void backOnContactListAsksExitAndYesFinishes() {
        grantPermissions();
        startApp();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit App?", shadowOf(dialog).getTitle().toString());
        // settle lets the work started by the click run before finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDestroyedMainScreenNoLongerObservesDropboxAccess() throws Exception {
        grantPermissions();
        startApp();
        controller.pause().stop().destroy();
        // observersByKey is private, so reflection reads the key-to-observers map. The check
        // passes when the key has no list or the list no longer holds the destroyed activity.
        Field field = ObserverUtil.class.getDeclaredField("observersByKey");
        field.setAccessible(true);
        List<?> observers = ((Map<String, List<?>>) field.get(ObserverUtil.getInstance(app))).get("OBSERVE_ON_DROPBOX_ACCESS_CHANGE");
        assertFalse(observers != null && observers.contains(activity));
    }
}
