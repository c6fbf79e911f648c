/*
 * Prepares the app's storage layout at start-up. setUpEnvironment builds every internal and
 * external folder and file path into static fields of C, then calls checkDirectoriesAndFiles to
 * create missing folders and a first database file. It then copies the same paths onto the object
 * from DataBase.getInstance() and writes that object with Jackson.getInstance().writeJacksonDb.
 * checkDirectoriesAndFiles reads its paths from C, so those fields must be assigned before it
 * runs. The constructor's context is cast to Activity, so it has to be an Activity.
 */
package com.example.sense.ContactManagment.SystemStateManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.Jackson;
import com.example.sense.ContactManagment.Utilities.MemoryUtil;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;

public class StateOnCreate {


    private Context context = null;
    private Activity mainActivity = null;
    private DataBase db = null; // Database
    private SharedPreferences sharedPref = null;  // localStore Pref


    /**
     * Only keeps the context; no path or file work happens until setUpEnvironment is called.
     */
    public StateOnCreate(Context ctx){

        this.context = ctx;
    }


    /**
     * The order is fixed: the C paths must be set before checkDirectoriesAndFiles reads them, and
     * the DataBase fields are filled before the write so the written object carries the same
     * layout.
     */
    public boolean setUpEnvironment() {


        // A context that is not an Activity, such as an application context, throws
        // ClassCastException here before any path is set.
        mainActivity = (Activity) context;
        ((Activity)context).getPreferences(Context.MODE_PRIVATE);

        // Private internal storage; every Jackson path hangs off it, for example
        // filesDir/Jackson/database.jackson and filesDir/Jackson/ContactJackson.
        C.appPath = context.getFilesDir();
        C.jacksonFolderPath = context.getFilesDir() + File.separator + "Jackson";
        C.jacksonDbFilePath = C.jacksonFolderPath + File.separator + "database.jackson";
        C.jacksonActionStackFilePath = C.jacksonFolderPath + File.separator + "actionstore.jackson";
        C.jacksonDropboxMetaDataFilePath = C.jacksonFolderPath + File.separator + "dropboxmetadata.jackson";
        C.jacksonContactFolderPath = C.jacksonFolderPath + File.separator + "ContactJackson";

        // Media folders go under the shared public DCIM directory, giving DCIM/Customer Manager
        // plus the Pictures, Audio and Notes subfolders.
        final File baseParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        C.DCIM_MEDIA_FOLDER_PATH = baseParent + "/Customer Manager";  // DCIM_MEDIA_FOLDER_PATH
        C.DCIM_PICTURES_FOLDER_PATH = C.DCIM_MEDIA_FOLDER_PATH + "/Pictures";
        C.DCIM_AUDIO_FOLDER_PATH = C.DCIM_MEDIA_FOLDER_PATH + "/Audio";
        C.DCIM_NOTE_FOLDER_PATH = C.DCIM_MEDIA_FOLDER_PATH + "/Notes";
        // Both root app folders sit at the top of external storage rather than under DCIM, and the
        // photo folder is a child of the root folder.
        C.APP_ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory()+"/Dropbox Customer App";
        C.APP_ROOT_PHOTO_FOLDER_PATH = Environment.getExternalStorageDirectory()+"/Dropbox Customer App/Photos";

         // A false result does not stop the setup below, but it is returned at the end.
         boolean status = checkDirectoriesAndFiles();  // Check directories

        // Prepare the Database objects
        this.db = DataBase.getInstance();
        // Mirrors the C values onto the DataBase instance, field by field, before that instance is
        // written.
        db.appPath = C.appPath;
        db.jacksonFolderPath = C.jacksonFolderPath;
        db.jacksonDbFilePath = C.jacksonDbFilePath; // pointer to the db
        db.jacksonAppInfoFilePath = C.jacksonAppInfoFilePath;
        db.jacksonActionStackFilePath = C.jacksonActionStackFilePath;
        db.jacksonContactFolderPath = C.jacksonContactFolderPath;
        // Rebuilt from baseParent with the same suffixes, so these four paths equal the C values
        // assigned above.
        db.DCIM_MEDIA_FOLDER_PATH = baseParent + "/Customer Manager";  // DCIM_MEDIA_FOLDER_PATH
        db.DCIM_PICTURES_FOLDER_PATH = db.DCIM_MEDIA_FOLDER_PATH + "/Pictures";
        db.DCIM_AUDIO_FOLDER_PATH = db.DCIM_MEDIA_FOLDER_PATH + "/Audio";
        db.DCIM_NOTE_FOLDER_PATH = db.DCIM_MEDIA_FOLDER_PATH + "/Notes";

        // Unlike the C values, these are built from the DataBase's folder-name fields, so they
        // match C.APP_ROOT_FOLDER_PATH and C.APP_ROOT_PHOTO_FOLDER_PATH only when those names
        // equal the literal folder names used above.
        db.APP_ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory()+"/"
                + db.APP_ROOT_FOLDER_NAME;
        db.APP_ROOT_PHOTO_FOLDER_PATH = Environment.getExternalStorageDirectory()+"/"
                + db.APP_ROOT_FOLDER_NAME+"/"+db.APP_ROOT_PHOTO_FOLDER_NAME;


        // A failed write is logged and returned.
        if (!Jackson.getInstance().writeJacksonDb(db)){
            V.logError(t(), "Can't write Database");
            status = false;
        }

        // True only when the folder check and the write succeeded.
        return status;
    }

    /**
     * Sets FIRST_SYSTEM_RUN_ to true in the given preferences; commit writes synchronously on the
     * calling thread and returns whether it succeeded.
     */
    private void loadDummyItems(SharedPreferences pref){

        SharedPreferences.Editor edit = pref.edit();

        edit.putBoolean("FIRST_SYSTEM_RUN_",true);
        edit.commit();
    }

    /**
     * Returns the result of checkDirectoriesAndFiles unchanged.
     */
    private boolean setAppDirectories() {
        return  checkDirectoriesAndFiles();

    }


    /**
     * Works in a fixed order: the Jackson folder, the database file, the contact folder, the local
     * download folder, the DCIM media folder and its three subfolders, then the two root app
     * folders. The first failure throws and skips every later step. Both catch blocks turn any
     * exception into a false result, so callers only ever see a boolean.
     */
    public boolean checkDirectoriesAndFiles() {
        // Stays false unless the try block runs to its last statement.
        boolean status = false;

        // Directory / File paths
        final File jacksonDbFile = new File(C.jacksonDbFilePath);
        final File jacksonActionStackFile = new File(C.jacksonActionStackFilePath);
        final File jacksonDirectory = new File(C.jacksonFolderPath);
        final File jacksonContactDirectory = new File(C.jacksonContactFolderPath);
        // The download folder path comes from MemoryUtil and not from C.
        final File localDownloadFolder = new File(new MemoryUtil(context).getLocalDownloadDir());
        final File dcimMediaFolder = new File(C.DCIM_MEDIA_FOLDER_PATH);
        final File picturesFolder = new File(C.DCIM_PICTURES_FOLDER_PATH);
        final File audioFolder = new File(C.DCIM_AUDIO_FOLDER_PATH);
        final File notesFolder = new File(C.DCIM_NOTE_FOLDER_PATH);
        final File rootAppFolder = new File(C.APP_ROOT_FOLDER_PATH);
        final File rootPhotoFolder = new File(C.APP_ROOT_PHOTO_FOLDER_PATH);


        try {

            // mkdirs runs only when the path is missing; a path that exists as a plain file passes
            // the first test and is then rejected by isDirectory.
            if (!jacksonDirectory.exists() && !jacksonDirectory.mkdirs()) {
                throw new RuntimeException("Unable to create directory: " + jacksonDirectory.toString());
            } else if (!jacksonDirectory.isDirectory()) {
                throw new IllegalStateException("Jackson is not a directory: " + jacksonDirectory.toString());
            }

            // A new default DataBase is written only when no database file exists yet, so an
            // existing file is left as it is here.
            if (!jacksonDbFile.exists()) {
                // Create Database File
                DataBase dataBase = new DataBase();
                // Write Database Jackson
                Jackson.getInstance().writeJacksonDb(dataBase);

                // The write's return value is not checked; success is judged by whether the file
                // exists after the write.
                if (!jacksonDbFile.exists()) {
                    throw new RuntimeException("Unable to create db Jackson ");
                } else {
                    V.logOK(t(), "Created db Jackson directory and imgFile");
                }


            }



            // Check Contact Dir
            if (!jacksonContactDirectory.exists() && !jacksonContactDirectory.mkdirs()) {
                throw new RuntimeException("Unable to create contact Jackson directory");
            }
            if (!jacksonContactDirectory.isDirectory()) {
                throw new IllegalStateException("Contact Jackson fileIcon is not a directory: " + jacksonContactDirectory.toString());
            }

            // ---------DownLoad Folder on Storage----------------------------
            if (! localDownloadFolder.exists() && ! localDownloadFolder.mkdirs()) {
                throw new RuntimeException("Unable to create local DownLoad folder directory");
            }
            if (! localDownloadFolder.isDirectory()) {
                throw new IllegalStateException("Local DownLoad folder is not a directory: ");
            }
            if(! localDownloadFolder.exists()){
                localDownloadFolder.mkdirs();
            }


            // ----------- DCIM FOLDER----------------

            if (! dcimMediaFolder.exists() && ! dcimMediaFolder.mkdirs()) {
                throw new RuntimeException("Unable to create directory: "+dcimMediaFolder.getPath());
            } else if (!dcimMediaFolder.isDirectory()) {
                throw new IllegalStateException("dcimMediaFolder is not a directory: "+dcimMediaFolder.getPath());
            }

            if (! picturesFolder.exists() && ! picturesFolder.mkdirs()) {
                throw new RuntimeException("Unable to create directory: "+picturesFolder.getPath());
            } else if (!picturesFolder.isDirectory()) {
                throw new IllegalStateException("picturesFolder is not a directory: "+picturesFolder.getPath());
            }

            if (! audioFolder.exists() && ! audioFolder.mkdirs()) {
                throw new RuntimeException("Unable to create directory: "+audioFolder.getPath());
            } else if (!audioFolder.isDirectory()) {
                throw new IllegalStateException("audioFolder is not a directory: "+audioFolder.getPath());
            }

            if (! notesFolder.exists() && ! notesFolder.mkdirs()) {
                throw new RuntimeException("Unable to create directory: "+notesFolder.getPath());
            } else if (!notesFolder.isDirectory()) {
                throw new IllegalStateException("notesFolder is not a directory: "+notesFolder.getPath());
            }

            if (! rootAppFolder.exists() && ! rootAppFolder.mkdirs()) {
                throw new RuntimeException("Unable to create directory: "+rootAppFolder.getPath());
            } else if (!rootAppFolder.isDirectory()) {
                throw new IllegalStateException("appRootFolder is not a directory: "+rootAppFolder.getPath());
            }

            if (! rootPhotoFolder.exists() && ! rootPhotoFolder.mkdirs()) {
                throw new RuntimeException("Unable to create directory: "+rootPhotoFolder.getPath());
            } else if (!rootPhotoFolder.isDirectory()) {
                throw new IllegalStateException("appRootPhotoFolder is not a directory: "+rootPhotoFolder.getPath());
            }

            // Reached only after every folder and the database file have passed their checks.
            status = true;

        } catch (IllegalStateException ex) {
            // Handles a path that exists but is not a directory; the message carries that path.
            V.logError(t(), "Create directory error: " + ex.getMessage());
        } catch (Exception ex) {
            // Handles failed folder or file creation and any other exception from the steps above,
            // for example from the database write or MemoryUtil.
            V.logError(t(), "Create directory error: " + ex.getMessage());
        }
        return status;
    }




    /**
     * Supplies the current thread as the first argument to the V calls.
     */
    private Thread t(){
        return Thread.currentThread();
    }
}
