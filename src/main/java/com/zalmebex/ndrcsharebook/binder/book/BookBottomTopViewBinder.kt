/*
 * Binds a MainBottom item into a list row that has a tappable title and a heading above it, using
 * MultiType's ItemViewBinder. The constructor's mark picks the heading once per binder, so every
 * row from one instance shares it, while the title comes from each item. A caller that wants taps
 * registers an OnClickLis through setLis before rows are bound. bindMainBottom then wires the
 * title to pass on the tapped view, the item and the row's current adapter position.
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
import com.zalmebex.ndrcsharebook.model.bookdetail.MainBottom
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/** 底部 binder */
class BookBottomTopViewBinder(private val mark:Int) : ItemViewBinder<MainBottom, BookBottomTopViewBinder.ViewHolder>() {

    /**
     * Null until setLis is called. bindMainBottom attaches a click handler only when this is
     * non-null, so rows bound before setLis stay untappable until they are bound again.
     */
    private var lis: OnClickLis? = null
    interface OnClickLis{
        fun bottomClick(view: View, mainBottom: MainBottom, position: Int)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MainBottom) {
        bindMainBottom(holder,item)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }
    fun setLis(lis: OnClickLis){
        this.lis = lis
    }
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): BookBottomTopViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_book_bottom_top_adapter, parent, false)
        return ViewHolder(view)
    }
    protected fun bindMainBottom(holder: ViewHolder, mainBottom: MainBottom) {
        // A title that passes Utils.isTextNull is shown trimmed. Otherwise the row falls back to
        // the click_check_most prompt string.
        if(Utils.isTextNull(mainBottom.title)){
            holder.tvTitle.text = mainBottom.title.trim { it <= ' ' }
        }else{
            holder.tvTitle.text = BaseApplication.mContext.resources.getString(R.string.click_check_most)
        }
        when(mark){
            0-> holder.tvLike.text =BaseApplication.mContext.resources.getString(R.string.like_this_book_also_like_it)
            1-> holder.tvLike.text =BaseApplication.mContext.resources.getString(R.string.relevant_recommendations)
            else-> holder.tvLike.text =BaseApplication.mContext.resources.getString(R.string.relevant_normative_document_recommendation)
        }

        setIcon(holder.tvLike,R.drawable.left_like,R.drawable.right_like)
        if(lis!=null){
            // adapterPosition is read when the tap happens rather than at bind time, so it follows
            // later moves of the row. A holder that has been removed from the adapter reports
            // RecyclerView.NO_POSITION, which is -1.
            holder.tvTitle.setOnClickListener({view->lis!!.bottomClick(view,mainBottom,holder.adapterPosition)})
        }
    }
    private fun setIcon(textView: TextView,left_icon:Int,right_icon:Int){
        var drawable: Drawable = BaseApplication.mContext.getResources().getDrawable(left_icon,null)
        drawable = Utils.zoomDrawable(drawable, BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15), BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15))
        var rightDrawable: Drawable = BaseApplication.mContext.getResources().getDrawable(right_icon,null)
        rightDrawable = Utils.zoomDrawable(rightDrawable, BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15), BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_15))
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, rightDrawable, null)
        textView.compoundDrawablePadding = BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_3)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView
        val tvLike: TextView
        init {
            tvTitle = itemView.findViewById(R.id.tv_bbt_title)
            tvLike = itemView.findViewById(R.id.tv_bbt_like)
        }
    }
}
