package com.example.sense.ContactManagment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.sharing.AccessLevel;
import com.dropbox.core.v2.sharing.AddMember;
import com.dropbox.core.v2.sharing.MemberSelector;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

    @Test
    public void createContactWithNumbersMailsSitesAndPhoto() throws Exception {
        startLoggedOn();
        View screen = openCreateScreen();
        assertEquals("Creat Contact", activity.getSupportActionBar().getTitle().toString());

        type(screen, R.id.input_name, "Ann Lee");
        type(screen, R.id.input_address, "1 Main St");
        type(screen, R.id.input_remark, "Pays on time");
        // Three numbers with their types, then the first is deleted.
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 0, R.id.et_phoneNumber, "555-0001");
        selectType(screen, 0, 2);
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 1, R.id.et_phoneNumber, "555-0002");
        selectType(screen, 1, 3);
        addRow(screen, R.id.phoneNumbersFragmentContainer, R.id.addPhoneNumebr);
        fillRow(screen, R.id.phoneNumbersFragmentContainer, 2, R.id.et_phoneNumber, "555-0003");
        selectType(screen, 2, 1);
        deleteRow(screen, R.id.phoneNumbersFragmentContainer, 0, R.id.deletePhoneNumebr);
        assertEquals(2, rows(screen, R.id.phoneNumbersFragmentContainer).size());
        assertEquals("Work", ((Spinner) rows(screen, R.id.phoneNumbersFragmentContainer).get(0)
                .findViewById(R.id.spinner_phoneTypes)).getSelectedItem());
        // Two e-mails, the first deleted; one site.
        fillRow(screen, R.id.emailsFragmentContainer, 0, R.id.et_ContactEmailsItem, "old@lee.example");
        addRow(screen, R.id.emailsFragmentContainer, R.id.addEmail);
        fillRow(screen, R.id.emailsFragmentContainer, 1, R.id.et_ContactEmailsItem, "ann@lee.example");
        deleteRow(screen, R.id.emailsFragmentContainer, 0, R.id.deleteEmail);
        fillRow(screen, R.id.urlsFragmentContainer, 0, R.id.et_ContactUrlsItem, "lee.example");

        File photo = galleryPicture("ann.jpg");
        pickPhoto(screen, photo);

        clickMenu(R.id.acceptChanges);
        assertNotNull(row("Ann Lee"));
        waitFor("the upload toast", () -> "Added 1 contacts".equals(ShadowToast.getTextOfLatestToast()));

        String uuid = DataBase.getInstance().getClonedApplicationContacts().get(0).uuid;
        JsonNode saved = JSON.readTree(dropbox("App_Ann Lee/SysFiles/Ann Lee.jackson"));
        assertEquals("Ann Lee", saved.get("name").asText());
        assertEquals("1 Main St", saved.get("address").asText());
        assertEquals("Pays on time", saved.get("remarks").asText());
        assertEquals("[\"555-0002\",\"555-0003\"]", saved.get("phoneNumColl").toString());
        assertEquals("[3,1]", saved.get("numberTypesColl").toString());
        assertEquals("[\"ann@lee.example\"]", saved.get("emailsColl").toString());
        assertEquals("[\"lee.example\"]", saved.get("websitesColl").toString());
        assertEquals(uuid, saved.get("uuid").asText());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(dropbox("App_Ann Lee/SysFiles/" + uuid + ".jpg").toPath()));

        // The sync that follows marks it uploaded: its row's icons are no longer greyed.
        waitFor("the synced row", () -> row("Ann Lee") != null && row("Ann Lee").findViewById(R.id.editCustomerContact).isEnabled());
        assertTrue(DataBase.getInstance().getClonedApplicationContacts().get(0).uploadedOnDropBox);
    }

    @Test
    public void createRefusesAnEmptyNameAndANameThatExists() throws Exception {
        startLoggedOn();
        View screen = openCreateScreen();
        clickMenu(R.id.acceptChanges);
        assertEquals("Give name", ((EditText) screen.findViewById(R.id.input_name)).getError().toString());
        assertEquals("FragmentCreateContact", C.CURRENT_FRAGMENT);
        assertTrue(DataBase.getInstance().getClonedApplicationContacts().isEmpty());

        type(screen, R.id.input_name, "Ann Lee");
        clickMenu(R.id.acceptChanges);
        waitFor("the upload toast", () -> "Added 1 contacts".equals(ShadowToast.getTextOfLatestToast()));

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
        assertTrue(screen.findViewById(R.id.input_name).isEnabled());

        type(screen, R.id.input_name, "Bob Stoner");
        type(screen, R.id.input_address, "2 High St");
        File photo = galleryPicture("bob.jpg");
        pickPhoto(screen, photo);
        clickMenu(R.id.acceptChanges);

        assertNotNull(row("Bob Stoner"));
        assertEquals("2 High St", DataBase.getInstance().getClonedContactByUuid(uuid).address);
        waitFor("the renamed folder", () -> new File(DropboxServiceStandIn.root(), "App_Bob Stoner/SysFiles/" + uuid + ".jpg").isFile());
        assertFalse(new File(DropboxServiceStandIn.root(), "App_Bob Stone").exists());
        assertEquals(sorted(new String[]{"Bob Stoner.jackson", uuid + ".jpg"}), sorted(new File(DropboxServiceStandIn.root(), "App_Bob Stoner/SysFiles").list()));
        JsonNode saved = JSON.readTree(dropbox("App_Bob Stoner/SysFiles/Bob Stoner.jackson"));
        assertEquals("Bob Stoner", saved.get("name").asText());
        assertEquals("2 High St", saved.get("address").asText());
        assertEquals("[\"555-0100\"]", saved.get("phoneNumColl").toString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(dropbox("App_Bob Stoner/SysFiles/" + uuid + ".jpg").toPath()));
        waitForSyncedRow("Bob Stoner");
    }

    @Test
    public void aSharedContactKeepsItsName() throws Exception {
        seedContact("Carl Moss", "", "555-0200");
        System.setProperty("dropbox.standin.knownEmails", "dana@partner.example");
        try {
            startLoggedOn();
            DbxClientV2 client = DropboxClientFactory.getClient();
            String id = client.sharing().shareFolder("/App_Carl Moss").getCompleteValue().getSharedFolderId();
            client.sharing().addFolderMember(id, Collections.singletonList(
                    new AddMember(MemberSelector.email("dana@partner.example"), AccessLevel.EDITOR)));
            // Opening the row's details reads its folder's members.
            waitForSyncedRow("Carl Moss").findViewById(R.id.parentLayout).performClick();
            advance(500);
            waitFor("the sharing info", () -> DataBase.getInstance().getClonedApplicationContacts().get(0).sharedMembers == 1);

            View screen = openEditScreen("Carl Moss");
            assertFalse(screen.findViewById(R.id.input_name).isEnabled());
            assertTrue(text(activity).contains("Observe: Can't change name of a shared folder"));
        } finally {
            System.clearProperty("dropbox.standin.knownEmails");
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** A contact made earlier (on this or another phone): its folder and record in Dropbox. */
    private String seedContact(String name, String address, String number) throws Exception {
        com.example.sense.ContactManagment.Models.Contact contact = new com.example.sense.ContactManagment.Models.Contact();
        contact.name = name;
        contact.address = address;
        contact.phoneNumColl.add(number);
        contact.numberTypesColl.add(2);
        File file = new File(DropboxServiceStandIn.root(), "App_" + name + "/SysFiles/" + name + ".jackson");
        file.getParentFile().mkdirs();
        JSON.writeValue(file, contact);
        return contact.uuid;
    }

    private View waitForSyncedRow(String name) {
        waitFor("the synced row of " + name, () -> row(name) != null && row(name).findViewById(R.id.editCustomerContact).isEnabled());
        return row(name);
    }

    /** Taps the edit icon of the contact's row (it plays a short animation first). */
    private View openEditScreen(String name) {
        row(name).findViewById(R.id.editCustomerContact).performClick();
        advance(1000);
        assertEquals("FragmentCreateContact", C.CURRENT_FRAGMENT);
        return fragmentView("FragmentCreateContact");
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private View openCreateScreen() {
        ((FloatingActionMenu) view(R.id.menu_yellow_customerlist)).open(false);
        settle();
        assertTrue(view(R.id.fabAddContact).isEnabled());
        click(R.id.fabAddContact);
        return fragmentView("FragmentCreateContact");
    }

    private View fragmentView(String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    private void clickMenu(int id) {
        activity.invalidateOptionsMenu();
        settle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        settle();
    }

    private void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void fillRow(View screen, int container, int row, int field, String text) {
        ((EditText) rows(screen, container).get(row).findViewById(field)).setText(text);
        settle();
    }

    private void addRow(View screen, int container, int addIcon) {
        rows(screen, container).get(0).findViewById(addIcon).performClick();
        settle();
    }

    private void deleteRow(View screen, int container, int row, int deleteIcon) {
        rows(screen, container).get(row).findViewById(deleteIcon).performClick();
        settle();
    }

    private void selectType(View screen, int row, int type) {
        ((Spinner) rows(screen, R.id.phoneNumbersFragmentContainer).get(row).findViewById(R.id.spinner_phoneTypes)).setSelection(type);
        settle();
    }

    /** Taps the photo, and the gallery hands back the picture the user picked. */
    private void pickPhoto(View screen, File picture) {
        screen.findViewById(R.id.picture).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
    }

    /** Lets time pass on the UI thread (animations, delayed messages). */
    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** The row of the contact list (or phone list) that shows this name, or null. */
    private View row(String name) {
        for (View row : rows(activity.findViewById(R.id.mainFragmentContainer), 0)) {
            TextView shown = row.findViewById(R.id.customertName);
            if (shown != null && name.equals(shown.getText().toString())) return row;
        }
        return null;
    }

    /** The rows shown by the RecyclerView inside container (or inside screen when container is 0). */
    private static List<View> rows(View screen, int container) {
        View parent = container == 0 ? screen : screen.findViewById(container);
        RecyclerView rv = find(parent, RecyclerView.class);
        List<View> out = new ArrayList<>();
        if (rv == null) return out;
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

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

    private File galleryPicture(String name) throws Exception {
        File file = new File(phoneFolder.getRoot(), name);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, name.hashCode() | 0xff000000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static File dropbox(String path) {
        File file = new File(DropboxServiceStandIn.root(), path);
        assertTrue("Dropbox has /" + path, file.isFile());
        return file;
    }
}
