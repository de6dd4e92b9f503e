/*
 * Stand-in for the app-update library's download service (com.vector.update_app):
 * its callback, which UpdateAppManager.download reports to.
 */
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {
    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void setMax(long total);

        /** @return whether to go on to the install */
        boolean onFinish(File file);

        void onError(String msg);

        /** @return whether the library should start the install itself */
        boolean onInstallAppAndAppOnForeground(File file);
    }
}
