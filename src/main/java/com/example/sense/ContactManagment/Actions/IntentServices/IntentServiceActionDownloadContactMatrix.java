package com.example.sense.ContactManagment.Actions.IntentServices;

import android.app.IntentService;
import android.content.Intent;

import com.example.sense.ContactManagment.Actions.ContactActions.DownloadJacksonMatrix.ActionContactJacksonDownloadMatrix;

/**
 * Runs or cancels the contact matrix download on the IntentService worker thread. The action comes
 * from the static field set by the one-argument constructor.
 */
public class IntentServiceActionDownloadContactMatrix extends IntentService {

    public static final String DOWNLOAD_CONTACT_MATRIX = "DOWNLOAD_CONTACT_MATRIX";
    public static final String CANCEL_DOWNLOAD_CONTACT_MATRIX = "CANCEL_DOWNLOAD_CONTACT_MATRIX";
    private static ActionContactJacksonDownloadMatrix actionContactJacksonDownloadMatrix;

    /**
     * Used by Android when it starts the service. It leaves the static action unchanged.
     */
    public IntentServiceActionDownloadContactMatrix() {
        super("IntentServiceActionDownloadContactMatrix");
    }

    public IntentServiceActionDownloadContactMatrix(ActionContactJacksonDownloadMatrix vActionContactJacksonDownloadMatrix) {
        super("IntentServiceActionDownloadContactMatrix");
        IntentServiceActionDownloadContactMatrix.actionContactJacksonDownloadMatrix = vActionContactJacksonDownloadMatrix;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // Expects the intent action to be set, which ActionFactory always does.
            if (action.equals(DOWNLOAD_CONTACT_MATRIX)) {
                actionDownloadContactMatrix();
            } else if (action.equals(CANCEL_DOWNLOAD_CONTACT_MATRIX)) {
                actionCancelContactDownloadMatrix();
            }
        }

    }

    /**
     * Does nothing until an action has been handed over through the one-argument constructor. The
     * handed-over action itself runs, so ActionFactory's field is the running one that a cancel
     * reaches.
     */
    private void actionDownloadContactMatrix() {
        if (actionContactJacksonDownloadMatrix != null) {
            actionContactJacksonDownloadMatrix.executeAction();
        }
    }

    private void actionCancelContactDownloadMatrix() {
        if (actionContactJacksonDownloadMatrix != null) {
            actionContactJacksonDownloadMatrix.cancelAction();
        }
    }

    private static Thread t() {
        return Thread.currentThread();
    }
}
