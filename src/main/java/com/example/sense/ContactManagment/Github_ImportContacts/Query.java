/*
 * find builds a LinkedHashMap from contact id to Contact, hands it to readData, which appends each
 * data row to its contact's lists, then copies the values out and sorts them. The map is the only
 * state the two passes share, and readData runs only when the first pass found a contact. Each
 * cursor is closed in a finally block, so it is released even when reading a row throws. A null
 * cursor is not an error: it just leaves the result, or the lists, empty.
 */
package com.example.sense.ContactManagment.Github_ImportContacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One ContactsContract.Contacts query for id, display name and photo, then one
 * ContactsContract.Data query for phones, e-mails, websites, postal addresses and notes,
 * joined back to their contact by CONTACT_ID.
 */
public class Query {

    /**
     * Index of "Other" and "Main" in C.NUMBER_TYPES.
     */
    private static final int NUMBER_TYPE_OTHER = 7;
    private static final int NUMBER_TYPE_MAIN = 8;

    /**
     * Used only in find, to get the ContentResolver for both queries.
     */
    private final Context context;

    Query(Context context) {
        this.context = context;
    }

    /**
     * Contacts are sorted by display name, ignoring case, with nameless ones last. Never null.
     */
    public List<Contact> find() {
        ContentResolver contentResolver = context.getContentResolver();
        // Keeps the provider's insertion order and lets each data row find its contact by id; a
        // repeated id would replace the earlier Contact.
        Map<String, Contact> contactMap = new LinkedHashMap<>();

        String[] contactProjection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI
        };
        // Collections.sort is stable, so names that are equal ignoring case keep this provider
        // order after the final sort.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, contactProjection, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            try {
                // getColumnIndex gives -1 for a missing column; the name and photo reads below
                // fall back to null in that case.
                final int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                final int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final int photoIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(idIndex);
                    // The id is the map key that data rows are joined on, so a row without one
                    // cannot be used.
                    if (contactId == null) continue;
                    contactMap.put(contactId, new Contact(contactId,
                            nameIndex < 0 ? null : cursor.getString(nameIndex),
                            photoIndex < 0 ? null : cursor.getString(photoIndex)));
                }
            } finally {
                cursor.close();
            }
        }

        // With no contacts there is nothing to join, so the second query is skipped.
        if (!contactMap.isEmpty()) {
            readData(contentResolver, contactMap);
        }

        List<Contact> contacts = new ArrayList<>(contactMap.values());
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                // Nameless contacts sort after every named one: null, "bob", "Ann" become "Ann",
                // "bob", null.
                if (a.getDisplayName() == null) return b.getDisplayName() == null ? 0 : 1;
                if (b.getDisplayName() == null) return -1;
                // Case is ignored, so "bob" vs "Ann" compares 'b' with 'a' and is positive.
                return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
            }
        });
        return contacts;
    }

    private void readData(ContentResolver contentResolver, Map<String, Contact> contactMap) {
        String[] projection = new String[]{
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2
        };
        // These five types fill the five placeholders of the selection in this order.
        String[] mimeTypes = new String[]{
                Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
        };
        String selection = ContactsContract.Data.MIMETYPE + " IN (?,?,?,?,?)";
        // No sort order is asked for, so each contact's values arrive in whatever order the
        // provider gives.
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, mimeTypes, null);
        if (cursor == null) return;
        try {
            final int contactIdIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            final int mimeTypeIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            // Number, e-mail address, URL, formatted address and note are all kept in DATA1;
            // the phone type is in DATA2.
            final int data1Index = cursor.getColumnIndex(ContactsContract.Data.DATA1);
            final int data2Index = cursor.getColumnIndex(ContactsContract.Data.DATA2);
            while (cursor.moveToNext()) {
                // A contact id missing from the first pass, such as one added between the two
                // queries, gives null here and its row is skipped.
                Contact contact = contactMap.get(cursor.getString(contactIdIndex));
                String mimeType = cursor.getString(mimeTypeIndex);
                String value = cursor.getString(data1Index);
                // Rows of unknown contacts, blank rows and other kinds are skipped, whatever the
                // provider did with the selection.
                if (contact == null || mimeType == null || value == null || value.trim().isEmpty()) continue;
                switch (mimeType) {
                    case Phone.CONTENT_ITEM_TYPE:
                        // A null or missing DATA2 becomes a null type, which toNumberTypeIndex
                        // turns into "Other".
                        Integer type = (data2Index < 0 || cursor.isNull(data2Index)) ? null : cursor.getInt(data2Index);
                        contact.getPhoneNumbers().add(new PhoneNumber(value, toNumberTypeIndex(type)));
                        break;
                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        contact.getEmails().add(new Email(value));
                        break;
                    case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                        contact.getUrls().add(new Url(value));
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                        contact.getAddress().add(new Address(value));
                        break;
                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                        contact.getNotes().add(new Note(value));
                        break;
                    default:
                        break;
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps a Phone.TYPE_* value to its index in C.NUMBER_TYPES
     * {"Custom", "Home", "Mobile", "Work", "Work Fax", "Home Fax", "Pager", "Other", "Main"}.
     * Types with no entry there (callback, car, ISDN, ...) and a missing type become "Other".
     */
    private static int toNumberTypeIndex(Integer phoneType) {
        // Null comes only from the missing-type case above.
        if (phoneType == null) return NUMBER_TYPE_OTHER;
        switch (phoneType) {
            case Phone.TYPE_CUSTOM:
            case Phone.TYPE_HOME:
            case Phone.TYPE_MOBILE:
            case Phone.TYPE_WORK:
            case Phone.TYPE_FAX_WORK:
            case Phone.TYPE_FAX_HOME:
            case Phone.TYPE_PAGER:
            case Phone.TYPE_OTHER:
                // For example TYPE_MOBILE, which is 2, stays 2, "Mobile".
                return phoneType; // 0..7 are in the same order in C.NUMBER_TYPES
            case Phone.TYPE_MAIN:
                // TYPE_MAIN is 12 in the platform numbering, so it needs its own mapping to index
                // 8, "Main".
                return NUMBER_TYPE_MAIN;
            default:
                // For example TYPE_CAR, which is 9, becomes 7, "Other".
                return NUMBER_TYPE_OTHER;
        }
    }
}
