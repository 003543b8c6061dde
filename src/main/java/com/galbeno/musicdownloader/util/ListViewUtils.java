/*
 * Tells the refresh layout when pull-to-refresh and load-more may start, based on the
 * RecyclerView's scroll position.
 */
package com.galbeno.musicdownloader.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeno.musicdownloader.ui.widget.MusicRefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

/**
 * 列表刷新、加载更多的滚动边界判断
 */
public class ListViewUtils {

    public static void setScreenNoMore(MusicRefreshLayout mRefreshLayout, RecyclerView mRecyclerView) {
        if (mRefreshLayout==null){
            return;
        }
        mRefreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                if (mRecyclerView == null) {
                    return false;
                }
                // Refresh is allowed only when the list is scrolled to the very top.
                return mRecyclerView.computeVerticalScrollOffset() == 0;
            }

            @Override
            public boolean canLoadMore(View content) {
                if (mRecyclerView == null) {
                    return false;
                }
                int range = mRecyclerView.computeVerticalScrollRange();
                int offset = mRecyclerView.computeVerticalScrollOffset();
                int extent = mRecyclerView.computeVerticalScrollExtent();
                // Content shorter than the view, where the view's height exceeds the scroll range,
                // never triggers load-more. Otherwise load-more starts at the bottom: range 2000,
                // offset 1200 and extent 800 give 2000 <= 2000, which is true.
                if (mRecyclerView.getHeight() > range) {
                    return false;
                } else {
                    return range <= offset + extent;
                }
            }
        });
    }
}
