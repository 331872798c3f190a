/*
 * Turns each VideoChannel into a clickable tag row in a MultiType list and highlights the row
 * whose channel matches the stored selection. The selected id and the click callback live on the
 * binder, so every row it binds shares them. Set both before the adapter binds rows, because
 * bindVideoChannel reads them only at bind time. The chosen style, label and listener are all
 * applied to the single tvName view.
 */
package com.zalmebex.ndrcsharebook.binder.main.video

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.VideoChannel
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import me.drakeet.multitype.ItemViewBinder

class VideoChannelsViewBinder : ItemViewBinder<VideoChannel, VideoChannelsViewBinder.ViewHolder>() {

    /**
     * Selected channel value, compared with each item's trimmed value. Changing it restyles a row
     * only when that row is bound again, so the adapter must be refreshed.
     */
    var channel_id:String = ""

    private var lis: OnClickLis? = null

    /**
     * Stores the callback used by bindVideoChannel. Rows bound before this call get no new
     * listener from it.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    interface OnClickLis{
        fun click(view: View, videoChannel: VideoChannel, position: Int)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VideoChannel) {
        bindVideoChannel(holder, item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    /****************************************************功能函数**************************************************************/

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_video_channel_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindVideoChannel(holder: ViewHolder, videoChannel: VideoChannel) {
        run {
            // The trim drops spaces and control characters (all chars up to ' ') from both ends of
            // the item's value only, so channel_id must already be trimmed. For example,
            // channel_id "5" matches value " 5\n".
            if (channel_id == videoChannel.value.trim { it <= ' ' }) {
                holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
                holder.tvName.setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666))
                holder.tvName.setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            }
        }

        run {
            // When Utils.isTextNull returns true the trimmed label is shown; otherwise a fixed
            // placeholder text replaces it.
            if (Utils.isTextNull(videoChannel.label)) {
                holder.tvName.text = videoChannel.label.trim { it <= ' ' }
            } else {
                holder.tvName.text = "暂无"
            }
        }

        if (lis != null) {
            // OnClickFastListener delivers clicks through onFastClick instead of onClick.
            holder.tvName.setOnClickListener(object : OnClickFastListener() {
                override fun onFastClick(v: View) {
                    // adapterPosition is read when the click happens, not at bind time, so it
                    // follows any moves in the list since binding.
                    lis!!.click(v, videoChannel, holder.adapterPosition)
                }
            })
        }
    }

}
