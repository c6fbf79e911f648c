/*
 * Base class for queued Dropbox actions, serialized with Jackson. The fields marked @JsonProperty
 * form the stored state: type, a random UUID, source and target fragment names, directories, job
 * type, a parameter map, a Contact and a Results object. The constants, methods and interface
 * members are all marked @JsonIgnore. It implements the callbacks of five drivers with empty
 * bodies, and its action methods are empty or return false or null. A subclass must override
 * whatever it needs, or a driver's outcome is dropped without notice. Each constructor builds
 * Results from the field values at that moment, so later setter calls do not reach it.
 */
package com.example.sense.ContactManagment.Actions;

import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderFmd.DriverGetFolderContents;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderMetaDataOnly;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverUpdateContactJackson;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.MoveDriver;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.MultiCommands.DriverDropboxCommands;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Services.Results;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.UUID;

public class ActionParent implements MoveDriver.ICallback,
        DriverDropboxCommands.ICallback,
        DriverGetFolderMetaDataOnly.ICallback,
        DriverUpdateContactJackson.ICallback,
        DriverGetFolderContents.ICallback {


    /**
     * ERROR_ codes name a failure kind. Each value ends in an underscore, so a caller can append
     * detail after it.
     */
    @JsonIgnore
    public static final String ERROR_JACKSON_NOT_SAVED = "ERROR_JACKSON_NOT_SAVED_";
    @JsonIgnore
    public static final String ERROR_LOGGED_OUT_OF_DROPBOX = "ERROR_LOGGED_OUT_OF_DROPBOX_";
    @JsonIgnore
    public static final String ERROR_LOCAL_DIR_CREATION = "LOCAL_FILE_DIR_CREATION_ERROR_";
    @JsonIgnore
    public static final String GET_JACKSON_FROM_DROPBOX_ERROR = "GET_JACKSON_FROM_DROPBOX_ERROR_";
    @JsonIgnore
    public static final String ERROR_FILE_NOT_FOUND = "ERROR_FILE_NOT_FOUND_";
    @JsonIgnore
    public static final String ERROR_CONTACT_NULL = "ERROR_CONTACT_NULL_";
    @JsonIgnore
    public static final String ERROR_FILE_IO = "ERROR_FILE_IO_";
    @JsonIgnore
    public static final String ERROR_UNLISTED = "ERROR_UNLISTED_";
    @JsonIgnore
    public static final String ERROR_DROPBOX_EXCP = "ERROR_DROPBOX_";
    @JsonIgnore
    public static final String ERROR_JACKSON_DROPBOX_CREATE = "JACKSON_DrROPBOX_CREATE_ERROR_";
    @JsonIgnore
    public static final String Sync_APP_DROPBOX_DATA = "Sync_APP_DROPBOX_DATA_";
    @JsonIgnore
    public static final String ERROR_FOLDER_METADAT = "ERROR_FOLDER_METADAT_";
    @JsonIgnore
    public static final String ERROR_INTERNET = "NO_INTERNET_ERROR_";
    @JsonIgnore
    public static final String ERROR_CONTACT_ALREADY_EXISTS_ON_DROPBOX = "ERROR_CONTACT_ALREADY_EXISTS_ON_DROPBOX_";
    @JsonIgnore
    public static final String DATABASE_NULL_ERROR = "DATABASE_NULL_ERROR_";
    /**
     * RECOMD_ values tell whoever handles a result what to do with the action, such as removing
     * it, retrying it, keeping it until the internet returns, or inspecting the result.
     */
    @JsonIgnore
    public static final String RECOMD_REMOVE_ACTION_FROM_STACK_INFORM_USER = "RECOMD_REMOVE_ACTION_FROM_STACK_INFORM_USER_";
    @JsonIgnore
    public static final String RECOMD_REMOVE_ACTION = "RECOMD_REMOVE_ACTION_";
    @JsonIgnore
    public static final String RECOMD_ADD_ACTION_AT_BOTTOM = "RECOMD_ADD_ACTION_AT_BOTTOM_";
    @JsonIgnore
    public static final String RECOMD_KEEP_ACTION_WAIT_FOR_INTERNET_INFORM_USER = "RECOMD_KEEP_ACTION_WAIT_FOR_INTERNET_";
    @JsonIgnore
    public static final String RECOMD_UPDATE_DB_FRAGMENT_AND_REMOVE_ACTION = "RECOMD_UPDATE_DB_FRAGMENT_AND_REMOVE_ACTION_";
    @JsonIgnore
    public static final String RECOMD_RETRY_ACTION = "RECOMD_RETRY_ACTION_";
    @JsonIgnore
    public static final String RECOMD_INSPECT_RESULT = "RECOMD_INSPECT_RESULT_";
    /**
     * Outcome markers for a finished action.
     */
    @JsonIgnore
    public static final String RESULT_SUCCESS = "RESULT_SUCCESS_";
    @JsonIgnore
    public static final String RESULT_FAILED = "RESULT_FAILED_";
    @JsonIgnore
    public static final String ERROR_DELETE_FOLDER = "ERROR_DELETE_FOLDER_";
    @JsonIgnore
    public static final String ERROR_METADAT = "ERROR_METADAT_";
    /**
     * ACTION_ values are action type names, passed as actionType to the second constructor.
     */
    @JsonIgnore
    public static final String ACTION_UPLOAD_FILE = "ACTION_UPLOAD_FILE_";
    @JsonIgnore
    public static final String ACTION_DELETE_FILE = "ACTION_DELETE_FILE_";
    @JsonIgnore
    public static final String ACTION_UPDATE_FILE = "ACTION_UPDATE_FILE_";
    @JsonIgnore
    public static final String ACTION_DOWNLOAD_FILE = "ACTION_DOWNLOAD_FILE_";
    @JsonIgnore
    public static final String ACTION_CREAT_CONTACT_THROUGH_JACKSON = "ACTION_CREAT_CONTACT_THROUGH_JACKSON_";
    @JsonIgnore
    public static final String ACTION_CREAT_CONTACT_MATRIX = "ACTION_CREAT_CONTACT_MATRIX_";
    @JsonIgnore
    static final public String ACTION_FAILED_REMOVE_FROM_STACK = "ACTION_FAILED_REMOVE_FROM_STACK_";
    @JsonIgnore
    static final public String ACTION_GET_FOLDER_CONTENTS = "ACTION_GET_FOLDER_CONTENTS";
    @JsonIgnore
    static final public String ACTION_MOVE_CONTACT = "ACTION_MOVE_CONTACT_";
    @JsonIgnore
    static final public String ACTION_GET_FOLDERMETADAT_AND_MAIN_JACKSON = "ACTION_GET_FOLDERMETADAT_AND_MAIN_JACKSON_";
    @JsonIgnore
    static final public String ACTION_GET_FMD_AND_ALL_CONTACTS_JACKSONS = "Action_Get_Fmd_And_All_Contacts_Jacksons_";
    @JsonIgnore
    static final public String ACTION_GET_FOLDERMETADAT_ONLY = "ACTION_GET_FOLDER_METADAT_ONLY_";
    @JsonIgnore
    static final public String ACTION_MULTI_PURPOSE = "ACTION_MULTI_PURPOSE_";



    /**
     * Free text describing the action. It is public and written out by Jackson.
     */
    @JsonProperty("actionDescription")
    public String actionDescription;

    @JsonProperty("actionType")
    private String actionType;
    /**
     * Set to 0 by every constructor.
     */
    @JsonIgnore
    @JsonProperty("retrialsCounter")
    public int retrialsCounter;
    /**
     * Assigned from UUID.randomUUID() in every constructor. When Jackson reads an action back, the
     * no-arg constructor runs first and the stored value then replaces the fresh one.
     */
    @JsonProperty("actionUuid")
    private String actionUuid;
    /**
     * Both fragment names start at "FragmentCustomerList" in the no-arg constructor, but no
     * initializer gives sourceFragment a value, so it stays null in the map constructor.
     */
    @JsonProperty("targetFragment")
    String targetFragment = "";
    @JsonProperty("fromDir")
    private String fromDir = "";
    @JsonProperty("toDir")
    private String toDir = "";
    @JsonProperty("jobType")
    private String jobType = "";
    /**
     * Holds the map passed to the map constructor as that same reference, so changes the caller
     * makes later show up here.
     */
    @JsonProperty("parameters")
    private HashMap<String, String> parameters;
    /**
     * Every constructor starts with an empty Contact, which a subclass or Jackson then replaces.
     */
    @JsonProperty("contact")
    public Contact contact;
    @JsonProperty("sourceFragment")
    private String sourceFragment;


    /**
     * Every constructor builds this from the current fields. On Jackson deserialization it is
     * replaced only if the JSON carries a "results" entry.
     */
    @JsonProperty("results")
    public Results results = null;

    /**
     * Base bodies do nothing. A subclass provides the real work for this and the file and contact
     * operations below.
     */
    @JsonIgnore
    public void getFolderMetaAndJackson() {
        //define in child

    }

    /**
     * Returns false in the base class, as do saveOriginalStatus and actionStatus, so a caller sees
     * failure unless a subclass overrides them.
     */
    @JsonIgnore
    public boolean revertAction() {
        //define in child
        return false;
    }

    @JsonIgnore
    public boolean saveOriginalStatus()
    {
        //define in child
        return false;
    }

    @JsonIgnore
    public boolean actionStatus() {
        //define in child
        return false;
    }

    /**
     * Empty here, so running an action that is not a subclass has no effect.
     */
    @JsonIgnore
    public void executeAction() {
        //define in child
    }

    @JsonIgnore
    public void cancelAction() {
        //define in child
    }


    @JsonIgnore
    public void deleteFile() {
        //define in child
    }

    @JsonIgnore
    public void uploadFile() {
        //define in child
    }

    @JsonIgnore
    public void downloadFile() {
        //define in child
    }

    @JsonIgnore
    public void updateFile() {
        //define in child
    }

    @JsonIgnore
    public void updateContact() {
        //define in child
    }

    @JsonIgnore
    public void addNewContact() {
        //define in child
    }

    @JsonIgnore
    public void deleteContact() {
        //define in child
    }

    /**
     * No-arg constructor that Jackson uses to instantiate before it sets the fields.
     */
    public ActionParent() {
        parameters = new HashMap<>();
        contact = new Contact();
        sourceFragment = "FragmentCustomerList";
        targetFragment = "FragmentCustomerList";
        actionUuid = UUID.randomUUID().toString();
        retrialsCounter = 0;
        // Field initializers have run by now, so Results gets a null actionType, "" for fromDir,
        // toDir and jobType, and "FragmentCustomerList" for both fragments.
        results = new Results(actionUuid, actionType, sourceFragment, targetFragment, fromDir, toDir, jobType);
    }

    /**
     * Assigns every field before building Results, so Results carries the values given here.
     */
    @JsonIgnore
    public ActionParent(String actionType, String sourceFragment, String targetFragment, String fromDir, String toDir, String jobType) {
        this.actionType = actionType;
        this.sourceFragment = sourceFragment;
        this.targetFragment = targetFragment;
        this.fromDir = fromDir;
        this.toDir = toDir;
        this.jobType = jobType;
        parameters = new HashMap<>();
        contact = new Contact();
        actionUuid = UUID.randomUUID().toString();
        retrialsCounter = 0;
        // Results gets the same UUID as the action, which links a result back to its action.
        results = new Results(actionUuid, actionType, this.sourceFragment, this.targetFragment, fromDir, toDir, jobType);
    }

    /**
     * Both fragment names are not set here, so Results is built from their initial values.
     */
    @JsonIgnore
    public ActionParent(HashMap<String, String> parameters) {
        // The parameters reference is stored as given, even if it is null.
        this.parameters = parameters;
        contact = new Contact();
        actionUuid = UUID.randomUUID().toString();
        retrialsCounter = 0;
        // Results gets a null actionType, a null sourceFragment and "" for the target fragment,
        // both directories and jobType.
        results = new Results(actionUuid, actionType, sourceFragment, targetFragment, fromDir, toDir, jobType);
    }

    /**
     * Returns sourceFragment, the fragment that created the action.
     */
    @JsonIgnore
    public String getFragmentClientName() {
        return sourceFragment;
    }

    @JsonIgnore
    public String getActionType() {
        return actionType;
    }

    @JsonIgnore
    public String getUuid() {
        return actionUuid;
    }

    @JsonIgnore
    public String getFromDir() {
        return fromDir;
    }

    /**
     * Changes only this field. The Results built in the constructor keeps the earlier directory,
     * and the same holds for setToDir and setJobType.
     */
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


    // receives the results of the current action
    public interface IActionResult {
        /**
         * A receiver gets the action's Results, whether the action succeeded or failed.
         */
        @JsonIgnore
        void onActionExecuteSuccess(Results results);

        @JsonIgnore
        void onActionExecuteError(Results results);
    }


    /**
     * Driver callbacks are empty here, so without an override the outcome of a move, folder
     * listing or command run is ignored.
     */
    @Override
    @JsonIgnore
    public void onMoveDriverSuccess(Metadata metadat) {
        // MustOverride in derived

    }


    @Override
    @JsonIgnore
    public void onMoveDriverError(String errorMessage) {
// MustOverride in derived

    }

    @Override
    @JsonIgnore
    public void onDriverGetFolderMetaDataOnlySuccess(ListFolderResult dropboxFolderMetadata, String path) {
// MustOverride in derived
    }

    @Override
    @JsonIgnore
    public void onDriverGetFolderMetaDataOnlyError(String serverFiResponseCode, String errorMessage) {
// MustOverride in derived
    }

    @Override
    @JsonIgnore
    public void onDriverUpdateContactJacksonDone(String serverFiResponseCode, Exception errorMessage) {

    }

    @Override
    @JsonIgnore
    public void onDriverGetFolderContentsDone(String serverFiResponseCode, String exceptionMessage, ListFolderResult serverListFolderResult) {

    }

    /**
     * Returns null in the base class, like deleteActionFromSqlDb and getJacksonString, so a caller
     * must allow for null unless a subclass overrides it.
     */
    @JsonIgnore
    public String addActionToSqlDb(ActionParent actionParent) {
        return null; //must overide in derived

    }

    @JsonIgnore
    public String deleteActionFromSqlDb(ActionParent actionParent) {
        return null; //must overide in derived

    }

    @JsonIgnore
    public String getJacksonString(ActionParent actionParent) {
        return null; // must overide in derived

    }

    /**
     * Receives the server response code, any exception, and the path and metadata from a command
     * run.
     */
    @Override
    @JsonIgnore
    public void onDriverDropboxCommandsDone(String serverFiResponseCode, Exception e, String pathString, Metadata metadata) {
// MustOverride in derived

    }



}// end of class
