/*
 * Binds News items from search results into RecyclerView rows through the multitype
 * ItemViewBinder. onCreateViewHolder inflates the row layout and caches its views in ViewHolder.
 * onBindViewHolder fills the title and the source line, then picks one of three layouts from the
 * two image fields. It also attaches the click callback, if one was set. Rows are recycled, so
 * each layout branch rebuilds the title and source LayoutParams from scratch rather than adjusting
 * what the previous item left behind.
 */
package com.zalmebex.ndrcsharebook.binder.mainsearch.news

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication.Companion.mContext
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.utils.Utils.Companion.changeFromHtml
import com.zalmebex.ndrcsharebook.utils.Utils.Companion.convertDpToPixelInt
import com.zalmebex.ndrcsharebook.utils.Utils.Companion.isTextNull
import com.zhy.android.percent.support.PercentRelativeLayout

import me.drakeet.multitype.ItemViewBinder

/**
 * Binds a news item in the main search results.
 */
class SearchNewsViewBinder : ItemViewBinder<News, SearchNewsViewBinder.ViewHolder>() {
    /**
     * Optional row-click callback; while it is null, bindNews attaches no click handler.
     */
    private var lis: OnClickLis? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, news: News) {
        bindNews(holder, news)
    }

    /**
     * Only rows bound after this call get a click handler, so set it before the adapter starts
     * binding.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }


    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself; the parent is
     * passed only so the layout's root LayoutParams are resolved.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val profileNewsView = inflater.inflate(R.layout.recycler_search_news_adapter, parent, false)
        return ViewHolder(profileNewsView)
    }

    /**
     * Sets the title, the image layout, the source line and the click handler, in that order, on a
     * possibly recycled holder.
     */
    protected fun bindNews(holder: ViewHolder, news: News) {
        if (isTextNull(news.title)) {
            holder.tvTitle.text = changeFromHtml(news.title.trim())
        } else {
            // Fallback text, so a recycled row never keeps the previous item's title.
            holder.tvTitle.text = "暂无标题"
        }

        setImageView(holder, news)
        // Source and creation date are joined with two spaces and parsed as HTML together.
        holder.tvSource.text = changeFromHtml(news.source + "  " + news.createDate)

        if (lis != null) {
            // adapterPosition is read when the click happens, not at bind time, so it reflects the
            // row's current position.
            holder.itemLayout.setOnClickListener { v -> lis!!.click(v, news, holder.adapterPosition) }
        }
    }

    // isTextNull returns true when the text is present; img1 takes precedence over img
    private fun setImageView(holder: ViewHolder, news: News) {
        if (isTextNull(news.img1)) {
            judgeImgOneNoNull(holder, news)
        } else {
            if (isTextNull(news.img)) {
                judgeImgNoNull(holder, news)
            } else {
                allNull(holder)
            }
        }
    }

    /**
     * No-image layout: hides the cover, gives the title 20dp side margins, and stacks the source
     * below the title.
     */
    private fun allNull(holder: ViewHolder) {
        holder.imgCover.visibility = View.GONE

        // Fresh params on every bind replace any LEFT_OF or ALIGN_BOTTOM rule left by an image row
        // that used this holder before.
        var titleParams = PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = convertDpToPixelInt(mContext, 20f)
        titleParams.topMargin = convertDpToPixelInt(mContext, 15f)
        titleParams.rightMargin = convertDpToPixelInt(mContext, 20f)
        holder.tvTitle.layoutParams = titleParams

        titleParams = PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = convertDpToPixelInt(mContext, 20f)
        titleParams.topMargin = convertDpToPixelInt(mContext, 15f)
        titleParams.rightMargin = convertDpToPixelInt(mContext, 20f)
        titleParams.addRule(RelativeLayout.BELOW, R.id.tv_title)
        holder.tvSource.layoutParams = titleParams
    }

    /**
     * Image layout driven by img: shows the cover and puts the title and source to its left, with
     * a 5dp gap before the image.
     */
    private fun judgeImgNoNull(holder: ViewHolder, news: News) {
        holder.imgCover.visibility = View.VISIBLE

        val options = RequestOptions().placeholder(R.drawable.small_pic).error(R.drawable.small_pic)
        setImgToImageView(news.img, holder.imgCover, options)

        var titleParams = PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = convertDpToPixelInt(mContext, 20f)
        titleParams.topMargin = convertDpToPixelInt(mContext, 15f)
        titleParams.rightMargin = convertDpToPixelInt(mContext, 5f)
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.img_cover)
        holder.tvTitle.layoutParams = titleParams

        titleParams = PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = convertDpToPixelInt(mContext, 20f)
        titleParams.rightMargin = convertDpToPixelInt(mContext, 5f)
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.img_cover)
        // The source has no top margin; it is pinned to the bottom edge of the cover instead of
        // sitting under the title.
        titleParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_cover)
        holder.tvSource.layoutParams = titleParams
    }

    /**
     * Same layout as judgeImgNoNull, but it loads img1, the field setImageView checks first.
     */
    private fun judgeImgOneNoNull(holder: ViewHolder, news: News) {
        holder.imgCover.visibility = View.VISIBLE

        val options = RequestOptions().placeholder(R.drawable.small_pic).error(R.drawable.small_pic)
        setImgToImageView(news.img1, holder.imgCover, options)

        var titleParams = PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = convertDpToPixelInt(mContext, 20f)
        titleParams.topMargin = convertDpToPixelInt(mContext, 15f)
        titleParams.rightMargin = convertDpToPixelInt(mContext, 5f)
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.img_cover)
        holder.tvTitle.layoutParams = titleParams

        titleParams = PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = convertDpToPixelInt(mContext, 20f)
        titleParams.rightMargin = convertDpToPixelInt(mContext, 5f)
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.img_cover)
        titleParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_cover)
        holder.tvSource.layoutParams = titleParams
    }

    /**
     * If the URL passes isTextNull, it is loaded with small_pic as the placeholder and error
     * image. Otherwise small_pic itself is loaded. Either way a bar_grey thumbnail shows first and
     * the result cross-fades in over 2000 ms.
     */
    private fun setImgToImageView(imgUrl: String, imageView: ImageView, options: RequestOptions) {
        if (isTextNull(imgUrl)) {
            Glide.with(mContext)
                    .load(imgUrl)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide
                            .with(mContext)
                            .load(R.color.bar_grey))
                    .into(imageView)
        } else {
            Glide.with(mContext)
                    .load(R.drawable.small_pic)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide
                            .with(mContext)
                            .load(R.color.bar_grey))
                    .into(imageView)
        }
    }

    /**
     * Receives the clicked view, the bound News and the holder's adapter position.
     */
    interface OnClickLis {
        fun click(view: View, news: News, position: Int)
    }


    /**
     * Looks up the four row views once, when the row is inflated; bindNews reuses them on every
     * rebind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: PercentRelativeLayout = itemView.findViewById(R.id.item_view)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val tvSource: TextView = itemView.findViewById(R.id.tv_source)

    }
}
