/*
 * Shows search results as a paged list of video rows, and lets the user pull to refresh, load more
 * pages, collect or uncollect a video, share it, and report that a video was played. Filter values
 * come in as a SearchSecondItem on the "search_video" bus channel. getList posts them with the
 * current page, getListSuccess merges the reply into items, and resumeData rolls back the page or
 * shows an empty placeholder when a reply has no data. The isRefresh flag is shared by list and
 * collection requests, and listRequestId lets callbacks tell whether a newer list request has
 * started since they were sent. Player views are released on pause, on stop, and when their row
 * scrolls off screen.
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
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalVideoViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.model.search.SearchVideoResponse
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.SearchVideoPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchVideoView
import com.zalmebex.ndrcsharebook.ui.ShareSingleChoiceActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.fragment_search_normal.*

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

/**
 * The MVP view for SearchVideoPresenter. Most of the work is done directly in the fragment through
 * OkHttpUtils and the adapter, not through the presenter.
 */
class SearchVideoFragment : BaseFragment<SearchVideoView, BasePresenter<SearchVideoView>>(),
        SearchVideoView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_normal, container, false)
    }

    /**
     * The order matters. initUI sets isPrepared before initData calls lazyLoad, and the recycler
     * view and adapter are set up before any list reply can reach them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<SearchVideoView> {
        return SearchVideoPresenter()
    }

    /**
     * The dialog is shown only while a collect or uncollect request is pending. It cannot be
     * cancelled by touch or back, so it stays up until that request's callback dismisses it.
     */
    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    internal var dialog: SpotsDialog? = null
    /**
     * Set once the view exists. Together with isSVVisible it gates lazyLoad and event-driven
     * reloads.
     */
    private var isPrepared = false
    /**
     * Busy flag shared by getList and collectionOrCancel, so only one of them starts at a time.
     * onLoadMore also checks it.
     */
    private var isRefresh = false
    private var isSVVisible = false
    /**
     * Guards selectVideo separately, so a play report can be sent while a list or collection
     * request is pending.
     */
    private var isSelcetRefresh = false
    /**
     * Used as the bus channel this fragment registers on and as the OkHttp tag for list requests.
     */
    private val okhttp_tag = "search_video"

    private fun initData() {
        setData()
        lazyLoad()
    }

    /**
     * Stores the filter fields from the event. It reloads page 1 with the loading placeholder only
     * if the view is ready and visible; otherwise the new filters are just kept for the next
     * request.
     */
    @Subscribe(channelId = "search_video", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (item != null) {
            LogUtils.e("-------content------>>$item")
            type = item.type
            key = item.key
            item_id = item.serClassificationids.toString().trim()
            channel_type_id = item.colunmn_second_id
            unit_id = item.unit_ids.toString().trim()
            if (isPrepared && isSVVisible) {
                page = 1
                // Clearing isRefresh lets this reload start even while another request is pending.
                // The older request's callbacks then see a changed listRequestId and leave the
                // flag alone.
                isRefresh = false
                isDownRefresh = true
                getList()
            }
        }
    }

    /**
     * Registration happens in onStart and removal in onStop, so events are received only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()
        NYBus.get().register(this, okhttp_tag)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        JZVideoPlayer.releaseAllVideos()
        NYBus.get().unregister(this, okhttp_tag)
    }

    private fun setData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val normalVideoViewBinder = NormalVideoViewBinder()
        // The empty-view binder gets a height of 13/20 of Utils.winHeight, so a winHeight of 1920
        // gives 1248.
        val emptyViewBinder = MainEmptyViewBinder(Utils.winHeight * 13 / 20, R.color.bg_f3f3f3)
        normalVideoViewBinder.setLis(object : NormalVideoViewBinder.OnClickLis {
            override fun click(mainVideo: MainVideo, position: Int) {
                selectVideo(mainVideo.id)
            }

            override fun collectionClick(view: View, mainVideo: MainVideo, position: Int) {
                JZVideoPlayer.releaseAllVideos()
                // The flag is true only when isCollection is exactly "0" after trimming. That
                // value selects the Cancel endpoint in collectionOrCancel, and any other value
                // selects Add.
                val is_collection = "0" ==  mainVideo.isCollection.trim()
                collectionOrCancel(is_collection, mainVideo.id, mainVideo, position)
            }

            override fun shareClick(view: View, mainVideo: MainVideo, position: Int) {
                toShareActivity(mainVideo)
            }
        })
        adapter.register(MainVideo::class.java, normalVideoViewBinder)
        adapter.register(EmptyBottom::class.java, emptyViewBinder)
        val mLayoutManager = LinearLayoutManager(activity)
        recycler_view?.layoutManager = mLayoutManager
        recycler_view?.adapter = adapter
        // 下拉刷新/上拉加载更多
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        // A pull refresh restarts at page 1 with the loading placeholder. Load more keeps the
        // current rows and asks for the next page.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList()
            }
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // While a request is in flight, the load-more spinner is closed and page is left
                // unchanged, so the page number does not drift.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // page is raised before the request. resumeData lowers it again if this page
                // brings no rows or fails.
                page += 1
                getList()
            }
        })
        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // When a row leaves the window and its player holds the data source now playing, all
            // videos are released, except while the current player is fullscreen.
            override fun onChildViewDetachedFromWindow(view: View) {
                val player = view.findViewById<JZVideoPlayer>(R.id.video_player)
                if (player != null) {
                    if (JZUtils.dataSourceObjectsContainsUri(player.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                        val jzVideoPlayer = JZVideoPlayerManager.getCurrentJzvd()
                        // 2 is the fullscreen state; fullscreen playback keeps running
                        if (jzVideoPlayer != null && jzVideoPlayer.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                            JZVideoPlayer.releaseAllVideos()
                        }
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }

    /**
     * Collecting takes the shared isRefresh flag, so a list load cannot start while this is
     * pending. The captured listRequestId lets the callbacks give the flag back only if no newer
     * list request has taken it over in the meantime.
     */
    private fun collectionOrCancel(is_collection: Boolean, id: String, mainVideo: MainVideo, position: Int) {
        if (isRefresh) {
            return
        }
        isRefresh = true
        val requestId = listRequestId
        if (dialog != null) {
            dialog?.show()
        }
        // This JSON string is only logged. The request body is the params map.
        val param = "{\"data\":{\"id\":\"$id\"}}"
        var baseUrl = "http://shuba.ndrc.gov.cn:8081/center?m=App&c=VideoCollection&a=Cancel"
        if (!is_collection) {
            baseUrl = "http://shuba.ndrc.gov.cn:8081/center?m=App&c=VideoCollection&a=Add"
        }
        val params = Utils.params
        params["id"] = id
        LogUtils.e("---GET_NEWS_COLLECTION--->>$param")
        OkHttpUtils
                .post()
                .url(baseUrl + Utils().token)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        // If onEvent has started a new list request since this one was sent,
                        // isRefresh now belongs to that request and is left set.
                        if (requestId == listRequestId) isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }
                        ToastUtil.showToast("网络不通,请重试?")
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("collectionOrCancel_response: " + response)
                        if (requestId == listRequestId) isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }
                        try {
                            // collectionOrCancelSuccess runs only when Utils.isTextNull accepts
                            // the response. A JSONException from parsing is caught and only
                            // printed.
                            if (Utils.isTextNull(response)) {
                                collectionOrCancelSuccess(response, mainVideo, position)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    @Throws(JSONException::class)
    fun collectionOrCancelSuccess(response: String?, mainVideo: MainVideo, position: Int) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val result = jsonObject.getInt("status")
            endToLogin(activity, result)
            if (result == NetInfo.NET_OPERATION_SUCCESS) {
                val is_collection = "0" ==  mainVideo.isCollection.trim()
                if (is_collection) {
                    mainVideo.isCollection = "1"
                } else {
                    mainVideo.isCollection = "0"
                }
                // The row is redrawn only if the same object is still at that position. After a
                // reload, position may point to a different video or past the end, and getOrNull
                // then yields null.
                if (items.getOrNull(position) === mainVideo) {
                    adapter.items = items
                    adapter.notifyItemChanged(position)
                }
            }
            if (jsonObject.has("msg")) {
                val msg = jsonObject.getString("msg")
                ToastUtil.showToast(msg)
            }
        }
    }

    /**
     * Posts a play report for the video. The reply is only logged, and isSelcetRefresh stops a
     * second report from starting until this one ends.
     */
    private fun selectVideo(linkId: String) {
        if (isSelcetRefresh) {
            return
        }
        isSelcetRefresh = true
        val param = "{\"data\":{\"linkId\":\"$linkId\"}}"
        val params = Utils.params
        params["linkId"] = linkId
        LogUtils.e("---SELECT_VIDEO--->>$param")
        OkHttpUtils
                .post()
                .url("http://shuba.ndrc.gov.cn:8081/center?m=App&c=Video&a=Play" + Utils().token)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isSelcetRefresh = false
                    }

                    override fun onResponse(response: String, id: Int) {
                        isSelcetRefresh = false
                        LogUtils.e("SELECT_VIDEO_response: " + response)
                    }
                })
    }

    private fun toShareActivity(mainVideo: MainVideo) {
        // Sharing is opened only when Utils.isTextNull accepts both the id and the title. The
        // trimmed values and from_mark 4 go to the share screen.
        if (Utils.isTextNull(mainVideo.id) && Utils.isTextNull(mainVideo.title)) {
            val intent = Intent(activity, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", mainVideo.id.trim())
            intent.putExtra("title", mainVideo.title.trim())
            intent.putExtra("from_mark", 4)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    /**
     * The 1-based page being requested or last loaded.
     */
    private var page = 1
    /**
     * Raised by each getList call. List callbacks compare it with their captured value and drop
     * replies from older requests.
     */
    private var listRequestId = 0
    /**
     * Backing list for the adapter. It holds either MainVideo rows or a single EmptyBottom
     * placeholder.
     */
    private val items = ArrayList<Any>()
    private val adapter = MultiTypeAdapter()
    /**
     * When true, the next getList replaces the list with the loading placeholder. startRefresh
     * clears it again.
     */
    private var isDownRefresh = true

    private fun initUI() {
        isPrepared = true
    }

    /**
     * Set from the reply's "total" field on page 1. Load more is turned off once page reaches it.
     */
    private var totalPage = 0

    /**
     * This can be called before the view exists. lazyLoad then returns early, and onViewCreated
     * retries through initData.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isSVVisible = true
            lazyLoad()
        } else {
            isSVVisible = false
        }
    }

    private var type = ""
    private var key = ""
    private var channel_type_id = ""
    private var item_id = ""
    private var unit_id = ""

    /**
     * Posts the string "1000" on the "search_content" channel, but only when the view is ready and
     * visible.
     */
    private fun lazyLoad() {
        if (!isPrepared || !isSVVisible) {
            return
        }
        NYBus.get().post("1000", "search_content")
    }

    /**
     * The isRefresh guard drops calls made while a request is in flight. Each accepted call gets a
     * new requestId, so replies to any older list request are ignored.
     */
    private fun getList() {
        if (isRefresh) {
            return
        }
        isRefresh = true
        val requestId = ++listRequestId
        startRefresh()
        // Logged only. The server receives the same values through params below.
        val param = "{\"data\":{\"key\":\"$key\", " +
                "\"type\":\"$type\", " +
                "\"itemId\":\"$item_id\", " +
                "\"channelTypeId\":\"$channel_type_id\", " +
                "\"officeId\":\"$unit_id\", " +
                "\"page\":\"$page\"}}"
        val params = Utils.params
        params["page"] = "" + page.toString()
        params["officeId"] = unit_id
        params["channelTypeId"] = channel_type_id
        params["itemId"] = item_id
        params["key"] = key
        params["type"] = type
        LogUtils.e("---GET_SEARCH_CONTENT_LIST--->>$param")
        OkHttpUtils
                .post()
                .url("http://shuba.ndrc.gov.cn:8081/center?m=App&c=Public&a=Search" + Utils().token)
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        // A stale failure returns without touching isRefresh or page, because a
                        // newer request owns them.
                        if (requestId != listRequestId) return
                        isRefresh = false
                        resumeData()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        if (requestId != listRequestId) return
                        isRefresh = false
                        LogUtils.e("GET_SEARCH_CONTENT_LIST_response: " + response)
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
     * Every path that does not add rows ends in resumeData. A missing status, a non-success
     * status, or content that is absent, empty or "null" in any case all count as no data.
     */
    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val result = jsonObject.getInt("status")
            endToLogin(activity, result)
            if (result == NetInfo.NET_GET_SUCCESS) {
                if (jsonObject.has("content")) {
                    val content = jsonObject.getString("content").toString().trim()
                    if ("" != content) {
                        val lowerContent = content.toLowerCase()
                        if ("null" != lowerContent) {
                            val searchVideoResponse = Gson().fromJson(response, SearchVideoResponse::class.java)
                            if (page == 1) {
                                var total_count = "1"
                                // "total" is trimmed and converted with toInt. For example, "3"
                                // makes totalPage 3, and load more is then turned off after page 3
                                // has loaded.
                                if (jsonObject.getString("total") != null) {
                                    total_count = jsonObject.getString("total").trim()
                                }
                                totalPage = total_count.toInt()
                                // Page 1 replaces the whole list, including any placeholder, while
                                // later pages append to it.
                                items.clear()
                                if (searchVideoResponse.content != null) {
                                    val contentSize = searchVideoResponse.content?.size
                                    if (contentSize!! > 0) {
                                        items.addAll(searchVideoResponse.content!!)
                                        refreshLayout?.finishRefreshing()
                                        refreshLayout?.setEnableLoadmore(true)
                                        adapter.items = items
                                        adapter.notifyDataSetChanged()
                                    } else {
                                        resumeData()
                                    }
                                } else {
                                    resumeData()
                                }
                            } else {
                                if (searchVideoResponse.content != null) {
                                    val contentSize = searchVideoResponse.content?.size
                                    if (contentSize!! > 0) {
                                        items.addAll(searchVideoResponse.content!!)
                                        adapter.items = items
                                        adapter.notifyDataSetChanged()
                                        refreshLayout?.finishLoadmore()
                                    } else {
                                        resumeData()
                                    }
                                } else {
                                    resumeData()
                                }
                            }
                            LogUtils.e("------page------>>$page")
                            LogUtils.e("------totalPage------>>$totalPage")
                            // This runs after a successful page and also after a later page with
                            // no rows, where resumeData has already lowered page. For example, an
                            // empty page 3 with totalPage 5 brings page back to 2, which leaves
                            // load more on.
                            if (page >= totalPage) {
                                refreshLayout?.setAutoLoadMore(false)
                                refreshLayout?.setEnableLoadmore(false)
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
        } else {
            resumeData()
        }
    }

    /**
     * On page 1 the list is replaced by the no-results placeholder. On later pages the page number
     * goes back by one, so the next load more asks for the same page again. For example, a failed
     * page 3 leaves page at 2.
     */
    private fun resumeData() {
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    /**
     * Also turns off load more, so the user cannot page past an empty first page.
     */
    private fun stopRefresh() {
        items.clear()
        // Width argument is 15/10 of Utils.winWidth, so 1080 gives 1620. This constructor also
        // passes a third argument of 1, which the loading placeholder in startRefresh leaves out.
        val bottom = EmptyBottom("没有找到相关的结果", Utils.winWidth * 15 / 10, 1)
        items.add(bottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    /**
     * Only first-page loads show the loading placeholder. Load more keeps the rows already shown.
     */
    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>$isDownRefresh")
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val bottom = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(bottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun initClick() {

    }
}
