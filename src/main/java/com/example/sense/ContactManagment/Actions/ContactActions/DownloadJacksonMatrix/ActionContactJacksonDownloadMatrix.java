/*
 * Downloads contacts from Dropbox in stages. executeAction lists a Dropbox folder with
 * DriverGetFolderMetaDataOnly on the thread pool. On success, each subfolder whose name contains
 * "App_" is kept in folderMetadataList and stored as DropboxMetaData in a new DropboxMetaDataDB,
 * which is handed to a new DriverContactJacksonDownloadMatrix. When that driver reports done, an
 * image download action is issued through ActionFactory and kept. A failed listing is turned into
 * an error code, a feedback text and a recommendation in results. The isCanceled flag is shared by
 * every stage, and cancelAction cancels the image action, sets the flag and stops the contact
 * driver.
 */
package com.example.sense.ContactManagment.Actions.ContactActions.DownloadJacksonMatrix;

import android.os.AsyncTask;
import android.util.ArrayMap;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.Actions.ActionParent;
import com.example.sense.ContactManagment.Actions.ContactActions.DownloadImageMatrix.ActionContactImageDownloadMatrix;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadContacts.DriverContactJacksonDownloadMatrix;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderMetaDataOnly;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.MultiCommands.DriverDropboxCommands;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.SystemDataBase.DropboxMetaDataDB;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionContactJacksonDownloadMatrix extends ActionParent implements DriverContactJacksonDownloadMatrix.ICallback, DriverDropboxCommands.ICallback, Serializable {
    private ArrayList<FolderMetadata> folderMetadataList = new ArrayList<FolderMetadata>();
    private DataBase db = null;
    private boolean update = false;
    private DriverContactJacksonDownloadMatrix driverContactJacksonDownloadMatrix = null;
    ActionContactImageDownloadMatrix actionContactImageDownloadMatrix = null;
    private boolean isCanceled = false;

    @Override
    public void executeAction() {
        super.executeAction();
        // Resetting the flag lets the action run again after an earlier cancel.
        this.isCanceled = false;
        DriverGetFolderMetaDataOnly driverGetFolderMetaDataOnly = new DriverGetFolderMetaDataOnly(DropboxClientFactory.getClient(), this, "");
        // THREAD_POOL_EXECUTOR lets the listing run alongside other AsyncTasks instead of queuing
        // behind them on the serial default executor.
        driverGetFolderMetaDataOnly.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cancelAction() {
        // The image action is cancelled and dropped first, so a late image result cannot refresh
        // the list after this cancel.
        if(actionContactImageDownloadMatrix!=null){
            cancelActionContactImageDownloadMatrix();
        }
        // isCanceled is set at once, so a root listing still running is dropped when it ends; the
        // contact driver exists only after the folder listing has succeeded.
        this.isCanceled = true;
        if(driverContactJacksonDownloadMatrix != null){
            driverContactJacksonDownloadMatrix.stopDriverContactJacksonDownloadMatrix();
        }
    }

    /**
     * Dropping the reference after cancelling makes a second call do nothing.
     */
    public void cancelActionContactImageDownloadMatrix() {
        if(actionContactImageDownloadMatrix!=null){
            actionContactImageDownloadMatrix.cancelAction();
            actionContactImageDownloadMatrix = null;
        }
    }



    @Override
    public void onDriverGetFolderMetaDataOnlySuccess(ListFolderResult result, String path) {
        if(isCanceled ){ return;}
        // The list is rebuilt on each success, so results hold only the folders from this listing.
        this.folderMetadataList = new ArrayList<FolderMetadata>();
        ArrayList<String> nameList = new ArrayList<String>();
        if(result!=null && result.getEntries() != null){
            ArrayList<Metadata> folderMetaData = (ArrayList<Metadata>) result.getEntries();
            // One metadata store is filled for the whole listing and then given to the contact
            // driver as its source of folders.
            DropboxMetaDataDB dropboxMetaDataDB = new DropboxMetaDataDB();
            if (folderMetaData.size() > 0) {
                for (int i = 0; i < folderMetaData.size(); i++) {
                    if(folderMetaData.get(i) instanceof FolderMetadata){
                        FolderMetadata item = (FolderMetadata) folderMetaData.get(i);
                        // The match is a case-sensitive substring, so "My_App_1" is kept and
                        // "app_1" is skipped. Checking isCanceled per entry stops adding folders
                        // once a cancel arrives.
                        if(item.getName().contains("App_") && !isCanceled){ //Get only folders that are application related
                            this.folderMetadataList.add(item);
                            nameList.add(item.getName().trim());
                            DropboxMetaData dropboxMetaData = new DropboxMetaData();
                            dropboxMetaData.setName(item.getName());
                            dropboxMetaData.setPath(item.getPathDisplay());
                            dropboxMetaData.setDropboxId(item.getId());
                            dropboxMetaData.setParentSharedFolderId(item.getParentSharedFolderId());
                            item.getSharedFolderId();
                            dropboxMetaData.setSharedFolderId(item.getSharedFolderId());
                            dropboxMetaDataDB.insertItem(dropboxMetaData);
                        }
                    }
                }
            }
            // The contact driver is created only if no cancel came during the loop. A listing with
            // no "App_" folders still creates it, with an empty store.
            if(!isCanceled){
                this.results.setFolderMetadata(folderMetadataList);
                this.driverContactJacksonDownloadMatrix = new DriverContactJacksonDownloadMatrix(DropboxClientFactory.getClient(), this, dropboxMetaDataDB);
            }else{
                V.logError(t(), "dropboxMetaDataDB is empty or null");
            }
        }else {//ERROR here
            // A missing result goes through the error handler as ERROR_FOLDER_METADAT_, which
            // results report as ERROR_DROPBOX_.
            onDriverGetFolderMetaDataOnlyError("ERROR_FOLDER_METADAT_","result collection or result.getEntries() == null");
            V.logError(t(), this.getActionType() +" result or result.getEntries() == null");
        }
    }
    @Override
    public void onDriverGetFolderMetaDataOnlyError(String errorMsg, String userFeedback) {
        // Each case writes an error code, the feedback text, the current folder list and a
        // recommendation. Only NO_INTERNET_ERROR_ keeps the action waiting, and unknown codes
        // become ERROR_UNLISTED_. This handler does not check isCanceled.
        switch (errorMsg){
            case "ERROR_FOLDER_METADAT_":{
                results.setErrorMsg("ERROR_DROPBOX_");
                results.setUserFeedbackMsg(userFeedback);
                results.setFolderMetadata(folderMetadataList);
                results.setRecomendation("RECOMD_REMOVE_ACTION_FROM_STACK_INFORM_USER_");
                break;
            }
            case "ERROR_CONTACT_ALREADY_EXISTS_ON_DROPBOX_":{
                results.setErrorMsg("ERROR_CONTACT_ALREADY_EXISTS_ON_DROPBOX_");
                results.setUserFeedbackMsg(userFeedback);
                results.setFolderMetadata(folderMetadataList);
                results.setRecomendation("RECOMD_REMOVE_ACTION_FROM_STACK_INFORM_USER_");
                break;
            }
            case "NO_INTERNET_ERROR_":{
                results.setErrorMsg("NO_INTERNET_ERROR_");
                results.setUserFeedbackMsg(userFeedback);
                results.setFolderMetadata(folderMetadataList);
                results.setRecomendation("RECOMD_KEEP_ACTION_WAIT_FOR_INTERNET_");
                break;
            }
            default:{
                results.setErrorMsg("ERROR_UNLISTED_");
                results.setUserFeedbackMsg(userFeedback);
                results.setFolderMetadata(folderMetadataList);
                results.setRecomendation("RECOMD_REMOVE_ACTION_FROM_STACK_INFORM_USER_");
                break;
            }
        }

    }
    @Override
    public void onDriverContactJacksonDownloadMatrixDone(ArrayList<String> contactsDownloaded, ArrayMap<String, String> hashes) {
        // A cancel that arrives before the contact download ends means no image action is issued.
        if(isCanceled ){ return;}
        // The image action is kept so that cancelAction can reach it; it is issued only after the
        // contact download has finished.
        this.actionContactImageDownloadMatrix = ActionFactory.issueActionContactImageDownloadMatrix();
    }


    private Thread t(){
        return Thread.currentThread();
    }

    public String toString(){
        return "Get Fmd And All Contacts Jacksons ";
    }


}
