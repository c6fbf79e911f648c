/*
 * Drives the app's Dropbox file browser end to end under Robolectric. Each test seeds files in the
 * local directory returned by DropboxServiceStandIn.root(), which the app lists as the Dropbox
 * contents, then starts the activity logged on. It moves through the folders with row taps, long
 * presses, action-bar icons, breadcrumb chips and back presses, and checks both the rows on screen
 * and the files on disk. The helpers at the end read state back through the fragment tag
 * "FragmentDropboxFiles", so rows() and chips() only answer while that browser is on screen.
 * Nearly every interaction is followed by tick or until, because the app acts after icon
 * animations and background listings, and an earlier assertion would still see the old screen.
 */
package com.example.sense.ContactManagment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sense.ContactManagment.Actions.ActionParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.FragDropboxFiles.FragmentDropboxFiles;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.NavigationDrawerUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.dropbox.DropboxServiceStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dropbox file manager: J6 mode switch, J29 to J40 (whole Dropbox), and the breadcrumb in a contact's folder. */
public class DropboxFilesTest extends AppTestBase {

    // ---------------------------------------------------------------- J6

    @Test
    public void drawerSwitchOpensDropboxRootAndBackToContactsSyncs() throws Exception {
        // The folder and file are written before startup, so the very first root listing must show
        // both, in the order Docs then readme.md.
        mkdirs("Docs");
        write("readme.md", "hi");
        startLoggedOn();

        // Checking the drawer's app-mode switch is what leaves the contact list; drawerAppMode
        // opens the drawer and finds that switch by the text of its row.
        drawerAppMode().setChecked(true);
        until("the Dropbox root listed", () -> rows().equals(Arrays.asList("Docs", "readme.md")));
        assertEquals("FragmentDropboxFiles", C.CURRENT_FRAGMENT);
        assertTrue(activity.getSupportActionBar().getTitle().toString().contains("Dropbox Files"));
        // At the root the chip cloud holds a single chip, so chips() returns just its label.
        assertEquals("Dropbox Folders", chips());

        // Ann is written only after startup, so she can appear on the contact list only if the
        // list is read from Dropbox again when the switch is turned back off.
        contactOnDropbox("Ann");
        drawerAppMode().setChecked(false);
        until("the contact list synced", () -> "FragmentCustomerList".equals(C.CURRENT_FRAGMENT)
                && text(activity).contains("Ann"));
    }

    @Test
    public void toolbarLogoOpensDropboxRootAndItsLogoGoesBack() throws Exception {
        mkdirs("Docs");
        startLoggedOn();
        // The toolbar logo is found by its content description "dropbox" rather than by an id.
        logo("dropbox").performClick();
        until("the Dropbox root listed", () -> rows().equals(Arrays.asList("Docs")));
        assertTrue(activity.getSupportActionBar().getTitle().toString().contains("Dropbox Files"));

        // As in the drawer test, Bob exists only after startup, so seeing him proves the list is
        // read again on the way back.
        contactOnDropbox("Bob");
        logo("contact_list").performClick();
        until("the contact list synced", () -> "FragmentCustomerList".equals(C.CURRENT_FRAGMENT)
                && text(activity).contains("Bob"));
    }

    // ---------------------------------------------------------------- J29

    @Test
    public void tapFolderListsItBackGoesUpAndChipsShowThePath() throws Exception {
        // write creates every missing parent, so this single call makes Docs and Docs/Letters as
        // well.
        write("Docs/Letters/a.txt", "a");
        write("Docs/b.txt", "b");
        openDropbox();

        tap("Docs");
        until("Docs listed", () -> rows().equals(Arrays.asList("Letters", "b.txt")));
        // The current folder is kept as a path relative to the root with no leading slash: "Docs"
        // here and "" at the root.
        assertEquals("Docs", files().getCurrentDirFolder());
        tap("Letters");
        until("Letters listed", () -> rows().equals(Arrays.asList("a.txt")));
        assertEquals("Dropbox Folders | Docs | Letters", chips());

        // Back goes up one folder instead of leaving the browser; two presses from Letters reach
        // the root and the empty path.
        activity.onBackPressed();
        until("back up to Docs", () -> rows().equals(Arrays.asList("Letters", "b.txt")));
        assertEquals("Docs", files().getCurrentDirFolder());
        activity.onBackPressed();
        until("back up to the root", () -> rows().equals(Arrays.asList("Docs")));
        assertEquals("", files().getCurrentDirFolder());
    }

    @Test
    public void folderListingActionKeepsItsTypeFoldersAndJobAndEveryActionHasAnId() throws Exception {
        write("Docs/b.txt", "b");
        openDropbox();
        tap("Docs");
        until("Docs listed", () -> rows().equals(Arrays.asList("b.txt")));
        // Read after the listing has finished, so this static field holds the action that produced
        // the Docs listing.
        ActionParent listing = ActionFactory.actionGetFolderContents;
        assertEquals(ActionParent.ACTION_GET_FOLDER_CONTENTS, listing.getActionType());
        // Each getter of the action must agree with the copy kept in its results object, for the
        // from-dir, the to-dir and the job type.
        assertEquals(listing.results.getFromDir(), listing.getFromDir());
        assertEquals(listing.results.getToDir(), listing.getToDir());
        assertEquals(listing.results.getJobType(), listing.getJobType());
        assertFalse(listing.getJobType().isEmpty());

        // An action built from an empty parameter map must still get a uuid, and its results must
        // carry that same uuid.
        ActionParent fromParameters = new ActionParent(new HashMap<String, String>());
        assertNotNull(fromParameters.getUuid());
        assertEquals(fromParameters.getUuid(), fromParameters.results.getActionUuid());
    }

    @Test
    public void folderGoneFromDropboxSaysTheListingFailed() throws Exception {
        write("Docs/b.txt", "b");
        openDropbox();
        // another device of the account removes the folder meanwhile
        Files.delete(new File(root(), "Docs/b.txt").toPath());
        // The file goes first because Files.delete refuses a directory that is not empty.
        Files.delete(new File(root(), "Docs").toPath());
        // The Docs row is still on screen because nothing listed the root again, so this tap asks
        // for a folder that no longer exists.
        tap("Docs");
        settle();
        // The failed listing shows up only as a toast; the test reads the latest one.
        assertEquals("Error in dropbox handling of action", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderListingFollowsEveryPage() throws Exception {
        // With a page size of 2, the three files of Docs span two pages, so all three rows appear
        // only if the listing follows the continuation to the second page.
        System.setProperty("dropbox.standin.pageSize", "2");
        try {
            write("Docs/a.txt", "a");
            write("Docs/b.txt", "b");
            write("Docs/c.txt", "c");
            openDropbox();
            tap("Docs");
            until("Docs listed", () -> rows().equals(Arrays.asList("a.txt", "b.txt", "c.txt")));
        } finally {
            // Cleared in finally, so a failed wait does not leave small pages set for later tests.
            System.clearProperty("dropbox.standin.pageSize");
        }
    }

    @Test
    public void chipOpensThatFolder() throws Exception {
        // One nested write builds all three levels, Docs, Letters and Old.
        write("Docs/Letters/Old/a.txt", "a");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("Letters")));
        tap("Letters");
        until("Letters", () -> rows().equals(Arrays.asList("Old")));
        tap("Old");
        until("Old", () -> rows().equals(Arrays.asList("a.txt")));

        // A middle chip jumps straight to its folder and drops every deeper chip, leaving "Dropbox
        // Folders | Docs".
        chip("Docs").performClick();
        until("Docs again", () -> rows().equals(Arrays.asList("Letters")));
        assertEquals("Docs", files().getCurrentDirFolder());
        assertEquals("Dropbox Folders | Docs", chips());

        // The root chip returns to the root, whose path is "".
        chip("Dropbox Folders").performClick();
        until("the root again", () -> rows().equals(Arrays.asList("Docs")));
        assertEquals("", files().getCurrentDirFolder());
    }

    @Test
    public void folderWithDotInItsNameOpensAsItself() throws Exception {
        // A dot in a folder name resembles a file extension; the test checks that v1.2 is still
        // opened as a folder and that its full name stays in the path and in the chip.
        write("v1.2/notes.txt", "n");
        openDropbox();
        tap("v1.2");
        until("v1.2 listed", () -> rows().equals(Arrays.asList("notes.txt")));
        assertEquals("v1.2", files().getCurrentDirFolder());
        assertEquals("Dropbox Folders | v1.2", chips());

        // a new folder made here goes into v1.2, not into its parent
        createFolder("Sub");
        assertTrue(new File(root(), "v1.2/Sub").isDirectory());
        until("Sub listed in v1.2", () -> rows().equals(Arrays.asList("Sub", "notes.txt")));
    }

    @Test
    public void refreshRelistsAndCancelStopsARunningListing() throws Exception {
        write("Docs/a.txt", "a");
        openDropbox();
        // new.txt is written after the first listing, so only a refresh can bring it onto the
        // screen.
        write("new.txt", "n");
        // performIdentifierAction runs the menu item as though the user had tapped it.
        menu().performIdentifierAction(R.id.refreshData, 0);
        until("the refreshed root", () -> rows().equals(Arrays.asList("Docs", "new.txt")));

        // A PausedExecutorService queues AsyncTask work instead of running it, so the Docs listing
        // is still pending when cancel is pressed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            tap("Docs");
            // A queued task shows the listing has started but cannot have finished yet.
            assertTrue(background.hasQueuedTasks());
            assertTrue(menu().findItem(R.id.cancelProgress).isVisible());
            menu().performIdentifierAction(R.id.cancelProgress, 0);
            settle();
            // The cancelled task is allowed to finish only now; the checks after the finally block
            // show that its result does not replace the root listing or the empty current path.
            background.runAll();
        } finally {
            // Passing null restores Robolectric's own executor, so later AsyncTasks are not left
            // queued.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        settle();
        assertEquals(Arrays.asList("Docs", "new.txt"), rows());
        assertEquals("", files().getCurrentDirFolder());
        assertTrue(menu().findItem(R.id.refreshData).isVisible());
    }

    @Test
    public void contactFolderModeChipsUseTheContactsFolder() throws Exception {
        // Ann's record goes under App_Ann/SysFiles while Docs sits beside it, yet only Docs is
        // listed below, so this view hides SysFiles.
        contactOnDropbox("Ann");
        write("App_Ann/Docs/x.txt", "x");
        startLoggedOn();
        until("Ann listed", () -> text(activity).contains("Ann"));
        RecyclerView contacts = view(R.id.customerListView);
        // The dropBoxFolders button on the first contact row opens that contact's folder in the
        // file browser.
        contacts.getChildAt(0).findViewById(R.id.dropBoxFolders).performClick();
        until("Ann's folder", () -> rows().equals(Arrays.asList("Docs")));
        assertTrue(activity.getSupportActionBar().getTitle().toString().contains("Ann Files"));
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("x.txt")));
        // The stored path runs from the Dropbox root ("App_Ann/Docs"), while the chips show the
        // contact's name, giving "Dropbox Contacts | Ann | Docs".
        assertEquals("App_Ann/Docs", files().getCurrentDirFolder());
        assertEquals("Dropbox Contacts | Ann | Docs", chips());

        chip("Ann").performClick();
        until("Ann's folder again", () -> rows().equals(Arrays.asList("Docs")));
        assertEquals("App_Ann", files().getCurrentDirFolder());
        // In contact mode the root chip leaves the browser and returns to the contact list instead
        // of opening a folder.
        chip("Dropbox Contacts").performClick();
        until("the contact list", () -> "FragmentCustomerList".equals(C.CURRENT_FRAGMENT) && text(activity).contains("Ann"));
    }

    // ---------------------------------------------------------------- J30

    @Test
    public void photoFromGalleryIsUploadedIntoTheCurrentFolder() throws Exception {
        mkdirs("Photos");
        // Marks the device as having a camera before the app starts; the photo flow below is then
        // driven through the chooser it launches.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openDropbox();
        tap("Photos");
        // The path check is needed as well, because rows() is also empty while the browser is not
        // yet showing Photos.
        until("Photos", () -> rows().isEmpty() && "Photos".equals(files().getCurrentDirFolder()));

        click(R.id.fabCamera);
        // fabCamera starts a chooser for a result; the test takes that intent and answers it with
        // a file Uri, as a gallery pick would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(app.getCacheDir(), "beach.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Only the .png ending is checked, because the app picks the uploaded file's name itself.
        until("the photo listed", () -> rows().size() == 1 && rows().get(0).endsWith(".png"));
        // Exactly one file must have reached Photos, holding the four bytes that were picked.
        File[] up = new File(root(), "Photos").listFiles();
        assertEquals(1, up.length);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(up[0].toPath()));
    }

    // ---------------------------------------------------------------- J31

    @Test
    public void recordedAudioIsUploadedIntoTheCurrentFolder() throws Exception {
        mkdirs("Voice");
        openDropbox();
        tap("Voice");
        until("Voice", () -> "Voice".equals(files().getCurrentDirFolder()));

        click(R.id.fabRecordAudio);
        // Waiting for imgRecord as well as the tag keeps the test from touching the recorder's
        // views before they exist.
        until("the recorder", () -> "FragmentRecordAudio".equals(C.CURRENT_FRAGMENT) && view(R.id.imgRecord) != null);
        view(R.id.imgRecord).performClick();
        // tickUntil is used instead of tick because the recording timer keeps posting; it stops as
        // soon as the stop icon shows.
        tickUntil("recording", () -> view(R.id.imgStop).getVisibility() == View.VISIBLE);
        // Robolectric's MediaRecorder writes nothing: put the bytes a device's recorder would
        MediaRecorder recorder = (MediaRecorder) field(fragment("FragmentRecordAudio"), "mediaRecorder");
        // The output path comes from the shadow of the fragment's MediaRecorder, which field()
        // reads by reflection.
        String output = shadowOf(recorder).getOutputPath();
        Files.write(new File(output).toPath(), new byte[]{9, 8, 7});
        view(R.id.imgStop).performClick();
        tickUntil("stopped", () -> view(R.id.imgOk).getVisibility() == View.VISIBLE);

        // Accepting with an empty name is refused and shows "Give name" on the name field.
        view(R.id.imgOk).performClick();
        tick(400);
        assertEquals("Give name", ((EditText) view(R.id.editFileName)).getError().toString());

        ((EditText) view(R.id.editFileName)).setText("memo");
        view(R.id.imgOk).performClick();
        tick(400);
        // The typed name "memo" is saved as memo.mp3, so the app adds the extension.
        until("memo.mp3 listed", () -> rows().equals(Arrays.asList("memo.mp3")));
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(root(), "Voice/memo.mp3").toPath()));
    }

    @Test
    public void backWhileRecordingStopsTheTimer() throws Exception {
        openRecorder();
        view(R.id.imgRecord).performClick();
        tickUntil("recording", () -> view(R.id.imgStop).getVisibility() == View.VISIBLE);
        Object recorder = fragment("FragmentRecordAudio");

        activity.onBackPressed();
        // Once back is pressed, the handler must no longer hold the updateTimer callback; both are
        // read from the fragment by reflection.
        assertFalse("the timer still runs", ((Handler) field(recorder, "handler")).hasCallbacks((Runnable) field(recorder, "updateTimer")));
        // Back from the recorder returns to the browser, still in Voice.
        until("the folder again", () -> "FragmentDropboxFiles".equals(C.CURRENT_FRAGMENT) && "Voice".equals(files().getCurrentDirFolder()));
    }

    /** A device's recorder stopped right after it started has captured nothing, and its stop() throws. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorderStoppedAtOnce extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Throwing from stop lets the test check that the fragment still releases the recorder
            // and shows the play icon afterwards.
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = ShadowRecorderStoppedAtOnce.class)
    public void stopRightAfterStartReleasesTheRecorderAndPlayingTheMissingFileDoesNotCrash() throws Exception {
        openRecorder();
        view(R.id.imgRecord).performClick();
        tickUntil("recording", () -> view(R.id.imgStop).getVisibility() == View.VISIBLE);
        MediaRecorder recorder = (MediaRecorder) field(fragment("FragmentRecordAudio"), "mediaRecorder");
        // The output path is read before stop; nothing is ever written there, because this stop
        // throws.
        String output = shadowOf(recorder).getOutputPath();
        view(R.id.imgStop).performClick();
        tickUntil("stopped", () -> view(R.id.imgPlay).getVisibility() == View.VISIBLE);
        // Even though stop threw, the recorder must end up released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // nothing was recorded, so a device's player finds no file and refuses calls out of order
        ShadowMediaPlayer.addException(DataSource.toDataSource(output), new FileNotFoundException(output));
        // EMULATE makes the shadow MediaPlayer throw on calls made out of order, as a device does;
        // pressing play on the missing file must not crash the test.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            view(R.id.imgPlay).performClick();
            tick(400);
        } finally {
            // Cleared in finally, so later tests keep the default player behaviour.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
        // A second stop must bring the recorder back to its ready state, showing the record icon.
        view(R.id.imgStop).performClick();
        tickUntil("ready to record again", () -> view(R.id.imgRecord).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- J32, J33

    @Test
    public void newNoteIsUploadedWithItsText() throws Exception {
        mkdirs("Notes");
        openDropbox();
        tap("Notes");
        until("Notes", () -> "Notes".equals(files().getCurrentDirFolder()));

        click(R.id.fabWriteNote);
        until("the note editor", () -> "FragmentCreatEditNote".equals(C.CURRENT_FRAGMENT) && view(R.id.bt_Accept) != null);
        ((EditText) view(R.id.documentTextcontent)).setText("buy milk");
        click(R.id.bt_Accept);
        // Accepting without a file name leaves the editor open with the error "File name needed".
        assertEquals("File name needed", ((EditText) view(R.id.textFileName)).getError().toString());

        ((EditText) view(R.id.textFileName)).setText("shopping");
        click(R.id.bt_Accept);
        // The name "shopping" is saved as shopping.txt, holding exactly the typed text.
        until("shopping.txt listed", () -> rows().equals(Arrays.asList("shopping.txt")));
        assertEquals("buy milk", read("Notes/shopping.txt"));
        // The upload must have shown a progress dialog and closed it again.
        assertProgressShownAndClosed();
    }

    @Test
    public void editNoteSameNameReplacesTextNewNameReplacesFile() throws Exception {
        write("Notes/todo.txt", "old text");
        openDropbox();
        tap("Notes");
        until("Notes", () -> rows().equals(Arrays.asList("todo.txt")));

        // On a .txt file the rename icon opens the note editor with the file's text, not the plain
        // name editor that a .pdf gets.
        select("todo.txt");
        dash(R.id.renameDropboxItem);
        until("the editor", () -> "FragmentCreatEditNote".equals(C.CURRENT_FRAGMENT) && view(R.id.documentTextcontent) != null
                && ((EditText) view(R.id.documentTextcontent)).getText().toString().startsWith("old text"));
        // The editor shows the name without its .txt ending.
        assertEquals("todo", ((EditText) view(R.id.textFileName)).getText().toString());
        ((EditText) view(R.id.documentTextcontent)).setText("new text");
        click(R.id.bt_Accept);
        until("the folder again", () -> "FragmentDropboxFiles".equals(C.CURRENT_FRAGMENT) && rows().equals(Arrays.asList("todo.txt")));
        // The list can come back before the upload has landed, so the file content gets its own
        // wait.
        until("the text replaced", () -> read("Notes/todo.txt").equals("new text"));

        select("todo.txt");
        dash(R.id.renameDropboxItem);
        until("the editor", () -> "FragmentCreatEditNote".equals(C.CURRENT_FRAGMENT) && view(R.id.textFileName) != null
                && ((EditText) view(R.id.textFileName)).getText().toString().equals("todo"));
        ((EditText) view(R.id.textFileName)).setText("done");
        click(R.id.bt_Accept);
        until("done.txt listed alone", () -> rows().equals(Arrays.asList("done.txt")));
        assertEquals("new text", read("Notes/done.txt"));
        assertFalse(new File(root(), "Notes/todo.txt").exists());
    }

    @Test
    public void noteEditsSurviveSwitchingAwayFromTheApp() throws Exception {
        write("Notes/todo.txt", "old text");
        openDropbox();
        tap("Notes");
        until("Notes", () -> rows().equals(Arrays.asList("todo.txt")));
        select("todo.txt");
        dash(R.id.renameDropboxItem);
        until("the editor", () -> "FragmentCreatEditNote".equals(C.CURRENT_FRAGMENT) && view(R.id.documentTextcontent) != null
                && ((EditText) view(R.id.documentTextcontent)).getText().toString().startsWith("old text"));
        ((EditText) view(R.id.documentTextcontent)).setText("new text");

        // Pause, stop, restart and resume mimic leaving the app and coming back; the unsaved text
        // and name must still be in the editor afterwards.
        controller.pause().stop().restart().resume();
        settle();
        assertEquals("new text", ((EditText) view(R.id.documentTextcontent)).getText().toString());
        assertEquals("todo", ((EditText) view(R.id.textFileName)).getText().toString());
        click(R.id.bt_Accept);
        until("the text replaced", () -> read("Notes/todo.txt").equals("new text"));
    }

    // ---------------------------------------------------------------- J34

    @Test
    public void newFolderIsCreatedListedAndProgressCloses() throws Exception {
        openDropbox();
        createFolder("Projects");
        // The folder must exist on disk as well as in the list.
        assertTrue(new File(root(), "Projects").isDirectory());
        until("Projects listed", () -> rows().equals(Arrays.asList("Projects")));
        assertProgressShownAndClosed();
    }

    // ---------------------------------------------------------------- J35

    @Test
    public void fileFromDeviceStorageIsUploaded() throws Exception {
        mkdirs("Inbox");
        // The public Documents directory of Robolectric's external storage is the device storage
        // that the picker browses.
        File device = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        device.mkdirs();
        Files.write(new File(device, "invoice.pdf").toPath(), "PDF".getBytes(StandardCharsets.UTF_8));
        openDropbox();
        tap("Inbox");
        until("Inbox", () -> "Inbox".equals(files().getCurrentDirFolder()));

        click(R.id.fabUploadFile);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Picking "Documents" opens that folder in the picker; picking "invoice.pdf" then marks
        // the file.
        pick(picker, "Documents");
        pick(picker, "invoice.pdf");
        // The select button belongs to the file-picker library's dialog, so its id comes from that
        // library's R class.
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        until("invoice.pdf listed", () -> rows().equals(Arrays.asList("invoice.pdf")));
        assertEquals("PDF", read("Inbox/invoice.pdf"));
        // After the upload the picker dialog must be closed.
        assertFalse(picker.isShowing());
    }

    // ---------------------------------------------------------------- J36 to J39

    @Test
    public void renameShowsTheItemUnderItsNewName() throws Exception {
        write("Docs/a.pdf", "A");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("a.pdf")));
        select("a.pdf");
        dash(R.id.renameDropboxItem);
        // On a .pdf the rename icon opens the name editor prefilled with the full name, extension
        // included.
        until("the name editor", () -> "FragmentEditFileName".equals(C.CURRENT_FRAGMENT) && view(R.id.documentTextcontent) != null);
        assertEquals("a.pdf", ((EditText) view(R.id.documentTextcontent)).getText().toString());
        ((EditText) view(R.id.documentTextcontent)).setText("b.pdf");
        click(R.id.bt_Accept);
        until("b.pdf listed", () -> rows().equals(Arrays.asList("b.pdf")));
        assertEquals("A", read("Docs/b.pdf"));
    }

    @Test
    public void renameFolderInASameNamedFolderKeepsItInItsParent() throws Exception {
        // The inner folder shares its parent's name; renaming it must change Docs/Docs into
        // Docs/Old and leave the outer Docs as it was.
        write("Docs/Docs/a.pdf", "A");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("Docs")));
        select("Docs");
        dash(R.id.renameDropboxItem);
        until("the name editor", () -> "FragmentEditFileName".equals(C.CURRENT_FRAGMENT) && view(R.id.documentTextcontent) != null);
        ((EditText) view(R.id.documentTextcontent)).setText("Old");
        click(R.id.bt_Accept);
        // The browser must stay in the outer Docs, now listing Old.
        until("Old listed in Docs", () -> rows().equals(Arrays.asList("Old")) && "Docs".equals(files().getCurrentDirFolder()));
        assertEquals("A", read("Docs/Old/a.pdf"));
    }

    @Test
    public void copyPasteElsewhereKeepsOriginalAndSameNameIsRefused() throws Exception {
        write("Docs/a.pdf", "A");
        mkdirs("Archive");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("a.pdf")));
        select("a.pdf");
        dash(R.id.copyDropboxItem);
        // Pasting back into the folder that already holds a.pdf is refused with a snackbar.
        dash(R.id.pasteDropboxItem);
        assertEquals("Can't doublicate item", snackbarText());

        activity.onBackPressed();
        until("the root", () -> rows().equals(Arrays.asList("Archive", "Docs")));
        tap("Archive");
        until("Archive", () -> "Archive".equals(files().getCurrentDirFolder()));
        // With nothing selected, paste targets the current folder, Archive.
        dash(R.id.pasteDropboxItem);
        until("the copy listed", () -> rows().equals(Arrays.asList("a.pdf")));
        assertEquals("A", read("Archive/a.pdf"));
        // Copy leaves the original in Docs.
        assertEquals("A", read("Docs/a.pdf"));
    }

    @Test
    public void cutPasteMovesTheItem() throws Exception {
        write("Docs/a.pdf", "A");
        mkdirs("Archive");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("a.pdf")));
        select("a.pdf");
        dash(R.id.cutDropboxItem);
        // The cut item is kept while the browser moves to the root and into Archive.
        activity.onBackPressed();
        until("the root", () -> rows().equals(Arrays.asList("Archive", "Docs")));
        tap("Archive");
        until("Archive", () -> "Archive".equals(files().getCurrentDirFolder()));
        dash(R.id.pasteDropboxItem);
        until("the moved item listed", () -> rows().equals(Arrays.asList("a.pdf")));
        assertEquals("A", read("Archive/a.pdf"));
        // Moving removes the source.
        assertFalse(new File(root(), "Docs/a.pdf").exists());
    }

    @Test
    public void cutPasteIntoASelectedSubfolderMovesTheItem() throws Exception {
        write("Docs/a.pdf", "A");
        mkdirs("Docs/Archive");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("Archive", "a.pdf")));
        select("a.pdf");
        dash(R.id.cutDropboxItem);
        // Selecting the folder Archive before pasting makes it the target in place of the current
        // folder Docs.
        select("Archive");
        dash(R.id.pasteDropboxItem);
        // The wait checks the disk, because the visible rows alone would not show where the file
        // went.
        until("a.pdf moved into Archive", () -> new File(root(), "Docs/Archive/a.pdf").exists());
        assertEquals("A", read("Docs/Archive/a.pdf"));
        assertFalse(new File(root(), "Docs/a.pdf").exists());
    }

    @Test
    public void deleteAfterConfirmRemovesTheItem() throws Exception {
        write("Docs/a.pdf", "A");
        write("Docs/b.pdf", "B");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("a.pdf", "b.pdf")));
        select("a.pdf");
        dash(R.id.deleteItem);
        // Delete asks first; the latest alert must be the "Delete item?" confirmation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete item?", shadowOf(confirm).getTitle().toString());
        // Only the positive button removes the item; b.pdf must remain.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        until("a.pdf gone", () -> rows().equals(Arrays.asList("b.pdf")));
        assertFalse(new File(root(), "Docs/a.pdf").exists());
    }

    // ---------------------------------------------------------------- J40

    @Test
    public void downloadLandsInDbcDownloadsAndOpensInAViewer() throws Exception {
        write("Docs/report.pdf", "%PDF-1.4 report");
        // A viewer activity that exists only in the package manager, registered with a filter for
        // ACTION_VIEW on application/pdf, so the app's view intent can resolve to it.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        // a device knows the type of a .pdf (Robolectric's MimeTypeMap starts empty)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        openDropbox();
        tap("Docs");
        until("Docs", () -> rows().equals(Arrays.asList("report.pdf")));
        select("report.pdf");
        dash(R.id.downloadDropboxItem);

        // The download is expected under the public Downloads directory, in Dbc_Downloads, under
        // the same name.
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Dbc_Downloads/report.pdf");
        // The launch dialog appears once the download finishes; its title tells it apart from any
        // earlier alert.
        until("the launch dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "File downloaded".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        AlertDialog launch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to launch report.pdf ?", shadowOf(launch).getMessage().toString());
        // Accepting the dialog must start a viewer.
        launch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The file is handed over as a content Uri of the app's FileProvider authority, with the
        // pdf MIME type and a read grant, not as a raw file path.
        assertEquals("content", started.getData().getScheme());
        assertEquals("com.example.sense.ContactManagment.fileprovider", started.getData().getAuthority());
        assertEquals("application/pdf", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // ---------------------------------------------------------------- helpers

    private File root() {
        // Every seeded path and every disk check in this class is relative to this directory.
        return DropboxServiceStandIn.root();
    }

    private File mkdirs(String path) {
        File f = new File(root(), path);
        // The result of mkdirs is ignored; callers use only the returned File.
        f.mkdirs();
        return f;
    }

    private File write(String path, String text) throws Exception {
        File f = new File(root(), path);
        // Parents are created first, so nested paths such as "Docs/Letters/a.txt" need no separate
        // mkdirs.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String read(String path) {
        // Any failure, a missing file included, yields an empty string, so conditions polled by
        // until stay false instead of throwing.
        try {
            return new String(Files.readAllBytes(new File(root(), path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** A contact record as the app keeps it in Dropbox: /App_name/SysFiles/name.jackson. */
    private void contactOnDropbox(String name) throws Exception {
        // The contact is serialized with Jackson to App_<name>/SysFiles/<name>.jackson; for "Ann"
        // the uuid is "uuid-Ann".
        Contact c = new Contact();
        c.name = name;
        c.uuid = "uuid-" + name;
        // Marked as already uploaded, matching a record that is found in Dropbox.
        c.uploadedOnDropBox = true;
        File f = new File(root(), "App_" + name + "/SysFiles/" + name + ".jackson");
        f.getParentFile().mkdirs();
        new ObjectMapper().writeValue(f, c);
    }

    /** Starts the app logged on and opens the whole-Dropbox browser from the contact list's logo. */
    private void openDropbox() {
        startLoggedOn();
        logo("dropbox").performClick();
        // Waiting for the fragment's view and the root chip ensures that rows(), chips() and
        // list() have something to read.
        until("the Dropbox root", () -> "FragmentDropboxFiles".equals(C.CURRENT_FRAGMENT) && files() != null
                && files().getView() != null && chips().startsWith("Dropbox Folders"));
        settle();
    }

    /** Opens the recorder from the Dropbox folder Voice. */
    private void openRecorder() {
        mkdirs("Voice");
        openDropbox();
        tap("Voice");
        until("Voice", () -> "Voice".equals(files().getCurrentDirFolder()));
        click(R.id.fabRecordAudio);
        until("the recorder", () -> "FragmentRecordAudio".equals(C.CURRENT_FRAGMENT) && view(R.id.imgRecord) != null);
    }

    private void until(String what, BooleanSupplier cond) {
        try {
            // A failing wait is rethrown with the current fragment, the visible rows and the
            // current path appended, for easier diagnosis.
            waitFor(what, cond);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; on screen " + C.CURRENT_FRAGMENT + " " + rows() + " in '"
                    + (files() == null ? null : files().getCurrentDirFolder()) + "'");
        }
    }

    /** Lets the clock run on by ms (animations, delayed posts), then lets the app settle. */
    private void tick(long ms) {
        // idleFor moves the main looper's clock forward and runs every post that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Lets the clock run in small steps until cond holds; nothing more (a running timer may follow). */
    private void tickUntil(String what, BooleanSupplier cond) {
        // At most 200 steps of 10 ms, which is 2000 ms of simulated time, before the final
        // assertion fails.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(what, cond.getAsBoolean());
    }

    private View logo(String description) {
        ArrayList<View> views = new ArrayList<>();
        // Toolbar logos are matched by content description, so the description is the lookup key.
        activity.getToolbar().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse("no toolbar logo " + description, views.isEmpty());
        return views.get(0);
    }

    private CompoundButton drawerAppMode() {
        // The drawer is opened, then 500 ms ticked, so its rows are laid out before they are
        // searched.
        NavigationDrawerUtil.result.openDrawer();
        tick(500);
        RecyclerView list = NavigationDrawerUtil.result.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = screenText(row);
            // The mode row is labelled after either mode, so both labels are accepted.
            if (text.contains("Contacts List") || text.contains("Dropbox Files")) {
                return row.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_switch);
            }
        }
        throw new AssertionError("no app-mode switch in the drawer");
    }

    private Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    private FragmentDropboxFiles files() {
        // Looked up by tag, so it returns null until that fragment has been added.
        return (FragmentDropboxFiles) activity.getFragmentManager().findFragmentByTag("FragmentDropboxFiles");
    }

    private Object fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by the runtime class itself, not those
        // inherited from a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private RecyclerView list() {
        return files().getView().findViewById(R.id.dropboxRc);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        FragmentDropboxFiles f = files();
        // Outside the file browser the list is empty rather than an error, which keeps polled
        // conditions safe to call on any screen.
        if (f == null || f.getView() == null || !"FragmentDropboxFiles".equals(C.CURRENT_FRAGMENT)) return names;
        RecyclerView rc = list();
        // Only the attached child views are read, so the result lists the rows laid out on screen,
        // in screen order.
        for (int i = 0; i < rc.getChildCount(); i++) {
            TextView name = rc.getChildAt(i).findViewById(R.id.dropbox_file_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView rc = list();
        for (int i = 0; i < rc.getChildCount(); i++) {
            View row = rc.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.dropbox_file_name)).getText().toString())) {
                // The dropboxListItem view inside the row is returned, because that is the view
                // tap and select click.
                return row.findViewById(R.id.dropboxListItem);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** Taps a row; the tap acts once the row's icon animation ends. */
    private void tap(String name) {
        row(name).performClick();
        // 500 ms of clock lets the row's icon animation finish.
        tick(500);
    }

    /** Long-presses a row: it is selected and the action icons turn on. */
    private void select(String name) {
        row(name).performLongClick();
        settle();
    }

    /** Taps an icon of the action bar; the action runs once the icon's animation ends. */
    private void dash(int id) {
        files().getView().findViewById(id).performClick();
        // 1100 ms of clock lets the icon's animation end and the action start.
        tick(1100);
    }

    private String chips() {
        View cloud = files().getView().findViewById(R.id.chip_cloud);
        // The chip labels are read as one string with line breaks removed, for example "Dropbox
        // Folders | Docs | Letters".
        return screenText(cloud).replace("\n", "").trim();
    }

    private View chip(String text) {
        ViewGroup cloud = files().getView().findViewById(R.id.chip_cloud);
        for (int i = 0; i < cloud.getChildCount(); i++) {
            // Only an exact label match counts, so "Docs" does not match a chip named "Docs2".
            if (text.equals(((TextView) cloud.getChildAt(i)).getText().toString())) return cloud.getChildAt(i);
        }
        throw new AssertionError("no chip " + text + " in " + chips());
    }

    private void createFolder(String name) {
        click(R.id.fabAddFolder);
        until("the name editor", () -> "FragmentEditFileName".equals(C.CURRENT_FRAGMENT) && view(R.id.documentTextcontent) != null);
        ((EditText) view(R.id.documentTextcontent)).setText(name);
        click(R.id.bt_Accept);
        // Waiting for the new name among the rows means the creation has finished and the browser
        // has listed the folder again.
        until("the folder back", () -> "FragmentDropboxFiles".equals(C.CURRENT_FRAGMENT) && rows().contains(name));
    }

    /** Taps the picker's row with that name (a folder opens, a file is marked). */
    private void pick(Dialog picker, String name) throws Exception {
        ListView list = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        List<String> seen = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            // The picker library's item type is reached by reflection through its getFilename
            // method.
            String itemName = (String) item.getClass().getMethod("getFilename").invoke(item);
            seen.add(itemName);
            if (name.equals(itemName)) {
                // A row view is built from the adapter, because performItemClick needs a view for
                // that position.
                View row = list.getAdapter().getView(position, null, list);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in the picker: " + seen);
    }

    private void assertProgressShownAndClosed() {
        Dialog progress = null;
        // The last shown dialog that contains tv_cancelProgress is taken as the progress dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_cancelProgress) != null) progress = d;
        }
        assertNotNull("no progress dialog was shown", progress);
        // A progress dialog must have been shown and must no longer be showing.
        assertFalse("the progress dialog is still up", progress.isShowing());
    }

    private String snackbarText() {
        TextView tv = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is on screen.
        return tv == null ? null : tv.getText().toString();
    }
}
