/*
 * Shows a ThinkingTop header row in a RecyclerView through the MultiType library.
 * onCreateViewHolder inflates the row and caches its views in ViewHolder, and onBindViewHolder
 * casts the item and fills in title, expert, date and filing status. The expert text has HTML
 * entities swapped for characters and empty blocks stripped, then RichText renders it with the
 * Context passed to setCtx. Three tab labels recolor themselves, toggle their indicator views and
 * report index 0, 1 or 2 to the OnClickLis given to setLis. Both setters should run before rows
 * bind, since binding reads mCtx and lis at that moment.
 */
package com.zalmebex.ndrcsharebook.binder.thinking

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.main.ThinkingTop
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zzhoujay.richtext.RichText

import me.drakeet.multitype.ItemViewBinder

class ThinkingTopViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * Used only to bind RichText; the colors below come from BaseApplication.mContext instead.
     */
    private var mCtx: Context? = null
    private var lis: OnClickLis? = null

    /**
     * Both casts throw ClassCastException if the adapter routes another item type or holder class
     * here.
     */
    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, o: Any) {
        bindHolder((holder as ThinkingTopViewBinder.ViewHolder), o as ThinkingTop)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(inflater, group)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    fun setCtx(mCtx: Context) {
        this.mCtx = mCtx
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): ThinkingTopViewBinder.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_thinking_top_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindHolder(holder: ViewHolder, thinkingTop: ThinkingTop) {
        // The true branch shows the title, so isTextNull is used here as "has text"; otherwise a
        // placeholder title is shown.
        if (Utils.isTextNull(thinkingTop.title)) {
            // The predicate trims leading and trailing characters up to and including space, so
            // control characters go too.
            holder.tvTitle.setText(thinkingTop.title.trim({ it <= ' ' }))
        } else {
            holder.tvTitle.setText("暂无标题")
        }
        if (Utils.isTextNull(thinkingTop.expert)) {
            // The entities are rewritten on the model itself, so thinkingTop.expert keeps the replaced
            // text after this bind.
            thinkingTop.expert = thinkingTop.expert.replace("&middot;", "·")
            // The non-breaking space entity is deleted outright rather than turned into a space.
            thinkingTop.expert = thinkingTop.expert.replace("&nbsp;", "")
            // Because &amp; is replaced before &lt; and &gt;, input such as "&amp;lt;" comes out
            // as "<".
            thinkingTop.expert = thinkingTop.expert.replace("&amp;", "&")//&
            thinkingTop.expert = thinkingTop.expert.replace("&lt;", "<")//<
            thinkingTop.expert = thinkingTop.expert.replace("&gt;", ">")//>
            thinkingTop.expert = thinkingTop.expert.replace("&le;", "≤")//≤
            thinkingTop.expert = thinkingTop.expert.replace("&ge;", "≥")//≥
            thinkingTop.expert = thinkingTop.expert.replace("&quot;", "\"")//\"
            thinkingTop.expert = thinkingTop.expert.replace("&ldquo;", "“")//“
            thinkingTop.expert = thinkingTop.expert.replace("&rdquo;", "”")//”
            thinkingTop.expert = thinkingTop.expert.replace("&lsquo;", "‘")//‘
            thinkingTop.expert = thinkingTop.expert.replace("&quo;", "'")
            thinkingTop.expert = thinkingTop.expert.replace("&rsquo;", "’")//’
            thinkingTop.expert = thinkingTop.expert.replace("&mdash;", "—")//—
            //回车换行
            thinkingTop.expert = thinkingTop.expert.replace("\\r\\n", "")
            // Empty div and paragraph blocks are removed so RichText renders no blank lines for
            // them.
            thinkingTop.expert = thinkingTop.expert.replace("<div><br /></div>", "")
            thinkingTop.expert = thinkingTop.expert.replace("<p><br /></p>", "")
            LogUtils.e("-----" + thinkingTop.expert)
            // Renders with mCtx, so setCtx must have run before this row binds.
            RichText.from(thinkingTop.expert)
                    .bind(mCtx)
                    .showBorder(false)
                    .size(Int.MAX_VALUE, Int.MIN_VALUE)
                    .into(holder.tv_source_expert)
        }else {
            holder.tv_source_expert.setText("暂无专家")
        }
        if (Utils.isTextNull(thinkingTop.date)) {
            holder.tvSourceTimes.text = thinkingTop.date
        } else {
            holder.tvSourceTimes.text = "暂无时间"
        }
        LogUtils.e("------news.dtype" + thinkingTop.dtype)
        // Only "0" and "1" are handled; any other dtype leaves tv_submit as last set, which on a
        // recycled holder is the previous row's status.
        if (thinkingTop.dtype.equals("0")) {//未填报
            holder.tv_submit.text = "未填报"
            holder.tv_submit.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.white))
            holder.tv_submit.setBackgroundResource(R.drawable.bg_btn_wenjuan)
        } else if (thinkingTop.dtype.equals("1")) {
            holder.tv_submit.text = "已填报"
            holder.tv_submit.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_666666))
            holder.tv_submit.setBackgroundResource(R.drawable.bg_btn_fffff)
        }

        // The tabs are bound to the same holder on every bind. Each one colors its own label
        // bg_e71b11 and the other two bg_666666, and shows one indicator. This one pairs with
        // view_click_phone and reports index 0.
        holder.tv_wonderful_questions.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        holder.tv_wonderful_questions.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_e71b11))
                        holder.tv_click_video.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_666666))
                        holder.tv_click_person.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_666666))
                        holder.view_click_email?.visibility = View.GONE
                        holder.view_click_video?.visibility = View.GONE
                        holder.view_click_phone?.visibility = View.VISIBLE
                        lis?.click(0)
                    }
                }
        )
        // This tab shows view_click_email and reports index 1.
        holder.tv_click_person.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        holder.tv_wonderful_questions.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_666666))
                        holder.tv_click_person.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_e71b11))
                        holder.tv_click_video.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_666666))
                        holder.view_click_email?.visibility = View.VISIBLE
                        holder.view_click_phone?.visibility = View.GONE
                        holder.view_click_video?.visibility = View.GONE
                        lis?.click(1)
                    }
                }
        )
        // This tab shows view_click_video and reports index 2.
        holder.tv_click_video.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        holder.tv_wonderful_questions.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_666666))
                        holder.tv_click_person.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_666666))
                        holder.tv_click_video.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_e71b11))
                        holder.view_click_email?.visibility = View.GONE
                        holder.view_click_phone?.visibility = View.GONE
                        holder.view_click_video?.visibility = View.VISIBLE
                        lis?.click(2)
                    }
                }
        )

        // The listener is attached only when lis was already set at bind time, so a later setLis
        // reaches this row only after it binds again. setLis accepts only non-null values, so once
        // lis is set it stays non-null and the !! below holds.
        if (lis != null) holder.lly_wenjuan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                lis!!.clickWenjuan()
            }

        })
    }

    /**
     * Looks up every child view once at creation, so binding does no further view searches.
     */
    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: LinearLayout
        val tvTitle: TextView
        val tvSourceTimes: TextView
        val tv_source_expert: TextView
        val tv_wonderful_questions: TextView
        val tv_click_person: TextView
        val tv_click_video: TextView
        val view_click_phone: View
        val view_click_email: View
        val view_click_video: View
        val lly_wenjuan: LinearLayout
        val tv_submit: TextView

        init {
            itemLayout = itemView.findViewById(R.id.item_view)
            tvTitle = itemView.findViewById(R.id.tv_title2)
            tvSourceTimes = itemView.findViewById(R.id.tv_source_times)
            tv_source_expert = itemView.findViewById(R.id.tv_source_expert)
            tv_wonderful_questions = itemView.findViewById(R.id.tv_wonderful_questions)
            tv_click_person = itemView.findViewById(R.id.tv_click_person)
            tv_click_video = itemView.findViewById(R.id.tv_click_video)
            view_click_phone = itemView.findViewById(R.id.view_click_phone)
            view_click_email = itemView.findViewById(R.id.view_click_email)
            view_click_video = itemView.findViewById(R.id.view_click_video)
            lly_wenjuan = itemView.findViewById(R.id.lly_wenjuan)
            tv_submit = itemView.findViewById(R.id.tv_submit)
        }
    }

    /**
     * This binder calls clickWenjuan when the questionnaire row is tapped and click(Int) with the
     * tab index 0, 1 or 2.
     */
    interface OnClickLis {
        fun clickWenjuan()
        fun click(view: View, news: News, position: Int)
        fun click(position: Int)
    }
}
