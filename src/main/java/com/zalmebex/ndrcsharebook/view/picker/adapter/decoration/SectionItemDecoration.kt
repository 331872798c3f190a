/*
 * Reads the data only through the size and sectionAt functions, so subclasses can supply any list.
 * getItemOffsets opens headerHeight of space above each row that starts a section, onDraw paints
 * that row's header into the space, and onDrawOver paints the first visible row's section pinned
 * at the top, drawn last so it covers the scrolling rows.
 */
package com.zalmebex.ndrcsharebook.view.picker.adapter.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalmebex.ndrcsharebook.view.picker.model.Unit

/**
 * 分组标题：在每组第一行的上方画出组名（如 "常用"、"A"），列表顶部的组名悬停。
 * Rows past the end of the data have no section and get no header.
 */
open class SectionItemDecoration protected constructor(
    context: Context,
    private val size: () -> Int,
    private val sectionAt: (Int) -> String?
) : RecyclerView.ItemDecoration() {

    constructor(context: Context, datas: List<Unit>) : this(context, { datas.size }, { datas[it].section })

    private val density = context.resources.displayMetrics.density
    private val headerHeight = (28 * density).toInt()
    private val bgPaint = Paint().apply { color = Color.parseColor("#f3f3f3") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textSize = 14 * context.resources.displayMetrics.scaledDensity
    }

    /**
     * Out-of-range positions, including -1 for a view without an adapter position, give null and
     * so no header.
     */
    private fun section(position: Int): String? =
        if (position in 0 until size()) sectionAt(position) else null

    private fun startsSection(position: Int): Boolean {
        val s = section(position)
        // A null or empty section never starts a group; for sections A, A, B the rows at 0 and 2
        // each start one.
        return !s.isNullOrEmpty() && (position == 0 || s != section(position - 1))
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (startsSection(parent.getChildAdapterPosition(view))) outRect.set(0, headerHeight, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (startsSection(position)) {
                val bottom = child.top - (child.layoutParams as RecyclerView.LayoutParams).topMargin
                drawHeader(c, parent, bottom - headerHeight, section(position)!!)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val first = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(first)
        val s = section(position)
        if (s.isNullOrEmpty()) return
        var top = 0
        // The next section's header pushes the sticky one up.
        val next = section(position + 1)
        // With headerHeight 84px (28dp at density 3), a first row whose bottom is at 50 and a
        // following row of another section, the header is drawn at -34 and slides up with the row;
        // at the end of the data next is null and nothing is pushed.
        if (next != null && next != s && first.bottom < headerHeight) top = first.bottom - headerHeight
        drawHeader(c, parent, top, s)
    }

    private fun drawHeader(c: Canvas, parent: RecyclerView, top: Int, text: String) {
        c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(),
            (top + headerHeight).toFloat(), bgPaint)
        // ascent is negative, so this places the baseline where the glyph box is centred between
        // top and top plus headerHeight.
        val y = top + (headerHeight - textPaint.descent() - textPaint.ascent()) / 2
        c.drawText(text, parent.paddingLeft + 16 * density, y, textPaint)
    }
}
