package com.example.sense.ContactManagment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.dropbox.core.android.AuthActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.dropbox.DropboxServiceStandIn;
import standin.dropbox.DropboxSignInStandIn;

/**
 * Robolectric's application for the tests (used in place of MyApplication): the app's own
 * MyApplication, plus the Dropbox stand-ins. The service stand-in answers the SDK's requests from
 * a local folder; the sign-in stand-in answers each sign-in page the app starts.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // A new application is a new process for the app: no sign-in has returned yet.
        AuthActivity.result = null;
        DropboxServiceStandIn.install();
        // A device's shared storage is mounted and holds the public folders (Download, DCIM, ...);
        // Robolectric starts with it "removed" and keeps the public folders elsewhere.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The app starts the sign-in in ActivityAddContacts.onCreate, or from an observer after
            // a log-out; it reads the result in its next onResume.
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                answerSignIn(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                answerSignIn(activity);
            }

            @Override
            public void onActivityPreResumed(Activity activity) {
                answerSignIn(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                answerSignIn(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Takes the sign-in intents at the head of the started activities (the most recently started
     * first) and answers them; any other started intent stays for the tests.
     */
    private static void answerSignIn(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        while (DropboxSignInStandIn.isSignIn(shadow.peekNextStartedActivity())) {
            DropboxSignInStandIn.signIn(shadow.getNextStartedActivity());
        }
    }
}
