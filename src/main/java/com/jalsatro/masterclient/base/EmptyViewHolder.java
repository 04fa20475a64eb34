/*
 * Holds the row view shown at the single empty-list position, view type 1.
 */
package com.jalsatro.masterclient.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 当数据集合为空是展示
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
