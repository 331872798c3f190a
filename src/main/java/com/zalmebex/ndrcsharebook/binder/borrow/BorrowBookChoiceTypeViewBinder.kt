/*
 * Binds BorrowBookType items as selectable type chips in a multitype list and highlights the one
 * whose id equals chnnel_id. The owner sets chnnel_id and registers a listener through setLis.
 * bindBorrowBookType compares ids on every bind, so after chnnel_id changes the owner must rebind
 * the rows for the highlight to move. channel_name is not read here.
 */
package com.zalmebex.ndrcsharebook.binder.borrow

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookType
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class BorrowBookChoiceTypeViewBinder : ItemViewBinder<BorrowBookType, BorrowBookChoiceTypeViewBinder.ViewHolder>() {
    /**
     * Compared with each item's trimmed booktypeid, while this value itself is not trimmed, so it
     * must be stored without surrounding spaces to match.
     */
    var chnnel_id = ""
    var channel_name = ""
    private var lis: OnClickLis? = null

    /**
     * 点击回调接口
     */
    interface OnClickLis {
        fun click(view: View, type: BorrowBookType, position: Int)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: BorrowBookType) {
        bindBorrowBookType(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return newViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun newViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_borrow_book_type_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindBorrowBookType(holder: ViewHolder, type: BorrowBookType) {
        // Only a type whose id passes Utils.isTextNull and equals chnnel_id gets the red
        // background and white text. Every other row is explicitly reset to the grey style,
        // because recycled holders would otherwise keep an earlier highlight.
        if (Utils.isTextNull(type.booktypeid)) {
            if (chnnel_id == type.booktypeid.trim()) {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
                holder.tvTitle.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.white))
            } else {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_btn_circle_f3f3f3)
                holder.tvTitle.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_333333))
            }
        } else {
            holder.tvTitle.setBackgroundResource(R.drawable.bg_btn_circle_f3f3f3)
            holder.tvTitle.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_333333))
        }
        if (Utils.isTextNull(type.booktypenames)) {
            holder.tvTitle.text = type.booktypenames.trim()
        } else
            holder.tvTitle.text = "暂无书名"
        if (lis != null) {
            // The click logs and forwards the position read at tap time, so it reflects the row's
            // current place in the adapter.
            holder.tvTitle.setOnClickListener { view ->
                LogUtils.e("-----posss---->>" + holder.adapterPosition)
                lis!!.click(view, type, holder.adapterPosition)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }
}
