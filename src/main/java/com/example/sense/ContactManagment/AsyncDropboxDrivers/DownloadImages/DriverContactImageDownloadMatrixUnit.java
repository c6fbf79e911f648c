/*
 * Downloads a queue of Dropbox image paths into the app's local photo folder on a background
 * thread and reports the outcome to an ICallback. Callers queue paths with addJobObj before
 * starting the task. doInBackground walks the queue in order, driverMotor checks the connectivity
 * and login flags and calls downloadContactImages, and each path that fails is added to
 * failedDownloads. onPostExecute hands both lists to the callback, unless stopMatrixUnit set the
 * cancel flag first.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadImages;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DriverContactImageDownloadMatrixUnit extends AsyncTask<Void, Void, Void> {

    private Exception exception = null;
    private String asyncMsg = "";
    /**
     * Upper bound of attempts per path; stopMatrixUnit drops it to 0 so the inner loop runs no
     * attempt. It is volatile because another thread writes it while the background thread reads
     * it.
     */
    private volatile int maxRuns = 1;
    private Metadata metaData = null;
    /**
     * Every queued path, successful or not, goes to the callback; failedDownloads holds only the
     * subset driverMotor could not download.
     */
    private ArrayList<String> dropboxImagePathList = new ArrayList<>();
    private ArrayList<String> failedDownloads = new ArrayList<>();

    private String sourceDir = "";
    private final String targetDir;
    private final DbxClientV2 mDbxClient;
    private final ICallback callback;
    private volatile boolean isCanceled = false;

    public DriverContactImageDownloadMatrixUnit(ICallback callback) {
        this.mDbxClient = DropboxClientFactory.getClient();
        this.callback = callback;
        this.targetDir = DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH;
    }

    // Cancels the driver. This is used to stop jobs as they are floating around
    public synchronized void stopMatrixUnit() {
        // The flag makes doInBackground return before the next path and makes onPostExecute skip
        // the callback; AsyncTask.cancel is not called, so onPostExecute still runs.
        if (!isCanceled) isCanceled = true;
        V.logInfo(t(), "Cancelled jobs on Driver Download Image Matrix Unit");
        if (maxRuns != 0) maxRuns = 0;
    }

    public synchronized void addJobObj(String dropboxImagePath) {
        // Null or empty paths are logged and dropped, so every queued entry is a non-empty string.
        if (dropboxImagePath != null && !dropboxImagePath.isEmpty()) {
            dropboxImagePathList.add(dropboxImagePath);
        } else
            V.logError(t(), "FileMetadata obj is null");
    }

    // Return job que size
    public synchronized int getJobSize() {
        return dropboxImagePathList.size();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The callback gets the full queue, so successes are the entries absent from
        // failedDownloads.
        if (!isCanceled)
            callback.onDriverContactImageDownloadMatrixUnitDone(dropboxImagePathList, failedDownloads);
        else {
            dropboxImagePathList = new ArrayList<>();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        for (int i = 0; i < dropboxImagePathList.size(); i++) {
            // Checked once per path, so a stop during a download takes effect only after that
            // driverMotor call returns.
            if (isCanceled) return null;
            // Retry n # of times otherwise break it here
            execute:
            for (int x = 0; x < maxRuns; x++) {
                String dropboxImageName = dropboxImagePathList.get(i);
                boolean orderDone = driverMotor(dropboxImageName);

                if (orderDone) {
                    V.logOK(t(), "Driver was re-executed for ( " + x + " ) times # # # # # # # #   # # # # # # # # #");
                    break execute;
                } else {
                    if (x >= 0 && !isCanceled) {
                        failedDownloads.add(dropboxImageName);
                        asyncMsg = dropboxImagePathList.get(i) + " : Driver was re-executed for " + x + " times but failed";
                        V.logError(t(), asyncMsg);
                        break execute;
                    }
                }
            }
        }
        return null;
    }

    private boolean driverMotor(String fileJobName) {

        try {
            // A missing connection throws NoInternetExeception and a missing login throws
            // IllegalStateException; the catches below turn both into error tags.
            if (D.HAS_INTERNET) {
                if (D.LOGGED_ON_DROPBOX) {
                    downloadContactImages(fileJobName, targetDir);
                }// if logged-on on Dropbox
                else
                    throw new IllegalStateException("Not logged on Dropbox : ");
            }// if has Internet
            else
                throw new NoInternetExeception();
            exception = null;
            asyncMsg = "";
            return true;
        } catch (DbxException dbxex){
            exception = dbxex;
            asyncMsg = "ERROR_DROPBOX_";
            V.logError(t(), fileJobName + " : " + dbxex.getMessage());
        }catch (NullPointerException nullx){
            exception = nullx;
            asyncMsg = "ERROR_UNLISTED_";
            V.logError(t(), fileJobName + " : " + nullx.getMessage());
        } catch (IOException ioex) {
            exception = ioex;
            asyncMsg = "ERROR_FILE_IO_";
            V.logError(t(), fileJobName + " : " + ioex.getMessage());
        } catch (IllegalStateException illega) {
            exception = illega;
            asyncMsg = "ERROR_DROPBOX_";
            V.logError(t(), fileJobName + " : " + illega.getMessage());
        } catch (RuntimeException runtex) {
            exception = runtex;
            asyncMsg = "LOCAL_FILE_DIR_CREATION_ERROR_";
            V.logError(t(), fileJobName + " : " + runtex.getMessage());
        } catch (NoInternetExeception exeption) {
            exeption.printStackTrace();
            exception = exeption;
            asyncMsg = "NO_INTERNET_ERROR_";
            V.logError(t(), fileJobName + " : " + exeption.getMessage());

        } catch (Exception ex) {
            exception = ex;
            asyncMsg = "ERROR_UNLISTED_";
            V.logError(t(), fileJobName + " : " + ex.getMessage());
        }// end try-catch

        return false;
    }

    // Downloads the Dropbox image into the local photo folder, keeping its file name
    private void downloadContactImages(String dropboxImageName,String targetDir) throws IOException, DbxException {

        if (!new File(targetDir).exists())
            throw new IOException("folder local photos doesn't exist");

        // A path without a slash is skipped without error, so driverMotor still counts it as done.
        if (dropboxImageName.contains("/")) {
            // Only the last segment is kept: /App_Bob/photo.jpg becomes targetDir/photo.jpg,
            // overwriting any file of that name.
            String targetFullPath = targetDir + "/" + dropboxImageName.substring(dropboxImageName.lastIndexOf("/") + 1, dropboxImageName.length());
            OutputStream outputStream = null;
            try {
                File localFile = new File(targetFullPath);
                outputStream = new FileOutputStream(localFile);
                metaData = mDbxClient.files().download(dropboxImageName).download(outputStream);

            } finally {
                // Closed in finally so the file handle is released even when the download throws.
                if (outputStream != null) outputStream.close();
            }// end try-finally
        }
    }

    private Thread t() {
        return Thread.currentThread();
    }

    public interface ICallback {
        void onDriverContactImageDownloadMatrixUnitDone( ArrayList<String> dropboxImagePathList,  ArrayList<String> failedDropboxImagePathList);
    }

    /**
     * Derives local and Dropbox .jackson paths from a contact name given with or without App_.
     * Example: 'App_Bob (work)' gives app name 'Bob (work)', Dropbox name 'App_Bob (work)', file
     * name 'Bob', local path jacksonContactFolderPath/Bob (work)/Bob.jackson and Dropbox path
     * /App_Bob (work)/SysFiles/Bob.jackson.
     */
    private class PathNames {
        private final String appContactName;
        private final String dropboxContactName;
        private final String jacksonFileName;
        private final String appJacksonFileDir;
        private final String dropboxJacksonFileDir;
        private final String imageDropboxPath="";

        public PathNames(String appOrDropboxContactName) {

            // contains runs first, so substring(0, 4) is only reached for names of at least four
            // characters; replace then removes every App_ occurrence, not only the leading one.
            if (appOrDropboxContactName.contains("App_") && appOrDropboxContactName.substring(0, 4).equals("App_")) {
                appOrDropboxContactName = appOrDropboxContactName.replace("App_", "").trim();
            }

            appContactName = appOrDropboxContactName.trim();

            dropboxContactName = "App_" + appOrDropboxContactName.trim();

            // Everything from the first opening parenthesis to the end is cut, provided a closing
            // parenthesis appears anywhere in the name.
            if (appOrDropboxContactName.contains("(") && appOrDropboxContactName.contains(")")) {
                appOrDropboxContactName = appOrDropboxContactName.replace(appOrDropboxContactName
                        .substring(appOrDropboxContactName.indexOf("("), appOrDropboxContactName.length()), "").trim();
            }

            // If the name contains parenthesis the Jackson file name is trimmed of the parenthesised part
            jacksonFileName = appOrDropboxContactName.trim();

            // Create the Jackson path
            File appContactPath = new File(C.jacksonContactFolderPath + File.separator + appContactName);
            // Constructing the object creates the contact's local folder if it is absent.
            if (!appContactPath.exists()) appContactPath.mkdirs();
            appJacksonFileDir = C.jacksonContactFolderPath + File.separator + appContactName + File.separator + jacksonFileName + ".jackson";

            // Create the dropbox driver path
            dropboxJacksonFileDir = File.separator + dropboxContactName + File.separator + "SysFiles" + File.separator + jacksonFileName + ".jackson";
        }// end constructor

        public String getAppContactName() {
            return this.appContactName;
        }

        public String getDropboxContactName() {
            return this.dropboxContactName;
        }

        public String getJacksonFileName() {
            return this.jacksonFileName;
        }

        public String getAppContactJacksonFilePath() {
            return this.appJacksonFileDir;
        }

        public String getDropboxJacksonFilePath() {
            return this.dropboxJacksonFileDir;
        }
    }//end inner class


}
