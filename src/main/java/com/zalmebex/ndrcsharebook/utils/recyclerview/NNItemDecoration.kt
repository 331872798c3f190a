/*
 * RecyclerView item decoration that sets every item's offsets to zero on all four sides, so it
 * adds no spacing.
 */
package com.zalmebex.ndrcsharebook.utils.recyclerview

import android.graphics.Rect
import android.support.v7.widget.RecyclerView

class NNItemDecoration(private val space:Int):RecyclerView.ItemDecoration(){

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        outRect.set(0,0,0,0)
    }

}
