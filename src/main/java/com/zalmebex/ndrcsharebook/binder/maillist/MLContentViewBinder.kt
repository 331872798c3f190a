/*
 * Turns contact entries (MailListUser) into address-book rows: a round avatar loaded with Glide,
 * labels for name, phone and post, and visibility rules for a detail group and a share icon.
 * ViewHolder looks up the row's views once, when onCreateViewHolder inflates the layout, and
 * onBindViewHolder then fills them for each item. Row, phone and share clicks go to a listener
 * that must be set through setLis before binding, because the handlers are attached only while
 * binding.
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

class MLContentViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts are unchecked, so this binder must be registered only for MailListUser items.
        bindChild(holder as ViewHolder, item as MailListUser)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    interface OnClickLis {
        fun childClick(view: View, childData: MailListUser, position: Int)

        fun childPhoneClick(view: View, childData: MailListUser, position: Int)

        fun childShareClick(view: View, childData: MailListUser, position: Int)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MLContentViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.item_layout, parent, false)
        return ViewHolder(view)
    }

    protected fun bindChild(holder: ViewHolder, childData: MailListUser) {
        // Both branches use these options, so every avatar is cropped round, and the placeholder
        // also serves as the error image, which means a URL that fails to load still shows the
        // default photo.
        val options = RequestOptions()
                .transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)
        // When Utils.isTextNull returns true, the URL is dereferenced and trimmed before it loads;
        // otherwise the bundled default photo goes through the same pipeline and is cropped round
        // too. crossFade fades the image in over 2000 ms. Requests use the application context, so
        // they are not bound to the lifecycle of the hosting screen.
        if (Utils.isTextNull(childData.img)) {
            Glide.with(BaseApplication.mContext)
                    .load(childData.img!!.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .into(holder.imgUserPhoto)
        } else {
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.mail_list_userphoto)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .into(holder.imgUserPhoto)
        }
        if (Utils.isTextNull(childData.name)) {
            holder.tvName.text = childData.name!!.trim { it <= ' ' }
        } else {
            holder.tvName.text = "暂无"
        }
        if (Utils.isTextNull(childData.phone)) {
            // Each label keeps a fixed prefix and falls back to a placeholder; for example, a
            // phone of " 123 " becomes "电话:  123".
            holder.tvPhone.text = "电话:  " + childData.phone!!.trim { it <= ' ' }
        } else {
            holder.tvPhone.text = "电话:  暂无"
        }
        // The email label is always set to two spaces, whatever the item holds.
        holder.tvEmail.text = "  "
        if (Utils.isTextNull(childData.position)) {
            holder.tvPost.text = "职务:  " + childData.position!!.trim { it <= ' ' }
        } else {
            holder.tvPost.text = "职务:  暂无"
        }
        if (Utils.isTextNull(childData.displayDetail)) {
            val displayDetailStr = childData.displayDetail!!.trim { it <= ' ' }
            // Only the trimmed value "0" shows the hidden group and removes the second bottom
            // view; "1", any other value or a missing field does the reverse. Every branch sets
            // both views, which matters because a recycled row keeps the state of its previous
            // item.
            if ("0" == displayDetailStr) {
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
        //根据权限，分享按钮出现或者不出现
        if (CONST.userInfo?.isOpenClient ?: 0 == 1) {
            holder.imgShare.visibility = View.VISIBLE
        } else {
            holder.imgShare.visibility = View.GONE
        }
        // The listeners capture this item's data but read adapterPosition when the click happens,
        // and it can be RecyclerView.NO_POSITION while the row is being removed.
        if (lis != null) {
            holder.imgPhone.setOnClickListener { v -> lis!!.childPhoneClick(v, childData, holder.adapterPosition) }
            holder.imgShare.setOnClickListener { v -> lis!!.childShareClick(v, childData, holder.adapterPosition) }
            holder.viewContent.setOnClickListener { v -> lis!!.childClick(v, childData, holder.adapterPosition) }
        }
    }

    /**
     * Every child view is looked up once at creation, so binding repeats no findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewContent: View
        val tvName: TextView
        val imgUserPhoto: ImageView
        val tvPost: TextView
        val tvPhone: TextView
        val tvEmail: TextView
        val imgPhone: ImageView
        val imgShare: ImageView
        /**
         * This is a ConstraintLayout Group, so setting its visibility applies to every view it
         * references.
         */
        val hideGroup: Group
        val viewBottomTwo: View

        init {
            viewContent = itemView.findViewById(R.id.view_content)
            tvName = itemView.findViewById(R.id.tv_name)
            imgUserPhoto = itemView.findViewById(R.id.img_user_photo)
            tvPost = itemView.findViewById(R.id.tv_post)
            tvPhone = itemView.findViewById(R.id.tv_phone)
            tvEmail = itemView.findViewById(R.id.tv_email)
            imgPhone = itemView.findViewById(R.id.img_phone)
            imgShare = itemView.findViewById(R.id.img_share)
            hideGroup = itemView.findViewById(R.id.hide_group)
            viewBottomTwo = itemView.findViewById(R.id.view_bottom_two)
        }
    }
}
