package com.luck.picture.lib;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Test helper: real media made and read by ffmpeg, and Robolectric's media shadows fed. */
public class Media {
    public static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        if (p.waitFor() != 0) throw new AssertionError(String.join(" ", command) + "\n" + out);
        return out;
    }

    /** A 160x120 test picture with a 440 Hz tone, seconds long. */
    public static File video(File dir, int seconds) throws Exception {
        File f = new File(dir, "src" + seconds + ".mp4");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-g", "5",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        return f;
    }

    public static File tone(File dir, int seconds) throws Exception {
        File f = new File(dir, "tone" + seconds + ".mp3");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=" + seconds, f.getPath());
        playable(f.getPath());
        return f;
    }

    public static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Its audio's length in seconds, as ffprobe reads it. */
    public static String probe(String path) throws Exception {
        String[] a = run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type,duration",
                "-of", "csv=p=0", path).split(",");
        return Math.round(Double.parseDouble(a[1])) + "s " + a[0];
    }

    /** The RGB of the frame's centre at 1 s. */
    public static int[] centerPixel(String path) throws Exception {
        File rgb = File.createTempFile("pixel", ".rgb");
        run("ffmpeg", "-y", "-ss", "1", "-i", path, "-vf", "crop=2:2:79:59", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", rgb.getPath());
        byte[] b = Files.readAllBytes(rgb.toPath());
        return new int[]{b[0] & 255, b[1] & 255, b[2] & 255};
    }

    /** The mean volume, in dB, of its audio from the given second on. */
    public static double loudness(String path, int from) throws Exception {
        String out = run("ffmpeg", "-ss", "" + from, "-i", path, "-vn", "-af", "volumedetect", "-f", "null", "-");
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
    }

    /** The player has started: its prepared listener gets a MediaPlayer, as Android would. */
    public static MediaPlayer prepared(VideoView view, int durationMs) {
        MediaPlayer player = new MediaPlayer();
        shadowOf(view).setDuration(durationMs);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Lets the main looper run for the given time, frames and layout passes included, as on a phone. */
    public static void frames(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down and up at the centre of where the window shows the view, after the window's layout. */
    public static void touch(View view) {
        frames(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(100);
    }

    /** Drags on the view from one fraction of its width to another. */
    public static void drag(View bar, float from, float to) {
        if (bar.getWidth() == 0) bar.layout(0, 0, 1000, 48);
        float w = bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * w, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to * w, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to * w, 10, 0));
    }
}
