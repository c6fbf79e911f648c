package com.example.sense.ContactManagment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.sharing.AccessLevel;
import com.dropbox.core.v2.sharing.AddMember;
import com.dropbox.core.v2.sharing.MemberSelector;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import standin.dropbox.DropboxServiceStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 create, J22 edit, J27 import phone contacts, J28 edit a phone contact before import. */
public class ContactCreateEditImportTest extends AppTestBase {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** The phone's own files: pictures in its gallery. */
    @Rule
    public TemporaryFolder phoneFolder = new TemporaryFolder();

    /** The phone's address book, empty until a test fills it. */
    @Before
    public void setUpPhoneContacts() {
        // Clearing first keeps contacts added by an earlier test from carrying over. Registering
        // under ContactsContract.AUTHORITY makes the app's contacts queries reach this provider.
        PhoneContactsProvider.clear();
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void createContactWithNumbersMailsSitesAndPhoto() throws Exception {
        startLoggedOn();
        View screen = openCreateScreen();
        assertEquals("Creat Contact", activity.getSupportActionBar().getTitle().toString());

        type(screen, R.id.input_name, "Ann Lee");
        type(screen, R.id.input_address, "1 Main St");
        type(screen, R.id.input_remark, "Pays on time");
        // Numbers with their types: the first is deleted, a later one is cleared.
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 0, R.id.et_phoneNumber, "555-0001");
        // Spinner positions are the stored type codes. The asserts below show position 1 reads
        // Home, 3 reads Work and 8 reads Main, and the saved record holds 3 and 8 for the Work and
        // Main numbers.
        selectType(screen, 0, 2);
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 1, R.id.et_phoneNumber, "555-0002");
        selectType(screen, 1, 3);
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 2, R.id.et_phoneNumber, "555-0003");
        selectType(screen, 2, 1);
        // Deleting row 0 shifts the rest up: 555-0002 and 555-0003 become rows 0 and 1, so the row
        // added next is filled at index 2.
        deleteRow(screen, R.id.phoneNumbersFragmentContainer, 0, R.id.deletePhoneNumebr);
        assertEquals(Arrays.asList("555-0002 Work", "555-0003 Home"), phoneRows(screen));
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 2, R.id.et_phoneNumber, "555-0004");
        selectType(screen, 2, 8);
        // Blanking 555-0003 makes it the row that the next add discards. Before the add the rows
        // are [555-0002 Work, blank Home, 555-0004 Main]; after it they are [Work, Main, new
        // blank].
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 1, R.id.et_phoneNumber, "");
        // Adding a row drops the blank one first; the last, new row stays blank.
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        // The new row has an empty number, so it reads as a leading space followed by its default
        // label, Custom.
        assertEquals(Arrays.asList("555-0002 Work", "555-0004 Main", " Custom"), phoneRows(screen));
        // Two e-mails, the first deleted; one site.
        fillRow(screen, R.id.emailsFragmentContainer, 0, R.id.et_ContactEmailsItem, "old@lee.example");
        addRow(screen, R.id.emailsFragmentContainer, R.id.addEmail);
        fillRow(screen, R.id.emailsFragmentContainer, 1, R.id.et_ContactEmailsItem, "ann@lee.example");
        deleteRow(screen, R.id.emailsFragmentContainer, 0, R.id.deleteEmail);
        fillRow(screen, R.id.urlsFragmentContainer, 0, R.id.et_ContactUrlsItem, "lee.example");

        File photo = galleryPicture("ann.jpg");
        pickPhoto(screen, photo);

        // After settle() the row is already in the list, but the upload toast may come later, so
        // the toast is waited for rather than asserted at once.
        clickMenu(R.id.acceptChanges);
        assertNotNull(row("Ann Lee"));
        waitFor("the upload toast", () -> "Added 1 contacts".equals(ShadowToast.getTextOfLatestToast()));

        // Ann is the only contact, so index 0 is hers. Her uuid names the photo file, while the
        // record file is named after her name.
        String uuid = DataBase.getInstance().getClonedApplicationContacts().get(0).uuid;
        JsonNode saved = JSON.readTree(dropbox("App_Ann Lee/SysFiles/Ann Lee.jackson"));
        assertEquals("Ann Lee", saved.get("name").asText());
        assertEquals("1 Main St", saved.get("address").asText());
        assertEquals("Pays on time", saved.get("remarks").asText());
        // The deleted 555-0001 and the blanked 555-0003 are gone. numberTypesColl pairs with
        // phoneNumColl index by index: 3 for Work, 8 for Main.
        assertEquals("[\"555-0002\",\"555-0004\"]", saved.get("phoneNumColl").toString());
        assertEquals("[3,8]", saved.get("numberTypesColl").toString());
        assertEquals("[\"ann@lee.example\"]", saved.get("emailsColl").toString());
        assertEquals("[\"lee.example\"]", saved.get("websitesColl").toString());
        assertEquals(uuid, saved.get("uuid").asText());
        // The uploaded photo must match the gallery file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(dropbox("App_Ann Lee/SysFiles/" + uuid + ".jpg").toPath()));

        // The sync that follows marks it uploaded: its row's icons are no longer greyed.
        waitFor("the synced row", () -> row("Ann Lee") != null && row("Ann Lee").findViewById(R.id.editCustomerContact).isEnabled());
        // The flag is read only after the edit icon is enabled, which is the row's sign that the
        // sync has run.
        assertTrue(DataBase.getInstance().getClonedApplicationContacts().get(0).uploadedOnDropBox);
    }

    /**
     * Both numbers are blanked before the add. The list still ends with two blank rows: one
     * reading Mobile and the appended one with its own default, Custom, rather than a type taken
     * from a cleared row.
     */
    @Test
    public void clearingEveryNumberThenAddingGivesTheNewRowItsOwnType() {
        startLoggedOn();
        View screen = openCreateScreen();
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 0, R.id.et_phoneNumber, "555-0001");
        selectType(screen, 0, 2);
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 1, R.id.et_phoneNumber, "555-0002");
        selectType(screen, 1, 3);
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 0, R.id.et_phoneNumber, "");
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 1, R.id.et_phoneNumber, "");
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        assertEquals(Arrays.asList(" Mobile", " Custom"), phoneRows(screen));
    }

    @Test
    public void createRefusesAnEmptyNameAndANameThatExists() throws Exception {
        startLoggedOn();
        View screen = openCreateScreen();
        // With an empty name the accept action sets an error on the name field, stays on the
        // create screen and stores nothing.
        clickMenu(R.id.acceptChanges);
        assertEquals("Give name", ((EditText) screen.findViewById(R.id.input_name)).getError().toString());
        assertEquals("FragmentCreateContact", C.CURRENT_FRAGMENT);
        assertTrue(DataBase.getInstance().getClonedApplicationContacts().isEmpty());

        type(screen, R.id.input_name, "Ann Lee");
        clickMenu(R.id.acceptChanges);
        waitFor("the upload toast", () -> "Added 1 contacts".equals(ShadowToast.getTextOfLatestToast()));

        // A second contact with the same name is refused with a toast, the screen stays open, and
        // the count stays at 1.
        screen = openCreateScreen();
        type(screen, R.id.input_name, "Ann Lee");
        clickMenu(R.id.acceptChanges);
        assertEquals("Name already exists in App ContactDb list", ShadowToast.getTextOfLatestToast());
        assertEquals("FragmentCreateContact", C.CURRENT_FRAGMENT);
        assertEquals(1, DataBase.getInstance().getClonedApplicationContacts().size());
    }

    @Test
    public void editContactRenamesItsFolderAndUploadsTheNewPhoto() throws Exception {
        String uuid = seedContact("Bob Stone", "1 Low St", "555-0100");
        startLoggedOn();
        waitForSyncedRow("Bob Stone");

        View screen = openEditScreen("Bob Stone");
        assertEquals("Edit Bob Stone", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1 Low St", ((EditText) screen.findViewById(R.id.input_address)).getText().toString());
        assertEquals("555-0100", ((EditText) rows(screen, R.id.phoneNumbersFragmentContainer).get(0)
                .findViewById(R.id.et_phoneNumber)).getText().toString());
        // The folder is not shared here, so the name stays editable. aSharedContactKeepsItsName
        // tests the opposite case.
        assertTrue(screen.findViewById(R.id.input_name).isEnabled());

        type(screen, R.id.input_name, "Bob Stoner");
        type(screen, R.id.input_address, "2 High St");
        File photo = galleryPicture("bob.jpg");
        pickPhoto(screen, photo);
        clickMenu(R.id.acceptChanges);

        assertNotNull(row("Bob Stoner"));
        // The local copy already holds the new address right after accept, before the upload
        // finishes.
        assertEquals("2 High St", DataBase.getInstance().getClonedContactByUuid(uuid).address);
        // The upload is awaited through the photo file in the renamed folder. After it the old
        // folder must be gone, not copied.
        waitFor("the renamed folder", () -> new File(DropboxServiceStandIn.root(), "App_Bob Stoner/SysFiles/" + uuid + ".jpg").isFile());
        assertFalse(new File(DropboxServiceStandIn.root(), "App_Bob Stone").exists());
        // Only the renamed record and the uuid-named photo may remain, so no "Bob Stone.jackson"
        // may linger in the moved folder.
        assertEquals(sorted(new String[]{"Bob Stoner.jackson", uuid + ".jpg"}), sorted(new File(DropboxServiceStandIn.root(), "App_Bob Stoner/SysFiles").list()));
        JsonNode saved = JSON.readTree(dropbox("App_Bob Stoner/SysFiles/Bob Stoner.jackson"));
        assertEquals("Bob Stoner", saved.get("name").asText());
        assertEquals("2 High St", saved.get("address").asText());
        assertEquals("[\"555-0100\"]", saved.get("phoneNumColl").toString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(dropbox("App_Bob Stoner/SysFiles/" + uuid + ".jpg").toPath()));
        waitForSyncedRow("Bob Stoner");
    }

    @Test
    public void anEditedContactIsStoredAsNotUploadedUntilTheSync() throws Exception {
        String uuid = seedContact("Bob Stone", "1 Low St", "555-0100");
        startLoggedOn();
        waitForSyncedRow("Bob Stone");
        View screen = openEditScreen("Bob Stone");
        type(screen, R.id.input_address, "2 High St");
        // Unlike clickMenu, no settle() follows, so the stored contact is read before started
        // services or UI messages run. It must already be marked not uploaded at that point.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.acceptChanges, 0);
        assertFalse(DataBase.getInstance().getClonedContactByUuid(uuid).uploadedOnDropBox);
        waitFor("the sync", () -> DataBase.getInstance().getClonedContactByUuid(uuid).uploadedOnDropBox);
        assertEquals("2 High St", DataBase.getInstance().getClonedContactByUuid(uuid).address);
    }

    @Test
    public void aSharedContactKeepsItsName() throws Exception {
        seedContact("Carl Moss", "", "555-0200");
        // The property is set before the app starts and cleared in the finally block, so it cannot
        // leak into later tests in the same JVM.
        System.setProperty("dropbox.standin.knownEmails", "dana@partner.example");
        try {
            startLoggedOn();
            DbxClientV2 client = DropboxClientFactory.getClient();
            // The test shares the folder and adds the member through the app's own Dropbox client,
            // before the row's details are opened.
            String id = client.sharing().shareFolder("/App_Carl Moss").getCompleteValue().getSharedFolderId();
            client.sharing().addFolderMember(id, Collections.singletonList(
                    new AddMember(MemberSelector.email("dana@partner.example"), AccessLevel.EDITOR)));
            // Opening the row's details reads its folder's members.
            waitForSyncedRow("Carl Moss");
            expand("Carl Moss");
            // The member count reaches the stored contact only after the details are opened, so
            // the wait follows expand().
            waitFor("the sharing info", () -> DataBase.getInstance().getClonedApplicationContacts().get(0).sharedMembers == 1);

            expand("Carl Moss").findViewById(R.id.editCustomerContact).performClick();
            waitFor("the shared-folder message", () -> text(activity).contains("Observe: Can't change name of a shared folder"));
            // For a shared folder the edit screen opens with the name field disabled and shows the
            // message awaited above.
            assertFalse(fragmentView("FragmentCreateContact").findViewById(R.id.input_name).isEnabled());
        } finally {
            System.clearProperty("dropbox.standin.knownEmails");
        }
    }

    @Test
    public void importPhoneContactsWithTheirDetailsAndPhoto() throws Exception {
        // Only the bytes are used; the file is just a convenient way to make a valid JPEG.
        byte[] evePhoto = Files.readAllBytes(galleryPicture("eve.jpg").toPath());
        PhoneContactsProvider.add("Eve Park", evePhoto)
                .phone("555-0301", Phone.TYPE_MOBILE).phone("555-0302", Phone.TYPE_WORK)
                .phone("555-0303", Phone.TYPE_CALLBACK)
                .email("eve@park.example").website("park.example")
                .address("3 Oak Rd").note("Met at the fair");
        PhoneContactsProvider.add("Finn Gray", null).phone("555-0401", Phone.TYPE_HOME);
        // Gus is never ticked, so he shows how an unticked phone contact is left out of the
        // import.
        PhoneContactsProvider.add("Gus Hale", null).phone("555-0501", Phone.TYPE_ASSISTANT);
        startLoggedOn();
        openPhoneContacts();
        assertEquals("Mobile Contacts", activity.getTitle().toString());
        assertNotNull(row("Eve Park"));
        assertNotNull(row("Finn Gray"));
        assertNotNull(row("Gus Hale"));

        // The details show each number with its type; a type the app has no label for is "Other".
        View eve = expand("Eve Park");
        assertEquals("Mobile", ((TextView) eve.findViewById(R.id.cust_numberTypes)).getText().toString());
        ((Spinner) eve.findViewById(R.id.cutomer_phoneNumbers)).setSelection(2);
        settle();
        // The row is looked up again after settle() rather than reusing eve, so the check reads
        // whatever view now shows Eve Park.
        assertEquals("555-0303", ((Spinner) row("Eve Park").findViewById(R.id.cutomer_phoneNumbers)).getSelectedItem());
        assertEquals("Other", ((TextView) row("Eve Park").findViewById(R.id.cust_numberTypes)).getText().toString());
        assertTrue(text(activity).contains("3 Oak Rd"));
        assertTrue(text(activity).contains("Met at the fair"));

        tick("Eve Park");
        tick("Finn Gray");
        clickMenu(R.id.importContacts);

        assertEquals("FragmentCustomerList", C.CURRENT_FRAGMENT);
        assertNotNull(row("Eve Park"));
        assertNotNull(row("Finn Gray"));
        // Only the ticked contacts move into the app's list. Gus stays out of the list and out of
        // Dropbox.
        assertNull(row("Gus Hale"));
        waitFor("the upload toast", () -> "Added 2 contacts".equals(ShadowToast.getTextOfLatestToast()));
        JsonNode saved = JSON.readTree(dropbox("App_Eve Park/SysFiles/Eve Park.jackson"));
        assertEquals("[\"555-0301\",\"555-0302\",\"555-0303\"]", saved.get("phoneNumColl").toString());
        // Mobile and Work keep 2 and 3. The callback number is stored as 7, the code shown as
        // Other.
        assertEquals("[2,3,7]", saved.get("numberTypesColl").toString());
        assertEquals("[\"eve@park.example\"]", saved.get("emailsColl").toString());
        assertEquals("[\"park.example\"]", saved.get("websitesColl").toString());
        assertEquals("3 Oak Rd", saved.get("address").asText());
        assertEquals("Met at the fair", saved.get("remarks").asText());
        // For the phone's photo only a non-empty file is required, not equal bytes.
        assertTrue(dropbox("App_Eve Park/SysFiles/" + saved.get("uuid").asText() + ".jpg").length() > 0);
        assertEquals("[\"555-0401\"]", JSON.readTree(dropbox("App_Finn Gray/SysFiles/Finn Gray.jackson")).get("phoneNumColl").toString());
        // Finn has no photo, so his SysFiles folder holds just the record.
        assertEquals(1, new File(DropboxServiceStandIn.root(), "App_Finn Gray/SysFiles").list().length);
        assertFalse(new File(DropboxServiceStandIn.root(), "App_Gus Hale").exists());
        waitForSyncedRow("Eve Park");
        waitForSyncedRow("Finn Gray");
    }

    @Test
    public void searchingPhoneContactsShowsEachOnceWithItsOwnNote() throws Exception {
        PhoneContactsProvider.add("Eve Park", null).phone("555-0301", Phone.TYPE_MOBILE).note("Met at the fair");
        PhoneContactsProvider.add("Finn Gray", null).phone("555-0401", Phone.TYPE_HOME);
        startLoggedOn();
        openPhoneContacts();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("Finn", false);
        // Filtering runs on a worker thread and publishes later, so time is advanced before the
        // rows are counted.
        advance(200);
        List<View> shown = rows(activity.findViewById(R.id.mainFragmentContainer), 0);
        assertEquals(1, shown.size());
        // Finn has no note, so his row's remark must be empty and must not show Eve's "Met at the
        // fair".
        assertEquals("", ((TextView) shown.get(0).findViewById(R.id.remarkText)).getText().toString());
    }

    @Test
    public void touchingALetterOnPhoneContactsKeepsTheTickedOnes() throws Exception {
        PhoneContactsProvider.add("Eve Park", null).phone("555-0301", Phone.TYPE_MOBILE);
        PhoneContactsProvider.add("Finn Gray", null).phone("555-0401", Phone.TYPE_HOME);
        startLoggedOn();
        openPhoneContacts();
        tick("Finn Gray");
        // The index touch happens between the tick and the import, so the import proves the tick
        // survived it.
        touchLetter("F");
        clickMenu(R.id.importContacts);
        waitFor("the upload toast", () -> "Added 1 contacts".equals(ShadowToast.getTextOfLatestToast()));
        // Called for its assertion only: it fails unless Finn's record was uploaded.
        dropbox("App_Finn Gray/SysFiles/Finn Gray.jackson");
    }

    @Test
    public void importRefusesNothingTickedAndANameThatExists() throws Exception {
        seedContact("Eve Park", "", "555-0301");
        PhoneContactsProvider.add("Eve Park", null).phone("555-0301", Phone.TYPE_MOBILE);
        PhoneContactsProvider.add("Finn Gray", null).phone("555-0401", Phone.TYPE_HOME);
        startLoggedOn();
        waitForSyncedRow("Eve Park");
        openPhoneContacts();

        // Nothing is ticked yet, so the import is refused with a toast and the phone list stays
        // open.
        clickMenu(R.id.importContacts);
        assertEquals("Select one or more contacts", ShadowToast.getTextOfLatestToast());
        assertEquals("FragmentMobileContacts", C.CURRENT_FRAGMENT);

        // performClick is used instead of tick(), because tick() would assert a checked box, and
        // this box must end unchecked.
        row("Eve Park").findViewById(R.id.selectCustomer).performClick();
        settle();
        assertEquals("Contact already exists in the contact list\nChange the name", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row("Eve Park").findViewById(R.id.selectCustomer)).isChecked());
        // The refused tick left nothing selected, so the import again stays on the phone list and
        // the app still has only the seeded contact.
        clickMenu(R.id.importContacts);
        assertEquals("FragmentMobileContacts", C.CURRENT_FRAGMENT);
        assertEquals(1, DataBase.getInstance().getClonedApplicationContacts().size());
    }

    @Test
    public void importReportsEveryContactThatFailedToUpload() throws Exception {
        // Files where Eve's and Finn's folders would go: their records can't be uploaded.
        Files.write(new File(DropboxServiceStandIn.root(), "App_Eve Park").toPath(), new byte[]{1});
        Files.write(new File(DropboxServiceStandIn.root(), "App_Finn Gray").toPath(), new byte[]{1});
        PhoneContactsProvider.add("Eve Park", null).phone("555-0301", Phone.TYPE_MOBILE);
        PhoneContactsProvider.add("Finn Gray", null).phone("555-0401", Phone.TYPE_HOME);
        PhoneContactsProvider.add("Gus Hale", null).phone("555-0501", Phone.TYPE_WORK);
        startLoggedOn();
        openPhoneContacts();
        tick("Eve Park");
        tick("Finn Gray");
        tick("Gus Hale");
        clickMenu(R.id.importContacts);

        // The report dialog comes only after every upload has been tried, so it is waited for.
        waitFor("the upload report", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not all contacts uploaded", shadowOf(report).getTitle().toString());
        String message = shadowOf(report).getMessage().toString();
        // Eve and Finn fail because files block their folders. Gus still uploads, as the last line
        // checks.
        assertTrue(message, message.startsWith("2 out of 3 failed to upload : \n"));
        assertTrue(message, message.contains("Eve Park") && message.contains("Finn Gray"));
        dropbox("App_Gus Hale/SysFiles/Gus Hale.jackson");
    }

    @Test
    public void editAPhoneContactBeforeImportingIt() throws Exception {
        PhoneContactsProvider.add("Eve Park", null).phone("555-0301", Phone.TYPE_MOBILE).phone("555-0302", Phone.TYPE_WORK);
        PhoneContactsProvider.add("Finn Gray", null).phone("555-0401", Phone.TYPE_HOME);
        startLoggedOn();
        openPhoneContacts();

        View screen = openEditScreen("Eve Park");
        assertEquals("Edit Eve Park", activity.getSupportActionBar().getTitle().toString());
        type(screen, R.id.input_name, "Eve Parker");
        deleteRow(screen, R.id.phoneNumbersFragmentContainer, 0, R.id.deletePhoneNumebr);
        clickMenu(R.id.acceptChanges);

        // Accepting the edit of a phone contact returns to the phone list, not the app list.
        assertEquals("FragmentMobileContacts", C.CURRENT_FRAGMENT);
        assertNull(row("Eve Park"));
        View edited = row("Eve Parker");
        // The edited row comes back expanded. Its spinner shows the remaining Work number, since
        // the Mobile row was deleted.
        assertEquals(View.VISIBLE, edited.findViewById(R.id.customerChildLayout).getVisibility());
        assertEquals("555-0302", ((Spinner) edited.findViewById(R.id.cutomer_phoneNumbers)).getSelectedItem());
        assertEquals("Work", ((TextView) edited.findViewById(R.id.cust_numberTypes)).getText().toString());
        assertNotNull(row("Finn Gray"));
        assertTrue(DataBase.getInstance().getClonedApplicationContacts().isEmpty());
        assertEquals(Collections.singletonList(DropboxServiceStandIn.STATE_FILE), sorted(DropboxServiceStandIn.root().list()));

        tick("Eve Parker");
        clickMenu(R.id.importContacts);
        waitFor("the upload toast", () -> "Added 1 contacts".equals(ShadowToast.getTextOfLatestToast()));
        JsonNode saved = JSON.readTree(dropbox("App_Eve Parker/SysFiles/Eve Parker.jackson"));
        assertEquals("[\"555-0302\"]", saved.get("phoneNumColl").toString());
        // Only the Work number survives, so the record holds the single code 3.
        assertEquals("[3]", saved.get("numberTypesColl").toString());
    }

    // ---------------------------------------------------------------------------------------------

    private void openPhoneContacts() {
        // The import button sits in the same floating menu as the add button.
        openFabMenu();
        click(R.id.fabImportContacts);
        assertEquals("FragmentMobileContacts", C.CURRENT_FRAGMENT);
    }

    /** Taps a row to show its details, if they are not shown yet; returns the row. */
    private View expand(String name) {
        // Clicking only when the details are hidden keeps a repeated call from tapping an already
        // expanded row. advance(500) lets the expansion play out.
        if (row(name).findViewById(R.id.customerChildLayout).getVisibility() != View.VISIBLE) {
            row(name).findViewById(R.id.parentLayout).performClick();
            advance(500);
        }
        assertEquals(View.VISIBLE, row(name).findViewById(R.id.customerChildLayout).getVisibility());
        return row(name);
    }

    /** Touches the letter in the phone list's index column, as a finger does. */
    private void touchLetter(String letter) {
        // Column views have no ids per letter, so the letter is found by its text.
        View target = letterView(fragmentView("FragmentMobileContacts").findViewById(R.id.AlphabetColumnLeft), letter);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // The touch lands at the view's centre; for a 40×20 view at (0, 300) that is x=20, y=310.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // ACTION_UP follows ACTION_DOWN by 50 ms at the same point, a plain tap. advance(1500)
        // then lets any scroll or animation finish.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        advance(1500);
    }

    /**
     * Depth-first search: the view itself is checked before its children, the first TextView with
     * exactly this text wins, and null means no match.
     */
    private static View letterView(View v, String letter) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(letter)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = letterView(((ViewGroup) v).getChildAt(i), letter);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Fails with the contact's name if the box did not end up checked.
     */
    private void tick(String name) {
        row(name).findViewById(R.id.selectCustomer).performClick();
        settle();
        assertTrue(name, ((CheckBox) row(name).findViewById(R.id.selectCustomer)).isChecked());
    }

    /** A contact made earlier (on this or another phone): its folder and record in Dropbox. */
    private String seedContact(String name, String address, String number) throws Exception {
        Contact contact = new Contact();
        contact.name = name;
        contact.address = address;
        contact.phoneNumColl.add(number);
        contact.numberTypesColl.add(2);
        File file = new File(DropboxServiceStandIn.root(), "App_" + name + "/SysFiles/" + name + ".jackson");
        file.getParentFile().mkdirs();
        JSON.writeValue(file, contact);
        return contact.uuid;
    }

    /**
     * An enabled edit icon marks a row whose contact has been synced.
     */
    private View waitForSyncedRow(String name) {
        waitFor("the synced row of " + name, () -> row(name) != null && row(name).findViewById(R.id.editCustomerContact).isEnabled());
        return row(name);
    }

    /** Taps the edit icon of the contact's row (it plays a short animation first). */
    private View openEditScreen(String name) {
        // advance(1000) lets the edit icon's animation finish before the create screen is checked.
        expand(name).findViewById(R.id.editCustomerContact).performClick();
        advance(1000);
        assertEquals("FragmentCreateContact", C.CURRENT_FRAGMENT);
        return fragmentView("FragmentCreateContact");
    }

    /**
     * File.list() returns names in no set order, so both sides are sorted before comparing.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private View openCreateScreen() {
        openFabMenu();
        click(R.id.fabAddContact);
        return fragmentView("FragmentCreateContact");
    }

    /** The contact list's floating menu, shown while logged on to Dropbox. */
    private void openFabMenu() {
        // The assert fails early if the menu is hidden. open(false) opens it without animation.
        FloatingActionMenu menu = view(R.id.menu_yellow_customerlist);
        assertFalse(menu.isMenuHidden());
        menu.open(false);
        settle();
    }

    /**
     * Fragment tags are the same strings the app stores in C.CURRENT_FRAGMENT.
     */
    private View fragmentView(String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    /**
     * Asserting visibility first keeps the test from invoking an item a user could not see on this
     * screen.
     */
    private void clickMenu(int id) {
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        settle();
    }

    /**
     * No settle() follows, unlike the row helpers.
     */
    private void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * settle() after each row edit lets the screen react before the next row is looked up by
     * index.
     */
    private void fillRow(View screen, int container, int row, int field, String text) {
        ((EditText) rows(screen, container).get(row).findViewById(field)).setText(text);
        settle();
    }

    /**
     * The add icon is taken from row 0; new rows are appended at the end.
     */
    private void addRow(View screen, int container, int addIcon) {
        rows(screen, container).get(0).findViewById(addIcon).performClick();
        settle();
    }

    private void deleteRow(View screen, int container, int row, int deleteIcon) {
        rows(screen, container).get(row).findViewById(deleteIcon).performClick();
        settle();
    }

    /** Each phone row as "number type". */
    private static List<String> phoneRows(View screen) {
        // A blank number yields a leading space, for example " Custom".
        List<String> shown = new ArrayList<>();
        for (View row : rows(screen, R.id.phoneNumbersFragmentContainer)) {
            shown.add(((EditText) row.findViewById(R.id.et_phoneNumber)).getText() + " "
                    + ((Spinner) row.findViewById(R.id.spinner_phoneTypes)).getSelectedItem());
        }
        return shown;
    }

    /**
     * type is a spinner position, which equals the stored type code.
     */
    private void selectType(View screen, int row, int type) {
        ((Spinner) rows(screen, R.id.phoneNumbersFragmentContainer).get(row).findViewById(R.id.spinner_phoneTypes)).setSelection(type);
        settle();
    }

    /** Taps the photo, and the gallery hands back the picture the user picked. */
    private void pickPhoto(View screen, File picture) {
        // The photo tap must start a chooser. Its result is answered with RESULT_OK and a file
        // Uri, as a gallery would.
        screen.findViewById(R.id.picture).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
    }

    /** Lets time pass on the UI thread (animations, delayed messages). */
    private void advance(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs the messages that fall due,
        // then settle() lets the effects finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** The row of the contact list (or phone list) that shows this name, or null. */
    private View row(String name) {
        // Names are compared exactly. Only rows currently laid out are searched, so a contact
        // scrolled off screen gives null.
        for (View row : rows(activity.findViewById(R.id.mainFragmentContainer), 0)) {
            TextView shown = row.findViewById(R.id.customertName);
            if (shown != null && name.equals(shown.getText().toString())) return row;
        }
        return null;
    }

    /** The rows shown by the RecyclerView inside container (or inside screen when container is 0). */
    private static List<View> rows(View screen, int container) {
        // A container of 0 means screen itself is searched.
        View parent = container == 0 ? screen : screen.findViewById(container);
        RecyclerView rv = find(parent, RecyclerView.class);
        List<View> out = new ArrayList<>();
        if (rv == null) return out;
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /**
     * Invisible subtrees are skipped, so a RecyclerView inside a hidden view is never returned.
     * The first match in depth-first order wins.
     */
    private static <T> T find(View v, Class<T> type) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * The 8×8 image has one pixel coloured from the name's hash. OR-ing 0xff000000 makes that
     * pixel opaque, so pictures with different names usually differ in bytes.
     */
    private File galleryPicture(String name) throws Exception {
        File file = new File(phoneFolder.getRoot(), name);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, name.hashCode() | 0xff000000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * The assert makes the call a check on its own, so callers that ignore the result still fail
     * when the upload is missing.
     */
    private static File dropbox(String path) {
        File file = new File(DropboxServiceStandIn.root(), path);
        assertTrue("Dropbox has /" + path, file.isFile());
        return file;
    }
}
