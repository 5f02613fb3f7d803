/*
 * Static screen checks that read the resources of the given context.
 */
package com.MiviVan.CareulDeAsi;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * Large and extra large screens, as the configuration's screen layout gives them.
     */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout; the size constants rise from small to
        // xlarge, so the test below takes large and xlarge and rejects undefined (0).
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getSmallestWidthPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The smaller side in pixels, so the result does not depend on orientation: 1080 by 1920
        // gives 1080 either way.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
