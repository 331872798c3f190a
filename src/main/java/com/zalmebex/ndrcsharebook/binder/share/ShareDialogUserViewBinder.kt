/*
 * Shows ShareUser items as round photos in a dialog's RecyclerView, using the same row layout and
 * Glide loading as ShareCUserViewBinder. The photos are larger and the rows have no tap handling.
 * onCreateViewHolder inflates the row and onBindViewHolder casts the holder and item before
 * handing them to bindDialogUser. Any item that is not a ShareUser makes that cast throw
 * ClassCastException.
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
 * Desctription: 对话框人员列表试图
 */
class ShareDialogUserViewBinder : ItemViewBinder<Any,RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder{
        return createDialogUserViewHolder(inflater,parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindDialogUser(holder as ShareDialogUserViewBinder.ViewHolder,item as ShareUser)
    }

    protected fun createDialogUserViewHolder(inflater: LayoutInflater, parent: ViewGroup):ViewHolder{
        val view = inflater.inflate(R.layout.recycler_sa_choice_user_adapter,parent,false)
        return ViewHolder(view)
    }
    protected fun bindDialogUser(holder: ViewHolder,user: ShareUser){
        // The side is winHeight/14, so a 1400 px window gives 100 px. This is larger than the
        // winHeight/17 photos of ShareCUserViewBinder.
        val lp = ViewGroup.LayoutParams(Utils.winHeight/14, Utils.winHeight/14)
        holder.imgUserPhoto.layoutParams = lp
        // A circular crop applies to both the loaded image and the default photo. The default
        // photo also serves as the placeholder and as the error image.
        val requestOptions = RequestOptions().transform(GlideCircleTransform(BaseApplication.mContext)).placeholder(R.drawable.mail_list_userphoto).error(R.drawable.mail_list_userphoto)
        // When Utils.isTextNull returns true, the trimmed img URL is loaded. Otherwise the default
        // photo is loaded directly, with the same 2000 ms cross-fade.
        if (Utils.isTextNull(user.img)){
            Glide.with(BaseApplication.mContext).load(user.img!!.trim()).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(2000)).into(holder.imgUserPhoto)
        }else{
            Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(2000)).into(holder.imgUserPhoto)
        }
    }
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val imgUserPhoto: ImageView = itemView.findViewById(R.id.img_user_photo)
    }
}
