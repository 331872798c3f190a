/*
 * Renders an NNSpirit list item. onCreateViewHolder inflates the row, and onBindViewHolder casts
 * the item to NNSpirit and passes it to bindSpirit. Binding first shows or collapses the row
 * depending on officeId, then fills a MarqueeView with the item's contents and starts it flipping.
 * A marquee item tap and a header tap both call the single OnClickLis callback. setOfficeId and
 * setLis store state that every bind reads, so they should be called before rows are bound.
 */
package com.zalmebex.ndrcsharebook.binder.main.nn

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.adapter.NNSpiritAdapter
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.NNSpirit
import com.xj.marqueeview.MarqueeView
import com.xj.marqueeview.base.MultiItemTypeAdapter

import me.drakeet.multitype.ItemViewBinder

class NNSpiritViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    private var lis: OnClickLis? = null
    private var officeId: String? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, any: Any) {
        bindSpirit(holder as ViewHolder, any as NNSpirit)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        val view = inflater.inflate(R.layout.recycler_nn_spirit_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindSpirit(holder: ViewHolder, spirit: NNSpirit) {
        // The row is shown only when officeId equals this fixed id. A null or different officeId
        // collapses it.
        if (officeId != null && officeId.equals("147d8ba08804440c8ac4a0107ce5e4f7")) {
            setVisibility(true, holder.itemView.findViewById<View>(R.id.item_view))

        } else {
            setVisibility(false, holder.itemView.findViewById<View>(R.id.item_view))
        }


        // When contents is empty, the marquee is neither given a new adapter nor started.
        if (!spirit.contents.isEmpty()) {

            val spiritAdapter = NNSpiritAdapter(BaseApplication.mContext, R.layout.recycler_nn_mv_spirit_adapter, spirit.contents)
            spiritAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {

                override fun onItemClick(i: Int, view: View) {
                    // lis is read at tap time, so a listener set after binding still receives
                    // marquee taps.
                    if (lis != null)
                        lis?.toWebSpiritActClick()

                }

            })
            holder.mvSpirit.adapter = (spiritAdapter)
            holder.mvSpirit.startFlip()

        }
        // Unlike the marquee taps, the header listener is attached only if lis was already set
        // when this row was bound.
        if (lis != null) {
            holder.viewNNSpritHead.setOnClickListener((object : View.OnClickListener {
                override fun onClick(view: View?) {
                    lis?.toWebSpiritActClick()
                }

            }))
        }
    }

    //是否显示
    private fun setVisibility(isVisible: Boolean, itemView: View) {
        // Throws ClassCastException unless item_view's params are GridLayoutManager.LayoutParams.
        // Zero width and height together with GONE collapse the grid slot, and reassigning
        // layoutParams makes the new size take effect.
        val params = itemView.layoutParams as GridLayoutManager.LayoutParams
        if (isVisible) {

            // getDimension returns pixels as a float, and toInt truncates it.
            params.height = BaseApplication.mContext.resources.getDimension(R.dimen.dp_42).toInt()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.visibility = View.VISIBLE
        } else {
            params.height = 0
            params.width = 0
            itemView.visibility = View.GONE
        }
        itemView.layoutParams = params

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mvSpirit: MarqueeView = itemView.findViewById(R.id.mv_spirit)
        val viewNNSpritHead: View = itemView.findViewById(R.id.view_nn_spirit_head)
    }

    fun setOfficeId(officeId: String) {
        this.officeId = officeId
    }


    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    interface OnClickLis {
        fun toWebSpiritActClick()
    }
}
