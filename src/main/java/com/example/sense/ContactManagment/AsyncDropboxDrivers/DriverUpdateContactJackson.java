package com.example.sense.ContactManagment.AsyncDropboxDrivers;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.RelocationErrorException;
import com.example.sense.ContactManagment.Execeptions.LoggedOutFromDropboxExeception;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.Jackson;
import com.example.sense.ContactManagment.Utilities.UploadDropboxFile;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Pushes an edited contact, as it now stands in DataBase, to Dropbox in the background:
 * 1. if the name changed, moves the folder /App_<old> to /App_<new> (a missing old folder is not
 *    an error: the upload below creates the new one);
 * 2. writes the contact's local Jackson file and uploads it, overwriting, to
 *    /App_<new>/SysFiles/<jacksonName>.jackson (a stale <oldJacksonName>.jackson carried along by
 *    the move is then deleted);
 * 3. if the image changed, uploads <Photos>/<uuid>.jpg to /App_<new>/SysFiles/<uuid>.jpg.
 * Reports RESULT_SUCCESS_ with a null exception, or the error code of the first failing step
 * with its exception, on the UI thread.
 */
public class DriverUpdateContactJackson extends AsyncTask<Void, Void, String> {

    private final DbxClientV2 mDbxClient;
    private final ICallback callback;
    private final String oldName;
    private final String newName;
    private final String uuid;
    private final boolean imageChanged;

    private Exception mException;

    public interface ICallback {
        void onDriverUpdateContactJacksonDone(String resultCode, Exception e);
    }

    public DriverUpdateContactJackson(DbxClientV2 mDbxClient, ICallback callback, String oldName, String newName, String uuid, boolean imageChanged) {
        this.mDbxClient = mDbxClient;
        this.callback = callback;
        this.oldName = oldName == null ? "" : oldName.trim();
        this.newName = newName == null ? "" : newName.trim();
        this.uuid = uuid == null ? "" : uuid.trim();
        this.imageChanged = imageChanged;
    }

    @Override
    protected void onPostExecute(String resultCode) {
        super.onPostExecute(resultCode);
        if (mException == null)
            V.logOK(t(), "Contact " + newName + " updated on Dropbox");
        else
            V.logError(t(), resultCode + " updating " + newName + " : " + mException.getMessage());
        if (callback != null) callback.onDriverUpdateContactJacksonDone(resultCode, mException);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (!D.HAS_INTERNET) throw new NoInternetExeception();
            if (!D.LOGGED_ON_DROPBOX) throw new LoggedOutFromDropboxExeception();
            if (mDbxClient == null) throw new IllegalStateException("Dropbox client is null");

            Contact contact = DataBase.getInstance().getClonedContactByUuid(uuid);
            if (contact == null || contact.name == null || contact.name.trim().isEmpty()) {
                mException = new IllegalArgumentException("No contact with uuid " + uuid);
                return "ERROR_CONTACT_NULL_";
            }
            String targetName = newName.isEmpty() ? contact.name.trim() : newName;

            // 1. rename the contact folder
            String newFolder = "/" + ContactPathNames.generateContactDropboxName(targetName);
            boolean folderMoved = false;
            if (!oldName.isEmpty()) {
                String oldFolder = "/" + ContactPathNames.generateContactDropboxName(oldName);
                if (!oldFolder.equals(newFolder)) {
                    folderMoved = moveFolder(oldFolder, newFolder);
                }
            }

            // 2. the contact's Jackson, written where Jackson.writeJacksonContact puts it
            if (!Jackson.getInstance().writeJacksonContact(contact)) {
                mException = new IOException("Couldn't write the Jackson file of " + contact.name);
                return "ERROR_JACKSON_NOT_SAVED_";
            }
            String appJacksonFilePath = ContactPathNames.generateJacksonApplocalFilePath(contact.name);
            String dropboxJacksonFilePath = ContactPathNames.generateJacksonDropboxFilePath(targetName);

            UploadDropboxFile uploadDropboxFile = new UploadDropboxFile();
            uploadDropboxFile.uploadContactJackson(appJacksonFilePath, dropboxJacksonFilePath);

            if (folderMoved) deleteStaleJackson(newFolder, dropboxJacksonFilePath);

            // 3. the contact's photo, uploaded as DriverContactUploadMatrixUnit does
            if (imageChanged) {
                String imageName = contact.uuid + C.IMAGE_FILE_SUFFIX;
                String dropboxPath = newFolder + "/" + C.SYSFILES + "/" + imageName;
                final String appImagePath = DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH + "/" + imageName;
                if (new File(appImagePath).exists()) {
                    uploadDropboxFile.uploadImage(appImagePath, dropboxPath);
                } else {
                    V.logError(t(), "No local photo to upload : " + appImagePath);
                }
            }

            mException = null;
            return "RESULT_SUCCESS_";

        } catch (NetworkIOException | NoInternetExeception e) {
            mException = e;
            return "NO_INTERNET_ERROR_";
        } catch (RelocationErrorException e) {
            mException = e;
            return "ERROR_METADAT_";
        } catch (DbxException e) {
            mException = e;
            return "ERROR_DROPBOX_";
        } catch (LoggedOutFromDropboxExeception e) {
            mException = e;
            return "ERROR_LOGGED_OUT_OF_DROPBOX_";
        } catch (FileNotFoundException e) {
            mException = e;
            return "ERROR_FILE_NOT_FOUND_";
        } catch (IOException e) {
            mException = e;
            return "ERROR_FILE_IO_";
        } catch (Exception e) {
            mException = e;
            return "ERROR_UNLISTED_";
        }
    }

    /**
     * Returns true when the folder was moved, false when there was no old folder to move.
     */
    private boolean moveFolder(String oldFolder, String newFolder) throws DbxException {
        try {
            mDbxClient.files().move(oldFolder, newFolder);
            V.logOK(t(), "Moved " + oldFolder + " to " + newFolder);
            return true;
        } catch (RelocationErrorException e) {
            if (e.errorValue != null && e.errorValue.isFromLookup()
                    && e.errorValue.getFromLookupValue().isNotFound()) {
                V.logWarning(t(), "No folder " + oldFolder + " to move, " + newFolder + " is created by the upload");
                return false;
            }
            throw e;
        }
    }

    /**
     * After a move, the folder still holds the Jackson named after the old name when the two
     * Jackson names differ; it is removed so that only the current one stays. Failure is only
     * logged.
     */
    private void deleteStaleJackson(String newFolder, String dropboxJacksonFilePath) {
        String staleJacksonPath = newFolder + "/" + C.SYSFILES + "/" + ContactPathNames.generateJacksonName(oldName);
        if (staleJacksonPath.equals(dropboxJacksonFilePath)) return;
        try {
            mDbxClient.files().delete(staleJacksonPath);
            V.logOK(t(), "Deleted " + staleJacksonPath);
        } catch (Exception e) {
            V.logWarning(t(), "Couldn't delete " + staleJacksonPath + " : " + e.getMessage());
        }
    }

    private Thread t() {
        return Thread.currentThread();
    }
}
