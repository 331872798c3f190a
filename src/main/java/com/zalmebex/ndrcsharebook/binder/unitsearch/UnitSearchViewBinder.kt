/*
 * Renders unit search results as rows in a MultiType-driven RecyclerView list. onCreateViewHolder
 * inflates the row layout and keeps its name text and clickable container in a ViewHolder.
 * onBindViewHolder fills in the name from the unit's HTML name and connects row clicks to the
 * listener. The listener must be set through setLis before rows are bound, because binding only
 * attaches a click handler when a listener is present.
 */
package com.zalmebex.ndrcsharebook.binder.unitsearch

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 *
 * @Description: 单位检索结果条目
 */
class UnitSearchViewBinder : ItemViewBinder<Unit, UnitSearchViewBinder.ViewHolder>() {

    //点击事件
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, unit: Unit) {
        bindUnit(holder, unit)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    /**
     * Rows bound before this call get no click handler until they are bound again.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * 加载布局
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UnitSearchViewBinder.ViewHolder {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to
        // parent.
        val view = inflater.inflate(R.layout.recycler_main_unit_search_adapter, parent, false)
        return UnitSearchViewBinder.ViewHolder(view)
    }

    /**
     * 绑定单位数据
     */
    protected fun bindUnit(holder: UnitSearchViewBinder.ViewHolder, unit: Unit) {

        //单位名称
        if (Utils.isTextNull(unit.nameHtml)) {
            // This branch runs when Utils.isTextNull returns true: the HTML name is trimmed, then
            // passed through Utils.changeFromHtml for display.
            holder.tvName.text = Utils.changeFromHtml(unit.nameHtml!!.trim())
        } else {
            holder.tvName.text = "暂无"
        }
        //点击事件
        if (lis != null) {

            holder.itemLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // adapterPosition is read when the click happens rather than at bind time, so
                    // it gives the row's current place in the adapter.
                    lis!!.click(view!!, unit, holder.adapterPosition)
                }

            })
        }
    }

    interface OnClickLis {
        fun click(view: View, unit: Unit, position: Int)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //单位名称
        val tvName: TextView = itemView.findViewById(R.id.tv_name)

        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)

    }
}
