package com.example.sense.ContactManagment.Github_ImportContacts;

import android.content.Context;

/**
 * Entry point for reading the phone's address book: initialize once with a Context, then
 * getQuery().find() returns every contact with its numbers, e-mails, websites, addresses and notes.
 */
public class Contacts {

    private static Context context;

    public static void initialize(Context ctx) {
        // The application context is kept, so an activity is not held after it is destroyed.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * initialize must have been called first.
     */
    public static Query getQuery() {
        if (context == null) {
            throw new IllegalStateException("Contacts.initialize(Context) was not called");
        }
        return new Query(context);
    }
}
