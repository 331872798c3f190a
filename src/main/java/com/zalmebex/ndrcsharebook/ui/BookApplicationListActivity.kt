/*
 * Shows a book-request list as three tabs, each a fragment in a ViewPager with a MagicIndicator
 * tab strip above it. onCreate builds three fixed channels, turns each channel type into its
 * fragment, and then either builds the pager and indicator or refreshes them. The request button
 * opens BookApplicationActivity for a result. When that activity returns result code 1133,
 * MyHandler waits 500 ms and posts a SearchSecondItem on NYBus under the tag of the selected tab.
 * Back actions cancel the OkHttp requests tagged with this activity before ending it, and videos
 * are released on pause and on page change.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import cn.jzvd.JZVideoPlayer

import com.mindorks.nybus.NYBus
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.adapter.GradientTabStripAdapter
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.bookapplication.BAMostFragment
import com.zalmebex.ndrcsharebook.frag.bookapplication.BANewFragment
import com.zalmebex.ndrcsharebook.frag.bookapplication.BAThirtyFragment
import com.zalmebex.ndrcsharebook.model.main.MainChannel
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.mvp.presenter.BookApplicationListPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookApplicationListView
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils

import java.lang.ref.WeakReference

import net.lucode.hackware.magicindicator.MagicIndicator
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
 * 内容：求书申请清单
 */

class BookApplicationListActivity : BaseActivity<BookApplicationListView, BookApplicationListPresenter<BookApplicationListView>>(), BookApplicationListView {

    private var mCommonNavigator: CommonNavigator? = null
    /**
     * Stays null until the first setChannel call, so its nullness picks between building the pager
     * and indicator for the first time and refreshing them later.
     */
    private var mExamplePagerAdapter: GradientTabStripAdapter? = null
    /**
     * A channel's index is also its tab and fragment index, because setFragments adds fragments in
     * this list's order.
     */
    private val mDataList = arrayListOf<MainChannel>()
    private val fragments = arrayListOf<Fragment>()
    /**
     * Has one entry per fragment, in the same order, each with mark 1 and a channel_id.
     */
    internal var items = mutableListOf<MainChoiceItem>()
    /**
     * Starts at 0, which matches the first page, and changes only in onPageSelected;
     * postDataToFragment reads it to choose the NYBus tag.
     */
    private var clickPosition = 0
    /**
     * The handler holds only a weak reference, so a pending delayed message does not keep the
     * activity strongly reachable.
     */
    private val mHandler: MyHandler = MyHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_application_list)
        // Locks this screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  //竖屏
        initClick()
        initData()
    }

    override fun createPresenter(): BookApplicationListPresenter<BookApplicationListView> {
        return BookApplicationListPresenter()
    }

    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_applicaiton)?.setOnClickListener(FastClick(this))
    }

    /**
     * Uses request code 1122 and puts extra mark = 1; onActivityResult checks only the result
     * code, not this request code.
     */
    fun demandApplication() {
        val intent = Intent(this, BookApplicationActivity::class.java)
        intent.putExtra("mark", 1)
        startOneActivityForResult(intent, 1122)
    }

    /**
     * Reaches the activity through a weak reference and ignores clicks once the activity is gone
     * or finishing.
     */
    private class FastClick(aty: BookApplicationListActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<BookApplicationListActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return
            when (v.id) {
                R.id.tv_applicaiton -> aty.demandApplication()
                R.id.view_back -> aty.back()
            }
        }
    }

    /**
     * Cancels the requests tagged with this activity before ending it; the back key does the same
     * in onKeyDown.
     */
    fun back() {
        OkHttpUtils.getInstance().cancelTag(this)
        endOneActivity()
    }

    private fun initData() {
        findViewById<TextView>(R.id.tv_title)?.text = resources.getString(R.string.application_list)
        setTopView(findViewById<View>(R.id.view_top_top))
        setData()
    }

    private fun setData() {
        initChannel()
        setChannel()
    }

    /**
     * The first call, from onCreate, finds no adapter and builds everything; a later call reuses
     * the navigator and adapter, hands over the rebuilt fragment list and returns to page 0.
     */
    private fun setChannel() {
        setFragments()
        if (mExamplePagerAdapter == null) {
            setMagicIndicator()
        } else {
            mCommonNavigator?.notifyDataSetChanged()
            if (mExamplePagerAdapter != null) {
                mExamplePagerAdapter?.fragmentList = fragments;
                mExamplePagerAdapter?.notifyDataSetChanged();
            }
            findViewById<ViewPager>(R.id.view_pager)?.currentItem = 0
        }
    }

    /**
     * Clears both parallel lists and rebuilds them; a type is compared after trimming, and any
     * type other than "1", "2" or "3" adds no fragment. With initChannel's channels the result is
     * BANewFragment, BAThirtyFragment, BAMostFragment.
     */
    private fun setFragments() {
        items.clear()
        fragments.clear()
        val len = mDataList.size
        for (i in 0 until len) {
            if (mDataList[i].type.trim() == "1") {
                addNewFragment(i)
            } else if (mDataList[i].type.trim() == "2") {
                addThirtyFragment(i)
            } else if (mDataList[i].type.trim() == "3") {
                addMostFragment(i)
            }
        }
    }

    /**
     * Each add method appends an item and a fragment together, so items and fragments keep the
     * same length and order.
     */
    private fun addMostFragment(i: Int) {
        val fragment = BAMostFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[i].id
        items.add(item)
        fragments.add(fragment)
    }

    private fun addThirtyFragment(i: Int) {
        val fragment = BAThirtyFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[i].id
        items.add(item)
        fragments.add(fragment)
    }

    /**
     * The item's channel_id here is set from the channel's type, not from its id.
     */
    private fun addNewFragment(i: Int) {
        val fragment = BANewFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[i].type
        items.add(item)
        fragments.add(fragment)
    }

    /**
     * Releases all videos and clears CONST.foreground before the superclass pause runs.
     */
    override fun onPause() {
        JZVideoPlayer.releaseAllVideos()
        CONST.foreground = false
        super.onPause()
    }

    /**
     * Defines the tab order; the types "1", "2" and "3" decide which fragment each tab gets in
     * setFragments.
     */
    private fun initChannel() {
        mDataList.clear()
        val dataList = arrayListOf<MainChannel>()
        dataList.add(MainChannel(resources.getString(R.string.new_application), "1"))
        dataList.add(MainChannel(resources.getString(R.string.thirty_application), "2"))
        dataList.add(MainChannel(resources.getString(R.string.most_application), "3"))
        mDataList.addAll(dataList)
    }

    private fun setMagicIndicator() {

        // The adapter gets the same fragments list instance that setFragments fills.
        mExamplePagerAdapter = GradientTabStripAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.view_pager)?.adapter = mExamplePagerAdapter
        findViewById<MagicIndicator>(R.id.magic_indicator)?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
        mCommonNavigator = CommonNavigator(this)
        mCommonNavigator?.adapter = object : CommonNavigatorAdapter() {
            // The tab count comes from mDataList, not from the number of fragments.
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                // Each title is one third of Utils.winWidth, which matches the three channels;
                // getTitleWeight also gives every tab a weight of 1.
                simplePagerTitleView.setWidth(Utils.winWidth / 3)
                // Reads the dimension in pixels and passes it through ConvertUtils.px2sp, because
                // the textSize setter takes sp.
                simplePagerTitleView.textSize = ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_13))
                simplePagerTitleView.text = mDataList[index].name
                simplePagerTitleView.normalColor = ContextCompat.getColor(applicationContext, R.color.bg_5c6781)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(applicationContext, R.color.bg_f54545)
                // Tapping a title switches the pager to that page; the indicator then follows
                // through the ViewPagerHelper binding.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.view_pager)?.currentItem = index
                }
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                return badgePagerTitleView

            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_WRAP_CONTENT sizes the underline to the title content, not to the full tab
                // width; it sits 7 dp lower through the Y offset.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.lineHeight = resources.getDimensionPixelOffset(R.dimen.dp_1_5).toFloat()
                indicator.setYOffset(UIUtil.dip2px(context, 7.0).toFloat())
                indicator.setColors(ContextCompat.getColor(applicationContext, R.color.bg_e71b11))
                return indicator
            }

        }
        findViewById<MagicIndicator>(R.id.magic_indicator)?.navigator = mCommonNavigator
        // Keeps the indicator in step with the pager's scrolling and page selection.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<ViewPager>(R.id.view_pager))
        findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }


            // Remembers the page so a later refresh goes to the visible tab, and releases videos
            // so playback from the previous page stops.
            override fun onPageSelected(position: Int) {
                clickPosition = position
                LogUtils.e("--click_position-->>" + clickPosition)
                JZVideoPlayer.releaseAllVideos()
            }
        })

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // If the video player handles the back press, the activity stays open; in both
                // branches false is returned.
                if (JZVideoPlayer.backPress()) {
                    return false
                }
                OkHttpUtils.getInstance().cancelTag(this)
                endOneActivity()
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only message what = 1 does anything, calling postDataToFragment; all other messages are
     * ignored, as are messages that arrive after the activity is gone or finishing.
     */
    private class MyHandler constructor(aty: BookApplicationListActivity) : Handler() {
        private val atyInstance: WeakReference<BookApplicationListActivity> = WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return
            when (msg.what) {
                1 -> {
                    aty.postDataToFragment()
                }
            }
        }
    }

    private fun postDataToFragment() {
        val item = SearchSecondItem()
        // The type is the one-based position, for example clickPosition 1 gives type "2" and tag
        // "ba_thirty"; a position outside 0 to 2 posts nothing.
        item.type = (clickPosition + 1).toString()
        when (clickPosition) {
            0 -> NYBus.get().post(item, "ba_new")
            1 -> NYBus.get().post(item, "ba_thirty")
            2 -> NYBus.get().post(item, "ba_most")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------result----->>" + resultCode)
        // Only result code 1133 triggers a refresh, and the message is delayed by 500 ms through
        // mHandler rather than posted right away.
        if (resultCode == 1133)
            mHandler.sendEmptyMessageDelayed(1, 500)
    }
}
