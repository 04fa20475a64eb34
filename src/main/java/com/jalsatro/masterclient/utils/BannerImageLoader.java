package com.jalsatro.masterclient.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Description: 轮播图图片加载
 */
public class BannerImageLoader extends ImageLoader {

    /**
     * Loads through the application, as a home answer may still arrive for a screen that a
     * configuration change has destroyed.
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }
}
