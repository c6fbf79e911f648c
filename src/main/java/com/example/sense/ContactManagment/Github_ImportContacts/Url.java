/*
 * Immutable holder for one website string, set once through the package-private constructor.
 */
package com.example.sense.ContactManagment.Github_ImportContacts;

/**
 * A contact's website URL.
 */
public class Url {

    private final String url;

    Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
