/*
 * Declares the callbacks the hottest-discussion screen implements. These cover messages, a loading
 * dialog, refresh start and stop, and network errors. A JSONArray page arrives with its total, and
 * the good, good-cancel, removal and comment results each name the list position they apply to.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import org.json.JSONArray

/**
 * describe： 讨论 - 最热 - ui回调类
 */

interface ReHotView : BaseView {

    fun showSuccess(msg: String)
    fun getFail(msg: String)

    fun showDialog()
    fun dismissDialog()

    fun refreshStop()
    fun startRefresh()

    fun showNetError()
    fun showNetDataError()

    fun getCommentsSuccess(total: Int, adsArray: JSONArray)
    fun goodSuccess(circleItem: CircleItem, position: Int)
    fun goodCancelSuccess(circleItem: CircleItem, position: Int)
    fun removeSuccess(position: Int)
    fun commentSuccess(commentItem: CommentItem, mark: Int, position: Int)
    fun removeCommentSuccess()

    fun exitLogin()

}
