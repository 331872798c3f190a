/*
 * Shows a paged list of managed books in a pull-to-refresh RecyclerView, lets the user delete an
 * entry, and opens bookshelf selection. Pages are requested from the presenter with the page
 * number as the only argument. The presenter answers through the BookManageListView callbacks:
 * refreshStart, getBooksSuccess or refreshStop, plus the dialog and toast methods. The fields
 * page, totalPage, isDownRefresh and items are shared by these callbacks, and items backs one
 * MultiTypeAdapter for both book rows and the EmptyBottom placeholder. initRecyclerView must
 * register binders and the refresh listener before startRefresh fires the first load.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.bookmanagelist.BookManageListViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookManage
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.mvp.presenter.BookManageListPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookManageListView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import kotlinx.android.synthetic.main.activity_book_manage_list.*
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference

/**
 *   图书管理
 *
 */
class BookManageListActivity : BaseActivity<BookManageListView, BookManageListPresenter<BookManageListView>>(), BookManageListView {

    /**
     * Becomes true in initView; onResume checks it so a reload never runs before the views are set
     * up.
     */
    private var isPrepared: Boolean = false
    /**
     * True only after a first-page load ends in refreshStop; choiceBookShelves then shows a toast
     * instead of navigating, and any successful page resets it.
     */
    private var isListEmpty: Boolean = false
    private val items: MutableList<Any> = ArrayList()
    private val adapter = MultiTypeAdapter()
    private var page = 1
    private var totalPage: Int = 0
    /**
     * Set by start so the next refreshStart swaps the list for a loading placeholder once;
     * load-more requests leave it false, so loaded rows stay visible.
     */
    private var isDownRefresh = true
    /**
     * Holds the count parsed from the first book of the latest page and is shown in the title.
     */
    private var count: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_manage_list)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initView()
        initClick()
        initData()
    }

    private fun initView() {
        isPrepared = true
    }

    override fun createPresenter(): BookManageListPresenter<BookManageListView> {
        return BookManageListPresenter()
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        choice_bookshelves?.setOnClickListener(FastClick(this))
    }

    /**
     * Keeps only a weak reference to the activity and drops the click when the activity is gone or
     * finishing.
     */
    private class FastClick(aty: BookManageListActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<BookManageListActivity>? = WeakReference(aty)

        override fun onFastClick(v: View) {
            val activity = if (atyInstance != null) atyInstance.get() else null

            if (activity == null || activity.isFinishing) return

            when (v.id) {
                R.id.view_back -> activity.back()
                R.id.choice_bookshelves -> activity.choiceBookShelves()
            }
        }

    }

    fun choiceBookShelves() {
        if (isListEmpty) ToastUtil.showToast("列表为空,请添加数据,再选择书架?") else startOneActivity(Intent(this, BookManageBookshelvesActivity::class.java))
    }

    fun back() {
        Utils.hideKey(view_back)
        endOneActivity()
    }

    private fun initData() {
        tv_title?.text = "共选择了0本书"

        setTopView(top_view)

        setData()
    }

    private fun setData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val bookShelfViewBinder = BookManageListViewBinder()
        // The empty-state binder is sized from the window height, e.g. 1920 * 29 / 40 = 1392.
        val mainEmptyViewBinder = MainEmptyViewBinder(Utils.getWinHeight() * 29 / 40, R.color.white)

        bookShelfViewBinder.setLis(object : BookManageListViewBinder.OnClickLis {
            override fun click(view: View, bookManage: BookManage, position: Int) {
                del(bookManage)
            }
        })

        adapter.register(BookManage::class.java, bookShelfViewBinder)
        adapter.register(EmptyBottom::class.java, mainEmptyViewBinder)

        val layoutManager = LinearLayoutManager(this)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter

        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull-down always restarts from page 1 through start.
                start()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // The page is advanced before the request; refreshStop steps it back if that page
                // fails.
                page++
                getBooks()
            }
        })

        // Triggers onRefresh, which runs start and getBooks for the first load.
        refreshLayout?.startRefresh()
    }

    private fun del(bookManage: BookManage?) {
        // When both ids pass the check, they are trimmed and sent as [userId, bookId]; otherwise
        // the presenter's del receives null.
        if (Utils.isTextNull(CONST.userInfo?.id) && Utils.isTextNull(bookManage?.id)) {
            val list = ArrayList<Any>()
            list.add(CONST.userInfo?.id!!.trim())
            list.add(bookManage?.id!!.trim())

            if (mPresenter != null) mPresenter!!.del(list)
        } else {
            if (mPresenter != null) mPresenter!!.del(null)
        }
    }

    override fun delSuccess() {
        // Reloads from page 1 so the list and the selected count match the data after the
        // deletion.
        page = 1
        refreshLayout?.startRefresh()
    }

    override fun onResume() {
        super.onResume()
        // CONST.isReturnBook is a shared flag; clearing it before start means each setting causes
        // one reload.
        if (isPrepared && refreshLayout != null && CONST.isReturnBook) {
            CONST.isReturnBook = false
            start()
        }
    }

    fun start() {
        page = 1
        isDownRefresh = true
        getBooks()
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

    private fun getBooks() {
        val list = ArrayList<String>()
        // The page goes to the presenter as a string, e.g. "3".
        list.add("" + page)
        if (mPresenter != null) mPresenter!!.getBooks(list)
    }

    override fun getBooksSuccess(total: Int, list: List<BookManage>) {
        // The first page replaces the list, and later pages are appended. With total 3, load-more
        // is disabled once page 3 arrives.
        if (page == 1) {
            totalPage = total
            isListEmpty = false
            setChoiceBookCount(list)
            items.clear()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)
            items.addAll(list)
            adapter.items = items
            adapter.notifyDataSetChanged()
        } else {
            isListEmpty = false
            setChoiceBookCount(list)
            items.addAll(list)
            adapter.items = items
            adapter.notifyDataSetChanged()
            refreshLayout?.finishLoadmore()
        }

        LogUtils.e("------page------>>" + page)
        LogUtils.e("------totalPage------>>" + totalPage)
        // totalPage is only stored from a first-page response. Load-more is switched off once the
        // current page reaches or passes it.
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * 设置当前共选择了多少本书
     * @param books 当前书列表
     */
    private fun setChoiceBookCount(books: List<BookManage>?) {
        if (books == null || books.isEmpty()) return
        if (books[0].count == null) return
        // The count comes only from the first book; an empty list, a null count or a non-numeric
        // count leaves the title unchanged.
        if (!Utils.isNum(books[0].count!!.trim())) return

        count = books[0].count!!.trim().toInt()

        tv_title?.text = "共选择了${count}本书"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                back()
                // The back key is routed through back(), which hides the keyboard before ending
                // the activity.
                return false
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun refreshStop() {
        // A failed first page shows the empty placeholder. A failed later page steps back, e.g.
        // page 4 fails, page becomes 3, and the next load-more asks for 4 again.
        if (page == 1) {
            stopRefresh()
        } else {
            page--

            refreshLayout?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        isListEmpty = true
        items.clear()
        // The placeholder gets 15/10 of the window width, e.g. 1080 → 1620, along with a third
        // argument of 1.
        items.add(EmptyBottom("暂无记录", Utils.getWinWidth() * 15 / 10, 1))
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setAutoLoadMore(false)

        tv_title?.text = "共选择了0本书"
    }

    override fun refreshStart() {
        // Only a request started by start shows the "loading" row; load-more requests skip it.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            items.add(EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10))
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

}
