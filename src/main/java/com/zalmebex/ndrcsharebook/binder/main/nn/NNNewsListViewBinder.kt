/*
 * Binds NewsList items to rows of a MultiType RecyclerView list. onCreateViewHolder inflates the
 * news row into a ViewHolder, and onBindViewHolder fills the title, cover image and source/time
 * line through bindNews. Missing fields fall back to fixed placeholder strings and images instead
 * of blanks. A row click goes to the OnClickLis given to setLis, which must be set before binding
 * because a listener is attached only while lis is non-null.
 */
package com.zalmebex.ndrcsharebook.binder.main.nn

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
import com.zalmebex.ndrcsharebook.model.main.NewsList
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class NNNewsListViewBinder:ItemViewBinder<NewsList,NNNewsListViewBinder.ViewHolder>() {

    /**
     * Stays null until setLis is called; rows bound before that get no click listener.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: NewsList) {
        bindNews(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nn_newslist_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindNews(holder: ViewHolder, news: NewsList) {
        // The branch dereferences with !!, so it relies on isTextNull being true only for non-null
        // text. Otherwise a fixed placeholder title is shown.
        if (Utils.isTextNull(news.title)) {
            holder.tvTitle.text = news.title!!.trim { it <= ' ' }
        } else {
            holder.tvTitle.text = "暂无标题"
        }

        // big_pic covers both loading and failure, while an item with no img1 loads small_pic
        // directly.
        val options = RequestOptions()
                .placeholder(R.drawable.big_pic)
                .error(R.drawable.big_pic)
        // Unlike the column binder, this loads the URL untrimmed. The thumbnail request shows the
        // bar_grey color first, and the full image then fades in over 2000 ms.
        if (Utils.isTextNull(news.img1)) {
            Glide.with(BaseApplication.mContext)
                    .load(news.img1)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.color.bar_grey))
                    .into(holder.imgCover)
        } else {
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.small_pic)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.color.bar_grey))
                    .into(holder.imgCover)
        }

        // Both source and createDate must have text. If either is missing, the row shows the
        // placeholder pair rather than half a line; a present source with a null date still gives
        // the placeholder.
        if (Utils.isTextNull(news.source) && Utils.isTextNull(news.createDate)) {
            LogUtils.e("----------->>来源:  " + news.source + "  " + news.createDate)
            holder.tvSourceTimes.text = news.source + "  " + news.createDate
        } else {
            holder.tvSourceTimes.text = "暂无来源  暂无时间"
        }

        if (lis != null) {
            holder.itemLayout.setOnClickListener {
                // Passes the clicked view, the bound item and the position read at click time,
                // which can be RecyclerView.NO_POSITION while the row is being removed.
                lis!!.click(it, news, holder.adapterPosition)
            }
        }
    }

    /**
     * Looks up the four child views once per holder, so every rebind reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val tvSourceTimes: TextView = itemView.findViewById(R.id.tv_source_times)
    }

    interface OnClickLis {
        fun click(view: View, news: NewsList, position: Int)
    }
}
