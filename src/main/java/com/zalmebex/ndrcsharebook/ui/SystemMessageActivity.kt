/*
 * Shows a paged list of system notifications in a pull-to-refresh RecyclerView and opens a detail
 * screen for the book, e-book or normative document that a notification links to. onCreate wires
 * the back button, then builds the adapter and refresh layout and starts a refresh. Each refresh
 * or load-more sets page and asks the presenter for that page. The presenter answers through
 * refreshStart, getListSuccess, refreshStop and exitLogin, which share items, page, totalPage and
 * isDownRefresh.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.support.annotation.VisibleForTesting
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.message.SystemMessageViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.message.SystemMessage
import com.zalmebex.ndrcsharebook.mvp.presenter.SystemMessagePresenter
import com.zalmebex.ndrcsharebook.mvp.view.SystemMessageView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_system_message.*
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Function : 系统通知
 */
class SystemMessageActivity : BaseActivity<SystemMessageView, SystemMessagePresenter<SystemMessageView>>(), SystemMessageView {
    /**
     * Set only when page 1 arrives; getListSuccess compares page against it to decide whether
     * load-more stays on.
     */
    private var totalPage = 0
    /**
     * The one list handed to the adapter: it is refilled for page 1, appended to for later pages,
     * or replaced by a single EmptyBottom placeholder.
     */
    @VisibleForTesting private val items = mutableListOf<Any>()
    @VisibleForTesting private val adapter = MultiTypeAdapter()//RecyclerView适配器
    private var page = 1//数据页数
    private var isRefresh = false
    /**
     * Starts true so the first automatic refresh also shows the loading placeholder; every
     * pull-down sets it again, and refreshStart clears it.
     */
    private var isDownRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_message)

        initClick()

        initData()
    }

    override fun createPresenter(): SystemMessagePresenter<SystemMessageView> {
        return SystemMessagePresenter()
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
    }

    private fun initData() {
        tv_title?.text = "系统通知"

        setData()
    }

    private fun setData() {
        setTopView(view_top_top)
        initRecycleView()
    }

    private fun initRecycleView() {
        val messageBinder= SystemMessageViewBinder()
        // The empty-state row is sized to 7/8 of the window height, e.g. 1920 gives 1680.
        val emptyBinder= MainEmptyViewBinder(Utils.winHeight*7/8)
        // The three callbacks pass marks 1, 2 and 3, which toBookDetails maps to the book, e-book
        // and document screens.
        messageBinder.setLis(object : SystemMessageViewBinder.OnClickLis{
            override fun toBookClick(view: View, message:SystemMessage, position: Int) {
                toBookDetails(message.linkId,1)
            }

            override fun toEBookClick(view: View, message: SystemMessage, position: Int) {
                toBookDetails(message.linkId,2)
            }

            override fun toNDBookClick(view: View, message: SystemMessage, position: Int) {
                toBookDetails(message.linkId,3)
            }
        })
        adapter.register(SystemMessage::class.java,messageBinder)
        adapter.register(EmptyBottom::class.java,emptyBinder)

        val layoutManager = LinearLayoutManager(this)
        recycler_view?.layoutManager=layoutManager
        recycler_view?.adapter=adapter

        // Load-more starts off and only happens by gesture; getListSuccess enables it after page 1
        // arrives.
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setOverScrollBottomShow(false)
        // onRefresh resets to page 1 and re-arms the placeholder, while onLoadMore bumps page
        // before fetching, so refreshStop must undo that bump on a later page.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList()
            }
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                page++
                getList()
            }
        })
        // Starting a refresh here loads page 1 as soon as the screen opens.
        refreshLayout?.startRefresh()
    }

    /**
     * A mark other than 1, 2 or 3 opens nothing.
     */
    private fun toBookDetails(id:String,mark:Int){
        when(mark){
            1->{
                toBookAct(id)
            }
            2->{
                toEBookAct(id)
            }
            3->{
                toNDAct(id)
            }
        }
    }

    private fun toNDAct(id: String) {
        val intent = Intent(this@SystemMessageActivity, NormativeDocumentActivity::class.java)
        intent.putExtra("id", id)
        startOneActivity(intent)
    }

    private fun toEBookAct(id: String) {
        val intent = Intent(this@SystemMessageActivity, EBookDetailsActivity::class.java)
        intent.putExtra("id", id)
        startOneActivity(intent)
    }

    private fun toBookAct(id: String) {
        val intent = Intent(this@SystemMessageActivity, BookDetailsActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("cut_url", "")
        startOneActivity(intent)
    }

    override fun exitLogin() {
        endToLogin(this@SystemMessageActivity, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * The presenter gets the page number as its only parameter, as a string; page 3 sends ["3"].
     */
    private fun getList() {
        val params = mutableListOf<Any>()
        params.add(page.toString())

        mPresenter?.getList(params)
    }

    override fun getListSuccess(total: Int, list: List<SystemMessage>) {
        // Page 1 replaces everything, including the loading placeholder from refreshStart, while
        // later pages are appended to what is already shown.
        if (page == 1) {
            totalPage = total
            items.clear()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)

            items.addAll(list)
            // The same list object is assigned again and fully redrawn with notifyDataSetChanged.
            adapter.items=items
            adapter.notifyDataSetChanged()
        } else {
            items.addAll(list)
            adapter.items=items
            adapter.notifyDataSetChanged()
            refreshLayout?.finishLoadmore()
        }
        LogUtils.e("------page------>>$page")
        LogUtils.e("------totalPage------>>$totalPage")
        // Load-more is switched off once page reaches or passes totalPage, so total is read as a
        // page count, not an item count.
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            // With totalPage 3, load-more turns off after page 3 arrives; with totalPage 0 or 1 it
            // turns off right after the first page.
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * Back is routed through back(), and every other key is passed to the superclass for its
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            back()
            // Returns without calling super, so the superclass never sees the back key; back()
            // closes the screen itself.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    fun back() {
        // Ends with no result data and request code 1202.
        endOneActivityForResult(null, 1202)
    }

    private class FastClick(aty: SystemMessageActivity) : OnClickFastListener() {

        /**
         * A weak reference keeps the listener from holding the activity; a cleared reference or a
         * finishing activity makes the click do nothing.
         */
        private val atyInstance: WeakReference<SystemMessageActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get() ?: return
            if (aty.isFinishing) {
                return
            }
            when (v.id) {
                R.id.view_back -> aty.back()
                else -> {
                }
            }
        }
    }

    override fun refreshStop() {
        // On page 1 the list becomes the "暂无消息" placeholder; on a later page, page steps back
        // (e.g. 4 to 3) so the next load-more asks for the same page again.
        if(page==1){
            stopRefresh()
        }else{
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // The placeholder height is 1.5 times the window width, e.g. 1080 gives 1620.
        val itemEmpty=EmptyBottom("暂无消息",Utils.winWidth*15/10)
        items.add(itemEmpty)
        adapter.items=items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    override fun refreshStart() {
        // The loading placeholder appears only once per pull-down, so load-more calls never wipe
        // the list already shown.
        if(isDownRefresh){
            isDownRefresh=false
            items.clear()
            val itemEmpty=EmptyBottom("正在加载...",Utils.winWidth*15/10)
            items.add(itemEmpty)
            adapter.items=items
            adapter.notifyDataSetChanged()
        }
    }

}
