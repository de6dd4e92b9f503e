/*
 * Robolectric tests for the video edit screen, which has a music panel and a sticker panel over
 * the video preview. Before each test, a 6 s video is written and the four bundled song paths
 * under cache/VideoResource are made playable. The screen is then opened and its VideoView
 * prepared, and setup waits until the music list shows four rows and the sticker list two. Helpers
 * lay out RecyclerView rows before clicking them and read private fields by reflection: the audio
 * player, the mixed video path, the sticker path and the current video path. They also wait on the
 * main looper for a toast or for the screen to finish. The tests cover choosing songs and volumes,
 * mixing a saved song into the video, trimming and overlaying a sticker, and the online song
 * chooser served by the local backend.
 */
package com.luck.picture.lib;

import static io.dcloud.youcai.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.video.bean.Music;

import io.dcloud.youcai.Backend;
import io.dcloud.youcai.Constant;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PictureVideoEditActivityTest {
    /**
     * Bundled song names in list order; row i shows SONGS[i], and song(i) builds the file path
     * from the same index.
     */
    private static final String[] SONGS = {"遥远的你", "学猫叫", "可不可以", "clearday"};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new 6 s source video is written for each test in its own temporary folder.
     */
    private File video;
    /**
     * The screen under test; some tests replace it with a freshly built one from the same intent.
     */
    private PictureVideoEditActivity a;

    @Before
    public void open() throws Exception {
        video = Media.video(tmp.getRoot(), 6);
        File songs = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VideoResource");
        // Registers each bundled song path as playable so the shadow MediaPlayer accepts it as a
        // data source.
        for (String song : SONGS) Media.playable(new File(songs, song + ".mp3").getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureVideoEditActivity.class)
                .putExtra("video_path", video.getPath());
        a = Robolectric.buildActivity(PictureVideoEditActivity.class, intent).setup().get();
        Media.prepared(a.findViewById(R.id.video_view), 6000);
        // The lists are filled after setup returns, so the main looper is run until both adapters
        // hold their rows.
        await(() -> list(R.id.music_list).getAdapter().getItemCount() == 4
                && list(R.id.sticker_list).getAdapter().getItemCount() == 2);
    }

    /**
     * Only the online-chooser test starts the backend, but it is stopped once after all tests in
     * the class.
     */
    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private RecyclerView list(int id) {
        return a.findViewById(id);
    }

    /** The row, after the list is laid out as the next frame would. */
    private static View row(RecyclerView list, int position) {
        // Runs posted work first, then measures and lays the list out at 1000×1000 so the
        // requested row has a bound view holder; for a row that is not laid out, the lookup
        // returns null and this line throws.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        // After the click the list is laid out again so the rows are rebound and show the new
        // selection state.
        row(list, position).performClick();
        row(list, position);
    }

    private Object field(String name) throws Exception {
        // Only fields declared on PictureVideoEditActivity itself are found, not inherited ones.
        Field f = PictureVideoEditActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    private ShadowMediaPlayer audio() throws Exception {
        // The shadow of the screen's private audio player, used to read its data source, state and
        // volume.
        return shadowOf((MediaPlayer) field("mAudioPlayer"));
    }

    private String song(int i) {
        // The same path that setup made playable, so it can be compared with the player's data
        // source.
        return new File(a.getCacheDir(), "VideoResource/" + SONGS[i] + ".mp3").getPath();
    }

    private String ok() throws Exception {
        // The OK view is driven by a touch sequence, not a click; the result is read only after
        // the screen is finishing with RESULT_OK.
        Media.touch(a.findViewById(R.id.video_ok));
        await(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra("video_path");
    }

    private void save(String toast) throws Exception {
        // Waits until the latest toast is exactly the given text, for at most 20 s.
        a.findViewById(R.id.save_effect).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playsVideoAndListsBundledSongs() throws Exception {
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) a.findViewById(R.id.video_view)).getCurrentVideoState());
        // Tapping row 3 must leave that row selected and showing the fourth song's name.
        tap(list(R.id.music_list), 3);
        View row = row(list(R.id.music_list), 3);
        assertTrue(row.isSelected());
        assertEquals(SONGS[3], ((TextView) row.findViewById(R.id.music_name)).getText().toString());

        File songs = new File(a.getCacheDir(), "VideoResource");
        for (File f : songs.listFiles()) f.delete();
        assertTrue(songs.delete() && songs.createNewFile()); // the bundled files can't be copied out
        // Rebuilt after the song folder became a plain file, so the bundled songs can no longer be
        // written out.
        a = Robolectric.buildActivity(PictureVideoEditActivity.class, a.getIntent()).setup().get();
        a.findViewById(R.id.video_music).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_music_effect).getVisibility());
        a.findViewById(R.id.save_effect).performClick();
        // With no song available, save opens no dialog.
        assertNull("no song, nothing to mix", ShadowDialog.getLatestDialog());
        a.findViewById(R.id.close_effect).performClick();
        // After closing the music panel, the cut button opens the sticker panel.
        a.findViewById(R.id.video_cut).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sticker_effect).getVisibility());
    }

    @Test
    public void musicPanelPlaysChosenSongAndVolumeBarsSetTheMix() throws Exception {
        a.findViewById(R.id.video_music).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_music_effect).getVisibility());
        // Tapping row 2 loads that song into the audio player and starts it.
        tap(list(R.id.music_list), 2);
        assertEquals(DataSource.toDataSource(song(2)), audio().getDataSource());
        assertTrue(((MediaPlayer) field("mAudioPlayer")).isPlaying());
        SeekBar background = a.findViewById(R.id.sb_volume_background);
        SeekBar.OnSeekBarChangeListener l = shadowOf(background).getOnSeekBarChangeListener();
        // The volume is applied on onStopTrackingTouch; progress 30 gives a left volume of 0.3.
        l.onProgressChanged(background, 30, true);
        l.onStopTrackingTouch(background);
        assertEquals(0.3f, audio().getLeftVolume(), 1e-6);
    }

    @Test
    public void savedSongIsMixedIntoTheFinalVideoAndCloseGoesBackToIt() throws Exception {
        a.findViewById(R.id.video_music).performClick();
        a.findViewById(R.id.close_effect).performClick();
        // Opening and then closing the panel with no song saved leaves the audio player idle.
        assertEquals(ShadowMediaPlayer.State.IDLE, audio().getState());

        a.findViewById(R.id.video_music).performClick();
        tap(list(R.id.music_list), 1);
        SeekBar source = a.findViewById(R.id.sb_volume_source);
        // Only onProgressChanged is sent here; the source bar is set to 0 before saving.
        shadowOf(source).getOnSeekBarChangeListener().onProgressChanged(source, 0, true);
        save("成功");
        String mixed = (String) field("mixMusicVideoPath");
        // The mixed file keeps the video's 6 s length, and the song is still audible at 5 s.
        assertEquals("6s audio", Media.probe(mixed));
        assertTrue("the song to the end", Media.loudness(mixed, 5) > -50);
        a.findViewById(R.id.video_music).performClick();
        tap(list(R.id.music_list), 3);
        a.findViewById(R.id.close_effect).performClick();
        // Closing the panel after tapping another song returns the player to the saved song 1, not
        // song 3.
        assertEquals(DataSource.toDataSource(song(1)), audio().getDataSource());

        String result = ok();
        // The handed-back video is written under SelectorCache and keeps 6 s of audio.
        assertTrue(result.contains("SelectorCache"));
        assertEquals("6s audio", Media.probe(result));
    }

    @Test
    public void shorterSongIsRepeatedAndAFailedStepToasts() throws Exception {
        File shortSong = Media.tone(tmp.getRoot(), 1);
        // A 1 s song is set for a 6 s video, from the UI thread.
        a.runOnUiThread(() -> a.setOnlineMusic(new Music(9, "短歌", shortSong.getPath(), 1, "测试")));
        // Both volume bars are set to 0, so the mix at 0 s is expected to be near silence.
        for (int id : new int[]{R.id.sb_volume_source, R.id.sb_volume_background}) {
            SeekBar bar = a.findViewById(id);
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 0, true);
        }
        save("成功");
        // The short song does not shorten the result: the mix stays 6 s long.
        assertEquals("6s audio", Media.probe((String) field("mixMusicVideoPath")));
        assertTrue("both turned down", Media.loudness((String) field("mixMusicVideoPath"), 0) < -60);

        File broken = tmp.newFile("broken.mp3");
        Media.playable(broken.getPath());
        // The same unreadable file is given with the fourth Music argument at 60 and then at 1;
        // the expected failure toast differs, one naming the trim step and the other the join
        // step.
        a.setOnlineMusic(new Music(10, "坏歌", broken.getPath(), 60, "测试"));
        save("音频裁剪失败");
        a.setOnlineMusic(new Music(11, "坏歌2", broken.getPath(), 1, "测试"));
        save("拼接音频失败");
    }

    @Test
    public void stickerPanelCutsByTheBarAndOkLaysTheStickerOver() throws Exception {
        a.findViewById(R.id.video_cut).performClick();
        // Opening the sticker panel shows the sticker preview.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sticker_preview).getVisibility());
        // The drag leaves a 4 s selection of the 6 s video, as the label confirms.
        Media.drag(a.findViewById(R.id.video_crop_bar), 0.99f, 0.67f);
        assertEquals("已选取4秒", ((TextView) a.findViewById(R.id.video_cut_text)).getText().toString());
        a.findViewById(R.id.save_stick).performClick();
        // The video_path field changes once the trimmed file is written, so that change marks the
        // end of the cut.
        await(() -> !video.getPath().equals(fieldQuiet("video_path")));
        assertEquals("4s audio", Media.probe(fieldQuiet("video_path")));

        int[] rgb = Media.centerPixel(ok());
        // The centre pixel of the result must have red above 200, green below 120 and blue between
        // 80 and 180; on failure the message gives the actual values.
        assertTrue(rgb[0] + "," + rgb[1] + "," + rgb[2], rgb[0] > 200 && rgb[1] < 120 && rgb[2] > 80 && rgb[2] < 180);
    }

    /**
     * Turns field()'s checked exception into an AssertionError so it can be called inside an await
     * condition, which cannot throw checked exceptions.
     */
    private String fieldQuiet(String name) {
        try {
            return (String) field(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void closedStickerIsDroppedAndOkHandsBackThePlainVideo() throws Exception {
        a.findViewById(R.id.video_cut).performClick();
        a.findViewById(R.id.close_stick).performClick();
        // Closing the sticker panel hides the preview and clears mStickerPath.
        assertEquals(View.GONE, a.findViewById(R.id.sticker_preview).getVisibility());
        assertNull(field("mStickerPath"));
        int[] rgb = Media.centerPixel(ok());
        int[] plain = Media.centerPixel(video.getPath());
        // Without a sticker, each colour channel of the result's centre pixel stays within 40 of
        // the source video's.
        for (int i = 0; i < 3; i++) assertTrue(Math.abs(rgb[i] - plain[i]) < 40);

        a = Robolectric.buildActivity(PictureVideoEditActivity.class, a.getIntent()).setup().get();
        // A fresh screen finishes on a touch of the back view.
        Media.touch(a.findViewById(R.id.picture_left_back));
        assertTrue(a.isFinishing());
    }

    /** The song names that the list shows now. */
    private static List<String> shown(RecyclerView songs) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so the list holds the rows now laid out, in their order
        // on screen.
        for (int i = 0; i < songs.getChildCount(); i++) {
            names.add(((TextView) songs.getChildAt(i).findViewById(R.id.music_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void onlineChooserShowsEachCategorysSongsAndSelectAddsAndPlaysTheSong() throws Exception {
        // The song-list reply is read from the repository's backend files; the remote song URL is
        // made playable so the player can load it.
        Backend.start();
        Backend.put("api/music/list", Files.readAllBytes(new File("stubs/backend/www/api/music/list").toPath()));
        String url = Constant.BASE_URL + "music/yutian.mp3";
        Media.playable(url);
        a.findViewById(R.id.video_music).performClick();
        tap(list(R.id.music_list), 2);
        // A bundled song is saved first so closing the panel later has a saved song to return to.
        save("成功");
        a.findViewById(R.id.video_music).performClick();
        a.findViewById(R.id.music_select_layout).performClick();
        // Frames are advanced so the chooser fragment is attached and its view exists before it is
        // looked up.
        Media.frames(100);
        View chooser = a.getSupportFragmentManager().findFragmentById(R.id.cata_content).getView();
        RecyclerView cata = chooser.findViewById(R.id.cata_list);
        RecyclerView songs = chooser.findViewById(R.id.music_list);
        // Two categories arrive from the backend; the first one's songs are shown at first, and
        // touching the second shows its two.
        await(() -> cata.getAdapter().getItemCount() == 2);
        Media.frames(100);
        assertEquals(Arrays.asList("晴天"), shown(songs));
        Media.touch(cata.getChildAt(1));
        assertEquals(Arrays.asList("雨天", "雪天"), shown(songs));

        Media.touch(songs.getChildAt(0));
        // Touching a song and then its select button adds it as a fifth row, plays it and hides
        // the chooser.
        Media.touch(songs.getChildAt(0).findViewById(R.id.select_music));
        assertEquals(5, list(R.id.music_list).getAdapter().getItemCount());
        assertEquals(DataSource.toDataSource(url), audio().getDataSource());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.cata_content).isHidden());
        a.findViewById(R.id.close_effect).performClick();
        // Closing the panel plays the saved song again, while reopening the panel plays the chosen
        // online song.
        assertEquals("back to the saved song", DataSource.toDataSource(song(2)), audio().getDataSource());
        a.findViewById(R.id.video_music).performClick();
        assertEquals("the chosen one again", DataSource.toDataSource(url), audio().getDataSource());

        a.findViewById(R.id.music_select_layout).performClick();
        Media.touch(songs.getChildAt(0));
        Media.touch(songs.getChildAt(0).findViewById(R.id.select_music));
        // Choosing the same online song a second time leaves five rows, so it is not added twice.
        assertEquals(5, list(R.id.music_list).getAdapter().getItemCount());
        a.findViewById(R.id.music_select_layout).performClick();
        // The chooser's own close view also hides its fragment.
        Media.touch(chooser.findViewById(R.id.cata_close));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.cata_content).isHidden());
    }
}
