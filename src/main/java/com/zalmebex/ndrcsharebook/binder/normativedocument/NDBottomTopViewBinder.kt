/*
 * Shows an NDBottomTop item as one title row in a MultiType RecyclerView list. onCreateViewHolder
 * and onBindViewHolder hand off to protected helpers. A listener passed to setLis before binding
 * is attached to the title, so taps report the item and its position.
 */
package com.zalmebex.ndrcsharebook.binder.normativedocument

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.normativedocument.NDBottomTop
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class NDBottomTopViewBinder : ItemViewBinder<NDBottomTop, NDBottomTopViewBinder.ViewHolder>() {
    /**
     * Null until setLis is called, and rows bound while it is null get no click handler.
     */
    private var lis: OnClickLis?=null
    interface OnClickLis{
        fun bottomClick(view: View,bottomTop: NDBottomTop,position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NDBottomTop) {
        bindTopData(holder,item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater,group)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nd_bottom_top_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindTopData(holder: ViewHolder,bottomTop: NDBottomTop){
        // If Utils.isTextNull returns true, the trimmed title is shown; otherwise a string
        // resource is shown. The trim drops leading and trailing chars at or below a space, so "\t
        // Rules \n" shows as "Rules".
        if (Utils.isTextNull(bottomTop.title)){
            holder.tvTitle.text = bottomTop.title.trim { it <= ' ' }
        }else{
            holder.tvTitle.text = BaseApplication.mContext.resources.getString(R.string.click_check_most)
        }
        if (lis!=null){
            // lis and adapterPosition are read when the tap happens, so the position can be
            // RecyclerView.NO_POSITION if the row is not laid out.
            holder.tvTitle.setOnClickListener {view ->
                lis!!.bottomClick(view,bottomTop,holder.adapterPosition)
            }
        }
    }
}
