/*
 * Lists the phone's contacts so the user can search them, jump to a letter with an alphabet
 * column, select some and copy them into the app's own contact collection. setFragmentArguments
 * sorts and copies a list, records the caller and a row position, then re-runs initialize on the
 * kept root view. initialize wires the views and builds the adapter on itemsList; when the caller
 * is "FragmentCustomerList" it reads device contacts through the Contacts library and records each
 * new uuid's device contact id in a static map. The import menu item splits the selection into new
 * and already-known names, copies photos into the app photo folder using that map, saves the new
 * contacts to DataBase and switches to "FragmentCustomerList". Observers are added in onResume and
 * removed in onPause, on API 21 and up only.
 */
package com.example.sense.ContactManagment.FragMobileContacts;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.Github_ImportContacts.Contacts;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.CustomLinearLayoutManager;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as its own search-query listener, its own touch listener for the alphabet column and an
 * observer of ObserverUtil keys; itemsList is the state that the search, the letter jumps and the
 * import all read.
 */
public class FragmentMobileContacts extends FragmentParent implements SearchView.OnQueryTextListener, View.OnTouchListener, Observer {
    /**
     * Row to expand and scroll to when the caller is "FragmentCreateContact"; setFragmentArguments
     * clamps any negative lookup result to 0 and reset() sets it to 0.
     */
    private int position = 0;
    private String mode = "";
    /**
     * initialize compares it with "FragmentCreateContact" and "FragmentCustomerList"; reset()
     * empties it, so a later initialize runs neither branch.
     */
    private String callerClass = ""; // class that initiate the creat or edit contact, this is then passed onto the action Factory/class that executes this.
    /**
     * Swapped for a new list by setFragmentArguments, extractContactsfromGitHubLib, setItemsList
     * and reset rather than edited in place, so the adapter only sees a new list through
     * updateItemList or a fresh initialize.
     */
    private ArrayList<Contact> itemsList = new ArrayList<>();
    FloatingActionButton fabAddContact;
    FloatingActionButton fabImportContacts;
    FloatingActionButton fabSettings;
    public TextView tv_noContent;
    public String screenMode = "";
    private OnListFragmentInteractionListener mListener;
    /**
     * Maps the uuid of each Contact built from a device contact to that device contact's id;
     * retrievePhotoFromContactUri needs it to find the photo. Being static, entries outlive this
     * fragment instance and are only ever added here.
     */
    private static HashMap<String, String> imageIdContactUuidMap = new HashMap<>();

    public static final String FRAGMENT_TYPE = "FragmentMobileContacts";
    public static final String HIDE_MENU_ITEMS = "HIDE_MENU_ITEMS";
    public FloatingActionMenu menu_yellow;
    public static final String ALPHABET_LOC = "ALPHABET_LOC";
    private LinearLayout alphabetColumnLeft;
    private LinearLayout alphabetColumnRight;
    private RecyclerView customerListView;
    private TextView showLetter;
    private MenuItem searchItem;
    public RecyclerView recyclerView;
    public AdaptorMobileContacts adaptor;
    private MenuItem addSelectedContacts;

    /**
     * Rebuilt from whichever column is visible; with "LOC_HIDE" it keeps whatever it held before.
     */
    private ArrayList<TextView> alphabetTextViewsList = new ArrayList<>();

    private IPipeActivity iPipeActivity = null;
    private ProgressDialog progressBar = null;
    private View view = null;

    public String queryText = "";
    /**
     * Set after a non-blank query has been filtered, so clearing the box filters once more with
     * the blank text and later blank changes are skipped.
     */
    private boolean queryHadText = false;


    private SharedPreferences.OnSharedPreferenceChangeListener preferencesChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Rebuilds the alphabet column only while C.CURRENT_FRAGMENT holds
            // "FragmentCustomerList".
            if (C.CURRENT_FRAGMENT != "FragmentCustomerList") {
                return;
            }
            setupAlphabetColumn();
        }
    };

    public interface OnListFragmentInteractionListener {
    }

    public void setItemsList(ArrayList<Contact> contactList) {
        // Replaces the reference only; the adapter keeps the list it already has until it is
        // updated.
        itemsList = contactList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu must contain both R.id.search and R.id.importContacts, or the calls on the
        // found items throw a NullPointerException. Query typing and submitting are routed to this
        // fragment, and the import item to onAddSelectedContacts.
        searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(true).setEnabled(true);

        addSelectedContacts = menu.findItem(R.id.importContacts);
        addSelectedContacts.setOnMenuItemClickListener(onAddSelectedContacts);
        addSelectedContacts.setVisible(true).setEnabled(true);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field so setFragmentArguments can run initialize again on it;
        // tapping the background hides the soft keyboard.
        view = inflater.inflate(R.layout.frag_customerlist, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.setSoftKeyBoard(getActivity(), false);
            }
        });
        initialize(view);
        return view;
    }

    /**
     * May run more than once (from onCreateView and from each setFragmentArguments once a view
     * exists); each run builds a new adapter over the current itemsList.
     */
    private void initialize(View rootView) {
        //I manually intercept touches from the alphabet column
        rootView.setOnTouchListener(this);
        menu_yellow = rootView.findViewById(R.id.menu_yellow_customerlist);
        menu_yellow.hideMenu(true);
        alphabetColumnLeft = rootView.findViewById(R.id.AlphabetColumnLeft);
        alphabetColumnRight = rootView.findViewById(R.id.AlphabetColumnRight);
        customerListView = rootView.findViewById(R.id.customerListView);
        showLetter = rootView.findViewById(R.id.showLetter);
        showLetter.setText("");

        // Runs before recyclerView is assigned, but it adjusts customerListView, which is looked
        // up by the same R.id.customerListView.
        setupAlphabetColumn();
        getActivity().setTitle("Mobile Contacts");
        recyclerView = rootView.findViewById(R.id.customerListView);

        RecyclerView.LayoutManager mLayoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);
        adaptor = new AdaptorMobileContacts(this, itemsList, getActivity());
        recyclerView.setAdapter(adaptor);

        // Expands and scrolls to the row picked in setFragmentArguments; for example a uuid found
        // at sorted index 5 makes row 5's childVisibility VISIBLE and scrolls the list to 5.
        if (callerClass.equals("FragmentCreateContact")) {
            if (position != -1) {
                itemsList.get(position).childVisibility = View.VISIBLE;
                recyclerView.smoothScrollToPosition(position);
            }
        }

        tv_noContent = rootView.findViewById(R.id.tv_noContent);
        iPipeActivity = (IPipeActivity) getActivity();
        setHasOptionsMenu(true);
        // onTouch finds the scroll target by this tag, and update shows the no-internet alert only
        // while this value is set.
        C.CURRENT_FRAGMENT = FragmentMobileContacts.FRAGMENT_TYPE;
        U.setSoftKeyBoard(getActivity(), false);

        // Opening from "FragmentCustomerList" replaces the copied list with the device contacts
        // read now.
        if (callerClass.equals("FragmentCustomerList")) {
            if (getActivity() == null) {
                V.logError(t(), "getActivity() is null");
                return;
            }
            extractContactsfromGitHubLib();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves SearchView's default submit handling in place.
        queryText = query;
        if (adaptor != null) {
            adaptor.getFilter().filter(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        queryText = query;
        if (adaptor != null) {

            // Typing "a" filters and sets the flag; deleting back to "" filters once with "" and
            // clears it; a further change to "  " is trimmed to blank with the flag already clear,
            // so nothing is filtered.
            if (!query.trim().isEmpty()) {
                queryHadText = true;
                adaptor.getFilter().filter(query);
            }

            if (query.trim().isEmpty() && queryHadText) {
                adaptor.getFilter().filter(query);
                queryHadText = false;
            }
        }
        return false;
    }

    @Override
    public void updateFragmentCollection() {
    }

    /**
     * Leaves the adapter untouched; with callerClass empty, a later initialize neither expands a
     * row nor reloads device contacts.
     */
    private void reset() {
        itemsList = new ArrayList<>();
        position = 0;
        callerClass = "";
    }

    @Override
    public IPipeActivity getFragmentsActivity() {
        return (IPipeActivity) getActivity();
    }

    /**
     * Positions are taken from itemsList, the phone's contacts as the adapter shows them (a search
     * hands the filtered list back through setItemsList). The first-letter match is
     * case-sensitive, and a blank name is never matched.
     */
    @Override
    public void snapSectionHeaderToTop(String alphabet) {
        for (int i = 0; i < itemsList.size(); i++) {
            // The first character is taken from the untrimmed name: with names "Ann", " ", " Bea",
            // "Bob" and letter "B", index 1 is skipped as blank, index 2 starts with a space, and
            // the list scrolls to index 3.
            if (!itemsList.get(i).name.trim().isEmpty()) {
                if (itemsList.get(i).name.substring(0, 1).equals(alphabet)) {
                    recyclerView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }


    @Override
    public void onInternetStatusChange() {
        // The two conditions cover every combination of the flags, so the list is pushed to the
        // adapter on each call whatever their values.
        if (!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) {
            adaptor.updateItemList(itemsList);
        }
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
            adaptor.updateItemList(itemsList);
        }
    }

    @Override
    public void setupAlphabetColumn() {
        if (getActivity() == null) {
            return;
        }

        // Reads preference "ALPHABET_LOC", defaulting to "LOC_LEFT"; any unknown value is handled
        // like "LOC_LEFT". Only the right-hand column gives the list a wide right margin (44) so
        // rows stay clear of it.
        String location = PrefrenceUtil.getString(getActivity(), "ALPHABET_LOC", "LOC_LEFT");
        switch (location) {
            case "LOC_LEFT":
                alphabetColumnLeft.setVisibility(View.VISIBLE);
                alphabetColumnRight.setVisibility(View.GONE);
                setRecyclerMarginsOnAlphabetColumn(2, 2);
                getandLoadTextViewChildren(alphabetColumnLeft);
                break;
            case "LOC_RIGHT":
                alphabetColumnLeft.setVisibility(View.GONE);
                alphabetColumnRight.setVisibility(View.VISIBLE);
                setRecyclerMarginsOnAlphabetColumn(2, 44);
                getandLoadTextViewChildren(alphabetColumnRight);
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
                getandLoadTextViewChildren(alphabetColumnLeft);
                break;
        }
    }

    private void setRecyclerMarginsOnAlphabetColumn(int left, int right) {
        // The list's layout params must be RelativeLayout.LayoutParams or the cast throws; top and
        // bottom margins are kept and the values go to setMargins as pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customerListView.getLayoutParams();
        params.setMargins(left, params.topMargin, right, params.bottomMargin);
        customerListView.setLayoutParams(params);
    }

    private void getandLoadTextViewChildren(LinearLayout alphabetColumnLocation) {
        alphabetTextViewsList = new ArrayList<>();
        // Expects column, then a LinearLayout, then a CardView, then a LinearLayout whose children
        // are all TextViews; any other shape throws ClassCastException.
        LinearLayout columnChild = (LinearLayout) alphabetColumnLocation.getChildAt(0);
        CardView rootCardView = (CardView) columnChild.getChildAt(0);
        LinearLayout linearlayoutColumn = (LinearLayout) rootCardView.getChildAt(0);
        for (int counter = 0; counter < linearlayoutColumn.getChildCount(); counter++) {
            TextView textView = (TextView) linearlayoutColumn.getChildAt(counter);
            alphabetTextViewsList.add(textView);
        }
    }

    private void setLetterVisibility(String alphabet, int visibility) {
        // A blank letter hides the bubble at once, VISIBLE shows it, GONE hides it 100 ms later;
        // any other visibility value changes nothing.
        if (alphabet.trim().isEmpty()) {
            showLetter.setVisibility(View.GONE);
        } else if (!alphabet.trim().isEmpty() && visibility == View.VISIBLE) {
            showLetter.setVisibility(View.VISIBLE);
        } else if (!alphabet.trim().isEmpty() && visibility == View.GONE) {
            //hide the letter after a short delay
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, here the thread delivering touch
            // events.
            handler.postDelayed(new Runnable() {
                public void run() {
                    showLetter.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    private String getComponentName(MotionEvent event) {
        // Compares the raw screen coordinates with each letter view's on-screen bounds; the first
        // hit gives its text, and "" means no letter is under the finger.
        String alphabet = "";
        for (TextView tv : alphabetTextViewsList) {
            if (isPointInsideView(event.getRawX(), event.getRawY(), tv)) {
                alphabet = tv.getText().toString();
                break;
            }
        }
        return alphabet;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String alphabet = getComponentName(event);
        // Set before the branch, so a touch off the letters clears the bubble text.
        showLetter.setText(alphabet);
        U.setSoftKeyBoard(getActivity(), false);
        if (!alphabet.equals("")) {
            // DOWN and MOVE scroll the target list and show the letter; UP, CANCEL and OUTSIDE
            // hide it after the delay; these five consume the event, while other actions such as a
            // second pointer going down fall through to return false.
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    getVisibleFragment(C.CURRENT_FRAGMENT).snapSectionHeaderToTop(alphabet);
                    setLetterVisibility(alphabet, View.VISIBLE);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    getVisibleFragment(C.CURRENT_FRAGMENT).snapSectionHeaderToTop(alphabet);
                    setLetterVisibility(alphabet, View.VISIBLE);
                    return true;
                case MotionEvent.ACTION_UP:
                    setLetterVisibility(alphabet, View.GONE);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    setLetterVisibility(alphabet, View.GONE);
                    return true;
                case MotionEvent.ACTION_OUTSIDE:
                    setLetterVisibility(alphabet, View.GONE);
                    return true;
            }
        } else {
            // Off the letters the event is not consumed, so other touch handling still receives
            // it.
            setLetterVisibility(alphabet, View.GONE);
            return false;
        }
        return false;
    }

    private FragmentParent getVisibleFragment(String destinationFragment) {
        Fragment visibleFragment = null;
        if (!destinationFragment.isEmpty()) {
            try {
                // Any exception from the lookup is treated the same as no fragment under the tag.
                visibleFragment = getFragmentManager().findFragmentByTag(destinationFragment);
            } catch (Exception e) {
                visibleFragment = null;
            }
        }

        // With no fragment under the tag, or one that is not a FragmentParent, the letter goes to
        // this list, whose column was touched.
        if (!(visibleFragment instanceof FragmentParent)) {
            visibleFragment = this;
            U.logError(t(), "Couldn't find the visible fragment");
        }

        return (FragmentParent) visibleFragment;
    }

    public boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // Bounds are strict: for a view at x 100 with width 40, x values 100 and 140 are outside
        // and 101 to 139 inside.
        return (x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight()));
    }

    @Override
    public void sendMessage(String message) {
        super.sendMessage(message);
        // The HIDE_MENU_ITEMS case does nothing here, so only the parent's handling applies.
        switch (message) {
            case HIDE_MENU_ITEMS:
                break;
        }
    }

    @Override
    public void checkForSwipeAction(float swipeDistance) {
    }

    @Override
    public void setFragmentMenuItemVisibility(boolean visible) {
        // Whatever value is passed, the import item is shown and enabled; addSelectedContacts is
        // only set in onPrepareOptionsMenu, so that has to run first.
        addSelectedContacts.setVisible(true).setEnabled(true);
    }


    private MenuItem.OnMenuItemClickListener onAddSelectedContacts = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem p1) {
            // Nothing is saved unless both D.HAS_INTERNET and D.LOGGED_ON_DROPBOX are true.
            if (!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) {
                U.showAlertMessage("No Internet", "Can't save to dropbox");
                return false;
            }
            // Starts true and turns false at the first selected contact, so a true value after the
            // loop means nothing was selected.
            boolean atLeastOneSelected = true;
            ArrayList<Contact> similarContacts = new ArrayList<>();
            ArrayList<Contact> uniqueAndSelected = new ArrayList<>();
            for (Iterator<Contact> i = itemsList.iterator(); i.hasNext(); ) {
                Contact acontact = i.next();
                if (acontact.isSelected) {
                    boolean isDuplicate = false;
                    // The app's contacts are fetched again for every selected contact and compared
                    // by trimmed name; the first match marks the contact as known.
                    for (Iterator<Contact> i2 = DataBase.getInstance().getClonedApplicationContacts().iterator(); i2.hasNext(); ) {
                        Contact aContactInApp = i2.next();
                        if (acontact.name.trim().equals(aContactInApp.name.trim())) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    // Known names go to similarContacts as copies, only for the message; new ones
                    // are added as the same objects held in itemsList, so the image and flag edits
                    // below also change those rows.
                    if (isDuplicate) {
                        similarContacts.add(new Contact(acontact));
                    } else if (!isDuplicate) {
                        uniqueAndSelected.add(acontact);
                        setFragmentMenuItemVisibility(false);
                    }
                    atLeastOneSelected = false;
                }
            }

            // When every selected contact is already known nothing is saved, no navigation
            // happens, and the nothing-selected toast is not shown either.
            if (!uniqueAndSelected.isEmpty()) {
                //I sort one final time and check for dublicates
                Collections.sort(uniqueAndSelected);
                // Names are compared untrimmed among the new contacts; two selected contacts both
                // named "Sam" abort the whole import with an alert before anything is saved.
                for (int i = 0; i < uniqueAndSelected.size(); i++) {
                    String value = uniqueAndSelected.get(i).name;
                    for (int ii = 0; ii < uniqueAndSelected.size(); ii++) {
                        if (ii != i) {
                            String value2 = uniqueAndSelected.get(ii).name;
                            if (value.equals(value2)) {
                                U.showAlertMessage("Dublicate names", "Contact name is dublicated: " + value);
                                return false;
                            }
                        }
                    }
                }

                for (int i = 0; i < uniqueAndSelected.size(); i++) {
                    String contactID = uniqueAndSelected.get(i).uuid;
                    String name = uniqueAndSelected.get(i).name;
                    // Each new contact is flagged as not yet on Dropbox.
                    uniqueAndSelected.get(i).uploadedOnDropBox = false;

                    if (!uniqueAndSelected.get(i).image.trim().isEmpty()) { // It has to be saved in the correct root directory

                        File targetfile;
                        // it might already be converted once and we don't have to do it again.
                        if (uniqueAndSelected.get(i).image.contains(DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH)) {
                            targetfile = new File(uniqueAndSelected.get(i).image);
                        } else {
                            // Copies the device photo into the app photo folder, named by the
                            // contact's uuid.
                            targetfile = retrievePhotoFromContactUri(contactID);
                        }

                        // With no file (no map entry, no photo stream or a write failure) the
                        // contact keeps its original image string and uploadImage is not set.
                        if (targetfile != null) {
                            if (targetfile.exists()) {
                                //update the last modification date
                                long modificationDate = System.currentTimeMillis();
                                targetfile.setLastModified(modificationDate);
                                uniqueAndSelected.get(i).setDropboxImageModificationDate(modificationDate - 1000); //one second earlier than the file's modification date
                                uniqueAndSelected.get(i).image = targetfile.getAbsolutePath();
                                uniqueAndSelected.get(i).uploadImage = true;
                            }
                        }
                    }
                }

                // Saved in one call before switching fragments, so the customer list can show
                // them.
                DataBase.getInstance().addContactToAppCollection(uniqueAndSelected);

                if (atLeastOneSelected == false) {
                    setFragmentMenuItemVisibility(false);

                    // Opens "FragmentCustomerList" with "ACTION_SHOW_CUSTOMER_CONTACTS_", then
                    // issues the create action for the new contacts only.
                    FragmentParent fragmentCustomerList = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentCustomerList");
                    if (fragmentCustomerList != null) {
                        fragmentCustomerList.setFragmentArguments(FRAGMENT_TYPE, "", "ACTION_SHOW_CUSTOMER_CONTACTS_");
                        U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentCustomerList, "FragmentCustomerList");
                    }
                    ActionFactory.issueActionCreatContactMatrix(getActivity(), uniqueAndSelected);
                    if (!similarContacts.isEmpty()) {
                        // With known names "Ann" and "Bo" this builds "Ann, Bo, " and removing the
                        // last comma leaves "Ann, Bo ", so the snackbar reads "Contacts: Ann, Bo
                        // already exist".
                        String contacts = "";
                        for (int i = 0; i < similarContacts.size(); i++) {
                            contacts = contacts + similarContacts.get(i).name + ", ";
                        }
                        if (contacts.contains(",")) {
                            int position = contacts.lastIndexOf(",");
                            // I use this to delete the last comma
                            contacts = contacts.substring(0, position) + contacts.substring(position + 1);
                        }
                        iPipeActivity.informUser("SHOW_SNACKBAR_INDEFINITE", "Contacts: " + contacts + "already exist\nChange names to add");
                    }
                    // Clears the list, position and caller after leaving this screen.
                    reset();
                }
            }

            if (atLeastOneSelected) {
                U.logInfo(t(), "No Item was selected");
                iPipeActivity.informUser("SHOW_TOAST_SHORT", "Select one or more contacts");
            }
            // Every path returns false.
            return false;
        }
    };

    /**
     * Returns null for a null or empty id, for an id absent from imageIdContactUuidMap, or when
     * reading throws an IOException.
     */
    private File retrievePhotoFromContactUri(String contactID) {
        if (contactID == null || contactID.isEmpty()) {
            return null;
        }
        String givenID = imageIdContactUuidMap.get(contactID);
        File file = null;
        try {
            if (contactID != null && !contactID.isEmpty() && givenID != null) {
                // Looks up the device contact by the mapped id but saves the file under the app
                // uuid.
                file = storeRootImage(contactID, givenID);
            } else {
                V.logError(t(), "contactID is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
            V.logError(t(), e.getMessage());
        }
        return file;
    }

    private File storeRootImage(String contactId, String imageId)
            throws IOException {
        InputStream input = null;
        File targetFile = null;
        try {
            // imageId is parsed with new Long, so a non-numeric id throws NumberFormatException,
            // which is not caught as an IOException by the caller. The stream is closed in finally
            // even if decoding fails, and no photo stream gives a null result.
            input = ContactsContract.Contacts.openContactPhotoInputStream(
                    getActivity().getContentResolver(),
                    ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, new Long(imageId)));

            if (input != null) {
                targetFile = saveImage(contactId, BitmapFactory.decodeStream(input));
            }
        } finally {
            if (input != null) {
                input.close();
            }
        }
        return targetFile;
    }

    private File saveImage(String imageName, Bitmap bitmap) throws IOException {
        // When the folder is missing and cannot be created, the folder File itself is returned
        // rather than an image file.
        File filePath = new File(DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH);
        // Create a new folder if it is not exist
        if (!filePath.exists() && !filePath.mkdirs()) {
            return filePath;
        }
        final String fileName = imageName + ".jpg";
        // Named uuid + ".jpg"; an existing file of that name is deleted first, so a repeat import
        // overwrites it.
        File targetFile = new File(filePath, fileName);
        // Save bitmap to file
        if (targetFile.exists())
            targetFile.delete();
        // A write failure returns null.
        if (!writeFile(bitmap, targetFile))
            return null;
        return targetFile;
    }

    private boolean writeFile(Bitmap bitmap, File targetFile) {
        // Writes JPEG at quality 100; success is true once compress and flush return without
        // throwing. Close errors are only printed.
        boolean success = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    @Override
    public void setFragmentArguments(String sourceFragment,
                                     ArrayList<Contact> list, String contactUuid, String mode) {

        reset();
        // Sorts the caller's list in place before searching it.
        Collections.sort(list);
        int position = -1;
        if (!contactUuid.trim().isEmpty()) {
            // A blank uuid or one that is not found leaves position at 0; a uuid at sorted index 3
            // gives 3.
            position = getItemPositionFromUuid(list, contactUuid);
        }
        if (position < 0) {
            position = 0;
        }

        Collections.sort(list);

        if (list == null || position < 0) {
            U.logInfo(t(), "List is null");
        } else {
            // Copy each contact and reset its selection state
            itemsList = new ArrayList<>();
            // The copies start collapsed and unselected, so nothing from an earlier visit stays
            // selected.
            for (int i = 0; i < list.size(); i++) {
                Contact aCopy = new Contact(list.get(i));
                aCopy.childVisibility = View.GONE;
                aCopy.isSelected = false;
                itemsList.add(aCopy);
            }
            this.mode = mode;
            this.callerClass = sourceFragment;
            this.position = position;
        }

        // Before onCreateView has run, the copied state is only stored and is used when initialize
        // runs from onCreateView.
        if (view != null) {
            initialize(view);
        } else {
            U.logInfo(t(), "view is null");
        }
    }

    public int getItemPositionFromUuid(ArrayList<Contact> contactCollection, String uuid) {
        // Also sorts the given collection in place, so the returned index is in sorted order; the
        // first uuid match wins and -1 means none.
        Collections.sort(contactCollection);
        int position = -1;
        for (int i = 0; i < contactCollection.size(); i++) {
            if (contactCollection.get(i).uuid.equals(uuid)) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            V.logError(t(), "Can't find contact from uuid");
        }
        return position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below API 21 no observers are added; onPause applies the same check so additions and
        // removals stay paired.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        whenFragmentAttached();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        whenFragmentDetaches();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void whenFragmentAttached() {
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void whenFragmentDetaches() {
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        ObserverUtil.getInstance(getActivity());
        // The key comes from ObserverUtil.getKey() rather than from the observable. For the
        // internet key, data must be a Boolean or the cast throws.
        String key = ObserverUtil.getKey();
        boolean newData;
        switch (key) {
            case "OBSERVE_ON_INTERNET_CHANGE":
                newData = (boolean) data;
                // Lost connection is reported only while this fragment is the current one.
                if (newData == false) {
                    if (C.CURRENT_FRAGMENT.equals(FRAGMENT_TYPE)) {
                        U.showAlertMessage("No Internet", "Can't complete task");
                    }
                }
                break;
            case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":
                break;
        }
    }

    @Override
    public void onBackPress() {
        // When "FragmentCustomerList" is not found, back does nothing and state is kept.
        FragmentParent fragmentCustomerList = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentCustomerList");
        if (fragmentCustomerList != null) {
            fragmentCustomerList.setFragmentArguments(FRAGMENT_TYPE, "", "FragmentCustomerList");
            U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentCustomerList, "FragmentCustomerList");
            // After switching back, the download action is issued and this fragment's state is
            // cleared.
            ActionFactory.issueActionContactJacksonDownloadMatrix();
            reset();
        }
    }

    private void extractContactsfromGitHubLib() {
        Contacts.initialize(getActivity());
        List<com.example.sense.ContactManagment.Github_ImportContacts.Contact> contacts = Contacts.getQuery().find();
        Contact myContact;
        // No results leave itemsList and the adapter unchanged.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        itemsList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            myContact = new Contact();
            com.example.sense.ContactManagment.Github_ImportContacts.Contact contact = contacts.get(i);
            // Contacts without a non-blank display name are left out entirely.
            if (contact.getDisplayName() == null || contact.getDisplayName().trim().isEmpty()) {
                continue;
            }
            myContact.name = contact.getDisplayName();

            for (int ii = 0; ii < contact.getAddress().size(); ii++) {
                String addressStr = contact.getAddress().get(ii).getAddress();
                if (addressStr == null || addressStr.trim().isEmpty()) {
                    continue;
                }
                // With several addresses, the last non-blank one is kept.
                myContact.address = addressStr;
            }
            for (int ii = 0; ii < contact.getPhoneNumbers().size(); ii++) {
                String numberStr = contact.getPhoneNumbers().get(ii).getNumber();
                if (numberStr == null || numberStr.trim().isEmpty()) {
                    continue;
                }
                // Numbers and their types are appended together, so the same index pairs a number
                // with its type.
                myContact.phoneNumColl.add(numberStr);
                myContact.numberTypesColl.add(contact.getPhoneNumbers().get(ii).getNumberType());
            }

            for (int ii = 0; ii < contact.getEmails().size(); ii++) {
                String emailStr = contact.getEmails().get(ii).getAddress();
                if (emailStr == null || emailStr.trim().isEmpty()) {
                    continue;
                }
                myContact.emailsColl.add(emailStr);
            }

            for (int ii = 0; ii < contact.getUrls().size(); ii++) {
                String websites = contact.getUrls().get(ii).getUrl();
                if (websites == null || websites.trim().isEmpty()) {
                    continue;
                }
                myContact.websitesColl.add(websites);
            }
            String photoUri = contact.getPhotoUri();
            if (photoUri != null) {
                // A device photo URI stored here lies outside the app photo folder, so import
                // later copies the photo through imageIdContactUuidMap.
                myContact.image = photoUri.trim();
            }

            if (imageIdContactUuidMap != null && itemsList != null) {
                // Links the uuid this new Contact carries to the device contact id; the contact is
                // added before its notes are read, but the same object is changed, so notes still
                // reach the list.
                imageIdContactUuidMap.put(myContact.uuid, contact.getContactId());
                itemsList.add(myContact);
            }

            for (int ii = 0; ii < contact.getNotes().size(); ii++) {
                String note = contact.getNotes().get(ii).getNote();
                if (note == null || note.trim().isEmpty()) {
                    continue;
                }
                // With several notes, the last non-blank one is kept; each is also logged at
                // verbose level.
                myContact.remarks = note;
                Log.v("FragmentMobile", "Note : " + note);
            }
        }

        if (itemsList != null && !itemsList.isEmpty()) {
            // Relies on adaptor already existing, which holds when called from initialize after
            // the adapter is built.
            adaptor.updateItemList(itemsList);
        }
    }

    /**
     * Current thread handed to the logging helpers.
     */
    private Thread t() {
        return Thread.currentThread();
    }

}
