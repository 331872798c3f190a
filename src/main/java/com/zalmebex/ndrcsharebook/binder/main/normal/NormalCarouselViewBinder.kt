/*
 * Binds a MainCarousel row into an XBanner. It inflates the row layout, sizes the banner to the
 * screen width, gives it the carousel items with their captions, loads each page image with Glide
 * and passes page taps to an optional listener. onCreateViewHolder and onBindViewHolder only
 * delegate to the protected helpers, which do the work.
 */
package com.zalmebex.ndrcsharebook.binder.main.normal

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainCarouselItem
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.xbanner.XBanner

import me.drakeet.multitype.ItemViewBinder

/**
 * 区域类型轮播图数据适配器
 */
class NormalCarouselViewBinder : ItemViewBinder<MainCarousel, NormalCarouselViewBinder.ViewHolder>() {

    /**
     * Read when a page is tapped, not when the row binds, so a listener set after binding still
     * receives taps.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    interface OnClickLis {
        fun picClick(item: MainCarouselItem)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val xBanner = itemView.findViewById(R.id.x_banner) as XBanner
    }

    override fun onBindViewHolder(holder: ViewHolder, carousel: MainCarousel) {
        bindCarousel(holder, carousel)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_normal_carousel_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindCarousel(holder: ViewHolder, carousel: MainCarousel) {
        // With an empty item list the banner is not touched.
        if (carousel.items.isNotEmpty()) {
            val options = RequestOptions()
                    .placeholder(R.drawable.carousel_pic)
                    .error(R.drawable.carousel_pic)
            // Captions are matched by index to carousel.items and come from each item's third
            // component.
            val list: ArrayList<String> = ArrayList()
            for ((_, _, tip) in carousel.items) {
                list.add(tip)
            }
            // 宽度铺满，高度按 1242x564 的比例计算
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Utils.winWidth * 564) / 1242)
            // The width fills the parent and the height keeps the 1242:564 ratio. For a 1080 px
            // window the height is 1080 * 564 / 1242 = 490 px, because integer division drops the
            // fraction.
            holder.xBanner.layoutParams = params

            holder.xBanner.setPointsIsVisible(true)
            holder.xBanner.setData(carousel.items, list)
            // Called once per page. The model arrives untyped, so it is cast to MainCarouselItem,
            // and the page view is expected to be an ImageView.
            holder.xBanner.setmAdapter { banner, model, view, position ->
                model as MainCarouselItem
                // The application context means these loads are not tied to an activity lifecycle.
                // The red colour thumbnail shows first, then the image cross-fades in over 2000
                // ms. carousel_pic covers both the loading and the error state.
                Glide.with(BaseApplication.mContext)
                        .load(model.img)
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .thumbnail(Glide.with(BaseApplication.mContext).load(R.color.bg_f33c3c))
                        .into(view as ImageView)
            }

            holder.xBanner.setOnItemClickListener { banner, model, position ->
                LogUtils.e("----position---->>${carousel.items[position]}")
                if (lis != null) {
                    lis!!.picClick(carousel.items[position])
                }
            }
        }
    }

}
