/*
 * Uploads local files to Dropbox through the client from DropboxClientFactory, with
 * WriteMode.OVERWRITE replacing any file already at the target path. Both methods are synchronized
 * on the instance, so uploads made through one object run one at a time. Each call checks the
 * D.HAS_INTERNET and D.LOGGED_ON_DROPBOX flags first and closes its input stream in a finally
 * block.
 */
package com.example.sense.ContactManagment.Utilities;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Execeptions.LoggedOutFromDropboxExeception;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadDropboxFile {


    /**
     * imageName is the Dropbox path to write. Missing internet or a missing login both raise
     * NoInternetExeception, and a missing local file raises IllegalArgumentException before any
     * stream is opened.
     */
    public synchronized void uploadImage(String imagePath,String imageName) throws IOException, DbxException, NoInternetExeception, IllegalArgumentException {
        if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) throw new NoInternetExeception();
        File file = new File(imagePath);
        if (!file.exists())
            throw new IllegalArgumentException("Source file doesn't exist");
        InputStream in = null;


        try {
            in = new FileInputStream(imagePath);
            DropboxClientFactory.getClient().files().uploadBuilder(imageName)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(in);
            V.logOK(currentThread(),"Uploaded image "+imagePath);
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * Unlike uploadImage, a missing login raises its own LoggedOutFromDropboxExeception. Failures
     * reach the caller as exceptions, so the method returns true whenever it returns at all.
     */
    public synchronized boolean uploadContactJackson(String pathToUpload, String jacksonName) throws NoInternetExeception, LoggedOutFromDropboxExeception, DbxException, IOException {
        if(!D.HAS_INTERNET)
            throw new NoInternetExeception();
        else if(!D.LOGGED_ON_DROPBOX)
            throw new LoggedOutFromDropboxExeception();

        InputStream in = null;
        try{
            //Upload Jackson
            in = new FileInputStream(pathToUpload);
            File file = new File(pathToUpload);
            if(!file.exists()){
                throw new FileNotFoundException("Couldn't find jackson File : "+pathToUpload );
            }
            DropboxClientFactory.getClient().files().uploadBuilder(jacksonName)
                .withMode(WriteMode.OVERWRITE)
                .uploadAndFinish(in);
            V.logOK(currentThread(),"Created Jackson on Dropbox for "+pathToUpload);
            // delete the local jackson file once uploaded

            try {
                if (file.exists()) {
                    // The result of delete is ignored, so a file that cannot be removed stays on
                    // disk while the upload still counts as done.
                    file.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        finally {
            if(in!=null)
                in.close();

        }
        return true;
    }

    private Thread currentThread() {
        return Thread.currentThread();
    }
}
