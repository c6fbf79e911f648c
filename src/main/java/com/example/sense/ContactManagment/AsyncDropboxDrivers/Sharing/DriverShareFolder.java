/*
 * Background task that changes the sharing of one Dropbox folder according to taskType. "Remove"
 * unshares the folder, "Can Edit" shares it if needed and adds the given members, and any other
 * value does nothing. The Dropbox client is taken in the constructor, doInBackground runs
 * shareFolder and catches every failure into exception. onPostExecute then reports asyncMsg,
 * exception and the task type to the ICallback on the UI thread.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.Sharing;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.AddMember;
import com.dropbox.core.v2.sharing.ShareFolderLaunch;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;

public class DriverShareFolder
        extends AsyncTask<Void, Void, Void>
{
    public interface ICallback
    {
        /**
         * taskType is echoed back so one callback can serve several kinds of request.
         */
        public void onDriverShareFolderDone(String asyncMsg,   Exception exception, final String taskType);
    }


    DbxClientV2 dbxClient = null;

    private String targetDir = "";
    private String sharedFolderId = "";
    private ICallback callerFragment = null;
    private Exception exception = null;
    private String asyncMsg = "";
    /**
     * Members added in a single addFolderMember call in the "Can Edit" case; the other task types
     * do not read it.
     */
    private ArrayList<AddMember> memberList = null;

    private final String taskType;



    //---- CONSTRUCTOR
    public DriverShareFolder( ICallback cb, String dropboxDir, ArrayList<AddMember> memberList_, final String _taskType )
    {
        // The client is fetched on the thread that builds the task, not inside doInBackground.
        dbxClient = DropboxClientFactory.getClient();
        targetDir = dropboxDir;
        callerFragment = cb;
        memberList = memberList_;
        this.taskType = _taskType;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        callerFragment.onDriverShareFolderDone(asyncMsg, exception, this.taskType );
    }


    @Override
    protected Void doInBackground(Void... voids)
    {
        try
        {
            shareFolder();
            // asyncMsg is not reset here, so it stays "" unless shareFolder set it.
            exception = null;
        }
        catch( Exception e )
        {
            exception = e;
            e.printStackTrace();
            V.logError( t(), e.getMessage() );
        }

        return null;
    }


    private void shareFolder() throws IllegalArgumentException, NoInternetExeception, IllegalStateException, DbxException
    {
        if( !D.HAS_INTERNET ) throw new NoInternetExeception();
        if( ! D.LOGGED_ON_DROPBOX ) throw new IllegalStateException("Not logged on Dropbox : ");

        if( targetDir.isEmpty() || targetDir.length() <= 0 )
        {
            throw new IllegalArgumentException("Dropbox directory string is wrong");
        }

        // "Shared/Bob" becomes "/Shared/Bob"; the empty check above keeps substring from throwing.
        if( !targetDir.substring(0, 1).equals("/") )
        {
            targetDir = "/" + targetDir;
        }



        Metadata metaInfo = dbxClient.files().getMetadata(targetDir);

        ShareFolderLaunch folderLaunch = null;

        if( metaInfo instanceof FolderMetadata )
        {
            // taskType is matched as an exact string, case included, so "can edit" falls to
            // default and nothing happens.
            switch (taskType)
            {
                case "Remove":
                    FolderMetadata folderMeta = (FolderMetadata)metaInfo;
                    //--- unshares the folder, removing all its members

                    if( folderMeta.getSharedFolderId() != null )
                    {
                        sharedFolderId = folderMeta.getSharedFolderId();
                        // Unsharing acts on the whole shared folder and drops every member at
                        // once. A folder that is not shared is left untouched.
                        dbxClient.sharing().unshareFolder(sharedFolderId);
                    }

                    break;

                case "Can Edit" :
                    FolderMetadata folderMeta2 = (FolderMetadata)metaInfo;

                    // A folder that is already shared keeps its id, so the new members are added
                    // without sharing it again.
                    if( folderMeta2.getSharedFolderId() != null )
                    {
                        sharedFolderId = folderMeta2.getSharedFolderId();
                    }
                    else
                    {
                        folderLaunch = dbxClient.sharing().shareFolder(targetDir);
                        // folderLaunch is set only on this path, which is what later fills
                        // asyncMsg.
                        sharedFolderId = folderLaunch.getCompleteValue().getSharedFolderId();
                    }
                    // ------------- add shared folder members
                    dbxClient.sharing().addFolderMember(sharedFolderId, memberList);

                    break;



                default:
                    break;

            }
        }
        else if( metaInfo instanceof FileMetadata )
        {

        }



        // asyncMsg therefore carries the shared folder id only when this call created the share.
        // For an existing share, an unshare or a file it stays "".
        if(folderLaunch != null && folderLaunch.getCompleteValue() != null)
        {
            asyncMsg = folderLaunch.getCompleteValue().getSharedFolderId();
        }
    }

    private Thread t(){ return Thread.currentThread(); }




}
