/*
 * Binds a YuGaoCommentVo into one comment row: a circular avatar, a name, the comment text and a
 * date, plus optional tap handlers. onCreateViewHolder inflates the row and builds a ViewHolder
 * that looks up the child views once. onBindViewHolder casts the item and passes it to
 * bindContent, which fills the views. bindContent forwards clicks to an OnClickLis, but only if
 * one was set with setLis before the row is bound.
 */
package com.zalmebex.ndrcsharebook.binder.thinking

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.comment.YuGaoCommentVo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zalmebex.ndrcsharebook.view.ExpandTextView
import com.zhy.android.percent.support.PercentLinearLayout

import me.drakeet.multitype.ItemViewBinder

class ThinkingCommentContentViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Read on every bind. While it is null, bound rows get no click or long-click handlers.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    /**
     * Passing false lets the RecyclerView attach the row itself, while parent still supplies the
     * layout params.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_thingking_comment_content_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, `object`: Any) {
        // The item must be a YuGaoCommentVo. Any other type bound to this binder fails the cast.
        bindContent(holder as ViewHolder, `object` as YuGaoCommentVo)
    }

    protected fun bindContent(holder: ViewHolder, yuGaoCommentVo: YuGaoCommentVo) {
        val headUrl = yuGaoCommentVo.avatarUrl
        // The trimmed avatar URL is kept as the view tag so the image is only reloaded when it changes
        if ((headUrl ?: "").trim { it <= ' ' } != holder.imgHeadPhoto.tag) {
            // The old string tag is cleared before Glide loads into the view. The new tag is
            // written only after the load is started.
            holder.imgHeadPhoto.tag = null
            val options = RequestOptions().placeholder(R.drawable.my_user).error(R.drawable.my_user).transform(GlideCircleTransform(BaseApplication.mContext))
            // The true branch trims the URL and loads it. Otherwise the default avatar is loaded,
            // so a recycled row never keeps someone else's photo.
            if (Utils.isTextNull(yuGaoCommentVo.avatarUrl)) {
                Glide.with(BaseApplication.mContext).load(yuGaoCommentVo.avatarUrl!!.trim { it <= ' ' }).apply(options).into(holder.imgHeadPhoto)
            } else {
                Glide.with(BaseApplication.mContext).load(R.drawable.my_user).apply(options).into(holder.imgHeadPhoto)
            }

            // A null URL is stored as an empty string. On a fresh view the tag is null, so the
            // first bind always loads once; after that, identical URLs skip the load.
            holder.imgHeadPhoto.tag = (headUrl ?: "").trim { it <= ' ' }
        }

        // Both branches set the text, so a recycled row never shows the previous user's name; the
        // fixed fallback name is used otherwise.
        if (Utils.isTextNull(yuGaoCommentVo.clientUserName))
            holder.tvName.text = yuGaoCommentVo.clientUserName!!.trim { it <= ' ' }
        else
            holder.tvName.text = "无名氏"
        // Visibility is set in both branches because holders are reused. A row without a comment
        // must hide a view that an earlier row made visible.
        if (Utils.isTextNull(yuGaoCommentVo.comment)) {
            holder.tvContent.visibility = View.VISIBLE
            holder.tvContent.text = yuGaoCommentVo.comment!!.trim { it <= ' ' }
        } else
            holder.tvContent.visibility = View.GONE

        // The date is cleared to an empty string rather than left alone, which keeps a stale date
        // off a reused row.
        if (Utils.isTextNull(yuGaoCommentVo.commentDate))
            holder.tvTime.text = yuGaoCommentVo.commentDate!!.trim { it <= ' ' }
        else
            holder.tvTime.text = ""

        // Handlers are attached only when a listener exists at bind time. Rows bound before setLis
        // keep none until they are bound again.
        if (lis != null) {
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // The position is read when the click happens, not at bind time. It can be
                    // RecyclerView.NO_POSITION (-1) if the item was removed and layout has not run
                    // yet.
                    lis!!.longClickListener(v, yuGaoCommentVo, holder.getAdapterPosition())
                    // Returning false leaves the long press unconsumed, so other handling on the
                    // view can still run.
                    return false
                }
            })

            holder.tvBookName.setOnClickListener { v -> lis!!.bookClick(v, yuGaoCommentVo, holder.getAdapterPosition()) }

            holder.tvGood.setOnClickListener { v -> lis!!.goodClick(v, yuGaoCommentVo, holder.getAdapterPosition()) }
            holder.tvComment.setOnClickListener { v -> lis!!.commentClick(v, yuGaoCommentVo, holder.getAdapterPosition()) }
            holder.delLayout.setOnClickListener { v -> lis!!.delClick(v, yuGaoCommentVo, holder.getAdapterPosition()) }
        }
    }

    private fun setIcon(textView: TextView, icon: Int) {
        var drawable = BaseApplication.mContext.getResources().getDrawable(icon)
        drawable = Utils.zoomDrawable(drawable, BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_18), BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_18))
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        textView.setCompoundDrawablePadding(BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_3))
    }

    /**
     * Looks up each child view once per holder, and bindContent reuses them on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHeadPhoto: ImageView = itemView.findViewById(R.id.img_headPhoto)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvBookName: TextView = itemView.findViewById(R.id.tv_bookName)
        val tvContent: ExpandTextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvGood: TextView = itemView.findViewById(R.id.tv_good)
        val tvComment: TextView = itemView.findViewById(R.id.tv_comment)
        val delLayout: PercentLinearLayout = itemView.findViewById(R.id.del_ll)


    }

    /**
     * Each callback receives the clicked view, the bound comment and its adapter position at click
     * time.
     */
    interface OnClickLis {
        fun longClickListener(view: View, yuGaoCommentVo: YuGaoCommentVo, position: Int)
        fun bookClick(view: View, yuGaoCommentVo: YuGaoCommentVo, position: Int)
        fun goodClick(view: View, circleItem: YuGaoCommentVo, position: Int)
        fun commentClick(view: View, circleItem: YuGaoCommentVo, position: Int)
        fun delClick(view: View, yuGaoCommentVo: YuGaoCommentVo, position: Int)
    }


}
