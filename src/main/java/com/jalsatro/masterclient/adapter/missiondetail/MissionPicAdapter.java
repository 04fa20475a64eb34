/*
 * Shows an order's pictures as a list of thumbnails, each loaded with Glide from
 * ServerUrls.ORDER_DEMAND_IMG_URL plus the item's string. Tapping a thumbnail opens a full-screen
 * preview of every picture in the list, starting at the tapped one.
 */
package com.jalsatro.masterclient.adapter.missiondetail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.global.ServerUrls;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPreview;

/**
 * 类描述：工单详情图片适配器
 */
public class MissionPicAdapter extends BaseListAdapter<String> {

    private Activity activity;
    /**
     * Full URLs of all items. It is rebuilt on each bind, so the preview always receives the whole
     * list and not just the bound picture.
     */
    private ArrayList<String> picUrls = new ArrayList<String>();

    public MissionPicAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PicViewHolder holder = null;
        // Only view type 0 gets a holder; any other type returns null.
        if (viewType == 0) {
            View itemView = View.inflate(activity, R.layout.item_missiondetail_pic, null);
            holder = new PicViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PicViewHolder) {
            PicViewHolder h = (PicViewHolder) holder;
            Glide.with(activity).load(ServerUrls.ORDER_DEMAND_IMG_URL + items.get(position)).into(h.imageView);

            // Cleared before refilling, so repeated binds don't append duplicate URLs.
            picUrls.clear();
            for (int i = 0; i < items.size(); i++) {
                picUrls.add(ServerUrls.ORDER_DEMAND_IMG_URL + items.get(i));
            }
            //查看大图
            h.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the preview at this item's index with deleting turned off; 1001 is the
                    // request code handed back to the activity's result callback.
                    PhotoPreview.builder().setPhotos(picUrls).setCurrentItem(position).setShowDeleteButton(false).start(activity, 1001);
                }
            });
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_missiondetail_pic);
        }
    }
}
