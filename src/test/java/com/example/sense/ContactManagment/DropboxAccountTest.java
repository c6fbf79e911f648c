/*
 * Robolectric tests for Dropbox log-on, log-out and the account picture, run through the
 * AppTestBase helpers that start the app, settle the looper and read screen text. Each test checks
 * outcomes the user can see: the stored access token in shared preferences, the
 * D.LOGGED_ON_DROPBOX flag, the options-menu items, the drawer header and the activities started.
 * A refused token, "revoked", exercises the paths that fail and then recover.
 */
package com.example.sense.ContactManagment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.dropbox.core.android.AuthActivity;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.NavigationDrawerUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 log on, J4 log out, J5 account picture. */
public class DropboxAccountTest extends AppTestBase {

    private String token() {
        // Returns "" when no token is stored, so one empty check covers both a missing token and a
        // cleared one.
        return app.getSharedPreferences("APP_PREFERENCES", 0).getString("AccessToken", "");
    }

    private Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    /** Opens the drawer with the hamburger item and returns the row showing label. */
    private View drawerItem(String label) {
        // Opens the drawer first, because its rows exist only while it is shown.
        shadowOf(activity).clickMenuItem(R.id.hamburger);
        settle();
        RecyclerView items = NavigationDrawerUtil.result.getRecyclerView();
        // Searches only the rows laid out at the moment, and fails with AssertionError when no
        // row's text contains the label.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (screenText(items.getChildAt(i)).contains(label)) return items.getChildAt(i);
        }
        throw new AssertionError("no drawer item " + label);
    }

    @Test
    public void logOnWithoutTokenSignsInShowsAccountAndStartsSync() {
        startLoggedOn();
        assertFalse(token().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.hamburger);
        settle();
        String screen = screenText(NavigationDrawerUtil.result.getHeader());
        assertTrue(screen, screen.contains("Stand In"));
        assertTrue(screen, screen.contains("standin@example.com"));
        // The offline indicator is hidden and refresh is enabled only once the log-on has
        // succeeded.
        assertFalse(menu().findItem(R.id.noServerConnection).isVisible());
        assertTrue(menu().findItem(R.id.refreshData).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.menu_yellow_customerlist).getVisibility());
        // The download action being set shows that sync started after log-on.
        assertNotNull(ActionFactory.actionContactJacksonDownloadMatrix);
    }

    @Test
    public void storedTokenThatTheServiceRefusesLeavesTheAppLoggedOut() {
        // A stored token that the service refuses, so the app starts without a working session.
        app.getSharedPreferences("APP_PREFERENCES", 0).edit().putString("AccessToken", "revoked").commit();
        grantPermissions();
        startApp();
        settle();
        assertFalse(D.LOGGED_ON_DROPBOX);
        assertTrue(menu().findItem(R.id.noServerConnection).isVisible());
        // While logged out, refresh is hidden rather than just disabled.
        assertFalse(menu().findItem(R.id.refreshData).isVisible());
    }

    @Test
    public void storedTokenThatTheServiceRefusesIsDroppedAndTheSignInPageLogsOnAgain() {
        app.getSharedPreferences("APP_PREFERENCES", 0).edit().putString("AccessToken", "revoked").commit();
        grantPermissions();
        startApp();
        settle();
        // The refused token is removed from preferences, not kept for a retry.
        assertEquals("", token());
        // the sign-in page opens over the app; the user signs in and is back in the app
        controller.pause().resume();
        // Log-on finishes asynchronously, so the test waits until the flag turns true instead of
        // checking once.
        waitFor("the Dropbox log-on", () -> D.LOGGED_ON_DROPBOX);
        assertFalse(token().isEmpty());
    }

    @Test
    public void logOutRemovesTokenAndStartsTheSignInPageAgain() {
        startLoggedOn();
        drawerItem("Log Out").performClick();
        settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dropbox logout", shadowOf(confirm).getTitle().toString());
        // Confirming the dialog performs the log-out. Nothing changes before the positive button
        // is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("", token());
        assertFalse(D.LOGGED_ON_DROPBOX);
        assertTrue(menu().findItem(R.id.noServerConnection).isVisible());
        // After log-out the app opens AuthActivity, the Dropbox sign-in screen.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        // Log Out stays in the drawer but is disabled while logged out.
        assertFalse(drawerItem("Log Out").isEnabled());
    }

    @Test
    public void pickedAccountPictureIsSavedAndShownInTheDrawerHeader() throws Exception {
        startLoggedOn();
        // Clicking the header's account image opens a chooser for picking a picture.
        activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current).performClick();
        settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picked = new File(app.getFilesDir(), "gallery.jpg");
        // Writes a real 40 by 30 JPEG so the app receives a readable image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        byte[] image = Files.readAllBytes(picked.toPath());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();

        File saved = new File(C.APP_ROOT_FOLDER_PATH + "/Account/standin_example_com.jpg");
        // The saved bytes match the picked file exactly, so the picture is stored unchanged.
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        ImageView header = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current);
        // The header no longer shows the default person drawable.
        assertNotEquals(R.drawable.person, shadowOf(header.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void accountPictureHandedToTheDrawerShowsInItsHeader() throws Exception {
        startLoggedOn();
        File picture = new File(app.getFilesDir(), "account.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // Gives the file to the drawer directly, skipping the chooser, to test only how the header
        // shows it.
        ActivityAddContacts.getNavigationDrawer().updateProfileImage(picture);
        settle();
        ImageView header = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current);
        assertNotNull(header.getDrawable());
        assertNotEquals(R.drawable.person, shadowOf(header.getDrawable()).getCreatedFromResId());
    }
}
