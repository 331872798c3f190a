/*
 * Binds MCVideo chat items into RecyclerView rows for the MultiType adapter. onCreateViewHolder
 * inflates the row layout and caches its views in ViewHolder, and onBindViewHolder fills those
 * views from one item. Binding picks the avatar side and bubble background from isMy, loads the
 * avatar and the video thumbnail through Glide, and sets the title and the optional message. It
 * also forwards player clicks to the OnClickLis stored by setLis, so setLis must be called before
 * rows are bound.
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
import com.zalmebex.ndrcsharebook.model.message.MCVideo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zalmebex.ndrcsharebook.view.jiaozivideo.MyJZVideoPlayerStandard

import me.drakeet.multitype.ItemViewBinder

class MCVideoViewBinder : ItemViewBinder<MCVideo, MCVideoViewBinder.ViewHolder>() {

    /**
     * Receiver of video clicks; it stays null until setLis is called, and while it is null
     * bindVideoData attaches no click listener to the player.
     */
    private var lis: OnClickLis? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MCVideoViewBinder.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: MCVideoViewBinder.ViewHolder, item: MCVideo) {
        bindVideoData(holder, item)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MCVideoViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_mc_video_adapter, parent, false)
        return MCVideoViewBinder.ViewHolder(view)
    }

    /**
     * Each check sets its views in both branches, so a recycled holder gets its avatar, title,
     * player and message views rewritten for the new item.
     */
    protected fun bindVideoData(holder: ViewHolder, video: MCVideo) {

        // Shared avatar request: a circular crop, with the default user photo shown while loading
        // and on failure.
        val options = RequestOptions()
                .transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)
        // A trimmed isMy equal to "0" shows the my-side avatar with the message_content_my bubble,
        // and any other value, such as "1", uses the user side. The unused avatar is made
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if(video.isMy.trim()=="0"){
            holder.imgUserPhoto.visibility=View.INVISIBLE
            holder.imgMyPhoto.visibility=View.VISIBLE
            holder.clContent.setBackgroundResource(R.drawable.message_content_my)
            // When Utils.isTextNull returns true, the field is treated as present and dereferenced
            // with !!. Otherwise the bundled default photo goes into the same view with the same
            // 2000 ms cross-fade.
            if(Utils.isTextNull(video.faceImg)){
                Glide.with(BaseApplication.mContext).load(video.faceImg!!.trim())
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgMyPhoto)
            }else{
                Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto)
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgMyPhoto)
            }
        }else{
            holder.imgUserPhoto.visibility=View.VISIBLE
            holder.imgMyPhoto.visibility=View.INVISIBLE
            holder.clContent.setBackgroundResource(R.drawable.message_content_user)
            if(Utils.isTextNull(video.faceImg)){
                Glide.with(BaseApplication.mContext).load(video.faceImg!!.trim())
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgUserPhoto)
            }else{
                Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto)
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgUserPhoto)
            }
        }

        // Same check as for the avatar: a usable title is shown trimmed, and otherwise a fixed
        // placeholder string is shown.
        if(Utils.isTextNull(video.title)){
            holder.tvTitle.text=video.title!!.trim()
        }else{
            holder.tvTitle.text="暂无标题"
        }

        // The player is set up only when both the url and the thumbnail pass the check, so a url
        // without a thumbnail falls into the reset branch. These options shadow the avatar options
        // and give only a flat colour placeholder, with no circle crop.
        if(Utils.isTextNull(video.url) && Utils.isTextNull(video.img)) {
            val options = RequestOptions()
                    .placeholder(R.color.bg_202020)
                    .error(R.color.bg_202020)
            // FIT_XY stretches the thumbnail to fill the thumb view whatever its aspect ratio.
            holder.videoPlayer.thumbImageView.scaleType = ImageView.ScaleType.FIT_XY
            holder.videoPlayer.setUp(video.url!!.trim(), 1, "")
            Glide.with(BaseApplication.mContext).load(video.img!!.trim())
                    .apply(options)
                    .into(holder.videoPlayer.thumbImageView)
        } else {
            // A recycled row must not keep the previous item's video or thumbnail.
            holder.videoPlayer.setUp("", 1, "")
            Glide.with(BaseApplication.mContext).clear(holder.videoPlayer.thumbImageView)
        }
        // Without a message, the bottom view becomes INVISIBLE and keeps its space, while
        // tvMessage becomes GONE and collapses.
        if(Utils.isTextNull(video.message)){
            holder.viewContentBottom.visibility= View.VISIBLE
            holder.tvMessage.visibility= View.VISIBLE
            setTextViewColor(holder.tvMessage,"留言:  ",video.message!!.trim())
        }else{
            holder.viewContentBottom.visibility= View.INVISIBLE
            holder.tvMessage.visibility= View.GONE
        }
        // The player passes the video back as its object, so the is-MCVideo check succeeds.
        // holder.adapterPosition is read at click time, so it gives the row's current position.
        if(lis != null){
            holder.videoPlayer.setLis(object: MyJZVideoPlayerStandard.onClickLis{
                override fun Click(`object`: Any?) {
                    if(`object` is MCVideo){
                        lis!!.toVideoClick(video,holder.adapterPosition)
                    }
                }
            },video)
        }


    }

    /**
     * Builds value1 + value2 and greys only the value2 part. For example, value1 "留言:  " has
     * length 5 and value2 is "hi", so the span covers 5..7 and the prefix keeps the TextView's own
     * colour.
     */
    private fun setTextViewColor(
            textview: TextView,
            value1: String,
            value2: String) {

        val builder = SpannableString(value1 + value2)
        // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        var colorSpanGrey = ForegroundColorSpan(BaseApplication.mContext.resources.getColor(R.color.bg_999999))
        builder.setSpan(
                colorSpanGrey,
                value1.length,
                value1.length + value2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textview.text = builder
    }

    /**
     * Finds every child view once, when the holder is created, so binding does not repeat
     * findViewById for each item.
     */
    class ViewHolder// 根据你的布局来
    (itemView: View) : RecyclerView.ViewHolder(itemView){


        val imgUserPhoto:ImageView
        val imgMyPhoto:ImageView
        val clContent:ConstraintLayout
        val tvTitle:TextView     //标题
        val videoPlayer:MyJZVideoPlayerStandard
        val tvMessage:TextView       //留言
        val viewContentBottom:View

        init {
            imgUserPhoto = itemView.findViewById(R.id.img_user_photo)
            imgMyPhoto = itemView.findViewById(R.id.img_my_photo)
            clContent = itemView.findViewById(R.id.cl_content)
            tvTitle = itemView.findViewById(R.id.tv_title)
            videoPlayer = itemView.findViewById(R.id.video_player)
            tvMessage = itemView.findViewById(R.id.tv_message)
            viewContentBottom=itemView.findViewById(R.id.view_content_booottom)
        }

    }
    /**
     * Called with the bound item and its adapter position when that row's player reports a click.
     */
    interface OnClickLis{
        fun toVideoClick(video: MCVideo,position:Int)
    }
}
