/*
 * Binds the list of pick missions to a RecyclerView, building a mission card for view type 0 and
 * an empty-list notice for view type 1. Each card shows the mission's creation time, grab count,
 * seller type, work type, scheduled time and address, plus a circular avatar. Tapping a card opens
 * PickMissionDetailActivity with the order id, grab count and this adapter's state. The same
 * state, fixed at construction, also chooses the wording of the empty-list notice. Rows come from
 * the inherited items list.
 */
package com.jalsatro.masterclient.adapter.pick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.base.EmptyViewHolder;
import com.jalsatro.masterclient.holder.PickMissionViewHolder;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.model.PickMissionInfo;
import com.jalsatro.masterclient.ui.activity.PickMissionDetailActivity;
import com.jalsatro.masterclient.utils.CircleCropTransformation;

public class PickMissionAdapter extends BaseListAdapter<PickMissionInfo> {


    private Context context;
    private Activity activity;
    /**
     * Set once in the constructor; it is passed to the detail screen as the "state" extra and
     * picks the empty-list tip text.
     */
    private int state = 0; // 0 未抢单 1已抢单

    public PickMissionAdapter(Context context, Activity activity, int state) {
        this.context = context;
        this.activity = activity;
        this.state = state;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only view types 0 and 1 create a holder; any other type reaches the default branch and
        // the method returns null.
        switch (viewType) {
            case 0:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_mission, parent, false);
                holder = new PickMissionViewHolder(itemView);
                break;
            case 1:
                View emptyLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_noorder, parent, false);
                holder = new EmptyViewHolder(emptyLayout);
                break;
                default:
                    break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PickMissionViewHolder) {
            PickMissionViewHolder viewHolder = (PickMissionViewHolder) holder;
            PickMissionInfo pickInfo = items.get(position);
            // A null entry returns before any text, image or click listener is set on this holder.
            if(pickInfo == null){
                return;
            }

            viewHolder.date.setText("发布时间："+pickInfo.getCreateTime());
            viewHolder.people.setText(pickInfo.getGrabCount()+"人抢单");
            viewHolder.seller.setText(pickInfo.getSellerType());
            viewHolder.shopName.setText("施工工种："+pickInfo.getWorkTypeName());
            viewHolder.time.setText("施工时间："+pickInfo.getOrderTime());
            // 加载logo
            String pic = "";
            // Source 1 takes the picture name from the shop-logo base URL; any other source value,
            // for example 2, gives WORKER_HEAD_IMG_URL plus getUserPic().
            if(pickInfo.getSource() == 1){
                pic = ServerUrls.SHOP_LOGO_URL+pickInfo.getUserPic();
            }
            else{
                pic = ServerUrls.WORKER_HEAD_IMG_URL+pickInfo.getUserPic();
            }
            // While the image loads, login_icon is shown as a placeholder, and the loaded bitmap
            // is cropped to a circle.
            Glide.with(context).load(pic).bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).placeholder(R.drawable.login_icon).into(viewHolder.customerImage);
            viewHolder.location.setText("施工地区："+pickInfo.getAddress());
            // 详情入口
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PickMissionDetailActivity.class);
                    // The entry is read again from items when the click happens, at the position
                    // captured when this row was bound.
                    intent.putExtra("mission", items.get(position).getOrderId());
                    intent.putExtra("count", items.get(position).getGrabCount());
                    intent.putExtra("state", PickMissionAdapter.this.state);
                    ActivityUtils.startActivity(intent);
                }
            });
        }
        // 无数据 提示
        else{
            // An empty-list holder holds the inflated layout_home_noorder, so both tip views are
            // found by id inside it.
            TextView textTip1 = (TextView)holder.itemView.findViewById(R.id.home_noOrde_tip);
            TextView textTip2 = (TextView)holder.itemView.findViewById(R.id.home_noOrde_tip2);
            // State 1 shows "no grabbed orders yet" and hides the second tip. Any other state
            // shows "no orders waiting to be grabbed" and leaves the second tip unchanged.
            if(state == 1){
                textTip1.setText("暂时没有已抢订单");
                textTip2.setVisibility(View.GONE);
            }
            else{
                textTip1.setText("暂时没有待抢订单");
            }
        }
    }


}
