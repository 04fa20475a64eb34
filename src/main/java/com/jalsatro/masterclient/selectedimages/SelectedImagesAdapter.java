/*
 * RecyclerView adapter for chosen images held as strings, where the final entry is a drawable
 * resource id written as a number. Each row loads its image with Glide and forwards clicks to an
 * item-child listener with that row's position.
 */
package com.jalsatro.masterclient.selectedimages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.listener.OnItemChildClickListener;

import java.util.List;

public class SelectedImagesAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> images;
    private OnItemChildClickListener listener;

    public void setItemClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    public SelectedImagesAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectedimages_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        if (images.size() >= 1) {
            if (position == images.size() - 1) {
                // The last entry is parsed with Integer.valueOf and loaded as a resource id, so it
                // must hold a decimal integer or a NumberFormatException is thrown; with three
                // entries, position 2 takes this branch and positions 0 and 1 load their strings.
                int imageId = Integer.valueOf(images.get(images.size() - 1));
                Glide.with(context).load(Integer.valueOf(imageId)).into(viewHolder.image);
            } else {
                Glide.with(context).load(images.get(position)).into(viewHolder.image);
            }
        }
        // 设置图片个数
        if (position >= 6) {
            viewHolder.image.setVisibility(View.GONE);
        } else {
            viewHolder.image.setVisibility(View.VISIBLE);
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemChildClick(SelectedImagesAdapter.this, view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_selectedimages_image);
        }
    }

}
