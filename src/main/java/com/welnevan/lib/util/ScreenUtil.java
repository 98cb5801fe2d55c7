package com.welnevan.lib.util;

import android.content.Context;

public class ScreenUtil {

    /**
     * dp to pixels for the screen density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds half up for positive values: 3 dp at density 1.5 gives 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
