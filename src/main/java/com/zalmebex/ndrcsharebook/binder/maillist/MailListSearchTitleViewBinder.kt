/*
 * Renders a title row in a multitype RecyclerView list of MailListSearchItem. onCreateViewHolder
 * inflates the row through inflateViewHolder, and onBindViewHolder passes each item to bindItem,
 * which fills the row's single TextView.
 */
package com.zalmebex.ndrcsharebook.binder.maillist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.maillist.MailListSearchItem
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class MailListSearchTitleViewBinder : ItemViewBinder<MailListSearchItem, MailListSearchTitleViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder = inflateViewHolder(inflater, parent)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view: View = inflater.inflate(R.layout.recycler_ml_sea_title_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MailListSearchItem) {
        bindItem(holder, item)
    }

    protected fun bindItem(holder: ViewHolder, item: MailListSearchItem) {
        // The name is shown, trimmed of leading and trailing characters at or below a space, only
        // when Utils.isTextNull returns true; the !! throws if name is null on this branch.
        if (Utils.isTextNull(item.name)) {
            holder.tvTitle.setText(item.name!!.trim { it <= ' ' })
        } else {
            // Both branches set the text, so a recycled holder never keeps an earlier item's
            // title.
            holder.tvTitle.setText("暂无")
        }
    }


}
