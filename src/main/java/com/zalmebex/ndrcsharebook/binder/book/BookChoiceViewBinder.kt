/*
 * Renders a three-tab selector row for BookChoice items in a MultiType RecyclerView list.
 * onCreateViewHolder inflates the row, and ViewHolder caches its twelve child views.
 * onBindViewHolder highlights one tab, fills in the labels and counts, and wires up the click
 * handlers. Clicks go to an OnClickLis, which must be installed with setLis before rows are bound,
 * because binding attaches handlers only when one is present.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.bookdetail.BookChoice
import me.drakeet.multitype.ItemViewBinder

/**
 * The constructor's mark only chooses the second tab's label text. It is separate from the
 * per-item BookChoice.mark, which chooses the highlighted tab.
 */
class BookChoiceViewBinder(private val mark: Int) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    /**
     * Read on each bind, and stays null until setLis is called.
     */
    private var lis: OnClickLis? = null
    /**
     * One callback per tab, each given the clicked view, the bound item and the row's adapter
     * position at click time.
     */
    interface OnClickLis {
        fun oneClick(view: View, bookChoice: BookChoice, position: Int)
        fun twoClick(view: View, bookChoice: BookChoice, position: Int)
        fun threeClick(view: View, bookChoice: BookChoice, position: Int)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, o: Any) {
        // Both casts assume this binder is registered only for BookChoice items, so any other item
        // type throws ClassCastException here.
        bindBookChoice(holder as BookChoiceViewBinder.ViewHolder,o as BookChoice)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater,group)
    }
    /**
     * Rows bound before this call have no click handlers until they are bound again.
     */
    fun setLis(lis: OnClickLis){
        this.lis = lis
    }
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_book_choice_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindBookChoice(holder: ViewHolder, bookChoice: BookChoice) {
        // The item's mark selects which of the three tabs is highlighted
        if(bookChoice.mark == 1){
            setOne(holder)
        }else if(bookChoice.mark == 2){
            setTwo(holder)
        }else{
            // Any mark other than 1 or 2, such as 0 or 3, falls through to highlighting the third
            // tab.
            setThree(holder)
        }
        holder.tvOne.text = "谏言献策"
        // Counts are wrapped in full-width parentheses, so a comment count of 5 shows as （5）.
        holder.tvOneCount.text = "（"+bookChoice.comment+"）"
        // A mark of 0 gives the borrowing-record label on the second tab, and any other value
        // gives the reading-record label.
        if(mark == 0){
            holder.tvTwo.text = "借阅记录"
        }else{
            holder.tvTwo.text = "阅读记录"
        }
        // The second count always shows borrow, whichever label mark chose.
        holder.tvTwoCount.text = "（"+bookChoice.borrow+"）"
        holder.tvThree.text = "推荐记录"
        holder.tvThreeCount.text = "（"+bookChoice.recommend+"）"
        if(lis!= null){
            holder.clOne.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so it can be
                // RecyclerView.NO_POSITION (-1) if the row is being removed.
                lis!!.oneClick(it,bookChoice,holder.adapterPosition)
            }
            holder.clTwo.setOnClickListener {
                lis!!.twoClick(it,bookChoice,holder.adapterPosition)
            }
            holder.clThree.setOnClickListener {
                lis!!.threeClick(it,bookChoice,holder.adapterPosition)
            }
        }
    }

    /**
     * setOne, setTwo and setThree each set all three labels and indicator views. This matters
     * because a recycled holder may still carry the previous item's highlight.
     */
    private fun setThree(holder: ViewHolder) {
        holder.tvOne.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_5c6781))
        holder.viewOne.setBackgroundResource(R.color.white)
        holder.tvTwo.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_5c6781))
        holder.viewTwo.setBackgroundResource(R.color.white)
        holder.tvThree.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
        holder.viewThree.setBackgroundResource(R.color.bg_e71b11)
    }

    private fun setTwo(holder: ViewHolder) {
        holder.tvOne.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_5c6781))
        holder.viewOne.setBackgroundResource(R.color.white)
        holder.tvTwo.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
        holder.viewTwo.setBackgroundResource(R.color.bg_e71b11)
        holder.tvThree.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_5c6781))
        holder.viewThree.setBackgroundResource(R.color.white)
    }

    private fun setOne(holder: ViewHolder) {
        holder.tvOne.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
        holder.viewOne.setBackgroundResource(R.color.bg_e71b11)
        holder.tvTwo.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_5c6781))
        holder.viewTwo.setBackgroundResource(R.color.white)
        holder.tvThree.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_5c6781))
        holder.viewThree.setBackgroundResource(R.color.white)
    }

    /**
     * Finds every child view once, when the holder is created, so binding needs no further
     * lookups. The cl views are the click targets, and the view views take the highlight colour.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clOne : View = itemView.findViewById<View>(R.id.view_choice_bc_one)
        val tvOne : TextView = itemView.findViewById<TextView>(R.id.tv_bc_one)
        val tvOneCount : TextView = itemView.findViewById<TextView>(R.id.tv_bc_one_count)
        val viewOne : View = itemView.findViewById<View>(R.id.view_bc_one)
        val clTwo : View = itemView.findViewById<View>(R.id.view_choice_bc_two)
        val tvTwo : TextView = itemView.findViewById<TextView>(R.id.tv_bc_two)
        val tvTwoCount : TextView = itemView.findViewById<TextView>(R.id.tv_bc_two_count)
        val viewTwo : View = itemView.findViewById<View>(R.id.view_bc_two)
        val clThree : View = itemView.findViewById<View>(R.id.view_choice_bc_three)
        val tvThree : TextView = itemView.findViewById<TextView>(R.id.tv_bc_three)
        val tvThreeCount : TextView = itemView.findViewById<TextView>(R.id.tv_bc_three_count)
        val viewThree : View = itemView.findViewById<View>(R.id.view_bc_three)
    }
}
