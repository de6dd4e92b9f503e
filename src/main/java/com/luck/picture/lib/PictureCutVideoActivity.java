/*
 * Plays the video named by the intent's "video_path" extra in a loop, lets the user choose a time
 * window on a crop bar, and trims that window with FFmpeg before opening the video edit screen.
 * The bar's listener writes mCutStart and mCutRange, and a handler runnable polls playback each
 * second, seeking back to mCutStart once the position passes the window's end. onPrepared records
 * the full duration and sets the range to it, so saving before the bar reports a range sends the
 * original path on untouched. Trimming runs on a worker thread, which hands back to the UI thread
 * to dismiss the progress dialog and launch the editor. An OK result from the editor is passed to
 * this screen's caller.
 */
package com.luck.picture.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.cgfay.utilslibrary.utils.FileUtils;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.video.widget.VideoCutViewBar;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

public class PictureCutVideoActivity extends PictureBaseActivity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final String TAG    = "PictureCutVideoActivity";
    private VideoView                      mVideoView;
    private VideoCutViewBar                mVideoCutViewBar;
    /**
     * Start of the chosen window in milliseconds on the source timeline, as reported by the crop
     * bar.
     */
    private long                           mCutStart  = 0;
    /**
     * Length of the chosen window in milliseconds; onPrepared sets it to the full duration.
     */
    private long                           mCutRange  = 0;
    private long                           mVideoDuration;
    private MediaPlayer                    mSourcePlayer;
    /**
     * Becomes true on the first touch of the crop bar; from then on each finished seek resumes
     * playback and re-arms the loop check.
     */
    private boolean                        mSeeking   = false;
    private TextView                       video_cut_text;
    private TextView video_cut;
    private String   video_path;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(@ColorInt int color) {
        // setStatusBarColor only works on Lollipop and later, and only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_video);

        setStatusBarColor(getResources().getColor(R.color.bar_grey));

        // onStart builds a File from this value, so the intent has to carry a "video_path" extra.
        video_path = getIntent().getStringExtra("video_path");

        mVideoView = findViewById(R.id.video_view);
        // The opaque black background covers the view until the info listener in onPrepared sees
        // the first rendered frame and clears it.
        mVideoView.setBackgroundColor(0xFF000000);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);

        mVideoCutViewBar = findViewById(R.id.video_crop_bar);
        mVideoCutViewBar.setOnVideoCropViewBarListener(mOnVideoCropViewBarListener);
        video_cut_text = findViewById(R.id.video_cut_text);
        video_cut = findViewById(R.id.video_cut);

        findViewById(R.id.close_crop_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.save_crop_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: mCutRange " + mCutRange + " mVideoDuration " + mVideoDuration);
                // Trims only when the window is non-empty and shorter than the video. For example,
                // with a duration of 30000, a range of 10000 calls cutVideo, while a range of
                // 30000 opens the editor on the original file.
                if(mCutRange > 0 && mCutRange < mVideoDuration){
                    cutVideo();
                }else {
                    Intent intent = new Intent(PictureCutVideoActivity.this,PictureVideoEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("video_path",video_path);
                    intent.putExtras(bundle);
                    // cutVideo uses the same request code, and onActivityResult checks only the
                    // result code.
                    startActivityForResult(intent, 908);
                }
            }
        });

    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public void onStart() {
        // Runs each time the screen returns to the foreground, reloading the file and starting it
        // from the beginning.
        File file = new File(video_path);

        mVideoView.setVideoPath(file.toURI().toASCIIString());
        mVideoView.start();
        // With mSeeking false, completed seeks do not re-arm the loop runnable until the user
        // touches the crop bar again.
        mSeeking = false;
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // AUDIO_SERVICE is fetched from the application context instead of this activity; every
        // other service goes through the normal lookup.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mSourcePlayer = mp;
        mSourcePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(final MediaPlayer mp) {
                // After a drag, the seek issued by onTouchUp lands here: playback resumes and the
                // loop check is scheduled 500 ms later. removeCallbacks first ensures only one
                // copy of run is pending.
                if (mSeeking) {
                    mp.start();
                    handler.removeCallbacks(run);
                    handler.postDelayed(run, 500);
                }
            }
        });
        mSourcePlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideoView.setBackgroundColor(0x00000000);
                    return true;
                }
                return false;
            }
        });
        // The crop bar receives the path only after the player is prepared.
        mVideoCutViewBar.setVideoPath(video_path);

        // getDuration is in milliseconds, so both values are the whole video's length until the
        // bar reports a range.
        mVideoDuration = mCutRange = mVideoView.getDuration();
        if (mVideoDuration < mCutRange) {
            video_cut_text.setText(getString(R.string.video_crop_selected_time,
                    (int) (mVideoDuration / 1000)));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end restarts playback, so the video loops.
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes the player call the completion listener, which tries to start
        // playback again.
        return false;
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler  handler = new Handler();
    /**
     * Reposts itself every second. With mCutStart 5000 and mCutRange 10000, any position at or
     * past 15000 ms seeks back to 5000. Once onDestroy clears mVideoView, the early return skips
     * the repost and the loop stops.
     */
    private Runnable run     = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(run);
            if (mVideoView == null) {
                return;
            } else if (mVideoView.getCurrentPosition() >= mCutStart + mCutRange) {
                mVideoView.seekTo((int) mCutStart);
            }
            handler.postDelayed(run, 1000);
        }
    };

    /**
     * 设置视频裁剪监听器
     */
    private VideoCutViewBar.OnVideoCropViewBarListener mOnVideoCropViewBarListener = new VideoCutViewBar.OnVideoCropViewBarListener() {
        @Override
        public void onTouchDown() {
            // Playback pauses while the user drags the bar.
            mSeeking = true;
            if (mVideoView != null) {
                mVideoView.pause();
            }
        }

        @Override
        public void onTouchUp() {
            if (mVideoView != null) {
                // The seek started here completes in onSeekComplete, which resumes playback
                // because mSeeking is now true.
                mVideoView.seekTo((int) mCutStart);
            }
        }

        @Override
        public void onTouchChange(long start) {
            mCutStart = start;
        }

        @Override
        public void onRangeChange(long start, long range) {
            // The label shows whole seconds, so a range of 12500 ms displays 12.
            mCutStart = start;
            mCutRange = range;
            if (video_cut_text != null)
                video_cut_text.setText(getString(R.string.video_crop_selected_time,
                        (int) (range / 1000)));
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "onError: " + message);
        }
    };

    private void cutVideo() {
         // The progress dialog stays up until one of the UI-thread callbacks below dismisses it.
         showCompressDialog();

        if(mVideoView != null)
            mVideoView.pause();

        new Thread(new Runnable() {
            @Override
            public void run() {
                long startMs = mCutStart;
                long endMs = mCutStart + mCutRange;
                // Clamps the end to the video length. With start 25000, range 10000 and duration
                // 30000, the end becomes 30000.
                if(endMs > mVideoDuration)
                    endMs = mVideoDuration;

                // Both timestamps go to FFmpeg as the -ss and -to values.
                String start = DateUtils.timeParseHour(startMs);
                String end = DateUtils.timeParseHour(endMs);

                RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
                // The output is a new mp4 path in the "SelectorCache" disk cache directory.
                String dstPath = FileUtils.createPath("mp4", PictureFileUtils.getDiskCacheDir(PictureCutVideoActivity.this,"SelectorCache"));

                cmdlist.clearCommands();
                // -ss before -i seeks the input, -c copy copies the streams without re-encoding,
                // and -copyts keeps source timestamps so that -to is read on the same timeline as
                // -ss.
                cmdlist.append("ffmpeg")
                        .append("-ss")
                        .append(start)
                        .append("-i")
                        .append(video_path)
                        .append("-max_muxing_queue_size")
                        .append("1024")
                        .append("-to")
                        .append(end)
                        .append("-c")
                        .append("copy")
                        .append("-copyts")
                        .append(dstPath);

                // Blocks this worker thread until FFmpeg finishes; a negative result means the
                // trim failed.
                int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                if(result < 0){
                    // Views and dialogs can only be touched on the UI thread, so both outcomes are
                    // posted back.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissCompressDialog();
                            Toast.makeText(PictureCutVideoActivity.this,"剪切失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }else{

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissCompressDialog();

                            Intent intent = new Intent(PictureCutVideoActivity.this,PictureVideoEditActivity.class);
                            Bundle bundle = new Bundle();
                            // The editor receives the trimmed file's path, not the source path.
                            bundle.putString("video_path",dstPath);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 908);
                        }
                    });

                }

            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK is forwarded, along with its data, and closeActivity is then called. Any
        // other result leaves this screen open for another attempt.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK,data);
            closeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the view stops the loop runnable on its next run, and makes the crop bar
        // listener skip its player calls.
        mVideoView = null;
        super.onDestroy();
    }
}
