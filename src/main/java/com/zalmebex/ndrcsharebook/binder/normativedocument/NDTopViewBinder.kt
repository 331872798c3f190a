/*
 * Fills the header row of a RecyclerView list, managed by the MultiType library, with one
 * EBookInfo: cover image, title, score, two star ratings and a detail block. MultiType calls
 * onCreateViewHolder to inflate the row and look up its views once, then calls onBindViewHolder
 * for each item, which goes to bindBookInfo. bindBookInfo picks one of three private layout
 * variants from displayType. Every field used is null-checked through Utils.isTextNull, and a
 * fixed fallback is written when it is empty, so a recycled row never keeps text from an earlier
 * item.
 */
package com.zalmebex.ndrcsharebook.binder.normativedocument

import android.support.constraint.Group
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
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.RatingBar

import me.drakeet.multitype.ItemViewBinder

/**
 * Function  description:规范性文件的头部绑定的类
 */

class NDTopViewBinder: ItemViewBinder<EBookInfo, NDTopViewBinder.ViewHolder>(){
    /**
     * Binding can run many times on the same holder as rows are recycled, so every view written
     * here must be written on every call.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: EBookInfo) {
        bindBookInfo(holder,item);
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder = inflateViewHolder(inflater, parent)

    /**
     * Passing false for attachToRoot leaves attaching the view to the RecyclerView, as the
     * ViewHolder contract requires.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NDTopViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nd_top_adapter, parent, false);
        return NDTopViewBinder.ViewHolder(view)
    }

    /**
     * The steps run in a fixed order: cover, title, the displayType detail block, score, star
     * sizes, then the two star values.
     */
    protected fun bindBookInfo(holder: ViewHolder, info: EBookInfo) {
        //图书封面url在上
        var options: RequestOptions = RequestOptions()
                .placeholder(R.drawable.cover_19_26)
                .error(R.drawable.cover_19_26);
        LogUtils.e("----EBookInfo.img---->>"+info.img);
        // A true result is read as "has text", since that branch dereferences the value. The same
        // placeholder drawable serves as both loading image and error image, with a 2000 ms
        // cross-fade.
        if (Utils.isTextNull(info.img)){
            Glide.with(BaseApplication.mContext)
                    .load(info.img?.trim())
                    .apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
                            .withCrossFade(2000))
                    .into(holder.imgCover)
        }else{
            // With no URL the placeholder is still loaded through Glide into the same ImageView,
            // so any earlier request for that view is replaced.
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.cover_19_26)
                    .apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
                            .withCrossFade(2000))
                    .into(holder.imgCover);
        }

        //书名字段在上
        if (Utils.isTextNull(info.title)){
            // This trim drops leading and trailing characters with code up to the space character,
            // including control characters. Plain trim() would test isWhitespace instead.
            holder.tvBookName.text = info.title!!.trim { it <= ' ' };
        }else{
            holder.tvBookName.text = "暂无书名"
        }
        //根据displayType显示相关字段
        if (info.displayType==1){
            displayTypeIsOne(holder,info);
        }else if (info.displayType==2){
            displayTypeIsTwo(holder,info);
        }else{
            displayTypeIsOther(holder,info);
        }

        // A missing score shows the fixed value "4.0" rather than being left blank.
        if (Utils.isTextNull(info.score)){
            holder.tvScore.text = info.score!!.trim { it <= ' ' }
        }else{
            holder.tvScore.text = "4.0"
        }
        //设置星号的大小
        holder.recommendedStars.setStarImageSize(BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_10));
        holder.borrowHeat.setStarImageSize(BaseApplication.mContext.resources.getDimensionPixelOffset(R.dimen.dp_10));


        // The value is trimmed and checked with isNum before toFloat, so a bad value gives 0 stars
        // instead of throwing. Example: " 3.5 " becomes 3.5f.
        if (Utils.isTextNull(info.xingNum)){
            val xingNum = info.xingNum!!.trim { it <= ' ' }
            if (Utils.isNum(xingNum)){
                holder.recommendedStars.setStar(info.xingNum!!.trim { it <= ' ' }.toFloat())
            }else{
                holder.recommendedStars.setStar(0f)
            }
        }else{
            holder.recommendedStars.setStar(0f)
        }

        // Same handling as xingNum, but applied to the borrowHeat bar.
        if (Utils.isTextNull(info.topNum)){
            val topNum = info.topNum!!.trim { it <= ' ' }
            if(Utils.isNum(topNum)){
                holder.borrowHeat.setStar(info.topNum!!.trim { it <= ' ' }.toFloat());
            }else{
                holder.borrowHeat.setStar(0f)
            }
        }else{
            holder.borrowHeat.setStar(0f);
        }


    }

    private fun displayTypeIsOther(holder: ViewHolder, info: EBookInfo) {
        holder.typeGroup.visibility = View.GONE;
        holder.bottomTwo.visibility = View.VISIBLE;
        if (Utils.isTextNull(info.author)&& Utils.isTextNull(info.tellDate)){

            // Both fields must have text, or the line is blanked. Example: author "A" and date "D"
            // give "A  D", joined by two spaces.
            holder.tvAuthor.text = info.author!!.trim()+"  "+info.tellDate!!.trim()
        }else{
            holder.tvAuthor.text = ""
        }
    }

    /**
     * Shows only the guihuajieduan value in tvAuthor, or an empty string when it is missing.
     */
    private fun displayTypeIsTwo(holder: ViewHolder, info: EBookInfo) {
        holder.typeGroup.visibility = View.GONE;
        holder.bottomTwo.visibility = View.VISIBLE;

        if (Utils.isTextNull(info.guihuajieduan)){
            holder.tvAuthor.text = info.guihuajieduan!!.trim()
        }else{
            holder.tvAuthor.text = ""
        }
    }

    /**
     * Each of the four detail TextViews gets its own fallback text, so no field stays empty or
     * stale.
     */
    private fun displayTypeIsOne(holder: ViewHolder, info: EBookInfo) {
        holder.typeGroup.visibility = View.VISIBLE;
        holder.bottomTwo.visibility = View.GONE;

        if (Utils.isTextNull(info.writingNum)){
            holder.tvAuthor.text = info.writingNum!!.trim() //--文号
        }else{
            holder.tvAuthor.text = ""
        }
        if (Utils.isTextNull(info.officeName)){
            holder.tvUnit.text = info.officeName!!.trim { it <= ' ' }//--发文机关
        }else{
            holder.tvUnit.text = "暂无发文机关"
        }
        if (Utils.isTextNull(info.type)){
            holder.tvType.text = info.type!!.trim { it <= ' ' }//--分类
        }else{
            holder.tvType.text = "暂无分类"
        }
        if (Utils.isTextNull(info.keyWord)){
            holder.tvKeyWord.text = info.keyWord!!.trim { it <= ' ' }//--主题词
        }else{
            holder.tvKeyWord.text = "暂无主题词"
        }
        if (Utils.isTextNull(info.writingDate)){
            holder.tvTime.text = info.writingDate!!.trim { it <= ' ' }//--成文日期
        }else{
            holder.tvTime.text = "暂无成文日期"
        }
    }


    /**
     * Looks up the views once per inflated row, so binding does no findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        val tvBookName: TextView = itemView.findViewById<TextView>(R.id.tv_bookName)
        val tvScore: TextView = itemView.findViewById<TextView>(R.id.tv_score)
        // 作者或时间
        val tvAuthor: TextView = itemView.findViewById<TextView>(R.id.tv_author)

        val recommendedStars: RatingBar = itemView.findViewById<RatingBar>(R.id.recommended_stars);
        val borrowHeat: RatingBar = itemView.findViewById<RatingBar>(R.id.borrow_heat);

        val tvType: TextView = itemView.findViewById<TextView>(R.id.tv_type)
        val tvKeyWord: TextView = itemView.findViewById<TextView>(R.id.tv_key_word)
        val tvUnit: TextView = itemView.findViewById<TextView>(R.id.tv_unit)
        val tvTime: TextView = itemView.findViewById<TextView>(R.id.tv_time)

        /**
         * The three displayType variants switch between these two by visibility.
         */
        val typeGroup: Group = itemView.findViewById<Group>(R.id.type_group)
        val bottomTwo: View = itemView.findViewById<View>(R.id.bottom_two)

    }
}
