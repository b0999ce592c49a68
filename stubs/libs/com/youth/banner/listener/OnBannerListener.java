// Stand-in for Banner's OnBannerListener (youth): told which page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
