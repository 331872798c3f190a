/*
 * Binds EBooks items into rows of a MultiType RecyclerView list, with the same create-then-bind
 * flow as the Books binder but its own row layout and cover drawable. bindEbook sets the title and
 * cover, then chooses what the time and user lines show from isEdata and guifanType. Clicks go to
 * an optional OnClickLis, which has to be set before binding for rows to react.
 */
package com.zalmebex.ndrcsharebook.binder.mytracks

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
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
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class MTEbooksViewBinder : ItemViewBinder<EBooks, MTEbooksViewBinder.ViewHolder>() {
    /**
     * Stays null until setLis is called; rows bound while it is null get no click handler.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, ebooks: EBooks) {
        bindEbook(holder, ebooks)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_mt_ebooks_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * isEdata must be non-null, and so must guifanType whenever isEdata is not "0", because each
     * is dereferenced with !! and a null throws NullPointerException.
     */
    protected fun bindEbook(holder: ViewHolder, ebooks: EBooks) {
        // One drawable serves both as the loading placeholder and as the image shown when the URL
        // fails.
        val options = RequestOptions().placeholder(R.drawable.cover_17_22).error(R.drawable.cover_17_22)
        if (Utils.isTextNull(ebooks.title)) {
            // Trims every character up to ' ' from both ends; unlike the Books binder, no HTML
            // conversion is applied.
            holder.tvTitle.setText(ebooks.title!!.trim { it <= ' ' })
        } else {
            holder.tvTitle.setText("暂无")
        }
        if (Utils.isTextNull(ebooks.img)) {
            // Remote cover with a 2000 ms cross-fade, with the local cover as a thumbnail while it
            // loads.
            Glide.with(BaseApplication.mContext)
                    .load(ebooks.img.trim()).apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext)
                            .load(R.drawable.cover_17_22))
                    .into(holder.imgCover)
        } else {
            // Loads the local cover so a recycled row doesn't keep another item's image.
            Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext)
                            .load(R.drawable.cover_17_22))
                    .into(holder.imgCover)
        }
        // Items with edata "0" show author and writing date; the others depend on guifanType
        if ("0" == ebooks.isEdata!!.trim { it <= ' ' }) {
            // Cleared so a recycled row doesn't keep user text set by another branch.
            holder.tvUser.setText("")
            // This builds the displayed author text: it gets the "作者：" prefix, or becomes empty
            // when blank or containing "暂无".
            val author: String
            if (!TextUtils.isEmpty(ebooks.author) && !ebooks.author.contains("暂无")) {
                author = "作者：" + ebooks.author
            } else {
                author = ""
            }
            // For example, author "Li" and writingDate "W" give "作者：Li  W"; with no usable author,
            // the text starts with two spaces before the date.
            holder.tvTime.setText(author + "  " + ebooks.writingDate)
        } else {
            // Each guifanType comparison trims first, so " 1 " matches "1"; any value other than
            // "1" or "2" falls through to the writing-date and number layout.
            if ("1" == ebooks.guifanType!!.trim { it <= ' ' }) {
                // Type "1" shows guihuajieduan on the time line and leaves the user line empty.
                holder.tvTime.setText(ebooks.guihuajieduan)
                holder.tvUser.setText("")
            } else if ("2" == ebooks.guifanType!!.trim { it <= ' ' }) {
                // Type "2" shows tellDate on the time line and the raw author, without the prefix,
                // on the user line.
                holder.tvTime.setText(ebooks.tellDate)
                holder.tvUser.setText(ebooks.author)
            } else {
                // Each line falls back to "暂无" on its own, e.g. a date but no number gives "成文日期:
                // <date>" on one line and "暂无" on the other.
                if (Utils.isTextNull(ebooks.writingDate)) {
                    holder.tvTime.setText("成文日期:  " + ebooks.writingDate)
                } else {
                    holder.tvTime.setText("成文日期:  暂无")
                }
                if (Utils.isTextNull(ebooks.writingNum)) {
                    holder.tvUser.setText(ebooks.writingNum)
                } else {
                    holder.tvUser.setText("暂无")
                }
            }

        }
        if (lis != null) {
            holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is taken at click time, so it can be RecyclerView.NO_POSITION
                    // if the row was removed after binding.
                    lis!!.click(v, ebooks, holder.adapterPosition)
                }
            })
        }
    }

    /**
     * Caches the five row views once, when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout
        val tvTitle: TextView
        val imgCover: ImageView
        val tvUser: TextView
        val tvTime: TextView

        init {
            itemLayout = itemView.findViewById(R.id.item_view)
            tvTitle = itemView.findViewById(R.id.tv_title)
            imgCover = itemView.findViewById(R.id.img_cover)
            tvUser = itemView.findViewById(R.id.tv_user)
            tvTime = itemView.findViewById(R.id.tv_time)
        }
    }

    interface OnClickLis {
        fun click(view: View, ebooks: EBooks, position: Int)
    }
}
