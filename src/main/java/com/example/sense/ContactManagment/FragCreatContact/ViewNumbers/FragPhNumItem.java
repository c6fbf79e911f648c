/*
 * Inflates the single phone-row layout as a standalone fragment; it wires no data or listeners to
 * the row's views.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewNumbers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.sense.ContactManagment.R;

public class FragPhNumItem extends Fragment {

    private EditText phoneNumber;
    private Spinner phoneTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment manager.
        View view = inflater.inflate(R.layout.viewfrag_mobiles_item, container, false);
        return view;
    }
}
