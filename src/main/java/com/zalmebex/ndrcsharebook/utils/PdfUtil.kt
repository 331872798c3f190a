package com.zalmebex.ndrcsharebook.utils

import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfDocument
import java.io.Serializable

/**
 * The outline (目录) of the PDF last loaded, flattened in reading order.
 */
object PdfUtil {

    /** One outline entry: its title, its 0-based page and its depth (0 = top level). */
    data class Catelogue(val title: String, val pageIdx: Int, val level: Int) : Serializable

    private val catelogues = ArrayList<Catelogue>()

    fun loadComplete(pdfView: PDFView?) {
        catelogues.clear()
        pdfView?.tableOfContents?.let { add(it, 0) }
    }

    private fun add(bookmarks: List<PdfDocument.Bookmark>, level: Int) {
        for (bookmark in bookmarks) {
            catelogues.add(Catelogue(bookmark.title ?: "", bookmark.pageIdx.toInt(), level))
            if (bookmark.hasChildren()) add(bookmark.children, level + 1)
        }
    }

    fun getCatelogues(): ArrayList<Catelogue> = catelogues
}
