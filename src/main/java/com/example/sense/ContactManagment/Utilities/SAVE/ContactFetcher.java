/*
 * Reads every contact from the Android contacts provider into Contact objects. getContactList runs
 * one query over all contacts for id, name and photo. For each row it also queries that contact's
 * websites and postal addresses. It then makes one pass over all phone rows and one over all email
 * rows, and attaches each row to its contact through a map keyed by provider contact id. Each
 * query runs synchronously through CursorLoader.loadInBackground, which blocks the calling thread,
 * and the finished list is sorted by Contact's natural order.
 */
package com.example.sense.ContactManagment.Utilities.SAVE;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.Models.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContactFetcher {
	/**
	 * Used for every query and for resources; the no-arg constructor takes whatever
	 * ActivityAddContacts.mainActivity holds when it runs, which can be null.
	 */
	private final Context context;

	public ContactFetcher() {
		context = ActivityAddContacts.mainActivity;
	}

	public ContactFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Writes into the caller's own list and map, so the AsyncTask's fields receive the results
	 * directly.
	 */
	public void fetchAll(ArrayList<Contact> list, HashMap<String, String> imageIdContactUuidMap) {
		getContactList(list, imageIdContactUuidMap);
	}

	/**
	 * The uuid-to-id map built here is discarded; only the sorted list is returned.
	 */
	public ArrayList<Contact> fetchAll() {
		return getContactList(new ArrayList<Contact>(), new HashMap<String, String>());
	}

	/**
	 * Fills the caller's list in place and returns it; imageIdContactUuidMap gets one entry per
	 * contact, keyed by contact.uuid with the provider _ID as value.
	 */
	private ArrayList<Contact> getContactList(ArrayList<Contact> list, HashMap<String, String> imageIdContactUuidMap) {
		// This is the caller's list itself, not a copy, so every add and the final sort are seen
		// by the caller.
		ArrayList<Contact> contactList = list;
		String[] PROJECTION = new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_URI

		};
		Cursor cursor = new CursorLoader(context,
				ContactsContract.Contacts.CONTENT_URI,
				PROJECTION,
				null,
				null,
				null).loadInBackground();
		// Keyed by provider _ID so that the phone and email passes find each contact with one
		// lookup instead of one query per contact.
		Map<String, Contact> contactMap = new HashMap<String, Contact>(cursor.getCount());
		ArrayList<String> addressList = new ArrayList<>();
		// An empty cursor leaves the list and map unchanged, and the phone and email passes then
		// find no contact to attach to.
		if (cursor.moveToFirst()) {
			final int contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			final int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			final int photoUriIndex = cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI);
			do {
				final String contactId = cursor.getString(contactIdIndex);
				final String displayName = cursor.getString(displayNameIndex);
				final String image = cursor.getString(photoUriIndex);

				final Contact contact = new Contact();
				imageIdContactUuidMap.put(contact.uuid, contactId);
				contact.name = displayName;
				contact.image = image;

				contactMap.put(contactId, contact);
				contactList.add(contact);

				// Websites and addresses cost one query per contact, so N contacts add 2N queries;
				// phones and emails below cost one query each in total.
				getContactWebsites(contactId, contact);
				// addresses are collected per contact
				addressList.clear();
				// The buffer is shared across iterations and cleared just before this call, so
				// only this contact's addresses are in it when the first one is copied into
				// contact.address.
				getContactAddress(contactId, contact, addressList);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Runs after the map holds every contact, because rows for an id not in the map are
		// skipped.
		getContactNumbers(contactMap);
		getContactEmails(contactMap);
		// Sorting happens in place, so the caller's list ends up sorted as well.
		Collections.sort(contactList);
		return contactList;
	}

	public void getContactNumbers(Map<String, Contact> contactMap) {
		String[] PROJECTION = new String[]{
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID
		};
		Cursor contactNumberCursor = new CursorLoader(context,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PROJECTION,
				null,
				null,
				null).loadInBackground();
		if (contactNumberCursor.moveToFirst()) {
			final int phoneNumberIndex = contactNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			final int phoneNumberTypeIndex = contactNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			final int contactIdIndex = contactNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			while (!contactNumberCursor.isAfterLast()) {
				int type;
				final String phoneNumber = contactNumberCursor.getString(phoneNumberIndex);
				final String contactId = contactNumberCursor.getString(contactIdIndex);
				final Contact contact = contactMap.get(contactId);
				// Rows for contacts missing from the map are skipped, and the cursor is advanced
				// before continue so that the loop moves on to the next row.
				if (contact == null) {
					contactNumberCursor.moveToNext();
					continue;
				}
				type = contactNumberCursor.getInt(phoneNumberTypeIndex);
				ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "Custom");
				// A type is stored only together with a non-blank number, which keeps phoneNumColl
				// and numberTypesColl index-aligned: numbers "A" and " " with types 2 and 1 give
				// [A] and [2].
				if (!phoneNumber.trim().isEmpty()) {
					contact.phoneNumColl.add(phoneNumber);
					contact.numberTypesColl.add(type);
				}
				contactNumberCursor.moveToNext();
			}
		}
		contactNumberCursor.close();
	}

	public void getContactEmails(Map<String, Contact> contactMap) {
		String[] PROJECTION = new String[]{
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.TYPE,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID
		};
		Cursor contactEmailCursor = new CursorLoader(context,
				ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				PROJECTION,
				null,
				null,
				null).loadInBackground();
		if (contactEmailCursor.moveToFirst()) {
			while (!contactEmailCursor.isAfterLast()) {
				int type;
				String email = contactEmailCursor.getString(contactEmailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				final String contactId = contactEmailCursor.getString(contactEmailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
				type = contactEmailCursor.getInt(contactEmailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
				final Contact contact = contactMap.get(contactId);
				if (contact == null) {
					contactEmailCursor.moveToNext();
					continue;
				}

				ContactsContract.CommonDataKinds.Email.getTypeLabel(this.context.getResources(), type, "Custom");
				// Blank emails are dropped; emails go into emailsColl only, with no list of types
				// beside it.
				if (!email.trim().isEmpty()) {
					contact.emailsColl.add(email);
				}
				contactEmailCursor.moveToNext();
			}
		}
		contactEmailCursor.close();
	}

	public void getContactWebsites(String contactId, Contact contact) {
		String[] projection = new String[]{ContactsContract.CommonDataKinds.Website.URL};

		// The contact id is bound as a selection argument and the MIME type is fixed as a literal,
		// so only this contact's website rows come back from the Data table.
		String selection = ContactsContract.Data.CONTACT_ID + " = ?  and " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'";
		String[] selectionArgs = {contactId};

		Cursor contactWebsitesCursor = new CursorLoader(this.context,
				ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null)
				.loadInBackground();

		if (contactWebsitesCursor.moveToFirst()) {
			while (!contactWebsitesCursor.isAfterLast()) {
				String url = contactWebsitesCursor.getString(contactWebsitesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
				if (contact == null) {
					continue;
				}

				if (!url.trim().isEmpty()) {
					contact.websitesColl.add(url);
				}
				contactWebsitesCursor.moveToNext();
			}
		}
		contactWebsitesCursor.close();
	}

	public void getContactAddress(String contactId, Contact contact, ArrayList<String> list) {
		// A null projection returns all columns; the only one read is FORMATTED_ADDRESS.
		Cursor cursor = new CursorLoader(this.context,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
				new String[]{contactId},
				null).loadInBackground();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
				if (contact == null) {
					continue;
				}
				if (!address.trim().isEmpty()) {
					list.add(address);
				}
				cursor.moveToNext();
			}
		}
		// The first non-blank address in provider order wins; with none, contact.address keeps
		// whatever value it already had.
		if (!list.isEmpty()) {
			contact.address = list.get(0);
		}
		cursor.close();
	}


}
