/*
 * Stand-in for the utilities of the cgfay camera library (com.cgfay.utilslibrary), which no
 * registry here serves: only what the app calls.
 */
package com.cgfay.utilslibrary.utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
