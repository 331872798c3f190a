/*
 * Renders the placeholder row that a RecyclerView list shows when it has no content, as a
 * MultiType item binder. onCreateViewHolder inflates the row and caches its single TextView in
 * ViewHolder. onBindViewHolder casts the item to EmptyBottom and hands it to bindEmptyBottom,
 * which picks one of three label styles from item.mark. Each style sets its own layout params and
 * visibility, so a recycled row does not keep those from its previous binding.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.android.percent.support.PercentLinearLayout

import me.drakeet.multitype.ItemViewBinder

/**
 * empty底部
 */
class BookEmptyViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    /**
     * Both casts throw ClassCastException unless this binder is registered only for EmptyBottom
     * items and creates its own ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindEmptyBottom(holder as ViewHolder, item as EmptyBottom)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself, while parent still
     * supplies the layout params used during inflation.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(
                R.layout.recycler_book_empty_adapter, parent,
                false)
        return ViewHolder(root)
    }

    /**
     * 按 mark 选择空白项的样式
     */
    protected fun bindEmptyBottom(holder: ViewHolder, item: EmptyBottom) {

        // Example: mark 1 gives the wrapped label on a drawable background, mark 2 hides the
        // label, and any other value, such as 0 or 3, gives the plain full-width label.
        if(item.mark == 1){
            one(holder, item)
        }else if(item.mark == 2){
            two(item, holder)
        }else {
            other(item, holder)
        }


    }

    private fun other(item: EmptyBottom, holder: ViewHolder) {
        // item.height is taken as a pixel height.
        val tvTitlePars = PercentLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height)
        holder.tvTitle.layoutParams = tvTitlePars

        // Text colour and a transparent background are reset here because a recycled label may
        // still carry the white text and drawable background set by one().
        holder.tvTitle.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_202020))
        holder.tvTitle.setBackgroundResource(R.color.transparent)
        holder.tvTitle.setVisibility(View.VISIBLE)

        // When Utils.isTextNull returns true, the name is shown with leading and trailing
        // characters up to and including space trimmed off. Otherwise the fixed fallback text is
        // used.
        if (Utils.isTextNull(item.emptyName)) {
            holder.tvTitle.text = item.emptyName?.trim { it <= ' ' }
        } else {
            holder.tvTitle.text = "暂无内容"
        }
    }

    private fun two(item: EmptyBottom, holder: ViewHolder) {
        val tvTitlePars = PercentLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height)
        holder.tvTitle.layoutParams = tvTitlePars
        // Hiding the label leaves the row with no visible text for mark 2.
        holder.tvTitle.visibility = View.GONE
    }

    private fun one(holder: ViewHolder, item: EmptyBottom) {
        // WRAP_CONTENT in both directions makes the label fit its text. The margins and
        // padding then frame it inside the drawable background.
        val tvTitlePars = PercentLinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins come from dimension resources that getDimensionPixelOffset converts to whole
        // pixels, truncating the scaled value.
        tvTitlePars.bottomMargin =
                BaseApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.dp_18)

        tvTitlePars.topMargin =
                BaseApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.dp_18)

        holder.tvTitle.setPadding(BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_15),
                BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_5),
                BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_15),
                BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_5))

        holder.tvTitle.layoutParams = tvTitlePars

        holder.tvTitle.setBackgroundResource(R.drawable.bg_btn_circle_dfdfdf)


        holder.tvTitle.setTextColor(BaseApplication.mContext.resources.getColor(R.color.white))
        if (Utils.isTextNull(item.emptyName)) {
            holder.tvTitle.text = item.emptyName?.trim { it <= ' ' }
        } else {
            holder.tvTitle.text = "暂无内容"
        }
        holder.tvTitle.visibility = View.VISIBLE
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }
}
