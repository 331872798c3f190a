/*
 * Shows a paged list of book applications in a pull-to-refresh RecyclerView and lets the user like
 * or unlike an entry. Loads start from lazyLoad, an NYBus event or a refresh gesture, which set
 * page and isDownRefresh and call getBooks. getBooks posts the request, and getBooksSuccess parses
 * the reply into items for the MultiTypeAdapter; stopRefresh swaps the list for an empty-state
 * row. good and goodCancel post a like or unlike and patch one row in place. The isRefresh flag is
 * shared by every request, so only one list or like request runs at a time.
 */
package com.zalmebex.ndrcsharebook.frag.bookapplication

import android.app.Activity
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
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.BAMostPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.BAMostView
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

class BAMostFragment : BaseFragment<BAMostView, BasePresenter<BAMostView>>(), BAMostView {

    /**
     * Modal spinner for like and unlike requests; it cannot be dismissed by a tap or by back, so
     * it stays up until a callback or a guard in good/goodCancel dismisses it.
     */
    private var dialog: SpotsDialog?=null
    /**
     * Set by setUserVisibleHint; together with isPrepared it decides whether lazyLoad and onEvent
     * may fetch.
     */
    private var isBAVisible = false
    /**
     * Becomes true in initUI once the view exists, so a visibility change before onViewCreated
     * cannot reach recycler_view.
     */
    private var isPrepared = false
    /**
     * Busy flag shared by getBooks, good and goodCancel: while true, each returns at once and the
     * refresh gestures are finished without a request. It is cleared by error callbacks,
     * stopRefresh, the like callbacks, MyHandler and onDestroyView.
     */
    private var isRefresh = false
    /**
     * Parsed from "total" on page-1 replies and compared with page to switch load-more off.
     */
    private var totalPage = 0
    /**
     * Every request carries this tag, so onDestroy cancels all of them together.
     */
    private val okhttp_tag = "ba_most"
    /**
     * Backing list for the adapter: either BookApplication rows or a single EmptyBottom
     * placeholder.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    private var type = "3"
    /**
     * 1-based page sent to the server. Load-more advances it before the request, and an error or
     * an empty page steps it back. For example, a failed page 3 returns it to 2, so the next pull
     * asks for 3 again.
     */
    private var page = 1
    private val mHandler = MyHandler(this)
    /**
     * When true, the next startRefresh replaces the rows with a loading placeholder and resets
     * this flag. Load-more leaves it false, so rows already shown stay put.
     */
    private var isDownRefresh = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initUI must set isPrepared before initData calls lazyLoad. Otherwise a
        // fragment that was already visible would not load on first display.
        createDialog()
        initUI()
        initClick()
        initData()
    }

    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun createPresenter(): BasePresenter<BAMostView> {
        return BAMostPresenter()
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    /**
     * Events on channel "ba_most" arrive on the main thread, and the item itself is ignored.
     * isRefresh is forced to false first, so an event reloads page 1 with the loading placeholder
     * even while another request is in flight.
     */
    @Subscribe(channelId = "ba_most", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (isPrepared && isBAVisible) {
            page = 1
            isRefresh = false
            isDownRefresh = true
            getBooks()
        }
    }

    override fun onStart() {
        super.onStart()

        // Events are delivered only between onStart and onStop, matching this registration with
        // the unregister call below.
        NYBus.get().register(this, "ba_most")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "ba_most")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending list, like and unlike requests that share okhttp_tag.
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
    }

    private fun setData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val mainViewBinder = BookApplicationViewBinder()
        // The empty-state row is three quarters of the window height: 15/20 of Utils.winHeight.
        val emptyViewBinder = MainEmptyViewBinder(Utils.winHeight * 15 / 20, R.color.white)
        mainViewBinder.setLis(object : BookApplicationViewBinder.OnClickLis {
            override fun click(view: View, bookApplication: BookApplication, position: Int) {
                // A trimmed isding of "0" sends a like; any other non-null value sends an unlike;
                // a null isding does nothing.
                if (bookApplication.isding != null) {
                    when (bookApplication.isding?.trim()) {
                        "0" -> {
                            good(bookApplication, position)
                        }
                        else -> {
                            goodCancel(bookApplication, position)
                        }
                    }
                }
            }
        })

        // Both row types must be registered before setItems, or the adapter cannot bind the
        // placeholder or the book rows.
        adapter.register(BookApplication::class.java, mainViewBinder)
        adapter.register(EmptyBottom::class.java, emptyViewBinder)

        /*和RecyclerView做绑定*/
        val layoutManager = LinearLayoutManager(activity)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter
        refreshLayout?.setFloatRefresh(true)
        // Load-more stays off until a non-empty first page enables it in getBooksSuccess.
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A gesture during a running request is closed straight away instead of starting a
                // second request.
                if (isRefresh) {
                    refreshLayout?.finishRefreshing()
                    return
                }
                // Pull-down always restarts from page 1 and shows the loading placeholder.
                page = 1
                isDownRefresh = true
                getBooks()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // page is advanced before the request; onError or an empty reply steps it back.
                page++
                getBooks()
            }
        })
    }

    private fun getBooks() {
        // Guard against overlapping requests. After a successful reply the flag stays set until
        // MyHandler clears it.
        if (isRefresh) {
            return
        }
        isRefresh = true
        // Shows the loading placeholder when isDownRefresh is set, before the request goes out.
        startRefresh()
        val json = "{\"data\":{\"type\":\"$type\", \"page\":\"$page\"}}"
        val params = Utils.params
        // page and type are added as form fields to the map that Utils.params returns.
        params["page"] = page.toString() + ""
        params["type"] = type
        LogUtils.e("---BOOK_APPLICATION_LIST--->>$json")
        OkHttpUtils.post()
                .url("http://library.example:8081/center?m=App&c=Center&a=BookDemandList" + Utils().token)
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val errorMessage = e.message
                        LogUtils.e("---error--->>$errorMessage")
                        isRefresh = false
                        // A failed load-more rolls page back and only stops the load-more
                        // animation, so the rows already shown are kept. A failed first page
                        // replaces the list with the empty-state row.
                        if (page > 1) {
                            page--
                            refreshLayout?.finishLoadmore()
                        } else {
                            stopRefresh()
                        }
                    }
                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("BOOK_APPLICATION_LIST_response: $response")
                        try {

                            // The reply is parsed only when Utils.isTextNull accepts it. A
                            // JSONException thrown from getBooksSuccess is caught here and also
                            // leads to the empty state.
                            if (Utils.isTextNull(response)) {
                                getBooksSuccess(response)
                            } else {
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
     * A reply without "status", or with a status other than NET_GET_SUCCESS, goes to stopRefresh,
     * which clears every row even during load-more.
     */
    fun getBooksSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            // Every status, successful or not, is handed to endToLogin before the success check.
            endToLogin(activity as Activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                //成功
                val applicationsResponse = Gson().fromJson(response, BookApplicationsResponse::class.java)
                if (page == 1) {

                    // A missing total counts as "1"; a total of "4" gives totalPage 4.
                    val total = applicationsResponse.total?.trim()?:"1"
                    totalPage = Integer.parseInt(total)
                    val books = applicationsResponse.content
                    // A non-empty first page replaces all rows and turns load-more on; an empty
                    // first page shows the empty state.
                    if (books != null && books.isNotEmpty()) {
                        items.clear()
                        refreshLayout?.finishRefreshing()
                        refreshLayout?.setEnableLoadmore(true)
                        items.addAll(books)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    } else {
                        stopRefresh()
                    }
                } else {
                    val books = applicationsResponse.content
                    if (books != null && books.isNotEmpty()) {
                        items.addAll(books)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                        refreshLayout?.finishLoadmore()
                    } else {
                        // An empty later page rolls page back, so the next load-more asks for the
                        // same page again.
                        page--
                        refreshLayout?.finishLoadmore()
                    }
                }
                LogUtils.e("------page------>>$page")
                LogUtils.e("------totalPage------>>$totalPage")
                // With totalPage 3, loading page 3 turns load-more off. A first page whose total
                // is "1" does the same.
                if (page >= totalPage) {
                    LogUtils.e("------------>>")
                    refreshLayout?.setAutoLoadMore(false)
                    refreshLayout?.setEnableLoadmore(false)
                }

                // isRefresh is not cleared here: message 1 clears it after 200 ms, so gestures and
                // taps in that window are ignored.
                mHandler.sendEmptyMessageDelayed(1, 200)
            } else {
                stopRefresh()
            }
        } else {
            stopRefresh()
        }
    }

    /**
     * Sets the busy flag and shows the spinner first. Each failed check on the user id or item id
     * then undoes both before returning.
     */
    private fun goodCancel(bookApplication: BookApplication?, position: Int) {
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

        val json = "{\"data\":{\"uid\":\"" + CONST.userInfo?.id?.trim() + "\", \"bnaid\":\"" + bookApplication.id?.trim() + "\"}}"
        val params = Utils.params
        // Ids are trimmed, and a null becomes an empty string.
        params["bnaid"] = bookApplication.id?.trim()?:""
        params["uid"] = CONST.userInfo?.id?.trim()?:""
        LogUtils.e("---APPLICATION_GOOD_CANCLE--->>$json")
        OkHttpUtils.post()
                .url("http://library.example:8081/center?m=App&c=User&a=bookneedapplydingcancel" + Utils().token)
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val errorMessage = e.message
                        LogUtils.e("---error--->>$errorMessage")
                        isRefresh = false
                        dialog?.dismiss()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("APPLICATION_GOOD_CANCLE_response: $response")
                        // The busy flag and spinner are cleared before parsing, whatever the reply
                        // holds.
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
     * On NET_OPERATION_SUCCESS the item is marked "0" and its numeric dcount goes down by one ("5"
     * becomes "4"). The same object is stored back at position before the adapter is refreshed. On
     * any other status the server's "msg" is shown as a toast; a reply without "status" changes
     * nothing.
     */
    fun goodCancelSuccess(response: String?, bookApplication: BookApplication, position: Int) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity as Activity, status)
            if (status == NetInfo.NET_OPERATION_SUCCESS) {
                //成功
                bookApplication.isding = "0"
                if (bookApplication.dcount != null) {
                    val btotal = bookApplication.dcount?.trim()?:"0"
                    if (Utils.isNum(btotal)) {
                        // If dcount is null or not numeric, isding is still changed but the
                        // adapter is not notified.
                        bookApplication.dcount = (Integer.parseInt(bookApplication.dcount?.trim()) - 1).toString() + ""
                        items[position] = bookApplication
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                if (jsonObject.has("msg")) {
                    val msg = jsonObject.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        }
    }

    /**
     * Same guards and flow as goodCancel, but sends a like for the item.
     */
    private fun good(bookApplication: BookApplication?, position: Int) {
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
        val json = "{\"data\":{\"uid\":\"" + CONST.userInfo?.id?.trim() + "\", \"bnaid\":\"" + bookApplication.id?.trim() + "\"}}"
        val params = Utils.params
        params["bnaid"] = bookApplication.id?.trim()?:""
        params["uid"] = CONST.userInfo?.id?.trim()?:""
        LogUtils.e("---APPLICATION_GOOD--->>$json")
        OkHttpUtils.post()
                .url("http://library.example:8081/center?m=App&c=User&a=bookneedapplyding" + Utils().token)
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val errorMessage = e.message
                        LogUtils.e("---error--->>$errorMessage")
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
     * Mirrors goodCancelSuccess: it marks the item "1" and raises a numeric dcount by one, so "5"
     * becomes "6".
     */
    fun goodSuccess(response: String?, bookApplication: BookApplication, position: Int) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity as Activity, status)
            if (status == NetInfo.NET_OPERATION_SUCCESS) {
                //成功
                bookApplication.isding = "1"
                if (bookApplication.dcount != null) {
                    val btotal = bookApplication.dcount?.trim()?:"0"
                    if (Utils.isNum(btotal)) {
                        bookApplication.dcount = (Integer.parseInt(bookApplication.dcount?.trim()) + 1).toString() + ""
                        items[position] = bookApplication
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                if (jsonObject.has("msg")) {
                    val msg = jsonObject.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending message 1 so the handler does not run after the view is gone. isRefresh
        // is reset so a recreated view can load again.
        mHandler.removeCallbacksAndMessages(null)
        isRefresh = false
    }

    /**
     * Holds the fragment through a WeakReference, so a delayed message does not keep a finished
     * fragment alive.
     */
    private class MyHandler(aty: BAMostFragment) : Handler() {
        private val atyInstance: WeakReference<BAMostFragment> = WeakReference<BAMostFragment>(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment: BAMostFragment? = atyInstance.get()
            // Does nothing once the fragment has been collected or is being removed.
            if (fragment != null && !fragment.isRemoving) {
                when (msg.what) {
                    1 -> {
                        setRefresh(fragment)                    }
                    else -> {
                    }
                }
            }
        }

        fun setRefresh(fragment: BAMostFragment) {
            // 加载完成
            LogUtils.e("----------------->>")
            // Clears the busy flag, which lets the next refresh, load-more or like request
            // through.
            fragment.isRefresh = false
        }
    }

    private fun initUI() {
        isPrepared = true
    }

    /**
     * Runs whenever the fragment's visibility to the user changes, possibly before onViewCreated,
     * when isPrepared is still false.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isBAVisible = true
            lazyLoad()
        } else {
            isBAVisible = false
        }
    }

    private fun lazyLoad() {
        // Both flags must hold. Since isPrepared stays true, getBooks runs with the current page
        // on every change to visible, not only the first.
        if (isPrepared && isBAVisible) {
            LogUtils.e("-------review_content------>>")
            getBooks()
        }
    }

    private fun stopRefresh() {
        // The empty state: it clears the busy flag, replaces every row with one EmptyBottom, and
        // switches load-more off.
        isRefresh = false
        items.clear()
        // The placeholder width is 1.5 times the window width: Utils.winWidth * 15 / 10.
        val s = EmptyBottom("暂无申请", Utils.winWidth *    15 / 10, 1)
        items.add(s)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing() //停止刷新
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setAutoLoadMore(false)//停止加载更多
    }

    private fun startRefresh() {
        //讲目前界面上的消息去掉，并且还在界面上展示提示消息—正在加载
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val s = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(s)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun initClick() {
    }
}
