/*
 * Shows a list of Music entries as rows with name, category and a minutes:seconds duration, with
 * no row selected at first. Clicking a row reports it, marks it selected, switches it to the pause
 * icon, shows its select button and rebinds all rows. The select button reports OnMusicSelected
 * for its row. hideFragment clears the selection so every row returns to the play state.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MusicListdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Music> cataList;
    private Context          context;

    public MusicListdapter(Context context, ArrayList<Music> cataList) {
        this.cataList = cataList;
        this.context = context;
    }

    private OnItemClickListener onItemClickListener;
    /**
     * A value of -1 means no row is selected, so the first binding shows every row with the play
     * icon and a hidden select button.
     */
    private int selectedPosition = -1;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_music_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder == null)
            return;
        final ViewHolder mHolder = (ViewHolder) holder;
        mHolder.itemView.setSelected(selectedPosition == position);
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the holder's current adapter position, while
                // selectedPosition stores the position captured when the row was bound.
                onItemClickListener.OnItemClick(v,mHolder,mHolder.getAdapterPosition());

                selectedPosition = position;
                // The clicked row's icon and button are updated at once, and notifyDataSetChanged
                // then rebinds all rows from selectedPosition.
                mHolder.music_status.setImageResource(R.drawable.music_pause);
                mHolder.select_music.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        mHolder.name.setText(cataList.get(position).getName());
        mHolder.label.setText(cataList.get(position).getCategory());
        // The duration is read as whole seconds. For example, 125 shows as "2:05", since 125/60 is
        // 2 and the "00" format pads 5 to "05". Minutes are not padded.
        int time = cataList.get(position).getDuration();

        DecimalFormat df = new DecimalFormat("00");
        String temptime = time / 60 + ":" + df.format(time % 60);
        mHolder.duration.setText(temptime);
        mHolder.select_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks go to the single listener, which must be set before any row or
                // button is clicked.
                onItemClickListener.OnMusicSelected(v,mHolder,position);
            }
        });

        // Only the selected row shows the pause icon and the select button. Every other row is
        // reset to the play icon with the button hidden, because recycled holders keep their
        // previous state.
        if(selectedPosition == position) {
            mHolder.music_status.setImageResource(R.drawable.music_pause);
            mHolder.select_music.setVisibility(View.VISIBLE);
        }else {
            mHolder.music_status.setImageResource(R.drawable.music_play);
            mHolder.select_music.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return cataList == null? 0:cataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View v, ViewHolder holder, int position);
        void OnMusicSelected(View v, ViewHolder holder, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        View contentView;
        TextView name;
        TextView label;
        TextView duration;
        ImageView music_status;
        TextView select_music;

        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            name = itemView.findViewById(R.id.music_name);
            label = itemView.findViewById(R.id.music_label);
            duration = itemView.findViewById(R.id.duration);
            music_status = itemView.findViewById(R.id.music_status);
            select_music = itemView.findViewById(R.id.select_music);
        }
    }

    public void hideFragment() {
        // Resetting to -1 and rebinding returns every row to the play icon with its select button
        // hidden.
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
