/*
 * Horizontal bar that spreads a video's duration across its width and lets the user pick a time
 * window by touch. setVideoPath reads the duration and resets the window to the whole video. A
 * press near the window's right edge resizes the window, and any other press slides it. Each move
 * is reported through the listener and redrawn. Touch is ignored until a duration is known, the
 * view has a width and a listener is set.
 */
package com.luck.picture.lib.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * 视频裁剪条: dragging the selection moves its start, dragging its right edge changes its range.
 * Times in milliseconds.
 */
public class VideoCutViewBar extends View {
    /**
     * The shortest window a resize allows, reduced to the duration for clips under 1 s.
     */
    private static final long MIN_RANGE = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnVideoCropViewBarListener listener;
    private long duration;
    private long start;
    private long range;
    private boolean resizing;
    /**
     * The touch time and the window are captured on DOWN, and each move is measured from them, so
     * errors do not add up across moves.
     */
    private long downTime, downStart, downRange;

    public VideoCutViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVideoCropViewBarListener(OnVideoCropViewBarListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing or non-numeric duration throws NumberFormatException, a RuntimeException,
            // and lands in the catch.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            start = 0;
            range = duration;
            invalidate();
        } catch (RuntimeException e) {
            // A duration of 0 turns off touch and the drawing of the window.
            duration = 0;
            if (listener != null) listener.onError("无法读取视频时长: " + path);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0 || getWidth() == 0 || listener == null) {
            return false;
        }
        // x is clamped to [0, width] and then scaled: with a width of 1000 px and a 20000 ms
        // video, x = 250 gives 5000 ms.
        long time = (long) (Math.max(0, Math.min(event.getX(), getWidth())) / getWidth() * duration);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = time;
                downStart = start;
                downRange = range;
                // A press within a tenth of the duration from the window's end resizes: with a
                // 20000 ms video and the end at 12000, a press at 11000 is 1000 < 2000 away.
                resizing = Math.abs(time - (start + range)) < duration / 10;
                listener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                long moved = time - downTime;
                if (resizing) {
                    // The range is kept between min(1000, duration) and the room left after start:
                    // with start 5000, duration 20000 and downRange 4000, a move of +20000 caps
                    // the range at 15000.
                    range = Math.max(Math.min(MIN_RANGE, duration), Math.min(downRange + moved, duration - start));
                } else {
                    // Sliding keeps the range and clamps start to [0, duration - range], and only
                    // sliding reports onTouchChange.
                    start = Math.max(0, Math.min(downStart + moved, duration - range));
                    listener.onTouchChange(start);
                }
                listener.onRangeChange(start, range);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchUp();
                break;
            default:
                break;
        }
        // Every event is consumed once the bar is active, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (duration <= 0) {
            return;
        }
        // Converts times to pixels, the inverse of the touch mapping.
        float left = (float) start / duration * getWidth();
        float right = (float) (start + range) / duration * getWidth();
        paint.setColor(0xFFFFC107);
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setColor(Color.WHITE);
        // An 8-pixel strip at the right edge marks where a press resizes the window.
        canvas.drawRect(right - 8, 0, right, getHeight(), paint);
    }

    public interface OnVideoCropViewBarListener {
        void onTouchDown();

        void onTouchUp();

        void onTouchChange(long time);

        void onRangeChange(long startTime, long range);

        void onError(String message);
    }
}
