/*
 * Imports all device contacts into a sorted list of Contact objects through a ContentResolver.
 * GetImportedContacts first calls getContactsInfo to collect, in vault, the name, number and photo
 * URI of each phone row that has a photo. It then walks every contact and queries that contact's
 * phones, addresses, emails and websites. setContactImage gives a contact a photo when a vault
 * entry matches its name and one of its numbers. importedContacts and vault are instance fields
 * that are never cleared, so a second call on the same object appends to the earlier results.
 */
package com.example.sense.ContactManagment.Utilities.SAVE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.example.sense.ContactManagment.Models.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class ImportContacts {
	private static ImportContacts instance;
	private Context context;
	private Activity mainActivity;
	private ArrayList<Contact> importedContacts = new ArrayList<>();
	/**
	 * Holds one phone row that carries a photo; setContactImage compares name and trimmed number
	 * to decide whether imageURI goes to a contact.
	 */
	class Vault {
		public String name = "";
		public String phoneNumber = "";
		public String imageURI = "";
		Vault(String name, String n, String i){
			this.name= name;
			this.phoneNumber=n;
			this.imageURI = i;
		}
	}
	/**
	 * Filled by getContactsInfo and drained by setContactImage, which removes an entry once its
	 * photo is used, so a photo row goes to at most one contact.
	 */
	private ArrayList<Vault> vault = new ArrayList<>();

	public ImportContacts(Context context) {
		this.context = context;
	}


	public ArrayList<Contact> GetImportedContacts() {
		try {
			getContactsInfo();
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			while (cursor.moveToNext()) {
				Contact p_contact = new Contact();
				// The contact is listed before its fields are read. One that can't be read is taken
				// out again, and the import goes on with the next contact.
				importedContacts.add(p_contact);
				try {
				@SuppressLint("Range") String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				@SuppressLint("Range") String c_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				p_contact.name = c_name;
				getPhoneNumberAndType(contentResolver, contactId, p_contact);
				//here we need to check if the contact has an image
				setContactImage(p_contact);
				Cursor addressCursor = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
						new String[]{contactId}
						, null);
				// Starts empty, so a contact with no non-blank address ends with "" and not null.
				p_contact.address = "";
				while (addressCursor.moveToNext()) {
					@SuppressLint("Range") String c_address = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
					//just getting one address
					if (c_address != null && !c_address.trim().isEmpty()) {
						p_contact.address = c_address;
						break;
					}
				}
				if(addressCursor != null){addressCursor.close();}

				Cursor emailCursor = contentResolver.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
				// Each collection is replaced by a new LinkedList before it is filled, so it holds
				// only this contact's rows.
				p_contact.emailsColl =new LinkedList<String>();
				while (emailCursor.moveToNext()) {
					@SuppressLint("Range") String c_email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					if (c_email != null && !c_email.trim().isEmpty()) {
						p_contact.emailsColl.add(c_email);
					}
				}
				if(emailCursor != null) {emailCursor.close();}

				String[] projection = new String[]{
						ContactsContract.CommonDataKinds.Website.URL
				};

				// Binds the contact id as an argument and fixes the website MIME type as a
				// literal, so the Data table returns only this contact's URLs.
				String selection = ContactsContract.Data.CONTACT_ID + " = ?" + " and " + ContactsContract.Data.MIMETYPE + " = '"
						+ ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'";
				String[] selectionArgs = { contactId };

				Cursor websiteCur = context.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI,
						projection,
						selection,
						selectionArgs,
						null);

				p_contact.websitesColl = new LinkedList<>();
				while (websiteCur.moveToNext())
				{
					@SuppressLint("Range") String website = websiteCur.getString(websiteCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
					if (website != null && !website.trim().isEmpty()) {
						p_contact.websitesColl.add(website);
					}
				}
				if(websiteCur != null) {
					websiteCur.close();}
				} catch (Exception e) {
					importedContacts.remove(p_contact);
					Log.e("MyTag", "Couldn't import a contact: " + e);
				}
			}

			if(cursor != null) { cursor.close();}
		} catch (Exception e) {
			// A failure outside the per-contact try, such as the main query itself, is only
			// logged; the contacts gathered so far are still sorted and returned.
			Log.i("MyTag", "" + e);
		}
		Collections.sort(importedContacts);
		// Returns the field itself, so the caller holds the same list that later calls keep adding
		// to.
		return importedContacts;
	}
	/**
	 * Reads the number from Phone.DATA and reads the type as a string, which is parsed to an int.
	 */
	private void getPhoneNumberAndType(ContentResolver contentResolver, String contactId, Contact p_contact) {
		@SuppressLint("Range") String c_phoneNumber;

		Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
		p_contact.phoneNumColl = new LinkedList<>();
		p_contact.numberTypesColl = new LinkedList<>();
		while (cursor.moveToNext()) {
			c_phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
			if (c_phoneNumber != null && !c_phoneNumber.trim().isEmpty()) {
				p_contact.phoneNumColl.add(c_phoneNumber);
			}
			@SuppressLint("Range") String c_type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			// If the type fails to parse, the error is logged and the number is kept without a
			// type; otherwise the type is added only alongside a non-blank number.
			try {
				int num = Integer.parseInt(c_type);
				if (c_phoneNumber != null && !c_phoneNumber.trim().isEmpty()) {
					p_contact.numberTypesColl.add(num);
				}
				switch (num) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
						break;
					default:
						break;
				}


			} catch (Exception e) {
				Log.e("MyTag", ">>>>_ Error : " + e.getMessage());
			}

		}
		if(cursor != null) { cursor.close(); }
	}
	private void setContactImage(Contact p_contact) {
		for (int i=0; i < vault.size(); i++) {
			// A match needs an exactly equal name and a number equal after trimming both sides: a
			// vault entry "Ann" with " 123" matches contact "Ann" with number "123".
			if ( vault.get(i).name.equals(p_contact.name) )  {
				for(int j= 0; j < p_contact.phoneNumColl.size(); j++){
					if ( vault.get(i).phoneNumber.trim().equals(p_contact.phoneNumColl.get(j).trim() ) ) {
						p_contact.image = vault.get(i).imageURI;
						vault.remove(i); //remove the contact from the vault
						break;
					}
				}
			}
		}
	}
	/**
	 * Runs one query over all phone rows, so a contact with two numbers and a photo gives two
	 * vault entries; rows with a null or empty photo, or a null number, are skipped.
	 */
	private void getContactsInfo(){//collects name, number and photo of every phone entry that has a photo

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			@SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			@SuppressLint("Range") String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
			@SuppressLint("Range") String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI));
			if(image == null || image.isEmpty() || phoneNumber == null){continue;}
			Vault v = new Vault(name, phoneNumber, image);
			vault.add(v);
		}
		if(cursor != null) { cursor.close(); }

	}
}
