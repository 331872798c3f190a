/*
 * Shows a scrolling study feed of carousel, news, video, e-book and placeholder rows, loaded page
 * by page from a server for the current unit and for the channel, item and video type that arrive
 * as a MainChoiceItem on the "study_normal_fragment" bus channel. onViewCreated builds the dialog,
 * sets isPrepared, wires the click and scroll listeners and the adapter, then calls lazyLoad,
 * which only posts to the "study_fragment" channel once the fragment is both prepared and visible.
 * A received item stores the filters and, if the fragment is ready, calls getList. getListSuccess
 * then replaces or appends rows, while every failure path goes through resumeData. The isRefresh
 * flag is shared by list loading and the collection toggle, so only one of those requests runs at
 * a time, and page and totalPage decide when load-more stops.
 */
package com.zalmebex.ndrcsharebook.frag.study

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
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalCarouselViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalEbooksViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalNewsViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalVideoViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainCarouselItem
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.main.NormalItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.StudyNormalPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.StudyNormalView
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

import kotlinx.android.synthetic.main.fragment_channel_normal.*

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements StudyNormalView and creates a StudyNormalPresenter, but every request shown here is
 * made directly from the fragment through OkHttpUtils.
 */
class StudyNormalFragment : BaseFragment<StudyNormalView, BasePresenter<StudyNormalView>>(), StudyNormalView {
    /**
     * A modal spinner used only while a collection toggle request is pending; createDialog makes
     * it impossible to dismiss by touch or back press.
     */
    internal var dialog: SpotsDialog? = null
    private var isPrepared: Boolean = false
    /**
     * In-flight guard shared by getList and collectionOrCancel: while one request is pending the
     * other returns at once, and onLoadMore finishes without changing the page.
     */
    private var isRefresh: Boolean = false
    /**
     * Mirrors the last value passed to setUserVisibleHint; lazyLoad and setItemAndGetData do
     * nothing while it is false.
     */
    private var isSTNVisible: Boolean = false
    /**
     * Guard so that only one selectVideo report is pending at a time; it is cleared in both
     * callbacks.
     */
    private var isSelcetRefresh: Boolean = false
    /**
     * True while a to-top button animation runs; it blocks starting the hide animation and ignores
     * clicks on the button.
     */
    private var isStop: Boolean = false
    /**
     * Page count read from the "total" field of a page-1 reply; once page reaches it, load-more is
     * disabled.
     */
    private var totalPage: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_channel_normal, container, false)
    }

    /**
     * The order matters: initUI sets isPrepared before initData calls lazyLoad, and the adapter is
     * attached in initData before any reply can fill items.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }


    override fun createPresenter(): BasePresenter<StudyNormalView> {
        return StudyNormalPresenter()
    }

    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initClick() {
        to_top_img?.setOnClickListener(FastClick(this@StudyNormalFragment))
        initRecyclerViewClick()
    }


    /**
     * Shows the to-top button once the last visible position reaches 5 and hides it below that.
     * The show check needs GONE and the hide check needs VISIBLE with no running animation, so
     * repeated onScrolled calls do not restart an animation that is already playing.
     */
    private fun initRecyclerViewClick() {
        recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (layoutManager.findLastVisibleItemPosition() >= 5) {
                    if (to_top_img != null) {
                        if (to_top_img?.visibility == View.GONE) {
                            moveAnimation(to_top_img, false)
                        }
                    }
                } else {
                    if (to_top_img != null) {
                        if (to_top_img?.visibility == View.VISIBLE && !isStop) {
                            moveAnimation(to_top_img, true)
                        }
                    }
                }
            }
        })
    }

    /**
     * Slides the button vertically by 75% of the window width while fading it over 600 ms. For
     * example, a width of 1080 gives an offset of 810 px. Hiding runs from 0 to the offset and
     * alpha 1 to 0, then sets GONE at the end; showing sets VISIBLE at the start and runs in
     * reverse, so the button always ends at translation 0.
     */
    private fun moveAnimation(imageView: ImageView?, isDown: Boolean) {
        val hbl = Utils.getWinWidth() * 75 / 100F
        val animatorSet: AnimatorSet
        if (isDown) {
            val animatorTranslation = ObjectAnimator.ofFloat(imageView, "translationY", 0F, hbl)
            val animatorAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 1F, 0F)
            animatorSet = AnimatorSet()
            animatorSet.play(animatorAlpha).with(animatorTranslation)
            animatorSet.duration = 600
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    imageView?.visibility = View.GONE
                    isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isStop = true
                }
            })
            animatorSet.start()
        } else {
            val animatorTranslation = ObjectAnimator.ofFloat(imageView, "translationY", hbl, 0F)
            val animatorAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 0F, 1F)
            animatorSet = AnimatorSet()
            animatorSet.play(animatorAlpha).with(animatorTranslation)
            animatorSet.duration = 600
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isStop = true
                    imageView?.visibility = View.VISIBLE
                }
            })
            animatorSet.start()
        }
    }

    /**
     * Scrolls the list back to the top, but only when no button animation is running. The cast
     * relies on the LinearLayoutManager set in initRecyclerView.
     */
    fun topImgAnimation() {
        if (recycler_view != null && !isStop) {
            var layoutManager = recycler_view?.getLayoutManager() as LinearLayoutManager
            moveToPosition(layoutManager, recycler_view, 0)
        }
    }

    /**
     * Brings position n into view. If n is at or above the first visible item it jumps there; if
     * it lies within the visible range it scrolls by that child's top so the child aligns with the
     * top edge. For example, with first 3, last 8 and n 5, it scrolls by the top of child index 2.
     * Otherwise it jumps. For n = 0 the first branch always applies.
     */
    private fun moveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, n: Int) {
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n)
        } else if (n <= lastItem) {
            val top = mRecyclerView.getChildAt(n - firstItem).top
            mRecyclerView.scrollBy(0, top)
        } else {
            mRecyclerView.scrollToPosition(n)
        }
    }

    /**
     * setData must run first so the adapter is registered before lazyLoad can trigger any request.
     */
    private fun initData() {
        setData()
        lazyLoad()
    }

    /**
     * Tag attached only to the list request in getList; the collection and play requests carry no
     * tag.
     */
    private val okhttp_tag = "study_normal"

    /**
     * Delivered on the main thread, and only between onStart and onStop, when the fragment is
     * registered on this channel.
     */
    @Subscribe(threadType = NYThread.MAIN, channelId = "study_normal_fragment")
    fun onEvent(item: MainChoiceItem) {
        LogUtils.e("-------content------>>" + item.toString())
        setItemAndGetData(item)
    }

    /**
     * Only items with mark 1 are used. The filters are stored even while the fragment is hidden,
     * so a later load uses them. When the fragment is ready, it resets to page 1, clears the
     * isRefresh guard so this request runs even if an earlier one has not replied, and sets
     * isDownRefresh so getList shows the loading placeholder.
     */
    fun setItemAndGetData(item: MainChoiceItem?) {
        if (item != null) {
            if (item.mark == 1) {
                video_type = item.video_type
                setItemID(item)
                channel_id = item.channel_id
                LogUtils.e("channel_id: $channel_id" + "video_type: $video_type" + "item_id: $item_id")
                LogUtils.e("------isPrepared---->>$isPrepared")
                LogUtils.e("------isSTNVisible---->>$isSTNVisible")
                if (!isPrepared || !isSTNVisible) {
                    return
                } else {
                    page = 1
                    isRefresh = false
                    isDownRefresh = true
                    getList()
                }
            }
        }
    }

    /**
     * Picks item_other_id or item_id depending on CONST.isOtherSC(), so the itemId sent by getList
     * follows that setting.
     */
    private fun setItemID(item: MainChoiceItem) {
        if (CONST.isOtherSC()) {
            item_id = item.item_other_id
        } else {
            item_id = item.item_id
        }
    }

    override fun onStart() {
        super.onStart()
        // The registration is paired with the unregister in onStop, so events posted while the
        // fragment is stopped are not delivered here.
        NYBus.get().register(this, "study_normal_fragment")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "study_normal_fragment")
    }

    private fun setData() {
        initRecyclerView()
    }

    /**
     * Backing list for the adapter. The same instance is handed to setItems after every change, so
     * clearing or appending it changes what the adapter shows.
     */
    private var items = ArrayList<Any>()

    private var adapter = MultiTypeAdapter()

    /**
     * channel_id, item_id and video_type stay empty until the first MainChoiceItem arrives, and
     * are then sent as the channelId, itemId and videoType params.
     */
    private var channel_id = ""


    private var item_id = ""

    private var video_type = ""

    /**
     * Registers one binder per model class, so the adapter picks a row layout by the runtime class
     * of each entry in items. The empty binder height is 25/40 of the window height; with integer
     * math, 1920 gives 1200.
     */
    private fun initRecyclerView() {
        val normalCarouselViewBinder = NormalCarouselViewBinder()
        val normalNewsViewBinder = NormalNewsViewBinder()
        val normalVideoViewBinder = NormalVideoViewBinder()
        val normalEbooksViewBinder = NormalEbooksViewBinder()
        val mainEmptyViewBinder = MainEmptyViewBinder(Utils.getWinHeight() * 25 / 40, R.color.white)
        normalCarouselViewBinder.setLis(object : NormalCarouselViewBinder.OnClickLis {
            override fun picClick(item: MainCarouselItem) {
                carouselClick(item)
            }
        })
        normalNewsViewBinder.setLis(object : NormalNewsViewBinder.OnClickLis {
            override fun click(v: View, value: News, position: Int) {
                newsClick(value)
            }
        })
        normalVideoViewBinder.setLis(object : NormalVideoViewBinder.OnClickLis {
            override fun click(value: MainVideo, position: Int) {
                selectVideo(value.id)
            }

            // Stops any playing video first. A flag of "0" makes isCollection true, which sends
            // the Cancel request; on success collectionOrCancelSuccess flips the flag from "0" to
            // "1".
            override fun collectionClick(v: View, value: MainVideo, position: Int) {
                JZVideoPlayer.releaseAllVideos()
                val isCollection = "0" == value.isCollection.trim()
                collectionOrCancel(isCollection, value.id, value, position)

            }

            override fun shareClick(v: View, value: MainVideo, position: Int) {
                toShareActivity(value)
            }
        })
        normalEbooksViewBinder.setLis(object : NormalEbooksViewBinder.OnClickLis {
            override fun click(v: View, value: EBooks, position: Int) {
                toDetails(value)
            }
        })
        adapter.register(MainCarousel::class.java, normalCarouselViewBinder)
        adapter.register(News::class.java, normalNewsViewBinder)
        adapter.register(MainVideo::class.java, normalVideoViewBinder)
        adapter.register(EBooks::class.java, normalEbooksViewBinder)
        adapter.register(EmptyBottom::class.java, mainEmptyViewBinder)
        val mLayoutManager = LinearLayoutManager(activity)
        recycler_view?.setLayoutManager(mLayoutManager)
        recycler_view?.adapter = adapter
        // A floating header, no automatic load-more and no overscroll. Load-more is only switched
        // on after a page-1 success and switched off again by stopRefresh or when the last page is
        // reached.
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            // Pull-down always restarts at page 1 and shows the loading placeholder, but getList
            // still returns early if another request holds isRefresh.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1;
                isDownRefresh = true;
                getList();
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // While a request is pending the footer is closed without incrementing page.
                // Otherwise page goes up first, and resumeData undoes the increment if the load
                // fails.
                if (isRefresh) {
                    refreshLayout?.finishLoadmore()
                    return
                }
                page++
                getList()
            }
        });
        // Image loading is paused during any scroll movement and resumed only when the list is
        // idle.
        recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(BaseApplication.mContext).resumeRequests()
                } else {
                    Glide.with(BaseApplication.mContext).pauseRequests()
                }
            }
        })
        recycler_view?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // When a row leaves the window and its player holds the media source now playing, all
            // videos are released unless that player is in fullscreen, so playback does not
            // continue off-screen.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzVideo = view.findViewById<JZVideoPlayer>(R.id.video_player)
                if (jzVideo != null && JZUtils.dataSourceObjectsContainsUri(jzVideo.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    val currentJzvd = JZVideoPlayerManager.getCurrentJzvd()
                    if (currentJzvd != null && currentJzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
            }
        })
    }

    /**
     * Opens the web page only when Utils.isTextNull(url) returns true, passing the url, id, title
     * and a from value of 1; otherwise the click does nothing.
     */
    fun newsClick(value: News) {
        if (Utils.isTextNull(value.url)) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", value.url)
            intent.putExtra("id", value.id)
            intent.putExtra("title", value.title)
            intent.putExtra("from", 1)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }


    /**
     * Same launch as newsClick, built from a carousel item's url, id and title.
     */
    fun carouselClick(value: MainCarouselItem) {
        if (Utils.isTextNull(value.url)) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", value.url)
            intent.putExtra("id", value.id)
            intent.putExtra("title", value.title)
            intent.putExtra("from", 1)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops any inline or fullscreen playback whenever the fragment pauses.
        JZVideoPlayer.releaseAllVideos()
    }

    /**
     * Adds or cancels a video collection. It shares the isRefresh guard with getList, so it is
     * ignored while the list is loading and blocks list loads until it replies. contentJson is
     * only logged; the server receives the form params plus the token appended to the URL. The
     * dialog stays up until either callback runs.
     */
    private fun collectionOrCancel(isCollection: Boolean, id: String, value: MainVideo, position: Int) {
        if (isRefresh) {
            return
        }
        isRefresh = true
        dialog?.show()
        val contentJson: String = "{\"data\":{\"id\":\"$id\"}}"
        var url: String
        if (isCollection) {
            url = "http://books.example:8081/center?m=App&c=VideoCollection&a=Cancel"
        } else {
            url = "http://books.example:8081/center?m=App&c=VideoCollection&a=Add"
        }
        val params = Utils.getParams()
        params["id"] = id
        LogUtils.e("---GET_NEWS_COLLECTION--->>" + contentJson)
        OkHttpUtils.post().url(url + Utils().getToken()).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                val message = e.message
                LogUtils.e("---error--->>" + message)
                isRefresh = false
                dialog?.dismiss()
                ToastUtil.showToast("网络不通,请重试?")
            }

            // The guard and dialog are reset before parsing, so a JSONException from a malformed
            // reply still leaves the fragment usable; only that exception type is caught.
            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("collectionOrCancle_response: $response")
                isRefresh = false
                dialog?.dismiss()
                try {
                    if (Utils.isTextNull(response)) {
                        collectionOrCancelSuccess(response, value, position)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * endToLogin receives every status, successful or not. Only NET_OPERATION_SUCCESS flips the
     * flag at position and redraws that single row. Any "msg" is toasted whatever the status. A
     * reply without "status" changes nothing.
     */
    @Throws(JSONException::class)
    fun collectionOrCancelSuccess(response: String?, value: MainVideo, position: Int) {
        val json = JSONObject(response);
        if (json.has("status")) {
            val statusCode = json.getInt("status");
            this@StudyNormalFragment.endToLogin(activity, statusCode);
            if (statusCode == NetInfo.NET_OPERATION_SUCCESS) {
                val isCollection = value.isCollection.trim()
                if ("0" == isCollection) {
                    value.isCollection = "1"
                } else {
                    value.isCollection = "0"
                }
                items.set(position, value);
                adapter.setItems(items);
                adapter.notifyItemChanged(position)
            }
            if (json.has("msg")) {
                val msg = json.getString("msg");
                ToastUtil.showToast(msg);
            }
        }
    }

    /**
     * Reports a play to the server and ignores the result: the reply is only logged, and the guard
     * only prevents overlapping reports.
     */
    private fun selectVideo(linkId: String) {
        if (isSelcetRefresh) {
            return;
        }
        isSelcetRefresh = true

        val contentJson: String = "{\"data\":{\"linkId\":\"$linkId\"}}"
        val url: String = "http://books.example:8081/center?m=App&c=Video&a=Play"
        val params = Utils.getParams()
        params["linkId"] = linkId
        LogUtils.e("---SELECT_VIDEO--->>" + contentJson)
        OkHttpUtils.post().url(url + Utils().getToken()).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                val message = e.message
                LogUtils.e("---error--->>" + message)
                isSelcetRefresh = false
            }

            override fun onResponse(response: String, id: Int) {
                isSelcetRefresh = false
                LogUtils.e("SELECT_VIDEO_response: $response")
            }
        })
    }

    /**
     * Opens the share screen only when both id and title pass Utils.isTextNull, sending trimmed
     * values with a from_mark of 4; it is started from the fragment rather than from the activity.
     */
    private fun toShareActivity(normalVideo: MainVideo) {
        val id = normalVideo.id
        val title = normalVideo.title
        if (Utils.isTextNull(id) && Utils.isTextNull(title)) {
            val intent = Intent(activity, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", id.trim())
            intent.putExtra("title", title.trim())
            intent.putExtra("from_mark", 4)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    /**
     * An isEdata of "0" opens the e-book details screen and "1" opens the normative document
     * screen; any other value ignores the click.
     */
    private fun toDetails(value: EBooks) {
        if ("0" == value.isEdata.trim()) {
            val intent = Intent(activity, EBookDetailsActivity::class.java)
            intent.putExtra("id", value.id.trim());
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        } else if ("1" == value.isEdata.trim()) {
            val intent = Intent(activity, NormativeDocumentActivity::class.java)
            intent.putExtra("id", value.id.trim());
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }


    /**
     * Marks the views as ready; until then neither lazyLoad nor setItemAndGetData does anything.
     */
    private fun initUI() {
        isPrepared = true
    }

    /**
     * This can be called before the view exists. lazyLoad then returns because isPrepared is
     * false, and initData calls it again once the view is ready.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----normal----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isSTNVisible = true
            lazyLoad()
        } else {
            isSTNVisible = false
        }
    }


    /**
     * Does not load anything itself: once the fragment is prepared and visible it posts "1000" to
     * the "study_fragment" channel, and a list load here starts only when a MainChoiceItem comes
     * back through onEvent.
     */
    private fun lazyLoad() {
        if (!isPrepared || !isSTNVisible) {
            return
        } else {
            NYBus.get().post("1000", "study_fragment")
        }
    }


    /**
     * One-based page number: page 1 replaces items and later pages append to them.
     */
    private var page = 1

    /**
     * Loads one page of the feed. startRefresh runs before the unit check, so with no unit or no
     * unit id the loading placeholder is shown and then replaced at once by resumeData. The params
     * carry the page as text; for example, page 2 sends page "2". The concatenated contentJson is
     * only logged.
     */
    private fun getList() {
        LogUtils.e("------getList----->>")
        if (isRefresh) {
            return
        }
        isRefresh = true;
        startRefresh();
        if (CONST.unit == null) {
            isRefresh = false
            resumeData();
            return
        } else if (CONST.unit?.id == null) {
            isRefresh = false
            resumeData();
            return
        }
        val officeId: String? = CONST.unit?.id?.trim()
        val contentJson: String = "{\"data\":{\"officeId\":\"$officeId\"," +
                " \"channelId\":\"" + channel_id + "\"," +
                " \"itemId\":\"" + item_id + "\"," +
                " \"videoType\":\"" + video_type + "\"," +
                " \"page\":\"" + page + "\"}}"
        val url: String = "http://books.example:8081/center?m=App&c=Public&a=StudyData"
        val params = Utils.getParams()
        params["page"] = "" + page.toString()
        val unitId = CONST.unit?.id?.trim() ?: ""
        params["officeId"] = unitId
        params["channelId"] = "" + channel_id
        params["itemId"] = "" + item_id
        params["videoType"] = "" + video_type
        LogUtils.e("---GET_STUDY_LIST--->>" + contentJson)
        OkHttpUtils.post().url(url + Utils().getToken()).params(params).tag(okhttp_tag).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                val message = e.message
                LogUtils.e("---error--->>" + message)
                isRefresh = false
                resumeData();
            }

            // isRefresh is cleared before parsing, so a JSONException thrown inside getListSuccess
            // still ends in resumeData with the guard released.
            override fun onResponse(response: String?, id: Int) {
                isRefresh = false
                LogUtils.e("GET_STUDY_LIST_response: $response")
                try {
                    if (Utils.isTextNull(response)) {
                        getListSuccess(response);
                    } else {
                        resumeData();
                    }
                } catch (e: JSONException) {
                    resumeData();
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Any missing status, non-success status, missing content, or content that is blank or the
     * text "null" falls back to resumeData. On page 1, "total" must be present and parse as an
     * integer. The carousel row is added only if it has items. If both the carousel and the list
     * are empty, items stays empty and no placeholder row is shown.
     */
    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val json = JSONObject(response);
        if (json.has("status")) {
            val statusCode = json.getInt("status");
            this@StudyNormalFragment.endToLogin(activity, statusCode);
            if (statusCode == NetInfo.NET_GET_SUCCESS) {
                if (json.has("content")) {
                    val contentJsonObject = json.getString("content")
                    if ("" != contentJsonObject.toString().trim()) {
                        if ("null" != contentJsonObject.toString().trim().toLowerCase()) {
                            val jsonObject = json.getJSONObject("content")
                            val (carousel, list) = NormalItem(jsonObject)
                            if (page == 1) {
                                val totals = if (json.getString("total") != null) json.getString("total").trim() else "1"
                                totalPage = Integer.parseInt(totals)
                                items.clear()
                                if (!carousel.items.isEmpty()) {
                                    items.add(carousel)
                                }
                                if (list.size > 0) {
                                    items.addAll(list)
                                }
                                refreshLayout?.finishRefreshing();
                                refreshLayout?.setEnableLoadmore(true)
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged()
                            } else {
                                if (list.size > 0) {
                                    items.addAll(list)
                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged()
                                refreshLayout?.finishLoadmore();
                            }
                            LogUtils.e("------page------>>$page")
                            LogUtils.e("------totalPage------>>$totalPage")
                            // For example, with a total of "3", after page 3 loads load-more is
                            // turned off; with a total of "1" it is turned off right after the
                            // first page.
                            if (page >= totalPage) {
                                LogUtils.e("------------>>")
                                refreshLayout?.setAutoLoadMore(false)
                                refreshLayout?.setEnableLoadmore(false)
                            }
                        } else {
                            resumeData();
                        }
                    } else {
                        resumeData();
                    }
                } else {
                    resumeData();
                }
            } else {
                resumeData();
            }
        } else {
            resumeData();
        }
    }

    /**
     * On page 1 it shows the "no content" placeholder and disables load-more. On later pages it
     * undoes the increment and closes the footer, keeping the rows already shown. For example, if
     * page 3 fails, page returns to 2 and the next load-more asks for 3 again.
     */
    private fun resumeData() {
        if (page == 1) {
            stopRefresh();
        } else {
            page--
            refreshLayout?.finishLoadmore();
        }
    }

    /**
     * When true, the next getList replaces the list with the loading placeholder; startRefresh
     * clears it, so only the first load after a reset shows that placeholder.
     */
    private var isDownRefresh = true;

    /**
     * The placeholder is 1.5 times the window width tall, and it is the only row left. Load-more
     * stays off until a later page-1 success turns it back on.
     */
    private fun stopRefresh() {
        items.clear();
        val emptyBottom = EmptyBottom("暂无内容", Utils.getWinWidth() * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.setItems(items);
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing();
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    /**
     * The loading placeholder has the same height as the empty one but omits the third constructor
     * argument.
     */
    private fun startRefresh() {
        LogUtils.e("----isDownRefresh----->>$isDownRefresh")
        if (isDownRefresh) {
            isDownRefresh = false;
            items.clear();
            val emptyBottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10)
            items.add(emptyBottom)
            adapter.setItems(items);
            adapter.notifyDataSetChanged()
        }
    }

    // 防重复
    private class FastClick(aty: StudyNormalFragment) : OnClickFastListener() {
        // 主要目的是防止内存泄漏，通过弱引用获取实例
        private val atyInstance: WeakReference<StudyNormalFragment>;

        /**
         * Only a weak reference is kept, so the listener does not hold the fragment in memory.
         */
        init {
            atyInstance = WeakReference(aty);
        }

        /**
         * The click is acted on only while the fragment still exists and is not hidden, and only
         * the to-top button is handled.
         */
        override fun onFastClick(v: View) {
            val instance = atyInstance.get()
            if (instance != null && !instance.isHidden) {
                when (v.id) {
                    R.id.to_top_img -> {
                        instance.topImgAnimation();
                    }
                }
            }
        }
    }
}
