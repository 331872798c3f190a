/*
 * Shows one book's second-level screen: a horizontal strip of channels fetched by book id, a paged
 * list of mixed content for the selected channel, and a right-hand drawer of service
 * classifications used as a filter. Startup reads the intent extras, builds the three lists, then
 * asks the presenter for the channels. Their success callback picks the channel matching typeId
 * and requests the first content page. A getFail with mark 0 hides the strip and requests content
 * anyway. The presenter answers content requests through start, stop and getDataSuccessStatus.
 * Pull-to-refresh, a channel tap and closing the drawer each restart from page 1. CONST.isOtherSC
 * is rewritten on every channel selection and decides which classification set colours the filter
 * icon and titles the drawer.
 */
package com.zalmebex.ndrcsharebook.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Paint
import android.media.AudioManager
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.ebook.EbookEbookTwoViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.main.nn.NNNewsListViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalCarouselViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalEbooksViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalNewsViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalVideoViewBinder
import com.zalmebex.ndrcsharebook.binder.main.serviceclassification.ServiceClassificationViewBinder
import com.zalmebex.ndrcsharebook.binder.main.video.VideoChannelsViewBinder
import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.model.main.EbookTwo
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainCarouselItem
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.main.NewsList
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.model.main.VideoChannel
import com.zalmebex.ndrcsharebook.mvp.presenter.TwoLevelColumnPresenter
import com.zalmebex.ndrcsharebook.mvp.view.TwoLevelColumnView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

import me.drakeet.multitype.MultiTypeAdapter

/**
 * Acts as the TwoLevelColumnView the presenter calls back into; createPresenter supplies the
 * presenter that BaseActivity exposes as mPresenter.
 */
class TwoLevelColumnActivity : BaseActivity<TwoLevelColumnView, TwoLevelColumnPresenter<TwoLevelColumnView>>(), TwoLevelColumnView {


    /**
     * Book id from the "id" extra; it is the only argument of the channel-list request and the
     * second value of every content request.
     */
    private var bookId: String = ""
    private var title: String = ""
    /**
     * From the "show_bottom" extra; setBottom shows the bottom link only when this is true and the
     * user's pressUrl is non-blank.
     */
    private var isShowBottom: Boolean = false
    /**
     * Channels from the last channel-list success; getNextData indexes into it, so it is refilled
     * in getTwoLCDataSuccessStatus before that call.
     */
    private val tlcList = arrayListOf<VideoChannel>()
    private var tlcAdapter: MultiTypeAdapter = MultiTypeAdapter()
    private var tlcViewBinder: VideoChannelsViewBinder? = null
    private var isTLCType: Boolean = false
    private var classificationViewBinder: ServiceClassificationViewBinder? = null
    private val scItems: MutableList<Any> = arrayListOf()
    private val scAdapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Text form of the drawer's current classification selection; setItemId rebuilds it before
     * every content request.
     */
    private val itemId = StringBuffer()
    /**
     * 1-based content page. onLoadMore increments it before fetching, and stop() steps it back
     * when a later page fails, so the next attempt asks for the same page again.
     */
    private var page: Int = 1
    /**
     * When true, the next start() callback wipes the list and shows a loading row. start() resets
     * it to false, so load-more pages append instead of clearing.
     */
    private var isDownRefresh: Boolean = true
    private var items: MutableList<Any> = arrayListOf()
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * True while the to-top button's show or hide animation runs; hide requests and scroll-to-top
     * taps are ignored during that time.
     */
    private var isStop: Boolean = false
    private lateinit var audio: AudioManager
    /**
     * Total page count, taken only from the reply for page 1; load-more is switched off once page
     * reaches it.
     */
    private var totalPage = 0
    /**
     * From the "type" extra, default true; passed unchanged as the last value of each content
     * request.
     */
    private var type = true
    private var imgUrl = ""
    /**
     * Channel value from the "typeId" extra. When it is non-empty, the matching channel is
     * preselected once the channel list arrives.
     */
    private var typeId = ""
    private var mTwoLevelColumn: VideoChannel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_level_column)

        // Extras must be read first, because initData and the requests it starts use bookId,
        // imgUrl, title and isShowBottom.
        getIntentData()
        initClick()
        initData()
    }

    override fun createPresenter(): TwoLevelColumnPresenter<TwoLevelColumnView> {
        return TwoLevelColumnPresenter()
    }


    private fun getIntentData() {
        val extras = this.intent.extras
        if (extras != null) {
            this.bookId = extras.getString("id", "")
            this.title = extras.getString("title", "")
            this.isShowBottom = extras.getBoolean("show_bottom", false)
            this.type = extras.getBoolean("type", true)
            this.imgUrl = extras.getString("imgUrl", "")
            this.typeId = extras.getString("typeId", "")
            LogUtils.e("-----isShowBottom---->>" + isShowBottom)
            LogUtils.e("-----imgUrl---->>" + imgUrl)
            LogUtils.e("-----typeId---->>" + typeId)
        }
    }

    private fun initData() {

        // Kept for the volume-key handlers in onKeyDown.
        audio = getSystemService(AUDIO_SERVICE) as AudioManager
        // Both spacer views get the status-bar height so the content below them starts under the
        // status bar.
        setTLCTopView(this.findViewById(R.id.view_top_top))
        setTLCTopView(this.findViewById(R.id.view_right_top))
        setBg()

        // Locked closed, so the user cannot swipe the filter drawer open; it opens only through
        // openDrawer in getSCDataSuccessStatus.
        this.findViewById<DrawerLayout>(R.id.drawer_layout).run {
            this.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        setItemId()
        setBottom()
        setCBText()
        // No channel is selected yet, so CONST.isOtherSC is cleared and the icon and drawer title
        // use the default classification set.
        setMainSC(null)
        this.initSCRecyclerView()
        this.initTLCRecycleView()
        this.initRecyclerView()
        // Runs last, after all three adapters exist, because its success callback fills the
        // channel adapter and starts the first content request.
        this.getTwoLCList()
    }

    /**
     * Gives the spacer a height equal to the platform's status_bar_height dimension. Its width is
     * 0 with both sides constrained to the parent, so it spans the parent. If the lookup fails,
     * the exception is printed and the view keeps its existing layout.
     */
    private fun setTLCTopView(view: View?) {
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusHeight = resources.getDimensionPixelSize(resourceId)
            val lp = ConstraintLayout.LayoutParams(0, statusHeight)
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            view?.layoutParams = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setBg() {
        // When Utils.isTextNull(imgUrl) returns true, that URL is loaded as the background and the
        // title is blanked. Otherwise the background is plain white and the intent title is shown.
        if (Utils.isTextNull(imgUrl)) {
            val options = RequestOptions()
                    .placeholder(R.color.white)
                    .error(R.color.white)
            // White serves as both the placeholder and the error image, matching the fallback
            // branch.
            Glide.with(this)
                    .load(imgUrl.trim())
                    .apply(options)
                    .into(this.findViewById<ImageView>(R.id.view_tlc_bg))
            this.findViewById<TextView>(R.id.tv_title)?.text = ""
        } else {
            this.findViewById<ImageView>(R.id.view_tlc_bg)?.setImageResource(R.color.white)
            this.findViewById<TextView>(R.id.tv_title)?.text = title
        }
    }

    private fun setCBText() {
        this.findViewById<TextView>(R.id.right_title).run {
            // The drawer title follows CONST.isOtherSC, which setMainSC derives from the selected
            // channel's type.
            this.text = if (CONST.isOtherSC)  "公开文件分类" else  "业务分类"
        }
    }

    private fun setBottom() {
        // The bottom area stays hidden when pressUrl is null or blank, or when the "show_bottom"
        // extra was false.
        if (CONST.userInfo?.pressUrl == null || "" == CONST.userInfo?.pressUrl?.trim() || !isShowBottom) {
            this.findViewById<Group>(R.id.bottom_group)?.run {
                this.visibility = View.GONE
            }
        } else {
            this.findViewById<Group>(R.id.bottom_group)?.run {
                this.visibility = View.VISIBLE
            }
            this.findViewById<TextView>(R.id.tv_url)?.run {
                this.text = CONST.userInfo?.pressUrl?.trim { it <= ' ' }
            }
            // Assigning flags replaces every existing paint flag, including anti-aliasing, which
            // is why the next line turns anti-aliasing back on.
            this.findViewById<TextView>(R.id.tv_url)?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            this.findViewById<TextView>(R.id.tv_url)?.paint?.isAntiAlias = true
            // With a null pressText the prompt keeps its layout text; otherwise it shows the
            // trimmed text followed by two spaces before the link.
            if (CONST.userInfo?.pressText != null) {
                this.findViewById<TextView>(R.id.tv_nd_prompt)?.run {
                    this.text = CONST.userInfo?.pressText?.trim() + "  "
                }
            }
        }
    }

    private fun setItemId() {
        // The buffer is emptied before appending, so no earlier selection is carried into the next
        // request.
        itemId.setLength(0)
        itemId.append(classificationViewBinder?.getSelectedItem()?.toString())
    }

    /**
     * Sets up the main content list. It registers the row binders and attaches a vertical layout
     * and the shared adapter. It configures the refresh layout so that pulling down restarts from
     * page 1 and load-more fetches the next page. It also adds listeners that pause image loading
     * during scrolls and stop a video whose row leaves the screen.
     */
    private fun initRecyclerView() {

        registerRecyclerView()
        val manager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(
                R.id.two_level_recycler_view)?.run {
            this.layoutManager = manager
        }
        this.findViewById<RecyclerView>(
                R.id.two_level_recycler_view)?.run {
            this.adapter = this@TwoLevelColumnActivity.adapter
        }

        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            this.setFloatRefresh(true)
        }
        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            // Auto load-more starts off. getDataSuccessStatus turns load-more on after a first
            // page and off again on the last page; stopRefresh turns it off on an empty result.
            this.setAutoLoadMore(false)
        }
        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            this.setEnableOverScroll(false)
        }
        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            this.setOverScrollBottomShow(false)
        }
        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            this.setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                    againGetData()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                    LogUtils.e("-------------->>")
                    // The page advances before the request; stop() undoes this when the request
                    // fails.
                    page += 1
                    getData()
                }
            })
        }

        this.findViewById<RecyclerView>(R.id.two_level_recycler_view)
                ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // Glide requests are paused while the list is dragging or settling and
                        // resumed when it becomes idle.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(this@TwoLevelColumnActivity.applicationContext).resumeRequests()
                        } else {
                            Glide.with(this@TwoLevelColumnActivity.applicationContext).pauseRequests()
                        }
                    }
                })
        this.findViewById<RecyclerView>(R.id.two_level_recycler_view)
                ?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                    override fun onChildViewAttachedToWindow(view: View) {}
                    // A row leaving the window releases all players only when its player holds the
                    // data source now playing and the current player is not in full screen.
                    // Full-screen playback therefore keeps going when its row scrolls away.
                    override fun onChildViewDetachedFromWindow(view: View) {
                        val jzVideoPlayer = view.findViewById<JZVideoPlayer>(R.id.video_player)
                        if (null != jzVideoPlayer && JZUtils.dataSourceObjectsContainsUri(
                                        jzVideoPlayer.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                            //是否全屏
                            val jzvd = JZVideoPlayerManager.getCurrentJzvd()
                            if (jzvd != null && jzvd.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                                JZVideoPlayer.releaseAllVideos()
                            }
                        }
                    }
                })
    }

    /**
     * Maps each model class the content list can contain to its row binder. Row taps are routed
     * back to this activity's navigation and presenter methods.
     */
    private fun registerRecyclerView() {
        val normalCarouselViewBinder = NormalCarouselViewBinder()
        val normalNewsViewBinder = NormalNewsViewBinder()
        val nnNewsListViewBinder = NNNewsListViewBinder()
        val normalVideoViewBinder = NormalVideoViewBinder()
        val normalEbooksViewBinder = NormalEbooksViewBinder()
        val ebooksViewBinder = EbookEbookTwoViewBinder()
        // The binder gets 31/40 of Utils.winHeight in integer arithmetic; for example, 1920 gives
        // 1488.
        val mainEmptyViewBinder = MainEmptyViewBinder((Utils.winHeight * 31) / 40,
                R.color.white)

        normalCarouselViewBinder.setLis(object : NormalCarouselViewBinder.OnClickLis {
            override fun picClick(item: MainCarouselItem) {
                this@TwoLevelColumnActivity.carouselClick(item)
            }
        })

        normalNewsViewBinder.setLis(object : NormalNewsViewBinder.OnClickLis {
            override fun click(view: View, news: News, position: Int) {
                this@TwoLevelColumnActivity.newsClick(news)
            }
        })

        nnNewsListViewBinder.setLis(object : NNNewsListViewBinder.OnClickLis {
            override fun click(view: View, news: NewsList, position: Int) {
                this@TwoLevelColumnActivity.newsClick(news)
            }
        })

        normalVideoViewBinder.setLis(object : NormalVideoViewBinder.OnClickLis {
            override fun shareClick(view: View, mainVideo: MainVideo, position: Int) {
                this@TwoLevelColumnActivity.toShareActivity(mainVideo)
            }

            override fun click(mainVideo: MainVideo, position: Int) {
                this@TwoLevelColumnActivity.selectVideo(mainVideo.id)
            }

            override fun collectionClick(view: View, mainVideo: MainVideo, position: Int) {
                this@TwoLevelColumnActivity.collectionItemClick(mainVideo, position)
            }
        })

        normalEbooksViewBinder.setLis(object : NormalEbooksViewBinder.OnClickLis {
            override fun click(view: View, ebooks: EBooks, position: Int) {
                this@TwoLevelColumnActivity.toDetails(ebooks)
            }

        })

        ebooksViewBinder.setLis(object : EbookEbookTwoViewBinder.OnClickLis {
            override fun click(view: View, ebooks: EbookTwo, position: Int) {
                this@TwoLevelColumnActivity.toDetails(ebooks)
            }

        })

        // Objects of any class not registered below have no binder in this adapter.
        adapter.register(MainCarousel::class.java, normalCarouselViewBinder)
        adapter.register(News::class.java, normalNewsViewBinder)
        adapter.register(NewsList::class.java, nnNewsListViewBinder)
        adapter.register(MainVideo::class.java, normalVideoViewBinder)
        adapter.register(EBooks::class.java, normalEbooksViewBinder)
        adapter.register(EbookTwo::class.java, ebooksViewBinder)
        adapter.register(EmptyBottom::class.java, mainEmptyViewBinder)

    }

    private fun toShareActivity(mainVideo: MainVideo) {
        // Sharing opens only when Utils.isTextNull returns true for both id and title. from_mark 4
        // is passed unchanged to ShareSingleChoiceActivity.
        if (Utils.isTextNull(mainVideo.id)
                && Utils.isTextNull(mainVideo.title)) {
            val intent = Intent(this,
                    ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", mainVideo.id.trim())
            intent.putExtra("title", mainVideo.title.trim())
            intent.putExtra("from_mark", 4)
            this.startOneActivity(intent)
        }
    }

    /**
     * When isEdata is "0", the e-book details screen opens; when it is "1", the normative-document
     * screen opens. Both get the trimmed id. Any other isEdata value, or an id for which
     * Utils.isTextNull is false, does nothing.
     */
    private fun toDetails(eBooks: EBooks) {
        if (Utils.isTextNull(eBooks.id) && "0" == eBooks.isEdata.trim()) {
            val intent = Intent(this,
                    EBookDetailsActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            this.startOneActivity(intent)
        }
        if (Utils.isTextNull(eBooks.id) && "1" == eBooks.isEdata.trim()) {
            val intent = Intent(this,
                    NormativeDocumentActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            this.startOneActivity(intent)

        }
    }


    /**
     * Same routing as the EBooks overload, applied to EbookTwo rows.
     */
    private fun toDetails(eBooks: EbookTwo) {
        if (Utils.isTextNull(eBooks.id) && "0" == eBooks.isEdata.trim()) {
            val intent = Intent(this,
                    EBookDetailsActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            this.startOneActivity(intent)
        }
        if (Utils.isTextNull(eBooks.id) && "1" == eBooks.isEdata.trim()) {
            val intent = Intent(this,
                    NormativeDocumentActivity::class.java)
            intent.putExtra("id", eBooks.id.trim())
            this.startOneActivity(intent)

        }
    }

    /**
     * The presenter takes its arguments as a list, which here holds only the video id.
     */
    private fun selectVideo(linkId: String) {
        val list: MutableList<Any> = arrayListOf()
        list.add(linkId)
        this.mPresenter?.run {
            this.selectVideo(list)
        }
    }

    private fun collectionItemClick(mainVideo: MainVideo, position: Int) {
        // Playback stops before the request. A trimmed isCollection of "0" becomes true and is
        // sent as 1; any other value is sent as 0.
        JZVideoPlayer.releaseAllVideos()
        collectionOrCancel("0" == mainVideo.isCollection.trim { it <= ' ' }, mainVideo.id, mainVideo, position)
    }

    override fun onPause() {
        super.onPause()
        // Any playing video is released whenever the activity loses the foreground.
        JZVideoPlayer.releaseAllVideos()
    }

    private fun collectionOrCancel(
            is_collection: Boolean,
            s: String,
            mainVideo: MainVideo,
            position: Int
    ) {
        // Argument order is id, the 1/0 flag, the row object, then its adapter position.
        val list: MutableList<Any> = arrayListOf()
        list.add(s)
        list.add(if (is_collection) 1 else 0)
        list.add(mainVideo)
        list.add(position)
        this.mPresenter?.run {
            this.collectionOrCancel(list)
        }
    }

    override fun collectionOrCancelSuccessStatus(mainVideo: MainVideo, position: Int) {

        // The position is the one captured when the row was tapped. The row is replaced in place
        // and only that row is redrawn.
        items[position] = mainVideo
        adapter.items = items
        adapter.notifyItemChanged(position)
    }

    /**
     * News, NewsList and carousel taps follow one rule: when Utils.isTextNull(url) returns true,
     * WebActivity opens with url, id, title and from = 1.
     */
    private fun newsClick(news: News) {
        if (Utils.isTextNull(news.url)) {
            val intent = Intent(this,
                    WebActivity::class.java)
            intent.putExtra("url", news.url)
            intent.putExtra("id", news.id)
            intent.putExtra("title", news.title)
            intent.putExtra("from", 1)
            this.startOneActivity(intent)
        }
    }

    /**
     * Same as the News overload, for NewsList rows.
     */
    private fun newsClick(news: NewsList) {
        if (Utils.isTextNull(news.url)) {
            val intent = Intent(this,
                    WebActivity::class.java)
            intent.putExtra("url", news.url)
            intent.putExtra("id", news.id)
            intent.putExtra("title", news.title)
            intent.putExtra("from", 1)
            this.startOneActivity(intent)
        }
    }

    /**
     * Same as the news handlers, for carousel images.
     */
    private fun carouselClick(item: MainCarouselItem) {
        if (Utils.isTextNull(item.url)) {
            val intent = Intent(this,
                    WebActivity::class.java)
            intent.putExtra("url", item.url)
            intent.putExtra("id", item.id)
            intent.putExtra("title", item.title)
            intent.putExtra("from", 1)
            this.startOneActivity(intent)
        }
    }

    /**
     * Sets up the horizontal channel strip. Each tap goes to videoChannelClick. The binder's
     * channel_id marks the selected channel and is also the value sent by content and
     * classification requests.
     */
    private fun initTLCRecycleView() {

        tlcViewBinder = VideoChannelsViewBinder()
        tlcViewBinder?.run {
            this.setLis(object : VideoChannelsViewBinder.OnClickLis {
                override fun click(view: View, videoChannel: VideoChannel, position: Int) {
                    this@TwoLevelColumnActivity.videoChannelClick(videoChannel, position)

                }
            })
        }
        // The !! holds because the binder was assigned just above.
        this.tlcAdapter.register(VideoChannel::class.java, this.tlcViewBinder!!)

        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        this.findViewById<RecyclerView>(
                R.id.column_recycler_view)?.run {
            this.layoutManager = manager
        }
        this.findViewById<RecyclerView>(R.id.column_recycler_view)?.run {
            this.adapter = this@TwoLevelColumnActivity.tlcAdapter
        }
    }


    /**
     * Records the tapped channel and recomputes CONST.isOtherSC from its type, where 1 selects the
     * other classification set. It stores the value as the binder's channel_id, redraws the strip
     * and reloads content from page 1. A tap on the first or last chip also scrolls the strip
     * fully to that end.
     */
    fun videoChannelClick(videoChannel: VideoChannel, position: Int) {
        mTwoLevelColumn = videoChannel
        setMainSC(videoChannel)
        LogUtils.e("--" + this.localClassName + "---videoChannel.type----->>" + videoChannel.type)
        this.tlcViewBinder?.run {
            this.channel_id = videoChannel.value
        }
        this@TwoLevelColumnActivity.isTLCType = true
        // The whole strip is redrawn after channel_id changes, not only the tapped chip.
        this@TwoLevelColumnActivity.tlcAdapter.notifyDataSetChanged()
        if (position == tlcAdapter.itemCount - 1) {
            this.findViewById<RecyclerView>(R.id.column_recycler_view)?.run {
                this.smoothScrollToPosition(this@TwoLevelColumnActivity.tlcAdapter.itemCount - 1)
            }
        }
        if (position == 0) {
            this.findViewById<RecyclerView>(R.id.column_recycler_view)?.run {
                this.smoothScrollToPosition(0)
            }
        }
        this@TwoLevelColumnActivity.againGetData()
    }

    /**
     * Sets up the classification list in the drawer. Row taps do nothing here; setItemId reads the
     * selection back through getSelectedItem before each content request.
     */
    private fun initSCRecyclerView() {

        classificationViewBinder = ServiceClassificationViewBinder()
        classificationViewBinder?.run {
            this.setLis(object : ServiceClassificationViewBinder.OnClickLis {
                override fun click(view: View, classification: ServiceClassification, position: Int) {

                }
            })
        }
        this.scAdapter.register(ServiceClassification::class.java, this.classificationViewBinder!!)
        val manager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(
                R.id.recycler_view)?.run {
            this.layoutManager = manager
        }
        this.findViewById<RecyclerView>(R.id.recycler_view)?.run {
            this.adapter = this@TwoLevelColumnActivity.scAdapter
        }
    }

    /**
     * All five buttons share the FastClick type, which dispatches on view id and holds the
     * activity weakly.
     */
    private fun initClick() {
        this.findViewById<ImageView>(R.id.filter_img)?.run {
            this.setOnClickListener(FastClick(this@TwoLevelColumnActivity))
        }
        this.findViewById<TextView>(R.id.right_confirm).run {
            this.setOnClickListener(FastClick(this@TwoLevelColumnActivity))
        }
        this.findViewById<TextView>(R.id.right_reset).run {
            this.setOnClickListener(FastClick(this@TwoLevelColumnActivity))
        }
        this.findViewById<View>(R.id.view_back).run {
            this.setOnClickListener(FastClick(this@TwoLevelColumnActivity))
        }
        this.findViewById<ImageView>(R.id.to_top_img)?.run {
            this.setOnClickListener(FastClick(this@TwoLevelColumnActivity))
        }

        initRecyclerViewClick()
        initDrawLayoutClick()
    }


    private fun initRecyclerViewClick() {
        this.findViewById<RecyclerView>(
                R.id.two_level_recycler_view)?.run {
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    //滑动多屏幕展示一个按钮
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = this@TwoLevelColumnActivity.findViewById<RecyclerView>(R.id.two_level_recycler_view)?.layoutManager
                    // The cast matches the LinearLayoutManager that initRecyclerView installs.
                    val lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Once the last visible row index reaches 5, a GONE button slides in. Below 5,
                    // a VISIBLE button slides out unless an animation is running. For example,
                    // last visible 6 with the button GONE shows it; last visible 3 with the button
                    // VISIBLE and isStop false hides it.
                    if (lastVisibleItemPosition >= 5) {
                        if (this@TwoLevelColumnActivity.findViewById<ImageView>(R.id.to_top_img) != null) {
                            if (this@TwoLevelColumnActivity.findViewById<ImageView>(R.id.to_top_img)?.visibility == View.GONE) {
                                this@TwoLevelColumnActivity.moveAnimation(this@TwoLevelColumnActivity.findViewById<ImageView>(R.id.to_top_img), false)
                            }
                        }
                    } else {
                        if (this@TwoLevelColumnActivity.findViewById<ImageView>(R.id.to_top_img) != null) {
                            if (this@TwoLevelColumnActivity.findViewById<ImageView>(R.id.to_top_img)?.visibility == View.VISIBLE && !this@TwoLevelColumnActivity.isStop) {
                                this@TwoLevelColumnActivity.moveAnimation(this@TwoLevelColumnActivity.findViewById<ImageView>(R.id.to_top_img), true)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Hiding slides the button down by 75% of the window width while fading it out over 600 ms,
     * then sets it GONE. Showing sets it VISIBLE at the start and reverses both moves. For
     * example, a winWidth of 1080 gives 81000 / 100f = 810 px of travel. isStop stays true for the
     * whole run.
     */
    private fun moveAnimation(em: ImageView?, is_down: Boolean) {
        var pvhY: ObjectAnimator
        var pvhA: ObjectAnimator
        val height = Utils.winWidth * 75 / 100f
        if (is_down) {
            pvhY = ObjectAnimator.ofFloat(em, "translationY", 0f, height)
            pvhA = ObjectAnimator.ofFloat(em, "alpha", 1f, 0f)
            val mAnimatorSet = AnimatorSet()
            mAnimatorSet.play(pvhA).with(pvhY)
            mAnimatorSet.setDuration(600)
            mAnimatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    em?.visibility = View.GONE
                    this@TwoLevelColumnActivity.isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    this@TwoLevelColumnActivity.isStop = true
                }

            })
            mAnimatorSet.start()
        } else {
            pvhY = ObjectAnimator.ofFloat(em, "translationY", height, 0f)
            pvhA = ObjectAnimator.ofFloat(em, "alpha", 0f, 1f)
            val mAnimatorSet = AnimatorSet()
            mAnimatorSet.play(pvhA).with(pvhY)
            mAnimatorSet.setDuration(600)
            mAnimatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@TwoLevelColumnActivity.isStop = false
                }

                override fun onAnimationStart(animation: Animator) {
                    this@TwoLevelColumnActivity.isStop = true
                    em?.visibility = View.VISIBLE
                }
            })
            mAnimatorSet.start()
        }
    }

    /**
     * Only the close event matters. Closing the drawer, by the confirm button or any other way,
     * reloads content from page 1 so the current classification selection is applied.
     */
    private fun initDrawLayoutClick() {
        this.findViewById<DrawerLayout>(R.id.drawer_layout).run {
            this.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

                }

                override fun onDrawerOpened(drawerView: View) {
                }

                override fun onDrawerClosed(drawerView: View) {
                    this@TwoLevelColumnActivity.againGetData()
                }
            })
        }
    }

    /**
     * Shared restart for pull-to-refresh, channel taps and drawer close. Setting isDownRefresh
     * makes the following start() wipe the list.
     */
    private fun againGetData() {
        this.page = 1
        this.isDownRefresh = true
        this.getData()
    }

    /**
     * Ignored while the button is animating; otherwise the list jumps to its first row.
     */
    fun topImgAnimation() {
        //防止 抖动多次取消掉
        if (this.findViewById<RecyclerView>(
                        R.id.two_level_recycler_view) != null && !isStop) {
            val linearLayoutManager = this.findViewById<RecyclerView>(
                    R.id.two_level_recycler_view).layoutManager as LinearLayoutManager
            moveToPosition(linearLayoutManager, this.findViewById<RecyclerView>(
                    R.id.two_level_recycler_view), 0)
        }
    }

    /**
     * Brings row n to the top. If n is at or above the first visible row, the list jumps there. If
     * n is on screen, it scrolls by that child's top offset. Otherwise it jumps. For n = 0 with
     * first visible 4, the first branch runs. On an empty list both positions are -1, so the last
     * branch runs.
     */
    private fun moveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, n: Int) {
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        when {
            n <= firstItem -> mRecyclerView.scrollToPosition(n)
            n <= lastItem -> {
                // The child index is relative to the first visible row, because getChildAt counts
                // only the attached children.
                val top = mRecyclerView.getChildAt(n - firstItem).top
                mRecyclerView.scrollBy(0, top)
            }
            else -> mRecyclerView.scrollToPosition(n)
        }
    }

    /**
     * Classifications are requested only when the drawer view and channel binder exist. Otherwise
     * a toast asks the user to load the channel data first.
     */
    fun filter() {
        if (this.findViewById<DrawerLayout>(R.id.drawer_layout) != null && this.tlcViewBinder != null) {
            getSCList()
        } else {
            ToastUtil.showToast("请获取到二级栏目数据再选择业务分类!!")
        }
    }

    private fun getSCList() {
        // Request arguments are the unit id, or an empty string, followed by the selected channel
        // id, or an empty string.
        val list: MutableList<Any> = arrayListOf()
        list.add(CONST.unit?.id ?: "")
        list.add(this@TwoLevelColumnActivity.tlcViewBinder?.channel_id ?: "")
        this@TwoLevelColumnActivity.mPresenter?.run {
            this.getSCData(list)
        }
    }

    /**
     * The drawer contents are replaced before the drawer opens, so it does not open showing the
     * previous list.
     */
    override fun getSCDataSuccessStatus(list: List<ServiceClassification>) {
        this.scItems.clear()
        this.scItems.addAll(list)
        LogUtils.e("--------->>" + this.scItems.size)
        this@TwoLevelColumnActivity.scAdapter.items = this.scItems
        this@TwoLevelColumnActivity.scAdapter.notifyDataSetChanged()
        this.findViewById<DrawerLayout>(R.id.drawer_layout).run {
            this.openDrawer(Gravity.RIGHT)
        }
    }

    private fun resetSC() {
        // Only the binder's selection is cleared; content reloads when the drawer next closes.
        classificationViewBinder?.run {
            this.clearAll()
        }
    }

    private fun confirmSC() {
        // Closing fires onDrawerClosed, which performs the reload; confirming does nothing more.
        this.findViewById<DrawerLayout>(R.id.drawer_layout).run {
            this.closeDrawer(Gravity.RIGHT)//关闭抽屉
        }
    }


    /**
     * Back returns false and the volume keys return true after adjusting the volume; every other
     * key goes to super for its default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back ends the activity through endOneActivity instead of the default handling.
                this@TwoLevelColumnActivity.endOneActivity()
                false
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                keyVolumeUp()
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                keyVolumeDown()
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    private fun keyVolumeDown(): Boolean {
        // Lowers the music stream by one step, with FLAG_SHOW_UI and FLAG_PLAY_SOUND set.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
        return true
    }

    private fun keyVolumeUp(): Boolean {
        // Raises the music stream by one step with the same flags as keyVolumeDown.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
        return true
    }

    override fun showDialog() {
        this.dialog.show()
    }

    override fun dismissDialog() {
        this.dialog.dismiss()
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

    override fun getFail(msg: String, mark: Int) {
        // Mark 0 hides the channel strip but still requests content with whatever channel id the
        // binder holds. Mark 1 only shows the message. Any other mark is ignored.
        when (mark) {
            0 -> {
                this.isShowTLC(false)
                this.getData()
            }
            1 -> {
                ToastUtil.showToast(msg)
            }
        }
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun getTwoLCList() {
        val list: MutableList<Any> = arrayListOf()
        // Only the book id is sent; the reply arrives in getTwoLCDataSuccessStatus or getFail.
        list.add(bookId)
        this@TwoLevelColumnActivity.mPresenter?.run {
            this.getTwoLCData(list)
        }
    }

    override fun getTwoLCDataSuccessStatus(list: List<VideoChannel>) {
        this.tlcList.clear()
        this.tlcList.addAll(list)
        var pos = 0
        // The last channel whose value equals typeId wins. With no match, or an empty typeId, the
        // first channel (index 0) is selected.
        if ("" != typeId) {
            list.forEachIndexed { index, videoChannel ->
                LogUtils.e("--value-->>" + videoChannel + "--typeId-->>" + typeId)
                if (videoChannel.value == typeId) {
                    pos = index
                }
            }
        }


        getNextData(pos)
    }


    /**
     * Applies the chosen channel as a tap would, but without resetting page or isDownRefresh. At
     * startup these still hold their initial 1 and true.
     */
    private fun getNextData(pos: Int) {
        this.tlcViewBinder?.run {
            this.channel_id = this@TwoLevelColumnActivity.tlcList[pos].value.trim()
        }
        mTwoLevelColumn = this.tlcList[pos]
        setMainSC(this.tlcList[pos])
        this.isShowTLC(true)
        // The adapter gets the tlcList instance itself, so later clear/addAll calls on tlcList
        // change what the strip shows.
        this@TwoLevelColumnActivity.tlcAdapter.items = this@TwoLevelColumnActivity.tlcList
        this@TwoLevelColumnActivity.tlcAdapter.notifyDataSetChanged()
        this.findViewById<RecyclerView>(R.id.column_recycler_view)?.run {
            this.scrollToPosition(pos)
        }
        LogUtils.e("------set--vChannelList-->>")
        this.getData()
    }


    /**
     * Presenter hook called before a request. Only the first call after startup or againGetData
     * replaces the list with one loading row sized 15/10 of the window width; for example, 1080
     * gives 1620. Load-more requests leave the rows alone.
     */
    override fun start() {
        LogUtils.e("----isDownRefresh----->>" + isDownRefresh)
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            items.add(
                    EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            )
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Presenter hook for a request that stops without a result. A failed first page shows the
     * empty state. A failed later page undoes the increment from onLoadMore and closes the
     * load-more footer.
     */
    override fun stop() {
        LogUtils.e("-----stop---->>")
        if (page == 1) {
            stopRefresh()
        } else {
            page -= 1
            this@TwoLevelColumnActivity.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
                this.finishLoadmore()
            }
        }
    }

    private fun stopRefresh() {
        // The empty state is one row at 91% of the window height; for example, 1920 gives 174720 /
        // 100 = 1747. Load-more is then disabled.
        items.clear()
        items.add(
                EmptyBottom("暂无内容",
                        Utils.winHeight * 91 / 100,
                        1)
        )
        adapter.items = items
        adapter.notifyDataSetChanged()
        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            this.finishRefreshing()
        }
        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            this.setAutoLoadMore(false)
        }
        this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
            this.setEnableLoadmore(false)
        }
    }

    private fun getData() {
        // Does nothing when CONST.unit is null: no request is made and no presenter callback
        // follows.
        if (CONST.unit == null) {
            return
        }
        setFilterImg()
        setItemId()
        // Argument order is the trimmed unit id, book id, trimmed classification text, channel id,
        // the page as text, then the type flag.
        val list: MutableList<Any> = arrayListOf()
        list.add(CONST.unit?.id?.trim() ?: "")
        list.add(bookId)
        list.add(itemId.toString().trim())
        list.add(tlcViewBinder?.channel_id ?: "")
        list.add(page.toString())
        list.add(type)
        this.mPresenter?.run {
            this.getData(list)
        }
    }

    /**
     * For page 1, the list is replaced by the carousel (only if it has items) followed by the
     * results, and load-more is re-enabled. Later pages are appended. Afterwards, load-more is
     * switched off when page ≥ totalPage: with a total of 3 it stops after page 3, and with 0 or 1
     * it stops after the first page.
     */
    override fun getDataSuccessStatus(
            total: Int,
            mainCarousel: MainCarousel,
            resultList: List<Any>
    ) {
        if (page == 1) {
            // totalPage comes only from the page-1 reply; later replies cannot change it.
            this@TwoLevelColumnActivity.totalPage = total
            this@TwoLevelColumnActivity.items.clear()
            if (mainCarousel.items.isNotEmpty()) {
                this@TwoLevelColumnActivity.items.add(mainCarousel)
            }
            if (resultList.size > 0) {
                this@TwoLevelColumnActivity.items.addAll(resultList)
            }
            this@TwoLevelColumnActivity.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
                this.finishRefreshing()
            }
            this@TwoLevelColumnActivity.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
                this.setEnableLoadmore(true)
            }
            this@TwoLevelColumnActivity.adapter.items =
                    this@TwoLevelColumnActivity.items
            this@TwoLevelColumnActivity.adapter.notifyDataSetChanged()
        } else {
            if (resultList.size > 0) {
                this@TwoLevelColumnActivity.items.addAll(resultList)
            }
            this@TwoLevelColumnActivity.adapter.items =
                    this@TwoLevelColumnActivity.items
            this@TwoLevelColumnActivity.adapter.notifyDataSetChanged()
            this@TwoLevelColumnActivity.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
                this.finishLoadmore()
            }
        }

        LogUtils.e("------page------>>" + page)
        LogUtils.e("------totalPage------>>" + totalPage)
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
                this.setAutoLoadMore(false)
            }
            this.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.run {
                this.setEnableLoadmore(false)
            }
        }
    }

    /**
     * Shows or hides the channel strip and records that state in isTLCType.
     */
    private fun isShowTLC(isShow: Boolean) {
        if (isShow) {
            this@TwoLevelColumnActivity.isTLCType = true
            this@TwoLevelColumnActivity.findViewById<RecyclerView>(R.id.column_recycler_view).run {
                this.visibility = View.VISIBLE
            }
        } else {
            isTLCType = false
            this@TwoLevelColumnActivity.findViewById<RecyclerView>(R.id.column_recycler_view).run {
                this.visibility = View.GONE
            }
        }
    }

    private fun setMainSC(videoChannel: VideoChannel?) {
        // True only for a non-null channel of type 1. The value is stored in CONST rather than on
        // this activity.
        CONST.isOtherSC = videoChannel != null && videoChannel.type == 1
        setFilterImg()
        setCBText()
    }

    /**
     * The filter icon turns red when the classification set matching CONST.isOtherSC is non-empty.
     * It shows the plain icon when that set is null or empty.
     */
    private fun setFilterImg() {
        if (!CONST.isOtherSC) {

            if (CONST.sClassification?.isNotEmpty() == true) {
                this.findViewById<ImageView>(R.id.filter_img)?.run {
                    this.setImageResource(R.drawable.white_edge_filter_red)
                }
            } else {
                this.findViewById<ImageView>(R.id.filter_img)?.run {
                    this.setImageResource(R.drawable.white_edge_filter)
                }
            }
        } else {
            if (CONST.otherSClassification?.isNotEmpty() == true) {
                this.findViewById<ImageView>(R.id.filter_img)?.run {
                    this.setImageResource(R.drawable.white_edge_filter_red)
                }
            } else {
                this.findViewById<ImageView>(R.id.filter_img)?.run {
                    this.setImageResource(R.drawable.white_edge_filter)
                }
            }

        }
    }


    /**
     * Holds the activity through a WeakReference so the listener does not keep it reachable.
     * Clicks are dropped once the activity is gone or finishing.
     */
    private class FastClick(aty: TwoLevelColumnActivity) : OnClickFastListener() {
        private val atyInstance = WeakReference(aty)

        override fun onFastClick(v: View) {
            val atyObj = atyInstance.get()
            if (!isActivityAlive(atyObj)) {
                return
            }
            when (v.id) {
                R.id.right_confirm -> {
                    atyObj?.confirmSC()
                }

                R.id.right_reset -> {
                    atyObj?.resetSC()
                }
                R.id.view_back -> {
                    atyObj?.endOneActivity()
                }

                R.id.to_top_img -> {
                    atyObj?.topImgAnimation()
                }

                R.id.filter_img -> {
                    atyObj?.filter()
                }
            }
        }

        private fun isActivityAlive(aty: TwoLevelColumnActivity?): Boolean {
            return null != aty && !aty.isFinishing
        }
    }


}
