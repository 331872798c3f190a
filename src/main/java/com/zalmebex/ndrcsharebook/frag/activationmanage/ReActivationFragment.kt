/*
 * Shows a paged list of activation records that can be passed or refused, and talks to a presenter
 * through the ReActivationView callbacks. getActivationList sends isPass and page to the
 * presenter. getActivationListSuccess hands the JSON array to ThreadPool inside an RHFRunnable,
 * which parses it into ActivationManageInfo objects off the main thread. The result is posted to
 * MyHandler, which replaces items for page 1 or appends for later pages, then refreshes the
 * adapter. isRefresh is a shared busy flag that blocks overlapping list loads and audits. The
 * first load waits until the view is created and the fragment is visible.
 */
package com.zalmebex.ndrcsharebook.frag.activationmanage

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.binder.activationmanage.ActivationManageViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.activationManage.ActivationManageInfo
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.ReActivationManagePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReActivationView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_re_hot.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONArray
import org.json.JSONException

class ReActivationFragment : BaseFragment<ReActivationView, ReActivationManagePresenter<ReActivationView>>(),
    ReActivationView {

    /**
     * Modal loading dialog; it cannot be dismissed by touching outside or pressing back, so only
     * dismissDialog closes it.
     */
    private var dialog: SpotsDialog? = null

    /**
     * isPrepared is set in initUI and isRHVisible in setUserVisibleHint; lazyLoad needs both to be
     * true.
     */
    private var isPrepared: Boolean = false
    private var isRHVisible: Boolean = false
    /**
     * Busy flag set by getActivationList and activationAudit. It is cleared by refreshStop,
     * stopRefresh, exitLogin, activationAuditSuccess, lazyLoad or handler message 3.
     */
    private var isRefresh: Boolean = false
    /**
     * Taken from the page 1 response and compared with page to decide when load-more is turned
     * off.
     */
    private var totalPage = 0
    /**
     * Backing list shared by the adapter and the handler; it can mix ActivationManageInfo and
     * EmptyBottom entries.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    /**
     * Sent as the first request parameter, ahead of the page number.
     */
    var isPass = "0"

    private val mHandler = MyHandler(this)
    private var page = 1
    /**
     * While true, the next startRefresh swaps the list for a loading placeholder; it is consumed
     * once per reset.
     */
    private var isDownRefresh = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_hot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs last because lazyLoad needs isPrepared, which initUI sets.
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): ReActivationManagePresenter<ReActivationView> {
        return ReActivationManagePresenter()
    }

    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    private fun setData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        /**
         * 初始化
         */
        val activationManageViewBinder = ActivationManageViewBinder()
        // The empty view is 33/40 of the window height, e.g. 1600 px gives 1320 px.
        val mainEmptyViewBinder = MainEmptyViewBinder(Utils.winHeight * 33 / 40, R.color.white)
        // Pass sends audit type "1" and refuse sends "2" for the clicked record.
        activationManageViewBinder.setLis(object : ActivationManageViewBinder.OnClickLis {
            override fun passClick(view: View, activationManageInfo: ActivationManageInfo, position: Int) {
                activationAudit(activationManageInfo, "1")
            }

            override fun refuseClick(view: View, activationManageInfo: ActivationManageInfo, position: Int) {
                activationAudit(activationManageInfo, "2")
            }

        })
        adapter.register(ActivationManageInfo::class.java, activationManageViewBinder)
        adapter.register(EmptyBottom::class.java, mainEmptyViewBinder)
        val layoutManager = LinearLayoutManager(activity)
        rh_recycler_view?.layoutManager = layoutManager
        rh_recycler_view?.adapter = adapter
        /**
         * 刷新
         */
        rh_refreshLayout?.setFloatRefresh(true)
        rh_refreshLayout?.setEnableOverScroll(false)
        rh_refreshLayout?.setOverScrollBottomShow(false)
        rh_refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull-down restarts at page 1 and re-arms isDownRefresh so the loading
                // placeholder shows.
                page = 1
                isDownRefresh = true
                getActivationList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // While busy, load-more ends at once without bumping page, so page stays in step
                // with the data.
                if (isRefresh) {
                    rh_refreshLayout?.finishLoadmore()
                    return
                }
                // Incremented before the request; refreshStop rolls it back if the load fails.
                page += 1
                getActivationList()
            }
        })
    }

    /**
     * Runs on a pool thread and posts what 2, so the handler appends on the handler's thread.
     */
    private fun mostAddaddActivations(adsArray: JSONArray) {
        val backList: MutableList<Any> = ArrayList()
        try {
            addActivationToList(backList, adsArray)
            val message = Message.obtain()
            message.what = 2
            message.obj = backList
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Like mostAddaddActivations, but it posts what 1, so the handler replaces the list.
     */
    private fun oneAddActivations(adsArray: JSONArray) {
        val backList: MutableList<Any> = ArrayList()
        try {
            addActivationToList(backList, adsArray)
            val message = Message.obtain()
            message.what = 1
            message.obj = backList
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * getJSONObject throws JSONException for a non-object element, which drops the whole page in
     * the caller's catch.
     */
    private fun addActivationToList(objects: MutableList<Any>, adsArray: JSONArray) {
        val list = ArrayList<Any>()
        val length = adsArray.length()
        for (i in 0 until length) {
            val jsonObj = adsArray.getJSONObject(i)
            list.add(ActivationManageInfo(jsonObj))
        }
        for (o in list)
            objects.add(o)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending messages so delayed handler work does not touch a destroyed view.
        clearHandler()
    }

    private fun initUI() {
        isPrepared = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>$isVisibleToUser")
        // Becoming visible before the view exists loads nothing, since isPrepared is false;
        // initData's lazyLoad covers that case.
        if (isVisibleToUser) {
            isRHVisible = true
            lazyLoad()
        } else {
            isRHVisible = false
        }
    }

    private fun lazyLoad() {
        // Clears isRefresh before loading, so becoming visible overrides any load still in flight.
        if (isPrepared && isRHVisible) {
            page = 1
            isRefresh = false
            isDownRefresh = true
            getActivationList()
        }
    }

    /**
     * 清空Handler中的消息
     */
    private fun clearHandler() {
        // A null token removes every pending callback and message.
        mHandler.removeCallbacksAndMessages(null)
    }

    //停止刷新
    private fun stopRefresh() {
        // Shows the empty-state row and disables load-more, then finishes whichever gesture
        // matches the current page.
        isRefresh = false
        items.clear()
        // Placeholder height is 15/10 of the window width, e.g. 1080 gives 1620.
        val emptyBottom = EmptyBottom("暂无数据", Utils.winWidth * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        rh_refreshLayout?.setEnableLoadmore(false)
        if (page == 1) {
            rh_refreshLayout?.finishRefreshing()
        } else {
            rh_refreshLayout?.finishLoadmore()
        }
    }

    override fun exitLogin() {
        isRefresh = false
        endToLogin(activity, NetInfo.NET_EXIT_LOGIN)
    }

    override fun startRefresh() {
        // Only the first start after a reset clears the list, so load-more keeps the rows already
        // shown.
        if (isDownRefresh) {
            isDownRefresh = false
            /**
             * 正在刷新
             */
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(emptyBottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    override fun refreshStop() {
        isRefresh = false
        // On failure, page 1 shows the empty state. A later page is rolled back, e.g. a failed
        // page 3 returns to 2, so the next load-more asks for 3 again.
        if (page == 1)
            stopRefresh()
        else {
            page--
            rh_refreshLayout?.finishLoadmore()
        }
    }

    /**
     * 分页获取
     */
    private fun getActivationList() {
        // Ignores the call while another load or audit is running.
        if (isRefresh) {
            return
        }
        isRefresh = true
        val list: MutableList<Any> = ArrayList()
        // Parameter order is isPass, then the page number as a string.
        list.add(isPass)
        list.add(page.toString())
        if (mPresenter != null) {
            mPresenter?.getActivations(list)
        }
    }


    override fun getActivationListSuccess(total: Int, adsArray: JSONArray) {
        // totalPage is stored only from page 1; mark 3 leads to a replace and mark 4 to an append.
        if (page == 1) {
            totalPage = total
            ThreadPool.go(RHFRunnable(this@ReActivationFragment, adsArray, 3))
        } else {
            ThreadPool.go(RHFRunnable(this@ReActivationFragment, adsArray, 4))
        }
    }

    /**
     * 审核激活
     */
    private fun activationAudit(activationManageInfo: ActivationManageInfo, type: String) {
        // Shares the busy flag with list loading, so an audit click during a load is ignored.
        if (isRefresh) {
            return
        }
        isRefresh = true
        val list: MutableList<Any> = ArrayList()
        // Sends the record's checkId, then the audit type.
        list.add(activationManageInfo.checkId)
        list.add(type)
        if (mPresenter != null) {
            mPresenter?.activationAudit(list)
        }
    }

    override fun activationAuditSuccess() {
        isRefresh = false
        // isRefresh must be cleared first or this reload would be rejected by its own guard. It
        // reloads from the first page with isDownRefresh set, so the shown list is replaced.
        page = 1
        isDownRefresh = true
        getActivationList()
    }

    override fun showDialog() {
        dialog?.show()
    }

    override fun dismissDialog() {
        dialog?.dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }


    /**
     * Holds the fragment weakly so queued messages do not keep it alive.
     */
    private class MyHandler constructor(aty: ReActivationFragment) : Handler() {
        private val atyInstance = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            // Skips the message if the fragment was collected or is being removed.
            if (aty == null || aty.isRemoving)
                return
            when (msg.what) {
                10 -> {
                    hideKey(aty)
                }
                11 -> {
                    refreshRecyclerView(aty)
                }
                1 -> {
                    pageIsOneAddData(msg, aty)
                }
                2 -> {
                    pageNoOneAddData(msg, aty)
                }
                3 -> {
                    setRefresh(aty)
                }
            }
        }

        private fun refreshRecyclerView(aty: ReActivationFragment) {
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(10, 200)
        }

        fun hideKey(aty: ReActivationFragment) {
            Utils.hideKey(aty.rh_recycler_view)
        }

        fun setRefresh(aty: ReActivationFragment) {
            // Ends the busy state 300 ms after data is applied, so refresh gestures in that window
            // are ignored.
            aty.isRefresh = false
        }

        fun pageNoOneAddData(msg: Message, aty: ReActivationFragment) {
            // The cast matches the list built in addActivationToList.
            val backList = msg.obj as MutableList<Any>
            // A non-empty later page is appended and load-more is re-enabled.
            if (!backList.isEmpty()) {
                aty.items.addAll(backList)
                aty.rh_refreshLayout?.setEnableLoadmore(true)
                aty.rh_refreshLayout?.finishLoadmore()
            }
            // Reaching the last page disables load-more, e.g. totalPage 3 after page 3 is
            // appended.
            if (aty.page == aty.totalPage) {
                LogUtils.e("------比一页多------>>")
                aty.rh_refreshLayout?.setEnableLoadmore(false)
            }
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }

        fun pageIsOneAddData(msg: Message, aty: ReActivationFragment) {
            val backList = msg.obj as MutableList<Any>
            // A non-empty first page replaces everything, including the loading placeholder, and
            // ends the pull-down.
            if (!backList.isEmpty()) {
                aty.items.clear()
                aty.rh_refreshLayout?.finishRefreshing()
                aty.rh_refreshLayout?.setEnableLoadmore(true)
                aty.items.addAll(backList)
            }
            // With totalPage 1 the first page is also the last, so load-more is disabled right
            // away.
            if (aty.page == aty.totalPage) {
                LogUtils.e("------只有一页------>>")
                aty.rh_refreshLayout?.setEnableLoadmore(false)
            }
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }
    }


    /**
     * Carries the raw JSON and a mark to a pool thread; mark 3 means first page and 4 means a
     * later page.
     */
    private class RHFRunnable constructor(
        aty: ReActivationFragment,
        any: Any?,
        mark: Int
    ) : Runnable {
        private val any: Any? = any
        private val atyInstance = WeakReference(aty)
        private val mark: Int = mark

        override fun run() {
            val aty = atyInstance.get()
            // A collected or hidden fragment gets no parsing and no message.
            if (aty == null || aty.isHidden) {
                return
            }
            if (mark == 3) {
                aty.oneAddActivations(any as JSONArray)
            } else if (mark == 4) {
                aty.mostAddaddActivations(any as JSONArray)
            }
        }
    }

    private fun initClick() {}
}
