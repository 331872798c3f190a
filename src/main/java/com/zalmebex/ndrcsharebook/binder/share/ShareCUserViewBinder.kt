/*
 * Shows ShareUser items as round photos in a multitype RecyclerView list: onCreateViewHolder
 * inflates the choice-user row and onBindViewHolder casts holder and item before handing them to
 * bindUser. bindUser sizes the photo, loads it with Glide and attaches tap handling. A listener
 * must be set through setLis before rows are bound for those rows to react to taps, and any item
 * that is not a ShareUser makes the cast throw ClassCastException.
 */
package com.zalmebex.ndrcsharebook.binder.share

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

/**
 * Desctription: 指定抄送人视图展示
 */

class ShareCUserViewBinder : ItemViewBinder<Any,RecyclerView.ViewHolder>(){
    /**
     * Stays null until setLis is called; rows bound while it is null get no click listener.
     */
    private var lis:OnClickLis?=null

    fun setLis(lis: OnClickLis){
        this.lis = lis
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder{
        return createUserViewHolder(inflater,parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindUser(holder as ShareCUserViewBinder.ViewHolder,item as ShareUser)
    }

    protected fun createUserViewHolder(inflater: LayoutInflater, parent: ViewGroup):ViewHolder{
        val view = inflater.inflate(R.layout.recycler_sa_choice_user_adapter,parent,false)
        return ViewHolder(view)
    }
    protected fun bindUser(holder: ViewHolder,user: ShareUser){
        // The side is winHeight/17 in integer division, so a 1700 px window gives a 100×100 px
        // photo. The new LayoutParams replace whatever the inflated layout declared.
        val lp = ViewGroup.LayoutParams(Utils.winHeight/17, Utils.winHeight/17)
        holder.imgUserPhoto.layoutParams = lp
        val requestOptions = RequestOptions().transform(GlideCircleTransform(BaseApplication.mContext)).placeholder(R.drawable.mail_list_userphoto).error(R.drawable.mail_list_userphoto)
        // When Utils.isTextNull returns true, the trimmed img string is loaded. Otherwise the
        // default photo is loaded through the same circle transform and 2000 ms cross-fade.
        if (Utils.isTextNull(user.img)){
            Glide.with(BaseApplication.mContext).load(user.img!!.trim()).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(2000)).into(holder.imgUserPhoto)
        }else{
            Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(2000)).into(holder.imgUserPhoto)
        }
        if (lis != null) {
            // adapterPosition is read when the tap happens, so it gives the row's current position
            // rather than its position at bind time.
            holder.imgUserPhoto.setOnClickListener{view ->
                lis!!.click(view,user,holder.adapterPosition)
            }
        }
    }
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val imgUserPhoto:ImageView = itemView.findViewById(R.id.img_user_photo)
    }

    interface OnClickLis{
        fun click(view:View,user:ShareUser,position:Int)
    }
}
