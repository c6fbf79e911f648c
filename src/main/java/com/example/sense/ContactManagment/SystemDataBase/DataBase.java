/*
 * Keeps the app's contact list, folder paths and Dropbox metadata in one shared object that is
 * stored and reloaded through Jackson. getInstance builds it lazily: an existing instance is
 * reused, otherwise Jackson.readJacksonDbFile supplies it, and a read that yields null falls back
 * to an empty database that is written back. Most methods that change APP_CONTACTS store copies of
 * the given Contacts, reset childVisibility to View.GONE, sort the list with Collections.sort and
 * finish with writeJacksonDb(this), so the stored file tracks memory. The lookups that parse uuids
 * with UUID.fromString need every stored contact uuid to be a valid UUID string. Separate helpers
 * delete per-contact files from the folder named by C.jacksonContactFolderPath and map names to
 * DropboxMetaData.
 */
package com.example.sense.ContactManagment.SystemDataBase;

import android.view.View;

import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.Jackson;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class DataBase  {
   /**
    * Shared copy returned by getInstance; kept out of JSON, and replaced by getDatabaseInstance,
    * getInstanceFromJackson and the load constructor, or cleared by setInstanceToNull.
    */
   @JsonIgnore private static DataBase instance;

    /**
     * Static, so every DataBase object shares this one value rather than holding its own.
     */
    @JsonProperty("jacksonDbFilePath")
    public static String jacksonDbFilePath = "";

    @JsonProperty("appPath")
    public File appPath = null;

    @JsonProperty("jacksonFolderPath")
    public String jacksonFolderPath = "";

    @JsonProperty("jacksonAppInfoFilePath")
    public String jacksonAppInfoFilePath = "";

    @JsonProperty("jacksonActionStackFilePath")
    public String jacksonActionStackFilePath = "";

    @JsonProperty("jacksonDropboxMetaDataFilePath")
    public String jacksonDropboxMetaDataFilePath = "";

   @JsonProperty("jacksonContactFolderPath")
   public String jacksonContactFolderPath = "";


    @JsonIgnore public static final String DCIM_MEDIA_FOLDER_NAME = "Customer Manager";
    @JsonIgnore public static final String CUSTOMER_PICTURES_FOLDER_NAME = "People";
    @JsonIgnore public static final String PICTURES_FOLDER_NAME = "Pictures";
    @JsonIgnore public static final String AUDIO_FOLDER_NAME = "Audio";
    @JsonIgnore public static final String NOTE_FOLDER_NAME = "Notes";



    @JsonProperty("DCIM_MEDIA_FOLDER_PATH")
    public String DCIM_MEDIA_FOLDER_PATH = "";

    @JsonProperty("DCIM_PICTURES_FOLDER_PATH")
    public String DCIM_PICTURES_FOLDER_PATH = "";

    @JsonProperty("DCIM_AUDIO_FOLDER_PATH")
    public String DCIM_AUDIO_FOLDER_PATH = "";

    @JsonProperty("DCIM_NOTE_FOLDER_PATH")
    public String DCIM_NOTE_FOLDER_PATH = "";


    @JsonProperty("APP_ROOT_PHOTO_FOLDER_NAME")
    public String APP_ROOT_PHOTO_FOLDER_NAME = "Photos";

    @JsonProperty("APP_ROOT_FOLDER_PATH")
    public String APP_ROOT_FOLDER_PATH = "";

    @JsonProperty("APP_ROOT_PHOTO_FOLDER_PATH")
    public String APP_ROOT_PHOTO_FOLDER_PATH = "";

    @JsonProperty("APP_ROOT_FOLDER_NAME")
    public String APP_ROOT_FOLDER_NAME = "Dropbox Customer App";

    /**
     * Read in getFolderMappedMetaData with the name that ContactPathNames derives from a path;
     * resetFolderMappedMetaData swaps in an empty map.
     */
    @JsonProperty("mapNameToMetadataObj")
    public HashMap<String,DropboxMetaData> mapNameToMetadataObj = new HashMap<>();

    @JsonProperty("COUNT")
    private int COUNT = 400;

    @JsonProperty("CUSTOMERS")
    private int CUSTOMERS = 400;

    @JsonProperty("ALPABET")
    private String[] alphabet = {"a","b","c","d","e","f","g","h",
            "i","j","k","l","m","n","o","p",
            "q","r","s","t","u","v","x","y","z"};

    /**
     * Main contact list, stored under the JSON key CustomerContacts rather than the field name;
     * the methods below keep it sorted and hold their own Contact objects, not the caller's.
     */
    @JsonProperty("CustomerContacts")
    public ArrayList<Contact> APP_CONTACTS = new ArrayList<>();

    @JsonProperty("IMPORTED_CONTACTS")
    public ArrayList<Contact> IMPORTED_CONTACTS = new ArrayList<>();

   /**
    * Keyed by parsed UUID objects, so a string key must go through UUID.fromString first, as
    * getDropboxFolderContentsList does; resetDatabase clears it.
    */
   @JsonProperty("dropboxFolderContentsList")
   Map<UUID, LinkedList<DropboxMetaData>> dropboxFolderContentsList = new HashMap<>();

    /**
     * Leaves every field at its default and does not touch instance, which lets Jackson build an
     * object when reading the stored database.
     */
    public DataBase() {

    }

    /**
     * Builds an empty database without reading or writing anything; getDatabaseInstance and
     * getInstanceFromJackson use it as the fallback when nothing could be read.
     */
    @JsonIgnore
    private DataBase(int empty) {

    }

    /**
     * A null list leaves APP_CONTACTS unchanged, while an empty list clears it and still writes
     * the file. The list ends up holding new Contact objects rather than the caller's.
     */
    @JsonIgnore
    public void setCustomerListCollection(ArrayList<Contact> collection) {
        if(collection != null){
            APP_CONTACTS = new ArrayList<>();
            for (Contact c : collection){
                Contact cl = new Contact(c);
                cl.childVisibility = View.GONE;
                APP_CONTACTS.add(cl);
            }
            if(!Jackson.getInstance().writeJacksonDb(this)){
                V.logError(Thread.currentThread(), "Couldn't generate JAckson for the new DB" );
            }
        }else {
            U.logError(Thread.currentThread(), "List is null");
        }


    }

    /**
     * init must be non-null. Only a value equal to load, ignoring case, has any effect: it makes
     * this object the shared instance and writes it out. Any other value leaves a default object
     * that getInstance never sees.
     */
    @JsonIgnore
    public DataBase(String init){
        if(init.toLowerCase().equals("load")){
            initialize();
            getDummyCustomerContacts();
            instance = this;
            Jackson.getInstance().writeJacksonDb(instance);

        }
    }


    /**
     * Only true has any effect. The object built here is never stored, because getDatabaseInstance
     * assigns instance either from the file or from a fresh DataBase(0).
     */
    @JsonIgnore
    private DataBase(boolean init){
        if(init) getDatabaseInstance();

    }

    @JsonIgnore
    private void initialize(){

    }
    /**
     * Synchronized, so a second caller during the first load waits and then finds instance set.
     */
    @JsonIgnore
    public static synchronized DataBase getInstance(){
        if(instance == null){
            // the constructor loads the database into the static instance
            new DataBase(true);
        }
        return instance;
    }

    /**
     * The order of checks matters: an existing instance wins, then the stored file, and only a
     * null read leads to an empty database that is created and written back.
     */
    @JsonIgnore
    private DataBase getDatabaseInstance(){
        if(instance != null){
            return instance;
        }

        instance = Jackson.getInstance().readJacksonDbFile();
        if (instance != null) return instance;

        instance = new DataBase(0);
        Jackson.getInstance().writeJacksonDb(instance); //rebuild the db
        return instance;
    }

    /**
     * Sorts APP_CONTACTS in place before searching, so the index refers to sorted order and the
     * stored order changes as a side effect. Example: if the wanted uuid sorts last among three
     * contacts, the result is 2, and an unknown uuid gives -1. Each stored uuid must be non-null,
     * since equals is called on it.
     */
    @JsonIgnore
    public int getItemPositionFromUuid(String uuid){
        int position = -1;
        Collections.sort(APP_CONTACTS);
        for(int i = 0; i < APP_CONTACTS.size() ; i++){
           if(APP_CONTACTS.get(i).uuid.equals(uuid)){
               position = i;
               break;
           }
        }
        if(position == -1) V.logError(Thread.currentThread(), "Can't find contact from uuid");
        return position;
    }

    /**
     * The next getInstance call reloads from the stored file; objects that already hold the old
     * instance keep using it.
     */
    @JsonIgnore
    public void setInstanceToNull(){
        instance = null;
    }

    /**
     * Unlike getDatabaseInstance, always rereads the file even when an instance exists, and
     * replaces that instance; a null read creates and writes an empty database.
     */
    @JsonIgnore
    public DataBase getInstanceFromJackson(){
        instance = Jackson.getInstance().readJacksonDbFile();
        if (instance != null) return instance;

        instance = new DataBase(0);
        Jackson.getInstance().writeJacksonDb(instance); //rebuild the db
        return instance;
    }

    /**
     * Returns null when the uuid does not parse (the exception is caught) or has no entry;
     * otherwise it returns the stored list itself, not a copy.
     */
    @JsonIgnore
   public LinkedList<DropboxMetaData> getDropboxFolderContentsList(String uuid) {

        LinkedList<DropboxMetaData> dropboxFolderContentsList1 = null;
        try{
            dropboxFolderContentsList1 = dropboxFolderContentsList.get(UUID.fromString(uuid));
        }catch (Exception e){
            U.logError(Thread.currentThread(), "Couldn't read uuid " + e.getMessage());
            return  dropboxFolderContentsList1;
        }


        return dropboxFolderContentsList1;
    }

    /**
     * Only contacts up to and including the match have childVisibility reset, because the loop
     * stops there. Matching compares raw strings, so a uuid that differs only in letter case is
     * not found. The file is written only when a contact was removed.
     */
    @JsonIgnore
    public boolean removeContactFromCollection(String uuidContact){
        boolean result = false;
        if(uuidContact == null || uuidContact.isEmpty()){
            V.logError(Thread.currentThread(), "Contact item to be added is null");
            return result;
        }

        for(int i  = 0; i < APP_CONTACTS.size() ; i++){
            APP_CONTACTS.get(i).childVisibility = View.GONE;
            if(uuidContact.equals(APP_CONTACTS.get(i).uuid)){
                Contact a = APP_CONTACTS.remove(i);
                if(a != null){
                    result = true;
                    break;
                }
            }
        }

        Collections.sort(APP_CONTACTS);

        if(result == true){
            if(!Jackson.getInstance().writeJacksonDb(this)){
                V.logError(Thread.currentThread(), "Can't write db Jackson imgFile");
            }
        }
        return result;
    }

    /**
     * Returns the copy's position after sorting. With a duplicate uuid the last matching index
     * wins, because the loop does not break. Example: adding to two contacts a new one that sorts
     * between them returns 1. item.uuid must be non-null.
     */
    @JsonIgnore
    public int addContactToAppCollection(Contact item){
       int result = -1;
       if(item == null){
            V.logError(Thread.currentThread(), "Contact item to be added is null");
            return result;
        }

        String uuidContact = item.uuid;
        APP_CONTACTS.add(new Contact(item));
        Collections.sort(APP_CONTACTS);

        for(int i  = 0; i < APP_CONTACTS.size() ; i++){
            APP_CONTACTS.get(i).childVisibility = View.GONE;
            if(uuidContact.equals(APP_CONTACTS.get(i).uuid)){
                result = i;
            }
        }

        if(!Jackson.getInstance().writeJacksonDb(this)){
            V.logError(Thread.currentThread(), "Can't write db Jackson imgFile");
        }
        return result;
    }

    /**
     * A null or empty list returns without writing. Copies are added with isSelected false, and no
     * duplicate check is made, so a uuid already present gets stored twice.
     */
    @JsonIgnore
    public void addContactToAppCollection(ArrayList<Contact> contactArrayList){

        if(contactArrayList == null || contactArrayList.isEmpty()){
            V.logError(Thread.currentThread(), "Contact item to be added is null");
            return;
        }

        for(int i  = 0; i < contactArrayList.size() ; i++){
            Contact cl = new Contact(contactArrayList.get(i));
            cl.isSelected = false;
            cl.childVisibility = View.GONE;
            APP_CONTACTS.add(cl);
        }
        Collections.sort(APP_CONTACTS);

        // Resets childVisibility on every contact, including those stored earlier, not just on the
        // new copies.
        for(int i  = 0; i < APP_CONTACTS.size() ; i++){
            APP_CONTACTS.get(i).childVisibility = View.GONE;

        }

        if(!Jackson.getInstance().writeJacksonDb(this)){
            V.logError(Thread.currentThread(), "Can't write db Jackson imgFile");
        }
    }

    /**
     * Returns the stored object itself, so edits made through it change the database in memory and
     * reach the file only with the next writeJacksonDb call. The input is trimmed and both sides
     * are parsed, so letter case in the hex digits does not matter; a stored uuid that fails to
     * parse throws out of the loop.
     */
    @JsonIgnore
    public Contact getActualContactByUuid(String uuid) {
        if(uuid == null || uuid.isEmpty()){
            V.logError(Thread.currentThread(), "uuid item is null");
            return null;
        }
        UUID searchID = null;
        try {
            searchID = UUID.fromString(uuid.trim());
        }catch (Exception exception){
            exception.getMessage();
            return  null;
        }

        for(int i = 0; i < APP_CONTACTS.size(); i++){
            if(UUID.fromString(APP_CONTACTS.get(i).uuid).equals(searchID)){
                return APP_CONTACTS.get(i);
            }
        }
        return null;
    }

    /**
     * Matches the same way as getActualContactByUuid but returns a new Contact, so edits to it are
     * stored only by passing it back, for example to updateAppContactFromFragments.
     */
    @JsonIgnore
    public Contact getClonedContactByUuid(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            V.logError(Thread.currentThread(), "uuid item is null");
            return null;
        }
        UUID searchID = null;
        try {
            searchID = UUID.fromString(uuid.trim());
        } catch (Exception exception) {
            exception.getMessage();
            return null;
        }

        for (int i = 0; i < APP_CONTACTS.size(); i++) {
            if (UUID.fromString(APP_CONTACTS.get(i).uuid).equals(searchID)) {
                return new Contact(APP_CONTACTS.get(i));
            }
        }

        return null;
    }

        /**
         * Returns true only when the uuid exists and the write succeeds. With duplicates, an alert
         * is shown and only the last matching entry is replaced. The stored copy is marked not
         * uploaded until the next sync from Dropbox; the caller's object keeps its flag.
         */
        @JsonIgnore
    public boolean updateAppContactFromFragments(Contact item){
        boolean result = false;
        if(item == null){
            V.logError(Thread.currentThread(), "contact item is null");
            return result;
        }

        UUID itemUuid = null;
        // An unparseable item.uuid returns false before any contact is touched and without
        // logging.
        try {
            itemUuid = UUID.fromString(item.uuid);
        }catch (Exception exception){
            exception.getMessage();
            return  result;
        }
        int index = -1;
        int iterCount = 0;
        for(int i  = 0; i < APP_CONTACTS.size() ; i++){

            UUID uuid = UUID.fromString(APP_CONTACTS.get(i).uuid);
            APP_CONTACTS.get(i).childVisibility = View.GONE;

            if(uuid.equals(itemUuid)){
                index = i;
                result = true;
                iterCount++;
            }
        }

        // Example: two stored contacts carrying the item's uuid give iterCount 2, so the alert
        // reads There are : 2.
        if(iterCount >= 2){
            U.showAlertMessage("Duplicate UUID", "There are : " + iterCount);
        }

        // The old entry is removed before the copy is appended, so index still points at the right
        // element; sorting afterward restores order.
        if( index >= 0){
            Contact cl = new Contact(item);
            cl.uploadedOnDropBox = false;
            APP_CONTACTS.remove(index);
            APP_CONTACTS.add(cl);
            Collections.sort(APP_CONTACTS);
            if(!Jackson.getInstance().writeJacksonDb(this)){
                V.logError(Thread.currentThread(), "Can't write Jackson");
                result = false;
            }
        }else {
            V.logError(Thread.currentThread(), "Can't write Jackson");
        }

        return result;
    }

        /**
         * Matches with Contact.equals rather than by uuid, then replaces the first equal entry
         * with a copy or appends one, and sorts. Any non-null item returns true even when the
         * write fails, so false means only that the item was null.
         */
        @JsonIgnore
    public boolean insertContactListFromDropbox(Contact item) {
        boolean result = false;
        if(item == null){
            V.logError(Thread.currentThread(), "Contact item is null");
            V.logError(Thread.currentThread(), "Couldn't create Jackson");
            return false;
        }

        for(int i = 0; i < APP_CONTACTS.size(); i++){
            if(APP_CONTACTS.get(i).equals(item)){
                Contact cl = new Contact(item);
                APP_CONTACTS.remove(i);
                APP_CONTACTS.add(cl);
                Collections.sort(APP_CONTACTS);
                result = true;
                break;
            }
        }

        if(!result){
            APP_CONTACTS.add(new Contact(item));
            Collections.sort(APP_CONTACTS);
            result = true;
        }

        if(result){
            if(!Jackson.getInstance().writeJacksonDb(this)){
                V.logError(Thread.currentThread(), "Couldn't create main Jackson");
            }
        }else {
            V.logError(Thread.currentThread(), "Couldn't update contact");
        }


        if(!result){
            V.logError(Thread.currentThread(), "Couldn't create Jackson");
        }

        return result;
    }

    /**
     * Replaces the whole list. It sets uploadedOnDropBox, childVisibility and uploadImage on the
     * caller's own Contacts before copying them, so those objects change too. An empty list clears
     * the database and writes it.
     */
    @JsonIgnore
    public void insertContactListFromDropbox(ArrayList<Contact> item) {

        if(item == null){
            V.logError(Thread.currentThread(), "Contact item is null");
            return;
        }

        APP_CONTACTS = new ArrayList<>();
        for(Contact ci : item){
            ci.uploadedOnDropBox = true;
            ci.childVisibility = View.GONE;
            ci.uploadImage = false;
            APP_CONTACTS.add(new Contact(ci));
        }
        Collections.sort(APP_CONTACTS);
        if(!Jackson.getInstance().writeJacksonDb(this)){
            V.logError(Thread.currentThread(), "Couldn't create main Jackson");
        }

    }


    /**
     * uuid must parse, since the exception from UUID.fromString here is not caught. Removes the
     * first match and deletes the per-contact file named after it through deleteJacksonContact.
     * Unlike removeContactFromCollection, no database write follows.
     */
    @JsonIgnore
    public boolean deleteCustomerContact(String uuid){
        UUID itemUuid = UUID.fromString(uuid);
        boolean result = false;
        for(int i  = 0; i < APP_CONTACTS.size() ; i++){
            UUID uuidX = UUID.fromString(APP_CONTACTS.get(i).uuid);
            if(uuidX.equals(itemUuid)){
                String name = APP_CONTACTS.get(i).name;
                Contact a = APP_CONTACTS.remove(i);
                if(a != null){
                    deleteJacksonContact(name);
                    result = true;
                    break;
                }
            }
        }

        Collections.sort(APP_CONTACTS);

        return result;
    }

    /**
     * Clears contacts and folder listings and writes the result; IMPORTED_CONTACTS and
     * mapNameToMetadataObj are left as they are. The returned list is the live field.
     */
    @JsonIgnore
    public ArrayList<Contact> resetDatabase(){

        APP_CONTACTS = new ArrayList<>();
        dropboxFolderContentsList = new HashMap<>();
        Jackson.getInstance().writeJacksonDb(this);
        return APP_CONTACTS;
    }

    /**
     * Also resets childVisibility on the stored contacts, not only on the copies; only the copies
     * are sorted.
     */
    @JsonIgnore
    public ArrayList<Contact> getClonedApplicationContacts() {
        ArrayList<Contact> clonedContacts = new ArrayList<>();

        for(Contact ci : APP_CONTACTS){
            ci.childVisibility = View.GONE;
            clonedContacts.add(new Contact(ci));
        }

        Collections.sort(clonedContacts);

        return clonedContacts;
    }

    @JsonIgnore
    public ArrayList<Contact> getDummyCustomerContacts() {

        return IMPORTED_CONTACTS;
    }

    /**
     * name must be non-null, since isEmpty runs outside the try. The file path joins the folder
     * string and name with no separator, so the folder value must end with one: folder/ plus x
     * gives folder/x.
     */
    @JsonIgnore
    public void deleteJacksonContact(String name){
       if(name.isEmpty()){
           V.logError(Thread.currentThread(), "Couldn't delete a contact because name was empty");
           return;
       }
       try {

           File filePath = new File(C.jacksonContactFolderPath);
           if(!filePath.exists() || !filePath.isDirectory()){
               V.logError(Thread.currentThread(), "Problem with jacksonContactFolderPath");
               return;
           }

           File file = new File(C.jacksonContactFolderPath + name);
           if(file.exists()){
               if(file.delete()){
                   if(file.exists()){
                       V.logError(Thread.currentThread(), "Couldn't delete a contact Jackson imgFile " + file.getName());
                   }
               }else {
                   V.logError(Thread.currentThread(), "Couldn't delete a contact Jackson imgFile " + file.getName());
               }
           }else {
               V.logError(Thread.currentThread(), "Couldn't delete a contact Jackson imgFile " + file.getName());
           }

       }catch (Exception e){
           V.logError(Thread.currentThread(), e.getMessage());
       }

   }

    /**
     * Returns early only when the path does not exist; if it names a plain file, the isDirectory
     * check skips the loop. Deletion goes one level deep, so a non-empty subfolder fails and is
     * reported, and a null listing throws an exception that the catch handles.
     */
    @JsonIgnore
   public void deleteJacksonContactFolderContents(){
       try {

           File filePath = new File(C.jacksonContactFolderPath);
           if(!filePath.exists() && !filePath.isDirectory()){
               V.logError(Thread.currentThread(), "Problem with jacksonContactFolderPath");
               return;
           }

           if(filePath!= null && filePath.isDirectory()){
                 for (File file : filePath.listFiles()){
                     if (!file.delete()){
                       V.logError(Thread.currentThread(), "Couldn't delete a contact Jackson imgFile " + file.getName());
                     }
                 }
           }

       }catch (Exception e){
           V.logError(Thread.currentThread(), e.getMessage());
       }


   }

    /**
     * Null or empty input returns null without a lookup; otherwise the key is whatever
     * ContactPathNames derives from the path, and an unknown key also gives null.
     */
    @JsonIgnore
    public DropboxMetaData getFolderMappedMetaData(String metaData){
        if(metaData == null || metaData.isEmpty()){
            return  null;
        }

        String key = new ContactPathNames(metaData).getDropboxContactName();

        return mapNameToMetadataObj.get(key);
    }

    /**
     * Only replaces the map in memory; the file keeps the old entries until the next
     * writeJacksonDb(this).
     */
    @JsonIgnore
    public void resetFolderMappedMetaData() {
        mapNameToMetadataObj = new HashMap<>();
    }

}
