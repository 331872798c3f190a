/*
 * Implements the search service classification binder's click callback, which ignores every tap on
 * those rows.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchSerClassificationViewBinder
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification

class SearchServiceClassificationClickListener : SearchSerClassificationViewBinder.OnClickLis{
    override fun click(view: View, classification: ServiceClassification, position: Int) {
        // 点击不做处理
    }
}
