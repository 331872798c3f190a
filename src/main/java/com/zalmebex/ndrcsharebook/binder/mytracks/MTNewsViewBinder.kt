/*
 * Renders News items as rows in a multitype RecyclerView list. onCreateViewHolder inflates the row
 * layout into a ViewHolder that caches its four views, and onBindViewHolder casts the holder and
 * the item, then fills the title, picture, and source-and-time line through bindNews. Missing text
 * falls back to fixed strings, and a missing picture hides its ImageView. Taps go to the
 * OnClickLis passed to setLis, which has to be set before rows are bound because the listener is
 * attached during binding.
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
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class MTNewsViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Stays null until setLis is called; while it is null, bindNews attaches no click listener, so
     * rows bound before that stay unclickable.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_mt_news_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The adapter must route only News items to this binder; any other item type makes the
        // cast throw ClassCastException.
        bindNews(holder as ViewHolder, item as News)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun bindNews(holder: MTNewsViewBinder.ViewHolder, news: News) {
        // title
        if (Utils.isTextNull(news.title)) {
            // The trim lambda strips leading and trailing characters up to and including the
            // space, so tabs and line breaks go too: " Budget\n" is shown as "Budget".
            holder.tvTitle.setText(news.title!!.trim { it <= ' ' })
        } else {
            holder.tvTitle.setText("暂无标题")
        }

        // img
        setImgToImageView(news.img1, holder.imgOne)

        // source & time
        if (Utils.isTextNull(news.source) && Utils.isTextNull(news.createDate)) {
            LogUtils.e("----------->>来源:  "+ news.source+"  "+news.createDate)
            holder.tvSourceTimes.setText(news.source + "  " + news.createDate)
        } else {
            holder.tvSourceTimes.setText("暂无来源  暂无时间")
        }

        // click event
        if (null != lis) {
            holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // adapterPosition is read when the tap happens, not at bind time, so it
                    // follows later moves of the row, and it is RecyclerView.NO_POSITION once the
                    // row has been removed.
                    lis!!.click(view, news, holder.adapterPosition)
                }
            })
        }
    }


    private fun setImgToImageView(imgUrl: String?, imageView: ImageView) {
        if (Utils.isTextNull(imgUrl)) {
            val options = RequestOptions().placeholder(R.drawable.big_pic).error(R.drawable.big_pic)
            // Set back to VISIBLE because a recycled holder may have been hidden by the else
            // branch for an earlier item without a picture.
            imageView.visibility = View.VISIBLE
            Glide
                .with(BaseApplication.mContext)
                .load(imgUrl)
                .apply(options)
                .transition(DrawableTransitionOptions().crossFade(2000))//淡入淡出,参数为淡入(显示异步返回图片)的时间
                .thumbnail(Glide.with(BaseApplication.mContext).load(R.color.bar_grey))//略缩图设置
                .into(imageView)
        } else {
            imageView.visibility = View.GONE
        }
    }

    interface OnClickLis {
        fun click(view: View, news: News, position: Int)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val imgOne: ImageView = itemView.findViewById(R.id.img_one)
        val tvSourceTimes: TextView = itemView.findViewById(R.id.tv_source_times)
    }


}
