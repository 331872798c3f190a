/*
 * Binds one system-notice row (time, content and a "more" marker) and sends a tap to the book,
 * e-book or normative-document callback chosen by sysType. A row counts as linked only when
 * Utils.isTextNull answers true for its linkId and its trimmed sysType is one of the three codes.
 * Rows that are not linked hide the marker and ignore taps.
 */
package com.zalmebex.ndrcsharebook.binder.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.message.SystemMessage
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 * 介绍：系统通知的item类型
 * sysType uses the message codes: "3" book, "2" e-book, "8" normative document; a notice of any
 * other type links to nothing.
 */
class SystemMessageViewBinder : ItemViewBinder<SystemMessage, SystemMessageViewBinder.ViewHolder>() {
    private var lis: OnClickLis? = null

    interface OnClickLis {
        fun toBookClick(view: View, message: SystemMessage, position: Int)
        fun toEBookClick(view: View, message: SystemMessage, position: Int)
        fun toNDBookClick(view: View, message: SystemMessage, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SystemMessage) {
        holder.tvTime.text = item.createDate.trim()
        holder.tvContent.text = if (Utils.isTextNull(item.content)) Utils.changeFromHtml(item.content.trim()) else ""
        // Example: sysType " 8 " trims to "8", so with a linkId that passes the check the row
        // shows the marker and a tap opens the normative-document callback; sysType "5" shows
        // nothing and does nothing.
        val linked = Utils.isTextNull(item.linkId) && item.sysType.trim() in listOf("2", "3", "8")
        holder.tvMore.visibility = if (linked) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { v ->
            val l = lis
            // The listener is read at tap time; with none set, a tap does nothing.
            if (l == null || !linked) return@setOnClickListener
            when (item.sysType.trim()) {
                "3" -> l.toBookClick(v, item, holder.adapterPosition)
                "2" -> l.toEBookClick(v, item, holder.adapterPosition)
                "8" -> l.toNDBookClick(v, item, holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_system_message_adapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvMore: TextView = itemView.findViewById(R.id.tv_more)
    }
}
