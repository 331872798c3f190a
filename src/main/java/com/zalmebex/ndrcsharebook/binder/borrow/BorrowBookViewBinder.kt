/*
 * Binds BorrowBook items into clickable rows showing a cover image, title, author and a status
 * badge. onCreateViewHolder inflates the row via newViewHolder, and onBindViewHolder fills it via
 * bindBorrowBook. bindBorrowBook sets each field with a placeholder fallback and loads the cover
 * asynchronously with Glide using the application context. The whole row forwards taps to the
 * listener from setLis, which is read at bind time.
 */
package com.zalmebex.ndrcsharebook.binder.borrow

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBook
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class BorrowBookViewBinder : ItemViewBinder<BorrowBook, BorrowBookViewBinder.ViewHolder>() {

    private var lis: OnClickLis? = null

    /**
     * 点击回调接口
     */
    interface OnClickLis {
        fun click(view: View, book: BorrowBook, position: Int)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: BorrowBook) {
        bindBorrowBook(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return newViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun newViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_borrow_book_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindBorrowBook(holder: ViewHolder, book: BorrowBook) {
        // The same default cover serves as placeholder and error image, so rows show it while
        // loading and when a load fails.
        val options = RequestOptions()
                .placeholder(R.drawable.cover_17_22)
                .error(R.drawable.cover_17_22)
        // The badge shows only when status trims to exactly "1"; any other value, or a status
        // rejected by Utils.isTextNull, hides it. Every branch sets visibility explicitly because
        // recycled holders keep their last state.
        if (Utils.isTextNull(book.status)) {
            if ("1" == book.status!!.trim()) {
                holder.imgStatus.visibility = View.VISIBLE
            } else {
                holder.imgStatus.visibility = View.GONE
            }
        } else {
            holder.imgStatus.visibility = View.GONE
        }
        if (Utils.isTextNull(book.name)) {
            holder.tvTitle.text = book.name!!.trim()
        } else {
            holder.tvTitle.text = "暂无书名"
        }
        if (Utils.isTextNull(book.author)) {
            holder.tvUser.text = book.author!!.trim()
        } else {
            holder.tvUser.text = "暂无作者"
        }
        // A non-empty photo URL is trimmed and loaded with a 2000 ms cross-fade, with the local
        // default cover as a thumbnail until it arrives. Without a photo, the default drawable is
        // still loaded through Glide rather than set directly, so any pending request on this
        // recycled ImageView is replaced.
        if (Utils.isTextNull(book.photo)) {
            Glide.with(BaseApplication.mContext).load(book.photo!!.trim()).apply(options).transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22)).into(holder.imgCover)
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22).apply(options).transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22)).into(holder.imgCover)
        }
        if (lis != null) {
            // Taps anywhere on the row report the position read at tap time.
            holder.itemLayout.setOnClickListener { view -> lis!!.click(view, book, holder.adapterPosition) }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvUser: TextView = itemView.findViewById(R.id.tv_user)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val imgStatus: ImageView = itemView.findViewById(R.id.img_status)
    }
}
