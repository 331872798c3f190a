/*
 * Shows one channel's mixed feed (carousel, news, videos, e-books) in a paged RecyclerView and
 * sends each row tap to the matching activity or network call. A MainChoiceItem arriving on the
 * NYBus sets the channel, item and video-type filters and triggers getList, but only once the view
 * is prepared and the fragment is visible to the user. getList posts the filters and page number,
 * and getListSuccess replaces or appends to the shared items list behind the MultiTypeAdapter;
 * resumeData rolls the page back when a load fails. The isRefresh flag is shared by list loading
 * and the collect toggle, so only one of those requests runs at a time.
 */
package com.zalmebex.ndrcsharebook.frag.mainchannel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager
import com.bumptech.glide.Glide
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.ebook.EbookEbookTwoViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalCarouselViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalEbooksViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalNewsViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalVideoViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.model.main.EbookTwo
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainCarouselItem
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.main.NormalItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.ChannelNormalPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.ChannelNormalView
import com.zalmebex.ndrcsharebook.ui.ActThinkingActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.ShareSingleChoiceActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import dmax.dialog.SpotsDialog
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Implements ChannelNormalView itself and gets its presenter from createPresenter; everything
 * shown here works on the fragment's own fields and views.
 */
class ChannelNormalFragment : BaseFragment<ChannelNormalView, BasePresenter<ChannelNormalView>>(), ChannelNormalView {
    /**
     * Set true in initUI during onViewCreated; together with isCCNVisible it gates both lazyLoad
     * and the event-driven reload.
     */
    private var isPrepared = false
    /**
     * Tracks the last value passed to setUserVisibleHint, so loads happen only for the page the
     * user is actually looking at.
     */
    private var isCCNVisible = false

    /**
     * Attached as the OkHttp tag on getList requests only; the collect and play-report requests
     * carry no tag.
     */
    private val okHttpTag = "channel_normal_fragment"

    /**
     * The single backing list handed to the adapter; every refresh, append, placeholder and
     * collect toggle mutates this list and then calls adapter.setItems(items) again.
     */
    private val items: MutableList<Any> = mutableListOf()
    private val adapter = MultiTypeAdapter()

    /**
     * Non-cancelable spinner shown only while a collect or uncollect request is in flight.
     */
    internal var dialog: SpotsDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel_normal, container, false)
    }

    /**
     * Order matters: initUI sets isPrepared before initData calls lazyLoad, so a fragment that is
     * already visible asks for its data right away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<ChannelNormalView> {
        return ChannelNormalPresenter()
    }

    /**
     * Touches outside and the back key cannot dismiss the dialog, so it stays up until a collect
     * callback dismisses it.
     */
    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initClick() {
        val toTopImg = view?.findViewById<ImageView>(R.id.to_top_img)
        // FastClick keeps only a weak reference to this fragment, so the listener does not keep it
        // alive after its view is gone.
        toTopImg?.setOnClickListener(FastClick(this))
        initRecyclerViewClick()
    }

    /**
     * True while a show or hide animation of the back-to-top icon is running; it blocks another
     * hide and blocks the scroll-to-top tap.
     */
    private var isStop = false
    /**
     * Shows the back-to-top icon once the last visible row index reaches 5 and hides it again
     * below that. For example, scrolling until row 6 is the last visible row slides the icon in,
     * and scrolling back until row 3 is last slides it out.
     */
    private fun initRecyclerViewClick() {
        val rv = view?.findViewById<RecyclerView>(R.id.recycler_view)
        rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val position = lm.findLastVisibleItemPosition()
                if (position >= 5) {
                    val img = view?.findViewById<ImageView>(R.id.to_top_img)
                    // Checking for GONE stops the show animation restarting on every scroll event
                    // while the icon is already shown.
                    if (img != null && img.visibility == View.GONE) {
                        moveAnimation(img, false)
                    }
                } else {
                    val img = view?.findViewById<ImageView>(R.id.to_top_img)
                    // The hide also waits for isStop, so it cannot start while a show animation is
                    // still running.
                    if (img != null && img.visibility == View.VISIBLE && !isStop) {
                        moveAnimation(img, true)
                    }
                }
            }
        })
    }

    /**
     * 是否向下
     */
    private fun moveAnimation(em: ImageView?, isDown: Boolean) {
        val top = Utils.winWidth * 75 / 100.0f
        if (isDown) {
            val start = 0.0f
            val oa1 = ObjectAnimator.ofFloat(em, "translationY", start, top)
            val oa2 = ObjectAnimator.ofFloat(em, "alpha", 1.0f, 0.0f)
            //组合动画
            val set = AnimatorSet()
            // Fade and slide run together over 600 ms.
            set.play(oa2).with(oa1)
            set.duration = 600
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Setting GONE only after the hide animation ends keeps the icon visible while
                    // it fades; the scroll listener then sees GONE and may show it again.
                    em?.visibility = View.GONE
                    isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isStop = true

                }
            })
            set.start()
        } else {
            val start = 0.0f
            val oa1 = ObjectAnimator.ofFloat(em, "translationY", top, start)
            val oa2 = ObjectAnimator.ofFloat(em, "alpha", 0.0f, 1.0f)
            //组合动画
            val set = AnimatorSet()
            set.play(oa2).with(oa1)
            set.duration = 600
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isStop = true
                    // The icon becomes VISIBLE when the show starts so the fade-in can be seen,
                    // and the scroll listener stops treating it as hidden.
                    em?.visibility = View.VISIBLE
                }
            })
            set.start()
        }
    }

    /**
     * top图标动画
     */
    fun topImgAnimation() {
        val recy = view?.findViewById<RecyclerView>(R.id.recycler_view)
        if (recy != null) {
            if (!isStop) {
                val layoutManager = recy.layoutManager as LinearLayoutManager
                moveToPosition(layoutManager, recy, 0)
            }
        }

    }

    /**
     * Brings row n to the top of the list. If n is at or before the first visible row, or beyond
     * the last visible row, it jumps with scrollToPosition. If n is on screen, it scrolls by that
     * child's top offset so the row lines up with the top edge. With first=2, last=8 and n=4, it
     * scrolls by the top of child index 2.
     */
    private fun moveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, n: Int) {
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n)
        } else if (n <= lastItem) {
            // getChildAt takes an index among attached children, not an adapter position, so n -
            // firstItem converts one to the other.
            val top = mRecyclerView.getChildAt(n - firstItem).top
            mRecyclerView.scrollBy(0, top)
        } else {
            mRecyclerView.scrollToPosition(n)
        }
    }

    /**
     * setData must run before lazyLoad so the adapter and layout manager exist before any load can
     * fill items.
     */
    private fun initData() {
        setData()
        lazyLoad()
    }

    /**
     * Filter values sent with every getList request; all three are taken from the last
     * MainChoiceItem accepted by setItemAndGetData.
     */
    private var channelId: String = ""
    private var itemId = ""
    private var videoType = ""

    /**
     * Runs on the main thread, so it can touch views and the adapter directly; events of any other
     * type are ignored.
     */
    @Subscribe(threadType = NYThread.MAIN)
    fun onEvent(any: Any) {
        if (any is MainChoiceItem) {
            LogUtils.e("-------content------>>" + any.toString())
            setItemAndGetData(any)
        }
    }

    /**
     * Bus registration is limited to onStart through onStop, so MainChoiceItem events posted while
     * the fragment is stopped never reach it.
     */
    override fun onStart() {
        super.onStart()
        LogUtils.e("----onStart---->>$this")
        NYBus.get().register(this)
    }

    override fun onStop() {
        super.onStop()
        NYBus.get().unregister(this)
    }

    /**
     * Events whose mark is not 1 are dropped before any field changes. When the fragment is
     * prepared and visible, the load restarts at page 1 with the loading placeholder. isRefresh is
     * cleared first so that a request still in flight does not block the load for the new
     * selection.
     */
    private fun setItemAndGetData(item: MainChoiceItem?) {
        if (item == null) return
        //不在当前界面
        if (item.mark != 1) return
        videoType = item.video_type
        setItemID(item)
        channelId = item.channel_id
        // Assigns the type field from the event item.
        type = item.type
        LogUtils.e("channel_id: $channelId" + "video_type: $videoType" + "item_id: $itemId")
        LogUtils.e("------isPrepared---->>$isPrepared")
        LogUtils.e("------isCCNVisible---->>$isCCNVisible")
        if (isPrepared && isCCNVisible) {
            page = 1
            isRefresh = false
            isDownRefresh = true
            getList()
        }
    }

    //是否是其他单位
    private fun setItemID(item: MainChoiceItem) {
        // CONST.isOtherSC picks which of the two ids on the item is sent as itemId.
        itemId = if (!CONST.isOtherSC) item.item_id else item.item_other_id
    }

    private fun setData() {
        initRecyclerView()
    }

    /**
     * Set from the response's total field on page 1 loads; once page reaches it, load-more is
     * turned off.
     */
    private var totalPage = 0

    private fun initRecyclerView() {
        registerRecyclerView()
        //创建默认的线性布局LayoutManager
        val mLayoutManager = LinearLayoutManager(activity)
        // The RecyclerView is looked up again on each line; these steps need the view from
        // onCreateView, so this only works after onViewCreated.
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = mLayoutManager
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        // Auto load-more starts off; load-more is enabled by a successful first-page load and
        // disabled again on the last page or when the first page fails.
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false);
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOverScrollBottomShow(false)
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object :
            RefreshListenerAdapter() {
            // A pull-down refresh restarts from page 1 and sets isDownRefresh, so startRefresh
            // replaces the list with the loading placeholder.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // If another request holds isRefresh, the load-more spinner is closed right away
                // and page is left alone, because getList would return without a request.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // page is raised before the request; resumeData lowers it again if this page
                // fails, so the next pull asks for the same page.
                page++
                getList()
            }
        })
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                //当RecyclerView 停止时，启动Glide图片加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(BaseApplication.mContext).resumeRequests()
                } else {
                    Glide.with(BaseApplication.mContext).pauseRequests()
                }
            }
        })
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            // When a row whose player holds the media source now playing scrolls off screen, all
            // videos are released, unless the current player is in fullscreen.
            override fun onChildViewDetachedFromWindow(view: View) {
                val player = view.findViewById<JZVideoPlayer>(R.id.video_player)
                if (player != null) {
                    if (JZUtils.dataSourceObjectsContainsUri(
                            player.dataSourceObjects, JZMediaManager.getCurrentDataSource()
                        )
                    ) {
                        val jzvd = JZVideoPlayerManager.getCurrentJzvd()
                        if (jzvd != null && jzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                            JZVideoPlayer.releaseAllVideos()
                        }
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {

            }
        })
    }

    /**
     * Maps each model class to its row binder, so the adapter chooses a row layout from the
     * runtime class of each element in items; an element of any other class has no binder here.
     */
    private fun registerRecyclerView() {
        val carousel = NormalCarouselViewBinder()
        val news = NormalNewsViewBinder()
        val video = NormalVideoViewBinder()
        val eBooks = NormalEbooksViewBinder()
        val eBookTwo = EbookEbookTwoViewBinder()
        // The empty-row binder gets a height of 25/40 of Utils.winHeight, for example 1200 pixels
        // on a 1920-pixel-high screen.
        val empty = MainEmptyViewBinder(Utils.winHeight * 25 / 40, R.color.white)
        carousel.setLis(object : NormalCarouselViewBinder.OnClickLis {
            override fun picClick(item: MainCarouselItem) {
                carouselClick(item)
            }
        })
        news.setLis(object : NormalNewsViewBinder.OnClickLis {
            override fun click(view: View, news: News, position: Int) {
                newsClick(news)
            }
        })
        video.setLis(object : NormalVideoViewBinder.OnClickLis {
            override fun click(mainVideo: MainVideo, position: Int) {
                selectVideo(mainVideo.id)
            }

            override fun collectionClick(view: View, mainVideo: MainVideo, position: Int) {
                collectionItemClick(mainVideo, position)
            }

            override fun shareClick(view: View, mainVideo: MainVideo, position: Int) {
                toShareActivity(mainVideo)
            }
        })
        eBooks.setLis(object : NormalEbooksViewBinder.OnClickLis {
            override fun click(view: View, ebooks: EBooks, position: Int) {
                toDetails(ebooks)
            }
        })
        eBookTwo.setLis(object : EbookEbookTwoViewBinder.OnClickLis {
            override fun click(view: View, ebooks: EbookTwo, position: Int) {
                toDetails(ebooks)
            }
        })
        // Registration happens once in initRecyclerView, before the adapter is attached to the
        // RecyclerView.
        adapter.register(MainCarousel::class.java, carousel)
        adapter.register(News::class.java, news)
        adapter.register(MainVideo::class.java, video)
        adapter.register(EBooks::class.java, eBooks)
        adapter.register(EbookTwo::class.java, eBookTwo)
        adapter.register(EmptyBottom::class.java, empty)
    }

    private fun collectionItemClick(mainVideo: MainVideo, position: Int) {
        // Playback is stopped before the collect request starts.
        JZVideoPlayer.releaseAllVideos()
        // When isCollection trims to "0", the Cancel endpoint is used; any other value uses Add.
        collectionOrCancel("0" == mainVideo.isCollection.trim(), mainVideo.id, mainVideo, position)
    }

    /**
     * Picks the destination by flags: isYuGao equal to "0" opens ActThinkingActivity; otherwise
     * isZsjs equal to "0" opens WebActivity with zsjsUrl and isZsjs set to 100; anything else
     * opens WebActivity with the news url and from set to 1.
     */
    private fun newsClick(news: News) {
        //预告
        LogUtils.e("tzy isYuGao" + news.isYuGao + " " + news.title)
        if ("0" == news.isYuGao) {
            val intent = Intent(activity, ActThinkingActivity::class.java)
            intent.putExtra("createDate", news.createDate)
            intent.putExtra("title", news.title)
            intent.putExtra("id", news.id)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
        //总书记讲话
        else if ("0" == news.isZsjs) {
            // Both web branches go ahead only when Utils.isTextNull returns true for the url to be
            // opened; otherwise the tap does nothing.
            if (Utils.isTextNull(news.zsjsUrl)) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("url", news.zsjsUrl)
                intent.putExtra("id", news.id)
                intent.putExtra("title", news.title)
                intent.putExtra("isZsjs", 100)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }
        }
        //新闻
        else {
            if (Utils.isTextNull(news.url)) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("url", news.url)
                intent.putExtra("id", news.id)
                intent.putExtra("title", news.title)
                intent.putExtra("from", 1)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }
        }
    }

    /**
     * Opens the carousel item's url in WebActivity with from set to 1, using the same isTextNull
     * gate as the news rows.
     */
    private fun carouselClick(item: MainCarouselItem) {
        if (Utils.isTextNull(item.url)) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", item.url)
            intent.putExtra("id", item.id)
            intent.putExtra("title", item.title)
            intent.putExtra("from", 1)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    override fun onPause() {
        super.onPause()
        // Any playing video is released whenever the fragment pauses.
        JZVideoPlayer.releaseAllVideos()
    }

    /**
     * Shares the isRefresh guard with getList, so a tap is dropped while a list load or another
     * collect request is running. The JSON strings are only written to the log; the request itself
     * sends the id as a form parameter, with Utils().token appended to the URL.
     */
    private fun collectionOrCancel(is_collection: Boolean, id: String, mainVideo: MainVideo, position: Int) {
        if (isRefresh) {
            return
        }
        isRefresh = true
        dialog?.show()
        val collection_json: String = "{\"data\":{\"id\":\"$id\"}}"
        val cancel_json: String = "{\"data\":{\"id\":\"$id\"}}"
        val url: String
        if (is_collection) {
            LogUtils.e("---collectionOrCancel--->>$cancel_json")
            url = "http://api.example:8081/center?m=App&c=VideoCollection&a=Cancel"
        } else {
            LogUtils.e("---collectionOrCancel--->>$collection_json")
            url = "http://api.example:8081/center?m=App&c=VideoCollection&a=Add"
        }
        // Utils.params is filled in place here and again by selectVideo and getList.
        val map = Utils.params
        map["id"] = id
        OkHttpUtils.post().url(url + Utils().token).params(map).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                val message = e?.message
                LogUtils.e("---error--->>$message")
                isRefresh = false
                dialog?.dismiss()
                // Any network failure clears the busy flag, closes the dialog and shows a retry
                // toast; the item is left unchanged.
                ToastUtil.showToast("网络不通,请重试?")
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("collectionOrCancle_response: $response")
                isRefresh = false
                dialog?.dismiss()
                // A response that is not a JSON object throws JSONException inside
                // collectionOrCancelSuccess; it is caught here and only printed, so no toast is
                // shown.
                try {
                    if (Utils.isTextNull(response)) {
                        collectionOrCancelSuccess(response, mainVideo, position)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Parses the server reply to a collect toggle. endToLogin gets every status before the success
     * check. Only NetInfo.NET_OPERATION_SUCCESS flips isCollection between "0" and "1" and redraws
     * that one row. Any msg in the reply is toasted whatever the status.
     */
    fun collectionOrCancelSuccess(response: String?, mainVideo: MainVideo, position: Int) {
        val objectJson = JSONObject(response)
        if (objectJson.has("status")) {
            val status = objectJson.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_OPERATION_SUCCESS) {
                if ("0" == mainVideo.isCollection.trim()) {
                    mainVideo.isCollection = "1"
                } else {
                    mainVideo.isCollection = "0"
                }
                // position comes from the binder's click, so the list must not have been reloaded
                // in between or the wrong index would be replaced.
                items[position] = mainVideo
                adapter.setItems(items)
                adapter.notifyItemChanged(position)
            }
            if (objectJson.has("msg")) {
                val msg = objectJson.getString("msg")
                ToastUtil.showToast(msg)
            }
        }
    }

    /**
     * Guards only the play report, separate from isRefresh, so it never blocks list loads or
     * collect taps.
     */
    private var isSelectRefresh = false

    /**
     * Sends a play report for the tapped video; both callbacks just clear the guard, and the reply
     * is only logged.
     */
    private fun selectVideo(linkId: String) {
        if (isSelectRefresh) return
        isSelectRefresh = true
        val select_json = "{\"data\":{\"linkId\":\"$linkId\"}}"
        val map = Utils.params
        map["linkId"] = linkId
        val url = "http://api.example:8081/center?m=App&c=Video&a=Play"
        LogUtils.e("---SELECT_VIDEO--->>$select_json")
        OkHttpUtils.post().url(url + Utils().token).params(map).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                val message = e?.message
                LogUtils.e("---error--->>$message")
                isSelectRefresh = false
            }

            override fun onResponse(response: String?, id: Int) {
                isSelectRefresh = false
                LogUtils.e("SELECT_VIDEO_response: $response")
            }
        })
    }

    /**
     * Opens the share screen with from_mark set to 4, only when isTextNull returns true for both
     * id and title; both values are trimmed first.
     */
    private fun toShareActivity(mainVideo: MainVideo) {
        if (Utils.isTextNull(mainVideo.id) && Utils.isTextNull(mainVideo.title)) {
            //分享
            val intent = Intent(activity, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", mainVideo.id.trim())
            intent.putExtra("title", mainVideo.title.trim())
            intent.putExtra("from_mark", 4)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    /**
     * isEdata "0" opens the e-book details screen and "1" opens the normative document screen; any
     * other value, or an id that fails the isTextNull check, makes the tap do nothing.
     */
    private fun toDetails(eBooks: EBooks) {
        //电子书籍
        if (Utils.isTextNull(eBooks.id)) {
            //电子书
            if ("0" == eBooks.isEdata.trim()) {
                //电子书籍
                val intent = Intent(activity, EBookDetailsActivity::class.java)
                intent.putExtra("id", eBooks.id.trim())
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            } else if ("1" == eBooks.isEdata.trim()) {
                //规范文件
                val intent = Intent(activity, NormativeDocumentActivity::class.java)
                intent.putExtra("id", eBooks.id.trim())
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }
        }
    }

    /**
     * Does the same routing as the EBooks overload, for EbookTwo rows.
     */
    private fun toDetails(eBooks: EbookTwo) {
        //电子书籍
        if (Utils.isTextNull(eBooks.id)) {
            //电子书
            if ("0" == eBooks.isEdata.trim()) {
                //电子书籍
                val intent = Intent(activity, EBookDetailsActivity::class.java)
                intent.putExtra("id", eBooks.id.trim())
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            } else if ("1" == eBooks.isEdata.trim()) {
                //规范文件
                val intent = Intent(activity, NormativeDocumentActivity::class.java)
                intent.putExtra("id", eBooks.id.trim())
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }
        }
    }

    /**
     * Only marks the view as ready; no views are created here.
     */
    private fun initUI() {
        isPrepared = true
    }

    /**
     * 设置Fragment是否对用户可见
     *
     * @param isVisibleToUser 是否在Fragment中显示
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----normal----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isCCNVisible = true
            lazyLoad()
        } else {
            isCCNVisible = false
        }
    }

    /**
     * When the fragment is ready and visible it posts the string "1000" on the NYBus channel
     * "main_fragment"; no request is made here.
     */
    private fun lazyLoad() {
        if (isPrepared && isCCNVisible) {
            NYBus.get().post("1000", "main_fragment")
        }
    }

    /**
     * The page number sent to the server, starting at 1; reset to 1 on refresh and channel change,
     * raised by load-more and lowered by resumeData.
     */
    private var page = 1

    private var type = true

    /**
     * Busy flag shared by getList and collectionOrCancel; each network callback clears it.
     */
    private var isRefresh = false

    /**
     * Starts true so the first load shows the loading placeholder; startRefresh clears it after
     * use.
     */
    private var isDownRefresh = true

    /**
     * Builds the request from CONST.unit's id plus the channel filters and page. A null CONST.unit
     * ends the attempt through resumeData without any request. A blank response, a transport error
     * or a JSONException from parsing all go to resumeData too.
     */
    private fun getList() {
        LogUtils.e("------getList----->>")
        if (isRefresh) return
        isRefresh = true
        startRefresh()
        // isRefresh was just set, so it must be cleared on this early return, or all later loads
        // and collect taps would be blocked.
        if (CONST.unit == null) {
            isRefresh = false
            resumeData()
            return
        }
        val officeId = CONST.unit?.id?.trim()
        // Built only for the log line; the server receives the same values through the form map
        // below.
        val center_json =
            "{\"data\":{\"officeId\":\"$officeId\", \"channelId\":\"$channelId\", \"itemId\":\"$itemId\", \"videoType\":\"$videoType\", \"page\":\"$page\"}}"
        val map = Utils.params
        map["page"] = "$page"
        map["officeId"] = CONST.unit?.id?.trim() ?: ""
        map["channelId"] = channelId
        map["itemId"] = itemId
        map["videoType"] = videoType
        val url = "http://api.example:8081/center?m=App&c=Public&a=IndexData"
        LogUtils.e("---GET_MAIN_LIST--->>$center_json")
        OkHttpUtils.post().url(url + Utils().token).params(map).tag(okHttpTag).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                val message = e?.message
                LogUtils.e("---error--->>$message")
                isRefresh = false
                resumeData()
            }

            override fun onResponse(response: String?, id: Int) {
                isRefresh = false
                LogUtils.e("GET_MAIN_LIST_response: $response")
                try {
                    if (Utils.isTextNull(response)) {
                        getListSuccess(response)
                    } else {
                        resumeData()
                    }
                } catch (e: JSONException) {
                    resumeData()
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Handles the list reply. Only status NetInfo.NET_GET_SUCCESS with a non-empty content object
     * changes items. Page 1 replaces the list, with the carousel first when it has items, and
     * reads total. Later pages append their normal rows. Every other path falls back to
     * resumeData.
     */
    fun getListSuccess(response: String?) {
        val objectJson = JSONObject(response)
        if (objectJson.has("status")) {
            val status = objectJson.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (objectJson.has("content")) {
                    val con = objectJson.getString("content").trim()
                    // content may be an empty string or the literal null; both count as no data
                    // before getJSONObject is tried.
                    if ("" == con) {
                        resumeData()
                        return
                    }
                    if ("null" == con.toLowerCase()) {
                        resumeData()
                        return
                    }
                    val content = objectJson.getJSONObject("content")
                    // NormalItem is destructured into the carousel and the list of normal rows.
                    val (carousel, normalList) = NormalItem(content)
                    if (page == 1) {
                        // getString throws JSONException when total is missing, and getList's
                        // catch turns that into resumeData.
                        val total = objectJson.getString("total")?.trim() ?: "1"
                        totalPage = total.toInt()
                        items.clear()
                        // The carousel row is added only when it has items, so a channel without
                        // banners starts straight with its list rows.
                        if (carousel.items.isNotEmpty()) {
                            items.add(carousel)
                        }
                        if (normalList.size > 0) {
                            items.addAll(normalList)
                        }
                        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    } else {
                        if (normalList.size > 0) {
                            items.addAll(normalList)
                        }
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                    }
                    LogUtils.e("------page------>>$page")
                    LogUtils.e("------totalPage------>>$totalPage")
                    // The check runs after both first and later pages. With total "3", the load of
                    // page 3 disables load-more, and a first page with total "1" never enables it.
                    if (page >= totalPage) {
                        LogUtils.e("------------>>")
                        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
                        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
                    }
                } else {
                    resumeData()
                }
            } else {
                resumeData()
            }
        } else {
            resumeData()
        }
    }

    /**
     * 加载数据错误，进行数据回退处理
     */
    private fun resumeData() {
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
    }

    /**
     * Replaces every row with one EmptyBottom whose height is 15/10 of Utils.winWidth, for example
     * 1620 pixels at a width of 1080, and turns load-more off until a later successful first-page
     * load enables it.
     */
    private fun stopRefresh() {
        items.clear()
        val empty = EmptyBottom("暂无内容", Utils.winWidth * 15 / 10, 1)
        items.add(empty)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        val tl = view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        tl?.finishRefreshing()
        tl?.setAutoLoadMore(false)
        tl?.setEnableLoadmore(false)
    }

    /**
     * Runs at the start of each getList, but clears the list and shows the loading placeholder
     * only when isDownRefresh was set by a pull refresh, a channel change or the initial state;
     * load-more requests leave the rows in place.
     */
    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>$isDownRefresh")
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val empty = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(empty)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Routes clicks to the fragment through a weak reference; a click is ignored if the fragment
     * has been collected or is hidden.
     */
    private class FastClick(aty: ChannelNormalFragment) : OnClickFastListener() {
        private val atyInstance: WeakReference<ChannelNormalFragment> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val fragment = atyInstance.get()
            if (fragment == null || fragment.isHidden) {
                return
            }
            when (v.id) {
                R.id.to_top_img -> fragment.topImgAnimation()
            }
        }
    }

}
