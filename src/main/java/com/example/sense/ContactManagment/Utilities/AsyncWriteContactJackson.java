package com.example.sense.ContactManagment.Utilities;

import android.os.AsyncTask;

import com.example.sense.ContactManagment.Models.Contact;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes each contact with Jackson off the UI thread and logs overall success in onPostExecute.
 */
public class AsyncWriteContactJackson extends AsyncTask<Void,Void,Boolean> {

    private Exception mException;
    private String errorMsg = "";
    private String message = "";

    ArrayList<Contact> itemsList = new ArrayList<>();

    /**
     * Each contact is passed through new Contact(contact) on the calling thread. doInBackground
     * reads only this.itemsList.
     */
    public AsyncWriteContactJackson(final ArrayList<Contact> itemsList){

        for(Contact contact : itemsList){
            Contact tempContact = new Contact(contact);
            this.itemsList.add(tempContact);
        }

    }

    @Override
    protected void onPostExecute(Boolean aVoid) {
        super.onPostExecute((aVoid));

        // aVoid is never null, because doInBackground returns only true or false.
        if (aVoid){
            V.logOK(t(), "Writing contacts Jackson Async succeeded");
        }
        else{
            V.logError(t(), "Writing contacts Jackson Async failed");
        }


    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        boolean fileCreatedStatus;
        boolean jacksonStatus;
        String name;
        ArrayList<Boolean> dirs = new ArrayList<>();

        //-----------WRITE TASK----------------------------------
        for (Contact contact : itemsList ){

            jacksonStatus = Jackson.getInstance().writeJacksonContact(contact);
            name = contact.name;
            final File file = new File(C.jacksonContactFolderPath + name);
            fileCreatedStatus = file.exists();

            // A contact counts only when the write reports success and the file exists afterwards.
            // A failure is recorded and logged, and the loop moves on to the next contact.
            if (jacksonStatus && fileCreatedStatus) {
                dirs.add(jacksonStatus);
            } else {
                dirs.add(false);
                V.logError(t(), "Couldn't addd contact Jackson imgFile " + contact.name);
            }
        }

        for (Boolean dir : dirs){
            if (!dir){
                return  false;
            }
        }
        // An empty contact list also returns true.
        return true;
    }

    private Thread t(){
        return Thread.currentThread();
    }
}
