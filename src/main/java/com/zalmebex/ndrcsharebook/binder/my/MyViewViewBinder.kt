/*
 * Binds a plain spacer row whose only content is a view tinted by the MyView item's color
 * resource. onCreateViewHolder inflates recycler_my_view_adapter, and onBindViewHolder casts back
 * to ViewHolder and calls bindItem.
 */
package com.zalmebex.ndrcsharebook.binder.my

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.my.MyView

import me.drakeet.multitype.ItemViewBinder

class MyViewViewBinder : ItemViewBinder<MyView, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: MyView) {
        bindItem(holder as ViewHolder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_my_view_adapter, parent, false)
        return ViewHolder(root)
    }

    protected fun bindItem(holder: ViewHolder, item: MyView) {
        // A color of 0 means no resource, so the drawable saved at holder creation is restored;
        // without that, a recycled holder would keep the previous item's background.
        if (item.color != 0)
            holder.view.setBackgroundResource(item.color)
        else
            holder.view.background = holder.defaultBackground
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView.findViewById(R.id.view)
        /**
         * Captured once from the inflated layout, before any item color is applied.
         */
        val defaultBackground = view.background
    }
}
