/*
 * Shows the user's saved items as four swipeable tabs (news, e-data, video, book), each backed by
 * its own fragment and driven by a ViewPager with a MagicIndicator tab strip. onCreate runs
 * initView, initClick and initData in order; initData loads a fixed channel list and then builds
 * the fragments, the adapter and the tab strip. The selected page index, kept in clickPosition by
 * the page-change listener, decides which NYBus channel postDataToFragment posts to. That post
 * runs on every resume and whenever a "1000" message arrives on "collection_content", which is
 * subscribed only between onStart and onStop.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View

import cn.jzvd.JZVideoPlayer

import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.adapter.GradientTabStripAdapter
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.collection.CollectionBookFragment
import com.zalmebex.ndrcsharebook.frag.collection.CollectionEbookFragment
import com.zalmebex.ndrcsharebook.frag.collection.CollectionNewsFragment
import com.zalmebex.ndrcsharebook.frag.collection.CollectionVideoFragment
import com.zalmebex.ndrcsharebook.model.main.MainChannel
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.presenter.MyCollectionPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MyCollectionView
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_my_collection.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

/**
 * @Description: 我的收藏
 */
class MyCollectionActivity : BaseActivity<MyCollectionView, MyCollectionPresenter<MyCollectionView>>(), MyCollectionView {
    /**
     * Assigned in setData during onCreate; onKeyDown reads it for the volume keys.
     */
    private lateinit var audio: AudioManager
    private var mCommonNavigator: CommonNavigator? = null
    private var mExamplePagerAdapter: GradientTabStripAdapter? = null
    /**
     * Set to true in initView, so every onResume after creation asks the current tab to reload.
     */
    private var isPre = false
    //切换的数据对象--栏目
    private val mDataList = ArrayList<MainChannel>()
    //主界面分页
    private val fragments = ArrayList<Fragment>()
    //切换的目标项
    internal var items: MutableList<MainChoiceItem> = ArrayList()
    /**
     * Index of the selected page, starting at 0 and updated by onPageSelected; postDataToFragment
     * maps it to a bus channel.
     */
    private var clickPosition = 0
    /**
     * Its text at the moment addBookFragment runs is copied into the book tab's item.
     */
    private val bookType = StringBuffer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // initView must run before the first onResume so that isPre is already true when onResume
        // checks it.
        initView()
        initClick()
        initData()
    }

    private fun initView() {
        isPre = true
    }

    override fun createPresenter(): MyCollectionPresenter<MyCollectionView> {
        return MyCollectionPresenter()
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
    }

    /**
     * Holds the activity only weakly, so the listener does not keep it alive, and it ignores
     * clicks once the activity is finishing.
     */
    private class FastClick(aty: MyCollectionActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<MyCollectionActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            if (activity != null && !activity.isFinishing) {
                when (v.id) {
                    R.id.view_back -> activity.back()
                }
            }
        }
    }

    fun back() {
        // If the video player handles the back press, for example to leave fullscreen, the screen
        // stays open.
        if (JZVideoPlayer.backPress()) {
            return
        }
        // Pending requests tagged with this activity are cancelled before it ends, so their
        // callbacks do not arrive after it is gone.
        OkHttpUtils.getInstance().cancelTag(this)
        endOneActivity()
    }

    override fun onResume() {
        super.onResume()
        if (isPre) {
            postDataToFragment()
        }
    }

    private fun initData() {
        tv_title?.text = resources.getString(R.string.my_collection)
        setData()
    }

    private fun setData() {
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        setTopView(view_top_top)
        //读取栏目
        initChannel()
        //设置切换栏目标签
        setChannel()
    }

    private fun setChannel() {
        //主界面分页
        setFragments()
        // On the first call, the adapter and tab strip are built; on later calls the existing ones
        // are refreshed with the rebuilt fragment list.
        if (mExamplePagerAdapter == null) {
            setMagicIndicator()
        } else {
            mCommonNavigator?.notifyDataSetChanged()
            mExamplePagerAdapter?.setFragmentList(fragments)
            mExamplePagerAdapter?.notifyDataSetChanged()
            // After a rebuild, the pager returns to the first tab.
            view_pager?.currentItem = 0
        }
    }

    private fun setFragments() {
        // Both lists are cleared so that a rebuild starts fresh; items and fragments are appended
        // in pairs, so index i in one matches index i in the other.
        items.clear()
        fragments.clear()
        val size = mDataList.size
        for (i in 0 until size) {
            // Each type is trimmed of leading and trailing characters up to and including space,
            // so " 3" still matches "3"; a type outside "1" to "4" adds no page.
            if ("1" == mDataList[i].type.trim({ it <= ' ' })) {
                addNewsFragment(i)
            } else if ("2" == mDataList[i].type.trim({ it <= ' ' })) {
                //ebook
                addEBookFragment(i)
            } else if ("3" == mDataList[i].type.trim({ it <= ' ' })) {
                addVideoFragment(i)
            } else if ("4" == mDataList[i].type.trim({ it <= ' ' })) {
                addBookFragment(i)
            }
        }
    }

    private fun addBookFragment(i: Int) {
        val fragment = CollectionBookFragment()
        val item = MainChoiceItem()
        // Every tab's item gets mark 1; the four add methods differ only in fragment class and
        // fields.
        item.mark = 1
        item.channel_id = mDataList[i].id
        item.bookType = bookType.toString()
        items.add(item)
        fragments.add(fragment)
    }

    private fun addVideoFragment(i: Int) {
        val fragment = CollectionVideoFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[i].id
        items.add(item)
        fragments.add(fragment)
    }

    private fun addEBookFragment(i: Int) {
        val fragment = CollectionEbookFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[i].id
        items.add(item)
        fragments.add(fragment)
    }

    private fun addNewsFragment(i: Int) {
        val fragment = CollectionNewsFragment()
        val item = MainChoiceItem()
        item.mark = 1
        // Unlike the other tabs, the news item takes the channel's type as channel_id, not its id.
        item.channel_id = mDataList[i].type
        items.add(item)
        fragments.add(fragment)
    }

    override fun onPause() {
        // Videos are stopped whenever the screen leaves the foreground, and the global foreground
        // flag is cleared before the superclass call.
        JZVideoPlayer.releaseAllVideos()
        CONST.foreground = false
        super.onPause()
    }

    /**
     * The order here fixes the tab order; postDataToFragment relies on positions 0 to 3 being
     * news, e-data, video and book.
     */
    private fun initChannel() {
        mDataList.clear()
        val list = ArrayList<MainChannel>()
        list.add(MainChannel("资讯", "1"))
        list.add(MainChannel("E-Data", "2"))
        list.add(MainChannel("视频", "3"))
        list.add(MainChannel("图书", "4"))
        mDataList.addAll(list)
    }

    private fun setMagicIndicator() {
        // The adapter is given the same fragments list that setFragments fills.
        mExamplePagerAdapter = GradientTabStripAdapter(supportFragmentManager, fragments)
        view_pager?.adapter = mExamplePagerAdapter
        magic_indicator?.setBackgroundColor(this@MyCollectionActivity.resources.getColor(R.color.white))
        mCommonNavigator = CommonNavigator(this)
        mCommonNavigator!!.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                // Each title takes a quarter of the screen width, one slot for each of the four
                // channels.
                colorTransitionPagerTitleView.width = Utils.winWidth/4
                //设置字号
                val fontSize = BaseApplication.mContext.resources.getDimension(R.dimen.sp_15)
                // The dimension resolves to pixels, so it is converted back to sp for the sp-based
                // textSize setter; for example, 15sp at density 2 gives 30px and back to 15.
                colorTransitionPagerTitleView.textSize = ConvertUtils.px2sp(fontSize)
                colorTransitionPagerTitleView.text = mDataList[index].name
                colorTransitionPagerTitleView.normalColor = ContextCompat.getColor(applicationContext, R.color.bg_3f3636)
                colorTransitionPagerTitleView.selectedColor = ContextCompat.getColor(applicationContext, R.color.bg_e71b11)
                // Tapping a title moves the pager to that title's index.
                colorTransitionPagerTitleView.setOnClickListener { view_pager?.currentItem = index }
                val badgePagerTitleView = BadgePagerTitleView(context)
                // The title is wrapped in a badge container, which is what the navigator displays.
                badgePagerTitleView.innerPagerTitleView = colorTransitionPagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(ContextCompat.getColor(applicationContext, R.color.bg_e71b11))
                // The underline is drawn 7dp up from the strip's bottom edge.
                indicator.yOffset = UIUtil.dip2px(context, 7.0).toFloat()
                indicator.lineHeight =  resources.getDimensionPixelOffset(R.dimen.dp_1_5).toFloat()
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }
        }
        magic_indicator?.navigator = mCommonNavigator
        // Binding keeps the tab strip's selection and underline in step with the pager's
        // scrolling.
        ViewPagerHelper.bind(magic_indicator, view_pager)

        view_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The selected index is stored for postDataToFragment, and any playing video is
                // released so that it does not continue on a hidden page.
                clickPosition = position
                LogUtils.e("--click_position-->>$clickPosition")
                JZVideoPlayer.releaseAllVideos()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * Volume keys change the music stream directly, showing the volume UI and playing a sound.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                // Returning true marks the event handled, so the framework does not change the
                // volume a second time.
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                // The back branch returns false both when the player takes the press and after
                // ending the activity.
                if (JZVideoPlayer.backPress()) {
                    return false
                }
                OkHttpUtils.getInstance().cancelTag(this)
                endOneActivity()
                return false
            }
        }
        // Keys not matched above are passed on to the framework's default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Delivered on the main thread, and only while registered, that is, between onStart and
     * onStop.
     */
    @Subscribe(channelId = "collection_content", threadType = NYThread.MAIN)
    fun onEvent(item: String) {
        LogUtils.e("-------content------>>$item")
        // Only the message "1000" triggers a refresh; any other string is just logged.
        if ("1000" == item) {
            postDataToFragment()
        }
    }

    private fun postDataToFragment() {
        val item = SearchSecondItem()
        // The type is the page position plus one, so the video page at position 2 sends "3",
        // matching its channel type in initChannel.
        item.type = (clickPosition + 1).toString()
        // A position outside 0 to 3 posts nothing.
        when (clickPosition) {
            0 -> NYBus.get().post(item, "collection_news")
            1 -> NYBus.get().post(item, "collection_ebook")
            2 -> NYBus.get().post(item, "collection_video")
            3 -> NYBus.get().post(item, "collection_book")
            else -> {

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so events that arrive while the
        // screen is stopped are not received here.
        NYBus.get().register(this, "collection_content")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "collection_content")
    }
}
