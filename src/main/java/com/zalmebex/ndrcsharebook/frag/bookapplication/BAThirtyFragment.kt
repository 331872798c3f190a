/*
 * Shows a paged list of book applications and lets the user like or unlike each one. The list
 * loads only once the view exists and the fragment is visible. getBooks posts a page request,
 * getBooksSuccess either replaces the list (page 1) or appends to it, and stopRefresh rolls back
 * on failure. A single isRefresh flag is shared by list loading and the like/unlike requests, so
 * only one of these runs at a time. A delayed Handler message clears the flag after a successful
 * load, and a bus event on channel "ba_thirty" forces a reload from page 1.
 */
package com.zalmebex.ndrcsharebook.frag.bookapplication

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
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
import com.zalmebex.ndrcsharebook.binder.bookapplication.BookApplicationViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.bookapplication.BookApplication
import com.zalmebex.ndrcsharebook.model.bookapplication.BookApplicationsResponse
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.BAThirtyPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.BAThirtyView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_re_normal.*
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * The presenter from createPresenter is a BAThirtyPresenter, but every request in this class is
 * sent directly through OkHttpUtils rather than through it.
 */
class BAThirtyFragment : BaseFragment<BAThirtyView, BasePresenter<BAThirtyView>>(), BAThirtyView {
    override fun createPresenter(): BasePresenter<BAThirtyView> {
        return BAThirtyPresenter()
    }

    private var isPrepared = false//控件初始化
    private var isBAVisible = false//界面是否可见
    /**
     * Set by getBooks, good and goodCancel. It is cleared by stopRefresh, by request errors, by
     * like responses, by MyHandler 200 ms after a successful list load, and by onDestroyView.
     */
    private var isRefresh = false//是否正在刷新
    private var totalPage = 0//信息总页数
    /**
     * Only the list request carries this tag, so onDestroy cancels only that request.
     */
    private val okhttp_tag = "ba_thirty"
    private var dialog: SpotsDialog? = null

    /**
     * This list is handed to the adapter, so it is the backing data for the RecyclerView. It holds
     * BookApplication rows or one EmptyBottom placeholder.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()

    /**
     * Sent unchanged as the "type" parameter of every list request.
     */
    private var type = "2"
    private var page = 1

    private val mHandler = MyHandler(this)
    /**
     * When true, the next getBooks first swaps the list for a loading placeholder. Pull-to-refresh
     * and the bus event set it, and startRefresh clears it.
     */
    private var isDownRefresh = true

    /**
     * Holds the fragment through a WeakReference, so a pending delayed message does not keep the
     * fragment reachable.
     */
    private class MyHandler(aty: BAThirtyFragment) : Handler() {
        private val atyInstance: WeakReference<BAThirtyFragment> = WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            // Drops the message once the fragment has been collected or is being removed.
            if (aty == null || aty.isRemoving) {
                return
            }
            when (msg.what) {
                1 -> setRefresh(aty)
            }
        }

        /**
         * Message 1 ends the busy period that began in getBooks, which lets new refreshes and
         * likes through again.
         */
        fun setRefresh(aty: BAThirtyFragment) {
            LogUtils.e("----------------->>")
            aty.isRefresh = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_normal, container, false)
    }

    /**
     * The order matters: initUI sets isPrepared before initData calls lazyLoad. That way a
     * visibility hint that came before the view existed can still trigger the first load here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }

    private fun createDialog() {
        // The dialog is neither cancelable nor closed by outside touches, so it stays up until a
        // like/unlike request finishes or is rejected.
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initData(){
        setData()
        lazyLoad()
    }

    /**
     * Runs on the main thread, only while the fragment is registered (between onStart and onStop).
     * The SearchSecondItem payload is ignored. The event only forces a reload from page 1, with
     * the loading placeholder.
     */
    @Subscribe(channelId = "ba_thirty", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (!isPrepared || !isBAVisible) {
            return
        }
        page = 1
        isRefresh = false
        isDownRefresh = true
        getBooks()
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart/onStop, so events sent while the fragment is stopped are
        // not received.
        NYBus.get().register(this, "ba_thirty")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "ba_thirty")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Like/unlike requests have no tag, so they are not cancelled here.
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)//取消okhttp的网络访问
    }

    /**
     * 加载布局
     */
    private fun setData() {
        //初始化RecyclerView
        initRecyclerView()
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        val binder = BookApplicationViewBinder()
        // The empty row height is three quarters of Utils.winHeight. For example, 1600 gives 1600
        // * 15 / 20 = 1200.
        val emptyBinder = MainEmptyViewBinder(Utils.winHeight * 15 / 20, R.color.white)
        binder.setLis(object : BookApplicationViewBinder.OnClickLis {
            override fun click(view: View, bookApplication: BookApplication, position: Int) {
                // An item whose isding is null ignores clicks. A trimmed "0" sends a like, and any
                // other value sends an unlike.
                if (bookApplication.isding != null) {
                    if ("0" == bookApplication.isding?.trim()) {
                        good(bookApplication, position)//点赞
                    } else {
                        goodCancel(bookApplication, position)//取消点赞
                    }
                }
            }
        })
        // Each class maps to its binder, which lets the same items list mix BookApplication rows
        // and the EmptyBottom placeholder.
        adapter.register(BookApplication::class.java, binder)
        adapter.register(EmptyBottom::class.java, emptyBinder)
        val manager = LinearLayoutManager(activity)
        recycler_view?.layoutManager = manager
        recycler_view?.adapter = adapter
        refreshLayout?.setFloatRefresh(true)//显示下拉高度
        refreshLayout?.setAutoLoadMore(false)//关闭自动加载更多
        refreshLayout?.setEnableOverScroll(false)//取消越界回弹
        refreshLayout?.setOverScrollBottomShow(false)//取消越界加载
        // Both callbacks give up right away while another request is in flight, but they still
        // call finish so the layout's indicator stops.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {//下拉刷新
                if (isRefresh) {
                    refreshLayout?.finishRefreshing()
                    return
                }
                page = 1
                isDownRefresh = true
                getBooks()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {//上拉加载
                LogUtils.e("-------------->>")
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // The page is incremented before the request. If the request fails, stopRefresh
                // decrements it again, so a failed load of page 3 leaves page back at 2.
                page++
                getBooks()
            }
        })
    }

    /**
     * 获取申请列表
     */
    private fun getBooks() {
        // The guard makes overlapping calls no-ops until the flag is cleared. This also blocks
        // loading while a like request is running.
        if (isRefresh) {
            return
        }
        isRefresh = true
        startRefresh()
        // This JSON text is built only for the log line. The request itself sends paramsMap.
        val strings = "{\"data\":{\"type\":\"$type\", \"page\":\"$page\"}}"
        val paramsMap = Utils.params
        paramsMap["page"] = "${page}"
        paramsMap["type"] = type
        LogUtils.e("---BOOK_APPLICATION_LIST--->>$strings")
        // The token from Utils is appended to the URL. The body is sent as form parameters from
        // Utils.params with page and type set.
        OkHttpUtils.post().url("http://books.example:8081/center?m=App&c=Center&a=BookDemandList" + Utils().token).params(paramsMap).tag(okhttp_tag).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                LogUtils.e("---error--->>${e.message}")
                // stopRefresh also clears isRefresh. On page 1 it replaces the list with the empty
                // placeholder, and on later pages it undoes the page increment.
                isRefresh = false
                stopRefresh()
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("BOOK_APPLICATION_LIST_response: $response")
                try {
                    // The body is parsed only when Utils.isTextNull(response) returns true;
                    // otherwise the load is treated as failed. A malformed body throws
                    // JSONException and is also handled by stopRefresh.
                    if (Utils.isTextNull(response)) {
                        getBooksSuccess(response)
                    }else{
                        stopRefresh()
                    }
                } catch (e: JSONException) {
                    stopRefresh()
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Runs on the response callback. A JSONException thrown here propagates to the try in
     * getBooks.
     */
    fun getBooksSuccess(response: String?) {
        val obj = JSONObject(response)
        if (obj.has("status")) {
            val status = obj.getInt("status")
            // endToLogin from BaseFragment is given every status before it is checked.
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                var bookApplicationsResponse = Gson().fromJson(response, BookApplicationsResponse::class.java)
                //刷新数据
                if (page == 1) {//下拉刷新
                    // A missing total counts as a single page. For example, total " 4 " becomes 4.
                    totalPage = bookApplicationsResponse.total?.trim()?.toInt() ?: 1
                    // A null or empty first page goes through stopRefresh. That shows the
                    // empty-state row, turns off load more and clears isRefresh.
                    if (bookApplicationsResponse.content?.isEmpty() != false) stopRefresh()
                    if (bookApplicationsResponse.content != null) {
                        if (!bookApplicationsResponse.content!!.isEmpty()) {
                            // Clearing here removes the loading placeholder added by startRefresh
                            // before the real rows are added.
                            items.clear()//清除首页缓存数据
                            refreshLayout?.finishRefreshing()
                            refreshLayout?.setEnableLoadmore(true)//允许上拉加载
                            items.addAll(bookApplicationsResponse.content!!)
                            adapter.setItems(items)
                            adapter.notifyDataSetChanged()
                        }
                    }
                } //加载数据
                else {
                    // An empty later page only ends the load-more animation. The page number stays
                    // advanced.
                    if (bookApplicationsResponse.content?.isEmpty() != false) refreshLayout?.finishLoadmore()
                    if (bookApplicationsResponse.content != null) {
                        if (!bookApplicationsResponse.content!!.isEmpty()) {
                            items.addAll(bookApplicationsResponse.content!!)
                            adapter.setItems(items)
                            adapter.notifyDataSetChanged()
                            refreshLayout?.finishLoadmore()
                        }
                    }
                }
                LogUtils.e("------page------>>$page")
                LogUtils.e("------totalPage------>>$totalPage")
                // When the current page reaches the total, load more is switched off. For example,
                // with page 4 and totalPage 4, further pull-ups do nothing until a refresh.
                if (page >= totalPage) {//最后一页
                    LogUtils.e("------------>>")
                    refreshLayout?.setAutoLoadMore(false)
                    refreshLayout?.setEnableLoadmore(false)//不允许上拉加载
                }
                // isRefresh stays true for another 200 ms after a successful load. MyHandler
                // clears it, which keeps quick repeated pulls from firing while the list settles.
                mHandler.sendEmptyMessageDelayed(1, 200)
            } else {
                stopRefresh()
            }
        } else {
            stopRefresh()
        }
    }

    /**
     * 取消点赞
     * uid 用户uid
     * bnaid 需求id
     */
    private fun goodCancel(bookApplication: BookApplication?, position: Int) {
        // This claims the same busy flag as list loading. An unlike is ignored while a page is
        // loading, and vice versa.
        if (isRefresh) {
            return
        }
        isRefresh = true
        dialog?.show()
        // Each early return undoes the flag and the dialog shown just above, so a rejected click
        // leaves the screen usable.
        if (CONST.userInfo == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        if (CONST.userInfo?.id == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        if (bookApplication == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        if (bookApplication.id == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        // Like getBooks, this string is only logged, and the server receives the bnaid and uid
        // form parameters.
        val strings = "{\"data\":{\"uid\":\"${CONST.userInfo?.id?.trim()}\", \"bnaid\":\"${bookApplication.id?.trim()}\"}}"
        val paramsMap = Utils.params
        paramsMap["bnaid"] = bookApplication.id?.trim() ?: ""
        paramsMap["uid"] = CONST.userInfo?.id?.trim() ?: ""
        LogUtils.e("---APPLICATION_GOOD_CANCLE--->>$strings")
        OkHttpUtils.post().url("http://books.example:8081/center?m=App&c=User&a=bookneedapplydingcancel" + Utils().token).params(paramsMap).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                LogUtils.e("---error--->>${e.message}")
                isRefresh = false
                dialog?.dismiss()
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("APPLICATION_GOOD_CANCLE_response: $response")
                // The flag and dialog are reset before parsing, so a JSONException in
                // goodCancelSuccess still leaves the screen usable.
                isRefresh = false
                dialog?.dismiss()
                try {
                    if (Utils.isTextNull(response)) {
                        goodCancelSuccess(response, bookApplication, position)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * The item is updated in memory only when the server reports NET_OPERATION_SUCCESS. Otherwise
     * the server's msg, if present, is shown as a toast.
     */
    fun goodCancelSuccess(response: String?, bookApplication: BookApplication, position: Int) {
        val obj = JSONObject(response)
        if (obj.has("status")) {
            val status = obj.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_OPERATION_SUCCESS) {
                // isding changes even when dcount is missing or not numeric. In that case the
                // adapter is not notified, and the row is redrawn only on the next refresh.
                bookApplication.isding = "0"
                if (bookApplication.dcount != null) {
                    val dcountStr = bookApplication.dcount?.trim() ?: "0"
                    if (Utils.isNum(dcountStr)) {
                        var dcount = dcountStr.toInt()
                        // The count is lowered by one. For example, " 5 " is trimmed and stored
                        // back as "4".
                        dcount -= 1
                        bookApplication.dcount = "$dcount"
                        //存储到列表
                        items[position] = bookApplication
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                if (obj.has("msg")) {
                    val msg: String = obj.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        }
    }

    /**
     * 点赞
     * uid 用户uid
     * bnaid 需求id
     */
    private fun good(bookApplication: BookApplication?, position: Int) {
        // This mirrors goodCancel step by step but calls the like endpoint. It shares the same
        // busy flag and the same early returns.
        if (isRefresh) {
            return
        }
        isRefresh = true
        dialog?.show()
        if (CONST.userInfo == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        if (CONST.userInfo?.id == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        if (bookApplication == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        if (bookApplication.id == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        val strings = "{\"data\":{\"uid\":\"${CONST.userInfo?.id?.trim()}\", \"bnaid\":\"${bookApplication.id?.trim()}\"}}"
        val paramsMap = Utils.params
        paramsMap["bnaid"] = bookApplication.id?.trim() ?: ""
        paramsMap["uid"] = CONST.userInfo?.id?.trim() ?: ""
        LogUtils.e("---APPLICATION_GOOD--->>$strings")
        OkHttpUtils.post().url("http://books.example:8081/center?m=App&c=User&a=bookneedapplyding" + Utils().token).params(paramsMap).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                LogUtils.e("---error--->>${e.message}")
                isRefresh = false
                dialog?.dismiss()
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("APPLICATION_GOOD_response: $response")
                isRefresh = false
                dialog?.dismiss()
                try {
                    if (Utils.isTextNull(response)) {
                        goodSuccess(response, bookApplication, position)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * On NET_OPERATION_SUCCESS the item is marked liked and its count raised. Any other status
     * shows the server's msg when it is present.
     */
    fun goodSuccess(response: String?, bookApplication: BookApplication, position: Int) {
        val obj = JSONObject(response)
        if (obj.has("status")) {
            val status = obj.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_OPERATION_SUCCESS) {
                bookApplication.isding = "1"
                if (bookApplication.dcount != null) {
                    val dcountStr = bookApplication.dcount?.trim() ?: "0"
                    if (Utils.isNum(dcountStr)) {
                        var dcount = dcountStr.toInt()
                        // For example, a dcount of "7" becomes "8". A count that Utils.isNum
                        // rejects leaves dcount unchanged and skips the redraw.
                        dcount += 1
                        bookApplication.dcount = "$dcount"
                        //存储到列表
                        items[position] = bookApplication
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                if (obj.has("msg")) {
                    val msg: String = obj.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending message 1, so the handler never touches a fragment whose view is gone.
        // isRefresh is reset by hand instead.
        mHandler.removeCallbacksAndMessages(null)
        isRefresh = false
    }

    /**
     * 初始化UI组件
     */
    private fun initUI() {
        // Together with isBAVisible, this gates lazyLoad and the bus event handler.
        isPrepared = true
    }

    /**
     * 可见时执行懒加载
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // This can be called before onViewCreated. lazyLoad then returns early, and initData
        // performs the first load once the view is ready.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isBAVisible = true
            lazyLoad()
        } else {
            isBAVisible = false
        }
    }

    /**
     * 控件已初始化且可见时加载数据
     */
    private fun lazyLoad() {
        // Both the view and visibility are required, so a page the user has not opened makes no
        // request.
        if (!isPrepared || !isBAVisible) {
            return
        }
        LogUtils.e("-------review_content------>>")
        getBooks()
    }

    /**
     * This is the common failure path, and it also handles an empty first page.
     */
    private fun stopRefresh() {
        isRefresh = false
        // For later pages it undoes the page++ from onLoadMore and leaves the current rows in
        // place.
        if (page > 1) {
            page--
            refreshLayout?.finishLoadmore()
            return
        }
        // On page 1 the list is replaced by a single empty-state row, and all loading gestures
        // except pull-to-refresh are disabled.
        items.clear()
        val emptyBottom = EmptyBottom("暂无申请", Utils.winWidth * 15 / 10,1)
        items.add(emptyBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setAutoLoadMore(false)
    }

    private fun startRefresh() {
        // The loading placeholder appears only for the first load, pull-to-refresh and the bus
        // event. Load more keeps the existing rows visible.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            var emptyBottom = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(emptyBottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun initClick() {
    }
}
