/*
 * Immutable holder; its package-private constructor keeps creation inside this package, where
 * Query fills it from a non-blank row.
 */
package com.example.sense.ContactManagment.Github_ImportContacts;

/**
 * A contact's formatted postal address (StructuredPostal.FORMATTED_ADDRESS).
 */
public class Address {

    private final String address;

    Address(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
