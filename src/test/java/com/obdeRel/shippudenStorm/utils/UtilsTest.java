/*
 * Tests the utils package: SmartUtils config fetching, ad gating and SIM check, ShareUtils
 * storage, RandomUtils tap countdown, archive unzipping and logging. A local HttpServer on a free
 * port serves /config, and its address reaches SmartUtils through the config.url system property
 * set before each test and cleared after. As in MainActivityTest, AsyncTask work queues on a
 * paused executor, and finishBackgroundWork runs it and then delivers results on the main looper.
 */
package com.obdeRel.shippudenStorm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obdeRel.shippudenStorm.MainActivityTest;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PausedExecutorService background = new PausedExecutorService();
    private HttpServer server;
    /**
     * HTTP status the /config handler replies with; each fetching test sets it before starting a
     * fetch.
     */
    private int status;
    /**
     * Counts hits on /config, so a test can prove a fetch was skipped.
     */
    private int requests;

    @Before
    public void serveConfig() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Port 0 lets the system pick a free port, read back when building config.url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            requests++;
            // configFetchStoresTheServedFlags expects these fields back as ShareUtils.getUrl,
            // getZipped and isAllowed.
            byte[] body = "{\"data\":\"http://127.0.0.1/game\",\"zipped\":1,\"enable\":1}".getBytes();
            // The same body goes out with a 404, so the failure test also shows a non-200 body is
            // not stored.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
    }

    @After
    public void stopServer() {
        // Clearing the property keeps later tests from reaching this stopped server.
        System.clearProperty("config.url");
        server.stop(0);
    }

    private void finishBackgroundWork() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configFetchStoresTheServedFlags() {
        status = 200;
        SmartUtils.getConfig(activity);
        finishBackgroundWork();
        ShareUtils stored = new ShareUtils(activity);
        assertEquals("http://127.0.0.1/game", stored.getUrl());
        assertTrue(stored.getZipped());
        assertTrue(stored.isAllowed());
    }

    @Test
    public void failedConfigFetchStoresNotAllowed() {
        status = 404;
        // Preset to true so the test proves a failed fetch writes false rather than leaving the
        // old value.
        new ShareUtils(activity).setAllowed(true);
        SmartUtils.getConfig(activity);
        finishBackgroundWork();
        assertFalse(new ShareUtils(activity).isAllowed());
        assertNull(new ShareUtils(activity).getUrl());
    }

    @Test
    public void startUpFetchesOnlyWhileNoUrlIsStored() {
        status = 200;
        // The first init fetches and stores the URL; the second sees it stored, so requests stays
        // 1.
        SmartUtils.init(activity);
        finishBackgroundWork();
        SmartUtils.init(activity);
        finishBackgroundWork();
        assertEquals(1, requests);
    }

    /**
     * Collects the "Ads" log lines that each ad's show() writes, giving the order of shown
     * interstitials.
     */
    private List<String> shownAds() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) shown.add(item.msg);
        return shown;
    }

    @Test
    @Config(instrumentedPackages = "com.obdeRel.shippudenStorm.utils") // SmartUtils reads Robolectric's clock
    public void interstitialsShareOneGate() {
        SmartUtils.init(activity);
        SmartUtils.showAds(activity);
        assertEquals(List.of("AdMob interstitial shown"), shownAds());
        assertTrue(UnityAds.isReady());
        // Both calls come right after the AdMob ad, so both are expected to show nothing.
        SmartUtils.showAds(activity);
        SmartUtils.showUnityAds(activity);
        assertEquals(1, shownAds().size());
        // Advancing Robolectric's clock 8 seconds is enough for the Unity ad to pass the gate.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        SmartUtils.showUnityAds(activity);
        assertEquals(List.of("AdMob interstitial shown", "Unity interstitial shown"), shownAds());
    }

    @Test
    public void onlyAReadySimCounts() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(SmartUtils.hasSimCard(activity));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(SmartUtils.hasSimCard(activity));
    }

    @Test
    public void the300thTapFiresAndTheCountdownRestartsInRange() {
        RandomUtils random = new RandomUtils(activity);
        // Taps 1 to 299 return false and the 300th returns true; the stored number_tap must then
        // lie in the [50, 100) range passed in.
        for (int tap = 1; tap < 300; tap++) {
            assertFalse(random.nextInt(50, 100));
        }
        assertTrue(random.nextInt(50, 100));
        int remaining = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("number_tap", -1);
        assertTrue(remaining >= 50 && remaining < 100);
    }

    @Test
    public void synchronousUnzipExtractsArchivesAndRefusesOthers() throws Exception {
        File folder = Files.createTempDirectory("unzip").toFile();
        File archive = new File(folder, "game.zip");
        MainActivityTest.writeArchive(archive, null);
        File dest = new File(folder, "out/data");
        // A null password reads the plain archive, and out/data does not exist before the call.
        assertTrue(ExtractAllFilesWithInputStreams.unzip(archive.getPath(), dest.getPath(), null));
        assertTrue(new File(dest, "game.iso").isFile() && new File(dest, "readme.txt").isFile());

        File notAnArchive = new File(folder, "note.txt");
        Files.write(notAnArchive.toPath(), "plain text".getBytes());
        // A file that is not a zip must make unzip return false rather than throw.
        assertFalse(ExtractAllFilesWithInputStreams.unzip(notAnArchive.getPath(), dest.getPath(), null));
    }

    @Test
    public void logIsSilentAndLogUtilsWritesToLogcat() {
        // The package's own Log must write nothing under its TAG, while LogUtils.log writes one
        // INFO line with tag "tag--------".
        com.obdeRel.shippudenStorm.utils.Log.e("hidden");
        LogUtils.log("shown");
        assertTrue(ShadowLog.getLogsForTag(com.obdeRel.shippudenStorm.utils.Log.TAG).isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag--------");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
    }
}
