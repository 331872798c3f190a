/*
 * Binds News items into a MultiType RecyclerView list as rows with a title, up to three images and
 * a source/time line. onCreateViewHolder inflates the row and caches its child views in
 * ViewHolder, and onBindViewHolder fills them through bindNews. bindNews picks one of four image
 * arrangements in setImageView, and each picture is loaded with Glide through setImgToImageView.
 * An optional OnClickLis, stored by setLis, receives row taps; it must be set before rows are
 * bound, because listeners are attached only during binding.
 */
package com.zalmebex.ndrcsharebook.binder.main.normal

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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

/**
 * Description: 普通新闻
 */
class NormalNewsViewBinder : ItemViewBinder<News, NormalNewsViewBinder.ViewHolder>() {
    /**
     * Null until setLis is called; while it is null, bindNews attaches no click listener to rows.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, news: News) {
        bindNews(holder, news)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createNewsViewHolder(inflater, parent)
    }

    protected fun createNewsViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.recycler_normal_news_adapter, parent, false)
        return ViewHolder(itemView)
    }

    protected fun bindNews(holder: ViewHolder, news: News) {
        // The branch taken on a true result dereferences title with !!, so a true result from
        // Utils.isTextNull is treated here as the field holding text; every isTextNull check below
        // is read the same way.
        if (Utils.isTextNull(news.title)) {
            holder.tvTitle.text = news.title!!.trim()
        } else {
            holder.tvTitle.text = "暂无标题"
        }

        // Passes presence flags rather than URLs; setImageView still needs news to load the URLs
        // of the slots it chooses.
        setImageView(holder, Utils.isTextNull(news.img1), Utils.isTextNull(news.img2), Utils.isTextNull(news.img3), news)

        // Both source and date must be present; if either is missing, the whole line falls back to
        // the placeholder pair rather than showing only one half.
        if (Utils.isTextNull(news.source) && Utils.isTextNull(news.createDate)) {
            LogUtils.e("----------->>来源:  " + news.source + "  " + news.createDate)
            holder.tvSourceTimes.text = news.source + "  " + news.createDate
        } else {
            holder.tvSourceTimes.text = "暂无来源  暂无时间"
        }

        // Holders are recycled, so a listener from an earlier bind stays on the view until it is
        // replaced here by one that captures this bind's news.
        if (lis != null) {
            holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // adapterPosition is read at tap time rather than bind time, so it reflects
                    // moves since binding and can be RecyclerView.NO_POSITION while the item is
                    // being removed.
                    lis!!.click(view, news, holder.adapterPosition)
                }
            })
        }
    }

    /**
     * Only the first image uses middleOneLayout. Two or three images, or a lone later image, use
     * middleTwoLayout with placeholders in the empty slots. No image hides both
     * layouts.
     */
    private fun setImageView(holder: ViewHolder, isOne: Boolean, isTwo: Boolean, isThree: Boolean, news: News) {
        // Example: img1 and img3 present with img2 missing matches no explicit branch and falls to
        // the last else, so imgThree shows the small_pic placeholder between the two loaded
        // images.
        if (isOne && isTwo && isThree) {
            //展示三张图片
            allPicNoNull(holder, news)
        } else if (isOne && isTwo && !isThree) {
            //展示两张图片
            twoPicNoNull(holder, news)
        } else if (isOne && !isTwo && !isThree) {
            //展示一张图片
            onePicNoNull(holder, news)
        } else if (!isOne && !isTwo && !isThree) {
            //一张图片都不要
            allPicIsNull(holder)
        } else {
            //其余组合：空缺位置显示占位图
            allPicNoNull(holder, news)
        }
    }

    private fun allPicIsNull(holder: ViewHolder) {
        holder.middleTwoLayout.visibility = View.GONE
        holder.middleOneLayout.visibility = View.GONE
    }

    private fun onePicNoNull(holder: ViewHolder, news: News) {
        // The single large image uses big_pic as its placeholder and error drawable, while the
        // multi-image layouts use small_pic.
        val options = RequestOptions().placeholder(R.drawable.big_pic).error(R.drawable.big_pic)
        holder.middleOneLayout.visibility = View.VISIBLE
        holder.middleTwoLayout.visibility = View.GONE

        setImgToImageView(news.img1, holder.imgOne, options)
    }

    private fun twoPicNoNull(holder: ViewHolder, news: News) {
        val options = RequestOptions().placeholder(R.drawable.small_pic).error(R.drawable.small_pic)
        holder.middleTwoLayout.visibility = View.VISIBLE
        holder.middleOneLayout.visibility = View.GONE

        // INVISIBLE keeps the third slot's space, so the two images keep the size they have in the
        // three-image row.
        holder.imgFour.visibility = View.INVISIBLE

        setImgToImageView(news.img1, holder.imgTwo, options)
        setImgToImageView(news.img2, holder.imgThree, options)
    }

    private fun allPicNoNull(holder: ViewHolder, news: News) {
        val options = RequestOptions().placeholder(R.drawable.small_pic).error(R.drawable.small_pic)
        holder.middleTwoLayout.visibility = View.VISIBLE
        holder.middleOneLayout.visibility = View.GONE

        // Has to be reset to VISIBLE because a recycled holder may still have this slot hidden by
        // twoPicNoNull.
        holder.imgFour.visibility = View.VISIBLE

        setImgToImageView(news.img1, holder.imgTwo, options)
        setImgToImageView(news.img2, holder.imgThree, options)
        setImgToImageView(news.img3, holder.imgFour, options)
    }

    private fun setImgToImageView(imgUrl: String?, imageView: ImageView, options: RequestOptions) {
        // Both branches use the same fade and grey thumbnail; a missing URL loads small_pic as the
        // main image, so a recycled slot does not keep the previous row's picture.
        if (Utils.isTextNull(imgUrl)) {
            // Glide is given the application context, so the request follows the application
            // lifecycle rather than the hosting screen; the cross-fade lasts 2000 ms.
            Glide.with(BaseApplication.mContext).load(imgUrl).apply(options).transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.color.bar_grey)).into(imageView)
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.small_pic).apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.color.bar_grey)).into(imageView)
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding makes no findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: LinearLayout = itemView.findViewById(R.id.item_view)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val imgOne: ImageView = itemView.findViewById(R.id.img_one)
        val imgTwo: ImageView = itemView.findViewById(R.id.img_two)
        val imgThree: ImageView = itemView.findViewById(R.id.img_three)
        val imgFour: ImageView = itemView.findViewById(R.id.img_four)
        val tvSourceTimes: TextView = itemView.findViewById(R.id.tv_source_times)
        val middleOneLayout: ConstraintLayout = itemView.findViewById(R.id.ll_middle1)
        val middleTwoLayout: ConstraintLayout = itemView.findViewById(R.id.ll_middle2)
    }

    interface OnClickLis {
        fun click(view: View, news: News, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }
}
