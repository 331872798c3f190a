/*
 * Binds MyGridView items into RecyclerView grid cells for the MultiType library: each cell shows
 * the item's name with the item's drawable, scaled, set above the text. onCreateViewHolder
 * inflates recycler_my_grid_view_adapter, and onBindViewHolder fills it. A click on the name text
 * goes through OnClickFastListener into choice, which picks one OnClickLis callback by item.id.
 * One listener serves all cells and must be set with setLis before binding.
 */
package com.zalmebex.ndrcsharebook.binder.my

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.my.MyGridView
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import me.drakeet.multitype.ItemViewBinder

class MyGridItemViewBinder : ItemViewBinder<MyGridView, MyGridItemViewBinder.ViewHolder>() {
    /**
     * Checked with isInitialized at bind time, so cells bound before setLis is called get no click
     * handler until they are bound again.
     */
    private lateinit var lis:OnClickLis

    fun setLis(lis: OnClickLis){
        this.lis = lis
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName:TextView = itemView.findViewById(R.id.tv_name)
    }

    /**
     * Each callback receives the clicked view, the bound item and the holder's adapter position at
     * click time.
     */
    interface OnClickLis{
        fun borrowClick(view: View,item: MyGridView,position:Int)
        fun reserveClick(view: View,item: MyGridView,position:Int)
        fun historyClick(view: View,item: MyGridView,position:Int)
        fun collectionClick(view: View,item: MyGridView,position:Int)
        fun footprintClick(view: View,item: MyGridView,position:Int)
        fun readClick(view: View,item: MyGridView,position:Int)
        fun fileApplicationClick(view: View,item: MyGridView,position:Int)
        fun bookApplicationClick(view: View,item: MyGridView,position:Int)
        fun statisticalCenterClick(view: View,item: MyGridView,position:Int)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.recycler_my_grid_view_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MyGridView) {
        // The trimmed name is shown only when Utils.isTextNull returns true; otherwise a fixed
        // placeholder text is used. Both branches set the icon. trim drops leading and trailing
        // characters at or below a space, so " Borrow\n" becomes "Borrow".
        if (Utils.isTextNull(item.name)){
            holder.tvName.text = item.name.trim { it <= ' ' }

            setIcon(holder.tvName,item.drawable)
        }else{
            holder.tvName.text = "暂无"
            setIcon(holder.tvName,item.drawable)
        }
        if (::lis.isInitialized){
            // setOnClickListener replaces any handler from an earlier bind, so a recycled holder
            // reports the item it now shows.
            holder.tvName.setOnClickListener(object :OnClickFastListener(){
                override fun onFastClick(v: View) {
                    choice(v,item,holder)
                }
            })
        }
    }

    private fun choice(v: View,item: MyGridView,holder: ViewHolder){
        // Ids 1 to 9 each map to one callback; any other id does nothing.
        when(item.id){
            1->{
                lis.borrowClick(v,item,holder.adapterPosition)
            }
            2->{
                lis.reserveClick(v,item,holder.adapterPosition)
            }
            3->{
                lis.historyClick(v,item,holder.adapterPosition)
            }
            4->{
                lis.collectionClick(v,item,holder.adapterPosition)
            }
            5->{
                lis.footprintClick(v,item,holder.adapterPosition)
            }
            6->{
                lis.readClick(v,item,holder.adapterPosition)
            }
            7->{
                lis.fileApplicationClick(v,item,holder.adapterPosition)
            }
            8->{
                lis.bookApplicationClick(v,item,holder.adapterPosition)
            }
            9->{
                lis.statisticalCenterClick(v,item,holder.adapterPosition)
            }
        }
    }

    private fun setIcon(textView: TextView,icon:Int){
        val top = BaseApplication.mContext.resources.getDrawable(icon)
        // The icon is scaled to the dp_40 dimension in pixels for both sizes and set as the top
        // compound drawable, with no left, right or bottom drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, Utils.zoomDrawable(top,BaseApplication.mContext.resources.getDimensionPixelSize(
            R.dimen.dp_40),
            BaseApplication.mContext.resources.getDimensionPixelSize(
                R.dimen.dp_40)),
            null,
            null)
    }
}
