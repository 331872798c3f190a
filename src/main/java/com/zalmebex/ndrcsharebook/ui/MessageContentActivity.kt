/*
 * Shows a paged list of mixed message items for the id passed in the launching intent, with a
 * header made of a name and an office line. onCreate reads the id, wires the back and user-info
 * clicks, then registers one binder per item class on a MultiTypeAdapter and starts a refresh that
 * resets to page 1 and asks the presenter for the list. The view callbacks getListSuccess,
 * refreshStart and refreshStop replace or extend the shared items list. They also switch the
 * refresh layout's load-more on or off by comparing page with totalPage. Item clicks open detail
 * screens, and video playback is released on pause or when the playing row scrolls off screen.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View

import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.message.MCBookViewBinder
import com.zalmebex.ndrcsharebook.binder.message.MCNewsViewBinder
import com.zalmebex.ndrcsharebook.binder.message.MCTimeTitleViewBinder
import com.zalmebex.ndrcsharebook.binder.message.MCUserViewBinder
import com.zalmebex.ndrcsharebook.binder.message.MCVideoViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.message.MCBook
import com.zalmebex.ndrcsharebook.model.message.MCItem
import com.zalmebex.ndrcsharebook.model.message.MCNews
import com.zalmebex.ndrcsharebook.model.message.MCTitle
import com.zalmebex.ndrcsharebook.model.message.MCUser
import com.zalmebex.ndrcsharebook.model.message.MCVideo
import com.zalmebex.ndrcsharebook.mvp.presenter.MessageContentPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MessageContentView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_message_content.*

import me.drakeet.multitype.MultiTypeAdapter

/**
 * Implements MessageContentView so the presenter from createPresenter can report list results,
 * loading state and logout back to this screen.
 */
class MessageContentActivity : BaseActivity<MessageContentView, MessageContentPresenter<MessageContentView>>(),MessageContentView {
    private fun setId(id: String?) {
        this.id = id
    }
    fun getId(): String? {
        return id
    }

    /**
     * onStop sets this flag to true; within this class only setBackGround clears it again.
     */
    fun isBackGround(): Boolean {
        return isBackGround
    }

    fun setBackGround(backGround: Boolean) {
        isBackGround = backGround
    }

    /**
     * Filled from the "id" extra, defaulting to "" when extras exist but lack the key, and left
     * null when there are no extras; getList sends "" in the null case.
     */
    private var id: String? = null
    private var isBackGround = false
    override fun createPresenter(): MessageContentPresenter<MessageContentView> {
        return MessageContentPresenter()
    }
    /**
     * The adapter is handed this same list after each change, so clearing or appending here is
     * what the list shows after notifyDataSetChanged.
     */
    private val items: MutableList<Any> = ArrayList()
    private val adapter = MultiTypeAdapter()
    /**
     * One-based page counter; totalPage is only updated from the first-page response, then
     * compared with page to decide if more pages exist.
     */
    private var page = 1
    private var totalPage = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_content)
        getIntentData()
        initClick()
        initData()
    }

    override fun onStop() {
        super.onStop()
        isBackGround = true
    }

    /**
     * Resets paging and re-enables load-more like firstGetData, but it leaves isDownRefresh
     * untouched, so no loading placeholder replaces the current rows.
     */
    fun refresh(){
        if (refreshLayout != null){
            page = 1
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(true)
            getList()
        }
    }
    private fun getIntentData() {
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            id = extras.getString("id", "")
        }
    }

    private fun initClick() {
            // Both views share FastClick, which dispatches on the view id and holds this activity
            // only weakly.
            view_back?.setOnClickListener(FastClick(this))
        view_user_info?.setOnClickListener(FastClick(this))
    }

    fun userInfoClick() {
        val intent = Intent(this,UserMailListInfoActivity::class.java)
        intent.putExtra("id",id)
        startOneActivity(intent)
    }

    private fun initData() {
        setData()
    }
    private lateinit var audio:AudioManager
    /**
     * True means the next refreshStart swaps the list for a loading placeholder; refreshStart
     * clears it, so one placeholder appears per pull-down or firstGetData.
     */
    private var isDownRefresh = true

    private fun setData() {
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        setTopView(view_top_top)
        initRecyclerView()
    }

    private fun setTopTitle(name: String, unit: String) {
        // Both spans cover only the unit part: for name "Ab" and unit "Cd" the text is "Ab\nCd",
        // and the spans run from 3 to 5, so the second line is grey and smaller.
        val string = SpannableStringBuilder("$name\n$unit")
        string.setSpan(ForegroundColorSpan(resources.getColor(R.color.bg_999999)), (name.length + 1), (name + "\n" + unit).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelOffset(R.dimen.sp_10)), (name.length + 1), (name + "\n" + unit).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_title?.text = string
    }

    private fun initRecyclerView() {
        val timeTitleBinder = MCTimeTitleViewBinder()
        val newsBinder = MCNewsViewBinder()
        val bookBinder = MCBookViewBinder()
        val userBinder = MCUserViewBinder()
        val videoBinder = MCVideoViewBinder()
        // The empty placeholder row is sized to 7/8 of the window height so it fills most of the
        // screen.
        val emptyBinder = MainEmptyViewBinder(Utils.getWinHeight() * 7 / 8)
        newsBinder.setLis(object : MCNewsViewBinder.OnClickLis {
            override fun toNewsClick(view: View, news: MCNews, position: Int) {
                newsClick(news)
            }
        })
        // The three book callbacks differ only in the type code passed to toDetails: 1 for a book,
        // 2 for an e-book, 3 for a normative document.
        bookBinder.setLis(object : MCBookViewBinder.OnClickLis {
            override fun toBookClick(view: View, book: MCBook, position: Int) {
                if (Utils.isTextNull(book.linkId)) {
                    toDetails((book.linkId.trim()), 1)
                }
            }

            override fun toEBookClick(view: View, book: MCBook, position: Int) {
                if (Utils.isTextNull(book.linkId)) {
                    toDetails((book.linkId.trim()), 2)
                }
            }

            override fun toNDBookClick(view: View, book: MCBook, position: Int) {
                if (Utils.isTextNull(book.linkId)) {
                    toDetails((book.linkId.trim()), 3)
                }
            }

        })
        userBinder.setLis(object : MCUserViewBinder.OnClickLis {
            override fun toUserClick(view: View, user: MCUser, position: Int) {
                if (Utils.isTextNull(user.linkId)) {
                    toUserInfo((user.linkId.trim()))
                }
            }

        })
        videoBinder.setLis(object : MCVideoViewBinder.OnClickLis {
            // The video row passes its linkId to the presenter's selectVideo rather than opening a
            // screen here.
            override fun toVideoClick(video: MCVideo, position: Int) {
                selectVideo(video.linkId)
            }

        })
        adapter.register(MCTitle::class.java, timeTitleBinder)
        adapter.register(MCNews::class.java, newsBinder)
        adapter.register(MCBook::class.java, bookBinder)
        adapter.register(MCUser::class.java, userBinder)
        adapter.register(MCVideo::class.java, videoBinder)
        adapter.register(EmptyBottom::class.java, emptyBinder)
        val manger = LinearLayoutManager(this)
        recycler_view?.layoutManager = manger
        recycler_view?.adapter = adapter
        // Load-more starts off and is switched on by refresh and by the first-page result;
        // overscroll is disabled so pulling past the ends does nothing extra.
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            /**
             * 刷新操作
             */
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                firstGetData()
            }

            /**
             * 加载更多操作
             */
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // The page is incremented before the request; refreshStop decrements it on
                // failure, so the same page is asked for again next time.
                page++
                getList()
            }
        })

        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener{
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // When the row leaving the screen holds the player whose source is now playing, and
            // that player is not fullscreen, all videos are released so audio stops with the row.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvdStd = view.findViewById<JZVideoPlayer>(R.id.video_player)
                if (jzvdStd != null && JZUtils.dataSourceObjectsContainsUri(jzvdStd.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val jzvdPlayer = JZVideoPlayerManager.getCurrentJzvd()
                    if (jzvdPlayer != null && jzvdPlayer.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }

        })
        // Triggers the onRefresh listener above, which loads page 1 through firstGetData.
        refreshLayout?.startRefresh()
    }

    fun newsClick(news: MCNews) {
        // Only when both url and linkId pass the check does the web screen open, with from set to
        // 1; otherwise an empty-news screen is shown.
        if (Utils.isTextNull(news.url) && Utils.isTextNull(news.linkId)) {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", news.url)
            intent.putExtra("id", news.linkId)
            intent.putExtra("title", news.title)
            intent.putExtra("from", 1)
            startOneActivity(intent)
        } else {
            val intent=Intent(this,EmptyNewsActivity::class.java)
            startOneActivity(intent)
        }
    }

    private fun toUserInfo(id: String?) {
        val intent = Intent(this,UserMailListInfoActivity::class.java)
        intent.putExtra("id",id)
        startOneActivity(intent)
    }

    /**
     * Any type other than 1, 2 or 3 falls through the when and opens nothing.
     */
    private fun toDetails(id: String?, type: Int) {
        when(type){
            1->{
                val intent = Intent(this, BookDetailsActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("cut_url", "")
                startOneActivity(intent)
            }
            2->{
                val intent = Intent(this, EBookDetailsActivity::class.java)
                intent.putExtra("id",id)
                startOneActivity(intent)
            }
            3->{
                val intent = Intent(this, NormativeDocumentActivity::class.java)
                intent.putExtra("id", id)
                startOneActivity(intent)
            }
        }
    }

    override fun onPause() {
        // Videos are released before super.onPause so playback stops as soon as the screen leaves
        // the foreground.
        JZVideoPlayer.releaseAllVideos()
        super.onPause()
    }
    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }
    private fun getList() {
        val list: MutableList<Any> = ArrayList()
        // The presenter receives the page number as text at index 0 and the trimmed id, or "" when
        // null, at index 1.
        list.add(page.toString())
        list.add(id?.trim() ?: "")
        if (mPresenter != null) {
            mPresenter?.getList(list)
        }
    }

    override fun getListSuccess(total: Int, mcItem: MCItem) {
        // The first page resets state: it stores the total, rebuilds the header from trimmed name
        // and office, replaces the rows and re-enables load-more.
        if (page == 1) {
            LogUtils.e("--------->>")
            totalPage = total
            val mName = mcItem.name.trim()
            val mOffice = mcItem.office.trim()
            setTopTitle(mName,mOffice)
            items.clear()
            if (mcItem.list.size > 0) {
                items.addAll(mcItem.list)
            }
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)
            adapter.items = items
            adapter.notifyDataSetChanged()
        } else {
            LogUtils.e("-------mcItem---->>$mcItem")
            if (mcItem.list.size > 0) {
                items.addAll(mcItem.list)
            }
            adapter.items = items
            adapter.notifyDataSetChanged()
            refreshLayout?.finishLoadmore()
        }
        LogUtils.e("------page------>>$page")
        LogUtils.e("------totalPage------>>$totalPage")
        // With totalPage 3, loading page 3 turns load-more off; a total of 0 turns it off after
        // page 1.
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(false)
        }
    }
    private fun selectVideo(id: String) {
        val list:MutableList<Any> = ArrayList()
        list.add(id)
        if (mPresenter != null){
            mPresenter?.selectVideo(list)
        }
    }
    /**
     * Volume keys change the music stream directly and return true, so the key is reported as
     * consumed. Back first lets the video player leave fullscreen, and otherwise closes the
     * activity. Every other key goes to super for its default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                return true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                return true
            }

            KeyEvent.KEYCODE_BACK -> {
                if (JZVideoPlayer.backPress()) {
                    return false
                } else {
                    back()
                    return false
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    fun back() {
        // The result code 1202 matches the check in onActivityResult, so a screen opened from here
        // that finishes the same way makes this list reload.
        endOneActivityForResult(null, 1202)
    }

    override fun refreshStop() {
        // A failed first page shows the no-messages placeholder and blocks load-more; a failed
        // later page undoes the increment from onLoadMore.
        if (page == 1){
            stopRefresh()
        }else{
            page--
            refreshLayout?.finishLoadmore()
        }
    }
    private fun stopRefresh() {
        items.clear()
        // The placeholder height is 1.5 times the window width, e.g. 1620 pixels on a
        // 1080-pixel-wide screen.
        val emptyBottom = EmptyBottom("暂无消息", Utils.getWinWidth() * 15 / 10)
        items.add(emptyBottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }
    override fun refreshStart() {
        // Only the first start after a pull-down or firstGetData replaces the rows with the
        // loading placeholder; paging starts leave the list as it is.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10)
            items.add(emptyBottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code 1202 triggers a reload; the request code is not checked.
        if (resultCode == 1202) {
            firstGetData()
        }
    }

    /**
     * Unlike refresh, this also sets isDownRefresh, so refreshStart shows the loading placeholder
     * before page 1 arrives.
     */
    private fun firstGetData() {
        page = 1
        isDownRefresh = true
        getList()
    }


    /**
     * Holding the activity through a WeakReference lets it be collected while the listener lives;
     * clicks after finishing begins, or after collection, are ignored.
     */
    private class FastClick(aty: MessageContentActivity) : OnClickFastListener() {//快速的避免重复点击事件
        private val atyInstance: WeakReference<MessageContentActivity> = WeakReference(aty)

        override fun onFastClick(view: View) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (view.id) {
                    R.id.view_back -> aty.back()
                    R.id.view_user_info -> aty.userInfoClick()
                }
            }
        }
    }
}
