/*
 * Binds SearchColumnOne items into a MultiType-driven RecyclerView as single text chips. It
 * highlights the chip whose trimmed id equals chnnel_id and forwards taps to an optional
 * OnClickLis. The adapter calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createColumnOneHolder and bindColumnOne. Every row shares chnnel_id and the listener, so both
 * must be set before rows are bound to take effect.
 */
package com.zalmebex.ndrcsharebook.binder.mainsearch

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.search.SearchColumnOne
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class SearchColumnOneViewBinder : ItemViewBinder<SearchColumnOne, SearchColumnOneViewBinder.ViewHolder>() {

    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createColumnOneHolder(inflater, parent)
    }

    protected override fun onBindViewHolder(holder: ViewHolder, item: SearchColumnOne) {
        bindColumnOne(holder, item)
    }

    var position: Int = 0
    /**
     * Compared against each item's trimmed id in bindColumnOne. For example, a row with id " 3 "
     * is highlighted when this field is "3".
     */
    var chnnel_id: String = ""
    var channel_name: String = ""

    private var lis: OnClickLis? = null

    interface OnClickLis {
        fun click(view: View, searchColumnOne: SearchColumnOne, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun createColumnOneHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_search_column_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every branch sets both text color and background because ViewHolders are recycled, so a row
     * that was highlighted earlier has to be reset explicitly.
     */
    protected fun bindColumnOne(holder: ViewHolder, searchColumnOne: SearchColumnOne) {
        if (Utils.isTextNull(searchColumnOne.id)) {
            if (chnnel_id == searchColumnOne.id!!.trim { it <= ' ' }) {
                holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
                holder.tvName.setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666))
                holder.tvName.setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            }
        } else {
            holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666))
            holder.tvName.setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
        }
        // The name is trimmed of all characters up to and including space before display;
        // otherwise a fixed placeholder text is shown.
        if (Utils.isTextNull(searchColumnOne.name)) {
            holder.tvName.text = searchColumnOne.name!!.trim { it <= ' ' }
        } else {
            holder.tvName.text = "暂无"
        }
        if (lis != null) {
            // adapterPosition is read when the tap happens rather than at bind time, so the
            // reported position follows later inserts or removals.
            holder.tvName.setOnClickListener { v -> lis!!.click(v, searchColumnOne, holder.adapterPosition) }
        }
    }
}
