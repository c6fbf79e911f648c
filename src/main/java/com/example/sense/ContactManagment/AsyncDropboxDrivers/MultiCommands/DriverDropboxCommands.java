/*
 * Runs one Dropbox operation, chosen by the jobType string, on a background thread as an AsyncTask
 * and reports the outcome to an ICallback on the UI thread. The constructor chosen decides which
 * path fields are filled. doInBackground calls driverMotor, which checks the connectivity and
 * login flags in D and then dispatches to copy, move, delete, create-folder, contact removal, or
 * the uploadFile and downloadFile helpers, which show and clear a progress notification. Results
 * travel through the asyncMsg, exception and metaData fields, written on the worker thread and
 * read in onPostExecute, and an AsyncTask instance can be executed only once.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.MultiCommands;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.AddMember;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.NotificationIndicatorUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.UploadDropboxFile;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IllegalFormatException;

public class DriverDropboxCommands extends AsyncTask<Void, Void, Void> {
    /**
     * Empty after a success, "ERROR_DROPBOX_" after a DbxException and "ERROR_UNLISTED_" after any
     * other exception; passed to the callback as msgId.
     */
    private String asyncMsg = "";
    /**
     * Upper bound on driverMotor attempts in doInBackground; with 1, a single attempt is made.
     */
    private int maxRuns = 1;
    /**
     * Last exception caught by driverMotor, cleared again once an attempt succeeds, and handed to
     * the callback.
     */
    private Exception exception;
    private DbxClientV2 mDbxClient;
    private ICallback caller;
    private ArrayList<AddMember> addMemberList;
    private String sharedFolderId;
    /**
     * Holds the metadata from the last Dropbox call that returns one (copy, move, delete,
     * createFolder, download); it stays null for jobs that make no such call.
     */
    private Metadata metaData = null;
    private String sourceDir = "";  // for uploading ,downloading files and folders or simple path read/write
    private String targetDir = "";  // for uploading ,downloading files and folders or simple path read/write
    /**
     * Read only by the ACTION_UPLOADNEWFILE_DELETEOLDFILE case, after the new file has been
     * uploaded.
     */
    private String oldDir = "";// old Dropbox file to delete after upload
    /**
     * Matched against the case labels in driverMotor; a value with no matching case makes the
     * attempt fail with IllegalArgumentException.
     */
    private String jobType = "";  // copy,paste edit,save
    private Contact contact;
    /**
     * Zero means no id is held, and then the finally blocks clear every app notification instead
     * of a single one.
     */
    private int notificationID=0;// for displaying progress

    public DriverDropboxCommands() {
    }

    /**
     * Fills the target path and the sharing fields; sourceDir and oldDir stay empty.
     */
    public DriverDropboxCommands(DbxClientV2 mDbxClient, ICallback caller, String targetDir, String sharedFolderId, ArrayList<AddMember> addMemberList, String jobType) {

        this.mDbxClient = mDbxClient;
        this.targetDir = targetDir;
        this.caller = caller;
        this.sharedFolderId = sharedFolderId;
        this.addMemberList = addMemberList;
        this.jobType = jobType;
    }

    /**
     * Constructor for jobs that need a source and a target path; oldDir stays empty.
     */
    public DriverDropboxCommands(DbxClientV2 mDbxClient, ICallback caller, String sourceDir, String targetDir, String jobType) {

        this.mDbxClient = mDbxClient;
        this.caller = caller;
        this.jobType = jobType;
        this.sourceDir = sourceDir;
        this.targetDir = targetDir;
    }

    /**
     * Adds oldDir, the Dropbox file removed after a replacement upload succeeds.
     */
    public DriverDropboxCommands(DbxClientV2 mDbxClient, ICallback caller, String sourceDir, String targetDir, String oldDir, String jobType) {

        this.mDbxClient = mDbxClient;
        this.caller = caller;
        this.oldDir = oldDir;
        this.jobType = jobType;
        this.sourceDir = sourceDir;
        this.targetDir = targetDir;
    }

    //make sure non-empty paths start with "/"
    private void checkDropboxPaths(String newSourceDir, String newTargetDir) {

        // Empty arguments leave the field untouched; otherwise a missing leading slash is added,
        // so "contacts/a.txt" becomes "/contacts/a.txt" and "/a.txt" is kept as is.
        if (!newSourceDir.isEmpty() && newSourceDir.length() > 0) {
            if (newSourceDir.substring(0, 1).equals("/")) {
                sourceDir = newSourceDir;
            } else {
                sourceDir = "/" + newSourceDir;
            }

        }
        // Applied to targetDir even when it is a local file path, as in the download cases.
        if (!newTargetDir.isEmpty() && newTargetDir.length() > 0) {
            if (newTargetDir.substring(0, 1).equals("/")) {
                targetDir = newTargetDir;
            } else {
                targetDir = "/" + newTargetDir;
            }


        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground returns, so the callback can touch views;
        // jobType is passed back so a single caller can tell which job finished.
        caller.onDriverDropboxCommandsDone(asyncMsg, exception, jobType, metaData);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Attempts stop at the first success; a failed attempt is retried until maxRuns is
        // reached, and once counter reaches 2 the failure is logged and the loop ends.
        for (int counter = 0; counter < maxRuns; counter++) {
            if (driverMotor()) {
                // Clears whatever a failed earlier attempt left, so the callback sees a clean
                // success.
                asyncMsg = "";
                exception = null;
                V.logOK(t(), "Driver succeeded at ( " + counter + " ) time # # # # # # # #   # # # # # # # # #");
                break;
            } else {
                if (counter >= 2) {
                    V.logError(t(), "Driver ran " + counter + " couldn't " + jobType + "" + " " + sourceDir);
                    break;
                }
            }
        }
        return null;
    }


    /**
     * Returns true only when the selected case finishes without throwing; every exception is
     * caught below, recorded in exception and asyncMsg, and turned into false.
     */
    private boolean driverMotor() {
        try {
            // Missing internet throws NoInternetExeception and a missing Dropbox login throws
            // IllegalStateException; both land in the generic catch and produce "ERROR_UNLISTED_".
            if (D.HAS_INTERNET) {//first check
                if( D.LOGGED_ON_DROPBOX) {//second check
                    switch (jobType) {
                        case "ACTION_DOWNLOAD_FILE_DROPBOX_ITEM":
                            //sourceDir --> target dir
                            checkDropboxPaths(sourceDir, targetDir);
                            if (!sourceDir.isEmpty() && !targetDir.isEmpty()) {
                                downloadFile();
                            } else {
                                throw new IllegalArgumentException("sourceDir or targetDir are wrong");
                            }

                            asyncMsg = "";
                            exception = null;
                            break;
                        case "ACTION_UPLOAD_FILE_DROPBOX_ITEM":
                            // The local source must contain a slash to count as a path, so a bare
                            // name such as "rec.m4a" is rejected before any stream is opened.
                            if (sourceDir.isEmpty() || !sourceDir.contains("/")) {
                                throw new FileNotFoundException("File directory is empty");
                            }
                            if (targetDir.isEmpty() || targetDir.length() <= 0) {
                                throw new FileNotFoundException("Dropbox directory is empty");
                            }

                            if (!targetDir.substring(0, 1).equals("/")) {
                                targetDir = "/" + targetDir;
                            }
                            // Checking existence first gives an exception message that names the
                            // missing local path.
                            File imgFile = new File(sourceDir);
                            if (!imgFile.exists()) {
                                throw new FileNotFoundException("Couldn't find imgFile : " + sourceDir);
                            }
                            uploadFile(sourceDir, targetDir);
                            V.logOK(t(), "File " + targetDir + " uploaded");
                            exception = null;
                            asyncMsg = "";
                            //delete temp audio recording file
                            if (sourceDir.contains("Audio_Rec_")) {
                                // Reached only after a successful upload, so a failed upload keeps
                                // the recording and the catch tells the user where it is saved.
                                imgFile.delete();
                            }

                            break;
                        case "ACTION_UPLOAD_CONTACT_IMAGE":
                            // Paths go to UploadDropboxFile unchecked; exception and asyncMsg are
                            // not reset here, but doInBackground clears them when this returns
                            // without throwing.
                            new UploadDropboxFile().uploadImage(sourceDir, targetDir);
                            break;
                        case "ACTION_COPYPASTE_DROPBOX_ITEM":
                            checkDropboxPaths(sourceDir, targetDir);
                            // With an empty path nothing is copied, metaData stays null, and the
                            // attempt still counts as a success.
                            if (!sourceDir.isEmpty() && !targetDir.isEmpty()) {
                                metaData = mDbxClient.files().copy(sourceDir, targetDir);
                            }
                            exception = null;
                            asyncMsg = "";
                            break;
                        case "ACTION_EDIT_TEXTFILE_CONTENT":
                            checkDropboxPaths(sourceDir, targetDir);
                            if (!sourceDir.isEmpty() && !targetDir.isEmpty()) {
                                // Same download as above, but downloadFile shows no notification
                                // because jobType differs.
                                downloadFile();
                            } else {
                                throw new IllegalArgumentException("sourceDir or targetDir are wrong");
                            }
                            exception = null;
                            asyncMsg = "";

                            break;
                        case "ACTION_DELETE_DROPBOX_ITEM":
                            // The path is used as given, without a leading slash added; an empty
                            // path is only logged and the attempt still returns true.
                            if (sourceDir != null && !sourceDir.isEmpty()) {
                                metaData = mDbxClient.files().delete(sourceDir);
                            } else {
                                V.logError(t(), "Problem with dropbox item path value");
                            }
                            break;
                        case "ACTION_RENAME_DROPBOX_ITEM":
                            checkDropboxPaths(sourceDir, targetDir);
                            if (!sourceDir.isEmpty() && !targetDir.isEmpty()) {
                                // A rename is a Dropbox move from sourceDir to targetDir in the
                                // same account.
                                metaData = mDbxClient.files().move(sourceDir, targetDir);
                            }
                            exception = null;
                            asyncMsg = "";
                            break;
                        case "ACTION_CREATE_FOLDER":
                            if (targetDir.isEmpty() || targetDir.length() <= 0) {
                                throw new IllegalArgumentException("Dropbox directory string is wrong");
                            }
                            if (!targetDir.substring(0, 1).equals("/")) {
                                targetDir = "/" + targetDir;
                            }
                            // Only targetDir is used; sourceDir is ignored for this job.
                            metaData = mDbxClient.files().createFolder(targetDir);
                            exception = null;
                            asyncMsg = "";
                            break;
                        case "ACTION_UPLOADNEWFILE_DELETEOLDFILE":
                            if (sourceDir.isEmpty() || !sourceDir.contains("/")) {
                                throw new FileNotFoundException("File directory is empty");
                            }
                            if (targetDir.isEmpty() || targetDir.length() <= 0) {
                                throw new FileNotFoundException("Dropbox directory is empty");
                            }

                            if (!targetDir.substring(0, 1).equals("/")) {
                                targetDir = "/" + targetDir;
                            }
                            File imgFilex = new File(sourceDir);
                            if (!imgFilex.exists()) {
                                throw new FileNotFoundException("Couldn't find imgFile : " + targetDir);
                            }
                            //Note default is over write file if exists
                            uploadFile(sourceDir, targetDir);
                            V.logOK(t(), "File " + targetDir + " uploaded");
                            //delete old file
                            if (oldDir != null && !oldDir.isEmpty()) {
                                // metaData ends up describing the deleted old file, not the
                                // uploaded one; an empty oldDir is only logged and the job still
                                // succeeds.
                                metaData = mDbxClient.files().delete(oldDir);
                            } else {
                                V.logError(t(), "Problem with dropbox item path value");
                            }
                            exception = null;
                            asyncMsg = "";
                            break;
                        case "ACTION_DELETE_DROPBOX_CONTACT":
                            if (sourceDir != null && !sourceDir.isEmpty()) {
                                // For this job sourceDir carries a contact uuid, not a path; an
                                // unknown uuid does nothing and still returns true.
                                Contact cloneContact = DataBase.getInstance().getClonedContactByUuid(sourceDir);


                                if (cloneContact != null) {
                                    String contactName = cloneContact.name;
                                    String dropboxContactName = "/" + ContactPathNames.generateContactDropboxName(contactName);
                                    // The Dropbox delete runs first, so if it throws, the local
                                    // image and the collection entry are left in place.
                                    metaData = mDbxClient.files().delete(dropboxContactName);//delete text information file
                                    //delete local contact image
                                    String cloneContactImgName = cloneContact.uuid + ".jpg";
                                    // The local photo is named after the uuid, so uuid "abc" maps
                                    // to APP_ROOT_PHOTO_FOLDER_PATH + "/abc.jpg".
                                    String fullContactPhotoPath = DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH + "/" + cloneContactImgName;// new absolute contact photo absolute directory

                                    File file = new File(fullContactPhotoPath);
                                    boolean exists = file.exists();
                                    if (exists) {
                                        file.delete();
                                    } else {
                                        V.logError(t(), "No image file exists to delete");
                                    }
                                    // The contact leaves the collection whether or not it had a
                                    // local image.
                                    DataBase.getInstance().removeContactFromCollection(cloneContact.uuid);
                                }

                            } else {
                                V.logError(t(), "Problem with contact sourceDir value");
                            }
                            break;
                        default:
                            V.logError(t(), "Couldn't find action type");
                            // The catch below overwrites this with "ERROR_UNLISTED_", so the
                            // callback sees that prefix.
                            asyncMsg = "Couldn't find action type";
                            throw new IllegalArgumentException("Couldn't find action type");
                    }
                    return true;// finishing method
                }  else {
                    throw new IllegalStateException("Not logged on Dropbox : ");
                }
            }  else {
                 throw new NoInternetExeception();
                }

        } catch (DbxException ex) {
            // Must stay ahead of the catch for Exception, because Java rejects a catch for a
            // subtype placed after its supertype.
            exception = ex;
            asyncMsg = "ERROR_DROPBOX_";
            V.logError(t(), jobType + " : " + ex.getMessage());
            // The alert is shown only for plain file uploads; runOnUiThread is needed because this
            // code runs on the worker thread, and the null check skips it when no activity is set.
            if (jobType.equals("ACTION_UPLOAD_FILE_DROPBOX_ITEM") && ActivityAddContacts.mainActivity != null) {
                ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        U.showAlertMessage("File not uploaded", "File is saved at : " + sourceDir);
                    }
                });
            }
        } catch (Exception ex) {
            // Catches everything else, including the connectivity and login exceptions, argument
            // checks, missing local files and IO errors from the helpers.
            exception = ex;
            asyncMsg = "ERROR_UNLISTED_";
            V.logError(t(), jobType + " : " + ex.getMessage());
            if (jobType.equals("ACTION_UPLOAD_FILE_DROPBOX_ITEM") && ActivityAddContacts.mainActivity != null) {

                ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        U.showAlertMessage("File not uploaded", "File is saved at : " + sourceDir);
                    }
                });
            }
        }
        // or when exception happens
        return false;
    }

    /**
     * The stream is opened before the try, so a missing file throws before any notification is
     * shown; the finally clears the notification and closes the stream on success or failure, and
     * OVERWRITE replaces an existing Dropbox file of the same path.
     */
    private void uploadFile(String namePath, String dropboxPath) throws IOException, DbxException {
        InputStream in = new FileInputStream(namePath);
        try {
            // An id is taken even when no activity exists, and then it is never cleared or reset.
            notificationID = NotificationIndicatorUtil.getNotificationID();
            if (ActivityAddContacts.mainActivity != null) {
                String fileNameOnly = null;
                if (namePath.contains("/")) {

                    // Keeps the text after the last slash, so "/sdcard/x/rec.m4a" gives "rec.m4a";
                    // a path ending in a slash gives an empty name and no notification.
                    fileNameOnly = namePath.substring(namePath.lastIndexOf("/") + 1, namePath.length());
                    if(fileNameOnly!=null && !fileNameOnly.isEmpty()) {
                        NotificationIndicatorUtil.showAppNotification(R.drawable.ic_cloud_upload_blue_400_24dp, "Uploading \n" + fileNameOnly, notificationID);
                    }
                }
            }

            V.logInfo(t(), "Uploading .............." + namePath + " to " + dropboxPath);
            mDbxClient.files().uploadBuilder(dropboxPath)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(in);

        } finally {
            if (ActivityAddContacts.mainActivity != null) {
                // Resetting to 0 keeps a cleared id from being reused by a later call on this
                // instance.
                if(notificationID != 0) {
                    NotificationIndicatorUtil.clearAppNotificationById(notificationID);
                    notificationID =0;
                }else{
                    NotificationIndicatorUtil.clearAllAppNotifications();
                }
            }
            in.close();
        }
    }

    // download sourceDir from Dropbox into the local file targetDir
    private void downloadFile() throws DbxException, IOException, IllegalFormatException {
        OutputStream out = null;
        try {
            // Only the plain download job takes an id and shows a notification; for the edit job
            // notificationID stays 0 and the finally clears all app notifications when an activity
            // exists.
            if (jobType.equals("ACTION_DOWNLOAD_FILE_DROPBOX_ITEM")) {
                notificationID = NotificationIndicatorUtil.getNotificationID();
                if (ActivityAddContacts.mainActivity != null) {
                    String fileNameOnly = null;
                    if (targetDir.contains("/")) {
                        fileNameOnly = targetDir.substring(targetDir.lastIndexOf("/") + 1, targetDir.length());
                        if (fileNameOnly != null && !fileNameOnly.isEmpty()) {
                            NotificationIndicatorUtil.showAppNotification(R.drawable.ic_cloud_download_blue_400_24dp, "Downloading " + fileNameOnly, notificationID);
                        }
                    }
                }
            }

            // Creates or truncates the local target file; it is opened inside the try so the
            // notification is still cleared if opening fails, which is also why out is
            // null-checked below.
            out = new FileOutputStream(new File(targetDir));
            metaData = mDbxClient.files().download(sourceDir)
                    .download(out);
        } finally {
            if (ActivityAddContacts.mainActivity != null) {
                if(notificationID != 0) {
                    NotificationIndicatorUtil.clearAppNotificationById(notificationID);
                    notificationID =0;
                }else{
                    NotificationIndicatorUtil.clearAllAppNotifications();
                }
            }
            if (out != null) {
                out.close();
            }
        }
    }

    //this will run on UI
    @Override
    protected void onProgressUpdate(Void... values) {

        super.onProgressUpdate(values);
        V.logInfo(t(), "Progress: ==================== " + values[0] + " ====================================== " + values.length);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Passed to the logging calls so each line names the thread it ran on, the worker thread when
     * called from doInBackground.
     */
    private Thread t() {
        return Thread.currentThread();
    }

    /**
     * Implemented by whoever starts the task; msgId is empty on success and the exception is null
     * then.
     */
    public interface ICallback {
        void onDriverDropboxCommandsDone(String msgId, Exception exception, String jobtype, Metadata metadata);
    }
}
