/*
 * Shows music categories as cata_item rows, with one selected row marked by a visible line. A
 * click only moves selectedPosition and rebinds. The listener is called from binding, each time
 * the selected row is bound, including the first layout when row 0 is selected by default. So the
 * callback reports the current selection rather than the click itself.
 */
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.R;
import com.luck.picture.lib.entity.MusicCatagory;

import java.util.ArrayList;

public class MusicCatadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MusicCatagory> cataList;
    private Context                  context;
    private OnItemClickListener onItemClickListener;

    public MusicCatadapter(Context context, ArrayList<MusicCatagory> cataList) {
        this.cataList = cataList;
        this.context = context;
    }

    /**
     * Starts at 0, so the first category is selected and reported as soon as it is bound.
     */
    private int selectedPosition = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.cata_item,parent,false);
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
                // The click does not call the listener directly; the rebind triggers it at the
                // selected row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        mHolder.name.setText(cataList.get(position).name);

        if(selectedPosition == position) {
            // Called without a null check, so the listener must be set before the adapter is first
            // laid out. It can fire more than once for the same selection whenever that row is
            // rebound, for example on scrolling.
            onItemClickListener.OnItemClick(mHolder.itemView,mHolder,position);
            mHolder.line.setVisibility(View.VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so the line takes no space in rows that are not
            // selected.
            mHolder.line.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cataList == null? 0:cataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        View contentView;
        TextView name;
        TextView line;

        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            name = itemView.findViewById(R.id.name);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface OnItemClickListener{
        void OnItemClick(View v, ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
