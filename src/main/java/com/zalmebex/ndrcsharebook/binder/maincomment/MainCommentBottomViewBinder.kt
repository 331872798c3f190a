/*
 * Supplies the row shown for a CommentBottom item in a MultiType comment list. The row is inflated
 * from recycler_main_comment_bottom_adapter, and binding changes nothing. So every row looks the
 * same and the item's data is never shown.
 */
package com.zalmebex.ndrcsharebook.binder.maincomment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.comment.CommentBottom

import me.drakeet.multitype.ItemViewBinder

class MainCommentBottomViewBinder : ItemViewBinder<CommentBottom, MainCommentBottomViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CommentBottom) {
        bindCommentBottom(holder, item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /****************************************************功能函数**************************************************************/

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_main_comment_bottom_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Left empty, so no per-item state is applied and rows need no reset when recycled.
     */
    protected fun bindCommentBottom(holder: ViewHolder, commentBottom: CommentBottom) {

    }
}
