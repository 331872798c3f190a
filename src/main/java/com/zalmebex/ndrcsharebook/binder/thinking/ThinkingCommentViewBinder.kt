/*
 * Renders a CommentItem as one line of text in a single TextView: the user name, an optional reply
 * marker with the target user's name, then the content. Grey colour spans are applied to every
 * part except the name. bindContent builds the three string parts and chooses the reply or plain
 * layout, then setTextViewColor joins them and places the spans. A triangle marker is shown for
 * items flagged as top, and taps on the text are sent to an optional OnClickLis.
 */
package com.zalmebex.ndrcsharebook.binder.thinking

import android.support.v7.widget.RecyclerView
import android.text.Spanned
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

class ThinkingCommentViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Checked at bind time. If it is null, the text gets no click handler.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_thinking_comment_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, `object`: Any) {
        bindContent(holder as ViewHolder, `object` as CommentItem)
    }

    protected fun bindContent(holder: ViewHolder, commentItem: CommentItem) {
        // Writes every bound item to the log at error level on each bind.
        LogUtils.e("-------commentItem------>>" + commentItem.toString())
        // Both branches set visibility, so a reused holder never keeps the marker from a pinned
        // item.
        if (commentItem.isIs_top) {
            holder.ivTriangle.visibility = View.VISIBLE
        } else {
            holder.ivTriangle.visibility = View.GONE
        }
        // Empty defaults mean a missing reply target or content simply adds nothing to the joined
        // text.
        var userName = ""
        var toUser = ""
        var content = ""
        var isHaveReply = false
        if (Utils.isTextNull(commentItem.userName)) {
            userName = commentItem.userName!!.trim { it <= ' ' }
        } else {
            userName = " 无名氏"
        }

        // Having a target user is what selects the reply colouring in setTextViewColor.
        if (Utils.isTextNull(commentItem.toUserName)) {
            isHaveReply = true
            toUser = " 回复 " + commentItem.toUserName!!.trim { it <= ' ' }
        }
        if (Utils.isTextNull(commentItem.content)) {
            content = ": " + commentItem.content!!.trim { it <= ' ' }
        }
        setTextViewColor(holder.tvContent, userName, toUser, content, isHaveReply)
        if (lis != null) {
            // The position is read at click time and may be NO_POSITION (-1) for an item being
            // removed.
            holder.tvContent.setOnClickListener { view -> lis!!.commentClick(view, commentItem, holder.getAdapterPosition()) }
        }
    }

    /**
     * Example: name "Ann", target " 回复 Bob" and content ": hi" give "Ann 回复 Bob: hi". The marker
     * covers [3,7) and the content covers [10,14); "Ann" and "Bob" keep the default colour.
     */
    private fun setTextViewColor(textView: TextView, content1: String, content2: String, content3: String, isHaveReply: Boolean) {
        val content = content1 + content2 + content3
        val sp = SpannableStringBuilder(content)
        if (!isHaveReply) {
            val span1 = ForegroundColorSpan(BaseApplication.mContext.getResources().getColor(R.color.bg_666666))
            // With no reply, content2 is empty, so the span starts right after the name. If the
            // content is empty too, start equals end and nothing is coloured.
            sp.setSpan(span1, content1.length + content2.length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.setText(sp)
        } else {
            // Colours the four-character reply marker that follows the user name
            val span1 = ForegroundColorSpan(BaseApplication.mContext.getResources().getColor(R.color.bg_666666))
            sp.setSpan(span1, content1.length, content1.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val span2 = ForegroundColorSpan(BaseApplication.mContext.getResources().getColor(R.color.bg_666666))
            // This starts after the target name, so only the ": content" part is greyed.
            sp.setSpan(span2, content1.length + content2.length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.setText(sp)
        }
    }

    /**
     * Holds the single text view and the top marker. Both are looked up once per holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val ivTriangle: ImageView = itemView.findViewById(R.id.iv_triangle)

    }

    interface OnClickLis {
        fun commentClick(view: View, commentItem: CommentItem, position: Int)
    }


}
