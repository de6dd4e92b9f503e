/*
 * Fragment that fetches music categories from the server, shows them in a horizontal list, and
 * fills a vertical song list with the songs of the tapped category. Tapping a song previews it on
 * a looping MediaPlayer. Selecting a song stops the preview and hands the Music to the host
 * PictureVideoEditActivity. Both adapters wrap cataList and musicList directly, so those lists are
 * edited in place and never replaced. Preview, selection, hiding and view destruction all go
 * through stopPreview, so at most one preview player exists.
 */
package com.luck.picture.lib.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureVideoEditActivity;
import com.luck.picture.lib.R;
import com.luck.picture.lib.adapter.MusicCatadapter;
import com.luck.picture.lib.adapter.MusicListdapter;
import com.luck.picture.lib.entity.MusicCatagory;
import com.luck.picture.lib.video.bean.Music;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.dcloud.youcai.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线音乐选择: 分类列表和所选分类的歌曲
 */
public class CatagoryFragment extends Fragment {
    private static final String TAG = "CatagoryFragment";
    /**
     * Backs catadapter, and its contents are replaced on each successful load.
     */
    private final ArrayList<MusicCatagory> cataList = new ArrayList<>();
    /**
     * Backs musicListdapter and holds the songs of the last tapped category.
     */
    private final ArrayList<Music> musicList = new ArrayList<>();
    private MusicCatadapter catadapter;
    private MusicListdapter musicListdapter;
    /**
     * The current preview player, or null when nothing is playing.
     */
    private MediaPlayer player;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catagory, container, false);
        final RecyclerView cata_list = view.findViewById(R.id.cata_list);
        cata_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        catadapter = new MusicCatadapter(getContext(), cataList);
        catadapter.setOnItemClickListener(new MusicCatadapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, MusicCatadapter.ViewHolder holder, int position) {
                final List<Music> musics = cataList.get(position).musics;
                //分类列表正在布局时调用, 歌曲列表在布局之后再换
                cata_list.post(new Runnable() {
                    @Override
                    public void run() {
                        musicList.clear();
                        musicList.addAll(musics);
                        musicListdapter.hideFragment();
                    }
                });
            }
        });
        cata_list.setAdapter(catadapter);

        RecyclerView music_list = view.findViewById(R.id.music_list);
        music_list.setLayoutManager(new LinearLayoutManager(getContext()));
        musicListdapter = new MusicListdapter(getContext(), musicList);
        musicListdapter.setOnItemClickListener(new MusicListdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, MusicListdapter.ViewHolder holder, int position) {
                // A new tap replaces any preview that is already playing.
                preview(musicList.get(position).getSongUrl());
            }

            @Override
            public void OnMusicSelected(View v, MusicListdapter.ViewHolder holder, int position) {
                // The preview is stopped before the song is handed over, so it does not keep
                // playing behind the editor.
                stopPreview();
                ((PictureVideoEditActivity) getActivity()).setOnlineMusic(musicList.get(position));
            }
        });
        music_list.setAdapter(musicListdapter);

        view.findViewById(R.id.cata_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PictureVideoEditActivity) getActivity()).hideFragment();
            }
        });
        // Each newly created view starts a new load, and tag(this) ties the request to this
        // fragment.
        loadCatagories();
        return view;
    }

    private void loadCatagories() {
        OkGo.<String>get(Constant.MUSIC_LIST_URL).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body must be a JSON array of categories, and Gson fills each category's name
                // and musics fields from it.
                List<MusicCatagory> list = new Gson().fromJson(response.body(),
                        new TypeToken<List<MusicCatagory>>() { }.getType());
                cataList.clear();
                cataList.addAll(list);
                catadapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<String> response) {
                Log.e(TAG, "loadCatagories", response.getException());
                // getContext is null once the fragment is detached, and in that case the error is
                // only logged.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "音乐列表加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //试听
    private void preview(String url) {
        // Any earlier player is released first, so previews never overlap.
        stopPreview();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            // Looping keeps the preview playing until stopPreview releases it.
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation runs asynchronously and playback starts in onPrepared. If setDataSource
            // throws, the unprepared player stays in the field until the next stopPreview releases
            // it.
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "preview " + url, e);
        }
    }

    private void stopPreview() {
        if (player != null) {
            // Releasing frees the player's native resources, and null marks that nothing is
            // playing.
            player.release();
            player = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the host hides this fragment, the audio stops and the song list adapter is reset.
        if (hidden) {
            stopPreview();
            musicListdapter.hideFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // Audio is stopped before the views are torn down.
        stopPreview();
        super.onDestroyView();
    }
}
