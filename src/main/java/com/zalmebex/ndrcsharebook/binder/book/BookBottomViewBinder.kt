/*
 * Binds a BookBottom item, holding up to three books, into one RecyclerView row for the MultiType
 * list. onCreateViewHolder inflates the row layout and caches its twelve views in ViewHolder.
 * onBindViewHolder hands off to bindBottom, which fills each of the three slots with a
 * Glide-loaded cover, a name and an author, and falls back to a placeholder drawable or fixed text
 * when Utils.isTextNull rejects a field. Clicks go through the single OnClickLis stored by setLis,
 * which is checked while binding and read again when a click fires.
 */
package com.zalmebex.ndrcsharebook.binder.book

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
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
import com.zalmebex.ndrcsharebook.model.bookdetail.BookBottom
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 * The listener lives on the binder instance, so every row this binder binds reports to the same
 * OnClickLis.
 */
class BookBottomViewBinder : ItemViewBinder<BookBottom, BookBottomViewBinder.ViewHolder>() {

    /**
     * Null until setLis is called. Because setLis accepts only a non-null value, lis stays
     * non-null once set, which the lis!! reads inside the click lambdas rely on.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: BookBottomViewBinder.ViewHolder, bottom: BookBottom) {
        bindBottom(holder, bottom)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BookBottomViewBinder.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    /**
     * Call this before rows are bound. bindBottom checks lis only while binding, so rows bound
     * earlier get no click listeners until they are bound again.
     */
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * All twelve views are looked up once per holder. Each id must exist in
     * recycler_book_bottom_adapter, or the non-null Kotlin property throws when the holder is
     * constructed.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBookOne: ImageView = itemView.findViewById(R.id.img_bb_book_one)
        val tvBookNameOne: TextView = itemView.findViewById(R.id.tv_bb_bookName_one)
        val tvAuthorOne: TextView = itemView.findViewById(R.id.tv_bb_author_one)
        val viewOne: View = itemView.findViewById(R.id.view_bb_one)
        val imgBookTwo: ImageView = itemView.findViewById(R.id.img_bb_book_two)
        val tvBookNameTwo: TextView = itemView.findViewById(R.id.tv_bb_bookName_two)
        val tvAuthorTwo: TextView = itemView.findViewById(R.id.tv_bb_author_two)
        val viewTwo: View = itemView.findViewById(R.id.view_bb_two)
        val imgBookThree: ImageView = itemView.findViewById(R.id.img_bb_book_three)
        val tvBookNameThree: TextView = itemView.findViewById(R.id.tv_bb_bookName_three)
        val tvAuthorThree: TextView = itemView.findViewById(R.id.tv_bb_author_three)
        val viewThree: View = itemView.findViewById(R.id.view_bb_three)
    }

    /**
     * Each callback receives the clicked slot view, that slot's trimmed id, and the holder's
     * adapter position at the moment of the click.
     */
    interface OnClickLis {
        fun oneClick(view: View, id: String, position: Int)
        fun twoClick(view: View, id: String, position: Int)
        fun threeClick(view: View, id: String, position: Int)
    }

    /**
     * 创建ViewHolder
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView, while leaving the RecyclerView to add the view itself.
        val view = inflater.inflate(R.layout.recycler_book_bottom_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * 加载数据
     */
    @SuppressLint("SetTextI18n")
    protected fun bindBottom(holder: ViewHolder, bottom: BookBottom) {
        /**
         * 设置占位图和加载失败图
         */
        val requestOptions = RequestOptions()
                .placeholder(R.drawable.cover_17_22)
                .error(R.drawable.cover_17_22)

        /**
         * 第一本图书的图片
         */
        if (Utils.isTextNull(bottom.onePhoto)){
            // The trimmed photo string is loaded only when Utils.isTextNull returns true for
            // onePhoto. The 2000 given to withCrossFade is the fade length in milliseconds, so the
            // cover blends in over two seconds.
            Glide.with(BaseApplication.mContext)
                    .load(bottom.onePhoto.trim())
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgBookOne)
        }else{
            // The fallback goes through Glide instead of being set directly, so it replaces any
            // request Glide still holds for this recycled ImageView, and a slow cover from an
            // earlier bind cannot land here.
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover_17_22)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgBookOne)
        }
        /**
         * 第一本图书的书名
         */
        if (Utils.isTextNull(bottom.oneName)){
            // Surrounding whitespace is dropped, so a name of "  Title " is shown as "Title".
            holder.tvBookNameOne.text = bottom.oneName.trim()
        }else{
            // Every branch writes the view because holders are recycled. Without this else, a row
            // would keep the name of the book it showed before.
            holder.tvBookNameOne.text = "暂无书名"
        }
        /**
         * 第一本图书的作者
         */
        if (Utils.isTextNull(bottom.oneAuthor)){
            holder.tvAuthorOne.text = bottom.oneAuthor.trim()
        }else{
            holder.tvAuthorOne.text = "暂无作者"
        }

        /**
         * 第二本图书的图片
         */
        if (Utils.isTextNull(bottom.twoPhoto)){
            // The second slot follows the same rules as the first and reuses the single
            // requestOptions built above.
            Glide.with(BaseApplication.mContext)
                    .load(bottom.twoPhoto.trim())
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgBookTwo)
        }else{
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover_17_22)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgBookTwo)
        }
        /**
         * 第二本图书的书名
         */
        if (Utils.isTextNull(bottom.twoName)){
            holder.tvBookNameTwo.text = bottom.twoName.trim()
        }else{
            holder.tvBookNameTwo.text = "暂无书名"
        }
        /**
         * 第二本图书的作者
         */
        if (Utils.isTextNull(bottom.twoAuthor)){
            holder.tvAuthorTwo.text = bottom.twoAuthor.trim()
        }else{
            holder.tvAuthorTwo.text = "暂无作者"
        }

        /**
         * 第三本图书的图片
         */
        if (Utils.isTextNull(bottom.threePhoto)){
            // The third slot follows the same rules as the first, and uses the same two-second
            // cross-fade.
            Glide.with(BaseApplication.mContext)
                    .load(bottom.threePhoto.trim())
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgBookThree)
        }else{
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover_17_22)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(2000))
                    .into(holder.imgBookThree)
        }
        /**
         * 第三本图书的书名
         */
        if (Utils.isTextNull(bottom.threeName)){
            holder.tvBookNameThree.text = bottom.threeName.trim()
        }else{
            holder.tvBookNameThree.text = "暂无书名"
        }
        /**
         * 第三本图书的作者
         */
        if (Utils.isTextNull(bottom.threeAuthor)){
            holder.tvAuthorThree.text = bottom.threeAuthor.trim()
        }else{
            holder.tvAuthorThree.text = "暂无作者"
        }

        /**
         * 添加点击事件
         */
        if (lis != null){
            /**
             * 第一本图书的点击事件
             */
            if (Utils.isTextNull(bottom.oneId)){
                // Listeners are attached only while lis is set and the slot's id passes
                // Utils.isTextNull; a slot whose id fails the check has any listener from an
                // earlier bind of this holder cleared.
                holder.viewOne.setOnClickListener { v ->
                    lis!!.oneClick(v, bottom.oneId.trim(), holder.adapterPosition)
                }
            }else{
                holder.viewOne.setOnClickListener(null)
            }
            /**
             * 第二本图书的点击事件
             */
            if (Utils.isTextNull(bottom.twoId)){
                // holder.adapterPosition is read when the click happens, not at bind time, so it
                // reflects the row's current place after inserts or moves. It is
                // RecyclerView.NO_POSITION (-1) if the holder has been detached.
                holder.viewTwo.setOnClickListener { v ->
                    lis!!.twoClick(v, bottom.twoId.trim(), holder.adapterPosition)
                }
            }else{
                holder.viewTwo.setOnClickListener(null)
            }
            /**
             * 第三本图书的点击事件
             */
            if (Utils.isTextNull(bottom.threeId)){
                // The id is trimmed before it is passed on, so an id of " 42 " reaches threeClick
                // as "42".
                holder.viewThree.setOnClickListener { v ->
                    lis!!.threeClick(v, bottom.threeId.trim(), holder.adapterPosition)
                }
            }else{
                holder.viewThree.setOnClickListener(null)
            }

        }
    }
}
