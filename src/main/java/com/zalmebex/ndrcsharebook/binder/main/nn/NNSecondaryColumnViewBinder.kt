/*
 * Binds an NNSecondaryColumn item into a single fixed-size tile that shows an icon loaded with
 * Glide, a title and a click handler. onCreateViewHolder inflates the tile layout, and
 * onBindViewHolder casts the item and routes it to bindColumn. bindColumn loads the image, sizes
 * and places the tile through setViewColumnPadding, then sets the title and the listener. Tile
 * size comes from Utils.winWidth, and the item's columnLocation chooses which edge of the parent
 * the tile is anchored to, so the horizontal placement is carried in the data. The listener passed
 * to setLis is read at bind time.
 */
package com.zalmebex.ndrcsharebook.binder.main.nn

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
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
import com.zalmebex.ndrcsharebook.model.main.NNSecondaryColumn
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class NNSecondaryColumnViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    private var lis: OnClickLis? = null


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The casts assume this binder is registered only for NNSecondaryColumn items; any other
        // type throws ClassCastException.
        bindColumn(holder as ViewHolder, item as NNSecondaryColumn)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nn_secondary_column_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindColumn(holder: ViewHolder, column: NNSecondaryColumn) {
        // The same bundled icon is shown as the placeholder while loading and as the fallback when
        // the load fails.
        val options = RequestOptions().placeholder(R.drawable.nn_icon).error(R.drawable.nn_icon)

        //==========设置背景===========================
        if (Utils.isTextNull(column.columnImg)) {
            // Glide is bound to the application context, so the request follows the application's
            // lifecycle rather than the screen's.
            Glide.with(BaseApplication.mContext).load(column.columnImg!!.trim()).apply(options).into(holder.imgColumn)
        }else{
            // Without an image URL, titles containing 经济指标 get a dedicated icon, and all other
            // titles get the default one.
            if (column.columnTitle?.contains("经济指标")!!){
                Glide.with(BaseApplication.mContext).load(R.drawable.icon_econ).apply(options).into(holder.imgColumn)
            }else{
                Glide.with(BaseApplication.mContext).load(R.drawable.nn_icon).apply(options).into(holder.imgColumn)
            }
        }
        //============设置位置==========================
        setViewColumnPadding(holder, column)

        //========标题===========================
        if (Utils.isTextNull(column.columnTitle)) {
            // The title is shown trimmed when its check passes and is cleared otherwise, so a
            // recycled tile does not show an earlier item's title.
            holder.tvColumn.text = column.columnTitle!!.trim()
        } else {
            holder.tvColumn.text = ""
        }
        //========监听===========================
        if (lis != null) {
            // The click handler is set only when id, title and type all pass the check; otherwise
            // it is cleared.
            if (Utils.isTextNull(column.columnId) && Utils.isTextNull(column.columnTitle) && Utils.isTextNull(column.type)) {
                // adapterPosition is read when the click happens; topImg is passed as the imgUrl
                // argument.
                holder.viewColumn.setOnClickListener { lis!!.toTwoColumnActClick(column.columnId!!.trim(), column.columnTitle!!.trim(), holder.adapterPosition, column.type!!.trim(), column.topImg!!.trim()) }
            } else {
                holder.viewColumn.setOnClickListener(null)
            }
        }
    }

    private fun setViewColumnPadding(holder: ViewHolder, column: NNSecondaryColumn) {
        LogUtils.e("----columnLocation----->>"+column.columnLocation)
        // Width is a quarter of the window minus a thirty-second, and height keeps an 80:65 ratio
        // using integer division; for example, winWidth 1080 gives 270-33=237 wide and
        // 237*65/80=192 high.
        val columnWidth = Utils.winWidth/4-Utils.winWidth/32
        val columnHeight = columnWidth*65/80
        // New params are built on every bind and replace those of the recycled view, so
        // constraints from an earlier location do not carry over.
        val params = ConstraintLayout.LayoutParams(columnWidth,columnHeight)
        params.topToTop = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        // dp2px converts 10dp to pixels for the screen density.
        params.topMargin = ConvertUtils.dp2px(10f)
        // Splits the half-window left after two tiles into three gaps; with winWidth 1080 and
        // width 237, this is (540-474)/3=22 px.
        val sideMargin = (Utils.winWidth/2-columnWidth*2)/3
        // Locations 0 and 2 anchor to the right edge and 1 and 3 to the left; 1 and 2 add
        // sideMargin while 0 and 3 sit flush. Any other value sets no horizontal constraint.
        when(column.columnLocation){
            0->{
                params.rightToRight = ConstraintSet.PARENT_ID
                params.rightMargin = 0
            }
            1->{
                params.leftToLeft = ConstraintSet.PARENT_ID
                params.leftMargin = sideMargin
            }
            2->{
                params.rightToRight = ConstraintSet.PARENT_ID
                params.rightMargin = sideMargin
            }
            3->{
                params.leftToLeft = ConstraintSet.PARENT_ID
                params.leftMargin = 0
            }
        }
        holder.viewColumn.layoutParams = params
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once when the holder is created and reused on every bind.
         */
        val viewColumn: View = itemView.findViewById(R.id.view_rl_sc)
        val imgColumn: ImageView = itemView.findViewById(R.id.img_rl_sc)
        val tvColumn: TextView = itemView.findViewById(R.id.tv_rl_sc)
    }


    interface OnClickLis {
        /**
         * Receives the trimmed id, title, type and top image URL, with the adapter position taken
         * at click time.
         */
        fun toTwoColumnActClick(id: String, title: String, position: Int, type: String, imgUrl: String)
    }


}
