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
            this.itemsList.add(new Contact(contact));
        }

    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        super.onPostExecute(succeeded);

        // succeeded is never null, because doInBackground returns only true or false.
        if (succeeded){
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
        ArrayList<Boolean> writeResults = new ArrayList<>();

        //-----------WRITE TASK----------------------------------
        for (Contact contact : itemsList ){

            jacksonStatus = Jackson.getInstance().writeJacksonContact(contact);
            name = contact.name;
            final File file = new File(C.jacksonContactFolderPath + name);
            fileCreatedStatus = file.exists();

            // A contact counts only when the write reports success and the file exists afterwards.
            // A failure is recorded and logged, and the loop moves on to the next contact.
            if (jacksonStatus && fileCreatedStatus) {
                writeResults.add(jacksonStatus);
            } else {
                writeResults.add(false);
                V.logError(t(), "Couldn't addd contact Jackson imgFile " + contact.name);
            }
        }

        for (Boolean written : writeResults){
            if (!written){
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
