/*
 * Binds EBookInfo items into the recycler_eb_top_adapter row of a MultiType list.
 * onCreateViewHolder inflates the row and caches its views in ViewHolder, and onBindViewHolder
 * fills the cover, title, author line, score, source, user name and two star bars from one item.
 * Each optional field falls back to a fixed text, drawable or zero stars, so each bind rewrites
 * every view and a recycled row keeps nothing from its last item. Clicks on the related-book entry
 * go to the OnClickLis given through setLis.
 */
package com.zalmebex.ndrcsharebook.binder.ebook

import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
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
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.RatingBar

import me.drakeet.multitype.ItemViewBinder

class EBookTopViewBinder : ItemViewBinder<EBookInfo, EBookTopViewBinder.ViewHolder>() {

    /**
     * Stays null until setLis is called, and bindData only attaches a click listener while it is
     * non-null, so it has to be set before rows bind.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EBookInfo) {
        bindData(holder, item)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_eb_top_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every view is written in each branch, including the GONE branches, because RecyclerView
     * reuses holders and a skipped view would keep the previous item's value.
     */
    protected fun bindData(holder: ViewHolder, info: EBookInfo) {
        // The same drawable serves as placeholder and error image, so a slow or failed load looks
        // like a book with no cover.
        val options = RequestOptions()
            .placeholder(R.drawable.cover_19_26)
            .error(R.drawable.cover_19_26)
        // When Utils.isTextNull(info.img) is true, the trimmed value is loaded as the image source
        // with a 2000 ms cross-fade. Otherwise the default cover is loaded through Glide too,
        // which also replaces any request still pending on this recycled ImageView.
        if (Utils.isTextNull(info.img)) {
            Glide.with(BaseApplication.mContext)
                .load(info.img!!.trim())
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
        if (Utils.isTextNull(info.title)) {
            // trim { it <= ' ' } strips spaces and control characters at both ends. The author
            // line below uses trim(), which strips by Char.isWhitespace instead.
            holder.tvBookName.text = info.title!!.trim { it <= ' ' }
        } else {
            holder.tvBookName.text = "暂无书名"
        }
        // A missing author shows a placeholder and a missing createDate shows nothing.
        setTextViewColor(
            holder.tvAuthor,
            "作者:  " + (info.author?.trim() ?: "暂无作者"),
            "  " + (info.createDate?.trim() ?: ""),
            R.color.bg_666666
        )
        if (Utils.isTextNull(info.score)) {
            holder.tvScore.text = info.score!!.trim { it <= ' ' }
        } else {
            holder.tvScore.text = "0"
        }
        if (Utils.isTextNull(info.officeName)) {
            holder.tvSource.text = info.officeName!!.trim { it <= ' ' }
        } else {
            holder.tvSource.text = "暂无所属单位"
        }
        if (Utils.isTextNull(info.userName)) {
            holder.tvStatusContent.text = info.userName!!.trim { it <= ' ' }
        } else {
            holder.tvStatusContent.text = "暂无作者"
        }
        // The star size is set again on every bind, in pixels from the dp_10 dimension.
        holder.recommendedStars.setStarImageSize(
            BaseApplication.mContext
                .resources.getDimensionPixelOffset(R.dimen.dp_10)
        )
        holder.borrowHeat.setStarImageSize(
            BaseApplication.mContext
                .resources.getDimensionPixelOffset(R.dimen.dp_10)
        )
        // Missing or non-numeric values both give zero stars. For example, "3.5" gives
        // setStar(3.5f).
        if (Utils.isTextNull(info.xingNum)) {
            if (Utils.isNum(info.xingNum!!.trim { it <= ' ' })) {
                holder.recommendedStars.setStar(info.xingNum!!.trim { it <= ' ' }.toFloat())
            } else {
                holder.recommendedStars.setStar(0f)
            }
        } else {
            holder.recommendedStars.setStar(0f)
        }
        if (Utils.isTextNull(info.topNum)) {
            if (Utils.isNum(info.topNum!!.trim { it <= ' ' })) {
                holder.borrowHeat.setStar(info.topNum!!.trim { it <= ' ' }.toFloat())
            } else {
                holder.borrowHeat.setStar(0f)
            }
        } else {
            holder.borrowHeat.setStar(0f)
        }
        if (Utils.isTextNull(info.relationBookId)) {
            val relationBookId = info.relationBookId!!.trim { it <= ' ' }
            // A value made only of spaces and control characters trims to "" and hides the entry,
            // just like a missing one.
            if ("" != relationBookId) {
                holder.tvBook.visibility = View.VISIBLE
                if (null != lis) {
                    // holder.adapterPosition is read when the click happens, not at bind time, so
                    // it reflects moves since binding and can be RecyclerView.NO_POSITION if the
                    // row was removed.
                    holder.tvBook.setOnClickListener { lis!!.click(it, info, holder.adapterPosition) }
                }
            } else {
                holder.tvBook.visibility = View.GONE
            }
        } else {
            holder.tvBook.visibility = View.GONE
        }
    }

    /**
     * 设置Text 单个不同颜色
     */
    private fun setTextViewColor(
        textView: TextView,
        content1: String,
        content2: String,
        color: Int
    ) {
        // Only content2 is colored. For example, a content1 of 7 chars and a content2 of 5 chars
        // give a span from index 7 to 12. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge uncolored.
        val con = content1 + content2
        val spannableString = SpannableStringBuilder(con)
        spannableString.setSpan(
            ForegroundColorSpan(BaseApplication.mContext.resources.getColor(color)),
            content1.length,
            con.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannableString
    }

    /**
     * Looks up each child view once per holder, so binds reuse the references instead of searching
     * the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView  // 封面
        val tvBookName: TextView // 名
        val tvScore: TextView // 评分
        val tvAuthor: TextView  //作者
        val tvSource: TextView   // 共享单位
        val tvStatusContent: TextView  // 用户名
        val tvBook: TextView // 关联图书入口
        val recommendedStars: RatingBar
        val borrowHeat: RatingBar

        init {
            imgCover = itemView.findViewById(R.id.img_cover)
            tvBookName = itemView.findViewById(R.id.tv_bookName)
            tvScore = itemView.findViewById(R.id.tv_score)
            tvAuthor = itemView.findViewById(R.id.tv_author)
            tvSource = itemView.findViewById(R.id.tv_source)
            tvStatusContent = itemView.findViewById(R.id.tv_status_content)
            tvBook = itemView.findViewById(R.id.tv_book)
            recommendedStars = itemView.findViewById(R.id.recommended_stars)
            borrowHeat = itemView.findViewById(R.id.borrow_heat)
        }
    }


    interface OnClickLis {

        /**
         * Receives the clicked view, the bound item and the holder's adapter position at click
         * time.
         */
        fun click(view: View, info: EBookInfo, position: Int)
    }

}
