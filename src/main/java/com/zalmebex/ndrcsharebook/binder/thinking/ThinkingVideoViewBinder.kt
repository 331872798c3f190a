/*
 * Binds video entries in a multitype RecyclerView list, showing each as a cover image, a publisher
 * and time line, and a title. The cover comes from the snapshot URL through Glide. Otherwise it is
 * the first frame that MediaMetadataRetriever reads from the video URL on a new thread. The image
 * view's tag holds the trimmed video URL, so rebinding the same item skips the reload and a late
 * frame is dropped once the holder shows another item. setCxt must receive an Activity and setLis
 * a handler before items are bound.
 */
package com.zalmebex.ndrcsharebook.binder.thinking

import android.app.Activity
import android.content.Context
import android.media.MediaMetadataRetriever
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.comment.SubVideotVo
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class ThinkingVideoViewBinder : ItemViewBinder<Any, ThinkingVideoViewBinder.ViewHolder>() {
    /**
     * When this is null at bind time, no click listeners are attached to the row.
     */
    private var lis: OnClickLis? = null
    /**
     * Must be an Activity, because the frame thread casts it to post its result to the UI thread.
     */
    private var cxt: Context? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    fun setCxt(cxt: Context) {
        this.cxt = cxt
    }

    override fun onBindViewHolder(holder: ThinkingVideoViewBinder.ViewHolder, vo: Any) {
        // Every item handed to this binder is cast to SubVideotVo, and any other type throws
        // ClassCastException.
        bindVideoItem(holder, vo as SubVideotVo)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_thingking_comment_video_adapter, parent, false)
        return ThinkingVideoViewBinder.ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgCover: ImageView
        val tvTime: TextView
        val tvTitle: TextView

        init {
            imgCover = itemView.findViewById(R.id.img_cover2)

            tvTime = itemView.findViewById(R.id.tv_source_times2)
            tvTitle = itemView.findViewById(R.id.tv_title2)
        }


    }


    protected fun bindVideoItem(holder: ViewHolder, vo: SubVideotVo) {

        // Both Glide paths show this image while loading and on failure.
        val defaultOption = RequestOptions()
                .placeholder(R.drawable.ic_image_default)
                .error(R.drawable.ic_image_default)
        // The trimmed video url is kept as the image tag so a reused holder is not reloaded
        if (vo.origUrl.orEmpty().trim() != holder.imgCover.tag) {
            // Clearing the tag first stops a frame from an earlier bind of this holder from
            // matching until the new URL is stored below.
            holder.imgCover.setTag(null)
            // When Utils.isTextNull reports true for snapshotUrl, that URL is loaded. Otherwise an
            // empty origUrl gets only the default image.
            if (Utils.isTextNull(vo.snapshotUrl)) {
                Glide.with(BaseApplication.mContext)
                        .load(vo.snapshotUrl!!.trim())
                        .apply(defaultOption)
                        .into(holder.imgCover)
            } else if (TextUtils.isEmpty(vo.origUrl)) {
                Glide.with(BaseApplication.mContext).load(R.drawable.ic_image_default).apply(defaultOption).into(holder.imgCover)
            } else {
                // The default image stays until an extracted frame replaces it.
                Glide.with(BaseApplication.mContext).load(R.drawable.ic_image_default).apply(defaultOption).into(holder.imgCover)
                val myThread = Thread(Runnable {
                    val mmr = MediaMetadataRetriever()
                    try {
                        // Reads the remote video off the UI thread with an empty header map. Only
                        // IllegalArgumentException is caught below.
                        mmr.setDataSource(vo.origUrl!!.trim(), HashMap<String, String>())
                        val bitmap = mmr.frameAtTime               //获得第一帧的图片
                        if (mmr.getFrameAtTime() !== null) {
                            (cxt as Activity).runOnUiThread {
                                // Suppose the holder was rebound from a.mp4 to b.mp4. Its tag is
                                // now b.mp4, so the a.mp4 frame is discarded.
                                if (vo.origUrl!!.trim() == holder.imgCover.tag) {
                                    holder.imgCover.setImageBitmap(bitmap)
                                }
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    } finally {
                        // Releases the retriever whether or not a frame was found.
                        mmr.release()
                    }
                })
                myThread.start()

            }

            // This runs during the bind on the UI thread, before any posted frame check, so a
            // holder still showing this item matches.
            holder.imgCover.setTag(vo.origUrl.orEmpty().trim())
        }

        // A null reply or createDate is rendered as the text null.
        holder.tvTime.text = "发布者:" + vo.reply + " 时间:" + vo.createDate

        if (Utils.isTextNull(vo.title)) {
            // Trims every character at or below a space, control characters included.
            holder.tvTitle.text = vo.title!!.trim { it <= ' ' }
        } else {
            holder.tvTitle.text = ""
        }

        if (lis != null) {
            holder.itemView.setOnLongClickListener {
                lis!!.longClickListener(it, vo, holder.adapterPosition)
                // Returning false leaves the long press unconsumed.
                false
            }
            // adapterPosition is read at click time, so it reflects moves since binding.
            holder.itemView.setOnClickListener { v -> lis!!.clickListener(v, vo, holder.adapterPosition) }
        }
    }


    interface OnClickLis {
        fun clickListener(view: View, yuGaoCommentVo: SubVideotVo, position: Int)

        fun longClickListener(view: View, yuGaoCommentVo: SubVideotVo, position: Int)
    }


    /**
     * Puts the icon, scaled to a dp_18 square, on the right of the text with dp_3 padding.
     */
    private fun setIcon(textView: TextView, icon: Int) {
        val drawable = BaseApplication.mContext.resources.getDrawable(icon)
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.zoomDrawable(drawable, BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18), BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18)), null)
        textView.compoundDrawablePadding = BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_3)
    }

}
