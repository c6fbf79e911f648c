package com.example.sense.ContactManagment.Actions.IntentServices;

import android.app.IntentService;
import android.content.Intent;

import com.example.sense.ContactManagment.Actions.ContactActions.Commands.ActionDropboxCommands;

/**
 * Runs or cancels the ActionDropboxCommands built from a map by
 * issueActionDropBoxItemCommands(HashMap).
 */
public class IntentServiceAction_DropboxCommands_A extends IntentService {
    public static final String EXECUTE_ACTION = "EXECUTE_ACTION";
    public static final String CANCEL_ACTION = "CANCEL_ACTION";

    private static ActionDropboxCommands action;

    public IntentServiceAction_DropboxCommands_A() {
        super("IntentServiceAction_DropboxCommands_A");
    }

    public IntentServiceAction_DropboxCommands_A(ActionDropboxCommands vAction) {
        super("IntentServiceAction_DropboxCommands_A");
        // The field is static even though it is assigned through this. Every instance shares it,
        // including the one Android creates.
        this.action = vAction;

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null) {
            String param = intent.getAction();

            // Expects the intent action to be set, which ActionFactory always does.
            if (param.equals(EXECUTE_ACTION)) {
                executeAction();

            } else if (param.equals(CANCEL_ACTION)) {
                cancelAction();
            }
        }
    }



    private void executeAction(){
        if(action != null){
            this.action.executeAction();
        }
    }

    private void cancelAction(){
        if(action != null){
            this.action.cancelAction();
        }
    }
}
