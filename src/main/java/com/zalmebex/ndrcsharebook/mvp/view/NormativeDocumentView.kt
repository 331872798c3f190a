/*
 * Extends BaseView with abstract methods that return nothing, so each concrete implementer must
 * override every one; the interface holds no state and fixes no call order.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.normativedocument.NDBottom
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface NormativeDocumentView: BaseView {
    fun refreshStop(mark: Int, msg: String)
    /**
     * The middle payload is typed Any, so an implementer must check its runtime type before using
     * it; it arrives together with an Int total.
     */
    fun getMiddleSuccess(total: Int, any: Any)
    fun getBottomSuccess(list: List<NDBottom>)
    fun getTopSuccess(bookInfo: EBookInfo)
    fun startRefresh()
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun goodSuccess(circleItem: CircleItem, position: Int)
    fun goodCancelSuccess(circleItem: CircleItem, position: Int)
    /**
     * Carries the CommentItem with two Int values, mark and position, whose meanings the interface
     * leaves to implementer and caller.
     */
    fun commentSuccess(commentItem: CommentItem, mark: Int, position: Int)
    fun removeSuccess(position: Int)
    fun collectionOrCancelSuccess()
    fun recommendCancelSuccess()
}
