/*
 * Fragment that lists the current contact's emails in a RecyclerView through AdapterEmails, with a
 * linear layout for one column and a grid for more. setSubFragmentContactInformation supplies the
 * contact and must run before onCreateView for the adapter to edit it; until then a new empty
 * Contact is used. newInstance puts the column count in the arguments, and onCreate reads it back.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewEmails;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentAccessToSubFragment;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;


public class FragEmails
        extends Fragment
        implements FragmentAccessToSubFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    /**
     * Replaced by setSubFragmentContactInformation; the adapter holds whichever contact was set
     * when the view was created.
     */
    private Contact contact = new Contact();

    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */

    public FragEmails() {
    }


    public static FragEmails newInstance(int columnCount) {

        FragEmails fragment = new FragEmails();

        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key yields 0, which still selects the linear layout.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.viewfrag_emails, container, false);

        // Set the adapter

        if (view instanceof RecyclerView) {

            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            if (mColumnCount <= 1) {

                recyclerView.setLayoutManager(new LinearLayoutManager(context));

            } else {

                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            recyclerView.setAdapter(new AdapterEmails(contact, mListener, getActivity()));
        }


        return view;
    }



    @Override
    public void setSubFragmentContactInformation(Contact c) {

        contact = c;

        // Ensures one row to edit, as AdapterEmails also does when it is built.
        if (contact.emailsColl.isEmpty()) { contact.emailsColl.add("");}

    }


public interface OnListFragmentInteractionListener {

    void onListFragmentInteraction(Contact contact);
}
}
