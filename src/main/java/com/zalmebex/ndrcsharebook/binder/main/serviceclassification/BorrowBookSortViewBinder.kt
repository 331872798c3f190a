/*
 * Binds book categories into a RecyclerView list as single-choice rows. The chosen category's
 * trimmed id is kept in chnnel_id. Each bind compares a row's trimmed id with it to show or hide
 * the check image and to pick the text colour. A click stores the clicked id, redraws every row
 * and then tells the listener registered through setLis.
 */
package com.zalmebex.ndrcsharebook.binder.main.serviceclassification

import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookSort
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 * @see 描述：图书分类
 */
class BorrowBookSortViewBinder : ItemViewBinder<BorrowBookSort, BorrowBookSortViewBinder.ViewHolder>() {

    /**
     * Click handlers are attached only when this is non-null at bind time, so setLis must be
     * called before the rows bind.
     */
    private var lis: BorrowBookSortViewBinder.OnClickLis? = null
    /**
     * Compared with each row's trimmed id, so assigning it decides which row renders as checked;
     * an empty value matches only a row whose trimmed id is also empty.
     */
    var chnnel_id=""//已选中的分类
    var channel_name=""
    fun setLis(lis: BorrowBookSortViewBinder.OnClickLis) {
        this.lis = lis
    }

    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BorrowBookSortViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_service_classification_adapter, parent, false)
        return BorrowBookSortViewBinder.ViewHolder(view)
    }

    protected override fun onBindViewHolder(holder: ViewHolder, sort: BorrowBookSort) {
        //判断当前分类是否为已选中的分类
        if (chnnel_id == sort.id.trim { it <= ' ' }) {
            holder.imgChoice.visibility=View.VISIBLE
            holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
        }else{
            holder.imgChoice.visibility=View.GONE
            holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_333333))
        }
        // The trimmed name is shown when Utils.isTextNull returns true; otherwise a fixed
        // placeholder text is shown.
        if (Utils.isTextNull(sort.name))
            holder.tvName.text = sort.name.trim { it <= ' ' }
        else
            holder.tvName.text = "暂无书名"
        if (lis != null) {
            holder.itemLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                   // Clicking the row that is already chosen leaves it chosen, so a click never
                   // clears the choice.
                   if(""==chnnel_id||chnnel_id!=sort.id.trim { it <= ' ' })chnnel_id= sort.id.trim { it <= ' ' }
                    // A full refresh is needed because the previously chosen row must also lose
                    // its check mark and colour.
                    adapter.notifyDataSetChanged()
                    lis!!.click(view!!, sort, holder.adapterPosition)
                }
            })
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val imgChoice: ImageView = itemView.findViewById(R.id.img_choice)
    }

    interface OnClickLis {
        fun click(view: View, sort: BorrowBookSort, position: Int)
    }
}
