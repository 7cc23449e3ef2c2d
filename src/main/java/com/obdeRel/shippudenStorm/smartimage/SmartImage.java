package com.obdeRel.shippudenStorm.smartimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Supplies a Bitmap, which is built from a Context.
 */
public interface SmartImage {
    public Bitmap getBitmap(Context context);
}
