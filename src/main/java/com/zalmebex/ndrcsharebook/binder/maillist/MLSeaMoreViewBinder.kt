/*
 * Shows an MLSeaMoreItem as a single title row. The title falls back to "暂无" when the name is
 * missing. Taps on the title go to OnClickLis.moreClick, which receives the adapter position at
 * the moment of the click. setLis must be called before binding, or the title gets no handler.
 */
package com.zalmebex.ndrcsharebook.binder.maillist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.maillist.MLSeaMoreItem
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class MLSeaMoreViewBinder : ItemViewBinder<MLSeaMoreItem, MLSeaMoreViewBinder.ViewHolder>() {

    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: MLSeaMoreItem) {
        bindMore(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateMoreView(inflater, parent)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }

    interface OnClickLis {
        fun moreClick(view: View, item: MLSeaMoreItem, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateMoreView(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.recycler_ml_sea_more_adapter, parent, false))
    }

    protected fun bindMore(holder: ViewHolder, item: MLSeaMoreItem) {
        if (Utils.isTextNull(item.name)) {
            // The trim removes spaces and control characters at both ends, so " More\n" becomes
            // "More". name is used without !!, so its type is non-null.
            holder.tvTitle.text = item.name.trim { it <= ' ' }
        } else {
            holder.tvTitle.text = "暂无"
        }
        if (lis != null) {
            holder.tvTitle.setOnClickListener({v -> lis!!.moreClick(v, item, holder.adapterPosition) })
        }
    }
}
