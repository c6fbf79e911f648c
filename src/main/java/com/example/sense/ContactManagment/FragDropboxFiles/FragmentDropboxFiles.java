/*
 * Lists the entries of one Dropbox folder and lets the user browse them, select one, and run
 * commands on it. The toolbar icons drive single-item commands. Delete, download, rename and text
 * edit are issued at once. Copy and cut only record a source path and job in static fields, with
 * halfAction set, until a later paste supplies the target and hands all three to ActionFactory.
 * The breadcrumb tags, the back handler and the refresh item reissue folder listings, whose
 * results arrive in updateFragmentCollection and replace the list. Connectivity, access and
 * progress changes arrive as ObserverUtil notifications, subscribed on attach and resume and
 * dropped again through majorReset.
 */
package com.example.sense.ContactManagment.FragDropboxFiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.hkm.soltag.TagContainerLayout;
import co.hkm.soltag.TagView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Services.Results;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.AnimUtil;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.MemoryUtil;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Serves as the single click listener for every toolbar icon, floating button and the root view,
 * and as the Observer for ObserverUtil notifications; FragmentParent supplies the hooks overridden
 * below.
 */
public class FragmentDropboxFiles extends FragmentParent implements View.OnClickListener, Observer{

    /**
     * Bundle key under which onSaveInstanceState stores outputFile.
     */
    private static final String EXTRA_FILENAME = "ProjectFile";
    public static final String FRAGMENT_TYPE = "FragmentDropboxFiles";
    public LinearLayout dropboxDashBoard;

    private MenuItem refreshData, cancelProgress;
    private Menu menu;
    public AdaptorDropboxFiles adaptor;
    /**
     * {@link AdaptorDropboxFiles} needs a list to work
     */
    private LinkedList<DropboxMetaData> contentsList = new LinkedList<>();
    /**
     * Static, so the pending source, target, job and caller are shared by every instance and
     * outlive a re-created fragment; the instance methods that write this.toDir or this.fromDir
     * are writing these same fields.
     */
    private static String fromDir = "", toDir = "", jobType = "", caller = "";
    public RecyclerView recyclerView;
    private View view;
    private String uuid;
    private String mode;

    /**
     * True between a copy or cut and the paste or cancel that ends it; setMenuIconsMode and
     * setEnableStatus read it to decide whether paste and cancel are clickable.
     */
    private static boolean halfAction = false;

    /**
     * Index of the owning contact in the cloned DataBase list, set by setFragmentArguments and
     * clamped there to zero or more; it picks the title, the logo and the name passed to child
     * screens.
     */
    private static int contactOwnerPosition = 0;
    private MemoryUtil memoryUtil = null;
    private MediaRecorder myAudioRecorder;


    /**
     * Download directory is where dropbox files are downloaded.
     */
    public String fileDownloadDir = "";

    /**
     * Mode keys for setMenuIconsMode; being final fields initialised with literals makes them
     * constant variables, which is what lets them serve as switch case labels.
     */
    public final String LONGCLICK = "LOONGCLICK_", DOWNLOAD = "DOWNLOAD_",
            EDIT = "RENAME_", COPYCLICK = "COPYCLICK_",
            CUTCLICK = "CUTCLICK_", RESET = "RESET", DELETE = "DELETE";
    /**
     * to indicate if current dir in the folder structure
     */
    public static String currentDirFolder = "";
    /**
     * Breadcrumb rebuilt by loadChipCloud, with labels at even tag positions and " | " separators
     * at odd ones, a layout that onTagClick depends on.
     */
    private TagContainerLayout chipCloud;
    private ImageView deleteItem, copyDropboxItem, cutDropboxItem,
            pasteDropboxItem, renameDropboxItem, downloadDropboxItem,
            cancelOperation;

    public FloatingActionMenu menu_yellow;
    private FloatingActionButton fabCamera, fabRecordAudio, fabWriteNote,
            fabAddFolder, fabUploadFile;
    AnimUtil animator = null;
    private FragmentParent.IPipeActivity iPipeActivity = null;
    /**
     * Passed to AnimUtil.animateView together with the OVERSHOOT style when a toolbar icon is
     * clicked.
     */
    int effectFactor = 2;
    /**
     * Saved by onSaveInstanceState under EXTRA_FILENAME.
     */
    private File outputFile = null;


    public String getFileDownloadDir(){return fileDownloadDir;}


    public String getCurrentDirFolder(){return currentDirFolder;}
    /**
     * Normalises a Dropbox folder path into the stored form: no doubled slashes and no leading
     * slash. "/App_Foo/Docs" becomes "App_Foo/Docs" (a dot in a folder name such as "v1.2" is kept)
     * and "/" becomes "", the root. Null leaves both the folder and the chips unchanged.
     */
    public void setCurrentDirFolder(String path){
        if (path!=null) {
            path = path.trim();
            if(!path.isEmpty()) {
                // String.replace swaps non-overlapping pairs from the left, so "a//b" becomes
                // "a/b" while "a///b" only becomes "a//b".
                if(path.contains("//")){path = path.replace("//","/");}
                if(!path.isEmpty()){
                    String string = String.valueOf(path.charAt(0));
                    if(string.equals("/") && path.length()>1){
                        path = path.substring(1,path.length());
                    }
                    else if(string.equals("/") && path.length() ==1){
                        path = "";
                    }
                }
            }
            // Stored trimmed and without a leading slash; updateFragmentCollection compares
            // destination folders against exactly this form.
            currentDirFolder = path.trim();
            String formatedPath =  currentDirFolder;
            // Only the display copy loses its first "App_"; the stored path keeps it, and
            // onTagClick rebuilds paths from the stored form.
            if(formatedPath.contains("App_")){formatedPath = formatedPath.replaceFirst("App_","");}
            if(chipCloud !=null){

                chipCloud.setEnabled(true);
                // In any other operation mode the tags are left as they were.
                if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                    loadChipCloud("Dropbox Contacts"+"/"+formatedPath);
                }
                else if(C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                    loadChipCloud("Dropbox Folders"+"/"+formatedPath);
                }

            }
        }

    }
    /**
     * Splits the display path on "/" and adds each part as a tag with a " | " tag between
     * neighbours. "Dropbox Folders/Foo/Docs" yields five tags: the root label, a separator, "Foo",
     * a separator, "Docs". At the root the input is "Dropbox Folders/", and split drops the
     * trailing empty string, so only the single root label appears.
     */
    private void loadChipCloud(String path){
        chipCloud.removeAllTags();
        String[] split = path.split("/");
        if(split == null){return;}
        for(int r =0; r < split.length; r++){
            // The text colour is set before each add so that labels and separators receive
            // different colours.
            chipCloud.setTagTextColor(getResources().getColor(R.color.grey_icon));
            chipCloud.addTag(split[r]);
            if(r != split.length-1){
                chipCloud.setTagTextColor(getResources().getColor(R.color.greymediumdark)); chipCloud.addTag(" | ");}


        }

    }

    public void setFileDownloadDir(String downloadDir){
        fileDownloadDir = downloadDir;
    }


    /**
     * Android needs a public no-argument constructor to re-create fragments; arguments arrive
     * later through setFragmentArguments.
     */
    public FragmentDropboxFiles(){}



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_dropbox_list, container, false);
        // Clicks on the root view also reach onClick, where only the click delay and the menu
        // close take effect.
        view.setOnClickListener(this);
        // initialize needs view assigned first, because every child lookup goes through it.
        initialize();
        return view;
    }


    /**Bind components with variables,
     * initialize all controls*/
    private void initialize(){
        recyclerView = (RecyclerView) view.findViewById(R.id.dropboxRc);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives contentsList and the owner position; updateFragmentCollection later
        // hands it each new list through updateItemList.
        adaptor = new AdaptorDropboxFiles(this,contentsList, contactOwnerPosition);
        recyclerView.setAdapter(adaptor);


        deleteItem = (ImageView)view.findViewById(R.id.deleteItem);
        copyDropboxItem = (ImageView)view.findViewById(R.id.copyDropboxItem);
        pasteDropboxItem = (ImageView)view.findViewById(R.id.pasteDropboxItem);
        cutDropboxItem = (ImageView)view.findViewById(R.id.cutDropboxItem);
        renameDropboxItem = (ImageView)view.findViewById(R.id.renameDropboxItem);
        downloadDropboxItem = (ImageView)view.findViewById(R.id.downloadDropboxItem);
        cancelOperation = (ImageView)view.findViewById(R.id.cancelOperation);


        LinearLayout parentLl = (LinearLayout)view.findViewById(R.id.parentLL);

        deleteItem.setOnClickListener(this);
        copyDropboxItem.setOnClickListener(this);
        pasteDropboxItem.setOnClickListener(this);
        cutDropboxItem.setOnClickListener(this);
        renameDropboxItem.setOnClickListener(this);
        downloadDropboxItem.setOnClickListener(this);
        cancelOperation.setOnClickListener(this);
        dropboxDashBoard = (LinearLayout)view.findViewById(R.id.dropboxDashBoard);


        // actionDownload and actionEditTextFile call getLocalDownloadDir again themselves rather
        // than reading this field.
        memoryUtil = new MemoryUtil(getActivity());
        setFileDownloadDir(memoryUtil.getLocalDownloadDir());
        // Must follow the ImageView lookups above. Because halfAction is static, a copy or cut
        // still pending from an earlier instance brings paste and cancel up active.
        setMenuIconsMode(RESET, null);
        setHasOptionsMenu(true);
        animator = new AnimUtil(this);
        findViews(this.view);
        // The host activity must implement IPipeActivity, or this cast throws.
        iPipeActivity = (FragmentParent.IPipeActivity) getActivity();
        U.animateAlpha(this.view,0,1,500,0);
        /**Left hand side displayable text path*/
        chipCloud = (TagContainerLayout) view.findViewById(R.id.chip_cloud);
        chipCloud.setOnTagClickListener(onTagClickListener);
        // caller is set by setFragmentArguments before this runs; it chooses the operation mode,
        // which is written to C.OPERATION_MODE and to PrefrenceUtil. Any other caller leaves the
        // current mode unchanged.
        if (caller.equals("ActivityAddContacts")){
            C.OPERATION_MODE = "APP_MODE_DROPBOX_FOLDERS";
            PrefrenceUtil.setString(getActivity(),C.OPERATION_MODE,"APP_MODE_DROPBOX_FOLDERS");
        }
        else if (caller.equals("FragmentCustomerList")){
            C.OPERATION_MODE = "APP_MODE_CONTACT_SUB_FOLDERS";
            PrefrenceUtil.setString(getActivity(),C.OPERATION_MODE,"APP_MODE_CONTACT_SUB_FOLDERS");
        }

    }



    /**
     * implement {@link FragmentParent#getRecyclerView()}
     * */
    @Override
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }





    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared: hides the sync text, rebinds the menu items,
        // rebuilds title and logo, then attaches the logo click handler.
        setSyncOff();
        this.menu = menu;
        setToolBar(this.menu);

        if(getActivity()!=null)
        {
            // Relies on setToolBar having set the "contact_list" description; in the Glide branch
            // that description is only set once the bitmap arrives.
            addToolbarLogo(getActivity());
        }

    }

    private void setToolBar(Menu menu)
    {
        refreshData = menu.findItem(R.id.refreshData);
        refreshData.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A listing of the current folder is reissued only when D.HAS_INTERNET and
                // D.LOGGED_ON_DROPBOX are both true. Returning false leaves the click unconsumed
                // for normal menu handling.
                if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                    ActionFactory.issueActionGetFolderContents(null,
                            "FragmentCustomerList",
                            "FragmentDropboxFiles",
                            currentDirFolder,
                            currentDirFolder,
                            "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                }

                return false;
            }
        });

        cancelProgress = menu.findItem(R.id.cancelProgress);
        cancelProgress.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Stops the running listing; this fragment also observes the cancel key, so in
                // update the same notification restores the refresh item.
                ActionFactory.cancelActionGetFolderContents();
                ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_PROGRESS_DIALOG_CANCEL_CLICKED", "PROCESS_END");
                return false;
            }
        });
        // A cloned contact list supplies the title and picture, indexed by contactOwnerPosition.
        ArrayList<Contact> dataCollection = DataBase.getInstance().getClonedApplicationContacts();
        String name = "", dpUrl = "";

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
        if (caller.equals("FragmentCustomerList")){

            if(dataCollection!=null && !dataCollection.isEmpty()){
                // Example: a 26-character name plus " Files" is 32 characters, so the first 20 are
                // kept and "..." is appended, 23 in all.
                name = dataCollection.get(contactOwnerPosition).name+" Files";
                if (name.length() > 20){ name = name.substring(0, 20)+"...";}
                dpUrl = dataCollection.get(contactOwnerPosition).image;}
            else{V.logError(t(),"Database collection is null or empty");}
        }
        else if (caller.equals("ActivityAddContacts")){
            name = " Dropbox Files";
            dpUrl = "";
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("   "+name);
        // An empty picture URL selects a built-in drawable: the person icon when called from the
        // contact list, the Dropbox icon otherwise.
        if(dpUrl.equals("")) {
            ((ActivityAddContacts) getActivity()).getToolbar().setLogo(caller.equals("FragmentCustomerList")?R.drawable.person_dp_files : R.drawable.ic_dropbox_png);
            ((ActivityAddContacts)getActivity()).getToolbar().setLogoDescription("contact_list");
        }
        else{
            // Loads the contact picture as a 120x120 centre-cropped bitmap, skipping the disk
            // cache. When ready, the bitmap is wrapped as a circular drawable and set as the logo,
            // with the same description addToolbarLogo searches for.
            Glide.with(getActivity())
                    .load(dpUrl)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(false)
                    .placeholder(R.drawable.person_dp_files)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(120, 120) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ((ActivityAddContacts)getActivity()).getToolbar().setLogo(circularBitmapDrawable);
                            ((ActivityAddContacts)getActivity()).getToolbar().setLogoDescription("contact_list");
                        }
                    });
        }

    }
    /**Below code changes the icon under the toolbar
     * */
    private void addToolbarLogo(Activity activity)
    {

        // Finds the logo by content description, so it matches only when setToolBar has already
        // tagged it "contact_list".
        ArrayList<View> views =  new ArrayList<>();
        /*
        There can be multiple views with the description,
            so the first match is the one that gets the behavior.*/
        ((ActivityAddContacts)getActivity()).getToolbar().findViewsWithText(views,"contact_list", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Only the first match receives the listener; with no match nothing is attached.
        if(views.size()!=0 && views.get(0)!=null){
            views.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity()!=null && ActivityAddContacts.getNavigationDrawer() !=null){
                        ((ActivityAddContacts)getActivity()).getToolbar().setTitle("");

                        if(ActivityAddContacts.getNavigationDrawer() !=null){
                            // A logo click clears the title and switches the navigation drawer to
                            // APP_MODE_CONTACTS, leaving the files screen.
                            ActivityAddContacts.getNavigationDrawer().switchMainAppMode("APP_MODE_CONTACTS");
                        }
                    }
                }
            });
            return;
        }
    }


    /**
     * Drops a pending copy or cut: clears target, job and halfAction, deselects every row and
     * greys the toolbar. fromDir is left unchanged, and since halfAction is false, no later paste
     * becomes clickable.
     */
    private void actionCancel() {
        toDir = "";
        jobType = "";
        halfAction = false;
        resetAllItems();
        setMenuIconsMode(RESET, null);
    }



    /**
     * Downloads the first selected item into the local download directory. The loop stops at the
     * first selected row even when D.HAS_INTERNET or D.LOGGED_ON_DROPBOX is false, in which case
     * nothing is issued. Example: path "/App_Foo/Docs/a.pdf" gives fileName "a.pdf" and the target
     * "<download dir>/a.pdf".
     */
    private void actionDownload(){
        toDir = "";
        jobType = "";
        halfAction = false;
        String fileName = "";
        if(contentsList != null && getActivity() != null){

            for(int t =0; t < contentsList.size(); t++){

                if(contentsList.get(t).getIsSelected()){
                    fromDir = contentsList.get(t).getPath();
                    if(D.LOGGED_ON_DROPBOX && D.HAS_INTERNET){

                        if(fromDir.contains("/")){
                            // This local toDir shadows the static field; the this.toDir
                            // assignments below clear the shared one.
                            String toDir = "";
                            if(!fromDir.isEmpty()){
                                fileName = fromDir.substring(fromDir.lastIndexOf("/")+1, fromDir.length());
                                toDir =memoryUtil.getLocalDownloadDir() +File.separator+fileName;}
                            if(!toDir.isEmpty()){
                                Toast.makeText(getActivity(),"Downloading file "+fileName,Toast.LENGTH_SHORT).show();
                                ActionFactory.issueActionDropBoxItemCommands(getActivity(), fromDir,toDir, "ACTION_DOWNLOAD_FILE_DROPBOX_ITEM");
                                // DOWNLOAD tints the download icon green, and delayedColorChange
                                // greys it again 700 ms later.
                                setMenuIconsMode(DOWNLOAD, contentsList.get(t));
                                this.toDir = "";
                                this.fromDir = "";
                                this.jobType = "";
                                // Only this row is deselected and rebound; other rows keep their
                                // state.
                                resetItem(t);
                            }
                        }
                        else{  V.logError(t(),"fromDir is corrupted");}
                    }
                    break;
                }
            }
        }
    }



    /**
     * Builds the local path the same way actionDownload does but issues
     * ACTION_EDIT_TEXTFILE_CONTENT. actionEdit calls it while the item is still selected, which is
     * how this method's own scan finds the same entry.
     */
    private void actionEditTextFile(){
        toDir = "";
        jobType = "";
        halfAction = false;


        if(contentsList != null && getActivity() != null){

            for(int t =0; t < contentsList.size(); t++){

                if(contentsList.get(t).getIsSelected()){
                    fromDir = contentsList.get(t).getPath();
                    if(D.LOGGED_ON_DROPBOX && D.HAS_INTERNET){

                        if(fromDir.contains("/")){
                            String toDir = "";
                            if(!fromDir.isEmpty()){
                                String fileName = fromDir.substring(fromDir.lastIndexOf("/")+1, fromDir.length());
                                 toDir = memoryUtil.getLocalDownloadDir()+File.separator+fileName;
                            }

                            if(!toDir.isEmpty()) {
                                setMenuIconsMode(EDIT, contentsList.get(t));
                                ActionFactory.issueActionDropBoxItemCommands(getActivity(), fromDir, toDir, "ACTION_EDIT_TEXTFILE_CONTENT");
                                this.toDir = "";
                                this.fromDir = "";
                                this.jobType = "";
                                resetItem(t);
                            }
                        }
                        else{  V.logError(t(),"fromDir is corrupted");}

                    }
                    break;
                }
            }
        }
    }


    /**
     * Routes the first selected item. A path containing ".txt" anywhere goes to
     * actionEditTextFile, so "/App_Foo/a.txt" and "/App_Foo/a.txt.zip" both do; every other item
     * opens FragmentEditFileName with ACTION_RENAME_DROPBOX_ITEM.
     */
    public void actionEdit(){

        FragmentParent frag;
        String dpUrl = "",name= "";
        ArrayList<Contact> dataCollection = DataBase.getInstance().getClonedApplicationContacts();
        if(dataCollection != null && contentsList != null && getActivity() != null){

            for(int t =0; t < contentsList.size(); t++){

                if(contentsList.get(t).getIsSelected()){
                    fromDir = contentsList.get(t).getPath();
                    if(D.LOGGED_ON_DROPBOX && D.HAS_INTERNET){

                        if(fromDir.contains("/")){
                            // The row is not deselected before this call, because
                            // actionEditTextFile locates the item by its selection flag.
                            if(fromDir.contains(".txt")){
                                actionEditTextFile();
                            }
                            else{
                                // If the host returns no fragment, nothing happens and the item
                                // stays selected.
                                frag = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentEditFileName");
                                if(frag!= null){

                                    resetItem(t); setMenuIconsMode(EDIT, contentsList.get(t));

                                    // Chooses the name and picture for the next screen: "Dropbox"
                                    // with no picture in folder mode, the owning contact's name
                                    // and picture in contact mode when the index is in range, and
                                    // empty strings otherwise.
                                    if (C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                                        name = "Dropbox"; dpUrl = "";
                                    }
                                    else if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                                        if(dataCollection != null &&
                                                contactOwnerPosition < dataCollection.size()){
                                            name = dataCollection.get(contactOwnerPosition).name;
                                            dpUrl = dataCollection.get(contactOwnerPosition).image;
                                        }
                                        else{name ="";dpUrl = "";}
                                    }
                                    // toDir here is whatever the shared static field holds, not a
                                    // computed target; it is cleared right after the transaction.
                                    frag.setFragmentArguments(
                                            "FragmentDropboxFiles",
                                            fromDir,toDir,name
                                            ,dpUrl
                                            ,"ACTION_RENAME_DROPBOX_ITEM");
                                    U.fragmentTransactionWithAnimation(getActivity(), "FragmentDropboxFiles", frag, "FragmentEditFileName");
                                    toDir = "";
                                    fromDir = "";
                                    jobType = "";
                                }
                            }

                        }
                        else{  V.logError(t(),"fromDir is corrupted");}

                    }
                    break;
                }
            }
        }
    }


    /**
     * Records the first selected item as a copy source by setting fromDir, the
     * ACTION_COPYPASTE_DROPBOX_ITEM job and halfAction. Nothing is sent until actionPaste; with no
     * selection nothing changes.
     */
    private void actionCopy() {

        if(contentsList != null && getActivity() != null){

            for(int t =0; t < contentsList.size(); t++){
                if(contentsList.get(t).getIsSelected()){
                    setMenuIconsMode(COPYCLICK, contentsList.get(t));
                    toDir = "";
                    fromDir = contentsList.get(t).getPath();
                    jobType = "ACTION_COPYPASTE_DROPBOX_ITEM";
                    halfAction = true;
                    resetItem(t);
                    break;
                }
            }

        }
    }

    /**
     * Same as actionCopy, but the job is ACTION_RENAME_DROPBOX_ITEM, so the paste issues a rename
     * from the old path to one inside the target folder.
     */
    private void actionCut(){

        if(contentsList != null && getActivity() != null){

            for(int t =0; t < contentsList.size(); t++){

                if(contentsList.get(t).getIsSelected()){
                    setMenuIconsMode(CUTCLICK, contentsList.get(t));
                    toDir = "";
                    fromDir = contentsList.get(t).getPath();
                    jobType = "ACTION_RENAME_DROPBOX_ITEM";
                    halfAction = true;
                    resetItem(t);
                    break;
                }
            }

        }
    }

    /**
     * Completes a pending copy or cut. Example: with fromDir "/App_Foo/a.pdf", current folder
     * "App_Foo/Pics" and no selection, toDir becomes "App_Foo/Pics/a.pdf". With a folder
     * "/App_Foo/Old" selected it becomes "/App_Foo/Old/a.pdf", and at the root it becomes
     * "/a.pdf".
     */
    private void actionPaste(){
        //if item is not selected, the current directory is the target
        if(contentsList != null && getActivity() != null){
            toDir = getCurrentDirFolder();
            String fileName = "";
            boolean collectionContains = false, intoSelectedFolder = false;
            for(int t =0; t < contentsList.size(); t++){
                // Only the first selected row counts; a selected file leaves the current folder as
                // the target.
                if(contentsList.get(t).getIsSelected() ){
                    if(contentsList.get(t).getIsFolder()){
                        toDir = contentsList.get(t).getPath();
                        intoSelectedFolder = true;
                    }
                    break;
                }
            }

            if(fromDir.contains("/")){
                try{
                    fileName = fromDir.substring(fromDir.lastIndexOf("/")+1, fromDir.length());
                    toDir += "/"+fileName;
                }catch (Exception e){V.logError(t(),e.getMessage());}
            }

            // When D.HAS_INTERNET or D.LOGGED_ON_DROPBOX is false, or a path lacks "/", nothing is
            // sent and the pending state stays, so the paste can be tried again.
            if( D.LOGGED_ON_DROPBOX && D.HAS_INTERNET && fromDir.contains("/") && toDir.contains("/")){

                // The duplicate check compares only against names in the currently listed folder,
                // by exact, case-sensitive match, so it applies only when that folder is the target.
                for(int d = 0; !intoSelectedFolder && d < contentsList.size(); d++){

                    if(contentsList.get(d).getName().equals(fileName)){
                        collectionContains = true;
                        break;
                    }
                }
                if(!collectionContains){
                    // executeCommand clears the shared state and halfAction, so the RESET that
                    // follows greys paste and cancel. A name clash instead shows the snackbar and
                    // keeps the pending state.
                    executeCommand(fromDir, toDir,jobType);
                    setMenuIconsMode(RESET, null);
                }
                else{iPipeActivity.informUser("SHOW_SNACKBAR", "Can't doublicate item");}
            }
        }
    }




    /**
     * Asks for confirmation before deleting the first selected item. The path is passed as both
     * source and target, which satisfies the dialog's rule that both contain "/". The DELETE tint
     * appears before the dialog; choosing cancel restores the LONGCLICK icons for the item.
     */
    private void actionDelete(){

        if(contentsList != null && getActivity() != null){
            DropboxMetaData metaData = null;
            toDir = "";
            for(int t =0; t < contentsList.size(); t++){
                if(contentsList.get(t).getIsSelected()){
                    this.fromDir = contentsList.get(t).getPath();
                    metaData = contentsList.get(t);
                    if(D.LOGGED_ON_DROPBOX && D.HAS_INTERNET){
                        setMenuIconsMode(DELETE, metaData);
                        YesNoAlertDialog("Delete item?", "",this.fromDir,this.fromDir, "ACTION_DELETE_DROPBOX_ITEM",metaData);
                    }
                    break;}
            }
        }

    }






    /**
     * Sends one item command and then clears the shared state and every selection. The guard reads
     * the shared this.fromDir rather than the fromDir argument, so callers must leave the shared
     * field set until this runs. Returns false without sending when D.HAS_INTERNET or
     * D.LOGGED_ON_DROPBOX is false or the shared source is empty.
     */
    public boolean executeCommand(String fromDir, String toDir, String jobType){

        if(D.LOGGED_ON_DROPBOX && D.HAS_INTERNET && !this.fromDir.isEmpty()){

            ActionFactory.issueActionDropBoxItemCommands(getActivity(), fromDir, toDir, jobType);
            this.toDir = "";
            this.fromDir = "";
            this.jobType = "";
            halfAction = false;
            resetAllItems();
            return true;
        }
return false;
    }




    /**
     * position must be a valid index into contentsList; only that row is repainted white and
     * rebound.
     */
    public void resetItem(int position){
        if( contentsList != null && getActivity() != null){
            contentsList.get(position).setIsSelected(false);
            contentsList.get(position).setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            adaptor.notifyItemChanged(position);
        }
    }


    /**
     * Deselects every row, repaints it white and asks the adapter for a full refresh. Exceptions
     * are printed and otherwise ignored.
     */
    public void resetAllItems(){
      try{
          if(contentsList == null ||  getActivity() == null){
              return;
          }
          for(int t =0; t < contentsList.size(); t++){
              contentsList.get(t).setIsSelected(false);
              contentsList.get(t).setBackgroundColor(getActivity().getResources().getColor(R.color.white));
          }
          if(adaptor !=null){
              adaptor.notifyCollectionChange();
          }
      }catch(Exception e){e.printStackTrace();}

    }

    @Override
    public IPipeActivity getFragmentsActivity(){
        return iPipeActivity;
    }


    /**
     * Yes calls executeCommand only when both paths contain "/" and the job is non-empty. Cancel
     * reapplies LONGCLICK for selected, so the item's actions are offered again. Both buttons
     * dismiss the dialog.
     */
    public void YesNoAlertDialog(String title, String msg, final String fromDir, final String toDir, final String jobType, final DropboxMetaData selected){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if(fromDir.contains("/") && toDir.contains("/") && !jobType.isEmpty()){
                    executeCommand(fromDir, toDir,jobType);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setMenuIconsMode(LONGCLICK, selected);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }





    /**
     * Tints the toolbar icons for a mode and sets which ones respond. setEnableStatus(true) runs
     * first, so every case starts with the five item icons clickable and paste and cancel
     * following halfAction; RESET then disables the five. A mode with no case gets only that first
     * step, and exceptions are printed and ignored.
     */
    public void setMenuIconsMode(String mode,  DropboxMetaData selected) {

        try{
            setEnableStatus(true);
            switch (mode) {
                case RESET:
                    deleteItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    copyDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cutDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    renameDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    downloadDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));


                    // A pending copy or cut keeps paste and cancel active with nothing selected,
                    // so the current folder can serve as the paste target.
                    if (halfAction) {
                        pasteDropboxItem.setColorFilter(getResources().getColor(R.color.active_menu_item));
                        pasteDropboxItem.setClickable(true);
                        cancelOperation.setColorFilter(getResources().getColor(R.color.active_menu_item));
                        cancelOperation.setClickable(true);
                    } else {
                        pasteDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                        pasteDropboxItem.setClickable(false);
                        cancelOperation.setColorFilter(getResources().getColor(R.color.grey_icon));
                        cancelOperation.setClickable(false);
                    }
                    setEnableStatus(false);
                    break;

                // Used when an item is chosen; selected must be non-null here. Download is offered
                // only for files.
                case LONGCLICK:
                    deleteItem.setColorFilter(getResources().getColor(R.color.active_menu_item));
                    copyDropboxItem.setColorFilter(getResources().getColor(R.color.active_menu_item));
                    cutDropboxItem.setColorFilter(getResources().getColor(R.color.active_menu_item));
                    renameDropboxItem.setColorFilter(getResources().getColor(R.color.active_menu_item));
                    if(!selected.getIsFolder()){
                        downloadDropboxItem.setColorFilter(getResources().getColor(R.color.active_menu_item));
                        downloadDropboxItem.setClickable(true);
                    }

                    else{
                        downloadDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                        downloadDropboxItem.setClickable(false);
                    }

                    if (halfAction) {
                        cancelOperation.setColorFilter(getResources().getColor(R.color.active_menu_item));
                        cancelOperation.setClickable(true);
                    }
                    else {
                        cancelOperation.setColorFilter(getResources().getColor(R.color.grey_icon));
                        cancelOperation.setClickable(false);
                    }
                    // Pasting into the chosen item is offered only while a copy or cut is pending
                    // and the item is a folder not named "sysfiles" in any letter case.
                    if (halfAction && selected != null && selected.getIsFolder() && ! selected.getName().toLowerCase().equals("sysfiles")) {
                        pasteDropboxItem.setColorFilter(getResources().getColor(R.color.active_menu_item));
                        pasteDropboxItem.setClickable(true);
                    }
                    else {
                        pasteDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                        pasteDropboxItem.setClickable(false);
                    }

                    break;

                // Shows download in green, greys the other icons, and ends any pending copy or
                // cut.
                case DOWNLOAD:
                    deleteItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    copyDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cutDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    renameDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cancelOperation.setColorFilter(getResources().getColor(R.color.grey_icon));
                    pasteDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    pasteDropboxItem.setClickable(false);

                    downloadDropboxItem.setColorFilter(getResources().getColor(R.color.green));
                    delayedColorChange(downloadDropboxItem);
                    halfAction = false;
                    break;
                // Shows delete in green and greys it again after 700 ms; like DOWNLOAD, it also
                // ends any pending copy or cut.
                case DELETE:
                    deleteItem.setColorFilter(getResources().getColor(R.color.green));
                    copyDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cutDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    renameDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cancelOperation.setColorFilter(getResources().getColor(R.color.grey_icon));
                    pasteDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    pasteDropboxItem.setClickable(false);

                    downloadDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    delayedColorChange(deleteItem);
                    halfAction = false;
                    break;

                // Rename stays green; unlike DOWNLOAD and DELETE, no delayed greying is scheduled.
                case EDIT:
                    deleteItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    copyDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cutDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    downloadDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cancelOperation.setColorFilter(getResources().getColor(R.color.grey_icon));
                    pasteDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    pasteDropboxItem.setClickable(false);

                    renameDropboxItem.setColorFilter(getResources().getColor(R.color.green));
                    halfAction = false;
                    break;

                // Copy shows green and cancel turns active; 700 ms later
                // copyCut_delayedColorChange sets the paste tint from selected.
                case COPYCLICK:
                    deleteItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cutDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    renameDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    downloadDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cancelOperation.setColorFilter(getResources().getColor(R.color.active_menu_item));

                    copyDropboxItem.setColorFilter(getResources().getColor(R.color.green));
                    copyCut_delayedColorChange(copyDropboxItem, selected);
                    halfAction = true;
                    break;

                // Same flow as COPYCLICK, except that cancel is tinted grey here rather than
                // active.
                case CUTCLICK:
                    deleteItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    copyDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    renameDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    downloadDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    cancelOperation.setColorFilter(getResources().getColor(R.color.grey_icon));

                    cutDropboxItem.setColorFilter(getResources().getColor(R.color.green));
                    copyCut_delayedColorChange(cutDropboxItem, selected);
                    halfAction = true;
                    break;
            }


        }catch(Exception e){
            e.printStackTrace();}

    }

    /**
     * Sets clickability only, never tints: the five item icons follow status, while paste and
     * cancel follow halfAction.
     */
    private void setEnableStatus(boolean status){

        deleteItem.setClickable(status);
        copyDropboxItem.setClickable(status);
        cutDropboxItem.setClickable(status);
        renameDropboxItem.setClickable(status);
        downloadDropboxItem.setClickable(status);
        if (halfAction) {
            pasteDropboxItem.setClickable(true);
            cancelOperation.setClickable(true);
        }
        else{
            pasteDropboxItem.setClickable(false);
            cancelOperation.setClickable(false);
        }
    }




    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one; the icon turns grey 700 ms later.
     */
    private void delayedColorChange(final ImageView view){

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setColorFilter(getResources().getColor(R.color.grey_icon));
            }
        }, 700);
    }



    /**
     * After 700 ms, greys the copy or cut icon and tints paste with the accent colour when
     * selected is a folder not named "sysfiles", grey otherwise. The final line makes paste
     * clickable in both cases, so only its tint differs. selected must be non-null, as the
     * runnable runs outside setMenuIconsMode's try.
     */
    private void copyCut_delayedColorChange(final ImageView view, final DropboxMetaData selected){


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setColorFilter(getResources().getColor(R.color.grey_icon));
                if(selected.getIsFolder() && ! selected.getName().toLowerCase().equals("sysfiles")){
                    pasteDropboxItem.setColorFilter(getResources().getColor(R.color.colorAccent));
                    pasteDropboxItem.setClickable(true);
                }
                else{
                    pasteDropboxItem.setColorFilter(getResources().getColor(R.color.grey_icon));
                    pasteDropboxItem.setClickable(false);
                }
                pasteDropboxItem.setClickable(true);

            }
        }, 700);
    }



    /**
     * A null outputFile is stored as a null value under EXTRA_FILENAME.
     */
    @Override public void onSaveInstanceState( Bundle savedInstanceState ) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(EXTRA_FILENAME, outputFile);
    }

    /**
     * clickDelay only makes the view clickable again after C.BUTTON_CLICK_DELAY; it does not
     * disable it first. Any click closes the floating menu. Floating buttons act immediately,
     * whereas toolbar icons are only tinted green and animated here; their commands run in
     * animationService, which dispatches on the view id.
     */
    @Override public void onClick(View view) {
        clickDelay(view,C.BUTTON_CLICK_DELAY);
        menu_yellow.close(true);
        if(view ==fabCamera ){
            EasyImage.openChooserWithGallery(getActivity(),"Choose profile picture",C.TAKE_PHOTO_CODE);
        }
        else if (view ==fabRecordAudio ){
            audioIntent();
        }
        else if (view ==fabWriteNote ){
            createNote();
        }
        else if (view ==fabAddFolder ){
            createFolder();
        }
        else if (view ==fabUploadFile ){
            uploadFromFileManager();
        }

        else if(view == deleteItem || view == copyDropboxItem
                || view == pasteDropboxItem ||  view == cutDropboxItem
                ||  view == renameDropboxItem ||  view == downloadDropboxItem
                ||   view == cancelOperation){
                ((ImageView)view).setColorFilter(getResources().getColor(R.color.green));
                animator.animateView(view,500,500, AnimUtil.OVERSHOOT, effectFactor);
        }
    }

    /**
     * Greys the icon back, then runs the command matching its id; for any other id only the
     * greying happens.
     */
    @Override
    public void animationService(View v)
    {
        super.animationService(v);
        if(v instanceof ImageView){((ImageView)v).setColorFilter(getResources().getColor(R.color.grey_icon));}


        switch(v.getId())
        {
            case R.id.cancelOperation:
                actionCancel();
                break;
            case R.id.copyDropboxItem:
                actionCopy();
            break;
            case R.id.cutDropboxItem:
                actionCut();
                break;
            case R.id.deleteItem:
                actionDelete();
                break;
            case R.id.downloadDropboxItem:
                actionDownload();
                break;
            case R.id.pasteDropboxItem:
                actionPaste();
                break;
            case R.id.renameDropboxItem:
                actionEdit();
                break;
            default:
                break;
        }
    }
    /**
     * Binds the floating menu and its five buttons and routes their clicks to onClick, which tells
     * them apart by identity.
     */
    private void findViews(View rootView) {
        menu_yellow = (FloatingActionMenu) rootView.findViewById(R.id.menu_yellow_dropbox);

        fabCamera = (FloatingActionButton) rootView.findViewById(R.id.fabCamera);
        fabRecordAudio = (FloatingActionButton)rootView.findViewById(R.id.fabRecordAudio);
        fabWriteNote = (FloatingActionButton)rootView.findViewById(R.id.fabWriteNote);
        fabAddFolder = (FloatingActionButton)rootView.findViewById(R.id.fabAddFolder);
        fabUploadFile = (FloatingActionButton)rootView.findViewById(R.id.fabUploadFile);

        fabCamera.setOnClickListener(this);
        fabRecordAudio.setOnClickListener(this);
        fabWriteNote.setOnClickListener(this);
        fabAddFolder.setOnClickListener(this);
        fabUploadFile.setOnClickListener(this);
    }



    /**
     * Passes the current folder as target and an empty source to FragmentRecordAudio, with the
     * same name and picture choice as actionEdit. When the host returns no fragment, only the menu
     * close happens.
     */
    public void audioIntent() {
        String toDir = getCurrentDirFolder();
        menu_yellow.close(true);
        FragmentParent frag = ((FragmentParent.IPipeActivity) getActivity()).getFragmentFromName("FragmentRecordAudio");
        if (frag != null){
            String dpUrl = "",name= "";
            if (C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                name = "Dropbox";
                dpUrl = "";
            }
            else if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                ArrayList<Contact> dataCollection = DataBase.getInstance().getClonedApplicationContacts();
                if(dataCollection != null &&
                        contactOwnerPosition < dataCollection.size()){
                    name = dataCollection.get(contactOwnerPosition).name;
                    dpUrl = dataCollection.get(contactOwnerPosition).image;
                }
                else{name ="";dpUrl = "";}
            }


            frag.setFragmentArguments(
                    "FragmentDropboxFiles",
                    "",toDir,name
                    ,dpUrl
                    ,"ACTION_RECORD_AUDIO");

            U.fragmentTransactionWithAnimation(getActivity(), "FragmentDropboxFiles", frag, "FragmentRecordAudio");
        }

    }


    /**
     * Creates an empty file named "Camera_pic" plus the current milliseconds plus photoExt in the
     * public DCIM folder, replacing any file of that name. Returns null when the device lacks a
     * camera feature or DCIM does not exist; when creation throws, the File object is still
     * returned.
     */
    private File setUpImageFile(String photoExt) {
        if(!isDeviceSupportCamera()){return  null;}
        File image = null;
        DataBase.getInstance();

        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(f.exists()){
            String fileName;
            try {
                fileName = "Camera_pic" + System.currentTimeMillis() + photoExt;
                image = new File(f, fileName);
                if (image.exists()) {image.delete();}image.createNewFile();
            } catch (Exception e) {V.logError(t(),e.getMessage());}
        }
        else{V.logError(t(),"APP_ROOT_PHOTO_FOLDER_PATH directory error");}

        return image;
    }

    /**
     * Needs an attached activity, since it reads FEATURE_CAMERA through the activity's package
     * manager.
     */
    private  boolean isDeviceSupportCamera() {
        if (getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        }
        else {
            // no camera on this device
            return false;
        }
    }

    /**
     * The picked image is uploaded to the current folder under its own name. outLocal is an empty
     * DCIM file made with the matched extension; it is not uploaded and is removed again.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage checks whether the result is its own; the callbacks handle a picked image, a
        // cancellation, and an error that is ignored.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {

                if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                File outLocal = null;String s = imageFile.getName().trim(); boolean found = false;
                    try{
                        // Example: "IMG_1.PNG" yields ".PNG"; a name with no dot keeps the whole
                        // name, which is then compared as if it were an extension.
                        if ( s.contains(".")){
                            s = s.substring(s.lastIndexOf("."), s.length());
                        }

                        for (int t = 0; t < C.IMAGE_EXTENSIONS.length; t++) {
                            // Both sides are lowercased, so ".PNG" would match a listed ".png".
                            if (C.IMAGE_EXTENSIONS[t].toLowerCase().equals(s.toLowerCase())) {
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            outLocal = setUpImageFile(s);
                        } else {
                            // An extension not in C.IMAGE_EXTENSIONS falls back to ".jpg".
                            outLocal = setUpImageFile(".jpg");
                        }
                    } catch (Exception e) {
                        V.logError(t(), e.getMessage());outLocal = null;
                    }

                    // The empty placeholder is not uploaded, so it is removed, and the picked image
                    // is uploaded whether or not a placeholder could be made.
                    if (outLocal != null) {outLocal.delete();}
                    if (imageFile.exists()) {
                        try {
                            String toDir = getCurrentDirFolder();

                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            // The target is the current folder plus "/" plus the picked name, for
                            // example "/a.png" at the root; no activity is passed.
                            ActionFactory.issueActionDropBoxItemCommands(null, imageFile.getAbsolutePath(), toDir + "/" + imageFile.getName(), "ACTION_UPLOAD_FILE_DROPBOX_ITEM");

                            // Clears the shared source and target paths.
                            FragmentDropboxFiles.toDir = "";
                            fromDir = "";
                        } catch (Exception e) {
                            V.logError(t(), "Copy file error " + e.getMessage());
                        }
                    }

                }
                else{U.showAlertMessage("No Internet","Can't save to dropbox");}

            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                //Remove the taken photo if it was canceled
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getActivity());
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }


    /**
     * Passes currentDirFolder as the second argument, with an empty first and third, to
     * FragmentEditFileName for ACTION_CREATE_FOLDER, using the same name and picture choice as
     * actionEdit. C.CURRENT_FRAGMENT is then set, which whenFragmentDetaches checks. Exceptions
     * are printed and ignored.
     */
    private void createFolder() {

        try{

            FragmentParent frag = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentEditFileName");
            if(frag!= null){
                String dpUrl = "",name="";

                if (C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                    name = "Dropbox";
                    dpUrl = "";
                }
                else if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                    ArrayList<Contact> dataCollection = DataBase.getInstance().getClonedApplicationContacts();
                    if(dataCollection != null &&
                            contactOwnerPosition < dataCollection.size()){
                        name = dataCollection.get(contactOwnerPosition).name;
                        dpUrl = dataCollection.get(contactOwnerPosition).image;
                    }
                    else{name ="";dpUrl = "";}
                }
                frag.setFragmentEditFileNameArguments(
                        "",
                        currentDirFolder,
                        ""
                        ,name
                        ,dpUrl
                        ,"ACTION_CREATE_FOLDER");

                U.fragmentTransactionWithAnimation(getActivity(), "FragmentDropboxFiles", frag, "FragmentEditFileName");
                C.CURRENT_FRAGMENT = "FragmentEditFileName";
                menu_yellow.close(true);
            }

        }catch(Exception e){e.printStackTrace();}


    }

    /**
     * Gets FragmentCreatEditNote from iPipeActivity, which initialize sets, and passes
     * currentDirFolder with ACTION_CREATE_NOTE. The menu closes even when no fragment is returned.
     */
    private void createNote(){

        try {
            String uuid = System.currentTimeMillis()+"";
            String toDir = currentDirFolder+"/"+uuid;
            FragmentParent frag = iPipeActivity.getFragmentFromName("FragmentCreatEditNote");
           if(frag!= null){
                String dpUrl = "",name="";

                if (C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                    name = "Dropbox";
                    dpUrl = "";
                }
                else if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                    ArrayList<Contact> dataCollection = DataBase.getInstance().getClonedApplicationContacts();
                    if(dataCollection != null &&
                            contactOwnerPosition < dataCollection.size()){
                        name = dataCollection.get(contactOwnerPosition).name;
                        dpUrl = dataCollection.get(contactOwnerPosition).image;
                    }
                    else{name ="";dpUrl = "";}
                }


                frag.setFragmentArguments(
                        "",//fromDir not important for creating note
                        currentDirFolder,
                        ""//uuid not important for new note creation
                        ,name
                        ,dpUrl
                        ,"ACTION_CREATE_NOTE");
               startDialog(frag);
            }
            else{V.logError(t(),"Fragment is null");}
            menu_yellow.close(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands the note fragment to U.fragmentTransactionWithAnimation under the
     * FragmentCreatEditNote tag.
     */
    private void startDialog(FragmentParent fragmentParent){

        U.fragmentTransactionWithAnimation(getActivity(),"FragmentDropboxFiles",fragmentParent,"FragmentCreatEditNote");
    }


    /**
     * When D.HAS_INTERNET or D.LOGGED_ON_DROPBOX is false, back always returns to the contact list
     * in APP_MODE_CONTACTS. Otherwise it climbs one level: "App_Foo/Docs/Old" lists
     * "App_Foo/Docs". From a top-level folder such as "App_Foo", with no "/", the parent is empty,
     * so contact mode returns to the contact list and issues the contact download, while folder
     * mode lists the Dropbox root.
     */
    @Override
    public void onBackPress() {
        String dir = getCurrentDirFolder();
        String  newDir = "";
        if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX){
            FragmentParent frag = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
            if(frag!= null && getActivity()!=null){
                // The mode is set in C.OPERATION_MODE, persisted, and the navigation drawer
                // rebuilt before the transaction.
                C.OPERATION_MODE = "APP_MODE_CONTACTS";
                frag.setFragmentArguments("FragmentDropboxFiles", "", "FragmentCustomerList");
                PrefrenceUtil.setString(getActivity(),C.OPERATION_MODE,"APP_MODE_CONTACTS");
                ((ActivityAddContacts)getActivity()).setNavigationDrawer();

                U.fragmentTransactionWithAnimation(getActivity(), "FragmentDropboxFiles", frag, "FragmentCustomerList");
            }

            return;
        }

        if(!dir.isEmpty()){
            if(dir.contains("/")  ){
                // Example: "App_Foo/Docs" yields "App_Foo".
                newDir = dir.substring(0,dir.lastIndexOf("/"));
            }

            if(newDir.isEmpty()){
                if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                    FragmentParent frag = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
                    if(frag!= null){
                        frag.setFragmentArguments("FragmentDropboxFiles", "", "FragmentCustomerList");
                        U.fragmentTransactionWithAnimation(getActivity(), "FragmentDropboxFiles", frag, "FragmentCustomerList");
                        ActionFactory.issueActionContactJacksonDownloadMatrix();
                    }
                }
                else if(C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                    ActionFactory.issueActionGetFolderContents(null,
                            "FragmentDropboxFiles",
                            "FragmentDropboxFiles",
                            "",
                            "",
                            "ACTION_BROWSING_DROPBOX_FOLDERS");
                }

            }
            else{
                if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX){
                    ActionFactory.issueActionGetFolderContents(getActivity(),
                            "FragmentDropboxFiles",
                            "FragmentDropboxFiles",
                            newDir,
                            newDir,
                            "ACTION_BROWSING_DROPBOX_FOLDERS");
                }
            }
        }
        else{
            // An empty path means the root is already shown: contact mode leaves for the contact
            // list, folder mode refreshes the root, and the message goes to V.logError in every
            // mode.
            if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                FragmentParent frag = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
                if(frag != null){
                    frag.setFragmentArguments(
                            "FragmentDropboxFiles","",
                            "FragmentCustomerList");
                    U.fragmentTransactionWithAnimation(getActivity(), "FragmentDropboxFiles", frag, "FragmentCustomerList");
                    ActionFactory.issueActionContactJacksonDownloadMatrix();
                }
            }
            else if(C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                ActionFactory.issueActionGetFolderContents(null,
                        "FragmentDropboxFiles",
                        "FragmentDropboxFiles",
                        "",
                        "",
                        "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
            }
            V.logError(t(),"Path shouldn't be empty at this stage");
        }
    }




    /**
     * Makes the view clickable again after delay milliseconds, posted on the calling thread's
     * Looper.
     */
    private void clickDelay(final View view, final int delay){
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setClickable(true);
            }
        }, delay);
    }

    /**
     * Synchronized, so two results for this instance cannot interleave. Browsing results always
     * replace the list and move the current folder to result.getToDir(). Other results replace the
     * list only when their destination, minus a leading "/", equals currentDirFolder:
     * "/App_Foo/Docs" becomes "App_Foo/Docs" and refreshes only while that folder is shown.
     * U.showProgressBar(false) runs for every non-null result.
     */
    @Override
    public synchronized void updateFragmentCollection(Results result) {
        super.updateFragmentCollection(result);
        // A null result goes to V.logError and returns before U.showProgressBar is called.
        if(result == null){
            V.logError(t(),"contentsList is null");
            return;
        }
        else if(result.getJobType().equals("ACTION_BROWSING_DROPBOX_FOLDERS")){
            resetAllItems();
            setMenuIconsMode(RESET, null);
            contentsList = new LinkedList<>();

            contentsList = result.getDropboxFolderContentList();
            for(int t = 0; t < contentsList.size(); t++){
                // Drops the first entry named "sysfiles" in any letter case; the loop stops after
                // that single removal, so the index shift from remove skips nothing.
                if(contentsList.get(t).getName().toLowerCase().equals("sysfiles")){
                    contentsList.remove(t);
                    break;
                }
            }

            // Setting the folder also rebuilds the breadcrumb from the new path.
            setCurrentDirFolder(result.getToDir());
            adaptor.updateItemList(contentsList);
        }
        else{
            String destinationFolder = result.getDestinationFolder();
            // An empty destination is compared unchanged, so it matches only while the root is
            // shown.
            if(!destinationFolder.isEmpty() && destinationFolder.contains("/")){
                if(destinationFolder.contains("/")){

                    String string = String.valueOf(destinationFolder.charAt(0));
                    if(string.equals("/")){
                        destinationFolder = destinationFolder.replaceFirst("/","");
                    }
                }
            }
            // A result for any other folder leaves the list as it is.
            if(currentDirFolder.equals(destinationFolder)){

                for(int t = 0; t < contentsList.size(); t++){

                    contentsList.get(t).setIsSelected(false);
                    contentsList.get(t).setBackgroundColor(getActivity().getResources().getColor(R.color.white));

                }
                setMenuIconsMode(RESET, null);
                contentsList = new LinkedList<>();

                contentsList = result.getDropboxFolderContentList();
                for(int t = 0; t < contentsList.size(); t++){
                    if(contentsList.get(t).getName().toLowerCase().equals("sysfiles")){
                        contentsList.remove(t);
                        break;
                    }
                }

                // This rebuild passes currentDirFolder as stored, without removing "App_" the way
                // setCurrentDirFolder does.
                if(chipCloud !=null){

                    chipCloud.setEnabled(true);
                    if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                        loadChipCloud("Dropbox Contacts"+"/"+currentDirFolder);
                    }
                    else if(C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                        loadChipCloud("Dropbox Folders"+"/"+currentDirFolder);
                    }

                }
                adaptor.updateItemList(contentsList);
            }

        }

        U.showProgressBar(false);
    }


    /**
     * On API 21 and above, resuming subscribes the observers again, pairing with onPause, which
     * can drop them through majorReset.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            whenFragmentAttached();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // majorReset also clears any pending copy or cut and every selection when the fragment
        // pauses.
        majorReset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On first attach the view does not exist yet, so menu_yellow is null and only the
        // subscriptions happen.
        whenFragmentAttached();
    }

    /**
     * Closes and shows the floating menu when it exists, then subscribes this fragment to five
     * ObserverUtil keys; update handles all five.
     */
    private void whenFragmentAttached(){
        if(menu_yellow !=null){
            menu_yellow.close(true);
        menu_yellow.showMenu(true);}
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_START", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_END", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_PROGRESS_DIALOG_CANCEL_CLICKED", this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Drops the five subscriptions unless C.CURRENT_FRAGMENT marks this fragment as the current
     * one.
     */
    private void whenFragmentDetaches(){
        if(C.CURRENT_FRAGMENT != "FragmentDropboxFiles") {
            ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_INTERNET_CHANGE", this);
            ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
            ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_START", this);
            ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_END", this);
            ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_PROGRESS_DIALOG_CANCEL_CLICKED", this);
        }
    }


    /**
     * Receives the notifications this fragment observes
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {
        // The key comes from ObserverUtil.getKey(), not from o or arg. arg is cast to the type
        // each key carries, Boolean or String; a mismatch or null throws, and the catch prints it
        // and skips the rest of that case.
        try{

            String key;
            ObserverUtil.getInstance(getActivity());
            key =  ObserverUtil.getKey();
            switch (key){


                case "OBSERVE_ON_INTERNET_CHANGE":
                    boolean internet = (Boolean) arg;
                    // Losing internet runs majorReset, which may also unregister this observer.
                    if(!internet){majorReset();}
                    menu_yellow.close(true);
                    break;

                case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":
                    // Access on hides the sync text; when D.HAS_INTERNET and D.LOGGED_ON_DROPBOX
                    // are both true it also shows refresh and the floating menu and lists the
                    // current folder again.
                    String result = (String) arg;
                    if(result.equals("DROPBOX_ACCESS_ON")){
                        if(getActivity() !=null){TextView syncView = ((FragmentParent.IPipeActivity)getActivity()).getSyncTextViewLeftIcon();
                            if(syncView!=null){syncView.setVisibility(View.GONE);}
                        }
                        if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                            if (refreshData != null) {refreshData.setEnabled(true).setVisible(true);}
                            if (menu_yellow !=null){  menu_yellow.close(true);menu_yellow.showMenu(true);}
                            ActionFactory.issueActionGetFolderContents(null,
                                    "FragmentCustomerList",
                                    "FragmentDropboxFiles",
                                    currentDirFolder,
                                    currentDirFolder,
                                    "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                        }
                    }
                    else if (result.equals("DROPBOX_ACCESS_OFF")){

                        // Access off hides the floating menu and refresh, hides the sync text, and
                        // clears every selection and the toolbar.
                        if (menu_yellow !=null){  menu_yellow.close(true);menu_yellow.hideMenu(true);}
                        if (refreshData != null) {refreshData.setEnabled(false).setVisible(false);menu_yellow.hideMenu(true);}
                        setSyncOff();
                        resetAllItems();
                        setMenuIconsMode(RESET, null);
                    }
                    break;

                case "OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_START":
                    String observer = (String) arg;
                    // A listing started: refresh and the floating menu hide, the sync text reads
                    // "Syncing..", and the cancel item appears.
                    if(observer.equals("PROCESS_START")){
                        if (refreshData != null) {refreshData.setEnabled(false).setVisible(false);menu_yellow.hideMenu(true);}
                        if(getActivity() !=null){
                            TextView syncView = ((FragmentParent.IPipeActivity)getActivity()).getSyncTextViewLeftIcon();
                            if(syncView!=null){syncView.setText("Syncing..");syncView.setVisibility(View.VISIBLE);}
                        }
                        if(cancelProgress!=null){cancelProgress.setEnabled(true).setVisible(true);}
                    }
                    break;

                case "OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_END":
                    String completed = (String) arg;
                    // A listing ended: the reverse of the start case, plus
                    // U.showProgressBar(false).
                    if(completed.equals("PROCESS_END")){
                        U.showProgressBar(false);
                        if (refreshData != null) {refreshData.setEnabled(true).setVisible(true);menu_yellow.showMenu(true);}
                        if(getActivity() !=null ){setSyncOff();}
                        if(cancelProgress!=null){cancelProgress.setEnabled(false).setVisible(false);}
                    }
                    break;

                case "OBSERVE_ON_PROGRESS_DIALOG_CANCEL_CLICKED":
                    String status = (String) arg;
                    if(status.equals("PROCESS_END")){
                        U.showProgressBar(false);
                        if (refreshData != null) {refreshData.setEnabled(true).setVisible(true);menu_yellow.showMenu(true);}
                        setSyncOff();
                    }
                    break;
            }

        }catch(Exception ob){ob.printStackTrace();}
    }



    /**
     * Drops the subscriptions under whenFragmentDetaches' condition, clears any pending copy or
     * cut, hides the floating menu and refresh, and resets the toolbar and selection. Runs from
     * onPause and when update receives false for OBSERVE_ON_INTERNET_CHANGE.
     */
    private void majorReset(){

        try{


            whenFragmentDetaches();
            toDir = "";
            fromDir = "";
            jobType = "";
            halfAction = false;
            if (menu_yellow !=null){  menu_yellow.close(true);menu_yellow.hideMenu(true);}
         if (refreshData != null) {refreshData.setEnabled(false).setVisible(false);}
            if(getActivity() !=null){ setSyncOff(); setMenuIconsMode(RESET, null);}
            resetAllItems();

        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Hides the host's left sync text, provided the fragment is attached and the view exists.
     */
    private void setSyncOff(){
        if(getActivity() !=null){TextView view = ((FragmentParent.IPipeActivity)getActivity()).getSyncTextViewLeftIcon();
            if(view !=null){view.setVisibility(View.GONE);}
        }

    }

    /**
     * contactUuid is looked up for the contact's index. A blank uuid selects position 0, and a
     * negative lookup result is clamped to 0. caller is set before initialize() because initialize
     * reads it to pick the operation mode. When the view already exists it is rebuilt, so the
     * adapter gets the new empty list and owner position.
     */
    @Override
    public void setFragmentArguments(String paramCaller, String contactUuid, String mode) {
        this.uuid = contactUuid;
        this.mode = mode;
        int position = 0;
        // contactUuid must be non-null, since trim is called on it.
        if(!contactUuid.trim().isEmpty()){
            position = DataBase.getInstance().getItemPositionFromUuid(contactUuid);
        }
        contactOwnerPosition = position<0?0:position;
        contentsList = new LinkedList<>();
        caller = paramCaller;
        if(view!=null){initialize();}

    }

    /**
     * Shows a single-file picker rooted at shared storage, with no extension filter. A chosen file
     * that exists is uploaded to currentDirFolder plus "/" plus its name when D.HAS_INTERNET and
     * D.LOGGED_ON_DROPBOX are both true, and the dialog closes; otherwise it stays open. The
     * one-element array is there because a local captured by the inner listener must be
     * effectively final.
     */
    private String uploadFromFileManager() {

        final String[] selectedFilePath = {""};
        DialogProperties properties=new DialogProperties();
        properties.selection_mode= DialogConfigs.SINGLE_MODE;
        properties.selection_type= DialogConfigs.FILE_SELECT;
        properties.extensions=null;
        // The picker lists the device's shared storage, and hands back absolute paths in it.
        properties.root=Environment.getExternalStorageDirectory();
        FilePickerDialog dialog=new FilePickerDialog(getActivity(),properties);
        dialog.show();
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                //files is the array of the paths of files selected by the Application User.
                try{

                    if(files!=null){



                        // An empty array throws at this index, and the catch closes the dialog.
                        if(files[0]!=null){
                                // Only the first selected path is used.
                                selectedFilePath[0] = files[0];
                                File file = new File(selectedFilePath[0]);

                                if(file.exists()){
                                    if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                                        ((IPipeActivity) getActivity()).informUser("SHOW_MSG", "Uploading file " + file.getName());
                                        ActionFactory.issueActionDropBoxItemCommands(getActivity(), selectedFilePath[0], currentDirFolder + "/" + file.getName(), "ACTION_UPLOAD_FILE_DROPBOX_ITEM");
                                        dialog.cancel();
                                    }
                                }


                        }

                    }
                }catch(Exception e){dialog.cancel();}

            }
        });
        return selectedFilePath[0];
    }
    /**
     * Hides the host's right sync text while the fragment is attached.
     */
    private void setSyncIconOff()
    {
        if(getActivity() !=null) {
            TextView view =
                    ((FragmentParent.IPipeActivity) getActivity()).
                            getSyncTextViewRightIcon();
            view.setVisibility(View.GONE);
        }
    }
    public interface OnListFragmentInteractionListener {}
    /**
     * Current thread, passed to V.logError with each message.
     */
    private Thread t() {return Thread.currentThread();}

    /**
     * A folder tag lists that folder; the root tag leaves for the contact list or reloads the
     * Dropbox root, depending on the mode.
     */
    TagView.OnTagClickListener onTagClickListener
            = new TagView.OnTagClickListener() {

        @Override
        public void onTagClick( int position, String text) {

            // Tags alternate between labels and " | " separators, so separators are skipped and
            // the path is rebuilt up to the clicked label. Label tag 2k shows folder k-1 of
            // currentDirFolder (without its first "App_"), so the folder names come from there.
            // For currentDirFolder "Foo/Docs", clicking position 4 gives "/Foo/Docs". Tag 0 is
            // never part of the path.
            String path = "/";
            String[] folders = currentDirFolder.split("/");
            // tag 0 is the root label and every other tag is a " | " separator
            for (int w = 1; w <= position; w++){
                String toBeChecked = chipCloud.getTagText(w).toString();
                if(toBeChecked.trim().equals("|")){continue;}
                // Example with currentDirFolder "App_Foo/Docs": tag 2 shows "Foo", but w / 2 - 1 =
                // 0 picks "App_Foo", so clicking it lists "/App_Foo".
                path += folders[w / 2 - 1];
                if(w !=position){path+="/";}
            }
            // The selection is dropped before navigating, but a pending copy or cut stays, so it
            // can be pasted into the folder opened next.
            resetAllItems();
            setMenuIconsMode(RESET, null);

            if(position > 0){

                ActionFactory.issueActionGetFolderContents(getActivity(),
                            "FragmentDropboxFiles",
                            "FragmentDropboxFiles",
                            path,
                            path,
                            "ACTION_BROWSING_DROPBOX_FOLDERS");
            }

            else if (position == 0){

                // The contact list fragment gets no new arguments here, unlike in onBackPress.
                if (C.OPERATION_MODE.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                    FragmentParent frag = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
                    if(frag!= null){
                        U.fragmentTransactionWithAnimation(getActivity(), "FragmentDropboxFiles", frag, "FragmentCustomerList");
                        ActionFactory.issueActionContactJacksonDownloadMatrix();
                    }
                }

                else if(C.OPERATION_MODE.equals("APP_MODE_DROPBOX_FOLDERS")){
                    ActionFactory.issueActionGetFolderContents(null,
                            "FragmentDropboxFiles",
                            "FragmentDropboxFiles",
                            "",
                            "",
                            "ACTION_BROWSING_DROPBOX_FOLDERS");
                }
            }



        }

        // Long clicks on tags are ignored.
        @Override
        public void onTagLongClick( int position, String text) {
        }

    };


}
