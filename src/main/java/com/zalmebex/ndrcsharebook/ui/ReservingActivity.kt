/*
 * Shows a paged three-column grid of MainBook items loaded through ReservingPresenter, with
 * pull-to-refresh, load-more and placeholder rows for loading and empty states. onCreate builds
 * the list, and startRefresh fires onRefresh, which calls getBooks; the presenter then calls back
 * refreshStart, getBooksSuccess or refreshStop. Those callbacks share page, totalPage, items and
 * isDownRefresh, so each request must set page (and isDownRefresh for page 1) before calling
 * getBooks. Tapping a book opens BookDetailsActivity, and a result code of 1156 reloads from page
 * 1.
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
import com.zalmebex.ndrcsharebook.binder.reserving.ReservingViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.presenter.ReservingPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ReservingView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import kotlinx.android.synthetic.main.activity_reserving.*
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference

class ReservingActivity : BaseActivity<ReservingView, ReservingPresenter<ReservingView>>(), ReservingView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reserving)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        initClick()
        initData()
    }

    override fun createPresenter(): ReservingPresenter<ReservingView> {
        return ReservingPresenter()
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
    }

    private fun initData() {
        tv_title?.text = resources.getString(R.string.reserving)
        setData()
    }

    private fun setData() {
        setTopView(view_top_top)
        initRecycleView()
    }

    private var isRefresh:Boolean = false
    private fun initRecycleView() {
        val bookViewBinder = ReservingViewBinder()
        // The placeholder row height is 32/40 of the window height; multiplying first keeps
        // integer math from truncating, so a 2000px window gives 1600px.
        val emptyBottom = MainEmptyViewBinder(Utils.getWinHeight() * 32/40, R.color.white)

        bookViewBinder.setLis(object :ReservingViewBinder.OnClickLis{
            override fun click(view: View, mainBook: MainBook, position:Int) {
                bookToDetails(mainBook)
            }
        })

        adapter.register(MainBook::class.java, bookViewBinder)
        adapter.register(EmptyBottom::class.java, emptyBottom)

        val layoutManager = GridLayoutManager(this, 3)
        // With 3 spans, each MainBook takes one cell, giving three per row, while any other item,
        // such as an EmptyBottom placeholder, fills a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return when(items[position]){
                    is MainBook -> 1
                    else -> 3
                }
            }
        }


        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)//禁止越界回弹
        refreshLayout?.setOverScrollBottomShow(false)//禁止滚动到底部,上拉Footer不显示

        refreshLayout?.setOnRefreshListener(object: RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getBooks()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // The page is incremented before the request; refreshStop decrements it again if
                // the request fails, so the next load-more retries the same page.
                page ++
                getBooks()
            }
        })
        
        // Triggers onRefresh, which makes the first page request.
        refreshLayout?.startRefresh()
    }

    private fun bookToDetails(mainBook: MainBook?) {
        // Navigation happens only when Utils.isTextNull returns true for the id; the id is sent
        // trimmed, with an empty cut_url and isCollection true, under request code 1155.
        if (Utils.isTextNull(mainBook?.id)){
            val intent = Intent(this, BookDetailsActivity::class.java)
            intent.putExtra("id", mainBook?.id?.trim())
            intent.putExtra("cut_url", "")
            intent.putExtra("isCollection", true)
            startOneActivityForResult(intent, 1155)
        }
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private var page = 1
    private fun getBooks() {
        // The presenter receives the page number as a string inside a list.
        val list = mutableListOf<Any?>()
        list.add(page.toString())
        if (null != getMPresenter()) getMPresenter()?.getBooks(list)
    }

    override fun getBooksSuccess(total:Int, list: List<MainBook>) {
        // Page 1 replaces the list and re-enables load-more after a refresh; later pages append to
        // it.
        if (page == 1){
            totalPage = total
            items.clear()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)
            items.addAll(list)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }else{
            items.addAll(list)
            adapter.items = items
            adapter.notifyDataSetChanged()
            refreshLayout?.finishLoadmore()
        }
        LogUtils.e("------page------>>"+page)
        LogUtils.e("------totalPage------>>"+totalPage)
        // total is compared against page, so it is treated as a page count; load-more stays
        // enabled until page reaches or passes it.
        if (page >= totalPage){
            LogUtils.e("------------>>")
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes via endOneActivity and returns false; every other key is passed to super.
        var isOnKeyDown = true
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {//返回键
                isOnKeyDown = false
                endOneActivity()
            }
            else -> isOnKeyDown = super.onKeyDown(keyCode, event)
        }

        return isOnKeyDown
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code returning 1156 restarts from page 1, and setting isDownRefresh shows
        // the loading placeholder again.
        if (resultCode == 1156){
            page = 1
            isDownRefresh = true
            getBooks()
        }
    }

    /**
     * A failed first page replaces the list with the empty placeholder, while a failed later page
     * keeps the shown items.
     */
    override fun refreshStop() {
        if (page == 1){
            stopRefresh()
        }else{
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // The third argument is passed only here, not in the loading placeholder in refreshStart.
        items.add(EmptyBottom("暂无预定", Utils.getWinWidth() *15/10, 1));
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    private var isDownRefresh:Boolean = true
    override fun refreshStart() {
        // Only requests marked as first-page reloads swap the grid for the loading placeholder;
        // clearing the flag keeps load-more requests from wiping items already shown.
        if (isDownRefresh){
            isDownRefresh = false
            items.clear()
            items.add(EmptyBottom("正在加载...", Utils.getWinWidth() *15/10));
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private var totalPage = 0
    private var items = mutableListOf<Any>()
    private val adapter = MultiTypeAdapter()

    /**
     * Holding the activity through a WeakReference keeps the click listener from keeping a
     * finished activity alive.
     */
    private class FastClick(aty: ReservingActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<ReservingActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val findAty = atyInstance.get()
            if (null != findAty) {
                // Clicks arriving while the activity is already finishing are ignored, so
                // endOneActivity is not called twice.
                if (!findAty.isFinishing) {
                    when (v.id) {
                        R.id.view_back -> {
                            findAty.endOneActivity()
                        }
                    }
                }
            }
        }
    }
}
