/*
 * Robolectric tests drive the contact list screen against a local Dropbox folder tree rooted at
 * DropboxServiceStandIn.root(). Each test seeds contacts with put, starts the app, then drives it
 * through tap, menuClick, search and touchLetter. It reads the result through rowTexts, row,
 * listed and visibleNames, and all of these step the main looper with advance. A Gate is an OkHttp
 * interceptor placed first on the shared OkHttpRequestor client. It holds Dropbox content requests
 * that name a given path until released, so a test can observe a sync while it is still running.
 * Tests that set System properties clear them in finally blocks, so later tests see the defaults.
 */
package com.example.sense.ContactManagment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dropbox.core.http.OkHttpRequestor;
import com.dropbox.core.v2.sharing.AddMember;
import com.dropbox.core.v2.sharing.MemberSelector;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadContacts.DriverContactJacksonDownloadMatrix;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadContacts.DriverContactJacksonDownloadMatrixUnit;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.FragCustomersList.FragmentCustomerList;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.SystemDataBase.DropboxMetaDataDB;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.dropbox.DropboxServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10-J20, J23, J24: the contact list synced from Dropbox, and what its rows do. */
public class ContactListTest extends AppTestBase {

    /**
     * The Gate the current test installed, or null; openGate acts on it once the test ends.
     */
    private Gate gate;

    /**
     * Releases before removing, so a request still blocked in intercept proceeds instead of
     * waiting out its 20-second timeout. Removal matters because the interceptor list belongs to
     * the shared OkHttpRequestor.INSTANCE client, so a Gate left there would keep running for
     * every later request.
     */
    @After
    public void openGate() {
        if (gate != null) {
            gate.release();
            OkHttpRequestor.INSTANCE.getClient().interceptors().remove(gate);
        }
    }

    /**
     * "anna Smith" is listed before "Bob Brown" and under the header "A", so both the ordering and
     * the letter headers ignore case. The "Misc" folder lacks the App_ prefix, and the count of 3
     * shows it is not taken as a contact.
     */
    @Test
    public void syncListsEveryContactWithItsPhotoInNameOrderUnderLetters() throws Exception {
        Contact bob = put(contact("Bob Brown"));
        Contact anna = put(contact("anna Smith"));
        put(contact("Carl"));
        new File(DropboxServiceStandIn.root(), "Misc").mkdirs();

        startLoggedOn();

        assertEquals(Arrays.asList("A", "anna Smith", "B", "Bob Brown", "C", "Carl"), rowTexts());
        assertEquals(3, DataBase.getInstance().getClonedApplicationContacts().size());
        assertTrue(DataBase.getInstance().getClonedApplicationContacts().get(1).uploadedOnDropBox);
        File photos = new File(DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH);
        // Photos arrive after the list is shown, stored as <uuid>.jpg in the app photo folder,
        // hence the wait.
        waitFor("the photos", () -> new File(photos, bob.uuid + ".jpg").length() > 0
                && new File(photos, anna.uuid + ".jpg").length() > 0);

        // refreshData brings what was added since; "Syncing.." shows while it runs
        put(contact("Dora"));
        // Holding Dora's record download keeps the refresh running, so its "Syncing.." text and
        // cancel menu item can be observed before the release.
        gate = new Gate("Dora.jackson");
        menuClick(R.id.refreshData);
        waitFor("Syncing..", () -> syncText().getVisibility() == View.VISIBLE);
        assertEquals("Syncing..", syncText().getText().toString());
        assertTrue(menu().findItem(R.id.cancelProgress).isVisible());
        gate.release();
        waitFor("Dora listed", () -> listed().contains("Dora"));
        // Dora can be in the adapter before the end-of-sync UI updates run; settling first lets
        // the text hide and the cancel item disappear before they are checked.
        settle();
        assertEquals(View.GONE, syncText().getVisibility());
        assertFalse(menu().findItem(R.id.cancelProgress).isVisible());
    }

    @Test
    public void syncReportsEveryContactWhoseRecordFailsToDownload() throws Exception {
        put(contact("Anna"));
        // Two contact folders without their record: both downloads fail, and the same way.
        new File(DropboxServiceStandIn.root(), "App_Carl").mkdirs();
        new File(DropboxServiceStandIn.root(), "App_Dora").mkdirs();
        startLoggedOn();
        assertEquals(Arrays.asList("A", "Anna"), rowTexts());
        String[] names = {"App_Anna", "App_Carl", "App_Dora"};

        // One unit with all three keeps each failure under its contact's name.
        List<ArrayMap<String, String>> unitDone = new ArrayList<>();
        // The listener gets the unit's name, queue, failure map and contacts; only the failure map
        // is kept for the checks below.
        DriverContactJacksonDownloadMatrixUnit unit = new DriverContactJacksonDownloadMatrixUnit("unit",
                DropboxClientFactory.getClient(), (unitName, queue, failures, contacts) -> unitDone.add(failures));
        for (String name : names) unit.addContactName(name);
        unit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor("the unit", () -> !unitDone.isEmpty());
        // Anna's folder has its record, so only the two empty folders fail: two entries, each
        // keyed by folder name.
        assertEquals(2, unitDone.get(0).size());
        assertEquals("ERROR_DROPBOX_", unitDone.get(0).get("App_Carl"));
        assertEquals("ERROR_DROPBOX_", unitDone.get(0).get("App_Dora"));

        // The whole download (one unit each) reports the contacts made and the failures of all.
        DropboxMetaDataDB folders = new DropboxMetaDataDB();
        for (String name : names) {
            DropboxMetaData folder = new DropboxMetaData();
            folder.setName(name);
            folders.insertItem(folder);
        }
        List<Object> report = new ArrayList<>();
        // No execute call follows, so constructing the matrix is enough to start its downloads;
        // the callback gets the names made and the failures.
        new DriverContactJacksonDownloadMatrix(DropboxClientFactory.getClient(), (made, failures) -> {
            report.add(made);
            report.add(failures);
        }, folders);
        waitFor("the report", () -> !report.isEmpty());
        assertEquals(Arrays.asList("App_Anna"), report.get(0));
        // ArrayMap iterates in hash order, so the keys are sorted before comparing.
        assertEquals(new ArrayList<>(Arrays.asList("App_Carl", "App_Dora")), sortedKeys((ArrayMap<?, ?>) report.get(1)));
        // The failed downloads leave the visible list unchanged.
        assertEquals(Arrays.asList("A", "Anna"), rowTexts());
    }

    /**
     * Copies the keys and sorts them by natural String order, since a null comparator means
     * natural order. For example {App_Dora, App_Carl} gives [App_Carl, App_Dora]. Any non-String
     * key would throw ClassCastException.
     */
    private static List<String> sortedKeys(ArrayMap<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) keys.add((String) key);
        keys.sort(null);
        return keys;
    }

    @Test
    public void cancelProgressStopsTheRunningSync() throws Exception {
        put(contact("Bob Brown"));
        startLoggedOn();

        put(contact("Dora"));
        gate = new Gate("Dora.jackson");
        menuClick(R.id.refreshData);
        waitFor("Syncing..", () -> syncText().getVisibility() == View.VISIBLE);
        // the download under way is let go shortly after the cancel
        gate.releaseLater(300);
        menuClick(R.id.cancelProgress);
        advance(500);

        // After the cancel, Dora never reaches the list or the database, and the sync text is
        // hidden.
        assertEquals(View.GONE, syncText().getVisibility());
        assertEquals(Arrays.asList("B", "Bob Brown"), rowTexts());
        assertEquals(1, DataBase.getInstance().getClonedApplicationContacts().size());
    }

    @Test
    public void syncLeftWhileItsRootListingRunsDownloadsNothing() throws Exception {
        put(contact("Bob"));
        startLoggedOn();
        put(contact("Dora"));
        // AsyncTask background work queued on this executor does not run until runAll, so the
        // refresh's root listing stays pending while the user navigates.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            menuClick(R.id.refreshData);
            // Confirms the refresh really queued background work, otherwise the race below would
            // not be exercised.
            assertTrue(background.hasQueuedTasks());
            // the user opens Bob's Dropbox folder before the root listing of the sync has ended
            tap(row("Bob").findViewById(R.id.parentLayout));
            tap(row("Bob").findViewById(R.id.dropBoxFolders));
            // The queued listing runs only now, after the screen has changed to the Dropbox files
            // fragment.
            background.runAll();
        } finally {
            // Done in finally so later tests are not left on a paused executor that never runs
            // their tasks.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        advance(500);
        assertEquals("FragmentDropboxFiles", C.CURRENT_FRAGMENT);
        // Dora's folder exists, but the sync was left before its listing ended, so only Bob is in
        // the database.
        assertEquals(1, DataBase.getInstance().getClonedApplicationContacts().size());
    }

    @Test
    public void photoDownloadIsDoneOnlyAfterAllItsDownloads() throws Exception {
        put(contact("Anna"));
        Contact bob = put(contact("Bob"));
        gate = new Gate(bob.uuid + ".jpg");
        // stray.jpg sits in the same Photos folder that put records as each contact's image path.
        // Its deletion is the test's signal that the clean-up ending the photo download has run.
        File stray = new File(Environment.getExternalStorageDirectory(), "Dropbox Customer App/Photos/stray.jpg");
        stray.getParentFile().mkdirs();
        assertTrue(stray.createNewFile());
        grantPermissions();
        startApp();
        waitFor("the contacts", () -> rowTexts().contains("Bob"));
        advance(500);
        // Bob's photo is still downloading: the clean-up that ends the photo download has not run
        assertTrue(stray.exists());
        gate.release();
        // Bob's photo finishes only after the release, and the stray file goes only after that.
        waitFor("the end of the photo download", () -> !stray.exists());
        assertTrue(new File(DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH, bob.uuid + ".jpg").length() > 0);
    }

    @Test
    public void aLostConnectionStopsThePhotoDownloadWithoutWaitingForIt() throws Exception {
        put(contact("Anna"));
        Contact bob = put(contact("Bob"));
        gate = new Gate(bob.uuid + ".jpg");
        grantPermissions();
        startApp();
        waitFor("the contacts", () -> rowTexts().contains("Bob"));
        advance(500);
        // Bob's photo is still downloading as the connection drops: its cancel doesn't wait for it
        long start = System.currentTimeMillis();
        // A null active network plus the connectivity broadcast makes the app see the connection
        // as lost.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        long took = System.currentTimeMillis() - start;
        // The gate would hold Bob's photo request for up to 20 seconds. A cancel that waited for
        // that download would take far longer than 4 seconds of wall-clock time.
        assertTrue("the cancel took " + took + " ms", took < 4000);
    }

    @Test
    public void rootListingFollowsEveryPage() throws Exception {
        // With a page size of 2, five contacts need three listing pages (2, 2 and 1), and all five
        // must arrive. The property is set before the app starts and cleared in finally.
        System.setProperty("dropbox.standin.pageSize", "2");
        try {
            for (String name : new String[]{"Anna", "Bob", "Carl", "Dora", "Emil"}) put(contact(name));
            startLoggedOn();
            assertEquals(5, DataBase.getInstance().getClonedApplicationContacts().size());
        } finally {
            System.clearProperty("dropbox.standin.pageSize");
        }
    }

    @Test
    public void tappingARowExpandsItsDetailsAndSharingComesFromDropbox() throws Exception {
        Contact bob = contact("Bob Brown");
        bob.phoneNumColl = new LinkedList<>(Arrays.asList("555 1234", "0700 111"));
        bob.numberTypesColl = new LinkedList<>(Arrays.asList(3, 2));
        bob.emailsColl = new LinkedList<>(Arrays.asList("bob@example.com"));
        bob.websitesColl = new LinkedList<>(Arrays.asList("bob.example.com"));
        bob.address = "1 Main Street\nSpringfield";
        bob.remarks = "Pays late";
        put(bob);
        put(contact("Carl"));
        // Lets the addFolderMember call below accept this address, so Bob's folder ends up with
        // one member.
        System.setProperty("dropbox.standin.knownEmails", "friend@example.com");
        try {
            startLoggedOn();
            // Shares Bob's folder and adds a member through the same client the app uses, after
            // the sync, so any sharing count the app shows must come from Dropbox.
            String id = DropboxClientFactory.getClient()
                    .sharing().shareFolder("/App_Bob Brown").getCompleteValue().getSharedFolderId();
            DropboxClientFactory.getClient().sharing()
                    .addFolderMember(id, Arrays.asList(new AddMember(
                            MemberSelector.email("friend@example.com"))));

            View row = row("Bob Brown");
            assertEquals(View.GONE, row.findViewById(R.id.customerChildLayout).getVisibility());
            tap(row.findViewById(R.id.parentLayout));

            // The row is looked up again after each change, because RecyclerView may rebind or
            // replace the view that was held.
            row = row("Bob Brown");
            assertEquals(View.VISIBLE, row.findViewById(R.id.customerChildLayout).getVisibility());
            Spinner numbers = row.findViewById(R.id.cutomer_phoneNumbers);
            assertEquals(2, numbers.getAdapter().getCount());
            assertEquals("555 1234", numbers.getSelectedItem());
            // Type 3 shows as "Work", and after selecting the second number, type 2 shows as
            // "Mobile": the type label follows the selected number.
            assertEquals("Work", text(row, R.id.cust_numberTypes));
            numbers.setSelection(1);
            advance(100);
            assertEquals("Mobile", text(row("Bob Brown"), R.id.cust_numberTypes));
            assertEquals("bob@example.com", ((Spinner) row.findViewById(R.id.customerEmails)).getSelectedItem());
            assertEquals("bob.example.com", ((Spinner) row.findViewById(R.id.customerUrls)).getSelectedItem());
            assertEquals("1 Main Street\nSpringfield", text(row, R.id.customerAddress));
            assertEquals("Pays late", text(row, R.id.remarkText));

            assertEquals(1, DataBase.getInstance().getClonedContactByUuid(bob.uuid).sharedMembers);
            assertEquals(R.drawable.ic_shared_folder_24dp, drawableOf(row("Bob Brown").findViewById(R.id.shareDropBoxFolder)));

            tap(row("Carl").findViewById(R.id.parentLayout));
            // Expanding Carl collapses Bob, so at most one row is expanded here.
            assertEquals(View.GONE, row("Bob Brown").findViewById(R.id.customerChildLayout).getVisibility());
            assertEquals(R.drawable.ic_share_members_grey_24dp, drawableOf(row("Carl").findViewById(R.id.shareDropBoxFolder)));
        } finally {
            System.clearProperty("dropbox.standin.knownEmails");
        }
    }

    @Test
    public void expandingARowFetchesTheContactsRecord() throws Exception {
        Contact bob = put(contact("Bob"));
        startLoggedOn();
        // The local record path comes from ContactPathNames for the name "Bob"; the sync alone
        // does not write it, as the check below confirms.
        File record = new File(ContactPathNames.generateJacksonApplocalFilePath("Bob"));
        assertFalse(record.exists());
        tap(row("Bob").findViewById(R.id.parentLayout));
        waitFor("Bob's record", () -> record.length() > 0);
        // The fetched record carries the same uuid put wrote to Dropbox.
        assertEquals(bob.uuid, read(record).uuid);
    }

    @Test
    public void emptyDropboxShowsTheEmptyText() {
        startLoggedOn();
        TextView empty = view(R.id.tv_noContent);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Contact list is empty", empty.getText().toString());
        assertEquals(0, rowTexts().size());
    }

    @Test
    public void searchFiltersByPartOfTheNameIgnoringCase() throws Exception {
        put(contact("Bob Brown"));
        put(contact("Anna Bobbins"));
        put(contact("Carl"));
        startLoggedOn();

        search("BOB");
        // "BOB" matches "Bob Brown" at the start and "Anna Bobbins" inside the name, in either
        // case, and each match keeps its letter header.
        assertEquals(Arrays.asList("A", "Anna Bobbins", "B", "Bob Brown"), rowTexts());
        assertEquals(View.GONE, view(R.id.tv_noContent).getVisibility());

        search("zz");
        assertEquals(0, rowTexts().size());
        assertEquals("Contact list is empty", ((TextView) view(R.id.tv_noContent)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.tv_noContent).getVisibility());

        search("");
        // Every contact here has its own initial, so each row adds a header and a name: 6 texts
        // for 3 contacts.
        assertEquals(3, rowTexts().size() / 2);
    }

    @Test
    public void touchingALetterScrollsToItsFirstContactAlsoWhileFiltered() throws Exception {
        // Puts 36 contacts, three for each letter A to L, with the B, K and L ones starred.
        for (char letter = 'A'; letter <= 'L'; letter++) {
            for (int i = 1; i <= 3; i++) put(contact(letter + "name " + i, "BKL".indexOf(letter) >= 0));
        }
        startLoggedOn();

        touchLetter("H");
        assertEquals("Hname 1", nameAtTop());
        touchLetter("B");
        assertEquals("Bname 1", nameAtTop());

        // Filtered to the twelve "<letter>name 1" rows, H lies near the list's end and cannot
        // reach the top, so it is only checked as fully visible.
        search("name 1");
        touchLetter("H");
        assertTrue(visibleNames().toString(), visibleNames().contains("Hname 1"));
        touchLetter("B");
        assertEquals("Bname 1", nameAtTop());

        search("");
        // With only B, K and L starred, nine rows remain; L is last, so it too is only checked as
        // visible.
        menuClick(R.id.favedContactsMenu);
        advance(200);
        touchLetter("L");
        assertTrue(visibleNames().toString(), visibleNames().contains("Lname 1"));
        touchLetter("B");
        assertEquals("Bname 1", nameAtTop());
    }

    @Test
    public void favouritesFilterShowsStarredOnlyAndSurvivesARestart() throws Exception {
        put(contact("Anna", true));
        put(contact("Bob", false));
        startLoggedOn();
        assertEquals(Arrays.asList("A", "Anna", "B", "Bob"), rowTexts());

        menuClick(R.id.favedContactsMenu);
        advance(200);
        assertEquals(Arrays.asList("A", "Anna"), rowTexts());

        // Destroying the activity and setting the app up again shows the favourites filter is kept
        // across the restart.
        controller.pause().stop().destroy();
        setUpApp();
        startLoggedOn();
        assertEquals(Arrays.asList("A", "Anna"), rowTexts());

        menuClick(R.id.favedContactsMenu);
        advance(200);
        assertEquals(Arrays.asList("A", "Anna", "B", "Bob"), rowTexts());
    }

    @Test
    public void starTogglesFavouriteAndUploadsIt() throws Exception {
        Contact bob = put(contact("Bob"));
        startLoggedOn();
        ImageView star = row("Bob").findViewById(R.id.fav_customer);
        assertEquals(R.drawable.fav_star_grey_filled_24, drawableOf(star));

        tap(star);
        assertEquals(R.drawable.fav_star_accent_24, drawableOf(row("Bob").findViewById(R.id.fav_customer)));
        // The app uploads the starred contact to the same path put writes to.
        File jackson = new File(DropboxServiceStandIn.root(), "App_Bob/SysFiles/Bob.jackson");
        waitFor("the upload", () -> read(jackson).contactFaved);
        assertEquals(bob.uuid, read(jackson).uuid);
        settle();
        assertTrue(DataBase.getInstance().getClonedContactByUuid(bob.uuid).contactFaved);

        // a new process syncs the starred contact from Dropbox
        controller.pause().stop().destroy();
        setUpApp();
        // Deleting the local database file means the starred state can only come from the record
        // on Dropbox.
        new File(app.getFilesDir(), "Jackson/database.jackson").delete();
        startLoggedOn();
        assertTrue(DataBase.getInstance().getClonedContactByUuid(bob.uuid).contactFaved);
        assertEquals(R.drawable.fav_star_accent_24, drawableOf(row("Bob").findViewById(R.id.fav_customer)));

        tap(row("Bob").findViewById(R.id.fav_customer));
        // Unstarring uploads again, and the record's flag goes back to false.
        waitFor("the upload", () -> !read(jackson).contactFaved);
    }

    @Test
    public void offlineFavouriteRowShowsItsStarWithoutTheGreyOfAnotherRow() throws Exception {
        put(contact("Anna"));
        put(contact("Bob", true));
        startLoggedOn();
        // Going offline first means Anna's row is drawn in its offline state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // Searching Anna then Bob shows Bob in a row that has just shown Anna, so any colour
        // filter left from Anna's offline star would show on Bob's.
        search("Anna");
        search("Bob");
        assertNull(((ImageView) row("Bob").findViewById(R.id.fav_customer)).getColorFilter());
    }

    @Test
    public void deleteAfterConfirmRemovesTheContactFromListAndDropbox() throws Exception {
        put(contact("Anna"));
        put(contact("Bob"));
        startLoggedOn();
        tap(row("Bob").findViewById(R.id.parentLayout));
        tap(row("Bob").findViewById(R.id.deleteCustomerContact));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(dialog).getTitle().toString());
        assertEquals("Delete contact?", shadowOf(dialog).getMessage().toString());
        // The delete happens only after the dialog's positive button, with the title and message
        // checked above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(500);

        assertFalse(new File(DropboxServiceStandIn.root(), "App_Bob").exists());
        assertEquals(Arrays.asList("A", "Anna"), rowTexts());
        // A fresh sync does not bring Bob back, so the delete reached Dropbox and not only the
        // screen.
        menuClick(R.id.refreshData);
        advance(500);
        assertEquals(Arrays.asList("A", "Anna"), rowTexts());
        assertEquals(1, DataBase.getInstance().getClonedApplicationContacts().size());
    }

    @Test
    public void deleteRemovesAContactWithoutAPhotoFromTheStore() throws Exception {
        put(contact("Anna"));
        Contact bob = contact("Bob");
        // Bob's folder gets his record but no photo, unlike every contact made by put.
        File sys = new File(DropboxServiceStandIn.root(), "App_Bob/SysFiles");
        sys.mkdirs();
        new ObjectMapper().writeValue(new File(sys, "Bob.jackson"), bob);
        startLoggedOn();
        assertNotNull(DataBase.getInstance().getClonedContactByUuid(bob.uuid));
        // the list loaded again after the delete is held back at Anna's record
        gate = new Gate("Anna.jackson");
        tap(row("Bob").findViewById(R.id.parentLayout));
        tap(row("Bob").findViewById(R.id.deleteCustomerContact));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Bob's folder deleted", () -> !new File(DropboxServiceStandIn.root(), "App_Bob").exists());
        advance(500);
        // Even without a photo, and with the reload held at Anna's record, Bob is gone from the
        // database.
        assertNull(DataBase.getInstance().getClonedContactByUuid(bob.uuid));
    }

    @Test
    public void dropboxIconOpensTheContactsFolderWithoutSysFiles() throws Exception {
        put(contact("Anna"));
        put(contact("Bob"));
        // A subfolder and a plain file sit next to the SysFiles folder that put creates.
        File folder = new File(DropboxServiceStandIn.root(), "App_Bob");
        new File(folder, "Audio").mkdirs();
        Files.write(new File(folder, "notes.txt").toPath(), "hi".getBytes());
        startLoggedOn();

        tap(row("Bob").findViewById(R.id.parentLayout));
        tap(row("Bob").findViewById(R.id.dropBoxFolders));
        advance(500);

        assertEquals("FragmentDropboxFiles", C.CURRENT_FRAGMENT);
        // The title has three leading spaces before the name.
        assertEquals("   Bob Files", activity.getSupportActionBar().getTitle().toString());
        RecyclerView files = view(R.id.dropboxRc);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getChildCount(); i++) {
            names.add(((TextView) files.getChildAt(i).findViewById(R.id.dropbox_file_name)).getText().toString());
        }
        // Only Audio and notes.txt are listed; SysFiles is left out.
        assertEquals(Arrays.asList("Audio", "notes.txt"), names);
    }

    @Test
    public void rowIconsCallTextMailBrowseAndNavigate() throws Exception {
        Contact bob = contact("Bob Brown");
        bob.phoneNumColl = new LinkedList<>(Arrays.asList("+44 (20) 555-1234", "12a34"));
        bob.numberTypesColl = new LinkedList<>(Arrays.asList(2, 1));
        bob.emailsColl = new LinkedList<>(Arrays.asList("bob@example.com"));
        bob.websitesColl = new LinkedList<>(Arrays.asList("bob.example.com"));
        bob.address = "1 Main Street";
        put(bob);
        startLoggedOn();
        // Clears any activities started during start-up, so each getNextStartedActivity below
        // returns the launch from the icon just tapped.
        shadowOf(activity).clearNextStartedActivities();
        tap(row("Bob Brown").findViewById(R.id.parentLayout));

        tap(row("Bob Brown").findViewById(R.id.dialMobile));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // "+44 (20) 555-1234" becomes "tel:0044205551234": the plus turns into 00, and spaces,
        // brackets and dashes are dropped.
        assertEquals("tel:0044205551234", call.getData().toString());

        tap(row("Bob Brown").findViewById(R.id.sendSms));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        // The text starts with the contact's first word: "Bob Brown" gives "Hi Bob".
        assertEquals("Hi Bob", sms.getStringExtra("sms_body"));

        tap(row("Bob Brown").findViewById(R.id.sendEmail));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:bob@example.com", mail.getData().toString());

        tap(row("Bob Brown").findViewById(R.id.browseUrl));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://bob.example.com", web.getData().toString());

        // Registers an activity that handles geo: VIEW intents, so the navigation intent has
        // somewhere to resolve.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        tap(row("Bob Brown").findViewById(R.id.navigateAddress));
        Intent nav = shadowOf(activity).getNextStartedActivity();
        // The address goes unchanged into the query of geo:0,0.
        assertEquals("geo:0,0?q=1 Main Street", nav.getData().toString());

        menuClick(R.id.dialerMenu);
        Intent dialer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());

        // a number that fails the check starts nothing
        ((Spinner) row("Bob Brown").findViewById(R.id.cutomer_phoneNumbers)).setSelection(1);
        tap(row("Bob Brown").findViewById(R.id.dialMobile));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editIconTappedAsTheConnectionDropsSaysSo() throws Exception {
        put(contact("Bob"));
        startLoggedOn();
        tap(row("Bob").findViewById(R.id.parentLayout));
        // performClick is used instead of tap, so no time passes before the connection drops
        // during the icon's animation.
        row("Bob").findViewById(R.id.editCustomerContact).performClick();
        // the connection drops while the icon animates
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // Lets the animation end; the edit action then finds no connection, shows the toast and
        // stays on the list.
        advance(1100);
        assertEquals("No access to Dropbox", ShadowToast.getTextOfLatestToast());
        assertEquals("FragmentCustomerList", C.CURRENT_FRAGMENT);
    }

    /*______________________________________ helpers ___________________________________________*/

    private Contact contact(String name) {
        // An unstarred contact with only a name; the other fields keep whatever Contact gives
        // them.
        return contact(name, false);
    }

    private Contact contact(String name, boolean faved) {
        Contact c = new Contact();
        c.name = name;
        c.contactFaved = faved;
        return c;
    }

    /** Puts the contact in Dropbox as the app uploads it: /App_<name>/SysFiles/<name>.jackson and <uuid>.jpg. */
    private Contact put(Contact c) throws IOException {
        // Contacts are keyed by name in the paths: the folder is App_<name>, and the record inside
        // is <name>.jackson.
        File sys = new File(DropboxServiceStandIn.root(), "App_" + c.name + "/SysFiles");
        sys.mkdirs();
        File photo = new File(sys, c.uuid + ".jpg");
        // Writes a small real 4×4 JPEG, so a downloaded photo has a length above zero, which the
        // photo tests check.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The image path points at the app's external Photos folder, the same place the stray file
        // in the photo download test is put.
        c.image = new File(Environment.getExternalStorageDirectory(), "Dropbox Customer App/Photos/" + c.uuid + ".jpg").getPath();
        c.setDropboxImageModificationDate(photo.lastModified() - 300);
        new ObjectMapper().writeValue(new File(sys, c.name + ".jackson"), c);
        return c;
    }

    /**
     * Turns IOException into AssertionError, so it can be called inside waitFor lambdas that
     * cannot throw checked exceptions.
     */
    private static Contact read(File jackson) {
        try {
            return new ObjectMapper().readValue(jackson, Contact.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app with its clock moving on, so that animations and delayed messages run. */
    private void advance(long ms) {
        // Steps the clock in 50 ms slices, and a remainder rounds up to a whole slice. For
        // example, advance(500) runs 10 slices, and advance(120) runs 3 slices, 150 ms in all.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        settle();
    }

    private void tap(View v) {
        // The 1100 ms after the click lets row animations and delayed handlers finish, as the edit
        // icon test relies on.
        v.performClick();
        advance(1100);
    }

    private Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    /** A menu item tapped as the toolbar does: its click listener, then the activity. */
    private void menuClick(int id) {
        // Refuses to click a hidden item, which a user could not tap.
        assertTrue(menu().findItem(id).isVisible());
        menu().performIdentifierAction(id, 0);
        settle();
    }

    private void search(String query) {
        SearchView searchView = (SearchView) menu().findItem(R.id.search).getActionView();
        // submit=false sets the text without submitting, so only the text-change listener fires.
        searchView.setQuery(query, false);
        advance(200);
    }

    private FragmentCustomerList list() {
        // Looks the list fragment up by its tag through the framework fragment manager.
        return (FragmentCustomerList) activity.getFragmentManager().findFragmentByTag("FragmentCustomerList");
    }

    private void touchLetter(String letter) {
        View column = view(R.id.AlphabetColumnLeft);
        TextView target = null;
        // If several views show the letter, the last one found is used. A letter that is not shown
        // leaves target null and fails below.
        for (TextView t : textViews(column)) if (t.getText().toString().equals(letter)) target = t;
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // A down and an up 50 ms apart at the centre of the letter form a tap sent through the
        // window's root view, as a real touch would be. The 1500 ms afterwards lets the scroll
        // finish.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        advance(1500);
    }

    /**
     * Collects TextViews depth-first, each parent before its children.
     */
    private static List<TextView> textViews(View v) {
        List<TextView> all = new ArrayList<>();
        if (v instanceof TextView) all.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(textViews(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    private RecyclerView listView() {
        return view(R.id.customerListView);
    }

    /** The names of the rows shown whole on the screen. */
    private List<String> visibleNames() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = listView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Only rows lying wholly inside the list's bounds count; partly cut-off rows are
            // skipped.
            if (child.getTop() >= 0 && child.getBottom() <= rv.getHeight()) names.add(text(child, R.id.customertName));
        }
        return names;
    }

    private String nameAtTop() {
        LinearLayoutManager manager = (LinearLayoutManager) listView().getLayoutManager();
        // Takes the first row that is completely visible.
        return text(manager.findViewByPosition(manager.findFirstCompletelyVisibleItemPosition()), R.id.customertName);
    }

    /** The names of the list's rows, on the screen or not. */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items, so rows that have not been laid out are included too.
        for (Contact c : list().adaptor.itemsList) names.add(c.name);
        return names;
    }

    /** Headers and names of the rows as they are shown, top to bottom. */
    private List<String> rowTexts() {
        // Advances first so pending layout passes run before the children are read.
        advance(100);
        List<String> texts = new ArrayList<>();
        RecyclerView rv = listView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            TextView header = child.findViewById(R.id.headerTextView);
            // A header is shown only on the first row of each letter, so that row adds two
            // entries.
            if (header.getVisibility() == View.VISIBLE) texts.add(header.getText().toString());
            texts.add(text(child, R.id.customertName));
        }
        return texts;
    }

    /** The row of the contact, scrolled onto the screen. */
    private View row(String name) {
        RecyclerView rv = listView();
        List<Contact> items = list().adaptor.itemsList;
        for (int i = 0; i < items.size(); i++) {
            // Takes the first contact with that exact name.
            if (items.get(i).name.equals(name)) {
                // Scrolls the row into view and lays it out, so findViewByPosition can return its
                // view.
                rv.scrollToPosition(i);
                advance(100);
                return rv.getLayoutManager().findViewByPosition(i);
            }
        }
        // The failure message includes what was on screen, to show why the row was missing.
        throw new AssertionError("no row " + name + " in " + rowTexts());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private TextView syncText() {
        return view(R.id.syncTextViewLeft);
    }

    private static int drawableOf(View image) {
        // Compares drawables by the resource id Robolectric records when a drawable is created
        // from a resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Holds back the Dropbox requests whose argument names the given path part until released. */
    private static class Gate implements Interceptor {
        private final String pathPart;
        private final CountDownLatch open = new CountDownLatch(1);

        Gate(String pathPart) {
            this.pathPart = pathPart;
            // Registers at once, at index 0 so it runs before other interceptors; creating a Gate
            // is enough to start holding requests.
            OkHttpRequestor.INSTANCE.getClient().interceptors().add(0, this);
        }

        void release() {
            // The latch counts from 1, so the first release opens the gate for every waiting and
            // later request; further calls change nothing.
            open.countDown();
        }

        void releaseLater(long ms) {
            // Uses a separate thread so the caller can keep working.
            new Thread(() -> {
                sleep(ms);
                release();
            }).start();
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Dropbox content requests such as uploads and downloads carry their JSON argument,
            // including the path, in this header. Calls that send their argument in the body pass
            // through untouched.
            String arg = chain.request().header("Dropbox-API-Arg");
            if (arg != null && arg.contains(pathPart)) {
                try {
                    // Waits at most 20 seconds, so a gate nobody opens fails the request instead
                    // of hanging the test.
                    if (!open.await(20, TimeUnit.SECONDS)) throw new IOException("gate never opened");
                } catch (InterruptedException e) {
                    // If the waiting thread is interrupted, for example when its task is
                    // cancelled, the request fails at once instead of waiting.
                    throw new InterruptedIOException("cancelled");
                }
            }
            return chain.proceed(chain.request());
        }
    }
}
