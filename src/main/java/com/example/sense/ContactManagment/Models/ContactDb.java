/*
 * Holds one contact as a JSON-mapped record: text fields, parallel lists of phone numbers and
 * their number types, email and website lists, Android View visibility values and Dropbox upload
 * flags. Identity rests only on uuid: equals and hashCode both use it, so a copy made through the
 * copy constructor matches its source in sets and maps. compareTo instead orders contacts by
 * lowercased name. The no-arg constructor supplies defaults for JSON reading, and the field
 * constructor copies the caller's lists under a new uuid. The copy constructor keeps the uuid and
 * drops blank phone numbers together with their types.
 */
package com.example.sense.ContactManagment.Models;

import android.view.View;

import com.example.sense.ContactManagment.Utilities.U;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Ordering and equality disagree: two contacts with the same name compare as 0 yet are unequal
 * unless their uuids match.
 */
public class ContactDb implements Comparable<ContactDb>
{
    // don't use pointers it will break EqualTo or Hash

    @JsonProperty("name")       public String name;
    @JsonProperty("address")    public String address;
    @JsonProperty("image")      public String image;
    @JsonProperty("isSelected")           public boolean isSelected;
    @JsonProperty("header")     public String header;
    @JsonProperty("uploadedOnDropBox")     public boolean uploadedOnDropBox;
    @JsonProperty("phoneNumColl")     public LinkedList<String> phoneNumColl = new LinkedList<>();
    @JsonProperty("emailsColl")      public LinkedList<String> emailsColl = new LinkedList<>();
    @JsonProperty("websitesColl")      public LinkedList<String> websitesColl = new LinkedList<>();
    /**
     * Entry i is the type of phoneNumColl entry i; the copy constructor relies on that index
     * pairing when it drops blank numbers.
     */
    @JsonProperty("numberTypesColl")     public LinkedList<Integer> numberTypesColl = new LinkedList<>();
    /**
     * Both visibility fields hold View constants such as VISIBLE or GONE.
     */
    @JsonProperty("parentVisibility")     public int parentVisibility;
    @JsonProperty("childVisibility") public int childVisibility;
    //this dropboxImageModificationDate is if image has been changed then update on dropbox.
    @JsonProperty("dropboxImageModificationDate")    private long dropboxImageModificationDate;
    /**
     * Ignored by Jackson, so after reading JSON it keeps the false set by the no-arg constructor;
     * sharedMembers below likewise stays 0.
     */
    @JsonIgnore  public boolean uploadImage;//for uploading image into dropbox

    @JsonIgnore   public int sharedMembers;
    @JsonProperty("contactFaved")    public boolean contactFaved;


    /**
     * Must parse as a UUID string, since equals parses it and returns false on failure; changing
     * it while the contact sits in a hash-based collection loses the entry.
     */
    @JsonProperty("uuid")  public String uuid;
    @JsonProperty("folderId")  public String folderId;
    @JsonProperty("remarks")  public String remarks;

    /**
     * Jackson builds objects through this constructor and then overwrites whatever properties the
     * JSON holds, so absent properties keep these defaults.
     */
    public ContactDb() {
        uuid = UUID.randomUUID().toString();
        name = "";
        folderId = "";
        header = "";
        address = "";
        image= "";
        remarks =  "";
        isSelected = false;
        uploadedOnDropBox = false;
        // The parent starts shown and the child starts hidden.
        parentVisibility = View.VISIBLE;
        childVisibility = View.GONE;
        contactFaved = false;
        sharedMembers = 0;
        dropboxImageModificationDate = 0;
        uploadImage = false;
    }

    /**
     * Unlike the copy constructor, this one gives the contact a new random uuid, and it ignores
     * dontUse.
     */
    @JsonIgnore
    public ContactDb(String inName,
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
        this.uuid = UUID.randomUUID().toString();
        this.parentVisibility = inParentVisibility;
        this.childVisibility = inChildVisibility;
        this.contactFaved = inContactFaved;
        this.folderId = inFolderId;
        this.remarks = inRemarks;
        this.sharedMembers = inSharedMembers;
        this.dropboxImageModificationDate = inDropboxImageModificationDate;
        this.uploadImage = inUploadImage;
        // inName, inHeader, inAddress and inImage must be non-null because isEmpty is called on
        // each; both branches end with the given text or an empty string.
        if(!inName.isEmpty()) {this.name = inName;} else {this.name = "";}
        if(!inHeader.isEmpty()) {this.header = inHeader;} else {this.header = "";}
        if(!inAddress.isEmpty()) {this.address = inAddress;} else {this.address = "";}
        if(!inImage.isEmpty()) {this.image = inImage;} else {this.image = "";}
        this.uploadedOnDropBox = inUploadedOnDropBox;

        // Each list is copied element by element into this contact's own list, so later changes to
        // the caller's list don't reach it; a null or empty list leaves the field's initial empty
        // list.
        if (inphoneNumColl!=null && inphoneNumColl.size()>0) {
            for (String inphoneNum : inphoneNumColl) {
                this.phoneNumColl.add(new String(inphoneNum));
            }
        }
        if (inemailsColl!=null && inemailsColl.size()>0) {
            for (String inemail : inemailsColl) {
                this.emailsColl.add(new String(inemail));
            }
        }

        if (inwebsitesColl!=null && inwebsitesColl.size()>0) {
            for (String inwebsite : inwebsitesColl) {
                this.websitesColl.add(new String(inwebsite));
            }
        }

        if (innumberTypesColl!=null && innumberTypesColl.size()>0) {
            for (Integer innumberType : innumberTypesColl) {
                this.numberTypesColl.add(new Integer(innumberType));
            }
        }
    }
    @JsonIgnore
    public ContactDb(ContactDb c) {
        // Keeping the source uuid makes the copy equal to its source.
        this.uuid = c.uuid;
        this.parentVisibility = c.parentVisibility;
        this.childVisibility = c.childVisibility;
        this.contactFaved = c.contactFaved;
        this.folderId = c.folderId;
        this.remarks = c.remarks;
        this.sharedMembers = c.sharedMembers;
        if(this.dropboxImageModificationDate!=0 && c.dropboxImageModificationDate == 0){U.logError(t(), "Alret "+this.dropboxImageModificationDate + " is equal to zero");}
        this.dropboxImageModificationDate = c.dropboxImageModificationDate;
        this.uploadImage = c.uploadImage;
        // Here null strings become empty, while the field constructor requires non-null text.
        if(c.name!=null) {this.name = c.name;} else {this.name = "";}
        if(c.header!=null) {this.header = c.header;} else {this.header = "";}
        if(c.address!=null) {this.address = c.address;} else {this.address = "";}
        if(c.image!=null) {this.image = c.image;} else {this.image = "";}
        this.uploadedOnDropBox = c.uploadedOnDropBox;
        this.isSelected = c.isSelected;

        // Whitespace-only numbers are skipped, and the list is replaced only when the first number
        // is kept, so if all are blank the initial empty list stays. Example: ["555", " ", "777"]
        // becomes ["555", "777"].
        if (c.phoneNumColl!=null && c.phoneNumColl.size()>0) {
            boolean isEmpty = true;
            for (String str : c.phoneNumColl) {
                // blank numbers are skipped
                if(!str.trim().isEmpty()) {
                    if(isEmpty) {this.phoneNumColl = new LinkedList<>(); isEmpty = false;}
                    this.phoneNumColl.add(new String(str));
                }
            }
        }
        // Emails and websites are copied whole, blanks included.
        if (c.emailsColl!=null && c.emailsColl.size()>0) {
            boolean isEmpty = true;
            for (String email : c.emailsColl) {
                if(isEmpty) {this.emailsColl = new LinkedList<>(); isEmpty = false;}
                this.emailsColl.add(new String(email));
            }
        }

        if (c.websitesColl!=null && c.websitesColl.size()>0) {
            boolean isEmpty = true;
            for(String website : c.websitesColl){
                if(isEmpty) {this.websitesColl = new LinkedList<>(); isEmpty = false;}
                this.websitesColl.add(new String(website));
            }
        }

        // Number types follow their numbers, so the type of a dropped blank number is dropped too.
        if (c.numberTypesColl!=null && c.numberTypesColl.size()>0) {
            boolean isEmpty = true;
            int index = 0;
            for (Integer numberType : c.numberTypesColl) {
                // The number at the same index decides. With phones ["555", " ", "777"] and types
                // [2, 1, 3], index 1 is blank, so the result is [2, 3]. A type past the end of the
                // phone list has no number and is kept.
                String number = (c.phoneNumColl != null && index < c.phoneNumColl.size()) ? c.phoneNumColl.get(index) : null;
                index++;
                if(number != null && number.trim().isEmpty()) continue;
                if(isEmpty) {this.numberTypesColl = new LinkedList<>(); isEmpty = false;}
                this.numberTypesColl.add(new Integer(numberType));
            }
        }
    }

    /**
     * Accessors are JsonIgnore, so Jackson reads and writes the private field through its
     * JsonProperty annotation.
     */
    @JsonIgnore
    public long getDropboxImageModificationDate()
    {
        return dropboxImageModificationDate;
    }

    @JsonIgnore
    public void setDropboxImageModificationDate(long date)
    {
        dropboxImageModificationDate = date;
    }

    @Override
    @JsonIgnore
    public int hashCode() {
        // Uses uuid alone, matching equals, so equal contacts hash alike.
        return 31 + uuid.hashCode();
    }

    /**
     * Equal when the other object is a contact with the same uuid, so collections match a copy
     * with its original, as hashCode does.
     */
    @Override
    @JsonIgnore
    public boolean equals(Object other){
        if (!(other instanceof ContactDb)) return false;
        if (this == other) return true;
        ContactDb otherContact = (ContactDb) other;
        // Comparison is on parsed UUID values, so the same hex written in upper and lower case
        // matches; a string that fails to parse lands in the catch and yields false.
        try {
            UUID thisUUID = UUID.fromString(uuid);
            UUID otherUUID = UUID.fromString(otherContact.uuid);

            if (otherUUID == null) return false;
            return (thisUUID.equals(otherUUID));
        } catch (Exception e) {
            e.getMessage();
            return false;
        }

    }
    // orders by name ignoring case; -1 when either name is missing
    @Override
    @JsonIgnore
    public int compareTo(ContactDb c) {
        if (c==null || c.name==null || this.name==null) return -1;
        // Lowercasing with the default locale makes "bob" sort after "Alice", since "bob" >
        // "alice".
        return this.name.toLowerCase().compareTo(c.name.toLowerCase());
    }
    @JsonIgnore
    private Thread t(){
        return Thread.currentThread();
    }
}
