/*
 * Callback for a click on a view inside a list item, given the adapter, the clicked view and the
 * position.
 */
package com.jalsatro.masterclient.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemChildClickListener {

    void onItemChildClick(RecyclerView.Adapter adapter, View view, int position);
}
