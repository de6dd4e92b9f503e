/*
 * Base activity that shows a non-cancelable progress dialog while work runs, and builds the final
 * video. compressAndCutVideo opens the dialog, runs an ffmpeg command on a new thread, then goes
 * back to the UI thread to close the dialog and either show a failure toast or finish with the
 * output path. compressDialog is the only shared state, and showCompressDialog dismisses any
 * earlier dialog before creating another, so at most one is held.
 */
package com.luck.picture.lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cgfay.utilslibrary.utils.FileUtils;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class PictureBaseActivity extends FragmentActivity {
    private ProgressDialog compressDialog;

    protected void showCompressDialog() {
        // No dialog is shown for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        dismissCompressDialog();
        compressDialog = new ProgressDialog(this);
        compressDialog.setMessage("处理中...");
        compressDialog.setCancelable(false);
        compressDialog.show();
    }

    protected void dismissCompressDialog() {
        if (compressDialog != null && compressDialog.isShowing()) {
            compressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next show starts
        // fresh.
        compressDialog = null;
    }

    protected void closeActivity() {
        finish();
    }

    /**
     * 生成最终视频 (有贴纸时叠加贴纸), 结果的路径放在 video_path 中返回
     */
    protected void compressAndCutVideo(final String videoPath, final String stickerPath) {
        showCompressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call writes to a new .mp4 path in the SelectorCache folder of the app
                // cache, which getDiskCacheDir creates when it is missing.
                final String dstPath = FileUtils.createPath("mp4", PictureFileUtils.getDiskCacheDir(PictureBaseActivity.this, "SelectorCache"));
                RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
                cmdlist.append("ffmpeg").append("-y").append("-i").append(videoPath);
                // With a sticker, the second input is drawn over the video, centred: a 1280-wide
                // video with a 200-wide sticker gives x = (1280-200)/2 = 540.
                if (stickerPath != null) {
                    cmdlist.append("-i").append(stickerPath)
                            .append("-filter_complex").append("[0:v][1:v]overlay=(W-w)/2:(H-h)/2");
                }
                cmdlist.append("-c:v").append("libx264").append("-preset").append("superfast")
                        .append("-crf").append("28").append("-pix_fmt").append("yuv420p")
                        .append("-c:a").append("aac").append(dstPath);
                // This runs synchronously on the worker thread, and a negative result means ffmpeg
                // failed.
                final int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCompressDialog();
                        if (result < 0) {
                            Toast.makeText(PictureBaseActivity.this, "视频处理失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The caller reads the output file from the "video_path" extra of the
                        // result intent.
                        setResult(RESULT_OK, new Intent().putExtra("video_path", dstPath));
                        closeActivity();
                    }
                });
            }
        }).start();
    }
}
