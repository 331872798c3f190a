/*
 * Renders MTTitle items as rows with a single time label: the ViewHolder caches that TextView, and
 * binding shows the trimmed time or a fixed fallback text.
 */
package com.zalmebex.ndrcsharebook.binder.mytracks

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.mytracks.MTTitle
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class MTTitleViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_mt_title_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Only MTTitle items may reach this binder; any other item makes the cast throw
        // ClassCastException.
        bindTitle(holder as ViewHolder, item as MTTitle)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun bindTitle(holder: ViewHolder, title: MTTitle) {
        if (Utils.isTextNull(title.time)) {
            // Leading and trailing spaces, tabs and line breaks are cut off before display.
            holder.tvTime.setText(title.time!!.trim { it <= ' ' })
        } else {
            holder.tvTime.setText("暂无时间")
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
    }


}
