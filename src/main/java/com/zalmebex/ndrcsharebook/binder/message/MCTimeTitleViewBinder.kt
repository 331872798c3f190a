/*
 * Shows MCTitle items as a single time heading row in a multitype RecyclerView list.
 * onCreateViewHolder inflates the row and caches its TextView, and onBindViewHolder casts the item
 * and writes the trimmed time or a fixed placeholder.
 */
package com.zalmebex.ndrcsharebook.binder.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.message.MCTitle
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class MCTimeTitleViewBinder : ItemViewBinder<Any, MCTimeTitleViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, o: Any) {
        // Unchecked cast: only MCTitle items may be routed to this binder.
        bindTitle(holder, o as MCTitle)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): ViewHolder {
        return createViewHolder(inflater, group)
    }

    class ViewHolder : RecyclerView.ViewHolder {
        val tvTime: TextView

        constructor(itemView: View) : super(itemView) {
            tvTime = itemView.findViewById(R.id.tv_time)
        }
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_mc_title_adapter, parent, false)
        return ViewHolder(root)
    }

    protected fun bindTitle(holder: ViewHolder, title: MCTitle) {
        // Both branches set the text, so a recycled row never shows the previous item's time; !!
        // assumes time is non-null whenever isTextNull returns true.
        if (Utils.isTextNull(title.time)) {
            holder.tvTime.text = title.time!!.trim { it <= ' ' }
        } else {
            holder.tvTime.text = "暂无"
        }
    }
}
