/*
 * Binds NNMainColumn items to rows of a MultiType RecyclerView list. onCreateViewHolder inflates
 * the row layout into a ViewHolder that looks up its six child views once, and onBindViewHolder
 * fills them from the item through bindColumn. isEnd picks which of two marker views shows, Glide
 * loads the image with a fixed icon as the fallback, and clicks go to the OnClickLis given to
 * setLis. setLis must be called before rows are bound, since bindColumn attaches click listeners
 * only while lis is non-null.
 */
package com.zalmebex.ndrcsharebook.binder.main.nn

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.NNMainColumn
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class NNMainColumnViewBinder:ItemViewBinder<NNMainColumn, NNMainColumnViewBinder.ViewHolder>() {

    /**
     * Null until setLis is called; while it is null, bindColumn attaches no click listeners.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: ViewHolder, item: NNMainColumn) {
        bindColumn(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nn_main_column_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindColumn(holder: ViewHolder, column: NNMainColumn) {
        // An isEnd of 0 shows viewAll and hides viewLack, and any other value, such as 1, does the
        // reverse. Both branches set both views, so a recycled row never keeps the previous item's
        // visibility.
        if (column.isEnd == 0) {
            holder.viewLack.visibility = View.GONE
            holder.viewAll.visibility = View.VISIBLE
        } else {
            holder.viewLack.visibility = View.VISIBLE
            holder.viewAll.visibility = View.GONE
        }
        // The same icon serves as placeholder and error image, so a failed URL load looks the same
        // as a row with no image.
        val options:RequestOptions = RequestOptions()
                .placeholder(R.drawable.nn_icon)
                .error(R.drawable.nn_icon)
        // The true branch dereferences with !!, so it relies on isTextNull returning true only for
        // non-null text. trim with it <= ' ' strips spaces and control characters from both ends,
        // so " a.png\n" becomes "a.png".
        if (Utils.isTextNull(column.columnImg)) {
            Glide.with(BaseApplication.mContext).load(column.columnImg!!.trim { it <= ' ' }).apply(options).into(holder.imgColumn)
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.nn_icon).apply(options).into(holder.imgColumn)
        }
        if (Utils.isTextNull(column.columnTitle)) {
            holder.tvColumn.text = column.columnTitle!!.trim { it <= ' ' }
        } else {
            // The text is cleared rather than left as it was, because a recycled holder would
            // otherwise show an earlier item's title.
            holder.tvColumn.text = ""
        }
        if (Utils.isTextNull(column.contentTitle)) {
            holder.tvContent.text = column.contentTitle!!.trim { it <= ' ' }
        } else {
            holder.tvContent.text = ""
        }
        if (lis != null) {
            // The header row is clickable only when id, title and type all have text. Otherwise
            // its listener is removed, so a recycled row cannot fire with an earlier column's
            // values.
            if (Utils.isTextNull(column.columnId) && Utils.isTextNull(column.columnTitle) && Utils.isTextNull(column.type)) {
                holder.viewColumn.setOnClickListener {
                    // lis is read again at click time, so a later setLis changes the callback for
                    // rows already bound.
                    // adapterPosition is read at click time and may be RecyclerView.NO_POSITION
                    // (-1) while the row is being removed.
                    lis!!.toTwoColumnActClick(column.columnId!!.trim { it <= ' ' }, column.columnTitle!!.trim { it <= ' ' }, holder.adapterPosition, column.type!!.trim { it <= ' ' })
                }
            } else {
                holder.viewColumn.setOnClickListener(null)
            }
            // Unlike the header, the content text gets a listener whenever lis is set, and the
            // whole column is passed through untrimmed.
            holder.tvContent.setOnClickListener {
                lis!!.toContentClick(column, holder.adapterPosition)
            }
        }
    }

    /**
     * Each child view is found once when the holder is created, so bindColumn reuses it on every
     * rebind without calling findViewById again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewColumn: View = itemView.findViewById(R.id.view_rl_column)

        val imgColumn: ImageView = itemView.findViewById(R.id.img_rl_column)

        val tvColumn: TextView = itemView.findViewById(R.id.tv_rl_column)

        val tvContent: TextView = itemView.findViewById(R.id.tv_rl_content)

        val viewLack: View = itemView.findViewById(R.id.view_rl_lack)

        val viewAll: View = itemView.findViewById(R.id.view_rl_all)
    }

    /**
     * 列表的某些操作监听。
     */
    interface OnClickLis {
        /**
         * Receives the trimmed id, title and type of the column, plus its adapter position read at
         * click time.
         */
        fun toTwoColumnActClick(id: String, title: String, position: Int, type: String)
        fun toContentClick(column: NNMainColumn, position: Int)
    }
}
