/*
 * Shows the user's reading history as a paged, three-column grid with pull-to-refresh and
 * load-more, and opens a detail screen when a book is tapped. onCreate sets up the back button and
 * the RecyclerView. The refresh listener sets page and calls getBooks, which sends the page number
 * to the presenter, and the view callbacks refreshStart, getBooksSuccess, refreshStop and
 * exitLogin then act on the outcome. Those callbacks share the page, totalPage, isDownRefresh and
 * items fields. Page is raised before a load-more request and lowered again by refreshStop if that
 * request fails.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.KeyEvent
import android.view.View
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.readhistory.ReadingHistoryViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.presenter.ReadingHistoryPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ReadingHistoryView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_reading_history.*
import me.drakeet.multitype.MultiTypeAdapter

/**
 * 阅读历史
 */
class ReadingHistoryActivity : BaseActivity<ReadingHistoryView, ReadingHistoryPresenter<ReadingHistoryView>>()
        , ReadingHistoryView {
    //声明总条数
    private var totalPage: Int = 0
    /**
     * Holds both MainBook rows and EmptyBottom placeholder rows. This same list is passed to
     * adapter.setItems, and the span lookup indexes it by adapter position, so it must always
     * match what the adapter shows.
     */
    private var items: ArrayList<Any> = ArrayList()//声明数组集合
    //声明适配器
    private var adapter : MultiTypeAdapter = MultiTypeAdapter()
    //声明页码
    private var page: Int = 1
    //判断是不是下拉刷新
    private var isDownRefresh : Boolean = true

    /**
     * setContentView has to run before initClick and initData, because both reach views through
     * the synthetic layout references.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_history)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//禁止横竖屏切换
        initClick()
        initData()
    }
    /** 实例化presenter请求服务器接口 */
    override fun createPresenter(): ReadingHistoryPresenter<ReadingHistoryView> {
        return ReadingHistoryPresenter()
    }
    /** 点击事件 */
    private fun initClick() {
        // FastClick keeps only a weak reference to the activity, so the listener does not hold the
        // screen in memory after it closes.
        view_back?.setOnClickListener(FastClick(this))
    }
    /** 初始化数据 */
    private fun initData(){
        tv_title?.text = resources.getString(R.string.reading_history)
        setData()
    }
    /** 实现设置UI逻辑 */
    private fun setData(){
        setTopView(view_top_top)
        /** 设置RecyclerView */
        initRecyclerView()
    }
    /** 初始化recyclerView */
    private fun initRecyclerView(){
        val mMainViewBinder = ReadingHistoryViewBinder()
        // The empty row's height is computed with integer arithmetic, multiplying before dividing.
        // For example, a window height of 2000 gives 2000*32/40 = 1600.
        val mainEmptyViewBinder = MainEmptyViewBinder(Utils.winHeight * 32/40, R.color.white)
        mMainViewBinder.setLis(object : ReadingHistoryViewBinder.OnClickLis{
            override fun click(view: View, mainBook: MainBook, position: Int) {
                bookToDetails(mainBook)
            }
        })
        adapter.register(MainBook::class.java, mMainViewBinder)
        adapter.register(EmptyBottom::class.java, mainEmptyViewBinder)
        // The grid has three spans. A MainBook takes one span, so three books fit in a row, and
        // any other item, such as an EmptyBottom, takes all three and fills its row.
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (items[position] is MainBook) {
                    return 1
                }  else
                    return 3
            }
        }
        recycler_view?.layoutManager = gridLayoutManager
        recycler_view?.adapter = adapter
        //下拉刷新
        refreshLayout?.setFloatRefresh(true)//设置浮浮顶部VIEW
        refreshLayout?.setAutoLoadMore(false)//是否禁止自动加载更多
        refreshLayout?.setEnableOverScroll(false)//禁止越界加载更多
        refreshLayout?.setOverScrollBottomShow(false)//禁止显示越界加载更多视图
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            // Pull-down goes back to the first page and sets isDownRefresh, so refreshStart shows
            // the loading placeholder for this request.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getBooks()  //从新加载数据
            }

            // Load-more leaves isDownRefresh false, so the rows already on screen are not replaced
            // by the placeholder.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                //请求下一页
                page += 1
                getBooks()
            }
        })
        //开始请求刷新
        refreshLayout?.startRefresh()
    }
    /** 书籍点击之后跳转到相应的页面 */
    private fun bookToDetails(mainBook: MainBook) {
        // Navigation happens only when Utils.isTextNull(mainBook.id) returns true. An isEdata of
        // "0", "1" or "3" picks the screen, and any other value, or null, opens nothing.
        if (Utils.isTextNull(mainBook.id)) {
            if (mainBook.isEdata?.trim() == "0") {//电子图书
                toEBookAct(mainBook)
                return
            }
        }
        if (Utils.isTextNull(mainBook.id)) {
            if (mainBook.isEdata?.trim() == "1") {//规范文件
                toNDAct(mainBook)
                return
            }
        }
        if (Utils.isTextNull(mainBook.id)) {
            if (mainBook.isEdata?.trim() == "3") {//图书
                toBookAct(mainBook)
            }
        }
    }
    /** 图书 */
    private fun toBookAct(mainBook: MainBook){
        val mIntent = Intent(this, BookDetailsActivity::class.java)
        // Only the book screen gets a cut_url extra, and it is set to an empty string. All three
        // screens receive the id with spaces trimmed.
        mIntent.putExtra("id", mainBook.id.trim())
        mIntent.putExtra("cut_url", "")
        this.startOneActivity(mIntent)
    }
    /** 规范文件 */
    private fun toNDAct(mainBook: MainBook){
        val mIntent = Intent(this, NormativeDocumentActivity::class.java)
        mIntent.putExtra("id", mainBook.id.trim())
        this.startOneActivity(mIntent)
    }
    /** 电子图书 */
    private fun toEBookAct(mainBook: MainBook){
        val mIntent = Intent(this, EBookDetailsActivity::class.java)
        mIntent.putExtra("id", mainBook.id.trim())
        this.startOneActivity(mIntent)
    }
    /** 退出登录之后 重新登录 */
    override fun exitLogin() {
        this.endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }
    /** 请求阅读历史列表 */
    private fun getBooks(){
        val paramsList = ArrayList<Any>()
        // The page number is the only request parameter, sent as a string. For example, the second
        // page is sent as "2".
        paramsList.add(page.toString())
        // If there is no presenter, nothing is requested and the refresh indicator is never
        // finished here.
        if (mPresenter != null) {
            mPresenter?.getBooks(paramsList)
        }
    }
    /** 获取阅读历史列表成功 */
    override fun getBooksSuccess(total: Int, list: List<MainBook>) {
        // The first page replaces everything in the list, including the loading placeholder, and
        // sets the total used by the end-of-list check. Later pages are appended.
        if (page == 1) {
            totalPage = total
            items.clear()
            //为了下次能够正常使用--停止刷新
            refreshLayout?.finishRefreshing()
            // Load-more is turned back on because an earlier empty result or a reached last page
            // may have switched it off.
            refreshLayout?.setEnableLoadmore(true)
            items.addAll(list)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        } else {
            items.addAll(list)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
            refreshLayout?.finishLoadmore()
        }
        LogUtils.e("------page------>>"+page)
        LogUtils.e("------totalPage------>>"+totalPage)
        // Load-more stops once page reaches or passes the total stored from page 1. For example, with a total
        // of 3, it is switched off after page 3 arrives.
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(false)
        }
    }
    /** 点击物理键 */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isBack : Boolean = true
        // Back ends the activity and returns false. Every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            endOneActivity()
            isBack = false
        }
        return if (isBack) super.onKeyDown(keyCode, event) else false
    }
    /** 刷新停止 */
    override fun refreshStop() {
        // A failed first page shows the empty-history row. A failed later page steps page back, so
        // the next load-more asks for the same page again. For example, if page 3 fails, page
        // returns to 2 and the next load-more requests 3.
        if (page == 1) { //如果是第一页
            //停止刷新
            this.stopRefresh()
        } else {//如果不是第一页
            page -= 1
            //为了下次能够正常使用--停止刷新
            refreshLayout?.finishLoadmore()
        }
    }
    /** 停止刷新 */
    private fun stopRefresh() {
        items.clear()
        // The row height is width*15/10. For example, a width of 1080 gives 1620.
        val emptyBottom = EmptyBottom("暂无历史",Utils.winWidth * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        //为了下次能够正常使用--停止刷新
        refreshLayout?.finishRefreshing()
        // Load-more is disabled so the user cannot page beyond an empty first page.
        refreshLayout?.setAutoLoadMore(false)//禁止自动加载更多
        refreshLayout?.setEnableLoadmore(false)//禁止加载更多
    }
    /** 刷新开始 */
    override fun refreshStart() {
        // The placeholder is shown only for a pull-down request. The flag is cleared at once, so
        // the following load-more requests do not wipe the list.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...",Utils.winWidth * 15 / 10)
            items.add(emptyBottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }
    /** 快速点击类 */
    private class FastClick constructor(aty: ReadingHistoryActivity) : OnClickFastListener(){
        private val atyInstance: WeakReference<ReadingHistoryActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            // Clicks that arrive after the activity has been collected or has started finishing
            // are ignored.
            if (aty == null || aty.isFinishing) {
                return
            }
            when (v.id) {
                R.id.view_back ->{//返回按钮
                    aty.endOneActivity()
                }
            }
        }
    }
}
