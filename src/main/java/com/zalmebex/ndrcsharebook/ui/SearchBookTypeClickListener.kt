/*
 * Implements the search book type binder's click callback, which ignores every tap on type rows.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchBookTypeViewBinder
import com.zalmebex.ndrcsharebook.model.search.SearchBookType

class SearchBookTypeClickListener : SearchBookTypeViewBinder.OnClickLis{
    override fun click(view: View, type: SearchBookType, position: Int) {
        // 点击不做处理
    }
}
