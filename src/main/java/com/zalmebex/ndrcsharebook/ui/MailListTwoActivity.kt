/*
 * Shows a unit's contact list as collapsible groups in a RecyclerView: each group has a header row
 * (MailListItem), followed by its user rows (MailListUser) when it is expanded, and a pinned bar
 * at the top names the group in view. The presenter's getMailList result reaches
 * getMailListSuccess, which clears the state and posts a MailListRunnable. That runnable fills the
 * flat row list mDates, the group list titles and the header offsets groups, then tells MyHandler
 * to hand mDates to the adapter. Expanding or collapsing a group takes the same route: the
 * runnable recomputes the offsets and inserts or removes rows, then the handler refreshes and
 * scrolls. mDates, titles and groups must stay in step, because each is indexed by values taken
 * from the others.
 */
package com.zalmebex.ndrcsharebook.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.maillist.MLContentViewBinder
import com.zalmebex.ndrcsharebook.binder.maillist.MLTopViewBinder
import com.zalmebex.ndrcsharebook.model.maillist.MailListItem
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnitContent
import com.zalmebex.ndrcsharebook.model.maillist.MailListUser
import com.zalmebex.ndrcsharebook.mvp.presenter.MailListPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MailListView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import java.lang.ref.WeakReference
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Acts as its own MailListView, so the presenter calls back into the show*, get*Success and
 * exitLogin overrides below.
 */
class MailListTwoActivity : BaseActivity<MailListView, MailListPresenter<MailListView>>(), MailListView {
    /**
     * Chooses the list source from the launching intent: 1 loads the unit passed as "unit", 3
     * loads the user's office, and any other value loads CONST.unit.
     */
    private var mark = 0
    private var mailListUnit: MailListUnit? = null
    /**
     * Adapter position of the first visible row, refreshed on every scroll callback.
     */
    private var mPosition = 0
    /**
     * Index into titles of the group shown in the pinned bar; mailListExpand toggles this group.
     */
    private var mCurrentPosition = 0
    /**
     * Flat adapter data: every group header, each followed by its users only while that group is
     * expanded.
     */
    private var mDates: MutableList<Any> = ArrayList()
    /**
     * When true, the touch listener consumes every touch on the list; while false, touches reach
     * the RecyclerView.
     */
    private var isRefresh = false
    private var adapter = MultiTypeAdapter()
    /**
     * True only while the list is idle; each row and bar click is rejected with a toast when this
     * is false.
     */
    private var isNoScroll = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_list)
        // The intent extras are read first, because setTitle and initData both branch on mark and
        // mailListUnit.
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val extras = intent.extras
        if (null != extras) {
            mark = extras.getInt("mark", 0)
            // A missing "unit" extra leaves mailListUnit null, and initData then falls back to
            // CONST.unit.
            mailListUnit = extras["unit"] as MailListUnit?
        }
    }

    override fun createPresenter(): MailListPresenter<MailListView> {
        return MailListPresenter()
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tv_other_unit)
                ?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_search)
                ?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_back)
                ?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_ml_expand)
                ?.setOnClickListener(FastClick(this))
        initRecycleViewClick()
    }

    private fun initRecycleViewClick() {
        // Returning isRefresh from the touch listener decides whether the RecyclerView receives
        // the touch at all.
        findViewById<RecyclerView>(R.id.recycler_view)
                .setOnTouchListener { view, motionEvent -> isRefresh }
        findViewById<RecyclerView>(R.id.recycler_view)
                ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        LogUtils.e("---newState--->>" + newState)
                        // Any state other than idle (dragging or settling) marks the list as
                        // scrolling.
                        isNoScroll = newState == RecyclerView.SCROLL_STATE_IDLE
                    }

                    // Keeps the pinned bar in sync with the group that owns the first visible row.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        mPosition = manager.findFirstVisibleItemPosition()
                        // Guards the lookup below against a first-visible position that is past
                        // the end of the adapter items.
                        if (mPosition >= adapter.items.size) {
                            return
                        }
                        val mail = adapter.items[mPosition]
                        // A header row always refreshes the bar, because its expand state may have
                        // changed. A user row refreshes it only when its posi names a different
                        // group.
                        if (mail is MailListItem) {
                            mCurrentPosition = mail.position
                            updateSuspensionBar(mCurrentPosition)
                        } else if (mail is MailListUser) {
                            if (mCurrentPosition != mail.posi) {
                                mCurrentPosition = mail.posi
                                updateSuspensionBar(mCurrentPosition)
                            }
                        }
                    }
                })
    }

    /**
     * Toggles the group shown in the pinned bar. mPosition is passed as the header position: a
     * collapsed group in view shows only its header, so that row is the first visible one.
     */
    fun mailListExpand() {
        if (isNoScroll) {
            // Both indexes come from earlier scroll callbacks and may be out of range after the
            // list was reloaded.
            if (mCurrentPosition >= titles.size) {
                return
            }
            if (mPosition >= mDates.size) {
                return
            }
            val groupData = titles[mCurrentPosition]
            if (groupData.isIs_down) {
                collapseData(groupData, mPosition, true)
            } else {
                expandData(groupData, mPosition, true)
            }
        } else {
            ToastUtil.showToast("亲,请不要在滑动的时候点击,会出错哦?")
        }
    }

    /**
     * Opens the search screen with request code 1200, the same code the unit chooser uses. Both
     * results come back through onActivityResult.
     */
    fun searchClick() {
        val intent = Intent(this, MailSearchActivity::class.java)
        intent.putExtra("mark", 1)
        startOneActivityForResult(intent, 1200)
    }


    /**
     * Back closes the screen through endOneActivity instead of the default finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endOneActivity()
            // Other keys fall through to the default handling.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initData() {
        setData()
        setTopView(findViewById(R.id.view_top_top))
        // The id is trimmed of leading and trailing whitespace and control characters before it is
        // sent to the presenter. Example: " 12 " becomes "12".
        if (mark == 1 && null != mailListUnit?.id) {
            getMailList(mailListUnit?.id?.trim { it <= ' ' })
        } else if (mark == 3) {
            getMailList(CONST.userInfo?.officeId?.trim { it <= ' ' } ?: "")
        } else {
            getMailList(CONST.unit?.id?.trim { it <= ' ' } ?: "")
        }
    }

    private fun setData() {
        setTitle()
        setIcon(findViewById(R.id.tv_search), R.drawable.main_search)
        //设置RecycleView
        initRecycleView()
    }

    /**
     * Picks the title with the same three-way branch as initData. For mark 1 the other-unit button
     * is always hidden.
     */
    private fun setTitle() {
        if (mark == 1 && null != mailListUnit?.name) {
            findViewById<TextView>(R.id.tv_other_unit)
                    ?.visibility = View.GONE
            setTitle(mailListUnit?.name?.trim { it <= ' ' })
        } else if (mark == 3) {
            hideOtherUnit()
            setTitle(CONST.userInfo?.officeName ?: "")
        } else {
            hideOtherUnit()
            setTitle(CONST.unit?.name ?: "")
        }
    }

    private fun hideOtherUnit() {
        // The other-unit button is shown only when userInfo exists and its isView is 0.
        if (CONST.userInfo != null
                && CONST.userInfo?.isView == 0
        ) {
            findViewById<TextView>(R.id.tv_other_unit)
                    ?.visibility = View.VISIBLE
        } else {
            //isView不为0时隐藏单位选择
            findViewById<TextView>(R.id.tv_other_unit)
                    ?.visibility = View.GONE
        }
    }

    /**
     * Draws the icon at the left of the text, scaled to a dp_15 square with dp_1 padding. A null
     * TextView is skipped.
     */
    private fun setIcon(tv: TextView?, resourceId: Int) {
        if (null == tv) {
            return
        }
        val drawableView = BaseApplication.mContext.resources.getDrawable(resourceId, null)
        val drawable = Utils.zoomDrawable(
                drawableView,
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15),
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15)
        )
        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        tv.compoundDrawablePadding =
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_1)
    }


    /**
     * 初始化RecycleView的头和item
     */
    private fun initRecycleView() {
        // Registers one binder per row type, so MultiTypeAdapter picks the header or user layout
        // from each item's class in mDates.
        val topViewBinder = MLTopViewBinder()
        val contentViewBinder = MLContentViewBinder()
        // Header clicks carry the header's adapter position, which expandData uses as the
        // insertion point for the user rows.
        topViewBinder.setLis(object : MLTopViewBinder.OnClickLis {
            override fun expandG(view: View, groupData: MailListItem, position: Int) {
                if (isNoScroll) {
                    expandData(groupData, position, false)
                } else {
                    ToastUtil.showToast("亲,请不要在滑动的时候点击,会出错哦?")
                }
            }

            override fun collapseG(view: View, groupData: MailListItem, position: Int) {
                if (isNoScroll) {
                    collapseData(groupData, position, false)
                } else {
                    ToastUtil.showToast("亲,请不要在滑动的时候点击,会出错哦?")
                }
            }
        })
        contentViewBinder.setLis(object : MLContentViewBinder.OnClickLis {
            override fun childPhoneClick(view: View, childData: MailListUser, position: Int) {
                if (isNoScroll) {
                    // The confirm dialog opens only when the trimmed phone is not empty and a name
                    // is present.
                    if (null != childData.phone
                            && "" != childData.phone?.trim { it <= ' ' }
                            && null != childData.name
                    ) {
                        showTwoBtnDialog(childData.phone?.trim { it <= ' ' }, childData.name?.trim { it <= ' ' })
                    }
                } else {
                    ToastUtil.showToast("亲,请不要在滑动的时候点击,会出错哦?")
                }
            }

            override fun childShareClick(view: View, childData: MailListUser, position: Int) {
                if (isNoScroll) {
                    toShareActivity(childData)
                } else {
                    ToastUtil.showToast("亲,请不要在滑动的时候点击,会出错哦?")
                }
            }

            override fun childClick(view: View, childData: MailListUser, position: Int) {
                if (isNoScroll) {
                    if (null != childData.id) {
                        toUserInfo(childData.id?.trim { it <= ' ' } ?: "")
                    }
                } else {
                    ToastUtil.showToast("亲,请不要在滑动的时候点击,会出错哦?")
                }
            }
        })
        adapter.register(MailListItem::class.java, topViewBinder)
        adapter.register(MailListUser::class.java, contentViewBinder)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view)
                ?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view)
                ?.adapter = adapter
    }

    /**
     * Marks the group collapsed, writes it back into its header slot, and defers the row removal
     * to MailListRunnable with mark 2. The loading dialog is dismissed by MyHandler.
     */
    fun collapseData(groupData: MailListItem?, position: Int, isTitleClick: Boolean) {
        LogUtils.e("-collapseG---position---->>$position")
        if (null == groupData) {
            return
        }
        if (null == groupData.users) {
            return
        }
        dialog.show()
        groupData.isIs_down = false
        // The group is written back only when its computed header slot still holds the header of
        // the same group. This protects against an offset that no longer matches mDates.
        if (mDates[groups[groupData.position]] is MailListItem) {
            val data = mDates[groups[groupData.position]] as MailListItem
            if (data.position == groupData.position) {
                mDates[groups[groupData.position]] = groupData
            }
        }
        // MailListRunnable mark 2 expects exactly [groupData, isTitleClick], in that order.
        val datas = ArrayList<Any>()
        datas.add(groupData)
        datas.add(isTitleClick)
        mHandler.post(MailListRunnable(this, datas, 2))
    }

    /**
     * Mirror of collapseData: marks the group expanded and posts mark 1 with the header position,
     * so the users are inserted right after it.
     */
    fun expandData(groupData: MailListItem?, position: Int, isTitleClick: Boolean) {
        if (null == groupData) {
            return
        }
        if (null == groupData.users) {
            return
        }
        LogUtils.e("-expandG---position---->>$position")
        LogUtils.e("-expandG---groupData.getPosition()---->>" + groupData.position)
        dialog.show()
        groupData.isIs_down = true
        if (mDates[groups[groupData.position]] is MailListItem) {
            val data = mDates[groups[groupData.position]] as MailListItem
            if (data.position == groupData.position) {
                mDates[groups[groupData.position]] = groupData
            }
        }
        // MailListRunnable mark 1 expects [groupData, headerPosition, isTitleClick], in that
        // order.
        val datas = ArrayList<Any>()
        datas.add(groupData)
        datas.add(position)
        datas.add(isTitleClick)
        mHandler.post(MailListRunnable(this, datas, 1))
    }

    /**
     * 根据分组的展开状态,更新其后各分组在列表中的位置
     */
    private fun setGroups(position: Int, groupData: MailListItem?) {
        // Must run before mDates changes. Only the offsets after the toggled group move. Example:
        // sizes 2, 3, 1 with group 0 expanded give [0,3,4]; collapsing group 0 gives
        // groups[1]=0+1=1 and groups[2]=1+1=2, so the result is [0,1,2].
        if (null == groupData) {
            return
        }
        if (null == groupData.users) {
            return
        }
        if (position < 0) {
            return
        }
        // Toggling the last group moves no header, so there is nothing to update.
        if (position + 1 >= titles.size) {
            return
        }
        if (groupData.isIs_down) {
            groups[position + 1] =
                    groups[position] + (groupData.users?.size ?: 0) + 1//展开应该增加目录下子項的个数
        } else {
            groups[position + 1] = groups[position] + 1//收起应该减去目录下个数
        }
        val size = titles.size
        // Every later header is placed after the one before it and that group's shown users.
        for (i in position + 2 until size) {
            val prev = titles[i - 1]
            groups[i] = groups[i - 1] + 1 + (if (prev.isIs_down) (prev.users?.size ?: 0) else 0)
        }
        LogUtils.e("---setGroups--groups---->>$groups")
    }

    /**
     * Every group in load order; the index of a group here equals its position and its users'
     * posi.
     */
    private val titles = ArrayList<MailListItem>()
    /**
     * groups[i] is the index in mDates of the header of titles[i]. MyHandler scrolls to it, and
     * the toggle code checks it.
     */
    private val groups = ArrayList<Int>()

    private fun toShareActivity(mailListUser: MailListUser) {
        // The share screen opens, with from_mark 6, only when Utils.isTextNull returns true for
        // both the id and the name.
        if (Utils.isTextNull(mailListUser.id) && Utils.isTextNull(mailListUser.name)) {
            val intent = Intent(this, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", mailListUser.id?.trim { it <= ' ' })
            intent.putExtra("title", mailListUser.name?.trim { it <= ' ' })
            intent.putExtra("from_mark", 6)
            startOneActivity(intent)
        }
    }

    private fun toUserInfo(userId: String?) {
        val intent = Intent(this, UserMailListInfoActivity::class.java)
        intent.putExtra("id", userId)
        startOneActivity(intent)
    }

    private fun showTwoBtnDialog(phone: String?, name: String?) {
        if (null == phone) {
            return
        }
        if (null == name) {
            return
        }
        val twoBtnTitleDialog = TwoBtnTitleDialog(this)
        twoBtnTitleDialog.setmTitle("提示")
        // The confirm text embeds the contact's name and puts the number on a second line.
        twoBtnTitleDialog.setmContent("确定拨打${name}电话吗?\n$phone")
        twoBtnTitleDialog.setmLeft("取消")
        twoBtnTitleDialog.setmRight("确定")
        twoBtnTitleDialog.show()
        twoBtnTitleDialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                twoBtnTitleDialog.dismiss()
            }

            override fun RightClick(view: View) {
                callKF(phone)
                twoBtnTitleDialog.dismiss()
            }
        })
    }

    /**
     * 直接拨打电话
     *
     * @param tel 电话号
     * @return 是否需要继续检测权限（没有权限时先申请权限）
     */
    fun callKF(tel: String): Boolean {
        // ACTION_CALL dials at once without showing the dialer, so it requires the CALL_PHONE
        // permission.
        val uri = "tel:$tel"
        val intent = Intent(Intent.ACTION_CALL, Uri.parse(uri))
        if (ActivityCompat.checkSelfPermission(
                        BaseApplication.mContext,
                        Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without permission, request code 0 is raised and the call is not placed; the method
            // returns true to say so.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 0)
            return true
        }
        startActivity(intent)
        return false
    }

    private fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_title)
                ?.text = title
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("---->>---requestCode--->>$requestCode,---resultCode--->>$resultCode")
        // Handles result code 1204 from either the search screen or the unit chooser. Only the
        // unit's first two components, taken as name and id, are used to retitle the screen and
        // reload.
        if (resultCode == 1204) {
            val bundle = data?.extras
            if (bundle != null) {
                val unit = bundle.get("unit") as MailListUnit
                val (name, id) = unit
                setTitle(name)
                getMailList(id)
            }

        }
    }

    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * Does nothing when no current unit id is known. Otherwise it asks the presenter for the units
     * under CONST.unit, and getUnitListSuccess receives the answer.
     */
    private fun getUnitList() {
        if (null == CONST.unit?.id) {
            return
        }
        val datas = ArrayList<Any>()
        datas.add(CONST.unit?.id?.trim() ?: "")
        mPresenter?.getUnitList(datas)
    }

    /**
     * Passes the whole list to MailChoiceUnitActivity wrapped in MailListUnitContent, under
     * request code 1200.
     */
    override fun getUnitListSuccess(list: List<MailListUnit>) {
        val units = MailListUnitContent()
        units.units = list
        val intent = Intent(this, MailChoiceUnitActivity::class.java)
        intent.putExtra("units", units)
        startOneActivityForResult(intent, 1200)
    }

    /**
     * The presenter gets a one-element argument list; a null id is sent as "".
     */
    private fun getMailList(unit_id: String?) {
        val datas = ArrayList<Any>()
        datas.add(unit_id ?: "")
        mPresenter?.getMailList(datas)
    }

    override fun getMailListSuccess(list: List<MailListItem>) {
        setDataList(list)
    }

    /**
     * All three structures are cleared together, before the rebuild, so none keeps entries from
     * the previous list.
     */
    private fun setDataList(groupList: List<MailListItem>) {
        mDates.clear()
        titles.clear()
        groups.clear()
        // The rebuild runs later as a posted task on the activity's handler, not inside this
        // presenter callback.
        mHandler.post(MailListRunnable(this, groupList, 0))
    }


    /**
     * Called once per group, in order, while mDates is built. Each call adds 1 for the group's own
     * header, then adds the next group's provisional offset. Example: sizes 2, 3, 1 with only
     * group 0 expanded give [0,2], then [0,3,3], then [0,3,4].
     */
    private fun initGroups(position: Int, groupList: List<MailListItem>?) {
        if (null == groupList) {
            return
        }
        // For the first group, its header is at 0 and the next slot starts at its expanded user
        // count, or at 0 when it is collapsed.
        if (position == 0) {
            groups.add(position)
            if (groupList[position].isIs_down) {
                groups.add(position + (groupList[position].users?.size ?: 0))
            } else {
                groups.add(0)
            }
        } else if (position > 0 && position < groupList.size - 1) {
            // For a middle group, the header slot is the stored offset plus 1, and the next
            // group's offset is stacked on top of it.
            groups[position] = groups[position] + 1
            if (groupList[position].isIs_down) {
                groups.add(groups[position] + (groupList[position].users?.size ?: 0))
            } else {
                groups.add(groups[position] + 0)
            }
        } else {
            // For the last group, only the +1 for its header is applied, so no offset is added
            // past it.
            groups[position] = groups[position] + 1
        }
        LogUtils.e("----groups---->>$groups")
    }

    /**
     * Redraws the pinned bar from titles[currentP]: a down arrow when the group is expanded, a
     * right arrow when collapsed. Out-of-range indexes are ignored.
     */
    private fun updateSuspensionBar(currentP: Int) {
        if (currentP >= titles.size) {
            return
        }
        val mailListItem = titles[currentP]
        // Destructuring takes components 1, 2 and 4 of MailListItem as title, count and expand
        // flag.
        val (title, count, _, is_down) = mailListItem
        if (is_down) {
            findViewById<ImageView>(R.id.ml_img_arrow)
                    ?.setImageResource(R.drawable.mail_down_arrow)
        } else {
            findViewById<ImageView>(R.id.ml_img_arrow)
                    ?.setImageResource(R.drawable.mail_right_arrow)
        }
        // Shown as "title（count）" with full-width brackets, and left unchanged if either part
        // is null.
        if (null != title && null != count) {
            findViewById<TextView>(R.id.tv_ml_title)
                    ?.text = title.trim { it <= ' ' } + "（" + count.trim { it <= ' ' } + "）"
        }
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a closed screen alive.
     * Messages for a finishing or collected activity are dropped.
     */
    private class MyHandler internal constructor(aty: MailListTwoActivity) : Handler() {
        private val atyInstance: WeakReference<MailListTwoActivity> = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = atyInstance.get()
            if (null == activity || activity.isFinishing) {
                return
            }
            when (msg.what) {
                // What 1 is a full load: it binds mDates, points the bar at group 0 and scrolls to
                // the top.
                1 -> {
                    activity.adapter.items = activity.mDates
                    activity.adapter.notifyDataSetChanged()
                    activity.updateSuspensionBar(0)
                    activity.findViewById<RecyclerView>(R.id.recycler_view)
                            ?.scrollToPosition(0)
                    activity.dialog.dismiss()
                }
                // What 2 is a toggle from a header row: it refreshes and scrolls to the toggled
                // group's header, using the offsets setGroups just rewrote.
                2 -> {
                    val groupData = msg.obj as MailListItem
                    activity.adapter.items = activity.mDates
                    activity.adapter.notifyDataSetChanged()
                    activity.findViewById<RecyclerView>(R.id.recycler_view)
                            ?.scrollToPosition(
                                    activity.groups[groupData.position]
                            )
                    activity.dialog.dismiss()
                }
                // What 3 is a toggle from the pinned bar: it does the same as 2, then redraws the
                // bar so its arrow shows the new state.
                3 -> {
                    val groupData = msg.obj as MailListItem
                    activity.adapter.items = activity.mDates
                    activity.adapter.notifyDataSetChanged()
                    activity.findViewById<RecyclerView>(R.id.recycler_view)
                            ?.scrollToPosition(
                                    activity.groups[groupData.position]
                            )
                    activity.updateSuspensionBar(activity.mCurrentPosition)
                    activity.dialog.dismiss()
                }
                else -> {
                }
            }
        }

    }

    /**
     * Carries out the list changes on the activity's handler thread, then reports to MyHandler.
     * The any argument's shape depends on mark: the group list for 0, or the argument lists built
     * by expandData and collapseData.
     */
    private class MailListRunnable internal constructor(
            aty: MailListTwoActivity,
            private val any: Any?,
            /**
             * 0为初始化数据,1为展开更新,2为收起更新
             */
            private val mark: Int
    ) : Runnable {
        private val atyInstance: WeakReference<MailListTwoActivity> = WeakReference(aty)

        override fun run() {
            val activity = atyInstance.get()
            if (null == activity || activity.isFinishing) {
                return
            }
            when (mark) {
                0 -> {
                    // Builds mDates header by header, adds the users of each expanded group, and
                    // records each group in titles and groups.
                    val groupList = any as List<MailListItem>
                    // Each user's posi and each group's position are set to the group's index in
                    // groupList. onScrolled and the toggle code use these to find the group in
                    // titles and groups.
                    for (position in groupList.indices) {
                        val groupData = groupList[position]
                        // Groups with null or empty users keep their users value unchanged; only
                        // non-empty lists are copied into a fresh list.
                        if (null != groupData.users && groupData.users!!.size > 0) {
                            val children = ArrayList<MailListUser>()
                            for (j in 0 until groupData.users!!.size) {
                                val data = groupData.users!![j]
                                //只是为了标记父类位置
                                data.posi = position
                                children.add(data)
                            }
                            groupData.users = children
                        }
                        //只是为了标记父类位置
                        groupData.position = position
                        activity.mDates.add(groupData)
                        // Only expanded groups add their users, which is the same rule initGroups
                        // counts by.
                        if (groupData.isIs_down) {
                            groupData.users?.let { activity.mDates.addAll(it) }
                        }
                        activity.titles.add(groupData)
                        activity.initGroups(position, groupList)
                    }
                    // mDates now holds every header, followed by its user rows when the group is
                    // expanded, matching the offsets counted by initGroups.
                    activity.mHandler.sendEmptyMessage(1)
                }
                1 -> {
                    // Expand: offsets are recomputed first, then the users are inserted directly
                    // after the header's adapter position.
                    val datas = any as MutableList<Any>
                    //展开
                    val groupData = datas[0] as MailListItem
                    val position = datas[1] as Int
                    val isTitleClick = datas[2] as Boolean
                    // groupData.position is the group index assigned during the full load, not an
                    // adapter position.
                    activity.setGroups(groupData.position, groupData)
                    activity.mDates.addAll(position + 1, groupData.users!!)
                    val message = Message.obtain()
                    // A bar click answers with what 3, so the bar is redrawn; a header click
                    // answers with what 2.
                    if (isTitleClick) {
                        message.what = 3
                        message.obj = groupData
                        activity.mHandler.sendMessage(message)
                    } else {
                        message.what = 2
                        message.obj = groupData
                        activity.mHandler.sendMessage(message)
                    }
                }
                2 -> {
                    // Collapse: after the offsets are updated, each user of the group is removed
                    // from mDates by equality.
                    val datas = any as MutableList<Any>
                    //合起
                    val groupData = datas[0] as MailListItem
                    val isTitleClick = datas[1] as Boolean
                    activity.setGroups(groupData.position, groupData)
                    for (p in groupData.users!!) {
                        activity.mDates.remove(p)
                    }
                    val message = Message.obtain()
                    if (isTitleClick) {
                        message.what = 3
                        message.obj = groupData
                        activity.mHandler.sendMessage(message)
                    } else {
                        message.what = 2
                        message.obj = groupData
                        activity.mHandler.sendMessage(message)
                    }
                }
            }
        }

    }

    /**
     * Created at construction time, on the thread building the activity, so its messages and the
     * MailListRunnable tasks run on that thread's looper.
     */
    private val mHandler: MailListTwoActivity.MyHandler = MyHandler(this)

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued rebuild or refresh, so nothing touches the views once the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Routes the four top-bar clicks to activity methods, holding the activity only weakly and
     * ignoring clicks once it is finishing.
     */
    private class FastClick constructor(aty: MailListTwoActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<MailListTwoActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            if (null == activity || activity.isFinishing) {
                return
            }
            when (v.id) {
                R.id.tv_other_unit -> //选择其他单位
                    activity.getUnitList()
                R.id.view_search -> //搜索
                    activity.searchClick()
                R.id.view_back -> //返回
                    activity.endOneActivity()
                R.id.view_ml_expand -> //打开或关闭
                    activity.mailListExpand()
            }
        }
    }
}
