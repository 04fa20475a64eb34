/*
 * Gives every item of a RecyclerView the same gap below it, in pixels as passed to the
 * constructor; the last item gets it too and the other sides are left untouched.
 */
package com.jalsatro.masterclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 列表项底部间距
 */
public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public BottomSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
