/*
 * Fetches the signed-in Dropbox account off the main thread with the given client and reports the
 * outcome through ICallback. doInBackground stores a DbxException in mException and returns null.
 * onPostExecute then picks the error or complete callback by whether mException is set, and a
 * cancelled task reports through onCancelled instead.
 */
package com.example.sense.ContactManagment.DropboxController;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class ConnectToDropBoxAccount extends AsyncTask<Void, Void, FullAccount> {
    private final DbxClientV2 mDbxClient;
    private final ICallback mICallback;
    private Exception mException;

    public ConnectToDropBoxAccount(DbxClientV2 dbxClient, ICallback callback) {
        mDbxClient = dbxClient;
        mICallback = callback;
    }

    @Override
    protected void onPostExecute(FullAccount result) {
        super.onPostExecute(result);

        if (mException != null)
            mICallback.onConnectToDropBoxAccountError(mException);
        else
            mICallback.onConnectToDropBoxAccountComplete(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Once cancel has been called, AsyncTask calls onCancelled instead of onPostExecute, so a
        // cancelled task fires only this callback.
        mICallback.onConnectToDropBoxAccountCancelled();
    }

    @Override
    protected FullAccount doInBackground(Void... v) {
        try {

            return mDbxClient.users().getCurrentAccount();

        } catch (DbxException e) {

            // Kept for onPostExecute on the main thread; only DbxException is caught, so the error
            // callback sees only that type.
            mException = e;
        }
        return null;
    }

    public interface ICallback {
        void onConnectToDropBoxAccountComplete(FullAccount result);

        void onConnectToDropBoxAccountError(Exception e);

        void onConnectToDropBoxAccountCancelled();
    }
}
