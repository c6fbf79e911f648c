package com.example.sense.ContactManagment;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.DropboxController.DropBoxLogOnManager;
import com.example.sense.ContactManagment.DropboxController.DropboxClientFactory;
import com.example.sense.ContactManagment.DropboxController.PicassoClient;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.NavigationDrawerUtil;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.dropbox.DropboxServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person does, from its launcher SplashActivity, and plays the device's part:
 * it runs the services the app starts and lets its background work and UI messages run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected ActivityController<ActivityAddContacts> controller;
    protected ActivityAddContacts activity;

    @Rule
    public TemporaryFolder dropboxFolder = new TemporaryFolder();

    /** A new app process: the app's statics as at its start, and an empty Dropbox account. */
    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device's shared storage (mounted by TestMyApplication) has its public Download folder.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        DropboxServiceStandIn.useRoot(dropboxFolder.getRoot());
        reset(DropBoxLogOnManager.class, "_instance", null);
        reset(DropboxClientFactory.class, "sDbxClient", null);
        reset(PicassoClient.class, "sPicasso", null);
        reset(DataBase.class, "instance", null);
        reset(ObserverUtil.class, "instance", null);
        for (String field : new String[]{"actionCreatContactMatrix", "actionGetFolderContents",
                "actionContactJacksonDownloadMatrix", "actionUpdateContactInfo"}) {
            reset(ActionFactory.class, field, null);
        }
        reset(NavigationDrawerUtil.class, "headerResult", null);
        reset(ActivityAddContacts.class, "navigationDrawer", null);
        NavigationDrawerUtil.result = null;
        ActivityAddContacts.mainActivity = null;
        D.LOGGED_ON_DROPBOX = false;
        D.HAS_INTERNET = false;
        C.CURRENT_FRAGMENT = "";
        C.OPERATION_MODE = "";
        C.ACTIVITY_IN_FOREGROUND = false;
    }

    protected static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the app with its permissions granted and waits until it is logged on to Dropbox. */
    protected ActivityAddContacts startLoggedOn() {
        grantPermissions();
        startApp();
        waitFor("the Dropbox log-on", () -> D.LOGGED_ON_DROPBOX);
        settle();
        return activity;
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(C.PERMISSIONS_LIST);
    }

    /** Plays the system's permission dialog for the app's last request: the user grants or denies all. */
    protected void answerPermissionRequest(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Launches SplashActivity, accepts the disclosure and opens the main screen it starts. */
    protected ActivityAddContacts startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        if (!splash.get().isFinishing()) splash.get().findViewById(R.id.btnAccept).performClick();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivityAddContacts.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityAddContacts.class, next).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs UI messages, started services and background work until cond holds (or fails after 20 s). */
    protected void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(15);
        }
    }

    /** Lets the app run until nothing has happened for a short while. */
    protected void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            if (step()) quietSince = System.currentTimeMillis();
            sleep(15);
        }
    }

    private long lastStep = System.currentTimeMillis();

    /** One round of the device: the main looper's due messages, then each started service. */
    private boolean step() {
        // The UI clock moves on as the real one does (at most 50 ms a round, as on a device that is
        // never slow), so delayed messages and animations run.
        long now = System.currentTimeMillis();
        long elapsed = Math.min(now - lastStep, 50);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long next = main.getNextScheduledTaskTime().toMillis();
        boolean busy = !main.isIdle() || (next > 0 && next <= SystemClock.uptimeMillis() + elapsed);
        main.idleFor(Duration.ofMillis(elapsed));
        lastStep = now;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            busy = true;
            runService(service);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // A device's IntentService handles its intents in order on one worker thread; here each
            // intent gets its own service, so wait until this one is handled before the next.
            long end = System.currentTimeMillis() + 5000;
            while (service instanceof IntentService && !shadowOf(service).isStoppedBySelf()
                    && System.currentTimeMillis() < end) {
                sleep(1);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        settle();
    }

    /** Every text shown in the view tree below v, one per line. */
    protected static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    protected static String text(Activity a) {
        return screenText(a.getWindow().getDecorView());
    }
}
