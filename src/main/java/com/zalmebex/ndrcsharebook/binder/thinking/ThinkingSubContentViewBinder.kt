/*
 * Renders sub-comment rows for a multitype RecyclerView list. onCreateViewHolder inflates the row
 * layout into a ViewHolder that caches its child views, and onBindViewHolder casts each item to
 * SubCommentVo and fills in the avatar, name and time. The avatar ImageView's tag records the last
 * trimmed URL it was given, and that tag is what lets recycled rows skip reloading. The long-click
 * handler is attached only if setLis was called before the row is bound.
 */
package com.zalmebex.ndrcsharebook.binder.thinking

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
import com.zalmebex.ndrcsharebook.model.comment.SubCommentVo
import com.zalmebex.ndrcsharebook.model.comment.YuGaoCommentVo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zhy.android.percent.support.PercentLinearLayout
import com.zld.expandlayout.ExpandLayout

import me.drakeet.multitype.ItemViewBinder

/**
 * Declared over Any, but binding casts every item to SubCommentVo and every holder to this
 * binder's ViewHolder, so any other type throws ClassCastException.
 */
class ThinkingSubContentViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Stays null until setLis is called, and bindSubComment checks it on each bind, so rows bound
     * earlier get no long-click handler.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindSubComment(holder as ViewHolder, item as SubCommentVo)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * Each callback receives the clicked view, a YuGaoCommentVo and an adapter position.
     */
    interface OnClickLis {
        fun commentClick(view: View, circleItem: YuGaoCommentVo, position: Int)

        fun goodClick(view: View, circleItem: YuGaoCommentVo, position: Int)

        fun longClickListener(view: View, yuGaoCommentVo: YuGaoCommentVo, position: Int)

        fun bookClick(view: View, yuGaoCommentVo: YuGaoCommentVo, position: Int)

        //删除自己的书，
        fun delClick(view: View, yuGaoCommentVo: YuGaoCommentVo, position: Int)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself while the parent still
     * supplies its LayoutParams.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_thingking_sub_content_adapter, parent, false)
        return ViewHolder(view)

    }

    protected fun bindSubComment(holder: ViewHolder, subCommentVo: SubCommentVo) {
        // Skips reloading when this recycled view already shows the same trimmed URL. A null
        // avatarUrl counts as an empty one.
        if ((subCommentVo.avatarUrl?.trim() ?: "") != holder.imgHeadPhoto.tag) {
            holder.imgHeadPhoto.tag = null
            // The placeholder and error images are the same drawable, and the circle transform is
            // applied both to URL loads and to the fallback drawable.
            val options = RequestOptions().placeholder(R.drawable.my_user)
                    .error(R.drawable.my_user)
                    .transform(GlideCircleTransform(BaseApplication.mContext))
            // The URL branch runs only when isTextNull returns true, and avatarUrl!! relies on
            // that result meaning the value is non-null.
            if (Utils.isTextNull(subCommentVo.avatarUrl)) {
                Glide.with(BaseApplication.mContext).load(subCommentVo.avatarUrl!!.trim()).apply(options).into(holder.imgHeadPhoto)
            } else {
                Glide.with(BaseApplication.mContext).load(R.drawable.my_user).apply(options).into(holder.imgHeadPhoto)
            }
            // Stored in the same normalized form as the comparison above, so " a.png " and "a.png"
            // count as equal on the next bind and null is stored as "".
            holder.imgHeadPhoto.tag = subCommentVo.avatarUrl?.trim() ?: ""
        }

        // trim { it <= ' ' } strips spaces and ASCII control characters from both ends; both
        // fields always get a fallback value so a recycled row never keeps the previous row's
        // text.
        if (Utils.isTextNull(subCommentVo.clientUserName)) {
            holder.tvName.text = subCommentVo.clientUserName.trim { it <= ' ' }
        } else {
            holder.tvName.text = "无名氏"
        }
        if (Utils.isTextNull(subCommentVo.signDate)) {
            holder.tvTime.text = subCommentVo.signDate.trim { it <= ' ' }
        } else {
            holder.tvTime.text = ""
        }

        if (lis != null) {
            // Returning false leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener { false }
        }
    }


    /**
     * Scales the drawable to a dp_18 square and places it after the text with dp_3 padding.
     */
    private fun setIcon(textView: TextView, resourceId: Int) {
        val drawable = BaseApplication.mContext.resources.getDrawable(resourceId)
        var zoomDrawable = Utils.zoomDrawable(drawable, BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18),
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18))
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, zoomDrawable, null)
        textView.compoundDrawablePadding = BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_3)
    }

    /**
     * Each view is looked up once per holder, and because the fields are non-null, a layout
     * missing any of these ids fails when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHeadPhoto: ImageView = itemView.findViewById(R.id.img_headPhoto)

        val tvName: TextView = itemView.findViewById(R.id.tv_name)

        val tvBookName: TextView = itemView.findViewById(R.id.tv_bookName)

        val tvContent: ExpandLayout = itemView.findViewById(R.id.tv_content)

        val tvTime: TextView = itemView.findViewById(R.id.tv_time)

        val tvGood: TextView = itemView.findViewById(R.id.tv_good)

        val tvComment: TextView = itemView.findViewById(R.id.tv_comment)

        //删除自己的
        val delLayout: PercentLinearLayout = itemView.findViewById(R.id.del_ll)
    }

}
