/*
 * Implements the search classification binder's click callback as a no-op, so taps on those rows
 * start nothing.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchBookClassificationViewBinder
import com.zalmebex.ndrcsharebook.model.search.SearchBookClassification

class SearchBookClassificationClickListener : SearchBookClassificationViewBinder.OnClickLis{
    override fun click(view: View, classification: SearchBookClassification, position: Int) {
        // 点击不做处理
    }
}
