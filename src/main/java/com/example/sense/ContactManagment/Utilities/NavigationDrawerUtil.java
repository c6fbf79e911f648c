/*
 * Builds and keeps one side navigation drawer, held in static fields so every instance shares it.
 * The drawer has an account header with the owner's profile and picture, a switch for the app's
 * operation mode, three switches that place the alphabet scroll column (left, right or hidden) and
 * a log-out entry. getNavigationDrawer builds the drawer on its first call and on later calls only
 * refreshes it; resetNavigationDrawer clears the shared state so the next constructor and
 * getNavigationDrawer build it again. Switch listeners save choices to preferences, tell fragments
 * to update, disable the side switches and close the drawer, and onDrawerClosed enables them again
 * and moves the drawer. As an Observer it reacts to Dropbox-access and internet notifications by
 * closing the drawer and enabling or disabling log-out.
 */
package com.example.sense.ContactManagment.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.R;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Keeps the drawer and its items in static fields, so a new instance made while a drawer exists
 * works on the same item objects the drawer shows.
 */
public class NavigationDrawerUtil implements Observer{

    /**
     * The one shared drawer; null means it has not been built yet or was cleared by
     * resetNavigationDrawer. The constructor, getNavigationDrawer and most listeners branch on it.
     */
    public static Drawer result = null;
    private final String ownerEmail, ownerDisplayedName;
    private final Toolbar toolbar;
    /**
     * The profile is created with this identifier.
     */
    private final long identifier = 1;
    private final ActivityAddContacts activity;

    /**
     * The four switches are static so listeners and update() reach the same objects the drawer
     * displays. The constructor replaces them only while no drawer exists.
     */
    private static SwitchDrawerItem appMode = new SwitchDrawerItem();
    private static SwitchDrawerItem rightScrollCol = new SwitchDrawerItem();
    private static SwitchDrawerItem leftScrollCol  = new SwitchDrawerItem();
    private static SwitchDrawerItem hideScrollCol  = new SwitchDrawerItem();
    /**
     * Recreated on each getNavigationDrawer call, with its enabled state taken from
     * hasDropboxConnection at that moment.
     */
    SecondaryDrawerItem logOut = new SecondaryDrawerItem();
    /**
     * Built once by getNavigationDrawer and reused after that; resetNavigationDrawer sets it back
     * to null.
     */
    private static AccountHeader headerResult = null;

    private ImageView picture;
    /**
     * Holds the last square crop made by convertToSquare for the profile icon.
     */
    private static Bitmap circularBitmap = null;

    private static IProfile profile;
    /**
     * True only when both D flags were true at the last getNavigationDrawer call, or after a
     * DROPBOX_ACCESS_ON notification. The Log Out click handler reads it.
     */
    private boolean hasDropboxConnection = false;

    /**
     * Registers this instance for the two observer keys and creates fresh switches, but only while
     * no drawer exists. That happens before the first build or after resetNavigationDrawer, so the
     * constructor must run again after a reset before getNavigationDrawer is called.
     */
    public NavigationDrawerUtil(ActivityAddContacts activity, String ownerDisplayedName, String ownerEmail, Toolbar toolbar) {
        this.activity= activity;
        this.ownerDisplayedName =ownerDisplayedName;
        this.ownerEmail=ownerEmail;
        this.toolbar=toolbar;
        if(result == null){
            ObserverUtil.getInstance(activity).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
            ObserverUtil.getInstance(activity).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);

            appMode = new SwitchDrawerItem();
            leftScrollCol = new SwitchDrawerItem();
            rightScrollCol = new SwitchDrawerItem();
            hideScrollCol = new SwitchDrawerItem();

        }
    }

    /**
     * Returns the shared drawer, building it on the first call. On later calls it only updates
     * gravity, the mode item and the profile. The switch settings come from the OPERATION_MODE and
     * ALPHABET_LOC preferences.
     */
    public Drawer getNavigationDrawer() {
        // The else-if covers every case the first branch does not, so the flag is false unless
        // both D flags are true.
        if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) hasDropboxConnection = true;
        else if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) hasDropboxConnection = false;

        // The profile is rebuilt on every call with identifier 1, so updateProfile at the end
        // finds the same entry in the existing header.
        profile = new ProfileDrawerItem().withName(ownerDisplayedName).withEmail(ownerEmail).withIdentifier(identifier);

        File fileProfImage = activity.getSavedAccountImageFile(ownerEmail);
        // With no saved image file, or a path that does not exist, the bundled person drawable is
        // used.
        if (fileProfImage == null || !fileProfImage.exists()) {
            profile.withIcon(R.drawable.person);
        } else {
            try {
                // Any exception while decoding or cropping falls back to the person drawable. For
                // example, BitmapFactory.decodeFile returns null for an unreadable file, and
                // convertToSquare then throws on getWidth.
                circularBitmap = convertToSquare(fileProfImage.getAbsolutePath());
                profile.withIcon(circularBitmap);
            }catch (Exception e){
                V.logError(currentThread(), "Can't assign ");
                profile.withIcon(R.drawable.person);
            }
        }

        // Create the AccountHeader
        if (headerResult == null){
            // The header is created only once. Turning off the selection list keeps the single
            // profile from opening a profile chooser.
            headerResult = new AccountHeaderBuilder()
                    .withActivity(activity)
                    .withSelectionListEnabledForSingleProfile(false)
                    .withHeaderBackground(R.drawable.header_drawer)
                    .addProfiles(profile)
                    .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                        @Override
                        public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
                            // A tap on the profile picture opens EasyImage's gallery and camera
                            // chooser. The chosen image comes back to the activity under
                            // C.CHOOSE_ACCOUNT_PHOTO_CODE, where updateProfileImage can apply it.
                            EasyImage.openChooserWithGallery(activity, "Choose account picture", C.CHOOSE_ACCOUNT_PHOTO_CODE);
                            return false;
                        }
                        @Override
                        public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
                            return false;
                        }
                    })
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                            return false;
                        }
                    })
                    .build();
        }

        logOut = new SecondaryDrawerItem().withName("Log Out").withEnabled(hasDropboxConnection);
        // The mode comes from preferences and defaults to APP_MODE_CONTACTS when none is stored.
        String appModeCurrent = PrefrenceUtil.getString(activity, C.OPERATION_MODE, "APP_MODE_CONTACTS");
        // Both contact modes show "Contacts List" with the switch off. Any other stored value,
        // such as APP_MODE_DROPBOX_FOLDERS, shows "Dropbox Files" with the switch on, so a checked
        // switch means Dropbox mode.
        appMode = appMode.withName(
                (appModeCurrent.equals("APP_MODE_CONTACTS") || appModeCurrent.equals("APP_MODE_CONTACT_SUB_FOLDERS")) ? "Contacts List" : "Dropbox Files"
        )
        .withIcon((appModeCurrent.equals("APP_MODE_CONTACTS") || appModeCurrent.equals("APP_MODE_CONTACT_SUB_FOLDERS")) ? R.drawable.ic_contact_list_logo_24dp : R.drawable.ic_dropbox_png)
        .withIconTintingEnabled(true)
        .withChecked((appModeCurrent.equals("APP_MODE_CONTACTS") || appModeCurrent.equals("APP_MODE_CONTACT_SUB_FOLDERS")) ? false : true);
        // The toggle can be flipped only when a Dropbox connection was found above.
        // updateAndDisableItemSwitching later enables it in both cases.
        appMode.withEnabled(true).withSwitchEnabled(hasDropboxConnection ? true : false)
        .withOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on changes the label and moves to Dropbox folders only when
                // both D flags are true at that moment. Turning it off always returns to the
                // contacts list.
                if(isChecked){
                    if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                        ((SwitchDrawerItem)drawerItem).withName("Dropbox Files").withIcon(R.drawable.ic_dropbox_png);
                        result.updateItem(drawerItem);
                        switchMainAppMode("APP_MODE_DROPBOX_FOLDERS");
                    }
                }else{
                    ((SwitchDrawerItem)drawerItem).withName("Contacts List").withIcon(R.drawable.ic_contact_list_logo_24dp);
                    result.updateItem(drawerItem);
                    switchMainAppMode("APP_MODE_CONTACTS");
                }
                // Side switches stay disabled while the drawer is still open after a change.
                // onDrawerClosed calls this again with true to enable them.
                updateAndDisableItemSwitching(false);
                // A zero-delay post runs the close on a later pass of this thread's message loop,
                // after this listener has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result.closeDrawer();
                        String locationScroll = leftScrollCol.isChecked() ? "LOC_LEFT" : "LOC_RIGHT";
                        if(locationScroll.equals("LOC_LEFT")){
                        }else if(locationScroll.equals("LOC_RIGHT")){
                        }
                    }
                },0);
            }
        });

        // The column position preference holds LOC_LEFT, LOC_RIGHT or LOC_HIDE and defaults to
        // LOC_LEFT.
        final String alphabetLoc = PrefrenceUtil.getString(activity, "ALPHABET_LOC", "LOC_LEFT");
        // Only APP_MODE_CONTACTS allows scroll changes. Both folder modes and any unknown value
        // give false.
        final boolean allowScrollModifications = (
                appModeCurrent.equals("APP_MODE_CONTACTS") ? true :
                appModeCurrent.equals("APP_MODE_DROPBOX_FOLDERS") ? false :
                appModeCurrent.equals("APP_MODE_CONTACT_SUB_FOLDERS") ? false : false
        );
        // The hide switch is on when the stored position is LOC_HIDE, and it can be used only in
        // contacts mode.
        hideScrollCol
        .withName("Hide scroll")
        .withChecked(alphabetLoc.equals("LOC_HIDE") ? true : false)
        .withEnabled(allowScrollModifications)
        .withSwitchEnabled(allowScrollModifications)
        .withOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
                String locationScroll = "LOC_RIGHT";
                // Before hiding, the current side is saved to LAST_KOWN_SCROLL_POS: left if the
                // left switch is on, otherwise right. Both side switches are then locked and
                // LOC_HIDE is stored.
                if(isChecked){
                    locationScroll = leftScrollCol.isChecked() ? "LOC_LEFT" : "LOC_RIGHT";
                    PrefrenceUtil.setString(activity, "LAST_KOWN_SCROLL_POS", locationScroll);
                    leftScrollCol.withEnabled(false).withSwitchEnabled(false);
                    rightScrollCol.withEnabled(false).withSwitchEnabled(false);
                    PrefrenceUtil.setString(activity, "ALPHABET_LOC", "LOC_HIDE");
                    onAlphabetColumnPositionChange();
                }else{
                    // Unhiding restores the saved side, defaulting to LOC_LEFT, and any saved
                    // value other than LOC_LEFT becomes LOC_RIGHT. For example, a saved LOC_RIGHT
                    // turns the right switch on, turns the left one off and stores LOC_RIGHT.
                    String loc_pos = PrefrenceUtil.getString(activity, "LAST_KOWN_SCROLL_POS", "LOC_LEFT");
                    leftScrollCol.withChecked( loc_pos.equals("LOC_LEFT") ? true : false).withEnabled(true).withSwitchEnabled(true);
                    rightScrollCol.withChecked(loc_pos.equals("LOC_RIGHT") ? true : false).withEnabled(true).withSwitchEnabled(true);
                    PrefrenceUtil.setString(activity, "ALPHABET_LOC", loc_pos.equals("LOC_LEFT") ? "LOC_LEFT" : "LOC_RIGHT");
                    onAlphabetColumnPositionChange();

                }
                updateAndDisableItemSwitching(false);
                // The anonymous Runnable needs a final copy, because locationScroll is reassigned
                // above.
                final String finalLocationScroll = locationScroll;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result.closeDrawer();
                        if(finalLocationScroll.equals("LOC_LEFT")){
                        }else if(finalLocationScroll.equals("LOC_RIGHT")){
                        }
                    }
                },0);
            }
        });

        // The left switch is on only for LOC_LEFT. It is locked while the column is hidden, and
        // otherwise follows the contacts-mode rule.
        leftScrollCol.withName("Left side scroll").withChecked(alphabetLoc.equals("LOC_LEFT") ? true : false).withEnabled(alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications).withSwitchEnabled(alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications)
        .withOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
                // Left and right act as a pair: changing one sets the other to the opposite state
                // and stores the side that is now on. For example, turning left off turns right on
                // and stores LOC_RIGHT.
                if(isChecked){
                    rightScrollCol.withChecked(false);
                    PrefrenceUtil.setString(activity, "ALPHABET_LOC", "LOC_LEFT");
                    onAlphabetColumnPositionChange();
                }else{
                    rightScrollCol.withChecked(true);
                    PrefrenceUtil.setString(activity, "ALPHABET_LOC", "LOC_RIGHT");
                    onAlphabetColumnPositionChange();
                }
                updateAndDisableItemSwitching(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result.closeDrawer();
                    }
                },0);
            }
        });

        // Mirrors the left switch: it is on only for LOC_RIGHT and locked while the column is
        // hidden.
        rightScrollCol.withName("Right side scroll").withChecked(alphabetLoc.equals("LOC_RIGHT") ? true : false).withEnabled(alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications).withSwitchEnabled(alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications)
        .withOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
                // Turning right on turns left off and stores LOC_RIGHT; turning it off turns left
                // on and stores LOC_LEFT.
                if(isChecked){
                    leftScrollCol.withChecked(false);
                    PrefrenceUtil.setString(activity, "ALPHABET_LOC", "LOC_RIGHT");
                    onAlphabetColumnPositionChange();

                }else{
                    leftScrollCol.withChecked(true);
                    PrefrenceUtil.setString(activity, "ALPHABET_LOC", "LOC_LEFT");
                    onAlphabetColumnPositionChange();
                }
                updateAndDisableItemSwitching(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result.closeDrawer();
                    }
                },0);
            }
        });

        // The drawer opens on the side opposite to the alphabet column
        final int drawerGravity = !alphabetLoc.equals("LOC_LEFT") ? (
                        alphabetLoc.equals("LOC_RIGHT") || alphabetLoc.equals("LOC_HIDE") ? Gravity.LEFT : Gravity.RIGHT
                )
                : Gravity.RIGHT;
        // With the mapping above, LOC_LEFT gives Gravity.RIGHT, LOC_RIGHT and LOC_HIDE give
        // Gravity.LEFT, and any other value gives Gravity.RIGHT. setDrawerGravity uses the same
        // mapping, so the two must change together.
        if(result == null){
            // Create the Drawer
            result = new DrawerBuilder()
                    .withActivity(activity)
                    .withDrawerGravity(drawerGravity)
                    .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                    .withOnDrawerListener(new Drawer.OnDrawerListener() {
                        @Override
                        public void onDrawerOpened(View drawerView) {

                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                            // Listeners may have changed ALPHABET_LOC while the drawer was open.
                            // Closing therefore enables the side switches again and moves the
                            // drawer to the side opposite the new column.
                            updateAndDisableItemSwitching(true);
                            setDrawerGravity();
                        }

                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {

                        }
                    })
                    .addDrawerItems(
                            appMode, leftScrollCol, rightScrollCol, hideScrollCol,
                            new DividerDrawerItem(),
                            logOut
                    )
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                            Log.e("Drawer", "Drawer Position : "+position);
                            // Log Out is matched by its displayed name, so changing the item's
                            // text also means changing this case label. With a connection it asks
                            // for confirmation; without one it only shows a message.
                            if(drawerItem instanceof SecondaryDrawerItem){
                                String name = (((SecondaryDrawerItem)drawerItem).getName()).toString();
                                switch (name) {
                                    case "Log Out":
                                        if(hasDropboxConnection){
                                            activity.YesNoAlertDialog("Dropbox logout", "Please logout manually from the Dropbox site that follows");
                                        }else{
                                            activity.informUser("SHOW_MSG", "Currently not connected to dropbox");
                                        }
                                        break;
                                }
                            }
                            switch (position) {
                                case 5: {
                                    break;
                                }
                            }
                            // Returning false leaves the click unconsumed, so the library's
                            // default item handling still runs.
                            return false;
                        }
                    })
                    .build();
        }else{
            // When the drawer already exists, only its side, the mode item and the header profile
            // are refreshed here. The scroll switches keep the state their listeners gave them.
            result.setGravity(drawerGravity);
            result.updateItem(appMode);
            headerResult.updateProfile(profile);
            headerResult.getProfiles();
        }
        return result;
    }

    /**
     * Passing false keeps the side switches locked while a change is still on screen, and passing
     * true enables them when the drawer closes. The mode switch is enabled in every case. Log Out
     * is enabled only when both D flags are true.
     */
    private void updateAndDisableItemSwitching(boolean enableSwitching) {
        try{
            // After resetNavigationDrawer the items are null, so the method does nothing until the
            // drawer is rebuilt.
            if(appMode == null) return;
            final boolean allowScrollModifications;
            if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                appMode.withEnabled(true).withSwitchEnabled(true);
                logOut.withEnabled(true);
            }else if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX){
                appMode.withEnabled(true).withSwitchEnabled(true);
                logOut.withEnabled(false);
            }
            String appModeCurrent = PrefrenceUtil.getString(activity, C.OPERATION_MODE, "APP_MODE_CONTACTS");
            // The same contacts-only rule as in getNavigationDrawer: any mode other than
            // APP_MODE_CONTACTS locks the side switches.
            allowScrollModifications = (
                    appModeCurrent.equals("APP_MODE_CONTACTS") ? true :
                    appModeCurrent.equals("APP_MODE_DROPBOX_FOLDERS") ? false :
                    appModeCurrent.equals("APP_MODE_CONTACT_SUB_FOLDERS") ? false : false
            );

            final String alphabetLoc = PrefrenceUtil.getString(activity, "ALPHABET_LOC", "LOC_LEFT");


            //...........................   disable if hide
            leftScrollCol.withEnabled((alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications) ? enableSwitching : false).withSwitchEnabled((alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications) ? enableSwitching : false);
            // A side switch is usable only when the column is not hidden, the mode is contacts and
            // enableSwitching is true. For example, in contacts mode with LOC_LEFT, false locks
            // both switches and true enables both; with LOC_HIDE both stay locked either way.
            rightScrollCol.withEnabled((alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications) ? enableSwitching : false).withSwitchEnabled((alphabetLoc.equals("LOC_HIDE") ? false : allowScrollModifications) ? enableSwitching : false);
            // Changing an item's fields does not redraw it, so each item is passed to updateItem.
            // Any exception, such as a null drawer, is printed and ignored.
            result.updateItem(leftScrollCol);
            result.updateItem(hideScrollCol);
            result.updateItem(rightScrollCol);
            result.updateItem(appMode);
            result.updateItem(logOut);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateProfileImage(File file){
        // A null file leaves the current icon unchanged. The icon belongs to the profile, so the
        // account header is redrawn from it.
        if(file == null) return;
        // The new picture is given to the profile as a file path, and the header below redraws
        // from the profile.
        profile.withIcon(file.getAbsolutePath());
        headerResult.updateProfile(profile);
    }
    /**
     * Moves an existing drawer to the side opposite the stored column position, using the same
     * mapping as getNavigationDrawer. It does nothing when no drawer exists.
     */
    private void setDrawerGravity() {
        if(result == null) return;
        final String alphabetLoc = PrefrenceUtil.getString(activity, "ALPHABET_LOC", "LOC_LEFT");
        final int drawerGravity = !alphabetLoc.equals("LOC_LEFT") ? (
                    alphabetLoc.equals("LOC_RIGHT") || alphabetLoc.equals("LOC_HIDE") ? Gravity.LEFT : Gravity.RIGHT
                    )
                : Gravity.RIGHT;
        result.setGravity(drawerGravity);
    }

    /**
     * Asks the current fragment to rebuild its alphabet column, but only when it was found and is
     * one of the two list fragments; any other fragment is left alone.
     */
    public void onAlphabetColumnPositionChange(){
        FragmentParent fragment = activity.getFragmentFromName(C.CURRENT_FRAGMENT);
        if(fragment != null && (C.CURRENT_FRAGMENT == "FragmentCustomerList" || C.CURRENT_FRAGMENT == "FragmentMobileContacts")){
            fragment.setupAlphabetColumn();
        }
    }

    /**
     * Shows the fragment for the requested mode and starts its data request; nothing happens if
     * that fragment cannot be found. For contacts, the customer list is swapped in only when
     * FragmentDropboxFiles is current, but the download action is issued whenever the fragment is
     * found.
     */
    public void switchMainAppMode(String mode) {
        String appModeCurrent = PrefrenceUtil.getString(activity, C.OPERATION_MODE, "APP_MODE_CONTACTS");
        if(mode.equals("APP_MODE_CONTACTS")){
            FragmentParent fragment = activity.getFragmentFromName("FragmentCustomerList");
            if(fragment != null){
                if(!C.CURRENT_FRAGMENT.equals("FragmentCustomerList") && C.CURRENT_FRAGMENT.equals("FragmentDropboxFiles")){
                    fragment.setFragmentArguments("ActivityAddContacts", "", "ACTION_SHOW_CUSTOMER_CONTACTS_");
                    U.fragmentTransactionWithAnimation(this.activity, "ActivityAddContacts", fragment, "FragmentCustomerList");
                }
                ActionFactory.issueActionContactJacksonDownloadMatrix();
            }
        }else if(mode.equals("APP_MODE_DROPBOX_FOLDERS") || mode.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
            // Both folder modes show the Dropbox files fragment with a refresh action, since both
            // branches do the same thing, and then request the folder contents.
            FragmentParent fragment = activity.getFragmentFromName("FragmentDropboxFiles");
            if(fragment != null){
                if(C.CURRENT_FRAGMENT.equals("FragmentDropboxFiles") && mode.equals("APP_MODE_CONTACT_SUB_FOLDERS")){
                    fragment.setFragmentArguments("ActivityAddContacts", "", "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                    U.fragmentTransactionWithAnimation(this.activity, "ActivityAddContacts", fragment, "FragmentDropboxFiles");
                }else{
                    fragment.setFragmentArguments("ActivityAddContacts", "", "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                    U.fragmentTransactionWithAnimation(this.activity, "ActivityAddContacts", fragment, "FragmentDropboxFiles");
                }
                ActionFactory.issueActionGetFolderContents(null, "ActivityAddContacts", "FragmentDropboxFiles", "", "", "ACTION_BROWSING_DROPBOX_FOLDERS");
            }
        }
    }
    /**
     * false closes the drawer and true opens it, after delay milliseconds on this thread's
     * handler. The drawer must still exist when the Runnable runs.
     */
    public void openCloseDrawer(boolean openClose, int delay){
        if(!openClose){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    result.closeDrawer();
                    final String alphabetLoc = PrefrenceUtil.getString(activity, "ALPHABET_LOC", "LOC_LEFT");
                    if(alphabetLoc.equals("LOC_LEFT")){

                    }else{

                    }
                }
            }, delay);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    result.openDrawer();
                    final String alphabetLoc = PrefrenceUtil.getString(activity, "ALPHABET_LOC", "LOC_LEFT");
                    if(alphabetLoc.equals("LOC_LEFT")){

                    }else{

                    }
                }
            }, delay);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        ObserverUtil.getInstance(activity);
        String key = ObserverUtil.getKey();
        if(result == null || appMode == null) return;
        switch (key){
            case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":
                // For this key, arg must be a String. DROPBOX_ACCESS_ON enables Log Out and
                // DROPBOX_ACCESS_OFF disables it; any other value changes nothing.
                String dropboxAccessStatus = (String)arg;
                if(dropboxAccessStatus.equals("DROPBOX_ACCESS_ON")){
                    hasDropboxConnection = true;
                    result.closeDrawer();
                    appMode.withEnabled(true).withSwitchEnabled(true);
                    result.updateItem(appMode);
                    if(logOut != null){
                        logOut.withEnabled(true);
                        result.updateItem(logOut);
                    }
                }if(dropboxAccessStatus.equals("DROPBOX_ACCESS_OFF")){
                    hasDropboxConnection = false;
                    result.closeDrawer();
                    appMode.withEnabled(true).withSwitchEnabled(true);
                    result.updateItem(appMode);
                    if(logOut != null){
                        logOut.withEnabled(false);
                        result.updateItem(logOut);
                    }
                }
                break;
            case "OBSERVE_ON_INTERNET_CHANGE":
                // For this key, arg must be a Boolean, which is unboxed here. Only a lost
                // connection is handled: it clears the Dropbox flag and disables Log Out, while a
                // restored connection changes nothing.
                boolean hasInternet = (boolean) arg;
                if(!hasInternet){
                    hasDropboxConnection = false;
                    if(result != null){
                        result.closeDrawer();
                        if(appMode != null) {
                            appMode.withEnabled(true).withSwitchEnabled(true);
                            result.updateItem(appMode);
                        }
                        if(logOut != null){
                            logOut.withEnabled(false);
                            result.updateItem(logOut);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Clears all shared drawer state and detaches the slider view, so the next constructor
     * registers observers again and getNavigationDrawer builds a new drawer. An exception while
     * detaching, such as when no drawer exists, is printed and ignored.
     */
    public void resetNavigationDrawer() {
        hasDropboxConnection = false;
        appMode = null;
        rightScrollCol = null;
        leftScrollCol = null;
        hideScrollCol = null;
        headerResult = null;
        logOut = null;
        profile = null;
        try{
            result.getDrawerLayout().removeView(result.getSlider());
        }catch (Exception e){
            e.printStackTrace();
        }
        result = null;
    }
    /**
     * Static work fields for convertToSquare; the latest results stay in them after each call.
     */
    private static Bitmap bitmap, dstBmp;

    /**
     * Decodes the image at about one eighth of each dimension and cuts a centered square whose
     * side is the shorter dimension. For example, 4000x3000 decodes to 500x375, and the crop
     * starts at x = 250 - 187 = 63, y = 0, with size 375x375. A file that cannot be decoded makes
     * decodeFile return null, and getWidth then throws.
     */
    private Bitmap convertToSquare(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        dstBmp = null;
        if (bitmap.getWidth() >= bitmap.getHeight()){
            dstBmp = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth()/2 - bitmap.getHeight()/2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
        }else {
            dstBmp = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight()/2 - bitmap.getWidth()/2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }
        return dstBmp;
    }

    /**
     * Gives the calling thread to the error log call in getNavigationDrawer.
     */
    private Thread currentThread() {
        return Thread.currentThread();
    }
}
