/*
 * Fetches the full listing of one Dropbox folder on a background thread and passes it, with error
 * tags, to an ICallback. The constructor normalizes the path and posts a start notification
 * through ObserverUtil on the UI thread. doInBackground calls driverMotor, which checks the
 * connectivity and login flags and lists the folder. onPostExecute posts the end notification and
 * then reports, unless stopDriverGetFolderContents was called.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderFmd;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderMetaDataOnly;
import com.example.sense.ContactManagment.Execeptions.LoggedOutFromDropboxExeception;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;

/**
 * This class retrieves from Dropbox the contents
 * (ListFolderResult) of a folder.
 * The retrieved result is used to browse any folder
 * hierarchy existing on Dropbox.
 */

public class DriverGetFolderContents extends AsyncTask<Void, Void, ListFolderResult> {

    private Exception exception;
    String pathDir = "";
    String errorMsg = "";

    private int maxRuns = 1;
    private DbxClientV2 mDbxClient;
    private ICallback callback;
    private ListFolderResult folders = null;
    private boolean isCanceled = false;

    public DriverGetFolderContents(){}

    public DriverGetFolderContents(DbxClientV2 mDbxClient, ICallback callback, String pathName){
        this.isCanceled = false;
        this.mDbxClient = mDbxClient;
        this.callback = callback;

        // An empty name stays empty; otherwise a leading slash is ensured, so 'Photos' becomes
        // '/Photos' and '/Photos' is kept.
        if (!pathName.isEmpty()) {
            if (pathName.indexOf("/")==0)
                pathDir = pathName.trim();
            else
                pathDir = File.separator + pathName.trim();
        }
        // Notifications are only posted while the activity's static reference is set, and they go
        // through runOnUiThread so ObserverUtil is called on the UI thread.
        if (ActivityAddContacts.mainActivity!=null) {

            ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_START", "PROCESS_START");
                }
            });
        }
    }
    // Cancels the driver. This is used to stop jobs as they are floating around
    public void stopDriverGetFolderContents(){
        isCanceled = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ListFolderResult folders) {
        super.onPostExecute(folders);

        // The end notification is posted before the cancel check, so it also goes out when the
        // result is discarded. If AsyncTask.cancel was called, AsyncTask runs onCancelled instead
        // and skips this method.
        if (ActivityAddContacts.mainActivity!=null) {
            ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_END", "PROCESS_END");
                }
            });
        }

        if (isCanceled) return;

        String excMsg="";
        // Only the DbxException and generic catches set exception, so for missing internet or
        // login excMsg is empty and errorMsg alone names the cause.
        if (exception!=null)
            excMsg = exception.getMessage();
        else
            excMsg = "";

        callback.onDriverGetFolderContentsDone(errorMsg,excMsg,folders);

    }

    @Override
    protected ListFolderResult doInBackground(Void... voids) {

        ListFolderResult folders_tmp= null;

        // A stop requested before the task started also cancels the AsyncTask itself, so
        // onPostExecute is not called and no callback fires.
        if (isCanceled) {
            if (!this.isCancelled()) this.cancel(true);
            return folders_tmp;
        }

        retry_driver_motor:
        for (int x = 0; x < maxRuns; x++) {

            folders_tmp = driverMotor();

            if (folders_tmp != null) {

                V.logOK(t(), "Driver was re-executed for " + x + " times # # # # # # #    # # # # # # # # # #");
                return folders_tmp;

            }else {

                // With maxRuns at 1 only x = 0 runs, so this log needs maxRuns above 2 to be
                // reached; otherwise a failure returns null without it.
                if (x == 2) {
                    V.logError(t(), " Driver was re-executed for " + x + " times but failed");
                    folders_tmp = null;
                }
            }
        }// end-for

        return folders_tmp;
    }

    private ListFolderResult driverMotor() {

        if (isCanceled) return null;

        try {
            if (!D.HAS_INTERNET) throw new NoInternetExeception();
            if (!D.LOGGED_ON_DROPBOX) throw new LoggedOutFromDropboxExeception();

            // Cleared first so a failure leaves folders null rather than holding an earlier
            // listing.
            this.folders = null;

            // the root folder is listed with an empty path instead of "/"
            if (pathDir.equals("/")) pathDir = "";

            // Every further page is fetched too, so the listing holds all entries (hasMore false).
            this.folders = DriverGetFolderMetaDataOnly.listWholeFolder(mDbxClient, pathDir);

            return folders;

        } catch (DbxException e) {
            this.errorMsg = "ERROR_FOLDER_METADAT_";
            exception = e;
            V.logError(t(), e.getMessage());

        }catch (NoInternetExeception exeception){
            errorMsg = "NO_INTERNET_ERROR_";
            exeception.printStackTrace();
            V.logError(t(), exeception.getMessage());

        }catch (LoggedOutFromDropboxExeception exceptionLoggedOut){
            errorMsg = "ERROR_LOGGED_OUT_OF_DROPBOX_";
            exceptionLoggedOut.printStackTrace();
            V.logError(t(), exceptionLoggedOut.getMessage());

        }catch (Exception ex) {
            errorMsg = "ERROR_UNLISTED_";
            exception = ex;
            V.logError(t(), ex.getMessage());
        }// end try-catch
        return null;
    }


    private Thread t() {
        return Thread.currentThread();
    }

    /**
     * Called on the UI thread for each run that was not stopped; folderResult is null when the
     * listing failed.
     */
    public interface ICallback {

        void onDriverGetFolderContentsDone(String errorMsg,String exceptionMessage,ListFolderResult folderResult);
    }
}
