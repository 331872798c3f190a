/*
 * Renders MainVideo items as video rows in a multitype RecyclerView list. The ViewHolder caches
 * the title, player, source-and-time, collection and share views, and bindVideo fills each of them
 * from the item. Text fields fall back to fixed strings. The player is set up with the trimmed
 * path and gets its thumbnail through Glide, and the collection and share labels get resized left
 * icons from setIcon. Player, collection and share taps go to the three OnClickLis methods, which
 * are attached only when setLis was called before binding.
 */
package com.zalmebex.ndrcsharebook.binder.mytracks

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.jiaozivideo.MyJZVideoPlayerStandard

import me.drakeet.multitype.ItemViewBinder

class MTVideoViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Read at bind time and again inside each click callback, so setLis must come before binding
     * for rows to get listeners.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_normal_video_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Only MainVideo items may reach this binder; any other item makes the cast throw
        // ClassCastException.
        bindVideo(holder as ViewHolder, item as MainVideo)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun bindVideo(holder: ViewHolder, mainVideo: MainVideo) {
        // title
        if (Utils.isTextNull(mainVideo.title)) {
            // The trimmed title goes through Utils.changeFromHtml, so the view shows that method's
            // result rather than the raw string.
            holder.tvTitle.text = Utils.changeFromHtml(mainVideo.title!!.trim())
        } else {
            holder.tvTitle.text = "暂无"
        }

        // video & img; without both the player is hidden, so a recycled row shows no stale video
        if (Utils.isTextNull(mainVideo.path) && Utils.isTextNull(mainVideo.img)) {
            holder.videoPlayer.visibility = View.VISIBLE
            val options = RequestOptions().placeholder(R.color.bg_202020).error(R.color.bg_202020)
            holder.videoPlayer.thumbImageView.scaleType = ImageView.ScaleType.FIT_XY
            // The path and the image URL are both trimmed of surrounding spaces and control
            // characters before use.
            holder.videoPlayer.setUp(mainVideo.path!!.trim { it <= ' ' }, 1, "")
            Glide
                    .with(BaseApplication.mContext)
                    .load(mainVideo.img!!.trim { it <= ' ' })
                    .apply(options)
                    .into(holder.videoPlayer.thumbImageView)
        } else {
            holder.videoPlayer.visibility = View.GONE
        }

        // is collection?
        if ("0" == mainVideo.isCollection!!.trim { it <= ' ' }) { // 已收藏
            setIcon(holder.tvCollection, R.drawable.red_collection)
            holder.tvCollection.text = "取消收藏"
        } else {
            setIcon(holder.tvCollection, R.drawable.white_collection)
            holder.tvCollection.text = "收藏"
        }

        // is share to friends?
        setIcon(holder.tvShare, R.drawable.main_share)
        // A null userInfo or a null isOpenClient counts as 0, so the share button shows only when
        // isOpenClient is exactly 1; setting visibility in both branches keeps recycled rows
        // correct.
        if ((CONST.userInfo?.isOpenClient ?: 0) == 1) { // 开放客户端
            holder.tvShare.visibility = View.VISIBLE
        } else {
            holder.tvShare.visibility = View.GONE
        }

        // source time
        if (Utils.isTextNull(mainVideo.source) && Utils.isTextNull(mainVideo.createDate)) {
            // Both parts must pass the check; if either one fails, the whole line falls back to
            // one fixed text, so a source without a date is not shown.
            holder.tvSourceTimes.setText(Utils.changeFromHtml(mainVideo.source + "  " + mainVideo.createDate))
        } else {
            holder.tvSourceTimes.setText("暂无来源  暂无时间")
        }

        // click event
        if (null != lis) {

            holder.videoPlayer.setLis(object : MyJZVideoPlayerStandard.onClickLis {
                override fun Click(obj: Any) {
                    if (obj is MainVideo) {
                        // Only a MainVideo handed back by the player triggers click, and the item
                        // reported is the mainVideo captured at bind time, not obj.
                        lis!!.click(mainVideo, holder.adapterPosition)
                    }
                }
            }, mainVideo)

            holder.tvCollection.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // As in the other callbacks, adapterPosition is read at tap time and becomes
                    // RecyclerView.NO_POSITION after the row is removed.
                    lis!!.collectionClick(view, mainVideo, holder.adapterPosition)
                }
            })

            holder.tvShare.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    lis!!.shareClick(view, mainVideo, holder.adapterPosition)
                }
            })
        }
    }


    private fun setIcon(textView: TextView, icon: Int) {
        // getDrawable with a theme argument needs API 21 or later; with a null theme, no theme
        // attributes are resolved.
        val drawable = BaseApplication.mContext.resources.getDrawable(icon, null)
        // The icon is scaled to dp_20 by dp_20 and placed on the left; the other three slots get
        // null, so each call replaces every compound drawable the view had.
        textView.setCompoundDrawablesWithIntrinsicBounds(Utils.zoomDrawable(drawable,
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_20),
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_20)), null, null, null)
        textView.compoundDrawablePadding = BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_3)
    }


    interface OnClickLis {
        fun click(mainVideo: MainVideo, position: Int)

        fun collectionClick(view: View, mainVideo: MainVideo, position: Int)

        fun shareClick(view: View, mainVideo: MainVideo, position: Int)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val videoPlayer: MyJZVideoPlayerStandard = itemView.findViewById(R.id.video_player)
        val tvSourceTimes: TextView = itemView.findViewById(R.id.tv_source_times)
        val tvCollection: TextView = itemView.findViewById(R.id.tv_collection)
        val tvShare: TextView = itemView.findViewById(R.id.tv_share)
    }
}
