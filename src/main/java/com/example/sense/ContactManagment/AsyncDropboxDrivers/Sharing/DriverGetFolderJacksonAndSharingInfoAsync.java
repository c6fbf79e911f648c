/*
 * Runs off the UI thread to fetch two things for one contact: the user members of the contact's
 * Dropbox folder, and the contact's Jackson file, which it saves to a local path. The constructor
 * derives all three paths from the contact name through ContactPathNames. doInBackground calls
 * getSharingInfo and then downloadJacksonFile, and onPostExecute hands the results back through
 * ICallback on the UI thread. A failed member lookup is recorded in exception and msg but does not
 * stop the download, and a failed download clears destinationJacksonPath.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.Sharing;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.UserMembershipInfo;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's UUID so that onPostExecute can pass it back to the caller
 * together with the sharing info of the contact's folder.
 */
public class DriverGetFolderJacksonAndSharingInfoAsync
        extends AsyncTask<Void, Void, Void>


{

    public interface ICallback
    {
        /**
         * msg and exception describe the member lookup only. sharedMembersInfo is null when the
         * contact name was null or empty, and destinationJacksonPath is "" when no name was given
         * or the download failed.
         */
        public void onDriverGetFolderJacksonAndSharingInfoAsyncDone(String asyncMsg,
                                                                    Exception exception,
                                                                    List<UserMembershipInfo> sharedMembersInfo,
                                                                    String destinationJacksonPath, String uuid);
    }

    private ICallback callback = null;
    /**
     * Stays null until doInBackground gets past its contact-name check.
     */
    private List<UserMembershipInfo> sharedMembersInfo;

    private String targetDir = "";
    private Exception exception = null;
    private String msg = "";
    private String uuid = "";

    private String contactName = "";

    private String dropboxContactPath = "";

    private String dropBoxJacksonFileDir = "";
    /**
     * Local file the Jackson download is written to. downloadJacksonFile resets it to "" on any
     * failure, so an empty path tells the callback there is no file.
     */
    private String destinationJacksonPath = "";

    long startTime = 0;
    long endTime = 0;

    long timeDiff = 0;


    //---- CONSTRUCTOR
    public DriverGetFolderJacksonAndSharingInfoAsync(ICallback callback, String contactName, String uuid)


    {
        // Taken at construction, so the time measured in onPostExecute includes any wait before
        // the task starts running.
        startTime = System.currentTimeMillis();

        this.callback = callback;
        this.uuid = uuid;
        this.contactName = contactName;

        // With no name all three paths stay "", and doInBackground then returns before touching
        // Dropbox.
        if( contactName != null && ! contactName.isEmpty() )
        {
            // Prefixed with "/" so the path is already rooted when getSharingInfo receives it.
            this.dropboxContactPath = "/" + ContactPathNames.generateContactDropboxName(contactName);

            this.dropBoxJacksonFileDir = ContactPathNames.generateJacksonDropboxFilePath(contactName);

            this.destinationJacksonPath = ContactPathNames.generateJacksonApplocalFilePath(contactName);

        }

    }


    protected void onPostExecute(Void voids)
    {
        endTime = System.currentTimeMillis();
        timeDiff = endTime - startTime;

         // Runs on the UI thread after doInBackground has finished, so the callback sees the
         // fields written in the background.
         callback.onDriverGetFolderJacksonAndSharingInfoAsyncDone(msg, exception, sharedMembersInfo, destinationJacksonPath, uuid );
    }


    protected Void doInBackground(Void... voids)
    {
        if( contactName == null || contactName.isEmpty() ) return null;

        sharedMembersInfo = new ArrayList<UserMembershipInfo>();


        try
        {
             // Any exception here, including the internet and logon checks, lands in the catch
             // below and leaves an empty list.
             sharedMembersInfo = getSharingInfo(dropboxContactPath);

            exception = null;
            msg = "";
        }
        catch( Exception e )
        {
            exception = e;
            msg = e.getMessage();
            e.printStackTrace();
            V.logError( t(), e.getMessage() );

            sharedMembersInfo = new ArrayList<UserMembershipInfo>();
        }

        // Fetches the contact's Jackson file to destinationJacksonPath, which is "" if that fails.
        downloadJacksonFile();

        return null;
    }


    /**
     * Gets the path's metadata and lists user members only if it is a folder with a shared folder
     * id. A file, an unshared folder or a missing id all give an empty list.
     */
    private List<UserMembershipInfo> getSharingInfo(String targetDir)
            throws IllegalArgumentException, NoInternetExeception, IllegalStateException, DbxException
    {
        if( !D.HAS_INTERNET ) throw new NoInternetExeception();
        if( !D.LOGGED_ON_DROPBOX ) throw new IllegalStateException("Not logged on Dropbox : ");

        // This check has to come before substring(0, 1), which would throw on an empty string.
        if( targetDir.isEmpty() || targetDir.length() <= 0 )
        {
            throw new IllegalArgumentException("Dropbox directory string is wrong");
        }

        // For example "Contacts/Bob" becomes "/Contacts/Bob", while "/Contacts/Bob" is left as it
        // is.
        if( !targetDir.substring(0, 1).equals("/") )
        {
            targetDir = "/" + targetDir;
        }


        Metadata metaInfo =  DropboxClientFactory.getClient().files().getMetadata(targetDir);


        List<UserMembershipInfo> drop2contact = new ArrayList<UserMembershipInfo>();


        if( metaInfo instanceof com.dropbox.core.v2.files.FolderMetadata )
         {
            //----- list the members of the folder, if it is shared

             FolderMetadata metaFolder = (FolderMetadata)metaInfo;

             if( metaFolder.getSharedFolderId() != null )
             {
                 String shared_folder_id = metaFolder.getSharedFolderId();

                 drop2contact = DropboxClientFactory.getClient().sharing().listFolderMembers(shared_folder_id).getUsers();
             }
        }

        return drop2contact;
    }




    private String downloadJacksonFile()
    {
        File checkFile = new File(destinationJacksonPath);
        OutputStream jacksonDownloader = null;


        try
        {
            // Opening the stream creates or truncates the local file before any data arrives, so a
            // failed download can leave an empty or partial file behind.
            jacksonDownloader = new FileOutputStream(checkFile);
            DropboxClientFactory.getClient()
                    .files()
                    .download(dropBoxJacksonFileDir)
                    .download(jacksonDownloader);

            // The file exists as soon as the stream is opened, so this only logs and is no proof
            // that the content arrived.
            if( checkFile.exists() )
            {
                V.logOK( t(), dropBoxJacksonFileDir + " downloaded and saved" );
            }

        }
        catch (Exception e)
        {
            V.logError(t(), e.getMessage());
            // Failure reaches the callback through the path, not through exception, which still
            // holds the member-lookup result.
            destinationJacksonPath = "";
        }
        finally
        {
            // Closing in finally releases the file handle whether or not the download threw; a
            // failure to close is only printed.
            if( jacksonDownloader != null)
            {
                try
                {
                    jacksonDownloader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return destinationJacksonPath;
    }


    private Thread t(){ return Thread.currentThread(); }


}
