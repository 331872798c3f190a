/*
 * Scroll listener that calls onLoadMore once the last item of a LinearLayoutManager list is fully
 * visible, at most once for each item count it sees. Other layout managers only get an error log.
 */
package com.zalmebex.ndrcsharebook.utils.recyclerview

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalmebex.ndrcsharebook.utils.LogUtils

abstract class OnLoadMoreListener:RecyclerView.OnScrollListener() {

    private var lastItemCount:Int=0
    private var layoutManager: LinearLayoutManager? = null
    private var itemCount: Int = 0
    private var lastPosition: Int = 0


    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (recyclerView.layoutManager is LinearLayoutManager){
            layoutManager = recyclerView.layoutManager as LinearLayoutManager
            itemCount = layoutManager?.itemCount!!
            lastPosition = layoutManager?.findLastCompletelyVisibleItemPosition()!!

            if (lastItemCount!=itemCount){
                // Example: with 20 items and position 19 fully visible, onLoadMore fires and 20 is
                // stored. Further scrolling fires it again only after the adapter's count changes.
                if (lastPosition == itemCount-1){
                    lastItemCount = itemCount
                    onLoadMore()
                }
            }

        }else{
            LogUtils.e("OnLoadMoreListener The OnLoadMoreListener only support LinearLayoutManager")
        }

    }

    abstract fun onLoadMore()

}
