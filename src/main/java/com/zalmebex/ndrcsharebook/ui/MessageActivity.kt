/*
 * Shows the user's messages as a paged list in a RecyclerView backed by a MultiTypeAdapter,
 * fetching pages through MessagePresenter and rendering them in the MessageView callbacks
 * getListSuccess, refreshStart and refreshStop. A single page counter is shared by
 * pull-to-refresh, load-more, onResume and onActivityResult, and the callbacks use it to decide
 * whether to replace or append rows. EmptyBottom placeholder rows stand in for the loading and
 * empty states. Leaving through the back view or the back key sets result code 1202 or 1201
 * depending on the isMy intent flag.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.message.MessageViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.message.Message
import com.zalmebex.ndrcsharebook.model.message.MessageListItem
import com.zalmebex.ndrcsharebook.mvp.presenter.MessagePresenter
import com.zalmebex.ndrcsharebook.mvp.view.MessageView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_message.*

import me.drakeet.multitype.MultiTypeAdapter

class MessageActivity : BaseActivity<MessageView, MessagePresenter<MessageView>>(),MessageView{
    override fun createPresenter(): MessagePresenter<MessageView> {
        return MessagePresenter()
    }

    /**
     * Set at the end of initRecycleView; onResume fetches only once the adapter and refresh layout
     * are wired.
     */
    private var isPrepared = false
    /**
     * Read from the "isMy" extra; chooses the result code in endThisActivity.
     */
    private var isMy = false
    /**
     * Backing list for every render path; holds Message rows or EmptyBottom placeholders, the two
     * types registered on the adapter.
     */
    private val items = arrayListOf<Any>()
    private val adapter = MultiTypeAdapter()
    /**
     * 1-based page sent with each request; load-more increments it before fetching, and
     * refreshStop decrements it if that later page fails.
     */
    private var page = 1
    /**
     * Starts true and is reset by firstGetData, so refreshStart shows the loading placeholder once
     * per full reload; onResume leaves it false, keeping current rows visible while reloading.
     */
    private var isDownRefresh = true
    /**
     * Taken from the page-1 response only and compared with page to switch load-more off.
     */
    private var totalPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Missing extras leave isMy false, so the activity returns 1201.
     */
    private fun getIntentData(){
        val b = intent.extras
        if (b != null){
            isMy = b.getBoolean("isMy", false)
        }
    }


    private fun initClick(){
        view_back?.setOnClickListener(FastClick(this))
        tv_mail_list?.setOnClickListener(FastClick(this))
    }

    /**
     *  通讯录点击
     */
    fun mailListClick(){
        val intent = Intent(this, MailListTwoActivity::class.java)
        intent.putExtra("mark",3)
        startOneActivity(intent)
    }

    /**
     * Holds the activity through a WeakReference and ignores clicks once it is finishing.
     */
    private class FastClick(aty: MessageActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<MessageActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_back -> aty.endThisActivity()
                    R.id.tv_mail_list -> aty.mailListClick()
                }
            }
        }
    }

    private fun endThisActivity(){
        if (isMy){
            setResult(1202)
        }else {
            setResult(1201)
        }
        endOneActivity()
    }

    private fun initData(){
        setData()
    }

    private fun setData(){
        // Elvis binds tighter than ==, so this reads (isOpenClient ?: 0) == 1; missing user info
        // counts as 0 and hides the address-book button.
        if (CONST.userInfo?.isOpenClient ?: 0 ==1){
            tv_mail_list?.visibility = View.VISIBLE
        }else {
            tv_mail_list?.visibility = View.GONE
        }
        setTopView(view_top_top)
        setTopTitle(0)
        initRecycleView()
    }

    private fun setTopTitle(num: Int){
        tv_title?.text = "消息（${num}）"
    }

    private fun initRecycleView(){
        val messageViewBinder =  MessageViewBinder()
        // Empty-row height is 7/8 of the window height, e.g. 1920 * 7 / 8 = 1680.
        val mainEmptyViewBinder = MainEmptyViewBinder((Utils.winHeight * 7 / 8))
        messageViewBinder.setLis(object : MessageViewBinder.OnClickLis{
            override fun toSystemClick(view: View, message: Message, position: Int) {
                LogUtils.e("---toSystemClick--->>")
                startOneActivityForResult(Intent(this@MessageActivity,SystemMessageActivity::class.java),1200)
            }

            override fun toContentClick(view: View, message: Message, position: Int) {
                LogUtils.e("---toContentClick--->>")
                goToContent(message)
            }

            override fun toUrlClick(view: View, message: Message, position: Int) {
                goToFresh(message)
            }
        })
        adapter.register(Message::class.java,messageViewBinder)
        adapter.register(EmptyBottom::class.java,mainEmptyViewBinder)
        val layoutManager = LinearLayoutManager(this)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter
        // Auto load-more stays off; getListSuccess enables manual load-more only after a non-empty
        // first page.
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object :RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                firstGetData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // Page advances before the request; refreshStop rolls it back if the request
                // fails.
                page++
                getList()
            }
        })
        isPrepared = true
    }

    fun goToFresh(message: Message){
        // Opens the web page only when Utils.isTextNull returns true for the url, passing from =
        // 2.
        if (Utils.isTextNull(message.url)){
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", message.url)
            intent.putExtra("title", "新鲜动态")
            intent.putExtra("from", 2)
            startOneActivity(intent)
        }
    }

    fun goToContent(message: Message){
        if (Utils.isTextNull(message.id)){
            val intent = Intent(this, MessageContentActivity::class.java)
            // Request code 1200 routes the result back to onActivityResult.
            intent.putExtra("id", message.id?.trim())
            startOneActivityForResult(intent,1200)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isPrepared){
            // Reloads from page 1, so pages already shown are not appended again.
            page = 1
            getList()
        }
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun getList(){
        // With no user id no request is made, so no presenter callback runs. Arguments are
        // positional: page first, then the trimmed user id.
        if (CONST.userInfo?.id == null) return
        val str = ArrayList<Any>()
        str.add(page.toString())
        val userId = CONST.userInfo?.id?.trim() ?: ""
        str.add(userId)
        mPresenter?.getList(str)
    }

    /**
     * Page 1 replaces the rows only when the list is non-empty; a null or empty first page leaves
     * current rows and the refresh indicator as they are. Later pages append. Example: total 3 and
     * page 3 gives 3 >= 3, so load-more is disabled.
     */
    override fun getListSuccess(total: Int, item: MessageListItem) {
        if (page == 1) {
            totalPage = total
            setTopTitle(item.allReadCount ?: 0)
            val list = item.list
            if (list != null) {
                if (list.isNotEmpty()) {
                    items.clear()
                    refreshLayout?.finishRefreshing()
                    refreshLayout?.setEnableLoadmore(true)
                    items.addAll(list)
                    adapter.setItems(items)
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            val list = item.list
            if (list != null) {
                if (list.isNotEmpty()) {
                    items.addAll(list)
                    adapter.setItems(items)
                    adapter.notifyDataSetChanged()
                    refreshLayout?.finishLoadmore()
                }
            }
        }
        LogUtils.e("------page------>>$page")
        LogUtils.e("------totalPage------>>$totalPage")
        // Load-more is turned off once page reaches or passes totalPage.
        if (page >= totalPage){
            LogUtils.e("------------>>")
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes through endThisActivity so the result code is set. Other keys are passed to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endThisActivity()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun refreshStop() {
        // A failed first page shows the empty placeholder; a failed later page steps page back,
        // e.g. page 3 fails, page becomes 2, and the next load-more asks for 3 again.
        if (page == 1){
            stopRefresh()
        }else {
            page--
            refreshLayout?.finishLoadmore()
        }
    }

    private fun stopRefresh(){
        items.clear()
        // Placeholder height is 1.5 times the window width, e.g. 1080 * 15 / 10 = 1620.
        val emptyBottom = EmptyBottom("暂无消息",(Utils.winWidth * 15 / 10))
        items.add(emptyBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    override fun refreshStart() {
        // Replaces all rows with a loading placeholder, then clears the flag so later requests
        // keep their rows until data arrives.
        if (isDownRefresh){
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...",(Utils.winWidth * 15 / 10))
            items.add(emptyBottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only 1202 triggers a reload here, which also resets isDownRefresh; other codes rely on
        // the page-1 reload in onResume.
        when(resultCode){
            1202 -> {
                firstGetData()
            }
        }
    }

    /**
     * Full reload: back to page 1, with the loading placeholder re-armed for refreshStart.
     */
    private fun firstGetData(){
        page = 1
        isDownRefresh = true
        getList()
    }
}
