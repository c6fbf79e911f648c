package com.example.sense.ContactManagment.Actions.IntentServices;

import android.app.IntentService;
import android.content.Intent;

import com.example.sense.ContactManagment.Actions.ContactActions.GetFolderContents.ActionGetFolderContents;

/**
 * Runs or cancels a folder listing. The action and its parameters live in static fields that
 * ActionFactory sets before starting the service.
 */
public class IntentServiceActionGetFolderContents extends IntentService {
    public static final String EXECUTE_ACTION = "EXECUTE_ACTION";
    public static final String CANCEL_ACTION = "CANCEL_ACTION";

    private static ActionGetFolderContents action;
    /** The action last executed, the one a cancel stops. */
    private static ActionGetFolderContents running;
    private static String sourceFragment;
    private static String targetFragment;
    private static String fromDir;
    private static String toDir;
    private static String jobType;


    public IntentServiceActionGetFolderContents() {
        super("IntentServiceActionGetFolderContents");
    }


    public IntentServiceActionGetFolderContents(ActionGetFolderContents action, String sourceFragment, String targetFragment,
                                                String fromDir, String toDir, String jobType) {
        super("IntentServiceActionGetFolderContents");
        IntentServiceActionGetFolderContents.action = action;
        IntentServiceActionGetFolderContents.sourceFragment = sourceFragment;
        IntentServiceActionGetFolderContents.targetFragment = targetFragment;
        IntentServiceActionGetFolderContents.fromDir = fromDir;
        IntentServiceActionGetFolderContents.toDir = toDir;
        IntentServiceActionGetFolderContents.jobType = jobType;
    }

    /**
     * Replaces only the action. The folder, fragment and job fields keep the values from the last
     * six-argument call.
     */
    public IntentServiceActionGetFolderContents(ActionGetFolderContents action) {
        super("IntentServiceActionGetFolderContents");
        IntentServiceActionGetFolderContents.action = action;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String param = intent.getAction();

            // Expects the intent action to be set, which ActionFactory always does.
            if (param.equals(EXECUTE_ACTION)) {
                executeAction();
            } else if (param.equals(CANCEL_ACTION)) {
                cancelAction();
            }
        }

    }

    /**
     * Rebuilds the action from the stored fields, so the last six-argument call decides what runs.
     */
    private void executeAction() {
        if (action != null) {
            action = new ActionGetFolderContents(sourceFragment, targetFragment, fromDir, toDir, jobType);
            running = action;
            action.executeAction();
        }
    }

    /**
     * Stops the listing that was last executed (a root listing too). The handed-over action may
     * already be the next one, which has not run yet.
     */
    private void cancelAction() {
        if (running != null) {
            running.cancelAction();
        }
    }
}
