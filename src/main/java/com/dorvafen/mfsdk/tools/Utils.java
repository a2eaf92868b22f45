package com.dorvafen.mfsdk.tools;

import android.content.Context;

public class Utils {

    /**
     * Converts dp to whole pixels, rounded to the nearest. For example, 48dp at density 3.0 gives
     * 144px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
