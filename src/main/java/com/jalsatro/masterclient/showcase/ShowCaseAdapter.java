/*
 * Shows a case's pictures on top of BaseListAdapter. Type 0 rows load WORKER_CASE_IMG_URL plus the
 * item's picUrl with Glide, and type 1 is the single empty row the base class reports when there
 * are no items. Clicks on picture rows go to the item-child listener with their position.
 */
package com.jalsatro.masterclient.showcase;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.base.EmptyViewHolder;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.listener.OnItemChildClickListener;
import com.jalsatro.masterclient.model.ShowCaseInfo;

public class ShowCaseAdapter extends BaseListAdapter<ShowCaseInfo.CasePicInfo> {

    private Context context;
    private OnItemChildClickListener listener;

    public void setItemClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    public ShowCaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 0 and 1 are the two values getItemViewType in BaseListAdapter returns.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = View.inflate(context, R.layout.item_showcase_pic, null);
                holder = new PicViewHolder(view);
                break;
            case 1:
                view = View.inflate(context, R.layout.item_showcase_empty, null);
                holder = new EmptyViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The empty row holds an EmptyViewHolder and is skipped, so items is read only when the
        // list is non-empty and position is a real index.
        if (holder instanceof PicViewHolder) {
            PicViewHolder viewHolder = (PicViewHolder) holder;
            ShowCaseInfo.CasePicInfo info = items.get(position);
            Glide.with(context).load(ServerUrls.WORKER_CASE_IMG_URL + info.getPicUrl()).placeholder(R.drawable.login_icon).into(viewHolder.image);
            // The position captured at bind time is the value passed to the listener on click.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemChildClick(ShowCaseAdapter.this, view, position);
                    }
                }
            });
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PicViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_showcase_pic);
        }
    }

}
