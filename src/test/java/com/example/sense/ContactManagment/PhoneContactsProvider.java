/*
 * Serves an in-memory address book through the ContentProvider query API, so code under test can
 * read contacts, their data rows and photos without a device. Tests fill it through the static add
 * method and the Entry builder it returns. These append to two static lists that every provider
 * instance shares. query then turns those lists into MatrixCursors shaped by the caller's
 * projection. Because the lists are static, clear has to run between tests, and insert, update and
 * delete accept nothing.
 */
package com.example.sense.ContactManagment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's address book for the tests: a ContactsContract provider (authority com.android.contacts)
 * holding the contacts a test adds. It answers the queries an app makes of it: the contacts table,
 * the data table (phones, e-mails, websites, postal addresses, notes) and a contact's photo.
 * Register it with Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class PhoneContactsProvider extends ContentProvider {

    /**
     * Each row holds the id, display name, photo URI and photo bytes, in that order. query and
     * pick rely on these positions, and a contact's id equals its list index plus one.
     */
    private static final List<Object[]> contacts = new ArrayList<>();   // _id, display_name, photo_uri, photo bytes
    /**
     * Each row holds the owning contact id, the MIME type, DATA1 and DATA2, matching the order of
     * the data query's column array. Rows keep the order in which the Entry methods added them.
     */
    private static final List<Object[]> data = new ArrayList<>();       // contact_id, mimetype, data1, data2

    /**
     * Empties both lists, so ids restart at 1 with the next add; without this, rows from an
     * earlier test stay visible to the next one.
     */
    public static void clear() {
        contacts.clear();
        data.clear();
    }

    /** Adds a contact and returns a builder for its data rows. photo may be null. */
    public static Entry add(String displayName, byte[] photo) {
        // The id follows from the list size: the third contact added after clear gets 3, which the
        // photo query later maps back to index 2.
        long id = contacts.size() + 1;
        // Only contacts with photo bytes get a URI, ending in <id>/photo under the contacts
        // content URI, which the three-segment branch of query answers.
        String photoUri = photo == null ? null
                : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id + "/photo").toString();
        contacts.add(new Object[]{id, displayName, photoUri, photo});
        return new Entry(id);
    }

    /**
     * Adds data rows for one contact. Each method appends a single row and returns the same Entry,
     * so calls chain, and calling one method twice adds two rows.
     */
    public static class Entry {
        private final long id;

        Entry(long id) {
            this.id = id;
        }

        public Entry phone(String number, int type) {
            data.add(new Object[]{id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, type});
            return this;
        }

        public Entry email(String address) {
            // E-mail, website and postal rows carry a fixed type in DATA2; a note carries null
            // there.
            data.add(new Object[]{id, CommonDataKinds.Email.CONTENT_ITEM_TYPE, address, CommonDataKinds.Email.TYPE_WORK});
            return this;
        }

        public Entry website(String url) {
            data.add(new Object[]{id, CommonDataKinds.Website.CONTENT_ITEM_TYPE, url, CommonDataKinds.Website.TYPE_WORK});
            return this;
        }

        public Entry address(String formatted) {
            data.add(new Object[]{id, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, formatted, CommonDataKinds.StructuredPostal.TYPE_HOME});
            return this;
        }

        public Entry note(String note) {
            data.add(new Object[]{id, CommonDataKinds.Note.CONTENT_ITEM_TYPE, note, null});
            return this;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && path.get(0).equals("contacts")) {
            // With no projection the cursor gets the three contact columns. With a projection,
            // pick fills only the requested columns and puts null for any name this table doesn't
            // hold.
            MatrixCursor cursor = new MatrixCursor(orDefault(projection, ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI));
            for (Object[] c : contacts) {
                cursor.addRow(pick(cursor.getColumnNames(), new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI}, c));
            }
            return cursor;
        }
        // Matches contacts/<id>/photo. The middle segment is parsed and mapped back to list index
        // id minus one, so an id with no contact throws NumberFormatException or
        // IndexOutOfBoundsException instead of returning an empty cursor.
        if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            MatrixCursor cursor = new MatrixCursor(orDefault(projection, CommonDataKinds.Photo.PHOTO));
            Object[] c = contacts.get(Integer.parseInt(path.get(1)) - 1);
            // A contact without photo bytes yields a cursor with its column but no rows.
            if (c[3] != null) cursor.addRow(pick(cursor.getColumnNames(), new String[]{CommonDataKinds.Photo.PHOTO}, new Object[]{c[3]}));
            return cursor;
        }
        if (path.size() == 1 && path.get(0).equals("data")) {
            String[] columns = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.DATA1, ContactsContract.Data.DATA2};
            MatrixCursor cursor = new MatrixCursor(orDefault(projection, columns));
            // The selection string is ignored. selectionArgs alone are taken as the MIME types to
            // keep, and null args return every data row.
            List<String> mimeTypes = selectionArgs == null ? null : Arrays.asList(selectionArgs);
            for (Object[] d : data) {
                if (mimeTypes != null && !mimeTypes.contains((String) d[1])) continue;
                cursor.addRow(pick(cursor.getColumnNames(), columns, d));
            }
            return cursor;
        }
        // Any other path, such as a single contact's URI, gets null instead of a cursor.
        return null;
    }

    private static String[] orDefault(String[] projection, String... columns) {
        return projection != null ? projection : columns;
    }

    /**
     * Builds one row in the order of the wanted columns by looking each name up in the table's
     * column list. Example: wanted {display_name, _id} over the contact row {7, "Ann", null, null}
     * gives {"Ann", 7}, and a wanted name not in columns gives null.
     */
    private static Object[] pick(String[] wanted, String[] columns, Object[] row) {
        Object[] out = new Object[wanted.length];
        for (int i = 0; i < wanted.length; i++) {
            int at = Arrays.asList(columns).indexOf(wanted[i]);
            out[i] = at < 0 ? null : row[at];
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
