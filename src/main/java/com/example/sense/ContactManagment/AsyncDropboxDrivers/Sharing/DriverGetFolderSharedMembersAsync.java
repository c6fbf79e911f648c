/*
 * Background task that lists the user members of one Dropbox shared folder, whose path is the
 * first execute argument. doInBackground validates the argument and calls getSharingInfo. Any
 * failure becomes an empty list plus the exception and its message. onPostExecute passes these to
 * ICallback on the UI thread, together with the uuid given to the constructor.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.Sharing;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.UserMembershipInfo;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's UUID so that onPostExecute can pass it back to the caller
 * together with the members of the shared folder.
 */
public class DriverGetFolderSharedMembersAsync
        extends AsyncTask<String, Void, List<UserMembershipInfo> >


{

    public interface ICallback
    {
        /**
         * sharingInfo is empty both for an unshared folder and after a failure; exception tells
         * the two apart.
         */
        public void onDriverGetFolderSharedMembersAsyncDone(String asyncMsg,
                                                             Exception exception,
                                                             List<UserMembershipInfo> sharingInfo, String uuid );
    }

    private ICallback callback = null;

    private String targetDir = "";
    private Exception exception = null;
    private String msg = "";
    private String uuid = "";

    //---- CONSTRUCTOR
    public DriverGetFolderSharedMembersAsync(ICallback cb )
    {
        this.callback = cb;
        uuid = "";
    }

    public DriverGetFolderSharedMembersAsync( ICallback cb, String uuid )
    {

        this.callback = cb;
        this.uuid = uuid;
    }

    protected void onPostExecute(List<UserMembershipInfo> drop2contactSharedwith)
    {
         callback.onDriverGetFolderSharedMembersAsyncDone(msg, exception, drop2contactSharedwith, this.uuid);
    }


    protected List<UserMembershipInfo> doInBackground(String... params)
    {

        // A null, null-first or empty path returns an empty list without touching Dropbox, and
        // exception and msg stay null and "".
        if( params == null || params[0] == null || params[0].isEmpty() )
        {
            return new ArrayList<UserMembershipInfo>();
        }


        List<UserMembershipInfo> sharingFolderInfo = new ArrayList<UserMembershipInfo>();


        try
        {


            // Only params[0] is used; any further arguments are ignored.
            sharingFolderInfo = getSharingInfo(params[0]);
            exception = null;
            msg = "";
        }
        catch(Exception e)
        {
            exception = e;
            msg = e.getMessage();
            e.printStackTrace();
            V.logError( t(), e.getMessage() );

            sharingFolderInfo = new ArrayList<UserMembershipInfo>();
        }

        return sharingFolderInfo;
    }


    /**
     * Throws when D.HAS_INTERNET or D.LOGGED_ON_DROPBOX is false, then fetches the metadata and
     * lists the users of the shared folder. A file or an unshared folder gives an empty list.
     */
    private List<UserMembershipInfo> getSharingInfo(String targetDir)
            throws IllegalArgumentException, NoInternetExeception, IllegalStateException, DbxException
    {
        if( !D.HAS_INTERNET ) throw new NoInternetExeception();
        if( !D.LOGGED_ON_DROPBOX ) throw new IllegalStateException("Not logged on Dropbox : ");

        // Must precede substring(0, 1), which throws on "".
        if( targetDir.isEmpty() || targetDir.length() <= 0 )
        {
            throw new IllegalArgumentException("Dropbox directory string is wrong");
        }

        // "Team/Docs" becomes "/Team/Docs"; a path already starting with "/" is kept.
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

                 // getUsers keeps only the user members from the listFolderMembers result and
                 // drops its groups and invitees.
                 drop2contact = DropboxClientFactory.getClient().sharing().listFolderMembers(shared_folder_id).getUsers();
             }
        }

        return drop2contact;
    }

    private Thread t(){ return Thread.currentThread(); }


}
