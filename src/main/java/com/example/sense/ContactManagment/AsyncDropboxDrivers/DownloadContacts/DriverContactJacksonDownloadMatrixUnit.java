/*
 * Downloads one ".jackson" file per queued contact name from Dropbox into a local folder on a
 * background thread. It retries each name up to maxRuns times and records names that still fail,
 * each with an error code. Callers queue names with addContactName before executing the task.
 * doInBackground then runs driverMotor for each name: driverMotor checks the connectivity and
 * login flags, builds both paths with PathNames and streams the file through downloadFile.
 * onPostExecute passes the names, failures and contacts list to ICallback unless the task was
 * cancelled; stopMatrixUnit and onCancelled end the work by setting isCanceled and zeroing
 * maxRuns.
 */
package com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadContacts;

import android.os.AsyncTask;
import android.util.ArrayMap;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.example.sense.ContactManagment.Execeptions.NoInternetExeception;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IllegalFormatException;

public class DriverContactJacksonDownloadMatrixUnit extends AsyncTask<Void, Void, Void> {

  private final DbxClientV2 mDbxClient;
  private final ICallback callback;
  /**
   * Holds the most recent exception caught by driverMotor; each failure overwrites it.
   */
  private Exception mException = null;

  /**
   * Error code from the latest failed attempt; doInBackground stores it against the contact name
   * on the last attempt and then clears it.
   */
  private String errorMsg = "";
  /**
   * Queue filled by addContactName and walked in order by doInBackground; duplicate names are kept
   * and downloaded again.
   */
  private ArrayList<String> contactNames = new ArrayList<>();
  /**
   * Attempts allowed per name; setting it to 0 ends the retry loop at its next check, and volatile
   * lets the worker thread see that change.
   */
  private volatile int maxRuns = 1; //defualt value
  private File jacksonContactsFolder = null;
  private final String driverName;
  /**
   * Maps each contact name whose final attempt failed to that attempt's error code; a name queued
   * twice keeps only its latest failure.
   */
  private ArrayMap<String, String> failedDownloads = new ArrayMap<>();
  private ArrayList<Contact> dropboxJacksonContacts = new ArrayList<>();
  private Metadata metaData = null;

  /**
   * Written by stopMatrixUnit on the caller's thread and by onCancelled, and read on the worker
   * thread, hence volatile.
   */
  private volatile boolean isCanceled = false;


  public DriverContactJacksonDownloadMatrixUnit(String driverName, DbxClientV2 dbxClientV2, ICallback callback) {//Constructor
    this.driverName = driverName;
    this.mDbxClient = dbxClientV2;
    this.callback = callback;

    jacksonContactsFolder = new File(C.jacksonContactFolderPath);

    if (!jacksonContactsFolder.exists()) jacksonContactsFolder.mkdirs();

  }

  /**
   * This method will be invoked to kill this process
   */
  public synchronized void stopMatrixUnit() {

    isCanceled = true;

    V.logInfo(t(), "Cancelled jobs on Driver Download Image Matrix Unit");

    // Zeroing maxRuns stops the inner retry loop, while isCanceled stops the outer loop before the
    // next name.
    maxRuns = 0;

    // With cancel(true) the worker thread is interrupted and AsyncTask calls onCancelled instead
    // of onPostExecute.
    this.cancel(true);
  }

  /**
   * This method will be invoked to add jobs to this process
   */
  public synchronized void addContactName(String contactName) {
    // Null and blank names are logged and dropped rather than queued.
    if (contactName != null) {
      if (!contactName.trim().isEmpty()) {
        contactNames.add(contactName);
      } else {
        V.logError(t(), "Contact name is empty");
      }
    } else {
      V.logError(t(), "Contact name is null");
    }
  }

  public synchronized int getJobSize() {
    return contactNames.size();
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    String message = "";
    // Nothing is logged or reported when no names were queued.
    if (contactNames.size() > 0) {
      if (failedDownloads.isEmpty()) {
        message = "Saved dropboxJacksonContacts in local db";
      } else {
        message = "failedDownloads : " + failedDownloads.size() + " failed to download";
      }

      V.logInfo(t(), message);

      if (!isCanceled) {
        callback.onDriverContactJacksonDownloadMatrixUnitDone(driverName, contactNames, failedDownloads, dropboxJacksonContacts);

      }
    }

  }

  /**
   * On Cancelled
   */
  @Override
  protected void onCancelled() {
    // Replacing the list makes getJobSize return 0 after cancellation.
    super.onCancelled();
    isCanceled = true;
    V.logInfo(t(), "Cancelled " + contactNames.size() + " jobs on Driver Matrix Unit" + driverName);

    //Reset the elements
    contactNames = new ArrayList<>();

    maxRuns = 0;
  }

  @Override
  protected Void doInBackground(Void... params) {
    int runCounter = 0;

    for (int i = 0; i < contactNames.size(); i++) {

      // Checked once per name, so a cancel takes effect between names; an attempt already running
      // finishes first.
      if (isCanceled) {
        if (!isCancelled()) cancel(true);
        return null;
      }

      // With maxRuns 3, attempts run at runCounter 0, 1 and 2, and only a failure at 2 is
      // recorded; with the default of 1, the first failure is recorded.
      for (runCounter = 0; runCounter < maxRuns; runCounter++) {
        boolean jacksonDownloaded = driverMotor(contactNames.get(i));

        //If the driver has been executed correctly and no exeception has been thrown then
        if (jacksonDownloaded) {
          // runCounter counts the earlier failed attempts, so a first-try success logs 0.
          V.logOK(t(), "Driver was re-executed for ( " + runCounter + " ) times # # # # # # # #   # # # # # # # # #");
          break;
        }

        // The last allowed attempt records the failure, keyed by the contact's name.
        if (runCounter >= maxRuns - 1 && !isCanceled) {
          failedDownloads.put(new String(contactNames.get(i)), errorMsg);
          errorMsg = "";
          V.logError(t(), contactNames.get(i) + " : Driver was re-executed for " + runCounter + " times but failed");
          break;
        }
      }

    }

    return null;
  }

  /**
   * Returns true only when downloadFile completes without throwing; any exception is caught,
   * logged, stored in mException and mapped to an errorMsg code, and false is returned.
   */
  private boolean driverMotor(String contactName) {

    boolean result = false;

    String appContactJacksonFilePath = "";
    String dropboxJacksonFilePath = "";

    try {

      // The flags are read before any path is built, so an offline or logged-out state fails the
      // attempt without touching the disk or network.
      if (!D.HAS_INTERNET) {
        throw new NoInternetExeception();
      }

      if (!D.LOGGED_ON_DROPBOX) {
        throw new IllegalStateException("Not logged on Dropbox : ");
      }

      // PathNames creates the contact's local folder; without it FileOutputStream would fail to
      // open and the attempt would end as ERROR_FILE_IO_.
      PathNames pathNames = new PathNames(contactName);//init PathNames
      appContactJacksonFilePath = pathNames.getAppContactJacksonFilePath();
      dropboxJacksonFilePath = pathNames.getDropboxJacksonFilePath();

      downloadFile(new File(appContactJacksonFilePath), dropboxJacksonFilePath);//Perform downloads

      return true;

    } catch (DbxException dbxException) {
      mException = dbxException;
      errorMsg = "ERROR_DROPBOX_";

      V.logError(t(), contactName + " : " + dbxException.getMessage());

    } catch (NullPointerException nullPointerException) {
      mException = nullPointerException;
      errorMsg = "ERROR_UNLISTED_";

      V.logError(t(), contactName + " : " + nullPointerException.getMessage());

    } catch (IOException ioException) {
      mException = ioException;
      errorMsg = "ERROR_FILE_IO_";

      V.logError(t(), contactName + " : " + ioException.getMessage());

    } catch (IllegalStateException illegalStateException) {
      mException = illegalStateException;
      errorMsg = "ERROR_DROPBOX_";

      V.logError(t(), contactName + " : " + illegalStateException.getMessage());

    } catch (RuntimeException runtimeException) {
      // Any RuntimeException not matched by the NullPointerException or IllegalStateException
      // branches lands here.
      mException = runtimeException;
      errorMsg = "LOCAL_FILE_DIR_CREATION_ERROR_";

      V.logError(t(), contactName + " : " + runtimeException.getMessage());


    } catch (NoInternetExeception noInternetExeception) {
      // This catch can follow the RuntimeException branch only because NoInternetExeception is not
      // a RuntimeException subtype; otherwise it would not compile.
      noInternetExeception.printStackTrace();
      mException = noInternetExeception;
      errorMsg = "NO_INTERNET_ERROR_";

      V.logError(t(), contactName + " : " + noInternetExeception.getMessage());
    } catch (Exception exception) {
      mException = exception;
      errorMsg = "ERROR_UNLISTED_";

      V.logError(t(), contactName + " : " + exception.getMessage());
    }

    return result;
  }

  /**
   * Opening the FileOutputStream creates or truncates the local file; the Dropbox file is then
   * streamed into it and its metadata kept in metaData, and any exception propagates to
   * driverMotor after the stream is closed.
   */
  private void downloadFile(File localUploadPath, String dropboxFilePath) throws DbxException, IOException, IllegalFormatException {
    OutputStream outputStream = null;

    try {//Create Output stream
      outputStream = new FileOutputStream(localUploadPath);

      //Perform download from dropbox
      metaData = mDbxClient.files().download(dropboxFilePath).download(outputStream);

      new File(C.jacksonContactFolderPath).listFiles();

      //Check if the Downloaded file exists on coping directory
      if (localUploadPath.exists()) {
        // If a cancel arrived during the transfer, the freshly written file is removed.
        if (isCanceled) {
          localUploadPath.delete();
        }
        V.logOK(t(), localUploadPath + " downloaded and saved");

      } else {
        U.logError(t(), "Download func: Jackson not found " + localUploadPath.getPath());
      }

    } finally {

      // Closing in finally releases the file handle on both success and failure.
      if (outputStream != null) {
        outputStream.close();
      }

    }

  }

  /**
   * Used only to tag log lines with the running thread.
   */
  private synchronized Thread t() {
    return Thread.currentThread();
  }


  /**
   * Derives, from one contact name, the local and Dropbox paths of that contact's ".jackson" file.
   */
  private class PathNames {

    private final String appContactName, dropboxContactName, jacksonFileName;
    private final String imageDropboxPath = "";
    private final String appJacksonFileDir, dropboxJacksonFileDir;


    /**
     * Example: "App_Office (2)" becomes "Office (2)", its Dropbox folder is "App_Office (2)", and
     * the file name drops everything from the first "(" to give "Office". The paths are therefore
     * C.jacksonContactFolderPath/Office (2)/Office.jackson and /App_Office
     * (2)/SysFiles/Office.jackson. The contains check guarantees four characters before
     * substring(0, 4), and replace strips every "App_" in the name.
     */
    public PathNames(String contactName) {

      //If the Contact name corresponds to a local file contact name
      if (contactName.contains("App_") && contactName.substring(0, 4).equals("App_")) {
        //Remove the App_ prefix
        contactName = contactName.replace("App_", "").trim();
      }

      //Store app contact name
      appContactName = contactName.trim();

      //Create dropBoxContactName
      dropboxContactName = "App_" + contactName.trim();

      //Create jacksonFileName
      jacksonFileName = (contactName.contains("(") && contactName.contains(")")) ?
              contactName.replace(contactName.substring(contactName.indexOf("("), contactName.length()), "").trim() : contactName.trim();

      //Create contactjacksonFolder
      String contactjacksonFolder = C.jacksonContactFolderPath + File.separator + appContactName;

      //Create jackson contact folder if needed
      File jacksonContactFolder2 = new File(contactjacksonFolder);
      // Creating the per-contact folder here is what lets downloadFile open its output file inside
      // it.
      if (!jacksonContactFolder2.exists()) jacksonContactFolder2.mkdirs();

      //Create contactJacksonFilePath
      appJacksonFileDir = C.jacksonContactFolderPath + File.separator + appContactName + File.separator + jacksonFileName + ".jackson";

      //Create dropboxContactJackson
      dropboxJacksonFileDir = File.separator + dropboxContactName + File.separator + "SysFiles" + File.separator + jacksonFileName + ".jackson";
    }

    public String getAppContactName() {
      return appContactName;
    }

    public String getDropboxContactName() {
      return dropboxContactName;
    }

    public String getJacksonFileName() {
      return jacksonFileName;
    }

    public String getAppContactJacksonFilePath() {
      return appJacksonFileDir;
    }

    public String getDropboxJacksonFilePath() {
      return dropboxJacksonFileDir;
    }
  }

  /**
   * Called from onPostExecute on the main thread with the unit's own list and map fields.
   */
  public interface ICallback {
    void onDriverContactJacksonDownloadMatrixUnitDone(String driverName, ArrayList<String> contactList, ArrayMap<String, String> failedDownloads, ArrayList<Contact> dropboxJacksonContacts);
  }
}
