/*
 * Stand-in for the app-update library's answer (com.vector.update_app): what the update
 * server offers, read from its JSON by UpdateCallback.parseJson.
 */
package com.vector.update_app;

public class UpdateAppBean {
    boolean update;
    int updateType;
    String updateLog;
    String path;

    /** Whether the update is forced. */
    public boolean isUpdate() {
        return update;
    }

    /** 2: a new APK; else a web bundle. */
    public int getUpdateType() {
        return updateType;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    /** The address of what is to be downloaded. */
    public String getPath() {
        return path;
    }
}
