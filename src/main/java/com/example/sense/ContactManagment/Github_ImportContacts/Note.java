/*
 * Immutable note text, which Query sets from a non-blank data row's DATA1.
 */
package com.example.sense.ContactManagment.Github_ImportContacts;

/**
 * A contact's note text.
 */
public class Note {

    private final String note;

    Note(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
