/*
 * Binds EBooks items into rows of a multitype RecyclerView list. It reuses the
 * recycler_ebook_ebooks_adapter layout and fills a title, a cover image and two detail lines
 * chosen by guifanType. onBindViewHolder delegates to bindEbooks. Row clicks are forwarded to the
 * OnClickLis set through setLis, which is attached only to rows bound while it is non-null.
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
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class EbookEbooksViewBinder : ItemViewBinder<EBooks, EbookEbooksViewBinder.ViewHolder>() {

    /**
     * 点击事件
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * Called with the tapped view, the row's EBooks item and the holder's current adapter
     * position.
     */
    interface OnClickLis {
        fun click(view: View, ebooks: EBooks, position: Int)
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

    override fun onBindViewHolder(holder: ViewHolder, ebooks: EBooks) {
        bindEbooks(holder, ebooks)
    }

    protected fun bindEbooks(holder: ViewHolder, ebooks: EBooks) {
        // The same cover drawable is used as both the placeholder and the error image, so loading,
        // empty and failed covers all show the default artwork.
        val options: RequestOptions = RequestOptions().placeholder(R.drawable.cover14_18) //图片加载出来前，显示的图片
                .error(R.drawable.cover14_18) //图片加载失败后，显示的图片

        //书名
        if (Utils.isTextNull(ebooks.title)) {
            holder.tvTitle.setText(ebooks.title.trim { it <= ' ' })
        } else {
            holder.tvTitle.setText("")
        }


        //封面图片
        if (Utils.isTextNull(ebooks.img)) {
            // The URL is trimmed of characters at or below a space before loading. The
            // low-resolution thumbnail is the default cover, shown until the 2000 ms cross-fade to
            // the real image.
            Glide.with(BaseApplication.mContext).load(ebooks.img.trim { it <= ' ' })
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2_000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        } else {
            // Routing the default cover through Glide as well lets the new request replace any
            // earlier URL request still in flight for this reused ImageView.
            Glide.with(BaseApplication.mContext).load(R.drawable.cover14_18)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2_000))
                    .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover14_18))
                    .into(holder.imgCover)
        }

        // For example, guifanType "1" puts guihuajieduan in tvTime and clears tvUser; "2" puts
        // tellDate and author; any other value, including an empty string, puts the labelled
        // writingDate and writingNum. Every branch writes both views, so nothing carries over from
        // a previously bound item.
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
            // holder.adapterPosition is evaluated at tap time, so the position passed to the
            // listener follows later changes to the list.
            holder.itemLayout.setOnClickListener { view -> lis!!.click(view, ebooks, holder.adapterPosition) }
        }

    }


}
