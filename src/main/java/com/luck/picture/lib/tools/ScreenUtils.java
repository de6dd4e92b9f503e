/*
 * Adds the light-status-bar flag to the window's current system UI flags, so the status bar draws
 * dark icons and keeps its other flags.
 */
package com.luck.picture.lib.tools;

import android.app.Activity;
import android.view.View;

public class ScreenUtils {
    /**
     * 状态栏字体颜色为深色
     */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
