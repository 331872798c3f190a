/*
 * Lets the user pick contacts from one unit's member list and send them a share. The user can tap
 * a single contact, or build a multi-selection shown as chips in a horizontal strip beside the
 * search box. Members arrive in the launching intent and fill a sectioned vertical list driven by
 * ShareUnitUserListAdapter, and a side index bar scrolls that list to a section. Tapping the
 * status label reads the adapter's selection on a ThreadPool thread and posts it through a weakly
 * held Handler back to the main thread, which opens ShareSendDialog; its send button hands a
 * positional argument list to the presenter. On success this screen closes along with up to two
 * earlier picker screens, and the selection survives a trip to ShareSearchActivity by being packed
 * into a ShareSave.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.util.ArrayMap
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.binder.share.ShareCUserViewBinder
import com.zalmebex.ndrcsharebook.model.share.ShareSave
import com.zalmebex.ndrcsharebook.model.share.ShareUnitUserContent
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.mvp.presenter.ShareUnitChoicePresenter
import com.zalmebex.ndrcsharebook.mvp.view.ShareUnitChoiceView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog
import com.zalmebex.ndrcsharebook.view.picker.adapter.ShareUnitUserListAdapter
import com.zalmebex.ndrcsharebook.view.picker.adapter.decoration.DividerItemDecoration
import com.zalmebex.ndrcsharebook.view.picker.adapter.decoration.ShareSectionItemDecoration
import com.zalmebex.ndrcsharebook.view.picker.view.MailListUnitSideIndexBar

import java.lang.ref.WeakReference

import me.drakeet.multitype.MultiTypeAdapter

/**
 * View lookups go through findViewById with safe calls, so a missing view turns most steps into
 * no-ops; the exception is the item-animator cast in initUserRecyclerView.
 */
class ShareUnitChoiceActivity :
        BaseActivity<ShareUnitChoiceView,
                ShareUnitChoicePresenter<ShareUnitChoiceView>>(), ShareUnitChoiceView, MailListUnitSideIndexBar.OnIndexTouchedChangedListener {

    /**
     * Created in initRecyclerView, so it is null until setData has run; every use goes through a
     * safe call.
     */
    private var adapter: ShareUnitUserListAdapter? = null
    private var shareId: String? = null
    private var isRefresh = false
    private var isSingle = false
    private var name: String? = null
    private var title: String? = null
    /**
     * All members of the unit, filled once from the intent before the list adapter and section
     * decoration are built on it.
     */
    private var items: MutableList<ShareUser> = ArrayList()
    /**
     * Contacts picked in multi-select mode, in pick order. It backs the chip strip, sets the count
     * on the status label and is carried to and from the search screen.
     */
    private var userItems: MutableList<ShareUser> = ArrayList()
    private var userAdapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Defaults to -1 when the intent has none. The value 6 switches the dialog prefix, and the
     * mark is also sent to the presenter as text and to the search screen as an int.
     */
    private var fromMark: Int = -1

    /**
     * Posts results from the worker thread back to the thread whose Looper it was built on. The
     * WeakReference plus the isFinishing check mean a queued message neither keeps a closed
     * activity alive nor touches its views.
     */
    private class MyHandler(aty: ShareUnitChoiceActivity) : Handler() {

        private val atyInstance: WeakReference<ShareUnitChoiceActivity> =
                WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return

            // What 1 carries the selected users from setShareUserList, and what 10 is the delayed
            // keyboard hide queued when the share dialog closes. Any other code is ignored.
            when (msg.what) {
                1 -> {
                    multiChoice(msg, aty)
                }
                10 -> {
                    hideKey(aty)
                }
            }
        }

        fun multiChoice(msg: Message, aty: ShareUnitChoiceActivity) {
            // Unchecked cast: the only what-1 sender, setShareUserList, puts the adapter's
            // getSelectedItem result in obj.
            val list = msg.obj as List<ShareUser>
            if (!list.isEmpty()) {
                // The ids reach the dialog as one string built from whatever getSelectedItemId
                // returns, trimmed of leading and trailing spaces and control characters.
                val stringId = aty.adapter?.getSelectedItemId().toString().trim { it <= ' ' }
                aty.showShareDialog(list, stringId)
            } else {
                // An empty selection opens no dialog; the toast says multi-select needs at least
                // one contact.
                ToastUtil.showToast("你是多选状态,请选择至少一个联系人")
            }
        }

        fun hideKey(aty: ShareUnitChoiceActivity) {
            Utils.hideKey(aty.findViewById<View>(R.id.view_back))
        }
    }

    /**
     * Builds the confirm dialog for one or more recipients. stringId passes through unchanged to
     * shareContent: the single-tap path hands in one user's id, the multi path the adapter's id
     * string.
     */
    private fun showShareDialog(items: List<ShareUser>, stringId: String) {
        val shareDialog = ShareSendDialog(this@ShareUnitChoiceActivity)
        shareDialog.setmItems(items)
        val buffer = StringBuffer()
        // Mark 6 gets the card prefix and every other mark, including the default -1, gets the
        // link prefix. For a title ABC and mark 6 the content reads [个人名片]ABC.
        if (fromMark == 6)
            buffer.append("[个人名片]${title}")
        else
            buffer.append("[链接]${title}")

        shareDialog.setmContent(buffer.toString().trim { it <= ' ' })
        shareDialog.setmLeft(resources.getString(R.string.cancel))
        shareDialog.setmRight(resources.getString(R.string.send))
        shareDialog.show()
        shareDialog.setLis(object : ShareSendDialog.OnClickLis {
            override fun leftClick(view: View) {
                Utils.hideKey(view)
            }

            override fun rightClick(view: View, message: String) {
                Utils.hideKey(view)
                // The dialog is not dismissed here; it travels in the presenter's argument list,
                // and shareContentSuccess dismisses it once success is reported.
                shareContent(message, shareDialog, stringId)
            }
        })

        shareDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface?) {
                // Queues the keyboard hide 100 ms later, so it runs after this dismissal has been
                // handled. onDestroy drops it if the screen goes away first.
                mHandler.sendEmptyMessageDelayed(10, 100)
                shareDialog.dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById. getIntentData must fill name and items
        // before initData builds the unit label and the list from them.
        setContentView(R.layout.activity_share_unit_choice_choice)
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            // A missing string extra becomes an empty string rather than null.
            shareId = bundle.getString("id").orEmpty()
            name = bundle.getString("name").orEmpty()
            title = bundle.getString("title").orEmpty()
            fromMark = bundle.getInt("from_mark", -1)
            // The cast is to a non-null type, so launching without a units extra throws here. A
            // units list that is present but empty just leaves items empty.
            val obj = bundle.get("units") as ShareUnitUserContent
            val units = obj.units
            if (!units.isEmpty())
                items.addAll(units)
        }
    }

    override fun createPresenter(): ShareUnitChoicePresenter<ShareUnitChoiceView> {
        return ShareUnitChoicePresenter()
    }

    private fun initClick() {
        // Each listener is its own FastClick holding only a weak reference to this activity, so a
        // late click cannot act on a finishing screen.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_choice_stauts)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_unit_search)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.ed_search)?.setOnClickListener(FastClick(this))
        findViewById<MailListUnitSideIndexBar>(R.id.cp_index_bar)?.setOnIndexChangedListener(this)
    }

    override fun onIndexChanged(index: String, position: Int) {
        // Only the index letter is used to move the member list; the bar position is not.
        adapter?.scrollToSection(index)
    }

    fun searchClick() {
        var shareSave = ShareSave()
        // The adapter's selection map, or an empty ArrayMap when there is no adapter, goes along
        // with the chips, so the search screen starts from the same selection.
        shareSave.users = adapter?.users ?: ArrayMap()
        shareSave.user_items = userItems
        val intent = Intent(this@ShareUnitChoiceActivity, ShareSearchActivity::class.java)
        intent.putExtra("id", shareId)
        intent.putExtra("title", title)
        intent.putExtra("from_mark", fromMark)
        intent.putExtra("userItems", shareSave)
        // The request code is 1200, but onActivityResult matches on the result code 1204 instead.
        startOneActivityForResult(intent, 1200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request that finishes with result 1204 and an extras bundle restores the selection;
        // other results leave the screen as it is.
        if (resultCode == 1204) {
            val bundle = if (data != null) data.extras else null
            if (bundle != null) {
                // The non-null cast throws if a 1204 result arrives without a back extra.
                val shareSave = bundle.get("back") as ShareSave
                againStatus(shareSave)
            }
        }
    }

    /**
     * Replaces the selection rather than merging it: userItems is cleared and refilled and the
     * adapter's map swapped, then the chips, mode views, list checks and count label are redrawn.
     * A null ShareSave clears the chips but keeps the adapter's current map.
     */
    private fun againStatus(shareSave: ShareSave?) {
        userItems.clear()
        if (shareSave != null) {
            userItems.addAll(shareSave.user_items)
            adapter?.users = shareSave.users
        }
        userAdapter.items = userItems
        userAdapter.notifyDataSetChanged()
        LogUtils.e("------is_single--->>${isSingle}")
        setStatus(isSingle)
        adapter?.notifyDataSetChanged()
        setCSTextViewStatus()
    }

    private fun getShareUserList() {
        // Reading the selection runs on a pool thread; the empty payload with mark 0 routes
        // SUCRunnable to setShareUserList.
        ThreadPool.go(SUCRunnable(this, "", 0))
    }

    /**
     * Runs on the pool thread. It reads the selection and posts it as a what-1 Message, so the
     * dialog opens on the Handler's thread. Nothing is posted while adapter is null.
     */
    private fun setShareUserList() {
        if (adapter != null) {
            val list = adapter?.getSelectedItem()
            val message = Message.obtain()
            message.what = 1
            message.obj = list
            mHandler.sendMessage(message)
        }
    }

    private fun initData() {
        setData()
    }

    private fun setData() {
        // Layout comes before content: the chip strip and search box are sized and placed for the
        // current mode, then the member list and the chip list are built.
        setTopView(findViewById(R.id.view_top_top))
        setUnit()
        setUserRecyclerView()
        setStatus(isSingle)
        initRecyclerView()
        initUserRecyclerView()
    }

    private fun setUnit() {
        findViewById<TextView>(R.id.tv_unit_search)?.text = name
    }

    private fun setUserRecyclerView() {
        // Width wraps the chips, and height 0 stretches between ed_search's top and bottom, so the
        // strip matches the search box height and sits to its left.
        var lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                0)
        lp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_35)
        // Makes the wrap-content width obey matchConstraintMaxWidth, so the strip widens with each
        // chip only up to the cap.
        lp.constrainedWidth = true
        // Cap = 4/5 of window width, minus the left margin, minus the search box's two 5dp
        // margins. For example, with a width of 1080 at density 1: 864 - 35 - 10 = 819.
        lp.matchConstraintMaxWidth = Utils.winWidth * 4 / 5 - resources.getDimensionPixelSize(R.dimen.dp_35) -
        resources.getDimensionPixelSize(R.dimen.dp_5) * 2
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomToBottom = R.id.ed_search
        lp.topToTop = R.id.ed_search
        lp.rightToLeft = R.id.ed_search
        findViewById<RecyclerView>(R.id.user_recycler_view)?.layoutParams = lp
    }

    /**
     * Single mode labels the status view with the single_choice text, hides the chip strip and
     * shows the search icon. Multi mode blanks the label until setCSTextViewStatus sets a count,
     * shows the strip and hides the icon. In both modes the search box is then anchored to the
     * visible neighbour.
     */
    private fun setStatus(is_single: Boolean) {
        if (is_single) {
            findViewById<TextView>(R.id.tv_choice_stauts)?.text = resources.getString(R.string.single_choice)
            findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = View.GONE
            findViewById<ImageView>(R.id.img_search)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_choice_stauts)?.text = ""
            findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_search)?.visibility = View.GONE
        }
        setButtonPosition(is_single)
    }

    /**
     * Both branches make the search box one fifteenth of the window tall, with width 0 stretching
     * from its left neighbour to the parent's right edge, 5 dp margins each side, and at least one
     * fifth of the window wide. With a 1080 by 1920 window that is 128 px tall and at least 216 px
     * wide. Only the left anchor differs.
     */
    private fun setButtonPosition(is_single: Boolean) {
        if (is_single) {//单选         margin  5dp
            var lp = ConstraintLayout.LayoutParams(0,
                    Utils.winHeight / 15)
            lp.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.matchConstraintMinWidth = Utils.winWidth / 5
            lp.leftToRight = R.id.img_search
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToBottom = R.id.view_back
            findViewById<TextView>(R.id.ed_search)?.layoutParams = lp
        } else {//多选         margin  5dp
            var lp = ConstraintLayout.LayoutParams(0,
                    Utils.winHeight / 15)
            lp.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            lp.matchConstraintMinWidth = Utils.winWidth / 5
            // The box starts right after the chip strip, so it narrows as the strip widens, down
            // to its minimum width.
            lp.leftToRight = R.id.user_recycler_view
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToBottom = R.id.view_back
            findViewById<TextView>(R.id.ed_search)?.layoutParams = lp
        }
    }

    private fun initRecyclerView() {
        var linearLayoutManager = LinearLayoutManager(this@ShareUnitChoiceActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view)?.setHasFixedSize(true)
        // The section decoration goes in at index 0 and the divider at index 1, fixing their
        // order. The section decoration reads the same items list as the adapter.
        findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(ShareSectionItemDecoration(this@ShareUnitChoiceActivity, items), 0)
        findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(DividerItemDecoration(this@ShareUnitChoiceActivity), 1)
        adapter = ShareUnitUserListAdapter(this@ShareUnitChoiceActivity, items)
        adapter?.setLayoutManager(linearLayoutManager)
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // scrolling has stopped
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The adapter refreshes only once scrolling settles, not on every scroll step.
                    adapter?.refreshLocationItem()
                }
            }
        })
        adapter?.setLis(object : ShareUnitUserListAdapter.OnClickLis {
            override fun singleClick(view: View, user: ShareUser?, position: Int) {
                LogUtils.e("------单选-------->>")
                if (user == null) return
                // A single tap sends to one user at once: the dialog gets a one-element list and
                // that user's id as the id string.
                showShareDialog(arrayListOf(user), user.id)
            }

            override fun multiAddClick(view: View, user: ShareUser?, position: Int) {
                if (user == null) return
                // The user is appended, so the inserted index is the last one: with two chips
                // already present, the new chip goes in at 2.
                userItems.add(user)
                userAdapter.items = userItems
                userAdapter.notifyItemInserted(userAdapter.itemCount - 1)
                // Scrolls the strip to its end so the new chip comes into view.
                findViewById<RecyclerView>(R.id.user_recycler_view)?.smoothScrollToPosition(userAdapter.itemCount)
                setCSTextViewStatus()
            }

            override fun multiClearClick(view: View, user: ShareUser?, position: Int) {
                if (userItems.size > 0) {
                    // Removal is by equality. A null or absent user removes nothing, but the strip
                    // and count are still redrawn.
                    userItems.remove(user)
                    userAdapter.items = userItems
                    LogUtils.e("----userAdapter.getItemCount()--->>${userAdapter.itemCount}")
                    userAdapter.notifyDataSetChanged()
                    setCSTextViewStatus()
                }
            }

            override fun multiWaringClick(view: View, user: ShareUser?, position: Int) {
                // Shown whenever the adapter calls multiWaringClick; the dialog text states a
                // maximum of nine contacts.
                showWaringDialog()
            }
        })
    }

    private fun showWaringDialog() {
        val dialog = OneBtnTitleDialog(this@ShareUnitChoiceActivity)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,最多选择9个联系人")
        dialog.setmRight("确定")
        dialog.show()
    }

    /**
     * getDialog comes from BaseActivity; this pair lets the presenter show and hide its progress
     * dialog.
     */
    override fun showDialog() {
        getDialog().show()
    }

    override fun dismissDialog() {
        getDialog().dismiss()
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
        // Hands off to BaseActivity's endToLogin with NetInfo.NET_EXIT_LOGIN.
        endToLogin(this@ShareUnitChoiceActivity, NetInfo.NET_EXIT_LOGIN)
    }

    private fun shareContent(message: String, shareDialog: ShareSendDialog, stringId: String) {
        // Arguments travel as one positional list in this order: the share id (empty if absent),
        // the recipient ids, the from mark as text, the typed message, and the dialog, which comes
        // back in shareContentSuccess.
        var list = ArrayList<Any>()
        list.add(shareId.orEmpty())
        list.add(stringId)//ids
        list.add(fromMark.toString())//from_mark
        list.add(message)
        list.add(shareDialog)
        getMPresenter()?.shareContent(list)
    }

    override fun shareContentSuccess(shareDialog: ShareSendDialog) {
        shareDialog.dismiss()
        shareContentEnd()
    }

    /**
     * Closes this screen, then asks BaseApplication which activity is now current. If it is
     * MailChoiceUnitActivity it is closed, and if ShareSingleChoiceActivity is current after that,
     * it is closed too; any other activity stops the unwinding.
     */
    private fun shareContentEnd() {
        endOneActivity()
        val act = BaseApplication.instance.currentActivity()
        if (act is MailChoiceUnitActivity) {
            BaseApplication.instance.endActivity(act)
            val nextAct = BaseApplication.instance.currentActivity()
            if (nextAct is ShareSingleChoiceActivity) {
                BaseApplication.instance.endActivity(nextAct)
            }
        }
    }

    private fun initUserRecyclerView() {
        var userBinder = ShareCUserViewBinder()
        userBinder.setLis(object : ShareCUserViewBinder.OnClickLis {
            // Tapping a chip removes it from the selection and unchecks the same contact in the
            // main list by user_id, keeping both lists in step.
            override fun click(view: View, user: ShareUser, position: Int) {
                if (userItems.size > 0) {
                    userItems.remove(user)
                    userAdapter.notifyDataSetChanged()
                    adapter?.clearItemChecked(user.user_id)
                    adapter?.notifyDataSetChanged()
                    setCSTextViewStatus()
                }
            }
        })
        userAdapter.register(ShareUser::class.java, userBinder)
        // Below, change animations are turned off on the strip. That as-cast needs the strip to
        // exist and to use a DefaultItemAnimator, the RecyclerView default, or it throws.
        var linearLayoutManager =
                LinearLayoutManager(this@ShareUnitChoiceActivity, RecyclerView
                .HORIZONTAL,
                        false)
        (findViewById<RecyclerView>(R.id.user_recycler_view)?.itemAnimator as DefaultItemAnimator).setSupportsChangeAnimations(false)
        findViewById<RecyclerView>(R.id.user_recycler_view)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.user_recycler_view)?.adapter = userAdapter
    }

    /**
     * The status label is also the send button: it reads 完成 with the chip count, for example 完成(3)
     * after three picks, and is blank when nothing is picked.
     */
    private fun setCSTextViewStatus() {
        if (userItems.size == 0) {
            findViewById<TextView>(R.id.tv_choice_stauts)?.text = ""
        } else {
            findViewById<TextView>(R.id.tv_choice_stauts)?.text = "完成(${userItems.size})"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    private fun clearHandler() {
        // Drops every queued message, including a pending 100 ms keyboard hide, so none runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Back closes through endOneActivity. Every other key goes to super for its default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                endOneActivity()
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private class FastClick(aty: ShareUnitChoiceActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<ShareUnitChoiceActivity> =
                WeakReference(aty)

        /**
         * Clicks are ignored once the activity has been collected or is finishing.
         */
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return

            when (v.id) {
                R.id.tv_choice_stauts -> {
                    aty.getShareUserList()
                }

                // The unit name and the back view both simply close this screen.
                R.id.tv_unit_search -> {
                    aty.endOneActivity()
                }

                R.id.view_back -> {
                    aty.endOneActivity()
                }

                R.id.ed_search -> {
                    aty.searchClick()
                }
            }
        }
    }

    /**
     * Built during construction, so the Handler is bound to the thread that creates the activity,
     * the main thread. It is ready before onCreate even though it is declared after the nested
     * classes.
     */
    private val mHandler = MyHandler(this)

    /**
     * Work item for ThreadPool. mark selects the task, and 0 is the only value handled: it reads
     * the selection through setShareUserList.
     */
    private class SUCRunnable(aty: ShareUnitChoiceActivity,
                              private val any: Any?,
                              private val mark: Int) : Runnable {
        private val atyInstance: WeakReference<ShareUnitChoiceActivity> =
                WeakReference(aty)

        override fun run() {
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return

            when (mark) {
                0 -> {
                    aty.setShareUserList()
                }
            }
        }
    }
}
