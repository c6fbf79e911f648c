package com.example.sense.ContactManagment.Actions.Factory;

import android.content.Context;
import android.content.Intent;

import com.example.sense.ContactManagment.Actions.ContactActions.ActionUpdateContactInfo;
import com.example.sense.ContactManagment.Actions.ContactActions.Commands.ActionDropboxCommands;
import com.example.sense.ContactManagment.Actions.ContactActions.DownloadImageMatrix.ActionContactImageDownloadMatrix;
import com.example.sense.ContactManagment.Actions.ContactActions.DownloadJacksonMatrix.ActionContactJacksonDownloadMatrix;
import com.example.sense.ContactManagment.Actions.ContactActions.GetFolderContents.ActionGetFolderContents;
import com.example.sense.ContactManagment.Actions.ContactActions.UploadContacts.ActionCreatContactMatrix;
import com.example.sense.ContactManagment.Actions.IntentServices.IntentServiceActionDownloadContactMatrix;
import com.example.sense.ContactManagment.Actions.IntentServices.IntentServiceActionGetFolderContents;
import com.example.sense.ContactManagment.Actions.IntentServices.IntentServiceActionUpdateContact;
import com.example.sense.ContactManagment.Actions.IntentServices.IntentServiceActionUploadContactMatrix;
import com.example.sense.ContactManagment.Actions.IntentServices.IntentServiceAction_DropboxCommands_A;
import com.example.sense.ContactManagment.Actions.IntentServices.IntentServiceAction_DropboxCommands_B;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Issues and cancels the contact actions. Each action is handed to its IntentService, and the
 * service is then started from ActivityAddContacts.mainActivity. The static fields keep the latest
 * action of each kind so that later calls can cancel it.
 */
public class ActionFactory {

    public static ActionCreatContactMatrix actionCreatContactMatrix;
    public static ActionGetFolderContents actionGetFolderContents;
    public static ActionContactJacksonDownloadMatrix actionContactJacksonDownloadMatrix;
    public static ActionUpdateContactInfo actionUpdateContactInfo;

    /**
     * Does nothing unless D.HAS_INTERNET and D.LOGGED_ON_DROPBOX are set and mainActivity exists.
     * Always returns an empty string.
     */
    public static String issueActionContactJacksonDownloadMatrix() {
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && ActivityAddContacts.mainActivity != null) {
            // Any earlier download and folder listing are cancelled before the new download is
            // queued.
            cancelActionContactJacksonDownloadMatrix();
            cancelActionGetFolderContents();
            actionContactJacksonDownloadMatrix = new ActionContactJacksonDownloadMatrix();

            // This instance is built only to store the action in the service's static field.
            // Android creates its own service instance through the no-argument constructor, and
            // that instance reads the field.
            new IntentServiceActionDownloadContactMatrix(actionContactJacksonDownloadMatrix);
            Intent intent2;
            intent2 = new Intent(ActivityAddContacts.mainActivity, IntentServiceActionDownloadContactMatrix.class);
            intent2.setAction(IntentServiceActionDownloadContactMatrix.DOWNLOAD_CONTACT_MATRIX);
            // Must come after the constructor above, because the service reads the stored action
            // when it handles the intent.
            ActivityAddContacts.mainActivity.startService(intent2);
        }
        return "";
    }

    /**
     * Sends the cancel request only if a download action was issued earlier. Unlike the issue
     * methods, it does not check the connection or login flags.
     */
    public static void cancelActionContactJacksonDownloadMatrix() {
        if (ActivityAddContacts.mainActivity != null && actionContactJacksonDownloadMatrix != null) {
            V.logInfo(t(), "Canceling Contact download");

            // Stores the current action in the service's static field before the cancel intent is
            // handled.
            new IntentServiceActionDownloadContactMatrix(actionContactJacksonDownloadMatrix);
            Intent startServiceIntent = new Intent(ActivityAddContacts.mainActivity, IntentServiceActionDownloadContactMatrix.class);
            startServiceIntent.setAction(IntentServiceActionDownloadContactMatrix.CANCEL_DOWNLOAD_CONTACT_MATRIX);
            ActivityAddContacts.mainActivity.startService(startServiceIntent);
        }
    }

    /**
     * Calls executeAction directly instead of going through a service. The action is returned even
     * when the flags block it, in which case it was never executed.
     */
    public static ActionContactImageDownloadMatrix issueActionContactImageDownloadMatrix() {
        ActionContactImageDownloadMatrix actionContactImageDownloadMatrix = new ActionContactImageDownloadMatrix();
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
            actionContactImageDownloadMatrix.executeAction();
        }
        return actionContactImageDownloadMatrix;
    }


    /**
     * vContext is not used; the intent is built from mainActivity. Pending listings and downloads
     * are cancelled first, and the upload's callback issues a new download when it finishes.
     */
    public static String issueActionCreatContactMatrix(Context vContext, ArrayList<Contact> vContactList) {

        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && ActivityAddContacts.mainActivity != null) {

            cancelActionGetFolderContents();
            cancelActionContactJacksonDownloadMatrix();

            actionCreatContactMatrix = new ActionCreatContactMatrix(vContactList);

            new IntentServiceActionUploadContactMatrix(actionCreatContactMatrix);
            Intent intent = new Intent(ActivityAddContacts.mainActivity, IntentServiceActionUploadContactMatrix.class);
            intent.setAction(IntentServiceActionUploadContactMatrix.UPLOAD_CONTACT_MATRIX);
            ActivityAddContacts.mainActivity.startService(intent);
        }
        return "";
    }

    /**
     * Goes through service A, while the four-argument overload below goes through service B. Each
     * form therefore has its own stored action.
     */
    public static String issueActionDropBoxItemCommands(HashMap<String, String> vCommandParameters) {

        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && ActivityAddContacts.mainActivity != null) {
            cancelActionGetFolderContents();
            cancelActionContactJacksonDownloadMatrix();

            ActionDropboxCommands vAction = new ActionDropboxCommands(vCommandParameters);

            new IntentServiceAction_DropboxCommands_A(vAction);
            Intent intent = new Intent(ActivityAddContacts.mainActivity, IntentServiceAction_DropboxCommands_A.class);
            intent.setAction(IntentServiceAction_DropboxCommands_A.EXECUTE_ACTION);
            ActivityAddContacts.mainActivity.startService(intent);
        }
        return "";
    }

    /**
     * vContext is not used.
     */
    public static String issueActionDropBoxItemCommands(Context vContext, String vFromDir, String vToDir, String vJobType) {
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && ActivityAddContacts.mainActivity != null) {
            cancelActionGetFolderContents();
            cancelActionContactJacksonDownloadMatrix();

            ActionDropboxCommands vAction = new ActionDropboxCommands(vFromDir, vToDir, vJobType);

            new IntentServiceAction_DropboxCommands_B(vAction);
            Intent intent = new Intent(ActivityAddContacts.mainActivity, IntentServiceAction_DropboxCommands_B.class);
            intent.setAction(IntentServiceAction_DropboxCommands_B.EXECUTE_ACTION);
            ActivityAddContacts.mainActivity.startService(intent);
        }
        return "";
    }

    /**
     * The parameters go to both the action and the service's static fields, because the service
     * rebuilds the action from those fields. vContext is not used.
     */
    public static String issueActionGetFolderContents(Context vContext,
                                                      String vIdCurrentContentFragment, String vTargetFragment,
                                                      String vFolderName, String vFilePathTo,
                                                      String vJobType) {

        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && ActivityAddContacts.mainActivity != null) {
            cancelActionGetFolderContents();
            cancelActionContactJacksonDownloadMatrix();

            actionGetFolderContents = new ActionGetFolderContents(vIdCurrentContentFragment, vTargetFragment,
                    vFolderName, vFilePathTo, vJobType);


            new IntentServiceActionGetFolderContents(actionGetFolderContents,
                    vIdCurrentContentFragment, vTargetFragment,
                    vFolderName, vFilePathTo, vJobType);

            Intent intent = new Intent(ActivityAddContacts.mainActivity, IntentServiceActionGetFolderContents.class);
            intent.setAction(IntentServiceActionGetFolderContents.EXECUTE_ACTION);
            ActivityAddContacts.mainActivity.startService(intent);
        }
        return "";
    }

    /**
     * Also requires the connection and login flags, so a pending listing is not cancelled while
     * offline or logged out.
     */
    public static void cancelActionGetFolderContents() {

        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && ActivityAddContacts.mainActivity != null) {

            if (actionGetFolderContents != null) {
                new IntentServiceActionGetFolderContents(actionGetFolderContents);
                Intent intent = new Intent(ActivityAddContacts.mainActivity, IntentServiceActionGetFolderContents.class);
                intent.setAction(IntentServiceActionGetFolderContents.CANCEL_ACTION);
                ActivityAddContacts.mainActivity.startService(intent);
            }
        }
    }

    /**
     * vImageChanged is passed on to the action, but the connection and login flags are still
     * required.
     */
    public static String issueActionUpdateContact(String vOldContactName, String vNewContactName, String vUuid, boolean vImageChanged, String vJobType) {
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && ActivityAddContacts.mainActivity != null) {
            cancelActionGetFolderContents();
            cancelActionContactJacksonDownloadMatrix();
            actionUpdateContactInfo = new ActionUpdateContactInfo(vOldContactName, vNewContactName, vUuid, vImageChanged, vJobType);
            new IntentServiceActionUpdateContact(actionUpdateContactInfo);
            Intent intent = new Intent(ActivityAddContacts.mainActivity, IntentServiceActionUpdateContact.class);
            intent.setAction(IntentServiceActionUpdateContact.EXECUTE_ACTION);
            ActivityAddContacts.mainActivity.startService(intent);
        }
        return "";
    }

    private static Thread t() {
        return Thread.currentThread();
    }
}
