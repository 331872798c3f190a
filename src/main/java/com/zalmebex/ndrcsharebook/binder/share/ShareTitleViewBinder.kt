/*
 * Shows ShareTitle items as header rows with white text in a multitype RecyclerView list.
 * onCreateViewHolder inflates the title row shared with ShareLetterTitleViewBinder, and
 * onBindViewHolder casts the item before bindTitle colours and fills it. Any item that is not a
 * ShareTitle throws ClassCastException.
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
import com.zalmebex.ndrcsharebook.model.share.ShareTitle
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 * Desctription: 标题视图管理
 */

class ShareTitleViewBinder : ItemViewBinder<Any,ShareTitleViewBinder.ViewHolder>(){
    override fun onBindViewHolder(holder: ViewHolder, item: Any) {
        bindTitle(holder,item as ShareTitle)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createTitleViewHolder(inflater,parent)
    }

    protected fun createTitleViewHolder(inflater: LayoutInflater,parent: ViewGroup):ViewHolder{
        val view = inflater.inflate(R.layout.recycler_sa_title_adapter,parent,false)
        return ViewHolder(view)
    }

    protected fun bindTitle(holder: ViewHolder,title: ShareTitle){
        // The colours are set on each bind so that these rows look different from letter headers
        // that use the same layout.
        holder.tvTitle.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.white))
        holder.tvTitle.setBackgroundColor(ContextCompat.getColor(BaseApplication.mContext,R.color.text_hint))
        // When Utils.isTextNull returns true, the trimmed title is shown. Otherwise a fixed
        // placeholder text is shown.
        if (Utils.isTextNull(title.title)){
            // The trim drops leading and trailing characters whose code is at or below the space
            // character.
            holder.tvTitle.text = title.title!!.trim { it <= ' ' }
        }else{
            holder.tvTitle.text = "暂无"
        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tvTitle:TextView = itemView.findViewById(R.id.tv_title)
    }
}
