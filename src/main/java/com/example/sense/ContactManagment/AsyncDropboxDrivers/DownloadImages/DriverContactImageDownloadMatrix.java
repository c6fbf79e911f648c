package com.example.sense.ContactManagment.AsyncDropboxDrivers.DownloadImages;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * All work starts in the constructor. It finds contact images that are missing locally or older
 * than their Dropbox copy, then spreads those downloads across up to 40 unit tasks that run in
 * parallel.
 */
public class DriverContactImageDownloadMatrix implements DriverContactImageDownloadMatrixUnit.ICallback {

  private DbxClientV2 mDbxClient;
  private ICallback callback;
  private Exception mException = null;

  private String errorMsg = "";
  private ArrayList<String> imageDownloadContactUuid = new ArrayList<>();
  public interface ICallback {
    void onDriverContactImageDownloadMatrixDone(ArrayList<String> imageDownloadContactUuid);
  }

  private ArrayList<DriverContactImageDownloadMatrixUnit> matrix = new ArrayList<>();
  private int counter = 0;
  private int jobSize;
  private long startTime = 0, endTime = 0;

  private ArrayList<String> failedDownloads = new ArrayList<>();
  private ArrayList<String> found = new ArrayList<>();

  private boolean isCanceled = false;

  /**
   * This constructor starts nothing and leaves callback null.
   */
  public DriverContactImageDownloadMatrix(){}

  /**
   * The date comparison and database reads run on the calling thread. Only the downloads run in
   * the background.
   */
  public DriverContactImageDownloadMatrix(ICallback callback) {
      isCanceled = false;
      mDbxClient = DropboxClientFactory.getClient();
      this.callback = callback;

      ArrayList<String> dropboxImagePathList;

      dropboxImagePathList = compareImagesDates();//Compare local images with the contacts' Dropbox modification dates

      // Null means the local photo folder is missing. An empty list is passed on, and
      // downloadDropboxImages logs it and returns.
      if (dropboxImagePathList == null) {
          V.logError(t(), "Error in compareImagesDates");
          return;
      }

      downloadDropboxImages(dropboxImagePathList);//Retrieve images

  }

  public void stopDriverContactImageDownloadMatrix() {
      isCanceled = true;

      jobSize = 0;
      counter = 0;
      imageDownloadContactUuid = new ArrayList<>();
      failedDownloads = new ArrayList<>();

      if (matrix == null) matrix = new ArrayList<>();

      for (int i = 0; i < matrix.size(); i++) {
          if (matrix.get(i) != null) {
              if (matrix.get(i).getJobSize() > 0) {
                  matrix.get(i).stopMatrixUnit();//stops the job
              }
          }
      }
  }

  /**
   * Returns the Dropbox paths to fetch. For each path, it also appends that contact's uuid to
   * imageDownloadContactUuid, so both lists stay in the same order.
   */
  private ArrayList<String> compareImagesDates() {
      if(isCanceled) return new ArrayList<>();
      ArrayList<String> dropboxImagePathList = new ArrayList<>();
      DataBase mDataBase = DataBase.getInstance();

      //Clone application contacts
      ArrayList<Contact> contacts = mDataBase.getClonedApplicationContacts();

      //Get ALl local Files
      File localPhotoFolder = new File(mDataBase.APP_ROOT_PHOTO_FOLDER_PATH);

      if (!localPhotoFolder.exists()) {
          V.logError(t(), "Error !localPhotoFolder.exists()");
          return null;
      }

      File[] localFiles = localPhotoFolder.listFiles();
      ArrayList<File> nLocalFiles = new ArrayList<>();

      for (int i = 0; i < localFiles.length; i++) {
          nLocalFiles.add(localFiles[i]);
      }
      //Generate Path to Check for

      for (int i = 0; i < contacts.size(); i++) {
          //Generate the folder name
          String folderName = contacts.get(i).name;
          String fileName = contacts.get(i).uuid + ".jpg";
          // For example, uuid "u1" maps to "/" + generateContactDropboxName(name) +
          // "/SysFiles/u1.jpg".
          String downloadPath = '/' + ContactPathNames.generateContactDropboxName(folderName) + "/SysFiles/" + fileName;

          //create dropbox FileModification date
          long contactImageDropboxModTime = contacts.get(i).getDropboxImageModificationDate();

          //Contact Dropbox Modification Date does not exist or is zero then pass for this contact
          if (contactImageDropboxModTime == 0) {
              // A contact with a zero Dropbox time is skipped even when no local file exists.
              continue;
          }

          //Check if any of the nLocalFiles has the same name and obtain index
          int nLocalFileIndex = -1;
          // Local files are matched by exact file name, "<uuid>.jpg".
          for (int k = 0; k < nLocalFiles.size(); k++) {
              if (nLocalFiles.get(k).getName().equals(fileName)) {
                  nLocalFileIndex = k;
                  break;
              }
          }

          //if nLocalFileIndex was found
          if (nLocalFileIndex >= 0) {

              long localModTime = nLocalFiles.get(nLocalFileIndex).lastModified();
              Date localModifiedDate = new Date(localModTime);

          Date dropboxModificationDate = new Date(contactImageDropboxModTime);

          // A download is queued when the local file is older or empty. Local 1000 ms against
          // Dropbox 2000 ms downloads, while equal or newer local files are kept.
          if (localModifiedDate.before(dropboxModificationDate) || nLocalFiles.get(nLocalFileIndex).length() == 0) {
              dropboxImagePathList.add(downloadPath);
              imageDownloadContactUuid.add(contacts.get(i).uuid);
          }

          if (localModifiedDate.after(dropboxModificationDate)) {
              //NoImages Downloading
          }

          if (localModifiedDate.equals(dropboxModificationDate)) {
              //NoImages Downloading
          }
      } else {
          //file has to download because it does not exist
          dropboxImagePathList.add(downloadPath);
          imageDownloadContactUuid.add(contacts.get(i).uuid);
      }
  }
      return dropboxImagePathList;
  }

  /**
   * Jobs are dealt round-robin across 40 units. For example, 85 paths give units 0–4 three jobs
   * each and units 5–39 two jobs each.
   */
  public void downloadDropboxImages(ArrayList<String> dropboxImagePathList) {
      if (isCanceled) return;

      if (dropboxImagePathList == null || dropboxImagePathList.isEmpty()) {
          V.logError(t(), "dropboxImagePathList is null or empty");
          return;
      }

      DataBase mDataBase = DataBase.getInstance();
      String localPhotoFolderPath = mDataBase.APP_ROOT_PHOTO_FOLDER_PATH;

      //Initiate Matrix
      matrix = new ArrayList<>();
      int matrixSize = 40;
      jobSize = dropboxImagePathList.size();

      if (jobSize != 0) {

          //Initiate Matrix
          for (int i = 0; i < matrixSize; i++) {
              matrix.add(new DriverContactImageDownloadMatrixUnit(this));
          }

          //Assign Jobs to Units
          int k = 0;
          int q = 0;
          for (k = 0; k < jobSize; k++) {
              if (q <= matrix.size()) {
                  // q wraps to 0 once it reaches the unit count, so the outer check always holds.
                  if (q == matrix.size()) q = 0;

                  //assign a job for this unit
                  matrix.get(q).addJobObj(dropboxImagePathList.get(k));
                  q++;
              }
          }

          //Execute Matrix if it has Jobs assigned
          for (k = 0; k < matrix.size(); k++) {

              //Only executed if it has jobs
              if (matrix.get(k).getJobSize() > 0) {
                  // THREAD_POOL_EXECUTOR runs the units in parallel instead of on AsyncTask's
                  // default serial executor.
                  matrix.get(k).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

              } else {//assigned null if it was assigned
                  // Units that received no job are never executed.
                  matrix.set(k, null);
              }
          }

          //Capture Start Time
          startTime = System.currentTimeMillis();

      }
  }

  //Receive confirmation from Unit that the process has finished
  @Override
  synchronized public void onDriverContactImageDownloadMatrixUnitDone(ArrayList<String> dropboxImagePathList, ArrayList<String> failedDropboxImagePathList) {

      if (counter < jobSize && !isCanceled) {
          counter += dropboxImagePathList.size();
          failedDownloads.addAll(failedDropboxImagePathList);
          V.logOK(t(), "Driver has downloaded Dropbox it's contacts into shared collection executing : " + dropboxImagePathList.size() + " contacts > > > > > > > > > > >");
      }

      //If the process has finished then perform following
      if (counter == jobSize && !isCanceled) {
          //remove matrix
          matrix = null;

          //Leave out the uuids whose image failed to download ("/<folder>/SysFiles/<uuid>.jpg")
          for (String failed : failedDownloads) {
              imageDownloadContactUuid.remove(failed.substring(failed.lastIndexOf("/") + 1).replace(".jpg", ""));
          }

          //Sort Download Dropbox Contacts Shared Collection
          Collections.sort(imageDownloadContactUuid);

          //Notify the callback that the images have been downloaded
          if (callback != null && !isCanceled) callback.onDriverContactImageDownloadMatrixDone(imageDownloadContactUuid);

          //Capture the inlapsed time on millisecond for this process
          endTime = (System.currentTimeMillis() - startTime);

          // endTime holds elapsed milliseconds, not a timestamp.
          V.logOK(t(), "Download process took ( " + endTime + " ) > > > > > > > > >");

      }
      // An overshoot is only logged, and the callback is not repeated.
      if (counter > jobSize) V.logError(t(), "counter can't have a size larger than jobSize");
  }

  private Thread t() {
      return Thread.currentThread();
  }
}
