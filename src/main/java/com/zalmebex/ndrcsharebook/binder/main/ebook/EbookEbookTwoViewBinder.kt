/*
 * Binds EbookTwo items into rows of a multitype RecyclerView list, showing a title, a cover image
 * and two detail lines whose content depends on guifanType. onCreateViewHolder inflates
 * recycler_ebook_ebooks_adapter through inflateViewHolder, and onBindViewHolder hands each item to
 * bindEbookTwo. An optional OnClickLis registered with setLis receives row taps; the listener is
 * attached during binding, so only rows bound after setLis react to clicks.
 */
package com.zalmebex.ndrcsharebook.binder.main.ebook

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
import com.zalmebex.ndrcsharebook.model.main.EbookTwo
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class EbookEbookTwoViewBinder : ItemViewBinder<EbookTwo, EbookEbookTwoViewBinder.ViewHolder>() {

    /**
     * 点击事件
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * Receives the tapped view, the item bound to that row and the holder's adapter position.
     */
    interface OnClickLis {
        fun click(view: View, ebooks: EbookTwo, position: Int)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder = inflateViewHolder(inflater, parent)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvUser: TextView = itemView.findViewById(R.id.tv_user)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view: View = inflater.inflate(R.layout.recycler_ebook_ebooks_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, ebooks: EbookTwo) {
        bindEbookTwo(holder, ebooks)
    }

    protected fun bindEbookTwo(holder: ViewHolder, ebooks: EbookTwo) {
        // The placeholder and the error image are the same cover drawable, so a pending, missing
        // or failed cover all look like the default cover.
        val options: RequestOptions = RequestOptions().placeholder(R.drawable.cover14_18) //图片加载出来之前的占位图
                .error(R.drawable.cover14_18) //加载错误之后的占位图

        //书名
        if (Utils.isTextNull(ebooks.title)) {
            holder.tvTitle.setText(ebooks.title.trim { it <= ' ' })
        } else {
            holder.tvTitle.setText("")
        }


        //封面图片
        if (Utils.isTextNull(ebooks.img)) {
            // Even with no cover URL, the default drawable is still loaded through Glide rather
            // than set directly, so the same options and 2000 ms cross-fade apply and the new
            // request replaces any earlier one on this recycled ImageView.
            Glide.with(BaseApplication.mContext).load(ebooks.img.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2_000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.cover14_18)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2_000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        }

        // guifanType is trimmed before comparing, so " 2 " picks the second case. "1" shows
        // guihuajieduan and blanks tvUser, "2" shows tellDate and author, and any other value
        // shows writingDate after a label, plus writingNum. Each branch sets both text views, so a
        // recycled row keeps no stale text.
        val type: String = ebooks.guifanType
        if ("1" == type.trim { it <= ' ' }) { //显示规划阶段
            if (Utils.isTextNull(ebooks.guihuajieduan)) {
                holder.tvTime.setText(ebooks.guihuajieduan)
            } else {
                holder.tvTime.setText("")
            }
            holder.tvUser.setText("")
        } else if ("2" == type.trim { it <= ' ' }) {
            if (Utils.isTextNull(ebooks.tellDate)) {
                holder.tvTime.setText(ebooks.tellDate)
            } else {
                holder.tvTime.setText("")
            }
            if (Utils.isTextNull(ebooks.author)) {
                holder.tvUser.setText(ebooks.author)
            } else {
                holder.tvUser.setText("")
            }
        } else {
            if (Utils.isTextNull(ebooks.writingDate)) {
                holder.tvTime.setText("成文日期:  " + ebooks.writingDate)
            } else {
                holder.tvTime.setText("")
            }
            if (Utils.isTextNull(ebooks.writingNum)) {
                holder.tvUser.setText(ebooks.writingNum)
            } else {
                holder.tvUser.setText("")
            }
        }

        if (lis != null) {
            // adapterPosition is read when the tap happens, not when the row was bound, so it
            // reflects items inserted or removed since then.
            holder.itemLayout.setOnClickListener { view -> lis!!.click(view, ebooks, holder.adapterPosition) }
        }

    }


}
