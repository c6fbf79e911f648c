package com.example.sense.ContactManagment.Actions.ContactActions.UploadContacts;

import com.dropbox.core.v2.files.FolderMetadata;
import com.example.sense.ContactManagment.Actions.ActionParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.UploadContacts.DriverContactUploadMatrix;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;

/**
 * Uploads a list of contacts through DriverContactUploadMatrix. This object is the driver's
 * callback, so the outcome is reported in onDriverContactUploadMatrixDone.
 */
public class ActionCreatContactMatrix extends ActionParent implements DriverContactUploadMatrix.ICallback {

    private ArrayList<FolderMetadata> folderMetadataList = null;
    private ArrayList<Contact> contactList = new ArrayList<>();
    private ArrayList<Contact> failedTasks = new ArrayList<Contact>();

    public ActionCreatContactMatrix() {
    }

    /**
     * Builds its own list from the given contacts, so changing the caller's list afterwards does
     * not change what gets uploaded. A null list leaves nothing to upload.
     */
    public ActionCreatContactMatrix(ArrayList<Contact> vContactList) {
        if (vContactList != null) {
            for (Contact vContact : vContactList) {
                this.contactList.add(new Contact(vContact));
            }
        }
    }

    @Override
    public void executeAction() {
        super.executeAction();
        new DriverContactUploadMatrix(DropboxClientFactory.getClient(), ActionCreatContactMatrix.this, contactList);

    }

    /**
     * An empty failure list means every contact was uploaded. Otherwise the alert lists the failed
     * names joined by ", " with the trailing separator removed, for example "Ann, Bob".
     */
    @Override
    public void onDriverContactUploadMatrixDone(ArrayList<Contact> vFailedTasks) {

        if (vFailedTasks.isEmpty()) {
            results.setUserFeedbackMsg("Contacts and Jackson uploaded, local DB updated");
            results.setRecomendation("RECOMD_REMOVE_ACTION_");

            String _toastMsg = "";
            for (Contact vContact : contactList) {
                _toastMsg = _toastMsg + vContact.name + ", ";
            }
            if (!_toastMsg.isEmpty() && _toastMsg.contains(",")) {
                _toastMsg.substring(0, _toastMsg.lastIndexOf(","));
            }
            U.informUser("SHOW_TOAST_SHORT", "Added " + contactList.size() + " contacts");
        } else {
            String _toastMsg = "";
            for (Contact vContact : vFailedTasks) {
                _toastMsg = _toastMsg + vContact.name + ", ";
            }
            if (!_toastMsg.isEmpty() && _toastMsg.contains(",")) {
                _toastMsg = _toastMsg.substring(0, _toastMsg.lastIndexOf(","));
            }
            // For example, if 2 of 5 contacts failed, the alert reads "2 out of 5 failed to
            // upload".
            U.showAlertMessage("Not all contacts uploaded", vFailedTasks.size() + " out of " + contactList.size() + " failed to upload : \n" + _toastMsg);
            results.setUserFeedbackMsg(vFailedTasks.size() + " contacts couldn't be created");
            results.setRecomendation("RECOMD_REMOVE_ACTION_");
            V.logInfo(t(), getActionType() + vFailedTasks.size() + " contacts couldn't be created");
        }
        // Runs after both outcomes, so the contact matrix is downloaded again after every upload
        // attempt.
        ActionFactory.issueActionContactJacksonDownloadMatrix();
    }

    private Thread t() {
        return Thread.currentThread();
    }

}
