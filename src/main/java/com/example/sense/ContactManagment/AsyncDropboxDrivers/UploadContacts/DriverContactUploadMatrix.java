/*
 * Uploads a list of contacts by spreading them over a pool of upload units that run as AsyncTasks
 * on the shared thread pool, then reports the contacts that failed. All the work starts in the
 * constructor: it copies the input, posts a start notification, picks how many units to build,
 * deals the contacts out round-robin and launches every unit that received at least one. Each unit
 * calls back into onDriverContactUploadMatrixUnit when it finishes. That method adds the unit's
 * count to a running total and collects its failures. Once the total equals the number of
 * contacts, it passes the collected failures to the caller's ICallback.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.UploadContacts;

import android.os.AsyncTask;
import android.util.ArrayMap;

import com.dropbox.core.v2.DbxClientV2;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Splits a contact list across several upload units that run in parallel on the AsyncTask thread
 * pool. It gathers their results through onDriverContactUploadMatrixUnit and reports once every
 * contact has been accounted for.
 */
public class DriverContactUploadMatrix implements DriverContactUploadMatrixUnit.ICallback {

    /**
     * Gets the contacts whose upload failed, gathered from all units. It is called once the
     * reported counts add up to the job size.
     */
    public interface ICallback {
        public void onDriverContactUploadMatrixDone(ArrayList<Contact> newList);
    }

    private Exception mException;
    private DbxClientV2 mDbxClient;
    private String errorMsg = "";
    private ICallback callback;
    /**
     * Holds the contacts built from the caller's list until they are dealt to the units, then is
     * set to null.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private File jacksonContactsFolder = null;
    private ArrayMap<String, String> failedDownloads = new ArrayMap<>();
    private LinkedList<DriverContactUploadMatrixUnit> matrix = new LinkedList<>();
    /**
     * Sum of the per-unit sizes reported so far; completion is detected when it equals
     * totalJobSize.
     */
    private int counter = 0;
    private int totalJobSize;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Collects failed contacts across all units and is handed to the callback as this same list
     * object.
     */
    private ArrayList<Contact> failedTasks = new ArrayList<>();


    public DriverContactUploadMatrix() {

    }

    /**
     * Construction starts the whole upload, with no separate start call. A null list only logs an
     * error. An empty list builds and starts no units, so no completion callback follows.
     */
    public DriverContactUploadMatrix(DbxClientV2 mDbxClient, ICallback callback, ArrayList<Contact> contacts) {
        this.mDbxClient = mDbxClient;
        this.callback = callback;

        if (contacts != null) {

            for (Contact contact : contacts) {

                // Each contact is stored as a new Contact built from the input one, so the units
                // get objects distinct from the caller's.
                this.contacts.add(new Contact(contact));
            }

            // The local Jackson folder is created up front so the units can write their
            // per-contact files under it.
            jacksonContactsFolder = new File(C.jacksonContactFolderPath);

            if (!jacksonContactsFolder.exists()) {

                jacksonContactsFolder.mkdirs();

            }



            totalJobSize = this.contacts.size();
            int matrixIndex = 0;

            // The start notification is posted only for a non-empty job and only when the activity
            // reference is set, and it is run on the UI thread.
            if (totalJobSize > 0 && ActivityAddContacts.mainActivity != null) {
                // Notify observers that the matrix has started
                ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START", true);
                    }
                });
            }


            // Unit count by job size: 1 contact gets 1 unit, 2 to 10 get 10 units, 11 to 20 get 20
            // units. The final branch is reached only for more than 20 contacts and builds 40
            // units.
            if (totalJobSize == 1) {

                matrix.add(new DriverContactUploadMatrixUnit("driver 1", DropboxClientFactory.getClient(),this));

            } else if (totalJobSize > 1 && totalJobSize <= 10) {

                matrix.add(new DriverContactUploadMatrixUnit("driver 1", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 2", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 3", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 4", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 5", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 6", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 7", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 8", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 9", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 10", DropboxClientFactory.getClient(),this));

            } else if (totalJobSize > 10 && totalJobSize <= 20) {

                matrix.add(new DriverContactUploadMatrixUnit("driver 1", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 2", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 3", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 4", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 5", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 6", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 7", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 8", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 9", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 10", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 11", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 12", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 13", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 14", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 15", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 16", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 17", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 18", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 19", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 20", DropboxClientFactory.getClient(),this));

            } else if (totalJobSize > 10) {

                matrix.add(new DriverContactUploadMatrixUnit("driver 1", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 2", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 3", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 4", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 5", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 6", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 7", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 8", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 9", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 10", DropboxClientFactory.getClient(),this));

                matrix.add(new DriverContactUploadMatrixUnit("driver 11", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 12", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 13", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 14", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 15", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 16", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 17", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 18", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 19", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 20", DropboxClientFactory.getClient(),this));

                matrix.add(new DriverContactUploadMatrixUnit("driver 21", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 22", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 23", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 24", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 25", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 26", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 27", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 28", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 29", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 30", DropboxClientFactory.getClient(),this));

                matrix.add(new DriverContactUploadMatrixUnit("driver 31", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 32", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 33", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 34", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 35", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 36", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 37", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 38", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 39", DropboxClientFactory.getClient(),this));
                matrix.add(new DriverContactUploadMatrixUnit("driver 40", DropboxClientFactory.getClient(),this));
            }

            // distribute the collection of contacts to all sub drivers
            for (int i = 0; i < totalJobSize; i++) {

                // Round-robin dealing: the index wraps to 0 once it reaches the unit count.
                // Example: 85 contacts over 40 units gives units 1 to 40 one each (40), again
                // (80), then units 1 to 5 a third (85). So five units carry 3 contacts and
                // thirty-five carry 2. For 20 or fewer contacts each assigned unit gets exactly
                // one.
                if (matrixIndex <= matrix.size()) {

                    if (matrixIndex == matrix.size()) {

                        matrixIndex = 0;

                    }

                    matrix.get(matrixIndex).addUnitContactJob(this.contacts.get(i));

                    matrixIndex++;
                }
            }


            // The units now hold their own copies, so this list is dropped.
            this.contacts = null;

            for (int i = 0; i < matrix.size(); i++) {


                // Units that got no contact are not executed and are replaced by null. Example: 3
                // contacts build 10 units, so only 3 run and 7 become null. Only executed units
                // report back, which keeps the counter sum equal to totalJobSize.
                if (matrix.get(i).getUnitJobSize() > 0) {

                    matrix.get(i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {

                    matrix.set(i, null);
                }

            }

            // Timing starts after all units have been launched and ends when the last report
            // completes the count.
            startTime = System.currentTimeMillis();
        } else {

            // The error is logged and nothing else happens.
            V.logError(currentThread(), "DriverContactUploadMatrix : contacts = null");
        }

    }

    /**
     * Each executed unit reports here from its onPostExecute. Its size is the number of contacts
     * it was assigned, not the number that succeeded, so the sizes of all running units add up to
     * totalJobSize.
     */
    @Override
    public synchronized void onDriverContactUploadMatrixUnit(String name, int size, ArrayList<Contact> newList) {

        // Reports are only accumulated while the total is still short of the job size.
        if (counter < totalJobSize) {
            counter += size;

            if (!newList.isEmpty()) {
                for (Contact jacksonContact : newList) {

                    failedTasks.add(new Contact(jacksonContact));
                }
            }

            V.logOK(currentThread(), name + " has loaded Dropbox it's contacts into shared collection executing : " + size + " contacts > > > > > > > > > > >");

        }

        // Example: with 85 contacts the reports add 3 five times and 2 thirty-five times, reaching
        // 85. The counter is then reset, the elapsed time is logged, the unit list is replaced and
        // the failures are delivered.
        if (counter == totalJobSize) {
            counter = 0;
            endTime = System.currentTimeMillis() - startTime;
            new ArrayList<>();
            V.logOK(currentThread(), "Download process took ( " + endTime + " ) > > > > > > > > >");
            matrix = new LinkedList<>();
            this.callback.onDriverContactUploadMatrixDone(failedTasks);
        }

        // Reached only if the reported sizes overshoot the job size, which is logged as an error.
        if (counter > totalJobSize) {

            V.logError(currentThread(), "newList can't have a size larger than totalJobSize");
        }
    }

    /**
     * Used only to tag log entries with the calling thread.
     */
    private Thread currentThread()

    {
        return Thread.currentThread();
    }

}
