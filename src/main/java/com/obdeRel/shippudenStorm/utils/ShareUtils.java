package com.obdeRel.shippudenStorm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the package-named preferences file. Defaults are url null, zipped true and allowed false.
 */
public class ShareUtils {
    private static final String ALLOWED = "allowed";
    private static final String URL = "url";

    public void setUrl(String url) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(URL, url);
        editor.apply();
    }

    public String getUrl() {
        return sharedPreferences.getString(URL, null);
    }

    private static final String ZIPPED = "zipped";

    public void setZipped(boolean zipped) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ZIPPED, zipped);
        editor.apply();
    }

    public boolean getZipped() {
        return sharedPreferences.getBoolean(ZIPPED, true);
    }

    private SharedPreferences sharedPreferences;

    public ShareUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setAllowed(boolean isShow) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALLOWED, isShow);
        editor.apply();
    }

    public boolean isAllowed() {
        return sharedPreferences.getBoolean(ALLOWED, false);
    }

}
