/*
 * Implements the second-level search column binder's click callback, which ignores every tap on
 * those rows.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchColumnSecondViewBinder
import com.zalmebex.ndrcsharebook.model.search.SearchColumnSecond

class SearchColumnSecondClickListener : SearchColumnSecondViewBinder.OnClickLis{
    override fun click(view: View, second: SearchColumnSecond, position: Int) {
        // 点击不做处理
    }
}
