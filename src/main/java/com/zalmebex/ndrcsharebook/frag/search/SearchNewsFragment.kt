/*
 * Shows one page of news search results in a pull-to-refresh list and fetches further pages on
 * load-more. Search filters arrive as SearchSecondItem events on the "search_news" bus channel,
 * and each event triggers a fresh page-1 request while the fragment is both prepared and visible.
 * getList posts the filters over OkHttp, and getListSuccess parses the reply into the shared items
 * list behind the MultiTypeAdapter. Failures and empty replies go through resumeData, which either
 * shows a no-results row or rolls back the page counter. isRefresh allows only one request at a
 * time, and isDownRefresh decides whether a loading placeholder replaces the list first.
 */
package com.zalmebex.ndrcsharebook.frag.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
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
import com.zalmebex.ndrcsharebook.binder.mainsearch.news.SearchNewsViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.search.SearchNewsResponse
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.SearchNewsPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchNewsView
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

import kotlinx.android.synthetic.main.fragment_search_normal.*

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class SearchNewsFragment : BaseFragment<SearchNewsView, BasePresenter<SearchNewsView>>(), SearchNewsView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_normal, container, false)
    }

    /**
     * initUI must run before initData, because lazyLoad inside initData only posts if isPrepared
     * is already true.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<SearchNewsView> {
        return SearchNewsPresenter()
    }

    /**
     * isPrepared and isSNVisible must both be true before lazyLoad posts or an event starts a
     * reload.
     */
    private var isPrepared: Boolean = false
    private var isSNVisible: Boolean = false
    /**
     * Every search request carries this tag, so onDestroyView can cancel all of them at once.
     */
    private val okhttp_tag = "search_news"
    // adapters
    private var items = mutableListOf<Any>()
    /**
     * The adapter shows the same items list it is given through setItems, so each change to items
     * is followed by notifyDataSetChanged.
     */
    private var adapter = MultiTypeAdapter()

    // 第二栏目参数
    private var type = ""
    /**
     * These filters are set only by onEvent and keep their initial values until the first event
     * arrives.
     */
    private var key = ""
    private var channel_type_id = ""
    private var item_id = ""
    private var unit_id = ""

    /**
     * page is the page being requested, and totalPage is read from the page-1 reply.
     */
    private var page: Int = 1
    private var totalPage: Int = 0
    /**
     * isRefresh is true while a request is in flight; isDownRefresh makes the next startRefresh
     * show a loading row.
     */
    private var isRefresh = false
    private var isDownRefresh = true

    private fun initData() {
        setData()
        lazyLoad()
    }

    @Subscribe(channelId = "search_news", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        // A null event is ignored and the previous filters are kept.
        if(item != null) {
            LogUtils.e("-------content------>>" + item.toString())
            type = item.type
            key = item.key
            item_id = item.serClassificationids.toString().trim()
            channel_type_id = item.colunmn_second_id
            unit_id = item.unit_ids.toString().trim()

            //更新数据
            if(isPrepared && isSNVisible) {
                // A new filter always restarts at page 1 and shows the loading placeholder.
                // isRefresh is cleared first, so a request still in flight does not block this
                // one.
                page = 1
                isRefresh = false
                isDownRefresh = true
                getList()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop; an event posted while the fragment
        // is stopped never reaches onEvent.
        NYBus.get().register(this, "search_news")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "search_news")
    }

    override fun onDestroyView() {
        // Pending requests are cancelled and the busy flag is cleared, so a recreated view can
        // fetch again.
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
        isRefresh = false
        super.onDestroyView()
    }

    private fun setData() {

        initRecyclerView()
    }

    private fun initRecyclerView() {

        val newsBinder = SearchNewsViewBinder()
        // The empty row is 13/20 of the window height, e.g. 1248 px on a 1920 px window.
        val emptyBinder = MainEmptyViewBinder(Utils.winHeight * 13 / 20, R.color.bg_f3f3f3)

        newsBinder.setLis(object : SearchNewsViewBinder.OnClickLis{
            override fun click(view: View, news: News, position: Int) {
                newsClick(news)
            }
        })

        adapter.register(News::class.java, newsBinder)
        adapter.register(EmptyBottom::class.java, emptyBinder)
        val linearLayoutManager = LinearLayoutManager(activity)
        recycler_view?.layoutManager = linearLayoutManager
        recycler_view?.adapter = adapter

        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            // A pull-down refresh resets to page 1 and sets isDownRefresh, so the list is replaced
            // by the loading row.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // If a request is already running, the load-more spinner is closed at once rather
                // than left spinning.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // The page is advanced before the request; resumeData steps it back if that page
                // fails or comes back empty.
                page++
                getList()
            }
        })

        // 列表项移出窗口时释放正在播放的视频(全屏除外)
        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd = view.findViewById<JZVideoPlayer>(R.id.video_player)
                // The player in a row is released only if the row is playing the current media
                // source, and only if the current player is not fullscreen.
                if (jzvd != null && JZUtils.dataSourceObjectsContainsUri(jzvd.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val currentJzvd = JZVideoPlayerManager.getCurrentJzvd()
                    if (currentJzvd != null && currentJzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {
            }
        })
    }

    fun newsClick(news: News) {
        // The details screen opens only when Utils.isTextNull(news.url) returns true; otherwise
        // the click does nothing.
        if(Utils.isTextNull(news.url)) {
            // 跳转文章详情页面
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", news.url)
            intent.putExtra("id", news.id)
            intent.putExtra("title", news.sourceTitle)
            intent.putExtra("from", 1)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    private fun initUI() {
        isPrepared = true
    }

    private fun initClick() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>" + isVisibleToUser)
        if(isVisibleToUser) {
            isSNVisible = true
            // Becoming visible may post the content request, but only once the view is prepared.
            lazyLoad()
        } else {
            isSNVisible = false
        }
    }

    private fun lazyLoad() {
        //延迟加载 所需的数据请求 在这里实现
        if(isPrepared && isSNVisible) {
            LogUtils.e("-------search_news------>>")
            // Posts "1000" to the "search_content" channel. Any filter reply comes back through
            // onEvent.
            NYBus.get().post("1000", "search_content")
        }
    }

    private fun getList() {
        // A second call while one request is outstanding returns at once, so overlapping pages are
        // never sent.
        if(isRefresh) return
        isRefresh = true
        startRefresh()

        val content = "{\"data\":{\"key\":\"" + key + "\", \"type\":\"" + type + "\", \"itemId\":\"" + item_id + "\", \"channelTypeId\":\"" + channel_type_id + "\", \"officeId\":\"" + unit_id + "\", \"page\":\"" + page + "\"}" + "}"
        // The filter values are written into the map returned by Utils.params and sent as form
        // fields.
        val params: MutableMap<String, String> = Utils.params
        params.put("page", page.toString() + "")
        params.put("officeId", unit_id)
        params.put("channelTypeId", channel_type_id)
        params.put("itemId", item_id)
        params.put("key", key)
        params.put("type", type)

        LogUtils.e("---GET_SEARCH_CONTENT_LIST--->>" + content)
        OkHttpUtils
                .post()
                .url("http://sharebook.example:8081/center?m=App&c=Public&a=Search" + Utils().getToken())
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object: StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {

                        val msg = e.message
                        LogUtils.e("---error--->>" + msg)

                        isRefresh = false
                        resumeData()
                    }

                    override fun onResponse(response: String?, id: Int) {

                        // The busy flag is cleared before parsing, so a parse failure still allows
                        // the next request.
                        isRefresh = false
                        LogUtils.e("GET_SEARCH_CONTENT_LIST_response: " + response)

                        try {
                            // A response is parsed only when Utils.isTextNull(response) returns
                            // true; otherwise it counts as a failure.
                            if(Utils.isTextNull(response)) {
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
        val jbObject = JSONObject(response)
        if (jbObject.has("status")) {
            val status = jbObject.getInt("status")
            // status is passed to endToLogin before the success check, whatever its value.
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (jbObject.has("content")) {
                    val content = jbObject.getString("content").toString().trim()
                    // An empty content field, or one that reads "null" in any case, counts as no
                    // results.
                    if (("" == content) || ("null" == content.toLowerCase()))
                        return resumeData()
                    // The whole response is mapped onto SearchNewsResponse, not just the content
                    // field.
                    val result = Gson().fromJson(response, SearchNewsResponse::class.java)

                    if (page == 1) {
                        // total is read only on page 1 and is kept for later pages.
                        totalPage = Integer.parseInt(if (jbObject.getString("total") != null) jbObject.getString("total").toString().trim() else "1")
                        items.clear()
                        if (result.content != null && result.content!!.size > 0) {
                            items.addAll(result.content!!)
                            refreshLayout?.finishRefreshing()
                            refreshLayout?.setEnableLoadmore(true)
                            adapter.setItems(items)
                            adapter.notifyDataSetChanged()
                        } else {
                            resumeData()
                        }
                    } else {
                        // Later pages append to the existing items; an empty page is handled by
                        // resumeData.
                        if (result.content != null && result.content!!.size > 0) {
                            items.addAll(result.content!!)
                            adapter.setItems(items)
                            adapter.notifyDataSetChanged()
                            refreshLayout?.finishLoadmore()
                        } else {
                            resumeData()
                        }
                    }

                    LogUtils.e("------page------>>" + page)
                    LogUtils.e("------totalPage------>>" + totalPage)
                    // Load-more is turned off once the last page has arrived, e.g. after page 3
                    // when total is 3.
                    if (page >= totalPage) {
                        refreshLayout?.setAutoLoadMore(false)
                        refreshLayout?.setEnableLoadmore(false)
                    }
                } else {
                    resumeData()
                }

                return
            }
        }

        // This is reached when status is missing or is not NetInfo.NET_GET_SUCCESS.
        resumeData()
    }

    private fun resumeData() {
        // A failure on page 1 replaces the list with the no-results row. On a later page the
        // counter steps back, e.g. a failed page 3 leaves page at 2, so the next load-more asks
        // for 3 again.
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // The no-results row is 1.5 times the window width, e.g. 1620 for a 1080 px window.
        // Load-more is turned off so an empty list cannot page.
        val emptyBottom = EmptyBottom("没有找到相关的结果", Utils.winWidth * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()

        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>" + isDownRefresh)
        // Only the first call after isDownRefresh is set shows the loading row; load-more calls
        // keep the current items on screen.
        if(isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(emptyBottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }
}
