/*
 * Binds SearchColumnSecond rows that act as a single-choice list: the row whose trimmed id equals
 * channel_id shows a check image, a bottom bar and a red name. Tapping a row toggles that
 * selection through itemLayoutClick, which updates this binder's own fields, rebinds the whole
 * list and then notifies OnClickLis. The temp_* fields are copied into channel_one_id,
 * channel_one_name and click_posi when a row is selected, so they must already hold the wanted
 * values before the tap.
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
import com.zalmebex.ndrcsharebook.model.search.SearchColumnSecond
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class SearchColumnSecondViewBinder : ItemViewBinder<SearchColumnSecond, SearchColumnSecondViewBinder.ViewHolder>() {

    var channel_id: String = ""
    var channel_name: String = ""
    var click_posi: Int = 0

    var channel_one_id: String = ""
    var channel_one_name: String = ""

    /**
     * Staging values that only itemLayoutClick reads. Deselecting a row leaves channel_one_id,
     * channel_one_name and click_posi as they were.
     */
    var temp_click_posi: Int = 0
    var temp_id: String = ""
    var temp_name: String = ""

    var isIs_choice: Boolean = false
    var isIs_choice_one: Boolean = false

    private var lis: OnClickLis? = null

    interface OnClickLis {
        fun click(view: View, second: SearchColumnSecond, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val imgChoice: ImageView = itemView.findViewById(R.id.img_choice)
        val viewBottom: View = itemView.findViewById(R.id.view_bottom)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createColumnSecondHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SearchColumnSecond) {
        bindColumnSecond(holder, item)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun createColumnSecondHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_search_column_second_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindColumnSecond(holder: ViewHolder, second: SearchColumnSecond) {
        // Both branches set visibility and color, so a recycled holder never keeps a previous
        // row's selected look.
        if (channel_id == second.id.trim { it <= ' ' }) {
            secondIdEqualChannelId(holder)
        } else {
            secondIdNoEqualChannelId(holder)
        }
        if (Utils.isTextNull(second.name)) {
            holder.tvName.text = second.name.trim { it <= ' ' }
        } else {
            holder.tvName.text = "暂无"
        }
        // The listener is attached only when lis is already set at bind time, which is what lets
        // itemLayoutClick call lis!! after changing the state.
        if (lis != null) {
            holder.itemLayout.setOnClickListener { v ->
                itemLayoutClick(second, holder, v)
            }
        }
    }

    // Clicking the selected channel again clears the selection; otherwise it becomes the selection.
    private fun itemLayoutClick(second: SearchColumnSecond, holder: ViewHolder, v: View) {
        // The empty check means that when nothing is selected, every tap takes the select branch.
        // For example, with channel_id "7", a tap on id " 7" clears the selection, while a tap on
        // "9" makes "9" the selection.
        if ("" != channel_id && channel_id == second.id.trim { it <= ' ' }) {
            channel_id = ""
            channel_name = ""
            isIs_choice = false
            isIs_choice_one = false
        } else {
            channel_id = second.id.trim { it <= ' ' }
            channel_name = second.name.trim { it <= ' ' }

            channel_one_id = temp_id
            channel_one_name = temp_name
            click_posi = temp_click_posi
            isIs_choice = true
            // Set from the tapped row's adapter position at click time, so it is true only when
            // that row sits first in the list.
            isIs_choice_one = holder.adapterPosition == 0
        }
        // Rebinds every row so the previously selected row loses its highlight and the new one
        // gains it, since only the tapped holder is at hand here.
        adapter.notifyDataSetChanged()
        lis!!.click(v, second, holder.adapterPosition)
    }

    private fun secondIdNoEqualChannelId(holder: ViewHolder) {
        holder.imgChoice.visibility = View.GONE
        holder.viewBottom.visibility = View.GONE
        holder.tvName.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_333333))
    }

    private fun secondIdEqualChannelId(holder: ViewHolder) {
        holder.imgChoice.visibility = View.VISIBLE
        holder.viewBottom.visibility = View.VISIBLE
        holder.tvName.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_e71b11))
    }

}
