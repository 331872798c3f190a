/*
 * Binds one recommendation record row in a RecyclerView as a MultiType item binder: a round
 * avatar, a name, optional content and a time. onCreateViewHolder inflates the row, and ViewHolder
 * caches its four views. onBindViewHolder casts the item to RecommendRecord, and
 * bindRecommendRecord fills every view. Each field has a fallback for missing text, so a recycled
 * row is overwritten rather than left showing the previous record's values.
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
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecord
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zalmebex.ndrcsharebook.view.ExpandTextView

import me.drakeet.multitype.ItemViewBinder

/**
 * 推荐记录
 */
class BookRecommendRecordViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    /**
     * Both casts throw ClassCastException unless this binder is registered only for
     * RecommendRecord items and creates its own ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindRecommendRecord(holder as ViewHolder, item as RecommendRecord)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(
                R.layout.recycler_book_recommend_record_adapter, parent,
                false)
        return ViewHolder(root)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHeadPhoto: ImageView = itemView.findViewById(R.id.img_headPhoto)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvContent: ExpandTextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
    }

    /**
     * 绑定推荐记录
     */
    protected fun bindRecommendRecord(holder: ViewHolder, item: RecommendRecord) {
        // The same options serve both branches below. The circle transform crops whichever image
        // loads, and the default avatar drawable is shown if a network load fails.
        val options = RequestOptions().error(R.drawable.mail_list_userphoto)
                .transform(GlideCircleTransform(BaseApplication.mContext))

        //加载网络图片
        if (Utils.isTextNull(item.img)) {
            // The request uses the application context, so it is tied to the application rather
            // than to the hosting screen's lifecycle. The URL is trimmed, and the image fades in
            // over 2000 ms.
            Glide.with(BaseApplication.mContext)
                    .load(item.img?.trim())
                    .apply(options)
                    //带动画的apply
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        } else {
            //带动画的apply加载本地图片
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.mail_list_userphoto)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        }
        if (Utils.isTextNull(item.name)) {
            holder.tvName.text = item.name?.trim { it <= ' ' }
        } else {
            holder.tvName.text = "暂无姓名"
        }

        if (Utils.isTextNull(item.content)) {
            // Visibility is set in both branches because a recycled row may have been hidden by an
            // earlier record without content.
            holder.tvContent.visibility = View.VISIBLE
            holder.tvContent.text = item.content?.trim { it <= ' ' }
        } else {
            holder.tvContent.visibility = View.GONE
        }

        if (Utils.isTextNull(item.createDate)) {
            holder.tvTime.text = item.createDate?.trim { it <= ' ' }
        } else {
            // The time is cleared explicitly so that a recycled row does not keep the previous
            // record's time.
            holder.tvTime.text = ""
        }

    }


}
