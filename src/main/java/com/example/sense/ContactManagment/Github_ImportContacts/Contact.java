/*
 * Holds what Query gathers for one contact. The id, name and photo come from the Contacts row and
 * are fixed at construction, while the five lists start empty and are filled afterwards by Query
 * through the getters, which hand out the live lists themselves.
 */
package com.example.sense.ContactManagment.Github_ImportContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One address-book contact as read by Query. The lists are never null.
 */
public class Contact {

    private final String contactId;
    private final String displayName;
    private final String photoUri;
    /**
     * Each list keeps its rows in the order the provider returned them, and repeated values are
     * kept.
     */
    private final List<Address> addresses = new ArrayList<>();
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();
    private final List<Email> emails = new ArrayList<>();
    private final List<Url> urls = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();

    /**
     * Query never passes a null id; name and photo are null when their row value or column is
     * missing.
     */
    Contact(String contactId, String displayName, String photoUri) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    /**
     * ContactsContract.Contacts._ID, as a String.
     */
    public String getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Null when the contact has no photo.
     */
    public String getPhotoUri() {
        return photoUri;
    }

    public List<Address> getAddress() {
        return addresses;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<Url> getUrls() {
        return urls;
    }

    public List<Note> getNotes() {
        return notes;
    }
}
