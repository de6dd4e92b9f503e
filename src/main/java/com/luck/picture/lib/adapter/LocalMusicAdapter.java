/*
 * Shows a list of Music entries as music_item rows and keeps one selected row, the first by
 * default, shown through each row's selected state. Clicking a row reports it to the listener,
 * then moves the selection and rebinds every row. selectOnLineMusic either selects an existing
 * entry with the same name or inserts the given music at the top and selects it.
 */
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.R;
import com.luck.picture.lib.video.bean.Music;

import java.util.ArrayList;

public class LocalMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                      context;
    /**
     * The constructor stores the caller's list itself, so the insert in selectOnLineMusic also
     * shows in the caller's list.
     */
    private ArrayList<Music>             musicList;
    private LocalMusicAdapter.OnItemClickListener onItemClickListener;

    public LocalMusicAdapter(Context context, ArrayList<Music> resultList) {
        this.context = context;
        this.musicList = resultList;
    }

    private int selectedPosition = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.music_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder == null) return;
        ViewHolder mHolder = (ViewHolder) holder;
        // The selected state drives the row's highlighted look.
        mHolder.itemView.setSelected(selectedPosition == position);
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before any row is
                // clicked. It runs before selectedPosition changes, so getSelectedPosition still
                // returns the previous row inside the callback.
                onItemClickListener.OnItemClick(v,mHolder,position);

                selectedPosition = position;
                // A full rebind is needed so the previously selected row drops its highlight.
                notifyDataSetChanged();
            }
        });
        mHolder.music_name.setText(musicList.get(position).getName());
        mHolder.music_label.setText(musicList.get(position).getCategory());
    }

    @Override
    public int getItemCount() {
        return musicList == null? 0:musicList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        View contentView;

        ImageView music_gif;
        TextView music_name;
        TextView music_label;


        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            music_gif = itemView.findViewById(R.id.music_gif);
            music_name = itemView.findViewById(R.id.music_name);
            music_label = itemView.findViewById(R.id.music_label);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View v, LocalMusicAdapter.ViewHolder holder, int position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectOnLineMusic(Music music) {
        //查找music
        for (int i = 0; i < musicList.size(); i++) {
            Music music1 = musicList.get(i);
            if(music1.getName().equals(music.getName())) {
                selectedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }

        // With no match, the music goes in at index 0 and every other row shifts down one place.
        // For example, a list of 3 grows to 4, with the new entry selected at the top.
        musicList.add(0, music);
        selectedPosition = 0;
        notifyDataSetChanged();
    }
}
