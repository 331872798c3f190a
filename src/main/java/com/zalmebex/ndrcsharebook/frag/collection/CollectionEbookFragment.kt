/*
 * Shows the user's collected items in a three-column grid, fetched page by page from the server
 * and filtered by a type that arrives as a SearchSecondItem on the NYBus channel
 * "collection_ebook". Once the view exists and the page is visible, lazyLoad posts "1000" to
 * "collection_content". onEvent stores the type and calls getList. getList posts type and page;
 * getListSuccess fills the shared items list, and resumeData rolls back the page or shows an empty
 * placeholder. The isRefresh flag lets only one request run at a time, while page and
 * isDownRefresh are shared by pull-down refresh, load-more and the event handler.
 */
package com.zalmebex.ndrcsharebook.frag.collection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.reserving.ReservingViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.model.main.MainBooksResponse
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.CollectionEBookPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionEBookView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * 电子书收藏
 */
class CollectionEbookFragment : BaseFragment<CollectionEBookView,
        BasePresenter<CollectionEBookView>>(), CollectionEBookView {

    /**
     * Set only by setUserVisibleHint; with isPrepared it gates both lazyLoad and fetching in
     * onEvent.
     */
    private var isCEVisible = false
    /**
     * Becomes true in initUI, after the view is created, so nothing is fetched before the
     * RecyclerView exists.
     */
    private var isPrepared = false
    /**
     * True while a list request is in flight; getList returns early and load-more closes at once
     * while it is set, and both network callbacks clear it.
     */
    private var isRefresh = false
    /**
     * Set from the response's total on page 1, or 1 when total is null; load-more is switched off
     * once page reaches it.
     */
    private var totalPage = 0
    /**
     * Attached to every list request so that onEvent can cancel the pending one when the type
     * changes.
     */
    private val okhttpTag = "collection_ebook"

    /**
     * Shared with the adapter; holds either MainBook rows or a single EmptyBottom placeholder,
     * never both from these methods.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    /**
     * Sent as the "type" parameter; stays empty until the first event arrives.
     */
    private var type = ""
    /**
     * One-based page number; raised before a load-more request and lowered again by resumeData if
     * that request fails.
     */
    private var page = 1
    /**
     * When true, the next getList first replaces the list with a loading placeholder; pull-down
     * refresh and onEvent set it, and startRefresh clears it.
     */
    private var isDownRefresh = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initClick()
        // initUI runs before initData so isPrepared is already true when lazyLoad is called here.
        initData()
    }

    override fun createPresenter(): BasePresenter<CollectionEBookView> {
        return CollectionEBookPresenter()
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    @Subscribe(channelId = "collection_ebook", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (item != null) {
            LogUtils.e("-------content------>>" + item.toString())
            OkHttpUtils.getInstance().cancelTag(okhttpTag)
            type = item.type
            if (!isPrepared || !isCEVisible) {
                return
            }
            page = 1
            isRefresh = false
            isDownRefresh = true
            getList()
        }
    }

    override fun onStart() {
        super.onStart()
        // Events arrive only between onStart and onStop, because the subscription is removed in
        // onStop.
        NYBus.get().register(this, "collection_ebook")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "collection_ebook")
    }

    private fun setData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val binder = ReservingViewBinder()
        // The empty view is 75% of the window height, e.g. 1920 * 15 / 20 = 1440.
        val emptyBinder = MainEmptyViewBinder(Utils.winHeight * 15 / 20, R.color.white)
        binder.setLis(object : ReservingViewBinder.OnClickLis {
            override fun click(view: View, mainBook: MainBook, position: Int) {
                toDetails(mainBook)
            }
        })
        adapter.register(MainBook::class.java, binder)
        adapter.register(EmptyBottom::class.java, emptyBinder)

        val manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A MainBook takes one of the three columns; anything else, such as the EmptyBottom
            // placeholder, spans all three and so fills a whole row.
            override fun getSpanSize(position: Int): Int =
                    if (items[position] is MainBook) 1 else 3
        }
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = manager
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter

        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        // Load-more runs only on an explicit pull-up, never automatically near the end.
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOverScrollBottomShow(false)
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Starts again from page 1 and asks startRefresh to swap in the loading
                // placeholder.
                page = 1
                isDownRefresh = true
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // While a request is running, the load-more indicator closes and page is left
                // unchanged, so no page is skipped.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // Example: page 2 becomes 3 here; if that request fails, resumeData sets it back
                // to 2 so the next pull asks for page 3 again.
                page++
                getList()
            }
        })

        view?.findViewById<RecyclerView>(R.id.recycler_view)?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            // When a detached row holds a player whose sources include the one now playing, all
            // videos are released unless the current player is fullscreen, so a video scrolled off
            // screen stops.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd = view.findViewById<JZVideoPlayer?>(R.id.video_player)
                jzvd?.run {
                    if (JZUtils.dataSourceObjectsContainsUri(dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                        val currentJzvd = JZVideoPlayerManager.getCurrentJzvd()
                        if (currentJzvd != null && currentJzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                            JZVideoPlayer.releaseAllVideos()
                        }
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {}
        })
    }

    private fun toDetails(ebooks: MainBook) {
        // The trimmed isEdata value picks the screen: "0" opens e-book details, "1" a normative
        // document, "3" book details; any other value does nothing.
        val edata = ebooks.isEdata.trim()
        when (edata) {
            "0" -> goEBookAct(ebooks)
            "1" -> goNDAct(ebooks)
            "3" -> goBookAct(ebooks)
        }
    }

    private fun goBookAct(ebooks: MainBook) {
        val intent = Intent(activity, BookDetailsActivity::class.java)
        intent.putExtra("id", ebooks.id.trim())
        // Book details always gets an empty cut_url here.
        intent.putExtra("cut_url", "")
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun goNDAct(ebooks: MainBook) {
        val intent = Intent(activity, NormativeDocumentActivity::class.java)
        intent.putExtra("id", ebooks.id.trim())
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun goEBookAct(ebooks: MainBook) {
        val intent = Intent(activity, EBookDetailsActivity::class.java)
        intent.putExtra("id", ebooks.id.trim())
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun initUI() {
        isPrepared = true
    }

    /**
     * This can be called before the view exists; lazyLoad then does nothing, and initData calls it
     * again later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isCEVisible = true
            lazyLoad()
        } else {
            isCEVisible = false
        }
    }

    private fun lazyLoad() {
        if (isPrepared && isCEVisible) {
            // Only announces that the page is ready; the list request itself starts when a
            // SearchSecondItem arrives on "collection_ebook".
            NYBus.get().post("1000", "collection_content")
        }
    }

    private fun getList() {
        // Pull-down, load-more and events all come through here, so a second call made during a
        // request is dropped.
        if (isRefresh) {
            return
        }

        isRefresh = true

        startRefresh()

        // This JSON string is only logged; the request sends the params map.
        val s = "{\"data\":{\"type\":\"$type\", \"page\":\"$page\"}}"
        val params = Utils.getParams()
        params["page"] = "" + page
        params["type"] = type
        LogUtils.e("---COLLECTION_LIST--->>$s")
        OkHttpUtils
                .post()
                .url("http://library.example:8081/center?" + "m=App&c=Center&a=Collection${Utils().token}")
                .params(params)
                .tag(okhttpTag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val message = e.message
                        LogUtils.e("---error--->>$message")
                        isRefresh = false
                        resumeData()
                    }

                    // isRefresh is cleared before parsing so that every outcome allows a retry.
                    // The body is parsed only when Utils.isTextNull returns true; otherwise, or on
                    // a JSONException, resumeData runs.
                    override fun onResponse(response: String?, id: Int) {
                        isRefresh = false
                        LogUtils.e("COLLECTION_LIST_response: $response")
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

    /**
     * Each failure path (no status, a status other than NET_GET_SUCCESS, missing, empty or "null"
     * content, an empty list) ends in resumeData. If the activity is gone, it returns without
     * touching the UI, after the status has been read and before endToLogin gets it.
     */
    fun getListSuccess(response: String?) {
        val obj = JSONObject(response)
        if (obj.has("status")) {
            val status = obj.getInt("status")
            val act: Activity = activity ?: return
            endToLogin(act, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (obj.has("content")) {
                    val s = obj.getString("content").toString().trim()
                    if (s != "" && s.toLowerCase() != "null") {
                        // The raw response is parsed a second time with Gson once the content
                        // field has been checked with JSONObject.
                        val ebooksResponse = Gson().fromJson(response, MainBooksResponse::class.java)
                        val content = ebooksResponse.content
                        if (content == null || content.isEmpty()) {
                            resumeData()
                            return
                        }
                        if (page == 1) {
                            // Example: a total of " 4 " gives 4 pages.
                            totalPage = ebooksResponse.total?.trim()?.toInt() ?: 1
                            items.clear()
                            view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                            // Load-more is switched back on because stopRefresh or an earlier last
                            // page may have turned it off.
                            view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
                            items.addAll(content)
                            adapter.items = items
                            adapter.notifyDataSetChanged()
                        } else {
                            items.addAll(content)
                            adapter.items = items
                            adapter.notifyDataSetChanged()
                            view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                        }
                        LogUtils.e("------page------>>$page")
                        LogUtils.e("------totalPage------>>$totalPage")
                        // Example: with totalPage 4, the response for page 4 turns load-more off.
                        if (page >= totalPage) {
                            LogUtils.e("------------>>")
                            view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
                            view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
                        }
                        return
                    }
                }
                resumeData()
            } else {
                resumeData()
            }
        } else {
            resumeData()
        }
    }

    private fun resumeData() {
        // On the first page the list becomes the "no collections" placeholder; on later pages the
        // loaded rows stay and only the page number is rolled back.
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // The width argument is 1.5 times the window width, e.g. 1080 * 15 / 10 = 1620.
        val bottom = EmptyBottom("暂无收藏", Utils.winWidth * 15 / 10, 1)
        items.add(bottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>$isDownRefresh")
        // Only the first request after a pull-down or an event clears the list; load-more requests
        // keep the rows already shown.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            // Shows "Loading..." in place of the rows until the response replaces it.
            val bottom = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(bottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun initClick() {
    }

}
