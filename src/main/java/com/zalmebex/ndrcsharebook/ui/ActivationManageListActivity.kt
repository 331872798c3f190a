/*
 * Shows a two-tab screen whose tabs come from a fixed channel list with types "0" and "1".
 * onCreate wires the back click, then runs initData → setData → initChannel → setChannel, which
 * builds one ReActivationFragment per channel. On the first pass setChannel also creates the pager
 * adapter and the MagicIndicator navigator and binds them to view_pager. The channel list,
 * fragment list, adapter and navigator are shared across these steps. Page changes, pausing and
 * both back paths release or check the JZVideoPlayer before anything else.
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
import com.zalmebex.ndrcsharebook.frag.activationmanage.ReActivationFragment
import com.zalmebex.ndrcsharebook.model.main.MainChannel
import com.zalmebex.ndrcsharebook.mvp.presenter.ActivationManagePresenter
import com.zalmebex.ndrcsharebook.mvp.view.ActivationManageView
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_activation_manage_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class ActivationManageListActivity : BaseActivity<ActivationManageView, ActivationManagePresenter<ActivationManageView>>(), ActivationManageView {

    /**
     * Feeds fragment building, the tab count and the tab titles. Fragments line up with tabs by
     * index only while every channel type is "0" or "1", because any other type adds no fragment.
     */
    private val mDataList = ArrayList<MainChannel>()
    /**
     * Stays null until setMagicIndicator runs, so setChannel uses it to tell the first build from
     * a refresh.
     */
    private var mExamplePagerAdapter:GradientTabStripAdapter?=null
    private var mCommonNavigator:CommonNavigator?=null
    private val fragments = ArrayList<Fragment>()
    /**
     * Holds the last page index reported by onPageSelected.
     */
    private var clickPosition: Int = 0
    internal var items: MutableList<Any> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation_manage_list)

        initClick()
        initData()
    }

    override fun createPresenter(): ActivationManagePresenter<ActivationManageView> {
        return  ActivationManagePresenter()
    }

    private fun initClick() {
        // FastClick keeps only a WeakReference to the activity, so the listener does not hold the
        // screen in memory after it closes.
        view_back?.setOnClickListener(FastClick(this))
    }

    /**
     * If JZVideoPlayer.backPress() returns true, the player has handled the press and the screen
     * stays open. Otherwise it calls Utils.hideKey with view_back, cancels OkHttp requests tagged
     * with this activity, then ends the activity.
     */
    fun back() {
        if (JZVideoPlayer.backPress()) {
            return
        }
        Utils.hideKey(view_back)
        OkHttpUtils.getInstance().cancelTag(this)
        endOneActivity()
    }

    private class FastClick (aty: ActivationManageListActivity): OnClickFastListener() {

        private val atyInstance = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            // Clicks are ignored once the activity has been collected or is finishing. Only
            // view_back is acted on.
            if (aty != null && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_back -> aty.back()
                    else -> {
                    }
                }
            }
        }
    }


    private fun initData() {
        setData()
    }

    private fun setData() {
        setTopView(view_top_top)
        initChannel()
        setChannel()
    }

    /**
     * Fragments are always rebuilt. Later calls refresh the existing navigator and adapter with
     * the refilled list and jump back to page 0 instead of building them again.
     */
    private fun setChannel() {
        setFragments()
        if (mExamplePagerAdapter == null) {
            setMagicIndicator()
        } else {
            mCommonNavigator?.notifyDataSetChanged()
            mExamplePagerAdapter?.setFragmentList(fragments)
            mExamplePagerAdapter?.notifyDataSetChanged()
            view_pager?.currentItem = 0
        }
    }

    /**
     * Builds one fragment per channel, chosen by the channel's type.
     */
    private fun setFragments() {
        items.clear()
        fragments.clear()
        for (index in 0 until mDataList.size) {
            // Trimming the type means " 0" still selects the first branch.
            if ("0" == mDataList[index].type.trim()) {
                addWaitFragment(index)
            } else if ("1" == mDataList[index].type.trim()) {
                addAlreadyFragment(index)
            }
        }
    }

    private fun addWaitFragment(index: Int) {
        val reBaseFragment = ReActivationFragment()
        // isPass receives the raw, untrimmed type string, so this fragment gets "0" for the first
        // channel.
        reBaseFragment.isPass = mDataList[index].type
        fragments.add(reBaseFragment)

    }

    private fun addAlreadyFragment(index: Int) {
        val reBaseFragment = ReActivationFragment()
        // Apart from the method name, this is the same as addWaitFragment, and it gives "1" to the
        // second channel.
        reBaseFragment.isPass = mDataList[index].type
        fragments.add(reBaseFragment)
    }

    override fun onPause() {
        // Videos are released and CONST.foreground is cleared before super.onPause runs.
        JZVideoPlayer.releaseAllVideos()
        CONST.foreground = false
        super.onPause()
    }

    private fun initChannel() {
        // Clearing the list first keeps repeated calls from adding duplicate tabs. The order in
        // which channels are added sets the tab order, so index 0 is type "0".
        mDataList.clear()
        val list = ArrayList<MainChannel>()
        list.add(MainChannel("待审核","0"))
        list.add(MainChannel("已审核","1"))
        mDataList.addAll(list)
    }

    private fun setMagicIndicator() {

        // The adapter receives the same fragments list instance that setFragments clears and
        // refills.
        mExamplePagerAdapter = GradientTabStripAdapter(supportFragmentManager, fragments)
        view_pager?.adapter = mExamplePagerAdapter
        magic_indicator?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
        mCommonNavigator = CommonNavigator(this)
        mCommonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                // Integer math multiplies before dividing, so a 1080 px window gives 1080*7/20 =
                // 378 px per title.
                simplePagerTitleView.width = Utils.getWinWidth() * 7/20
                // The dimension is read in pixels and converted with px2sp, because the TextView
                // textSize setter takes sp.
                simplePagerTitleView.textSize = ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_15))
                simplePagerTitleView.text = mDataList[index].name
                simplePagerTitleView.normalColor = ContextCompat.getColor(applicationContext, R.color.bg_3f3636)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(applicationContext, R.color.bg_e71b11)
                // Tapping a title switches the pager page, and the binding below moves the
                // indicator to match.
                simplePagerTitleView.setOnClickListener { view_pager?.currentItem = index }
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(ContextCompat.getColor(applicationContext, R.color.bg_e71b11))
                indicator.yOffset = UIUtil.dip2px(context, 7.0).toFloat()
                indicator.lineHeight = resources.getDimensionPixelOffset(R.dimen.dp_1_5).toFloat()
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1f
            }
        }
        magic_indicator?.navigator = mCommonNavigator
        // Forwards the pager's scroll and selection events to the indicator.
        ViewPagerHelper.bind(magic_indicator, view_pager)
        view_pager?.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {
                        clickPosition = position
                        LogUtils.e("--click_position-->>" + clickPosition.toString())
                        // Any playing video is released whenever another tab is selected.
                        JZVideoPlayer.releaseAllVideos()
                    }
                }
        )
    }

    /**
     * Every key other than back is passed to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result of keyBack is returned without calling super for the back key.
            return keyBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns false in both branches. Unlike back(), it does not cancel the tagged OkHttp
     * requests.
     */
    private fun keyBack(): Boolean {
        if (JZVideoPlayer.backPress()) {
            return false
        }
        Utils.hideKey(view_back)
        endOneActivity()
        return false
    }
}
