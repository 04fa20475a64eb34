/*
 * Base RecyclerView adapter that keeps a typed item list with an empty state: an empty list
 * reports one row of view type 1 for an empty view, and a non-empty one reports one type-0 row per
 * item.
 */
package com.jalsatro.masterclient.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: RecyclerView万能adapter基类
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items = new ArrayList<>();

    public BaseListAdapter() {
    }

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // With 0 items the count is 1, so that single position must be bound as the empty view and
        // never read from items.
        return items.size() == 0 ? 1 : items.size();
    }

    public void addItems(List<T> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    // 数据为空时返回1，用于显示空视图
    @Override
    public int getItemViewType(int position) {
        return items.size() > 0 ? 0 : 1;
    }
}
