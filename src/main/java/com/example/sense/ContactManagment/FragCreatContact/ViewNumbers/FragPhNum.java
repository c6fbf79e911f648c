/*
 * Hosts the phone-number list of a contact being created or edited. It builds a spinner adapter
 * over C.NUMBER_TYPES, then attaches an AdaptorPhNum bound to the contact it holds. The contact
 * comes from setSubFragmentContactInformation, which must run before onCreateView for the list to
 * show and edit that contact; otherwise a fresh Contact is used. The column count from the
 * newInstance arguments chooses a single-column or grid layout.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewNumbers;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentAccessToSubFragment;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.C;

/**
 * A fragment representing a list of Items.
 */
public class FragPhNum extends Fragment implements FragmentAccessToSubFragment{

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to one column when no arguments are set.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private final String[] numberTypes = C.NUMBER_TYPES;
    private Contact contact = new Contact();


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragPhNum() {
    }

    @SuppressWarnings("unused")
    public static FragPhNum newInstance(int columnCount) {
        FragPhNum fragment = new FragPhNum();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewfrag_mobiles, container, false);

        // Spinner positions follow the order of C.NUMBER_TYPES, which is how a stored type index
        // maps to a label.
        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, numberTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // Zero or one column gives a vertical list; larger counts give a grid with that many
            // columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The adapter receives this contact object itself, so edits made in the list are
            // visible through it; replacing the contact after this point does not reach the
            // adapter.
            recyclerView.setAdapter(new AdaptorPhNum(spinnerAdapter, contact,getActivity()));
        }
        return view;
    }




    @Override
    public void setSubFragmentContactInformation(Contact contact) {
        this.contact = contact;
        // Ensures one blank number and one type before the adapter exists, matching the adapter's
        // own check.
        if (this.contact.phoneNumColl.isEmpty()) this.contact.phoneNumColl.add(new String(""));
        if (this.contact.numberTypesColl.isEmpty()) this.contact.numberTypesColl.add(new Integer(0));
    }

    public interface OnListFragmentInteractionListener {
    }
}
