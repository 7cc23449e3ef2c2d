/*
 * Tests MainActivity under Robolectric on its start-tap paths: extracting the OBB archive from
 * external storage into files/data and launching the emulator, replaying from an existing image,
 * giving Start back on failure, and the storage-permission dialog. @Before installs a paused
 * executor for AsyncTask work, so tests can check the screen mid-extraction. They then must call
 * runAll before idling the main looper, so that posted results get delivered. writeArchive builds
 * the zip fixtures here and is also reused by UtilsTest.
 */
package com.obdeRel.shippudenStorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.obdeRel.shippudenStorm.utils.HashKeyUtils;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every AsyncTask submitted during a test until runAll is called; a fresh one is made
     * per test instance.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void installSignedPackage() {
        // An installed APK always carries its signing certificate; Robolectric's has none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a02820101")};
        // Routes AsyncTask execution into the paused executor, so background work queues instead
        // of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Writes a zip holding game.iso and readme.txt, encrypted when a password is given. */
    public static void writeArchive(File target, String password) throws Exception {
        // Entries are real files named game.iso and readme.txt, since zip4j stores each under its
        // file name; firstPlay later reads back the "contents of game.iso" text.
        File sources = Files.createTempDirectory("entries").toFile();
        ArrayList<File> entries = new ArrayList<>();
        for (String name : new String[]{"game.iso", "readme.txt"}) {
            File entry = new File(sources, name);
            Files.write(entry.toPath(), ("contents of " + name).getBytes());
            entries.add(entry);
        }
        ZipParameters parameters = new ZipParameters();
        // A null password gives a plain zip; any other value encrypts every entry with standard
        // zip encryption.
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        // External storage starts empty, so the Android/obb/<package> folders must be created
        // before zip4j writes the file.
        target.getParentFile().mkdirs();
        new ZipFile(target).addFiles(entries, parameters);
    }

    /**
     * setup() takes the activity through create, start and resume before the click, as a launch
     * would.
     */
    private MainActivity tapStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        return activity;
    }

    /**
     * Passes only if the next started intent names the emulator activity with a file URI of the
     * extracted image and the activity is finishing.
     */
    private void assertEmulatorStartedWith(MainActivity activity, File iso) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.ppsspp.ppsspp.PpssppActivity", started.getComponent().getClassName());
        assertEquals(Uri.fromFile(iso), started.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryScreenOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(UnityAds.isReady());
        // The queued task is deliberately left unrun, so the entry screen is checked before any
        // background work completes.
        assertTrue(background.hasQueuedTasks());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
    }

    /**
     * Shared body of both first-play tests; for package p the archive goes to
     * Android/obb/p/main.1.p.obb.
     */
    private void firstPlay(String password) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        writeArchive(new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/main.1." + app.getPackageName() + ".obb"), password);
        MainActivity activity = tapStart();
        // Checked before runAll: with extraction still queued, the progress layout shows and Start
        // is disabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        assertFalse(activity.findViewById(R.id.start).isClickable());
        // Runs the extraction first so its result is posted, then idles the main looper to deliver
        // it; in the reverse order nothing would arrive.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        File iso = new File(activity.getFilesDir(), "data/game.iso");
        assertEquals("contents of game.iso", new String(Files.readAllBytes(iso.toPath())));
        assertEmulatorStartedWith(activity, iso);
    }

    @Test
    public void firstPlayExtractsAPlainObbAndStartsTheEmulator() throws Exception {
        firstPlay(null);
    }

    @Test
    public void firstPlayExtractsAnObbEncryptedWithTheSigningKey() throws Exception {
        // The password is what HashKeyUtils.getHashKey returns for the app after @Before gave the
        // package its signature.
        firstPlay(HashKeyUtils.getHashKey(app));
    }

    private void assertStartGivenBack(MainActivity activity) {
        assertEquals(activity.getString(R.string.extract_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        assertTrue(activity.findViewById(R.id.start).isClickable());
    }

    @Test
    public void firstPlayWithoutAnObbOrWithAWrongKeyGivesStartBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No OBB exists yet, and the failure is asserted straight after the tap, with no
        // background work run.
        assertStartGivenBack(tapStart());

        // An archive with a wrong password fails only once extraction actually runs.
        writeArchive(new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/main.1." + app.getPackageName() + ".obb"), "another key");
        MainActivity activity = tapStart();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertStartGivenBack(activity);
        assertFalse(activity.isFinishing());
        // A failed extraction must leave no game.iso behind, or a later tap would be taken for a
        // replay.
        assertFalse(new File(activity.getFilesDir(), "data/game.iso").exists());
    }

    @Test
    public void replayStartsTheEmulatorWithoutAnObb() throws Exception {
        // An existing image, even an empty one, is enough for a tap to go straight to the emulator
        // without permission or OBB.
        File iso = new File(app.getFilesDir(), "data/game.iso");
        iso.getParentFile().mkdirs();
        iso.createNewFile();
        assertEmulatorStartedWith(tapStart(), iso);
    }

    @Test
    public void storagePermissionIsAskedFor() {
        // No storage permission is granted here, so the tap brings up the explanation dialog.
        MainActivity activity = tapStart();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.request_permission_storage_message),
                shadowOf(dialog).getMessage().toString());
        // Accepting the dialog requests the permission; idling runs the click's work, and the
        // captured request code is fed back below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        activity.onRequestPermissionsResult(requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());

        // Granted resumes extraction, which finds no OBB here.
        activity.onRequestPermissionsResult(requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertStartGivenBack(activity);

        // A second tap shows the dialog again; declining it is expected to finish the activity.
        activity.findViewById(R.id.start).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
