/*
 * Renders ActUserInfo items as RecyclerView rows for the multitype library, showing a title and
 * passing taps to an optional callback. The framework's create and bind hooks hand off to the
 * protected helpers, which inflate the row layout and fill it. Click handlers are attached only
 * during binding, so setLis must be called before rows are bound.
 */
package com.zalmebex.ndrcsharebook.binder.actchoicedata

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.android.percent.support.PercentLinearLayout

import me.drakeet.multitype.ItemViewBinder

class ActUserInfoViewBinder: ItemViewBinder<ActUserInfo, ActUserInfoViewBinder.ViewHolder>() {
    /**
     * One callback shared by every row; while null, binding attaches no click handler.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: ActUserInfo) {
        bindViewHolder(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_act_info_adapter, parent, false)
        return ViewHolder(root)
    }

    protected fun bindViewHolder(holder: ViewHolder, actUserInfo: ActUserInfo) {
        // When Utils.isTextNull returns true the trimmed name is shown; otherwise the fixed
        // placeholder text is used.
        if (Utils.isTextNull(actUserInfo.name)){
            // strips leading and trailing control characters and spaces
            holder.tvActInfoTitle.text=actUserInfo.name?.trim { it <= ' ' }
        } else {
            holder.tvActInfoTitle.text="暂无"
        }
        if (lis != null) {
            holder.itemActInfoLayout.setOnClickListener {v->
                lis!!.click(v, actUserInfo, holder.adapterPosition)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvActInfoTitle: TextView = itemView.findViewById(R.id.tv_act_info_title)
        val itemActInfoLayout: PercentLinearLayout = itemView.findViewById(R.id.item_act_info_view)
    }

    interface OnClickLis {
        fun click(view: View, userInfo: ActUserInfo, position: Int)
    }
}
