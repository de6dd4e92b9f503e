/*
 * Stand-in for the app-update library's helpers (com.vector.update_app).
 */
package com.vector.update_app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AppUpdateUtils {
    public static final int REQ_CODE_INSTALL_APP = 99;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Asks the system installer to install the APK; its answer comes to onActivityResult with code 99. */
    public static void installApp(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivityForResult(intent, REQ_CODE_INSTALL_APP);
    }
}
