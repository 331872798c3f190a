/*
 * Shows book search results in a paged, pull-to-refresh list. Filter values arrive on the NYBus
 * "search_book" channel in onEvent, which resets to page 1 and calls getList; pulling down does
 * the same, and pulling up asks for the next page. getList posts the filters and page number, and
 * its callback hands the JSON to getListSuccess, which fills the shared items list or falls back
 * to resumeData on any failure. isRefresh lets only one request run at a time, while page,
 * isDownRefresh and totalPage decide whether the list is replaced, extended or closed to further
 * loading.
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
import com.zalmebex.ndrcsharebook.binder.mainsearch.book.SearchBooksViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.search.SearchBook
import com.zalmebex.ndrcsharebook.model.search.SearchBooksResponse
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.SearchBookPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchBookView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

class SearchBookFragment : BaseFragment<SearchBookView, BasePresenter<SearchBookView>>(),SearchBookView {

    /**
     * Set once in initUI; together with isSBVisible it gates both onEvent and lazyLoad, so no
     * request runs before the view exists and the page is shown.
     */
    private var isPrepared: Boolean = false
    /**
     * True from the start of getList until either network callback runs; while it is set, new
     * getList calls and load-more gestures are ignored.
     */
    private var isRefresh: Boolean = false
    private var isSBVisible: Boolean = false
    /**
     * Read from the "total" field of a page-1 response only, and compared with page to switch
     * load-more off.
     */
    private var totalPage: Int = 0
    /**
     * Tag for every search request, so onDestroyView can cancel whatever is still pending.
     */
    private val okhttp_tag : String = "search_book"
    /**
     * Backing list for the adapter: either SearchBook rows or a single EmptyBottom placeholder,
     * never both.
     */
    private val items : MutableList<Any> = mutableListOf()
    private val adapter : MultiTypeAdapter = MultiTypeAdapter()

    private var type : String = ""
    private var key : String = ""
    private var unit_id : String = ""
    private var book_sort : String = ""
    private var book_type : String = ""
    /**
     * Page number, starting at 1. It is raised before a load-more request and lowered again by
     * resumeData if that request yields nothing.
     */
    private var page : Int = 1
    /**
     * When true, the next getList first swaps the list for a loading placeholder; startRefresh
     * clears it after use.
     */
    private var isDownRefresh = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initClick()
        // initUI must run before initData, because lazyLoad inside initData returns early unless
        // isPrepared is already true.
        initData()
    }

    override fun createPresenter(): BasePresenter<SearchBookView> {
        return SearchBookPresenter()
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    @Subscribe(threadType = NYThread.MAIN,channelId = "search_book")
    fun onEvent(item: SearchSecondItem?) {
        if (item == null)return
        LogUtils.e("-------content------>>"+ item.toString())
        type = item.type
        key = item.key
        unit_id = item.book_unit_id.trim()//部门id
        book_sort = item.book_type_id.trim()//图书类型
        book_type = item.book_cls_ids.toString().trim()//图书分类
        if (!isPrepared || !isSBVisible)return//第一次进入fragment的时候，不会自动刷新，界面初始化完后再刷新
        // A new filter set starts again at page 1 with a fresh placeholder. isRefresh is cleared
        // so this request is not dropped behind one still in flight.
        page = 1
        isRefresh = false
        isDownRefresh = true
        getList()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so filter events posted while the fragment
        // is stopped are not received.
        NYBus.get().register(this,"search_book")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this,"search_book")
    }

    override fun onDestroyView() {
        // Cancels pending tagged requests; callbacks that still run check view for null before
        // touching the UI.
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
        super.onDestroyView()
    }

    private fun setData() {
        initRecycleView()
    }

    private fun initRecycleView() {
        var viewBinder = SearchBooksViewBinder()
        // The empty row takes 13/20 of the window height, e.g. 1300 px when Utils.winHeight is
        // 2000.
        var emptyView = MainEmptyViewBinder(Utils.winHeight * 13 / 20,R.color.bg_f3f3f3)
        viewBinder.setLis(object :SearchBooksViewBinder.OnClickLis{
            override fun click(view: View, book: SearchBook,position: Int) {
                toDetails(book)
            }
        })
        // Each item class needs its own binder; the list holds only SearchBook and EmptyBottom.
        adapter.register(SearchBook::class.java,viewBinder)
        adapter.register(EmptyBottom::class.java,emptyView)
        val layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOverScrollBottomShow(false)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Pull-down works like a new search: back to page 1, with the list replaced by the
                // loading placeholder.
                page = 1
                isDownRefresh = true
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // Ends the load-more animation at once when a request is already running, so page
                // is not advanced for a request that getList would drop.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                page += 1
                getList()
            }

        })
        view!!.findViewById<RecyclerView>(R.id.recycler_view)?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // release the playing video when its item scrolls out, unless the player is in screen mode 2
            override fun onChildViewDetachedFromWindow(view: View) {
                val videoPlayer = view.findViewById<JZVideoPlayer>(R.id.video_player)
                if (videoPlayer == null) return
                // Acts only when the detached row holds the player whose source is the one now
                // playing.
                if (JZUtils.dataSourceObjectsContainsUri(videoPlayer.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val currentJzvd = JZVideoPlayerManager.getCurrentJzvd()
                    if (currentJzvd != null && currentJzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }
        })
    }

    private fun toDetails(searchBook: SearchBook?) {
        // Rows without an id open nothing; the trimmed id is the only book-specific extra passed
        // to the details screen.
        val bookId = searchBook?.id ?: return
        val intent = Intent(activity,BookDetailsActivity::class.java)
        intent.putExtra("id", bookId.trim())
        intent.putExtra("cut_url", "")
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.anim_no, R.anim.other_out)
    }

    private fun initUI() {
        isPrepared = true
    }

    private fun initClick() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>"+ isVisibleToUser)
        // Becoming visible re-runs lazyLoad. Before onViewCreated, isPrepared is false and that
        // call does nothing.
        if (isVisibleToUser){
            isSBVisible = true
            lazyLoad()
        }else{
            isSBVisible = false
        }
    }

    private fun lazyLoad() {
        if (!isPrepared || !isSBVisible)return
        // Posts the string "1000" on the "search_content" channel. This fragment's own filters
        // come back only through onEvent on "search_book".
        NYBus.get().post("1000", "search_content")
    }

    private fun getList(){
        // Guard against overlapping requests. The flag is set before startRefresh and cleared in
        // both callbacks.
        if (isRefresh)return
        isRefresh = true
        startRefresh()
        var baseStr = "{\"data\":{\"key\":\"$key\", "
        baseStr += "\"type\":\""+ type
        baseStr += "\", \"bookSort\":\"" + book_sort
        baseStr += "\", \"bookType\":\""+ book_type
        baseStr += "\", \"officeId\":\""+ unit_id
        baseStr += "\", \"page\":\""+ page +"\"}}"

        // Utils.params is filled with the same six keys on every call, so each request overwrites
        // the values left by the last one.
        var params : MutableMap<String,String> = Utils.params
        params.put("page", page.toString() + "")
        params.put("officeId", unit_id)
        params.put("bookType", book_type)
        params.put("bookSort", book_sort)
        params.put("key", key)
        params.put("type", type)
        LogUtils.e("---GET_SEARCH_CONTENT_LIST--->>"+ baseStr)
        OkHttpUtils.post()
            .url("http://books.example:8081/center?m=App&c=Public&a=Search" + Utils().getToken())
            .params(params)
            .tag(okhttp_tag)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    LogUtils.e("---error--->>"+ e.message)
                    isRefresh = false
                    // The callback may arrive after the view is gone; isRefresh is still cleared
                    // first so later requests are not blocked.
                    if (view == null) return
                    resumeData()
                }

                override fun onResponse(response: String?, id: Int) {
                    isRefresh = false
                    if (view == null) return
                    LogUtils.e("GET_SEARCH_CONTENT_LIST_response: " + response)
                    try {
                        // The body is parsed only when Utils.isTextNull returns true for it;
                        // otherwise the empty or failure path runs.
                        if (Utils.isTextNull(response)) {
                            getListSuccess(response)
                        } else {
                            resumeData()
                        }
                    } catch (e : JSONException){
                        // JSONException from getListSuccess, such as a page-1 reply without
                        // "total", lands here and is treated like an empty result.
                        resumeData()
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Checks the reply step by step (status, success code, non-empty "content") and sends any
     * failed check to resumeData, which handles page 1 and later pages differently.
     */
    fun getListSuccess(response: String?) {
        var json = JSONObject(response)
        if (!json.has("status")){
            resumeData()
            return
        }
        val status = json.getInt("status")
        // Every status code goes to endToLogin before the success check, including failure codes.
        endToLogin(activity,status)
        if (status != NetInfo.NET_GET_SUCCESS){
            resumeData()
            return
        }
        if (!json.has("content")){
            resumeData()
            return
        }
        val string = json.getString("content").trim()
        // A "content" field that is blank or the literal text null, in any letter case, counts as
        // no results.
        if ("" == string || "null" == string.toLowerCase()){
            resumeData()
            return
        }
        // Gson maps the whole reply body, not just the content field, onto SearchBooksResponse.
        val searchBookResponse : SearchBooksResponse = Gson().fromJson(response, SearchBooksResponse::class.java)
        if (page == 1){
            // Only the first page sets totalPage, and the list is cleared here so new results
            // replace earlier ones.
            var tot = if (json.getString("total") != null )  json.getString("total").trim() else "1"
            totalPage = tot.toInt()
            items.clear()
            if (searchBookResponse.content == null || searchBookResponse.content?.size ?: 0 <= 0){
                resumeData()
            } else {
                items.addAll(searchBookResponse.content!!)
                view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
            }
        }else{
            // An empty later page is not an error for the rows already shown: resumeData only
            // steps page back and ends the load-more animation.
            if (searchBookResponse.content == null || searchBookResponse.content?.size ?: 0 <= 0){
                resumeData()
            } else {
                items.addAll(searchBookResponse.content!!)
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
                view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
            }
        }
        LogUtils.e("------page------>>"+ page)
        LogUtils.e("------totalPage------>>"+ totalPage)
        // With total "3", loading page 3 turns load-more off; a single-page result turns it off
        // right after page 1.
        if (page >= totalPage){
            view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
            view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
        }
    }

    /**
     * Shared failure path. On page 1 it shows the no-results placeholder; on later pages it keeps
     * the current rows and undoes the page increment.
     */
    private fun resumeData() {
        if (page == 1){
            stopRefresh()
        } else {
            // Example: a failed request for page 4 puts page back to 3, so the next pull-up asks
            // for page 4 again.
            page = page - 1
            view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // The placeholder is 15/10 of the window width tall, e.g. 1620 px for a width of 1080.
        val bottom = EmptyBottom("没有找到相关的结果",Utils.winWidth * 15 / 10,1)
        items.add(bottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        // Load-more stays off until a successful page-1 response enables it again.
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>"+ isDownRefresh)
        // Runs only for page-1 loads: load-more requests keep the current rows and add to them
        // later.
        if (isDownRefresh){
            isDownRefresh = false
            items.clear()
            val bottom = EmptyBottom("正在加载...",Utils.winWidth * 15 / 10)
            items.add(bottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

}
