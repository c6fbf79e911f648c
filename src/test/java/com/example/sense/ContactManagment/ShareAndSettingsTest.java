/*
 * Drives the running app through Robolectric to check two things: sharing and unsharing a
 * contact's Dropbox folder from the contact list, and where the alphabet index column sits when
 * set from the drawer or from settings. Each test first writes its contacts as Jackson files under
 * DropboxServiceStandIn.root(), then starts the app logged on and waits for the list to load them.
 * Sharing is checked both on screen, through the member count and folder icon, and in Dropbox,
 * through the client from DropboxClientFactory. Column placement is checked through view
 * visibility and the ALPHABET_LOC value in the APP_PREFERENCES shared preferences.
 */
package com.example.sense.ContactManagment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.sharing.AccessLevel;
import com.dropbox.core.v2.sharing.AddMember;
import com.dropbox.core.v2.sharing.MemberSelector;
import com.dropbox.core.v2.sharing.UserMembershipInfo;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.FragMobileContacts.FragmentMobileContacts;
import com.example.sense.ContactManagment.FragmentSettings.FragmentPreferenceSettings;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.NavigationDrawerUtil;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.dropbox.DropboxServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25 share a contact's folder, J26 unshare it, J8 settings, J7 index column. */
public class ShareAndSettingsTest extends AppTestBase {

    /**
     * OWNER is the e-mail the contacts provider reports for the device profile, and so the first
     * share suggestion. FRIEND is the address the folders are shared with and the value given to
     * the known-e-mails property.
     */
    private static final String OWNER = "owner.profile@example.com";
    private static final String FRIEND = "bea@example.com";

    /**
     * A device has a contacts provider; Robolectric has none. This one holds the device owner's
     * profile e-mail (the share screen's suggestions) and no address-book contacts.
     */
    public static class ContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow needs exactly one value per column, so the two-value profile row
            // fits a two-column projection with the e-mail first. Other URIs get an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id"});
            if (uri.toString().startsWith(ContactsContract.Profile.CONTENT_URI.toString())) {
                cursor.addRow(new Object[]{OWNER, 1});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUpDevice() {
        // Registered before each test so that the share screen's profile query finds this provider
        // under the contacts authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Set here and cleared after each test so the value doesn't carry into other tests.
        System.setProperty("dropbox.standin.knownEmails", FRIEND);
    }

    @After
    public void tearDownDevice() {
        System.clearProperty("dropbox.standin.knownEmails");
    }

    /** Writes a contact into the account's Dropbox as the app uploads it: /App_<name>/SysFiles/<name>.jackson. */
    private static void putContact(String name, boolean faved) throws Exception {
        Contact contact = new Contact();
        contact.name = name;
        // The header is the name's first letter, so an empty name throws
        // StringIndexOutOfBoundsException.
        contact.header = name.substring(0, 1);
        contact.contactFaved = faved;
        contact.uploadedOnDropBox = true;
        File dir = new File(DropboxServiceStandIn.root(), "App_" + name + "/SysFiles");
        // mkdirs is asserted true, so putting the same name twice in one test fails because the
        // folder already exists.
        assertTrue(dir.mkdirs());
        new ObjectMapper().writeValue(new File(dir, name + ".jackson"), contact);
    }

    private RecyclerView startWithContacts(int count) {
        startLoggedOn();
        RecyclerView list = view(R.id.customerListView);
        // Waits until the adapter reports exactly count items, meaning every contact put
        // beforehand has been loaded.
        waitFor(count + " contacts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    /** The row of the contact list that shows this name. */
    private static View row(RecyclerView list, String name) {
        // Only rows currently laid out are children, so a name scrolled off screen is not found.
        // Matching on the name plus a newline keeps "Ann" from matching the row of "Anna".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (screenText(row).contains(name + "\n")) return row;
        }
        throw new AssertionError("no row " + name + " in\n" + screenText(list));
    }

    private static int drawableRes(View imageView) {
        // Reads the resource id that Robolectric's drawable shadow recorded when the image was
        // set, so icons can be compared with R.drawable ids.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private String memberCount() {
        TextView count = view(R.id.memberCount);
        // An absent count view gives an empty string, so waits that compare against a member count
        // stay false instead of throwing.
        return count == null ? "" : count.getText().toString();
    }

    /** Taps the contact's row and waits until it shows its icons. */
    private void expand(RecyclerView list, String name) {
        row(list, name).findViewById(R.id.parentLayout).performClick();
        // The share icon is shown only on an expanded row, so openShareScreen clicks it only after
        // this wait.
        waitFor(name + "'s row opened", () -> row(list, name).findViewById(R.id.shareDropBoxFolder).isShown());
    }

    /** Opens the share screen from the contact's row and waits for the members Dropbox reports. */
    private void openShareScreen(RecyclerView list, String name, String members) {
        expand(list, name);
        row(list, name).findViewById(R.id.shareDropBoxFolder).performClick();
        // Waiting for the exact count means the member list from Dropbox has arrived, so a later
        // count change can be read as the result of a share or unshare.
        waitFor("the share screen of " + name, () -> members.equals(memberCount()));
        assertEquals(name + " - Folder", ((TextView) view(R.id.sharedFolderName)).getText().toString());
    }

    private static FolderMetadata folder(String path) throws Exception {
        // The cast fails for a path that names a file. getSharedFolderId is null for a folder that
        // is not shared.
        return (FolderMetadata) DropboxClientFactory.getClient().files().getMetadata(path);
    }

    @Test
    public void shareFromSearchedRowSharesThatContactsFolderWithTheEditor() throws Exception {
        putContact("Anna", false);
        putContact("Bob", false);
        putContact("Carl", false);
        RecyclerView list = startWithContacts(3);

        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery("Carl", false);
        waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
        openShareScreen(list, "Carl", "0 Members");
        assertEquals(R.drawable.ic_folder_unshared_48dp, drawableRes(view(R.id.fileavatar)));
        AutoCompleteTextView email = view(R.id.act_email_editor);
        waitFor("the e-mail suggestions", () -> email.getAdapter() != null);
        // The first suggestion comes from the profile row served by ContactsProvider.
        assertEquals(OWNER, email.getAdapter().getItem(0));

        email.setText(FRIEND);
        click(R.id.bt_email_share);
        waitFor("the new member", () -> "1 Members".equals(memberCount()));
        assertEquals(R.drawable.ic_folder_shared_48dp, drawableRes(view(R.id.fileavatar)));
        assertTrue(screenText(view(R.id.sharingListView)).contains("User 1"));
        // After a share, the editor is emptied for the next address.
        assertEquals("", email.getText().toString());

        FolderMetadata carl = folder("/App_Carl");
        assertNotNull(carl.getSharedFolderId());
        assertNull(folder("/App_Anna").getSharedFolderId());
        List<UserMembershipInfo> users = DropboxClientFactory.getClient().sharing()
                .listFolderMembers(carl.getSharedFolderId()).getUsers();
        // There are two members: the owning account and FRIEND, who was added second with editor
        // access.
        assertEquals(2, users.size());
        assertEquals(AccessLevel.EDITOR, users.get(1).getAccessType());

        // Back reloads the list from Dropbox; the row is opened once that reload has ended.
        AtomicBoolean reloaded = new AtomicBoolean();
        // The observer is added before Back is pressed so that the end of the reload can't be
        // missed. The wait needs both the reload and the list fragment to be current.
        ObserverUtil.getInstance(app).addObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", (o, arg) -> reloaded.set(true));
        activity.onBackPressed();
        waitFor("the reloaded contact list", () -> reloaded.get() && "FragmentCustomerList".equals(C.CURRENT_FRAGMENT));
        RecyclerView back = view(R.id.customerListView);
        expand(back, "Carl");
        waitFor("the shared icon on Carl's row",
                () -> drawableRes(row(back, "Carl").findViewById(R.id.shareDropBoxFolder)) == R.drawable.ic_shared_folder_24dp);
    }

    @Test
    public void unshareAllFromFavouritesRowUnsharesThatContactsFolder() throws Exception {
        putContact("Anna", false);
        putContact("Zoe", true);
        RecyclerView list = startWithContacts(2);
        // The folder is shared directly through the Dropbox client before the screen opens, so the
        // screen has to read a member it didn't add itself.
        String id = DropboxClientFactory.getClient().sharing().shareFolder("/App_Zoe").getCompleteValue().getSharedFolderId();
        DropboxClientFactory.getClient().sharing().addFolderMember(id,
                Collections.singletonList(new AddMember(MemberSelector.email(FRIEND), AccessLevel.EDITOR)));

        // Only Zoe is faved, so the favourites filter leaves one row.
        menu().performIdentifierAction(R.id.favedContactsMenu, 0);
        waitFor("the favourites", () -> list.getAdapter().getItemCount() == 1);
        openShareScreen(list, "Zoe", "1 Members");
        assertEquals(R.drawable.ic_folder_shared_48dp, drawableRes(view(R.id.fileavatar)));

        click(R.id.bt_unshare_all);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unshare All Users", shadowOf(dialog).getTitle().toString());
        // The positive button confirms the unshare. The wait then needs both the zero count and
        // the unshared icon.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("no members", () -> "0 Members".equals(memberCount())
                && drawableRes(view(R.id.fileavatar)) == R.drawable.ic_folder_unshared_48dp);
        // Unsharing also has to remove the shared folder id in Dropbox.
        assertNull(folder("/App_Zoe").getSharedFolderId());
    }

    @Test
    public void malformedEmailAsksForAnEmailAndSharesNothing() throws Exception {
        putContact("Anna", false);
        RecyclerView list = startWithContacts(1);
        openShareScreen(list, "Anna", "0 Members");
        AutoCompleteTextView email = view(R.id.act_email_editor);
        // The inputs lack a dot in the domain, an at sign, a local part, or any text at all. The
        // error is reset before each one so a leftover message can't satisfy the next check. The
        // bad value serves as the assertion message.
        for (String bad : new String[]{"bea@example", "bea example.com", "@example.com", ""}) {
            email.setError(null);
            email.setText(bad);
            click(R.id.bt_email_share);
            assertEquals(bad, "Provide email", String.valueOf(email.getError()));
        }
        // No input reached Dropbox: the folder stays unshared and the count stays at zero.
        assertNull(folder("/App_Anna").getSharedFolderId());
        assertEquals("0 Members", memberCount());
    }

    private static void assertColumn(View list, int left, int right) {
        // Visibility is compared as View constants, for example VISIBLE on the left and GONE on
        // the right for the default placement.
        assertEquals("left column", left, list.findViewById(R.id.AlphabetColumnLeft).getVisibility());
        assertEquals("right column", right, list.findViewById(R.id.AlphabetColumnRight).getVisibility());
    }

    private View fragmentView(String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // Fails naming the tag when the fragment is absent. The returned view may still be null
        // before the fragment has created it.
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    private String alphabetLoc() {
        // Mode 0 is MODE_PRIVATE. null means no placement has been stored yet.
        return app.getSharedPreferences("APP_PREFERENCES", 0).getString("ALPHABET_LOC", null);
    }

    /** The drawer row that shows this name, with the drawer open. */
    private View drawerRow(String name) {
        // Each call reopens the drawer through the hamburger action and lets it settle before
        // reading its rows from NavigationDrawerUtil.result.
        menu().performIdentifierAction(R.id.hamburger, 0);
        settle();
        RecyclerView items = NavigationDrawerUtil.result.getRecyclerView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (screenText(row).contains(name + "\n")) return row;
        }
        throw new AssertionError("no drawer item " + name + " in\n" + screenText(items));
    }

    /** Opens the drawer and flips the switch of the named item. */
    private void flipDrawerSwitch(String name) {
        View toggle = drawerRow(name).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_switch);
        // Checked first so a disabled switch fails the test with the item's name.
        assertTrue(name + " enabled", toggle.isEnabled());
        toggle.performClick();
        settle();
    }

    @Test
    public void drawerSwitchesPlaceOrHideTheIndexColumnOnBothListsAndKeepItOverARestart() throws Exception {
        putContact("Anna", false);
        startWithContacts(1);
        // With nothing stored, the column starts on the left.
        assertColumn(fragmentView("FragmentCustomerList"), View.VISIBLE, View.GONE);

        flipDrawerSwitch("Right side scroll");
        assertEquals("LOC_RIGHT", alphabetLoc());
        assertColumn(fragmentView("FragmentCustomerList"), View.GONE, View.VISIBLE);

        ((FloatingActionMenu) view(R.id.menu_yellow_customerlist)).open(false);
        click(R.id.fabImportContacts);
        waitFor("the phone contacts", () -> "FragmentMobileContacts".equals(C.CURRENT_FRAGMENT)
                && fragmentView("FragmentMobileContacts") != null);
        // The choice made on the customer list also applies to the phone contacts list opened from
        // the floating menu.
        assertColumn(fragmentView("FragmentMobileContacts"), View.GONE, View.VISIBLE);

        flipDrawerSwitch("Hide scroll");
        assertEquals("LOC_HIDE", alphabetLoc());
        assertColumn(fragmentView("FragmentMobileContacts"), View.GONE, View.GONE);

        // A full destroy and a fresh app setup show that LOC_HIDE was read back from preferences,
        // and that the left switch is disabled while the column is hidden.
        controller.pause().stop().destroy();
        setUpApp();
        startWithContacts(1);
        assertColumn(fragmentView("FragmentCustomerList"), View.GONE, View.GONE);
        assertFalse(drawerRow("Left side scroll").findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_switch).isEnabled());

        // Switching Hide off again stores LOC_RIGHT rather than restoring the left default.
        flipDrawerSwitch("Hide scroll");
        assertEquals("LOC_RIGHT", alphabetLoc());
        assertColumn(fragmentView("FragmentCustomerList"), View.GONE, View.VISIBLE);
    }

    @Test
    public void settingsSetTheIndexColumnAndBackReturnsToTheList() throws Exception {
        putContact("Anna", false);
        startWithContacts(1);
        ((FloatingActionMenu) view(R.id.menu_yellow_customerlist)).open(false);
        click(R.id.fabSettings);
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("FragmentPreferenceSettings");
        assertTrue(fragment instanceof FragmentPreferenceSettings);
        Preference placement = ((FragmentPreferenceSettings) fragment).findPreference(FragmentMobileContacts.ALPHABET_LOC);
        assertTrue(placement instanceof ListPreference);

        // The drawer stays at hand over settings, and its switches still work there.
        flipDrawerSwitch("Hide scroll");
        assertEquals("LOC_HIDE", alphabetLoc());
        assertTrue(fragment.isVisible());

        ListView prefs = fragment.getView().findViewById(android.R.id.list);
        int position = -1;
        // Finds the preference's adapter position by identity; it stays -1 if the preference is
        // not in the list.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == placement) position = i;
        }
        // ListView children cover only visible rows, so the child index is the adapter position
        // minus the first visible position. Example: position 3 with first visible 1 gives child
        // 2.
        View item = prefs.getChildAt(position - prefs.getFirstVisiblePosition());
        // The summary is expected to read Left even though the drawer just stored LOC_HIDE.
        assertTrue(screenText(item), screenText(item).contains("Alphabet index column\nLeft"));
        prefs.performItemClick(item, position, prefs.getAdapter().getItemId(position));
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alphabet index column", shadowOf(dialog).getTitle().toString());
        // Item 1 is the dialog's second entry, which stores LOC_RIGHT.
        shadowOf(dialog).clickOnItem(1);   // Right
        settle();
        assertEquals("LOC_RIGHT", alphabetLoc());

        activity.onBackPressed();
        // The wait needs the settings fragment removed and the list view created before visibility
        // is read.
        waitFor("the contact list", () -> "FragmentCustomerList".equals(C.CURRENT_FRAGMENT)
                && activity.getFragmentManager().findFragmentByTag("FragmentPreferenceSettings") == null
                && fragmentView("FragmentCustomerList") != null);
        settle();
        assertTrue(fragmentView("FragmentCustomerList").isShown());
        assertColumn(fragmentView("FragmentCustomerList"), View.GONE, View.VISIBLE);
    }
}
