/*
 * Records microphone audio into the public DCIM folder, lets the user play the take back, and then
 * either passes it to Dropbox upload and refresh actions or leaves it on local storage. A button
 * click in onClick only starts a press animation. The mode changes for Record, Play, Ok and Reset
 * sit in animationService, an override from FragmentParent, while Stop acts at once. The methods
 * share the recorder and player, the isRecording and isPlaying flags, and the paths fromDir (the
 * current recording) and toDir (the Dropbox folder set through setFragmentArguments). The static
 * flags D.HAS_INTERNET and D.LOGGED_ON_DROPBOX choose between the upload path and the local path
 * in onSave and onBackPress.
 */
package com.example.sense.ContactManagment.FragDropboxFiles.FragmentDialogs;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.AnimUtil;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Screen for recording a named audio clip. It also observes internet and Dropbox access changes
 * through ObserverUtil while resumed.
 */
public class FragmentRecordAudio extends FragmentParent implements View.OnClickListener, Observer{


    /**
     * The name typed here becomes part of the recording's file name and, on save, the Dropbox file
     * name.
     */
    private EditText editFileName;
    private TextView txtMins;
    private ImageButton imgOk, imgCancel, imgRecord, imgStop, imgPlay;

    /**
     * Non-null only from initializeMediaRecord until stopAudioRecording releases it.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Non-null only while a take is loaded for playback. playLastStoredAudioMusic sets it to null
     * again if loading fails, and stopAudioPlay sets it to null after releasing it.
     */
    MediaPlayer mediaPlayer;
    private RelativeLayout rl_contentLayout;

    /**
     * onModeStop reads these flags to decide whether Stop ended a recording or a playback, and so
     * which of Play and Record to show next.
     */
    private boolean isRecording = false, isPlaying = false;
    /**
     * fromDir is the full path of the current recording, toDir the Dropbox folder that onSave
     * extends with the file name, and dir the DCIM folder set in initial.
     */
    String fileName = "", dir = "", toDir = "", fromDir = "";

    /**
     * Filled by setFragmentArguments. title and titleImage feed the action bar in
     * onPrepareOptionsMenu.
     */
    private String fragmentSender , title , jobType, titleImage;

    /**
     * Stopwatch values for updateTimer. starttime is taken from SystemClock.uptimeMillis when
     * recording begins.
     */
    long starttime = 0 , timeInMilliseconds = 0 , timeSwapBuff = 0 , updatedtime = 0;
    /**
     * updateTimer writes secs, mins and milliseconds, and bigReset reads them back to redraw the
     * timer text.
     */
    int count = 1 , secs =0 , mins = 0 , milliseconds = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * updateTimer's text updates run on that thread.
     */
    Handler handler = new Handler();
    View mView;

    /**
     * Created in initial with this fragment, and used by onClick for the press animation on each
     * button.
     */
    AnimUtil animate = null;

    /**
     * Tag stored in C.CURRENT_FRAGMENT and passed as the sender name in fragment transactions and
     * actions.
     */
    public static final String FRAGMENT_TYPE = "FragmentRecordAudio";

    public Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            // Runs on the main-thread handler and reposts itself with no delay, so it keeps
            // ticking until onModeStop or onReset removes it. timeSwapBuff stays 0 in this class,
            // so the shown time is the time since starttime. Example: 125430 ms gives secs 125, mins 2,
            // secs 5, ms 430, shown as "2:05:430". "%02d" only pads, so 7 ms shows as "07".
            timeInMilliseconds = SystemClock.uptimeMillis()-starttime;
            updatedtime = timeSwapBuff + timeInMilliseconds;
            secs = (int) (updatedtime / 1000);
            mins = secs/60;
            secs = secs % 60;
            milliseconds = (int) (updatedtime % 1000);
            txtMins.setText("" + mins + ":" + String.format("%02d", secs) + ":"
                    + String.format("%02d", milliseconds));
            handler.postDelayed(this, 0);
       }
    };

    /**
     * Rebuilds the action bar whenever the menu is prepared. For example, a title of "Ann" shows "
     * Ann Files", and a null or empty title shows "Unknown Folder".
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        if(title != null && !title.isEmpty()){
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("   " + title + " Files");
        }else{
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Unknown Folder");
        }

        // The logo is shown only when a title image path is given, otherwise the logo is turned
        // off.
        if(titleImage != null && !titleImage.isEmpty()){
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
            // The signature built from the current time gives each request a new cache key, and
            // the disk cache is off, so the image is fetched again on every menu preparation. It
            // is decoded to a 90 by 90 bitmap.
            Glide.with(getActivity())
                    .load(titleImage)
                    .asBitmap().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(false)
                    .error(R.drawable.person)
                    .placeholder(R.drawable.person)
                    .signature(new StringSignature("" + System.currentTimeMillis()))
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(90, 90) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                            // Wraps the bitmap in a circular drawable and sets it on the toolbar,
                            // which requires the host activity to be ActivityAddContacts.
                            RoundedBitmapDrawable dr =
                                    RoundedBitmapDrawableFactory.create(getActivity()
                                            .getResources(), bitmap);
                            dr.setCircular(true);

                            ((ActivityAddContacts)getActivity()).getToolbar().setLogo(dr);
                        }

                        // Only defers to the base target, so a failed load leaves the toolbar logo
                        // unchanged.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
        }else{
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_recording, container, false);

        //set attributes
        initial(mView);

        //set current running fragment
        C.CURRENT_FRAGMENT = FRAGMENT_TYPE;
        return mView;
    }

    /**
     * Binds the views, runs a three-stage entrance animation, registers the click listeners and
     * sets the DCIM output folder. The content fades in after 400 ms, then the name field bounces
     * to full alpha, then the timer text stretches open.
     */
    private void initial(View mView) {
        animate = new AnimUtil(this);
        editFileName = (EditText) mView.findViewById(R.id.editFileName);
        txtMins = (TextView) mView.findViewById(R.id.txt_time);
        imgOk = (ImageButton) mView.findViewById(R.id.imgOk);
        imgCancel = (ImageButton) mView.findViewById(R.id.imgReset);
        imgRecord = (ImageButton) mView.findViewById(R.id.imgRecord);
        imgStop = (ImageButton) mView.findViewById(R.id.imgStop);
        imgPlay = (ImageButton) mView.findViewById(R.id.imgPlay);
        rl_contentLayout = (RelativeLayout) mView.findViewById(R.id.rl_contentLayout);

        //Initialize an interpolator
        final Interpolator INTERPOLATOR = new DecelerateInterpolator();
        // The timer starts flattened to zero height, so it only appears in the last stage of the
        // entrance chain.
        txtMins.setScaleY(0f);
        rl_contentLayout.setAlpha(0f);
        // Each stage starts from the onAnimationEnd of the one before it, so if a stage is
        // cancelled the later stages never run.
        rl_contentLayout.animate()
                .alpha(1f) //animate from invisible to visible
                .setDuration(300)
                .setStartDelay(400) //delay start for x milliseconds
                .setInterpolator(INTERPOLATOR)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Second stage: starts with no delay, as soon as the content fade has
                        // ended.
                        editFileName.animate()
                                .alpha(1f)
                                .setDuration(400)
                                .setStartDelay(0)
                                .setInterpolator(new BounceInterpolator())
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        //scale in the timer text
                                        txtMins.animate()
                                                .scaleY(1f)
                                                .setDuration(400)
                                                .setStartDelay(0)
                                                .setInterpolator(INTERPOLATOR)
                                                .start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        // Set click listeners
        imgOk.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgStop.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        rl_contentLayout.setOnClickListener(this);

        //set directory for files
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        editFileName.setText("");
        // Clears the name field and gives it focus, so the user can type a name before recording.
        editFileName.requestFocus();

        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
            }
        });


        // Makes the host call onPrepareOptionsMenu, which sets the title and logo.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the output path and configures a fresh recorder, but does not start it. The name is
     * "Audio_Rec_", the trimmed typed name, an underscore and a timestamp. The pattern's doubled
     * quote gives a literal apostrophe before a two-digit year, followed by short month, day,
     * short weekday, the word "at" and 24-hour time, then ".mp3".
     */
    private void initializeMediaRecord() {
        SimpleDateFormat smf = new SimpleDateFormat("''yy, MMM d, EEE 'at' HH:mm:ss");
        String recordName = "Audio_Rec_" + editFileName.getText().toString().trim() + "_" + smf.format(new Date());
           fromDir = dir + "/" + recordName + ".mp3";
        // MediaRecorder needs its source, then its output format, then its encoder and output file
        // set before prepare. The data is written in the 3GPP container with AAC audio.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(fromDir);
    }

    /**
     * Animates the pressed button, and hides the keyboard when the content area is tapped. Only
     * Stop changes state here. Record, Play, Ok and Reset act in animationService.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_contentLayout:
                U.setSoftKeyBoard(getActivity(), false);
                break;

            case R.id.imgRecord:
                animate.animateView(v, 300, 0.90f, 1f, "scaleX",
                        300, 0.90f, 1f, "scaleY", 0,
                        0f, 0f, 0,
                        4, 2);
                break;

            case R.id.imgPlay:
                animate.animateView(v, 300, 0.90f, 1f, "scaleX",
                        300, 0.90f, 1f, "scaleY", 0,
                        0f, 0f, 0,
                        4, 2);

                break;

            // Stop runs before its animation, so the recorder, the player and the timer halt
            // without waiting for the press effect.
            case R.id.imgStop:

                onModeStop();
                animate.animateView(v, 300, 0.90f, 1f, "scaleX",
                        300, 0.90f, 1f, "scaleY", 0,
                        0f, 0f, 0,
                        4, 2);
                break;

            case R.id.imgOk:
                animate.animateView(v, 300, 0.70f, 1f, "scaleX",
                        300, 0.70f, 1f, "scaleY", 0,
                        0f, 0f, 0,
                        4, 2);
                break;

            case R.id.imgReset:

                animate.animateView(v, 300, 0.70f, 1f, "scaleX",
                        300, 0.70f, 1f, "scaleY", 0,
                        0f, 0f, 0,
                        4, 2);
                break;

            default:
                break;
        }
    }

    /**
     * Carries out the action for the button once FragmentParent hands the view back after the
     * press animation in onClick. Stop and the content area have no case here.
     */
    @Override
    public void animationService(View v){
        super.animationService(v);
        switch (v.getId()) {
            case R.id.imgRecord:
                onModeRecord();
                break;

            case R.id.imgPlay:
                onModePlay();
                break;

            case R.id.imgOk:
                // A blank or all-space name shows an error on the field instead of saving.
                if(!editFileName.getText().toString().trim().equals("")){
                    onSave();
                }else{
                    editFileName.setError("Give name");
                }
                break;

            case R.id.imgReset:
                onReset();
                break;

            default:
                break;
        }
    }


    /**
     * Abandons the current take. It stops the recorder and the player, returns the buttons to the
     * Record-only state, clears the name and deletes the file at fromDir if one exists.
     */
    private void onReset() {

        stopAudioRecording();
        stopAudioPlay();
        // A reset or Back while recording also ends the updateTimer loop, as onModeStop does.
        handler.removeCallbacks(updateTimer);

        imgPlay.setVisibility(View.GONE);
        imgStop.setVisibility(View.GONE);
        imgRecord.setVisibility(View.VISIBLE);

        imgOk.setVisibility(View.GONE);
        imgCancel.setVisibility(View.GONE);

        editFileName.setText("");

        try{
            File tmp_fileName = new File(fromDir);
            if(tmp_fileName.exists()){
                tmp_fileName.delete();
            }
        }catch (Exception e){
            V.logError(currentThread(), e.getMessage());
        }

        File tmp = new File(fromDir);
        if(tmp.exists()){
            tmp.delete();
        }
        // With fromDir cleared, later existence checks on it find no file.
        fromDir = "";
        isRecording = false;
        isPlaying = false;
    }

    /**
     * Shows only Stop, then configures and starts the recorder before starting the clock. If
     * prepare fails, the recorder is still released later by stopAudioRecording.
     */
    private void onModeRecord() {

        imgPlay.setVisibility(View.GONE);
        imgStop.setVisibility(View.VISIBLE);
        imgRecord.setVisibility(View.GONE);

        imgOk.setVisibility(View.GONE);
        imgCancel.setVisibility(View.GONE);

        initializeMediaRecord();
        startAudioRecording();

        starttime  = SystemClock.uptimeMillis();
        // The first timer update comes 200 ms after starttime, so the first value shown already
        // includes that delay.
        handler.postDelayed(updateTimer , 200);

        isRecording = true;
    }

    /**
     * Stop is shared by recording and playback, and Ok and Reset appear after either. After a
     * recording, Play replaces Record. After a playback, Record comes back and Play is hidden.
     * Both devices are then released and the timer loop is removed.
     */
    private void onModeStop() {

        imgOk.setVisibility(View.VISIBLE);
        imgCancel.setVisibility(View.VISIBLE);
        imgStop.setVisibility(View.GONE);

        if(isRecording){
            imgPlay.setVisibility(View.VISIBLE);
            imgRecord.setVisibility(View.GONE);
            isRecording = false;
        }

        if(isPlaying){
            imgPlay.setVisibility(View.GONE);
            imgRecord.setVisibility(View.VISIBLE);
            isPlaying = false;
        }

        stopAudioRecording();
        stopAudioPlay();
        handler.removeCallbacks(updateTimer);
    }

    /**
     * Sets isPlaying before starting, so a later Stop takes the playback branch of onModeStop.
     * Only Stop stays visible.
     */
    private void onModePlay() {
        isPlaying = true;
        imgOk.setVisibility(View.GONE);
        imgCancel.setVisibility(View.GONE);
        imgPlay.setVisibility(View.GONE);
        imgStop.setVisibility(View.VISIBLE);
        imgRecord.setVisibility(View.GONE);

        playLastStoredAudioMusic();
        mediaPlayerPlaying();
    }

    /**
     * Disables Ok and Reset, then saves the take either by upload or locally. Neither button is
     * enabled again in this method.
     */
    private void onSave(){
        imgOk.setEnabled(false);
        imgCancel.setEnabled(false);
                /*
                 ** give name to file
                 */
        if(!editFileName.getText().toString().trim().equals("")){
            editFileName.setError(null);

            // A name that matches the stored one after trimming is kept. Otherwise fileName
            // becomes the untrimmed field text.
            if(!editFileName.getText().toString().trim().equals(fileName.trim())){
                fileName = editFileName.getText().toString();
            }

            // For example, fileName "Call" becomes "Call.mp3", and a toDir of "/Clients/A "
            // becomes "/Clients/A/Call.mp3". tmp_toDir keeps the untouched folder path for the
            // refresh action.
            fileName += ".mp3";

            String tmp_toDir = toDir;
            this.toDir = toDir.trim();
            this.toDir = this.toDir + "/" + fileName;


            /*
                ** BEFORE SAVING ON DROPBOX
                ** CHECK IF USER IS LOGGED ON
                ** TO DROPBOX OR NOT
             */

            if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX){
                // Uploads only when a recording path is set and the file exists on disk. Otherwise
                // the error is logged.
                if (!this.fromDir.isEmpty() && !this.toDir.isEmpty() && new File(fromDir).exists()) {
                    // The host activity must implement FragmentParent.IPipeActivity to look up the
                    // Dropbox screen by name.
                    FragmentParent dropboxManager = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentDropboxFiles");
                    if (dropboxManager != null) {

                        // Switches to the Dropbox screen first, then issues the upload from
                        // fromDir to the full target path, then the refresh of the folder held in
                        // tmp_toDir.
                        U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE , dropboxManager, "FragmentDropboxFiles");

                        // upload the recording to Dropbox
                        ActionFactory.issueActionDropBoxItemCommands(null, fromDir, this.toDir, "ACTION_UPLOAD_FILE_DROPBOX_ITEM");

                        // refresh the contents of the target folder
                        ActionFactory.issueActionGetFolderContents(null, FRAGMENT_TYPE, "FragmentDropboxFiles", tmp_toDir, tmp_toDir, "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");

                        C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
                    }
                    // reset clears fromDir before bigReset runs, so bigReset's delete check sees
                    // an empty path and the local file stays on disk after the upload is issued.
                    reset();
                }else {
                    V.logError(currentThread(), "Couldn't find file : " + fromDir);
                }
                bigReset();
            }else{
                // Without internet or a Dropbox session, the file stays at fromDir. The user is
                // shown its path and returned to the customer list.
                U.showAlertMessage("File not uploaded", "File is saved at : " + fromDir);
                backToCustomerList();
            }
        }else{
            editFileName.setError("Give name");
        }
    }

    /**
     * Clears the name and both paths and leaves Ok and Reset disabled.
     */
    private void reset() {
        imgOk.setEnabled(false);
        imgCancel.setEnabled(false);
        editFileName.setText("");
        fileName = "";
        fromDir = "";
    }

    private void mediaPlayerPlaying() {
        stopAudioRecording();
        // Right after start(), a player that is not playing is stopped and released at once; a
        // player that could not be prepared is already released.
        if(mediaPlayer != null && !mediaPlayer.isPlaying()){
            stopAudioPlay();
        }
    }

    /**
     * stop, then release, then null. The null value is what every other method checks to see
     * whether a player exists.
     */
    private void stopAudioPlay() {
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * prepare must succeed before start. On an IOException only the stack trace is printed and
     * start is skipped, and the recorder stays allocated until stopAudioRecording.
     */
    private void startAudioRecording() {
        if(mediaRecorder != null){
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call with no recorder. An exception from stop is swallowed, and the recorder is
     * always released and set to null.
     */
    private void stopAudioRecording() {

        if(mediaRecorder != null){
            try {
                // stop() throws a RuntimeException when no valid audio was captured. The recorder
                // is released either way, so the microphone is freed.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Loads the file at fromDir synchronously and plays it. No completion listener is set, so the
     * player is released only by Stop, Reset or Back.
     */
    private void playLastStoredAudioMusic() {

        mediaPlayer = new MediaPlayer();
        // A missing or unreadable recording releases the player and plays nothing.
        try {
            mediaPlayer.setDataSource(fromDir);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // Reached only after both setDataSource and prepare have succeeded.
        mediaPlayer.start();
    }

    /**
     * Returns to the Dropbox screen with the progress bar shown, asks it to refresh toDir, then
     * clears this screen through bigReset.
     */
    private void cancelSession(){
        FragmentParent dropboxManager = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentDropboxFiles");
        if (dropboxManager != null) {
            U.showProgressBar(true);
            U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE , dropboxManager, "FragmentDropboxFiles");
            ActionFactory.issueActionGetFolderContents(null, FRAGMENT_TYPE, "FragmentDropboxFiles", toDir, toDir, "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
            C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
        }
        bigReset();
    }

    /**
     * Hides the keyboard, clears the field, deletes any file still at fromDir, and empties
     * fileName, dir, fromDir and toDir. reset also leaves Ok and Reset disabled.
     */
    private void bigReset(){
        U.setSoftKeyBoard(getActivity(), false);
        editFileName.setError(null);
        editFileName.setText("");
        File fileToDelete = new File(this.fromDir);
        if(fileToDelete.exists()){
            fileToDelete.delete();
            reset();
        }
        fileName = dir = fromDir = toDir = "";
        reset();
        // Redraws the timer with the last values updateTimer computed. It does not reset them, so
        // a finished take's length stays on screen.
        txtMins.setText("" + this.mins + ":" + String.format("%02d", this.secs) + ":"
                + String.format("%02d", this.milliseconds));
    }

    @Override
    public void onResume(){
        super.onResume();

        // Observers are registered here and removed in onPause only on API 21 and above, so on
        // older versions this screen receives no change notifications.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            whenFragmentAttached();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            whenFragmentDetaches();
        }
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Subscribes this fragment under two keys. update tells the keys apart by
     * ObserverUtil.getKey().
     */
    private void whenFragmentAttached(){
        // registering to broad cast observable
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Mirrors whenFragmentAttached, so that no notification reaches this fragment while it is
     * paused.
     */
    private void whenFragmentDetaches() {
        //un-registering to broad cast observable
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
    }


    @Override
    public void update(Observable observable, Object data) {

        ObserverUtil.getInstance(getActivity());
        switch (ObserverUtil.getKey()) {
            case "OBSERVE_ON_INTERNET_CHANGE":
                // data must be a Boolean: any other type throws ClassCastException, and null
                // throws a NullPointerException on unboxing. The value is only read.
                boolean internetConnected = (boolean) data;
                break;

            case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":
                // data must be a String, and a null string would make the switch throw a
                // NullPointerException.
                String dropboxAccess = (String) data;
                switch (dropboxAccess){
                    case "DROPBOX_ACCESS_ON":
                        break;
                    case "DROPBOX_ACCESS_OFF":
                        // Warns that saving will be local only when internet is up but there is no
                        // Dropbox session. With no internet no alert is shown.
                        if(D.HAS_INTERNET){
                            if(!D.LOGGED_ON_DROPBOX){
                                U.showAlertMessage("Not connected to Dropbox", "Your file will be saved locally");
                            }
                        }
                        break;
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void setFragmentArguments(String fragmentSender, String fromDir, String toDir, String title, String titleImage , String jobType){
        this.fragmentSender = fragmentSender;
        this.fromDir = fromDir;
        this.toDir = toDir;
        this.title = title;
        this.titleImage = titleImage;
        this.jobType = jobType;
    }

    @Override
    public void onBackPress(){

        // With internet and a Dropbox session, Back refreshes the Dropbox folder and clears toDir.
        // If the Dropbox screen cannot be found, nothing happens at all.
        if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX){
            FragmentParent dropboxManager = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentDropboxFiles");
            if (dropboxManager != null) {
                //delete not necessary files from storage
                onReset();
                U.showProgressBar(true);
                U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE , dropboxManager, "FragmentDropboxFiles");
                ActionFactory.issueActionGetFolderContents(null, FRAGMENT_TYPE, "FragmentDropboxFiles", toDir, toDir, "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                toDir = "";
                C.CURRENT_FRAGMENT = "FragmentDropboxFiles";
            }
        }else if(!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX){
            onReset();
            backToCustomerList();
        }
    }

    /**
     * Does nothing when no fragment is registered under "FragmentCustomerList".
     */
    private void backToCustomerList(){
        FragmentParent customerListFragment = ((FragmentParent.IPipeActivity)getActivity()).getFragmentFromName("FragmentCustomerList");
        if(customerListFragment != null){
            U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, customerListFragment, "FragmentCustomerList");
        }
    }

    /**
     * Supplies the thread argument that V.logError takes in onReset and onSave.
     */
    private Thread currentThread(){
        return Thread.currentThread();
    }
}
