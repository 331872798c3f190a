/*
 * Binds one BookInfo into the top section of a book detail list through the MultiType
 * ItemViewBinder contract. onCreateViewHolder inflates the row layout once per holder, and
 * onBindViewHolder fills every view from the model on each bind. A text field is trimmed and shown
 * when Utils.isTextNull returns true for it; otherwise a fixed fallback text or zero is shown.
 * setTextViewColor builds two-part labels whose second part is tinted. An optional OnClickLis,
 * registered with setLis, receives taps on the e-book label.
 */
package com.zalmebex.ndrcsharebook.binder.book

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
import com.zalmebex.ndrcsharebook.model.bookdetail.BookInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.RatingBar

import me.drakeet.multitype.ItemViewBinder

class BookTopViewBinder : ItemViewBinder<BookInfo, BookTopViewBinder.ViewHolder>() {


    /**
     * The listener is read at bind time, so setLis must run before rows are bound for the e-book
     * click handler to be attached.
     */
    private var lis: OnClickLis? = null


    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_bb_top_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, info: BookInfo) {

        // The same drawable is the placeholder while loading and the error image, so the cover is
        // not left blank.
        val options = RequestOptions()
                .placeholder(R.drawable.cover_19_26)
                .error(R.drawable.cover_19_26)

        // With a usable img the trimmed URL is loaded; otherwise the default cover is loaded
        // through the same options and 2000 ms cross-fade, so both branches animate alike.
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

        if (Utils.isTextNull(info.name)) {
            holder.tvBookName.text = info.name!!.trim()
        } else {
            holder.tvBookName.text = "暂无书名"
        }
        //作者
        setTextViewColor(holder.tvAuthor, "作者:  " + (info.author?.trim() ?: ""), "  " + (info.createDate?.trim() ?: ""), R.color.bg_666666)
        //评分
        if (Utils.isTextNull(info.score)) {
            holder.tvScore.text = info.score!!.trim()
        } else {
            holder.tvScore.text = "0"

        }
        if (Utils.isTextNull(info.source)) {
            holder.tvSource.text = info.source!!.trim()
        } else {
            holder.tvSource.text = "暂无来源"

        }
        //状态
        if (Utils.isTextNull(info.borrowText)) {
            holder.tvStatus.text = info.borrowText!!.trim() + ":"
        } else {
            holder.tvStatus.text = "暂无状态:"
        }

        // Maps status codes to labels: "1", "2" and "3" each get a label; any other code, or a
        // status rejected by isTextNull, leaves the buffer empty and only the prefix is shown.
        val buffer = StringBuffer()
        if (Utils.isTextNull(info.status)) {
            val status = info.status!!.trim()
            when (status) {
                "1" -> buffer.append("可借阅")
                "2" -> buffer.append("已预定")
                "3" -> buffer.append("已借出")
            }
        }

        if (Utils.isTextNull(info.borrowUser)) {
            // The borrower name plus "/" keeps the default color and the status label after it
            // takes bg_ffa812; with no borrower, only "/" precedes the label.
            setTextViewColor(holder.tvStatusContent, info.borrowUser!!.trim() + "/", buffer.toString().trim(), R.color.bg_ffa812)
        } else {
            setTextViewColor(holder.tvStatusContent, "/", buffer.toString().trim(), R.color.bg_ffa812)
        }

        if (Utils.isTextNull(info.location)) {
            holder.tvLocation.text = "书架位置:  " + info.location!!.trim()
        } else {
            holder.tvLocation.text = "书架位置: "
        }
        if (Utils.isTextNull(info.typeName)) {
            holder.tvType.text = "图书类型:  " + info.typeName!!.trim()
        } else {
            holder.tvType.text = ""
        }

        // The star image size is set from the dp_10 dimension before setStar on every bind.
        holder.recommendedStars.setStarImageSize(BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_10))
        holder.borrowHeat.setStarImageSize(BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_10))
        //推荐次数
        if (Utils.isTextNull(info.xingNum)) {
            // Only text accepted by Utils.isNum is parsed with toFloat; anything else, or a
            // rejected value, shows 0 stars. topNum below follows the same rule.
            if (Utils.isNum(info.xingNum!!.trim())) {
                holder.recommendedStars.setStar(info.xingNum!!.trim().toFloat())
            } else {
                holder.recommendedStars.setStar(0f)
            }
        } else {
            holder.recommendedStars.setStar(0f)

        }
        //借阅热度
        if (Utils.isTextNull(info.topNum)) {
            if (Utils.isNum(info.topNum!!.trim())) {
                holder.borrowHeat.setStar(info.topNum!!.trim().toFloat())
            } else {
                holder.borrowHeat.setStar(0f)
            }
        } else {
            holder.borrowHeat.setStar(0f)
        }

        // relationBook decides whether the e-book label is shown; the click passes
        // holder.adapterPosition, which is read when the tap happens rather than when the row is
        // bound.
        if (Utils.isTextNull(info.relationBook)) {
            holder.tvEbook.visibility = View.VISIBLE
            if (lis != null) {
                holder.tvEbook.setOnClickListener { v -> lis!!.click(v, info, holder.adapterPosition) }
            }
        } else {
            holder.tvEbook.visibility = View.GONE
        }

    }

    /**
     * 设置部分文字颜色
     */
    private fun setTextViewColor(tv: TextView, content1: String, content2: String, colorId: Int) {
        // The span runs from content1.length to the end, so only content2 is colored. For example,
        // content1 "ab/" (3 chars) and content2 "xy" give a span from 3 to 5 over "xy".
        val needStr = content1 + content2
        val mBuilder = SpannableStringBuilder(needStr)
        val greenSpan = ForegroundColorSpan(BaseApplication.mContext.resources.getColor(colorId))
        mBuilder.setSpan(greenSpan, content1.length, needStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = mBuilder
    }

    /**
     * Looks up every child view once when the holder is created, so each bind reuses these
     * references instead of searching the view tree.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val tvBookName: TextView = itemView.findViewById(R.id.tv_bookName)
        val tvScore: TextView = itemView.findViewById(R.id.tv_score)
        val tvAuthor: TextView = itemView.findViewById(R.id.tv_author)
        val tvSource: TextView = itemView.findViewById(R.id.tv_source)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_status)
        val tvStatusContent: TextView = itemView.findViewById(R.id.tv_status_content)
        val tvLocation: TextView = itemView.findViewById(R.id.tv_location)
        val tvType: TextView = itemView.findViewById(R.id.tv_type)
        val tvEbook: TextView = itemView.findViewById(R.id.tv_ebook)
        val recommendedStars: RatingBar = itemView.findViewById(R.id.recommended_stars)
        val borrowHeat: RatingBar = itemView.findViewById(R.id.borrow_heat)
    }

    /**
     * Receives the tapped view, the BookInfo bound to that row and the row's adapter position.
     */
    interface OnClickLis {
        fun click(view: View, bookInfo: BookInfo, position: Int)

    }
}
