/*
 * Renders a MultiType list item for a MainBottomNoMost as a row with one heading, with the
 * left_like and right_like icons on either side of it. Unlike BookBottomTopViewBinder, it sets no
 * title and attaches no click listener. The heading is chosen by each item's own mark rather than
 * by the binder.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.bookdetail.MainBottomNoMost
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class BookBottomTopNoMostViewBinder : ItemViewBinder<MainBottomNoMost, BookBottomTopNoMostViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: MainBottomNoMost) {
        bindMainBottom(holder,item)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): BookBottomTopNoMostViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_book_bottom_no_most_adapter, parent, false)
        return ViewHolder(view)
    }
    protected fun bindMainBottom(holder: ViewHolder, mainBottom: MainBottomNoMost) {
        // Mark 0 and mark 1 each pick their own string. Every other value, negatives included,
        // falls back to the normative-document recommendation heading.
        when(mainBottom.mark){
            0-> holder.tvNdLike.text =BaseApplication.mContext.resources.getString(R.string.like_this_book_also_like_it)
            1-> holder.tvNdLike.text =BaseApplication.mContext.resources.getString(R.string.relevant_recommendations)
            else-> holder.tvNdLike.text =BaseApplication.mContext.resources.getString(R.string.relevant_normative_document_recommendation)
        }

        setIcon(holder.tvNdLike,R.drawable.left_like,R.drawable.right_like)
    }
    /**
     * Both drawables go through Utils.zoomDrawable with a dp_15 width and height, and are then set
     * as the left and right compound drawables, which take their bounds from the returned
     * drawables. dp_3 sets the gap between each icon and the text.
     */
    private fun setIcon(textView: TextView,left_icon:Int,right_icon:Int){
        var drawable: Drawable = BaseApplication.mContext.getResources().getDrawable(left_icon,null)
        drawable = Utils.zoomDrawable(drawable, BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15), BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15))
        var rightDrawable: Drawable = BaseApplication.mContext.getResources().getDrawable(right_icon,null)
        rightDrawable = Utils.zoomDrawable(rightDrawable, BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15), BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15))
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, rightDrawable, null)
        textView.compoundDrawablePadding = BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_3)
    }

    /**
     * Holds the single heading view, looked up once for each row that is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNdLike: TextView
        init {
            tvNdLike = itemView.findViewById(R.id.tv_nd_like)
        }
    }
}
