/*
 * Adapter that shows a list of ShareUser rows in a RecyclerView, each with a circular avatar, a
 * name with the company in colour, a department line and a choice icon. With isSingle false, taps
 * toggle users in the users map, which is keyed by trimmed id and capped at 9 entries; with
 * isSingle true, taps are only passed to the listener. Binding reads the users map to draw each
 * choice icon, and every change to the map is followed by notifyDataSetChanged so the icons stay
 * in step. setLis must be called before rows are bound, and setLayoutManager before
 * refreshLocationItem or scrollToSection.
 */
package com.zalmebex.ndrcsharebook.view.picker.adapter

import android.content.Context
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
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
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

/**
 *adapter
 */
class ShareUnitUserListAdapter(private val mContext: Context, private var mData: List<ShareUser>?) : RecyclerView.Adapter<ShareUnitUserListAdapter.BaseViewHolder>() {
    //是否是被选择更新
    private var stateChanged: Boolean = false

    /**
     * Click callbacks; onBindViewHolder attaches a row's click listener only while this is
     * non-null, so rows bound before setLis stay unclickable until they are rebound.
     */
    private var lis: OnClickLis? = null

    //多选集合
    var users: MutableMap<String, ShareUser> = ArrayMap()
    //单选的
    var isSingle: Boolean = false

    //多选
    fun getSelectedItemId(): StringBuffer {
        // Joins the stored users' ids with commas and no trailing comma, e.g. ids a and b give
        // "a,b"; an empty selection gives an empty buffer. The ids come from the stored values,
        // not the trimmed keys.
        var builder = StringBuffer()
        for (entry in users.entries.withIndex()) {
            if (entry.index == users.size - 1) {
                builder.append(entry.value.value.id)
            } else {
                builder.append(entry.value.value.id + ",")
            }
        }
        return builder
    }

    /**
     * Returns a new list of the selected users in map order and logs each one.
     */
    fun getSelectedItem(): List<ShareUser> {
        var list = ArrayList<ShareUser>()
        for (entry in users.entries) {
            LogUtils.e("---value-->>" + entry.value)
            list.add(entry.value)
        }
        return list
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * Only false has an effect, clearing the selection; true changes nothing.
     */
    fun setChoiceAll(isChoiceAll: Boolean) {
        if (!isChoiceAll) {
            clearAll()
        }
    }

    interface OnClickLis {
        fun multiAddClick(view: View, item: ShareUser?, position: Int)
        fun multiClearClick(view: View, item: ShareUser?, position: Int)
        fun multiWaringClick(view: View, item: ShareUser?, position: Int)
        fun singleClick(view: View, item: ShareUser?, position: Int)
    }

    /**
     * Adding an id that is already present replaces the stored user.
     */
    private fun setItemChecked(KEY: String, Content: ShareUser) {
        users[KEY] = Content
    }

    fun clearItemChecked(value: String) {
        users.remove(value)
    }

    private fun isItemChecked(KEY: String): Boolean {
        return users[KEY] != null
    }

    private fun getUsersItem(KEY: String): ShareUser? {
        return users[KEY]
    }

    /**
     * Redraws only when something was removed, so clearing an empty selection costs no rebind.
     */
    private fun clearAll() {
        if (users.isNotEmpty()) {
            users.clear()
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.recycler_sa_unit_user_adapter, parent, false)
        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is DefaultViewHolder) {
            val p = position
            // Positions passed here are below getItemCount, which is 0 while mData is null, so the
            // forced unwrap is only reached with data set.
            val details = mData!![p]

            if (!isSingle) {
                multiChoice(holder, details)
            } else {
                singleChoice(holder)
            }

            val options = RequestOptions()
                    .transform(GlideCircleTransform(BaseApplication.mContext))
                    .skipMemoryCache(false)
                    .placeholder(R.drawable.mail_list_userphoto)
                    .error(R.drawable.mail_list_userphoto)
            // The branch that dereferences img runs when Utils.isTextNull returns true; otherwise
            // the placeholder drawable is loaded. Both use the same circle crop and a 2000 ms
            // cross-fade.
            if (Utils.isTextNull(details.img)) {
                Glide.with(BaseApplication.mContext)
                        .load(details.img!!.trim())
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade(2000))
                        .into(holder.imgCover)
            } else {
                Glide.with(BaseApplication.mContext)
                        .load(R.drawable.mail_list_userphoto)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade(2000))
                        .into(holder.imgCover)
            }

            if (Utils.isTextNull(details.name) && Utils.isTextNull(details.company)) {
                // E.g. name "Li" and company "X" give "Li（X）", with the 3 characters from index 2
                // to 5 in grey; the company itself is not trimmed.
                setTextViewColor(holder.tvName, details.name.trim(), "（${details.company}）", R.color.bg_666666)
            } else {
                holder.tvName.text = ""
            }

            if (Utils.isTextNull(details.office)) {
                holder.tvContent.text = "部门:  ${details.office.trim()}"
            } else {
                holder.tvContent.text = ""
            }

            // isEnd equal to 0 hides the bottom view; any other value shows it.
            if (details.isEnd == 0) {
                holder.viewBottom.visibility = View.GONE
            } else {
                holder.viewBottom.visibility = View.VISIBLE
            }
            //点击事件
            if (lis != null) {
                // The listener is set again on every bind, so a recycled holder always reports its
                // current user and position.
                holder.itemLayout.setOnClickListener { view ->
                    itemLayoutClick(details, view, p)
                }
            }
        }
    }

    /**
     * In multi mode a tap toggles the user. Removal needs a stored entry; adding needs fewer than
     * 9 selected, so the 10th tap only calls multiWaringClick. The map changes and the list
     * redraws before the callback runs, so the callback sees the new selection. In single mode no
     * state changes.
     */
    private fun itemLayoutClick(details: ShareUser, view: View, p: Int) {
        if (!isSingle) {
            if (isItemChecked(details.id.trim())) {
                val item = getUsersItem(details.id.trim())
                if (item != null) {
                    clearItemChecked(details.id.trim())
                    notifyDataSetChanged()
                    lis!!.multiClearClick(view, item, p)
                }
            } else {
                if (users.size < 9) {
                    // The trimmed id is copied into user_id before the user is stored.
                    details.user_id = details.id.trim()
                    setItemChecked(details.id.trim(), details)
                    notifyDataSetChanged()
                    lis!!.multiAddClick(view, details, p)
                } else {
                    lis!!.multiWaringClick(view, details, p)
                }
            }
        } else {
            lis!!.singleClick(view, details, p)
        }
    }

    //单选
    private fun singleChoice(holder: DefaultViewHolder) {
        // Single mode hides the choice icon entirely.
        holder.imgChoice.visibility = View.GONE
    }

    //多选
    private fun multiChoice(holder: DefaultViewHolder, details: ShareUser) {
        // The icon is chosen on every bind because recycled holders keep the previous row's image.
        holder.imgChoice.visibility = View.VISIBLE
        if (isItemChecked(details.id.trim())) {
            holder.imgChoice.setImageResource(R.drawable.share_yes_choice)
        } else {
            holder.imgChoice.setImageResource(R.drawable.share_no_choice)
        }
    }

    private fun setTextViewColor(textView: TextView, value1: String, value2: String, color: Int) {
        val spanString = SpannableString(value1 + value2)
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.mContext, color))
        // The span covers only value2; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at its edges
        // uncoloured.
        spanString.setSpan(foregroundColorSpan, value1.length, (value1.length + value2.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spanString
    }

    override fun getItemCount(): Int {
        return if (mData == null) 0 else mData!!.size
    }

    fun setLayoutManager(manager: LinearLayoutManager) {
        mLayoutManager = manager
    }

    fun updateData(data: List<ShareUser>) {
        mData = data
        notifyDataSetChanged()
    }

    fun refreshLocationItem() {
        if (stateChanged) {
            // Throws if setLayoutManager was not called; row 0 is redrawn only while it is the
            // first visible row.
            val position = mLayoutManager!!.findFirstVisibleItemPosition()
            if (position == 0) {
                stateChanged = false
                notifyItemChanged(0)
            }
        }
    }

    /**
     * Set through setLayoutManager; scrollToSection skips scrolling while this is null.
     */
    private var mLayoutManager: LinearLayoutManager? = null

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class DefaultViewHolder(itemView: View) : BaseViewHolder(itemView) {
        //item
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        //姓名
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        //内容
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        //头像
        val imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        // status
        val imgChoice: ImageView = itemView.findViewById(R.id.img_choice)
        /**
         * Divider-like view whose visibility follows details.isEnd.
         */
        val viewBottom: View = itemView.findViewById(R.id.view_bottom)
    }

    /**
     * Scrolls the first item whose section shares its first character with index to the top of the
     * list, then stops. Null or empty data or index does nothing.
     */
    fun scrollToSection(index: String) {
        if (mData == null || mData!!.isEmpty()) return
        if (TextUtils.isEmpty(index)) return

        for (i in 0 until mData!!.size) {
            if (TextUtils.equals(index.substring(0, 1), mData!![i].getSection().substring(0, 1)) && mLayoutManager != null) {
                mLayoutManager!!.scrollToPositionWithOffset(i, 0)
                if (TextUtils.equals(index.substring(0, 1), "常")) {
                    // Handler() binds to the calling thread's looper, so this must be called on a
                    // looper thread such as the main thread; after 1000 ms row 0 is redrawn if
                    // stateChanged is set.
                    Handler().postDelayed({
                        if (stateChanged) {
                            notifyItemChanged(0)
                        }
                    }, 1000)
                }
                return
            }
        }
    }

}
