/*
 * Runs Dropbox file and folder operations chosen by a job type string and reacts to their outcome.
 * executeAction hands the stored paths to a DriverDropboxCommands task and passes this action as
 * its callback. The driver reports back through onDriverDropboxCommandsDone, which switches on the
 * job type to refresh a folder, launch or edit a file, reload the contact matrix, or start a
 * second sharing step. Direct folder refreshes run DriverGetFolderContents, whose result arrives
 * in onDriverGetFolderContentsDone and is written into the inherited results object.
 * destinationFolder is the state the two callbacks share, so it must be set before a refresh is
 * started.
 */
package com.example.sense.ContactManagment.Actions.ContactActions.Commands;

import android.os.AsyncTask;

import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.AddMember;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.ActionParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.Actions.Util.ExtractFMD;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderFmd.DriverGetFolderContents;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.MultiCommands.DriverDropboxCommands;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.MyApplication;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionDropboxCommands extends ActionParent {


    /**
     * Empty-string defaults keep the fields a constructor leaves unset non-null; the map
     * constructor can still store null from a missing key.
     */
    private String fromDir = "";
    private String toDir = "";
    /**
     * The folder being refreshed: the driver callback sets it, and onDriverGetFolderContentsDone
     * copies it into results.
     */
    private String destinationFolder = "";
    private String jobType = "";
    /**
     * Holds the e string returned by the enable-sharing step, which the follow-up share driver
     * receives.
     */
    private String shareFolderId = "";
    /**
     * Only the map constructor sets this, and executeAction passes it on only for
     * ACTION_UPLOADNEWFILE_DELETEOLDFILE.
     */
    private String oldDropboxPath = "";
    private ArrayList<AddMember> addMemberList = null;
    private HashMap<String, String> parameters = null;

    /**
     * jobType stays "", so executeAction takes the five-argument driver branch with empty paths.
     */
    public ActionDropboxCommands() {


        super("ACTION_MULTI_PURPOSE_", "FragmentDropboxFiles", "FragmentDropboxFiles"
                , "", "", "");


    }

    public ActionDropboxCommands(String fromDir, String toDir, String jobType) {


        super("ACTION_MULTI_PURPOSE_", "FragmentDropboxFiles", "FragmentDropboxFiles"
                , fromDir, toDir, jobType);
        this.fromDir = fromDir;
        this.toDir = toDir;
        this.jobType = jobType;

    }

    /**
     * For sharing: toDir goes to the parent as both directories, fromDir stays "", and the member
     * list is kept for the share step.
     */
    public ActionDropboxCommands(String toDir, ArrayList<AddMember> addMemberList, String jobType) {


        super("ACTION_MULTI_PURPOSE_", "FragmentDropboxFiles", "FragmentDropboxFiles"
                , toDir, toDir, jobType);
        this.toDir = toDir;
        this.jobType = jobType;
        this.addMemberList = addMemberList;

    }

    /**
     * parameters must not be null. The fields read upper-case keys, and a missing key leaves its
     * field null. A null jobType makes executeAction throw NullPointerException.
     */
    public ActionDropboxCommands(HashMap<String, String> parameters) {

        super("ACTION_MULTI_PURPOSE_", "FragmentDropboxFiles", "FragmentDropboxFiles",
                parameters.get("FILE_SOURCE"), parameters.get("FILE_PATH_NEW_DROPBOX"), parameters.get("JOBTYPE"));
        this.parameters = parameters;
        this.fromDir = parameters.get("FILE_SOURCE");
        this.toDir = parameters.get("FILE_PATH_NEW_DROPBOX");
        this.jobType = parameters.get("JOBTYPE");
        this.oldDropboxPath = parameters.get("FILE_PATH_ORG_DROPBOX");
    }

    @Override
    public void executeAction() {
        super.executeAction();

        // Only the upload-and-delete job needs the old Dropbox path; every other job type uses the
        // driver constructor without it.
        if (jobType.equals("ACTION_UPLOADNEWFILE_DELETEOLDFILE")) {


            new DriverDropboxCommands(
                    DropboxClientFactory.getClient(),
                    this,
                    fromDir,
                    toDir,
                    oldDropboxPath,
                    jobType)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DriverDropboxCommands(
                    DropboxClientFactory.getClient(),
                    this,
                    fromDir,
                    toDir,
                    jobType)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * The switch uses the jobtype the driver reports, not the field. Several branches pass e to
     * feedbackToUser as an error code, while the enable-sharing branch reuses e as the shared
     * folder id.
     */
    @Override
    public void onDriverDropboxCommandsDone(String e, Exception error, String jobtype, Metadata folderMetadataItem) {

        switch (jobtype) {

            /**
             ACTION_UPLOAD_FILE_DROPBOX_ITEM
             Refreshes the folder the file was uploaded to.
             */
            case "ACTION_UPLOAD_FILE_DROPBOX_ITEM":

                // Example: "/Anna/notes/a.txt" gives fileNameFV "/a.txt" (the last slash
                // included), so toDir becomes "/Anna/notes". A path with a slash but no dot is
                // kept as a folder.
                toDir = toDir.trim();
                if (toDir.contains("/") && toDir.contains(".")) {
                    // toDir is a path to a file, so strip the file name to get its folder
                    String fileNameFV = toDir.substring(toDir.lastIndexOf("/"), toDir.length());
                    toDir = toDir.substring(0, toDir.length() - fileNameFV.length());

                }
                this.destinationFolder = toDir;
                String fileNameFinal = "";
                if (error == null) {


                    String strMessage = "File " + fileNameFinal + " has been uploaded";

                    // The refresh result comes back later in onDriverGetFolderContentsDone, which
                    // reads destinationFolder as set just above.
                    new DriverGetFolderContents(
                            DropboxClientFactory.getClient(),
                            this,
                            destinationFolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    U.informUser("SHOW_MSG", strMessage);

                } else {

                    U.informUser("SHOW_SNACKBAR_INDEFINITE", "File " + fileNameFinal + " wasn't uploaded");

                }
                // These resets and the RECOMD_REMOVE_ACTION_ recommendation apply on success and
                // on failure; feedbackToUser(e) needs e to be non-null.
                results.setFolderMetadata(null);
                results.setDropboxFolderContentList(null);
                results.setErrorMsg("");
                results.setUserFeedbackMsg(feedbackToUser(e));
                results.setRecomendation("RECOMD_REMOVE_ACTION_");


                break;

            // No follow-up for this job type, so results stay as they were.
            case "ACTION_UPLOAD_CONTACT_IMAGE":


                break;


            /**
             * ACTION_DOWNLOAD_FILE_DROPBOX_ITEM
             * Launches the downloaded file found at toDir.
             */

            case "ACTION_DOWNLOAD_FILE_DROPBOX_ITEM":

                // Only the trimmed toDir is used below; it goes unchanged to LAUNCH_FILE.
                toDir = toDir.trim();
                if (toDir.isEmpty() == false && toDir.contains("/")) {
                    String fileNameFV = toDir.substring(toDir.lastIndexOf("/") + 1, toDir.length());

                }


                U.informUser("LAUNCH_FILE", toDir);

                results.setFolderMetadata(null);
                results.setDropboxFolderContentList(null);
                results.setErrorMsg("");
                results.setUserFeedbackMsg(feedbackToUser(e));
                results.setRecomendation("RECOMD_REMOVE_ACTION_");


                break;

            /**
             * ACTION_EDIT_TEXTFILE_CONTENT
             * Opens the fragment that allows editing the text file
             */
            case "ACTION_EDIT_TEXTFILE_CONTENT":

                String note = "";


                // Editing needs a toDir containing "/" and ".txt", plus the main activity and the
                // internet and Dropbox login flags; otherwise only an error is logged.
                if (!this.toDir.isEmpty() && this.toDir.contains("/") && this.toDir.contains(".txt")) {

                    if (ActivityAddContacts.mainActivity != null && D.HAS_INTERNET == true && D.LOGGED_ON_DROPBOX == true) {


                        try {
                            this.toDir = toDir.trim();
                            this.fromDir = fromDir.trim();

                            String contactName = "";
                            String path = "";
                            String operationMode = PrefrenceUtil.getString(MyApplication.myApplicationContext, C.OPERATION_MODE, "APP_MODE_CONTACTS");
                            Contact contact = null;

                            // The first folder of fromDir names the contact. Example:
                            // "/Anna/notes/a.txt" becomes "Anna/notes/a.txt", so folderName is
                            // "Anna". "/a.txt" has no further slash and gives "root".
                            if (fromDir.isEmpty() == false && fromDir.length() > 1 && fromDir.contains("/") && fromDir.charAt(0) == '/') {
                                String folderNamePossible = fromDir.replaceFirst("/", "");
                                String folderName = "";
                                if (folderNamePossible.contains("/")) {
                                    folderName = folderNamePossible.substring(0, folderNamePossible.indexOf("/"));
                                    folderName = folderName.trim();
                                } else {
                                    folderName = "root";
                                    V.logInfo(t(), "folderName doesn't contain / and lies directly in the root");
                                }
                                if (!operationMode.equals("APP_MODE_DROPBOX_FOLDERS") && folderName != null && !folderName.isEmpty()) {

                                    // An empty app name aborts through the catch below, which only
                                    // logs, so no editor opens.
                                    String appContactName = ContactPathNames.generateContactAppName(folderName);
                                    if (appContactName != null && appContactName.isEmpty()) {
                                        throw new IllegalArgumentException("folderName is null or curropted");
                                    }

                                    // find the contact whose name matches the first folder of the path
                                    DataBase mDataBase = DataBase.getInstance();

                                    ArrayList<Contact> contactList_ = mDataBase.getClonedApplicationContacts();
                                    if (contactList_ == null) {
                                        throw new IllegalArgumentException("list is null");
                                    }

                                    // The first contact whose trimmed name equals appContactName
                                    // is taken; later matches are ignored.
                                    for (int i = 0; i < contactList_.size(); i++) {
                                        if (appContactName.equals(contactList_.get(i).name.trim())) {
                                            contact = contactList_.get(i);

                                            break;
                                        }
                                    }
                                }
                            }

                            // In contacts mode a contact must be found or the method returns
                            // without opening the editor. In folder mode the editor gets "Dropbox"
                            // and an empty image path.
                            if (!operationMode.equals("APP_MODE_DROPBOX_FOLDERS") && contact != null) {

                                contactName = contact.name;
                                path = contact.image;

                            } else {

                                if (!operationMode.equals("APP_MODE_DROPBOX_FOLDERS") && contact == null) {

                                    return;

                                }
                                if (operationMode.equals("APP_MODE_DROPBOX_FOLDERS")) {

                                    contactName = "Dropbox";
                                    path = "";

                                }
                            }
                            // The file is read through java.io.File at toDir; if it is missing,
                            // the IOException is caught below and only logged.
                            note = getTextFileContent(this.toDir);
                            FragmentParent fragmentCreatEditNote = ActivityAddContacts.mainActivity.getFragmentFromName("FragmentCreatEditNote");
                            // The edit fragment receives the file path, the source path, its text,
                            // the contact name, the image path and the job type before the
                            // transaction shows it in place of FragmentDropboxFiles.
                            fragmentCreatEditNote.setFragmentArguments(this.toDir, this.fromDir, note, contactName, path, "ACTION_EDIT_TEXTFILE_CONTENT");
                            U.fragmentTransactionWithAnimation(ActivityAddContacts.mainActivity, "FragmentDropboxFiles", fragmentCreatEditNote, "FragmentCreatEditNote");


                        } catch (Exception s) {
                            V.logError(t(), s.getMessage());

                        }

                    } else {
                        V.logError(t(), "mainActivity is null");


                    }
                } else {
                    V.logError(t(), "toDir is corrupt");


                }


                break;

            // The contact matrix is reloaded whether or not the delete reported an error.
            case "ACTION_DELETE_DROPBOX_CONTACT":
                ActionFactory.issueActionContactJacksonDownloadMatrix();
                break;


            /**
             * ACTION_ENABLE_SHARING_AND_SHARE_FOLDER
             * Once sharing is enabled, shares the folder with the given members.
             */
            case "ACTION_ENABLE_SHARING_AND_SHARE_FOLDER":


                // Step two of sharing: the id returned by the enable step plus the stored member
                // list go to a new driver, which runs with the same jobtype.
                this.shareFolderId = e;
                if (error == null) {
                    new DriverDropboxCommands(
                            DropboxClientFactory.getClient(),
                            this,
                            toDir,
                            this.shareFolderId,
                            this.addMemberList,
                            jobtype)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    V.logOK(t(), toDir + " Folder can be shared");
                } else {
                    // On failure no share is attempted and the user sees an indefinite snackbar.
                    U.informUser("SHOW_SNACKBAR_INDEFINITE", toDir + " can't be shared");


                }
                break;

            /**
             * ACTION_SHARE_FOLDER
             * Informs the user whether the folder has been shared and, in contacts mode,
             * reloads the contact matrix.
             */
            case "ACTION_SHARE_FOLDER":


                this.toDir = toDir.trim();
                this.destinationFolder = toDir;
                // On success the matrix reload and the message happen only when the mode check
                // below holds; a failure always shows the snackbar.
                if (error == null) {
                    String strMessage = "Folder " + this.destinationFolder + " has been shared";

                    if (C.OPERATION_MODE.equals("APP_MODE_CONTACTS") == true) {

                        ActionFactory.issueActionContactJacksonDownloadMatrix();
                        U.informUser("SHOW_MSG", strMessage);

                    }

                } else {

                    U.informUser("SHOW_SNACKBAR_INDEFINITE", "Folder " + this.destinationFolder + " has not been shared");

                }
                break;

            /**
             * ACTION_DELETE_DROPBOX_ITEM
             * Refreshes the folder that contained the deleted item.
             */
            case "ACTION_DELETE_DROPBOX_ITEM":

                // Refreshes the parent of the deleted item: "/Anna/a.txt" gives "/Anna". A toDir
                // without "/" refreshes nothing.
                if (toDir.contains("/")) {
                    toDir = toDir.trim();
                    String fileNameFV = toDir.substring(toDir.lastIndexOf("/"), toDir.length());
                    destinationFolder = toDir.substring(0, toDir.length() - fileNameFV.length());


                    new DriverGetFolderContents(
                            DropboxClientFactory.getClient(),
                            this,
                            destinationFolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }


                break;

            /**
             * ACTION_CREATE_FOLDER
             * Just updates the current folder
             */
            case "ACTION_CREATE_FOLDER":

                // fromDir is taken as the folder to show, and its refresh starts before the error
                // is checked, so the listing updates either way.
                destinationFolder = fromDir;
                results.setToDir(destinationFolder);
                new DriverGetFolderContents(
                        DropboxClientFactory.getClient(),
                        this,
                        destinationFolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                if (error == null) {

                    V.logOK(t(), destinationFolder + " Folder created");
                } else {
                    // The failure message does not name the folder.
                    U.informUser("SHOW_SNACKBAR_INDEFINITE", "" + " not created");


                }
                break;


            case "ACTION_UPLOADNEWFILE_DELETEOLDFILE":

                /**
                 * ACTION_UPLOADNEWFILE_DELETEOLDFILE
                 * Refreshes the folder that holds the replaced file.
                 */


                if (toDir.contains("/")) {
                    // Example: "/Anna/old.pdf" gives destinationFolder "/Anna". This refresh goes
                    // through ActionFactory as a new action with that folder as both directories,
                    // instead of running the driver directly.
                    toDir = toDir.trim();
                    String fileNameFV = toDir.substring(toDir.lastIndexOf("/"), toDir.length());
                    destinationFolder = toDir.substring(0, toDir.length() - fileNameFV.length());
                    // a null parameter means that the current fragment is the one requesting this action
                    ActionFactory.issueActionGetFolderContents(null, "FragmentDropboxFiles",
                            "FragmentDropboxFiles"
                            , destinationFolder, destinationFolder, "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");


                }


                break;


            default:
                // A non-null folderMetadataItem marks success here. Its parent folder comes from
                // toDir ("/Anna/docs" gives "/Anna"), and a toDir without "/" falls back to the
                // Dropbox root.
                if (folderMetadataItem != null) {

                    this.toDir = toDir.trim();
                    if (toDir.isEmpty() == false && toDir.contains("/")) {
                        // toDir is an existing path that contains / so it has to be modified
                        String fileNameFV = toDir.substring(toDir.lastIndexOf("/"), toDir.length());
                        destinationFolder = toDir.substring(0, toDir.length() - fileNameFV.length());

                    } else {

                        destinationFolder = ContactPathNames.DROPBOX_ROOT;

                    }
                    results.setFromDir(destinationFolder);
                    results.setToDir(destinationFolder);


                    String operationMode = PrefrenceUtil.getString(MyApplication.myApplicationContext, C.OPERATION_MODE, "APP_MODE_CONTACTS");


                    // The root dropbox folder and the customer list are not refreshed through the folder contents driver
                    if (destinationFolder.equals(ContactPathNames.DROPBOX_ROOT) || destinationFolder.equals("FragmentCustomerList")) {

                        if (destinationFolder.equals("FragmentCustomerList")) {

                            ActionFactory.issueActionContactJacksonDownloadMatrix();

                        }

                    } else {

                        // Otherwise this is a folder inside one of the contact folders, so refresh its contents


                        new DriverGetFolderContents(
                                DropboxClientFactory.getClient(),
                                this,
                                destinationFolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                    // Without the main activity there is nothing more to show, so the method
                    // returns after the refresh has started.
                    ActivityAddContacts mainActivity_ = ActivityAddContacts.mainActivity;
                    if (mainActivity_ == null) {
                        return;
                    }
                    // At the root in Dropbox folders mode, FragmentDropboxFiles is shown again, a
                    // browsing action is issued for it, and CURRENT_FRAGMENT is updated to match.
                    if (destinationFolder.equals(ContactPathNames.DROPBOX_ROOT) && operationMode.equals("APP_MODE_DROPBOX_FOLDERS")) {

                        FragmentParent fragmentDropboxFiles = mainActivity_.getFragmentFromName("FragmentDropboxFiles");
                        if (fragmentDropboxFiles != null) {

                            fragmentDropboxFiles.setFragmentArguments("ActivityAddContacts", "", "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                            U.fragmentTransactionWithAnimation(mainActivity_, "ActivityAddContacts", fragmentDropboxFiles, "FragmentDropboxFiles");
                            ActionFactory.issueActionGetFolderContents(null, "ActivityAddContacts", "FragmentDropboxFiles"
                                    , "", "", "ACTION_BROWSING_DROPBOX_FOLDERS");
                            C.CURRENT_FRAGMENT = "FragmentDropboxFiles";

                        }
                    }
                } else {
                    // Without metadata the driver's code is stored as the error, and the
                    // recommendation asks for the action to be removed and the user informed.
                    results.setDestinationFolder(destinationFolder);
                    results.setFolderMetadata(null);
                    results.setDropboxFolderContentList(null);
                    results.setErrorMsg(e);

                    results.setUserFeedbackMsg(feedbackToUser(e));
                    results.setRecomendation("RECOMD_REMOVE_ACTION_FROM_STACK_INFORM_USER_");


                }
                break;
        }


    }

    @Override
    public void onDriverGetFolderContentsDone(String e, String exceptionMessage, ListFolderResult folderMetadata) {

        // A listing is unpacked into results by ExtractFMD; a null listing informs the user and
        // clears the folder data, keeping the error code and its message.
        if (folderMetadata != null) {

            results.setDestinationFolder(this.destinationFolder);
            new ExtractFMD(this.results, folderMetadata).getInfo();

        } else {

            U.informUser("SHOW_MSG", "Refreshing the contents of the dierctory failed");

            results.setDestinationFolder(this.destinationFolder);
            results.setFolderMetadata(null);
            results.setDropboxFolderContentList(null);
            results.setErrorMsg(e);

            results.setUserFeedbackMsg(feedbackToUser(e));
            results.setRecomendation("RECOMD_REMOVE_ACTION_");


        }
    }


    /**
     * This maps a driver error code to a user message, and s must not be null. The empty code of a
     * success returns "". An unknown code returns a generic message, which it also writes straight
     * into results.
     */
    public String feedbackToUser(String s) {
        String str = "";


        switch (s) {
            case "ERROR_FOLDER_METADAT_":
                str = "Error in dropbox handling of action";
                break;
            case "NO_INTERNET_ERROR_":
                str = "Lost internet connection";
                break;
            case "ERROR_UNLISTED_":
                str = "Couldn't update";
                break;
            case "":
                // the driver's code on success: no message
                break;

            // Only unknown codes also write the message into results, so a caller's later
            // setUserFeedbackMsg stores the same text again.
            default:
                str = "Couldn't execute action";
                this.results.setUserFeedbackMsg(str);
                break;
        }

        return str;

    }


    /**
     * Reads the file line by line and appends '\n' after each line, so "\r\n" endings become "\n",
     * the result always ends with a newline unless the file is empty, and an empty file gives "".
     * The reader is closed in finally even when a read fails.
     */
    private String getTextFileContent(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("File not found at : " + path);
        }
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return text.toString();
    }

    private Thread t() {
        return Thread.currentThread();
    }

    /**
     * Gives the same text for every job type.
     */
    @Override
    public String toString() {
        return "Delete contact/fileIcon ";
    }


}
