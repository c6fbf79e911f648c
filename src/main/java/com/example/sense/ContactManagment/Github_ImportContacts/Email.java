/*
 * Immutable holder that Query fills from the non-blank DATA1 of an e-mail row.
 */
package com.example.sense.ContactManagment.Github_ImportContacts;

/**
 * A contact's e-mail address.
 */
public class Email {

    private final String address;

    Email(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
