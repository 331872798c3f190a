/*
 * Shows a MailListItem as a group header that can be expanded or collapsed. Both the arrow icon
 * and the click action follow isIs_down: a down arrow means the group is expanded, and a click
 * asks to collapse it, while a right arrow asks to expand it. The binder never changes isIs_down
 * itself, so the header only switches state when the list rebinds it after the listener has acted.
 * The title combines the group's name and count.
 */
package com.zalmebex.ndrcsharebook.binder.maillist

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.maillist.MailListItem
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class MLTopViewBinder : ItemViewBinder<MailListItem, MLTopViewBinder.ViewHolder>() {

    /**
     * Receives collapseG or expandG calls. While it is null, headers are drawn but have no click
     * handler.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: MailListItem) {
        bindTitle(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateTitleView(inflater, parent)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val group: ConstraintLayout = itemView.findViewById(R.id.group)
        val imgArrow: ImageView = itemView.findViewById(R.id.img_arrow)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }

    interface OnClickLis {
        fun collapseG(view: View, groupData: MailListItem, position: Int)

        fun expandG(view: View, groupData: MailListItem, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateTitleView(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.title_item_layout, parent, false))
    }

    protected fun bindTitle(holder: ViewHolder, groupData: MailListItem) {
        // An expanded group collapses on click, a collapsed one expands
        if (groupData.isIs_down) {
            holder.imgArrow.setImageResource(R.drawable.mail_down_arrow)
            if (lis != null) {
                // Each bind replaces the handler on group, so a recycled header never keeps the
                // opposite action from its earlier item. The position is read at click time.
                holder.group.setOnClickListener { v -> lis!!.collapseG(v, groupData, holder.adapterPosition) }
            }
        } else {
            holder.imgArrow.setImageResource(R.drawable.mail_right_arrow)
            if (lis != null) {
                holder.group.setOnClickListener { v -> lis!!.expandG(v, groupData, holder.adapterPosition) }
            }
        }
        // Needs both name and count. For example, name " Finance " and count "12" become
        // "Finance（12）" with full-width brackets. If either value is missing, the title shows
        // "暂无部门（0）".
        if (Utils.isTextNull(groupData.name) && Utils.isTextNull(groupData.count)) {
            holder.tvTitle.text = groupData.name!!.trim { it <= ' ' } + '（' + groupData.count!!.trim { it <= ' ' } + '）'
        } else {
            holder.tvTitle.text = "暂无部门（0）"
        }
    }
}
