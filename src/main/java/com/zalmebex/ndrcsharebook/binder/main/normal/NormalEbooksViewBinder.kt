/*
 * Binds one EBooks entry into a list row: its title, its cover image, a line with the client user
 * name and writing date, and a click handler on the whole row. ViewHolder looks up the child views
 * once, and bindEbooks fills them again each time a row is reused. A tap reports the row view, the
 * book and its current adapter position to the OnClickLis that was set before the row bound.
 */
package com.zalmebex.ndrcsharebook.binder.main.normal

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
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 * 书籍数据适配器
 */
class NormalEbooksViewBinder : ItemViewBinder<EBooks, NormalEbooksViewBinder.ViewHolder>() {

    /**
     * Checked at bind time, so it must be set before rows bind for their clicks to be wired.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    interface OnClickLis {
        fun click(view: View, ebooks: EBooks, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout = itemView.findViewById(R.id.item_view) as ConstraintLayout
        val tvTitle = itemView.findViewById(R.id.tv_title) as TextView
        val imgCover = itemView.findViewById(R.id.img_cover) as ImageView
        val tvClientUser = itemView.findViewById(R.id.tv_client_user) as TextView
    }

    override fun onBindViewHolder(holder: ViewHolder, ebooks: EBooks) {
        bindEbooks(holder, ebooks)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_normal_ebooks_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindEbooks(holder: ViewHolder, ebooks: EBooks) {
        val options = RequestOptions()
                .placeholder(R.drawable.cover14_18)
                .error(R.drawable.cover14_18)
        // If Utils.isTextNull returns true, the title is shown with leading and trailing
        // characters at or below the space code trimmed. Otherwise the fixed "暂无标题" text is shown.
        if (Utils.isTextNull(ebooks.title)) {
            holder.tvTitle.text = ebooks.title.trim { it <= ' ' }
        } else {
            holder.tvTitle.text = "暂无标题"
        }
        // The same test is applied to img. A true result loads the trimmed URL, otherwise the
        // bundled cover14_18 drawable. Both paths show cover_17_22 first and cross-fade in over
        // 2000 ms.
        if (Utils.isTextNull(ebooks.img)) {
            Glide.with(BaseApplication.mContext)
                    .load(ebooks.img.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22))
                    .into(holder.imgCover)
        } else {
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover14_18)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22))
                    .into(holder.imgCover)
        }
        // Both fields are written through a string template, separated by two spaces.
        holder.tvClientUser.text = "${ebooks.clientUserName}  ${ebooks.writingDate}"

        if (lis != null) {
            holder.itemLayout.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind time, so it follows
                // later inserts or removals in the adapter.
                lis!!.click(it, ebooks, holder.adapterPosition)
            }
        }
    }
}
