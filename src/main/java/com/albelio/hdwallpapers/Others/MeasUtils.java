/*
 * Rounds dp × density to the nearest pixel: 3 dp at density 2.75 gives 8.25, which rounds to 8.
 */
package com.albelio.hdwallpapers.Others;

import android.content.Context;

public class MeasUtils {

    /**
     * Converts density-independent pixels to whole pixels for this display.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
