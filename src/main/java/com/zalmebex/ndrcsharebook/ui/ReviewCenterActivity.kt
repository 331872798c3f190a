/*
 * Shows three review tabs (new, hot and related to me) in a ViewPager with a MagicIndicator title
 * strip above it. onCreate sets the layout, wires the back button, then builds a fixed channel
 * list in mDataList. Each channel becomes a fragment, with a matching MainChoiceItem at the same
 * index. On first load the pager adapter and navigator are created; on later calls they are
 * refreshed. JZVideoPlayer playback is released on every page change and on pause. The back button
 * and the back key both let the player take the press first, then hide the keyboard and end the
 * activity.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View

import cn.jzvd.JZVideoPlayer

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.adapter.GradientTabStripAdapter
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.reviewcenter.ReHotFragment
import com.zalmebex.ndrcsharebook.frag.reviewcenter.ReMyFragment
import com.zalmebex.ndrcsharebook.frag.reviewcenter.ReNewFragment
import com.zalmebex.ndrcsharebook.model.main.MainChannel
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.mvp.presenter.ReviewCenterPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ReviewCenterView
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

class ReviewCenterActivity : BaseActivity<ReviewCenterView, ReviewCenterPresenter<ReviewCenterView>>(), ReviewCenterView {

    /**
     * Null until setMagicIndicator runs; kept so setChannel can tell the strip to rebuild its
     * titles on a refresh.
     */
    private var mCommonNavigator: CommonNavigator? = null
    /**
     * Written only by onPageSelected, so it holds the last selected page index and stays 0 until
     * the user changes page.
     */
    private var clickPosition = 0 //点击频道标签的位置

    /**
     * Order matters: the layout must be set before initClick and initData call findViewById, or
     * every lookup returns null and the ?. calls silently do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_center)
        initClick()
        initData()
    }

    /**
     * Holds the activity through a WeakReference so the listener does not keep a finished activity
     * reachable, and ignores clicks once the activity is finishing.
     */
    private class FastClick constructor(aty: ReviewCenterActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<ReviewCenterActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                // Only the view_back id is acted on; clicks from any other view fall through with
                // no effect.
                when(v.id){
                    R.id.view_back -> aty.back()
                }
            }
        }
    }

    override fun createPresenter(): ReviewCenterPresenter<ReviewCenterView> = ReviewCenterPresenter()

    private fun initClick(){
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
    }

    /**
     * When JZVideoPlayer.backPress returns true the player has taken the press and the activity
     * stays open; otherwise it hides the soft keyboard and cancels OkHttp requests tagged with
     * this activity before ending it.
     */
    fun back() {
        if (JZVideoPlayer.backPress()) {
            return
        }
        Utils.hideKey(findViewById<View>(R.id.view_back))
        OkHttpUtils.getInstance().cancelTag(this)
        endOneActivity()
    }

    private fun initData(){
        setData()
    }

    private fun setData() {
        setTopView(findViewById<View>(R.id.view_top_top))
        initChannel()
        setChannel()
    }

    /**
     * setFragments runs first because both branches read the rebuilt fragments list. The first
     * call finds no adapter and builds the pager. Any later call refreshes the navigator and
     * adapter in place and returns to page 0.
     */
    private fun setChannel(){
        setFragments()
        if (mExamplePagerAdapter == null) {
            setMagicIndicator()
        } else {
            mCommonNavigator?.notifyDataSetChanged()
            mExamplePagerAdapter?.setFragmentList(fragments)
            mExamplePagerAdapter?.notifyDataSetChanged()
            findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(0)
        }
    }

    private val mDataList = ArrayList<MainChannel>()
    private val fragments = ArrayList<Fragment>()
    /**
     * Kept parallel to fragments: the MainChoiceItem at index i describes the fragment at index i.
     */
    internal var items: MutableList<Any> = ArrayList()

    /**
     * Maps the trimmed type "1" to ReNewFragment, "2" to ReHotFragment and "3" to ReMyFragment;
     * any other type gets no fragment or item. With the list from initChannel this yields three
     * pages in the order new, hot, mine.
     */
    private fun setFragments() {
        // Clearing both lists first keeps them aligned and stops repeated setChannel calls from
        // stacking duplicate pages.
        items.clear()
        fragments.clear()
        val size = mDataList.size
        for (i in 0 until size) {
            if ("1" == mDataList[i].type.trim()) {
                addNewFragment(i)
            } else if ("2" == mDataList[i].type.trim()) {
                addHotFragment(i)
            } else if ("3" == mDataList[i].type.trim()) {
                addMyFragment(i)
            }
        }
    }

    private fun addMyFragment(i: Int) {
        val fragment = ReMyFragment()
        val mainChoiceClass = MainChoiceItem()
        mainChoiceClass.mark = 1
        mainChoiceClass.channel_id = mDataList[i].id
        items.add(mainChoiceClass)
        fragments.add(fragment)
    }

    private fun addHotFragment(i: Int) {
        val fragment = ReHotFragment()
        val mainChoiceClass = MainChoiceItem()
        mainChoiceClass.mark = 1
        mainChoiceClass.channel_id = mDataList[i].id
        items.add(mainChoiceClass)
        fragments.add(fragment)
    }

    private fun addNewFragment(i: Int) {
        val fragment = ReNewFragment()
        val mainChoiceClass = MainChoiceItem()
        mainChoiceClass.mark = 1
        mainChoiceClass.channel_id = mDataList[i].type // 这里传递的是type而不是id
        items.add(mainChoiceClass)
        fragments.add(fragment)
    }

    /**
     * Videos are released before super.onPause, and the shared CONST.foreground flag is cleared so
     * other code can see the app left the foreground.
     */
    override fun onPause() {
        JZVideoPlayer.releaseAllVideos()
        CONST.foreground = false
        super.onPause()
    }

    private var mExamplePagerAdapter: GradientTabStripAdapter? = null

    /**
     * The order of adds fixes the tab order, and the second argument carries the type string that
     * setFragments switches on.
     */
    private fun initChannel(){
        mDataList.clear()
        val list  = ArrayList<MainChannel>()

        val mainChannelClass = MainChannel(resources.getString(R.string.new_comment), "1")
        list.add(mainChannelClass)

        val mainChannelClass2 = MainChannel(resources.getString(R.string.hot_comment), "2")
        list.add(mainChannelClass2)

        val mainChannelClass3 = MainChannel(resources.getString(R.string.relate_to_me), "3")
        list.add(mainChannelClass3)

        mDataList.addAll(list)
    }

    /**
     * 初次加载
     */
    private fun setMagicIndicator() {
        // The adapter receives the same fragments list instance that setFragments refills, so
        // later refreshes only need setFragmentList and notifyDataSetChanged.
        mExamplePagerAdapter = GradientTabStripAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.view_pager)?.adapter = mExamplePagerAdapter

        findViewById<MagicIndicator>(R.id.magic_indicator)?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))

        mCommonNavigator = CommonNavigator(this@ReviewCenterActivity)
        mCommonNavigator?.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                // Each title takes 7/30 of the window width; on a 1080 px wide screen that is 252
                // px, so the three tabs span 756 px.
                simplePagerTitleView.width = Utils.getWinWidth() * 7 / 30
                // The dimension is read in pixels and converted to sp because the Kotlin textSize
                // setter takes sp units.
                simplePagerTitleView.textSize = ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_15))
                simplePagerTitleView.text = mDataList[index].name
                simplePagerTitleView.normalColor = ContextCompat.getColor(applicationContext, R.color.bg_3f3636)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(applicationContext, R.color.bg_e71b11)
                // Tapping a title moves the pager to the same index, which lines up with the
                // fragment because each channel produced exactly one page.
                simplePagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.view_pager)?.currentItem = index }
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(ContextCompat.getColor(applicationContext, R.color.bg_e71b11))
                // Converts 7 dp to pixels for this context to set the line's vertical offset; the
                // line thickness comes from the dp_1_5 dimension.
                indicator.yOffset = UIUtil.dip2px(context, 7.0).toFloat()
                indicator.lineHeight = resources.getDimensionPixelOffset(R.dimen.dp_1_5).toFloat()
                return indicator
            }
            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }
        }
        findViewById<MagicIndicator>(R.id.magic_indicator)?.navigator = mCommonNavigator

        // Binding routes the pager's scroll and selection events to the indicator so the strip
        // follows swipes as well as taps.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<ViewPager>(R.id.view_pager))

        findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Releasing all videos here stops playback on the page being left as soon as another
            // page becomes selected.
            override fun onPageSelected(position: Int) {
                clickPosition = position
                LogUtils.e("--click_position-->>$clickPosition")
                JZVideoPlayer.releaseAllVideos()
            }
        })
    }

    /**
     * Keys other than back fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return keyBack()
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Like back(), it first lets the player take the press, but it does not cancel OkHttp
     * requests, and it returns false on both paths.
     */
    private fun keyBack(): Boolean {
        if (JZVideoPlayer.backPress()) {
            return false
        }
        Utils.hideKey(findViewById<View>(R.id.view_back))
        endOneActivity()
        return false
    }
}
