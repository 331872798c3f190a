/*
 * Binds MainVideo items into a MultiType RecyclerView list as rows with a title, an embedded video
 * player, a source/time line and collect and share buttons. onCreateViewHolder inflates the row
 * into a ViewHolder, and onBindViewHolder delegates to bindVideo. bindVideo sets up the player
 * with the video path and a Glide-loaded cover, then shows the collect state. It also wires
 * player, collect and share taps to the OnClickLis given to setLis. setIcon draws each button's
 * left icon at a fixed size.
 */
package com.zalmebex.ndrcsharebook.binder.main.normal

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

/**
 * Description: 普通视频
 */
class NormalVideoViewBinder : ItemViewBinder<MainVideo, NormalVideoViewBinder.ViewHolder>() {
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, mainVideo: MainVideo) {
        bindVideo(holder, mainVideo)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createVideoViewHolder(inflater, parent)
    }

    protected fun createVideoViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.recycler_normal_video_adapter, parent, false)
        return ViewHolder(itemView)
    }

    protected fun bindVideo(holder: ViewHolder, mainVideo: MainVideo) {
        // The title is passed through Utils.changeFromHtml before display; as in the branch below,
        // a true isTextNull result is the one that uses the value, so it means the title is
        // present.
        if (Utils.isTextNull(mainVideo.title)) {
            holder.tvTitle.text = Utils.changeFromHtml(mainVideo.title!!.trim())
        } else {
            holder.tvTitle.text = "暂无标题"
        }

        // The player is shown only when both the video path and the cover image are present;
        // otherwise the player and the share button are both hidden.
        if (Utils.isTextNull(mainVideo.path) && Utils.isTextNull(mainVideo.img)) {
            holder.videoPlayer.visibility = View.VISIBLE
            val options = RequestOptions().placeholder(R.color.bg_202020).error(R.color.bg_202020)
            holder.videoPlayer.thumbImageView.scaleType = ImageView.ScaleType.FIT_XY
            // Elvis binds tighter than ==, so this reads (isOpenClient ?: 0) == 1; with no
            // userInfo the value is 0 and the share button is hidden.
            if (CONST.userInfo?.isOpenClient ?: 0 == 1) {
                holder.tvShare.visibility = View.VISIBLE
            } else {
                holder.tvShare.visibility = View.GONE
            }
            holder.videoPlayer.setUp(mainVideo.path!!.trim(), 1, "")
            Glide.with(holder.videoPlayer.context).load(mainVideo.img!!.trim()).apply(options)
                    .into(holder.videoPlayer.thumbImageView)
        } else {
            holder.videoPlayer.visibility = View.GONE
            holder.tvShare.visibility = View.GONE
        }

        // isCollection must be non-null, or the !! throws. After trimming, "0" means the video is
        // already collected, so the button offers to cancel; any other value offers to collect.
        val collection = mainVideo.isCollection!!.trim()
        if ("0" == collection) {
            setIcon(holder.tvCollection, R.drawable.red_collection)
            holder.tvCollection.text = "取消收藏"
        } else {
            setIcon(holder.tvCollection, R.drawable.white_collection)
            holder.tvCollection.text = "收藏"
        }

        // Set on every bind, even when the share button is hidden, so the icon is already in place
        // if a later bind shows the button.
        setIcon(holder.tvShare, R.drawable.main_share)

        // Unlike the news binder, source and date are not checked for presence; both are joined
        // and passed through Utils.changeFromHtml as one string.
        holder.tvSourceTimes.text = Utils.changeFromHtml(mainVideo.source + "  " + mainVideo.createDate)

        if (lis != null) {
            // The player calls back with the object handed to setLis, and only a MainVideo is
            // forwarded; the item captured at bind time is what reaches click, with
            // adapterPosition read at tap time.
            holder.videoPlayer.setLis(object : MyJZVideoPlayerStandard.onClickLis {
                override fun Click(any: Any?) {
                    if (any is MainVideo) {
                        lis!!.click(mainVideo, holder.adapterPosition)
                    }
                }
            }, mainVideo)

            holder.tvCollection.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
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
        // The drawable is scaled by Utils.zoomDrawable to a dp_20 square and set as the left
        // compound drawable, with dp_3 between icon and text; the top, right and bottom slots are
        // cleared.
        val drawable = BaseApplication.mContext.resources.getDrawable(icon)
        textView.setCompoundDrawablesWithIntrinsicBounds(Utils.zoomDrawable(drawable, BaseApplication
                .mContext.resources.getDimensionPixelSize(R.dimen.dp_20), BaseApplication.mContext
                .resources.getDimensionPixelSize(R.dimen.dp_20)), null, null, null)
        textView.compoundDrawablePadding = BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen
                .dp_3)
    }

    /**
     * Caches the row's views once per holder so each bind reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val videoPlayer: MyJZVideoPlayerStandard = itemView.findViewById(R.id.video_player)
        val tvSourceTimes: TextView = itemView.findViewById(R.id.tv_source_times)
        val tvCollection: TextView = itemView.findViewById(R.id.tv_collection)
        val tvShare: TextView = itemView.findViewById(R.id.tv_share)
    }

    interface OnClickLis {
        fun click(mainVideo: MainVideo, position: Int)

        //收藏
        fun collectionClick(view: View, mainVideo: MainVideo, position: Int)
        //分享
        fun shareClick(view: View, mainVideo: MainVideo, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }
}
