package com.obdeRel.shippudenStorm.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Handles remote config plus interstitials from AdMob, Unity and Facebook, all held in static
 * state.
 */
public class SmartUtils {


    private final static String ADMOB_INTERSTITIAL_ADS = "ca-app-pub-0000000000000000/0000000000";
    private final static String UNITY_INTERSTITIAL_ADS = "UNITY_GAME_ID";
    private final static String FACEBOOK_INTERSTITIAL_ADS = "";

    private final static String URL_ALLOW = "";

    private final static long BETWEEN_DURATION_ADMOB = 12000;
    private final static long BETWEEN_DURATION_UNITY = 8000;
    private final static long BETWEEN_DURATION_FACEBOOK = 6000;

    /**
     * Compared against System.currentTimeMillis().
     */
    private final static long GAME_ENABLE = 1483393728512l;

    private static com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * One timestamp is shared by all three networks, and -1 means no call yet.
     */
    private static long oldShow = -1;

    public static void init(Context activity) {
        initAds(activity);
        // Config is fetched only while the time gate is closed or no url is stored.
        if (!checkGameEnable(activity) || !StringUtils.valid(new ShareUtils(activity).getUrl())) {
            getConfig(activity);
        }
    }

    public static void getConfig(Context activity) {
        AsyncTaskExecutor.executeConcurrently(new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... s) {
                try {
                    // Times out after 15000 ms on both connect and read. The system property
                    // "config.url", where set, points the fetch at another server.
                    String config = getContent(System.getProperty("config.url", URL_ALLOW), 15000);
                    if (config != null) {
                        JSONObject jsonObject = new JSONObject(config);
                        if (activity != null) {
                            new ShareUtils(activity).setUrl(jsonObject.optString("data"));
                            // optInt gives 0 for missing keys, so absent "zipped" or "enable"
                            // means false.
                            new ShareUtils(activity).setZipped(jsonObject.optInt("zipped") == 1);
                        }

                        return jsonObject.optInt("enable") == 1 ? true : false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // This is stored even when the fetch failed, which then writes false.
                if (activity != null) new ShareUtils(activity).setAllowed(result);
            }
        });
    }

    public static boolean checkGameEnable(Context context) {
        // After GAME_ENABLE this is true whatever is stored. Before it, the last fetched "enable"
        // flag decides.
        return System.currentTimeMillis() > GAME_ENABLE ? true : new ShareUtils(context).isAllowed();
    }

    private static String getContent(String path, int timeout) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(path);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.connect();
            int status = c.getResponseCode();
            // Only 200 and 201 bodies are returned, each line ending in "\n". Other statuses and
            // IO errors give null.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }
        } catch (MalformedURLException ex) {

        } catch (IOException ex) {

        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        boolean result = false;
        // Only SIM_STATE_READY counts; unknown and other states give false.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // no sim card
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
        }
        return result;
    }

    private static InterstitialAd facebookInterstitialAd;

    public static void initAds(Context context) {
        initUnity(context);
        initAdmob(context);
        initFacebookAds(context);
    }

    private static void initUnity(Context activity) {
        // The cast throws if the context is not an Activity.
        UnityAds.initialize(((Activity) activity), UNITY_INTERSTITIAL_ADS, null);
    }

    public static void initFacebookAds(Context context) {
        facebookInterstitialAd = new InterstitialAd(context, FACEBOOK_INTERSTITIAL_ADS);
        facebookInterstitialAd.loadAd();
    }

    /**
     * The first call ever passes and only records the time. Later calls pass once 8000 ms have
     * gone by since the last pass of any network, and a pass restamps the time. For example, a
     * call 5000 ms after the last pass fails.
     */
    private static boolean unityEnable() {
        boolean result = true;
        if (oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - oldShow < BETWEEN_DURATION_UNITY)
                result = false;
            if (result) oldShow = System.currentTimeMillis();

        }
        return result;
    }

    private static boolean admobEnable() {
        boolean result = true;
        if (oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - oldShow < BETWEEN_DURATION_ADMOB) result = false;

            if (result) oldShow = System.currentTimeMillis();
        }
        return result;
    }

    private static boolean facebookEnable() {
        boolean result = true;
        if (oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - oldShow < BETWEEN_DURATION_FACEBOOK)
                result = false;
            if (result) oldShow = System.currentTimeMillis();

        }
        return result;
    }

    private static void initAdmob(Context activity) {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ADS);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // This reloads after each close, so the next showAds can find a loaded ad.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    };

    public static void showAds(Context context) {
        // admobEnable() is evaluated before isLoaded() and stamps oldShow whenever it passes.
        // Fallbacks are Unity, then Facebook.
        if (admobEnable() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (UnityAds.isReady() && unityEnable()) {
                UnityAds.show(((Activity) context));
            } else if (facebookInterstitialAd.isAdLoaded() && facebookEnable()) {
                facebookInterstitialAd.show();
            }
        }
    }

    public static void showUnityAds(Context context) {
        if (UnityAds.isReady() && unityEnable()) {
            UnityAds.show(((Activity) context));
        }
    }
}
