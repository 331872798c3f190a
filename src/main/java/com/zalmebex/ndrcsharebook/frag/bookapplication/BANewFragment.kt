/*
 * Shows a paged list of book applications in a pull-to-refresh list, and lets the user toggle a
 * per-item flag whose count is adjusted in place. Loading is lazy: a request is sent only once the
 * view exists and the page is visible to the user, and a bus event on the "ba_new" channel reloads
 * from page 1. One busy flag, isRefresh, blocks overlapping list loads and toggles alike; it is
 * cleared by error paths, by the empty-state path, or 200 ms after a successful load through a
 * weakly held Handler. The shared items list holds either BookApplication rows or a single
 * EmptyBottom placeholder.
 */
package com.zalmebex.ndrcsharebook.frag.bookapplication

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.VisibleForTesting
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
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.BANewPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.BANewView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import dmax.dialog.SpotsDialog
import kotlinx.android.synthetic.main.fragment_re_normal.*
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class BANewFragment : BaseFragment<BANewView, BasePresenter<BANewView>>(), BANewView {
    /**
     * Used both as the OkHttp request tag that is cancelled in onDestroy and as the NYBus channel
     * registered in onStart, which matches the channelId on onEvent.
     */
    private val okhttp_tag = "ba_new"

    /**
     * Set once the view has been created; lazyLoad needs it together with isBAVisible, so a load
     * starts whichever of onViewCreated or setUserVisibleHint(true) happens second.
     */
    private var isPrepared: Boolean = false
    private var isRefresh: Boolean = false  //防频繁点击
    private var dialog: SpotsDialog? = null
    private var isBAVisible = false

    /**
     * Backing list handed to the adapter; every change is followed by setItems and
     * notifyDataSetChanged.
     */
    @VisibleForTesting
    private var items: MutableList<Any> = ArrayList()
    @VisibleForTesting
    private var adapter = MultiTypeAdapter()

    /**
     * Sent as the "type" request parameter; nothing in this class changes it.
     */
    private var type = "1"
    private var page = 1
    /**
     * Set from the first page's "total" and compared with page to decide when load-more is
     * switched off.
     */
    private var totalPage = 0
    private var mHandler = MyHandler(this)

    /**
     * When true, the next getBooks first replaces the list with a loading placeholder; pull-down
     * and the bus event set it, and startRefresh clears it.
     */
    private var isDownRefresh = true


    /**
     * Holds the fragment only through a WeakReference, so a delayed message does not keep a
     * destroyed fragment alive.
     */
    private class MyHandler(aty: BANewFragment) : Handler() {
        private var atyInstance: WeakReference<BANewFragment>? = null

        init {
            this.atyInstance = WeakReference(aty)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty: BANewFragment? = if (atyInstance != null) atyInstance!!.get() else null
            // Messages that arrive after the fragment is collected or while it is being removed
            // are dropped.
            if (aty == null || aty.isRemoving)
                return
            when (msg.what) {
                // Message 1 is posted by getBooksSuccess 200 ms after a successful load and
                // releases the busy flag.
                1 -> {
                    setRefresh(aty)
                }
            }
        }

        fun setRefresh(aty: BANewFragment) {
            LogUtils.e("----------------->>")
            aty.isRefresh = false
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        createDialog()
        initUI()
        initClick()
        initData()

    }

    override fun createPresenter(): BasePresenter<BANewView> {
        return BANewPresenter()
    }

    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    /**
     * lazyLoad runs here after the list is built, so on a page that is already visible the first
     * request goes out straight away.
     */
    private fun initData() {
        setData()

        lazyLoad()
    }

    /**
     * Delivered on the main thread while registered between onStart and onStop; it is ignored
     * unless the view is ready and the page is visible.
     */
    @Subscribe(channelId = "ba_new", threadType = NYThread.MAIN)
    fun onEvent(item: SearchSecondItem?) {
        if (isPrepared && isBAVisible) {
            page = 1
            // Clears the busy flag before calling getBooks, so this reload goes ahead even while
            // another request is still marked as running.
            isRefresh = false
            isDownRefresh = true
            getBooks()
        }
    }

    override fun onStart() {
        super.onStart()
        NYBus.get().register(this, okhttp_tag)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, okhttp_tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
    }

    private fun setData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val viewBinder = BookApplicationViewBinder()
        // The empty-state row is given 15/20 of the window height, e.g. 1920 px gives 1440 px.
        val emptyViewBinder = MainEmptyViewBinder(Utils.getWinHeight() * 15 / 20, R.color.white)


        viewBinder.setLis(object : BookApplicationViewBinder.OnClickLis {
            override fun click(view: View, bookApplication: BookApplication, position: Int) {
                // A null isding does nothing; a trimmed "0" sends the add request, and any other
                // value sends the cancel request.
                bookApplication.isding?.let { isding ->
                    if ("0" == isding.trim { it <= ' ' }) {
                        good(bookApplication, position)
                    } else {
                        goodCancel(bookApplication, position)
                    }
                }
            }
        })

        adapter.register(BookApplication::class.java, viewBinder)
        adapter.register(EmptyBottom::class.java, emptyViewBinder)

        val layoutManager = LinearLayoutManager(activity)
        recycler_view?.setLayoutManager(layoutManager)
        recycler_view?.setAdapter(adapter)

        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false) //关闭自动加载更多
        refreshLayout?.setEnableOverScroll(false) //关闭越界回弹

        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            // While busy, the pull is ended at once instead of starting a second request.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                if (isRefresh) {
                    refreshLayout?.finishRefreshing()
                    return
                }
                page = 1
                isDownRefresh = true
                getBooks()
            }

            // page is incremented before the request; loadFailed and an empty page in
            // getBooksSuccess step it back so it keeps pointing at the last loaded page.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                page++
                getBooks()
            }
        })


    }


    private fun getBooks() {
        // Only one list or toggle request may be in flight; the flag set here is released by the
        // callbacks or, after success, by the Handler.
        if (isRefresh)
            return
        isRefresh = true
        startRefresh()

        // This JSON text is only written to the log; the request itself sends the params map.
        val strings = "{\"data\":{\"type\":\"$type\", \"page\":\"$page\"}}"

        val params: MutableMap<String, String> = Utils.getParams()
        params.put("page", "" + page.toString())
        params.put("type", type)
        LogUtils.e("---BOOK_APPLICATION_LIST--->>$strings")
        // The call is tagged so that onDestroy can cancel a list request that is still pending.
        OkHttpUtils.post()
                .url("http://books.example:8081/center?m=App&c=Center&a=BookDemandList" + Utils().getToken())
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isRefresh = false
                        loadFailed()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("BOOK_APPLICATION_LIST_response: $response")
                        try {
                            // A response is parsed only when Utils.isTextNull returns true;
                            // otherwise, or when the JSON fails to parse, the list falls back to
                            // the empty placeholder.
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
     * Parses the list reply. Page 1 sets totalPage and replaces the rows, while later pages
     * append. An empty first page shows the empty placeholder, and an empty later page rolls page
     * back by one. Once page reaches totalPage, load-more is switched off: with total "3", the
     * third page turns it off. Only a NET_GET_SUCCESS status schedules the delayed release of the
     * busy flag; any other status, or a missing status, goes through loadFailed.
     */
    fun getBooksSuccess(response: String?) {
        val `object` = JSONObject(response)
        if (`object`.has("status")) {
            val statue = `object`.getInt("status")
            // endToLogin receives every status before it is checked here.
            endToLogin(activity, statue)
            if (NetInfo.NET_GET_SUCCESS == statue) {
                val response = Gson().fromJson(response, BookApplicationsResponse::class.java)

                if (page == 1) {
                    if (response.total != null) {
                        // A missing total counts as a single page, so load-more is switched off
                        // after the first page.
                        totalPage = Integer.parseInt(response.total?.trim { it <= ' ' })
                    } else {
                        totalPage = 1
                    }
                    if (response.content != null && !response.content!!.isEmpty()) {
                        items.clear()
                        refreshLayout?.finishRefreshing()
                        refreshLayout?.setEnableLoadmore(true)
                        items.addAll(response.content!!)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    } else {
                        stopRefresh()
                    }
                } else {
                    if (response.content != null && !response.content!!.isEmpty()) {
                        items.addAll(response.content!!)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                        refreshLayout?.finishLoadmore()
                    } else {
                        page--
                        refreshLayout?.finishLoadmore()
                    }
                }
                LogUtils.e("------page------>>" + page)
                LogUtils.e("------totalPage------>>" + totalPage)
                if (page >= totalPage) {
                    LogUtils.e("------------>>")
                    refreshLayout?.setAutoLoadMore(false)
                    refreshLayout?.setEnableLoadmore(false)
                }
                // isRefresh stays set for another 200 ms after a successful load, which spaces out
                // repeated pulls and taps.
                mHandler.sendEmptyMessageDelayed(1, 200)

            } else {
                loadFailed()
            }
        } else {
            loadFailed()
        }
    }

    /**
     * A failed load-more rolls the page counter back and ends only the footer animation; a failed
     * first page replaces the list with the empty placeholder.
     */
    private fun loadFailed() {
        if (page > 1) {
            page--
            isRefresh = false
            refreshLayout?.finishLoadmore()
        } else {
            stopRefresh()
        }
    }

    /**
     * Sends the cancel request for one item. It returns without sending anything if a request is
     * already running, or if the user, the user id or the item id is missing; in each of these
     * cases the flag is cleared and the dialog is closed first. The non-cancelable dialog stays on
     * screen until a callback dismisses it.
     */
    private fun goodCancel(model: BookApplication, position: Int) {
        if (isRefresh)
            return
        isRefresh = true

        if (dialog != null) {
            dialog?.show()
        }

        if (CONST.userInfo == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }

        if (CONST.userInfo?.id == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }
        if (model == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }
        if (model.id == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }

        val strings = "{\"data\":{\"uid\":\"" + CONST.userInfo?.id?.trim { it <= ' ' } + "\", \"bnaid\":\"" + model.id?.trim { it <= ' ' } + "\"}}"

        val params = Utils.getParams()

        // Both ids are trimmed of leading and trailing whitespace and control characters before
        // they are sent.
        params.put("bnaid", model.id?.trim { it <= ' ' } ?: "")
        params.put("uid", CONST.userInfo?.id?.trim { it <= ' ' } ?: "")
        LogUtils.e("---APPLICATION_GOOD_CANCLE--->>$strings")
        OkHttpUtils.post()
                .url("http://books.example:8081/center?m=App&c=User&a=bookneedapplydingcancel" + Utils().getToken())
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("APPLICATION_GOOD_CANCLE_response: $response")
                        // The busy flag and dialog are released before parsing, so a malformed
                        // reply cannot leave them stuck.
                        isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }

                        try {
                            if (Utils.isTextNull(response)) {
                                goodCancelSuccess(response, model, position)
                            }


                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                })
    }

    /**
     * On NET_OPERATION_SUCCESS, marks the item as "0" and, when dcount is numeric after trimming,
     * lowers it by one, e.g. " 5 " becomes "4". The changed item is written back at the clicked
     * position and the list is redrawn. Any other status shows the server's "msg" as a toast when
     * it is present.
     */
    fun goodCancelSuccess(response: String?, bookApplication: BookApplication, position: Int) {
        val `object` = JSONObject(response)
        if (`object`.has("status")) {


            val statue = `object`.getInt("status")
            endToLogin(activity, statue)
            if (NetInfo.NET_OPERATION_SUCCESS == statue) {
                bookApplication.isding = "0"

                if (bookApplication.dcount != null) {
                    // dcount is already known to be non-null here, so dCount is just its trimmed
                    // value.
                    val dCount = if (bookApplication.dcount?.trim { it <= ' ' } == null) "0" else bookApplication.dcount?.trim { it <= ' ' }
                    if (Utils.isNum(dCount!!)) {
                        bookApplication.dcount = "" + (Integer.parseInt(bookApplication.dcount?.trim { it <= ' ' }) - 1)
                        items.set(position, bookApplication)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()

                    }

                }


            } else if (`object`.has("msg")) {
                val string = `object`.getString("msg")
                ToastUtil.showToast(string)
            }
        }
    }

    /**
     * Sends the add request for one item; the guards, dialog handling and parameters are the same
     * as in goodCancel.
     */
    private fun good(model: BookApplication, position: Int) {
        if (isRefresh)
            return
        isRefresh = true

        if (dialog != null) {
            dialog?.show()
        }

        if (CONST.userInfo == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }

        if (CONST.userInfo?.id == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }
        if (model == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }
        if (model.id == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }

        val strings = "{\"data\":{\"uid\":\"" + CONST.userInfo?.id?.trim { it <= ' ' } + "\", \"bnaid\":\"" + model.id?.trim { it <= ' ' } + "\"}}"

        val params = Utils.getParams()

        params.put("bnaid", model.id?.trim { it <= ' ' } ?: "")

        params.put("uid", CONST.userInfo?.id?.trim { it <= ' ' } ?: "")
        LogUtils.e("---APPLICATION_GOOD--->>$strings")
        OkHttpUtils.post()
                .url("http://books.example:8081/center?m=App&c=User&a=bookneedapplyding" + Utils().getToken())
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("APPLICATION_GOOD_response: $response")
                        isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }

                        try {
                            if (Utils.isTextNull(response)) {
                                goodSuccess(response, model, position)
                            }


                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                })
    }

    /**
     * Mirror of goodCancelSuccess: on NET_OPERATION_SUCCESS, isding becomes "1" and a numeric
     * dcount goes up by one, e.g. "4" becomes "5", before the row at position is refreshed.
     */
    fun goodSuccess(response: String?, bookApplication: BookApplication, position: Int) {
        val `object` = JSONObject(response)
        if (`object`.has("status")) {


            val statue = `object`.getInt("status")
            endToLogin(activity, statue)
            if (NetInfo.NET_OPERATION_SUCCESS == statue) {
                bookApplication.isding = "1"

                if (bookApplication.dcount != null) {
                    val dCount = if (bookApplication.dcount?.trim { it <= ' ' } == null) "0" else bookApplication.dcount?.trim { it <= ' ' }
                    if (Utils.isNum(dCount!!)) {
                        bookApplication.dcount = "" + (Integer.parseInt(bookApplication.dcount?.trim { it <= ' ' }) + 1)
                        items.set(position, bookApplication)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()

                    }

                }


            } else if (`object`.has("msg")) {
                val string = `object`.getString("msg")
                ToastUtil.showToast(string)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Pending release messages are dropped, and the flag is cleared directly instead, so a
        // recreated view does not start out blocked.
        mHandler.removeCallbacksAndMessages(null)
        isRefresh = false
    }

    private fun initUI() {
        isPrepared = true
    }

    /**
     * The hint can arrive before the view exists; lazyLoad then does nothing and initData makes
     * the first request later.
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
        if (!isPrepared || !isBAVisible) {
            return
        }

        LogUtils.e("-------review_content------>>")

        getBooks()


    }

    /**
     * Used both for an empty result and for a failed first page. It replaces all rows with a
     * single placeholder whose size is 15/10 of the window width (1080 px gives 1620) and disables
     * load-more until the next successful first page.
     */
    private fun stopRefresh() {
        isRefresh = false
        items.clear()
        val emptyBottom = EmptyBottom("暂无申请", Utils.getWinWidth() * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()

        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setAutoLoadMore(false)
    }

    private fun startRefresh() {
        // The loading placeholder is shown only for a full reload; load-more keeps the existing
        // rows on screen.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10)
            items.add(emptyBottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun initClick() {

    }

}
