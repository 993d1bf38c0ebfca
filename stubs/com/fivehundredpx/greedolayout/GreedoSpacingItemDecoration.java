/*
 * Stand-in for greedo-layout's GreedoSpacingItemDecoration (the library is not served by any
 * registry here): leaves the given spacing to the right of and below every tile.
 */
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GreedoSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, spacing, spacing);
    }
}
