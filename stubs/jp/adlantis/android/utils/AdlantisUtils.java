package jp.adlantis.android.utils;

import android.content.Context;

/**
 * Stand-in for the AdLantis ad SDK's helper (not served): the height of a 50dp banner.
 */
public class AdlantisUtils {
    public static int adHeightPixels(Context context) {
        return (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
