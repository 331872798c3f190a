/*
 * Binds SearchBook items into rows of a multitype RecyclerView list. onCreateViewHolder inflates
 * the row layout and caches its views in ViewHolder. onBindViewHolder fills in the title, the
 * cover and an author and press-date line for each book. The click callback from setLis is
 * attached during binding, so rows bound before it is set get no click handling until they are
 * bound again.
 */
package com.zalmebex.ndrcsharebook.binder.mainsearch.book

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
import com.zalmebex.ndrcsharebook.model.search.SearchBook
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class SearchBooksViewBinder : ItemViewBinder<SearchBook, SearchBooksViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, book: SearchBook) {
        bindSearchBook(holder, book)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createBookViewHolder(inflater, parent)
    }

    /**
     * Looks up the row's views once per inflated row, so that later binds on a recycled holder
     * reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.item_view)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val imgCover = itemView.findViewById<ImageView>(R.id.img_cover)
        val tvClientUser = itemView.findViewById<TextView>(R.id.tv_client_user)
    }

    /**
     * Stays null until setLis is called; while it is null, bound rows get no click listener.
     */
    private var lis: OnClickLis? = null

    interface OnClickLis {
        fun click(view: View, book: SearchBook, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun createBookViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_search_books_adapter, parent, false)

        return ViewHolder(root)
    }


    protected fun bindSearchBook(holder: ViewHolder, book: SearchBook) {
        // Placeholder and error use the same drawable, so a slow cover and a failed cover both
        // show the default image.
        val options = RequestOptions()
                .placeholder(R.drawable.cover14_18)
                .error(R.drawable.cover14_18)

        // When Utils.isTextNull returns true, the trimmed name is shown after
        // Utils.changeFromHtml; otherwise a fixed fallback title is shown.
        if (Utils.isTextNull(book.name)) {
            holder.tvTitle.text = Utils.changeFromHtml(book.name.trim())
        } else {
            holder.tvTitle.text = "暂无标题"
        }
        if (Utils.isTextNull(book.coverImg)) {
            Glide.with(BaseApplication.mContext)
                    .load(book.coverImg.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide
                            .with(BaseApplication.mContext)
                            .load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        } else {
            // Loading the default cover through Glide replaces any request still bound to a
            // recycled ImageView from its previous book.
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover14_18)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide
                            .with(BaseApplication.mContext)
                            .load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        }

        holder.tvClientUser.text =
                Utils.changeFromHtml(book.author + "  " + book.pressDate)

        if (lis != null) {
            // adapterPosition is read at click time rather than bind time, so it reflects moves
            // made since binding.
            holder.itemLayout.setOnClickListener { view -> lis!!.click(view, book, holder.adapterPosition) }
        }
    }
}
