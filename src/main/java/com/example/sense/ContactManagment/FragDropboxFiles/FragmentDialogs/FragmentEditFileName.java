/*
 * Lets the user type a name for a Dropbox item, either to rename an existing item or to create a
 * folder, then sends the request through ActionFactory and switches to the fragment named
 * "FragmentDropboxFiles". One of the two argument setters fills the shared path fields first, and
 * onStart copies fileName into the text box. Accept and cancel, from the buttons or the menu
 * items, both end by clearing those fields and the text box. From onResume to onPause, on Lollipop
 * and later, the fragment observes internet and Dropbox-access changes through ObserverUtil. Back
 * press either keeps the user here or returns to the customer list.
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
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so ObserverUtil can deliver connectivity changes to update while the
 * fragment is resumed.
 */
public class FragmentEditFileName extends FragmentParent implements Observer
{
    /**
     * Written into C.CURRENT_FRAGMENT while this screen is showing, compared in update to decide
     * on the alert, and passed as the source tag to each fragment transaction.
     */
    public static final String FRAGMENT_TYPE = "FragmentEditFileName";
    private String fragmentSender;
    /**
     * These path fields start as "" and are reset to "" after accept or cancel. The switch on
     * jobType then matches no case instead of throwing, as a null would.
     */
    private String fileName = "";
    private String fromDir = "";
    private String toDir = "";
    /**
     * Only "ACTION_RENAME_DROPBOX_ITEM" and "ACTION_CREATE_FOLDER" do anything in acceptEvent; any
     * other value skips straight to the reset.
     */
    private String jobType = "";
    private String folderDir = "";
    private String title;
    private String contents;
    private String titleImage;
    private EditText editedName;
    private Button bt_Accept;
    private Button bt_Cancel;
    private MenuItem accept;
    private MenuItem cancel;

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        accept = menu.findItem(R.id.acceptChanges);
        accept.setOnMenuItemClickListener(onAcceptChanges);
        // The item is hidden and disabled, so the on-screen buttons are what users press; the
        // listener stays attached anyway.
        accept.setVisible(false).setEnabled(false);

        cancel = menu.findItem(R.id.cancel);
        cancel.setOnMenuItemClickListener(onCancelItem);
        cancel.setVisible(false).setEnabled(false);

        //set title
        String titleText = "";

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Falls back to "APP_MODE_CONTACTS" when the preference is unset; only
        // "APP_MODE_DROPBOX_FOLDERS" changes the title and logo below.
        String prefValue = PrefrenceUtil.getString(MyApplication.myApplicationContext, C.OPERATION_MODE, "APP_MODE_CONTACTS");

        // With title "Docs", titleText is "   Docs Files", and setTitle adds three more spaces,
        // giving six leading spaces. The else branch covers every other case, so titleText is
        // always set.
        if (title != null && !title.isEmpty())
        {
            titleText = "   " + title + " Files";
        }
        else if (title == null || title.isEmpty())
        {
            titleText = "   Un-named";
        }

        //set title & logo
        if (prefValue.equals("APP_MODE_DROPBOX_FOLDERS"))
        {
            // Dropbox mode overrides whichever title was picked above.
            titleText = "   Dropbox Files";
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("   " + titleText);
        // Skipping both caches and using a signature made from the current time forces a fresh
        // load each time the menu is prepared. That way a changed image at the same titleImage
        // location shows up. The bitmap is requested at 90 by 90.
        Glide.with(FragmentEditFileName.this.getActivity()).load((prefValue.equals("APP_MODE_DROPBOX_FOLDERS")) ? Integer.valueOf(R.drawable.ic_dropbox_png) : titleImage).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error((prefValue.equals("APP_MODE_DROPBOX_FOLDERS")) ? R.drawable.ic_dropbox_png : R.drawable.person).placeholder((prefValue.equals("APP_MODE_DROPBOX_FOLDERS")) ? R.drawable.ic_dropbox_png : R.drawable.person).signature(new StringSignature(System.currentTimeMillis() + "")).dontAnimate().into(new SimpleTarget<Bitmap>(90, 90) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                // Makes the loaded bitmap circular for the toolbar logo. The cast needs the host
                // activity to be ActivityAddContacts.
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(FragmentEditFileName.this.getActivity().getResources(), resource);
                roundedBitmapDrawable.setCircular(true);
                ((ActivityAddContacts) FragmentEditFileName.this.getActivity()).getToolbar().setLogo(roundedBitmapDrawable);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The error drawable reaches this method but is not applied to the toolbar, so on
                // failure the logo stays as it was.
                super.onLoadFailed(e, errorDrawable);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myFragmentView = inflater.inflate(R.layout.fragment_change_name, container, false);

        editedName = ((EditText) myFragmentView.findViewById(R.id.documentTextcontent));
        bt_Accept = ((Button) myFragmentView.findViewById(R.id.bt_Accept));
        bt_Cancel = ((Button) myFragmentView.findViewById(R.id.bt_Cancel));

        //set listeners
        bt_Accept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                acceptEvent();
            }
        });

        bt_Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelSession();
            }
        });

        editedName.requestFocus();
        // Needed so onPrepareOptionsMenu is called and the toolbar title and logo get set.
        setHasOptionsMenu(true);
        U.setSoftKeyBoard(getActivity(), true);
        C.CURRENT_FRAGMENT = FRAGMENT_TYPE;

        return myFragmentView;
    }

    @Override
    public void onStart()
    {
        // Runs on every start, so the box shows the latest fileName. After an accept or cancel,
        // fileName is "", and the box comes back empty.
        editedName.setText(fileName);
        editedName.requestFocus();
        super.onStart();
    }

    private MenuItem.OnMenuItemClickListener onAcceptChanges = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            acceptEvent();
            // Returning false leaves the click unconsumed, so other menu handlers may still
            // receive it.
            return false;
        }
    };
    private MenuItem.OnMenuItemClickListener onCancelItem = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            cancelSession();
            return false;
        }
    };

    @Override
    public void setFragmentArguments(String fragmentSender, String fromDir, String toDir, String title, String titleImage, String jobType)
    {
        this.fragmentSender = fragmentSender;
        this.fromDir = fromDir;
        this.toDir = toDir;
        this.title = title;
        this.titleImage = titleImage;
        this.jobType = jobType;

        try
        {
            if (this.fromDir.contains("/"))
            {
                // Takes the text after the last "/" as the name and the text before it as the
                // parent, so "/a/b/c.txt" gives fileName "c.txt" and folderDir "/a/b". Without a
                // "/", both keep their earlier values. A null fromDir throws here and is only
                // logged.
                this.fileName = fromDir.substring(fromDir.lastIndexOf("/") + 1, fromDir.length());
                // For "/c.txt" this gives folderDir "", and a later rename target becomes "/" plus
                // the new name.
                this.folderDir = fromDir.substring(0, fromDir.lastIndexOf("/"));
            }
        }
        catch (Exception e)
        {
            V.logError(Thread.currentThread(), "fromDir is wrong");
        }
    }

    @Override
    public void setFragmentEditFileNameArguments(String fileName, String folderDir, String contents, String title,
                                                 String titleImage, String jobType)
    {
        // Unlike the other setter, fromDir takes the folder path here rather than an item path,
        // and no parsing happens.
        this.jobType = jobType;
        this.fileName = fileName;
        this.folderDir = folderDir;
        this.fromDir = folderDir;
        this.title = title;
        this.titleImage = titleImage;
        this.contents = contents;
    }

    private void acceptEvent()
    {
        // If either flag is false, only the alert is shown, and the fields and typed text are kept
        // so the user can try again.
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX)
        {
            if (editedName.getText().toString().trim().isEmpty())
            {
                // A blank entry becomes "New folder " followed by the current millisecond count,
                // so repeated blank entries get different names.
                editedName.setText("New folder " + System.currentTimeMillis());
            }

            FragmentParent.IPipeActivity activity;
            FragmentParent fragmentParent;
            switch (jobType)
            {
                case "ACTION_RENAME_DROPBOX_ITEM":
                    // With folderDir "/a/b" and typed text " d.txt ", toDir becomes "/a/b/d.txt".
                    // The trim drops the spaces, and File.separator is "/" on Android.
                    toDir = folderDir + File.separator + editedName.getText().toString().trim();
                    activity = (FragmentParent.IPipeActivity) getActivity();
                    fragmentParent = activity.getFragmentFromName("FragmentDropboxFiles");

                    // If no fragment is registered under that name, no command is issued, yet the
                    // reset below still clears the input.
                    if (fragmentParent != null)
                    {
                        U.showProgressBar(true);
                        U.fragmentTransactionWithAnimation(FragmentEditFileName.this.getActivity(),
                                FRAGMENT_TYPE, fragmentParent, "FragmentDropboxFiles");
                        ActionFactory.issueActionDropBoxItemCommands(getActivity(), fromDir, toDir,
                                "ACTION_RENAME_DROPBOX_ITEM");
                        C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
                    }
                    break;

                case "ACTION_CREATE_FOLDER":
                    String newFolderName;
                    newFolderName = editedName.getText().toString().trim();
                    // folderDir is extended to the new folder's path, for example "/a/b" plus
                    // "New" gives "/a/b/New", and that path is sent as the target.
                    folderDir = folderDir + File.separator + newFolderName;
                    activity = (FragmentParent.IPipeActivity) getActivity();
                    fragmentParent = activity.getFragmentFromName("FragmentDropboxFiles");

                    if (fragmentParent != null)
                    {
                        U.showProgressBar(true);
                        U.fragmentTransactionWithAnimation(FragmentEditFileName.this.getActivity(),
                                FRAGMENT_TYPE, fragmentParent, "FragmentDropboxFiles");
                        ActionFactory.issueActionDropBoxItemCommands(null, fromDir, folderDir,
                                "ACTION_CREATE_FOLDER");
                        C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
                    }
                    break;
            }
            //reset values
            fileName = "";
            fromDir = "";
            toDir = "";
            jobType = "";
            folderDir = "";
            editedName.setText("");
            U.setSoftKeyBoard(getActivity(), false);
        }
        else
        {
            U.showAlertMessage("No Internet", "Can't complete task");
        }
    }

    private void cancelSession()
    {
        // Clears any error marker left on the text box.
        editedName.setError(null);

        //go back to the Dropbox files list and refresh it
        FragmentParent.IPipeActivity activity = (FragmentParent.IPipeActivity) getActivity();
        FragmentParent fragmentParent = activity.getFragmentFromName("FragmentDropboxFiles");

        if (fragmentParent != null)
        {
            U.showProgressBar(true);
            U.fragmentTransactionWithAnimation(FragmentEditFileName.this.getActivity(),
                    FRAGMENT_TYPE, fragmentParent, "FragmentDropboxFiles");
            // Passes folderDir as both path arguments so the list reloads the folder that was
            // being edited. It has to run before the reset below empties folderDir.
            ActionFactory.issueActionGetFolderContents(null, FRAGMENT_TYPE, "FragmentDropboxFiles",
                    folderDir, folderDir, "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
            C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
        }

        //reset data
        U.setSoftKeyBoard(getActivity(), false);
        fileName = "";
        fromDir = "";
        toDir = "";
        jobType = "";
        folderDir = "";
        editedName.setText("");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Below Lollipop nothing is registered, so update never runs and no connectivity alert
        // appears.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            whenFragmentAttached();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Mirrors onResume so every registration is removed when the fragment pauses.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            whenFragmentDetaches();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    private void whenFragmentAttached()
    {
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_INTERNET_CHANGE",this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE",this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    private void whenFragmentDetaches()
    {
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_INTERNET_CHANGE",this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE",this);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        ObserverUtil.getInstance(getActivity());
        // The branch is chosen by ObserverUtil.getKey() rather than by o. The internet branch
        // unboxes arg, so that key must come with a non-null Boolean.
        String key = ObserverUtil.getKey();
        switch (key)
        {
            case "OBSERVE_ON_INTERNET_CHANGE":
                boolean got_internet = (boolean) arg;
                // Alerts only while this screen is current. After accept or cancel,
                // CURRENT_FRAGMENT is "FragmentDropboxFiles", so later drops stay silent.
                if(!got_internet && C.CURRENT_FRAGMENT.equals(FragmentEditFileName.FRAGMENT_TYPE))
                {
                    U.showAlertMessage("No Internet", "Can't complete task");
                }
                break;
            case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":
                // Dropbox access changes are received but ignored here.
                break;
        }
    }
    /**
     * When online and logged in, back press only shows a snackbar and the user stays here.
     * Otherwise it switches to the customer list if that fragment exists. The second condition is
     * the exact complement of the first.
     */
    @Override
    public void onBackPress()
    {
        //handle logout situation
        if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX)
        {
            ((IPipeActivity)getActivity()).informUser("SHOW_SNACKBAR", "Click \"ACCEPT\" or \"CANCEL\" to exit");
        }
        else if ((!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX))
        {
            IPipeActivity activity = (IPipeActivity) getActivity();
            FragmentParent fragmentParent = activity.getFragmentFromName("FragmentCustomerList");
            if (fragmentParent != null)
            {
                U.fragmentTransactionWithAnimation(FragmentEditFileName.this.getActivity(),
                        FRAGMENT_TYPE, fragmentParent, "FragmentCustomerList");
            }
        }

    }
}
