// Stand-in for Banner (com.youth.banner.listener.OnBannerListener): a click on the banner image at a position.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
