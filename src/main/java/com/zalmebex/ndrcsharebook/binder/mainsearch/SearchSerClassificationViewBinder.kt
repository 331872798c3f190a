/*
 * Shows service-classification rows in a multitype RecyclerView list and lets the user toggle each
 * row on or off. The selection lives in the shared map CONST.searchSerCls, which maps id to name,
 * and it is saved through CONST.saveSearchSerCls after every change. Binding reads that map to
 * pick the checked or unchecked look for a row. A click flips the row's entry in the map, redraws
 * that row, then calls the registered OnClickLis. getSelectedItem and getSelectedItemName join the
 * map's keys or values with commas.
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
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification

import me.drakeet.multitype.ItemViewBinder

class SearchSerClassificationViewBinder : ItemViewBinder<ServiceClassification, SearchSerClassificationViewBinder.ViewHolder>() {

    private var lis: SearchSerClassificationViewBinder.OnClickLis? = null


    override fun onBindViewHolder(holder: ViewHolder, item: ServiceClassification) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }

    /**
     * Walks the map by index, adding a comma after every key except the last; keys "3" and "7"
     * give "3,7", and an absent or empty map gives an empty buffer.
     */
    fun getSelectedItem(): StringBuffer {
        val ids = StringBuffer()
        if (CONST.searchSerCls != null) {
            val map = CONST.searchSerCls
            if (map != null) {
                map.entries.forEachIndexed { i, _ ->
                    if (i == map.size - 1) {
                        ids.append(map.keyAt(i))
                    } else {
                        ids.append(map.keyAt(i) + ",")
                    }
                }
            }
        }
        return ids
    }

    /**
     * Uses the same index order as getSelectedItem, so the names line up position by position with
     * the ids.
     */
    fun getSelectedItemName(): StringBuffer {
        val names = StringBuffer()
        if (CONST.searchSerCls != null) {
            val map = CONST.searchSerCls
            if (map != null) {
                map.entries.forEachIndexed { i, _ ->
                    if (i == map.size - 1) {
                        names.append(map.valueAt(i))
                    } else {
                        names.append(map.valueAt(i) + ",")
                    }
                }
            }
        }
        return names
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * @param id   第二级 id
     * @param name 第二级 name
     */
    private fun setItemChecked(id: String?, name: String?) {
        // With no map yet, a new ArrayMap is created so the first selection is still saved.
        if (CONST.searchSerCls != null) {
            val map = CONST.searchSerCls
            map!!.put(id, name)
            CONST.saveSearchSerCls(map)
        } else {
            val map = ArrayMap<String, String>()
            map.put(id, name)
            CONST.saveSearchSerCls(map)
        }
    }

    /**
     * Does nothing when no map exists yet.
     */
    private fun clearItemChecked(key: String) {
        if (CONST.searchSerCls != null) {
            val map = CONST.searchSerCls
            map!!.remove(key)
            CONST.saveSearchSerCls(map)
        }
    }

    /**
     * Redraws the whole list only when something was selected, so visible rows lose their checked
     * look; clearSelect below clears without redrawing.
     */
    fun clearAll() {
        if (CONST.searchSerCls != null && CONST.searchSerCls!!.size > 0) {
            CONST.clearSearchSerCls()
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * A key counts as checked only when the map holds a non-null value for it.
     */
    fun isItemChecked(key: String?): Boolean {
        return (CONST.searchSerCls != null
                && CONST.searchSerCls!![key] != null)
    }

    /**
     * 重置选择
     */
    fun clearSelect() {
        if (CONST.searchSerCls != null) {
            CONST.clearSearchSerCls()
        }
    }

    interface OnClickLis {

        fun click(view: View, classification: ServiceClassification, position: Int)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_search_column_second_adapter, parent, false)
        return ViewHolder(root)
    }

    protected fun bindItem(holder: ViewHolder, classification: ServiceClassification) {
        // The id is trimmed of every char up to ' ' so it matches the keys that itemLayoutClick
        // stores after the same trim.
        if (isItemChecked(classification.id?.trim { it <= ' ' })) {//根据 id 判断该 Item 是否被选
            isItemCheckedTrue(holder)
        } else {
            isItemCheckedFalse(holder)
        }
        if (classification.name != null) {
            holder.tvName.text = classification.name!!.trim { it <= ' ' }
        } else {
            holder.tvName.text = "暂无"
        }
        // The click handler is attached only if a listener was set before this row was bound.
        if (lis != null) {
            holder.itemLayout.setOnClickListener { v -> itemLayoutClick(classification, holder, v) }
        }
    }

    private fun itemLayoutClick(classification: ServiceClassification, holder: ViewHolder, v: View) {
        // The id must be non-null here, or the forced unwrap throws.
        val key = classification.id!!.trim { it <= ' ' }
        if (isItemChecked(key)) {
            clearItemChecked(key)
        } else {
            setItemChecked(key, classification.name)
        }
        // The row is redrawn before the listener runs, so a listener that calls getSelectedItem
        // sees the updated selection.
        adapter.notifyItemChanged(holder.adapterPosition)
        lis!!.click(v, classification, holder.adapterPosition)
    }

    /**
     * The unchecked look hides the choice image and the bottom bar and sets the text to
     * R.color.bg_666666.
     */
    private fun isItemCheckedFalse(holder: ViewHolder) {
        holder.imgChoice.visibility = View.GONE
        holder.viewBottom.visibility = View.GONE
        holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666))
    }

    /**
     * The checked look shows the choice image and the bottom bar and sets the text to
     * R.color.bg_e71b11.
     */
    private fun isItemCheckedTrue(holder: ViewHolder) {
        holder.imgChoice.visibility = View.VISIBLE
        holder.viewBottom.visibility = View.VISIBLE
        holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
    }


    /**
     * Looks up the row's views once, from the inflated recycler_search_column_second_adapter
     * layout, so binding can reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val imgChoice: ImageView = itemView.findViewById(R.id.img_choice)
        val viewBottom: View = itemView.findViewById(R.id.view_bottom)

    }
}
