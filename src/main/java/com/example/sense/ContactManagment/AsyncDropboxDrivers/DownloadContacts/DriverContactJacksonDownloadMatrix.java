/*
 * Downloads a batch of contact files from Dropbox in parallel, then turns the downloaded files
 * into Contact objects and stores them. The constructor does all the setup: it maps each metadata
 * entry by name in DataBase, spreads the names round-robin over forty
 * DriverContactJacksonDownloadMatrixUnit tasks and starts only the units that got work. Each unit
 * reports back through onDriverContactJacksonDownloadMatrixUnitDone, and those reports add to a
 * shared counter. When the counter reaches the job size, one pass reads every local file, builds
 * the contacts, saves them through sendResults and calls ICallback. Both the report method and
 * stopDriverContactJacksonDownloadMatrix are synchronized, so a stop cannot interleave with a
 * report.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadContacts;

import android.os.AsyncTask;
import android.util.ArrayMap;

import com.dropbox.core.v2.DbxClientV2;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.Services.Results;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.SystemDataBase.DropboxMetaDataDB;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.Jackson;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.ArrayList;

//Matrix Contact Downloader of Contacts from Dropbox
public class DriverContactJacksonDownloadMatrix implements DriverContactJacksonDownloadMatrixUnit.ICallback{

    private DbxClientV2 mDbxClient;
    private ICallback callback;

    private File jacksonContactsFolder;

    private Exception mException = null;
    private String errorMsg = "";

    /**
     * Names taken from the metadata collection in its order; the completion pass reads it by index
     * from 0 to jobSize - 1. Duplicate names stay as separate entries here, so each one counts
     * toward jobSize.
     */
    private ArrayList<String> contactNames = new ArrayList<>();
    /**
     * Filled by putAll from each unit's failure map, so a key reported by two units keeps the
     * later unit's value.
     */
    private ArrayMap<String, String> failedDownloads = new ArrayMap<>();

    /**
     * Replaced with a new list at the start of the completion pass and on stop, never appended to
     * across runs.
     */
    ArrayList<Contact> newList = new ArrayList<>();

    /**
     * Holds the units in creation order, with entries set to null for units that got no names. The
     * whole field is null while the completion pass runs and is an empty list afterwards.
     */
    private ArrayList<DriverContactJacksonDownloadMatrixUnit> matrix = new ArrayList<>();

    /**
     * Running sum of the names reported by the units, failed ones included. Completion is detected
     * only when it equals jobSize exactly.
     */
    private int counter = 0;
    /**
     * Number of names queued. It is zero after a stop or when the no-argument constructor is used.
     */
    private int jobSize;

    /**
     * endTime ends up holding elapsed milliseconds since startTime, not a clock time.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Set only by a stop; every unit report arriving after it returns at once.
     */
    private boolean isCanceled = false;

    /**
     * Gets the names that became contacts plus the failures gathered from every unit.
     */
    public interface ICallback {
        void onDriverContactJacksonDownloadMatrixDone( ArrayList<String> contactNames, ArrayMap<String, String> failedDownloads );
    }

    /**
     * Leaves every collection empty and jobSize at zero; no unit is created or started.
     */
    public DriverContactJacksonDownloadMatrix(){

    }

    /**
     * The callback can run synchronously inside this constructor, before the caller holds the
     * returned reference, when the collection is null or empty.
     */
    public DriverContactJacksonDownloadMatrix(DbxClientV2 mDbxClient, ICallback callback, DropboxMetaDataDB dropboxMetaDataDB) {

        isCanceled = false;

        this.mDbxClient = mDbxClient;
        this.callback = callback;

        // With a null collection nothing is queued: jobSize stays 0, no unit starts and the
        // callback fires at once with empty lists.
        if (dropboxMetaDataDB.getCollection() == null) {
            V.logError(t(), "dropboxMetaDataDB.getCollection() is null or empty");
            callback.onDriverContactJacksonDownloadMatrixDone(contactNames, failedDownloads);
            return;
        }

        // Clears the old mapping before the new one is added. The completion pass later looks up
        // each contact's metadata by its Dropbox name in mapNameToMetadataObj; with duplicate
        // names the later entry wins.
        DataBase.getInstance().resetFolderMappedMetaData();
        for (int i= 0; i< dropboxMetaDataDB.getCollection().size(); i++) {
            contactNames.add(dropboxMetaDataDB.getCollection().get(i).getName());
            DataBase.getInstance().mapNameToMetadataObj.put(dropboxMetaDataDB.getCollection().get(i).getName(), dropboxMetaDataDB.getCollection().get(i) );
        }

        // check if folder exist on phone if not create it.
        jacksonContactsFolder = new File(C.jacksonContactFolderPath);
        // mkdirs also creates any missing parent directories of the Jackson contact folder.
        if (!jacksonContactsFolder.exists()) {
            jacksonContactsFolder.mkdirs();
        }

        if (contactNames == null) {
            contactNames = new ArrayList<>();
            V.logError(t(), "DriverContactJacksonDownloadMatrix : contactNames = null");
        }

        new File(C.jacksonContactFolderPath).listFiles();

        jobSize = contactNames.size();
        // With an empty collection, an empty list goes straight to sendResults, no units start and
        // callback is called at once with empty lists.
        if (jobSize == 0){
            sendResults(newList);
            callback.onDriverContactJacksonDownloadMatrixDone(contactNames, failedDownloads);
        }else{

            // The start notification is posted on the UI thread, and only when an activity
            // reference exists; otherwise the downloads still start silently.
            if (ActivityAddContacts.mainActivity != null) {
                ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START", true);
                    }
                });

            }

            // Each of the forty units gets its own client from DropboxClientFactory and this
            // object as its completion callback.
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 1", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 2", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 3", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 4", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 5", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 6", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 7", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 8", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 9", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 10", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 11", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 12", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 13", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 14", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 15", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 16", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 17", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 18", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 19", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 20", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 21", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 22", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 23", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 24", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 25", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 26", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 27", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 28", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 29", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 30", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 31", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 32", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 33", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 34", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 35", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 36", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 37", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 38", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 39", DropboxClientFactory.getClient(), this));
            matrix.add(new DriverContactJacksonDownloadMatrixUnit("driver 40", DropboxClientFactory.getClient(), this));

            // distribute contact names round-robin across the matrix units

            int matrixUnitIndex = 0;
            // Example with 85 names: units 0–39 get names 0–39, the index wraps to 0, units 0–39
            // get names 40–79, then units 0–4 get names 80–84. Units 0–4 end with 3 names and
            // units 5–39 with 2. The wrap check runs before get, so the index never reaches
            // matrix.size().
            for (int index = 0; index < jobSize; index++) {
                if (matrixUnitIndex <= matrix.size()) {
                    if (matrixUnitIndex == matrix.size()) {
                        matrixUnitIndex = 0;
                    }
                    matrix.get(matrixUnitIndex).addContactName(contactNames.get(index));
                    matrixUnitIndex++;
                }
            }


            // only execute matrix units that have jobs to run otherwise set it null
            for (int i = 0; i < matrix.size(); i++) {
                // THREAD_POOL_EXECUTOR runs the units in parallel rather than one after another.
                // With only 3 names, units 0–2 start and the other 37 entries become null, which
                // is why the stop loop checks for null.
                if (matrix.get(i).getJobSize()>0){
                    matrix.get(i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    matrix.set(i, null);
                }
            }

            // Set only after every unit has been started, so the measured time begins here.
            startTime = System.currentTimeMillis();

        }
    }

    /**
     * Posts the end notification, then stops every running unit. A failure stopping one unit is
     * logged and does not prevent stopping the rest. Afterwards the state is reset and later
     * callbacks are ignored. Synchronized with the completion pass, which may run on another
     * thread and sets matrix to null while it runs.
     */
    public synchronized void stopDriverContactJacksonDownloadMatrix(){

        if (ActivityAddContacts.mainActivity != null) {
            ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    V.logInfo(t(),"Stopping Download Matrix");
                    ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", true );
                }
            });
        }

        // Units that are null or have no queued names are skipped. After a completed run matrix is
        // an empty list, so this loop does nothing.
        for (int i = 0; i < matrix.size(); i++) {
            try{
                if (matrix.get(i) != null && matrix.get(i).getJobSize() > 0) {
                    matrix.get(i).stopMatrixUnit();
                }
            }catch (Exception e){
                V.logError(t(), e.getMessage());
            }
        }

        // Resetting counter and jobSize together with isCanceled makes any report still in flight
        // return at the cancel check.
        matrix = new ArrayList<>();
        isCanceled = true;
        jobSize =0;
        counter = 0;
        contactNames = new ArrayList<>();
        newList =new ArrayList<>();
    }

    @Override
    public synchronized void onDriverContactJacksonDownloadMatrixUnitDone(String unitName, ArrayList<String> successfulXferList, ArrayMap<String, String> failedXferList, ArrayList<Contact> contactObjList) {

        if (isCanceled){
            return;
        }

        // counter grows by each unit's whole queue, failed names included, and only while it is
        // below jobSize. The failures of every unit are gathered in failedDownloads.
        if (counter < jobSize) {
            // Example: with 85 names the forty reports add 3 five times and 2 thirty-five times,
            // giving 15 + 70 = 85 = jobSize on the last report.
            counter += successfulXferList.size();
            failedDownloads.putAll(failedXferList);
            V.logOK(t(),unitName + " has loaded Dropbox it's contacts into shared collection executing : " + successfulXferList.size()+" contacts > > > > > > > > > > >");
        }

        new File(C.jacksonContactFolderPath).listFiles();

        // Runs once the summed queues reach jobSize. It turns every downloaded file into a
        // Contact. If counter overshoots jobSize this block is skipped, and the overshoot is only
        // logged below.
        if (counter == jobSize) {

            // Holding the lock here means stop cannot run until the pass has finished.
            matrix = null;
            newList = new ArrayList<>();
            ArrayList<String> successfulTransfers = new ArrayList<>();

            Contact contact;
            ContactPathNames pathNames;
            // Walks every queued name, not only the successful ones; whether a local file exists
            // decides if a contact is built.
            for (int i = 0; i < jobSize; i++) {
                String name = contactNames.get(i);

                String contactName = contactNames.get(i);
                // ContactPathNames derives both the app-side contact name and the local file path
                // from the Dropbox name.
                pathNames = new ContactPathNames(contactName);
                String contactAppName = pathNames.getAppContactName();

                String path = pathNames.getAppContactJacksonFilePath();
                File file = new File(path);

                if (file.exists()){
                    contact = Jackson.getInstance().readJacksonContactFile(path);

                    if (contact != null){
                        // The file is deleted only after a non-null read, so a name whose file
                        // could not be parsed leaves its file in place.
                        file.delete();
                        contact.name = contactAppName;
                        // The metadata key is converted back from the app name to the Dropbox
                        // name, because that is how the constructor filled the map.
                        DropboxMetaData dropboxMetaData = DataBase.getInstance().mapNameToMetadataObj.get(new ContactPathNames(contactAppName).getDropboxContactName());
                        if (dropboxMetaData != null && dropboxMetaData.getDropboxId() != null) {
                            contact.folderId = dropboxMetaData.getDropboxId();
                        } else {
                            // An empty folder id marks a contact whose metadata or Dropbox id was
                            // missing.
                            contact.folderId = "";
                        }
                        contact.uploadedOnDropBox = true;
                        newList.add(contact);
                        successfulTransfers.add(name);
                    }else{
                        V.logError(t(), "Contact is null");
                    }
                }else{
                    V.logError(t(), "Can't find "+ contactAppName+" Jackson to create contact");
                }

            }
            // The callback gets the names made into contacts and the failures of all units.
            if (newList != null && !isCanceled) {
                // Contacts are saved and the list is refreshed before the caller is told the run
                // is done.
                sendResults(newList);
                callback.onDriverContactJacksonDownloadMatrixDone( successfulTransfers, failedDownloads );
            } else {
                callback.onDriverContactJacksonDownloadMatrixDone( successfulTransfers, failedDownloads );
                V.logInfo(t(), "newList of contacts from Dropbox is empty");
            }
            endTime = System.currentTimeMillis() - startTime;
            V.logOK(t(), "Download process took ( "+endTime+" ) > > > > > > > > >");
            // Restored to an empty list so that a later stop iterates nothing instead of failing
            // on null.
            matrix=new ArrayList<>();
        }

        // Happens only when units report more names in total than were queued; the contacts are
        // then never built.
        if (counter>jobSize){
            V.logError(t(), "newList can't have a size larger than jobSize");
        }

    }

    /**
     * Inserts the contacts into DataBase and then asks the activity to refresh the
     * "FragmentCustomerList" fragment. A failure during the refresh is logged and never rethrown.
     * The constructor also calls it with an empty list.
     */
    private void sendResults(ArrayList<Contact> newList) {

        DataBase.getInstance().insertContactListFromDropbox(newList);
        DataBase.getInstance().getClonedApplicationContacts();

        try {
            if (ActivityAddContacts.mainActivity != null) {
                ActivityAddContacts.mainActivity.updateFragmentCollection(new Results("FragmentCustomerList"));
            } else {
                V.logError(t(), "ServiceExecuteAction: Fragment is null");
            }

        } catch (Exception e) {
            V.logError(t(), "ServiceExecuteAction: Fragment is null");
        }
    }

    /**
     * The current thread is passed as the first argument to every V logging call in this class.
     */
    private Thread t(){
        return Thread.currentThread();
    }
}
