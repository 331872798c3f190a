/*
 * Shows a three-column grid of borrowable books, loaded from the server page by page with
 * pull-to-refresh and load-more. Loading is gated on two flags: isPrepared (the view exists) and
 * isBBVisible (the page is visible). When both hold, becoming visible posts a bus message, and a
 * BorrowChoiceItem event restarts from page 1 with the new sort and type filters. getList refuses
 * overlapping requests through isRefresh and posts the filters and page number. getListSuccess
 * then fills items, while resumeData handles failures and empty results. The bus registration
 * lasts from onStart to onStop.
 */
package com.zalmebex.ndrcsharebook.frag.borrow

import android.content.Intent
import android.os.Bundle
import android.support.annotation.VisibleForTesting
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.borrow.BorrowBookViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBook
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBooksResponse
import com.zalmebex.ndrcsharebook.model.borrow.BorrowChoiceItem
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.BorrowBookPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.BorrowBookView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.fragment_borrow_normal.*

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

/**
 * 馆藏借阅  普通
 */
class BorrowBookFragment : BaseFragment<BorrowBookView, BasePresenter<BorrowBookView>>()
        , BorrowBookView {

    /**
     * Set by setUserVisibleHint; together with isPrepared it gates lazyLoad and filter-triggered
     * reloads.
     */
    private var isBBVisible: Boolean = false
    /**
     * Set once in initUI after the view exists and never reset.
     */
    private var isPrepared: Boolean = false
    /**
     * True while a list request is in flight; getList returns at once while it is set, and
     * onLoadMore ends the gesture without advancing page.
     */
    private var isRefresh = false //防止重复点击
    /**
     * Read from the response's total field on page-1 loads only; once page reaches it, load-more
     * is switched off.
     */
    private var totalPage = 0//当前页面总数（按多少条分页 ）
    /**
     * Put on every list request so again() can cancel the one in flight.
     */
    private val okHttpTag = "borrow_book"
    @VisibleForTesting
    private var items: MutableList<Any> = ArrayList()
    @VisibleForTesting
    private val adapter = MultiTypeAdapter()
    /**
     * Filters from the latest BorrowChoiceItem; they stay empty strings until one arrives.
     */
    private var sortId = ""
    private var typeId = ""
    /**
     * The 1-based page to request; onLoadMore increments it before fetching, and resumeData
     * decrements it again when a later page fails or is empty.
     */
    private var page = 1
    /**
     * Consumed by the next startRefresh, which then swaps the list for a loading placeholder;
     * load-more leaves it false so existing rows stay.
     */
    private var isDownRefresh = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_borrow_normal, container, false)
    }

    /**
     * initUI must run before initData because lazyLoad checks isPrepared; this is where a
     * visibility hint that arrived before the view existed is finally acted on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<BorrowBookView> {
        return BorrowBookPresenter()
    }

    private fun initData() {//set和加载数据
        setData()
        lazyLoad()
    }

    @Subscribe(threadType = NYThread.MAIN)
    fun onEvent(any: Any?) {
        // The filters are stored even while hidden, so the next getList uses them, but a reload
        // starts only when prepared and visible.
        when (any) {
            is BorrowChoiceItem -> {
                LogUtils.e("-------content------>>" + any.toString())
                sortId = any.sort_id
                typeId = any.type_id
                if (!isPrepared || !isBBVisible) {
                    return
                }
                again()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("--BorrowBookFragment--resultCode--->>" + resultCode)
        // A result code of 1304 triggers a full reload; other codes are ignored.
        when (resultCode) {
            1304 -> {
                again()
            }
        }
    }

    /**
     * isRefresh must be cleared by hand because the cancelled call's onError returns early without
     * touching it. Cancelling first keeps two requests from running together after the reset.
     */
    private fun again() {
        OkHttpUtils.getInstance().cancelTag(okHttpTag)
        page = 1
        isRefresh = false
        isDownRefresh = true
        getList()
    }

    override fun onStart() {
        super.onStart()
        // Bus events such as BorrowChoiceItem reach onEvent only between onStart and onStop.
        NYBus.get().register(this)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this)
    }


    private fun setData() {
        initRecycleView()
    }

    private fun initRecycleView() {
        val bookItem = BorrowBookViewBinder()
        // The empty placeholder's height is 28/40 of the window height; for example, a winHeight
        // of 1600 gives 1120.
        val empty = MainEmptyViewBinder(Utils.winHeight * 28 / 40, R.color.white)
        bookItem.setLis(object : BorrowBookViewBinder.OnClickLis {
            override fun click(view: View, book: BorrowBook, position: Int) {
                toDetails(book)
            }
        })
        adapter.register(BorrowBook::class.java, bookItem)
        adapter.register(EmptyBottom::class.java, empty)
        val manager = GridLayoutManager(activity, 3)
        // Each book takes one of three spans, so three fit per row; any other item, such as the
        // EmptyBottom placeholder, takes the full row.
        manager.spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (items[position]) {
                    is BorrowBook -> 1
                    else -> 3
                }
            }
        })
        recycler_view?.layoutManager = manager
        recycler_view?.adapter = adapter
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        // Pull-down restarts at page 1 and sets isDownRefresh so the loading placeholder replaces
        // the list. Unlike again(), it cancels nothing, so getList ignores it while a request is
        // running.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // page advances before the fetch, and resumeData rolls it back if that page brings
                // no books or fails.
                page++
                getList()
            }
        })
    }


    private fun toDetails(searchBook: BorrowBook?) {
        // Nothing opens when the book has no id. The id is trimmed and an empty cut_url is passed,
        // and because startActivityForResult is called on the activity, the result with request
        // code 1155 goes to the activity.
        if (searchBook?.id != null) {
            val intent = Intent(activity, BookDetailsActivity::class.java)
            intent.putExtra("id", searchBook.id?.trim())
            intent.putExtra("cut_url", "")
            activity?.startActivityForResult(intent, 1155)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    private fun initUI() {
        isPrepared = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>" + isVisibleToUser)
        // Becoming visible before onViewCreated does nothing yet, because isPrepared is still
        // false.
        when (isVisibleToUser) {
            true -> {
                isBBVisible = true
                lazyLoad()
            }
            else -> {
                isBBVisible = false
            }
        }
    }

    /**
     * Does not fetch anything itself; it only posts a message tagged borrow_fragment on NYBus, and
     * only when both prepared and visible.
     */
    private fun lazyLoad() {
        LogUtils.e("-------lazyLoad----->>")
        if (!isPrepared || !isBBVisible) {
            return
        }
        NYBus.get().post("1000", "borrow_fragment")
    }

    private fun getList() {
        if (isRefresh) {
            LogUtils.e("--------444444---->>")
            return
        }
        LogUtils.e("--------555555---->>")
        // Set before anything else so re-entry is refused; it is cleared on every later exit path
        // (no unit, error, response) except a cancelled call, which again() resets.
        isRefresh = true
        startRefresh()
        // Without a selected unit no request is made, and the list falls back the same way as for
        // an empty result.
        if (CONST.unit == null) {
            isRefresh = false
            resumeData()
            return
        }
        // param is only logged; the request itself sends the params map built below.
        val param = "{\"data\":{\"typeid\":\"" + typeId + "\", \"officeId\":\"" + CONST.unit?.id?.trim() + "\", \"paixu\":\"" + sortId + "\", \"page\":\"" + page + "\"}}"
        val params = Utils.params
        params.put("page", page.toString() + "")
        params.put("typeid", typeId)
        params.put("paixu", sortId)
        params.put("officeId", CONST.unit?.id?.trim() ?: "")
        LogUtils.e("---GET_BORROW_BOOK_LIST--->>" + param)
        OkHttpUtils
                .post()
                .url("http://books.example:8081/center?m=App&c=Book&a=morepage_booklist" + Utils().token)
                .params(params)
                .tag(okHttpTag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        // A cancelled call is ignored entirely, since again() has already reset
                        // the state.
                        if (call.isCanceled) return
                        val message = e.message
                        LogUtils.e("---error--->>" + message)
                        isRefresh = false
                        resumeData()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        // Cleared before parsing, so a JSONException thrown from getListSuccess
                        // still leaves loading possible. The body is parsed only when
                        // Utils.isTextNull returns true; otherwise, and on a JSONException,
                        // resumeData runs.
                        isRefresh = false
                        LogUtils.e("GET_BORROW_BOOK_LIST_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                getListSuccess(response)
                            } else {
                                resumeData()
                            }
                        } catch (e: JSONException) {
                            resumeData()
                            e.printStackTrace()
                        }
                    }

                })
    }

    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val obj = JSONObject(response)
        if (obj.has("status")) {
            val code = obj.getInt("status")
            endToLogin(activity,code)
            when (code) {
                NetInfo.NET_GET_SUCCESS -> {
                    if (obj.has("content")) {
                        val content = obj.getString("content")?.trim()
                        if (content != "") {
                            val s = content?.toLowerCase()
                            if (s != "null") {
                                val search = Gson().fromJson(response, BorrowBooksResponse::class.java)
                                val books = search.content
                                // A page-1 load replaces items and reads totalPage from total,
                                // while later pages append to the existing rows.
                                if (page == 1) {
                                    totalPage = (if (obj.getString("total") != null) obj.getString("total").trim() else "1").toInt()
                                    items.clear()
                                    if (books != null) {
                                        if (!books.isEmpty()) {
                                            items.addAll(books)
                                            refreshLayout?.finishRefreshing()
                                            refreshLayout?.setEnableLoadmore(true)
                                            adapter.items = items
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                } else {
                                    if (books != null) {
                                        if (!books.isEmpty()) {
                                            items.addAll(books)
                                            adapter.items = items
                                            adapter.notifyDataSetChanged()
                                            refreshLayout?.finishLoadmore()
                                        }
                                    }
                                }
                                // An empty or missing book list falls back through resumeData: on
                                // page 1 it shows the no-books placeholder, and on a later page it
                                // rolls page back.
                                if (books == null || books.isEmpty()) resumeData()
                                LogUtils.e("------page------>>" + page)
                                LogUtils.e("------totalPage------>>" + totalPage)
                                // For example, with totalPage 3, load-more turns off after the
                                // third page loads and comes back only when a page-1 load returns
                                // books.
                                if (page >= totalPage) {
                                    refreshLayout?.setAutoLoadMore(false)
                                    refreshLayout?.setEnableLoadmore(false)
                                }
                            } else resumeData()
                        } else resumeData()
                    } else resumeData()
                }
                else -> resumeData()
            }
        } else {
            resumeData()
        }
    }


    /**
     * Handles failures and empty results. On page 1 it shows the empty placeholder; on a later
     * page it undoes onLoadMore's increment, so a failed page 3 returns page to 2 and the next
     * load-more asks for page 3 again.
     */
    private fun resumeData() {
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // The placeholder height is 15/10 of the window width; for example, 1080 gives 1620.
        // Load-more stays off until a page-1 load returns books.
        val bottom = EmptyBottom("暂无图书", Utils.winWidth * 15 / 10, 1)
        items.add(bottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>" + isDownRefresh)
        // Runs on every getList, but only the first call after isDownRefresh was set shows the
        // loading placeholder, so appending pages keeps the current rows visible.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val bottom = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(bottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }


    private fun initClick() {//点击事件
    }

}
