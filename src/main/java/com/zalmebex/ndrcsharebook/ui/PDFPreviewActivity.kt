/*
 * Opens the PDF file named by the "AssetsPdf" extra for horizontal viewing, one page at a time. It
 * shows the current page over the page count and returns the current page when any page is tapped.
 * A null path or a missing file closes the screen with a toast before anything loads.
 */
package com.zalmebex.ndrcsharebook.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseNoMVPActivity
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import java.io.File

/**
 * PDF 页面预览：逐页横向翻看 "AssetsPdf" 指向的文件，点击某页以 RESULT_OK 返回该页 "pageNum"。
 */
class PDFPreviewActivity : BaseNoMVPActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_preview)
        findViewById<TextView>(R.id.tv_title)?.text = "预览"
        findViewById<TextView>(R.id.view_back)?.setOnClickListener { finish() }

        val path = intent.getStringExtra("AssetsPdf")
        if (path == null || !File(path).exists()) {
            ToastUtil.showToast("文件不存在")
            finish()
            // finish() does not end onCreate, so without this return the PDFView would still try
            // to load the missing file.
            return
        }
        val pdfView = findViewById<PDFView>(R.id.pdf_view)
        val tvPage = findViewById<TextView>(R.id.tv_page)
        pdfView.fromFile(File(path))
            .swipeHorizontal(true)
            .pageSnap(true)
            .pageFling(true)
            .autoSpacing(true)
            .onPageChange { page, pageCount -> tvPage?.text = "${page + 1} / $pageCount  点击页面跳转" }
            .onTap {
                // pageNum is 0-based while the label adds one: on the third page the label reads
                // "3 / n" and 2 is returned.
                setResult(Activity.RESULT_OK, Intent().putExtra("pageNum", pdfView.currentPage))
                finish()
                true
            }
            .load()
    }

    override fun onDestroy() {
        findViewById<PDFView>(R.id.pdf_view)?.recycle()
        super.onDestroy()
    }
}
