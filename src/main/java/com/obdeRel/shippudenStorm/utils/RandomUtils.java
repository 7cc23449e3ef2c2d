package com.obdeRel.shippudenStorm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Keeps a persisted countdown that fires every few hundred calls.
 */
public class RandomUtils {

    private SharedPreferences sharedPreferences;

    public RandomUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static final String NUMBER_TAP_REMAIN = "number_tap";

    /**
     * The countdown starts at 300, so the 300th call returns true. It then restarts at a random
     * value in [min, max); for example, 50 and 100 gives 50 to 99. min and max must differ, or
     * Random.nextInt throws.
     */
    public boolean nextInt(int min, int max) {
        int point = sharedPreferences.getInt(NUMBER_TAP_REMAIN, 300);
        boolean alert = false;
        if (point <= 1) {
            alert = true;
        }
        if (alert) {
            int randMin = Math.min(min, max);
            int randMax = Math.max(randMin, max);
            point = randMin + new Random().nextInt(randMax - randMin);
        } else {
            point--;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NUMBER_TAP_REMAIN, point);
        editor.apply();
        return alert;
    }
}
