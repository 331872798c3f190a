/*
 * Implements the search unit binder's click callback, which ignores every tap on unit rows.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchUnitViewBinder
import com.zalmebex.ndrcsharebook.model.unit.Unit

class SearchUnitClickListener : SearchUnitViewBinder.OnClickLis{
    override fun click(view: View, unit: Unit, position: Int) {
        // 点击不做处理
    }
}
