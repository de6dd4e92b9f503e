/*
 * Formats a millisecond count as zero-padded HH:mm:ss and drops the milliseconds, so 3723500 ms
 * gives 01:02:03.
 */
package com.luck.picture.lib.tools;

import java.util.Locale;

public class DateUtils {
    /**
     * 毫秒转为 ffmpeg 用的 HH:mm:ss
     */
    public static String timeParseHour(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
