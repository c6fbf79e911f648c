/*
 * Turns a contact name into the names and paths used for that contact locally and on Dropbox. Each
 * entry point repeats the same normalisation: remove the "App_" prefix when the name starts with
 * it, trim, and for the .jackson file name drop everything from the first "(" when the name holds
 * both parentheses. Local paths sit under C.jacksonContactFolderPath/<name>, Dropbox paths under
 * /App_<name>/SysFiles, and image paths append ".jpg" to the given url. The constructor and
 * generatePaths, and so the four public methods that call it, also create the local contact
 * folder; the other methods only compute strings.
 */
package com.example.sense.ContactManagment.Utilities;

import com.example.sense.ContactManagment.SystemDataBase.DataBase;

import java.io.File;

/**
 * Derives the local and Dropbox names and paths for a contact. The static fields are shared, so the
 * constructor and every generate method overwrite the same values; the constructor keeps its own
 * copy of them, which the instance getters return.
 */
public class ContactPathNames {

    private static String appContactName = "";
    private static String dropboxContactName = "";
    private static String appJacksonFileDir = "";
    private static String dropboxJacksonFileDir = "";
    private static String contactName = "";
    private static String jacksonFileName = "";
    private static String imageDropboxPath = "";
    private static String imageAppLocalPath = "";

    /**
     * Public and shared; getDropboxRoot returns this live value rather than a copy taken in the
     * constructor, and nothing in this class assigns it.
     */
    public static String DROPBOX_ROOT = "";

    private final String ownAppContactName, ownDropboxContactName, ownJacksonFileName, ownAppJacksonFileDir, ownDropboxJacksonFileDir;


    public String getAppContactName() {
        return ownAppContactName;
    }

    public String getDropboxContactName() {
        return ownDropboxContactName;
    }

    public String getDropboxRoot() {
        return DROPBOX_ROOT;
    }

    public String getJacksonFileName() {
        return ownJacksonFileName;
    }

    /**
     * Despite the name, returns the full local path of the .jackson file, e.g. <jackson
     * folder>/Ann Lee (Work)/Ann Lee.jackson, not only its folder.
     */
    public String getAppContactJacksonFilePath() {
        return ownAppJacksonFileDir;
    }

    public String getDropboxJacksonFilePath() {
        return ownDropboxJacksonFileDir;
    }


    /**
     * A null name throws NullPointerException, since contains is called on it first.
     */
    public ContactPathNames(String contactName) {


        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            // The contains test guarantees at least four characters, so substring(0, 4) cannot go
            // out of range; only a name that starts with the prefix is stripped.
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                // replace removes every occurrence, not only the leading one: "App_Ann App_Ltd"
                // becomes "Ann Ltd".
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        appContactName = contactName.trim();
        dropboxContactName = C.DROPBOX_CONTACT_PREFIX + contactName.trim();

        String localJackson = contactName.trim();
        // Both characters must be present, but the cut starts at the first "(" wherever ")" is;
        // "Ann Lee (Work)" gives the file name "Ann Lee" while the folder keeps "Ann Lee (Work)".
        if (contactName.contains("(") && contactName.contains(")")) {
            String rp = contactName.substring(contactName.indexOf("("), contactName.length());
            localJackson = contactName.replace(rp, "");
            jacksonFileName = localJackson.trim();
        } else {
            jacksonFileName = contactName.trim();
        }

        String pathDir = C.jacksonContactFolderPath + File.separator + appContactName;
        File dir = new File(pathDir);
        if (!dir.exists()) {
            // Creates the contact's folder and any missing parents as a side effect of building
            // names.
            dir.mkdirs();
        }

        appJacksonFileDir = C.jacksonContactFolderPath + File.separator + appContactName + File.separator + jacksonFileName + ".jackson";
        // For "Ann Lee (Work)" this gives /App_Ann Lee (Work)/SysFiles/Ann Lee.jackson, rooted at
        // "/" and without DROPBOX_ROOT.
        dropboxJacksonFileDir = File.separator + dropboxContactName + File.separator + C.SYSFILES + File.separator + jacksonFileName + ".jackson";

        ownAppContactName = appContactName;
        ownDropboxContactName = dropboxContactName;
        ownJacksonFileName = jacksonFileName;
        ownAppJacksonFileDir = appJacksonFileDir;
        ownDropboxJacksonFileDir = dropboxJacksonFileDir;
    }


    public static String generateContactDropboxName(String contactName) {

        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        appContactName = contactName.trim();
        // Overwrites the shared name fields but creates no folder; "App_Ann" and "Ann" both return
        // "App_Ann".
        dropboxContactName = C.DROPBOX_CONTACT_PREFIX + contactName.trim();

        return dropboxContactName;
    }

    /**
     * Only computes the name; unlike the other methods, it writes none of the shared fields.
     */
    public static String generateContactAppName(String contactName) {

        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        return contactName.trim();
    }


    public static String generateJacksonApplocalFilePath(String name) {

        // The result is read back from the shared field that generatePaths just wrote, so no other
        // generate call may run in between.
        generatePaths(name);

        return appJacksonFileDir;
    }

    public static String generateJacksonDropboxFilePath(String name) {

        generatePaths(name);

        return dropboxJacksonFileDir;
    }

    private static void generatePaths(String name) {

        if (name.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (name.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                name = name.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }
        }

        appContactName = name.trim();
        dropboxContactName = C.DROPBOX_CONTACT_PREFIX + name.trim();

        String localJackson = name.trim();
        // Same derivation as the constructor; a change to one must be made to the other to keep
        // names matching.
        if (name.contains("(") && name.contains(")")) {
            String rp = name.substring(name.indexOf("("), name.length());
            localJackson = name.replace(rp, "");
            jacksonFileName = localJackson.trim();
        } else {
            jacksonFileName = name.trim();
        }

        String pathDir = C.jacksonContactFolderPath + File.separator + appContactName;
        File dir = new File(pathDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        appJacksonFileDir = C.jacksonContactFolderPath + File.separator + appContactName + File.separator + jacksonFileName + ".jackson";
        dropboxJacksonFileDir = File.separator + dropboxContactName + File.separator + C.SYSFILES + File.separator + jacksonFileName + ".jackson";
    }


    public static String generateImageDropboxFilePath(String contactName, String url) {

        String filename = "";


        generatePaths(contactName);


        filename = url + C.IMAGE_FILE_SUFFIX;


        // Uses "/" directly, so contact "Ann" with url "abc" gives /App_Ann/SysFiles/abc.jpg;
        // generatePaths still runs and creates the local folder.
        imageDropboxPath = "/" + dropboxContactName + "/" + C.SYSFILES + "/" + filename;


        return imageDropboxPath;

    }

    public static String generateImageAppLocalFilePath(String contactName, String url) {

        String filename = "";

        generatePaths(contactName);

        filename = url + C.IMAGE_FILE_SUFFIX;

        // The contact name does not appear in this path: every contact with url "abc" maps to
        // <photo folder>/abc.jpg, so the url alone must keep images apart.
        imageAppLocalPath = DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH + "/" + filename;


        return imageAppLocalPath;
    }

    public static String generateJacksonName(String contactName) {

        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        appContactName = contactName.trim();
        dropboxContactName = C.DROPBOX_CONTACT_PREFIX + contactName.trim();

        String localJackson = contactName.trim();
        if (contactName.contains("(") && contactName.contains(")")) {
            String rp = contactName.substring(contactName.indexOf("("), contactName.length());
            localJackson = contactName.replace(rp, "");
            jacksonFileName = localJackson.trim();
        } else {
            jacksonFileName = contactName.trim();
        }

        // "App_Ann (Home)" returns "Ann.jackson", and no folder is created.
        return jacksonFileName + ".jackson";


    }
}
