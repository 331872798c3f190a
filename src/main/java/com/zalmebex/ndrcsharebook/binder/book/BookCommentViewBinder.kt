/*
 * Binds a CommentItem to one row that has a single text line (user name, optional reply target,
 * content) and a triangle image, which is shown only when isIs_top is true. bindItem builds the
 * three text pieces with fallbacks and passes them to setTextViewColor. That method joins the
 * pieces and colours parts of the result with spans. A listener given to setLis before binding
 * receives taps on the text.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class BookCommentViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    private var lis: OnClickLis? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindItem(holder as ViewHolder, item as CommentItem)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.recycler_main_comment_adapter, parent, false))
    }

    @SuppressLint("SetTextI18n")
    protected fun bindItem(holder: ViewHolder, commentItem: CommentItem) {
        // Logs the whole item at error level on every bind.
        LogUtils.e("-------commentItem------>>" + commentItem.toString())
        if (commentItem.isIs_top) {
            holder.ivTriangle.visibility = View.VISIBLE
        } else {
            holder.ivTriangle.visibility = View.GONE
        }
        // The default name has a leading space and is 4 characters long; toUser and content stay
        // empty when their fields fail Utils.isTextNull, and isHaveReply records whether the reply
        // prefix was added.
        var userName = " 无名氏"
        if (Utils.isTextNull(commentItem.userName)) {
            userName = commentItem.userName.trim()
        }
        var toUser = ""
        var isHaveReply = false
        if (Utils.isTextNull(commentItem.toUserName)) {
            toUser =  " 回复 " + commentItem.toUserName.trim()
            isHaveReply = true
        }
        var content = ""
        if (Utils.isTextNull(commentItem.content)) {
            content = ": " + commentItem.content.trim()
        }
        setTextViewColor(holder.tvContent, userName,toUser,content,isHaveReply)
        if (lis != null) {
            // lis and adapterPosition are read at tap time, not when the row is bound.
            holder.tvContent.setOnClickListener { lis!!.commentClick(it, commentItem, holder.adapterPosition) }
        }
    }

    /**
     * Colours everything after the user name except the reply target with bg_666666, and the name
     * keeps the view's own colour. With a reply, for example, "ab" + " 回复 cd" + ": hi" has length
     * 12, and the spans cover 2..6 (the prefix) and 8..12. Without a reply, "ab: hi" gets one span
     * over 2..6. The fixed 4 matches the length of the prefix built in bindItem, so the two must
     * change together.
     */
    private fun setTextViewColor(textView: TextView, content1: String, content2: String, content3: String, isHaveReply: Boolean) {
        val colorSpan: ForegroundColorSpan
        val builder: SpannableStringBuilder //可操作的text布局
        var content = content1 + content2 + content3
        builder = SpannableStringBuilder(content)
        if (!isHaveReply) {
            colorSpan = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666)) //前景色（字体颜色）
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            builder.setSpan(colorSpan, content1.length + content2.length, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = builder
        } else {
            colorSpan = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666)) //前景色（字体颜色）
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            builder.setSpan(colorSpan, content1.length, content1.length + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666)) //前景色（字体颜色）
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            builder.setSpan(colorSpan1, content1.length + content2.length, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            textView.text = builder
        }
    }

    /**
     * Finds the two views once per holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val ivTriangle: ImageView = itemView.findViewById(R.id.iv_triangle)

    }

    interface OnClickLis {
        fun commentClick(view: View, commentItem: CommentItem, position: Int)
    }
}
