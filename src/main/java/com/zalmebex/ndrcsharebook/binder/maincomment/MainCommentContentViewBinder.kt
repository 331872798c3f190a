/*
 * Binds one CircleItem to a comment row of a RecyclerView managed by the MultiType library:
 * onCreateViewHolder inflates the row and caches its views in ViewHolder, and onBindViewHolder
 * fills them from the item. Each text field is trimmed and shown when Utils.isTextNull passes for
 * it, and a fixed fallback is used otherwise. The item's flag fields pick the like icon and
 * whether the delete area is visible. An optional OnClickLis, stored by setLis, receives taps on
 * the book name, like count, comment count and delete area.
 */
package com.zalmebex.ndrcsharebook.binder.maincomment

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
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zalmebex.ndrcsharebook.view.ExpandTextView
import com.zhy.android.percent.support.PercentLinearLayout

import me.drakeet.multitype.ItemViewBinder

class MainCommentContentViewBinder :ItemViewBinder<Any,RecyclerView.ViewHolder>(){
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The casts assume the holder came from onCreateViewHolder and that the item is a
        // CircleItem; any other item type registered to this binder throws ClassCastException
        // here.
        bindItem(holder as ViewHolder,item as CircleItem)
    }

    /**
     * This is read only during binding, so it must be set before rows are bound; rows bound while
     * it is null get no click listeners until they are bound again.
     */
    private var lis:OnClickLis?=null
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder{
        return inflateHolder(inflater,parent)
    }

    public fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

     protected fun inflateHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val  view =  inflater.inflate(R.layout.recycler_main_comment_content_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindItem(holder:ViewHolder, circleItem: CircleItem) {
        // Both the placeholder and the error image are the default avatar, and every avatar is
        // cropped to a circle through GlideCircleTransform.
        val options = RequestOptions().placeholder(R.drawable.my_user)
                .error(R.drawable.my_user)
                .transform(GlideCircleTransform(BaseApplication.mContext))
        // A usable user image URL is trimmed and loaded; otherwise the default avatar resource is
        // loaded through the same options and 2000 ms cross-fade, so every row looks the same.
        if (Utils.isTextNull(circleItem.userImg)){
            Glide.with(BaseApplication.mContext).load(circleItem.userImg!!.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        }else{
            Glide.with(BaseApplication.mContext).load(R.drawable.my_user)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        }

        if (Utils.isTextNull(circleItem.userName)){
            holder.tvName.text = circleItem.userName!!.trim { it <= ' ' }
        }else{
            holder.tvName.text = "无名氏"
        }
        if (Utils.isTextNull(circleItem.title)){
            holder. tvBookName.text = circleItem.title!!.trim { it <= ' ' }
        }else{
            holder.tvBookName.text =""
        }
        // Empty content hides the expandable text view entirely instead of leaving a blank gap.
        if (Utils.isTextNull(circleItem.content)){
            holder. tvContent.visibility=View.VISIBLE
            holder. tvContent.text = circleItem.content!!.trim { it <= ' ' }
        }else{
            holder. tvContent.visibility=View.GONE
        }
        if (Utils.isTextNull(circleItem.createDate)){
            holder.  tvTime.text = circleItem.createDate!!.trim { it <= ' ' }
        }else{
            holder.   tvTime.text =""
        }
            // isDelete must be non-null here, because the !! throws otherwise; the value "0" after
            // trimming shows the delete area and any other value hides it.
            if (circleItem.isDelete!!.trim { it <= ' ' } == "0"){
                holder.   delLayout.visibility = View.VISIBLE
            }else{
                holder.   delLayout.visibility = View.GONE
            }
        // isToped works the same way: "0" gives the red like icon and anything else gives the gray
        // one. It must also be non-null.
        if (circleItem.isToped!!.trim { it <= ' ' } =="0"){
            setIcon(holder.   tvGood,R.drawable.mt_good_red)
        }else{
            setIcon(holder.   tvGood,R.drawable.mt_good_gray)
        }
        // Missing like and comment counts display as "0".
        if (Utils.isTextNull(circleItem.topCount)){
            holder.   tvGood.text = circleItem.topCount!!.trim { it <= ' ' }
        }else{
            holder.   tvGood.text =( "0")
        }
        setIcon(holder.   tvComment,R.drawable.mt_comment)
        if (Utils.isTextNull(circleItem.itemCount)){
            holder.   tvComment.text =( circleItem.itemCount!!.trim { it <= ' ' })
        }else{
            holder.   tvComment.text =( "0")
        }
        if (lis != null) {
            // adapterPosition is read when the tap happens, not at bind time, so it reflects later
            // inserts or removals; it is RecyclerView.NO_POSITION (-1) if the row has already been
            // removed.
            holder.   tvBookName.setOnClickListener(View.OnClickListener { view -> lis!!.bookClick(view!!,circleItem,holder.adapterPosition) })
            holder.   tvGood.setOnClickListener(View.OnClickListener { view -> lis!!.goodClick(view!!,circleItem,holder.adapterPosition) })
            holder.   tvComment.setOnClickListener(View.OnClickListener { view -> lis!!.commentClick(view!!,circleItem,holder.adapterPosition) })
            holder. delLayout.setOnClickListener(View.OnClickListener { view -> lis!!.delClick(view!!,circleItem,holder.adapterPosition) })
        }
    }

    /**
     * Loads the icon, scales it to a dp_18 by dp_18 pixel square through Utils.zoomDrawable, and
     * puts it to the left of the text with dp_3 padding.
     */
    private fun setIcon(textView: TextView,icon:Int) {
        val drawableDel = BaseApplication.mContext.resources.getDrawable(icon)

        textView.setCompoundDrawablesWithIntrinsicBounds(Utils.zoomDrawable(drawableDel, BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18),BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_18)),null,null,null)
        textView.compoundDrawablePadding = BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_3)
    }

    /**
     * The views are looked up once, when the holder is created, so binding does no findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val imgHeadPhoto: ImageView = itemView.findViewById(R.id.img_headPhoto)
        val tvName :TextView = itemView.findViewById(R.id.tv_name)
        val tvBookName: TextView  = itemView.findViewById(R.id.tv_bookName)
        val tvContent: ExpandTextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvGood: TextView = itemView.findViewById(R.id.tv_good)
        val tvComment: TextView = itemView.findViewById(R.id.tv_comment)
        val delLayout : PercentLinearLayout = itemView.findViewById(R.id.del_ll)
    }


    /**
     * Each callback gets the tapped view, the bound item and the row's adapter position at the
     * time of the tap.
     */
    interface OnClickLis {
        fun bookClick(view: View, circleItem: CircleItem, position:Int)
        fun goodClick(view: View, circleItem: CircleItem, position:Int)
        fun commentClick(view: View, circleItem: CircleItem, position:Int)
        fun delClick(view: View, circleItem: CircleItem, position:Int)
    }

}
