/*
 * Stand-in for greedo-layout's GreedoLayoutManager (the library is not served by any registry
 * here): lays the items out in rows that fill the width, each item as wide as its aspect ratio
 * gives at its row's height, no row taller than the maximum, and scrolls vertically.
 */
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class GreedoLayoutManager extends RecyclerView.LayoutManager {

    private final GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate;
    private int maxRowHeight;
    private Rect[] frames = new Rect[0];
    private int contentHeight;
    private int scrollY;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMaxRowHeight(int maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
        requestLayout();
    }

    public int findFirstVisibleItemPosition() {
        int first = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getPosition(getChildAt(i));
            if (first == RecyclerView.NO_POSITION || position < first) {
                first = position;
            }
        }
        return first;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        computeFrames(state.getItemCount());
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(-scrollY, Math.min(dy, contentHeight - getHeight() - scrollY));
        scrollY += scrolled;
        offsetChildrenVertical(-scrolled);
        fill(recycler);
        return scrolled;
    }

    /** Fills rows greedily: items join a row until, stretched to the width, it is low enough. */
    private void computeFrames(int count) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        frames = new Rect[count];
        double[] ratio = new double[count];
        for (int i = 0; i < count; i++) {
            ratio[i] = delegate.aspectRatioForIndex(i);
        }
        int top = 0;
        for (int start = 0; start < count; ) {
            double ratios = 0;
            int end = start;
            do {
                ratios += ratio[end++];
            } while (end < count && width / ratios > maxRowHeight);
            boolean full = width / ratios <= maxRowHeight;
            int height = (int) Math.min(maxRowHeight, width / ratios);
            int left = 0;
            for (int i = start; i < end; i++) {
                int right = full && i == end - 1 ? width : left + (int) Math.round(height * ratio[i]);
                frames[i] = new Rect(left, top, right, top + height);
                left = right;
            }
            top += height;
            start = end;
        }
        contentHeight = top;
    }

    /** Recycles the children scrolled out of sight and adds the items scrolled into it. */
    private void fill(RecyclerView.Recycler recycler) {
        boolean[] attached = new boolean[frames.length];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < frames.length && isVisible(frames[position])) {
                attached[position] = true;
            } else {
                removeAndRecycleView(child, recycler);
            }
        }
        Rect insets = new Rect();
        for (int i = 0; i < frames.length; i++) {
            Rect frame = frames[i];
            if (attached[i] || !isVisible(frame)) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, frame.width() - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, frame.height() - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + frame.left;
            int top = getPaddingTop() + frame.top - scrollY;
            layoutDecorated(view, left, top, left + frame.width(), top + frame.height());
        }
    }

    private boolean isVisible(Rect frame) {
        return frame.bottom > scrollY && frame.top < scrollY + getHeight();
    }
}
