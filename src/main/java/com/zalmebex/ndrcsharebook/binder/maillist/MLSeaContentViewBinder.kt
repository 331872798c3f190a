/*
 * Shows one MailListUser as a contact row in a MultiType list. onCreateViewHolder inflates the row
 * and caches its child views in ViewHolder, and onBindViewHolder fills those views from the item.
 * The avatar is loaded through Glide with a circle crop and a shared placeholder. Each text field
 * falls back to "暂无" when its value is missing. Clicks go to an OnClickLis, which must be passed
 * to setLis before rows are bound because click handlers are only attached during binding.
 */
package com.zalmebex.ndrcsharebook.binder.maillist

import android.support.constraint.Group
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
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.maillist.MailListUser
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import me.drakeet.multitype.ItemViewBinder

class MLSeaContentViewBinder : ItemViewBinder<MailListUser, MLSeaContentViewBinder.ViewHolder>() {

    /**
     * Shared by every row this binder creates. While it is null, bindContent attaches no click
     * handlers.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: MailListUser) {
        bindContent(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateContentView(inflater, parent)
    }

    /**
     * Finds each child view once per inflated row, so binding a recycled row again does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewContent: View = itemView.findViewById(R.id.view_content)
        val imgUserPhoto: ImageView = itemView.findViewById(R.id.img_user_photo)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPost: TextView = itemView.findViewById(R.id.tv_post)
        val tvPhone: TextView = itemView.findViewById(R.id.tv_phone)
        val tvEmail: TextView = itemView.findViewById(R.id.tv_email)
        val imgPhone: ImageView = itemView.findViewById(R.id.img_phone)
        val imgShare: ImageView = itemView.findViewById(R.id.img_share)
        val hideGroup: Group = itemView.findViewById(R.id.hide_group)
        val viewBottomTwo: View = itemView.findViewById(R.id.view_bottom_two)
    }

    interface OnClickLis {
        fun childClick(view: View, item: MailListUser, position: Int)

        fun childPhoneClick(view: View, item: MailListUser, position: Int)

        fun childShareClick(view: View, item: MailListUser, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateContentView(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.recycler_ml_sea_content_adapter, parent, false))
    }

    protected fun bindContent(holder: ViewHolder, item: MailListUser) {
        // Both branches below use these options, so the placeholder is circle-cropped like a real
        // photo and is also shown when a URL fails to load.
        val options = RequestOptions().transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)
        // When this check passes, the trimmed URL is loaded. Otherwise the placeholder drawable is
        // loaded explicitly, so a recycled row always gets an image set rather than keeping the
        // previous user's photo.
        if (Utils.isTextNull(item.img)) {
            Glide.with(BaseApplication.mContext).load(item.img!!.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .into(holder.imgUserPhoto)
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .into(holder.imgUserPhoto)
        }
        if (Utils.isTextNull(item.nameHtml) && Utils.isTextNull(item.office)) {
            // Needs both name and office. For example, nameHtml "Li" and office "Dept" become
            // "Li（Dept）", with the bracketed part in grey, after changeFromHtml parses the markup.
            // If either value is missing, the whole name shows "暂无".
            holder.tvName.text = Utils.changeFromHtml(item.nameHtml!!.trim() + "<font color=\"#666666\">（" + item.office!!.trim() + "）</font>")
        } else {
            holder.tvName.text = "暂无"
        }
        if (Utils.isTextNull(item.phone)) {
            holder.tvPhone.text = "电话:  " + item.phone!!.trim()
        } else {
            holder.tvPhone.text = "电话:  暂无"
        }
        // Every bind sets the email to blank spaces; the item's data never reaches this field.
        holder.tvEmail.text = "  "
        if (Utils.isTextNull(item.position)) {
            holder.tvPost.text = "职务:  " + item.position!!.trim()
        } else {
            holder.tvPost.text = "职务:  暂无"
        }
        // displayDetail "0" shows the hidden group instead of the bottom divider
        if (Utils.isTextNull(item.displayDetail)) {
            if ("0" == item.displayDetail!!.trim()) {
                holder.hideGroup.visibility = View.VISIBLE
                holder.viewBottomTwo.visibility = View.GONE
            } else {
                holder.hideGroup.visibility = View.GONE
                holder.viewBottomTwo.visibility = View.VISIBLE
            }
        } else {
            holder.hideGroup.visibility = View.GONE
            holder.viewBottomTwo.visibility = View.VISIBLE
        }
        // The share icon appears only when the current user's isOpenClient equals 1. A null
        // userInfo or a null flag counts as 0 and hides the icon.
        if ((CONST.userInfo?.isOpenClient?:0) == 1) {
            holder.imgShare.visibility = View.VISIBLE
        } else {
            holder.imgShare.visibility = View.GONE
        }
        if (lis != null) {
            // The lambdas read adapterPosition when the click happens, not when the row is bound,
            // so the reported position follows later inserts and removals. The lis!! call cannot
            // fail here because setLis only accepts non-null values and nothing clears the field.
            holder.imgPhone.setOnClickListener({v -> lis!!.childPhoneClick(v, item, holder.adapterPosition) })
            holder.imgShare.setOnClickListener({v -> lis!!.childShareClick(v, item, holder.adapterPosition) })
            holder.viewContent.setOnClickListener({v -> lis!!.childClick(v, item, holder.adapterPosition) })
        }
    }
}
