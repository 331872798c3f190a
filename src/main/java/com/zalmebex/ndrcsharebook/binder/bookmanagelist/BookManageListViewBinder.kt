/*
 * Binds BookManage items into rows of a multitype RecyclerView list, each showing a book name and
 * a delete view. onCreateViewHolder inflates the row through newViewHolder, and onBindViewHolder
 * fills it through bindBookManage. The listener given to setLis is read at bind time, so it must
 * be set before rows are bound to give them a delete handler.
 */
package com.zalmebex.ndrcsharebook.binder.bookmanagelist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookManage
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class BookManageListViewBinder : ItemViewBinder<BookManage, BookManageListViewBinder.ViewHolder>() {

    private var lis: OnClickLis? = null

    /**
     * 点击回调接口
     */
    interface OnClickLis {
        fun click(view: View, bookManage: BookManage, position: Int)
    }


    public override fun onBindViewHolder(holder: ViewHolder, item: BookManage) {
        bindBookManage(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return newViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun newViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_book_manage_list_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindBookManage(holder: ViewHolder, bookManage: BookManage) {
        if (Utils.isTextNull(bookManage.booknames))
            // When Utils.isTextNull reports true, the trimmed name is shown; otherwise the fixed
            // placeholder text is used.
            holder.tvContent.text = bookManage.booknames!!.trim()
        else
            holder.tvContent.text = "暂无书名"
        if (lis != null) {
            // adapterPosition is read when the tap happens, not at bind time, so the position
            // passed reflects any moves since binding.
            holder.tvDel.setOnClickListener { view -> lis!!.click(view, bookManage, holder.adapterPosition) }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvDel: TextView = itemView.findViewById(R.id.tv_del)
    }
}
