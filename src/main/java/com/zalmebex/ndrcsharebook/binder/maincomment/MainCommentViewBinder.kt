/*
 * Renders one comment row in a multitype RecyclerView list. bindItem builds a single line from the
 * user name, an optional reply marker with the target name, and ": " plus the content, then hands
 * the parts to setTextViewColor, which greys everything except the names. The triangle image is
 * shown only for comments whose isIs_top flag is set. Clicks on the text go to the OnClickLis
 * passed to setLis, which must be set before rows are bound, because the click handler is attached
 * only during binding and only when a listener exists.
 */
package com.zalmebex.ndrcsharebook.binder.maincomment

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

class MainCommentViewBinder: ItemViewBinder<CommentItem, MainCommentViewBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvContent: TextView = itemView.findViewById(R.id.tv_content)

        val ivTriangle: ImageView = itemView.findViewById(R.id.iv_triangle)
    }
     override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainCommentViewBinder.ViewHolder {
        return createItemViewHolder(inflater, parent)
    }

      override fun onBindViewHolder(holder: MainCommentViewBinder.ViewHolder, item: CommentItem) {
        return bindItem(holder, item)
    }

    /**
     * Stays null until setLis is called. While it is null, bindItem attaches no click handler.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    interface OnClickLis {
        fun commentClick(view: View, commentItem: CommentItem, position: Int)
    }

     /**
      * attachToRoot is false because the RecyclerView adds the item view to its parent itself.
      */
     protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(
                R.layout.recycler_main_comment_adapter,
                parent, false)
        return ViewHolder(view)
    }


    protected fun bindItem(holder: ViewHolder, commentItem: CommentItem) {
        LogUtils.e("-------commentItem------>>" + commentItem.toString())
        // Both branches set visibility, so a recycled holder never keeps the triangle from an
        // earlier item.
        if (commentItem.isIs_top) {
            holder.ivTriangle.visibility = View.VISIBLE
        }else {
            holder.ivTriangle.visibility = View.GONE
        }

        var name: String
        // When Utils.isTextNull returns true, the trimmed user name is used; otherwise a fixed
        // fallback name with a leading space is used.
        if(Utils.isTextNull(commentItem.userName)){
            name = commentItem.userName.trim()
        } else {
            name = " 无名氏"
        }

        var replayText: String
        var isHaveReply: Boolean
        // isHaveReply tells setTextViewColor whether the middle segment exists, so it can decide
        // whether to grey the reply marker.
        if(Utils.isTextNull(commentItem.toUserName)){
            isHaveReply = true
            replayText = " 回复 " + commentItem.toUserName.trim()
        } else {
            isHaveReply = false
            replayText = ""
        }

        var content: String
        if(Utils.isTextNull(commentItem.content)){
            content = ": " + commentItem.content.trim()
        } else {
            content = ""
        }
        setTextViewColor(holder.tvContent, name, replayText, content, isHaveReply)

        if(lis != null){
            // adapterPosition is read when the click happens, not at bind time, so the reported
            // position still holds after items are inserted or removed.
            holder.tvContent.setOnClickListener {
                lis!!.commentClick(it, commentItem, holder.adapterPosition)
            }
        }
    }

    /**
     * With name "Li", reply " 回复 Wang" and content ": hi", the result is 14 characters long.
     * Greying covers indexes 2 to 6 and 10 to 14, so "Li" and "Wang" keep the TextView's own
     * color.
     */
    private fun setTextViewColor(textView: TextView, content1: String, content2: String, content3: String, isHaveReply: Boolean) {
        val result = content1 + content2 + content3
        val spannableStringBuilder = SpannableStringBuilder(result)
        // Without a reply, content2 is empty, so the single span starts right after the name and
        // runs to the end.
        if(!isHaveReply){
            spannableStringBuilder.setSpan(ForegroundColorSpan(BaseApplication.mContext.resources.getColor(R.color.bg_666666)),
                    content1.length + content2.length, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannableStringBuilder
        } else {
            // grey the " 回复 " marker that follows the user name
            spannableStringBuilder.setSpan(ForegroundColorSpan(BaseApplication.mContext.resources.getColor(R.color.bg_666666)),
                    content1.length, content1.length + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(ForegroundColorSpan(BaseApplication.mContext.resources.getColor(R.color.bg_666666)),
                    content1.length + content2.length, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannableStringBuilder
        }
    }
}
