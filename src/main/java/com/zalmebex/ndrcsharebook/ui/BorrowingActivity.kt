/*
 * Shows a paged grid of MainBook items fetched through BorrowingPresenter, with pull-to-refresh
 * and manual load-more. The refresh layout's onRefresh calls start(), which resets to page 1;
 * onLoadMore advances page; both go through getBooks to the presenter. The presenter answers
 * through refreshStart, getBooksSuccess, refreshStop and exitLogin, which share the page,
 * totalPage and isDownRefresh state and the items list the adapter renders. Tapping a book opens
 * BookDetailsActivity, and onResume reloads when CONST.isReturnBook is set.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.reserving.ReservingViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.presenter.BorrowingPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BorrowingView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

import me.drakeet.multitype.MultiTypeAdapter

class BorrowingActivity: BaseActivity<BorrowingView, BorrowingPresenter<BorrowingView>>(),
    BorrowingView {

    /**
     * Backing list shared with the adapter; set to null in onDestroy.
     */
    private var items: MutableList<Any>? = null
    private val adapter = MultiTypeAdapter()
    private var page = 1
    /**
     * Page count taken from the first page's response; load-more is disabled once page reaches it.
     */
    private var totalPage = 1
    /**
     * Set by start() so that only a page-1 load shows the loading placeholder in refreshStart.
     */
    private var isDownRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_borrowing)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initClick()
        initData()
    }

    override fun createPresenter(): BorrowingPresenter<BorrowingView> {
        return BorrowingPresenter()
    }

    private fun initClick() {
        val back = findViewById<View>(R.id.view_back)
        back?.setOnClickListener(FastClick(this))
    }

    private fun initData() {
        val title = findViewById<TextView>(R.id.tv_title)
        title?.text = resources.getString(R.string.borrowing_now)
        setTopView(findViewById(R.id.view_top_top))
        setData()
    }

    private fun setData() {
        initRecycleView()
    }

    private fun initRecycleView() {
        if (items == null) {
            items = mutableListOf()
        }
        val binder = ReservingViewBinder()
        // Placeholder height is the window height times 32/40, e.g. 1920 * 32 / 40 = 1536, i.e. 80
        // percent.
        val emptyBottom = MainEmptyViewBinder(Utils.winHeight*32/40, R.color.white)
        binder.setLis(object : ReservingViewBinder.OnClickLis {
            override fun click(view: View, mainBook: MainBook, position: Int) {
                bookToDetails(mainBook)
            }
        })
        adapter.register(MainBook::class.java, binder)
        adapter.register(EmptyBottom::class.java, emptyBottom)
        val layoutManager = GridLayoutManager(this, 3)
        // Books take one of three spans, three per row; any other item, such as an EmptyBottom
        // placeholder, takes all three and fills the row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (items!![position] is MainBook) return 1
                return 3
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOverScrollBottomShow(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                start()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // Incremented before the request; refreshStop decrements it again if the request
                // fails.
                page++
                getBooks()
            }
        })
        // Triggers onRefresh, which performs the first load.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.startRefresh()
    }

    override fun onResume() {
        super.onResume()
        if (findViewById<TwinklingRefreshLayout>(R.id.refreshLayout) == null) return
        // Reloads from page 1 while CONST.isReturnBook is set.
        if (CONST.isReturnBook) { // 刷新借阅列表
            // Cleared before reloading, so each setting of the flag causes one reload.
            CONST.isReturnBook = false
            start()
        }
    }

    fun start() {
        page = 1
        isDownRefresh = true
        getBooks()
    }

    private fun bookToDetails(mainBook: MainBook?) {
        // Returns early unless Utils.isTextNull reports true for the id.
        if (!Utils.isTextNull(mainBook?.id)) {
            return
        }
        val intent = Intent(this, BookDetailsActivity::class.java)
        intent.putExtra("id", mainBook?.id?.trim())
        intent.putExtra("cut_url", "")
        startOneActivity(intent)
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun getBooks() {
        val data = mutableListOf<Any>()
        // The presenter receives the page number as a string, the only element of the list.
        data.add(page.toString())
        mPresenter?.getBooks(data)
    }

    override fun getBooksSuccess(total: Int, list: List<MainBook>) {
        // Page 1 replaces the whole list, including any placeholder, and re-enables load-more;
        // later pages are appended. With totalPage 3, loading page 3 hits the check below and
        // turns load-more off.
        if (page == 1) {
            totalPage = total
            items!!.clear()
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
            items!!.addAll(list)
            adapter.items = items!!
            adapter.notifyDataSetChanged()
        } else {
            items!!.addAll(list)
            adapter.items = items!!
            adapter.notifyDataSetChanged()
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
        LogUtils.e("------page------>>$page")
        LogUtils.e("------totalPage------>>$totalPage")
        // Comparison is equality, so a totalPage of 0 or below never matches page 1 and load-more
        // stays enabled.
        if (page != totalPage) return
        LogUtils.e("------------>>")
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ends the screen itself and returns false without calling super.
            endOneActivity()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun refreshStop() {
        // A failed first page shows the "no records" placeholder and disables load-more. A failed
        // later page rolls page back, e.g. from 3 to 2, so the next load-more asks for page 3
        // again.
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items!!.clear()
        // Placeholder height is the window width times 15/10, e.g. 1080 * 15 / 10 = 1620.
        val emptyBottom = EmptyBottom("暂无借阅记录", Utils.winWidth*15/10, 1)
        items!!.add(emptyBottom)
        adapter.items = items!!
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    override fun refreshStart() {
        // Only the call right after start() swaps the list for the loading placeholder; later
        // calls during load-more leave the loaded books visible.
        if (!isDownRefresh) {
            return
        }
        isDownRefresh = false
        items!!.clear()
        val emptyBottom = EmptyBottom("正在加载...", Utils.winWidth*15/10)
        items!!.add(emptyBottom)
        adapter.items = items!!
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearList()
    }

    private fun clearList() {
        if (items == null) return
        items?.clear()
        items = null
    }

    /**
     * Held weakly so the listener does not keep the activity reachable, and ignores clicks once
     * the activity is finishing.
     */
    private class FastClick(atyBorrowingActivity: BorrowingActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<BorrowingActivity> =
            WeakReference(atyBorrowingActivity)

        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            when (v.id) {
                R.id.view_back -> {
                    activity.endOneActivity()
                }
            }
        }
    }
}
