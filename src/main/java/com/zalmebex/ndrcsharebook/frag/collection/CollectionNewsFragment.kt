/*
 * Shows the user's collected news as a paged RecyclerView list, loaded from a server by POST
 * requests tagged so they can be cancelled. A NYBus event on the "collection_news" channel sets
 * the list type and starts page 1; pull-to-refresh also restarts at page 1, and load-more advances
 * the page. getList sends the request, getListSuccess parses the reply into the shared items list,
 * and every failure or empty reply goes through resumeData, which either shows a placeholder or
 * rolls the page back. Loading only proceeds once the view is prepared and the fragment is
 * visible, and isRefresh keeps requests from overlapping.
 */
package com.zalmebex.ndrcsharebook.frag.collection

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
import com.zalmebex.ndrcsharebook.binder.mainsearch.news.SearchNewsViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.search.SearchNewsResponse
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.CollectionNewsPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionNewsView
import com.zalmebex.ndrcsharebook.ui.WebActivity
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

class CollectionNewsFragment : BaseFragment<CollectionNewsView, BasePresenter<CollectionNewsView>>(), CollectionNewsView {

    private val okhttp_tag = "collection_news"

    /**
     * Set by initUI once the view exists; together with isCNVisible it gates both lazyLoad and
     * onEvent.
     */
    private var isPrepared : Boolean = false
    private var isCNVisible : Boolean =false

    /**
     * True while a request is in flight: getList returns at once, and onLoadMore closes its
     * indicator without changing the page.
     */
    private var isRefresh : Boolean = false
    /**
     * Taken from "total" on page-1 replies; load-more is switched off once page reaches it.
     */
    private var totalPage : Int = 0
    /**
     * Backs the adapter and holds either News rows or a single EmptyBottom placeholder.
     */
    private var items = mutableListOf<Any>()
    private var adapter = MultiTypeAdapter()
    /**
     * Comes from the last SearchSecondItem received and is sent as the "type" parameter; it stays
     * empty until the first event arrives.
     */
    private var type = ""
    /**
     * A value of 1 means the reply replaces the list, while a higher value means it is appended;
     * resumeData decrements it when a load-more fails.
     */
    private var page = 1
    /**
     * When true, the next startRefresh shows the loading placeholder and clears the flag, so only
     * the first request after a reset replaces the list.
     */
    private var isDownRefresh = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_normal, container, false)
    }

    /**
     * initUI must run before initData so that isPrepared is already true when lazyLoad checks it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<CollectionNewsView> {
        return CollectionNewsPresenter()
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    /**
     * Cancels any in-flight request first, then stores the type even if the fragment is hidden, so
     * a later event is not required for the type to be kept.
     */
    @Subscribe(channelId = "collection_news", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if(item !=null) {
            LogUtils.e("-------content------>>" + item.toString())
            OkHttpUtils.getInstance().cancelTag(okhttp_tag)
            type = item.type
            if(!isPrepared || !isCNVisible){
                return
            }
            // isRefresh is cleared here because the cancelled request may never reach its
            // callback, which would otherwise leave getList blocked.
            page=1
            isRefresh = false
            isDownRefresh = true
            getList()
        }
    }

    /**
     * The fragment only receives events between onStart and onStop; anything posted while it is
     * stopped is missed.
     */
    override fun onStart() {
        super.onStart()
        NYBus.get().register(this, okhttp_tag)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, okhttp_tag)
    }

    private fun setData() {
        initRecyclerView()
    }

    /**
     * Integer math: with a window height of 1920, the empty-view height is 1920*15/20 = 1440.
     */
    private fun initRecyclerView() {
        val firstPageViewBinder = SearchNewsViewBinder()
        val emptyViewBinder = MainEmptyViewBinder(Utils.getWinHeight()*15/20,R.color.white)
        firstPageViewBinder.setLis(object : SearchNewsViewBinder.OnClickLis {
            override fun click(view: View, news: News,position : Int) {
                // Navigation happens only when Utils.isTextNull(news.url) returns true, passing
                // url, id, title and from=1.
                if(Utils.isTextNull(news.url)){
                    val intent = Intent(activity,WebActivity::class.java)
                    intent.putExtra("url",news.url)
                    intent.putExtra("id",news.id)
                    intent.putExtra("title",news.title)
                    intent.putExtra("from",1)
                    activity?.startActivity(intent)
                    activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
                }
            }
        })
        // The adapter needs a binder for every class placed in items, which here means News and
        // EmptyBottom.
        adapter.register(News::class.java, firstPageViewBinder)
        adapter.register(EmptyBottom::class.java, emptyViewBinder)
        val layoutManager = LinearLayoutManager(activity)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter
        // Automatic load-more stays off, so more pages load only when the user pulls up; load-more
        // itself is enabled after a non-empty first page.
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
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
                // The page is bumped before the request; if the load fails, resumeData undoes it.
                page++
                getList()
            }
        })
        // Releases videos when the row holding the current video scrolls off screen, unless that
        // player is in fullscreen.
        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd = view.findViewById<JZVideoPlayer>(R.id.video_player)
                // Only acts if the detached row's player is using the data source that is
                // currently playing.
                if (jzvd != null
                        &&JZUtils.dataSourceObjectsContainsUri(jzvd.dataSourceObjects,JZMediaManager.getCurrentDataSource())) {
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

    private fun initUI() {
        isPrepared = true
    }

    /**
     * This can be called before the view exists; isPrepared is false then, so lazyLoad does
     * nothing and initData tries again later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>"+isVisibleToUser)
        if(isVisibleToUser){
            isCNVisible = true
            lazyLoad()
        }else {
            isCNVisible = false
        }
    }

    /**
     * Does not request the list itself; it posts "1000" on the "collection_content" channel, and
     * the list request starts only when onEvent receives an item.
     */
    private fun lazyLoad() {
        if(!isPrepared||!isCNVisible){
            return
        }
        LogUtils.e("-------collection_news------>>")
        NYBus.get().post("1000","collection_content")
    }

    private fun getList() {
        if(isRefresh) return
        isRefresh = true
        startRefresh()
        // Used only for logging; the request uses params. For example, type "a" and page 2 give
        // {"data":{"type":"a", "page":"2"}}.
        val content = "{\"data\":{\"type\":\"" + type + "\", \"page\":\"" + page + "\"}"+"}"
        val params = Utils.getParams()
        params["page"] = "" + page.toString()
        params["type"] = type
        LogUtils.e("---COLLECTION_LIST--->>" + content)
        // The token is appended to the URL, and the tag lets onEvent cancel the call.
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=Center&a=Collection"+Utils().getToken())
                .params(params).tag(okhttp_tag).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {
                LogUtils.e("---error--->>" + e.message)
                isRefresh = false
                resumeData()
            }

            override fun onResponse(response: String?, i: Int) {
                isRefresh = false
                LogUtils.e("COLLECTION_LIST_response: " + response)
                try {
                    // getListSuccess runs only when Utils.isTextNull(response) returns true;
                    // otherwise the reply is handled as a failure.
                    if(Utils.isTextNull(response)){
                        getListSuccess(response)
                    }else{
                        resumeData()
                    }
                } catch (e : JSONException){
                    resumeData()
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Checks the reply in this order: status present, status equal to NET_GET_SUCCESS, content
     * present, and content non-blank and not "null". Any failed check goes to resumeData. The
     * status is also passed to endToLogin before the success check.
     */
    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val jsonResponse = JSONObject(response)
        if(jsonResponse.has("status")){
            val status = jsonResponse.getInt("status")
            endToLogin(activity,status)
            if(status == NetInfo.NET_GET_SUCCESS){
                if(jsonResponse.has("content")){
                    // Characters at or below ' ' are trimmed, so whitespace-only content counts as
                    // empty.
                    val content = jsonResponse.getString("content").toString().trim { it <= ' ' }
                    if(content!=""&&content.toLowerCase() != "null"){
                        val searchNewsResponse = Gson().fromJson(response, SearchNewsResponse::class.java)
                        if (this.page == 1) {
                            // "total" is read only on page 1; for example, "3" allows pages 1 to
                            // 3.
                            val totalPages = if(jsonResponse.getString("total") != null)jsonResponse.getString("total").trim { it <= ' ' } else "1"
                            totalPage = totalPages.toInt()
                            // The loading placeholder is cleared only here, after a successful
                            // parse, so it stays visible until real rows replace it.
                            items.clear()
                            if (searchNewsResponse.content != null && searchNewsResponse.content!!.isNotEmpty()) {
                                items.addAll(searchNewsResponse.content!!)
                                refreshLayout?.finishRefreshing()
                                refreshLayout?.setEnableLoadmore(true)
                                adapter.items = items
                                adapter.notifyDataSetChanged()
                            } else {
                                resumeData()
                            }
                        } else {
                            if (searchNewsResponse.content != null && searchNewsResponse.content!!.isNotEmpty()) {
                                items.addAll(searchNewsResponse.content!!)
                                adapter.items = items
                                adapter.notifyDataSetChanged()
                                refreshLayout?.finishLoadmore()
                            } else {
                                resumeData()
                            }
                        }
                        LogUtils.e("------page------>>" + this.page)
                        LogUtils.e("------totalPage------>>" + totalPage)
                        // With totalPage 3, loading page 3 makes 3 >= 3, which disables load-more;
                        // page 2 leaves it on.
                        if (this.page >= totalPage) {
                            refreshLayout?.setAutoLoadMore(false)
                            refreshLayout?.setEnableLoadmore(false)
                        }
                    } else {
                        resumeData()
                    }
                } else {
                    resumeData()
                }
            }else{
                resumeData()
            }
        }else{
            resumeData()
        }

    }

    /**
     * On page 1 this shows the no-data placeholder; on later pages it steps back so the next pull
     * retries the same page. For example, if page 3 fails, page becomes 2 and the next pull
     * requests 3 again.
     */
    private fun resumeData() {
        if (page == 1) {
            //如果是刷新操作
            stopRefresh()
        } else {
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    /**
     * Replaces the list with the no-data EmptyBottom, whose width is 15/10 of the window width
     * (1080 becomes 1620). It passes a third argument of 1, which the loading placeholder does
     * not, and disables load-more.
     */
    private fun stopRefresh() {
        items.clear()
        val noData = EmptyBottom("暂无收藏",Utils.getWinWidth()*15/10,1)
        items.add(noData)
        adapter.items = items
        adapter.notifyDataSetChanged()

        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    /**
     * Only the first request after a reset swaps in the loading placeholder; later pages leave the
     * current rows in place while loading.
     */
    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>"+isDownRefresh)
        if(isDownRefresh){
            isDownRefresh = false
            items.clear()
            val loadData = EmptyBottom("正在加载...",Utils.getWinWidth()*15/10)
            items.add(loadData)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
        
    }

    private fun initClick() {
        
    }
}
