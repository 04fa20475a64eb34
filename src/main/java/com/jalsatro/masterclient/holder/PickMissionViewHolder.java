/*
 * Caches the seven child views of one grab-order list item at construction, so binding only has to
 * set their contents.
 */
package com.jalsatro.masterclient.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.masterclient.R;

/**
 * 抢单列表的 item（item_pick_mission）
 */
public class PickMissionViewHolder extends RecyclerView.ViewHolder {
    public ImageView customerImage;
    public TextView seller;
    public TextView people;
    public TextView date;
    public TextView shopName;
    public TextView time;
    public TextView location;

    public PickMissionViewHolder(View itemView) {
        // Each id must exist in the inflated item layout with the cast type, or the field stays
        // null or the cast throws.
        super(itemView);
        customerImage = (ImageView) itemView.findViewById(R.id.iv_pick_customerImage);
        seller = (TextView) itemView.findViewById(R.id.tv_pick_seller);
        people = (TextView) itemView.findViewById(R.id.tv_pick_people);
        date = (TextView) itemView.findViewById(R.id.tv_pick_date);
        shopName = (TextView) itemView.findViewById(R.id.tv_pick_shopName);
        time = (TextView) itemView.findViewById(R.id.tv_pick_time);
        location = (TextView) itemView.findViewById(R.id.tv_pick_location);
    }
}
