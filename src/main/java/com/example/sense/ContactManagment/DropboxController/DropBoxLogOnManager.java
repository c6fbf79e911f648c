/*
 * Drives Dropbox sign-in as a static singleton. authenticateAccount starts OAuth when no token is
 * stored, and logOnDropBox takes a stored or newly obtained token into connectToDropBoxAccount,
 * which builds the shared client through InitializeDropBoxClient. When that finishes,
 * onInitializeDropBoxClientDone rebinds PicassoClient and starts ConnectToDropBoxAccount with a
 * delayed watchdog that cancels it if D.LOGGED_ON_DROPBOX is still false. The cancelled callback
 * then calls logOnDropBox again under the same conditions. The token lives under AccessToken in
 * APP_PREFERENCES, and _context and callback are static, replaced on each getInstance call.
 */
package com.example.sense.ContactManagment.DropboxController;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.V;

public class DropBoxLogOnManager implements InitializeDropBoxClient.ICallback, ConnectToDropBoxAccount.ICallback {

    /**********************************************************************************************/
    /*____________________________________GLOBAL______________________________________________*/
    /**********************************************************************************************/

    private static DropBoxLogOnManager _instance;
    /**
     * Static so the private constructor and every method see the context from the latest
     * getInstance; logOnDropBox and logOut use it unchecked, so a non-null context must have been
     * passed first.
     */
    private static Context _context;
    private static ICallback callback;
    /**
     * The connection task last started by connectToDropboxAccount; the watchdog and
     * cancelAndReconnectToDropboxAccount act on it, and it stays null until one starts.
     */
    private ConnectToDropBoxAccount dropBoxAccount = null;



    /**********************************************************************************************/
    /*_____________________________________CONSTRUCTORS_______________________________________________*/
    /**********************************************************************************************/

    private DropBoxLogOnManager() {
        // Runs only on the first getInstance; later calls reuse the instance without
        // re-authenticating until killSingleton clears it.
        authenticateAccount();
    }


    /**
     * Context and callback are set before the null check, so a call that reuses the instance still
     * redirects onDropBoxLogDone to the new callback.
     */
    public static DropBoxLogOnManager getInstance(Context context, ICallback c) {
        _context = context;
        callback  = c;
        if (_instance == null) {
            _instance = new DropBoxLogOnManager();
        }
        return _instance;
    }


    /**********************************************************************************************/
    /*_____________________________________OPERATING__________________________________________________*/
    /**********************************************************************************************/

    public void authenticateAccount() {

        if (D.HAS_INTERNET) {

            // OAuth starts only when a context is set and AccessToken is unset or empty; with a
            // stored token nothing happens here and logOnDropBox uses it directly.
            if (getToken().isEmpty() && _context != null) {
                Auth.startOAuth2Authentication(_context, _context.getString(R.string.DropboxApiKey));
            }
        }
    }


    public void logOnDropBox() {

        String accessToken = getToken();

        // A stored token goes straight to connectToDropBoxAccount; otherwise the token from the
        // OAuth flow is read, which is null until the user has finished it.
        if (accessToken.isEmpty()) {

            accessToken = Auth.getOAuth2Token();

            if(accessToken != null) {

                // Written with commit, so getToken returns it at once; this is the same key that
                // getToken reads and logOut clears.
                _context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
                        .edit()
                        .putString("AccessToken", accessToken)
                        .commit();

                connectToDropBoxAccount(accessToken);

            } else {
                V.logError(t(),  "ERROR_Dropbox authentication with the current email failed due to invalid credentials");
                Toast.makeText(_context,"Dropbox account authentication with the current email failed due to invalid credentials",Toast.LENGTH_SHORT).show();
            }

        } else {
            connectToDropBoxAccount(accessToken);
        }
    }


    /**
     * Returns "" when no context is set or nothing is stored, so callers test isEmpty rather than
     * null.
     */
    public String getToken() {

        String  token = "";

        if(_context != null){
            token = _context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).getString("AccessToken", "");
        }
        return token;
    }


    public void logOut(FragmentParent.IPipeActivity iPipeActivity) {

        D.LOGGED_ON_DROPBOX = false;

        // Storing null removes the key, so getToken then returns "" and the next
        // authenticateAccount starts OAuth again.
        _context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
                .edit()
                .putString("AccessToken", null)
                .apply();

        // Tells the next InitializeDropBoxClient to reset the cached DropboxClientFactory client
        // before building one from a new token.
        PrefrenceUtil.setBoolean(_context, "IS_LOGGING_OUT", true);

        // Observers of OBSERVE_ON_DROPBOX_ACCESS_CHANGE get DROPBOX_ACCESS_OFF;
        // onConnectToDropBoxAccountError posts the same pair.
        ObserverUtil.getInstance(_context).postNotification("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", "DROPBOX_ACCESS_OFF");
    }


     public void killSingleton(){

        // Only drops the static reference, so the next getInstance builds a new manager and runs
        // authenticateAccount again; the static context and callback keep their values.
        _instance = null;
    }



        /**********************************************************************************************/
        /*__HELP_____________________________CONNECTING TO DROP BOX ACCOUNT___________________________*/
        /**********************************************************************************************/


    private void connectToDropBoxAccount(String accessToken) {

        // Set true here; the complete and error callbacks of ConnectToDropBoxAccount set it back
        // to false.
        PrefrenceUtil.setBoolean(_context, C.IS_TRYING_TO_LOGON_DROPBOX, true);

        // Runs on the thread pool rather than the default serial executor, and
        // onInitializeDropBoxClientDone resumes on the main thread.
        new InitializeDropBoxClient(_context, accessToken, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onInitializeDropBoxClientDone(String msg, Exception e) {

        if (e == null) {

            // Picasso is rebuilt around the client just initialized, so thumbnails are fetched
            // with the current token.
            PicassoClient.init(_context, DropboxClientFactory.getClient());

            connectToDropboxAccount();

        } else {

            V.logError(t(), "Couldn't initialize the Dropbox client");
            V.logError(t(), msg);
        }
    }


    private void connectToDropboxAccount() {

        // A connection starts only while ActivityAddContacts.mainActivity exists, D.HAS_INTERNET
        // is true and D.LOGGED_ON_DROPBOX is false; otherwise nothing reaches the ICallback.
        if ((ActivityAddContacts.mainActivity != null) && D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX) {

            ActivityAddContacts.mainActivity.onServerConnectionToDropbox(C.ServerSearchStatus.ActiveSearch);

            // getClient throws IllegalStateException when no client is set; here it follows a
            // successful initialization.
            dropBoxAccount = new ConnectToDropBoxAccount(DropboxClientFactory.getClient(), this);
            dropBoxAccount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            PrefrenceUtil.getBoolean(_context, "ACTIVITY_INFRONT", false);

            V.logInfo(t(), ">>>>>>>>>> Watch dog started....");

            // Cancels the pending connection attempt if it has not finished in time
            final Handler handler = new Handler();
            // The Handler is bound to the main thread this callback runs on. After 7000 ms the
            // conditions are checked again, and if the task is still running, cancel makes
            // AsyncTask call onConnectToDropBoxAccountCancelled, which restarts the cycle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if ((ActivityAddContacts.mainActivity != null) && D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX) {

                        ActivityAddContacts.mainActivity.informUser("SHOW_MSG", "Connecting within 60 seconds");

                        if (!dropBoxAccount.isCancelled()){
                            cancelAndReconnectToDropboxAccount();

                            V.logInfo(t(), ">>>>>>>>>> Watch dog ended....");
                        }
                    }
                }
            }, 7000L);
        }
    }


    /**
     * Needs dropBoxAccount to have been started; cancel(true) also interrupts the worker thread,
     * and a task that has already finished is left as it is.
     */
    public void cancelAndReconnectToDropboxAccount(){

        dropBoxAccount.cancel(true);
    }


    @Override
    public void onConnectToDropBoxAccountComplete(FullAccount result) {

         // Clears the in-progress flag, then marks the session logged on, which makes the watchdog
         // skip cancelling, before handing the account to the latest callback.
         PrefrenceUtil.setBoolean(_context, C.IS_TRYING_TO_LOGON_DROPBOX, false);

        V.logOK(t(), "SUCCESS_Logged on dropbox");
         D.LOGGED_ON_DROPBOX = true;
        callback.onDropBoxLogDone(result);
    }


    @Override
    public void onConnectToDropBoxAccountError(Exception e) {

       // The in-progress flag and logged-on state are cleared for any error; only the token
       // removal below depends on the error type.
       PrefrenceUtil.setBoolean(_context, C.IS_TRYING_TO_LOGON_DROPBOX, false);

         V.logError(t(), "ERROR_" + e.getMessage());

         D.LOGGED_ON_DROPBOX = false;

         // A refused (revoked or expired) token is dropped as logOut does, with the client built
         // on it, so the next authenticateAccount starts OAuth again.
         if (e instanceof InvalidAccessTokenException) {
             _context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
                     .edit()
                     .putString("AccessToken", null)
                     .apply();
             PrefrenceUtil.setBoolean(_context, "IS_LOGGING_OUT", true);
         }

         // Posted for every error, not only a refused token, so observers treat any failed
         // connection as loss of access.
         ObserverUtil.getInstance(_context).postNotification("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", "DROPBOX_ACCESS_OFF");

        V.logInfo(t(), " < < < Logged out of Dropbox ....  > > > ");

    }

    @Override
    public void onConnectToDropBoxAccountCancelled() {

        // Retries under the same conditions that started the attempt; logOnDropBox reuses the
        // stored token, so initialization, a new task and a new watchdog follow.
        if ((ActivityAddContacts.mainActivity != null) && D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX){

            ActivityAddContacts.mainActivity.onServerConnectionToDropbox(C.ServerSearchStatus.ActiveSearch);

            logOnDropBox();
        }
    }



    /**********************************************************************************************/
    /*______________________________ HERLPER                    ______________________________________*/
    /**********************************************************************************************/

    private Thread t() {
        return Thread.currentThread();
    }


    /**
     * Called only from onConnectToDropBoxAccountComplete, so errors and cancellations never reach
     * it.
     */
    public interface ICallback {
        void onDropBoxLogDone(FullAccount result);
    }
}
