/*
 * Describes one Dropbox entry as a JSON-mapped value: id, name, path, folder and shared flags,
 * selection and background color, shared-folder ids, client-modified date, account id and access
 * type. The fields themselves carry the JsonProperty names and nearly every accessor is
 * JsonIgnore, so Jackson maps the fields directly while app code goes through getters and setters.
 * A copy constructor duplicates another instance, and compareTo orders entries by name with case
 * counting.
 */
package com.example.sense.ContactManagment.Models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class DropboxMetaData implements Comparable<DropboxMetaData>
{
    /**
     * Every field except dateClientModified starts non-null, so new or partly read objects hold
     * empty strings rather than nulls.
     */
    @JsonProperty("dropboxId")  private String dropboxId = "";
    @JsonProperty("name")       private String name = "";
    @JsonProperty("path")       private String path = "";
    /**
     * A new entry counts as a folder until set otherwise.
     */
    @JsonProperty("isFolder")   private boolean isFolder = true;
    @JsonProperty("isShared")   private boolean isShared = false;
    @JsonProperty("isSelected") private boolean isSelected = false;
    @JsonProperty("backgroundColor") public int backgroundColor = 0;
    @JsonProperty("sharedFolderId") private String sharedFolderId = "";
    @JsonProperty("parentSharedFolderId") private String parentSharedFolderId = "";
    @JsonProperty("dateClientModified") private Date dateClientModified = null;
    @JsonProperty("accountId") private String accountId = "";
    @JsonProperty("accessType") private String accessType = "";//owner etc.

    /**
     * Jackson builds through this constructor, so properties missing from the JSON keep these
     * values.
     */
    public DropboxMetaData() {
        dropboxId = "";
        name = "";
        path = "";
        isFolder = true;
        isShared = false;
        backgroundColor = 0;
        isSelected = false;
        dropboxId = "";
        sharedFolderId = "";
        parentSharedFolderId = "";
        accessType = "";
        accountId = "";
        dateClientModified = null;
    }
    @JsonIgnore
    public DropboxMetaData(DropboxMetaData mdata) {
        // A null source leaves every field at its default, giving the same result as the no-arg
        // constructor.
        if(mdata!=null) {
            this.dropboxId = mdata.dropboxId;
            this.name = mdata.getName();
            this.path = mdata.getPath();
            this.isFolder = mdata.getIsFolder();
            this.isShared = mdata.getIsShared();
            this.backgroundColor = mdata.getBackgroundColor();
            this.isSelected = mdata.isSelected;
            this.dropboxId = mdata.dropboxId;
            this.sharedFolderId = mdata.sharedFolderId;
            this.parentSharedFolderId = mdata.parentSharedFolderId;
            this.accessType = mdata.accessType;
            this.accountId = mdata.accountId;
            // The Date is shared, not cloned, so changing it through one object's getter changes
            // the other's too.
            this.dateClientModified = mdata.dateClientModified;
        }
    }

    /**
     * The one accessor without JsonIgnore; its name matches the sharedFolderId property, so
     * Jackson treats it as that same property.
     */
    public String getSharedFolderId()
    {
        return sharedFolderId;
    }
    @JsonIgnore
    public String getAccountId()
    {
        return accountId;
    }
    @JsonIgnore
    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }
    @JsonIgnore
    public String getAccessType()
    {
        return accessType;
    }
    @JsonIgnore
    public void setAccessType(String accessType)
    {
        this.accessType = accessType;
    }

    @JsonIgnore
    public Date getDateClientModified() {
        return dateClientModified;
    }

    @JsonIgnore
    public Date setDateClientModified(Date dateClientModified) {
        // Returns the date just stored, so the call can sit inside an expression.
        return this.dateClientModified = dateClientModified;
    }
    @JsonIgnore
    public void setSharedFolderId(String sharedFolderId)
    {
        this.sharedFolderId = sharedFolderId;
    }
    @JsonIgnore
    public String getParentSharedFolderId()
    {
        return parentSharedFolderId;
    }
    @JsonIgnore
    public void setParentSharedFolderId(String parentSharedFolderId)
    {
        this.parentSharedFolderId = parentSharedFolderId;
    }
    @JsonIgnore
    public String getDropboxId()
    {
        return dropboxId;
    }
    @JsonIgnore
    public void setDropboxId(String dropboxId)
    {
        this.dropboxId = dropboxId;
    }
    @JsonIgnore
    public int getBackgroundColor()
    {
        return backgroundColor;
    }
    @JsonIgnore
    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }
    @JsonIgnore
    public boolean getIsSelected()
    {
        return isSelected;
    }
    @JsonIgnore
    public void setIsSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }
    @JsonIgnore
    public String getName()
    {
        return name;
    }
    @JsonIgnore
    public void setName(String name)
    {
        this.name = name;
    }
    @JsonIgnore
    public String getPath()
    {
        return path;
    }
    @JsonIgnore
    public void setPath(String path)
    {
        this.path = path;
    }
    @JsonIgnore
    public boolean getIsFolder()
    {
        return isFolder;
    }
    @JsonIgnore
    public void setIsFolder(boolean isFolder)
    {
        this.isFolder = isFolder;
    }
    @JsonIgnore
    public boolean getIsShared()
    {
        return isShared;
    }
    @JsonIgnore
    public void setIsShared(boolean isShared)
    {
        this.isShared = isShared;
    }

    @Override
    @JsonIgnore
    public int compareTo(DropboxMetaData mdata) {
        if (mdata==null || mdata.name==null || this.name==null) return -1;
        return this.name.compareTo(mdata.name);
    }

    @JsonIgnore
    private Thread t(){
        return Thread.currentThread();
    }
}
