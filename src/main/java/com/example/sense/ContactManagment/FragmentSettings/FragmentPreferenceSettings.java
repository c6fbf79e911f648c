package com.example.sense.ContactManagment.FragmentSettings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.AbstractsandContracts.PreferenceFragmentParent;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.U;

/**
 * Settings screen. Its preferences (R.xml.preferences) are stored in the "APP_PREFERENCES" file
 * that PrefrenceUtil reads, so the alphabet column placement chosen here ("ALPHABET_LOC":
 * LOC_LEFT, LOC_RIGHT or LOC_HIDE) is the one the contact lists and the drawer use.
 */
public class FragmentPreferenceSettings extends PreferenceFragmentParent {

    public static final String FRAGMENT_TYPE = "FragmentPreferenceSettings";
    private String callerClass = "";
    private String screenMode = "";

    public FragmentPreferenceSettings() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the preferences are inflated, or they would be read from and written
        // to the default <package>_preferences file.
        getPreferenceManager().setSharedPreferencesName("APP_PREFERENCES");
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * The screen is added over the contact list, so it gets an opaque background and takes the
     * touches that would otherwise reach the list underneath.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
    }

    @Override
    public void setFragmentArguments(String fragmentType, String screenMode) {
        this.callerClass = fragmentType;
        this.screenMode = screenMode;
    }

    /**
     * Goes back to the contact list. This fragment is added without the back stack, so it removes
     * itself; the screen switch then pops the back stack and shows the contact list again, which
     * re-reads the alphabet column placement when its view is rebuilt.
     */
    @Override
    public void onBackPress() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.getFragmentManager().beginTransaction().remove(this).commit();
        if (activity instanceof FragmentParent.IPipeActivity) {
            FragmentParent fragmentCustomerList = ((FragmentParent.IPipeActivity) activity).getFragmentFromName("FragmentCustomerList");
            if (fragmentCustomerList != null) {
                fragmentCustomerList.setFragmentArguments(FRAGMENT_TYPE, "", "FragmentCustomerList");
                U.fragmentTransactionWithAnimation(activity, FRAGMENT_TYPE, fragmentCustomerList, "FragmentCustomerList");
            }
        }
    }

    @Override
    public PreferenceFragmentParent getCurrentFragment() {
        return this;
    }
}
