/*
 * Lists the outline entries passed in the "catelogues" extra, indenting each title by one
 * full-width space per level, and returns the tapped entry's page. The adapter rows and the click
 * handler both read the same catelogues list, so a row's position is also the index of its entry.
 */
package com.zalmebex.ndrcsharebook.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseNoMVPActivity
import com.zalmebex.ndrcsharebook.utils.PdfUtil

/**
 * PDF 目录：列出 "catelogues" 中的条目（按层级缩进），点击后以 RESULT_OK 返回该条目的页码 "pageNum"。
 */
class PDFCatelogueActivity : BaseNoMVPActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_catelogue)
        findViewById<TextView>(R.id.tv_title)?.text = "目录"
        findViewById<TextView>(R.id.view_back)?.setOnClickListener { finish() }

        @Suppress("UNCHECKED_CAST")
        val catelogues = intent.getSerializableExtra("catelogues") as? List<PdfUtil.Catelogue> ?: emptyList()
        // A level-2 entry gets two full-width spaces before its title.
        val titles = catelogues.map { "　".repeat(it.level) + it.title }
        val listView = findViewById<ListView>(R.id.list_view)
        listView.emptyView = findViewById(R.id.tv_empty)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("pageNum", catelogues[position].pageIdx))
            finish()
        }
    }
}
