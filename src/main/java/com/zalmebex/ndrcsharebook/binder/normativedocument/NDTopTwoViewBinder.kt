/*
 * Binds an EBookTwoInfo record into one RecyclerView row for a multitype adapter.
 * onCreateViewHolder inflates the row layout, and ViewHolder looks up its child views once per
 * inflated row. onBindViewHolder then fills those views each time a row is shown or recycled. Each
 * displayed string is trimmed first, and most fields fall back to fixed placeholder text or a zero
 * star value when the Utils checks reject them. The cover image is loaded through Glide, using one
 * drawable as both its placeholder and its error image.
 */
package com.zalmebex.ndrcsharebook.binder.normativedocument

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
import com.zalmebex.ndrcsharebook.model.ebook.EBookTwoInfo
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.RatingBar

import me.drakeet.multitype.ItemViewBinder

/**
 * 公文------Top-2
 */
class NDTopTwoViewBinder : ItemViewBinder<EBookTwoInfo, NDTopTwoViewBinder.ViewHolder>() {

    /**
     * Rows are recycled, so this bind must overwrite every view; that is why each branch in
     * bindBookInfo writes a value rather than leaving the old one in place.
     */
    override
    fun onBindViewHolder(holder: ViewHolder, item: EBookTwoInfo) {
        bindBookInfo(holder, item)
    }

    override
    fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }

    /**
     * Passing parent with attachToRoot false gives the row the parent's layout params without
     * adding it, since RecyclerView attaches the view itself.
     */
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nd_two_top_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindBookInfo(holder: ViewHolder, info: EBookTwoInfo) {
        //加载封面
        val options = RequestOptions()
                .placeholder(R.drawable.cover_19_26)
                .error(R.drawable.cover_19_26)
        LogUtils.e("----EBookTwoInfo.img---->>" + info.img)
        // When Utils.isTextNull returns true, the trimmed img value is loaded as the source;
        // otherwise the placeholder drawable itself is loaded. Both paths go through Glide, so a
        // recycled row's earlier request on imgCover is replaced.
        if (Utils.isTextNull(info.img)) {
            // The request is tied to the application context rather than to the view or activity,
            // and it cross-fades over 2000 ms.
            Glide.with(BaseApplication.mContext)
                    .load(info.img.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgCover)
        } else {
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover_19_26)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgCover)
        }

        //文件名称
        if (Utils.isTextNull(info.title)) {
            // trim { it <= ' ' } strips leading and trailing characters at or below the space
            // character, control characters included. For example, "  Notice\n" becomes "Notice".
            holder.tvBookName.text = info.title.trim { it <= ' ' }
        } else {
            holder.tvBookName.text = "暂无书名"
        }
        //发文字
        holder.tvAuthor.text = info.writingNum.trim { it <= ' ' }
        //评分
        if (Utils.isTextNull(info.score)) {
            holder.tvScore.text = info.score.trim { it <= ' ' }
        } else {
            holder.tvScore.text = "4.0"
        }
        //来源(机关)
        if (Utils.isTextNull(info.officeName)) {
            holder.tvUnit.text = info.officeName.trim { it <= ' ' }
        } else {
            holder.tvUnit.text = "暂无发文机关"
        }
        //文件分类
        if (Utils.isTextNull(info.publicType)) {
            holder.tvPublicType.text = info.publicType.trim { it <= ' ' }
        } else {
            holder.tvPublicType.text = "暂无公开文件分类"
        }
        //业务分类
        if (Utils.isTextNull(info.businessType)) {
            holder.tvServiceClassification.text = info.businessType.trim { it <= ' ' }
        } else {
            holder.tvServiceClassification.text = "暂无业务分类"
        }
        //成文日期
        if (Utils.isTextNull(info.writingDate)) {
            holder.tvTime.text = info.writingDate.trim { it <= ' ' }
        } else {
            holder.tvTime.text = "暂无成文日期"
        }
        //星
        holder.recommendedStars.setStarImageSize(BaseApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.dp_10))
        holder.borrowHeat.setStarImageSize(BaseApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.dp_10))
        // The trimmed xingNum must pass Utils.isNum before toFloat is called, so " 3.5 " sets 3.5
        // stars, while a value the check rejects sets 0. topNum follows the same rule for
        // borrowHeat.
        if (Utils.isNum(info.xingNum.trim { it <= ' ' })) {
            holder.recommendedStars.setStar(info.xingNum.trim { it <= ' ' }.toFloat())
        } else {
            holder.recommendedStars.setStar(0f)
        }
        if (Utils.isNum(info.topNum.trim { it <= ' ' })) {
            holder.borrowHeat.setStar(info.topNum.trim { it <= ' ' }.toFloat())
        } else {
            holder.borrowHeat.setStar(0f)
        }
    }

    /**
     * Holds direct references to the row's views so each bind avoids repeated findViewById calls.
     * The fields are assigned once in init and never reassigned.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView
        val tvBookName: TextView
        val tvScore: TextView
        val tvAuthor: TextView
        //星型推荐
        val recommendedStars: RatingBar
        //热力借阅
        val borrowHeat: RatingBar
        //公开类型
        val tvPublicType: TextView
        //服务分类
        val tvServiceClassification: TextView
        //发文机关
        val tvUnit: TextView
        //成文日期
        val tvTime: TextView

        init {
            // These lookups throw at creation if the layout lacks an id or uses another view type
            // there.
            imgCover = itemView.findViewById(R.id.img_cover)
            tvBookName = itemView.findViewById(R.id.tv_bookName)
            tvScore = itemView.findViewById(R.id.tv_score)
            tvAuthor = itemView.findViewById(R.id.tv_author)
            recommendedStars = itemView.findViewById(R.id.recommended_stars)
            borrowHeat = itemView.findViewById(R.id.borrow_heat)

            tvPublicType = itemView.findViewById(R.id.tv_public_type)
            tvServiceClassification = itemView.findViewById(R.id.tv_service_classification)
            tvUnit = itemView.findViewById(R.id.tv_unit)
            tvTime = itemView.findViewById(R.id.tv_time)
        }
    }
}
