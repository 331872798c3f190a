/*
 * Fills one reading-history row from a MainBook through the MultiType ItemViewBinder hooks.
 * onCreateViewHolder inflates the row layout and caches its child views in ViewHolder.
 * onBindViewHolder then writes the cover, title, author or office, status and e-data flag into
 * those views. Blank fields fall back to the default cover, fixed text or a hidden view, and the
 * row click reaches lis only if setLis ran before the bind.
 */
package com.zalmebex.ndrcsharebook.binder.readhistory

import android.support.constraint.ConstraintLayout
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
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class ReadingHistoryViewBinder : ItemViewBinder<MainBook, ReadingHistoryViewBinder.ViewHolder>() {

    /**
     * Stays null until setLis is called, and bindHistoryItem checks it on every bind.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: MainBook) {
        bindHistoryItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    /**
     * Only rows bound after this call get the listener; rows already on screen are unchanged until
     * they are rebound.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_history_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindHistoryItem(holder: ViewHolder, mainBook: MainBook) {
        //加载中和加载失败时显示默认封面
        val options = RequestOptions()
            .placeholder(R.drawable.cover_17_22).error(R.drawable.cover_17_22)
        //加载书籍封面
        if (Utils.isTextNull(mainBook.img)) {
            // This branch trims img with !!, so a true result from isTextNull is taken to mean a
            // cover address exists. The default cover serves as placeholder, error image and
            // thumbnail, and the result fades in over 2000 ms.
            Glide.with(BaseApplication.mContext)
                .load(mainBook.img!!.trim())
                .apply(options)
                .transition(DrawableTransitionOptions().crossFade(2000))
                .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22))
                .into(holder.imgBook)
        } else {
            // Even without an address, the default cover goes through Glide, so it replaces any
            // cover a recycled holder still shows.
            Glide.with(BaseApplication.mContext)
                .load(R.drawable.cover_17_22)
                .apply(options)
                .transition(DrawableTransitionOptions().crossFade(2000))
                .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover_17_22))
                .into(holder.imgBook)
        }
        if (Utils.isTextNull(mainBook.name)){
            holder.tvBookName.setText(mainBook.name!!.trim())
        }else{
            holder.tvBookName.setText("暂无书名")
        }

        if (Utils.isTextNull(mainBook.authorOrOffice)){
            holder.tvAuthor.setText(mainBook.authorOrOffice!!.trim())
        }else{
            holder.tvAuthor.setText("暂无作者或单位")
        }

        // GONE rather than empty text, so a row without a status leaves no gap.
        if (Utils.isTextNull(mainBook.status)){
            holder.tvBookStatus.visibility = View.VISIBLE
            holder.tvBookStatus.setText(mainBook.status!!.trim())
        }else{
            holder.tvBookStatus.visibility = View.GONE
        }

        // Only a trimmed isEdata of "0" or "1" shows tvStatus, while null or any other value hides
        // it; its text is never set here.
        when(mainBook.isEdata?.trim()){
            "0"->{
                holder.tvStatus.visibility = View.VISIBLE
            }
            "1"->{
                holder.tvStatus.visibility = View.VISIBLE
            }
            else->{
                holder.tvStatus.visibility = View.GONE
            }
        }

        if (lis != null) {
            holder.itemLayout.setOnClickListener {
                // adapterPosition is read at click time, so it gives the row's current place, or
                // RecyclerView.NO_POSITION once the row is being removed.
                lis!!.click(
                    it,
                    mainBook,
                    holder.adapterPosition
                )
            }
        }
    }

    /**
     * Each child view is looked up once here, so binds reuse the references instead of searching
     * the view tree.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBook = itemView.findViewById<ImageView>(R.id.img_book)
        val tvBookName = itemView.findViewById<TextView>(R.id.tv_bookName)
        val tvAuthor = itemView.findViewById<TextView>(R.id.tv_author)
        val tvBookStatus = itemView.findViewById<TextView>(R.id.tv_book_status)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.item_view)
    }

    interface OnClickLis {
        fun click(view: View, mainBook: MainBook, position: Int)
    }
}
