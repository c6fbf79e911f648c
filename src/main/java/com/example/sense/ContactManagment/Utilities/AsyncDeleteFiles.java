/*
 * Deletes one file or a list of files off the main thread. The constructors build the File list,
 * and doInBackground tries each delete in order, passing a success or failure message to
 * V.logInfo.
 */
package com.example.sense.ContactManagment.Utilities;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class AsyncDeleteFiles extends AsyncTask<Void,Void,Void> {

    ArrayList<File> jacksonFiles = new ArrayList<>();
    private String jacksonFile = "";

    public AsyncDeleteFiles(final String filePath){

        // An empty path adds nothing, so the task then does no work.
        if (!filePath.isEmpty()){
            jacksonFiles.add(new File(filePath));
        }

    }

    public AsyncDeleteFiles(final ArrayList<String> itemsList){

       if (!itemsList.isEmpty()){
           for(String filePath : itemsList){
               jacksonFiles.add(new File(filePath));
           }
       }
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    @Override
    protected Void doInBackground(Void... voids) {
        String name;
        String txt;

        for (File jFile: jacksonFiles) {

            name = jFile.getName();

            // A failed delete, for example on a missing file or a non-empty folder, does not stop
            // the loop.
            if (jFile.delete()){
                txt = name +" deleted Jackson imgFile";

            }else{

                txt = name +" Jackson was not deleted";

            }

            V.logInfo(t(), txt);

        }
        return null;
    }

    private Thread t(){
        return  Thread.currentThread();
    }
}
