/*
 * Caches the six child views of one refund record row at construction, so the adapter can set them
 * on each bind.
 */
package com.jalsatro.masterclient.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.masterclient.R;

/**
 * 退款详情的一条记录（item_refound_detail）
 */
public class RefundDetailViewHolder extends RecyclerView.ViewHolder {
    public ImageView head;
    public TextView title;
    public TextView time;
    public TextView status;
    /**
     * status and statusText are two separate TextViews found under separate ids, so each must be
     * set on its own.
     */
    public TextView statusText;
    public TextView amount;

    public RefundDetailViewHolder(View itemView) {
        super(itemView);
        head = (ImageView) itemView.findViewById(R.id.iv_refounddetail_head);
        title = (TextView) itemView.findViewById(R.id.tv_refounddetail_title);
        time = (TextView) itemView.findViewById(R.id.tv_refounddetail_time);
        status = (TextView) itemView.findViewById(R.id.tv_refounddetail_status);
        statusText = (TextView) itemView.findViewById(R.id.tv_refounddetail_statusText);
        amount = (TextView) itemView.findViewById(R.id.tv_refounddetail_amount);
    }
}
