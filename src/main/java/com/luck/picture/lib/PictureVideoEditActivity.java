/*
 * Lets the user preview a video, pick background music, cut a time range and choose a sticker,
 * then hands the result on for export. The video plays in a VideoView, and the background track
 * plays in a separate looping MediaPlayer; two seek bars set their volumes. Each edit runs ffmpeg
 * commands through RxFFmpeg on a worker thread, writes a new file in the disk cache, and reports
 * back through runOnUiThread, which dismisses the progress dialog and closes the open panel. A
 * successful cut replaces video_path, so later mixes read the cut file, and a successful mix is
 * kept in mixMusicVideoPath. The OK button passes the mixed or current path plus the sticker path
 * to compressAndCutVideo, while mEffectShowing tracks whether either sliding panel is open.
 */
package com.luck.picture.lib;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cgfay.utilslibrary.utils.DensityUtils;
import com.cgfay.utilslibrary.utils.FileUtils;
import com.luck.picture.lib.adapter.LocalMusicAdapter;
import com.luck.picture.lib.adapter.LocalStickerAdapter;
import com.luck.picture.lib.decoration.MusicItemDecoration;
import com.luck.picture.lib.fragment.CatagoryFragment;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.video.bean.Music;
import com.luck.picture.lib.video.widget.VideoCutViewBar;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is registered as the VideoView's prepared and completion listener and as the click
 * listener for the toolbar and panel buttons, so the callbacks below are entry points driven by
 * the framework rather than called directly.
 */
public class PictureVideoEditActivity extends PictureBaseActivity
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    private static final String TAG = "PictureVideoEditActivit";
    private ImageView picture_left_back;
    private Button video_ok;

    private VideoView mVideoView;
    private VideoCutViewBar mVideoCutViewBar;

    private RelativeLayout mLayoutEffect;
    private RelativeLayout mLayoutPlayer;
    private RelativeLayout mLayoutTop;
    private LinearLayout mLayoutBottom;
    LinearLayout layout_music_effect;

    private TextView video_music;
    private TextView video_text;
    private TextView video_cut;
    private TextView video_cut_text;
    private TextView video_filter;
    private ImageView close_effect;
    private ImageView save_effect;
    private ImageView sticker_preview;

    private RecyclerView music_list;

    private RecyclerView sticker_list;

    /**
     * Playback position saved in onPause and restored in onResume; -1 means there is nothing to
     * restore, and onResume sets it back to -1 after seeking.
     */
    private int mPositionWhenPaused = -1;

    /**
     * True while either the music panel or the cut/sticker panel is open; both panel methods write
     * it, and the save and cancel helpers only run the closing animation when it is set.
     */
    private boolean mEffectShowing;

    /**
     * Volume factors in the range 0 to 1, used both for live playback and as the volume= values
     * written into the ffmpeg mix filter, so the preview matches what gets mixed.
     */
    private float mSourceVolumePercent = 1.0f;
    private float mBackgroundVolumePercent = 1.0f;
    private SeekBar mSbBackgroundVolume;
    private SeekBar mSourceVolume;
    /**
     * Player size captured when a panel opens; the closing animation reuses these values so the
     * player returns to the width it had before shrinking.
     */
    private int mPlayViewWidth;
    private int mPlayViewHeight;
    private String mMusicPath;
    /**
     * Length of the selected track in milliseconds, because the setters multiply the item's
     * duration by 1000; it is compared against the VideoView duration when mixing.
     */
    private long mMusicDuration;
    private long mBackgroundDuration;
    /**
     * Plays the background track apart from the VideoView; it is created lazily by the two music
     * setters, reset for each new track and released in onDestroy.
     */
    private MediaPlayer mAudioPlayer;
    private AudioManager mAudioManager;
    /**
     * The VideoView's internal player, captured in onPrepared so the source volume bar can act on
     * it; it stays null until the first prepare.
     */
    private MediaPlayer mSourcePlayer;
    LinearLayout layout_crop_effect;
    LinearLayout layout_sticker_effect;
    /**
     * Backing lists shared with the two adapters; they are filled only on the main thread, by the
     * runnable that processSources posts.
     */
    final ArrayList<Music> musicArrayList = new ArrayList<>();
    final ArrayList<String> stickerArrayList = new ArrayList<>();
    private LocalMusicAdapter musicListAdapter;
    private LocalStickerAdapter stickerAdapter;
    /**
     * Index in musicArrayList of the track baked into mixMusicVideoPath, or -1 while no mix has
     * succeeded; close_effect uses it to restore that track's preview.
     */
    private int mixMusicPosition = -1;
    private int selectedPosition = 0;
    private int stickerPosition = 0;
    private String mixMusicVideoPath; // 保存混合背景音乐之后的Path
    /**
     * Source video for every ffmpeg step; it starts as the intent extra and is replaced by the
     * output file after a successful cut.
     */
    private String video_path = "";

    /**
     * Sticker chosen in the sticker panel; it is passed with the video to compressAndCutVideo on
     * OK and cleared by close_stick.
     */
    private String mStickerPath;

    /**
     * One listener serves both volume bars and tells them apart by view id.
     */
    private SeekBar.OnSeekBarChangeListener mVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fraction is only recomputed for user drags, so programmatic setProgress calls,
            // which report fromUser as false, leave the stored value alone; progress 40 of max 100
            // gives 0.4.
            if (seekBar.getId() == R.id.sb_volume_source && fromUser) {
                mSourceVolumePercent = (float) progress / seekBar.getMax();
            } else if (seekBar.getId() == R.id.sb_volume_background && fromUser) {
                // The background bar's max is set to 0 when no track is chosen, and 0f divided by
                // 0 would give NaN, so the value only updates while the max is positive.
                if (seekBar.getMax() > 0) {
                    mBackgroundVolumePercent = (float) progress / seekBar.getMax();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // New volumes reach the players only when the finger lifts, not on every progress step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.sb_volume_background) {
                if (mAudioPlayer != null) {
                    mAudioPlayer.setVolume(mBackgroundVolumePercent, mBackgroundVolumePercent);
                }
            } else if (seekBar.getId() == R.id.sb_volume_source) {
                if (mVideoView != null && mSourcePlayer != null) {
                    mSourcePlayer.setVolume(mSourceVolumePercent, mSourceVolumePercent);
                }
            }
        }
    };


    /**
     * Window.setStatusBarColor exists from Lollipop on, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * needed for the window to paint the status bar in that color.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(@ColorInt int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);

            }
        }
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    /**
     * Sets up the views, the two horizontal pickers and the cut bar, starts copying bundled
     * resources in the background, and requests audio focus; playback itself starts in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //设置状态栏透明

        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_activity_video_edit);
        setStatusBarColor(getResources().getColor(R.color.bar_grey));

        // The path to edit arrives as the "video_path" extra; the cut bar and onStart both read
        // it.
        video_path = getIntent().getStringExtra("video_path");

        picture_left_back = findViewById(R.id.picture_left_back);
        video_ok = findViewById(R.id.video_ok);
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setBackgroundColor(Color.BLACK);

        mLayoutEffect = findViewById(R.id.layout_effect);
        mLayoutPlayer = findViewById(R.id.layout_player);
        mLayoutTop = findViewById(R.id.layout_top);
        mLayoutBottom = findViewById(R.id.layout_bottom);

        video_music = findViewById(R.id.video_music);
        video_cut = findViewById(R.id.video_cut);
        layout_music_effect = findViewById(R.id.layout_music_effect);
        layout_crop_effect = findViewById(R.id.layout_crop_effect);
        layout_sticker_effect = findViewById(R.id.layout_sticker_effect);

        findViewById(R.id.close_effect).setOnClickListener(this);
        findViewById(R.id.save_effect).setOnClickListener(this);
        findViewById(R.id.close_stick).setOnClickListener(this);
        findViewById(R.id.save_stick).setOnClickListener(this);
        findViewById(R.id.music_select_layout).setOnClickListener(this);

        mSbBackgroundVolume = findViewById(R.id.sb_volume_background);
        mSbBackgroundVolume.setOnSeekBarChangeListener(mVolumeChangeListener);

        mSourceVolume = findViewById(R.id.sb_volume_source);
        mSourceVolume.setOnSeekBarChangeListener(mVolumeChangeListener);

        music_list = findViewById(R.id.music_list);
        music_list.addItemDecoration(new MusicItemDecoration(DensityUtils.dp2px(this, 5)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        music_list.setLayoutManager(layoutManager);

        // processSources runs on a worker thread but delivers its lists through runOnUiThread.
        // That runnable is queued on the main thread, which is busy in onCreate, so it cannot run
        // until the adapters below have been assigned.
        processSources();

        musicListAdapter = new LocalMusicAdapter(PictureVideoEditActivity.this, musicArrayList);
        music_list.setAdapter(musicListAdapter);
        // Picking a track only previews it; nothing is mixed until save_effect is pressed.
        musicListAdapter.setOnItemClickListener(new LocalMusicAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, LocalMusicAdapter.ViewHolder holder, int pos) {
                selectedPosition = pos;
                setSelectedMusic(musicArrayList.get(pos).getSongUrl(),
                        musicArrayList.get(pos).getDuration());
            }
        });

        sticker_list = findViewById(R.id.sticker_list);
        LinearLayoutManager stickerManager = new LinearLayoutManager(this);
        stickerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sticker_list.addItemDecoration(new MusicItemDecoration(DensityUtils.dp2px(this, 5)));
        sticker_list.setLayoutManager(stickerManager);
        stickerAdapter = new LocalStickerAdapter(PictureVideoEditActivity.this, stickerArrayList);
        sticker_list.setAdapter(stickerAdapter);
        // Picking a sticker only shows a preview and records the path, which goes to
        // compressAndCutVideo on OK.
        stickerAdapter.setOnItemClickListener(new LocalStickerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, LocalStickerAdapter.ViewHolder holder, int pos) {
                stickerPosition = pos;
                preSticker(stickerArrayList.get(pos));
            }
        });

        sticker_preview = findViewById(R.id.sticker_preview);
        mVideoCutViewBar = findViewById(R.id.video_crop_bar);
        // The cut bar gets the same path the player uses, so its timeline matches the preview.
        mVideoCutViewBar.setVideoPath(video_path);
        mVideoCutViewBar.setOnVideoCropViewBarListener(mOnVideoCropViewBarListener);
        video_cut_text = findViewById(R.id.video_cut_text);

        video_music.setOnClickListener(this);
        video_cut.setOnClickListener(this);
        mLayoutEffect.setOnClickListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        picture_left_back.setOnClickListener(this);
        video_ok.setOnClickListener(this);

        // Focus is requested once with no change listener and given up in onDestroy.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * The player is loaded here rather than in onCreate because onPause calls stopPlayback, so
     * every return to the foreground needs the data source set again; the file is passed as a file
     * URI string.
     */
    @Override
    public void onStart() {
        File file = new File(video_path);
        mVideoView.setVideoPath(file.toURI().toASCIIString());
        mVideoView.start();
        super.onStart();
    }


    @Override
    public void onResume() {
        // onStart has already set the path by the time this runs, so the seek applies to the
        // reloaded video; a pause at 4200 ms resumes at 4200 ms.
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.start();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The position is read before stopPlayback, which releases the player and would lose it.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
        super.onPause();
    }

    /**
     * mVideoView is nulled so the worker-thread callbacks and the loop runnable, which check for
     * null, stop touching it after destroy.
     */
    @Override
    public void onDestroy() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
        mVideoView = null;
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Loops the preview: the video restarts on its own player and the background track is rewound,
     * so both begin together again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.start();
        if (mAudioPlayer != null) {
            mAudioPlayer.seekTo(0);
            mAudioPlayer.start();
        }
    }

    /**
     * Dispatches every registered click by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.picture_left_back) {
            finish();
        } else if (id == R.id.video_ok) {
            // Export uses the mixed file when one exists, otherwise the current video, which may
            // already be cut; the sticker path may be null.
            if (mixMusicVideoPath != null) {
                compressAndCutVideo(mixMusicVideoPath, mStickerPath);
            } else {
                compressAndCutVideo(video_path, mStickerPath);
            }
        } else if (id == R.id.video_music) {
            musicEffectChangeLayout(true);
        } else if (id == R.id.video_cut) {
            cutVideoEffectChangeLayout(true);
        } else if (id == R.id.close_effect) {
            // With a saved mix, closing the panel reloads that mixed track so the preview matches
            // the file that will be exported; without one, cancel resets the audio player, which
            // stops the preview music.
            if (mixMusicPosition != -1) {
                subChangeSave();
                setSelectedMusic(musicArrayList.get(mixMusicPosition).getSongUrl(),
                        musicArrayList.get(mixMusicPosition).getDuration());
            } else {
                subChangeCancel();
            }
        } else if (id == R.id.save_effect && mMusicPath != null) {
            musicMergeCommand();
        } else if (id == R.id.close_stick) {
            // Clearing the path drops the sticker from the export as well as hiding the preview.
            mStickerPath = null;
            sticker_preview.setVisibility(View.GONE);
            cropChangeSave();
        } else if (id == R.id.save_stick) {
            // cropChangeSave here closes the panel and clears mEffectShowing, so when cutVideo's
            // own callback calls it again it only shows the top and bottom bars again.
            cutVideo();
            cropChangeSave();
        } else if (id == R.id.music_select_layout) {
            // Both players pause while the category fragment is shown; the fragment is created and
            // added once with a slide-up animation, and after that it is only shown here and
            // hidden by hideFragment.
            if (mVideoView != null) {
                mVideoView.pause();
            }
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
            if (fragment == null) {
                fragment = new CatagoryFragment();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.anim_slide_up, 0).add(R.id.cata_content, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Wraps the base context so AUDIO_SERVICE lookups, including the one in onCreate, return the
     * application's AudioManager; every other service name falls through to the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            /*
             * 音频服务从ApplicationContext获取
             * */
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Runs each time the VideoView prepares a source (at start, on resume and after every
     * setVideoPath), so the volume bar and the listeners are applied again to the new internal
     * player.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mSourcePlayer = mp;
        // The source bar uses a 0 to 100 scale; a mSourceVolumePercent of 0.75 shows as 75.
        mSourceVolume.setMax(100);
        mSourceVolume.setProgress((int) (mSourceVolumePercent * 100));
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // mSeeking becomes true on the first touch of the cut bar. From then on each
                // completed seek resumes playback and restarts the range-loop check after 500 ms,
                // removing any pending copy first so only one is queued.
                if (mSeeking) {
                    mediaPlayer.start();
                    handler.removeCallbacks(run);
                    handler.postDelayed(run, 500);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // The view was painted black in onCreate; it turns transparent once the first
                // frame renders, so the black shows only while nothing is drawn.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Mixes the selected track under the video's own audio on a worker thread, in two or three
     * ffmpeg steps depending on whether the track is at least as long as the video; the dialog is
     * dismissed and the panel closed on the main thread in every outcome.
     */
    private void musicMergeCommand() {
        showCompressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
                // Each run gets new paths in the cache directory for the intermediate and final
                // files.
                String path = PictureFileUtils.getDiskCacheDir(PictureVideoEditActivity.this, "SelectorCache");
                String videofile = FileUtils.createPath("mp4", path);
                String musicfile = FileUtils.createPath("mp3", path);
                long videoViewDuration = mVideoView.getDuration();
                Log.e(TAG, "videoViewDuration:  " + videoViewDuration + " mMusicDuration " +
                        mMusicDuration + " mSourceVolumePercent " + mSourceVolumePercent +
                        " mBackgroundVolumePercent " + mBackgroundVolumePercent);
                // When the track is long enough, its audio stream is copied, cut to the video
                // length, then mixed; a 60000 ms track under a 12000 ms video keeps only its first
                // 12000 ms.
                if (mMusicDuration >= videoViewDuration) { // 音乐时长不短于视频时长则裁剪音乐
                    // The video duration in milliseconds is turned into the string passed to
                    // ffmpeg's -t.
                    String longTime = DateUtils.timeParseHour(videoViewDuration);
                    cmdlist.clearCommands();
                    cmdlist.append("ffmpeg")
                            .append("-y")
                            .append("-i")
                            .append(mMusicPath)
                            .append("-vn")
                            .append("-acodec")
                            .append("copy")
                            .append("-ss")
                            .append("00:00:00")
                            .append("-t")
                            .append(longTime)
                            .append(musicfile);
                    // The call is used synchronously: its int result decides the next step, and a
                    // negative value counts as failure.
                    int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                    if (result < 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissCompressDialog();
                                subChangeSave();
                                Toast.makeText(PictureVideoEditActivity.this, "音频裁剪失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        cmdlist.clearCommands();
                        // Both audio inputs are converted to float planar, 44100 Hz stereo so amix
                        // can combine them, and each is scaled by its volume factor.
                        // duration=first ends the mix with the video's own audio, while the video
                        // stream is copied without re-encoding. The mix always reads video_path
                        // rather than an earlier mix, so a second save replaces the earlier music
                        // instead of stacking on it.
                        cmdlist.append("ffmpeg")
                                .append("-y")
                                .append("-i")
                                .append(video_path)
                                .append("-i")
                                .append(musicfile)
                                .append("-max_muxing_queue_size")
                                .append("1024")
                                .append("-filter_complex")
                                .append("[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" +
                                        mSourceVolumePercent + "[a0];" +
                                        "[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" +
                                        mBackgroundVolumePercent + "[a1];" +
                                        "[a0][a1]amix=inputs=2:duration=first[aout]")
                                .append("-map")
                                .append("[aout]")
                                .append("-ac")
                                .append("2")
                                .append("-c:v")
                                .append("copy")
                                .append("-map")
                                .append("0:v:0")
                                .append("-preset")
                                .append("superfast")
                                .append(videofile);
                        int result2 = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                        if (result2 < 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissCompressDialog();
                                    subChangeSave();
                                    Toast.makeText(PictureVideoEditActivity.this, "混合音视频失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // These fields are written from the worker thread before the UI
                            // runnable is posted.
                            mixMusicVideoPath = videofile; // 保存混合背景音的视频
                            mixMusicPosition = selectedPosition; // 保存混合背景音的position
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissCompressDialog();
                                    subChangeSave();
                                    Toast.makeText(PictureVideoEditActivity.this, "成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } else if (mMusicDuration < videoViewDuration) {
                    // When the track is shorter than the video, it is repeated to cover the video
                    // and then cut to length. repeatCount is the ceiling of video over track:
                    // 25000 ms over 10000 ms leaves a remainder, giving 2 + 1 = 3, while 20000
                    // over 10000 gives exactly 2.
                    long repeatCount;
                    if (videoViewDuration % mMusicDuration == 0) {
                        repeatCount = videoViewDuration / mMusicDuration;
                    } else {
                        repeatCount = videoViewDuration / mMusicDuration + 1;
                    }
                    String musicTemp = mMusicPath;
                    // Builds a list of repeatCount copies joined by "|": the start value is one
                    // copy and the loop adds repeatCount - 1 more, so 3 yields path|path|path.
                    for (int i = 2; i < repeatCount + 1; i++) {
                        musicTemp = musicTemp + "|" + mMusicPath;
                    }
                    Log.e(TAG, "musicMergeCommand: musicTemp "+musicTemp + " videoViewDuration % mMusicDuration " + repeatCount);
                    cmdlist.clearCommands();
                    // ffmpeg's concat: protocol joins the files byte by byte and the audio is
                    // stream-copied, producing one longer track.
                    cmdlist.append("ffmpeg")
                            .append("-y")
                            .append("-i")
                            .append("concat:" + musicTemp)
                            .append("-acodec")
                            .append("copy")
                            .append(musicfile);
                    int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                    if (result < 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissCompressDialog();
                                subChangeSave();
                                Toast.makeText(PictureVideoEditActivity.this, "拼接音频失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // The joined track can exceed the video by up to one track length, so it
                        // is cut to the video duration into a second file before mixing; 30000 ms
                        // joined is cut to 25000 ms.
                        String finalMusicfile = FileUtils.createPath("mp3", PictureFileUtils.getDiskCacheDir(PictureVideoEditActivity.this, "SelectorCache"));
                        String longTime = DateUtils.timeParseHour(videoViewDuration);
                        cmdlist.clearCommands();
                        cmdlist.append("ffmpeg")
                                .append("-y")
                                .append("-i")
                                .append(musicfile)
                                .append("-vn")
                                .append("-acodec")
                                .append("copy")
                                .append("-ss")
                                .append("00:00:00")
                                .append("-t")
                                .append(longTime)
                                .append(finalMusicfile);
                        int result2 = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                        if (result2 < 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissCompressDialog();
                                    subChangeSave();
                                    Toast.makeText(PictureVideoEditActivity.this, "裁剪音频失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            cmdlist.clearCommands();
                            // Same mix filter as the first branch, reading the cut track.
                            cmdlist.append("ffmpeg")
                                    .append("-y")
                                    .append("-i")
                                    .append(video_path)
                                    .append("-i")
                                    .append(finalMusicfile)
                                    .append("-max_muxing_queue_size")
                                    .append("1024")
                                    .append("-filter_complex")
                                    .append("[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" +
                                            mSourceVolumePercent + "[a0];" +
                                            "[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" +
                                            mBackgroundVolumePercent + "[a1];" +
                                            "[a0][a1]amix=inputs=2:duration=first[aout]")
                                    .append("-map")
                                    .append("[aout]")
                                    .append("-ac")
                                    .append("2")
                                    .append("-c:v")
                                    .append("copy")
                                    .append("-map")
                                    .append("0:v:0")
                                    .append("-preset")
                                    .append("superfast")
                                    .append(videofile);
                            int result3 = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                            if (result3 < 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissCompressDialog();
                                        subChangeSave();
                                        Toast.makeText(PictureVideoEditActivity.this, "合成失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                mixMusicVideoPath = videofile;
                                mixMusicPosition = selectedPosition; // 保存混合背景音的position
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissCompressDialog();
                                        subChangeSave();
                                        Toast.makeText(PictureVideoEditActivity.this, "成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Opens (true) or closes (false) the music panel with a 400 ms animation; opening animates
     * from 1 to 0 and closing from 0 to 1, and both feed the same formulas for margin and width.
     */
    private void musicEffectChangeLayout(boolean visibleEffect) {
        mEffectShowing = visibleEffect;
        if (visibleEffect) {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofFloat(1.f, 0.f);
            animator.setDuration(400);
            final LinearLayout.LayoutParams effectParams = (LinearLayout.LayoutParams) mLayoutEffect.getLayoutParams();
            final LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
            // Size is measured only when opening, and the closing branch reuses it.
            mPlayViewWidth = mLayoutPlayer.getWidth();
            mPlayViewHeight = mLayoutPlayer.getHeight();
            // The player's height range shrinks by the dp200 dimension, the same offset the panel
            // slides by, and playerViewScale keeps the aspect ratio; a 900 by 1000 px player with
            // dp200 at 600 px gives a minimum of 400 and a scale of 0.9.
            final int minPlayViewHeight = mPlayViewHeight - (int) getResources().getDimension(R.dimen.dp200);
            final float playerViewScale = (float) mPlayViewWidth / mPlayViewHeight;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // At value 1 the panel sits below with a bottom margin of minus dp200, and at
                    // 0 it is fully in view; with dp200 at 600 px, a value of 0.5 gives -300.
                    effectParams.bottomMargin = (int) (-getResources().getDimension(R.dimen.dp200) * (Float) animation.getAnimatedValue());
                    mLayoutEffect.setLayoutParams(effectParams);

                    // Width follows the interpolated height times the aspect ratio; in the example
                    // above, value 1 gives 1000 × 0.9 = 900 px and value 0 gives 400 × 0.9 = 360
                    // px.
                    playerParams.width = (int) ((minPlayViewHeight + (mPlayViewHeight - minPlayViewHeight) * (Float) animation.getAnimatedValue()) * playerViewScale);
                    mLayoutPlayer.setLayoutParams(playerParams);
                    Log.e(TAG, "onAnimationUpdate: " + (int) (DensityUtils.dp2px(PictureVideoEditActivity.this, 18) * (1 - (Float) animation.getAnimatedValue())));
                }
            });
            set.playSequentially(animator);
            set.start();
            // With no track chosen the background bar gets max 0, which makes the change listener
            // skip updates.
            if (mMusicPath != null) {
                mSbBackgroundVolume.setMax(100);
                mSbBackgroundVolume.setProgress((int) (mBackgroundVolumePercent * 100));
            } else {
                mSbBackgroundVolume.setMax(0);
                mSbBackgroundVolume.setProgress(0);
            }
            mLayoutBottom.setVisibility(View.GONE);
            mLayoutTop.setVisibility(View.GONE);
            layout_music_effect.setVisibility(View.VISIBLE);
            // Reopening the panel resumes the preview of the last picked track if the list already
            // holds that index, since the list may still be loading.
            if (selectedPosition < musicArrayList.size()) setSelectedMusic(musicArrayList.get(selectedPosition).getSongUrl(),
                    musicArrayList.get(selectedPosition).getDuration());
        } else {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(400);
            final LinearLayout.LayoutParams effectParams = (LinearLayout.LayoutParams) mLayoutEffect.getLayoutParams();
            final LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
            final int minPlayViewHeight = mPlayViewHeight - (int) getResources().getDimension(R.dimen.dp200);
            final float playerViewScale = (float) mPlayViewWidth / mPlayViewHeight;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    effectParams.bottomMargin = (int) (-getResources().getDimension(R.dimen.dp200) * (Float) animation.getAnimatedValue());
                    mLayoutEffect.setLayoutParams(effectParams);

                    playerParams.width = (int) ((minPlayViewHeight + (mPlayViewHeight - minPlayViewHeight) * (Float) animation.getAnimatedValue()) * playerViewScale);
                    mLayoutPlayer.setLayoutParams(playerParams);
                }
            });
            set.playSequentially(animator);
            set.start();
            // INVISIBLE, unlike GONE, keeps the panel in layout while its margin animates back
            // down.
            layout_music_effect.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancel path for the music panel: shows the bars again, closes the panel if open, and resets
     * the audio player so the preview music stops; any mix file is kept.
     */
    private void subChangeCancel() {
        resetBottomView();
        if (mEffectShowing) {
            musicEffectChangeLayout(false);
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.reset();
        }
    }

    /**
     * Save path: like cancel but leaves the background track playing.
     */
    private void subChangeSave() {
        resetBottomView();
        if (mEffectShowing) {
            musicEffectChangeLayout(false);
        }
    }

    /**
     * Closing counterpart for the cut/sticker panel.
     */
    private void cropChangeSave() {
        resetBottomView();
        if (mEffectShowing) {
            cutVideoEffectChangeLayout(false);
        }
    }

    /**
     * Cut/sticker panel version of the same animation; here dp200 is cast to int before
     * multiplying, unlike the music panel.
     */
    private void cutVideoEffectChangeLayout(boolean visibleEffect) {
        mEffectShowing = visibleEffect;
        if (visibleEffect) {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofFloat(1.f, 0.f);
            animator.setDuration(400);
            final LinearLayout.LayoutParams effectParams = (LinearLayout.LayoutParams) mLayoutEffect.getLayoutParams();
            final LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
            mPlayViewWidth = mLayoutPlayer.getWidth();
            mPlayViewHeight = mLayoutPlayer.getHeight();
            final int minPlayViewHeight = mPlayViewHeight - (int) getResources().getDimension(R.dimen.dp200);
            final float playerViewScale = (float) mPlayViewWidth / mPlayViewHeight;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    effectParams.bottomMargin = (int) (-(int) getResources().getDimension(R.dimen.dp200) * (Float) animation.getAnimatedValue());
                    mLayoutEffect.setLayoutParams(effectParams);

                    playerParams.width = (int) ((minPlayViewHeight + (mPlayViewHeight - minPlayViewHeight) * (Float) animation.getAnimatedValue()) * playerViewScale);
                    mLayoutPlayer.setLayoutParams(playerParams);
                }
            });
            set.playSequentially(animator);
            set.start();
            mLayoutBottom.setVisibility(View.GONE);
            mLayoutTop.setVisibility(View.GONE);
            layout_sticker_effect.setVisibility(View.VISIBLE);
            // Reopening shows the last previewed sticker again, which also sets mStickerPath again
            // even if close_stick cleared it.
            if (stickerPosition < stickerArrayList.size()) preSticker(stickerArrayList.get(stickerPosition));
        } else {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(400);
            final LinearLayout.LayoutParams effectParams = (LinearLayout.LayoutParams) mLayoutEffect.getLayoutParams();
            final LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
            final int minPlayViewHeight = mPlayViewHeight - (int) getResources().getDimension(R.dimen.dp200);
            final float playerViewScale = (float) mPlayViewWidth / mPlayViewHeight;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    effectParams.bottomMargin = (int) (-(int) getResources().getDimension(R.dimen.dp200) * (Float) animation.getAnimatedValue());
                    mLayoutEffect.setLayoutParams(effectParams);

                    playerParams.width = (int) ((minPlayViewHeight + (mPlayViewHeight - minPlayViewHeight) * (Float) animation.getAnimatedValue()) * playerViewScale);
                    mLayoutPlayer.setLayoutParams(playerParams);
                }
            });
            set.playSequentially(animator);
            set.start();
            layout_sticker_effect.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows again the top toolbar and the bottom tool row that are hidden while a panel is open.
     */
    private void resetBottomView() {
        mLayoutBottom.setVisibility(View.VISIBLE);
        mLayoutTop.setVisibility(View.VISIBLE);
    }

    /**
     * Starts previewing a track: the video is reloaded from video_path and restarted so both begin
     * together, and the track loops on mAudioPlayer at the current background volume. The duration
     * becomes milliseconds, so 60 becomes 60000.
     */
    public void setSelectedMusic(String path, long duration) {
        mMusicPath = path;
        mMusicDuration = duration * 1000L;
        if (mVideoView != null) {
            mVideoView.setVideoPath(video_path);
            mVideoView.start();
        }
        if (mAudioPlayer == null) {
            mAudioPlayer = new MediaPlayer();
        } else {
            // reset returns an existing player to idle so setDataSource can be called again.
            mAudioPlayer.reset();
        }
        try {
            mAudioPlayer.setDataSource(mMusicPath);
            mAudioPlayer.setLooping(true);
            // prepare is synchronous, so the file is opened on the main thread before start.
            mAudioPlayer.prepare();
            mAudioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "音乐播放失败", Toast.LENGTH_SHORT).show();
        }
        mAudioPlayer.setVolume(mBackgroundVolumePercent, mBackgroundVolumePercent);
        if (mSbBackgroundVolume != null) {
            mSbBackgroundVolume.setMax(100);
            mSbBackgroundVolume.setProgress((int) (mBackgroundVolumePercent * 100));
        }
    }

    /**
     * Called with a track chosen in the category fragment: hides the fragment, lets the adapter
     * insert and select it, then previews it like setSelectedMusic, except that the video is
     * rewound with seekTo(0) instead of being reloaded.
     */
    public void setOnlineMusic(Music music) {
        hideFragment();
        int count = musicArrayList.size();
        musicListAdapter.selectOnLineMusic(music);
        // When the list grew, every existing item moved down one slot, so a saved mix index of 2
        // becomes 3; if the size is unchanged the index stays as is.
        if (musicArrayList.size() > count && mixMusicPosition != -1) mixMusicPosition++; // 新歌排在最前
        selectedPosition = musicListAdapter.getSelectedPosition();
        mMusicPath = music.getSongUrl();
        mMusicDuration = music.getDuration() * 1000L;
        if (mVideoView != null) {
            mVideoView.seekTo(0);
            mVideoView.start();
        }
        if (mAudioPlayer == null) {
            mAudioPlayer = new MediaPlayer();
        } else {
            mAudioPlayer.reset();
        }
        try {
            mAudioPlayer.setDataSource(mMusicPath);
            mAudioPlayer.setLooping(true);
            mAudioPlayer.prepare();
            mAudioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "音乐播放失败", Toast.LENGTH_SHORT).show();
        }
        mAudioPlayer.setVolume(mBackgroundVolumePercent, mBackgroundVolumePercent);
        if (mSbBackgroundVolume != null) {
            mSbBackgroundVolume.setMax(100);
            mSbBackgroundVolume.setProgress((int) (mBackgroundVolumePercent * 100));
        }
    }

    /**
     * Copies the bundled tracks and sticker images out of raw resources into the cache directory
     * on a worker thread, so the players and ffmpeg can read them as file paths; any resource
     * whose copy returns an empty path is skipped.
     */
    private void processSources() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String parent = PictureFileUtils.getDiskCacheDir(PictureVideoEditActivity.this, "VideoResource");
                String yydnPath = FileUtils.copyFilesFromRaw(PictureVideoEditActivity.this, R.raw.yydn, "遥远的你.mp3", parent);
                String xmjPath = FileUtils.copyFilesFromRaw(PictureVideoEditActivity.this, R.raw.xmj, "学猫叫.mp3", parent);
                String kbkyPath = FileUtils.copyFilesFromRaw(PictureVideoEditActivity.this, R.raw.kbky, "可不可以.mp3", parent);
                String cleardayPath = FileUtils.copyFilesFromRaw(PictureVideoEditActivity.this, R.raw.clearday, "clearday.mp3", parent);
                final ArrayList<Music> musics = new ArrayList<>();
                final ArrayList<String> stickers = new ArrayList<>();
                if (!TextUtils.isEmpty(yydnPath)) {
                    // Each built-in entry gets a duration of 60, which the setters multiply by
                    // 1000 into milliseconds.
                    musics.add(new Music(1, "遥远的你", yydnPath, 60, "美好"));
                }
                if (!TextUtils.isEmpty(xmjPath)) {
                    musics.add(new Music(2, "学猫叫", xmjPath, 60, "快乐"));
                }
                if (!TextUtils.isEmpty(kbkyPath)) {
                    musics.add(new Music(3, "可不可以", kbkyPath, 60, "流行"));
                }
                if (!TextUtils.isEmpty(cleardayPath)) {
                    musics.add(new Music(4, "clearday", cleardayPath, 60, "清新"));
                }
                for (int id : new int[]{R.raw.sticker_circle, R.raw.sticker_square}) {
                    // The file name is built from the numeric resource id.
                    String sticker = FileUtils.copyFilesFromRaw(PictureVideoEditActivity.this, id, id + ".png", parent);
                    if (!TextUtils.isEmpty(sticker)) stickers.add(sticker);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() { // 列表只在主线程上改动
                        musicArrayList.addAll(musics);
                        stickerArrayList.addAll(stickers);
                        musicListAdapter.notifyDataSetChanged();
                        stickerAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * The category fragment, created on first open and kept for later shows.
     */
    CatagoryFragment fragment;

    /**
     * Hides the fragment if it was created; commitAllowingStateLoss lets this run even after the
     * activity state has been saved.
     */
    public void hideFragment() {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Cuts the selected range out of video_path into a new cache file on a worker thread; on
     * success the new file becomes video_path and plays, and on failure the panel just closes.
     */
    private void cutVideo() {
        showCompressDialog();
        if (mVideoView != null) mVideoView.pause();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTimeMS = mCutStart; // 裁剪开始的时间 ms
                long longTimeMS;
                // The length is capped at the video duration, so the default 15000 ms on a 9000 ms
                // video becomes 9000 ms; the start is used as is.
                if (mCutRange > mVideoView.getDuration()) { // 整个视频的时间ms
                    longTimeMS = mVideoView.getDuration();
                } else {
                    longTimeMS = mCutRange;
                }
                String startTime = DateUtils.timeParseHour(startTimeMS);
                String longTime = DateUtils.timeParseHour(longTimeMS);
                Log.e(TAG, "videoCut: start " + startTime + " duration " + longTime);
                RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
                String dstPath = FileUtils.createPath("mp4", PictureFileUtils.getDiskCacheDir(PictureVideoEditActivity.this, "SelectorCache"));
                cmdlist.clearCommands();
                cmdlist.append("ffmpeg")
                        .append("-y")
                        .append("-i")
                        .append(video_path)
                        .append("-max_muxing_queue_size")
                        .append("1024")
                        .append("-ss")
                        .append(startTime)
                        .append("-t")
                        .append(longTime)
                        .append("-vcodec")
                        .append("-libx264")
                        .append("-vcodec")
                        .append("copy")
                        .append("-preset")
                        .append("superfast")
                        .append(dstPath);
                // The failure path shows no message and leaves video_path unchanged.
                int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                if (result < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissCompressDialog();
                            cropChangeSave(); // 保存裁剪信息
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissCompressDialog();
                            cropChangeSave(); // 保存裁剪信息
                            video_path = dstPath; // 之后的步骤使用裁剪后的视频
                            // The cut file plays at once, so further previews and mixes start from
                            // it.
                            if (mVideoView != null) {
                                mVideoView.setVideoPath(dstPath);
                                mVideoView.start();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Burns a sticker into video_path on a worker thread: the image is scaled to the video's pixel
     * size read by MediaMetadataRetriever and overlaid at 0,0 for the whole duration into a new
     * cache file.
     */
    private void addStickers(String stickerPath) { // 添加贴纸
        showCompressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(video_path);
                    // Width and height come back as strings and are parsed here; any parse or
                    // retriever exception lands in the empty catch below.
                    float videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    float videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    String longTime = DateUtils.timeParseHour(mVideoView.getDuration());
                    RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
                    String dstPath = FileUtils.createPath("mp4", PictureFileUtils.getDiskCacheDir(PictureVideoEditActivity.this, "SelectorCache"));
                    cmdlist.clearCommands();
                    cmdlist.append("ffmpeg")
                            .append("-y")
                            .append("-i")
                            .append(video_path)
                            .append("-max_muxing_queue_size")
                            .append("1024")
                            .append("-ignore_loop")
                            .append("0")
                            .append("-i")
                            .append(stickerPath)
                            .append("-ss")
                            .append("00:00:00")
                            .append("-t")
                            .append(longTime)
                            .append("-filter_complex")
                            .append("[0:v]scale=iw:ih[outv0];[1:0]scale=" + videoWidth + ":" + videoHeight + "[outv1];[outv0][outv1]overlay=0:0")
                            .append("-preset")
                            .append("superfast")
                            .append(dstPath);
                    int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdlist.build());
                    if (result < 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissCompressDialog();
                                cropChangeSave(); // 保存裁剪信息
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissCompressDialog();
                                cropChangeSave(); // 保存裁剪信息
                                if (mVideoView != null) {
                                    mVideoView.setVideoPath(video_path);
                                    mVideoView.start();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }).start();

    }

    /**
     * Records the sticker for export and shows it over the player through Glide; no ffmpeg work
     * happens here.
     */
    private void preSticker(String stickerPath) {
        this.mStickerPath = stickerPath;
        sticker_preview.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(stickerPath)
                .into(sticker_preview);
    }
    /*
     * 裁剪
     * */
    private long mCutStart = 0;
    /**
     * Start and length of the cut range in milliseconds, set by the cut bar; 15000 is the length
     * used before the bar reports a range.
     */
    private long mCutRange = 15000;
    /**
     * Set on the first touch of the cut bar and never cleared, so after that every completed seek
     * in onPrepared's listener restarts playback and the loop check.
     */
    private boolean mSeeking = false;

    /**
     * onTouchDown pauses, drags update mCutStart, and onTouchUp seeks there; the completed seek
     * then resumes playback through onPrepared's listener.
     */
    private VideoCutViewBar.OnVideoCropViewBarListener mOnVideoCropViewBarListener = new VideoCutViewBar.OnVideoCropViewBarListener() {
        @Override
        public void onTouchDown() {
            mSeeking = true;
            if (mVideoView != null) {
                mVideoView.pause();
            }
        }

        @Override
        public void onTouchUp() {
            if (mVideoView != null) {
                mVideoView.seekTo((int) mCutStart);
            }
        }

        @Override
        public void onTouchChange(long time) {
            mCutStart = time;
        }

        @Override
        public void onRangeChange(long startTime, long range) {
            mCutStart = startTime;
            mCutRange = range;
            if (video_cut_text != null) {
                // The label shows whole seconds, so a range of 12500 ms shows 12.
                video_cut_text.setText(getString(R.string.video_crop_selected_time, (int) (range / 1000)));
            }
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "onError: " + message);
        }

    };
    /**
     * Created with the activity on the main thread, so the loop runnable runs there and may touch
     * the VideoView.
     */
    private Handler handler = new Handler();
    /**
     * Keeps the preview inside the cut range: once playback reaches start plus length it seeks
     * back to start, then checks again a second later. With start 3000 and range 5000 it jumps
     * back at or after 8000 ms, so playback can run up to about a second past the end.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy, so at most one check is pending.
            handler.removeCallbacks(run);
            if (mVideoView == null) {
                return;
            }
            if (mVideoView.getCurrentPosition() >= mCutStart + mCutRange) { // 播放到裁剪区间末尾时回到开始
                mVideoView.seekTo((int) mCutStart);
            }
            handler.postDelayed(run, 1000);
        }
    };

}
