/*
 * Turns each BorrowRecord into one row of a MultiType RecyclerView list. onCreateViewHolder
 * inflates the row layout and caches its views in ViewHolder. onBindViewHolder hands the record to
 * bindRecord, which fills the circular avatar, the name line and the time. All image loading goes
 * through Glide on BaseApplication.mContext, so that context must be set before any row is bound.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecord
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

/** 借阅记录 item binder */

class BookBorrowRecordViewBinder : ItemViewBinder<BorrowRecord, BookBorrowRecordViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: BorrowRecord) {
        bindRecord(holder,item)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): BookBorrowRecordViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_book_borrow_record_adapter, parent, false)
        return ViewHolder(view)
    }
    protected fun bindRecord(holder: ViewHolder, record: BorrowRecord){
        // Both branches below use these options: a failed load shows the default avatar, and every
        // image is cropped by GlideCircleTransform.
        val options = RequestOptions()
                .error(R.drawable.mail_list_userphoto)
                .transform(GlideCircleTransform(BaseApplication.mContext))
        // The remote image is loaded only when Utils.isTextNull(record.img) returns true.
        // Otherwise the bundled default avatar is loaded with the same options and the same 2000
        // ms cross-fade.
        if(Utils.isTextNull(record.img)){
            Glide.with(BaseApplication.mContext)
                    .load(record.img?.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        }else{
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.mail_list_userphoto)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        }
        // There are four cases, set by which of name and officeName pass Utils.isTextNull. Both
        // passing gives the name followed by the office in full-width brackets, and one passing
        // gives that value alone. Neither passing sets empty text, so a recycled row shows nothing
        // stale. Trimming removes only outer characters at or below space, so name " A " with
        // office "B" shows "A （B）".
        if(Utils.isTextNull(record.name)){
            if(Utils.isTextNull(record.officeName)){
                holder.tvName.text = (record.name+"（"+record.officeName+"）").trim { it <= ' ' }
            }else{
                holder.tvName.text = record.name?.trim { it <= ' ' }
            }
        }else{
            if(Utils.isTextNull(record.officeName)){
                holder.tvName.text = record.officeName?.trim { it <= ' ' }
            }else{
                holder.tvName.text = ""
            }
        }
        if(Utils.isTextNull(record.createDate)){
            holder.tvTime.text = record.createDate?.trim { it <= ' ' }
        }else{
            holder.tvTime.text = ""
        }
    }

    /**
     * Looks up the three views once, when the row is created, so each later bind reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_bbr_name)
        val tvTime: TextView = itemView.findViewById(R.id.tv_bbr_time)
        val imgHeadPhoto: ImageView = itemView.findViewById(R.id.img_bbr_headPhoto)

    }
}
