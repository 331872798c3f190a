/*
 * Binds one MCUser message row in a MultiType RecyclerView list. onCreateViewHolder inflates the
 * row and ViewHolder looks up its views once, and each onBindViewHolder call goes through bindUser
 * to fill that holder. bindUser uses isMy to choose which avatar slot and background the row gets,
 * then fills the name, content, cover and message, falling back to fixed text or a drawable when a
 * field fails its Utils.isTextNull check. A click on the content area goes to the OnClickLis
 * registered with setLis, which must be set before rows are bound.
 */
package com.zalmebex.ndrcsharebook.binder.message

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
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
import com.zalmebex.ndrcsharebook.model.message.MCUser
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

/**
 * 介绍：分享留言的item类型
 */
class MCUserViewBinder : ItemViewBinder<MCUser, MCUserViewBinder.ViewHolder>() {

    /**
     * Read at bind time, so rows bound while this is null get no click listener on clContent.
     */
    private var lis: OnClickLis? = null

    /**
     * Call before the list binds rows; rows that are already bound only gain the listener when
     * they are bound again.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * Holders are recycled, so bindUser sets every visibility, background and image in both
     * branches to clear what an earlier item left behind.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: MCUser) {
        bindUser(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself;
        // parent is passed only for its layout params.
        val view = inflater.inflate(R.layout.recycler_mc_user_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * A field's trimmed value is used only when Utils.isTextNull returns true for it; otherwise
     * fixed text or the mail_list_userphoto drawable is shown.
     */
    protected fun bindUser(holder: ViewHolder, user: MCUser) {
        LogUtils.e("--------user------>>$user")
        //创建options，圆形裁剪头像
        val options = RequestOptions()
                .transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)
        // isMy is trimmed first, so " 0" counts as "0" and gives the own-message layout, while
        // every other value, including empty, gives the other-user layout.
        when (user.isMy.trim()) {
            "0" -> {
                // INVISIBLE rather than GONE keeps the hidden avatar's space, so the bubble's
                // position still depends on the layout and not on which side is shown.
                holder.imgUserPhoto.visibility = View.INVISIBLE
                holder.imgMyPhoto.visibility = View.VISIBLE
                holder.clContent.setBackgroundResource(R.drawable.message_content_my)
                // Both branches load through the same circle-crop options, so the fallback avatar
                // is cropped in the same way as a loaded one.
                if (Utils.isTextNull(user.faceImg)) {
                    //用于读取图片、显示图片
                    Glide.with(BaseApplication.mContext)
                            //读取图片，用R.drawable.***读取本地，用”http://***“加载网络图片
                            .load(user.faceImg.trim())
                            //调用上面的options
                            .apply(options)
                            //加载出来默认显示的过渡效果，2000ms的渐显
                            .transition(DrawableTransitionOptions().crossFade(2000))
                            //显示的组件
                            .into(holder.imgMyPhoto)
                } else {
                    Glide.with(BaseApplication.mContext)
                            .load(R.drawable.mail_list_userphoto)
                            .apply(options)
                            .transition(DrawableTransitionOptions().crossFade(2000))
                            .into(holder.imgMyPhoto)
                }
            }
            else -> {
                //别人写的
                holder.imgUserPhoto.visibility = View.VISIBLE
                // Mirrors the own-message branch, with the two avatar views and the background
                // swapped.
                holder.imgMyPhoto.visibility = View.INVISIBLE
                holder.clContent.setBackgroundResource(R.drawable.message_content_user)
                if (Utils.isTextNull(user.faceImg)) {
                    //用于读取图片、显示图片
                    Glide.with(BaseApplication.mContext)
                            //读取图片，用R.drawable.***读取本地，用”http://***“加载网络图片
                            .load(user.faceImg.trim())
                            //调用上面的options
                            .apply(options)
                            //加载出来默认显示的过渡效果，2000ms的渐显
                            .transition(DrawableTransitionOptions().crossFade(2000))
                            //显示的组件
                            .into(holder.imgUserPhoto)
                } else {
                    Glide.with(BaseApplication.mContext)
                            .load(R.drawable.mail_list_userphoto)
                            .apply(options)
                            .transition(DrawableTransitionOptions().crossFade(2000))
                            .into(holder.imgUserPhoto)
                }
            }

        }

        // Both title and office must pass. The office is wrapped in full-width brackets, is not
        // trimmed, and is the only part coloured bg_666666.
        if (Utils.isTextNull(user.title) && Utils.isTextNull(user.office)) {
            setTextViewColor(holder.tvName, user.title.trim(), "（${user.office}）", R.color.bg_666666)
        } else {
            setTextViewColor(holder.tvName, "暂无名字", "（暂无单位）", R.color.bg_666666)
        }
        //内容也就是 部门
        if (Utils.isTextNull(user.content)) {
            // Shown as-is with no span; the fallback is fixed text.
            holder.tvContent.text = user.content.trim()
        } else {
            holder.tvContent.text = "暂无部门"
        }

        //封面
        if (Utils.isTextNull(user.img)) {
            //用于读取图片、显示图片
            Glide.with(BaseApplication.mContext)
                    //读取图片，用R.drawable.***读取本地，用”http://***“加载网络图片
                    .load(user.img.trim())
                    //调用上面的options
                    .apply(options)
                    //加载出来默认显示的过渡效果，2000ms的渐显
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    //显示的组件
                    .into(holder.imgCover)
        } else {
            // Clearing cancels any Glide request still pending on a recycled holder, so an earlier
            // load cannot replace the placeholder set on the next line.
            Glide.with(BaseApplication.mContext).clear(holder.imgCover)
            holder.imgCover.setImageResource(R.drawable.mail_list_userphoto)
        }

        //留言，样式既要有图片，又得有文字。
        if (Utils.isTextNull(user.message)) {
            // The bottom divider goes INVISIBLE and keeps its space when there is no message,
            // while tvMessage goes GONE and collapses.
            holder.viewContentBottom.visibility = View.VISIBLE
            holder.tvMessage.visibility = View.VISIBLE
            // Here the prefix stays in the default colour and only the message text takes
            // bg_999999.
            setTextViewColor(holder.tvMessage, "留言:  ", user.message.trim(), R.color.bg_999999)
        } else {
            holder.viewContentBottom.visibility = View.INVISIBLE
            holder.tvMessage.visibility = View.GONE
        }
        //点击整个内容
        if (lis != null) {
            holder.clContent.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so it follows
                // later moves in the adapter.
                lis!!.toUserClick(it, user, holder.adapterPosition)
            }
        }
    }


    /**
     * 拼接两段文字，第二段文字设置为指定颜色
     */
    private fun setTextViewColor(textView: TextView, value1: String, value2: String, colorId: Int) {
        // The span covers value2 only. For value1 "留言:  " (5 chars) and value2 "hi", the range is
        // 5 to 7.
        val spanText = SpannableString(value1 + value2)
        // The suppression covers the getColor(int) call below, which is deprecated.
        @Suppress("DEPRECATION")
        //设置样式
        spanText.setSpan(ForegroundColorSpan(BaseApplication.mContext.resources.getColor(colorId)), value1.length, value1.length + value2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spanText
    }

    /**
     * Each view is looked up once when the holder is created, not on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //别人的头像
        val imgUserPhoto: ImageView = itemView.findViewById(R.id.img_user_photo)

        //我的头像
        val imgMyPhoto: ImageView = itemView.findViewById(R.id.img_my_photo)

        //整个内容
        val clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

        //名字+头衔
        val tvName: TextView = itemView.findViewById(R.id.tv_name)

        //内容
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        //留言
        val tvMessage: TextView = itemView.findViewById(R.id.tv_message)

        //封面
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)

        //bottom线
        val viewContentBottom: View = itemView.findViewById(R.id.view_content_booottom)
    }


    //内部回调
    interface OnClickLis {
        /**
         * position is the holder's adapterPosition at the moment of the click.
         */
        fun toUserClick(view: View, user: MCUser, position: Int)
    }

}
