/*
 * AsyncTask that downloads a zip archive over HTTP into the app cache as dist.zip, then unpacks
 * every entry under out, keeping entry paths. Progress percentages go to the optional dialog. The
 * dialog is shown before the work starts and dismissed afterwards, whether or not the work
 * succeeded. The temporary archive is deleted in every case.
 */
package io.dcloud.youcai.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载网页资源压缩包并解压到 out 目录
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "DownLoaderTask";
    private final String url;
    private final String out;
    private final Context context;
    private final ProgressDialog dialog;

    /**
     * @param dialog 显示进度, 可为 null
     */
    public DownLoaderTask(String url, String out, Context context, ProgressDialog dialog) {
        this.url = url;
        this.out = out;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File zip = new File(context.getCacheDir(), "dist.zip");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, and then no progress is published.
            long total = conn.getContentLengthLong();
            long done = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(zip)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    done += n;
                    // The product is computed as a long so large files do not overflow: done
                    // 3000000 of total 12000000 gives 25.
                    if (total > 0) publishProgress((int) (done * 100 / total));
                }
            }
            try (ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(zip))) {
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    // Entry names can include folders, so they resolve to paths below out.
                    File file = new File(out, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    // zin.read stops at the end of the current entry, so each file gets only its
                    // own bytes, and buf is reused from the download.
                    try (OutputStream os = new FileOutputStream(file)) {
                        int n;
                        while ((n = zin.read(buf)) != -1) os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download " + url, e);
            return false;
        } finally {
            zip.delete();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (dialog != null) {
            dialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
