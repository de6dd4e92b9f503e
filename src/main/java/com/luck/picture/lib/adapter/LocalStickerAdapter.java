/*
 * Shows a list of image paths as sticker_item rows, loading each into its icon with Glide. One row
 * is selected at a time, the first by default. A click reports the row to the registered listener,
 * then moves the selection and rebinds all rows so only the new row appears selected.
 */
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.R;

import java.util.ArrayList;

public class LocalStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                      context;
    /**
     * The caller's list is kept by reference, so changes the caller makes show up after the next
     * notify.
     */
    private ArrayList<String>             pathList;
    private LocalStickerAdapter.OnItemClickListener onItemClickListener;

    public LocalStickerAdapter(Context context, ArrayList<String> resultList) {
        this.context = context;
        this.pathList = resultList;
    }

    private int selectedPosition = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.sticker_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder == null) return;
        ViewHolder mHolder = (ViewHolder) holder;
        // The selected state is what marks the chosen sticker on screen.
        mHolder.itemView.setSelected(selectedPosition == position);
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it has to be set before rows are
                // clicked. It runs before selectedPosition changes.
                onItemClickListener.OnItemClick(v,mHolder,position);

                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Glide loads the path string asynchronously into the row's icon, using the adapter's
        // context.
        Glide.with(context).load(pathList.get(position)).into(mHolder.sticker_icon);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return pathList == null? 0:pathList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        View contentView;

        ImageView sticker_icon;


        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;

            sticker_icon = itemView.findViewById(R.id.sticker_icon);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View v, LocalStickerAdapter.ViewHolder holder, int position);
    }
}
