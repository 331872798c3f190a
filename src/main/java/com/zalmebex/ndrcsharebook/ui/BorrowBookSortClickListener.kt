/*
 * Implements the sort view binder's click callback, which is handed the tapped view, its
 * BorrowBookSort item and that item's position.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View
import com.zalmebex.ndrcsharebook.binder.main.serviceclassification.BorrowBookSortViewBinder
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookSort

class BorrowBookSortClickListener : BorrowBookSortViewBinder.OnClickLis{
    override fun click(view: View, sort: BorrowBookSort, position: Int) {
    }
}
