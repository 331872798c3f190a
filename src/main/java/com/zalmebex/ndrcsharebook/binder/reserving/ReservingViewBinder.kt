/*
 * Fills one row of a reserving list from a MainBook through the MultiType ItemViewBinder hooks.
 * onCreateViewHolder inflates the reserving layout and caches its child views in ViewHolder.
 * onBindViewHolder writes the cover, title, author and the book's text field into them, using the
 * default cover, fixed text or a hidden view when a value is blank. Clicks reach lis only if
 * setLis was called before the row was bound.
 */
package com.zalmebex.ndrcsharebook.binder.reserving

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
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class ReservingViewBinder : ItemViewBinder<MainBook, ReservingViewBinder.ViewHolder>() {

    /**
     * Null until setLis runs; each bind checks it before wiring the row click.
     */
    private var lis: ReservingViewBinder.OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: MainBook) {
        bindReservingItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    /**
     * Takes effect for rows bound afterwards; visible rows keep their previous click state until
     * rebound.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_reserving_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindReservingItem(holder: ViewHolder, mainBook: MainBook) {
        //加载中和加载失败时显示默认封面
        val options = RequestOptions()
            .placeholder(R.drawable.cover_17_22).error(R.drawable.cover_17_22)
        //加载书籍封面
        if (Utils.isTextNull(mainBook.img)) {
            // The address is trimmed and loaded with the default cover as placeholder, error image
            // and thumbnail, fading in over 2000 ms.
            Glide.with(BaseApplication.mContext)
                .load(mainBook.img!!.trim())
                .apply(options)
                .transition(DrawableTransitionOptions().crossFade(2000))
                .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22))
                .into(holder.imgBook)
        } else {
            // The default cover is still requested through Glide, so a recycled holder's earlier
            // cover is replaced.
            Glide.with(BaseApplication.mContext)
                .load(R.drawable.cover_17_22)
                .apply(options)
                .transition(DrawableTransitionOptions().crossFade(2000))
                .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22))
                .into(holder.imgBook)
        }
        if (Utils.isTextNull(mainBook.name)) {
            holder.tvBookName.setText(mainBook.name!!.trim())
        } else {
            holder.tvBookName.setText("暂无书名")
        }

        // Unlike the reading-history row, this reads author, not authorOrOffice.
        if (Utils.isTextNull(mainBook.author)) {
            holder.tvAuthor.setText(mainBook.author!!.trim())
        } else {
            holder.tvAuthor.setText("暂无作者")
        }

        // The text field drives tvStatus: it is shown with the trimmed text when present, and set
        // to GONE otherwise so it takes no space.
        if (Utils.isTextNull(mainBook.text)) {
            holder.tvStatus.visibility = View.VISIBLE
            holder.tvStatus.setText(mainBook.text!!.trim())
        } else {
            holder.tvStatus.visibility = View.GONE
        }

        if (lis != null) {
            holder.itemLayout.setOnClickListener {
                // The position is taken when the click happens, not at bind time, so moves after
                // binding are reflected; it can be RecyclerView.NO_POSITION during removal.
                lis!!.click(
                    it,
                    mainBook,
                    holder.adapterPosition
                )
            }
        }
    }

    /**
     * Child views are found once per holder and reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBook = itemView.findViewById<ImageView>(R.id.img_book)
        val tvBookName = itemView.findViewById<TextView>(R.id.tv_bookName)
        val tvAuthor = itemView.findViewById<TextView>(R.id.tv_author)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.item_view)
    }

    /**
     * Gets the clicked view, the book bound to that row and its adapter position.
     */
    interface OnClickLis {
        fun click(view: View, mainBook: MainBook, position: Int)
    }
}
