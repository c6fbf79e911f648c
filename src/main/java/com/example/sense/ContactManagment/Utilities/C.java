/*
 * Holds the program's shared constants and a few process-wide mutable fields in one class that has
 * only static members and cannot be instantiated. Final strings serve as preference keys, action
 * and observer names, fragment names, folder names and field labels. Final ints give request
 * codes, delays and counts, and string arrays list runtime permissions and file extensions. The
 * non-final fields (paths, flags, current fragment, account keys) hold whatever value code last
 * assigned, and every reader in the process sees that one value. ContactPathNames in this package
 * reads DROPBOX_CONTACT_PREFIX, SYSFILES, IMAGE_FILE_SUFFIX and jacksonContactFolderPath from
 * here.
 */
package com.example.sense.ContactManagment.Utilities;

import android.Manifest;

import java.io.File;

public class C {

    //Paths

    public static final String APP_ROOT_PHOTO_FOLDER_NAME = "Photos";
    public static final String CUSTOMER_PICTURES_FOLDER_NAME = "People";
    public static final String NOTE_FOLDER_NAME = "Notes";
    public static final String AUDIO_FOLDER_NAME = "Audio";
    public static final String PICTURES_FOLDER_NAME = "Pictures";

    public static final String DCIM_MEDIA_FOLDER_NAME = "Customer Manager";
    public static final String DROPBOX_DOWNLOAD_FOLDER_NAME = "Dbc_Downloads";
    public static final String APP_ROOT_FOLDER_NAME = "Dropbox Customer App";
    /**
     * Exactly four characters long: ContactPathNames compares substring(0, 4) with this value
     * before stripping it, so a prefix of any other length would never pass that test.
     */
    public static final String DROPBOX_CONTACT_PREFIX = "App_";


    /**
     * A copy of D.LOGGED_ON_DROPBOX taken once, when C is initialized; after that, a write to
     * either field is not seen through the other.
     */
    public static boolean LOGGED_ON_DROPBOX = D.LOGGED_ON_DROPBOX;


    //Preferences
    public static final String APP_PREFERENCES = "APP_PREFERENCES";
    public static final String ACCESS_TOKEN = "AccessToken";
    public static final String CAMERA_FILE_PREFIX = "Camera_pic";
    public static final String IMAGE_FILE_SUFFIX = ".jpg";
    public static final String Audio_File_PREFIX = "Audio_Rec_";
    public static final String PDF_EXTENSION = ".pdf";
    public static final String TXT_EXTENSION = ".txt";


    //App_mode
    public static final String APP_MODE_DROPBOX_FOLDERS = "APP_MODE_DROPBOX_FOLDERS";
    public static final String APP_MODE_CONTACTS = "APP_MODE_CONTACTS";
    public static final String APP_MODE_CONTACT_SUB_FOLDERS = "APP_MODE_CONTACT_SUB_FOLDERS";

    public static final String ALPHABET_LOC = "ALPHABET_LOC";
    public static final String FAV_SWITCH_STATE = "FAV_SWITCH_STATE";

    public static final String LAUNCH_FILE = "LAUNCH_FILE";

    //SYSTEM STATE
    public static final String FIRST_SYSTEM_RUN = "FIRST_SYSTEM_RUN_";
    public static final String SYSTEMSTATE_NOT_SYNCED = "SYSTEMSTATE_NOT_CSYNCED_";
    public static final String SYSTEMSTATE_SYNCED = "SYSTEMSTATE_SYNCED_";
    /**
     * Final, so it always holds the not-synced key; the synced key above can never be assigned to
     * it.
     */
    public static final String SYSTEM_STATE = SYSTEMSTATE_NOT_SYNCED;

    //Fragment names
    public static final String FRAGMENT_DROPBOX_FILES = "FragmentDropboxFiles";
    public static final String FRAGMENT_PREFERENCE_SETTINGS = "FragmentPreferenceSettings";
    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";
    public static final String FRAGMENT_CUSTOMER_LIST = "FragmentCustomerList";
    public static final String FRAGMENT_CREATE_CONTACT = "FragmentCreateContact";
    public static final String FRAGMENT_CREATE_EDIT_NOTE = "FragmentCreatEditNote";
    public static final String FRAGMENT_RECORD_AUDIO = "FragmentRecordAudio";
    public static final String FRAGMENT_MOBILE_CONTACTS = "FragmentMobileContacts";
    public static final String FRAGMENT_EDIT_FILE_NAME = "FragmentEditFileName";
    public static final String FRAGMENT_SHARE_FOLDER = "FragShareFolder";
    public static final String FRAGMENT_DENIED_PERMISSIONS = "frag_denied_permissions";


    //ACTIONS
    public static final String ACTION = "ACTION_";

    //Shows Dropbox
    public static final String ACTION_DROPBOX_LOGIN = "ACTION_DROPBOX_LOGIN_";

    //Requests Main
    public static final String ACTION_SHOW_SETTINGS = "ACTION_SHOW_SETTINGS_";
    public static final String ACTION_SHOW_MOBILE_CONTACTS = "ACTION_SHOW_MOBILE_CONTACTS";

    //Requests All Fragments
    public static final String ACTION_QUIT = "ACTION_QUIT_";

    //Results
    public static final String ACTION_GET_CUSTOMER_LIST = "ACTION_GET_CUSTOMER_LIST";


    //OBSERVERS
    public static final String OBSERVE_ON_PROGRESS_DIALOG_CANCEL_CLICKED = "OBSERVE_ON_PROGRESS_DIALOG_CANCEL_CLICKED";
    public static final String OBSERVE_ON_DROPBOX_ACCESS_CHANGE = "OBSERVE_ON_DROPBOX_ACCESS_CHANGE";
    public static final String OBSERVE_ON_INTERNET_CHANGE = "OBSERVE_ON_INTERNET_CHANGE";

    /**
     * IS_CONNECTED, FAV_MODE_ON and PROGRESSBAR_SHOW are true and their partners false; as
     * compile-time constants they are inlined, so using them behaves exactly like writing the
     * literal.
     */
    public static final boolean IS_CONNECTED = true;
    public static final boolean IS_NOT_CONNECTED = false;

    public static final int MAX_PHONE_NUMBERS = 100;
    public static final int MAX_URL_NUMBERS = 100;
    public static final int MAX_EMAIL_NUMBERS = 100;

    /**
     * EMAIL and Email hold the same text, as do ADDRESS/Address, MOBILENUMBER/Number and
     * WEBSITE/Url, so equals() cannot tell the members of each pair apart and either name gives
     * the same result.
     */
    public static final String MOBILENUMBER = "Mobile number";
    public static final String REMOVE = "Remove";
    public static final String EMAIL = "Email";
    public static final String Email = "Email";
    public static final String FAV = "Fav";
    public static final String ALL = "All";
    public static final String Address = "Address";
    public static final String ADDRESS = "Address";
    public static final String Number = "Mobile number";
    public static final String WEBSITE = "Website";
    public static final String Url = "Website";
    /**
     * These four end in a hyphen, unlike the labels above, so text appended to one stays separated
     * from the label, e.g. Name + "Ann" gives "Name-Ann".
     */
    public static final String Name = "Name-";
    public static final String Uuid = "Uuid-";
    public static final String Faved = "Faved-";
    public static final String Image = "Image-";


    public static final String TITLE_FAVED_CONTACTS = "Faved";
    public static final String TITLE_ALL_CONTACTS = "Contacts List";


    //CHOOSE_ACCOUNT_PHOTO
    public static final int CHOOSE_PHOTO_CODE = 201;
    public static final int TAKE_PHOTO_CODE = 202;
    public static final int CHOOSE_ACCOUNT_PHOTO_CODE = 204;
    public static final int RECORDING_REQUEST_CODE = 203;

    /**
     * Nine labels, index 0 "Custom" through index 8 "Main"; any code that keeps a position into
     * this array depends on this order.
     */
    public static final String[] NUMBER_TYPES = {"Custom", "Home", "Mobile", "Work", "Work Fax", "Home Fax", "Pager", "Other", "Main"};


    /**
     * Mutable and empty at start; it holds whichever fragment name was last written, shared by the
     * whole process.
     */
    public static String CURRENT_FRAGMENT = "";


    /**
     * Seven permissions, each of which Android grants at run time rather than at install from API
     * 23 on, so each needs a runtime request there.
     */
    public static final String[] PERMISSIONS_LIST = {

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE

    };

    /**
     * Not final, so this message can be replaced at run time; HAS_PERMISSIONS stays false until
     * some code sets it.
     */
    public static String PERMISSIONS_MISSING = "Permissions are missing";
    public static boolean HAS_PERMISSIONS = false;

    /**
     * Permission request codes, kept apart from the 201 to 204 codes above.
     */
    public static final int PERMISSIONS_NEW_REQ = 101;
    public static final int PERMISSIONS_DENIED_REQ = 102;

    public static final int BUTTON_CLICK_DELAY = 1000;
    public static final int DRAWER_DELAY = 0;

    //Success
    public static final String SUCCESS = "SUCCESS_";
    public static final String SAVED_IN_DB = "SAVED_IN_DB_";
    public static final String RESULT_CONTACT_CREATED = "ACTION_CONTACT_CREATED_";
    public static final String ACTION_SHOW_CUSTOMER_CONTACTS = "ACTION_SHOW_CUSTOMER_CONTACTS_";
    public static final String ACTION_CREATE_CONTACT = "ACTION_CREATE_CONTACT_";
    public static final String ACTION_SHOW_IMPORTED_CONTACTS = "ACTION_SHOW_IMPORTED_CONTACTS_";
    public static final String ACTION_EDIT_CONTACT = "ACTION_EDIT_CONTACT_";
    public static final String RESULT_CONTACT_EDITED = "ACTION_CONTACT_EDITED_";
    public static final String ACTION_UPDATE_CONTACT = "ACTION_UPDATE_CONTACT";

    //Errors
    public static final String ERROR = "ERROR_";

    //Info
    public static final String INFO = "INFO_";

    //Warnings
    public static final String WARNING = "WARNING_";

    //TOAST TYPES
    public static final String SHOW_TOAST = "SHOW_MSG";
    public static final String SHOW_TOAST_SHORT = "SHOW_TOAST_SHORT";
    public static final String SHOW_SNACKBAR = "SHOW_SNACKBAR";
    public static final String SHOW_SNACKBAR_INDEFINITE = "SHOW_SNACKBAR_INDEFINITE";
    public static final String SHOW_REQ_PERMISSION = "SHOW_REQ_PERMISSIOM";


    //EXTENSIONS
    public static final String[] AUDIO_EXTENSIONS = {".3gp", ".aa", ".aac", ".aax", ".act", ".aiff", ".amr", ".ape", ".au", ".awb",
            ".dct", ".dss", ".dvf", ".flac", ".gsm", ".iklax", ".ivs", ".m4a", ".m4b", ".m4p", ".mmf", ".mp3", ".mpc", ".msv",
            ".ogg", ".oga", ".opus", ".ra", ".rm", ".raw", ".sln", ".tta", ".vox", ".wav", ".wma", ".wv", ".webm"};

    /**
     * Extensions keep a leading dot but mix case (".JPEG" yet ".jpg"), so a case-sensitive
     * endsWith matches only the exact spelling listed; ".ogg", ".3gp" and ".rm" sit in both the
     * audio and video lists, so their category depends on which list is checked first.
     */
    public static final String[] IMAGE_EXTENSIONS = {".JPEG", ".JFIF", ".Exif", ".TIFF", ".GIF", ".jpg",
            ".BMP", ".PNG", ".PPM", ".PGM", ".PBM", ".PNM", ".WebP", ".HDR", ".HEIF", ".BAT"};

    public static final String[] VIDEO_EXTENSIONS = {".mkv", ".flv", ".flv", ".vob", ".ogv", ".ogg", ".drc", ".gif",
            ".gifv", ".mng", ".avi", ".mov", ".qt", ".wmv", ".rm", ".rmvb", ".asf", ".amv", ".mp4", ".mpg", ".mpeg", ".m4v",
            ".svi", ".3gp", ".3g2", ".mxf", ".roq", ".nsv", ".flv"};

    /**
     * Every entry here is lowercase with a leading dot, unlike the mixed-case image list.
     */
    public static final String[] MICROSOFT_EXTENSIONS = {".xlsx", ".docx", ".one", ".pptx", ".pub", ".doc", ".vsdx", ".accdb",
            ".mdb", ".xlsb", ".rpmsg", ".mso", ".xls", ".asd", ".oft", ".mpp", ".thmx", ".xlsm", ".snp", ".obi", ".pst", ".ost",
            ".olm", ".xsn", ".vsd", ".laccdb", ".dotx", ".dot", ".accdr", ".docm", ".ppt", ".xlam", ".wbk", ".pptm", ".onepkg",
            ".mde", ".xltx", ".pip", ".accde", ".ppsm", ".xla", ".ppsx", ".vss", ".slk", ".crtx", ".xlt", ".grv", ".xlw", ".xlb",
            ".potx", ".iaf", ".svd", ".xar", ".xlm", ".pa", ".mpd", ".pps", ".ops", ".dotm", ".oab", ".pot", ".acl", ".mpt",
            ".mdt", ".xltm", ".ade", ".xl", ".vst", ".xsf", ".ppam", ".accdc", ".accdt", ".mda", ".mat", ".mdw", ".xll", ".vdx",
            ".sldx", ".mar", ".ppa", ".accda", ".maf", ".puz", ".vsx", ".prf", ".potm", ".mam", ".wll", ".vtx", ".xlc", ".accdp",
            ".sldm", ".accdu", ".maq", ".xslb", ".h1q", ".cnv", ".maw"};


    /**
     * Ordinals run ActiveSearch 0, NoInternet_Show 1, Connected_Hide 2, so code relying on
     * ordinal() or on values() order depends on this declaration order.
     */
    public enum ServerSearchStatus {ActiveSearch, NoInternet_Show, Connected_Hide}

    //OPERATION MODES
    public static String OPERATION_MODE = "";


    /**
     * Name of the Dropbox subfolder in which ContactPathNames places each contact's .jackson and
     * image files, as in /App_Ann/SysFiles/Ann.jackson.
     */
    public static final String SYSFILES = "SysFiles";

    //CONTACT LOC
    public static final String ALPHABET_MODE = "ALPHABET_MODE";
    public static final String LOC_LEFT = "LOC_LEFT";
    public static final String LOC_RIGHT = "LOC_RIGHT";
    public static final String LOC_HIDE = "LOC_HIDE";
    public static final boolean FAV_MODE_ON = true;
    public static final boolean FAV_MODE_OFF = false;

    public static final String RESULT_TASK_CANCELED = "RESULT_TASK_CANCELED_";
    public static final String RESULT_TASK_COMPLETED = "RESULT_TASK_COMPLETED_";
    public static final boolean PROGRESSBAR_SHOW = true;
    public static final boolean PROGRESSBAR_DISMISS = false;
    public static final String CANCEL_CUSTOMERLIST_REFRESH = "CANCEL_CUSTOMERLIST_REFRESH";
    public static final String PROGRESS_DOWNLOAD_CUSTOMER_LIST = "PROGRESS_DOWNLOAD_CUSTOMER_LIST";


    /**
     * Null until assigned; a read before that yields null.
     */
    public static File appPath = null;

    //Files

    public static String jacksonFolderPath = "";
    /**
     * These paths start empty and stay empty until code assigns them at run time.
     */
    public static String jacksonDbFilePath = "";
    public static String jacksonAppInfoFilePath = "";
    public static String jacksonActionStackFilePath = "";
    public static String jacksonDropboxMetaDataFilePath = "";
    /**
     * ContactPathNames prefixes each local contact folder and .jackson path with this value; while
     * it is still empty a contact named Ann maps to "/Ann", a folder at the file-system root.
     */
    public static String jacksonContactFolderPath = "";

    public static String DCIM_MEDIA_FOLDER_PATH = "";
    public static String DCIM_PICTURES_FOLDER_PATH = "";
    public static String DCIM_AUDIO_FOLDER_PATH = "";
    public static String DCIM_NOTE_FOLDER_PATH = "";
    public static String APP_ROOT_FOLDER_PATH = "";
    /**
     * ContactPathNames builds local image paths from DataBase's APP_ROOT_PHOTO_FOLDER_PATH, not
     * from this field, so setting only this one leaves those paths unchanged.
     */
    public static String APP_ROOT_PHOTO_FOLDER_PATH = "";


    //ShowFragmentOnActivity
    public static final String ACTIVITY_MAIN = "ActivityAddContacts";
    /**
     * Process-wide flag, false until some code sets it.
     */
    public static boolean ACTIVITY_IN_FOREGROUND = false;
    public static final String ACTIVITY_INFRONT = "ACTIVITY_INFRONT";
    public static final String FOLDER_POSITION = "FOLDER_POSITION";

    /**
     * Unlike IS_LOGGING_OUT, this key and the two account keys below are not final, so their text
     * can be reassigned at run time.
     */
    public static String IS_TRYING_TO_LOGON_DROPBOX = "IS_TRYING_TO_LOGON_DROPPBPX";
    public static final String IS_LOGGING_OUT = "IS_LOGGING_OUT";
    public static String ACCOUNT_EMAIL = "ACCOUNT_EMAIL";
    public static String ACCOUNT_NAME = "ACCOUNT_NAME";


    public static final String ACTION_DELETE_DROPBOX_CONTACT = "ACTION_DELETE_DROPBOX_CONTACT";
    public static final String ACTION_BROWSING_DROPBOX_FOLDERS = "ACTION_BROWSING_DROPBOX_FOLDERS";
    public static final String ACTION_SHARE_FOLDER = "ACTION_SHARE_FOLDER";
    public static final String DROPBOX_ACCESS_ON = "DROPBOX_ACCESS_ON";
    public static final String DROPBOX_ACCESS_OFF = "DROPBOX_ACCESS_OFF";
    public static final String OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_END = "OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_END";
    public static final String OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_START = "OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_START";
    public static final String UPDATE_COLLECTION = "UPDATE_COLLECTION";
    public static final String PROGRESS_ON = "PROGRESS_ON";
    public static final String PROGRESS_OFF = "PROGRESS_OFF";
    public static final String PROCESS_START = "PROCESS_START";
    public static final String PROCESS_END = "PROCESS_END";
    public static final String ACTION_DELETE_DROPBOX_ITEM = "ACTION_DELETE_DROPBOX_ITEM";
    public static final String ACTION_CREATE_FOLDER = "ACTION_CREATE_FOLDER";
    public static final String ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS = "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS";
    public static final String ACTION_RENAME_DROPBOX_ITEM = "ACTION_RENAME_DROPBOX_ITEM";
    public static final String ACTION_RENAME_DROPBOX_CONTACT = "ACTION_RENAME_DROPBOX_CONTACT";
    public static final String ACTION_DOWNLOAD_FILE_DROPBOX_ITEM = "ACTION_DOWNLOAD_FILE_DROPBOX_ITEM";
    public static final String ACTION_DOWNLOAD_DROPBOX_CONTACT_IMAGE = "ACTION_DOWNLOAD_DROPBOX_CONTACT_IMAGE";
    public static final String ACTION_RECORD_AUDIO = "ACTION_RECORD_AUDIO";
    public static final String ACTION_CREATE_NOTE = "ACTION_CREATE_NOTE";
    public static final String ACTION_EDIT_TEXTFILE_CONTENT = "ACTION_EDIT_TEXTFILE_CONTENT";
    public static final String ACTION_UPLOAD_FILE_DROPBOX_ITEM = "ACTION_UPLOAD_FILE_DROPBOX_ITEM";
    public static final String ACTION_DOWNLOAD_CONTACT_IMAGES = "ACTION_DOWNLOAD_CONTACT_IMAGES";
    public static final String ACTION_COPYPASTE_DROPBOX_ITEM = "ACTION_COPYPASTE_DROPBOX_ITEM";
    public static final String ACTION_ENABLE_SHARING_AND_SHARE_FOLDER = "ACTION_ENABLE_SHARING_AND_SHARE_FOLDER";
    public static final String ACTION_UPLOAD_CONTACT_IMAGE = "ACTION_UPLOAD_CONTACT_IMAGE";
    /**
     * Four distinct codes 1 to 4, declared out of numeric order: DECELERATE is 1 and ACCELERATE is
     * 2.
     */
    public static final int ACCELERATE = 2;
    public static final int DECELERATE = 1;
    public static final int OVERSHOOT = 3;
    public static final int BOUNCE = 4;
    public static final String OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START= "OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START";
    public static final String OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END= "OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END";
    public static final String ACTION_UPLOADNEWFILE_DELETEOLDFILE= "ACTION_UPLOADNEWFILE_DELETEOLDFILE";


    /**
     * Refers to CAN_EDIT before its declaration; that works only because CAN_EDIT is a constant
     * string inlined at compile time, and if it were computed instead, this array would capture
     * null, since static fields initialize in textual order.
     */
    public static final String[] LIST_SHARING_ACCESSLEVEL = new String[]{C.CAN_EDIT};
    public static final String CAN_EDIT = "Can Edit";

    /**
     * Private and empty, so no instance of C can be created and every member is reached through
     * the class name.
     */
    private C() {}
}
