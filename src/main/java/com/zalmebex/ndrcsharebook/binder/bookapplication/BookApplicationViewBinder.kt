/*
 * Fills one RecyclerView row from a BookApplication for the MultiType library: the requester's
 * avatar, name, request time, the book's cover, title, author and year, publisher, and a "顶" count
 * button. MultiType calls onCreateViewHolder, which inflates the row and caches its views in
 * ViewHolder, then calls onBindViewHolder, which casts the item and hands it to
 * bindBookApplication. The only state shared across rows is the click listener lis. setLis must
 * run before rows are bound, because binding reads lis.
 */
package com.zalmebex.ndrcsharebook.binder.bookapplication

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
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
import com.zalmebex.ndrcsharebook.model.bookapplication.BookApplication
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

class BookApplicationViewBinder: ItemViewBinder<Any,BookApplicationViewBinder.ViewHolder>(){

    /**
     * Null until setLis is called; while it is null, binding attaches no click handler to the
     * count button.
     */
    private var lis : OnClickLis?= null

    fun setLis(lis : OnClickLis) {
        this.lis = lis
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_book_application_adapter, parent, false)
        return BookApplicationViewBinder.ViewHolder(view)
    }

    protected fun bindBookApplication(holder: ViewHolder, bookApplication: BookApplication) {

        // These options apply to the avatar in both branches below, so the fallback drawable is
        // also circle-cropped.
        val options = RequestOptions()
                .placeholder(R.drawable.my_user)//图片加载出来前，显示的图片
                .error(R.drawable.my_user)//图片加载失败后，显示的图片
                .transform(GlideCircleTransform(BaseApplication.mContext))
        // Only when Utils.isTextNull passes is the avatar URL loaded; otherwise the default
        // drawable is loaded through the same request path.
        if (Utils.isTextNull(bookApplication.useravatar)) {
            Glide.with(BaseApplication.mContext).load(bookApplication.useravatar?.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))//设置渐变时间
                    .into(holder.imgHeadPhoto)
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.my_user)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgHeadPhoto)
        }


        // If the cover check fails, the image view is hidden rather than left showing a previous
        // row's picture.
        if (Utils.isTextNull(bookApplication.bookImg)) {
            holder.imgBookPhoto.visibility = View.VISIBLE
            val options = RequestOptions()
                    .placeholder(R.drawable.cover14_18)//图片加载出来前，显示的图片
                    .error(R.drawable.cover14_18)//图片加载失败后，显示的图片
            // The view's tag holds the last URL loaded into it, so a recycled view that already
            // shows this cover skips a new Glide request and its 2000 ms cross-fade.
            if (bookApplication.bookImg?.trim() != holder.imgBookPhoto.getTag(R.id.img_bookPhoto)) {
                Glide.with(BaseApplication.mContext).load(bookApplication.bookImg!!.trim())
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade(2000))//设置渐变时间
                        .into(holder.imgBookPhoto)
                holder.imgBookPhoto.setTag(R.id.img_bookPhoto, bookApplication.bookImg?.trim())
            }
        } else {
            holder.imgBookPhoto.visibility = View.GONE
        }
        // Yields, for example, "Ann  想借", with only the appended "  想借" coloured.
        if (Utils.isTextNull(bookApplication.user)) {
            setTextViewColor(holder.tvName, bookApplication.user!!.trim(), "  想借")
        } else {
            holder.tvName.text=""
        }

        if (Utils.isTextNull(bookApplication.createtime)) {
            holder.tvTime.text = bookApplication.createtime?.trim()
        } else {
            holder.tvTime.text=""
        }

        if (Utils.isTextNull(bookApplication.names)) {
            holder.tvBookName.text = bookApplication.names?.trim()
        } else {
            holder.tvBookName.text=""
        }

        // Author and year are joined with two spaces, for example "X" and "2001" give "X  2001".
        // With only the year, the text starts with the two spaces, and with neither it is empty.
        val buffer = StringBuffer()
        if (Utils.isTextNull(bookApplication.bookauthor)) {
            buffer.append(bookApplication.bookauthor?.trim())
        }
        if (Utils.isTextNull(bookApplication.bookcbyear)) {
            buffer.append("  " + bookApplication.bookcbyear?.trim())
        }
        holder.tvAuthor.text = buffer.toString()

        if (Utils.isTextNull(bookApplication.bookcbs)) {
            holder.tvPress.text = bookApplication.bookcbs?.trim()
        } else {
            holder.tvPress.text=""
        }


        // Both isding and dcount must pass the check; "0" selects the grey not-liked style, and
        // any other value selects the red style.
        if (Utils.isTextNull(bookApplication.isding) && Utils.isTextNull(bookApplication.dcount)) {
            if ("0" == bookApplication.isding?.trim()) {
                //未赞
                holder.tvGood.setBackgroundResource(R.drawable.bg_btn_white_dddddd)
                holder.tvGood.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.bg_999999))
                holder.tvGood.text = "顶 " + bookApplication.dcount!!.trim()
            } else {
                holder.tvGood.setBackgroundResource(R.drawable.bg_btn_white_f56a6a)
                holder.tvGood.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.bg_f56a6a))
                holder.tvGood.text = "顶 " + bookApplication.dcount!!.trim()
            }
        }else{
            holder.tvGood.setBackgroundResource(R.drawable.bg_btn_white_f56a6a)
            holder.tvGood.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.bg_f56a6a))
            holder.tvGood.text=""
        }

        // The handler reads holder.adapterPosition when clicked, not at bind time, so it reports
        // the row's current position after inserts or removals.
        if(lis!= null){
            holder.tvGood.setOnClickListener {
                lis?.click(it,bookApplication,holder.adapterPosition)
            }
        }
    }



    /**
     * content1 不变色的前半部分字符串
     * content2 要变色的后半部分字符串
     */
    private fun setTextViewColor(textView: TextView, content1: String, content2: String) {
        // For content1 "Ann" (length 3) and content2 "  想借" (length 4), the span covers indices 3
        // to 7, so only the appended part is coloured. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge uncoloured.
        val spannableStringBuilder = SpannableStringBuilder(content1 + content2)
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_0088ff)), content1.length, content1.length + content2.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableStringBuilder
    }


    /**
     * The unchecked cast throws ClassCastException if this binder is registered for items that are
     * not BookApplication.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: Any) {
        bindBookApplication(holder, item as BookApplication)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater,parent)
    }


    /**
     * Callback for taps on the count button. It receives the tapped view, the row's
     * BookApplication and the adapter position at click time.
     */
    interface OnClickLis{
        fun click(view:View ,bookApplication:BookApplication,position:Int)
    }

    /**
     * Each view is looked up once, when the holder is created, so rebinding a recycled row does no
     * findViewById calls.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val imgHeadPhoto : ImageView = itemView.findViewById(R.id.img_headPhoto)
        val tvName : TextView = itemView.findViewById(R.id.tv_name)
        val tvTime : TextView = itemView.findViewById(R.id.tv_time)
        val imgBookPhoto : ImageView = itemView.findViewById(R.id.img_bookPhoto)
        val tvBookName : TextView = itemView.findViewById(R.id.tv_bookName)
        val tvAuthor : TextView = itemView.findViewById(R.id.tv_author)
        val tvPress : TextView = itemView.findViewById(R.id.tv_press)
        val tvGood : TextView = itemView.findViewById(R.id.tv_good)
    }
}
