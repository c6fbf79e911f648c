package com.example.sense.ContactManagment.AbstractsandContracts;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Services.Results;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for the app's fragments. Every hook is an empty default, so a subclass overrides only what
 * it uses and the host can call any hook on any fragment.
 */
public class FragmentParent extends Fragment {

    /**
     * Implemented by the activity hosting the fragments, so a fragment can ask it
     * to switch screens, show dialogs or inform the user.
     */
    public interface IPipeActivity {

        void setScreen(String targetFragmentType, String fileFolderPath, ArrayList<Contact> contacts, String sourceFragmentType, String position);

        FragmentParent getFragmentFromName(String fragmentName);

        void showDropboxFragment(String fileFolderPath, String finalPosition, String message, String typeOfMessage, String fromWhere);

        void showDialog(String title, String okBtn, String cancelBtn, String message, String responseCode);

        TextView getSyncTextViewRightIcon();

        TextView getSyncTextViewLeftIcon();

        void informUser(String title, String message);


        void onInternetStatusChange();
    }




    public FragmentParent() {
        // Required empty public constructor
    }

    /**
     * Set the arguments to be used in derived classes like dropbox and contactList
     *
     * @param fragmentType String
     * @param screenMode   String
     * @param API_URL      String
     * @param message      String
     */
    public void setFragmentArguments(String fragmentType, String screenMode, String API_URL, String message) {

    }

    /**
     * Set the edit file name arguments to be used in derived classes
     *
     * @param fragmentType        String
     * @param screenMode          String
     * @param API_URL             String
     * @param editFileFolderPath  String
     * @param editFileOldNameOnly String
     * @param editFileParentPath  String
     */
    public void setFragmentEditFileNameArguments(String fragmentType, String screenMode, String API_URL, String editFileFolderPath, String editFileOldNameOnly, String editFileParentPath) {

    }

    public void setScreenModes(String screenModes) {

    }

    /**
     * A bare null as the fourth argument matches both this and the five-String overload, so it
     * will not compile without a cast.
     */
    public void setFragmentArguments(String fragmentType, String screenMode, String API_URL, Contact contact, String message) {
    }

    public void setFragmentArguments(String fragmentType, String screenMode, String API_URL) {
    }

    /**
     * FragDeniedPermissions overrides this overload and keeps only the message.
     */
    public void setFragmentArguments(String fragmentType, String screenMode, String API_URL, String senderFragment, String message) {
    }

    public void setFragmentArguments(String fragmentType, String screenMode, String API_URL, String fileFolderPath, String place, String clickedFileFolderPath) {
    }

    public void setFragmentArguments(String fragmentType, ArrayList<Contact> contacts, String screenMode, String message) {
    }

    /**
     * Both no-String overloads lock on the fragment instance; the String overload does not.
     */
    public synchronized void updateFragmentCollection(Results results) {
    }

    public synchronized void updateFragmentCollection() {
    }

    public void updateFragmentCollection(String msg) {
    }

    public void onInternetStatusChange() {
    }

    /**
     * Null unless overridden, so callers must handle a missing pipe.
     */
    public IPipeActivity getFragmentsActivity() {
        return null;
    }

    public void onBackPress() {
    }

    public void setFragmentArguments(HashMap<String, String> argumentSet) {
    }

    /**
     * Null unless overridden.
     */
    public String getScreenMode() {
        return null;
    }

    public void setFragmentMenuItemVisibility(boolean isVisible) {
    }

    public void animationService(View view) {
    }

    public void  sendMessage(String msg) {
    }

    public void setOnTouchX(float x){

    }

    public void checkForSwipeAction(float x){

    }


    /**
     * Swipe detection stays off unless a subclass returns true.
     */
    public boolean isActionDetectionAllowed() {
        return false;
    }

    /**
     * Null for fragments without a list.
     */
    public RecyclerView getRecyclerView() {
        return null;
    }

    public void setupAlphabetColumn() {


    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.hamburger);
        menu.findItem(R.id.noServerConnection);
        // only the hamburger and server connection items stay accessible
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            // Other items are disabled as well as hidden, so they stay inactive.
            if (item.getItemId() != R.id.hamburger && item.getItemId() != R.id.noServerConnection)
                item.setVisible(false).setEnabled(false);
        }//end of for
    }




    public void snapSectionHeaderToTop(String section) {

    }

}// end of class
