/*
 * Implements the search book unit binder's click callback, which ignores every tap on unit rows.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchBookUnitViewBinder
import com.zalmebex.ndrcsharebook.model.search.BookUnit

class SearchBookUnitClickListener : SearchBookUnitViewBinder.OnClickLis{
    override fun click(view: View, unit: BookUnit, position: Int) {
        // 点击不做处理
    }
}
