/*
 * Shows the app's contacts in a RecyclerView through AdaptorCustomerList, with search filtering, a
 * favourites/all toggle, a touchable alphabet column for jumping to a letter, and a floating menu
 * that opens other screens. setFragmentArguments loads and sorts a copy of the contacts from
 * DataBase, and initialize, run from onCreateView or again when arguments arrive after the view
 * exists, builds the adaptor, wires the views and picks the screen mode. setScreenModes and the
 * search callbacks re-run the adaptor's filter with the stored query. onResume registers this
 * fragment with ObserverUtil for network, Dropbox-access and download events, and update then
 * shows or hides menu items. onPause resets the menu and removes those observers.
 * onDriverGetFolderContentsDone rebuilds the list from a Dropbox folder listing.
 */
package com.example.sense.ContactManagment.FragCustomersList;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.files.ListFolderResult;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.Actions.Util.ExtractFolderContentsList;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.DriverGetFolderFmd.DriverGetFolderContents;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.CustomLinearLayoutManager;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class FragmentCustomerList extends FragmentParent
        implements SearchView.OnQueryTextListener,
        View.OnTouchListener,
        DriverGetFolderContents.ICallback,
        Observer {

    public static final String HIDE_MENU_ITEMS = "HIDE_MENU_ITEMS";
    public static final int MIN_DISTANCE = 90;
    public static final String FRAGMENT_TYPE = "FragmentCustomerList";
    /**
     * Message that sendMessage answers by closing the floating menu.
     */
    public static final String CLOSE_FAB = "closeFab";


    /**
     * Empty-state label; update reuses it to show the sync message while a download runs.
     */
    public TextView tv_noContent;
    public AdaptorCustomerList adaptor;

    public FloatingActionMenu menu_yellow;
    FloatingActionButton fabAddContact, fabImportContacts, fabSettings;


    /**
     * Index of the contact to expand when returning from FragmentCreateContact, or -1 for none;
     * setFragmentArguments sets it and initialize reads it.
     */
    private int position = 0;
    private String mode = "";
    private String callerClass = "";
    /**
     * The list handed to the adaptor. setFragmentArguments and onDriverGetFolderContentsDone
     * replace it with a new list.
     */
    private ArrayList<Contact> itemsList = new ArrayList<Contact>();
    /**
     * "Fav" or "All" once setScreenModes has run, since any other value is turned into "All"
     * there.
     */
    public String screenMode = "";
    private RecyclerView customerListView;
    private MenuItem favText;
    private MenuItem refreshData;
    private MenuItem cancelProgress;
    private MenuItem dialerMenu;
    /**
     * Nothing in this class changes it, so isActionDetectionAllowed reports true.
     */
    private boolean detectActions = true;
    /**
     * Overlay that shows the letter under the finger while the alphabet column is touched.
     */
    private TextView showLetter;
    private LinearLayout mainFragmentContainer;
    /**
     * Letter views of the visible alphabet column, which getComponentName hit-tests. For
     * "LOC_HIDE" it is not reloaded and keeps its previous contents, which are empty on the first
     * setup.
     */
    private ArrayList<TextView> alphabetTextViewsList = new ArrayList<>();
    private LinearLayout alphabetColumnRight;
    private LinearLayout alphabetColumnLeft;
    /**
     * Last search text. setScreenModes and initialize re-apply it, so a mode switch or rebuild
     * keeps the current filter.
     */
    public String queryText = "";
    /**
     * Set once a non-blank query has been filtered, so that clearing the box filters with empty
     * text one time only.
     */
    private boolean queryHadText = false;
    private MenuItem searchItem;

    /**
     * x1 holds the position last passed to setOnTouchX.
     */
    public float x1, x2;
    private float oldXvalue;
    private float oldYvalue;
    private int lastAction;
    private AnimatorSet animatorSet;
    private View view;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        setSyncOff();

        searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchItem.setVisible(true).setEnabled(true);

        favText = menu.findItem(R.id.favedContactsMenu);
        favText.setVisible(true).setEnabled(true);
        dialerMenu = menu.findItem(R.id.dialerMenu);
        dialerMenu.setVisible(true).setEnabled(true);
        refreshData = menu.findItem(R.id.refreshData);
        cancelProgress = menu.findItem(R.id.cancelProgress);
        cancelProgress.setEnabled(false).setVisible(false);


        // When offline or not logged on to Dropbox, refreshing is impossible, so both the refresh
        // item and the floating menu are hidden and the floating menu is closed first.
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
            if ( D.LOGGED_ON_DROPBOX) {
                refreshData.setEnabled(true).setVisible(true);
                menu_yellow.close(true);
                menu_yellow.showMenu(true);
            }
        } else {
            refreshData.setEnabled(false).setVisible(false);
            menu_yellow.close(true);
            menu_yellow.hideMenu(true);

        }

        // The flags are checked again at click time, because the network or login state may have
        // changed since the menu was prepared. Returning false leaves the click unconsumed, so
        // other menu handlers still receive it.
        refreshData.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                    ActionFactory.issueActionContactJacksonDownloadMatrix();
                }
                return false;
            }
        });

        // Cancelling the download calls updateFragmentCollection, which re-applies the screen mode
        // and posts the download-end notification, and update then restores the normal menu items.
        cancelProgress.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActionFactory.actionContactJacksonDownloadMatrix.cancelAction();

                updateFragmentCollection();

                return false;
            }
        });


        // The star toggles on the stored preference: a stored false switches to "Fav" and true
        // switches to "All". setScreenModes then writes the new value back, so each tap flips it.
        favText.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean val = PrefrenceUtil.getBoolean(getActivity(),
                        "FAV_SWITCH_STATE", false);

                if (val == false) {
                    setScreenModes("Fav");
                } else {
                    setScreenModes("All");
                }

                return false;
            }
        });

        // Opens the dialer with an empty "tel:" number. Failures such as a missing dialer app are
        // only printed, so the menu keeps working.
        dialerMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                try {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:"));
                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("   ");
        ((ActivityAddContacts) getActivity()).getToolbar().setLogo(R.drawable.ic_contact_list_logo_34dp);

        // The logo view has no id of its own. The code gives it the content description "dropbox"
        // and then finds it by that description to attach a click listener. When nothing is found,
        // no listener is set.
        ArrayList<View> toolBarChildren = new ArrayList<>();
        ((ActivityAddContacts) getActivity()).getToolbar().setLogoDescription("dropbox");
        ((ActivityAddContacts) getActivity()).getToolbar().findViewsWithText(toolBarChildren, "dropbox", TextView.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (toolBarChildren.size() != 0 && toolBarChildren.get(0) != null) {
            toolBarChildren.get(0).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // Tapping the logo toggles between contacts and sub-folder mode
                            if (ActivityAddContacts.getNavigationDrawer() != null && getActivity() != null) {

                                // Reads the mode from preferences under the key held in
                                // C.OPERATION_MODE, defaulting to "APP_MODE_CONTACTS", and asks
                                // the drawer for the other mode.
                                String operationMode = PrefrenceUtil.getString(getActivity(), C.OPERATION_MODE, "APP_MODE_CONTACTS");
                                ActivityAddContacts.
                                        getNavigationDrawer().
                                        switchMainAppMode((operationMode.equals("APP_MODE_CONTACTS")) ?
                                                "APP_MODE_CONTACT_SUB_FOLDERS" :
                                                "APP_MODE_CONTACTS");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sets the same star toggle listener that onPrepareOptionsMenu sets, replacing any earlier
     * one. Returns at once when the menu has not been prepared yet and favText is still null.
     */
    private void setModeAndTitle() {

        if (favText == null) return;

        favText.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                                               @Override
                                               public boolean onMenuItemClick(MenuItem item) {


                                                   boolean val = PrefrenceUtil.getBoolean(getActivity(),
                                                           "FAV_SWITCH_STATE", false);

                                                   if (val == false) setScreenModes("Fav");
                                                   else if (val == true) setScreenModes("All");


                                                   return false;
                                               }
                                           }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_customerlist, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                U.setSoftKeyBoard(getActivity(), false);
                menu_yellow.close(true);
            }
        });

        initialize();

        return view;
    }

    /**
     * Can run more than once, from onCreateView and again from setFragmentArguments, and each run
     * builds a new adaptor over the current itemsList. customerListView must be found before
     * setupAlphabetColumn, because that method changes its layout margins.
     */
    private void initialize() {

        view.setOnTouchListener(this);
        alphabetColumnLeft = (LinearLayout) view.findViewById(R.id.AlphabetColumnLeft);
        alphabetColumnRight = (LinearLayout) view.findViewById(R.id.AlphabetColumnRight);
        customerListView = (RecyclerView) view.findViewById(R.id.customerListView);
        showLetter = (TextView) view.findViewById(R.id.showLetter);
        showLetter.setText("");

        setupAlphabetColumn();

        // Set the adapter
        // This is the same RecyclerView as customerListView; both fields refer to it.
        recyclerView = (RecyclerView) view.findViewById(R.id.customerListView);

        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(false);

        {

            // Every row starts collapsed, so rows expanded under an earlier adaptor do not show as
            // expanded in the new one.
            for (int i = 0; i < itemsList.size(); i++) {
                itemsList.get(i).childVisibility = View.GONE;
            }

            adaptor = new AdaptorCustomerList(this, itemsList, getActivity());
            recyclerView.setAdapter(adaptor);
            // Only a return from FragmentCreateContact expands a row. The bounds check stops a
            // stale index from passing the end of the list, and -1 means there is no row to
            // expand.
            if (callerClass.equals("FragmentCreateContact") && (position != -1) && position < itemsList.size()) {
                adaptor.onItemExpandClick(position);
            }

            // Re-applies the stored query so the new adaptor shows the same filtered rows as
            // before the rebuild.
            onQueryTextSubmit(queryText);

        }

        tv_noContent = (TextView) view.findViewById(R.id.tv_noContent);


        menu_yellow = (FloatingActionMenu) view.findViewById(R.id.menu_yellow_customerlist);
        fabAddContact = (FloatingActionButton) view.findViewById(R.id.fabAddContact);
        fabImportContacts = (FloatingActionButton) view.findViewById(R.id.fabImportContacts);
        fabSettings = (FloatingActionButton) view.findViewById(R.id.fabSettings);


        fabAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the activity has no fragment under that name, nothing is opened, but the
                // floating menu still closes.
                FragmentParent fragment = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentCreateContact");

                if (fragment != null) {
                    fragment.setFragmentArguments(FRAGMENT_TYPE, new ArrayList<Contact>(), "", "ACTION_CREATE_CONTACT_");
                    U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragment, "FragmentCreateContact");

                }
                menu_yellow.close(true);

            }
        });

        fabImportContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentParent fragment = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentMobileContacts");

                if (fragment != null) {
                    fragment.setFragmentArguments(FRAGMENT_TYPE, new ArrayList<Contact>(), "", "ACTION_SHOW_MOBILE_CONTACTS");
                    U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragment, "FragmentMobileContacts");

                }
                menu_yellow.close(true);

            }
        });

        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IPipeActivity) getActivity()).setScreen(FRAGMENT_TYPE, "FragmentPreferenceSettings", null, "", "ACTION_SHOW_SETTINGS_");
                menu_yellow.close(true);

            }
        });

        setHasOptionsMenu(true);

        U.animateAlpha(view, 0, 1, 300, 0);

        // The field is assigned first and then used as the preference key on the next line,
        // storing contacts mode under that key, which the logo click handler reads.
        C.OPERATION_MODE = "APP_MODE_CONTACTS";
        PrefrenceUtil.setString(getActivity(), C.OPERATION_MODE, "APP_MODE_CONTACTS");

        U.setSoftKeyBoard(getActivity(), false);
        setModeAndTitle();


        // The initial mode comes from the stored star state: false gives "All" and true gives
        // "Fav". On the first run favText is usually still null, so setScreenModes only records
        // screenMode until the menu is prepared.
        boolean val = PrefrenceUtil.getBoolean(getActivity(),
                "FAV_SWITCH_STATE", false);

        if (val == false) setScreenModes("All");
        else if (val == true) setScreenModes("Fav");


    }

    @Override
    public void setOnTouchX(float x1) {
        super.setOnTouchX(x1);
        this.x1 = x1;

    }

    @Override
    public void checkForSwipeAction(float x2) {

    }

    @Override
    public boolean isActionDetectionAllowed() {
        super.isActionDetectionAllowed();

        return detectActions;

    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView recyclerView;

    @Override
    public String getScreenMode() {
        return screenMode;
    }

    @Override
    public void setScreenModes(String mode) {

        this.screenMode = mode;

        U.logInfo(currentThread(), "Screen Mode: " + screenMode);

        if (getActivity() == null) return;

        if (favText == null) return;

        switch (mode) {
            case "Fav":

                this.screenMode = mode;

                favText.setIcon(getResources().getDrawable(R.drawable.ic_star_white_filled_24dp));
                PrefrenceUtil.setBoolean(getActivity(), "FAV_SWITCH_STATE", true);
                onQueryTextSubmit(queryText);
                favText.setVisible(true).setEnabled(true);

                break;

            case "All":
                this.screenMode = mode;
                favText.setIcon(getResources().getDrawable(R.drawable.ic_star_white_boarder_25dp));
                PrefrenceUtil.setBoolean(getActivity(), "FAV_SWITCH_STATE", false);
                onQueryTextSubmit(queryText);
                favText.setVisible(true).setEnabled(true);

                break;

            default:
                this.screenMode = "All";
                favText.setIcon(getResources().getDrawable(R.drawable.ic_star_white_boarder_25dp));
                PrefrenceUtil.setBoolean(getActivity(), "FAV_SWITCH_STATE", false);
                onQueryTextSubmit(queryText);
                getActivity().setTitle("All Contacts");


        }

    }

    @Override
    public boolean onQueryTextSubmit(final String query) {

        queryText = query;

        if (adaptor != null) {
            adaptor.getFilter().filter(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        queryText = newText;

        if (adaptor != null) {

            if (!newText.trim().isEmpty()) {
                queryHadText = true;
                adaptor.getFilter().filter(newText);
            }

            if (newText.trim().isEmpty() && (queryHadText)) {
                adaptor.getFilter().filter(newText);
                queryHadText = false;
            }

        }

        return false;
    }

    @Override
    public IPipeActivity getFragmentsActivity() {
        return (IPipeActivity) getActivity();
    }

    public void displayToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scrolls to the first contact whose name starts with key, ignoring case. Names that are blank
     * after trimming are skipped, because substring(0, 1) needs at least one character. For
     * example, key "B" over [Anna, bob, Ben] scrolls to index 1. Indexes come from the adapter's
     * list, the rows as shown, so they hold while a search or the favourites filter is on.
     */
    @Override
    public void snapSectionHeaderToTop(String key) {

        ArrayList<Contact> rows = adaptor.itemsList;

        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).name.trim().isEmpty()) continue;
            rows.get(i).name.substring(0, 1).toUpperCase();

            if (rows.get(i).name.substring(0, 1).toUpperCase().equals(key)) {

                recyclerView.smoothScrollToPosition(i);


                return;

            }
        }
    }

    @Override
    public void setupAlphabetColumn() {

        if (getActivity() == null) return;

        switch (PrefrenceUtil.getString(getActivity(), "ALPHABET_LOC", "LOC_LEFT")) {
            case "LOC_RIGHT":
                alphabetColumnLeft.setVisibility(View.GONE);
                alphabetColumnRight.setVisibility(View.VISIBLE);
                setRecyclerMarginsOnAlphabetColumn(2, 44);
                getandLoadTextViewChildren(this.alphabetColumnRight);

                break;

            case "LOC_LEFT":
                alphabetColumnLeft.setVisibility(View.VISIBLE);
                alphabetColumnRight.setVisibility(View.GONE);
                setRecyclerMarginsOnAlphabetColumn(2, 2);
                getandLoadTextViewChildren(this.alphabetColumnLeft);

                break;

            case "LOC_HIDE":

                alphabetColumnLeft.setVisibility(View.GONE);
                alphabetColumnRight.setVisibility(View.GONE);
                setRecyclerMarginsOnAlphabetColumn(2, 2);
                break;

            default:
                alphabetColumnLeft.setVisibility(View.VISIBLE);
                alphabetColumnRight.setVisibility(View.GONE);
                setRecyclerMarginsOnAlphabetColumn(2, 2);
                getandLoadTextViewChildren(this.alphabetColumnLeft);
                break;
        }
    }

    private void setRecyclerMarginsOnAlphabetColumn(int leftMargin, int rightMargin) {
        // Only the left and right margins change; the top and bottom margins are kept. The cast
        // expects the list's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customerListView.getLayoutParams();
        params.setMargins(leftMargin, params.topMargin, rightMargin, params.bottomMargin);
        customerListView.setLayoutParams(params);

    }

    /**
     * Expects the column to contain a LinearLayout holding a CardView, whose first child is a
     * LinearLayout made only of letter TextViews. Any other child type there throws a
     * ClassCastException. The list is rebuilt on each call, so letters from the other column are
     * dropped.
     */
    private void getandLoadTextViewChildren(LinearLayout linearLayoutView) {
        alphabetTextViewsList = new ArrayList<TextView>();

        LinearLayout containerLinearlayout = (LinearLayout) linearLayoutView.getChildAt(0);
        CardView cardView = (CardView) containerLinearlayout.getChildAt(0);
        LinearLayout layoutInCardView = (LinearLayout) cardView.getChildAt(0);

        for (int i = 0; i < layoutInCardView.getChildCount(); i++) {

            TextView textView = (TextView) layoutInCardView.getChildAt(i);

            alphabetTextViewsList.add(textView);

        }

    }


    /**
     * A blank letter hides the overlay at once. A non-blank letter with GONE is hidden 100 ms
     * later through a Handler on the calling thread, so the letter stays briefly visible after the
     * finger lifts.
     */
    private void setLetterVisibility(String letter, int visibility) {

        if (letter.trim().isEmpty()) {
            showLetter.setVisibility(View.GONE);
        } else if (!letter.trim().isEmpty() && visibility == View.VISIBLE) {
            showLetter.setVisibility(View.VISIBLE);
        } else if (!letter.trim().isEmpty() && visibility == View.GONE) {
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLetter.setVisibility(View.GONE);
                }
            }, 100);
        }

    }

    /**
     * Compares raw screen coordinates with each letter's on-screen box and returns the text of the
     * first hit, or "" when the touch is on no letter.
     */
    private String getComponentName(MotionEvent event) {
        String letter = "";
        for (TextView textView : this.alphabetTextViewsList) {
            if (isPointInsideView(event.getRawX(), event.getRawY(), textView)) {
                letter = textView.getText().toString();
                break;
            }
        }

        return letter;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        String letter = getComponentName(event);

        showLetter.setText(letter);

        U.setSoftKeyBoard(getActivity(), false);
        menu_yellow.close(true);

        if (!letter.equals("")) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:

                    getVisibleFragment(C.CURRENT_FRAGMENT).snapSectionHeaderToTop(letter);
                    setLetterVisibility(letter, View.VISIBLE);

                    return true;
                case MotionEvent.ACTION_UP:

                    setLetterVisibility(letter, View.GONE);

                    return true;
                case MotionEvent.ACTION_MOVE:

                    getVisibleFragment(C.CURRENT_FRAGMENT).snapSectionHeaderToTop(letter);
                    setLetterVisibility(letter, View.VISIBLE);

                    return true;
                case MotionEvent.ACTION_CANCEL:

                    setLetterVisibility(letter, View.GONE);

                    return true;
                case MotionEvent.ACTION_OUTSIDE:

                    setLetterVisibility(letter, View.GONE);

                    return true;
                default:
                    return false;
            }
        }

        setLetterVisibility(letter, View.GONE);
        return false;

    }

    /**
     * Looks up the fragment tagged with C.CURRENT_FRAGMENT. An empty tag skips the lookup, and any
     * exception during the lookup counts as no fragment.
     */
    private FragmentParent getVisibleFragment(String tag) {
        Fragment fragment = null;

        if (!tag.isEmpty()) {
            try {
                fragment = getFragmentManager().findFragmentByTag(tag);
            } catch (Exception e) {
                fragment = null;
            }
        }

        // With no fragment under the tag, or one that is not a FragmentParent, the letter goes to
        // this list, whose column was touched.
        if (!(fragment instanceof FragmentParent)) {
            fragment = this;
            U.logError(Thread.currentThread(), "Couldn't find the visible fragment");
        }

        return (FragmentParent) fragment;

    }

    /**
     * The bounds are exclusive. For a view at (10, 100) that is 40 wide and 30 high, (30, 115) is
     * inside, while x = 10 or y = 130 is outside.
     */
    public boolean isPointInsideView(float x, float y, View view) {

        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        return (x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view.getHeight())) == true;
    }

    @Override
    public void sendMessage(String message) {
        super.sendMessage(message);
        switch (message) {
            case CLOSE_FAB:
                if (menu_yellow != null) menu_yellow.close(true);
                break;

            default:
                break;
        }
    }


    @Override
    public void onDriverGetFolderContentsDone(String recordUUID, String path, ListFolderResult listFolderResult) {

        if (listFolderResult == null) {
            U.informUser("SHOW_SNACKBAR", "Couldn't update Contact list from Dropbox");
            return;
        }
        LinkedList<DropboxMetaData> mDropboxMetaDataList = new ExtractFolderContentsList(listFolderResult).extractInfo();
        if (mDropboxMetaDataList == null) {
            U.informUser("SHOW_SNACKBAR", "Couldn't update Contact list from Dropbox");
            return;
        }
        if (itemsList.isEmpty())
            itemsList = DataBase.getInstance().getClonedApplicationContacts();

        ArrayList<Contact> mClonedLocalCollection = new ArrayList<>();
        ArrayList<Integer> indexOfFilesExistingFolders = new ArrayList<>();
        // Builds a new list in Dropbox order. Each entry's name goes through
        // generateContactAppName and is matched to the first local contact with an equal name: a
        // match adds a copy, and no match adds a new Contact that carries only the name. For
        // example, local [Anna, Ben] and entries naming Ben and Cara give [copy of Ben, new Cara],
        // and Anna is left out.
        for (int o = 0; o < mDropboxMetaDataList.size(); o++) {

            //++++++++++++++++++Get Matching Index between Dropbox and local Collection+++++
            int mMatchedIndex = -1;
            for (int k = 0; k < itemsList.size(); k++) {
                if (itemsList.get(k).name.equals(ContactPathNames.generateContactAppName(mDropboxMetaDataList.get(o).getName()))) {
                    mMatchedIndex = k;
                    break;
                }
            }//+++++++++++++++++End of Get Matching Index++++++++++++++++++++++++++++++++++++

            //++++++++++++++++++++++++++++++Start Final Combination+++++++++++++++++++++++++++
            // Add and update contacts based on mMatchedIndex
            if (mMatchedIndex >= 0) {
                indexOfFilesExistingFolders.add(mMatchedIndex);

                Contact localContact = new Contact(itemsList.get(mMatchedIndex));
                mClonedLocalCollection.add(new Contact(localContact));

            } else {
                Contact mContact = new Contact(); // Add Item from Dropbox
                mContact.name = ContactPathNames.generateContactAppName(mDropboxMetaDataList.get(o).getName());
                mClonedLocalCollection.add(mContact);
            }//+++++++++++++++++++++++++++++++End of Final Combination+++++++++++++++++++++
        }

        // The merged list becomes the DataBase customer collection and the fragment's list.
        DataBase.getInstance().setCustomerListCollection(mClonedLocalCollection);
        itemsList = new ArrayList<>();
        itemsList = mClonedLocalCollection;

        // Re-applying the current mode re-runs the filter so the merged data is shown. Without an
        // adaptor the merge is only logged.
        if (adaptor != null) {
            if (PrefrenceUtil.getBoolean(getActivity(), "FAV_SWITCH_STATE", false)) {
                setScreenModes("Fav");
            } else {
                setScreenModes("All");
            }
        } else V.logError(currentThread(), "ERROR_adaptor is null");

    }

    @Override
    public void updateFragmentCollection() {

        super.updateFragmentCollection();

        if (PrefrenceUtil.getBoolean(getActivity(), "FAV_SWITCH_STATE", false)) {
            setScreenModes("Fav");
        } else {
            setScreenModes("All");
        }

        ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", true);
    }


    @Override
    public void setFragmentArguments(String callerClass, String uuid, String mode) {
        this.itemsList = new ArrayList<Contact>();
        itemsList = DataBase.getInstance().getClonedApplicationContacts();
        Collections.sort(this.itemsList);

        int pos;
        if (!uuid.trim().isEmpty() && itemsList != null && !itemsList.isEmpty()) {
            pos = DataBase.getInstance().getItemPositionFromUuid(uuid);
        } else pos = -1;

        position = (pos < 0) ? -1 : pos;
        this.mode = mode;
        this.callerClass = callerClass;

        if (this.view != null) initialize();

    }

    /**
     * Observers are registered on resume. onPause removes them through majorReset.
     */
    @Override
    public void onResume() {
        super.onResume();
        whenFragmentAttached();

    }

    @Override
    public void onPause() {
        super.onPause();

        majorReset();
    }

    /**
     * The right-hand sync label is hidden without a null check, unlike the left one elsewhere. The
     * dialer and star stay available while refresh and the floating menu are turned off.
     */
    private void majorReset() {

        TextView syncText = ((IPipeActivity) getActivity()).getSyncTextViewRightIcon();
        if (refreshData != null)
            refreshData.setEnabled(false).setVisible(false);
        if (dialerMenu != null)
            dialerMenu.setEnabled(true).setVisible(true);

        if (menu_yellow != null) {
            menu_yellow.close(true);
            menu_yellow.hideMenu(true);
        }

        if (favText != null) favText.setVisible(true).setEnabled(true);

        syncText.setVisibility(View.GONE);

        whenFragmentDetaches();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Registers this fragment for four keys on the ObserverUtil instance for the current activity.
     * whenFragmentDetaches removes the same four.
     */
    private void whenFragmentAttached() {

        if (menu_yellow != null) {
            menu_yellow.close(true);
        }

        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns early when C.CURRENT_FRAGMENT is the literal "FragmentCustomerList" by ==
     * comparison, that is, the same String object. Otherwise it posts the download-end
     * notification, removes the four observers and cancels any running contact download.
     */
    private void whenFragmentDetaches() {
        if (C.CURRENT_FRAGMENT == "FragmentCustomerList") return;
        ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", true);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START", this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END", this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
        ActionFactory.cancelActionContactJacksonDownloadMatrix();
    }

    @Override
    public void update(Observable observable, Object data) {

        switch (ObserverUtil.getInstance(getActivity()).getKey()) {
            case "OBSERVE_ON_INTERNET_CHANGE":

                // Only losing the connection acts. Expanded rows are redrawn with
                // notifyItemChanged, refresh, the left sync label and the floating menu are
                // hidden, and the dialer and star stay usable. Regaining the connection does
                // nothing here.
                if (((boolean) data) == false) {

                    for (int j = 0; j < adaptor.itemsList.size(); j++) {
                        if (adaptor.itemsList.get(j).childVisibility == View.VISIBLE) {
                            adaptor.notifyItemChanged(j);

                        }
                    }
                    if (refreshData != null)
                        refreshData.setEnabled(false).setVisible(false);

                    if (getActivity() != null) {
                        TextView syncText = ((IPipeActivity) getActivity()).getSyncTextViewLeftIcon();
                        if (syncText != null) syncText.setVisibility(View.GONE);
                    }

                    if (dialerMenu != null)
                        dialerMenu.setEnabled(true).setVisible(true);
                    if (menu_yellow != null) {
                        menu_yellow.close(true);
                        menu_yellow.hideMenu(true);
                    }
                    if (favText != null) favText.setVisible(true).setEnabled(true);
                }
                break;

            // During a download, the empty-state label shows the sync text. Refresh, search,
            // dialer, star and the floating menu are hidden, and only cancel is shown.
            // "PROGRESS_ON" is stored only when the left sync label exists.
            case "OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_START":
                if (tv_noContent != null) {
                    tv_noContent.setText("Syncing with dropbox");
                    tv_noContent.setVisibility(View.VISIBLE);

                }
                if (menu_yellow != null) menu_yellow.close(true);
                if (menu_yellow != null) menu_yellow.hideMenu(true);
                if (refreshData != null) refreshData.setEnabled(false).setVisible(false);
                if (searchItem != null) searchItem.setEnabled(false).setVisible(false);
                if (cancelProgress != null)
                    cancelProgress.setEnabled(true).setVisible(true);
                if (dialerMenu != null)
                    dialerMenu.setEnabled(false).setVisible(false);

                if (favText != null) favText.setVisible(false).setEnabled(false);

                if (getActivity() != null) {
                    TextView syncText = ((IPipeActivity) getActivity()).getSyncTextViewLeftIcon();
                    if (syncText != null) {
                        syncText.setText("Syncing..");
                        syncText.setVisibility(View.VISIBLE);
                        PrefrenceUtil.setString(getActivity(), "PROGRESS_DOWNLOAD_CUSTOMER_LIST", "PROGRESS_ON");
                    }
                }


                break;

            // After a download ends, the floating menu, dialer and star return and cancel is
            // hidden. Refresh and search come back only when online and logged on to Dropbox.
            case "OBSERVE_ON_DOWNLOAD_CONTACTS_MATRIX_END":

                if (menu_yellow != null) {
                    menu_yellow.close(true);
                    menu_yellow.showMenu(true);
                }

                setSyncOff();
                if (cancelProgress != null)
                    cancelProgress.setEnabled(false).setVisible(false);
                if (dialerMenu != null)
                    dialerMenu.setEnabled(true).setVisible(true);
                if (refreshData != null)
                    if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                        refreshData.setEnabled(true).setVisible(true);
                        searchItem.setEnabled(true).setVisible(true);

                    } else if (!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) {
                        refreshData.setEnabled(false).setVisible(false);
                    }

                if (favText != null) favText.setVisible(true).setEnabled(true);


                break;

            case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":

                // Only "DROPBOX_ACCESS_ON" and "DROPBOX_ACCESS_OFF" act. Both redraw expanded
                // rows; ON shows the floating menu and refresh, while OFF hides them and the left
                // sync label.
                String status = (String) data;
                if (status.equals("DROPBOX_ACCESS_ON")) {
                    for (int j = 0; j < adaptor.itemsList.size(); j++) {
                        if (adaptor.itemsList.get(j).childVisibility == View.VISIBLE) {
                            adaptor.notifyItemChanged(j);

                        }
                    }
                    if (menu_yellow != null) {
                        menu_yellow.close(true);
                        menu_yellow.showMenu(true);
                    }
                    if (refreshData != null)
                        refreshData.setEnabled(true).setVisible(true);

                }

                if (status.equals("DROPBOX_ACCESS_OFF")) {
                    for (int j = 0; j < adaptor.itemsList.size(); j++) {
                        if (adaptor.itemsList.get(j).childVisibility == View.VISIBLE) {
                            adaptor.notifyItemChanged(j);
                        }
                    }
                    if (menu_yellow != null) {
                        menu_yellow.close(true);
                        menu_yellow.hideMenu(true);
                    }

                    if (getActivity() != null) {
                        TextView syncText = ((IPipeActivity) getActivity()).getSyncTextViewLeftIcon();
                        if (syncText != null) {
                            syncText.setVisibility(View.GONE);
                        }
                    }

                    if (refreshData != null)
                        refreshData.setEnabled(false).setVisible(false);
                }
                break;


        }


    }

    /**
     * Hides the left sync label and does nothing when there is no activity or no label.
     */
    private void setSyncOff() {
        if (getActivity() != null) {
            TextView syncText = ((IPipeActivity) getActivity()).getSyncTextViewLeftIcon();
            if (syncText != null) syncText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInternetStatusChange() {

    }


    public interface OnListFragmentInteractionListener {

    }

    @Override
    public void onBackPress() {

        YesNoAlertDialog("Exit App?", "");
    }

    /**
     * Yes finishes the hosting activity, and cancel only dismisses the dialog.
     */
    public void YesNoAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();

                dialog.dismiss();

            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private Thread currentThread() {
        return Thread.currentThread();
    }


}
