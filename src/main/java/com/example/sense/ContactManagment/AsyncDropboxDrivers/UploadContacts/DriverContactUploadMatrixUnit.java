/*
 * Uploads one share of contacts to Dropbox as an AsyncTask, one contact after another. The
 * coordinator first feeds it contacts through addUnitContactJob and only then executes it. For
 * each contact, doInBackground writes a local .jackson file through writeJacksonContact and
 * uploads it with driverMotor. driverMotor may also upload the contact's image. A successful
 * upload deletes the local file, while a failed write or upload adds the contact to failedUploads.
 * PathNames derives the local and Dropbox paths from the contact's name. onPostExecute returns the
 * assigned count and the failures to the ICallback.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.UploadContacts;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.example.sense.ContactManagment.Execeptions.LoggedOutFromDropboxExeception;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.Jackson;
import com.example.sense.ContactManagment.Utilities.UploadDropboxFile;
import com.example.sense.ContactManagment.Utilities.V;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DriverContactUploadMatrixUnit extends AsyncTask<Void,Void,Boolean>{

    /**
     * counterResult is the number of contacts assigned to this unit; newList holds the ones that
     * failed.
     */
    public interface ICallback {

        public void onDriverContactUploadMatrixUnit(String name, int counterResult, ArrayList<Contact> newList);
    }
    private Exception mException;
    private DbxClientV2 mDbxClient;
    private String driverName;
    private String errorMsg = "";
    private ICallback callback;

    private int maxRuns = 1;
    private InputStream in = null;

    /**
     * The contacts assigned to this unit, filled before execution and set to null after the result
     * is reported.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private File jacksonContactsFolder = null;
    private Contact contact = null;
    /**
     * Contacts whose local write or upload failed, reported to the callback in onPostExecute.
     */
    private ArrayList<Contact> failedUploads = new ArrayList<>();


    public DriverContactUploadMatrixUnit() {

    }


    /**
     * The contacts list starts empty here and is filled only through addUnitContactJob.
     */
    public DriverContactUploadMatrixUnit(String driverName, DbxClientV2 mDbxClient, DriverContactUploadMatrixUnit.ICallback callback)
    {
        this.contacts = contacts;
        this.driverName = driverName;
        this.mDbxClient = mDbxClient;
        this.callback = callback;
    }

    /**
     * failedUploads is reset on every call, so jobs must be added before the task is executed. A
     * null contact is logged and skipped.
     */
    public synchronized void addUnitContactJob(Contact contact)
    {
        this.failedUploads = new ArrayList<>();

        if(contact != null){

            this.contacts.add(new Contact(contact));
        }
        else{

            V.logError(currentThread(),"Contact is null");
        }

    }

    public synchronized int getUnitJobSize()
    {
        return this.contacts.size();
    }

    /**
     * Runs on the UI thread after doInBackground. It reports the assigned count whether or not the
     * uploads succeeded, and the returned Boolean is ignored.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        this.callback.onDriverContactUploadMatrixUnit(this.driverName, this.contacts.size(), this.failedUploads);

        this.contacts = null;
    }

    /**
     * Processes the assigned contacts in order on a pool thread. A failing contact is recorded and
     * the loop continues with the next one.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {

        Jackson jackson = new Jackson();

        // An empty unit throws, which is why the coordinator never executes units that received no
        // contact.
        if(this.contacts == null || this.contacts.isEmpty())
        {
            throw new IllegalArgumentException("Contacts collection is null or empty");
        }

        for (int i=0; i<contacts.size(); i++){

            this.contact = new Contact(contacts.get(i));

            if(this.contact == null){


                throw new IllegalArgumentException("Contact is null or empty");

            }

            // The contact's name must be non-null because it is trimmed to build the paths.
            PathNames pathNames = new PathNames(contact.name.trim());

            // File name will be exactly as the contacts name on the phone
            final String appContactJacksonFilePath = pathNames.getAppContactJacksonFilePath();
            final String dropboxJacksonFilePath = pathNames.getDropboxJacksonFilePath();

            int numOfRuns = 0;

            // The first step is always create / re-write Jackson file on app
            File file = writeJacksonContact(contact);

            // check if the contact can be located

            if (file != null) {

                // maxRuns starts at 1 and is not changed in this class, so each contact gets a
                // single upload attempt.
                if (maxRuns > 0) {

                    // The local .jackson file is deleted only after a successful upload; on
                    // failure it stays on disk.
                    if (driverMotor(appContactJacksonFilePath, dropboxJacksonFilePath, contact)) {

                        V.logOK(currentThread(), "Driver was re-executed for " + numOfRuns + " times      - - - - - -  - - - - - - -");

                        // delete at the very end!
                        file.delete();

                    } else {

                        // The unit's own copy of the contact is recorded as failed.
                        failedUploads.add(contact);

                        errorMsg = "";
                        V.logError(currentThread(), " Driver was re-executed for " + numOfRuns + " times but failed");
                    }

                }
            } else {

                // The local file could not be written or found, so no upload is tried.
                failedUploads.add(contact);

                V.logError(currentThread(), "Couldn't find jackson File : " + contact.name);
            }
        }

        // The result is always false; onPostExecute does not use it.
        return false;
    }

    /**
     * Returns the result of the .jackson upload. Every caught exception leaves the result false
     * and records the exception together with an error code in errorMsg.
     */
    private synchronized boolean driverMotor(String appContactJacksonFilePath,String dropboxJacksonFilePath, Contact contact)
    {

        boolean syncSuccess = false;

        UploadDropboxFile uploadDropboxFile = new UploadDropboxFile();


        try {

            syncSuccess = uploadDropboxFile.uploadContactJackson(appContactJacksonFilePath,dropboxJacksonFilePath);

            mException = null;
            errorMsg = "";

            try {

                // The image step runs whenever the .jackson upload call returns, even if it
                // returned false. uploadImage is cleared before the attempt, so a contact object
                // that fails here is not marked for a new image upload.
                if(contact.uploadImage) {

                    contact.uploadImage = false;

                    if (contact.getDropboxImageModificationDate() > 0) {

                        String contactName = contact.name;

                        String imageName = contact.uuid + ".jpg";

                        // Example: a contact with uuid u gets the Dropbox path /<generated
                        // name>/SysFiles/u.jpg. The image is uploaded only if u.jpg exists in the
                        // app photo folder.
                        String dropboxPath = "/" + ContactPathNames.generateContactDropboxName(contactName) + "/SysFiles/" + imageName;

                        final String appImagePath = DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH + "/" + imageName;

                        final File appImageFile = new File(appImagePath);

                        if (appImageFile.exists()) {

                            uploadDropboxFile.uploadImage(appImagePath, dropboxPath);

                        }
                    }
                }
            }

            catch (Exception e){

                // Image failures are only logged and do not change syncSuccess.
                V.logError(currentThread(),"Couldn't upload contact image to dropbox folder");
            }
        }
        catch (DbxException e){

            in = null;
            // Dropbox, no-internet, logged-out, file-not-found, general I/O and any other
            // exception each get their own errorMsg code; none rethrow.
            mException = e;
            errorMsg = "ERROR_DROPBOX_";

            V.logError(currentThread(),"DownlaodMatrixUnit: " + e.getMessage());

        }

        catch (NoInternetExeception exception){

            in = null;
            mException = exception;

            exception.printStackTrace();

            V.logError(currentThread(),"DownlaodMatrixUnit : No internet");

            errorMsg = "NO_INTERNET_ERROR_";
        }

        catch (LoggedOutFromDropboxExeception exception){

            in = null;
            mException = exception;

            exception.printStackTrace();

            V.logError(currentThread(),"DownlaodMatrixUnit : Logged out of Dropbox");

            errorMsg = "ERROR_LOGGED_OUT_OF_DROPBOX_";

        }
        catch (FileNotFoundException e) {

            in = null;
            mException = e;

            e.printStackTrace();

            V.logError(currentThread(),"DownlaodMatrixUnit : Couldn't find file : " + appContactJacksonFilePath );

            errorMsg = "ERROR_FILE_NOT_FOUND_";

        } catch (IOException e) {

            in = null;
            mException = e;

            e.printStackTrace();

            V.logError(currentThread(),"DownlaodMatrixUnit IO : " + e.getMessage());

            errorMsg = "ERROR_FILE_IO_";

        }

        catch (Exception e){

            in = null;
            mException = e;

            V.logError(currentThread(),"DownlaodMatrixUnit: " + e.getMessage());

            errorMsg = "JACKSON_DrROPBOX_CREATE_ERROR_";

        }

        return syncSuccess;
    }

    /**
     * Serializes the contact to its local .jackson path with Jackson's ObjectMapper. It returns
     * the file only if it exists afterwards, and null on a missing file or an IOException.
     */
    public synchronized File writeJacksonContact(Contact contact)
    {
        ObjectMapper mapper = new ObjectMapper();

        String writeResult = "";

        PathNames pathNames = new PathNames(contact.name.trim());

        String jacksonFilePath = pathNames.getAppContactJacksonFilePath();

        File jacksonFile = new File(jacksonFilePath);

        try {

            mapper.writeValue(new File(jacksonFilePath), contact);
            // Success returns here, so the result log below is written only for the failure paths.
            if(jacksonFile.exists()) {

                writeResult = "SUCCESS_ " + contact.name + " Jackson is written";
                return jacksonFile;
            }
            else
            {

                V.logError(currentThread(),"Can't find file" + jacksonFilePath);

            }
        } catch (IOException e) {

            writeResult = "ERROR_" + e.getMessage();
            V.logError(currentThread(),"Error writing " + jacksonFilePath);
        }

        V.logResult(currentThread(), writeResult);

        return null;

    }
    private synchronized Thread currentThread()

    {
        return Thread.currentThread();
    }

    /**
     * Derives paths from a contact name. Example: "App_Team (2)" becomes app name "Team (2)" and
     * Dropbox name "App_Team (2)". The file name is "Team", since the text from the first "(" to
     * the end is removed. The local path is <jackson folder>/Team (2)/Team.jackson and the Dropbox
     * path is /App_Team (2)/SysFiles/Team.jackson.
     */
    private class PathNames {

        private final String appContactName;
        private final String dropboxContactName;
        private final String jacksonFileName;
        private final String appJacksonFileDir;
        private final String dropboxJacksonFileDir;

        private final String imageDropboxPath = "";
        public PathNames(String contactName){

            // removing contact App prefix
            if(contactName.contains("App_")) {

                // The prefix test runs only when the name starts with "App_", but replace then
                // removes every "App_" in the name, not just the leading one.
                if(contactName.substring(0, 4).equals("App_")){

                    contactName = contactName.replace("App_", "").trim();

                }
            }

            this.appContactName = contactName.trim();
            this.dropboxContactName = "App_" + contactName.trim();

            // Both brackets must be present. The cut then runs from the first "(" to the end of
            // the name, whatever follows the ")".
            if(contactName.contains("(") && contactName.contains(")"))
            {

                // this is to remove extra numbers from this contacts name
                // to form a clean a portable name
                int start = contactName.indexOf("(");
                int end = contactName.length();
                String extraName = contactName.substring(start,end);

                this.jacksonFileName = contactName.replace(extraName,"").trim(); // name used for the jackson file

            } else {
                this.jacksonFileName = contactName.trim();

            }

            // The per-contact local folder is created here, so writeJacksonContact can write into
            // it without creating it itself.
            String dir = C.jacksonContactFolderPath + File.separator + this.appContactName;

            File dirFile = new File(dir);

            if(!dirFile.exists()){

                dirFile.mkdirs();
            }
            this.appJacksonFileDir = C.jacksonContactFolderPath + File.separator + this.appContactName + File.separator + this.jacksonFileName + ".jackson";
            this.dropboxJacksonFileDir = File.separator + this.dropboxContactName + File.separator + "SysFiles" + File.separator + this.jacksonFileName + ".jackson";

        }

        public String getAppContactName()
        {
            return this.appContactName;
        }

        public String getDropboxContactName()
        {
            return this.dropboxContactName;
        }

        public String getJacksonFileName()
        {
            return this.jacksonFileName;
        }

        public String getAppContactJacksonFilePath()
        {
            return this.appJacksonFileDir;
        }

        public String getDropboxJacksonFilePath()
        {
            return this.dropboxJacksonFileDir;
        }
    }

}
