/*
 * Binds one message-list row: the sender's picture cropped to a circle, the name, the text, the
 * time and an unread badge. A tap on the row goes to one of three callbacks of the listener set
 * through setLis, and does nothing when no listener is set. The type is checked before the url, so
 * a type "1" row goes to the system callback even when it has a url.
 */
package com.zalmebex.ndrcsharebook.binder.message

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
import com.zalmebex.ndrcsharebook.model.message.Message
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

/**
 * 介绍：消息列表的item类型
 * type "1" is the system-notice entry; a row with a url is a "新鲜动态" link; any other row is a
 * conversation with the user whose id is the row's id.
 */
class MessageViewBinder : ItemViewBinder<Message, MessageViewBinder.ViewHolder>() {
    /**
     * Read when the row is tapped, not when it is bound, so a listener set after binding still
     * gets the taps on rows already shown.
     */
    private var lis: OnClickLis? = null

    interface OnClickLis {
        fun toSystemClick(view: View, message: Message, position: Int)
        fun toContentClick(view: View, message: Message, position: Int)
        fun toUrlClick(view: View, message: Message, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
        bindMessage(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_message_adapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgUserPhoto: ImageView = itemView.findViewById(R.id.img_user_photo)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvNum: TextView = itemView.findViewById(R.id.tv_num)
    }

    protected fun bindMessage(holder: ViewHolder, message: Message) {
        // The placeholder and the error drawable are both the default picture, so a failed load
        // looks the same as a row without a picture.
        val options = RequestOptions()
                .transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)
        // When Utils.isTextNull answers true for img, the trimmed address is loaded with a
        // two-second cross-fade; otherwise the default picture goes through the same circle crop.
        if (Utils.isTextNull(message.img)) {
            Glide.with(BaseApplication.mContext).load(message.img.trim()).apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000)).into(holder.imgUserPhoto)
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto).apply(options)
                    .into(holder.imgUserPhoto)
        }
        // When Utils.isTextNull answers false, the name falls back to "暂无名字" and the content to an
        // empty line; content is run through Utils.changeFromHtml before it is shown.
        holder.tvName.text = if (Utils.isTextNull(message.name)) message.name.trim() else "暂无名字"
        holder.tvContent.text = if (Utils.isTextNull(message.content)) Utils.changeFromHtml(message.content.trim()) else ""
        holder.tvTime.text = message.createDate.trim()
        // The badge shows the unread count; 99+ above 99.
        if (message.readCount > 0) {
            holder.tvNum.visibility = View.VISIBLE
            holder.tvNum.text = if (message.readCount > 99) "99+" else message.readCount.toString()
        } else {
            // A readCount of 0 or below hides the badge, so a recycled row never keeps an old
            // count; for example, 5 shows "5".
            holder.tvNum.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { v ->
            val l = lis ?: return@setOnClickListener
            when {
                "1" == message.type.trim() -> l.toSystemClick(v, message, holder.adapterPosition)
                Utils.isTextNull(message.url) -> l.toUrlClick(v, message, holder.adapterPosition)
                else -> l.toContentClick(v, message, holder.adapterPosition)
            }
        }
    }
}
