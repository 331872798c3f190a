/*
 * Binds EBooks items into RecyclerView rows through a multitype ItemViewBinder. onCreateViewHolder
 * inflates the e-book row layout into a ViewHolder, and onBindViewHolder fills in the title, the
 * cover, a time line and a user line. Which fields feed the time and user lines depends on isEdata
 * and guifanType. In the path where isEdata is "0", binding rewrites ebooks.author in the model
 * itself. Clicks go to the listener registered through setLis, but only on rows bound after it was
 * set.
 */
package com.zalmebex.ndrcsharebook.binder.mainsearch.ebook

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

class SearchEbooksViewBinder : ItemViewBinder<EBooks, SearchEbooksViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, ebooks: EBooks) {
        bindEbook(holder, ebooks)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createEbookViewHolder(inflater, parent)
    }

    /**
     * Caches the row's views once per inflated row, so that rebinding a recycled holder skips the
     * lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.item_view)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val imgCover = itemView.findViewById<ImageView>(R.id.img_cover)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        val tvUser = itemView.findViewById<TextView>(R.id.tv_user)
    }

    private var lis: OnClickLis? = null

    interface OnClickLis {
        fun click(view: View, ebooks: EBooks, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun createEbookViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_ebook_ebooks_adapter, parent, false)

        return ViewHolder(root)
    }


    protected fun bindEbook(holder: ViewHolder, ebooks: EBooks) {
        // Placeholder and error share one drawable, so a pending cover and a failed cover look the
        // same.
        val options = RequestOptions()
                .placeholder(R.drawable.cover14_18)
                .error(R.drawable.cover14_18)

        // When Utils.isTextNull returns true, the trimmed title goes through changeFromHtml;
        // otherwise a fixed fallback title is shown.
        if (Utils.isTextNull(ebooks.title)) {
            holder.tvTitle.text = Utils.changeFromHtml(ebooks.title.trim())

        } else {
            holder.tvTitle.text = "暂无标题"
        }
        if (Utils.isTextNull(ebooks.img)) {
            Glide.with(BaseApplication.mContext)
                    .load(ebooks.img.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide
                            .with(BaseApplication.mContext)
                            .load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        } else {
            // Going through Glide here also replaces any request left on a recycled ImageView by
            // its previous item.
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover14_18)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide
                            .with(BaseApplication.mContext)
                            .load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        }

        // What the time and user lines show depends on the e-data flag and the document type
        if ("0" != ebooks.isEdata.trim()) {
            // Type "1" shows only guihuajieduan and blanks the user line; type "2" shows tellDate
            // and author. Any other type shows the written date and the writing number, each with
            // its own fallback text.
            if ("1" == ebooks.guifanType.trim()) {

                holder.tvTime.text = ebooks.guihuajieduan
                holder.tvUser.text = ""
            } else if ("2" == ebooks.guifanType.trim()) {

                holder.tvTime.text = ebooks.tellDate
                holder.tvUser.text = ebooks.author
            } else {
                // The date is prefixed with a fixed label; when isTextNull is false, a fixed
                // no-date text takes its place.
                if (Utils.isTextNull(ebooks.writingDate)) {

                    holder.tvTime.text = Utils.changeFromHtml("成文日期:  " + ebooks.writingDate.trim())
                } else {
                    holder.tvTime.text = "成文日期:  暂无"
                }
                if (Utils.isTextNull(ebooks.writingNum)) {

                    holder.tvUser.text = Utils.changeFromHtml(ebooks.writingNum.trim())
                } else {

                    holder.tvUser.text = "暂无用户"
                }
            }
        } else {
            // The user line is blanked because in this branch the author is shown on the time line
            // instead.
            holder.tvUser.text = ""
            // Changes the model itself. An empty author, or one that contains the no-data marker,
            // is blanked; otherwise the prefix is added. The startsWith check stops repeated binds
            // of the same item from stacking prefixes: for example, X becomes 作者：X on the first
            // bind and stays that way on later binds.
            if (TextUtils.isEmpty(ebooks.author) || ebooks.author.contains("暂无")) {
                ebooks.author = ""
            } else if (!ebooks.author.startsWith("作者：")) {
                ebooks.author = "作者：" + ebooks.author
            }
            // Joins author and writingDate with two spaces, so a blanked author leaves the line
            // starting with those spaces.
            holder.tvTime.text = Utils.changeFromHtml(ebooks.author + "  " + ebooks.writingDate)
        }
        if (lis != null) {
            // The listener is set again on every bind, so a recycled row reports its current item;
            // the position is read when the click happens.
            holder.itemLayout.setOnClickListener { view -> lis!!.click(view, ebooks, holder.adapterPosition) }
        }
    }
}
