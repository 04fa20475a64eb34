/*
 * Looks up the child views of one mission list item once, when the holder is created, and exposes
 * them as public fields so the adapter can fill them on each bind without calling findViewById
 * again.
 */
package com.jalsatro.masterclient.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.masterclient.R;

/**
 * 工单列表的 item（item_mission_mission）
 */
public class MissionViewHolder extends RecyclerView.ViewHolder {
    public TextView orderResource;
    public TextView orderStatus;
    public ImageView customerImage;
    public TextView customerName;
    public TextView customerNum;
    public TextView callCustomer;
    public TextView customerAddress;
    public TextView date;
    /**
     * Typed as LinearLayout, unlike the other fields, to match the container with that id in the
     * item layout.
     */
    public LinearLayout totalPriceLayout;
    public TextView orderAmount;
    public TextView cancelOrder;
    public TextView nextMove;

    public MissionViewHolder(View itemView) {
        // Each lookup returns null if the inflated layout lacks that id, and a cast throws
        // ClassCastException if the view there has another type, so the layout and these casts
        // must change together.
        super(itemView);
        orderResource = (TextView) itemView.findViewById(R.id.tv_mission_orderResource);
        orderStatus = (TextView) itemView.findViewById(R.id.tv_mission_orderStatus);
        customerImage = (ImageView) itemView.findViewById(R.id.iv_mission_customerImage);
        customerName = (TextView) itemView.findViewById(R.id.tv_mission_customerName);
        customerNum = (TextView) itemView.findViewById(R.id.tv_mission_customerNum);
        callCustomer = (TextView) itemView.findViewById(R.id.tv_mission_callCustomer);
        customerAddress = (TextView) itemView.findViewById(R.id.tv_mission_customerAddress);
        date = (TextView) itemView.findViewById(R.id.tv_mission_date);
        totalPriceLayout = (LinearLayout) itemView.findViewById(R.id.linear_mission_totalPrice);
        orderAmount = (TextView) itemView.findViewById(R.id.tv_mission_orderAmount);
        cancelOrder = (TextView) itemView.findViewById(R.id.tv_mission_cancelOrder);
        nextMove = (TextView) itemView.findViewById(R.id.tv_mission_nextMove);
    }
}
