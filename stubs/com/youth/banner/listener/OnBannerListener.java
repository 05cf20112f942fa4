// Stand-in for the youth banner library 1.4.x (not served): tap listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
