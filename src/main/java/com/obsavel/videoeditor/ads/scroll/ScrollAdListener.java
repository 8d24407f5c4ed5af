/*
 * Single-method callback that receives an item View through onScrollAdView.
 */
package com.obsavel.videoeditor.ads.scroll;

import android.view.View;

public interface ScrollAdListener {
    /**
     * 滚动条数据监听
     *
     * @param view 条目视图
     */
    void onScrollAdView(View view);
}
