/*
 * Renders one selectable book classification row and keeps the current selection in the shared map
 * CONST.searchBookCls, keyed by classification id with the name as the value. A tap toggles that
 * id in the map, saves the map back through CONST.saveSearchBookCls, asks the adapter to rebind
 * the row, and then calls the OnClickLis set through setLis. bindItem derives each row's checked
 * styling only from that map, so a change to the map shows up only after the affected rows are
 * rebound. getSelectedItem and getSelectedItemName read the same map back as comma-joined id and
 * name strings.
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
import com.zalmebex.ndrcsharebook.model.search.SearchBookClassification
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class SearchBookClassificationViewBinder: ItemViewBinder<SearchBookClassification, SearchBookClassificationViewBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvName: TextView = itemView.findViewById(R.id.tv_name)

        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)

        val imgChoice: ImageView = itemView.findViewById(R.id.img_choice)

        val viewBottom: View = itemView.findViewById(R.id.view_bottom)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchBookClassificationViewBinder.ViewHolder {
        return createItemViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: SearchBookClassificationViewBinder.ViewHolder, item: SearchBookClassification) {
        return bindItem(holder, item)
    }

    /**
     * Joins the selected ids in the map's index order. Keys "a" and "b" at indexes 0 and 1 give
     * "a,b". A null or empty map gives an empty buffer.
     */
    fun getSelectedItem(): StringBuffer {
        val buffer = StringBuffer()
        if(CONST.searchBookCls != null ){
            val stringStringMap = CONST.searchBookCls
            for(i in 0 until stringStringMap!!.size){
                // Only the last index is appended without a trailing comma, so the result has no
                // separator at the end.
                if(i == stringStringMap.size - 1){
                    buffer.append(stringStringMap.keyAt(i))
                } else {
                    buffer.append(stringStringMap.keyAt(i) + ",")
                }
            }

        }
        return buffer
    }

    /**
     * Same join as getSelectedItem, but over the stored names. A null name is written as the text
     * "null", following Kotlin string concatenation and StringBuffer.append.
     */
    fun getSelectedItemName(): StringBuffer {
        val buffer = StringBuffer()
        if(CONST.searchBookCls != null ){
            val stringStringMap = CONST.searchBookCls
            for(i in 0 until stringStringMap!!.size){
                if(i == stringStringMap.size - 1){
                    buffer.append(stringStringMap.valueAt(i))
                } else {
                    buffer.append(stringStringMap.valueAt(i) + ",")
                }
            }

        }
        return buffer
    }

    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    interface OnClickLis {
        fun click(view: View, classification: SearchBookClassification, position: Int)
    }

    /**
     * Adds or overwrites the id-to-name entry. If no map exists yet, it creates a fresh ArrayMap
     * holding just this entry and saves that.
     */
    private fun setItemChecked(value: String?, content: String?) {
        if (CONST.searchBookCls != null) {
            var stringStringMap = CONST.searchBookCls
            stringStringMap!!.put(value, content)
            CONST.saveSearchBookCls(stringStringMap)
        } else {
            var stringStringMap = ArrayMap<String, String>()
            stringStringMap.put(value, content)
            CONST.saveSearchBookCls(stringStringMap)
        }
    }

    /**
     * Does nothing when no selection map exists.
     */
    private fun clearItemChecked(value: String) {
        if (CONST.searchBookCls != null) {
            var stringStringMap = CONST.searchBookCls
            stringStringMap!!.remove(value)
            CONST.saveSearchBookCls(stringStringMap)
        }
    }

    /**
     * Clears and refreshes only when something is selected, which avoids a full rebind when there
     * is nothing to clear.
     */
    fun clearAll() {
        if (CONST.searchBookCls != null) {
            var stringStringMap = CONST.searchBookCls
            if (stringStringMap!!.size > 0) {
                CONST.clearSearchBookCls()
                // Rebinds every visible row, so each one drops its checked styling now that the
                // map is cleared.
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun isItemChecked(key: String?): Boolean {
        if (CONST.searchBookCls != null) {
            val stringStringMap = CONST.searchBookCls
            // A key stored with a null name counts as checked here.
            if (stringStringMap!!.containsKey(key)) {
                return true
            }
        }
        return false
    }

    /**
     * Clears the selection without notifying the adapter, so visible rows keep their checked look
     * until they are rebound.
     */
    fun clearSelect(){
        if (CONST.searchBookCls != null) {
            CONST.clearSearchBookCls()
        }
    }

    protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_search_column_second_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindItem(holder: ViewHolder, classification: SearchBookClassification) {
        // The checked state comes from the shared map rather than the item, so a row keeps its
        // state when it is recycled or scrolled back into view.
        if (isItemChecked(classification.id)) {
            itemClickTrue(holder)
        } else {
            itemClickFalse(holder)
        }

        // When Utils.isTextNull returns true, the trimmed name is shown; otherwise a fixed
        // fallback text is shown.
        if (Utils.isTextNull(classification.name)) {
            holder.tvName.text = classification.name!!.trim()
        } else {
            holder.tvName.text = "暂无"
        }

        // setLis accepts only a non-null listener, so once this handler is attached, lis stays
        // non-null and the lis!! in itemLayoutClick holds.
        if(lis != null){
            holder.itemLayout.setOnClickListener {
                itemLayoutClick(classification, holder, it)
            }
        }
    }

    /**
     * Unchecked style: the tick and the bottom bar are hidden and the text uses the bg_666666
     * color.
     */
    private fun itemClickFalse(holder: ViewHolder) {
        holder.imgChoice.visibility = View.GONE
        holder.viewBottom.visibility = View.GONE
        holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666))
    }

    /**
     * Checked style: the tick and the bottom bar are shown and the text uses the bg_e71b11 color.
     */
    private fun itemClickTrue(holder: ViewHolder) {
        holder.imgChoice.visibility = View.VISIBLE
        holder.viewBottom.visibility = View.VISIBLE
        holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
    }

    /**
     * Toggles the id in the map first, so the rebind triggered next reads the new state and
     * restyles the row before the listener runs.
     */
    private fun itemLayoutClick(classification: SearchBookClassification, holder: ViewHolder, view: View) {
        if (isItemChecked(classification.id!!)) {
            clearItemChecked(classification.id!!)
        } else {
            setItemChecked(classification.id, classification.name)
        }
        // notifyItemChanged makes the adapter call bindItem again for this position, which applies
        // the checked or unchecked style.
        adapter.notifyItemChanged(holder.adapterPosition)
        lis!!.click(view, classification, holder.adapterPosition)
    }
}
