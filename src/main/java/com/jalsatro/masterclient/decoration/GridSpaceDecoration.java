/*
 * Spaces a grid RecyclerView evenly: each item's column decides left and right insets that add up
 * to the gap between neighbours, and every row after the first gets the gap on top.
 */
package com.jalsatro.masterclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 网格列表的间距，列与列、行与行之间相同，外侧不留
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public GridSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Casts without a check, so the list must use a GridLayoutManager; the column math also
        // assumes each item takes exactly one span.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each cell gives up the same width, so the columns stay equally wide.
        outRect.left = column * space / spanCount;
        // With 3 spans and space 30, columns get left/right of 0/20, 10/10 and 20/0, so neighbours
        // sit 30 apart and the outer edges stay flush.
        outRect.right = space - (column + 1) * space / spanCount;
        if (position >= spanCount) {
            outRect.top = space;
        }
    }
}
