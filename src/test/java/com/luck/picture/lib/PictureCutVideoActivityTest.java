/*
 * Robolectric tests for the video-cut screen, which is opened with a "video_path" extra. Each test
 * builds the screen through open(), which also has Media prepare the screen's VideoView and keeps
 * the returned MediaPlayer for later checks. Tests then drag the crop bar and press save or close,
 * and check four things: looping playback within the selection, which file reaches the edit
 * screen, the toast on a failed cut, and the edit screen's result being passed back. The edit
 * screen is started a little after the save click, so editor() waits on the main looper before
 * reading it.
 */
package com.luck.picture.lib;

import static io.dcloud.youcai.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PictureCutVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The player that Media.prepared returned for the latest open(); only the loop test uses it,
     * to drive seek callbacks.
     */
    private MediaPlayer player;

    /**
     * The activity must be fully set up before its VideoView exists, so the player is prepared
     * only after setup(); ms is the length the prepared player reports.
     */
    private PictureCutVideoActivity open(String path, int ms) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureCutVideoActivity.class).putExtra("video_path", path);
        PictureCutVideoActivity a = Robolectric.buildActivity(PictureCutVideoActivity.class, intent).setup().get();
        player = Media.prepared(a.findViewById(R.id.video_view), ms);
        return a;
    }

    /** Of a 6 s video, 2.4 s to 5.46 s. */
    private static void select(PictureCutVideoActivity a) {
        // Drags are given as fractions of the bar's width and run in this order; the screen's text
        // for this selection is expected to read 3 seconds.
        Media.drag(a.findViewById(R.id.video_crop_bar), 0.99f, 0.5f);
        Media.drag(a.findViewById(R.id.video_crop_bar), 0.2f, 0.6f);
    }

    /**
     * Pops the next activity started for a result, so a second call returns the one after it; this
     * fails unless it is request 908 aimed at PictureVideoEditActivity.
     */
    private static Intent editor(PictureCutVideoActivity a) throws Exception {
        // Nothing is recorded right after the click, so the main looper is run until an activity
        // start appears, for at most 20 s.
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(908, next.requestCode);
        assertEquals(PictureVideoEditActivity.class.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    @Test
    public void playsTheSelectionInALoop() throws Exception {
        File video = Media.video(tmp.getRoot(), 6);
        PictureCutVideoActivity a = open(video.getPath(), 6000);
        VideoView view = a.findViewById(R.id.video_view);
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // The view holds the path as a file URI, so it is compared with the file's URI string and
        // not the plain path.
        assertEquals(video.toURI().toASCIIString(), shadowOf(view).getVideoPath());
        select(a);
        assertEquals("已选取3秒", ((TextView) a.findViewById(R.id.video_cut_text)).getText().toString());
        Media.playable(video.getPath());
        player.setDataSource(video.getPath());
        // Fires the player's seek-complete callback once, so the screen's reaction to a finished
        // seek has run before the seeks below.
        shadowOf(player).invokeSeekCompleteListener();
        view.seekTo(5400);
        Media.frames(600);
        // 5400 ms is still inside the selection, so 600 ms of frames leave the position where the
        // seek put it.
        assertEquals(5400, view.getCurrentPosition());
        view.seekTo(5500);
        Media.frames(1000);
        // 5500 ms is past the selection's end, so within 1000 ms of frames playback jumps back to
        // its start, 2400 ms.
        assertEquals(2400, view.getCurrentPosition());
    }

    @Test
    public void wholeVideoOpensEditorOnOriginalAndCutOnTheCutFile() throws Exception {
        File video = Media.video(tmp.getRoot(), 6);
        PictureCutVideoActivity a = open(video.getPath(), 6000);
        a.findViewById(R.id.save_crop_effect).performClick();
        assertEquals(video.getPath(), editor(a).getStringExtra("video_path"));

        select(a);
        a.findViewById(R.id.save_crop_effect).performClick();
        String cut = editor(a).getStringExtra("video_path");
        assertTrue(cut, cut.contains("SelectorCache") && cut.endsWith(".mp4"));
        assertEquals("3s audio", Media.probe(cut));
    }

    /**
     * The file holds plain text but has a registered 3000 ms duration, so the screen opens
     * normally and the failure only appears when the cut runs.
     */
    @Test
    public void failedCutToasts() throws Exception {
        File notVideo = tmp.newFile("broken.mp4");
        Files.write(notVideo.toPath(), "not a video".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(notVideo.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        PictureCutVideoActivity a = open(notVideo.getPath(), 3000);
        Media.drag(a.findViewById(R.id.video_crop_bar), 0.99f, 0.5f);
        a.findViewById(R.id.save_crop_effect).performClick();
        // The toast is awaited because the cut fails after the click returns; once it fails, no
        // edit screen may have been started.
        await(() -> "剪切失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).peekNextStartedActivityForResult());
    }

    @Test
    public void editorResultIsHandedBackAndCloseFinishes() throws Exception {
        File video = Media.video(tmp.getRoot(), 3);
        PictureCutVideoActivity a = open(video.getPath(), 3000);
        a.findViewById(R.id.save_crop_effect).performClick();
        Intent result = new Intent().putExtra("video_path", "/final.mp4");
        shadowOf(a).receiveResult(editor(a), Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("/final.mp4", shadowOf(a).getResultIntent().getStringExtra("video_path"));
        assertTrue(a.isFinishing());

        // A second, fresh screen shows that the close button alone also finishes.
        PictureCutVideoActivity b = open(video.getPath(), 3000);
        b.findViewById(R.id.close_crop_effect).performClick();
        assertTrue(b.isFinishing());
    }
}
