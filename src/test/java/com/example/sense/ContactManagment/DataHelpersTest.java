/*
 * Robolectric tests for contact equality, path-name building, the phone-book import and the SQL
 * contact store. Each test sets up only what it needs. Two static fields, the Jackson folder path
 * and ActivityAddContacts.mainActivity, are shared across tests and cleared after each one. The
 * nested Phonebook provider is registered under the contacts authority, so ImportContacts reads
 * its three fixed contacts through the content resolver.
 */
package com.example.sense.ContactManagment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.example.sense.ContactManagment.DatabaseHandlers.SqlController;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Models.ContactDb;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.SAVE.AsyncGetImportedContacts;
import com.example.sense.ContactManagment.Utilities.SAVE.ImportContacts;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Models and helpers that no job reaches as a whole: contact identity, path names, phone import, SqlController. */
@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {

    /**
     * Gives each test a fresh directory that is deleted afterwards, so no path into it may stay in
     * static state.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetPaths() {
        // Static fields outlive a test, so clearing them keeps one test's deleted temporary folder
        // and activity from reaching the next.
        C.jacksonContactFolderPath = "";
        ActivityAddContacts.mainActivity = null;
    }

    @Test
    public void aCopyOfAContactIsTheSameContactInCollections() {
        Contact ann = new Contact();
        ann.name = "Ann";
        // A Contact goes into a Set of ContactDb, so a Contact is a ContactDb. Lookup by a copy
        // passes only if equals and hashCode agree for copies.
        Set<ContactDb> set = new HashSet<>(Collections.singleton(ann));
        assertTrue(set.contains(new Contact(ann)));
        Map<Contact, String> map = new HashMap<>();
        map.put(ann, "old");
        // The copy counts as the same key, so the value becomes "new" while the map keeps its
        // single entry.
        map.put(new Contact(ann), "new");
        assertEquals(Collections.singletonMap(ann, "new"), map);
        List<Contact> list = new ArrayList<>(Collections.singletonList(ann));
        assertTrue(list.remove(new Contact(ann)));
        // An empty contact must not equal Ann, so equality is not true for every pair.
        assertFalse(ann.equals(new Contact()));
    }

    @Test
    public void pathNamesKeepTheContactTheyWereMadeFor() {
        String root = folder.getRoot().getPath();
        // Points the app-local root at the temporary folder, so every derived path below starts
        // with root.
        C.jacksonContactFolderPath = root;
        // The "App_" prefix marks the Dropbox name: the app name drops it, and the Jackson file
        // name keeps only the part before " (", so "App_Ann (Work)" gives "Ann".
        ContactPathNames ann = new ContactPathNames("App_Ann (Work)");
        assertEquals(root + "/Bob/Bob.jackson", ContactPathNames.generateJacksonApplocalFilePath("Bob"));
        // A second instance must leave Ann's values unchanged, so these names live in each
        // instance, not in shared fields.
        new ContactPathNames("Cid");
        assertEquals("Ann (Work)", ann.getAppContactName());
        assertEquals("App_Ann (Work)", ann.getDropboxContactName());
        assertEquals("Ann", ann.getJacksonFileName());
        assertEquals(root + "/Ann (Work)/Ann.jackson", ann.getAppContactJacksonFilePath());
        assertEquals("/App_Ann (Work)/SysFiles/Ann.jackson", ann.getDropboxJacksonFilePath());
        // Building path names also creates the contact's app-local folder on disk.
        assertTrue(new File(root, "Ann (Work)").isDirectory());
    }

    @Test
    public void phoneContactsTaskWithoutAScreenReportsItsError() throws Exception {
        // A one-element array lets the lambda store the error it receives.
        Exception[] reported = new Exception[1];
        AsyncGetImportedContacts task = new AsyncGetImportedContacts((e, list, map) -> reported[0] = e);
        task.execute();
        // Waits up to ten seconds for the background work to finish.
        task.get(10, TimeUnit.SECONDS);
        // Runs whatever the task posted to the main thread, so the callback has fired before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("activity is null", reported[0].getMessage());
    }

    @Test
    public void importTakesContactsWithEmptyFieldsAndSkipsOnlyAnUnreadableOne() {
        // Sends content-resolver queries for ContactsContract.AUTHORITY to Phonebook.
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        List<Contact> imported = new ImportContacts(RuntimeEnvironment.getApplication()).GetImportedContacts();
        // Bob's e-mail query throws, so only Ann and Cid come back, still in provider order.
        assertEquals(2, imported.size());
        assertEquals("Ann", imported.get(0).name);
        // A data row holding null is read as an empty string for the address, and as empty lists
        // for e-mails and websites.
        assertEquals("", imported.get(0).address);
        // The phone number is "555-0" plus the contact id, so Ann, id 1, gets "555-01".
        assertEquals(Collections.singletonList("555-01"), imported.get(0).phoneNumColl);
        assertTrue(imported.get(0).emailsColl.isEmpty() && imported.get(0).websitesColl.isEmpty());
        assertEquals("Cid", imported.get(1).name);
        assertEquals(Collections.singletonList("555-03"), imported.get(1).phoneNumColl);
    }

    @Test
    public void aRowWithoutItsListColumnsStillLoads() {
        SqlController sql = new SqlController(RuntimeEnvironment.getApplication(), null, null, 1);
        ContactDb ann = new ContactDb();
        ann.name = "Ann";
        ann.phoneNumColl.add("555-0100");
        // Leaves the number-type list null, as in a row stored without its list columns.
        ann.numberTypesColl = null;
        // The test expects false when this new contact is added.
        assertFalse(sql.addContactToStack(ann));
        ArrayList<ContactDb> all = sql.getAllContacts();
        assertEquals(1, all.size());
        // The uuid survives the round trip, which shows the loaded row is Ann's.
        assertEquals(ann.uuid, all.get(0).uuid);
        assertEquals(Arrays.asList("555-0100"), all.get(0).phoneNumColl);
    }

    /**
     * A phone book of three contacts, Ann, Bob and Cid, each with one number; their address, e-mail
     * and website rows hold no value, and Bob's e-mails can't be read.
     */
    public static class Phonebook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Data queries pass the contact id as the first selection argument. The contact-list
            // query passes none.
            String id = args == null ? null : args[0];
            // The contact list has the same three rows on every call.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name"});
                for (Object[] row : new Object[][]{{"1", "Ann"}, {"2", "Bob"}, {"3", "Cid"}}) contacts.addRow(row);
                return contacts;
            }
            // Only Bob's e-mail query fails, which tests that one bad contact is skipped without
            // ending the import.
            if (uri.getPath().equals("/data/emails") && "2".equals(id)) throw new IllegalStateException("unreadable");
            MatrixCursor data = new MatrixCursor(new String[]{"display_name", "data1", "data2", "photo_uri"});
            // Only phone queries return a value. Every other data path gets one row of nulls.
            if (uri.getPath().equals("/data/phones")) data.addRow(new Object[]{null, "555-0" + id, "2", null});
            else data.addRow(new Object[]{null, null, null, null});
            return data;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
