/*
 * Adds a left gap of space pixels before each list item except the first, so the list starts
 * flush.
 */
package com.luck.picture.lib.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项之间的间距
 */
public class MusicItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public MusicItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0, and NO_POSITION (-1) for a view being removed, get no offset.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
