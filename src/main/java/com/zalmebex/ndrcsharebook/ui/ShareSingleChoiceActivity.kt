/*
 * Shows a contact picker for sending one shared item to one or more users, loaded through the
 * presenter and shown in a sectioned list. The JSON reply is parsed on ThreadPool into a flat list
 * of section titles, letter headers and users, then handed back to the main thread through
 * MyHandler. In single mode a tap on a user opens the send dialog at once. In multi mode taps
 * collect users in userItems, shown as a horizontal strip beside the search field, and the status
 * button then gathers the selection off-thread and opens the dialog for all of them. The
 * runnables, the handler and the click listener hold the activity weakly and do nothing once it is
 * gone or finishing.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.util.ArrayMap
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.google.gson.Gson
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.share.ShareCUserViewBinder
import com.zalmebex.ndrcsharebook.binder.share.ShareLetterTitleViewBinder
import com.zalmebex.ndrcsharebook.binder.share.ShareTitleViewBinder
import com.zalmebex.ndrcsharebook.binder.share.ShareUserViewBinder
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnitContent
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.share.ShareLetterTitle
import com.zalmebex.ndrcsharebook.model.share.ShareSave
import com.zalmebex.ndrcsharebook.model.share.ShareTitle
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.model.share.ShareUserItemResponse
import com.zalmebex.ndrcsharebook.mvp.presenter.ShareSingleChoicePresenter
import com.zalmebex.ndrcsharebook.mvp.view.ShareSingleChoiceView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog
import com.zalmebex.ndrcsharebook.view.picker.view.MailListUnitSideIndexBar
import kotlinx.android.synthetic.main.activity_share_single_choice.*
import java.lang.ref.WeakReference
import me.drakeet.multitype.MultiTypeAdapter

class ShareSingleChoiceActivity : BaseActivity<ShareSingleChoiceView, ShareSingleChoicePresenter<ShareSingleChoiceView>>()
        , ShareSingleChoiceView, MailListUnitSideIndexBar.OnIndexTouchedChangedListener {

    /**
     * Called by the side index bar when the touched letter changes; the jump happens only after
     * the list has loaded and layoutManager exists.
     */
    override fun onIndexChanged(index: String, position: Int) {
        scrollToSection(index)
    }

    /**
     * Comes from the "id" extra; it is forwarded to the search and unit screens and is the first
     * argument to shareContent.
     */
    private var shareId: String?=null
    private var title: String?=null
    /**
     * Backing list of the main adapter. MyHandler message 1 replaces it wholesale, and
     * refreshStart/refreshStop reset it to a single EmptyBottom placeholder.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    /**
     * Set in initRecyclerView; scrollToSection returns early while it is still null.
     */
    internal var layoutManager: LinearLayoutManager?=null
    /**
     * Users picked in multi mode, backing userAdapter. Its size drives the "完成(n)" label and
     * canSetSingle.
     */
    private var userItems: MutableList<ShareUser> = ArrayList()
    private var userAdapter = MultiTypeAdapter()
    /**
     * Created in initRecyclerView and registered for ShareUser rows; it holds the selection state
     * that searchClick, setShareUserList and the chip strip read and clear.
     */
    internal var userViewBinder: ShareUserViewBinder?=null
    /**
     * Read from "from_mark"; the value 6 selects the business-card prefix in the send dialog, any
     * other value the link prefix.
     */
    private var fromMark = -1
    private var isSingle = true
    private var isRefresh = false
    /**
     * False only while in multi mode with at least one pick; then the status button sends instead
     * of switching back to single mode.
     */
    private var canSetSingle = true
    /**
     * Created with the no-argument Handler constructor on the UI thread, so it runs worker results
     * there. Codes: 1 parsed list ready, 2 selected users ready, 10 hide keyboard.
     */
    private val mHandler = MyHandler(this)
    /**
     * firstGetData sets this flag so that refreshStart shows the loading placeholder once per
     * pull.
     */
    private var isDownRefresh = true

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initClick and initData, because both reach views through
        // synthetic properties.
        setContentView(R.layout.activity_share_single_choice)
        getIntentData()
        initClick()
        initData()
    }

    /**
     * 取出 Activity 中的数据
     */
    private fun getIntentData() {
        // With no extras at all, shareId and title stay null and fromMark stays -1.
        val extras = intent.extras
        if (extras != null) {

            // Missing keys give "" for the strings and -1 for from_mark. With no extras at all,
            // shareId and title stay null.
            shareId = extras.getString("id", "")
            title = extras.getString("title", "")
            fromMark = extras.getInt("from_mark", -1)
            LogUtils.e("-----id---->>" + shareId)
            LogUtils.e("-----title---->>" + title)
            LogUtils.e("-----from_mark---->>" + fromMark)
        }
    }

    override fun createPresenter(): ShareSingleChoicePresenter<ShareSingleChoiceView> {
        return ShareSingleChoicePresenter()
    }

    /**
     * 设置点击事件
     */
    private fun initClick() {
        //返回
        view_back?.setOnClickListener(FastClick(this))
        //按照单选、多选切换
        tv_choice_stauts?.setOnClickListener(FastClick(this))
        //本单位搜索
        tv_unit_search?.setOnClickListener(FastClick(this))
        //搜索
        ed_search?.setOnClickListener(FastClick(this))
        //拼音字母排序检索
        cp_index_bar?.setOnIndexChangedListener(this)
    }

    /**
     * 拼音字母排序检索
     */
    private fun scrollToSection(index: String?) {
        // Nothing to search before the first load or before initRecyclerView has run.
        if (items.isEmpty() || layoutManager == null) return

        if (TextUtils.isEmpty(index)) return

        // Every matching header triggers a scroll, so when a letter appears in more than one
        // header the last one wins.
        for (i in items.indices) {
            if (items.get(i) is ShareLetterTitle) {
                // Only the first character of the index is compared, against the trimmed,
                // upper-cased header letter: index "B" matches a header whose letter is " b ". The
                // header then lands at the top with offset 0.
                if (TextUtils.equals(index?.substring(0, 1), (items.get(i) as ShareLetterTitle).letter.trim().toUpperCase())) {//.toUpperCase()小写字母变大写字母
                    layoutManager?.scrollToPositionWithOffset(i, 0)

                }
            }
        }

    }

    /**
     * 搜索
     */
    fun searchClick() {

        val mailListSave = ShareSave()
        // Passes the binder's users map when it is non-empty and a new empty ArrayMap otherwise,
        // together with the current strip list.
        mailListSave.users = if (userViewBinder?.users != null && userViewBinder?.users?.size!! > 0) userViewBinder!!.users else ArrayMap()
        mailListSave.user_items = userItems
        val intent = Intent(this, ShareSearchActivity::class.java)
        intent.putExtra("id", shareId)
        intent.putExtra("title", title)
        intent.putExtra("from_mark", fromMark)
        intent.putExtra("userItems", mailListSave)
        // The result comes back in onActivityResult, which checks only resultCode 1204, not this
        // request code.
        startOneActivityForResult(intent, 1200)
    }

    /**
     * 切换单选、多选
     */
    fun choiceStatus() {

        // In multi mode with picks the button acts as "done". For example, with isSingle false and
        // two users in userItems, canSetSingle is false and the selection is sent. In every other
        // case it toggles the mode.
        if (!isSingle && !canSetSingle) {
            getShareUserList()

        } else {
            isSingle = !isSingle
            setStatus(isSingle)

        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1204 is handled; its "back" extra is cast to ShareSave.
        if (resultCode == 1204) {
            val extras = data?.extras
            if (extras != null) {
                againStatus(extras.get("back") as ShareSave)
            }
        }
    }

    /**
     * 从搜索页返回后重新设置 userItems
     * 有已选择的联系人时切换为多选状态
     */
    private fun againStatus(shareSave: ShareSave) {
        // The list is always emptied. It is refilled from user_items, and the binder's map
        // replaced, only when the returned users map is non-null.
        userItems.clear()
        if (shareSave.users != null) {
            userItems.addAll(shareSave.user_items!!)
            userViewBinder?.users = shareSave.users
        }
        userAdapter.items = userItems
        userAdapter.notifyDataSetChanged()
        LogUtils.e("------is_single--->>" + isSingle)
        // Picks made on the search screen force multi mode. An empty return keeps the current
        // mode.
        if (userItems.size > 0 && isSingle) {
            isSingle = false
        }
        setStatus(isSingle)
        setCSTextViewStatus()

    }


    /**
     * 在进行分享的时候，需要选择至少一个对象
     */
    private fun getShareUserList() {

        // Mark 0 makes the pool thread call setShareUserList, which posts the selection back as
        // message 2.
        val runnable = SSCRunnable(this, "", 0)
        ThreadPool.go(runnable)
    }

    private fun setShareUserList() {
        if (userViewBinder != null) {
            // The list is posted even when empty; multiChoice then shows a toast instead of the
            // dialog.
            var list = userViewBinder?.getSelectedItem()
            val msg = Message.obtain()
            msg.what = 2
            msg.obj = list
            mHandler.sendMessage(msg)
        }

    }

    /**
     * init Data
     */
    private fun initData() {
        setData()

    }

    /**
     * 设置 UI 数据
     */
    private fun setData() {
        // setStatus runs before initRecyclerView creates userViewBinder, so on this first call
        // only the views change and changeRecyclerViewStatus does nothing.
        setTopView(findViewById(R.id.view_top))
        setUserRecyclerView()
        setStatus(isSingle)

        initRecyclerView()//设置适配器
        initUserRecyclerView()//设置所选对象Recycler
        hideSearchUnitBtn()//隐藏本单位搜索

    }


    /**
     * 隐藏本单位搜索
     */
    private fun hideSearchUnitBtn() {
        // The unit search entry and its arrow are shown only when user info exists and its isView
        // is 0. A missing user info hides them.
        if (CONST.userInfo != null && CONST.userInfo?.isView == 0) {
            //正常显示
            tv_unit_search?.visibility = View.VISIBLE
            img_go?.visibility = View.VISIBLE
        } else {
            //隐藏
            tv_unit_search?.visibility = View.GONE
            img_go?.visibility = View.GONE
        }
    }

    /**
     * 设置已选择联系人列表距离左、右的位子
     */
    private fun setUserRecyclerView() {
        // Width wraps content and height 0 means match-constraint, so the strip stretches between
        // the top and bottom of ed_search and sits to its left.
        val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        lp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_35)
        lp.constrainedWidth = true
        // Caps the strip at four fifths of the screen width minus the left margin and two 5 dp
        // gaps. With winWidth 1080, dp_35 at 105 px and dp_5 at 15 px, this gives 864 - 105 - 30 =
        // 729 px.
        lp.matchConstraintMaxWidth = Utils.winWidth * 4 / 5 - resources.getDimensionPixelSize(R.dimen.dp_35) - resources.getDimensionPixelSize(R.dimen.dp_5) * 2
        lp.leftToLeft = ConstraintSet.PARENT_ID
        lp.bottomToBottom = R.id.ed_search
        lp.topToTop = R.id.ed_search
        lp.rightToLeft = R.id.ed_search
        user_recycler_view?.layoutParams = lp
    }

    /**
     * 设置“单选、多选”;搜索图标;隐藏、显示 RecyclerView;切换 ed_search 跟随布局
     */
    private fun setStatus(is_single: Boolean) {

        // The label names the mode a tap will switch to, so single mode shows the multi-choice
        // text.
        if (is_single) {
            //隐藏UserRecycler
            tv_choice_stauts?.setText(resources.getString(R.string.multi_choice))
            user_recycler_view?.visibility = View.GONE
            img_search?.visibility = View.VISIBLE
        } else {
            //显示UserRecycler
            tv_choice_stauts?.setText(resources.getString(R.string.single_choice))
            user_recycler_view?.visibility = View.VISIBLE
            img_search?.visibility = View.GONE
        }

        setButtonPosition(is_single)

        changeRecyclerViewStatus(is_single)
    }

    /**
     * 更改主界面的选择状态
     */
    private fun changeRecyclerViewStatus(is_single: Boolean) {
        // Skipped while the binder does not yet exist; otherwise the whole main list is rebound so
        // every row redraws for the new mode.
        if (userViewBinder != null) {
            userViewBinder?.setIs_single(is_single)
            LogUtils.e("---------is_single------>>" + is_single)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 设置 ed_search 跟随布局
     */
    private fun setButtonPosition(is_single: Boolean) {
        // Both branches build the same params and differ only in the left anchor: img_go in single
        // mode, the user strip in multi mode. The height is one fifteenth of the screen height
        // (1920 gives 128 px), and the minimum width is one fifth of the screen width.
        if (is_single) {
            val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, Utils.winHeight / 15)
            lp.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.matchConstraintMinWidth = Utils.winWidth / 5
            lp.leftToRight = R.id.img_go
            lp.rightToRight = ConstraintSet.PARENT_ID
            lp.topToBottom = R.id.view_back
            ed_search?.layoutParams = lp
        } else {

            val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, Utils.winHeight / 15)
            lp.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.matchConstraintMinWidth = Utils.winWidth / 5
            lp.leftToRight = R.id.user_recycler_view
            lp.rightToRight = ConstraintSet.PARENT_ID
            lp.topToBottom = R.id.view_back
            ed_search?.layoutParams = lp
        }
    }

    /**
     * 通过 RecyclerView 加载数据
     */
    private fun initRecyclerView() {

        // MultiTypeAdapter picks the binder by the item's class, so each class placed in items
        // needs a registration below.
        var shareTitleViewBinder = ShareTitleViewBinder()
        var shareLetterTitleViewBinder = ShareLetterTitleViewBinder()

        userViewBinder = ShareUserViewBinder()
        val mainEmptyViewBinder = MainEmptyViewBinder(Utils.winHeight * 7 / 8)
        userViewBinder?.setLis(object : ShareUserViewBinder.OnClickLis {
            // Single mode: the dialog is opened for just this user, with user.id as the ids
            // string.
            override fun singleClick(v: View, user: ShareUser, position: Int) {
                LogUtils.e("------user-------->>" + user.toString())
                var users = ArrayList<ShareUser>()
                users.add(user)
                showShareDialog(users, user.id)
            }

            /**
             * 多选点击添加
             */
            override fun multiAddClick(v: View, user: ShareUser, position: Int) {
                // The user is appended to the strip; only the new last position is notified, and
                // the strip scrolls to it.
                userItems.add(user)
                userAdapter.items = userItems
                userAdapter.notifyItemInserted(userAdapter.itemCount - 1)
                user_recycler_view?.smoothScrollToPosition(userAdapter.itemCount - 1)
                setCSTextViewStatus()
            }

            /**
             * 多选清除
             */
            override fun multiClearClick(v: View, user: ShareUser?, position: Int) {

                // Removal uses equals on the user object; nothing happens when the strip is
                // already empty.
                if (userItems.size > 0) {
                    userItems.remove(user)
                    userAdapter.items = userItems
                    LogUtils.e("----userAdapter.getItemCount()--->>" + userAdapter.itemCount)
                    userAdapter.notifyDataSetChanged()
                    setCSTextViewStatus()
                }
            }

            /**
             * 多选点击添加,多选状态超过可选择人数的提示
             */
            override fun multiWaringClick(v: View, user: ShareUser, position: Int) {
                showWaringDialog()
            }
        })

        adapter.register(ShareTitle::class.java, shareTitleViewBinder)//条目的抬头
        adapter.register(ShareLetterTitle::class.java, shareLetterTitleViewBinder)//拼音字母抬头
        adapter.register(ShareUser::class.java, userViewBinder!!)//联系人
        adapter.register(EmptyBottom::class.java, mainEmptyViewBinder)//空视图,底部的提示:正在加载
        // Turning change animations off stops rows from cross-fading each time
        // notifyDataSetChanged rebinds them.
        val itemAnimator = recycler_view?.itemAnimator as DefaultItemAnimator
        itemAnimator.supportsChangeAnimations = false
        layoutManager = LinearLayoutManager(this)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter

        // Only pull-to-refresh is used; load-more and overscroll bounce are switched off.
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableOverScroll(false)//是否开启越界回弹功能
        refreshLayout?.setOverScrollBottomShow(false)//越界回弹时是否显示底部
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {

            // Each pull sets isDownRefresh and asks the presenter for the whole list again.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                firstGetData()

            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            }
        })
        // Starting a refresh here begins the first load as soon as the screen opens, without a
        // user pull.
        refreshLayout?.startRefresh()
    }


    /**
     * 多选状态超过可选择人数的提示
     */
    private fun showWaringDialog() {
        var oneBtnTitleDialog = OneBtnTitleDialog(this)
        oneBtnTitleDialog?.setmTitle("提示")
        oneBtnTitleDialog?.setmContent("亲,最多选择9个联系人")
        oneBtnTitleDialog?.setmRight("确定")
        oneBtnTitleDialog?.show()

    }


    /**
     * ids is either a single user's id or the binder's selected-id string passed from multiChoice.
     */
    private fun showShareDialog(users: List<ShareUser>, ids: String) {

        val shareDialog = ShareSendDialog(this@ShareSingleChoiceActivity)
        shareDialog.setmItems(users)
        var stringBuffer = StringBuffer()
        // Example: title "Report" with fromMark 3 gives "[链接]Report"; with fromMark 6 it gives
        // "[个人名片]Report".
        if (fromMark == 6) {
            stringBuffer.append("[个人名片]" + title)
        } else {
            stringBuffer.append("[链接]" + title)
        }
        shareDialog.setmContent(stringBuffer.toString().trim())
        shareDialog.setmLeft(resources.getString(R.string.cancel))
        shareDialog.setmRight(resources.getString(R.string.send))
        shareDialog.show()
        shareDialog.setLis(object : ShareSendDialog.OnClickLis {
            /**
             * 左边文字点击事件
             */
            override fun leftClick(v: View) {
                Utils.hideKey(v)
            }

            /**
             * 右边文字点击事件
             */
            override fun rightClick(v: View, message: String) {

                Utils.hideKey(v)
                // The typed message, the dialog and the target ids go to the presenter; the dialog
                // stays open until shareContentSuccess closes it.
                shareContent(message, shareDialog, ids)
            }
        })

        shareDialog.setOnDismissListener {
            // The keyboard is hidden 100 ms after the dialog closes, through message 10.
            // clearHandler drops this message if the activity is destroyed first.
            mHandler.sendEmptyMessageDelayed(10, 100)
            shareDialog.dismiss()
        }
    }

    /**
     * 初始化已选择的参与人列表
     */
    private fun initUserRecyclerView() {
        // Tapping a chip removes that user from the strip and unchecks the same user_id in the
        // main list binder. It then rebinds both lists and refreshes the label.
        val shareCUserViewBinder = ShareCUserViewBinder()
        shareCUserViewBinder.setLis(object : ShareCUserViewBinder.OnClickLis {
            override fun click(v: View, user: ShareUser, position: Int) {

                if (userItems.size > 0) {
                    userItems.remove(user)
                    userAdapter.notifyDataSetChanged()
                    userViewBinder?.clearItemChecked(user.user_id)
                    adapter.notifyDataSetChanged()
                    setCSTextViewStatus()
                }
            }
        })
        userAdapter.register(ShareUser::class.java, shareCUserViewBinder)
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val itemAnimator = user_recycler_view?.itemAnimator as DefaultItemAnimator
        itemAnimator.supportsChangeAnimations = false
        user_recycler_view?.layoutManager = linearLayoutManager
        user_recycler_view?.adapter = userAdapter
    }

    /**
     * 单选、多选切换时的UI状态
     */
    private fun setCSTextViewStatus() {
        // Example: in multi mode with 3 picks the label reads "完成(3)" and canSetSingle is false.
        // With 0 picks the label offers single choice and the next tap switches back.
        if (!isSingle) {
            if (userItems.size == 0) {
                canSetSingle = true//没有选择项目,切换会单选
                tv_choice_stauts?.setText(resources.getString(R.string.single_choice))

            } else {
                tv_choice_stauts?.setText("完成(" + userItems.size + ")")
                canSetSingle = false
            }
        } else {
            canSetSingle = true
            tv_choice_stauts?.setText(resources.getString(R.string.multi_choice))
        }

    }

    /**
     * 线程中增加数据
     */
    private fun addSSCItems(response: String) {

        // Runs on a ThreadPool thread, so it builds a fresh local list and touches no views or
        // adapters. The result reaches the UI only through message 1. When content is null no
        // message is posted.
        var shareUserItemResponse = Gson().fromJson(response, ShareUserItemResponse::class.java)
        if (shareUserItemResponse.content != null) {
            val items: MutableList<Any> = ArrayList()
            // Recent contacts come first, under their own title, with no letter headers.
            if (shareUserItemResponse.content?.latelyUsers != null && shareUserItemResponse.content?.latelyUsers?.size!! > 0) {
                val shareTitle = ShareTitle()
                shareTitle.title = "最近联系人"
                items.add(shareTitle)
                items.addAll(shareUserItemResponse.content?.latelyUsers!!)
            }

            // Office users are grouped by runs of equal initials, and a letter header is inserted
            // whenever the initials change. Initials A, A, B give: header A, user, user, header B,
            // user. A letter that comes back after a different one gets a second header.
            if (shareUserItemResponse.content?.officeUsers != null && shareUserItemResponse.content?.officeUsers?.size!! > 0) {
                val shareTitle = ShareTitle()
                shareTitle.title = "本单位"
                items.add(shareTitle)
                val stringBuffer = StringBuffer()
                val size = shareUserItemResponse.content?.officeUsers?.size!!
                for (index in 0 until size) {
                    //拼音字母首字母抬头
                    if (index == 0) {
                        // The buffer holds the initials of the current run; each later user is
                        // compared against it.
                        stringBuffer.setLength(0)
                        stringBuffer.append(shareUserItemResponse.content?.officeUsers?.get(index)!!.initials)
                        val shareLetterTitle = ShareLetterTitle()
                        shareLetterTitle.letter = stringBuffer.toString().trim()
                        items.add(shareLetterTitle)
                        items.add(shareUserItemResponse.content?.officeUsers?.get(index)!!)
                    }

                    if (index > 0) {
                        // The buffer is trimmed here but the user's initials are not, so the two
                        // must match exactly apart from the buffer's whitespace.
                        val letter_asc = stringBuffer.toString().trim()
                        val letter_item = shareUserItemResponse.content?.officeUsers?.get(index)!!.initials
                        if (letter_asc == letter_item) {
                            items.add(shareUserItemResponse.content?.officeUsers?.get(index)!!)

                        } else {
                            stringBuffer.setLength(0)
                            stringBuffer.append(shareUserItemResponse.content?.officeUsers?.get(index)!!.initials)
                            val shareLetterTitle = ShareLetterTitle()
                            shareLetterTitle.letter = stringBuffer.toString().trim()
                            items.add(shareLetterTitle)
                            items.add(shareUserItemResponse.content?.officeUsers?.get(index)!!)
                        }
                    }

                }

            }
            mHandler.sendMessage(mHandler.obtainMessage(1, items))
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        clearHandler()

    }
    private fun clearHandler() {
        // Removing every pending message keeps delayed keyboard or list messages from running
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
    /**
     * Back ends the screen through endOneActivity. Every other key gets the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes through endOneActivity and returns false without calling super; every
        // other key falls through to the default handling.
        var result = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endOneActivity()
            result = false
        }
        return if (result) super.onKeyDown(keyCode, event) else false
    }


    override fun refreshStop() {
        items?.clear()
        // Replaces the list with the "暂无用户" placeholder, whose second argument is 1.5 times the
        // screen width (1080 gives 1620). The refresh indicator is then stopped.
        val entity = EmptyBottom("暂无用户", Utils.winWidth * 15 / 10)
        items?.add(entity)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    override fun refreshStart() {
        // Only the first call after firstGetData shows the "正在加载..." placeholder; later calls
        // change nothing until the next pull.
        if (isDownRefresh) {
            isDownRefresh = false
            items?.clear()
            val entity = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items?.add(entity)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun firstGetData() {
        isDownRefresh = true
        getList()
    }

    override fun showDialog() {
        dialog?.show()
    }

    override fun dismissDialog() {
        dialog?.dismiss()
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
     * 单位搜索
     */
    private fun getUnitList() {
        // Requires a current unit with an id; the id is sent as one trimmed string in the argument
        // list.
        if (CONST.unit == null || CONST.unit?.id==null) return
        val list: MutableList<Any> = ArrayList()
        list.add(CONST.unit?.id.toString().trim())
        mPresenter?.getUnitList(list)
    }

    /**
     * 单位搜索成功
     */
    override fun getUnitListSuccess(units: List<MailListUnit>) {

        // The fetched units, mark 1 and the same share extras are passed on to the unit chooser,
        // opened without expecting a result.
        val mailListUnitContent = MailListUnitContent()
        mailListUnitContent?.units = units
        val intent = Intent(this, MailChoiceUnitActivity::class.java)
        intent.putExtra("units", mailListUnitContent)
        intent.putExtra("mark", 1)
        intent.putExtra("id", shareId)
        intent.putExtra("title", title)
        intent.putExtra("from_mark", fromMark)
        startOneActivity(intent)
    }

    /**
     * 联系人列表
     */
    private fun getList() {
        mPresenter?.getList()
    }

    /**
     * 获取联系人成功
     */
    override fun getListSuccess(response: String) {
        // Mark 1 moves JSON parsing off the main thread; addSSCItems posts the built list back as
        // message 1.
        val runnable = SSCRunnable(this, response, 1)
        ThreadPool.go(runnable)
    }

    /**
     * 发送给...
     */
    private fun shareContent(message: String, sendDialog: ShareSendDialog, ids: String) {

        // Arguments are passed by position in this order: shareId ("" when null), target ids,
        // fromMark as text, message, and the dialog.
        val list: MutableList<Any> = ArrayList()
        list.add(shareId?:"")
        list.add(ids)
        list.add(fromMark.toString())
        list.add(message)
        list.add(sendDialog)
        mPresenter?.shareContent(list)
    }

    /**
     * 发送成功
     */
    override fun shareContentSuccess(sendDialog: ShareSendDialog) {
        // A successful send closes both the dialog and this screen.
        sendDialog.dismiss()
        endOneActivity()
    }

    /**
     * Runs worker results on the main thread and holds the activity weakly. Messages that arrive
     * after the activity is collected or finishing are dropped.
     */
    private class MyHandler
    (aty: ShareSingleChoiceActivity) : Handler() {//对activity的弱引用

        private val atyInstance: WeakReference<ShareSingleChoiceActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (msg.what) {
                    1 -> {
                        // The parsed list replaces items outright, so the loading placeholder
                        // disappears when finishRefresh rebinds.
                        aty.items = msg.obj as MutableList<Any>
                        finishRefresh(aty)
                    }

                    2 -> multiChoice(msg, aty)

                    10 -> hideKey(aty)
                }
            }
        }

        fun hideKey(aty: ShareSingleChoiceActivity) {
            Utils.hideKey(aty.view_back)
        }

        /**
         * 获取用户列表
         */
        fun multiChoice(msg: Message, aty: ShareSingleChoiceActivity) {
            // An empty selection shows a toast instead of opening the dialog.
            val list = msg.obj as List<ShareUser>
            if (list.isNotEmpty()) {

                // The target ids come from the binder's selected-id string, trimmed; the dialog
                // lists the users passed in msg.obj.
                aty.showShareDialog(list, aty.userViewBinder?.getSelectedItemId().toString().trim())

            } else {
                ToastUtil.showToast("你是多选状态,请选择至少一个联系人")
            }
        }

        // Stops the refresh indicator and rebinds the main adapter to the current items.
        fun finishRefresh(aty: ShareSingleChoiceActivity) {
            aty.run {
                refreshLayout?.finishRefreshing()
                items?.let {
                    adapter.items = items
                    adapter.notifyDataSetChanged()

                }
            }
        }

    }

    /**
     * Routes clicks by view id to the activity's handlers, holding the activity weakly and
     * ignoring clicks once it is gone or finishing.
     */
    private class FastClick(aty: ShareSingleChoiceActivity) : OnClickFastListener() {//对activity的弱引用
        private val atyInstance: WeakReference<ShareSingleChoiceActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_back
                    -> aty.endOneActivity()

                    R.id.tv_choice_stauts//切换配置
                    -> aty.choiceStatus()

                    R.id.tv_unit_search//本单位搜索
                    -> aty.getUnitList()

                    R.id.ed_search//搜索所有联系人
                    -> aty.searchClick()
                }
            }
        }
    }

    /**
     * Executed on ThreadPool with a mark: 0 collects the current selection, 1 parses the JSON
     * string in any. Other marks, or a gone or finishing activity, do nothing.
     */
    private class SSCRunnable// 获取一个 Activity 的弱引用
    (aty: ShareSingleChoiceActivity, private val any: Any?, private val mark: Int) : Runnable {//mark:0:获取已选择的联系人;1:解析数据

        private val atyInstance: WeakReference<ShareSingleChoiceActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun run() {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (mark) {
                    0 -> aty.setShareUserList()
                    1 -> aty.addSSCItems(any as String)
                }
            }
        }
    }

}
