package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.support.v7.app.AlertDialog

/**
 * Asks before the search switches to another unit's books; lis runs only on confirm.
 */
class BookUnitDialog(private val context: Context, private val lis: SingleOnclickLis) {
    fun show() {
        AlertDialog.Builder(context)
            .setMessage("切换到该单位后将查看该单位的图书，是否切换？")
            .setNegativeButton("取消", null)
            .setPositiveButton("切换") { _, _ -> lis.click() }
            .show()
    }
}
