package com.example.sense.ContactManagment.Actions.IntentServices;

import android.app.IntentService;
import android.content.Intent;

import com.example.sense.ContactManagment.Actions.ContactActions.ActionUpdateContactInfo;

/**
 * Runs or cancels the ActionUpdateContactInfo handed over by the one-argument constructor. The
 * action stays stored after it runs, so a later cancel targets the last one issued.
 */
public class IntentServiceActionUpdateContact extends IntentService {

    public static final String EXECUTE_ACTION = "EXECUTE_ACTION";
    public static final String CANCEL_ACTION = "CANCEL_ACTION";

    private static ActionUpdateContactInfo action;


    public IntentServiceActionUpdateContact() {
        super("IntentServiceActionUpdateContact");
    }

    /**
     * Stores the action in a static field, because the instance that handles intents is created by
     * Android with the no-argument constructor.
     */
    public IntentServiceActionUpdateContact(ActionUpdateContactInfo vAction) {
        super("IntentServiceActionUpdateContact");
        action = vAction;

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            String param = intent.getAction();

            if (param.equals(EXECUTE_ACTION)) {
                executeAction();

            } else if (param.equals(CANCEL_ACTION)) {
                cancelAction();
            }
        }
    }


    private void executeAction() {
        if (action != null) {
            action.executeAction();
        }
    }

    private void cancelAction() {
        if (action != null) {
            action.cancelAction();
        }
    }

}
