package com.example.sense.ContactManagment.Actions.IntentServices;

import android.app.IntentService;
import android.content.Intent;

import com.example.sense.ContactManagment.Actions.ContactActions.UploadContacts.ActionCreatContactMatrix;
import com.example.sense.ContactManagment.Utilities.V;

/**
 * Starts the contact upload and has no cancel action. The result comes back through the driver
 * callback in ActionCreatContactMatrix.
 */
public class IntentServiceActionUploadContactMatrix extends IntentService {

    public static final String UPLOAD_CONTACT_MATRIX = "UPLOAD_CONTACT_MATRIX";
    private static ActionCreatContactMatrix actionCreatContactMatrix;

    public IntentServiceActionUploadContactMatrix() {
        super("IntentServiceActionUploadContactMatrix");
    }

    /**
     * Stores the action statically for the instance that Android creates. A later call replaces
     * any earlier upload that has not yet been handled.
     */
    public IntentServiceActionUploadContactMatrix(ActionCreatContactMatrix actionCreatContactMatrix) {
        super("IntentServiceActionUploadContactMatrix");
        IntentServiceActionUploadContactMatrix.actionCreatContactMatrix = actionCreatContactMatrix;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action.equals(UPLOAD_CONTACT_MATRIX)) {
                actionUploadContactMatrix();
            }
        }
    }

    private void actionUploadContactMatrix() {
        if (actionCreatContactMatrix != null) {
            actionCreatContactMatrix.executeAction();
        }
    }
    /**
     * Logs when the service stops, which for an IntentService happens after its queued intents are
     * handled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        V.logInfo(t(), "Serrvice " + this.getClass().getName() + " is destroied -----------------");
    }

    private static Thread t() {
        return Thread.currentThread();
    }
}
