/*
 * Fragment that only inflates the single email-row layout also used by AdapterEmails, binding no
 * data and attaching no listeners.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewEmails;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.sense.ContactManagment.R;


public class FragEmailsItem extends Fragment {


       @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false, so the container adds the view itself.
            return  inflater.inflate(R.layout.viewfrag_email_item, container, false);

        }
}
