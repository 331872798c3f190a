/*
 * Runs the main screen. Tapping a bottom tab shows its fragment, built on first use and tagged
 * "tab" plus its index, and hides the rest. A tab asks for its filter drawer by posting to NYBus
 * channel "main": onEvent asks the presenter for the list, the success callback fills and opens
 * the drawer, and closing it posts the choice back to the tab channel saved in drawerChannel. Push
 * broadcasts and unit changes reach the tabs the same way, through NYBus posts or forwarded
 * onActivityResult calls. BaseActivity creates and attaches the presenter, so mPresenter is set
 * once super.onCreate returns.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.serviceclassification.BorrowBookSortViewBinder
import com.zalmebex.ndrcsharebook.binder.main.serviceclassification.ServiceClassificationViewBinder
import com.zalmebex.ndrcsharebook.frag.main.BorrowFragment
import com.zalmebex.ndrcsharebook.frag.main.EBookTwoFragment
import com.zalmebex.ndrcsharebook.frag.main.MainFragment
import com.zalmebex.ndrcsharebook.frag.main.MyFragment
import com.zalmebex.ndrcsharebook.frag.main.NanNingMainFragment
import com.zalmebex.ndrcsharebook.frag.main.StudyFragment
import com.zalmebex.ndrcsharebook.jpush.ExampleUtil
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookSort
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.mvp.presenter.MainPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MainView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.update.UpdateChecker
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference

/**
 * 主界面: five bottom tabs (home, study, borrow, 掌上国图, my) whose fragments are shown and hidden
 * in one container, the right-hand drawer that the tabs open through NYBus channel "main", the
 * update check, the push alias and tags, and the push target passed on from Splash or Login.
 */
class MainActivity : BaseActivity<MainView, MainPresenter<MainView>>(), MainView {

    /** Message 1001 sets the push alias (obj String), 1002 the tags (obj Set<String>). */
    val mHandler: Handler = MyHandler(this)

    private var isBackGround = false // 是否走了onStop()
    /**
     * Starts at -1, which matches no tab, so the first selectTab(0) passes the same-tab check. It
     * also tells onEvent which tab asked.
     */
    private var currentTab = -1
    /**
     * The index in this array is the tab index used by newTab, currentTab and the "tab$i" tags, so
     * the order has to stay in step with them.
     */
    private val tabIds = intArrayOf(R.id.tab_home, R.id.tab_study, R.id.tab_borrow, R.id.tab_ebook, R.id.tab_my)

    private val drawerAdapter = MultiTypeAdapter()
    private val scViewBinder = ServiceClassificationViewBinder()
    private val sortViewBinder = BorrowBookSortViewBinder()
    /** The fragment channel that the drawer's choice goes back to when it closes. */
    private var drawerChannel = ""
    /**
     * Time of the last back press that only showed the exit hint; onBackPressed compares against
     * it.
     */
    private var exitTime = 0L

    /** MyReceiver passes custom push messages on while the main screen is in front. */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refresh()
        }
    }

    override fun createPresenter(): MainPresenter<MainView> {
        return MainPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // 掌上国图 shows its reader-card reminder once a start.
        CONST.isEbookTX = true
        for (i in tabIds.indices) {
            findViewById<TextView>(tabIds[i]).setOnClickListener { selectTab(i) }
        }
        initDrawer()
        selectTab(0)
        NYBus.get().register(this, "main")
        val filter = IntentFilter("MESSAGE_RECEIVED_ACTION")
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // don't reach it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(messageReceiver, filter)
        setPushAliasAndTags()
        // The presenter answers through checkUpdateSuccess, which starts UpdateChecker only when
        // the server's version code is higher than the app's.
        mPresenter?.checkUpdate()
        // Only a fresh start opens the push target, because a screen rebuilt from saved state
        // would otherwise open it a second time.
        if (savedInstanceState == null) openPushTarget(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the latest push.
        setIntent(intent)
        openPushTarget(intent)
    }

    private fun newTab(index: Int): Fragment = when (index) {
        // A unit with isNn "0" gets the NanNing home; no unit, or any other value, gets
        // MainFragment.
        0 -> if (CONST.unit?.isNn == "0") NanNingMainFragment() else MainFragment()
        1 -> StudyFragment()
        2 -> BorrowFragment()
        3 -> EBookTwoFragment()
        else -> MyFragment()
    }

    /** Shows the tab's fragment, adding it the first time, and hides the others. */
    private fun selectTab(index: Int) {
        if (index == currentTab) return
        currentTab = index
        val transaction = supportFragmentManager.beginTransaction()
        for (i in tabIds.indices) {
            findViewById<TextView>(tabIds[i]).run {
                isSelected = i == index
                setTextColor(ContextCompat.getColor(this@MainActivity, if (i == index) R.color.bg_e71b11 else R.color.bg_666666))
            }
            // Fragments are looked up by tag, so after the screen is rebuilt the restored
            // fragments are reused instead of being added again.
            val fragment = supportFragmentManager.findFragmentByTag("tab$i")
            if (i == index) {
                if (fragment == null) transaction.add(R.id.main_container, newTab(i), "tab$i")
                else transaction.show(fragment)
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
        }
        // Committed at once, so the next selectTab or findFragmentByTag already sees the added
        // fragment. Allowing state loss keeps a switch made after onSaveInstanceState from
        // throwing.
        transaction.commitNowAllowingStateLoss()
    }

    private fun initDrawer() {
        scViewBinder.setLis(ServiceClassificationClickListener())
        sortViewBinder.setLis(BorrowBookSortClickListener())
        drawerAdapter.register(ServiceClassification::class.java, scViewBinder)
        drawerAdapter.register(BorrowBookSort::class.java, sortViewBinder)
        findViewById<RecyclerView>(R.id.right_recycler_view).run {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = drawerAdapter
        }
        findViewById<View>(R.id.right_reset).setOnClickListener {
            // Reset either clears the sort choice by emptying chnnel_id and redrawing, or clears
            // every business classification through the binder.
            if (drawerChannel == "borrow_fragment") {
                sortViewBinder.chnnel_id = ""
                drawerAdapter.notifyDataSetChanged()
            } else {
                scViewBinder.clearAll()
            }
        }
        findViewById<View>(R.id.right_confirm).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).run {
            // Only the tabs' filter buttons open it.
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                // The choice is saved as it is tapped, so any close hands it to the tab.
                override fun onDrawerClosed(drawerView: View) {
                    // Example: on the borrow tab the sort binder's chnnel_id is posted as it is;
                    // on home or study the selected items are posted as their toString text.
                    val ids = if (drawerChannel == "borrow_fragment") sortViewBinder.chnnel_id
                    else scViewBinder.getSelectedItem().toString()
                    NYBus.get().post(ids, drawerChannel)
                }
            })
        }
    }

    /**
     * The borrow tab posts "1" for the book sorts; home and study post their channel's video_type
     * for the business classifications.
     */
    @Subscribe(channelId = "main", threadType = NYThread.MAIN)
    fun onEvent(content: String) {
        val officeId = CONST.unit?.id?.trim() ?: ""
        // Tabs 3 and 4 have no drawer, so a post from them is ignored and drawerChannel keeps its
        // last value.
        when (currentTab) {
            2 -> {
                drawerChannel = "borrow_fragment"
                mPresenter?.getBookType(listOf(officeId))
            }
            0, 1 -> {
                drawerChannel = if (currentTab == 1) "study_fragment" else "main_fragment"
                // The request carries the unit's trimmed id (an empty string when there is no
                // unit), followed by the posted video_type.
                mPresenter?.getSCList(listOf(officeId, content))
            }
        }
    }

    override fun getSCListSuccess(list: List<ServiceClassification>) {
        openDrawer(if (CONST.isOtherSC) "公开文件分类" else "业务分类", list)
    }

    override fun getBookTypeSuccess(list: List<BorrowBookSort>) {
        openDrawer("图书分类", list)
    }

    /**
     * onEvent sets drawerChannel before it asks for the list, so when the drawer opens, its close
     * already knows which tab to answer.
     */
    private fun openDrawer(title: String, list: List<Any>) {
        findViewById<TextView>(R.id.right_title).text = title
        drawerAdapter.items = list
        drawerAdapter.notifyDataSetChanged()
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
    }

    override fun checkUpdateSuccess(serviceVCode: Int, vCode: Int, jsonString: String) {
        if (serviceVCode > vCode) {
            UpdateChecker(this).run {
                setJsonString(jsonString)
                checkForUpdates()
            }
        }
    }

    /** The logged-in user's id is the push alias and the office id the tag. */
    private fun setPushAliasAndTags() {
        val user = CONST.userInfo ?: return
        val alias = user.id?.trim() ?: ""
        // Example: a user id of "" fails the pattern, which needs at least one character, so no
        // alias message is sent. The tag is checked the same way, on its own.
        if (ExampleUtil.isValidTagAndAlias(alias)) mHandler.sendMessage(mHandler.obtainMessage(1001, alias))
        val tag = user.officeId?.trim() ?: ""
        if (ExampleUtil.isValidTagAndAlias(tag)) mHandler.sendMessage(mHandler.obtainMessage(1002, linkedSetOf(tag)))
    }

    /** tuisong 2 opens the pushed book (isdzs "0"), e-book ("1") or normative document ("2"); 3 the conversation. */
    private fun openPushTarget(intent: Intent?) {
        // Nothing happens without extras or an "id", when tuisong is missing (read as -1), or for
        // any tuisong other than 2 and 3.
        val extras = intent?.extras ?: return
        val id = extras.getString("id")?.trim() ?: return
        when (extras.getInt("tuisong", -1)) {
            2 -> {
                val target = when (extras.getString("isdzs")) {
                    "0" -> Intent(this, BookDetailsActivity::class.java).putExtra("cut_url", "")
                    "1" -> Intent(this, EBookDetailsActivity::class.java)
                    "2" -> Intent(this, NormativeDocumentActivity::class.java)
                    else -> return
                }
                startOneActivity(target.putExtra("id", id))
            }
            3 -> startOneActivity(Intent(this, MessageContentActivity::class.java).putExtra("id", id))
        }
    }

    fun isBackGround(): Boolean {
        return isBackGround
    }

    /** A push arrived: every tab reloads its unread-message dot. */
    fun refresh() {
        // "1001" goes to every tab channel, including both home styles, because either home style
        // may be the one that was created.
        for (channel in arrayOf("main_fragment", "nn_main_fragment", "study_fragment", "borrow_fragment", "my_fragment")) {
            NYBus.get().post("1001", channel)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The tabs start ChoiceUnitActivity from this activity; 1202 means the unit changed.
            1111 -> if (resultCode == 1202) {
                // a home page of the other style is replaced, not told: the new one loads the new unit
                val home = supportFragmentManager.findFragmentByTag("tab0")
                // Example: home is a MainFragment and the new unit has isNn "0", so false differs
                // from true and the old home is removed. When both sides have the same style, the
                // home is kept and gets the result like the other tabs.
                val replaced = home != null && (home is NanNingMainFragment) != (CONST.unit?.isNn == "0")
                if (replaced) {
                    supportFragmentManager.beginTransaction().remove(home!!).commitNowAllowingStateLoss()
                    if (currentTab == 0) {
                        // Resetting currentTab lets selectTab(0) pass its same-tab check and add a
                        // new home from newTab. When another tab is showing, the new home is built
                        // on the next visit to tab 0.
                        currentTab = -1
                        selectTab(0)
                    }
                }
                for (i in tabIds.indices) {
                    // Skipped when the home was replaced, because tag tab0 may now name the
                    // freshly added home.
                    if (i == 0 && replaced) continue
                    supportFragmentManager.findFragmentByTag("tab$i")?.onActivityResult(requestCode, resultCode, data)
                }
            }
            // A book opened from the borrow tab's list.
            1155 -> supportFragmentManager.findFragmentByTag("tab2")?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        isBackGround = false
        CONST.foreground = true
        // A book was borrowed somewhere: the borrow tab reloads.
        if (CONST.IsChangeBorrow) {
            // Cleared before posting, so the borrow tab is told once per borrow.
            CONST.IsChangeBorrow = false
            NYBus.get().post("1000", "borrow_fragment")
        }
    }

    override fun onPause() {
        super.onPause()
        CONST.foreground = false
    }

    override fun onStop() {
        super.onStop()
        isBackGround = true
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            ToastUtil.showToast(resources.getString(R.string.again_exit))
        } else {
            endAllActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending alias and tag messages, then unregisters from NYBus and removes the
        // receiver registered in onCreate.
        mHandler.removeCallbacksAndMessages(null)
        NYBus.get().unregister(this, "main")
        unregisterReceiver(messageReceiver)
    }

    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    class MyHandler(aty: MainActivity) : Handler() {
        /**
         * Held by a weak reference, so queued messages don't keep a destroyed activity alive; once
         * the reference is cleared, the next line drops the message.
         */
        private val atyInstance = WeakReference(aty)

        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get() ?: return
            when (msg.what) {
                // 设置别名
                1001 -> JPushInterface.setAliasAndTags(aty.applicationContext, msg.obj as String, null, MsgSetAliasCallback(aty))
                // 设置标签
                1002 -> JPushInterface.setAliasAndTags(aty.applicationContext, null, msg.obj as Set<String>, MsgSetTagCallback(aty))
            }
        }
    }
}
