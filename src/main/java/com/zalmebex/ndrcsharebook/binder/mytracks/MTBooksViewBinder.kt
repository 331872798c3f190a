/*
 * Binds Books items into rows of a MultiType RecyclerView list. onCreateViewHolder inflates the
 * search-books row layout and caches its views in ViewHolder. onBindViewHolder then fills the
 * title, the cover and the author/date line from a Books object. Covers load through Glide with
 * one shared local drawable. Row clicks go to an optional OnClickLis, which must be set with
 * setLis before rows are bound, because the handler is only attached if the listener exists at
 * bind time.
 */
package com.zalmebex.ndrcsharebook.binder.mytracks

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
import com.zalmebex.ndrcsharebook.model.mytracks.Books
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class MTBooksViewBinder : ItemViewBinder<Books, MTBooksViewBinder.ViewHolder>() {
    /**
     * Click callback; while it is null, rows bound in that state get no click handler at all.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, books: Books) {
        bindBook(holder, books)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_search_books_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Runs on every bind, including recycled holders, so each view is overwritten here rather than
     * keeping earlier state.
     */
    protected fun bindBook(holder: ViewHolder, book: Books) {
        // The same cover drawable is the placeholder while loading and the error image if the URL
        // load fails.
        val options = RequestOptions().placeholder(R.drawable.cover14_18).error(R.drawable.cover14_18)
        // When Utils.isTextNull returns true, the trimmed title goes through Utils.changeFromHtml;
        // otherwise the fixed text "暂无" is shown.
        if (Utils.isTextNull(book.title)) {
            holder.tvTitle.setText(Utils.changeFromHtml(book.title.trim()))
        } else {
            holder.tvTitle.setText("暂无")
        }
        if (Utils.isTextNull(book.img)) {
            // Loads the remote cover with a 2000 ms cross-fade, showing the local cover as a
            // thumbnail until the full image arrives; the request uses the application context
            // from BaseApplication.
            Glide.with(BaseApplication.mContext)
                    .load(book.img.trim()).apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext)
                            .load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        } else {
            // With no usable URL, the local cover still goes through the same pipeline, so the
            // image left from a recycled row is replaced.
            Glide.with(BaseApplication.mContext).load(R.drawable.cover14_18)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext)
                            .load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        }
        // Author and createDate are joined by two spaces, e.g. author "A" and date "D" give "A
        // D".
        holder.tvClientUser.setText(book.author + "  " + book.createDate)
        if (lis != null) {
            holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is read when the click happens, not at bind time, so it follows
                    // later moves; it can be RecyclerView.NO_POSITION if the row has been removed.
                    lis!!.click(v, book, holder.adapterPosition)
                }
            })
        }

    }

    /**
     * Looks up the row's views once at creation, so binds don't repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout
        val tvTitle: TextView
        val imgCover: ImageView
        val tvClientUser: TextView

        init {
            itemLayout = itemView.findViewById(R.id.item_view)
            tvTitle = itemView.findViewById(R.id.tv_title)
            imgCover = itemView.findViewById(R.id.img_cover)
            tvClientUser = itemView.findViewById(R.id.tv_client_user)
        }
    }

    interface OnClickLis {
        fun click(view: View, book: Books, position: Int)
    }
}
