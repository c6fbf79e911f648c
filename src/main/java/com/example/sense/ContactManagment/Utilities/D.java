/*
 * Holds app-wide constants: Jackson file names, Dropbox folder paths, message prefixes,
 * per-contact field limits, column labels and folder names, plus two mutable connection-status
 * flags.
 */
package com.example.sense.ContactManagment.Utilities;

/*Defenitions Utilities*/
public class D {



    public static final String APPINFORMATION_JACKSON_NAME = "appInfo.jackson";
    public static final String ACTIONSTORE_JACKSON_NAME = "actionstore.jackson";
    public static final String DATABASE_JACKSON_FILE_NAME = "database.jackson";
    public static final String DROPBOX_METADATA_JACKSON_NAME = "dropboxmetadata.jackson";
    /**
     * The photo folder path below is built from this with a "/" separator.
     */
    public static final String APP_DROPBOX_FOLDER = "/APP_DROPBOX_FOLDER";
    public static final String APP_DROPBOX_CONTACTS_PHOTO_FOLDER = "APP_DROPBOX_CONTACTS_PHOTO_FOLDER";
    /**
     * This concatenation evaluates to "/APP_DROPBOX_FOLDER/APP_DROPBOX_CONTACTS_PHOTO_FOLDER".
     */
    public static final String DROPBOX_CONTACTS_PHOTO_FOLDER_PATH = APP_DROPBOX_FOLDER + "/" + APP_DROPBOX_CONTACTS_PHOTO_FOLDER;
    public static final String ACCESS_TOKEN = "AccessToken";

    /*Prifix*/
    public static final String ERROR = "ERROR_";
    /**
     * These prefixes are prepended to message text, as Jackson does with ERROR and SUCCESS, e.g.
     * ERROR + "x" gives "ERROR_x".
     */
    public static final String WARNING = "WARNING_";
    public static final String INFO = "INFO_";
    public static final String SUCCESS = "SUCCESS_";

    /*MAX*/
    public static final int MAX_PHONE_NUMBERS =100;
    /**
     * Each list kind (phone, email, URL) shares the same limit of 100 entries.
     */
    public static final int MAX_EMAIL_NUMBERS =100;
    public static final int MAX_URL_NUMBERS =100;


    /*Typical Constants*/
    public static final String NumTypes = "NumTypes_";

    /*Columns*/
    public static final String Name = "Name-";
    public static final String Faved = "Faved-";
    public static final String Uuid = "Uuid-";
    public static final String Image = "Image-";
    public static final String Number = "Mobile number";
    public static final String Email = "Email";
    public static final String Address = "Address";
    public static final String Url = "Website";

    /*Folders*/
    public static final String JACKSON_FOLDER = "Jackson";
    public static final String SYSFILES = "SysFiles";

    /*Status*/
    public static final String IS_ACCEPTED = "IS_ACCEPTED";
    public static final String JACKSON_CONTACT_FOLDER = "ContactJackson";

    /*Connections Status*/
    public static boolean LOGGED_ON_DROPBOX;
    public static boolean HAS_INTERNET;

    public static final String DRIVER_A = "Dive_A";


}
