/*
 * Stand-in for the RxFFmpeg library (io.microshow.rxffmpeg), which no registry here serves:
 * an ffmpeg command line built word by word.
 */
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList append(String word) {
        add(word);
        return this;
    }

    public void clearCommands() {
        clear();
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
