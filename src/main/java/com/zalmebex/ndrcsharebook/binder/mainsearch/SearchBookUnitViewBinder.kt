/*
 * Shows each BookUnit as a selectable row in a multitype RecyclerView list, using the same row
 * layout and highlight scheme as the book type rows. A row is highlighted when its trimmed id
 * equals chnnel_id. A click updates chnnel_id, channel_name and isOpen, rebinds every row through
 * the adapter, and then calls the registered OnClickLis. Clearing a selection can fall back to the
 * unit held in CONST.unit, so the highlight may move to that unit instead of disappearing.
 */
package com.zalmebex.ndrcsharebook.binder.mainsearch

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.search.BookUnit
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class SearchBookUnitViewBinder : ItemViewBinder<Any, SearchBookUnitViewBinder.ViewHolder>() {
    private var lis: OnClickLis?=null
    var chnnel_id:String=""
    var channel_name:String=""
    /**
     * The isOpen flag of the current selection. It is copied from the clicked unit or, on
     * deselect, from CONST.unit, and is empty when neither applies.
     */
    var isOpen:String=""

    /**
     * Call this before binding, because rows bound while no listener is set get no click handler.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, type: Any) {
        bindUnit(holder, type as BookUnit)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_search_column_second_adapter, parent, false)
        return ViewHolder(view)
    }
    protected fun bindUnit(holder: ViewHolder, unit: BookUnit) {
        // The selected row shows the choice image and bottom bar with the highlight text colour,
        // and every other row hides both.
        if(chnnel_id==unit.id.trim()){
            holder.imgChoice.visibility = View.VISIBLE
            holder.viewBottom.visibility = View.VISIBLE
            holder.tvName.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_e71b11))
        }else{
            holder.imgChoice.visibility = View.GONE
            holder.viewBottom.visibility = View.GONE
            holder.tvName.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_333333))
        }
        if (Utils.isTextNull(unit.name)) {
            holder.tvName.text = unit.name.trim { it <= ' ' }
        } else {
            holder.tvName.text = "暂无"
        }
        if (lis != null) {
            holder.itemLayout.setOnClickListener {
                itemLayoutClick(unit,it,holder)
            }
        }
    }

    private fun itemLayoutClick(unit: BookUnit, it: View, holder: ViewHolder) {
        // A click on a new row, or any click when nothing is selected, selects that unit. A click
        // on the already selected row deselects it.
        if("" == this.chnnel_id || this.chnnel_id!=unit.id.trim()){
            this.chnnel_id=unit.id.trim()
            channel_name=unit.name.trim();
            isOpen=unit.isOpen.trim()
        }else{
            // Deselecting falls back to the unit stored in CONST when its isOpen flag is "0"
            this.chnnel_id= if(CONST.unit != null && "0"==CONST.unit!!.isOpen.trim())CONST.unit!!.id.trim() else ""
            // For example, if CONST.unit has id "5", name "A" and isOpen "0", deselecting row 12
            // sets chnnel_id to "5" and channel_name to "A", so the rebind highlights unit 5. With
            // any other flag, both fields become empty.
            channel_name= if(CONST.unit != null && "0"==CONST.unit!!.isOpen.trim())CONST.unit!!.name.trim() else ""
            // This is copied untrimmed whenever CONST.unit exists, even when the id and name were
            // cleared.
            isOpen= if(CONST.unit != null) CONST.unit!!.isOpen else ""
        }
        LogUtils.e("----isOpen---->>"+isOpen)
        // The position is captured before notifyDataSetChanged, since after a full data change the
        // holder reports NO_POSITION until the next layout pass.
        val position = holder.adapterPosition
        adapter.notifyDataSetChanged()
        lis!!.click(it,unit,position)

    }


    /**
     * Looks up the four row views once per holder, so each rebind reuses them without searching
     * the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val imgChoice:ImageView=itemView.findViewById(R.id.img_choice)
        val viewBottom:View=itemView.findViewById(R.id.view_bottom)
    }

    interface OnClickLis {
        fun click(view: View, unit: BookUnit,position:Int)
    }
}
