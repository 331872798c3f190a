/*
 * Binds each Unit row of a multi-select search list and keeps the selection in a shared id-to-name
 * map read and written through CONST. A row is drawn red with a check mark and bottom bar when its
 * id has a stored name, and grey otherwise. Tapping a row adds or removes its entry, saves the map
 * back, redraws that row and reports the tap to the listener. The getSelected methods read the
 * same map to build comma-joined strings, and clearAll or clearSelect empty it.
 */
package com.zalmebex.ndrcsharebook.binder.mainsearch

import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class SearchUnitViewBinder : ItemViewBinder<Unit,SearchUnitViewBinder.ViewHolder>() {
    /**
     * Looks up the row's views once, when the holder is created, from the
     * recycler_search_column_second_adapter layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val itemLayout: ConstraintLayout
        val imgChoice: ImageView
        val viewBottom:View
        init {
            this.tvName = itemView.findViewById(R.id.tv_name)
            this.itemLayout = itemView.findViewById(R.id.item_view)
            this.imgChoice = itemView.findViewById(R.id.img_choice)
            this.viewBottom = itemView.findViewById(R.id.view_bottom)
        }
    }

    /**
     * Set through setLis; onBindViewHolder attaches a click handler only while this is non-null.
     */
    private var lis: SearchUnitViewBinder.OnClickLis? = null

    /**
     * Joins every stored key with commas and no trailing comma, so keys "3" and "7" give "3,7"; a
     * missing or empty map gives an empty buffer.
     */
    fun getSelectedItem(): StringBuffer {
        val stringBuffer = StringBuffer()
        if (CONST.getSearchUnit() != null) {
            for (i in 0..CONST.getSearchUnit()!!.size - 1) {
                if (i == CONST.getSearchUnit()!!.size - 1) {
                    stringBuffer.append(CONST.getSearchUnit()!!.keyAt(i))
                } else {
                    stringBuffer.append(CONST.getSearchUnit()!!.keyAt(i).toString() + ",")
                }
            }
        }
        return stringBuffer
    }

    /**
     * Walks the values by the same index as getSelectedItem, so the nth name here matches the nth
     * id there; each value is also logged.
     */
    fun getSelectedItemName(): StringBuffer {
        val stringBuffer = StringBuffer()
        if (CONST.getSearchUnit() != null) {
            for (i in 0..CONST.getSearchUnit()!!.size - 1) {
                LogUtils.e("--->>" + CONST.getSearchUnit()!!.valueAt(i))
                if (i == CONST.getSearchUnit()!!.size - 1) {
                    stringBuffer.append(CONST.getSearchUnit()!!.valueAt(i))
                } else {
                    stringBuffer.append(CONST.getSearchUnit()!!.valueAt(i).toString() + ",")
                }
            }
        }
        return stringBuffer
    }
    fun setLis(lis: SearchUnitViewBinder.OnClickLis) {
        this.lis = lis
    }
    /**
     * Adds the entry or replaces its name if the id is already stored, creating a new map when
     * none exists, then saves.
     */
    private fun setItemChecked(id: String?, unit: String?) {
        if (CONST.getSearchUnit() != null) {
            val searchUnit = CONST.getSearchUnit()!!
            searchUnit.put(id, unit)
            CONST.saveSearchUnit(searchUnit)
        } else {
            val arrayMap = ArrayMap<String, String>()
            arrayMap.put(id, unit)
            CONST.saveSearchUnit(arrayMap)
        }
    }
    /**
     * Does nothing when no map is stored.
     */
    private fun clearItemChecked(id: String) {
        if (CONST.getSearchUnit() != null) {
            val searchUnit = CONST.getSearchUnit()!!
            searchUnit.remove(id)
            CONST.saveSearchUnit(searchUnit)
        }
    }
    /**
     * Redraws the whole list only when something was selected, so an empty selection causes no
     * refresh.
     */
    fun clearAll() {
        if (CONST.getSearchUnit() != null && CONST.getSearchUnit()!!.size > 0) {
            CONST.clearSearchUnit()
            adapter.notifyDataSetChanged()
        }
    }
    /**
     * Tests the stored value, so an entry saved with a null name counts as unchecked.
     */
    private fun isItemChecked(id: String?): Boolean {
        if (CONST.getSearchUnit() != null && CONST.getSearchUnit()!!.get(id) != null) {
            return true
        }
        return false
    }
    /**
     * Unlike clearAll, does not notify the adapter, so visible rows keep their checked look until
     * redrawn.
     */
    fun clearSelect() {
        if (CONST.getSearchUnit() != null) {
            CONST.clearSearchUnit()
        }
    }
    interface OnClickLis {
        fun click(view: View, unit: Unit, position: Int)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        var root = inflater.inflate(R.layout.recycler_search_column_second_adapter, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, unit: Unit) {
        if (isItemChecked(unit.id)) {
            holder.imgChoice.visibility = View.VISIBLE
            holder.viewBottom.visibility = View.VISIBLE
            holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
        } else {
            holder.imgChoice.visibility = View.GONE
            holder.viewBottom.visibility = View.GONE
            holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_666666))
        }
        // When Utils.isTextNull returns true the trimmed name is shown; otherwise a fixed
        // placeholder text.
        if (Utils.isTextNull(unit.name)) {
            holder.tvName.text = (unit.name.trim())
        } else {
            holder.tvName.text = ("暂无")
        }
        // Rows bound before setLis is called get no click handler and cannot be toggled.
        if(lis!=null){
            // Toggle the selection of this unit, then notify the listener
            holder.itemLayout.setOnClickListener { it ->
                if (isItemChecked(unit.id)) {
                    clearItemChecked(unit.id!!)
                } else {
                    setItemChecked(unit.id, unit.name)
                }
                // adapterPosition is read at tap time, so it gives the row's current place rather
                // than its place when bound.
                adapter.notifyItemChanged(holder.adapterPosition)
                lis!!.click(it, unit, holder.adapterPosition)
            }
        }
    }
}
