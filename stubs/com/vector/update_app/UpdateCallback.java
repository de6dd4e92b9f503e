/*
 * Stand-in for the app-update library's check callback (com.vector.update_app).
 * The JSON answer: {"update": forced, "update_type": 2 for an APK, "update_log": text,
 * "path": what to download}; an answer without a path offers nothing.
 */
package com.vector.update_app;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCallback {
    protected UpdateAppBean parseJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            UpdateAppBean bean = new UpdateAppBean();
            bean.update = o.optBoolean("update");
            bean.updateType = o.optInt("update_type");
            bean.updateLog = o.optString("update_log", null);
            bean.path = o.optString("path", null);
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp(String error) {
    }
}
