/*
 * Static helpers for the screens and background work: alert and progress dialogs, clearing a
 * folder, the soft keyboard, a fade animation, swapping the visible fragment, and copying a file.
 * Logging comes from the parent class V. Several helpers act through the shared
 * ActivityAddContacts.mainActivity, so they only show something once that activity is set. The
 * static progressBar field holds the one progress dialog that showProgressBar creates through
 * dialog() and later dismisses.
 */
package com.example.sense.ContactManagment.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemStateManager.StateOnCreate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class U extends V {
    /**
     * Holds the dialog shown by showProgressBar, with null meaning none is up. Only
     * showProgressBar sets it back to null; the cancel button built in dialog() dismisses the
     * window but leaves this reference set.
     */
    public static Dialog progressBar;


    public static boolean setUpDirectories(Context context) {
        return new StateOnCreate(context).setUpEnvironment();
    }

    public static String getSdCardDirectory(Context context) {
        return new MemoryUtil(context).getLocalDownloadDir();
    }

    /**
     * Dialogs must be built on the UI thread, so the builder runs inside runOnUiThread and callers
     * may use this from a background thread. When mainActivity is null, only an error is logged.
     */
    public static void showAlertMessage(final String title, final String message){
        if(ActivityAddContacts.mainActivity!=null) {
            ActivityAddContacts.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddContacts.mainActivity);
                    builder.setCancelable(true);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.show();
                }
            });
        }else logError(currentThread(), "mainActivity is null");
    }

    /**
     * Deletes the files in the given folder; subfolders only have their direct entries deleted
     */
    public static void deleteFolderFiles(String imagesFolderPath) {
        // An empty path does nothing. The check sits outside the try, so a null path throws to the
        // caller.
        if (!imagesFolderPath.isEmpty()){
            File folder = new File(imagesFolderPath);
            try {
                // A path that is a plain file or does not exist is skipped without any log.
                if (folder.isDirectory()) {
                    File[] files = folder.listFiles();

                    logInfo(currentThread(),"Folder " + folder.getName() + " has " + files.length + " files");
                    // Files directly in the folder are deleted. For each subfolder, only its
                    // direct children are deleted and the subfolder itself stays. For example,
                    // with folder/a/b.jpg, b.jpg goes and folder/a remains; a non-empty folder
                    // nested inside a is not removed, since File.delete fails on it.
                    for (File imgFile : folder.listFiles()) {
                        if (imgFile.isDirectory()) {
                            String[] children = imgFile.list();
                            for (int i = 0; i < children.length; i++) {
                                new File(imgFile, children[i]).delete();
                            }
                        } else {
                            if (!imgFile.delete())
                                logError(currentThread(),"Couldn't delete " + imgFile.getName() + " imgFile");
                        }
                    }


                    files = folder.listFiles();

                }
            } catch (Exception e) {
                logError(currentThread(),"deleteFolderFiles : " + e.getMessage());
            }
        }
    }

    /**
     * Forwards to the activity's own informUser. Any exception it throws is caught and logged at
     * info level.
     */
    public static void informUser(String title, String message){
        try{
            if(ActivityAddContacts.mainActivity!=null)
                ActivityAddContacts.mainActivity.informUser(title,message);
            else
                logInfo(currentThread(),"MainActivity is null");
        }catch (Exception e){logInfo(currentThread(),"MainActivity is null : "+e.getMessage());
        }
    }

    /**
     * With open true, the keyboard is toggled. Otherwise it is hidden from the focused view's
     * window, and the method returns quietly when nothing has focus or the focus has no window
     * token.
     */
    public static void setSoftKeyBoard(Activity mainActivity,boolean open) {
        if(mainActivity ==null) return;
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(open){
            // This toggles visibility rather than forcing the keyboard open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }else if(imm != null) {
            if(mainActivity ==null) return;
            if(mainActivity.getCurrentFocus()==null) return;
            if(mainActivity.getCurrentFocus().getWindowToken() ==null) return;
            imm.hideSoftInputFromWindow(mainActivity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * View alpha runs from 0 to 1, so these int arguments in practice mean fully clear or fully
     * opaque. For example, animateAlpha(v, 0, 1, 300, 100) sets v clear, waits 100 ms, then fades
     * it in over 300 ms, slowing toward the end.
     */
    public static void animateAlpha(View view, int alphaFrom, int alphaTo, int duration, int startDelay)
    {
        view.setAlpha(alphaFrom);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        view.animate().alpha(alphaTo)
                .setDuration(duration)
                .setStartDelay(startDelay)
                .setInterpolator(interpolator).start();
    }

/**
 * Empties the back stack, adds the fragment to mainFragmentContainer under the given tag, pushes
 * that tag on the back stack and records it in C.CURRENT_FRAGMENT. For example, a stack of [A, B]
 * becomes [C].
 */
public static void fragmentTransactionWithAnimation(final Activity mainActivity, String id,final FragmentParent fragment, String tagOfFragmentToCreate) {

        FragmentManager fragmentManager = mainActivity.getFragmentManager();

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A null fragment returns with the back stack untouched; the transaction begun above is
        // never committed.
        if(fragment==null)
            return;


        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            // Popping the first entry inclusively removes every entry. executePendingTransactions
            // then finishes the pop at once, so it completes before the new fragment is added.
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.executePendingTransactions();
        }


        fragmentManager.getBackStackEntryCount();




        FragmentTransaction trans = fragmentTransaction.add(R.id.mainFragmentContainer, fragment, tagOfFragmentToCreate);
        trans.addToBackStack(tagOfFragmentToCreate);
        // commit runs asynchronously, so C.CURRENT_FRAGMENT is updated before the fragment is
        // actually attached.
        trans.commit();


        C.CURRENT_FRAGMENT = tagOfFragmentToCreate;

    }


    /**
     * Makes the same inclusive pop as above but does not execute pending transactions, so the
     * stack empties later and not during this call.
     */
    private static void clearBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private static void setTypefaceToInputLayout(TextInputLayout layout, String path) {
        Typeface tf = Typeface.createFromAsset(ActivityAddContacts.mainActivity.getAssets(), path);
        layout.getEditText().setTypeface(tf);
        // If the reflection fails, for example because the field names differ, the exception is
        // swallowed and only the edit text keeps the new typeface.
        try {
            // also apply the typeface to the floating hint via reflection
            Field f = layout.getClass().getDeclaredField("mCollapsingTextHelper");
            f.setAccessible(true);
            Object ob = f.get(layout);
            Field ff = ob.getClass().getDeclaredField("mTextPaint");
            ff.setAccessible(true);
            TextPaint cc = (TextPaint) ff.get(ob);
            cc.setTypeface(tf);
        } catch (Exception e) {
        }

    }

    /**
     * Copies src file to dst file.
     * If the dst file does not exist, it is created
     */
    public static void copy(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when a read or write fails. FileOutputStream
        // truncates an existing dst, so dst ends up as an exact copy.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. A 2500-byte file is copied in
            // chunks of 1024, 1024 and 452 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
    /**
     * Returns an untitled dialog that back cannot cancel, without showing it. The caller must show
     * and dismiss it; it is separate from the progressBar field.
     */
    public static ProgressDialog progressBar(Activity activity){
        ProgressDialog progressBar;
        progressBar =  new ProgressDialog(activity);
        progressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar.setMessage("");
        progressBar.setCancelable(false);
        return progressBar;
    }

    public static void showProgressBar(boolean show) {


        // With no internet or no Dropbox login, both showing and hiding return here, so a dialog
        // shown earlier stays up if a flag changes meanwhile.
        if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) return;

        // A second show(true) while a dialog is up falls into the else branch and dismisses it.
        if(show && progressBar ==null){
                progressBar = dialog();
                progressBar.show();
        }
        else {
            try {

                if (progressBar != null) {
                    progressBar.dismiss();
                    progressBar = null;
                }
            } catch (Exception e){
                logError(currentThread(),"Error i progress dimiss "+e.getMessage());
            }
        }
    }

    /**
     * Built on mainActivity with a transparent background. Back presses and outside touches cannot
     * close it, so the cancel text view is its only way out.
     */
    public static Dialog dialog() {
        final Dialog dialog= new Dialog(ActivityAddContacts.mainActivity,  R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogbox_custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv_cancelProgress = (TextView) dialog.findViewById(R.id.tv_cancelProgress);
        tv_cancelProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// notify observers that the user cancelled the progress
                ObserverUtil.getInstance(ActivityAddContacts.mainActivity).postNotification("OBSERVE_ON_PROGRESS_DIALOG_CANCEL_CLICKED","PROCESS_END");
                // Observers are notified before the dismiss, so they run while the dialog is still
                // on screen.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    private static Thread currentThread() {
        return Thread.currentThread();
    }

}
