/*
 * Stand-in for the RxFFmpeg library (io.microshow.rxffmpeg), which no registry here serves:
 * runs the command with the machine's ffmpeg program (Debian's package ffmpeg).
 */
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** @return 0 when ffmpeg succeeds, -1 when it fails or can't be run */
    public int runFFmpegCmd(String[] command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() == 0) {
                return 0;
            }
            Log.e(TAG, String.join(" ", command) + "\n" + output);
            return -1;
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg", e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
