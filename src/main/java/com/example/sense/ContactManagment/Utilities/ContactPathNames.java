package com.example.sense.ContactManagment.Utilities;

import com.example.sense.ContactManagment.SystemDataBase.DataBase;

import java.io.File;

/**
 * Derives the local and Dropbox names and paths for a contact. Each instance keeps the values of
 * the contact it was built for; the static generate methods share no state.
 */
public class ContactPathNames {

    private String appContactName = "";
    private String dropboxContactName = "";
    private String appJacksonFileDir = "";
    private String dropboxJacksonFileDir = "";
    private String contactName = "";
    private String jacksonFileName = "";
    private String imageDropboxPath = "";
    private String imageAppLocalPath = "";

    public static String DROPBOX_ROOT = "";


    public String getAppContactName() {
        return appContactName;
    }

    public String getDropboxContactName() {
        return dropboxContactName;
    }

    public String getDropboxRoot() {
        return DROPBOX_ROOT;
    }

    public String getJacksonFileName() {
        return jacksonFileName;
    }

    public String getAppContactJacksonFilePath() {
        return appJacksonFileDir;
    }

    public String getDropboxJacksonFilePath() {
        return dropboxJacksonFileDir;
    }


    public ContactPathNames(String contactName) {


        // The contains check guarantees at least four characters, so substring(0, 4) cannot throw.
        // replace strips every "App_", not only the leading one, so "App_Ann App_B" becomes "Ann
        // B". A null name throws NullPointerException.
        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        appContactName = contactName.trim();
        dropboxContactName = C.DROPBOX_CONTACT_PREFIX + contactName.trim();

        String localJackson = contactName.trim();
        // Everything from the first "(" to the end is dropped for the file name only. For example,
        // "Ann (Work)" keeps the folder name "Ann (Work)" and gets the file name "Ann".
        if (contactName.contains("(") && contactName.contains(")")) {
            String rp = contactName.substring(contactName.indexOf("("), contactName.length());
            localJackson = contactName.replace(rp, "");
            jacksonFileName = localJackson.trim();
        } else {
            jacksonFileName = contactName.trim();
        }

        // mkdirs creates the local contact folder as a side effect, and its result is not checked.
        String pathDir = C.jacksonContactFolderPath + File.separator + appContactName;
        File dir = new File(pathDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // For "Ann (Work)" this gives <jacksonContactFolderPath>/Ann (Work)/Ann.jackson and
        // /App_Ann (Work)/SysFiles/Ann.jackson.
        appJacksonFileDir = C.jacksonContactFolderPath + File.separator + appContactName + File.separator + jacksonFileName + ".jackson";
        dropboxJacksonFileDir = File.separator + dropboxContactName + File.separator + C.SYSFILES + File.separator + jacksonFileName + ".jackson";


    }


    public static String generateContactDropboxName(String contactName) {

        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        String dropboxContactName = C.DROPBOX_CONTACT_PREFIX + contactName.trim();

        return dropboxContactName;
    }

    public static String generateContactAppName(String contactName) {

        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        return contactName.trim();
    }


    public static String generateJacksonApplocalFilePath(String name) {

        return generatePaths(name).appJacksonFileDir;
    }

    public static String generateJacksonDropboxFilePath(String name) {

        return generatePaths(name).dropboxJacksonFileDir;
    }

    /**
     * Shared by the static path methods: the paths of one contact, derived by the constructor,
     * which also creates the directory.
     */
    private static ContactPathNames generatePaths(String name) {

        return new ContactPathNames(name);
    }


    /**
     * Uses forward slashes as a Dropbox path. For example, contact "App_Ann" with url "p1" gives
     * "/App_Ann/SysFiles/p1.jpg".
     */
    public static String generateImageDropboxFilePath(String contactName, String url) {

        String filename = "";


        String dropboxContactName = generatePaths(contactName).dropboxContactName;


        filename = url + C.IMAGE_FILE_SUFFIX;


        String imageDropboxPath = "/" + dropboxContactName + "/" + C.SYSFILES + "/" + filename;


        return imageDropboxPath;

    }

    /**
     * The returned path depends only on url. contactName only goes to generatePaths, which creates
     * the contact's local folder.
     */
    public static String generateImageAppLocalFilePath(String contactName, String url) {

        String filename = "";

        generatePaths(contactName);

        filename = url + C.IMAGE_FILE_SUFFIX;

        String imageAppLocalPath = DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH + "/" + filename;


        return imageAppLocalPath;
    }

    /**
     * Same name derivation as generatePaths, but it creates no directory.
     */
    public static String generateJacksonName(String contactName) {

        if (contactName.contains(C.DROPBOX_CONTACT_PREFIX)) {
            if (contactName.substring(0, 4).equals(C.DROPBOX_CONTACT_PREFIX)) {
                contactName = contactName.replace(C.DROPBOX_CONTACT_PREFIX, "").trim();
            }

        }

        String jacksonFileName;
        String localJackson = contactName.trim();
        if (contactName.contains("(") && contactName.contains(")")) {
            String rp = contactName.substring(contactName.indexOf("("), contactName.length());
            localJackson = contactName.replace(rp, "");
            jacksonFileName = localJackson.trim();
        } else {
            jacksonFileName = contactName.trim();
        }

        return jacksonFileName + ".jackson";


    }
}
