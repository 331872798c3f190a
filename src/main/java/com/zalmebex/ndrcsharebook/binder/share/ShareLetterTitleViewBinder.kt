/*
 * Shows ShareLetterTitle items as grey section headers in a multitype RecyclerView list.
 * onCreateViewHolder inflates the shared title row, and onBindViewHolder casts the item before
 * bindLetterTitle styles and fills the text. Any item that is not a ShareLetterTitle throws
 * ClassCastException.
 */
package com.zalmebex.ndrcsharebook.binder.share

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.share.ShareLetterTitle
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 * Desctription: 第二层首字母标题所使用的工具类
 */

class ShareLetterTitleViewBinder : ItemViewBinder<Any,ShareLetterTitleViewBinder.ViewHolder>(){
    override fun onBindViewHolder(holder: ViewHolder, item: Any) {
        bindLetterTitle(holder,item as ShareLetterTitle)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createLetterTitleViewHolder(inflater,parent)
    }

    protected fun createLetterTitleViewHolder(inflater: LayoutInflater, parent: ViewGroup):ViewHolder{
        val view = inflater.inflate(R.layout.recycler_sa_title_adapter,parent,false)
        return ViewHolder(view)
    }

    protected fun bindLetterTitle(holder: ViewHolder,title: ShareLetterTitle){
        // The colours are set on every bind because ShareTitleViewBinder uses the same layout with
        // different colours.
        holder.tvTitle.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_999999))
        holder.tvTitle.setBackgroundColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_f3f3f3))
        // When Utils.isTextNull returns true, the letter is shown. Otherwise a fixed placeholder
        // text is shown.
        if (Utils.isTextNull(title.letter)){
            // The trim removes leading and trailing characters at or below the space character,
            // which includes control characters.
            holder.tvTitle.text = title.letter!!.trim { it <= ' ' }
        }else{
            holder.tvTitle.text = "暂无"
        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tvTitle:TextView = itemView.findViewById(R.id.tv_title)
    }
}
