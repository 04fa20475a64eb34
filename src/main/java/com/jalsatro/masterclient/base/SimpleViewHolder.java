/*
 * Plain view holder that only wraps an item view and keeps no references to its children.
 */
package com.jalsatro.masterclient.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 简单的item viewholder
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
