package com.luck.picture.lib;

import static io.dcloud.youcai.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

    private PictureCutVideoActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureCutVideoActivity.class).putExtra("video_path", path);
        PictureCutVideoActivity a = Robolectric.buildActivity(PictureCutVideoActivity.class, intent).setup().get();
        Media.prepared(a.findViewById(R.id.video_view), 3000);
        return a;
    }

    private static Intent editor(PictureCutVideoActivity a) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(908, next.requestCode);
        assertEquals(PictureVideoEditActivity.class.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    @Test
    public void playsAndTheBarSetsTheRange() throws Exception {
        File video = Media.video(tmp.getRoot(), 3);
        PictureCutVideoActivity a = open(video.getPath());
        ShadowVideoView view = shadowOf((VideoView) a.findViewById(R.id.video_view));
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        assertEquals(video.toURI().toASCIIString(), view.getVideoPath());
        Media.drag(a.findViewById(R.id.video_crop_bar), 0.99f, 0.67f);
        assertEquals("已选取2秒", ((TextView) a.findViewById(R.id.video_cut_text)).getText().toString());
    }

    @Test
    public void wholeVideoOpensEditorOnOriginalAndCutOnTheCutFile() throws Exception {
        File video = Media.video(tmp.getRoot(), 3);
        PictureCutVideoActivity a = open(video.getPath());
        a.findViewById(R.id.save_crop_effect).performClick();
        assertEquals(video.getPath(), editor(a).getStringExtra("video_path"));

        Media.drag(a.findViewById(R.id.video_crop_bar), 0.99f, 0.67f);
        a.findViewById(R.id.save_crop_effect).performClick();
        String cut = editor(a).getStringExtra("video_path");
        assertTrue(cut, cut.contains("SelectorCache") && cut.endsWith(".mp4"));
        assertEquals("2s audio", Media.probe(cut));
    }

    @Test
    public void failedCutToasts() throws Exception {
        File notVideo = tmp.newFile("broken.mp4");
        Files.write(notVideo.toPath(), "not a video".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(notVideo.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        PictureCutVideoActivity a = open(notVideo.getPath());
        Media.drag(a.findViewById(R.id.video_crop_bar), 0.99f, 0.5f);
        a.findViewById(R.id.save_crop_effect).performClick();
        await(() -> "剪切失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).peekNextStartedActivityForResult());
    }

    @Test
    public void editorResultIsHandedBackAndCloseFinishes() throws Exception {
        File video = Media.video(tmp.getRoot(), 3);
        PictureCutVideoActivity a = open(video.getPath());
        a.findViewById(R.id.save_crop_effect).performClick();
        Intent result = new Intent().putExtra("video_path", "/final.mp4");
        shadowOf(a).receiveResult(editor(a), Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("/final.mp4", shadowOf(a).getResultIntent().getStringExtra("video_path"));
        assertTrue(a.isFinishing());

        PictureCutVideoActivity b = open(video.getPath());
        b.findViewById(R.id.close_crop_effect).performClick();
        assertTrue(b.isFinishing());
    }
}
