/*
 * Loads the device's contacts on a background thread and hands the result to a callback on the UI
 * thread. onPreExecute takes the activity from ActivityAddContacts.mainActivity and shows a
 * progress dialog. doInBackground fills the list and the uuid map through a ContactFetcher and
 * keeps any failure in the exception field instead of throwing it. onPostExecute dismisses the
 * dialog and reports the exception, list and map. After cancellation, onCancelled empties both and
 * no callback is made.
 */
package com.example.sense.ContactManagment.Utilities.SAVE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncGetImportedContacts extends AsyncTask<Void, Void, Void> {
	private ICallback callback;
	private Activity activity = null;
	private Exception exception = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set only by onCancelled; onPostExecute reads it so that a cancelled task never reaches the
	 * callback.
	 */
	private boolean onCancel = false;
	private ArrayList<Contact> list = new ArrayList<Contact>();
	private HashMap<String, String> imageIdContactUuidMap = new HashMap<String, String>();

	public interface ICallback {
		public void onGetImportedContactsAsyncDone(Exception exception, ArrayList<Contact> list, HashMap<String, String> imageIdContactUuidMap);
	}

	public AsyncGetImportedContacts(ICallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (ActivityAddContacts.mainActivity != null) {
			activity = ActivityAddContacts.mainActivity;
			progressDialog = U.progressBar(activity);
			progressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// If no activity was registered before execute, the task stops here, and the callback
			// gets this exception with an empty list.
			if (activity == null) {
				throw new IllegalArgumentException("activity is null");
			}
			list = new ArrayList<Contact>();
			ContactFetcher contactsFetcher = new ContactFetcher();
			contactsFetcher.fetchAll(list, imageIdContactUuidMap);
		} catch (Exception e) {
			exception = e;
			V.logError(t(), "getImportedAsync: " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		onCancel = true;
		if (progressDialog != null) progressDialog.dismiss();
		list = new ArrayList<Contact>();
		imageIdContactUuidMap = new HashMap<String, String>();
	}


	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// No dialog was shown when no activity was registered.
		if (progressDialog != null) progressDialog.dismiss();
		if (!onCancel) {
			callback.onGetImportedContactsAsyncDone(exception, this.list, imageIdContactUuidMap);
		}
	}


	private Thread t() {
		return Thread.currentThread();
	}

}
