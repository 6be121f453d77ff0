/*
 * Stand-in for the youth banner 1.4 library (com.youth.banner), which no registry here serves:
 * told which page of the banner was clicked.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the index of the clicked page's image in the list given to setImages. */
    void OnBannerClick(int position);
}
