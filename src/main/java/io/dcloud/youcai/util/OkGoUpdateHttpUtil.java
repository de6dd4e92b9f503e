/*
 * Implements the update library's HttpManager with OkGo. GET and POST send the parameter map and
 * pass the body text, or the error, to the library's callback. download saves the file to
 * path/fileName and forwards progress.
 */
package io.dcloud.youcai.util;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

/**
 * 版本更新的网络请求, 由 OkGo 实现
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        OkGo.<String>get(url).params(params).execute(toStringCallback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        OkGo.<String>post(url).params(params).execute(toStringCallback(callBack));
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        OkGo.<File>get(url).execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
            @Override
            public void onSuccess(Response<File> response) {
                callback.onResponse(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                // String.valueOf turns a null exception into the text "null" instead of throwing.
                callback.onError(String.valueOf(response.getException()));
            }

            @Override
            public void downloadProgress(Progress progress) {
                // fraction runs from 0 to 1 over totalSize bytes, so 0.5 of 2000000 means 1000000
                // bytes received.
                callback.onProgress(progress.fraction, progress.totalSize);
            }
        });
    }

    /**
     * GET and POST share this adapter, so both report their results the same way.
     */
    private static StringCallback toStringCallback(final Callback callBack) {
        return new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callBack.onResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                callBack.onError(String.valueOf(response.getException()));
            }
        };
    }
}
