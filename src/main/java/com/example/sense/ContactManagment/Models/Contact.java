/*
 * Contact is a ContactDb with no fields or behaviour of its own. Each constructor hands its
 * arguments straight to the matching ContactDb constructor, so uuid handling, list copying and
 * blank-number filtering all happen there.
 */
package com.example.sense.ContactManagment.Models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;

public class Contact extends ContactDb
{
    @JsonIgnore
    public Contact(String inName,
                   String inAddress,
                   String inImage,
                   LinkedList<String> inphoneNumColl,
                   LinkedList<String> inemailsColl,
                   LinkedList<String> inwebsitesColl,
                   LinkedList<Integer> innumberTypesColl,
                   int dontUse,
                   int inParentVisibility,
                   int inChildVisibility,
                   String inHeader,
                   boolean inUploadedOnDropBox,
                   boolean inContactFaved,
                   String inFolderId,
                   String inRemarks,
                   int inSharedMembers,
                   long inDropboxImageModificationDate,
                   boolean inUploadImage) {
        // Arguments pass through in the same order, dontUse included, and the result gets a new
        // random uuid.
        super(inName, inAddress,
                inImage,
                inphoneNumColl,
                inemailsColl,
                inwebsitesColl,
                innumberTypesColl,
                dontUse,
                inParentVisibility,
                inChildVisibility,
                inHeader,
                inUploadedOnDropBox,
                inContactFaved,
                inFolderId,
                inRemarks,
                inSharedMembers,
                inDropboxImageModificationDate,
                inUploadImage
        );
    }
    @JsonIgnore
    public Contact(Contact c) {
        // The ContactDb copy keeps the source uuid, so the copy equals its original and hashes
        // like it.
        super(c);
    }
    /**
     * The implicit super call fills the defaults and a fresh uuid.
     */
    public Contact() {}
}
