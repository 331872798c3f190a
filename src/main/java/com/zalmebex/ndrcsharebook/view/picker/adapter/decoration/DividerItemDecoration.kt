/*
 * Reserves a gap under every row but the last and paints a gray line into it; getItemOffsets and
 * onDraw both ask isLast, so the space reserved and the line drawn agree.
 */
package com.zalmebex.ndrcsharebook.view.picker.adapter.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 列表分隔线：每行下方一条 1px 的浅灰线，最后一行除外。
 */
class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.parseColor("#eeeeee") }
    private val height = 1
    /**
     * Left indent after the padding, 16dp in pixels, e.g. 48px at density 3; the line still runs
     * all the way to the right padding edge.
     */
    private val inset = (16 * context.resources.displayMetrics.density).toInt()

    /**
     * With no adapter the count is 0, so only a view at position -1 counts as last.
     */
    private fun isLast(view: View, parent: RecyclerView): Boolean =
        parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (isLast(view, parent)) 0 else height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect((parent.paddingLeft + inset).toFloat(), top.toFloat(),
                (parent.width - parent.paddingRight).toFloat(), (top + height).toFloat(), paint)
        }
    }
}
