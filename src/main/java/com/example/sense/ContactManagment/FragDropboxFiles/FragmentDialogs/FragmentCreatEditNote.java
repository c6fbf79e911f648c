/*
 * Lets the user write a new text note or edit an existing Dropbox text file, save it as a local
 * .txt file, and then either hand it to the Dropbox upload actions or keep it locally when
 * offline. setFragmentArguments fills the stored fields before the view exists, and onCreateView
 * copies them into the two EditTexts. The accept and cancel handlers read those fields and the
 * shared flags D.HAS_INTERNET and D.LOGGED_ON_DROPBOX to pick the next fragment and action, then
 * clear the fields. While resumed on API 21 and up, the fragment observes connectivity changes and
 * warns that the file will be saved locally.
 */
package com.example.sense.ContactManagment.FragDropboxFiles.FragmentDialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.MyApplication;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class FragmentCreatEditNote extends FragmentParent implements Observer {

    /**
     * Keys of the map passed to ActionFactory when an edited file is renamed; FRAGMENT_TYPE is
     * also the name this fragment gives the navigation helpers and C.CURRENT_FRAGMENT.
     */
    public static final String FRAGMENT_TYPE = "FragmentCreatEditNote";
    public static final String JOBTYPE = "JOBTYPE";
    public static final String FILE_SOURCE = "FILE_SOURCE";
    public static final String FILE_PATH_NEW_DROPBOX = "FILE_PATH_NEW_DROPBOX";
    public static final String FILE_PATH_ORG_DROPBOX = "FILE_PATH_ORG_DROPBOX";
    /**
     * Editing state set by setFragmentArguments and reset to empty after accept or cancel; jobType
     * selects the create or edit path in acceptEvent.
     */
    private String docText = "";
    private String dropBoxFolderDir = "";
    private String fileName = "";
    private String jobType = "";
    /**
     * Full Dropbox path of the file being edited, set only for an edit whose name holds "/" and
     * ".txt"; acceptEvent uses it as the old file in a rename.
     */
    private String orgBoxFolderFile = "";
    private RelativeLayout rl_TextContent;
    private EditText documentTextcontent, editedFileName;
    private Button bt_Accept, bt_Cancel;
    View view = null;
    private MenuItem accept;
    private MenuItem cancel;
    private String title;
    private String titleImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_add_note, container, false);

        rl_TextContent = (RelativeLayout)view.findViewById(R.id.rl_TextContent);
        documentTextcontent = (EditText)view.findViewById(R.id.documentTextcontent);
        // Tapping anywhere in the content area moves focus into the note body, not only on the
        // text itself.
        rl_TextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentTextcontent.requestFocus();
            }
        });
        editedFileName = (EditText)view.findViewById(R.id.textFileName);

        bt_Accept = (Button)view.findViewById(R.id.bt_Accept);
        bt_Cancel = (Button)view.findViewById(R.id.bt_Cancel);

        bt_Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptEvent();
            }
        });

        bt_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSession();
            }
        });
        // Stored fields are pushed into the new views once, so a later restart keeps the user's
        // edits. They must be set through setFragmentArguments before the view is created.
        documentTextcontent.setText(docText);
        editedFileName.setText(fileName);
        // Focus starts on the name field because acceptEvent rejects an empty name.
        editedFileName.requestFocus();
        setHasOptionsMenu(true);
        U.setSoftKeyBoard(getActivity(),true);
        // Marks this screen as current so update only shows its offline alert while the user is
        // here.
        C.CURRENT_FRAGMENT = FRAGMENT_TYPE;
        return view;
    }

    @Override
    public void onStart() {

        // The views were filled in onCreateView; a start after the app was in the background
        // leaves the user's unsaved edits in place.
        super.onStart();
    }

    /**
     * Validates the name, writes the note locally, then routes it by connectivity and jobType; an
     * empty name or a failed local write returns early and keeps the fields for another try.
     */
    private void acceptEvent() {

        U.setSoftKeyBoard(getActivity(),false);
        // fileName holds the name as it was when editing began, without folder or ".txt", so it
        // can be compared with the typed name to detect a rename.
        String orgFileName = fileName;
        String newFileName = editedFileName.getText().toString().trim();

        if(newFileName.isEmpty()) {

            editedFileName.setError("File name needed");
            return;
        }
        editedFileName.setError(null);
        String localPathNewFile = "";

        try {
            // An exception here is only logged; localPathNewFile then stays "" and the check below
            // stops the method.
            localPathNewFile = createLocalTextFile(newFileName, documentTextcontent.getText().toString().trim());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String localPathNewDropBoxFile = dropBoxFolderDir + File.separator + editedFileName.getText().toString().trim() + ".txt";
        HashMap<String, String> fileDetails = new HashMap<>();
        if(localPathNewFile.isEmpty()) return;
        FragmentParent fragmentDropboxFiles = ((IPipeActivity)getActivity()).getFragmentFromName("FragmentDropboxFiles");

        // If the Dropbox files fragment can't be found while online and logged in, no branch runs
        // and only the fields are cleared.
        if(fragmentDropboxFiles != null && D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
            // && binds tighter than ||, so this matches a new note, or an edit whose name did not
            // change; both upload the local file to the built Dropbox path.
            if(this.jobType.equals("ACTION_CREATE_NOTE") || this.jobType.equals("ACTION_EDIT_TEXTFILE_CONTENT") && newFileName.equals(orgFileName)) {

                U.showProgressBar(true);
                U.fragmentTransactionWithAnimation(getActivity(),FRAGMENT_TYPE,fragmentDropboxFiles, "FragmentDropboxFiles");
                ActionFactory.issueActionDropBoxItemCommands(null, localPathNewFile , localPathNewDropBoxFile, "ACTION_UPLOAD_FILE_DROPBOX_ITEM");
            }
            else if(this.jobType.equals("ACTION_EDIT_TEXTFILE_CONTENT") && !newFileName.equals(orgFileName)) {

                //Upload new file create in Dropbox, and delete file selected for editing
                fileDetails.put(FILE_SOURCE, localPathNewFile);
                fileDetails.put(FILE_PATH_ORG_DROPBOX, orgBoxFolderFile);
                fileDetails.put(FILE_PATH_NEW_DROPBOX, localPathNewDropBoxFile);
                fileDetails.put(JOBTYPE, "ACTION_UPLOADNEWFILE_DELETEOLDFILE");
                U.showProgressBar(true);
                U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentDropboxFiles, "FragmentDropboxFiles");
                ActionFactory.issueActionDropBoxItemCommands(fileDetails);
            }

        }
        else if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) {
            //NO INTERNET OR DROPBOX LOGIN , File is saved localy
            U.showAlertMessage("No Internet", "Your file has been saved at : " + localPathNewFile);
            FragmentParent fragmentCustomerList = ((IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
            if(fragmentCustomerList != null) U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentCustomerList, "FragmentCustomerList");
        }

        // Unlike cancelSession, fileName is kept here; the next setFragmentArguments call sets it
        // again.
        docText = "";
        dropBoxFolderDir = "";
        jobType = "";
        editedFileName.setText("");
        documentTextcontent.setText("");

    }

    /**
     * Writes the text to a new file in the database's note folder and returns its absolute path,
     * or "" if writing failed.
     */
    private String createLocalTextFile(String fileName, String textEdited) throws IOException
    {
        DataBase dataBase = DataBase.getInstance();
        // The file on disk is named "TestFile_" + name + "_" + the formatted current time +
        // ".txt"; the Dropbox name is built separately in acceptEvent and has no prefix or time.
        String InitialTextFilename = "TestFile_" + fileName;
        String FormattedDate = new SimpleDateFormat("''yy, MMM d, EEE 'at' HH:mm:ss").format(new Date());

        File file = new File(dataBase.DCIM_NOTE_FOLDER_PATH, InitialTextFilename + "_" + FormattedDate + ".txt");
        FileWriter fileWriter = null;
        Exception ex = null;
        try {
            /*creat new file*/
            fileWriter = new FileWriter(file);
            fileWriter.write(textEdited);
            fileWriter.flush();
        }
        catch (Exception e)
        {
            ex = e;
            e.printStackTrace();
            V.logError(Thread.currentThread(), e.getMessage());
        }
        finally {
            // close can itself throw IOException, which leaves the method through its throws
            // clause and is caught in acceptEvent.
            if(fileWriter != null) fileWriter.close();
        }
        return ex == null ? file.getAbsolutePath() : "";
    }

    /**
     * Drops the edit without saving: online and logged in it returns to the Dropbox files list and
     * refreshes it, otherwise it goes to the customer list.
     */
    private void cancelSession() {

        U.setSoftKeyBoard(getActivity(),false);
        editedFileName.setError(null);
        FragmentParent fragmentDropboxFiles = ((IPipeActivity)getActivity()).getFragmentFromName("FragmentDropboxFiles");
        if(fragmentDropboxFiles != null && D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
            U.showProgressBar(true);
            U.fragmentTransactionWithAnimation(getActivity(),FRAGMENT_TYPE,fragmentDropboxFiles, "FragmentDropboxFiles");
            // Runs before dropBoxFolderDir is cleared below, since it is the folder to refresh.
            ActionFactory.issueActionGetFolderContents(null,FRAGMENT_TYPE,"FragmentDropboxFiles", dropBoxFolderDir,dropBoxFolderDir, "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
            // Set here by hand so the connectivity alert in update stops once this screen is left.
            C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
        }
        else if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) {
            FragmentParent fragmentCustomerList = ((IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
            if(fragmentCustomerList != null) U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentCustomerList, "FragmentCustomerList");

        }
        docText = "";
        dropBoxFolderDir = "";
        fileName = "";
        jobType = "";
        editedFileName.setText("");
        documentTextcontent.setText("");
    }

    /**
     * Hides the toolbar accept and cancel items, since the on-screen buttons cover them, and shows
     * the folder title with a round logo.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        accept = menu.findItem(R.id.acceptChanges);
        accept.setOnMenuItemClickListener(onAcceptChanges);
        accept.setVisible(false).setEnabled(false);

        cancel = menu.findItem(R.id.cancel);
        cancel.setOnMenuItemClickListener(onCancelItem);
        cancel.setVisible(false).setEnabled(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
        // In Dropbox folder mode the logo is always the Dropbox drawable; otherwise titleImage is
        // loaded, with the person drawable as placeholder and error image.
        String MODE = PrefrenceUtil.getString(MyApplication.myApplicationContext, C.OPERATION_MODE, "APP_MODE_CONTACTS");
        if(title != null && !title.isEmpty()) ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("   " + title + " Files");
        else   ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Unknown Folder");

        // Both caches are disabled and the signature changes every call, so the image is fetched
        // again each time the menu is prepared and then scaled into a 90x90 bitmap.
        Glide.with(getActivity()).load(MODE.equals("APP_MODE_DROPBOX_FOLDERS") ? Integer.valueOf(R.drawable.ic_dropbox_png) : titleImage).asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(MODE.equals("APP_MODE_DROPBOX_FOLDERS")  ? R.drawable.ic_dropbox_png : R.drawable.person)
                .placeholder(MODE.equals("APP_MODE_DROPBOX_FOLDERS")  ? R.drawable.ic_dropbox_png : R.drawable.person)
                .signature(new StringSignature("" + System.currentTimeMillis()))
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>(90,90)
                {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                    {
                        // The loaded bitmap is made circular and set as the toolbar logo, which
                        // requires the host to be ActivityAddContacts.
                        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);

                        imageDrawable.setCircular(true);
                        ((ActivityAddContacts) getActivity()).getToolbar().setLogo(imageDrawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registration and removal in onPause use the same API check, so each registration has a
        // matching removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) whenFragmentAttached();
    }

    @Override
    public void onPause() {
        super.onPause();
        U.setSoftKeyBoard(getActivity(),false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  whenFragmentDetaches();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    private void whenFragmentAttached()
    {
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void whenFragmentDetaches()
    {
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
    }

    @Override
    public void update(Observable observable, Object o) {

        // getInstance is called first so that the static getKey returns the key of the change
        // being delivered.
        ObserverUtil.getInstance(getActivity());
        switch (ObserverUtil.getKey()) {

            // For this key o is the new connectivity state as a Boolean; the Dropbox access key is
            // registered but falls to default and is ignored.
            case "OBSERVE_ON_INTERNET_CHANGE":
                boolean hasInternet = (Boolean) o;
                if(!hasInternet && C.CURRENT_FRAGMENT.equals(FragmentCreatEditNote.FRAGMENT_TYPE)) {
                    U.showAlertMessage("No Internet", "File will be saved localy");
                }
                break;

            default:
                break;
        }
    }

    /**
     * While online and logged in, back only asks the user to choose accept or cancel so the edit
     * is not dropped silently; offline it returns to the customer list without clearing the
     * fields.
     */
    @Override
    public void onBackPress() {
        U.setSoftKeyBoard(getActivity(),false);
        if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX ) {
            //for now have the user accept or cancel the edit
            ((IPipeActivity)getActivity()).informUser("SHOW_SNACKBAR", "Click \"ACCEPT\" or \"CANCEL\" to exit");
        }
        else if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) {
            FragmentParent fragmentCustomerList = ((IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
            if(fragmentCustomerList != null) U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentCustomerList, "FragmentCustomerList");
        }
    }

    private MenuItem.OnMenuItemClickListener onAcceptChanges = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            acceptEvent();
            // Returning false leaves the click unconsumed, so the menu's usual handling still runs
            // after the action.
            return false;
        }
    };

    private MenuItem.OnMenuItemClickListener onCancelItem = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            cancelSession();
            return false;
        }
    };

    /**
     * jobType and fileName must not be null, since equals and contains are called on them.
     */
    @Override
    public void setFragmentArguments(String fileName,String dropBoxFolderDir, String docText, String title, String titleImage, String jobType) {

        this.fileName = fileName;
        this.docText = docText;
        this.dropBoxFolderDir = dropBoxFolderDir;
        this.title = title;
        this.titleImage = titleImage;
        this.jobType = jobType;

        if(jobType.equals("ACTION_EDIT_TEXTFILE_CONTENT") && fileName.contains("/") && fileName.contains(".txt")) {
            this.fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
            orgBoxFolderFile = this.dropBoxFolderDir;
            this.dropBoxFolderDir = this.dropBoxFolderDir.substring(0, this.dropBoxFolderDir.lastIndexOf("/"));
            // replace removes every ".txt" in the name, not only the last one.
            this.fileName = this.fileName.replace(".txt", "");
        }

    }
}
