/*
 * Shows the track list as one scrolling feed of titles, news, videos, e-books and books, loaded
 * page by page through MyTracksPresenter. Pull-down refresh and load-more both call getMyTracks
 * with the current page. The presenter answers through refreshStart, getMyTracksSuccess and
 * refreshStop, which rewrite the shared items list behind the MultiTypeAdapter. Row clicks either
 * open another activity or go back to the presenter for video selection or collect toggling; a
 * collect success patches a single row. Playback is released when the screen pauses, when a
 * windowed playing row scrolls out, and before a collect request.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.mytracks.MTBooksViewBinder
import com.zalmebex.ndrcsharebook.binder.mytracks.MTEbooksViewBinder
import com.zalmebex.ndrcsharebook.binder.mytracks.MTNewsViewBinder
import com.zalmebex.ndrcsharebook.binder.mytracks.MTTitleViewBinder
import com.zalmebex.ndrcsharebook.binder.mytracks.MTVideoViewBinder
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.mytracks.Books
import com.zalmebex.ndrcsharebook.model.mytracks.MTItem
import com.zalmebex.ndrcsharebook.model.mytracks.MTTitle
import com.zalmebex.ndrcsharebook.mvp.presenter.MyTracksPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MyTracksView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_my_tracks.*

import me.drakeet.multitype.MultiTypeAdapter

/**
 * Implements MyTracksView so the presenter it creates can push list data, dialogs, errors and
 * logout back into this activity.
 */
class MyTracksActivity : BaseActivity<MyTracksView, MyTracksPresenter<MyTracksView>>(), MyTracksView {

    override fun createPresenter(): MyTracksPresenter<MyTracksView> {
        return MyTracksPresenter()
    }

    /**
     * The only backing list for the adapter: every update mutates it and passes the same instance
     * to setItems, so it holds mixed row types or a lone EmptyBottom placeholder.
     */
    private val items:MutableList<Any> = ArrayList()
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Page last requested; reset to 1 on pull-down, raised before each load-more and lowered again
     * in refreshStop when a later page stops, so the retry asks for the same page.
     */
    private var page: Int = 1
    /**
     * Page count taken from the first-page response; stays 0 until one arrives.
     */
    private var totalPage: Int = 0
    /**
     * True only between a pull-down and the refreshStart that follows it, so the loading
     * placeholder replaces the list once per pull-down and never during load-more.
     */
    private var isDownRefresh: Boolean = true
    /**
     * Assigned in setData during onCreate; onKeyDown reads it for volume keys, so it must be set
     * before any key event arrives.
     */
    private lateinit var audio:AudioManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_tracks)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        initClick()
        initData()
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
    }

    // 重复点击
    private class FastClick(aty: MyTracksActivity):OnClickFastListener() {
        /**
         * Held weakly so the listener does not keep the activity reachable; a click is dropped if
         * the activity is gone or finishing.
         */
        private var atyInstance: WeakReference<MyTracksActivity>

        init {
            atyInstance = WeakReference(aty)
        }
        override fun onFastClick(v:View) {
            val activity = atyInstance.get()
            if (activity != null) {
                if (!activity.isFinishing) {
                    when(v.id) {
                        R.id.view_back ->  activity.back()
                    }
                }
            }
        }
    }

    /**
     * Closes the screen only when JZVideoPlayer.backPress returns false, so a player that handles
     * back keeps the activity open.
     */
    fun back() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        endOneActivity()
    }

    private fun initData() {
        tv_title?.setText(resources.getString(R.string.my_tracks))
        setData()
    }

    private fun setData() {
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        setTopView(view_top_top)
        initRecyclerView()
    }

    /**
     * Binders are registered before startRefresh at the end triggers the first load; every class
     * that can land in items needs a binder here, since MultiTypeAdapter cannot bind an
     * unregistered type.
     */
    private fun initRecyclerView() {
        var mtTitleViewBinder:MTTitleViewBinder = MTTitleViewBinder()
        var mtNewsViewBinder:MTNewsViewBinder = MTNewsViewBinder()
        var mtVideoViewBinder:MTVideoViewBinder = MTVideoViewBinder()
        var mtEbooksViewBinder:MTEbooksViewBinder = MTEbooksViewBinder()
        var mtBooksViewBinder:MTBooksViewBinder = MTBooksViewBinder()
        var emptyViewBinder:MainEmptyViewBinder = MainEmptyViewBinder((Utils.winHeight * 32) / 40,R.color.white)
        mtNewsViewBinder.setLis(object :MTNewsViewBinder.OnClickLis{
            override fun click(view: View, news: News, position: Int) {
                newsClick(news)
            }
        })
        mtVideoViewBinder.setLis(object :MTVideoViewBinder.OnClickLis{
            override fun click(mainVideo: MainVideo, position: Int) {
                selectVideo(mainVideo.id)
            }

            override fun collectionClick(view: View, mainVideo: MainVideo, position: Int) {
                JZVideoPlayer.releaseAllVideos()
                // A trimmed isCollection of "0" counts as not collected, so the request flag
                // becomes 1; any other value sends 0.
                var is_collection = "0" == mainVideo.isCollection.trim()
                collectionOrCancel(is_collection,mainVideo.id,mainVideo,position)
            }

            override fun shareClick(view: View, mainVideo: MainVideo, position: Int) {
                toShareActivity(mainVideo)
            }
        })
        mtEbooksViewBinder.setLis(object :MTEbooksViewBinder.OnClickLis{
            override fun click(view: View, ebooks: EBooks, position: Int) {
                toDetails(ebooks)
            }
        })
        mtBooksViewBinder.setLis(object :MTBooksViewBinder.OnClickLis{
            override fun click(view: View, book: Books, position: Int) {
                toBookDetails(book)
            }
        })
        adapter.register(MTTitle::class.java,mtTitleViewBinder)
        adapter.register(News::class.java,mtNewsViewBinder)
        adapter.register(MainVideo::class.java,mtVideoViewBinder)
        adapter.register(EBooks::class.java,mtEbooksViewBinder)
        adapter.register(Books::class.java,mtBooksViewBinder)
        adapter.register(EmptyBottom::class.java,emptyViewBinder)

        var mLayoutManager = LinearLayoutManager(this)
        recycler_view?.setLayoutManager(mLayoutManager)
        recycler_view?.setAdapter(adapter)

        refreshLayout?.setFloatRefresh(true)
        // Load-more is switched manually: auto load stays off and load-more is enabled only once a
        // first page arrives in getMyTracksSuccess.
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Pull-down always restarts at page 1 and re-arms isDownRefresh so refreshStart
                // shows the loading row.
                page = 1
                isDownRefresh = true
                getMyTracks()
            }
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // The page is advanced before the request is sent; refreshStop rolls it back if
                // this page stops.
                page += 1
                getMyTracks()
            }

        })

        // 列表项移出屏幕时释放其中正在小窗播放的视频
        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener{
            override fun onChildViewDetachedFromWindow(view: View) {
                // Rows without a video_player view give null and are ignored.
                var jzVideoPlayer = view.findViewById(R.id.video_player) as JZVideoPlayer?
                if (jzVideoPlayer != null && JZUtils.dataSourceObjectsContainsUri(jzVideoPlayer.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    var currentJzvd = JZVideoPlayerManager.getCurrentJzvd()
                    // A detached row playing full screen keeps playing; only windowed playback is
                    // released.
                    if (currentJzvd != null && currentJzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {

            }

        })
        // Starts a refresh from code, which runs onRefresh and loads page 1 as soon as the screen
        // is built.
        refreshLayout?.startRefresh()
    }

    fun newsClick(news: News) {
        // Opens the web screen only when Utils.isTextNull returns true for the url; the from extra
        // is always 1 here.
        if (Utils.isTextNull(news.url)) {
            var intent = Intent(this,WebActivity::class.java)
            intent.putExtra("url",news.url)
            intent.putExtra("id",news.id)
            intent.putExtra("title",news.title)
            intent.putExtra("from",1)
            startOneActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // Released on every pause, not only on finish, so no video keeps playing while another
        // screen is in front.
        JZVideoPlayer.releaseAllVideos()
    }

    private fun toShareActivity(mainVideo: MainVideo) {
        // Needs Utils.isTextNull to return true for both id and title; both are trimmed before
        // being passed with from_mark 4.
        if (Utils.isTextNull(mainVideo.id) && Utils.isTextNull(mainVideo.title)) {
            var intent = Intent(this,ShareSingleChoiceActivity::class.java)
            intent.putExtra("id",mainVideo.id.trim())
            intent.putExtra("title",mainVideo.title.trim())
            intent.putExtra("from_mark",4)
            startOneActivity(intent)
        }
    }

    private fun toDetails(eBooks: EBooks) {
        //isEdata  0电子书 1文档
        if ("0" == eBooks.isEdata.trim()) {
            var intent = Intent(this,EBookDetailsActivity::class.java)
            intent.putExtra("id",eBooks.id.trim())
            startOneActivity(intent)
        } else if ("1" == eBooks.isEdata.trim()) {
            var intent = Intent(this,NormativeDocumentActivity::class.java)
            intent.putExtra("id",eBooks.id.trim())
            startOneActivity(intent)
        }
    }

    private fun toBookDetails(books: Books) {
        if (Utils.isTextNull(books.id)) {
            var intent = Intent(this,BookDetailsActivity::class.java)
            intent.putExtra("id",books.id.trim())
            intent.putExtra("cut_url","")
            startOneActivity(intent)
        }
    }


    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }


    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        endToLogin(this@MyTracksActivity, NetInfo.NET_EXIT_LOGIN)
    }

    private fun selectVideo(linkId:String) {
        var list:MutableList<Any> = ArrayList()
        list.add(linkId)
        // Sends a one-element list holding only the video id.
        mPresenter?.selectVideo(list)
    }

    private fun collectionOrCancel(is_collection:Boolean,videoId:String,mainVideo: MainVideo,position: Int) {
        // The list order is fixed: video id, collect flag (1 or 0), the MainVideo itself, then its
        // adapter position.
        var list:MutableList<Any> = ArrayList()
        list.add(videoId)
        list.add(if (is_collection) 1 else 0 )
        list.add(mainVideo)
        list.add(position)
        mPresenter?.collectionOrCancel(list)
    }

    override fun collectionOrCancelSuccessStatus(mainVideo: MainVideo, position: Int) {
        // Replaces the row at the position captured at click time and redraws only that row.
        items[position] = mainVideo
        adapter.setItems(items)
        adapter.notifyItemChanged(position)
    }

    private fun getMyTracks() {
        var list:MutableList<Any> = ArrayList()
        // The page number goes out as a string inside the list.
        list.add("$page")
        mPresenter?.getMyTracks(list)
    }

    override fun getMyTracksSuccess(total: Int, mcItem: MTItem) {
        // Page 1 replaces the whole list, including any placeholder, and enables load-more; later
        // pages append and close the load-more spinner instead.
        if (page == 1) {
            LogUtils.e("--------->>")
            totalPage =total
            items.clear()
            if (mcItem.content.size > 0) {
                items.addAll(mcItem.content)
            }
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        } else {
            LogUtils.e("-------mcItem---->>" + mcItem.toString())
            if (mcItem.content.size > 0) {
                items.addAll(mcItem.content)
            }
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
            refreshLayout?.finishLoadmore()
        }
        LogUtils.e("------page------>>" + page)
        LogUtils.e("------totalPage------>>" + totalPage)
        // Load-more stays enabled until the page just loaded reaches or passes totalPage. totalPage is set
        // only from a first-page response, so later pages never change it.
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            // Example: with total 3, pages 1 and 2 leave load-more on; the page 3 response gives 3
            // >= 3 and turns it off. A total of 0 or 1 turns it off right after page 1.
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when(keyCode){
            // Volume keys are consumed here and change the music stream, showing the system volume
            // UI and playing a sound.
            KeyEvent.KEYCODE_VOLUME_UP ->{
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN ->{
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                return true
            }
            KeyEvent.KEYCODE_BACK ->{
                // Both branches return false without calling super; the activity ends only when
                // the player did not take the back press.
                if (JZVideoPlayer.backPress()) {
                    return false;
                }
                endOneActivity()
                return false
            }
        }
        // Every key not listed above goes to super for its default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun refreshStop() {
        // On page 1 the list becomes the empty placeholder and load-more is disabled; on a later
        // page the shown rows stay and the page is rolled back. Example: stopping on page 3 leaves
        // page at 2, so the next pull-up requests 3 again.
        if (page == 1) {
            stopRefresh()
        } else {
            page -= 1
            refreshLayout?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        var emptyBottom = EmptyBottom("暂无足迹",Utils.winWidth *  15/ 10,1)
        items.add(emptyBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        // Both load-more switches go off, so an empty list cannot trigger further pages until the
        // next pull-down succeeds.
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    override fun refreshStart() {
        // Only the first refreshStart after a pull-down clears the list; starts from load-more
        // leave the current rows in place.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            var emptyBottom = EmptyBottom("正在加载...",Utils.winWidth *  15/ 10)
            items.add(emptyBottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

}
