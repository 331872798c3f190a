// Stand-in of the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written from the app's calls.
package com.lcodecore.tkrefreshlayout;

/** Receives the pull-down (refresh) and pull-up (load more) of a TwinklingRefreshLayout. */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
