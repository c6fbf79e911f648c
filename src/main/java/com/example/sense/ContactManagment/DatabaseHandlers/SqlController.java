package com.example.sense.ContactManagment.DatabaseHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.sense.ContactManagment.Models.ContactDb;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all contacts in one table. List fields go into TEXT columns as JSON object text, each
 * wrapping an array under a fixed key.
 */
public class SqlController extends SQLiteOpenHelper {


    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "displayname";
    public static final String COLUMN_IMAGE = "imagepath";
    public static final String COLUMN_EMAILS = "emailids";
    public static final String COLUMN_PHONENUMBERS = "phonenumbers";
    public static final String COLUMN_NUMTYPES = "numtypes";
    public static final String COLUMN_WEBSITES = "websitesColl";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_FAVED = "faved";
    public static final String COLUMN_UUID = "uuid";
    private static final String DATABASE_NAME = "contactsDB.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CONTACTS = "contacts";

    /**
     * The name and version arguments are ignored; contactsDB.db and version 1 are always used.
     */
    public SqlController(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(
                context, // this is the CONTEXT as we got in constructor
                DATABASE_NAME,  // here just provide the database name
                factory,        // here we need to pass a cursor factory (if any)
                DATABASE_VERSION
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create the SQL query for the contacts table
        String query = "CREATE TABLE " + TABLE_CONTACTS +
                "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," + // define a column for an ID that will be the primary key and auto-increment
                COLUMN_NAME + " TEXT," +  // define a String column for Name
                COLUMN_IMAGE + " TEXT," +  // define a String column
                COLUMN_EMAILS + " TEXT," +  // define a String column
                COLUMN_PHONENUMBERS + " TEXT," +  // define a String column
                COLUMN_NUMTYPES + " TEXT," +  // define a String column
                COLUMN_WEBSITES + " TEXT," +  // define a String column
                COLUMN_ADDRESS + " TEXT," +  // define a String column
                COLUMN_FAVED + " TEXT," +  // define a String column
                COLUMN_UUID + " TEXT" +  // define a String column
                ")";

        db.execSQL(query);
    }

    /**
     * Any version change deletes every stored contact.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // very basic operation here. Drop table and re-create it every time.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns false when serialization failed, but the row is still inserted, with the remaining
     * list columns null.
     */
    public boolean addContactToStack(ContactDb contact) {
        ContentValues values = new ContentValues();
        JSONObject jsonObject;
        String _phoneColls = null, _numTypes = null, _websites = null, _emails = null;
        boolean isCompleted = true;

        JSONArray jsonArray;
        // the first failure stops serialization; the remaining columns stay null
        try {
            jsonObject = new JSONObject();
            jsonArray = new JSONArray(contact.phoneNumColl);
            jsonObject.put("contactsArray", jsonArray);
            _phoneColls = jsonObject.toString();

            // number types are added to the same object as the phone numbers
            jsonArray = new JSONArray(String.valueOf(contact.numberTypesColl));
            jsonObject.put("numTypesArray", jsonArray);
            _numTypes = jsonObject.toString();

            jsonObject = new JSONObject();
            jsonArray = new JSONArray(contact.emailsColl);
            jsonObject.put("emailsArray", jsonArray);
            _emails = jsonObject.toString();

            jsonObject = new JSONObject();
            jsonArray = new JSONArray(contact.websitesColl);
            jsonObject.put("websitesArray", jsonArray);
            _websites = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            isCompleted = false;
            V.logError(Thread.currentThread(), e.getMessage());
        }

        values.put(COLUMN_PHONENUMBERS, _phoneColls);
        values.put(COLUMN_NUMTYPES, _numTypes);
        values.put(COLUMN_WEBSITES, _websites);
        values.put(COLUMN_EMAILS, _emails);
        values.put(COLUMN_NAME, contact.name);
        values.put(COLUMN_IMAGE, contact.image);
        values.put(COLUMN_ADDRESS, contact.address);
        // The flag is stored as the text "true" or "false" because the column is TEXT.
        if (contact.contactFaved) {
            values.put(COLUMN_FAVED, "true");
        } else {
            values.put(COLUMN_FAVED, "false");
        }
        values.put(COLUMN_UUID, contact.uuid);

        SQLiteDatabase db = this.getWritableDatabase();
        // _id is never put, so SQLite assigns the row id.
        db.insert(TABLE_CONTACTS, null, values);
        db.close();
        return isCompleted;
    }


    /**
     * This method will be used to delete a contact from database.
     */
    public boolean deleteContact(String contactName) {

        boolean result = false;

        // Matches on display name; when several rows share the name, only the first row returned
        // is deleted.
        String query = "Select * FROM " + TABLE_CONTACTS + " WHERE " + COLUMN_NAME + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{contactName});

        Contacts contacts = new Contacts();

        if (cursor.moveToFirst()) {
            // Column 0 is _id, given the column order in onCreate.
            contacts.set_id(Integer.parseInt(cursor.getString(0)));
            db.delete(TABLE_CONTACTS, COLUMN_ID + " = ?",
                    new String[]{String.valueOf(contacts.get_id())});
            result = true;
        }
        cursor.close();
        db.close();
        return result;

    }

    /**
     * This method will be used to fetch all contacts from database
     */
    public ArrayList<ContactDb> getAllContacts() {
        // An empty table returns an empty list, because isAfterLast is already true.
        ArrayList<ContactDb> allContacts = new ArrayList<ContactDb>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from contacts", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            ContactDb contact = new ContactDb();
            contact.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            contact.image = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE));
            contact.address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
            contact.uuid = cursor.getString(cursor.getColumnIndex(COLUMN_UUID));
            LinkedList<String> phoneNumColl = new LinkedList<String>();
            LinkedList<Integer> numberTypesColl = new LinkedList<>();
            LinkedList<String> websitesColl = new LinkedList<>();
            LinkedList<String> emailsColl = new LinkedList<>();
            // A JSONException or a null column stops decoding for this row only. The lists not
            // yet filled stay empty, and the contact is still added.
            try {
                JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_PHONENUMBERS)));
                JSONArray jsonArray = jsonObject.optJSONArray("contactsArray");
                for (int i = 0; i < jsonArray.length(); i++) {
                    phoneNumColl.add(jsonArray.getString(i));
                }

                // This column holds the object written by addContactToStack, which also contains
                // contactsArray; only numTypesArray is read here.
                jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_NUMTYPES)));
                jsonArray = jsonObject.optJSONArray("numTypesArray");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Values are read as strings and then parsed, so a stored number 2 comes back
                    // as "2" and then as 2.
                    numberTypesColl.add(Integer.parseInt(jsonArray.getString(i)));
                }

                jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_EMAILS)));
                jsonArray = jsonObject.optJSONArray("emailsArray");
                for (int i = 0; i < jsonArray.length(); i++) {
                    emailsColl.add(jsonArray.getString(i));
                }

                jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_WEBSITES)));
                jsonArray = jsonObject.optJSONArray("websitesArray");
                for (int i = 0; i < jsonArray.length(); i++) {
                    websitesColl.add(jsonArray.getString(i));
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                V.logError(Thread.currentThread(), e.getMessage());
            }
            contact.phoneNumColl = phoneNumColl;
            contact.numberTypesColl = numberTypesColl;
            contact.emailsColl = emailsColl;
            contact.websitesColl = websitesColl;

            allContacts.add(contact);
            cursor.moveToNext();
        }
        cursor.close();
        return allContacts;
    }
}
