/*
 * Binds a CircleItem to one row of a MultiType RecyclerView list: a round avatar, the name, the
 * comment text, the time, and like and comment counters that each carry a small left-hand icon.
 * onCreateViewHolder inflates the row and caches its views in ViewHolder. onBindViewHolder casts
 * the item and fills those views through bindItem, which uses setIcon for the two counters. A
 * listener passed to setLis before rows are bound receives taps on the counters, because listeners
 * are attached only while binding.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.annotation.SuppressLint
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
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zalmebex.ndrcsharebook.view.ExpandTextView

import me.drakeet.multitype.ItemViewBinder

class BookCommentContentViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Stays null until setLis is called, and while it is null bindItem attaches no click
     * listeners.
     */
    private var lis: OnClickLis? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The item type is Any, so these casts throw ClassCastException if anything other than a
        // CircleItem is routed to this binder.
        bindItem(holder as ViewHolder, item as CircleItem)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.recycler_book_comment_content_adapter, parent, false))
    }

    @SuppressLint("SetTextI18n")
    protected fun bindItem(holder: ViewHolder, circleItem: CircleItem) {
        // All avatar loads share these options: the default drawable shows while loading and on
        // failure, and GlideCircleTransform crops the image to a circle.
        val options = RequestOptions()
                .placeholder(R.drawable.my_user)
                .error(R.drawable.my_user)
                .transform(GlideCircleTransform(BaseApplication.mContext))

        // When Utils.isTextNull accepts userImg, the trimmed URL loads with a 2000 ms cross-fade;
        // otherwise the default drawable goes through the same circle transform.
        if (Utils.isTextNull(circleItem.userImg)) {
            Glide.with(BaseApplication.mContext)
                    .load(circleItem.userImg.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        } else {
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.my_user)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        }
        // Each text field is set to its trimmed value when Utils.isTextNull accepts it and to a
        // fixed fallback otherwise; content has no fallback and instead hides its view with GONE,
        // so it takes no space.
        if (Utils.isTextNull(circleItem.userName)) {
            holder.tvName.text = circleItem.userName.trim()
        } else {
            holder.tvName.text = "无名氏"
        }
        if (Utils.isTextNull(circleItem.content)) {
            holder.tvContent.visibility = View.VISIBLE
            holder.tvContent.text = circleItem.content.trim()
        } else {
            holder.tvContent.visibility = View.GONE
        }
        if (Utils.isTextNull(circleItem.createDate)) {
            holder.tvTime.text = circleItem.createDate.trim()
        } else {
            holder.tvTime.text = ""
        }

        // The comparison uses the trimmed string, so exactly "0" selects the red icon and every
        // other value selects the gray one.
        if ("0" == circleItem.isToped.trim()) {
            setIcon(holder.tvGood, R.drawable.mt_good_red)
        } else {
            setIcon(holder.tvGood, R.drawable.mt_good_gray)
        }
        if (Utils.isTextNull(circleItem.topCount)) {
            holder.tvGood.text = circleItem.topCount.trim()
        } else {
            holder.tvGood.text = "0"
        }
        setIcon(holder.tvComment, R.drawable.mt_comment)
        if (Utils.isTextNull(circleItem.itemCount)) {
            holder.tvComment.text = circleItem.itemCount!!.trim()
        } else {
            holder.tvComment.text = "0"
        }
        if (lis != null) {
            // lis and adapterPosition are both read when the tap happens, not at bind time, so the
            // position follows later moves of the row.
            holder.tvGood.setOnClickListener { lis!!.goodClick(it, circleItem, holder.adapterPosition) }
            holder.tvComment.setOnClickListener { lis!!.commentClick(it, circleItem, holder.adapterPosition) }
        }
    }

    private fun setIcon(textView: TextView, icon: Int) {
        // Passes the drawable to Utils.zoomDrawable with the dp_18 pixel size for both width and
        // height, then sets the result as the left compound drawable with a dp_3 gap before the
        // text.
        val drawable = BaseApplication.mContext.resources.getDrawable(icon, null)
        val newDrawable = Utils.zoomDrawable(drawable,
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18),
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18))
        textView.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null)
        textView.compoundDrawablePadding = BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_3)
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHeadPhoto: ImageView = itemView.findViewById(R.id.img_headPhoto)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvContent: ExpandTextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvGood: TextView = itemView.findViewById(R.id.tv_good)
        val tvComment: TextView = itemView.findViewById(R.id.tv_comment)
    }

    interface OnClickLis {
        fun goodClick(view: View, circleItem: CircleItem, position: Int)
        fun commentClick(view: View, circleItem: CircleItem, position: Int)
    }
}
