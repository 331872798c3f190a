/*
 * Renders ShareUser rows in a MultiType list and keeps a set of picked contacts in one of two
 * modes. bindUser shows or hides the choice icon by is_single, fills the avatar, name, department
 * and divider, and attaches a click listener only when a listener was set first. In multi-select
 * mode each click adds or removes the contact in users, keyed by its trimmed id, then redraws the
 * whole adapter so every row's icon matches the map, and reports the change through OnClickLis.
 * getSelectedItemId and getSelectedItem read that same map for the caller.
 */
package com.zalmebex.ndrcsharebook.binder.share

import android.support.constraint.ConstraintLayout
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
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import me.drakeet.multitype.ItemViewBinder

/**
 * 分享联系人的adapter
 */
class ShareUserViewBinder : ItemViewBinder<ShareUser, ShareUserViewBinder.ViewHolder>() {
    /**
     * Set through setLis; while it is null, bindUser attaches no click listener, so taps on new
     * rows do nothing.
     */
    private var lis: OnClickLis? = null
    /**
     * Read only at bind time, so rows already on screen keep their old icon visibility until they
     * are bound again.
     */
    private var is_single = true//是否单选
    /**
     * Keyed by trimmed id, so picking the same contact twice leaves one entry. mutableMapOf keeps
     * insertion order, which both getters follow. The map is public and mutable, so outside edits
     * also change what rows show on their next bind.
     */
    var users = mutableMapOf<String, ShareUser>() //多选选中的联系人

    fun setLis(click_lis: OnClickLis) {
        this.lis = click_lis
    }

    /**
     * @return 是否是单选
     */
    fun isIs_single(): Boolean {
        return is_single
    }

    /**
     * 设置是否单选
     */
    fun setIs_single(boo: Boolean) {
        this.is_single = boo
    }

    /**
     * @return 获取选中的联系人的ID
     */
    fun getSelectedItemId(): StringBuffer {
        val sb = StringBuffer()
        // Joins ids with commas and no trailing separator: ids "a" then "b" give "a,b", and an
        // empty map gives an empty buffer.
        for ((index, entry) in this.users.entries.withIndex()) {
            if (index == users.size -1) {
                sb.append(entry.value.id)
            } else {
                sb.append(entry.value.id + ",")
            }
        }
        return sb
    }

    /**
     * 获取选中的联系人
     */
    fun getSelectedItem(): MutableList<ShareUser> {
        // Builds a new list, so later changes to users do not add to or remove from the returned
        // list.
        val list = mutableListOf<ShareUser>()
        for ((_, value) in this.users) {
            LogUtils.e("---value-->>" + value)
            list.add(value)
        }
        return list
    }

    /**
     *   添加选中的联系人
     */
    private fun setItemChecked(key: String, value: ShareUser) {
        // put replaces any entry with the same key, so a duplicate never raises the count checked
        // against the limit of 9.
        this.users.put(key, value)
    }

    /**
     * 清除一个选中的联系人
     */
    fun clearItemChecked(key: String) {
        this.users.remove(key)
    }

    /**
     * 获取选中的单个联系人
     */
    private fun getUsersItem(key: String): ShareUser? {
        return this.users.get(key)
    }

    /**
     * 清空所有选中的
     */
    fun clearAll() {
        // Skips the redraw when nothing was picked.
        if (!users.isEmpty()) {
            this.users.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 判断联系人是否被已经选择
     */
    private fun isItemChecked(key: String): Boolean {
        // Map values are non-null, so a null lookup means the key is absent.
        val item = this.users.get(key)
        return item != null
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return createViewHolder(inflater, parent)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: ShareUser) {
        bindUser(holder, item)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ShareUserViewBinder.ViewHolder {
        // attachToRoot is false so the RecyclerView adds the row itself.
        val root = inflater.inflate(R.layout.recycler_sa_user_adapter, parent, false)
        return ViewHolder(root)
    }

    protected fun bindUser(holder: ShareUserViewBinder.ViewHolder, user: ShareUser) {
        // Runs on every bind, not only on creation, because a recycled holder still carries the
        // icon state of its previous row.
        if (!is_single) {
            multiClick(holder, user)
        } else {
            singleClick(holder)
        }
        // The avatar is cropped by GlideCircleTransform, and the same drawable stands in while
        // loading and on failure. The crossfade lasts 2000 ms.
        val options = RequestOptions()
                .transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(R.drawable.mail_list_userphoto)
                .error(R.drawable.mail_list_userphoto)
        // The true branch dereferences img with !!, so it relies on Utils.isTextNull returning
        // true only for a non-null value. Otherwise the default drawable is loaded with the same
        // options.
        if (Utils.isTextNull(user.img)) {
            Glide.with(BaseApplication.mContext)
                    .load(user.img!!.trim())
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
        // Name and company are shown only when both pass the check; if either fails, both are
        // replaced by fixed text. The company is wrapped in a grey font tag and turned into styled
        // text by Utils.changeFromHtml.
        if (Utils.isTextNull(user.name) && Utils.isTextNull(user.company)) {
            holder.tvName.text = Utils.changeFromHtml(user.name!!.trim() + "<font color=\"#666666\">（" + user.company!!.trim() + "）</font>")
        } else {
            holder.tvName.text = "暂无（暂无单位）"
        }

        if (Utils.isTextNull(user.office)) {
            holder.tvContent.text = "部门:  " + user.office!!.trim()
        } else {
            holder.tvContent.text = "部门:  暂无"
        }
        // INVISIBLE rather than GONE keeps the divider's space, so the row height is the same for
        // either value of isEnd.
        if (user.isEnd == 0) {
            holder.viewBottom.visibility = View.INVISIBLE
        } else {
            holder.viewBottom.visibility = View.VISIBLE
        }

        if (lis != null) {
            // Captures this bind's user and holder, replacing the listener left from the holder's
            // previous row.
            holder.itemLayout.setOnClickListener { view -> itemLayoutClick(user, view, holder) }

        }
    }

    /**
     * @param holder holder
     * 单选时隐藏选择按钮
     */
    private fun singleClick(holder: ShareUserViewBinder.ViewHolder) {
        holder.imgChoice.visibility = View.GONE
    }

    /**
     * @param holder holder
     * @param user   user
     * 多选时显示选择按钮,并按是否选中显示图标
     */
    private fun multiClick(holder: ShareUserViewBinder.ViewHolder, user: ShareUser) {
        holder.imgChoice.visibility = View.VISIBLE
        // Uses the trimmed id, the same key that itemLayoutClick stores.
        if (isItemChecked(user.id.trim())) {
            holder.imgChoice.setImageResource(R.drawable.share_yes_choice)
        } else {
            holder.imgChoice.setImageResource(R.drawable.share_no_choice)
        }
    }

    /**
     * @param view        view
     * @param user       user
     * @param holder      holder
     * 点击事件
     * 单选时不判断是否选中,直接点击
     * 多选选中时 再次点击取消选中
     * 多选未选中时 判断是否已选满9人,满时提示不可继续选择,否则添加进选中行列
     */
    private fun itemLayoutClick(user: ShareUser, view: View, holder: ShareUserViewBinder.ViewHolder) {
        // In single mode nothing is stored in users; the tap goes straight to singleClick.
        if (!is_single) {
            if (isItemChecked(user.id.trim())) {
                val mainUser = getUsersItem(user.id.trim())
                if (mainUser != null) {
                    clearItemChecked(user.id.trim())
                    adapter.notifyDataSetChanged()
                    // The callback fires after the entry is removed and the list is redrawn, so
                    // its listener sees the new selection. The !! throws only if lis is null, and
                    // setLis never stores null.
                    lis!!.multiClearClick(view, mainUser, holder.adapterPosition)
                }
            } else {
                // Caps the selection at 9. With 9 entries, a tap on an unpicked row only calls
                // multiWaringClick and adds nothing.
                if (users.size >= 9) {
                    lis!!.multiWaringClick(view, user, holder.adapterPosition)
                } else {
                    // Writes the trimmed id into user_id of the object that is then stored and
                    // passed to multiAddClick.
                    user.user_id = user.id.trim()
                    setItemChecked(user.id.trim(), user)
                    // The full redraw rebinds every row, so each choice icon is read again from
                    // users.
                    adapter.notifyDataSetChanged()
                    lis!!.multiAddClick(view, user, holder.adapterPosition)
                }
            }
        } else {
            lis!!.singleClick(view, user, holder.adapterPosition)
        }
    }


    /**
     * Looks up all six views once per inflated row, so later binds reuse these references.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val imgCover: ImageView = view.findViewById(R.id.img_cover)
        val itemLayout: ConstraintLayout = view.findViewById(R.id.item_view)
        val imgChoice: ImageView = view.findViewById(R.id.img_choice)
        val viewBottom: View = view.findViewById(R.id.view_bottom)
    }

    /**
     * Every callback gets the tapped view, a user and the holder's adapter position read at click
     * time. multiClearClick receives the entry taken from users rather than the tapped item.
     */
    interface OnClickLis {
        fun multiWaringClick(view: View, user: ShareUser, position: Int)

        fun multiClearClick(view: View, user: ShareUser?, position: Int)

        fun multiAddClick(view: View, user: ShareUser, position: Int)

        fun singleClick(view: View, user: ShareUser, position: Int)
    }


}
