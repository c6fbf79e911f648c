/*
 * Hosts the website list of a contact. The contact arrives through
 * setSubFragmentContactInformation, and onCreateView wraps the layout's RecyclerView in an
 * RvAdapterUrls bound to that same contact. That call must come before onCreateView for the list
 * to show this contact; otherwise a fresh Contact is shown. The column count from the newInstance
 * arguments selects a single-column or grid layout.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewUrls;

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

/**
 * A fragment representing a list of Items.
 */
public class FragmentUrls extends Fragment implements FragmentAccessToSubFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    private Contact contact = new Contact();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentUrls() {

    }

    @SuppressWarnings("unused")
    public static FragmentUrls newInstance(int columnCount) {
        FragmentUrls fragment = new FragmentUrls();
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
        View view = inflater.inflate(R.layout.viewfrag_urls, container, false);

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
            // Edits made in the list change this contact's websitesColl directly, since the
            // adapter keeps the same object.
            recyclerView.setAdapter(new RvAdapterUrls(contact, mListener, getActivity()));
        }
        return view;
    }



    @Override
    public void setSubFragmentContactInformation(Contact contact) {
        this.contact = contact;
        // Guarantees one blank row so the list is not empty when first shown.
        if (this.contact.websitesColl.isEmpty()) this.contact.websitesColl.add(new String(""));

    }

    /**
     * Callback type the adapter receives; the fragment passes its mListener field to the adapter.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Contact contact);
    }
}
