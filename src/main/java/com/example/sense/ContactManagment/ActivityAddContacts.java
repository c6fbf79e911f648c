/*
 * Hosts every screen of the contacts app in one fragment container and routes the navigation,
 * dialog and message requests that fragments send to it. On create it resets its mode and progress
 * flags, registers as an observer for internet, contacts-matrix and Dropbox access keys, and
 * checks runtime permissions; once all are granted it sets up the environment, shows the customer
 * list and starts the Dropbox logon. Observer notifications and the DropBoxLogOnManager callback
 * then drive the toolbar server icon, the navigation drawer and the matrix download.
 * C.CURRENT_FRAGMENT, written whenever a screen is shown, is the tag that back presses, activity
 * results and collection updates use to find the active fragment.
 */
package com.example.sense.ContactManagment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.users.FullAccount;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.AbstractsandContracts.PreferenceFragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.Broadcasters.NetworkStateBroadcaster;
import com.example.sense.ContactManagment.DropboxController.DropBoxLogOnManager;
import com.example.sense.ContactManagment.FragCreatContact.FragmentCreateContact;
import com.example.sense.ContactManagment.FragCustomersList.FragShareFolder.FragShareFolder;
import com.example.sense.ContactManagment.FragCustomersList.FragmentCustomerList;
import com.example.sense.ContactManagment.FragDropboxFiles.FragmentDialogs.FragmentCreatEditNote;
import com.example.sense.ContactManagment.FragDropboxFiles.FragmentDialogs.FragmentEditFileName;
import com.example.sense.ContactManagment.FragDropboxFiles.FragmentDialogs.FragmentRecordAudio;
import com.example.sense.ContactManagment.FragDropboxFiles.FragmentDropboxFiles;
import com.example.sense.ContactManagment.FragMobileContacts.FragmentMobileContacts;
import com.example.sense.ContactManagment.FragmentSettings.FragmentPreferenceSettings;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Services.Results;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.SystemStateManager.StateOnCreate;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.NavigationDrawerUtil;
import com.example.sense.ContactManagment.Utilities.NetworkUtil;
import com.example.sense.ContactManagment.Utilities.NotificationIndicatorUtil;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.SAVE.ContactFetcher;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;
import com.mikepenz.materialdrawer.Drawer;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Serves as the pipe fragments call for screens and dialogs, the customer-list listener, the
 * Dropbox logon callback and an Observer of ObserverUtil keys; onTouch returns false, so touches
 * passed to it are not consumed.
 */
public class ActivityAddContacts extends AppCompatActivity implements FragmentParent.IPipeActivity,
        FragmentCustomerList.OnListFragmentInteractionListener, DropBoxLogOnManager.ICallback, Observer,  View.OnTouchListener{
    public final static String ACTIVITY_TYPE = "ActivityAddContacts";

    /**
     * Assigned in onCreate and again in onResume, and set to null in onDestroy. Callbacks in this
     * class use it as the context and callback for ObserverUtil and DropBoxLogOnManager.
     */
    public static ActivityAddContacts mainActivity;
    public ArrayList<Contact> importedContacts = new ArrayList<>();

    private DropBoxLogOnManager dropBoxLogOnManager = null;
    private boolean mIsInForegroundMode;
    /**
     * False until getMyPermissions finds nothing missing or a permission result confirms the whole
     * list. The Dropbox logon in onResume and update runs only while it is true.
     */
    private boolean haveAllPermissions = false;
    /**
     * Replaced by getMyPermissions only when its matching list is non-empty;
     * checkForDeniedPermissions reads the denied array.
     */
    String[] newMissingPermissionsArray = {""};
    String[] deniedPermissionsArray = {""};
    private CoordinatorLayout mainWindow;
    private Snackbar snackbar;
    private static int count;
    private RelativeLayout sandSquareLayout;
    private Toolbar toolbar;
    /**
     * Rebuilt together by setNavigationDrawer; static so getNavigationDrawer can return the
     * current wrapper without an instance.
     */
    private static Drawer drawer;
    private static NavigationDrawerUtil navigationDrawer;
    private MenuItem hamburger;
    private NetworkStateBroadcaster networkStateBroadcaster;
    /**
     * Empty until onDropBoxLogDone fills them from the account and reset to empty when the
     * internet is lost. setNavigationDrawer passes both to the drawer, and ownerEmail names the
     * saved account image file.
     */
    private String ownerDisplayedName = "";
    private String ownerEmail = "";
    /**
     * Toolbar item showing the Dropbox connection state. It is null until onCreateOptionsMenu
     * inflates the menu, which is why onServerConnectionToDropbox and update check it before use.
     */
    private MenuItem noServerConnection;
    /**
     * Holds a picked account photo only while it is copied; cleared on picker error, on cancel,
     * and after the drawer is rebuilt.
     */
    private File navigationImageFile = null;

    private TextView syncTextViewLeftIcon;
    private TextView syncTextViewRightIcon;


    public Toolbar getToolbar() {return toolbar;}

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Views can only be found after setContentView. The toolbar must be set up before
        // setNavigationDrawer, which hands it to NavigationDrawerUtil.
        setContentView(R.layout.activity_add_contacts);

        syncTextViewLeftIcon = (TextView) findViewById(R.id.syncTextViewLeft);
        syncTextViewRightIcon = (TextView) findViewById(R.id.syncTextViewRight);
        mainWindow = (CoordinatorLayout) findViewById(R.id.ActivityAddContacts);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Assigned before the permission flow because afterGettingPermissions passes mainActivity
        // to DropBoxLogOnManager.
        mainActivity = this;

        sandSquareLayout = (RelativeLayout) findViewById(R.id.sandSquareLayout);

        setNavigationDrawer();

        C.OPERATION_MODE = "APP_MODE_CONTACTS";
        PrefrenceUtil.setString(this, C.OPERATION_MODE, "APP_MODE_CONTACTS");
        // Resets the download-progress, logging-out and logon-attempt flags so a new instance
        // starts idle rather than inheriting values saved by an earlier run.
        PrefrenceUtil.setString(this, "PROGRESS_DOWNLOAD_CUSTOMER_LIST", "PROGRESS_OFF");
        PrefrenceUtil.setBoolean(this, "IS_LOGGING_OUT", false);
        PrefrenceUtil.setBoolean(this,C.IS_TRYING_TO_LOGON_DROPBOX, false);

        // Observers
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START", this);
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", this);
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);


        // Connection state is derived once here: Wi-Fi or mobile count as online, any other status
        // as offline. The result is posted under the key this activity registered for just above.
        int connectionStatus =  NetworkUtil.isInternetConnectedAndAvailable(this);
        if (connectionStatus == NetworkUtil.TYPE_WIFI || connectionStatus == NetworkUtil.TYPE_MOBILE){
            D.HAS_INTERNET = true;
            ObserverUtil.getInstance(this).postNotification("OBSERVE_ON_INTERNET_CHANGE",  true);
        }else {
            D.HAS_INTERNET = false;
            ObserverUtil.getInstance(this).postNotification("OBSERVE_ON_INTERNET_CHANGE", false);
        }

        // getMyPermissions may launch a system request or a rationale snackbar. If anything is
        // missing, the denied-permissions screen is shown now and onRequestPermissionsResult later
        // calls afterGettingPermissions once every permission is granted.
        if (getMyPermissions() == true){
            afterGettingPermissions(true);
        }else {
            setScreen("", "frag_denied_permissions",null, "", C.PERMISSIONS_MISSING);
        }

        PrefrenceUtil.setBoolean(this, "ACTIVITY_INFRONT", true);
    }
    /**
     * Acts only when b is true. Hides both status controls of FragDeniedPermissions through its
     * static setters, sets up the environment, shows the customer list, and starts the Dropbox
     * logon only when online; the instance returned by getInstance is not kept here.
     */
    private void afterGettingPermissions(boolean b) {
        if (b == true){

            FragDeniedPermissions.setPermissionStatusVisibility(View.GONE);
            FragDeniedPermissions.setRequestPermissionsVisibility(View.GONE);
            new StateOnCreate(this).setUpEnvironment();

            // getFragmentFromName reuses a fragment already tagged FragmentCustomerList and
            // creates one otherwise; a null result skips the transaction.
            FragmentParent fragment = getFragmentFromName("FragmentCustomerList");
            if(fragment != null) {
                fragment.setFragmentArguments("ActivityAddContacts", "", "ACTION_SHOW_CUSTOMER_CONTACTS_");
                U.fragmentTransactionWithAnimation(this, "ActivityAddContacts", fragment, "FragmentCustomerList");
            }

            if ( D.HAS_INTERNET ) {
                DropBoxLogOnManager.getInstance(mainActivity,mainActivity);
                V.logInfo(t(), "Logging on Dropbox ....");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the static reference and the logon state so that a later instance starts logged off,
     * and drops the Dropbox access observer that onPause leaves registered. super runs last.
     */
    @Override
    protected void onDestroy() {
        ObserverUtil.getInstance(this).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
        mainActivity = null;
        C.ACTIVITY_IN_FOREGROUND = false;
        PrefrenceUtil.setBoolean(this,C.IS_TRYING_TO_LOGON_DROPBOX, false);
        D.LOGGED_ON_DROPBOX = false;
        U.showProgressBar(false);
        NotificationIndicatorUtil.clearAllAppNotifications();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The observer additions mirror the removals in onPause, so the two methods must stay
        // paired when keys are added or removed.
        mainActivity = this;
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START", this);
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", this);
        ObserverUtil.getInstance(this).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);


        // From Android N, apps targeting it no longer get this connectivity broadcast through a
        // manifest receiver, so one is registered at runtime here and unregistered in onPause
        // under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkStateBroadcaster = new NetworkStateBroadcaster();
            registerReceiver(networkStateBroadcaster, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        PrefrenceUtil.setBoolean(this, "ACTIVITY_INFRONT", true);

        // log on Dropbox
        if(haveAllPermissions && D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX && !PrefrenceUtil.getBoolean(this, C.IS_TRYING_TO_LOGON_DROPBOX, false)){
            // All four conditions are needed: permissions granted, online, not logged on, and no
            // attempt in progress per the preference flag. onPause resets that flag to false, so a
            // resumed activity can try again.
            DropBoxLogOnManager.getInstance(this, this).logOnDropBox();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        ObserverUtil.getInstance(this);
        switch (ObserverUtil.getKey()){
            case "OBSERVE_ON_INTERNET_CHANGE":
                // On going offline: hides progress and notifications, cancels the matrix and
                // folder downloads, blanks the account shown in the drawer and rebuilds it, then
                // posts the end notifications for both downloads as if they had finished.
                if (!D.HAS_INTERNET){
                    U.showProgressBar(false);
                    NotificationIndicatorUtil.clearAllAppNotifications();
                    // -cancel downloading matrix
                    ActionFactory.cancelActionContactJacksonDownloadMatrix();
                    ActionFactory.cancelActionGetFolderContents();
                    if (noServerConnection != null)onServerConnectionToDropbox(C.ServerSearchStatus.NoInternet_Show);
                    ownerDisplayedName = "";
                    ownerEmail = "";
                    setNavigationDrawer();
                    ObserverUtil.getInstance(mainActivity).postNotification("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", true);
                    ObserverUtil.getInstance(mainActivity).postNotification("OBSERVE_ON_DROPBOX_FOLDER_CONTENT_DOWNLOAD_END", "PROCESS_END");
                }

                // log on Dropbox
                if(haveAllPermissions && D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX && !PrefrenceUtil.getBoolean(this, C.IS_TRYING_TO_LOGON_DROPBOX, false)){
                    // Same guard as in onResume; the yellow icon marks the search while the logon
                    // runs.
                    onServerConnectionToDropbox(C.ServerSearchStatus.ActiveSearch);
                    DropBoxLogOnManager.getInstance(this, this).logOnDropBox();
                    U.logInfo(t(), "INFO_on onInternetStatusChange ---------- log on Dropbox");
                }
                break;

            case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":
                // The payload is cast to String, so posting another type under this key throws
                // ClassCastException, and a null payload throws NullPointerException at equals.
                String dropBoxStatus = (String) o;
                if(dropBoxStatus.equals("DROPBOX_ACCESS_ON")){
                    onServerConnectionToDropbox(C.ServerSearchStatus.ActiveSearch);
                }

                // Access lost while online and not logged on switches to the grey icon and asks
                // the manager to authenticate the account again.
                if(dropBoxStatus.equals("DROPBOX_ACCESS_OFF") && D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX){
                    onServerConnectionToDropbox(C.ServerSearchStatus.NoInternet_Show);
                    DropBoxLogOnManager.getInstance(mainActivity, mainActivity).authenticateAccount();
                    U.logInfo(t(), "INFO_on OBSERVE_ON_DROPBOX_ACCESS_CHANGE ---------- log on Dropbox");
                }
                break;
        }
    }

    @Override
    public void onDropBoxLogDone(FullAccount account) {
        U.logInfo(t(), "INFO_ ---------- logged on Dropbox");
        if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX){
            ownerDisplayedName = account.getName().getDisplayName();
            ownerEmail = account.getEmail();
            ObserverUtil.getInstance(this).postNotification("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", "DROPBOX_ACCESS_ON");
            syncData();
        }
    }

    /**
     * Hides the server icon and, only when the customer list is the current screen, starts the
     * matrix download, then rebuilds the drawer. It expects the options menu to exist, since
     * noServerConnection is used here without a null check.
     */
    private void syncData() {
        noServerConnection.setVisible(false).setEnabled(false);

        // -start downloading matrix - see if need to update
        if(C.CURRENT_FRAGMENT.equals("FragmentCustomerList"))ActionFactory.issueActionContactJacksonDownloadMatrix();

        // -Set Navigation Drawer
        setNavigationDrawer();
    }

    /**
     * Synchronized on the activity so results arriving together are applied one at a time. A
     * result is applied only if its target is the current screen and a fragment is found under
     * that tag. The customer list refreshes without the result, the Dropbox files screen receives
     * it, and any other target is ignored.
     */
    public synchronized void updateFragmentCollection(final Results result) {

        FragmentManager fragmentManager = getFragmentManager();
        if (result.getTargetFragment().equals(C.CURRENT_FRAGMENT)) {
            Fragment fragment = fragmentManager.findFragmentByTag(result.getTargetFragment()); {
                if (fragment != null) {
                    switch (result.getTargetFragment()) {
                        case "FragmentCustomerList":
                            ((FragmentParent) fragment).updateFragmentCollection();
                            break;

                        case "FragmentDropboxFiles":
                            ((FragmentParent) fragment).updateFragmentCollection(result);
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // The version check must match onResume, because unregistering a receiver that was never
        // registered throws IllegalArgumentException. Only three observers are removed here; the
        // Dropbox access key stays registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)unregisterReceiver(networkStateBroadcaster);
        ObserverUtil.getInstance(this).removeObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(this).removeObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START", this);
        ObserverUtil.getInstance(this).removeObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", this);
        C.ACTIVITY_IN_FOREGROUND = false;
        PrefrenceUtil.setBoolean(this, "ACTIVITY_INFRONT", false);
        // Clearing the attempt flag lets the next onResume start a fresh logon.
        PrefrenceUtil.setBoolean(this,C.IS_TRYING_TO_LOGON_DROPBOX, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set only after resume completes and cleared in onPause and onDestroy; informUser drops
        // messages while it is false.
        C.ACTIVITY_IN_FOREGROUND = true;
    }

    @Override
    public void showDialog(final String sourceName, String targetName, String targetFragmentTag, String action, String filePath) {

        FragmentParent fragment = null;

        switch (targetName) {

            case "FragmentEditFileName": {
                fragment = new FragmentEditFileName();// the dialog will be presented as a dialog
                fragment.setFragmentArguments(sourceName, targetFragmentTag, action, filePath);
                C.CURRENT_FRAGMENT = "FragmentEditFileName";
                break;
            }

            case "FragmentRecordAudio": {
                fragment = new FragmentRecordAudio();// the dialog will be presented as a dialog
                fragment.setFragmentArguments(sourceName, targetFragmentTag, action, filePath);
                C.CURRENT_FRAGMENT = "FragmentRecordAudio";
                break;
            }
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.mainFragmentContainer, fragment, targetName).commit();
        }
    }

    @Override
    public void showDropboxFragment(String sourceTag, String targetTag, String fileDisplayName, String filePath, String action) {
        switch (action){
            case "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS":
                sandSquareLayout.setBackgroundColor(getResources().getColor(R.color.white));
                showFragment(sourceTag, targetTag, null, "", "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                ActionFactory.issueActionGetFolderContents(this, sourceTag, targetTag, fileDisplayName, filePath, action);
                C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
                break;

            case "ACTION_UPLOAD_FILE_DROPBOX_ITEM":
                showFragment(sourceTag, targetTag, null, "", "ACTION_UPLOAD_FILE_DROPBOX_ITEM");
                ActionFactory.issueActionDropBoxItemCommands(null, fileDisplayName, filePath, "ACTION_UPLOAD_FILE_DROPBOX_ITEM");
                C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
                break;
        }

    }

    @Override
    public void setScreen(String source, String targetTag, ArrayList<Contact> contactArray, String contactKey, String action) {
        switch (targetTag) {
            case "FragmentCreateContact": // Fragment CreateContact
                sandSquareLayout.setBackgroundColor(getResources().getColor(R.color.white));
                showFragment(source, targetTag, contactArray, contactKey, action);
                C.CURRENT_FRAGMENT = "FragmentCreateContact";
                break;

            case "FragmentCustomerList":
                sandSquareLayout.setBackgroundColor(getResources().getColor(R.color.greybackground));
                // check if a cancel result or null
                if(contactArray == null || action.equals("RESULT_TASK_CANCELED_")) contactArray = DataBase.getInstance().getClonedApplicationContacts();
                showFragment(source, targetTag, contactArray, contactKey, action);
                ActionFactory.issueActionContactJacksonDownloadMatrix(); // check if need to update matrix
                C.CURRENT_FRAGMENT = "FragmentCustomerList";
                break;

            case "FragmentMobileContacts": // Fragment MobileContacts
                sandSquareLayout.setBackgroundColor(getResources().getColor(R.color.white));
                // Only ACTION_SHOW_MOBILE_CONTACTS reads the phone's contacts through
                // ContactFetcher; other actions keep the list given by the caller.
                if (action.equals("ACTION_SHOW_MOBILE_CONTACTS")) {
                    contactArray = new ContactFetcher(this).fetchAll();
                }
                showFragment(source, targetTag, contactArray, contactKey, action);
                C.CURRENT_FRAGMENT = "FragmentMobileContacts";
                break;

            case "frag_denied_permissions":
                sandSquareLayout.setBackgroundColor(getResources().getColor(R.color.white));
                C.CURRENT_FRAGMENT = "frag_denied_permissions";
                // The permissions screen is always built new and replaces the container directly,
                // without the animated transaction that showFragment uses.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                FragmentParent frag = new FragDeniedPermissions();
                frag.setFragmentArguments("", "", null, "", action);
                fragmentTransaction.replace(R.id.mainFragmentContainer, frag, "frag_denied_permissions").commit();
                break;

            case "FragmentPreferenceSettings": // Fragment Settings
                sandSquareLayout.setBackgroundColor(getResources().getColor(R.color.white));
                FragmentPreferenceSettings fragmentSettings = new FragmentPreferenceSettings();
                fragmentSettings.setFragmentArguments(source, "ACTION_SHOW_SETTINGS_");
                // Settings use add rather than replace, so the settings fragment goes on top of
                // the current one. It is not a FragmentParent, so getFragmentFromName never
                // returns it.
                getFragmentManager().beginTransaction().add(R.id.mainFragmentContainer, fragmentSettings, "FragmentPreferenceSettings").commit();
                C.CURRENT_FRAGMENT = "FragmentPreferenceSettings";
                break;

            default: // Default
                C.CURRENT_FRAGMENT = "";
                U.logError(t(), "Can't find the target screen");
        }
    }

    /**
     * Resolves the tag to a reused or new fragment, passes the arguments and runs the animated
     * transaction. An empty tag, or one that resolves to no FragmentParent, only logs an error.
     */
    private void showFragment(String sourceTag, String fragmentTargetTag, ArrayList<Contact> contacts, String extra, String action){
        if(fragmentTargetTag != null && !fragmentTargetTag.isEmpty()) {
            FragmentParent targetFragment = getFragmentFromName(fragmentTargetTag);
            if (targetFragment != null) {
                targetFragment.setFragmentArguments(sourceTag, contacts, extra, action);
                U.fragmentTransactionWithAnimation(this, sourceTag, targetFragment, fragmentTargetTag);
            } else {V.logError(t(), "targetFragment is null");}
        }else{
            V.logError(t(), "fragmentTargetTag is empty");
        }
    }

    /**
     * Returns the existing fragment with this tag, or a new one for the known names. For an
     * unknown name the fragment found by tag is returned, which may be null. A null or empty name,
     * or a fragment that is not a FragmentParent (the settings screen), returns null.
     */
    @Override
    public FragmentParent getFragmentFromName(@Nullable String fragmentName) {

        if (fragmentName ==null || fragmentName.isEmpty())return null;

        FragmentManager fragmentManager = getFragmentManager();
        // Looking up by tag first means a fragment already held by the manager is reused with its
        // state instead of being duplicated.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
        switch(fragmentName) {
            case "FragmentCreateContact":
                if (fragment == null)fragment = new FragmentCreateContact();
                break;
            case "FragmentCustomerList":
                if (fragment == null)fragment = new FragmentCustomerList();
                break;
            case "FragmentDropboxFiles":
                if (fragment == null)fragment = new FragmentDropboxFiles();
                break;

            case "FragmentCreatEditNote":
                if (fragment == null) fragment = new FragmentCreatEditNote();
                break;

            case "FragmentEditFileName":
                if (fragment == null)fragment = new FragmentEditFileName();
                break;

            case "FragmentRecordAudio":
                if (fragment == null)fragment = new FragmentRecordAudio();
                break;

            case "FragmentMobileContacts":
                if (fragment == null)fragment = new FragmentMobileContacts();
                break;

            case "FragShareFolder":
                if (fragment == null)fragment = new FragShareFolder();
                break;

            default:
                U.logError(t(), "Can't fined this fragment type");
                break;
        }
        return fragment instanceof FragmentParent ? (FragmentParent) fragment : null;
    }

    @Override
    public void informUser(final String doWhat, final String content) {
        if (C.ACTIVITY_IN_FOREGROUND) {
            runOnUiThread(new Runnable() {  // Activity provide runOnUiThread() method
                public void run() {
                    userMessages(doWhat, content);
                }
            });
        }
    }

    /**
     * Empty content is rejected before the switch and unknown doWhat values only log. The two
     * snackbar cases share the green background and white text and differ only in duration; their
     * action has a null listener.
     */
    private void userMessages(String doWhat, String content) {
        if (!content.isEmpty()){
            switch (doWhat){

                case "SHOW_TOAST_SHORT":
                    Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
                    break;

                case "SHOW_MSG":
                    Toast.makeText(this,content, Toast.LENGTH_LONG).show();
                    break;

                case "SHOW_SNACKBAR":
                    snackbar = Snackbar.make(mainWindow, content, Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    View sbView=snackbar.getView();
                    sbView.setBackgroundColor(getResources().getColor(R.color.green));
                    // The message view is found through the design library's own snackbar_text id
                    // so its colour can be changed.
                    TextView tv = (TextView)sbView.findViewById(android.support.design.R.id.snackbar_text);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    snackbar.show();
                    break;

                case "SHOW_SNACKBAR_INDEFINITE":
                    snackbar = Snackbar.make(mainWindow, content, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Action", null);
                    View sbViewi=snackbar.getView();
                    sbViewi.setBackgroundColor(getResources().getColor(R.color.green));
                    TextView tvi = (TextView)sbViewi.findViewById(android.support.design.R.id.snackbar_text);
                    tvi.setTextColor(getResources().getColor(R.color.white));
                    snackbar.show();
                    break;

                case "LAUNCH_FILE":
                    final String fullPathFile = content;
                    // Keeps only the file name for the question: '/a/b/report.pdf' becomes
                    // 'report.pdf'. A path without '/' gives an empty name, while the full path
                    // still goes to the dialog for opening.
                    content = (content.contains("/") ? content.substring(content.lastIndexOf("/")+1, content.length()) : "" );
                    YesNoAlertDialog("File downloaded", "Do you want to launch " + content + " ?", fullPathFile);
                    break;

                default:
                    V.logError(t(), "doWhat string is unrecognizable");
            }
        }else{
            V.logError(t(), "Content string is emtpy");
        }
    }

    /**
     * Yes opens content as a file in an external viewer; cancel only dismisses. The two-argument
     * overload below asks for a logout instead.
     */
    public void YesNoAlertDialog(String head, String body, final String content) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(head);
        alert.setMessage(body);
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                File file = new File(content);
                viewFileInExternalApp(file);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void viewFileInExternalApp(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The extension is taken after the first dot of the name, e.g. 'notes.txt' yields 'txt',
        // which MimeTypeMap maps to text/plain.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().indexOf(".") + 1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.sense.ContactManagment.fileprovider", file);
            intent.setDataAndType(contentUri, mime);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mime);
        }
        // Starts the viewer only if some app can handle the intent, which avoids
        // ActivityNotFoundException; otherwise nothing happens and the user gets no message.
        boolean has_activities = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (has_activities) {
            startActivity(intent);
        }
    }

    // ------------------------ Permissions ------------------------//

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both request codes end in the check below. The first loop only clears
        // haveAllPermissions, and an empty result, which the platform delivers when a request is
        // interrupted, changes nothing.
        switch (requestCode) {
            case C.PERMISSIONS_NEW_REQ: // android.support.v4.app.ActivityCompat.requestPermissions
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            haveAllPermissions = false;
                            break;
                        }
                    }
                }
                // falls through to the denied-permissions check, which also sets up once all are granted

            case C.PERMISSIONS_DENIED_REQ:
                if (grantResults.length > 0) {
                    boolean deniedPermission = false;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission = true;
                            break;
                        }
                    }
                    // Any denial returns to the permissions screen. Otherwise setup runs only if
                    // every entry of C.PERMISSIONS_LIST is now granted, since one result may cover
                    // part of the list, e.g. only the rationale request for earlier denials.
                    if(deniedPermission) {
                        haveAllPermissions = false;
                        setScreen("", "frag_denied_permissions",null, "", C.PERMISSIONS_MISSING);
                    }else if (checkTotalPermissionsStatus()){
                        haveAllPermissions = true;
                        afterGettingPermissions(true);
                    }
                }
                break;
        }
    }

    /**
     * Sorts each ungranted permission by shouldShowRequestPermissionRationale: true (refused
     * before) joins the denied list, which gets a rationale snackbar whose OK requests again;
     * false (never asked, or refused for good) goes into a system request at once. Returns true
     * below M or when nothing is missing. For example, one never-asked and one refused permission
     * give both a system request and the snackbar, and false is returned; the answers arrive in
     * onRequestPermissionsResult.
     */
    public boolean getMyPermissions() {

        haveAllPermissions = true;
        ArrayList<String> missingPermissionsList = new ArrayList<>();
        ArrayList<String> deniedPermissionsList = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (int i = 0; i < C.PERMISSIONS_LIST.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, C.PERMISSIONS_LIST[i]) != PackageManager.PERMISSION_GRANTED) {
                    haveAllPermissions = false;
                    if (shouldShowRequestPermissionRationale(C.PERMISSIONS_LIST[i])) {
                        deniedPermissionsList.add(C.PERMISSIONS_LIST[i]);
                    } else {
                        missingPermissionsList.add(C.PERMISSIONS_LIST[i]);
                    }
                }
            }
            if (!deniedPermissionsList.isEmpty()) {
                deniedPermissionsArray = deniedPermissionsList.toArray(new String[deniedPermissionsList.size()]);
                checkForDeniedPermissions();
            }
            if (!missingPermissionsList.isEmpty()) {
                newMissingPermissionsArray = missingPermissionsList.toArray(new String[missingPermissionsList.size()]);
                // android.support.v4.app.ActivityCompat.requestPermissions
                ActivityCompat.requestPermissions(this, newMissingPermissionsArray, C.PERMISSIONS_NEW_REQ);
            }
        }
        return haveAllPermissions;
    }

    /**
     * The array is captured when the snackbar is shown, so OK requests exactly the permissions
     * that were denied then. mainWindow must already be set, which holds because onCreate finds it
     * before calling getMyPermissions.
     */
    private void checkForDeniedPermissions() {
        if (deniedPermissionsArray.length > 0) {
            final String[] permissions = deniedPermissionsArray;
            Snackbar.make(mainWindow, R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                    new View.OnClickListener() {
                        // Only reached from getMyPermissions on M and later, where the API 23
                        // requestPermissions call exists.
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View v) {
                            requestPermissions(permissions, C.PERMISSIONS_DENIED_REQ);
                        }
                    }).show();
        }
    }

    /**
     * Re-checks the whole list rather than trusting a single result and stops at the first
     * ungranted permission.
     */
    private boolean checkTotalPermissionsStatus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (int i = 0; i < C.PERMISSIONS_LIST.length; i++) {
                if (checkSelfPermission(C.PERMISSIONS_LIST[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The current fragment is looked up before the callback so results that are not account
        // photos can be forwarded to it; type is the request type the picker was opened with.
        final Fragment fragment = getFragmentManager().findFragmentByTag(C.CURRENT_FRAGMENT);

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                //Some error handling
                Toast.makeText(getApplicationContext(), "Please selecte another image", Toast.LENGTH_SHORT).show();
                if(type == C.CHOOSE_ACCOUNT_PHOTO_CODE){ navigationImageFile = null;}
            }

            @Override
            public void onImagePicked(File imagesFiles, EasyImage.ImageSource source, int type) {
                // handle the image
                if(type == C.CHOOSE_ACCOUNT_PHOTO_CODE) {
                    if (imagesFiles != null){
                        try {
                            // The picked image is copied to the file named after ownerEmail. Only
                            // if the copy succeeds and a drawer exists is the drawer rebuilt and
                            // the reference cleared; a failure leaves navigationImageFile set.
                            navigationImageFile = imagesFiles;
                            if (copyImageToAccountFolder(ownerEmail, navigationImageFile) != null){
                                if (navigationDrawer != null){
                                    setNavigationDrawer();
                                    navigationImageFile = null;
                                }
                            }

                        }catch (Exception e){
                            V.logError(t(), "File error " + e.getMessage());
                        }
                    }
                }else{
                    // Other picker types go to the fragment that was current when the result
                    // arrived, with the original request code and data.
                    if (fragment != null && type != C.CHOOSE_ACCOUNT_PHOTO_CODE) fragment.onActivityResult(requestCode, resultCode, data);
                }

            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // remove a camera photo that was taken but canceled
                if(type == C.CHOOSE_ACCOUNT_PHOTO_CODE) {
                    if (source == EasyImage.ImageSource.CAMERA) {
                        // A canceled camera shot can leave a photo file behind; EasyImage returns
                        // it here so it can be deleted.
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ActivityAddContacts.this);
                        if (photoFile != null) photoFile.delete();
                    }
                    navigationImageFile = null;
                }
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(C.CURRENT_FRAGMENT);
        if(currentFragment instanceof PreferenceFragmentParent){
            ((PreferenceFragmentParent)currentFragment).onBackPress();
        }else if(currentFragment != null){
            ((FragmentParent)currentFragment).onBackPress();
        }
    }

// _______________________________________ Screen ______________________________
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onInternetStatusChange() {

    }

    // ------------------------ menu ------------------------//

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu creates noServerConnection, so icon updates before this point are
        // skipped by the null checks; the end of this method sets the icon from the current
        // internet and logon state to catch up.
        getMenuInflater().inflate(R.menu.customer_contacts_list_menu, menu);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // navigation view
        hamburger = menu.findItem(R.id.hamburger);
        hamburger.setVisible(true).setEnabled(true);
        hamburger.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The drawer is rebuilt on every click, before its state is read and again in the
                // chosen branch, so it reflects the current owner name and email.
                setNavigationDrawer();

                if(navigationDrawer != null && drawer != null) {
                    if (drawer.isDrawerOpen()) {
                        setNavigationDrawer();
                        navigationDrawer.openCloseDrawer(false, 0);

                    } else {
                        setNavigationDrawer();
                        navigationDrawer.openCloseDrawer(true, 0);
                    }
                    hamburger.setEnabled(false); // re-enabled after a short delay to ignore rapid repeat clicks
                    clickDelay(hamburger, 500);
                }
                return true;
            }
        });

        noServerConnection = menu.findItem(R.id.noServerConnection);
        noServerConnection.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Returns false so the menu system continues its normal handling. Online and
                // logged on shows nothing, and offline while still logged on matches no branch.
                if (D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX){
                    informUser("SHOW_TOAST_SHORT", "Not connected to Dropbox");

                }else if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX){

                }else if(!D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX){
                    informUser("SHOW_TOAST_SHORT", "No internet");
                }
                return false;
            }
        });
        // Online and logged off shows the yellow searching icon, online and logged on hides it,
        // offline and logged off shows the grey icon; offline with the logon flag still true
        // leaves the item as inflated.
        if (D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX){
            onServerConnectionToDropbox(C.ServerSearchStatus.ActiveSearch);
        }else if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX){
            noServerConnection.setVisible(false).setEnabled(false);
            onServerConnectionToDropbox(C.ServerSearchStatus.Connected_Hide);
        }else if(!D.HAS_INTERNET && !D.LOGGED_ON_DROPBOX){
            onServerConnectionToDropbox(C.ServerSearchStatus.NoInternet_Show);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps a status to the toolbar item: ActiveSearch shows the yellow icon, NoInternet_Show the
     * grey one, and Connected_Hide hides the item. Each branch does nothing while the menu is not
     * yet created.
     */
    public void onServerConnectionToDropbox(C.ServerSearchStatus serverStatus){

        if (serverStatus == C.ServerSearchStatus.ActiveSearch){
            if (noServerConnection != null) {
                noServerConnection.setIcon(R.drawable.ic_server_network_off_yellow_20dp);
                noServerConnection.setVisible(true).setEnabled(true);
            }

        }else if (serverStatus == C.ServerSearchStatus.NoInternet_Show){
            if (noServerConnection != null){
                noServerConnection.setIcon(R.drawable.ic_server_network_off_grey_20dp);
                noServerConnection.setVisible(true).setEnabled(true);
            }
        }else if(serverStatus == C.ServerSearchStatus.Connected_Hide){
            if (noServerConnection != null){
                noServerConnection.setIcon(R.drawable.ic_server_network_off_grey_20dp);
                noServerConnection.setVisible(false).setEnabled(false );
            }
        }
    }

    // ------------------------ Drawer ------------------------//


    public static NavigationDrawerUtil getNavigationDrawer(){ return navigationDrawer; }

    /**
     * Resets the previous drawer before building a new one from the current owner name, email and
     * toolbar, then caches the Drawer it exposes. Callers invoke it after the account or the
     * connection changes.
     */
    public void setNavigationDrawer() {

        if (navigationDrawer != null)
            navigationDrawer.resetNavigationDrawer();

        navigationDrawer = new NavigationDrawerUtil(this, ownerDisplayedName, ownerEmail, toolbar);
        drawer = navigationDrawer.getNavigationDrawer();
    }

    /**
     * Yes asks DropBoxLogOnManager to log out with this activity as the argument; cancel only
     * dismisses.
     */
    public void YesNoAlertDialog(String head, String body) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(head);
        alert.setMessage(body);
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DropBoxLogOnManager.getInstance(mainActivity, mainActivity).logOut(ActivityAddContacts.this);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Both sync indicators are found in onCreate and handed to fragments through the pipe
     * interface.
     */
    @Override
    public TextView getSyncTextViewLeftIcon() {
        return syncTextViewLeftIcon;
    }

    @Override
    public TextView getSyncTextViewRightIcon() {
        return syncTextViewRightIcon;
    }

    /**
     * Scales v from 5% to full size on both axes together, with an interpolator picked by id;
     * factor sets the strength of the decelerate, accelerate and overshoot curves.
     */
    private void animateView(final View v, int startDelay, int duration, int constRotation, int id, int factor, final String action) {

        final AnimatorSet set = new AnimatorSet();

        float animationFactor = factor;

        DecelerateInterpolator decelerate = new DecelerateInterpolator(animationFactor);
        AccelerateInterpolator accelerate = new AccelerateInterpolator(animationFactor);
        OvershootInterpolator overshoot = new OvershootInterpolator(animationFactor);
        BounceInterpolator bounce = new BounceInterpolator();
        BaseInterpolator interpolator = null;
        // 1 decelerate, 2 accelerate, 3 overshoot, 4 bounce; any other id leaves the interpolator
        // null, which ObjectAnimator treats as linear.
        switch (id){
            case 1: interpolator = decelerate;break;
            case 2: interpolator = accelerate; break;
            case 3: interpolator = overshoot; break;
            case 4: interpolator = bounce; break;
        }

        ObjectAnimator pvhX = ObjectAnimator.ofFloat(v, "scaleX", 0.05f, 1f);
        pvhX.setDuration(startDelay);
        pvhX.setInterpolator(interpolator);

        ObjectAnimator pvhY = ObjectAnimator.ofFloat(v, "scaleY", 0.05f, 1f);
        pvhY.setDuration(duration);
        pvhY.setInterpolator(interpolator);

        set.play(pvhX).with(pvhY);

        // When the animation ends on the Dropbox file icon with action
        // CANCEL_CUSTOMERLIST_REFRESH, the list refresh is cancelled; every other view or action
        // does nothing.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                switch (v.getId()){
                    case R.id.img_dropbox_file_icon:
                        switch (action){
                            case "CANCEL_CUSTOMERLIST_REFRESH":onCancelCustomerListRefresh();
                                break;
                        }

                        break;

                }
            }
        });
        // Start the animation
        set.start();
    }

    /**
     * Cancels the matrix download, then, if the list is on screen, refreshes it from its current
     * collection and posts the end notification so observers see the download as finished.
     */
    private void onCancelCustomerListRefresh() {

        ActionFactory.actionContactJacksonDownloadMatrix.cancelAction();

        if(C.CURRENT_FRAGMENT.equals("FragmentCustomerList")){
            getFragmentFromName("FragmentCustomerList").updateFragmentCollection();
            ObserverUtil.getInstance(mainActivity).postNotification("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", true);
        }
    }

    /**
     * The Handler is bound to the calling thread's looper; called from a menu click, that is the
     * main thread, so the item is re-enabled there. E.g. with 500 ms, the hamburger accepts clicks
     * again half a second later.
     */
    private void clickDelay(final MenuItem menuItem, int delayTime){

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                menuItem.setEnabled(true);
            }
        };
        handler.postDelayed(runnable, delayTime);
    }

    /**
     * Supplies the current thread to each log call in this class.
     */
    private Thread t(){return Thread.currentThread(); }

    /**
     * Replaces any earlier image for the account: deletes the old file, creates an empty one and
     * copies imageFile into it. Returns the new file on success and null otherwise; when the copy
     * throws, the partly written file is deleted.
     */
    private File copyImageToAccountFolder(String accountName, File imageFile){
        File newImageFile = getSavedAccountImageFile(accountName);
        if (newImageFile != null){
            if (newImageFile.exists()) newImageFile.delete();

            try {
                newImageFile.createNewFile();

                if (newImageFile != null && newImageFile.exists() && imageFile != null){
                    try {
                        U.copy(imageFile, newImageFile);
                        return newImageFile;
                    }catch (Exception e){
                        V.logError(t(), "Copy file error " + e.getMessage());
                        if (newImageFile.exists())newImageFile.delete();
                        return null;
                    }
                }

            } catch (Exception e) {
                V.logError(t(), e.getMessage());
            }
        }
        return null;
    }

    @Nullable
    public  File getSavedAccountImageFile(String accountName){
        String imageName = accountName.replace("@", "_").replace (".", "_") + ".jpg";
        String accountFolderPath = C.APP_ROOT_FOLDER_PATH + "/Account";
        File accountFolder = new File(accountFolderPath);
        if (!accountFolder.exists()){
            accountFolder.mkdirs();
            if (!accountFolder.isDirectory()){
                V.logError(t(), "Can't create folder " + accountFolder.getPath());
                return null;
            }
        }
        return new File(C.APP_ROOT_FOLDER_PATH + "/Account/" + imageName);
    }

}
