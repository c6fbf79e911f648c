package com.example.sense.ContactManagment.Utilities;

import com.example.sense.ContactManagment.ActivityAddContacts;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to ActivityAddContacts so the activity
 * can still be garbage collected.
 */

public class ActivityWeakReference {
    /**
     * Null until setRef is first called. After that, get() returns null once the activity is
     * collected.
     */
    private static WeakReference<ActivityAddContacts> activityRef;
    public static WeakReference<ActivityAddContacts> getRef(){
        return activityRef;
    }

    // Replace the reference with the given activity
    public static void setRef(ActivityAddContacts activity){
        // Only the most recent activity is held.
        ActivityWeakReference.activityRef = new WeakReference<ActivityAddContacts>(activity);
    }
}
