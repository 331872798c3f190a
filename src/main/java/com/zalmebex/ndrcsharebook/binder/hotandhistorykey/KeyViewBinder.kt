/*
 * Turns search keywords (MainSearchKey) into clickable rows for a MultiType-driven RecyclerView.
 * onCreateViewHolder inflates the row and onBindViewHolder fills it. Clicks go to a listener that
 * must be set through setLis before rows are bound, because the click handler is attached only
 * while binding.
 */
package com.zalmebex.ndrcsharebook.binder.hotandhistorykey

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.search.MainSearchKey
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class KeyViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts are unchecked, so this binder must be registered only for MainSearchKey
        // items.
        bindKey(holder as ViewHolder, item as MainSearchKey)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    interface OnClickLis {
        fun click(view: View, key: MainSearchKey, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): KeyViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_hot_history_key_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindKey(holder: ViewHolder, key: MainSearchKey) {
        if (Utils.isTextNull(key.keyword)) {
            // The keyword is dereferenced only when Utils.isTextNull returns true, and trimming
            // drops any leading or trailing character at or below a space, control characters
            // included.
            val keyword = key.keyword!!.trim { it <= ' ' }
            holder.tvTitle.text = keyword
        } else {
            holder.tvTitle.text = "暂无key"
        }
        if (lis != null) {
            // The position is read when the click happens, not at bind time, so it follows later
            // moves; it can be RecyclerView.NO_POSITION while the row is being removed.
            holder.tvTitle.setOnClickListener { v -> lis!!.click(v, key, holder.adapterPosition) }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView

        init {
            tvTitle = itemView.findViewById(R.id.tv_title)
        }
    }
}
