/*
 * Builds the shared Dropbox client off the main thread and reports back through ICallback with a
 * message and an exception, both left unset on success. When IS_LOGGING_OUT is set, the old client
 * is discarded and the flag cleared before initializeClient runs with the new token.
 */
package com.example.sense.ContactManagment.DropboxController;

import android.content.Context;
import android.os.AsyncTask;

import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;

public class InitializeDropBoxClient extends AsyncTask<Void,Void,Void> {

    private final Context context;
    private final String token;
    private final ICallback mICallback;
    private Exception mException = null;
    private String msg ="";

    public InitializeDropBoxClient(Context context, String token, ICallback callback) {
        this.context = context;
        this.token = token;
        mICallback = callback;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the main thread; mException is null on success, so the receiver tests it rather
        // than msg.
        mICallback.onInitializeDropBoxClientDone(msg,mException);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            if(PrefrenceUtil.getBoolean(context, "IS_LOGGING_OUT",false)){

                DropboxClientFactory.resetClient();
                PrefrenceUtil.setBoolean(context, "IS_LOGGING_OUT", false);
            }

            DropboxClientFactory.initializeClient(token);

        }catch (Exception e) {

            mException = e;
            // getMessage can return null, so only mException marks a failure.
            msg = e.getMessage();
        }
        return null;
    }


    public interface ICallback {
        void onInitializeDropBoxClientDone(String msg, Exception e);
    }
}
