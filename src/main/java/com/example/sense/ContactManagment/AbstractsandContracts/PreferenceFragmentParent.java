package com.example.sense.ContactManagment.AbstractsandContracts;

import android.preference.PreferenceFragment;

import com.example.sense.ContactManagment.Models.Contact;

import java.util.ArrayList;

/**
 * Base for preference screens. Subclasses must supply argument setup, back handling and the
 * current-fragment lookup.
 */
public abstract  class PreferenceFragmentParent extends PreferenceFragment {

    /**
     * Implemented by the hosting activity so a preference fragment can ask
     * it to show another screen.
     */
    public interface IPipeActivity {

        /**
         * This is separate from FragmentParent.IPipeActivity despite the same simple name. An
         * activity implementing both must qualify each by its outer class.
         */
        void showScreen(String fragmentType,String targetFragmentTag,
                        ArrayList<Contact> argumentA, int  SELECTION_SHOW_SETTING_FRAGMENT, String settingsType);

    }
    public PreferenceFragmentParent() {

    }

    /**
     * Set the arguments to be used in derived classes
     * @param fragmentType String
     * @param screenMode String
     */
    public abstract void setFragmentArguments(String fragmentType, String screenMode);

    public  abstract void onBackPress();

    public abstract PreferenceFragmentParent getCurrentFragment();
}// end of class
