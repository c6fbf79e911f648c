package com.example.sense.ContactManagment.Actions.Util;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Turns the entries of a Dropbox folder listing into DropboxMetaData items, sorted by name with
 * DropboxMetaData's own order. Folders and files are kept; any other entry (a deleted one) is
 * skipped. A null listing gives an empty list, never null.
 */
public class ExtractFolderContentsList {

    private final ListFolderResult listFolderResult;

    public ExtractFolderContentsList(ListFolderResult listFolderResult) {
        this.listFolderResult = listFolderResult;
    }

    public LinkedList<DropboxMetaData> extractInfo() {
        LinkedList<DropboxMetaData> list = new LinkedList<>();

        if (listFolderResult == null || listFolderResult.getEntries() == null) {
            V.logError(t(), "ListFolderResult or its entries are null");
            return list;
        }

        for (Metadata entry : listFolderResult.getEntries()) {
            DropboxMetaData item = toDropboxMetaData(entry);
            if (item != null) list.add(item);
        }
        Collections.sort(list);

        return list;
    }

    /**
     * Name; path as pathDisplay (it starts with "/"); folder flag; Dropbox id; shared folder ids
     * ("" when none), with isShared set when the item is a shared folder or lies inside one; and
     * for files the client-modified date. Returns null for an entry that is neither file nor
     * folder.
     */
    private DropboxMetaData toDropboxMetaData(Metadata entry) {
        if (entry == null) return null;

        DropboxMetaData item = new DropboxMetaData();
        String sharedFolderId = null;
        String parentSharedFolderId = entry.getParentSharedFolderId();

        if (entry instanceof FolderMetadata) {
            FolderMetadata folder = (FolderMetadata) entry;
            item.setIsFolder(true);
            item.setDropboxId(notNull(folder.getId()));
            sharedFolderId = folder.getSharedFolderId();
            if (sharedFolderId == null && folder.getSharingInfo() != null)
                sharedFolderId = folder.getSharingInfo().getSharedFolderId();
        } else if (entry instanceof FileMetadata) {
            FileMetadata file = (FileMetadata) entry;
            item.setIsFolder(false);
            item.setDropboxId(notNull(file.getId()));
            item.setDateClientModified(file.getClientModified());
            if (parentSharedFolderId == null && file.getSharingInfo() != null)
                parentSharedFolderId = file.getSharingInfo().getParentSharedFolderId();
        } else {
            return null;
        }

        item.setName(notNull(entry.getName()));
        item.setPath(pathOf(entry));
        item.setSharedFolderId(notNull(sharedFolderId));
        item.setParentSharedFolderId(notNull(parentSharedFolderId));
        item.setIsShared(sharedFolderId != null || parentSharedFolderId != null);

        return item;
    }

    private String pathOf(Metadata entry) {
        String path = entry.getPathDisplay();
        if (path == null || path.isEmpty()) path = entry.getPathLower();
        if (path == null || path.isEmpty()) path = "/" + notNull(entry.getName());
        if (!path.startsWith("/")) path = "/" + path;
        return path;
    }

    private String notNull(String s) {
        return s == null ? "" : s;
    }

    private Thread t() {
        return Thread.currentThread();
    }
}
