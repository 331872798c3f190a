/*
 * Renders MCBook chat messages as RecyclerView rows through MultiType's ItemViewBinder.
 * onCreateViewHolder inflates the row layout and caches its views in ViewHolder. onBindViewHolder
 * hands each item to bindBook, which does four things: picks the avatar side and bubble
 * background, fills the title and content, fills the cover and message, and wires the bubble
 * click. An optional OnClickLis receives those clicks, routed by the book's type string. setLis
 * must run before rows are bound, because a click handler is attached only when lis is already set
 * at bind time.
 */
package com.zalmebex.ndrcsharebook.binder.message

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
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
import com.zalmebex.ndrcsharebook.model.message.MCBook
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

class MCBookViewBinder : ItemViewBinder<MCBook, MCBookViewBinder.ViewHolder>() {
    /**
     * Click receiver shared by every row this binder binds. It stays null until setLis is called,
     * and while null no bubble click handler is attached.
     */
    private var lis: OnClickLis? = null


    override fun onBindViewHolder(holder: ViewHolder, item: MCBook) {
        bindBook(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)

    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.recycler_mc_book_adapter, parent, false))
    }

    protected fun bindBook(holder: ViewHolder, book: MCBook) {

        // Circle-cropped avatar options, shared by both branches below. The default avatar
        // drawable serves as both the placeholder and the error image.
        var options: RequestOptions
        options = RequestOptions()
                .transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)


        // The value is trimmed before comparing, so " 0 " still counts as "0". Any other value,
        // including an empty one, takes the other-sender branch.
        if ("0" == book.isMy.trim()) {
            //显示自己发的内容

            holder.imgUserPhoto.visibility = View.INVISIBLE
            // The unused avatar is INVISIBLE rather than GONE, so it keeps its space and the
            // bubble does not shift between own and other rows.
            holder.imgMyPhoto.visibility = View.VISIBLE
            holder.clContent.setBackgroundResource(R.drawable.message_content_my)
            // When Utils.isTextNull returns true, the trimmed faceImg is loaded. Otherwise the
            // default avatar drawable is loaded, so a recycled view never keeps the previous row's
            // image.
            if (Utils.isTextNull(book.faceImg)) {
                //用户头像
                Glide.with(BaseApplication.mContext).load(book.faceImg!!.trim())
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgMyPhoto)
            } else {
                // Loads the default drawable explicitly, with the same circle transform and a 2000
                // ms cross-fade.
                Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto)
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgMyPhoto)
            }

        } else {
            //显示别人发的内容
            holder.imgUserPhoto.visibility = View.VISIBLE
            holder.imgMyPhoto.visibility = View.INVISIBLE
            holder.clContent.setBackgroundResource(R.drawable.message_content_user)
            if (Utils.isTextNull(book.faceImg)) {
                //用户头像
                Glide.with(BaseApplication.mContext).load(book.faceImg!!.trim())
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgUserPhoto)
            } else {
                Glide.with(BaseApplication.mContext).load(R.drawable.mail_list_userphoto)
                        .apply(options)
                        .transition(DrawableTransitionOptions().crossFade(2000))
                        .into(holder.imgUserPhoto)
            }
        }

        // Title and content fall back to fixed Chinese placeholder text when Utils.isTextNull
        // returns false.
        if (Utils.isTextNull(book.title)) {
            holder.tvTitle.text = book.title!!.trim()
        } else {
            holder.tvTitle.text = "暂无"
        }

        if (Utils.isTextNull(book.content)) {
            holder.tvContent.text = book.content!!.trim()
        } else {
            holder.tvContent.text = "暂无内容"
        }


        //显示图书封面
        if (Utils.isTextNull(book.img)) {
            // The cover is re-shown here because a recycled holder may have been set to GONE by an
            // earlier row.
            holder.imgCover.visibility = View.VISIBLE

            // Cover options without the circle transform, using a separate cover placeholder and
            // error drawable.
            var optionCover = RequestOptions()
                    .placeholder(R.drawable.cover14_18)
                    .error(R.drawable.cover14_18)

            Glide.with(BaseApplication.mContext).load(book.img!!.trim())
                    .apply(optionCover)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .into(holder.imgCover)
        } else {
            // GONE collapses the cover's space, unlike the INVISIBLE avatars above.
            holder.imgCover.visibility = View.GONE
        }


        if (Utils.isTextNull(book.message)) {
            // The bottom view and the message line are toggled together. The divider goes
            // INVISIBLE while the message goes GONE.
            holder.viewContentBottom.visibility = View.VISIBLE
            holder.tvMessage.visibility = View.VISIBLE
            // Prefixes the message with a label. Only the message part is colored; see
            // setTextViewColor.
            setTextViewColor(holder.tvMessage, "留言:  ", book.message?.trim()!!)
        } else {
            holder.viewContentBottom.visibility = View.INVISIBLE
            holder.tvMessage.visibility = View.GONE
        }


        if (lis != null) {
            // The listener reads lis at click time, not at bind time, and routes by trimmed type:
            // "2" goes to toEBookClick, "3" to toBookClick, "8" to toNDBookClick. Any other type
            // does nothing.
            holder.clContent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    when {
                        //跳成电子书
                        "2" == book.type!!.trim() -> {
                            // Passes holder.adapterPosition, which is read at click time, so the
                            // position reflects any inserts or removals since binding.
                            lis!!.toEBookClick(v!!, book, holder.adapterPosition)
                        }

                        "3" == book.type!!.trim() -> {
                            lis!!.toBookClick(v!!, book, holder.adapterPosition)
                        }

                        "8" == book.type!!.trim() -> {
                            lis!!.toNDBookClick(v!!, book, holder.adapterPosition)
                        }

                    }
                }

            })
        }
    }


    /**
     * Looks up every child view once at creation, so binding never calls findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgUserPhoto: ImageView = itemView.findViewById(R.id.img_user_photo)
        val imgMyPhoto: ImageView = itemView.findViewById(R.id.img_my_photo)
        val clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val viewContentBottom: View = itemView.findViewById(R.id.view_content_booottom)
    }

    /**
     * Colors only value2. For example, with value1 "留言:  " (5 chars) and value2 "hi", the span
     * covers 5 to 7. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from inheriting
     * the color.
     */
    private fun setTextViewColor(textView: TextView, value1: String, value2: String) {
        val mSpannableString = SpannableString(value1 + value2)
        mSpannableString.setSpan(ForegroundColorSpan(BaseApplication.mContext.resources.getColor(R.color.bg_999999)), value1.length, value1.length + value2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = mSpannableString
    }


    /**
     * Callbacks for bubble clicks. Each one receives the clicked view, the bound MCBook and the
     * adapter position.
     */
    interface OnClickLis {
        fun toBookClick(view: View, book: MCBook, position: Int)
        fun toEBookClick(view: View, book: MCBook, position: Int)
        fun toNDBookClick(view: View, book: MCBook, position: Int)
    }
}
