package com.example.sense.ContactManagment.Actions.Util;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.Services.Results;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Extracts the folder metadata (FMD) of a Dropbox listing into an action's Results and delivers
 * them to the screen through ActivityAddContacts.updateFragmentCollection. The conversion itself
 * is ExtractFolderContentsList's.
 */
public class ExtractFMD {

    private final Results results;
    private final ListFolderResult listFolderResult;

    public ExtractFMD(Results results, ListFolderResult listFolderResult) {
        this.results = results;
        this.listFolderResult = listFolderResult;
    }

    /**
     * Sets the converted list (empty, never null, for a null listing) and the listing's
     * FolderMetadata entries on results, then hands results to mainActivity when it exists. The
     * delivery runs at once on the UI thread, or is posted to it from any other thread. Returns
     * the converted list.
     */
    public LinkedList<DropboxMetaData> getInfo() {
        LinkedList<DropboxMetaData> contentList = new ExtractFolderContentsList(listFolderResult).extractInfo();

        if (results == null) {
            V.logError(t(), "results is null, nothing to deliver");
            return contentList;
        }

        ArrayList<FolderMetadata> folderMetadata = new ArrayList<>();
        if (listFolderResult != null && listFolderResult.getEntries() != null) {
            for (Metadata entry : listFolderResult.getEntries()) {
                if (entry instanceof FolderMetadata) folderMetadata.add((FolderMetadata) entry);
            }
        }
        results.setFolderMetadata(folderMetadata);
        results.setDropboxFolderContentList(contentList);

        final ActivityAddContacts mainActivity = ActivityAddContacts.mainActivity;
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.updateFragmentCollection(results);
                }
            });
        } else {
            V.logError(t(), "mainActivity is null, folder contents not delivered");
        }

        return contentList;
    }

    private Thread t() {
        return Thread.currentThread();
    }
}
