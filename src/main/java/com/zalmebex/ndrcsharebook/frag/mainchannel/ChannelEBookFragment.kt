/*
 * Hosts one channel tab of the main screen: a pull-to-refresh list of carousel, news, video and
 * e-book rows that is filled page by page from a server endpoint. Loading is event-driven: once
 * the view is built and the tab is visible, lazyLoad posts a bus message, and a MainChoiceItem
 * event with mark 1 then supplies the channel, item and video ids that getList sends. The shared
 * isRefresh flag serialises the list request and the collect/cancel request, and resumeData undoes
 * the page counter or shows an empty placeholder when a request fails. Scroll listeners drive an
 * animated back-to-top button, pause image loading while scrolling, and release video playback
 * when a playing row leaves the screen.
 */
package com.zalmebex.ndrcsharebook.frag.mainchannel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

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
import com.zalmebex.ndrcsharebook.binder.main.ebook.EbookEbooksViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalCarouselViewBinder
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
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.ChannelEBookPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.ChannelEBookView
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

import java.lang.ref.WeakReference

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class ChannelEBookFragment : BaseFragment<ChannelEBookView, BasePresenter<ChannelEBookView>>(), ChannelEBookView {
    /**
     * Tag attached to the list request so that onDestroyView can cancel it.
     */
    private val okHttpTag = "channel_eBook_fragment"
    /**
     * Backing list handed to the adapter; it is cleared on page 1, appended to on later pages, and
     * replaced by a single EmptyBottom placeholder while loading or when there is nothing to show.
     */
    private var items: MutableList<Any> = mutableListOf()
    private var adapter = MultiTypeAdapter()
    private var channelId = ""
    private var itemId = ""
    private var videoType = ""
    /**
     * Page sent with the next list request; onLoadMore raises it before the request and resumeData
     * lowers it again if that page fails.
     */
    private var page = 1
    /**
     * Total page count read from the "total" field of the first-page response; load more is
     * switched off once page reaches it.
     */
    private var totalPage = 0
    /**
     * Taken from the chosen MainChoiceItem and passed to NormalItem when parsing the response
     * content.
     */
    private var type = true
    /**
     * When true, startRefresh replaces the list with a loading placeholder; it is set for
     * pull-down refreshes and new channel selections and cleared once used, so load-more pages
     * keep the rows already shown.
     */
    private var isDownRefresh = true
    /**
     * True only between onViewCreated and onDestroyView; with isCEVisible it gates lazyLoad and
     * the fetch in setItemAndGetData.
     */
    private var isPrepared = false
    /**
     * Mirrors the latest setUserVisibleHint value.
     */
    private var isCEVisible = false
    /**
     * In-flight lock shared by getList and collectionOrCancel: while one request runs, the other
     * returns at once, and onLoadMore just closes its spinner.
     */
    private var isRefresh = false
    /**
     * Value of the "show_bottom" argument; the bottom bar is shown only when it is true and a
     * press URL is present.
     */
    private var isShowBottom = false
    /**
     * True while the back-to-top button is animating, so the scroll listener and the tap handler
     * do not start a second animation on top of it.
     */
    private var isStop = false
    var position = -1
    internal var dialog: SpotsDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel_normal, container, false)
    }

    /**
     * Order matters: the dialog must exist before any request shows it, isPrepared must be set
     * before lazyLoad checks it, and setData builds the adapter before lazyLoad can lead to data
     * arriving.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<ChannelEBookView> {
        return ChannelEBookPresenter()
    }

    private fun createDialog() {
        // Built once and shown around the collect/cancel request; making it non-cancelable keeps
        // the user from dismissing it while that request is pending.
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initUI() {
        isPrepared = true
    }

    private fun initClick() {
        // Each view gets its own FastClick wrapper, and all three route through its id switch back
        // to this fragment.
        requireView().findViewById<ImageView?>(R.id.to_top_img)?.setOnClickListener(FastClick(this))
        requireView().findViewById<TextView?>(R.id.tv_url)?.setOnClickListener(FastClick(this))
        requireView().findViewById<View?>(R.id.view_nd_close)?.setOnClickListener(FastClick(this))

        initRecyclerViewClick()
    }

    private fun initRecyclerViewClick() {
        // The back-to-top button appears once the last visible row index reaches 5 and hides again
        // when it falls below; for example, scrolling until row 5 is on screen slides it in, and
        // scrolling back until row 4 is the last one visible slides it out.
        requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Assumes the list uses the LinearLayoutManager set in initRecyclerView.
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition: Int = lm.findLastVisibleItemPosition()
                if (lastPosition >= 5) {
                    val em = requireView().findViewById<ImageView?>(R.id.to_top_img)
                    em?.let {
                        if (it.visibility == View.GONE) {
                            moveAnimation(it, false)
                        }
                    }
                } else {
                    val em = requireView().findViewById<ImageView?>(R.id.to_top_img)
                    em?.let {
                        // The isStop check keeps a hide from starting while a show is still
                        // running; the show branch relies on the GONE check instead, since the
                        // view only becomes GONE at the end of a hide.
                        if (it.visibility == View.VISIBLE && !isStop) {
                            moveAnimation(it, true)
                        }
                    }
                }
            }
        })
    }

    /**
     * 动画
     */
    private fun moveAnimation(em: ImageView?, isDown: Boolean) {
        // Off-screen offset is three quarters of the window width; for a window 1080 pixels wide
        // the button travels 810 pixels down while fading over 600 ms, and comes back the same way
        // when shown.
        val translationY = Utils.winWidth * 75 / 100.0f
        if (isDown) {
            val pvhY = ObjectAnimator.ofFloat(em, "translationY", 0f, translationY)
            //透明度
            val pvhA = ObjectAnimator.ofFloat(em, "alpha", 1f, 0f)
            val animatorSet = AnimatorSet()
            animatorSet.play(pvhA).with(pvhY)
            animatorSet.duration = 600
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Visibility is set to GONE only after the slide-out ends, so the button stays
                    // drawn while it moves away.
                    em?.visibility = View.GONE
                    isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isStop = true
                }
            })
            animatorSet.start()
        } else {
            val pvhY = ObjectAnimator.ofFloat(em, "translationY", translationY, 0f)
            //透明度
            val pvhA = ObjectAnimator.ofFloat(em, "alpha", 0f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.play(pvhA).with(pvhY)
            animatorSet.duration = 600
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isStop = true
                    // Made visible at the start so the slide-in is seen from its first frame.
                    em?.visibility = View.VISIBLE
                }
            })
            animatorSet.start()
        }
    }

    /**
     * 关闭底部栏
     */
    fun closeBottom() {
        // Hides the whole constraint group for the bottom bar; it stays hidden until setBottom
        // runs again from lazyLoad.
        requireView().findViewById<Group?>(R.id.bottom_group)?.visibility = View.GONE
    }

    /**
     * 跳转到url
     */
    fun urlClick() {
        // Does nothing unless the current user has a non-blank press URL; the title falls back to
        // an empty string when pressTitle is missing, and "from" is 2 here, while news and
        // carousel taps pass 1.
        if (CONST.userInfo != null && CONST.userInfo?.pressUrl != null && "" != CONST.userInfo?.pressUrl?.trim()) {
            val url = CONST.userInfo?.pressUrl?.trim()
            LogUtils.e("-----url--->>$url")
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("from", 2)
            val title = if (CONST.userInfo != null && CONST.userInfo?.pressTitle != null) {
                CONST.userInfo?.pressTitle?.trim()
            } else {
                ""
            }
            intent.putExtra("title", title)
            intent.putExtra("url", CONST.userInfo?.pressUrl?.trim())
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    /**
     * 回到顶部
     */
    fun topImgAnimation() {
        // Skipped while the button is animating. The scroll goes to position 0, which
        // moveToPosition handles with scrollToPosition whenever any row is on screen.
        if (requireView().findViewById<RecyclerView?>(R.id.recycler_view) != null && !isStop) {
            val mLinearLayoutManager = requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.layoutManager as LinearLayoutManager
            moveToPosition(mLinearLayoutManager, requireView().findViewById(R.id.recycler_view), 0)
        }
    }

    private fun moveToPosition(
        manager: LinearLayoutManager,
        mRecyclerView: RecyclerView,
        n: Int
    ) {
        // Picks the scroll method from where target n lies: at or above the first visible row it
        // jumps, inside the visible range it scrolls by that child's top offset so the row lands
        // at the top, and below the range it jumps as well.
        val firstItem: Int = manager.findFirstVisibleItemPosition()
        val lastItem: Int = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n)
        } else if (n <= lastItem) {
            // getChildAt is indexed from the first attached child, so the adapter position is
            // shifted by firstItem; for example, with rows 3 to 8 visible and n = 5, child 2 is
            // used.
            val top = mRecyclerView.getChildAt(n - firstItem).top
            mRecyclerView.scrollBy(0, top)
        } else {
            mRecyclerView.scrollToPosition(n)
        }
    }


    private fun initData() {
        // setData builds the bottom bar and the adapter; lazyLoad then runs only if the tab is
        // already visible at this point.
        setData()
        lazyLoad()
    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop, so selections made while the
        // fragment is stopped are not seen.
        NYBus.get().register(this)
    }

    override fun onStop() {
        super.onStop()
        NYBus.get().unregister(this)
    }

    /**
     * Delivered on the main thread because setItemAndGetData may go on to update views; events
     * that are not MainChoiceItem are ignored.
     */
    @Subscribe(threadType = NYThread.MAIN)
    fun onEvent(any: Any) {
        if (any is MainChoiceItem) {
            LogUtils.e("-------content------>>$any")
            setItemAndGetData(any)
        }
    }

    /**
     * 设置当前类型id
     */
    private fun setItemAndGetData(item: MainChoiceItem?) {
        // Items with any mark other than 1 are ignored. The ids are always stored, but the list is
        // fetched only when the view is ready and the tab is visible, so a selection made earlier
        // is used by the next refresh or load.
        if (item != null && item.mark == 1) {
            videoType = item.video_type
            setItemID(item)
            channelId = item.channel_id
            type = item.type
            if (!isPrepared || !isCEVisible) {
                return
            }
            page = 1
            // Clearing isRefresh lets this new selection start a request even if an earlier one
            // has not finished yet.
            isRefresh = false
            isDownRefresh = true
            getList()
        }
    }

    private fun setItemID(item: MainChoiceItem) {
        // Which id is sent depends on CONST.isOtherSC(): item_id when it is false, item_other_id
        // when it is true.
        itemId = if(!CONST.isOtherSC()){
            item.item_id
        }else{
            item.item_other_id
        }
    }

    private fun setData() {
        // Missing arguments leave isShowBottom at false, which keeps the bottom bar hidden.
        arguments?.let {
            isShowBottom = it.getBoolean("show_bottom")
        }
        setBottom()

        initRecyclerView()
    }

    private fun setBottom() {
        // The bar shows only when the press URL is non-blank and the argument allowed it; the URL
        // text is underlined, and the prompt, if present, gets two spaces appended. In every other
        // case the group is hidden.
        val isShow = if (CONST.userInfo?.pressUrl != null && "" != CONST.userInfo?.pressUrl?.trim() && isShowBottom) {
            requireView().findViewById<Group?>(R.id.bottom_group)?.visibility = View.VISIBLE
            requireView().findViewById<TextView?>(R.id.tv_url)?.text = CONST.userInfo?.pressUrl?.trim()
            requireView().findViewById<TextView?>(R.id.tv_url)?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            requireView().findViewById<TextView?>(R.id.tv_url)?.paint?.isAntiAlias = true
            if (CONST.userInfo?.pressText != null) {
                requireView().findViewById<TextView?>(R.id.tv_nd_prompt)?.let {
                    it.text = StringBuilder("${CONST.userInfo?.pressText?.trim()}").append("  ").toString()
                }
            }
            true
        } else false
        if (!isShow) {
            requireView().findViewById<Group?>(R.id.bottom_group)?.visibility = View.GONE
        }
    }

    private fun initRecyclerView() {
        // A fresh adapter is created each time the view is built, so rows from an earlier view are
        // not carried over.
        adapter = MultiTypeAdapter()
        val carouselItemViewBinder = NormalCarouselViewBinder()
        val newsItemViewBinder = NormalNewsViewBinder()
        val videoItemViewBinder = NormalVideoViewBinder()
        val ebooksItemViewBinder = EbookEbooksViewBinder()
        val ebookTwoItemViewBinder = EbookEbookTwoViewBinder()
        // Height of the placeholder row is five eighths of the window height; for a
        // 1920-pixel-high window that is 1200 pixels.
        val normalBottomItemViewBinder = MainEmptyViewBinder(Utils.winHeight * 25 / 40, R.color.white)
        carouselItemViewBinder.setLis(object : NormalCarouselViewBinder.OnClickLis {
            override fun picClick(item: MainCarouselItem) {
                carouselClick(item)
            }
        })
        newsItemViewBinder.setLis(object : NormalNewsViewBinder.OnClickLis {
            override fun click(view: View, news: News, position: Int) {
                newsClick(news)
            }
        })
        videoItemViewBinder.setLis(object : NormalVideoViewBinder.OnClickLis {
            // Tapping the video row itself does nothing here.
            override fun click(mainVideo: MainVideo, position: Int) {
            }

            override fun collectionClick(view: View, mainVideo: MainVideo, position: Int) {
                // Playback is stopped before the request so that the row can be rebound when its
                // collection state changes.
                JZVideoPlayer.releaseAllVideos()
                // A flag string of "0" selects the Cancel endpoint in collectionOrCancel; any
                // other value selects Add.
                val isCollection = "0" == mainVideo.isCollection.trim()
                collectionOrCancel(isCollection, mainVideo.id, mainVideo, position)
            }

            override fun shareClick(view: View, mainVideo: MainVideo, position: Int) {
                toShareActivity(mainVideo)
            }
        })
        ebooksItemViewBinder.setLis(object : EbookEbooksViewBinder.OnClickLis {
            override fun click(view: View, ebooks: EBooks, position: Int) {
                toDetails(ebooks)
            }
        })
        ebookTwoItemViewBinder.setLis(object : EbookEbookTwoViewBinder.OnClickLis {
            override fun click(view: View, ebooks: EbookTwo, position: Int) {
                toDetails(ebooks)
            }
        })

        // Each model class maps to one binder, so the items list must hold only these six classes.
        adapter.register(MainCarousel::class.java, carouselItemViewBinder)
        adapter.register(News::class.java, newsItemViewBinder)
        adapter.register(MainVideo::class.java, videoItemViewBinder)
        adapter.register(EBooks::class.java, ebooksItemViewBinder)
        adapter.register(EbookTwo::class.java, ebookTwoItemViewBinder)
        adapter.register(EmptyBottom::class.java, normalBottomItemViewBinder)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.adapter = adapter
        // Load more is turned on only after a first page succeeds and off again at the last page
        // or on an empty result.
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setFloatRefresh(true)
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setAutoLoadMore(false)
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setEnableOverScroll(false)
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setOverScrollBottomShow(false)
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull-down restarts from page 1 and asks startRefresh to show the loading
                // placeholder.
                page = 1
                isDownRefresh = true

                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // A request is already running, so the spinner is closed without moving to the
                // next page.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                // The page is advanced before the call; if that page fails, resumeData moves it
                // back.
                page += 1

                getList()
            }
        })

        requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Image requests are paused during flings and drags and resumed once the list
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(BaseApplication.mContext).resumeRequests()
                } else {
                    Glide.with(BaseApplication.mContext).pauseRequests()
                }
            }
        })

        requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd: JZVideoPlayer? = view.findViewById(R.id.video_player)
                // Only a detached row whose player holds the URI currently playing matters;
                // playback is released unless that player is in full-screen mode.
                if (jzvd != null && JZUtils.dataSourceObjectsContainsUri(jzvd.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val currentJzvd: JZVideoPlayer? = JZVideoPlayerManager.getCurrentJzvd()
                    if (currentJzvd != null && currentJzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {

            }
        })
    }

    fun newsClick(news: News) {
        // The web page opens only when Utils.isTextNull returns true for the URL; the id and title
        // travel with it.
        if (Utils.isTextNull(news.url)){
            val intent =  Intent(activity,WebActivity::class.java)
            intent.putExtra("url",news.url)
            intent.putExtra("id",news.id)
            intent.putExtra("from",1)
            intent.putExtra("title", news.title)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    fun carouselClick(item: MainCarouselItem) {
        // Same gate and extras as newsClick, applied to a carousel picture.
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
        // Stops any video when the fragment leaves the foreground.
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting isPrepared blocks lazyLoad and the event-driven fetch until the view is built
        // again. Only requests tagged with okHttpTag, the list request, are cancelled here.
        isPrepared = false
        OkHttpUtils.getInstance().cancelTag(okHttpTag)
    }

    /**
     * 收藏/取消收藏
     */
    private fun collectionOrCancel(isCollection: Boolean, id: String, mainVideo: MainVideo, position: Int) {
        // Shares the isRefresh lock with getList, so a toggle is refused while the list is loading
        // and vice versa.
        if (isRefresh) {
            return
        }
        isRefresh = true
        dialog?.show()
        // This JSON text is only logged; the request itself sends the form parameters built below.
        val json = "{\"data\":{\"id\":\"$id\"}}"

        val url = if (isCollection) {
            "http://books.example:8081/center?m=App&c=VideoCollection&a=Cancel"
        }else{
            "http://books.example:8081/center?m=App&c=VideoCollection&a=Add"
        }
        val params = Utils.getParams()
        params["id"] = id
        LogUtils.e("---collectionOrCancle--->>$json")
        val token = Utils().getToken()
        // The token is appended straight to the endpoint URL, and the id goes in as a form
        // parameter.
        OkHttpUtils//
            .post()//
            .url(url + token)//
            .params(params)
            .build()//
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, i: Int) {
                    LogUtils.e("---error--->>" + e.message)
                    isRefresh = false
                    dialog?.dismiss()
                    // On failure the lock and the dialog are released before the message is shown,
                    // so the user can try again.
                    ToastUtil.showToast("网络不通,请重试?")
                }

                override fun onResponse(response: String?, i: Int) {
                    LogUtils.e("collectionOrCancel_response: $response")
                    isRefresh = false
                    dialog?.dismiss()
                    try {
                        // The response is parsed only when Utils.isTextNull returns true for it; a
                        // JSONException is caught and only printed.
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
     * Needs a JSON object with "status"; endToLogin is given that status before anything else is
     * checked.
     */
    @Throws(JSONException::class)
    fun collectionOrCancelSuccess(response: String?, mainVideo: MainVideo, position: Int) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity, status)
            // On success the flag string is flipped, "0" becoming "1" and anything else becoming
            // "0", and only the affected row is rebound.
            if (status == NetInfo.NET_OPERATION_SUCCESS) {
                val isCollection = "0" == mainVideo.isCollection.trim()
                if (isCollection) {
                    mainVideo.isCollection = "1"
                } else {
                    mainVideo.isCollection = "0"
                }
                items[position] = mainVideo
                adapter.items = items
                adapter.notifyItemChanged(position)
            }
            //成功或失败  提示语
            if (jsonObject.has("msg")) {
                ToastUtil.showToast(
                    jsonObject.getString(
                        "msg"
                    )
                )
            }
        }
    }

    private fun toShareActivity(mainVideo: MainVideo) {
        // Sharing needs both an id and a title to pass the Utils.isTextNull check; from_mark 4 is
        // passed with them.
        if (Utils.isTextNull(mainVideo.id) && Utils.isTextNull(mainVideo.title)) {
            val intent = Intent(activity, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", mainVideo.id.trim())
            intent.putExtra("title", mainVideo.title.trim())
            intent.putExtra("from_mark", 4)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    private fun toDetails(eBooks: EBooks) {
        // isEdata picks the screen: "0" opens the e-book details screen and "1" the normative
        // document screen; any other value, or an id failing the check, does nothing.
        if (Utils.isTextNull(eBooks.id) && "0" == eBooks.isEdata.trim()) {
            val intent = Intent(activity, EBookDetailsActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }else if (Utils.isTextNull(eBooks.id) && "1" == eBooks.isEdata.trim()) {
            val intent = Intent(activity, NormativeDocumentActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }
    private fun toDetails(eBooks: EbookTwo) {
        // Same routing as the EBooks overload, for the two-column row model.
        if (Utils.isTextNull(eBooks.id) && "0" == eBooks.isEdata.trim()) {
            val intent = Intent(activity, EBookDetailsActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }else if (Utils.isTextNull(eBooks.id) && "1" == eBooks.isEdata.trim()) {
            val intent = Intent(activity, NormativeDocumentActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    /**  fragment是否显示  */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // May be called before the view exists; in that case isPrepared is still false and
        // lazyLoad returns without effect.
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("----eBook-----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isCEVisible = true;
            lazyLoad()
        } else {
            isCEVisible = false;
        }
    }

    /**
     * 只在界面显示及初始化完成后进行
     */
    private fun lazyLoad() {
        // Runs only when the view is ready and the tab is visible; it posts "1000" with the
        // "main_fragment" tag on the bus and refreshes the bottom bar, and it does not request the
        // list itself.
        if (!isPrepared || !isCEVisible) {
            return
        }
        NYBus.get().post("1000", "main_fragment")
        setBottom()
    }

    /**
     * 首页数据
     */
    private fun getList() {
        // A request is already running; the call is dropped rather than queued.
        if (isRefresh) {
            return
        }
        isRefresh = true
        startRefresh()
        // With no unit chosen nothing is sent: on page 1 resumeData shows the empty placeholder,
        // and on later pages it steps the page back.
        if (CONST.unit == null) {
            isRefresh = false
            resumeData()
            return
        }
        val officeId = CONST.unit?.id?.trim()
        // This JSON text is only logged; the request itself sends the same values as form
        // parameters.
        val json = "{\"data\":{\"officeId\":\"$officeId\", \"channelId\":\"$channelId\", \"itemId\":\"$itemId\", \"videoType\":\"$videoType\", \"page\":\"$page\"}}"

        val params = Utils.getParams()
        params["page"] = "" + page.toString()
        params["officeId"] = CONST.unit?.id?.trim()?:""
        params["channelId"] = channelId
        params["itemId"] = itemId
        params["videoType"] = videoType
        LogUtils.e("---GET_MAIN_LIST--->>$json")
        val token = Utils().getToken()
        OkHttpUtils//
            .post()//
            .url("http://books.example:8081/center?m=App&c=Public&a=IndexData" + token)//
            .params(params)
            .tag(okHttpTag)
            .build()//
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, i: Int) {
                    LogUtils.e("---error--->>" + e.message)
                    isRefresh = false
                    // After onDestroyView the view is null, and requireView in the handlers below
                    // would throw, so late replies are dropped.
                    if (view == null) return
                    resumeData()
                }

                override fun onResponse(response: String?, i: Int) {
                    isRefresh = false
                    if (view == null) return
                    if (response != null){
                        LogUtils.e("GET_MAIN_LIST_response EBook: $response")
                    }
                    try {
                        // An empty reply and a JSONException both fall back to resumeData.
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
     * Every path that does not yield usable content ends in resumeData: no status, a status other
     * than NET_GET_SUCCESS, no content, or content that is empty or the text "null" in any case.
     */
    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (jsonObject.has("content")) {
                    val contentStr = jsonObject.getString("content").toString().trim()
                    if("" != contentStr){
                        if("null" != contentStr.toLowerCase()){
                            val content = jsonObject.getJSONObject("content")
                            // NormalItem splits the content into the carousel and the row list
                            // using the channel's type flag.
                            val (carousel, list) = NormalItem(content, type)
                            if (page == 1) {
                                // The total is read only on page 1 and kept for later pages; a
                                // value such as "3" lets pages 2 and 3 load, and once page reaches
                                // 3 load more is switched off.
                                totalPage = jsonObject.getString("total")?.trim()?.toInt() ?: 1
                                items.clear()
                                // An empty carousel is left out so no blank header row appears.
                                if (carousel.items.isNotEmpty()) {
                                    items.add(carousel)
                                }
                                if (list.size > 0) {
                                    items.addAll(list)
                                }
                                requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.finishRefreshing()
                                requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadmore(true)
                                adapter.items = items
                                adapter.notifyDataSetChanged()
                            } else {
                                // Later pages only append rows and close the load-more spinner;
                                // the carousel is not added again.
                                if (list.size > 0) {
                                    items.addAll(list)
                                }
                                adapter.items = items
                                adapter.notifyDataSetChanged()
                                requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.finishLoadmore()
                            }
                            LogUtils.e("------page------>>$page")
                            LogUtils.e("------totalPage------>>$totalPage")
                            // The last page switches off load more; on page 1 this follows the
                            // earlier enable, so a single-page result ends with load more off.
                            if (page >= totalPage) {
                                LogUtils.e("------------>>")
                                requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setAutoLoadMore(false)
                                requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadmore(false)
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
            } else {
                resumeData()
            }
        } else {
            resumeData()
        }
    }

    private fun resumeData() {
        // On page 1 the list becomes the empty placeholder. On later pages the counter steps back,
        // for example from 3 to 2, so the next pull-up asks for page 3 again, and the rows already
        // shown are kept.
        if (page == 1) {
            stopRefresh()
        } else {
            page -= 1
            requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.finishLoadmore()
        }
    }

    private fun stopRefresh() {
        items.clear()
        // Placeholder height is one and a half window widths; for a 1080-pixel-wide window that is
        // 1620 pixels. The extra argument 1 is passed only by this placeholder, not by the loading
        // one.
        val emptyBottom = EmptyBottom("暂无内容",Utils.winWidth * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.finishRefreshing()
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setAutoLoadMore(false)
        requireView().findViewById<TwinklingRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    private fun startRefresh() {
        // The flag is cleared here, so only the first request after a pull-down or a new selection
        // wipes the list; load-more requests leave it as it is.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...",Utils.winWidth * 15 / 10)
            items.add(emptyBottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Holds the fragment through a WeakReference so the click listener does not keep a destroyed
     * fragment in memory.
     */
    private class FastClick(aty: ChannelEBookFragment) : OnClickFastListener() {
        private val atyInstance: WeakReference<ChannelEBookFragment> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val thisRef = atyInstance.get()

            // Clicks are ignored once the fragment has been collected or while it is hidden;
            // otherwise the view id selects the action.
            if (thisRef != null && !thisRef.isHidden()) {
                when (v.id) {
                    R.id.to_top_img -> {
                        thisRef.topImgAnimation()
                    }
                    R.id.view_nd_close -> {
                        thisRef.closeBottom()
                    }
                    R.id.tv_url -> {
                        thisRef.urlClick()
                    }
                }
            }
        }
    }
}
