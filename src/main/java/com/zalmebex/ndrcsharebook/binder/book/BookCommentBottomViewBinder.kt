/*
 * Supplies the row for CommentBottom items in a MultiType list. It inflates a fixed layout and
 * binds nothing from the item, so every such row looks the same.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.comment.CommentBottom
import me.drakeet.multitype.ItemViewBinder

class BookCommentBottomViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, o: Any) {
        // The casts assume registration for CommentBottom only, so other item types throw
        // ClassCastException.
        bindCommentBottom(holder as BookCommentBottomViewBinder.ViewHolder,o as CommentBottom)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater,group)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_main_comment_bottom_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * The body is empty, so none of the item's contents reach the view.
     */
    protected fun bindCommentBottom(holder: ViewHolder, commentBottom: CommentBottom) {

    }

    /**
     * Holds no view references because binding reads none.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
