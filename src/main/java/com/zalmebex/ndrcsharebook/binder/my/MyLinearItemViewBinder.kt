/*
 * Binds MyLinearView items into RecyclerView list rows for the MultiType library, showing only the
 * item's name. onCreateViewHolder inflates recycler_my_linear_view_adapter. onBindViewHolder sets
 * the text and, once setLis has been called, attaches a click handler to the item_view layout. A
 * click passes through OnClickFastListener into choice, which picks one OnClickLis callback by
 * item.id.
 */
package com.zalmebex.ndrcsharebook.binder.my

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.my.MyLinearView
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import me.drakeet.multitype.ItemViewBinder

class MyLinearItemViewBinder: ItemViewBinder<MyLinearView, MyLinearItemViewBinder.ViewHolder>() {
    /**
     * Shared by all rows; rows bound before setLis is called get no click handler until they are
     * bound again.
     */
    private lateinit var lis:OnClickLis

    fun setLis(lis: OnClickLis){
        this.lis = lis
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val tvName:TextView = itemView.findViewById(R.id.tv_name)
    }

    interface OnClickLis{
        fun reviewCenterClick(view: View,item: MyLinearView,position:Int)
        fun contactClick(view: View,item: MyLinearView,position:Int)
        fun helpClick(view: View,item: MyLinearView,position:Int)
        fun settingClick(view: View,item: MyLinearView,position:Int)
        fun associatedBookshelfClick(view: View,item: MyLinearView,position:Int)
        fun uploadCoverClick(view: View,item: MyLinearView,position:Int)
        fun operationManualClick(view: View,item: MyLinearView,position:Int)
        fun activationManageClick(view: View,item: MyLinearView,position:Int)
        fun urlClick(view: View,item: MyLinearView,position:Int)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.recycler_my_linear_view_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MyLinearView) {
        // The trimmed name is shown only when Utils.isTextNull returns true; otherwise the fixed
        // placeholder text is used.
        if (Utils.isTextNull(item.name)){
            holder.tvName.text = item.name.trim { it <= ' ' }
        }else{
            holder.tvName.text = "暂无"
        }
        if (::lis.isInitialized){
            // The handler goes on item_view rather than the TextView, so a click anywhere in that
            // layout counts. Each bind captures the new item and replaces the earlier handler, so
            // recycled holders stay in step.
            holder.itemLayout.setOnClickListener(object :OnClickFastListener(){
                override fun onFastClick(v: View) {
                    choice(v,item,holder)
                }
            })
        }
    }

    private fun choice(v: View,item: MyLinearView,holder: ViewHolder){
        // Id -1 maps to urlClick, and ids 1 to 8 each map to one callback. Any other id, such as 0
        // or 9, does nothing. The position is read at click time, so it follows later moves in the
        // adapter.
        when(item.id){
            -1->{
                lis.urlClick(v,item,holder.adapterPosition)
            }
            1->{
                lis.reviewCenterClick(v,item,holder.adapterPosition)
            }
            2->{
                lis.contactClick(v,item,holder.adapterPosition)
            }
            3->{
                lis.helpClick(v,item,holder.adapterPosition)
            }
            4->{
                lis.settingClick(v,item,holder.adapterPosition)
            }
            5->{
                lis.associatedBookshelfClick(v,item,holder.adapterPosition)
            }
            6->{
                lis.uploadCoverClick(v,item,holder.adapterPosition)
            }
            7->{
                lis.operationManualClick(v,item,holder.adapterPosition)
            }
            8->{
                lis.activationManageClick(v,item,holder.adapterPosition)
            }
        }
    }
}
