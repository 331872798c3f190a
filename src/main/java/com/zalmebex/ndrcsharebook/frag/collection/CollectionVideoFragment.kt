/*
 * Shows the user's collected videos in a paged, pull-to-refresh list, with buttons on each row to
 * play, share, or add or remove the collection. A SearchSecondItem arriving on the NYBus channel
 * "collection_video" sets the type filter and reloads page 1, but only once the view is prepared
 * and the fragment is visible to the user. getList posts the page request, getListSuccess fills
 * the shared items list, and resumeData or stopRefresh restore a usable state on failure or empty
 * results. The isRefresh flag lets only one list or collection request run at a time. Video
 * playback is released on pause, on stop, and when the playing row scrolls out of view.
 */
package com.zalmebex.ndrcsharebook.frag.collection

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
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
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.CollectionVideoPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionVideoView
import com.zalmebex.ndrcsharebook.ui.ShareSingleChoiceActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.fragment_re_normal.*

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class CollectionVideoFragment : BaseFragment<CollectionVideoView, BasePresenter<CollectionVideoView>>(), CollectionVideoView {

    /**
     * Set by setUserVisibleHint; lazyLoad and onEvent act only when this and isPrepared are both
     * true.
     */
    private var isCVVisible = false
    private var isPrepared = false
    /**
     * Set while a list or collect/cancel request is running. getList and collectionOrCancel return
     * early while it is set, and onLoadMore stops its indicator instead of paging.
     */
    private var isRefresh = false
    private var isSelcetRefresh = false//防止重复点击租状态
    /**
     * Parsed from "total" only when page 1 loads; once page reaches it, load-more is turned off.
     */
    private var totalPage = 0

    internal var dialog: SpotsDialog? = null

    /**
     * Built once, when the fragment object is constructed. getList tags each list request with it
     * so onEvent can cancel it by tag.
     */
    private val okhttp_tag = "" + id

    /**
     * Backing list handed to the adapter. It holds MainVideo rows, or a single EmptyBottom
     * placeholder while loading or when there are no results.
     */
    private var items: MutableList<Any> = mutableListOf()
    private var adapter = MultiTypeAdapter()

    private var type = ""
    /**
     * 1-based page index. onLoadMore increments it before the request, and resumeData decrements
     * it again if that page fails or comes back empty.
     */
    private var page = 1
    /**
     * When true, the next startRefresh replaces the list with a loading placeholder. It is then
     * cleared, so load-more requests keep the rows already shown.
     */
    private var isDownRefresh = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_re_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initUI sets isPrepared before initData calls lazyLoad, and the binders
        // and refresh listeners are set up before any data arrives.
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<CollectionVideoView> {
        return CollectionVideoPresenter()
    }

    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initData() {

        //初始化数据
        setData()

        lazyLoad()
    }

    /**
     * Any in-flight list request is cancelled first. isRefresh is then forced to false so the
     * cancelled call's flag cannot block the new getList.
     */
    @Subscribe(channelId = "collection_video", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (item != null) {
            LogUtils.e("-------content------>>" + item.toString())
            //取消当前请求
            OkHttpUtils.getInstance().cancelTag(okhttp_tag)

            type = item.type

            if (isPrepared && isCVVisible) {
                page = 1
                isRefresh = false
                isDownRefresh = true
                getList()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Registered in onStart and unregistered in onStop, so filter events are only received
        // while the fragment is started.
        NYBus.get().register(this, "collection_video")
    }

    override fun onStop() {
        super.onStop()

        LogUtils.e("---onStop--->>")
        JZVideoPlayer.releaseAllVideos()
        NYBus.get().unregister(this, "collection_video")
    }

    private fun setData() {

        //recyclerView
        initRecyclerView()

    }

    private fun initRecyclerView() {

        val binder = NormalVideoViewBinder()
        // The empty-state row is 15/20 of the window height, e.g. 1920 px gives 1440 px.
        val emptyBinder = MainEmptyViewBinder(Utils.getWinHeight()*15/20, R.color.white)

        binder.setLis(object : NormalVideoViewBinder.OnClickLis {
            override fun click(mainVideo: MainVideo, position: Int) {
                selectVideo(mainVideo.id)
            }

            override fun collectionClick(view: View, mainVideo: MainVideo, position: Int) {

                JZVideoPlayer.releaseAllVideos()

                // A trimmed isCollection of "0" passes true, which picks the cancel endpoint; any
                // other value uses the add endpoint. Playback is released first because a
                // successful cancel removes the row.
                collectionOrCancel("0" == mainVideo.isCollection.trim { it <= ' ' }, mainVideo.id, mainVideo, position)
            }

            override fun shareClick(view: View, mainVideo: MainVideo, position: Int) {
                toShareActivity(mainVideo)
            }

        })

        adapter.register(MainVideo::class.java, binder)
        adapter.register(EmptyBottom::class.java, emptyBinder)

        val manager = LinearLayoutManager(activity)

        recycler_view?.layoutManager = manager
        recycler_view?.adapter = adapter

        (recycler_view?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        recycler_view?.itemAnimator?.changeDuration = 0

        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        //是否显示滚动到底部的视图
        refreshLayout?.setOverScrollBottomShow(false)
        // A pull-down always restarts at page 1, and isDownRefresh makes startRefresh show the
        // loading placeholder.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList()

            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")

                // While another request runs, the load-more indicator is closed without changing
                // page, so no page number is skipped.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                page++
                getList()

            }
        })

        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // When a detached row holds the player for the current data source, all videos are
            // released. Fullscreen playback is the exception: it keeps playing even though its row
            // left the list.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd = view.findViewById<JZVideoPlayer>(R.id.video_player) ?: return

                if (JZUtils.dataSourceObjectsContainsUri(jzvd.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val jzvdd = JZVideoPlayerManager.getCurrentJzvd()
                    if (jzvdd != null && jzvdd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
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
     * Shows a non-cancellable dialog until the call finishes. The json string is only used for
     * logging; the request sends the id as a form parameter.
     */
    private fun collectionOrCancel(is_collection: Boolean, id: String, mainVideo: MainVideo, position: Int) {

        if (isRefresh) {
            return
        }

        isRefresh = true
        dialog?.show()

        val json = "{\"data\":{\"id\":\"" + id + "\"}}"

        val addUrl = "http://sharebook.example:8081/center?m=App&c=VideoCollection&a=Add"
        val cancelUrl = "http://sharebook.example:8081/center?m=App&c=VideoCollection&a=Cancel"
        val url = if (is_collection) cancelUrl else addUrl

        val params = Utils.getParams()
        params.put("id", id)

        LogUtils.e("---GET_NEWS_COLLECTION--->>" + json)
        OkHttpUtils
                .post()
                .url(url + Utils().getToken())
                .params(params)
                .build()
                .execute(object : com.zhy.http.okhttp.callback.StringCallback() {

                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)

                        isRefresh = false
                        dialog?.dismiss()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("collectionOrCancel_response: $response")

                        // The flag and dialog are reset before parsing, so a JSONException from
                        // the body cannot leave them stuck.
                        isRefresh = false
                        dialog?.dismiss()

                        try {
                            // The response is parsed only when Utils.isTextNull returns true.
                            if (Utils.isTextNull(response)) {

                                collectionOrCancelSuccess(response, mainVideo, position)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                })
    }

    /**
     * Reads "status" and passes it to endToLogin. Only a cancel ("0" item) that reports
     * NET_OPERATION_SUCCESS changes the list. Any "msg" is toasted whether or not the call
     * succeeded.
     */
    @Throws(JSONException::class)
    fun collectionOrCancelSuccess(response: String?, mainVideo: MainVideo, position: Int) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")

            endToLogin(activity, status)

            if (status == NetInfo.NET_OPERATION_SUCCESS) {

                if ("0" == mainVideo.isCollection.trim { it <= ' ' }) {

                    // position comes from the binder click. For example, items [A, B, C] with
                    // position 1 become [A, C].
                    items.removeAt(position)

                    adapter.setItems(items)
                    // Removing the last row replaces the list with the "no collections"
                    // placeholder and turns off load-more.
                    if (items.size==0){
                        stopRefresh()
                    }else{
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            if (jsonObject.has("msg")) {
                val msg = jsonObject.getString("msg")
                ToastUtil.showToast(msg)
            }
        }
    }

    /**
     * Uses its own flag, isSelcetRefresh, so it can run alongside list requests. The response is
     * only logged and does not change the list.
     */
    private fun selectVideo(linkId: String) {

        if (isSelcetRefresh) {

            return
        }

        isSelcetRefresh = true
        val json = "{\"data\":{\"linkId\":\"" + linkId + "\"}}"

        val params = Utils.getParams()
        params.put("linkId", linkId)
        LogUtils.e("---SELECT_VIDEO--->>" + json)
        OkHttpUtils
                .post()
                .url("http://sharebook.example:8081/center?m=App&c=Video&a=Play" + Utils().getToken())
                .params(params)
                .build()
                .execute(object : com.zhy.http.okhttp.callback.StringCallback() {

                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)

                        isSelcetRefresh = false
                    }

                    override fun onResponse(response: String, id: Int) {

                        isSelcetRefresh = false
                        LogUtils.e("SELECT_VIDEO_response: $response")
                    }

                })
    }

    private fun toShareActivity(mainVideo: MainVideo) {
        // The share screen opens only when both id and title pass Utils.isTextNull. Both values
        // are trimmed before they are passed on.
        if (Utils.isTextNull(mainVideo.id) && Utils.isTextNull(mainVideo.title)) {

            val intent = Intent(activity, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", mainVideo.id.trim { it <= ' ' })
            intent.putExtra("title", mainVideo.title.trim { it <= ' ' })
            intent.putExtra("from_mark", 4)//视频分享
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    private fun initUI() {

        isPrepared = true
    }

    /**
     * This can be called before the view exists. lazyLoad then does nothing until initData calls
     * it again after isPrepared is set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>"+isVisibleToUser)
        if (isVisibleToUser) {

            isCVVisible = true
            lazyLoad()
        } else {
            isCVVisible = false
        }
    }

    /**
     * Fetches nothing itself. It posts "1000" on "collection_content", and the list request itself
     * starts only from onEvent or the refresh listener.
     */
    private fun lazyLoad() {
        if (isPrepared && isCVVisible) {

            NYBus.get().post("1000", "collection_content")
        }
    }

    private fun initClick() {

    }

    /**
     * Marks a request as running, shows the loading placeholder if one is pending, and posts page
     * and type as form parameters. type is empty until an onEvent sets it.
     */
    private fun getList() {
        if (isRefresh) {

            return
        }
        isRefresh = true

        startRefresh()
        // Only logged; the request body is the params map.
        val json = "{\"data\":{\"type\":\"" + type + "\", \"page\":\"" + page + "\"}}"
        val params = Utils.getParams()

        params.put("page", page.toString() + "")
        params.put("type", type)
        LogUtils.e("---COLLECTION_LIST--->>" + json)
        OkHttpUtils
                .post()
                .url("http://sharebook.example:8081/center?m=App&c=Center&a=Collection" + Utils().getToken())
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : com.zhy.http.okhttp.callback.StringCallback() {

                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)

                        isRefresh = false
                        resumeData()
                    }

                    // isRefresh is cleared before parsing, so a bad body still allows the next
                    // request. A body rejected by isTextNull is treated like a failure.
                    override fun onResponse(response: String?, id: Int) {

                        isRefresh = false
                        LogUtils.e("COLLECTION_LIST_response: $response")


                        try {
                            if (Utils.isTextNull(response)) {
                                getListSuccess(response)
                            }else{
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
     * Any status other than NET_GET_SUCCESS, or a missing status, goes to resumeData. On success
     * the shape of "content" decides what happens: first page, later page or empty.
     */
    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")

            endToLogin(activity, status)

            if (status == NetInfo.NET_GET_SUCCESS) {

                if (jsonObject.has("content")) {
                    val content = jsonObject.getString("content").toString().trim { it <= ' ' }

                    // A blank or "null" content (in any case, e.g. "NULL") calls resumeData, and
                    // the checks that follow skip parsing.
                    if ("" == content || "null" == content.toLowerCase()) {
                        resumeData()
                    }
                    if ("" != content) {
                        if ("null" != content.toLowerCase()) {
                            // Gson parses the whole response into SearchVideoResponse, not just
                            // the content string.
                            val videosResponse = Gson().fromJson<SearchVideoResponse>(response, SearchVideoResponse::class.java)

                            if (page == 1) {
                                // Only the first page sets totalPage and clears the old items, so
                                // a refresh or a filter change replaces the list.
                                val totalPageStr = if (jsonObject.getString("total") != null) jsonObject.getString("total").trim { it <= ' ' } else "1"
                                totalPage = Integer.parseInt(totalPageStr)
                                items.clear()

                                if (videosResponse.content != null && videosResponse.content!!.isNotEmpty()) {

                                    items.addAll(videosResponse.content!!)

                                    refreshLayout?.finishRefreshing()
                                    refreshLayout?.setEnableLoadmore(true)
                                    adapter.setItems(items)
                                    adapter.notifyDataSetChanged()
                                } else {
                                    // An empty first page shows the "no collections" placeholder
                                    // and turns off load-more.
                                    stopRefresh()
                                }
                            } else {
                                if (videosResponse.content != null) {

                                    if (videosResponse.content!!.isNotEmpty()) {

                                        items.addAll(videosResponse.content!!)
                                        adapter.setItems(items)
                                        adapter.notifyDataSetChanged()
                                        refreshLayout?.finishLoadmore()
                                    } else {
                                        // An empty or missing later page goes through resumeData,
                                        // which steps page back by one.
                                        resumeData()
                                    }
                                } else {
                                    resumeData()
                                }
                            }
                            LogUtils.e("------page------>>$page")
                            LogUtils.e("------totalPage------>>$totalPage")

                            // Last page reached: stop loading more
                            if (page >= totalPage) {
                                // For example, with totalPage 3 this runs once page 3 has loaded;
                                // it also runs when an empty first page parsed a total of 1.
                                refreshLayout?.setAutoLoadMore(false)
                                refreshLayout?.setEnableLoadmore(false)
                            }
                        }
                    }
                }
            } else {

                resumeData()
            }
        } else {

            resumeData()
        }
    }

    /**
     * On page 1 the list becomes the empty placeholder. On a later page, page is stepped back so
     * the next load-more asks for the same page again: a failed page 3 returns to 2, then retries
     * 3.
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
        // Placeholder width is 15/10 of the window width, e.g. 1080 px gives 1620. The third
        // argument is only passed here and not in startRefresh.
        val empty = EmptyBottom("暂无收藏",Utils.getWinWidth()*15/10,1)
        items.add(empty)

        adapter.setItems(items)
        adapter.notifyDataSetChanged()

        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        // Load-more stays off until a first page with results calls setEnableLoadmore(true) again.
        refreshLayout?.setEnableLoadmore(false)
    }

    /**
     * Only acts when isDownRefresh is set, that is on the first load, a pull-down or a filter
     * change. The rows are replaced by a "loading" placeholder until the response arrives.
     */
    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>"+isDownRefresh)
        if (isDownRefresh) {
            isDownRefresh = false

            items.clear()
            val empty = EmptyBottom("正在加载...",Utils.getWinWidth()*15/10)
            items.add(empty)

            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }

    }

}
