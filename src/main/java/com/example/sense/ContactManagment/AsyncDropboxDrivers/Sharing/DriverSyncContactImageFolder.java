/*
 * Background task that tries a contact-photo folder sync up to maxRuns times and stops at the
 * first attempt that succeeds. Each attempt in driverMotor checks D.HAS_INTERNET and
 * D.LOGGED_ON_DROPBOX, calls syncFoldersImages, and records the outcome in exception and msg. The
 * callback in onPostExecute therefore sees the result of the last attempt.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.Sharing;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Execeptions.LoggedOutFromDropboxExeception;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

public class DriverSyncContactImageFolder
        extends AsyncTask<Void, Void, Void>
{

    public interface ICallback
    {
        public void onSyncContactImageFolderDone(String asyncMsg,Exception exception);
    }

    private ICallback actionCallback = null;
    private DbxClientV2 mDbxClient;

    String dropboxDir = "";
    String localDir = "";
    String msg = "";

    private Exception exception = null;

    /**
     * Number of attempts doInBackground makes before giving up.
     */
    private int maxRuns = 3;

    /**
     * Leaves both the callback and the client null; onPostExecute then only logs an error.
     */
    public DriverSyncContactImageFolder(){  }

    //---- CONSTRUCTOR
    public DriverSyncContactImageFolder(ICallback cb)
    {
        mDbxClient = DropboxClientFactory.getClient();
        this.actionCallback = cb;
        this.dropboxDir = "/APP_DROPBOX_FOLDER/APP_DROPBOX_CONTACTS_PHOTO_FOLDER";
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        // Null only when the no-argument constructor was used.
        if( actionCallback != null )
        {
            actionCallback.onSyncContactImageFolderDone(msg,exception);
        }
        else
        {
            V.logError( t(), "actionCallback is null" );
        }
    }



    @Override
    protected Void doInBackground(Void... voids)
    {
        // With maxRuns at 3, cnt runs 0, 1, 2, so a success on the first try logs 0 as the count.
        for (int cnt = 0; cnt < maxRuns; cnt++)
        {
            boolean internalDriverRun =  driverMotor();

            if( internalDriverRun )
            {
                V.logOK( t(), "Driver was re-executed for " + cnt + " times ######## ######### ######### ########"  );
                break;
            }
            else if( cnt == 2 )
            {
                // Fires only when the third attempt, cnt 2, has failed; the literal 2 matches a
                // maxRuns of 3.
                V.logError( t(), " Driver was re-executed for " + cnt + " times but failed");
            }
        }

        return null;
    }



    /**
     * Returns true on success and false after storing the exception. msg is the same fixed text
     * for Dropbox and other errors, so only exception tells them apart.
     */
    private boolean driverMotor()
    {
        try
        {
            if( !D.HAS_INTERNET ) throw new NoInternetExeception();
            if( !D.LOGGED_ON_DROPBOX ) throw new LoggedOutFromDropboxExeception();

            syncFoldersImages();

            exception = null;
            msg  = "";
            return true;
        }
        catch (DbxException e)
        {
            exception = e;
            msg = "ERROR_FOLDER_METADAT_";
            V.logError( t(), "DriverGetFolderMetaDataOnly : ERROR_FOLDER_METADAT" + e.getMessage());
        }
        catch( Exception e )
        {
            exception = e;
            msg = "ERROR_FOLDER_METADAT_";
            V.logError( t(), "DriverSyncContactImageFolder : "+ e.getMessage());
        }

        return false;
    }

    private void syncFoldersImages() throws DbxException, IllegalStateException
    {
    }




    private Thread t(){ return Thread.currentThread(); }




}
