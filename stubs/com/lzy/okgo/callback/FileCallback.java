/*
 * Stand-in for OkGo's FileCallback (com.lzy.okgo): saves the body as dir/name and reports
 * the download's progress on the main thread.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // A null destFileName makes new File throw here, so the download ends in onError; OkGo
        // instead takes a file name from the response headers or the URL.
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        Handler main = new Handler(Looper.getMainLooper());
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                final Progress p = new Progress();
                p.currentSize = current;
                p.totalSize = total;
                p.fraction = total > 0 ? (float) current / total : 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(p);
                    }
                });
            }
        }
        return file;
    }
}
