/*
 * Shows Dropbox folder members as RecyclerView rows, each with the member's name, a fixed notice
 * in place of an email, and a spinner of access levels. It keeps its own list of new
 * DropboxMetaData objects built from the list it is given and drops the row named "Owner".
 * updateAdaptor rebuilds that list and calls notifyDataSetChanged. One ArrayAdapter, built from
 * the fragment's activity, serves the spinners of all rows and is refilled on each bind.
 */
package com.example.sense.ContactManagment.FragCustomersList.FragShareFolder;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.C;

import java.util.ArrayList;
import java.util.LinkedList;

public class AdapterShareContact extends RecyclerView.Adapter<AdapterShareContact.ViewHolder> {

	private final Activity activity;
	private final Fragment fragment;
	/**
	 * Rows come from this list, never from the caller's list; getItemCount and onBindViewHolder
	 * both index into it.
	 */
	public ArrayList<DropboxMetaData> itemsList = new ArrayList<>();
	/**
	 * Shared by every row's spinner. onBindViewHolder clears and refills it, so all rows offer the
	 * same entries.
	 */
	ArrayAdapter<String> accessLevelAdaptor;

	public AdapterShareContact (Fragment fragment , ArrayList<DropboxMetaData> list) {
		this.fragment = fragment;

		// Copy the shared members into the adaptor's own list
		for ( int i = 0 ; i < list.size() ; i++ ) {
			DropboxMetaData tempMeta = new DropboxMetaData(list.get(i));
			itemsList.add(tempMeta);
		}

		// Remove dropbox owner from Recycler View
		if ( itemsList != null ) {
			for ( int i = 0 ; i < list.size() ; i++ )
				if ( list.get(i).getName().equals("Owner") ) {
					itemsList.remove(i);
				}
		}

		// Set adaptor for spinner in choosing access level.
		activity = fragment.getActivity();
		// The adapter starts empty; its entries are added in onBindViewHolder.
		LinkedList<String> linkedList = new LinkedList<>();
		accessLevelAdaptor = new ArrayAdapter<>(activity, R.layout.spinner_adaptor_layout_custom_two, linkedList);
		accessLevelAdaptor.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_tow);
	}

	public void updateAdaptor(ArrayList<DropboxMetaData> list){
		// A new list replaces the old reference, so removing the owner below never touches the
		// list passed in.
		itemsList = new ArrayList<>();
		for ( int i = 0 ; i < list.size() ; i++ ) {
			DropboxMetaData tempMeta = new DropboxMetaData(list.get(i));
			itemsList.add(tempMeta);
		}

		// Remove dropbox owner from Recycler View
		if ( itemsList != null ) {
			for ( int i = 0 ; i < itemsList.size() ; i++ ) {
				// The fragment names its first member "Owner", so this keeps the folder owner out
				// of the rows.
				if ( itemsList.get(i).getName().equals("Owner") ) {
					itemsList.remove(i);
				}
			}
		}

		// Without this call the RecyclerView would keep showing the old rows.
		notifyDataSetChanged();

	}


	@Override
	public ViewHolder onCreateViewHolder( ViewGroup parent , int viewType ) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_share_item,
				parent , false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder( final ViewHolder holder , int position ) {

		holder.name.setText(itemsList.get(position).getName());
		holder.name.setSelected(true);
		// Rows carry only a name, account id and access type, so the second line shows a fixed
		// notice.
		holder.email.setText("User detail is not provided by Dropbox");

		// Populate the adaptor
		accessLevelAdaptor.clear();
		// Clearing first stops entries piling up, since the same adapter is refilled for every
		// bound row.
		for ( int i = 0 ; i < C.LIST_SHARING_ACCESSLEVEL.length ; i++ ) {
			accessLevelAdaptor.add(C.LIST_SHARING_ACCESSLEVEL[i]);
		}

		// Use the the adaptor. Set it.
		holder.shareOptions.setAdapter(accessLevelAdaptor);

		// Set listener
		holder.shareOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent , View view , int position ,
					long id ) {
				String s = holder.shareOptions.getSelectedItem().toString().trim();
				if ( s.equals("Can Edit") ) {
				}

			}

			@Override
			public void onNothingSelected( AdapterView<?> parent ) {

			}
		});

	}


	@Override
	public int getItemCount() {
		return itemsList.size();
	}

	/**
	 * Holds the three views of one frag_share_item row so binding does not look them up again. The
	 * email text goes to the view whose id is memberCount.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView name;
		public final TextView email;
		public final Spinner shareOptions;

		public ViewHolder( View view ) {
			super(view);
			mView = view;
			name = (TextView) view.findViewById(R.id.sharedFolderName);
			email = (TextView) view.findViewById(R.id.memberCount);
			shareOptions = (Spinner) view.findViewById(R.id.sp_choices);
		}
	}
}
