/*
 * Lists the contents of one Dropbox folder. The five-argument constructor takes the folder path
 * from fromDir. executeAction starts a DriverGetFolderContents on the thread pool. The done
 * callback either hands the listing to ExtractFMD on the UI thread to fill results, or writes an
 * error into results and shows a message to the user. Cancelling sets isCanceled and drops the
 * driver, so a late callback is ignored.
 */
package com.example.sense.ContactManagment.Actions.ContactActions.GetFolderContents;

import android.os.AsyncTask;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.example.sense.ContactManagment.Actions.ActionParent;
import com.example.sense.ContactManagment.Actions.Util.ExtractFMD;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderFmd.DriverGetFolderContents;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Utilities.U;

import java.util.ArrayList;

public class ActionGetFolderContents extends ActionParent{
    private ArrayList<FolderMetadata> folderMetadataList = new ArrayList<FolderMetadata>();
    private String targetPath = "";
    private boolean isCanceled = false;
    private DriverGetFolderContents driverGetFolderContents = null;


    public ActionGetFolderContents() {
        // This constructor fixes the fragment names and leaves the paths empty, so no destination
        // folder is recorded in results.
        super("ACTION_GET_FOLDER_CONTENTS" , "FragmentCustomerList" , "FragmentDropboxFiles" ,"", "",  "");
    }

    public ActionGetFolderContents(String fromFragment, String targetFragment , String fromDir ,String toDir, String jobType) {
        super("ACTION_GET_FOLDER_CONTENTS",fromFragment,targetFragment,fromDir,toDir,jobType);
        // The fromDir argument carries the folder path to list, which is also recorded as the
        // destination folder in results.
        targetPath = fromDir;
        results.setDestinationFolder(targetPath);
    }


    @Override
    public void executeAction() {
        super.executeAction();
        this.isCanceled = false;
        // A new driver is built on each run and kept so cancelAction can stop it.
        driverGetFolderContents = new DriverGetFolderContents(DropboxClientFactory.getClient(), this, this.targetPath);
        driverGetFolderContents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cancelAction() {
        if(driverGetFolderContents != null){
            this.isCanceled = true;
            driverGetFolderContents.stopDriverGetFolderContents();
            // The driver is dropped, so a second cancel does nothing. isCanceled stays true until
            // the next executeAction.
            driverGetFolderContents = null;
        }
    }

    @Override
    public void onDriverGetFolderContentsDone(String errorMsg, final String exceptionMessage, final ListFolderResult result) {
        if(isCanceled ){ return;}

        // The success path needs all three values. A listing that arrives while no main activity
        // exists is handled as an error too.
        if(result != null && results != null && ActivityAddContacts.mainActivity != null){
            // ExtractFMD runs on the UI thread rather than the driver's thread.
            ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a listing that came back is extracted; a failed one (null) takes the
                    // error branch below with errorMsg.
                    new ExtractFMD(results, result).getInfo();
                }
            });

        }
        else{
            // Both lists are cleared so results hold no entries from an earlier listing.
            results.setFolderMetadata(null);
            results.setDropboxFolderContentList(null);
            results.setErrorMsg(errorMsg);
            results.setUserFeedbackMsg(feedbackToUser(errorMsg));
            results.setRecomendation("RECOMD_REMOVE_ACTION_FROM_STACK_INFORM_USER_");
            // The same text is computed again for the user message, and for unlisted codes
            // feedbackToUser also writes it into results.
            U.informUser("SHOW_MSG" , feedbackToUser(errorMsg));
        }


    }




    /**
     * Maps an error code to text for the user, using a generic message for any code not listed.
     * Only that generic case also stores the text in results.
     */
    public String feedbackToUser(String error){
        String reply = "";
        switch (error){
            case "ERROR_FOLDER_METADAT_":{reply = "Error in dropbox handling of action";break;}
            case "NO_INTERNET_ERROR_":{reply ="Lost internet connection";break;}
            default:{reply = "Couldn't execute action"; results.setUserFeedbackMsg(reply);break;}
        }
        return reply;
    }




    private Thread t(){
        return Thread.currentThread();
    }

    public String toString(){
        return "Get Fmd And All Contacts Jacksons ";
    }


}
