/*
 * Keeps at most one horizontal progress dialog, with a 0–100 scale, in a static field. Showing a
 * new dialog dismisses the old one. setProgress updates the open dialog and does nothing when none
 * is open. cancel dismisses the dialog and forgets it.
 */
package io.dcloud.youcai.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 水平进度条对话框
 */
public class HProgressDialogUtils {
    /**
     * This static reference keeps the dialog, and the Context it was built with, alive until
     * cancel.
     */
    private static ProgressDialog sHorizontalProgressDialog;

    public static void showHorizontalProgressDialog(Context context, String title, boolean cancelable) {
        cancel();
        sHorizontalProgressDialog = new ProgressDialog(context);
        sHorizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sHorizontalProgressDialog.setTitle(title);
        sHorizontalProgressDialog.setCancelable(cancelable);
        sHorizontalProgressDialog.setMax(100);
        sHorizontalProgressDialog.show();
    }

    public static void setProgress(int current) {
        if (sHorizontalProgressDialog != null) {
            sHorizontalProgressDialog.setProgress(current);
        }
    }

    public static void cancel() {
        if (sHorizontalProgressDialog != null) {
            sHorizontalProgressDialog.dismiss();
            sHorizontalProgressDialog = null;
        }
    }
}
