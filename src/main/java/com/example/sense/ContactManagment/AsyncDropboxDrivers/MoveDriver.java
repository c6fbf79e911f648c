/*
 * Moves a Dropbox entry from fromDir to toDir on a background thread and reports the outcome
 * through ICallback. doInBackground checks D.HAS_INTERNET, calls files().move and, on failure,
 * records the exception and an error code. onPostExecute then uses that exception and the returned
 * metadata to choose the callback.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

public class MoveDriver extends AsyncTask<Void, Void, Metadata> {

    private final DbxClientV2 mDbxClient;
    private final ICallback actionCallback;

    /**
     * Passed unchanged to files().move as the source and destination paths.
     */
    private String fromDir ="";
    private String toDir = "";

    private Exception mException;
    private String errorMsg = "";

    public interface ICallback {
        void onMoveDriverError(String errMsg);

        void onMoveDriverSuccess(Metadata metadata);
    }

    public MoveDriver(DbxClientV2 mDbxClient, ICallback actionCallback, String fromDir, String toDir) {
        this.mDbxClient = mDbxClient;
        this.actionCallback = actionCallback;
        this.fromDir = fromDir;
        this.toDir = toDir;
    }

    @Override
    protected void onPostExecute(Metadata result) {
        super.onPostExecute(result);
        if (mException != null && result == null) {
            actionCallback.onMoveDriverError(errorMsg);
            V.logError(t(), "MoveDriver: Exception not null and result null");
        }

        if (mException != null && result != null) {
            actionCallback.onMoveDriverSuccess(result);
            mException.getMessage();
            V.logError(t(), "MoveDriver: Exception not null and result not null ... wierd!");
        }
        if (mException == null && result != null) {
            actionCallback.onMoveDriverSuccess(result);
            V.logError(t(), "MoveDriver: Success");
        }
    }

    @Override
    protected Metadata doInBackground(Void... params) {
        try {
            if (!D.HAS_INTERNET) {
                throw new NoInternetExeception();
            }
            Metadata result = mDbxClient.files().move(fromDir, toDir);
            V.logOK(t(), "Moved imgFile/fileIcon from "+fromDir+"to: "+toDir);
            return result;
        } catch (DbxException e) {
            mException = e;
            V.logError(t(), "MoveDriver: Couldn't move imgFile/fileIcon from "+fromDir+"to: "+toDir+" ");
            errorMsg = "ERROR_METADAT_";
        } catch (NoInternetExeception e) {
            mException = e;
            e.printStackTrace();
            V.logError(t(), "MoveDriver: NO_INTERNET_ERROR_");
            errorMsg = "NO_INTERNET_ERROR_";
        }
        return null;
    }

    // utility function
    private Thread t() {
        return Thread.currentThread();
    }
}
