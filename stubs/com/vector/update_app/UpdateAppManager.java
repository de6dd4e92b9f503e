/*
 * Stand-in for the app-update library's manager (com.vector.update_app): asks the update
 * address through the HttpManager and downloads what it offers.
 */
package com.vector.update_app;

import android.app.Activity;
import android.text.TextUtils;

import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.Map;

public class UpdateAppManager {
    private final Builder builder;
    private UpdateAppBean bean;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                bean = callback.parseJson(result);
                // In this stub a new version is offered whenever the parsed answer has a non-empty
                // path, and isUpdate() plays no part here; the published update-app library
                // instead calls hasNewApp only when the answer's isUpdate() is true and noNewApp
                // otherwise.
                if (bean != null && !TextUtils.isEmpty(bean.getPath())) {
                    callback.hasNewApp(bean, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (builder.post) {
            builder.httpManager.asyncPost(builder.updateUrl, builder.params, answer);
        } else {
            builder.httpManager.asyncGet(builder.updateUrl, builder.params, answer);
        }
    }

    public void download(final DownloadService.DownloadCallback callback) {
        String url = bean.getPath();
        File dir = new File(builder.activity.getExternalCacheDir(), "update");
        callback.onStart();
        builder.httpManager.download(url, dir.getPath(), url.substring(url.lastIndexOf('/') + 1),
                new HttpManager.FileCallback() {
                    private boolean maxSet;

                    @Override
                    public void onProgress(float progress, long total) {
                        if (!maxSet) {
                            callback.setMax(total);
                            maxSet = true;
                        }
                        callback.onProgress(progress, total);
                    }

                    @Override
                    public void onResponse(File file) {
                        if (callback.onFinish(file) && callback.onInstallAppAndAppOnForeground(file)) {
                            AppUpdateUtils.installApp(builder.activity, file);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private Map<String, String> params;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
