/*
 * Shows MCNews items in a multitype RecyclerView list as chat-style message cards.
 * onCreateViewHolder inflates the row layout, and the ViewHolder looks up its views once.
 * onBindViewHolder casts the item and hands it to bindNews, which fills the views. isMy decides
 * which side the card and avatar sit on. Title and content fall back to fixed text, the cover
 * image is optional, and the message line is optional. A divider is re-anchored under the cover or
 * under the content. Call setLis before rows are bound so that taps on the card reach the
 * listener.
 */
package com.zalmebex.ndrcsharebook.binder.message

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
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
import com.zalmebex.ndrcsharebook.app.BaseApplication.Companion.mContext
import com.zalmebex.ndrcsharebook.model.message.MCNews
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

/**
 * The item type is Any, so the registry must send only MCNews items here, or the cast in
 * onBindViewHolder throws ClassCastException.
 */
class MCNewsViewBinder : ItemViewBinder<Any, MCNewsViewBinder.ViewHolder>() {
    /**
     * Stays null until setLis is called; rows bound while it is null get no click listener.
     */
    private var lis: OnClickLis? = null

    interface OnClickLis {
        fun toNewsClick(view: View, news: MCNews, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * Unchecked cast: any other item type fails here at bind time.
     */
    override fun onBindViewHolder(holder: ViewHolder, o: Any) {
        bindNews(holder, o as MCNews)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): ViewHolder {
        return createViewHolder(inflater, group)
    }

    /**
     * Views are looked up once per holder and reused each time RecyclerView recycles the row.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        val imgUserPhoto: ImageView
        val imgMyPhoto: ImageView
        val clContent: ConstraintLayout
        val tvTitle: TextView
        val tvContent: TextView
        val tvMessage: TextView
        val imgCover: ImageView
        val viewContentBottom: View

        constructor(itemView: View) : super(itemView) {
            imgUserPhoto = itemView.findViewById(R.id.img_user_photo)
            imgMyPhoto = itemView.findViewById(R.id.img_my_photo)
            clContent = itemView.findViewById(R.id.cl_content)
            tvTitle = itemView.findViewById(R.id.tv_title)
            tvContent = itemView.findViewById(R.id.tv_content)
            tvMessage = itemView.findViewById(R.id.tv_message)
            imgCover = itemView.findViewById(R.id.img_cover)
            viewContentBottom = itemView.findViewById(R.id.view_content_booottom)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only to build layout params.
     */
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_mc_news_adapter, parent, false)
        return ViewHolder(root)
    }

    /**
     * Holders are recycled, so each branch sets visibility, text and image both ways; a state left
     * out would carry over from an earlier item.
     */
    protected fun bindNews(holder: ViewHolder, news: MCNews) {
        // Crops avatars to a circle and uses the default avatar as placeholder and error image;
        // both avatar branches share it.
        var option =
            RequestOptions().transform(GlideCircleTransform(mContext)).placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)
        // "0" marks a message of the current user: show own photo on the own side
        if ("0" == news.isMy!!.trim { it <= ' ' }) {
            // INVISIBLE, unlike GONE, keeps the hidden avatar's space in the layout.
            holder.imgUserPhoto.visibility = View.INVISIBLE
            holder.imgMyPhoto.visibility = View.VISIBLE
            holder.clContent.setBackgroundResource(R.drawable.message_content_my)
            // When isTextNull returns true the URL is trimmed and loaded. Otherwise the default
            // drawable still goes through Glide, so this request replaces any image the recycled
            // view had.
            if (Utils.isTextNull(news.faceImg)) {
                Glide.with(mContext).load(news.faceImg!!.trim()).apply(option)
                    .transition(DrawableTransitionOptions().crossFade(2000)).into(holder.imgMyPhoto)
            } else {
                Glide.with(mContext).load(R.drawable.mail_list_userphoto).apply(option)
                    .transition(DrawableTransitionOptions().crossFade(2000)).into(holder.imgMyPhoto)
            }
        } else {
            holder.imgUserPhoto.visibility = View.VISIBLE
            holder.imgMyPhoto.visibility = View.INVISIBLE
            holder.clContent.setBackgroundResource(R.drawable.message_content_user)
            if (Utils.isTextNull(news.faceImg)) {
                Glide.with(mContext).load(news.faceImg!!.trim()).apply(option)
                    .transition(DrawableTransitionOptions().crossFade(2000)).into(holder.imgUserPhoto)
            } else {
                Glide.with(mContext).load(R.drawable.mail_list_userphoto).apply(option)
                    .transition(DrawableTransitionOptions().crossFade(2000)).into(holder.imgUserPhoto)
            }
        }
        // Both the title and the content get a fixed fallback text, so no old text survives
        // recycling.
        if (Utils.isTextNull(news.title)) {
            holder.tvTitle.text = news.title!!.trim { it <= ' ' }
        } else {
            holder.tvTitle.text = "暂无"
        }
        if (Utils.isTextNull(news.content)) {
            holder.tvContent.text = news.content!!.trim { it <= ' ' }
        } else {
            holder.tvContent.text = "暂无内容"
        }
        // Width 0 is MATCH_CONSTRAINT and height is 1px. The params from the layout file are
        // kept, so its start and end anchors still apply; margin and top anchor are set here.
        val layoutParams = holder.viewContentBottom.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = 0
        layoutParams.height = 1
        layoutParams.topMargin = mContext.resources.getDimensionPixelSize(R.dimen.dp_5)
        // The cover uses fresh options without the circle transform and with its own placeholder,
        // so it is not cropped.
        if (Utils.isTextNull(news.img)) {
            holder.imgCover.visibility = View.VISIBLE
            option =
                RequestOptions()
                    .placeholder(R.drawable.small_pic).error(R.drawable.small_pic)
            Glide.with(mContext).load(news.img!!.trim { it <= ' ' }).apply(option).transition(DrawableTransitionOptions().crossFade(2000))
                .into(holder.imgCover)
            // The divider sits under the cover when the cover is shown; otherwise it sits under
            // tv_content, because the cover is GONE.
            layoutParams.topToBottom = R.id.img_cover
        } else {
            holder.imgCover.visibility = View.GONE
            layoutParams.topToBottom = R.id.tv_content
        }
        // Assigning the params back makes the view lay out again with the new anchor.
        holder.viewContentBottom.layoutParams = layoutParams
        if (Utils.isTextNull(news.message)) {
            holder.viewContentBottom.visibility = View.VISIBLE
            holder.tvMessage.visibility = View.VISIBLE
            setTextViewColor(holder.tvMessage, "留言:  ", news.message!!.trim { it <= ' ' })
        }else{
            // INVISIBLE keeps the divider's space while the message line is removed from the
            // layout.
            holder.viewContentBottom.visibility = View.INVISIBLE
            holder.tvMessage.visibility = View.GONE
        }

        if (lis != null) {
            // adapterPosition is read at click time, so it reflects later inserts and removals;
            // during a removal it can be NO_POSITION.
            holder.clContent.setOnClickListener { v -> lis!!.toNewsClick(v, news, holder.adapterPosition) }
        }

    }

    /**
     * Joins both strings and colors only value2. For example, with value1 "AB: " (length 4) and
     * value2 "hi", the span covers characters 4 to 6.
     */
    private fun setTextViewColor(textView: TextView, value1: String, value2: String) {
        val contents = SpannableString(value1 + value2)
        contents.setSpan(
            ForegroundColorSpan(mContext.resources.getColor(R.color.bg_999999)),
            value1.length,
            (value1 + value2).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The text is replaced whole, so spans from an earlier bind do not remain.
        textView.text = contents
    }
}
