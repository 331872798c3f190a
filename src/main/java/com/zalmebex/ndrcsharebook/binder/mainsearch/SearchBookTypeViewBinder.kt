/*
 * Shows each SearchBookType as a row in a multitype RecyclerView list and tracks one selected row
 * by its trimmed id. When a row is bound, its id is compared with chnnel_id to show or hide the
 * check image and bottom bar and to set the text colour. A click toggles chnnel_id and
 * channel_name, rebinds the whole list through the adapter, and then reports the click to the
 * registered OnClickLis. The selection fields are public, so the owner can preset or read them.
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
import com.zalmebex.ndrcsharebook.model.search.SearchBookType
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class SearchBookTypeViewBinder : ItemViewBinder<Any, SearchBookTypeViewBinder.ViewHolder>() {
    private var lis: OnClickLis?=null
    /**
     * Trimmed id of the selected row. The click handler treats an empty value as no selection.
     */
    var chnnel_id:String=""
    var channel_name:String=""

    /**
     * Call this before rows are bound, because bindType only attaches a click handler when a
     * listener is present.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, type: Any) {
        bindType(holder, type as SearchBookType)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_search_column_second_adapter, parent, false)
        return ViewHolder(view)
    }
    protected fun bindType(holder: ViewHolder, type: SearchBookType) {
        // The trim drops leading and trailing characters up to and including space, so an id of "
        // 7 " matches a chnnel_id of "7".
        if(chnnel_id==type.id.trim { it <= ' ' }){
            typeIdEqualChannelId(holder)
        }else{
            typeIdNoEqualChannelId(holder)
        }
        // When Utils.isTextNull returns true, the trimmed name is shown; otherwise a fixed
        // placeholder text is shown.
        if (Utils.isTextNull(type.name)) {
            holder.tvName.text = type.name.trim { it <= ' ' }
        } else {
            holder.tvName.text = "暂无"
        }
        if (lis != null) {
            holder.itemLayout.setOnClickListener {
                itemLayoutClick(type,it,holder)
            }
        }
    }

    private fun typeIdNoEqualChannelId(holder: ViewHolder) {
        holder.imgChoice.visibility = View.GONE
        holder.viewBottom.visibility = View.GONE
        holder.tvName.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_333333))
    }

    private fun typeIdEqualChannelId(holder: ViewHolder) {
        holder.imgChoice.visibility = View.VISIBLE
        holder.viewBottom.visibility = View.VISIBLE
        holder.tvName.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_e71b11))
    }

    private fun itemLayoutClick(type: SearchBookType, it: View, holder: ViewHolder) {
        // Clicking a different row, or clicking when nothing is selected, selects that row.
        // Clicking the selected row again clears both fields.
        if("" == this.chnnel_id || this.chnnel_id != type.id.trim { it <= ' ' }){
            this.chnnel_id=type.id!!.trim { it <= ' ' }
            channel_name=type.name!!.trim { it <= ' ' };
        }else{
            this.chnnel_id=""
            channel_name="";
        }
        // The position is read before notifyDataSetChanged, because RecyclerView reports
        // NO_POSITION for holders after a full data change until the next layout pass.
        val position = holder.adapterPosition
        adapter.notifyDataSetChanged()
        lis!!.click(it,type,position)

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val imgChoice:ImageView=itemView.findViewById(R.id.img_choice)
        val viewBottom:View=itemView.findViewById(R.id.view_bottom)
    }

    interface OnClickLis {
        fun click(view: View, type: SearchBookType,position:Int)
    }
}
