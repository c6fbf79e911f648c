/*
 * doInBackground runs the flag and client checks and then listWholeFolder, and onPostExecute picks
 * the callback from its result. A failure is not returned: a catch block stores the exception, an
 * error code and the user text in fields, and the null result tells onPostExecute to read them.
 * listWholeFolder is static and gets its client and path as arguments, so it shares no state with
 * the task.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.Execeptions.LoggedOutFromDropboxExeception;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists one Dropbox folder (the root for an empty path) in the background, following
 * listFolderContinue while the listing has more, so that every entry arrives in one
 * ListFolderResult (its entries an ArrayList, hasMore false). Reports through ICallback on the UI
 * thread: the listing and the listed path, or an error code with a message for the user.
 */
public class DriverGetFolderMetaDataOnly extends AsyncTask<Void, Void, ListFolderResult> {

    private final DbxClientV2 mDbxClient;
    private final ICallback callback;
    /**
     * Stays "" for a null, blank or "/" path, which is the form the Dropbox API takes for the
     * root.
     */
    private String pathDir = "";

    /**
     * Set only by doInBackground's catch blocks and read by onPostExecute, which AsyncTask runs
     * after it on the UI thread.
     */
    private Exception exception;
    private String errorMsg = "";
    private String userFeedback = "";

    public interface ICallback {
        void onDriverGetFolderMetaDataOnlySuccess(ListFolderResult result, String path);

        void onDriverGetFolderMetaDataOnlyError(String errorMsg, String userFeedback);
    }

    /**
     * "" or "/" lists the root; "Contacts" becomes "/Contacts".
     */
    public DriverGetFolderMetaDataOnly(DbxClientV2 mDbxClient, ICallback callback, String path) {
        this.mDbxClient = mDbxClient;
        this.callback = callback;
        // The checks and the stored value both use the trimmed path, so " Contacts " becomes
        // "/Contacts" and " / " lists the root.
        if (path != null && !path.trim().isEmpty() && !path.trim().equals("/")) {
            if (path.trim().indexOf("/") == 0)
                pathDir = path.trim();
            else
                pathDir = File.separator + path.trim();
        }
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        if (callback == null) return;

        if (result != null) {
            V.logOK(t(), "Listed " + result.getEntries().size() + " entries of '" + pathDir + "'");
            callback.onDriverGetFolderMetaDataOnlySuccess(result, pathDir);
        } else {
            // Fallback for a null result that no catch block labelled, so the error callback
            // always gets a code and a message.
            if (errorMsg.isEmpty()) {
                errorMsg = "ERROR_UNLISTED_";
                userFeedback = "Couldn't execute action";
            }
            // exception is null on that fallback path, so its message is read only when it was
            // set.
            V.logError(t(), errorMsg + " " + (exception != null ? exception.getMessage() : ""));
            callback.onDriverGetFolderMetaDataOnlyError(errorMsg, userFeedback);
        }
    }

    /**
     * Lists pathDir page by page, so the one result holds every entry (hasMore false).
     */
    public static ListFolderResult listWholeFolder(DbxClientV2 client, String pathDir) throws DbxException {
        ListFolderResult page = client.files().listFolder(pathDir);
        ArrayList<Metadata> entries = new ArrayList<>(page.getEntries());
        // Each continuation takes the previous page's cursor; pages of 2000, 2000 and 500 entries
        // give one list of 4500.
        while (page.getHasMore()) {
            page = client.files().listFolderContinue(page.getCursor());
            entries.addAll(page.getEntries());
        }
        // The last page's cursor is kept, and hasMore is false because every page has been read.
        return new ListFolderResult(entries, page.getCursor(), false);
    }

    @Override
    protected ListFolderResult doInBackground(Void... voids) {
        try {
            // Checked in this order, each throwing into its own catch below, so a null client is
            // reported only when both flags are set.
            if (!D.HAS_INTERNET) throw new NoInternetExeception();
            if (!D.LOGGED_ON_DROPBOX) throw new LoggedOutFromDropboxExeception();
            if (mDbxClient == null) throw new IllegalStateException("Dropbox client is null");

            return listWholeFolder(mDbxClient, pathDir);

        } catch (NetworkIOException | NoInternetExeception e) {
            exception = e;
            errorMsg = "NO_INTERNET_ERROR_";
            userFeedback = "Lost internet connection";
        } catch (DbxException e) {
            exception = e;
            errorMsg = "ERROR_FOLDER_METADAT_";
            userFeedback = "Error in dropbox handling of action";
        } catch (LoggedOutFromDropboxExeception e) {
            exception = e;
            errorMsg = "ERROR_LOGGED_OUT_OF_DROPBOX_";
            userFeedback = "No access to Dropbox";
        } catch (Exception e) {
            exception = e;
            errorMsg = "ERROR_UNLISTED_";
            userFeedback = "Couldn't execute action";
        }
        return null;
    }

    private Thread t() {
        return Thread.currentThread();
    }
}
