/*
 * Binds an NNNews item, which holds up to three titled entries and a group image, into a
 * RecyclerView row through the multitype ItemViewBinder contract. onCreateViewHolder inflates the
 * row layout and caches its views in ViewHolder. onBindViewHolder casts the untyped holder and
 * item and hands them to bindNews. bindNews fills the titles and attaches click handlers that
 * report through the OnClickLis given to setLis, so setLis must be called before rows are bound
 * for any handler to be attached.
 */
package com.zalmebex.ndrcsharebook.binder.main.nn

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.model.main.NNNews
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

class NNNewsViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Read only at bind time: rows bound while it is null get no handlers, and setting it later
     * changes nothing until those rows are rebound.
     */
    private var lis: OnClickLis? = null


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts assume the adapter registers this binder only for NNNews items; any other
        // item type throws ClassCastException here.
        bindNews(holder as ViewHolder, item as NNNews)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the layout's XML params are resolved.
        val view = inflater.inflate(R.layout.recycler_nn_news_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindNews(holder: ViewHolder, news: NNNews) {
        LogUtils.e("----news-->>$news")
        // Each title is shown trimmed when its check passes; otherwise it is set to empty so a
        // recycled row does not keep an earlier item's text.
        if (Utils.isTextNull(news.oneTitle)) {
            holder.tvOneNews.text = news.oneTitle!!.trim()
        } else {
            holder.tvOneNews.text = ""
        }
        if (Utils.isTextNull(news.twoTitle)) {
            holder.tvTwoNews.text = news.twoTitle!!.trim()
        } else {
            holder.tvTwoNews.text = ""
        }
        if (Utils.isTextNull(news.threeTitle)) {
            holder.tvThreeNews.text = news.threeTitle!!.trim()
        } else {
            holder.tvThreeNews.text = ""
        }
        // Handlers are cleared first because holders are recycled: without this, an entry that
        // fails its check below would keep an earlier item's handler.
        holder.viewOneNews.setOnClickListener(null)
        holder.viewTwoNews.setOnClickListener(null)
        holder.viewThreeNews.setOnClickListener(null)
        holder.imgFgNews.setOnClickListener(null)
        if (lis != null) {
            // every entry of the item opens the same news group
            if (Utils.isTextNull(news.oneId) && Utils.isTextNull(news.oneTitle) && Utils.isTextNull(news.oneUrl)) {
                // adapterPosition is read when the click happens, not at bind time, so the
                // reported position stays current after items above the row move.
                holder.viewOneNews.setOnClickListener { lis!!.fgNewsClick(news.fgId!!.trim(), holder.adapterPosition, news.type!!.trim()) }
            }
            if (Utils.isTextNull(news.twoId) && Utils.isTextNull(news.twoTitle) && Utils.isTextNull(news.twoUrl)) {
                holder.viewTwoNews.setOnClickListener { lis!!.fgNewsClick(news.fgId!!.trim(), holder.adapterPosition, news.type!!.trim()) }
            }
            if (Utils.isTextNull(news.threeId) && Utils.isTextNull(news.threeTitle) && Utils.isTextNull(news.threeUrl)) {
                holder.viewThreeNews.setOnClickListener { lis!!.fgNewsClick(news.fgId!!.trim(), holder.adapterPosition, news.type!!.trim()) }
            }
            // The image needs only the group id and type, not an entry's id, title and url.
            if (Utils.isTextNull(news.fgId) && Utils.isTextNull(news.type)) {
                holder.imgFgNews.setOnClickListener { lis!!.fgNewsClick(news.fgId!!.trim(), holder.adapterPosition, news.type!!.trim()) }
            }
        }
    }

    /**
     * Every view is looked up once at creation, so binding does not search the view tree on each
     * scroll.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgFgNews: ImageView = itemView.findViewById(R.id.img_rl_fg_news)
        val viewOneNews: View = itemView.findViewById(R.id.view_rl_fg_one)
        val viewTwoNews: View = itemView.findViewById(R.id.view_rl_fg_two)
        val viewThreeNews: View = itemView.findViewById(R.id.view_rl_fg_three)
        val tvOneNews: TextView = itemView.findViewById(R.id.tv_rl_fg_one_news)
        val tvTwoNews: TextView = itemView.findViewById(R.id.tv_rl_fg_two_news)
        val tvThreeNews: TextView = itemView.findViewById(R.id.tv_rl_fg_three_news)
    }

    interface OnClickLis {

        fun oneNewsClick(id: String, title: String, url: String, position: Int, type: String)

        fun twoNewsClick(id: String, title: String, url: String, position: Int, type: String)

        fun threeNewsClick(id: String, title: String, url: String, position: Int, type: String)

        /**
         * Called by this binder with the trimmed fgId and type and the row's adapter position at
         * click time.
         */
        fun fgNewsClick(id: String, position: Int, type: String)
    }
}
