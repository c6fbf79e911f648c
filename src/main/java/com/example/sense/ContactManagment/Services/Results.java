/*
 * Holds one Jackson-mapped record of plain values: strings for action ids, fragment names,
 * messages, directories, a job type and contact details, plus two Dropbox metadata lists and a
 * File. Each field's JSON key comes from its own @JsonProperty annotation, and every accessor and
 * every constructor except the no-argument one is marked @JsonIgnore, so the serialized form
 * follows the fields and not the method names. String fields start as empty strings, while the
 * lists and the File start as null, so readers must check those for null. The constructors fill
 * the action and routing fields, and the rest are filled afterward through setters.
 */
package com.example.sense.ContactManagment.Services;

import com.dropbox.core.v2.files.FolderMetadata;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class Results {

    @JsonProperty("actionUuid")
    private String actionUuid = "";

    @JsonProperty("actionType")
    private String actionType = "";

    @JsonProperty("sourceFragment")
    private String sourceFragment = "";

    @JsonProperty("targetFragment")
    private String targetFragment = "";

    @JsonProperty("userFeedBack")
    private String userFeedBack = "";

    @JsonProperty("errorMsg")
    private String errorMsg = "";

    @JsonProperty("recomendation")
    private String recomendation = "";

    /**
     * Holds Dropbox SDK FolderMetadata entries and stays null until setFolderMetadata is called or
     * JSON supplies it, so a fresh Results has no list to iterate.
     */
    @JsonProperty("folderMetadata")
    private ArrayList<FolderMetadata> folderMetadata = null;

    @JsonProperty("fromDir")
    private String fromDir = "";

    @JsonProperty("toDir")
    private String toDir = "";

    @JsonProperty("jobType")
    private String jobType = "";

    /**
     * Serialized under the key filesList, not under the field name, so renaming the field leaves
     * the JSON key as it is.
     */
    @JsonProperty("filesList")
    private LinkedList<DropboxMetaData> DropboxFolderContentList = null;

    /**
     * A java.io.File, which Jackson writes as a path string; it is reached through
     * getDownloadedJacksonDbFile and setJacksonFile rather than through accessors named after the
     * field.
     */
    @JsonProperty("jacksonFileMetadata")
    private File jacksonFileMetadata = null;

    @JsonProperty("contactName")
    private String contactName = "";

    @JsonProperty("contactUuid")
    private String contactUuid = "";

    @JsonProperty("destinationFolder")
    private String destinationFolder = "";

    public Results(){

    }

    /**
     * Sets only targetFragment; every other string stays empty.
     */
    @JsonIgnore
    public Results(String targetFragment){
        this.targetFragment = targetFragment;
    }

    /**
     * Fills the seven action and routing fields in parameter order; the messages, contact fields,
     * lists and the File keep their defaults.
     */
    @JsonIgnore
    public Results(String actionUuid, String actionType, String sourceFragment, String targetFragment, String fromDir, String toDir, String jobType){
        this.actionUuid = actionUuid;
        this.actionType = actionType;
        this.sourceFragment = sourceFragment;
        this.targetFragment = targetFragment;
        this.fromDir = fromDir;
        this.toDir = toDir;
        this.jobType = jobType;
    }

    /**
     * Same as the seven-argument form but without fromDir, toDir and jobType, which stay empty
     * strings.
     */
    @JsonIgnore
    public Results(String actionUuid, String actionType, String sourceFragment, String targetFragment){
        this.actionUuid = actionUuid;
        this.actionType = actionType;
        this.sourceFragment = sourceFragment;
        this.targetFragment = targetFragment;
    }

    @JsonIgnore
    public String getDestinationFolder() {
        return destinationFolder;
    }

    @JsonIgnore
    public void setDestinationFolder(String destinationFolder) {
        this.destinationFolder = destinationFolder;
    }

    @JsonIgnore
    public String getTargetFragment() {
        return targetFragment;
    }

    @JsonIgnore
    public void setTargetFragment(String targetFragment) {
        this.targetFragment = targetFragment;
    }

    @JsonIgnore
    public String getSourceFragment() {
        return sourceFragment;
    }

    @JsonIgnore
    public void setSourceFragment(String sourceFragment) {
        this.sourceFragment = sourceFragment;
    }

    /**
     * Returns the stored list itself as a raw LinkedList, so callers get unchecked elements and
     * any change they make shows up in this object.
     */
    @JsonIgnore
    public LinkedList getDropboxFolderContentList() {
        return DropboxFolderContentList;
    }

    @JsonIgnore
    public void setDropboxFolderContentList(LinkedList<DropboxMetaData> dropboxFolderContentList) {
        DropboxFolderContentList = dropboxFolderContentList;
    }

    @JsonIgnore
    public String getFromDir() {
        return fromDir;
    }

    @JsonIgnore
    public void setFromDir(String fromDir) {
        this.fromDir = fromDir;
    }

    @JsonIgnore
    public String getToDir() {
        return toDir;
    }

    @JsonIgnore
    public void setToDir(String toDir) {
        this.toDir = toDir;
    }

    @JsonIgnore
    public String getJobType() {
        return jobType;
    }

    @JsonIgnore
    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    @JsonIgnore
    public String getActionType() {
        return actionType;
    }

    @JsonIgnore
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    @JsonIgnore
    public String getContactUuid() {
        return contactUuid;
    }

    @JsonIgnore
    public void setContactUuid(String contactUuid) {
        this.contactUuid = contactUuid;
    }

    /**
     * actionUuid has no setter in this class; it is set only by the four- and seven-argument
     * constructors or by JSON.
     */
    @JsonIgnore
    public String getActionUuid() {
        return actionUuid;
    }

    /**
     * Returns jacksonFileMetadata, which is null unless setJacksonFile was called or JSON supplied
     * it.
     */
    @JsonIgnore
    public File getDownloadedJacksonDbFile() {
        return jacksonFileMetadata;
    }

    @JsonIgnore
    public void setJacksonFile(File jacksonFile) {
        this.jacksonFileMetadata = jacksonFile;
    }

    @JsonIgnore
    public ArrayList<FolderMetadata> getFolderMetadata() {
        return folderMetadata;
    }

    @JsonIgnore
    public void setFolderMetadata(ArrayList<FolderMetadata> folderMetadata) {
        this.folderMetadata = folderMetadata;
    }

    @JsonIgnore
    public String getUserFeedBack() {
        return userFeedBack;
    }

    /**
     * Writes the userFeedBack field despite the Msg suffix; the matching getter is
     * getUserFeedBack.
     */
    @JsonIgnore
    public void setUserFeedbackMsg(String userFeedBack) {
        this.userFeedBack = userFeedBack;
    }

    @JsonIgnore
    public String getErrorMsg() {
        return errorMsg;
    }

    @JsonIgnore
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @JsonIgnore
    public String getRecomendation() {
        return recomendation;
    }

    @JsonIgnore
    public void setRecomendation(String recomendation) {
        this.recomendation = recomendation;
    }

    @JsonIgnore
    public String getContactName() {
        return contactName;
    }

    @JsonIgnore
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }


}
