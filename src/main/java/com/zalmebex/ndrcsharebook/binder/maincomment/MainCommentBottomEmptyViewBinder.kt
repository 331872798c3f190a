/*
 * Supplies the row shown for a CommentBottomEmpty item in a MultiType comment list. The row only
 * inflates recycler_main_comment_bottom_empty_adapter, and binding changes nothing. So its whole
 * appearance comes from that layout, and the item's fields are never read.
 */
package com.zalmebex.ndrcsharebook.binder.maincomment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.comment.CommentBottomEmpty

import me.drakeet.multitype.ItemViewBinder

class MainCommentBottomEmptyViewBinder : ItemViewBinder<CommentBottomEmpty, MainCommentBottomEmptyViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CommentBottomEmpty) {
        bindCommentBottomEmpty(holder, item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /****************************************************功能函数**************************************************************/

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_main_comment_bottom_empty_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Left empty, so every CommentBottomEmpty item renders the same way. Nothing is reset here,
     * which leaves recycled holders as inflated.
     */
    protected fun bindCommentBottomEmpty(holder: ViewHolder, empty: CommentBottomEmpty) {

    }

}
