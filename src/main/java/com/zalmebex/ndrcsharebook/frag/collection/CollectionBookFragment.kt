/*
 * Shows the user's collected books in a three-column grid and loads them page by page from a
 * collection endpoint, with pull-to-refresh and load-more. The list is fetched only after a
 * SearchSecondItem arrives on the "collection_book" bus channel while the view is prepared and the
 * fragment is visible; that item's type becomes the filter for every later request. getList blocks
 * overlapping requests with isRefresh, sends page and type, and passes the body to getListSuccess,
 * which replaces the list on page 1 and appends on later pages. Failures and empty results go
 * through resumeData, which either shows an empty-state row or steps page back so the next
 * load-more asks for the same page again.
 */
package com.zalmebex.ndrcsharebook.frag.collection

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
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.CollectionBookPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionBookView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.fragment_re_normal.*

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

/**
 * 收藏图书
 */

class CollectionBookFragment : BaseFragment<CollectionBookView, BasePresenter<CollectionBookView>>(), CollectionBookView {
    /*----------------------------------- Fields and Constants ----------------------------------------*/

    private var isCBVisible = false

    /**
     * Set once the view exists; together with isCBVisible it gates both lazyLoad and the reload in
     * onEvent.
     */
    private var isPrepared = false

    /**
     * True while a list request is in flight; getList returns early while it is set, and both
     * network callbacks clear it.
     */
    private var isRefresh = false

    /**
     * Taken from the response total on page 1 only, and compared with page to decide when
     * load-more is switched off.
     */
    private var totalPage = 0

    /**
     * Tag attached to every list request so onEvent can cancel any request still pending before it
     * reloads with a new type.
     */
    private val okhttp_tag = "collection_book"

    /**
     * Backing list for the adapter and also read by the span lookup, so it must always hold
     * exactly what the grid shows.
     */
    private var items = mutableListOf<Any>()

    private var adapter = MultiTypeAdapter()

    private var type = ""

    /**
     * One-based page number; set to 1 for a fresh load, raised by load-more and lowered again by
     * resumeData when that page fails.
     */
    private var page = 1

    /**
     * When true, the next getList first replaces the grid with a loading placeholder; startRefresh
     * clears it so load-more pages append without wiping the list.
     */
    private var isDownRefresh = true

    /*----------------------------------- Methods Override ----------------------------------------*/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_re_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isPrepared must be set before initData runs, because lazyLoad checks it.
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<CollectionBookView> {
        return CollectionBookPresenter()
    }


    /*----------------------------------- Methods ----------------------------------------*/

    private fun initData() {
        setData()
        lazyLoad()
    }


    /**
     * Only delivered between onStart and onStop, because the fragment registers on this channel in
     * onStart and unregisters in onStop.
     */
    @Subscribe(channelId = "collection_book", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (item != null) {
            LogUtils.e("-------content------>>" + item.toString())
            // Cancels any pending request first, so a reply for the previous type is not mixed
            // into the list reloaded for the new one.
            OkHttpUtils.getInstance().cancelTag(okhttp_tag)
            type = item.type
            // If the fragment is hidden or its view is not ready, only the type is stored and
            // nothing is fetched yet.
            if (isPrepared && isCBVisible) {
                page = 1
                // Cleared by hand because the cancelled request may never reach a callback that
                // would reset it, and getList would otherwise return at once.
                isRefresh = false
                isDownRefresh = true
                getList()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        NYBus.get().register(this, "collection_book")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "collection_book")
    }

    private fun setData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        //RecyclerView数据
        val main: ReservingViewBinder = ReservingViewBinder()

        // The height is computed in integer arithmetic, multiplying before dividing; for example a
        // winHeight of 1920 gives 1920*15/20 = 1440.
        val mainEmpty= MainEmptyViewBinder(Utils.winHeight*15/20,R.color.white)

        main.setLis(object : ReservingViewBinder.OnClickLis {
            override fun click(view: View, mainBook: MainBook, position: Int) {
                toDetails(mainBook)
            }

        })
        adapter.apply {
            register(MainBook::class.java, main)
            register(EmptyBottom::class.java, mainEmpty)
        }

        val layoutManager =
                GridLayoutManager(activity, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Each MainBook takes one of the three columns, while any other row, such as an
                // EmptyBottom placeholder, fills the whole row.
                return if (items[position] is MainBook) 1 else 3
            }
        }
        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter


        refreshLayout?.setFloatRefresh(true)
        // Load-more only starts when the user drags; it is turned on after a successful first page
        // and off once the last page or an empty state is reached.
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull-down always restarts at page 1 and shows the loading placeholder again;
                // if a request is still in flight, getList returns without starting a new one.
                page = 1
                isDownRefresh = true
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // While a request is running, the load-more gesture is closed at once so the
                // indicator does not stay open, and page is left unchanged.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // page is raised before the request; if that page then fails or comes back empty,
                // resumeData lowers it again.
                page++
                getList()
            }
        })

        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            override fun onChildViewDetachedFromWindow(view: View) {
                val jzVideoPlayer = view.findViewById<JZVideoPlayer>(R.id.video_player)
                // Releases playback only when the detached row's player holds the current media
                // source, so scrolling away from other rows has no effect on the video that is
                // playing.
                if (jzVideoPlayer != null && JZUtils.dataSourceObjectsContainsUri(jzVideoPlayer.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val currentJzvd = JZVideoPlayerManager.getCurrentJzvd()
                    // A player in fullscreen keeps playing even after its row scrolls off.
                    if (currentJzvd != null && currentJzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }
        })
    }



    private fun toDetails(searchBook: MainBook?) {
        if (searchBook == null) return
        val bookId = searchBook.id ?: return
        val intent = Intent(activity, BookDetailsActivity::class.java)
        // The trim drops leading and trailing characters at or below the space character, such as
        // spaces, tabs and newlines.
        intent.putExtra("id", bookId.trim { it <= ' ' })
        intent.putExtra("cut_url", "")
        if (activity != null) {
            activity!!.startActivity(intent)
        }

        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun initUI() {
        // The fragment has no view work of its own here; this only marks the view as ready for
        // lazyLoad and onEvent.
        isPrepared = true
    }


    /**
     * Visibility is tracked separately from isPrepared, because this callback can arrive before
     * the view has been created.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isCBVisible = true
            lazyLoad()
        } else {
            isCBVisible = false
        }
    }

    /**
     * Posts the string "1000" on the "collection_content" channel; the list itself is only fetched
     * once onEvent later receives an item.
     */
    private fun lazyLoad() {
        if (isPrepared && isCBVisible) {
            //这里进行异步的数据加载操作

            NYBus.get().post("1000", "collection_content")
        }
    }

    private fun getList() {
        if (isRefresh) return
        isRefresh = true
        startRefresh()

        // Built only for the log line below; the request sends the params map instead.
        val data_str = "{\"data\":{\"type\":\"" + type + "\"" +
                ", \"page\":\"" + page + "\"}}"
        val params = Utils.getParams()
        params["page"] = page.toString() + ""
        params["type"] = type

        LogUtils.e("---COLLECTION_LIST--->>$data_str")

        // The token from Utils is appended straight to the query string, and the tag lets onEvent
        // cancel this call.
        OkHttpUtils
                .post()
                .url("http://books.example:8081/center?m=App&c=Center&a=Collection" + Utils().token)
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val message = e.message
                        LogUtils.e("---error--->>$message")
                        isRefresh = false
                        //停止刷新
                        resumeData()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        isRefresh = false
                        LogUtils.e("COLLECTION_LIST_response: $response")
                        try {
                            // The body is parsed only when Utils.isTextNull returns true;
                            // otherwise it is handled the same way as a failure.
                            if (Utils.isTextNull(response)) {
                                getListSuccess(response)
                            } else {
                                //停止刷新
                                resumeData()
                            }

                        } catch (e: JSONException) {
                            //停止刷新
                            resumeData()
                            e.printStackTrace()
                        }

                    }
                })
    }

    /**
     * 收藏列表结果
     * @param response
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            // Called for every status, successful or not, before the success check below.
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (jsonObject.has("content")) {
                    val start = jsonObject.getString("content")
                    // A content value that is blank or the literal text "null" in any case is
                    // treated as an empty result.
                    if ("" != start.trim { it <= ' ' }) {
                        if ("null" != start.trim { it <= ' ' }.toLowerCase()) {
                            // The whole response is parsed again, this time with Gson into the
                            // response model, and the JSONObject above is used only for these
                            // checks.
                            val booksResponse = Gson().fromJson(response, MainBooksResponse::class.java)
                            if (page == 1) {
                                // A missing total counts as one page, so load-more is switched off
                                // right after the first page.
                                val totalS: String? = if (booksResponse.total != null) {
                                    booksResponse.total?.trim { it <= ' ' }
                                } else {
                                    "1"
                                }
                                totalPage = Integer.parseInt(totalS)
                                // A first page with no books goes to resumeData, which shows the
                                // "暂无收藏" empty row instead of the list.
                                if(booksResponse.content!=null&&booksResponse.content?.size!=0){
                                    items.clear()
                                    refreshLayout?.finishRefreshing()
                                    refreshLayout?.setEnableLoadmore(true)
                                    items.addAll(booksResponse.content!!)
                                    adapter.items = items
                                    adapter.notifyDataSetChanged()
                                } else {
                                    resumeData()
                                }
                            } else {
                                //加载更多
                                if (booksResponse.content!=null&&booksResponse.content?.size!= 0) {
                                    items.addAll(booksResponse.content!!)
                                    adapter.items = items
                                    adapter.notifyDataSetChanged()
                                    refreshLayout?.finishLoadmore()
                                } else {
                                    // An empty later page steps page back by one before the
                                    // last-page check below.
                                    resumeData()
                                }
                            }
                            LogUtils.e ("------page------>>$page")
                            LogUtils.e ("------totalPage------>>$totalPage")
                            // For example, with a total of "3", loading page 3 reaches this branch
                            // and load-more is switched off until the next fresh load turns it on
                            // again.
                            if (page >= totalPage) {
                                LogUtils.e ("------------>>")
                                refreshLayout?.setAutoLoadMore(false)
                                refreshLayout?.setEnableLoadmore(false)
                                return
                            }
                        } else {
                            resumeData()
                        }
                    } else {
                        //无内容
                        resumeData()
                    }
                } else {
                    return
                }
            } else {
                //停止刷新
                resumeData()
            }
        } else {
            //停止刷新
            resumeData()
        }
    }

    //恢复数据
    private fun resumeData() {
        // Page 1 failures clear the grid to an empty state; later pages only undo the increment,
        // so if page 3 fails, page drops back to 2 and the next load-more asks for page 3 again.
        if(page==1){
            //主动刷新
            stopRefresh()
        }else{
            //上拉刷新
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    /**
     * 停止刷新动画
     */
    private fun stopRefresh() {
        items.clear()
        // The second argument is worked out in integer arithmetic, for example a winWidth of 1080
        // gives 1080*15/10 = 1620.
        val pager= EmptyBottom("暂无收藏",Utils.winWidth*15/10,1)
        items.add(pager)
        adapter.items=items
        adapter.notifyDataSetChanged()
        //停止刷新动画
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        // Load-more stays off until a later page-1 success turns it back on in getListSuccess.
        refreshLayout?.setEnableLoadmore(false)
    }


    private fun startRefresh(){
        LogUtils.e("----isDownRefresh----->>$isDownRefresh")
        if(isDownRefresh){
            // Cleared at once, so page 2 and later reuse the current list, while onRefresh and
            // onEvent set it again for a fresh load.
            isDownRefresh=false
            items.clear()
            val pager= EmptyBottom("正在加载...",Utils.winWidth*15/10)
            items.add(pager)
            adapter.items=items
            adapter.notifyDataSetChanged()
        }
    }

    private fun initClick() {}

}
