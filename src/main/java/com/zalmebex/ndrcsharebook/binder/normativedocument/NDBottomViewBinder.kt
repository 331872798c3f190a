/*
 * Shows an NDBottom item as a row with a cover, a title, a user line and a time line in a
 * MultiType RecyclerView list. onCreateViewHolder inflates the layout and caches its views.
 * bindData loads the cover with Glide, sets the title, and picks one of three helpers by the
 * trimmed guifanType to fill the other two lines. A listener passed to setLis before binding is
 * attached to the whole row.
 */
package com.zalmebex.ndrcsharebook.binder.normativedocument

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
import com.zalmebex.ndrcsharebook.model.normativedocument.NDBottom
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class NDBottomViewBinder : ItemViewBinder<NDBottom, NDBottomViewBinder.ViewHolder>() {
    /**
     * Checked at bind time to decide whether the row gets a handler, and read again inside the
     * handler at tap time.
     */
    private var lis: OnClickLis?=null

    interface OnClickLis{
        fun click(view: View,id:String,position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NDBottom) {
        bindData(holder,item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater,group)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvUser: TextView = itemView.findViewById(R.id.tv_user)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nd_bottom_adapter, parent, false)
        return ViewHolder(view)
    }


    protected fun bindData(holder: ViewHolder,bottom:NDBottom){
        // The same drawable is the placeholder while loading and the error image if the load
        // fails.
        val options = RequestOptions()
                .placeholder(R.drawable.cover14_18)
                .error(R.drawable.cover14_18)
        // If the check passes, the trimmed URL is loaded. Otherwise the placeholder drawable
        // itself is loaded, so the view still gets the 2000 ms cross-fade.
        if (Utils.isTextNull(bottom.img)){
            Glide.with(BaseApplication.mContext)
                    .load(bottom.img.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgCover)
        }else{
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover14_18)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgCover)
        }
        if (Utils.isTextNull(bottom.title)){
            holder.tvTitle.text = bottom.title.trim { it <= ' ' }
        }else{
            // Fixed fallback text for when the title check fails.
            holder.tvTitle.text = "暂无书名"
        }
        // Trimmed before comparing, so " 2 " selects typeIsTwo. Any value other than "1" or "2",
        // including an empty one, goes to typeIsThree.
        val guifanType = bottom.guifanType.trim { it <= ' ' }
        if (guifanType == "1"){
            typeIsOne(holder, bottom)
        }else if (guifanType == "2"){
            typeIsTwo(bottom, holder)
        }else{
            typeIsThree(bottom, holder)
        }
        // The id is passed trimmed. Without a listener or a valid id, the handler is cleared so a
        // recycled row cannot report a previous item.
        if (lis!=null&&Utils.isTextNull(bottom.id)){
            holder.itemLayout.setOnClickListener{ view->
                lis!!.click(view, bottom.id.trim { it <= ' ' }, holder.adapterPosition)
            }
        }else{
            holder.itemLayout.setOnClickListener(null)
        }
    }

    /**
     * Every branch of these helpers writes both tvUser and tvTime, so a recycled row keeps no text
     * from another type.
     */
    private fun typeIsThree(bottom: NDBottom, holder: ViewHolder) {
        if (Utils.isTextNull(bottom.writingNum)){
            holder.tvUser.text = bottom.writingNum.trim { it <= ' ' }
        }else{
            holder.tvUser.text = ""
        }
        if (Utils.isTextNull(bottom.writingDate)){
            // The date follows a fixed label prefix.
            holder.tvTime.text = "成文日期: ${bottom.writingDate.trim { it <= ' ' }}"
        }else{
            holder.tvTime.text = ""
        }
    }

    private fun typeIsTwo(bottom: NDBottom, holder: ViewHolder) {
        if (Utils.isTextNull(bottom.author)){
            holder.tvUser.text = bottom.author.trim { it <= ' ' }
        }else{
            holder.tvUser.text = ""
        }
        if (Utils.isTextNull(bottom.tellDate)){
            holder.tvTime.text = bottom.tellDate.trim { it <= ' ' }
        }else{
            holder.tvTime.text = ""
        }
    }

    private fun typeIsOne(holder: ViewHolder, bottom: NDBottom) {
        // Type "1" has no user line, so it is always blanked.
        holder.tvUser.text = ""
        if (Utils.isTextNull(bottom.guihuajieduan)){
            holder.tvTime.text = bottom.guihuajieduan.trim { it <= ' ' }
        }else{
            holder.tvTime.text = ""
        }
    }
}
