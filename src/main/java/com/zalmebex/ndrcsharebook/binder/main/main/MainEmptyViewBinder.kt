/*
 * Renders an EmptyBottom row in a RecyclerView as one of three title layouts, chosen by the item's
 * mark and sized from the height passed to the constructor. onCreateViewHolder inflates the row
 * and onBindViewHolder hands it to bindEmptyView, which styles the title, applies the optional row
 * background and wires the click listener. setLis must be called before rows bind, because the
 * listener is only attached at bind time.
 */
package com.zalmebex.ndrcsharebook.binder.main.main

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.android.percent.support.PercentLinearLayout
import me.drakeet.multitype.ItemViewBinder

@Suppress("NAME_SHADOWING")
class MainEmptyViewBinder(private val height: Int) : ItemViewBinder<Any,RecyclerView.ViewHolder>() {

    /**
     * -1 means no background is applied; otherwise it holds a resource id that is set on the whole
     * row.
     */
    private var color = -1

    //底部颜色
    constructor(height: Int,color:Int):this(height=height){
        this.color=color
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            createViewHolder(inflater, parent)

    /**
     * The cast is unchecked, so an item that is not an EmptyBottom throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) =
            bindEmptyView(holder as ViewHolder, item as EmptyBottom)

    private var lis: MainEmptyViewBinder.OnClickLis? = null

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup):ViewHolder{
        val view=inflater.inflate(R.layout.recycler_main_empty_adapter,parent,false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView =itemView.findViewById(R.id.tv_title)
        val itemLayout: PercentLinearLayout =itemView.findViewById(R.id.itemview)
    }

    /**
     * Example with height 100: mark 1 gives a wrap-content pill with 50px top and bottom margins,
     * mark 2 gives a hidden title in a 100px full-width row, and any other mark gives visible text
     * in a 100px full-width row.
     */
    protected fun bindEmptyView(holder: ViewHolder,emptyBottom: EmptyBottom){

        if(emptyBottom.mark==1){

            val params=PercentLinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            params.bottomMargin=height/2
            params.topMargin=height/2

            holder.tvTitle.setPadding(Utils.convertDpToPixelInt(BaseApplication.mContext,15.0f),Utils.convertDpToPixelInt(BaseApplication.mContext,5.0f),Utils.convertDpToPixelInt(BaseApplication.mContext,15.0f),Utils.convertDpToPixelInt(BaseApplication.mContext,5.0f))
            holder.tvTitle.setLayoutParams(params)
            holder.tvTitle.setBackgroundResource(R.drawable.bg_btn_circle_dfdfdf)
            holder.tvTitle.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.white))

            // When Utils.isTextNull accepts the name, the trimmed name is shown; otherwise a fixed
            // placeholder text is shown.
            if(Utils.isTextNull(emptyBottom.emptyName)){
                holder.tvTitle.setText(emptyBottom.emptyName!!.trim())
            }else{
                holder.tvTitle.setText("暂无内容")
            }
            holder.tvTitle.setVisibility(View.VISIBLE)
        }else if(emptyBottom.mark==2){
            val params = PercentLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            holder.tvTitle.setLayoutParams(params)
            holder.tvTitle.setVisibility(View.GONE)
        }else{
            val params = PercentLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            holder.tvTitle.setLayoutParams(params)

            holder.tvTitle.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.bg_202020))
            holder.tvTitle.setBackgroundResource(R.color.transparent)
            holder.tvTitle.setVisibility(View.VISIBLE)

            holder.tvTitle.setText(emptyBottom.emptyName!!.trim())

        }

        // The background is only set, never reset, which is consistent here because the color is
        // fixed for the whole binder.
        if(color!=-1){
            holder.itemLayout.setBackgroundResource(color)
        }

        // The position is read when the click happens, not when the row binds, so it follows the
        // row after moves in the adapter.
        if(lis!=null){
            holder.itemLayout.setOnClickListener{it:View?->
                lis!!.bottomClick(it!!,emptyBottom,holder.getAdapterPosition())
            }
        }
    }

    fun setLis(lis: MainEmptyViewBinder.OnClickLis){
        this.lis=lis
    }

    interface OnClickLis{

        fun bottomClick(view:View,emptyBottom:EmptyBottom,position:Int)


    }
}
