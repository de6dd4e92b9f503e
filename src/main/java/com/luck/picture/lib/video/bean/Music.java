/*
 * Background music track with an id, name, stream URL, length in seconds and category. The
 * constructor sets these fields, and Gson fills them directly when categories are parsed.
 */
package com.luck.picture.lib.video.bean;

/**
 * 背景音乐, duration 以秒计
 */
public class Music {
    private int id;
    private String name;
    private String songUrl;
    private int duration;
    private String category;

    public Music(int id, String name, String songUrl, int duration, String category) {
        this.id = id;
        this.name = name;
        this.songUrl = songUrl;
        this.duration = duration;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getCategory() {
        return category;
    }
}
