/*
 * One online music category as parsed from JSON: its name and its songs.
 */
package com.luck.picture.lib.entity;

import com.luck.picture.lib.video.bean.Music;

import java.util.ArrayList;

/**
 * 在线音乐的分类和它的歌曲
 */
public class MusicCatagory {
    public String name;
    public ArrayList<Music> musics = new ArrayList<>();
}
