/*
 * Moves one contact from local storage to Dropbox on a background thread. doInBackground uses only
 * the first argument and creates the folder "/<name>/SysFiles", so a contact named "Ann" gives
 * "/Ann/SysFiles". Only after that call succeeds does it delete the local row whose display name
 * matches. onPostExecute then reports to ICallback on the UI thread: onError with the caught
 * exception, onError(null) when no folder metadata came back, or onUploadComplete otherwise.
 */
package com.example.sense.ContactManagment.DatabaseHandlers;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.example.sense.ContactManagment.Models.ContactDb;
import com.example.sense.ContactManagment.Utilities.V;

public class UploadSqlContactToDropBox extends AsyncTask<ContactDb, Void, FolderMetadata> {
    SqlController sqlController;
    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final ICallback mICallback;
    private Exception mException;

    public UploadSqlContactToDropBox(Context context, DbxClientV2 mDbxClient, ICallback callback) {
        mContext = context;
        this.mDbxClient = mDbxClient;
        this.mICallback = callback;
        // The name and version passed here have no effect: the SqlController constructor always
        // uses its own database name and version.
        sqlController = new SqlController(context, null, null, 1);
    }

    public interface ICallback {
        void onUploadComplete(FolderMetadata folderMetadata);

        void onError(Exception e);
    }

    @Override
    protected void onPostExecute(FolderMetadata folderMetadata) {
        super.onPostExecute(folderMetadata);
        if (mException != null) {
            mICallback.onError(mException);
        } else if (folderMetadata == null) {
            mICallback.onError(null);
        } else {
            mICallback.onUploadComplete(folderMetadata);
        }
    }

    @Override
    protected FolderMetadata doInBackground(ContactDb... contacts) {
        ContactDb contact = contacts[0];
        FolderMetadata response = null;
        try {
            response = mDbxClient.files().createFolder("/" + contact.name + "/SysFiles");
            // This runs after createFolder, so a DbxException skips it and the local row is kept.
            // deleteContact removes only the first row with that name.
            sqlController.deleteContact(contact.name);
        } catch (DbxException ex) {
            mException = ex;
            V.logError(Thread.currentThread(), ex.getMessage());
        }
        return response;
    }
}
