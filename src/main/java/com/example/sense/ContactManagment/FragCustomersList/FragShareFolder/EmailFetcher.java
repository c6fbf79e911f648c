/*
 * Fills an AutoCompleteTextView's dropdown with the device owner's profile email addresses, read
 * through a LoaderManager cursor load. The constructor first checks READ_CONTACTS. If that is not
 * yet granted, it requests the permission, behind a Snackbar rationale when the platform asks for
 * one, and starts nothing. Otherwise it starts loader 0 with this object as the callbacks.
 * onCreateLoader queries the profile's email rows, and onLoadFinished collects each address and
 * sets them as the view's adapter.
 */
package com.example.sense.ContactManagment.FragCustomersList.FragShareFolder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Profile;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.example.sense.ContactManagment.R;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_CONTACTS;

/**
 * Loads the user's profile email addresses into an AutoCompleteTextView.
 */
public class EmailFetcher implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id to identity READ_CONTACTS permission request.
	 */
	private static final int REQUEST_READ_CONTACTS = 0;

	/**
	 * Both fields are set only in the constructor and are used by the permission check, the loader
	 * and the adapter.
	 */
	private Activity activity = null;
	private AutoCompleteTextView actEmailSelection = null;

	public EmailFetcher( Activity activity , AutoCompleteTextView actEmailSelection){
		this.activity = activity;
		this.actEmailSelection = actEmailSelection ;

		// Loading starts as soon as the object is built; the addresses arrive later through
		// onLoadFinished.
		populateAutoComplete();
	}


	private void populateAutoComplete() {
		// When permission is missing, nothing in this class starts the loader after the user
		// answers the request.
		if (!mayRequestContacts()) {
			return;
		}

		// The permission request code also serves as the loader id, 0.
		activity.getLoaderManager().initLoader(REQUEST_READ_CONTACTS, null, this);
	}

	private boolean mayRequestContacts() {
		// Below Android 6.0, permissions are granted at install time, so no runtime check is
		// needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (activity.checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The Snackbar stays until dismissed, and its OK action makes the same request as the else
		// branch.
		if (activity.shouldShowRequestPermissionRationale(READ_CONTACTS)) {
			Snackbar.make(actEmailSelection, R.string.permission_rationale,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(android.R.string.ok, new View.OnClickListener() {
						@Override
						@TargetApi(Build.VERSION_CODES.M)
						public void onClick( View v ) {
							activity.requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
						}
					})
					.show();
		} else {
			activity.requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
		}
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader( int i , Bundle bundle ) {
		// Reads the device owner's profile data rows, not all contacts. The selection keeps only
		// rows whose MIME type is Email.CONTENT_ITEM_TYPE.
		return new CursorLoader(activity, Uri.withAppendedPath(Profile.CONTENT_URI, Contacts.Data.CONTENT_DIRECTORY),
				ProfileQuery.PROJECTION,

				// Select only email addresses.
				Contacts.Data.MIMETYPE + " = ?",
				new String[]{Email.CONTENT_ITEM_TYPE},

				// Show primary email addresses first. Note that there
				// won't be a primary email address if the user hasn't
				// specified one.
				Contacts.Data.IS_PRIMARY + " DESC");
	}

	@Override
	public void onLoadFinished( Loader<Cursor> cursorLoader , Cursor cursor ) {

		List<String> emails = new ArrayList<String>();
		// An empty cursor is already after the last row after moveToFirst, so the loop adds
		// nothing and the adapter gets an empty list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column index comes from ProfileQuery, whose constants must follow the order of
			// PROJECTION.
			emails.add(cursor.getString(ProfileQuery.ADDRESS));
			cursor.moveToNext();
		}

		setAutoCompleteAdaptor(emails);
	}

	private void setAutoCompleteAdaptor( List<String> emails ) {

		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(activity,
						android.R.layout.simple_dropdown_item_1line, emails);

		actEmailSelection.setAdapter(adapter);
	}

	@Override
	public void onLoaderReset( Loader<Cursor> cursorLoader ) {

	}

	/**
	 * Keeps the projection and its column indexes together; reordering PROJECTION without updating
	 * ADDRESS and IS_PRIMARY would read the wrong column.
	 */
	private interface ProfileQuery {
		String[] PROJECTION = {
				ContactsContract.CommonDataKinds.Email.ADDRESS,
				ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
		};

		int ADDRESS = 0;
		int IS_PRIMARY = 1;
	}
}
