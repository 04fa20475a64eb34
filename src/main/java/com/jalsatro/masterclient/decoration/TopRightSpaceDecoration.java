/*
 * Adds the same pixel gap above and to the right of every item, the first and last included, so
 * the gap also appears along the list's top and right edges.
 */
package com.jalsatro.masterclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 列表项上方和右侧间距
 */
public class TopRightSpaceDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public TopRightSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        outRect.right = space;
    }
}
