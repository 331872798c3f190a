/*
 * Shows paged search results for e-books and normative documents in a RecyclerView, with
 * pull-to-refresh and load-more. Search criteria arrive as SearchSecondItem events on the
 * "search_ebook" bus channel, which is registered only between onStart and onStop. A request is
 * sent only once the view is prepared and the fragment is visible. getList sends a form POST whose
 * callbacks go to getListSuccess, which replaces or appends to the shared items list. Every failed
 * or empty outcome goes to resumeData. The isRefresh flag keeps a second request from starting
 * while one is pending, and isDownRefresh decides whether the next request first replaces the list
 * with a loading placeholder.
 */
package com.zalmebex.ndrcsharebook.frag.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager
import com.google.gson.Gson
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.mainsearch.ebook.SearchEbooksViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.search.SearchEbooksResponse
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.SearchEBookPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchEBookView
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class SearchEbookFragment : BaseFragment<SearchEBookView, BasePresenter<SearchEBookView>>(), SearchEBookView {
    /**
     * Set in initUI once the view exists; together with isSEVisible it gates both lazyLoad and the
     * fetch started by onEvent.
     */
    private var isPrepared = false
    /**
     * True while a request is pending: getList returns early and onLoadMore finishes at once. Both
     * request callbacks clear it first.
     */
    private var isRefresh = false
    private var isSEVisible = false
    /**
     * Read from the response's "total" only on page 1 and compared with page to switch load-more
     * off.
     */
    private var totalPage = 0
    private val okhttp_tag = "search_ebook"
    /**
     * One list reused as the adapter's items; it holds either EBooks results or a single
     * EmptyBottom placeholder.
     */
    private val items: MutableList<Any> = ArrayList()
    private val adapter = MultiTypeAdapter()
    /**
     * Search criteria from the last onEvent; they start empty and are sent as request params.
     */
    private var type = ""
    private var key = ""
    private var channel_type_id = ""
    private var item_id = ""
    private var unit_id = ""
    /**
     * One-based page of the next or last request; resumeData steps it back when a later page
     * fails.
     */
    private var page = 1
    /**
     * When true, the next startRefresh swaps the list for a loading placeholder; set by
     * pull-to-refresh and by a new search, and cleared once used.
     */
    private var isDownRefresh = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI must run before initData so that lazyLoad sees isPrepared as true.
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<SearchEBookView> {
        return SearchEBookPresenter()
    }

    private fun initData() {
        // The adapter and refresh layout must be set up before any response can arrive and touch
        // them.
        setData()
        lazyLoad()
    }

    @Subscribe(channelId = "search_ebook", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (item == null) return
        LogUtils.e("-------content------>>$item")
        type = item.type
        key = item.key
        item_id = item.serClassificationids.toString().trim { it <= ' ' }
        channel_type_id = item.colunmn_second_id
        unit_id = item.unit_ids.toString().trim { it <= ' ' }
        if (isPrepared && isSEVisible) {
            page = 1
            // Clearing isRefresh lets a new search go past the pending-request guard in getList.
            isRefresh = false
            isDownRefresh = true
            getList()
        }
    }

    override fun onStart() {
        super.onStart()
        // Events on the channel are delivered only while the fragment is started.
        NYBus.get().register(this, okhttp_tag)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, okhttp_tag)
    }

    private fun setData() {
        initRecycleView()
    }

    private fun initRecycleView() {
        val binder = SearchEbooksViewBinder()
        // Empty-view height is 13/20 of the window height, e.g. a window height of 2000 gives
        // 1300.
        val emptyBinder = MainEmptyViewBinder(Utils.winHeight * 13 / 20, R.color.bg_f3f3f3)
        binder.setLis(object : SearchEbooksViewBinder.OnClickLis {
            override fun click(view: View, ebooks: EBooks, position: Int) {
                toDetails(ebooks)
            }
        })
        adapter.register(EBooks::class.java, binder)
        adapter.register(EmptyBottom::class.java, emptyBinder)
        val manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        //开启浮动刷新
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOverScrollBottomShow(false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            // Pull-to-refresh restarts at page 1 and shows the loading placeholder.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // If a request is already pending, the load-more spinner is closed without
                // changing page.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // Advances the page before the request, e.g. 2 becomes 3; resumeData undoes this
                // if the page fails.
                page += 1
                getList()
            }
        })
        // Release the playing video when its item scrolls off screen, unless it is full screen
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}
            override fun onChildViewDetachedFromWindow(view: View) {
                val player = view.findViewById<JZVideoPlayer>(R.id.video_player)
                // Acts only on the detached row whose player's data sources contain the source now
                // playing.
                if (player != null && JZUtils.dataSourceObjectsContainsUri(player.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val jzVideoPlayer = JZVideoPlayerManager.getCurrentJzvd()
                    if (jzVideoPlayer != null && jzVideoPlayer.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }
        })
    }

    private fun toDetails(ebooks: EBooks) {
        // An isEdata of "0" opens EBookDetailsActivity and "1" opens NormativeDocumentActivity,
        // each with the trimmed id as the "id" extra; any other value does nothing.
        if ("0" == ebooks.isEdata.trim { it <= ' ' }) {
            val intent = Intent(activity, EBookDetailsActivity::class.java)
            intent.putExtra("id", ebooks.id.trim { it <= ' ' })
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        } else if ("1" == ebooks.isEdata.trim { it <= ' ' }) {
            val intent = Intent(activity, NormativeDocumentActivity::class.java)
            intent.putExtra("id", ebooks.id.trim { it <= ' ' })
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    private fun initUI() {
        isPrepared = true //界面视图初始化完成的标记
    }

    private fun initClick() {}
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // This can be called before the view exists; lazyLoad then does nothing because isPrepared
        // is false, and initData calls it again later.
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isSEVisible = true
            lazyLoad()
        } else {
            isSEVisible = false
        }
    }

    private fun lazyLoad() {
        // No request is made here; a message is posted on the "search_content" channel, and
        // fetching starts only when an onEvent arrives.
        if (isPrepared && isSEVisible) NYBus.get().post("1000", "search_content")
    }

    private fun getList() {
        if (isRefresh) return
        // Set before sending so that a load-more or another getList call cannot start a second
        // request in parallel.
        isRefresh = true
        startRefresh()
        // This string is only logged; the request sends the params map.
        val json = "{\"data\":{\"key\":\"" + key + "\", \"type\":\"" + type + "\", \"itemId\":\"" +
                item_id + "\", \"channelTypeId\":\"" + channel_type_id + "\", \"officeId\":\"" + unit_id +
                "\", \"page\":\"" + page + "\"}}"
        val params = Utils.params
        params["page"] = "" + page
        params["officeId"] = unit_id
        params["channelTypeId"] = channel_type_id
        params["itemId"] = item_id
        params["key"] = key
        params["type"] = type
        LogUtils.e("---GET_SEARCH_CONTENT_LIST--->>$json")
        OkHttpUtils
                .post()
                .url("http://books.example:8081/center?m=App&c=Public&a=Search" + Utils().token)
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>${e.message}")
                        isRefresh = false
                        // If the fragment's view is gone, the UI updates are skipped, because
                        // resumeData calls requireView.
                        if (this@SearchEbookFragment.view == null) return
                        resumeData()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        isRefresh = false
                        if (this@SearchEbookFragment.view == null) return
                        LogUtils.e("GET_SEARCH_CONTENT_LIST_response: $response")
                        try {
                            // A response that Utils.isTextNull accepts is parsed; anything else,
                            // or a JSONException from parsing, is handled like an empty result.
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

    fun getListSuccess(response: String?) {
        // Only a response with a status equal to NetInfo.NET_GET_SUCCESS and a "content" that is
        // neither blank nor "null" fills the list. endToLogin is called with every status before
        // this check. Page 1 replaces the items and page > 1 appends to them.
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (jsonObject.has("content")) {
                    val con = jsonObject.getString("content").trim { it <= ' ' }
                    if ("" != con && "null" != con.toLowerCase()) {
                        val searchEBooksResponse = Gson().fromJson(response, SearchEbooksResponse::class.java)
                        if (page == 1) {
                            // getString throws if "total" is missing, so such a response ends in
                            // resumeData through the JSONException catch.
                            val total_input = if (jsonObject.getString("total") != null) jsonObject.getString("total").trim { it <= ' ' } else "1"
                            totalPage = total_input.toInt()
                            items.clear()
                            if (searchEBooksResponse.content != null && searchEBooksResponse.content!!.size > 0) {
                                items.addAll(searchEBooksResponse.content!!)
                                requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                                requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
                                adapter.items = items
                                adapter.notifyDataSetChanged()
                            } else {
                                resumeData()
                            }
                        } else {
                            if (searchEBooksResponse.content != null && searchEBooksResponse.content!!.size > 0) {
                                items.addAll(searchEBooksResponse.content!!)
                                adapter.items = items
                                adapter.notifyDataSetChanged()
                                requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                            } else {
                                resumeData()
                            }
                        }
                        LogUtils.e("------page------>>$page")
                        LogUtils.e("------totalPage------>>$totalPage")
                        // This runs even after an empty page went to resumeData. For example, with
                        // total "3", reaching page 3 switches load-more off.
                        if (page >= totalPage) {
                            requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
                            requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
                        }
                    } else {
                        resumeData()
                    }
                } else {
                    resumeData()
                }
            } else {
                resumeData()
            }
        } else {
            resumeData()
        }
    }

    private fun resumeData() {
        // On page 1 the list is replaced by the no-results placeholder. On a later page, page is
        // stepped back so the next load-more asks again, e.g. a failed page 3 goes back to 2 and
        // then back to 3.
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // The placeholder says that no related results were found; its size is winWidth*15/10,
        // e.g. 1080 gives 1620.
        val emptyBottom = EmptyBottom("没有找到相关的结果", Utils.winWidth * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        // Load-more stays off until a page-1 response with results turns it back on.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>$isDownRefresh")
        // A load-more request skips this step and keeps the rows already shown.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(emptyBottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }
}
