/*
 * Runs a contact update as an action: executeAction starts a DriverUpdateContactJackson task with
 * the old and new contact names, the uuid and the image flag, and passes itself as the callback.
 * When the driver reports back, onDriverUpdateContactJacksonDone asks ActionFactory to download
 * the contact matrix again.
 */
package com.example.sense.ContactManagment.Actions.ContactActions;

import android.os.AsyncTask;

import com.example.sense.ContactManagment.Actions.ActionParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverUpdateContactJackson;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;

public class ActionUpdateContactInfo extends ActionParent {


    private final String oldContactName;
    private final String newContactName;
    private final String uuid;
    private final boolean imageChanged;
    private final String jobType;

    public ActionUpdateContactInfo(String oldContactName, String newContactName, String uuid, boolean imageChanged, String jobType) {
        super();

        this.oldContactName = oldContactName;
        this.newContactName = newContactName;
        this.uuid = uuid;
        this.imageChanged = imageChanged;
        this.jobType = jobType;

    }

    /**
     * Every field gets an empty string or false, so executeAction passes non-null values to the
     * driver.
     */
    public ActionUpdateContactInfo() {
        super();
        this.oldContactName = "";
        this.newContactName = "";
        this.uuid = "";
        this.imageChanged = false;
        this.jobType = "";

    }

    @Override
    public void executeAction() {
        super.executeAction();

        // THREAD_POOL_EXECUTOR lets this driver run alongside other AsyncTasks instead of waiting
        // behind them on the serial default executor.
        new DriverUpdateContactJackson(
                DropboxClientFactory.getClient(),
                this,
                oldContactName,
                newContactName,
                uuid,
                imageChanged).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both e and er are ignored, so the matrix reload happens on success and on failure alike.
     */
    @Override
    public void onDriverUpdateContactJacksonDone(String e, Exception er) {
        ActionFactory.issueActionContactJacksonDownloadMatrix();
    }

    private Thread t() {
        return Thread.currentThread();
    }
}
