/*
 * Uses a horizontal LinearLayoutManager with a PagerSnapHelper so that flings stop on one item.
 * selectPage is the single place a page is reported, and it is reached both when a scroll settles
 * and on programmatic jumps. Repeated reports of the same position are dropped.
 */
package com.calrezo.dzxc.asix.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal RecyclerView that pages one item at a time and reports the page that settles.
 */
public class SlidingRecyclerView extends RecyclerView {
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageChangeListener onPageChangeListener;
    /**
     * Starting at NO_POSITION makes the first real page always reach the listener.
     */
    private int currentPage = NO_POSITION;

    public SlidingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // A programmatic jump reports its page straight away rather than waiting for a scroll to
        // settle.
        selectPage(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The snapped child is looked up only once scrolling is idle, so pages passed mid-fling
        // are not reported.
        View snapView = state == SCROLL_STATE_IDLE ? snapHelper.findSnapView(getLayoutManager()) : null;
        if (snapView != null) {
            selectPage(getChildAdapterPosition(snapView));
        }
    }

    private void selectPage(int position) {
        // NO_POSITION is skipped because a detached snap view has no adapter position.
        if (position != NO_POSITION && position != currentPage) {
            currentPage = position;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }
    }
}
