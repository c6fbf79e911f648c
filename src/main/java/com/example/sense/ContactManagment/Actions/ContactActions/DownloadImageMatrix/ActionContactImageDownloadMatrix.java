/*
 * Downloads contact images and then refreshes the customer list and tidies local photos.
 * executeAction builds a DriverContactImageDownloadMatrix with this action as its callback. When
 * the driver reports done with the uuids of updated contacts, the customer list fragment's items
 * are re-sorted and every row with a matching uuid is redrawn. Then every local photo file not
 * named "<uuid>.jpg" for some stored contact is deleted. One isCanceled flag is cleared by
 * executeAction and set by cancelAction, and it is checked at each step, so a cancel stops both
 * the refresh and the deletion.
 */
package com.example.sense.ContactManagment.Actions.ContactActions.DownloadImageMatrix;

import com.dropbox.core.v2.files.FolderMetadata;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.ActionParent;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadImages.DriverContactImageDownloadMatrix;
import com.example.sense.ContactManagment.FragCustomersList.FragmentCustomerList;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ActionContactImageDownloadMatrix extends ActionParent implements DriverContactImageDownloadMatrix.ICallback {
    private ArrayList<FolderMetadata> folderMetadataList = new ArrayList<FolderMetadata>();
    private DataBase db = null;
    private boolean update = false;
    private DriverContactImageDownloadMatrix driverContactImageDownloadMatrix = null;
    private boolean isCanceled = false;

    @Override
    public void executeAction() {
        super.executeAction();
        // Clearing the flag here keeps a cancel from an earlier run from dropping this run's
        // results.
        this.isCanceled = false;
        db = DataBase.getInstance();
        // The driver is kept so cancelAction can stop it, and its results come back through
        // onDriverContactImageDownloadMatrixDone.
        driverContactImageDownloadMatrix = new DriverContactImageDownloadMatrix(this);
    }

    @Override
    public void cancelAction() {
        // Before executeAction there is no driver, so cancelling then does nothing and does not
        // set isCanceled.
        if(driverContactImageDownloadMatrix!=null){
            isCanceled = true;
            driverContactImageDownloadMatrix.stopDriverContactImageDownloadMatrix();
        }
    }

    @Override
    public void onDriverContactImageDownloadMatrixDone(ArrayList<String> contactsUpdated) {
        if(isCanceled ){ return;}
        sendResults(contactsUpdated);
    }
    private void sendResults(ArrayList<String> contactsUpdated) {
        if(isCanceled ){ return;}//Refresh fragmentCustomersList here
        try{
            // The list is refreshed only when the activity exists and the current fragment is the
            // customer list. Otherwise an error is logged, but deleteUnusedImages still runs
            // because it sits after the try/catch.
            if(ActivityAddContacts.mainActivity != null && C.CURRENT_FRAGMENT.equals("FragmentCustomerList")){
                FragmentParent fragment = ActivityAddContacts.mainActivity.getFragmentFromName("FragmentCustomerList");
                if(fragment != null){
                    DataBase.getInstance().getClonedApplicationContacts();
                    ArrayList<Contact> itemsList = ((FragmentCustomerList) fragment).adaptor.itemsList;
                    // The adapter's own list is sorted in place and the adapter told of the whole
                    // new order, so each index j passed to notifyItemChanged is a position in the
                    // sorted order.
                    Collections.sort(itemsList);
                    ((FragmentCustomerList) fragment).adaptor.updateItemList(itemsList);
                    // For each updated uuid every row is scanned, so 2 uuids over 50 rows cost 100
                    // comparisons, and every row sharing a uuid is notified.
                    for(int i  = 0 ; i < contactsUpdated.size() ; i++){
                        String uuid = contactsUpdated.get(i);
                        for(int j  = 0 ; j < itemsList.size() ; j++){
                            // Because the flag is checked on each comparison, a cancel mid-loop
                            // returns before any image is deleted.
                            if(isCanceled ){ return;}
                            if(itemsList.get(j).uuid.equals(uuid)){
                                ((FragmentCustomerList) fragment).adaptor.notifyItemChanged(j);
                            }
                        }
                    }
                }
            }else{V.logError(t(),"ActionContactImageDownloadMatrix: mainActivity: Fragment is null");}
        }catch(Exception e){
            // Any exception in the refresh, such as a failed cast, is only logged, and the
            // deletion below still runs.
            V.logError(t(),"Can't update FragmentCustomerList");
        }
        deleteUnusedImages();
    }

    private void deleteUnusedImages() {
        if(isCanceled ){ return;}
        ArrayList<Contact> applicationContacts = DataBase.getInstance().getClonedApplicationContacts();
        ArrayList<File> localPhotosToDelete = new ArrayList<File>();

        // db is set in executeAction, so this must only run after the action has been executed.
        File localPhotoFolder = new File(this.db.APP_ROOT_PHOTO_FOLDER_PATH);
        // If the photo folder is missing, nothing is deleted.
        if(!localPhotoFolder.exists()){
            V.logError(t(),"Error !localPhotoFolder.exists()");
            return;
        }
        File[] files = localPhotoFolder.listFiles();
        ArrayList<File> fileArrayList = new ArrayList<File>();
        for(int i  =0 ; i < files.length ; i++){
            fileArrayList.add(files[i]);
        }
        //Collect local photos that belong to no contact
        for(int i  =0 ; i < fileArrayList.size() ; i++){
            // The match is on the exact name. For a contact with uuid "abc", "abc.jpg" is kept,
            // while "abc.png" or "ABC.jpg" is collected for deletion.
            String name = fileArrayList.get(i).getName();
            int index = -1;
            for(int j = 0 ; j < applicationContacts.size() ; j++){
                if(name.equals(applicationContacts.get(j).uuid+".jpg")){
                    index = j;
                    break;
                }
            }
            // Files are first collected and deleted only afterwards, so the list being scanned
            // does not change during the scan.
            if(index < 0 ){//Found file that need to be deleted
                localPhotosToDelete.add(fileArrayList.get(i));
            }
        }
        //Delete all unused files
        for(int i  =0 ; i < localPhotosToDelete.size() ; i++){
            // A file removed since the folder was listed is skipped.
            if(localPhotosToDelete.get(i).exists()){
                localPhotosToDelete.get(i).delete();
            }
        }


    }

    /**
     * Gives the calling thread to V.logError with each logged message.
     */
    private Thread t(){
        return Thread.currentThread();
    }

    public String toString(){
        return "Get Fmd And All Contacts Jacksons ";
    }


}
