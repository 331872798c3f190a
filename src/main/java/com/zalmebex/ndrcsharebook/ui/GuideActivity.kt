/*
 * Shows a three-page, portrait-only guide pager with a row of three indicator dots. onCreate reads
 * push-related extras from the launching intent, builds the dots, creates the three guide
 * fragments (only the third gets the extras as arguments), and hands them to BaseFragmentAdapter.
 * On each page change the listener recolors the dots, hides the dot row on the last page, and
 * moves the running animation from the old page to the new one, tracking the shown page in
 * currentSelect. The back key must be pressed twice within five seconds before endAllActivity is
 * called.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.support.v4.view.ViewPager
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.adapter.BaseFragmentAdapter
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.frag.guide.GuideFirstFragment
import com.zalmebex.ndrcsharebook.frag.guide.GuideSecondFragment
import com.zalmebex.ndrcsharebook.frag.guide.GuideThreeFragment
import com.zalmebex.ndrcsharebook.frag.guide.LauncherBaseFragment
import com.zalmebex.ndrcsharebook.mvp.presenter.GuidePresenter
import com.zalmebex.ndrcsharebook.mvp.view.GuideView
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_guide.*
import java.util.Timer
import java.util.TimerTask

class GuideActivity : BaseActivity<GuideView,GuidePresenter<GuideView>>(),GuideView{
    private lateinit var adapter: BaseFragmentAdapter
    /**
     * Index of the page whose animation counts as running; starts at 0 to match the pager's first
     * item, and onPageSelected stops list[currentSelect] before overwriting it.
     */
    private var currentSelect = 0
    /**
     * Back presses since the last reset; a timer puts it back to 0 five seconds after each first
     * press.
     */
    private var exitState = 0
    private val list = ArrayList<LauncherBaseFragment>()
    private val tips = mutableListOf<ImageView>()
    /**
     * Dot indices used to index tips, so this range must not exceed the three entries in tips and
     * list.
     */
    private val tipSection =0..2
    private var tuisong = -1
    /**
     * Nullable because Bundle.getString returns null for a missing key; the value goes to the
     * third fragment unchanged.
     */
    private var pushId: String? = ""
    private var isdzs: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Must run before initData, because addFragment copies tuisong, pushId and isdzs into the
        // third page's arguments.
        getIntentData()
        initData()
    }
    private fun initData() {
        //添加圆点
        addDot()
        //添加fragment
        addFragment()
        //设置ViewPager
        setGuideViewPager()
    }
    private fun setGuideViewPager() {
        adapter = BaseFragmentAdapter(supportFragmentManager, list)
        viewpager_launcher?.setAdapter(adapter)
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept alive.
        viewpager_launcher?.offscreenPageLimit = 0
        viewpager_launcher?.currentItem = 0
        // Added after currentItem is set, so no onPageSelected arrives for page 0 and its
        // animation is not started here.
        viewpager_launcher?.addOnPageChangeListener(changeListener)
    }
    //添加fragment
    private fun addFragment() {
        val first = GuideFirstFragment()
        val second  = GuideSecondFragment()
        val third = GuideThreeFragment()
        val bundle = Bundle()
        bundle.putInt("tuisong",tuisong)
        bundle.putString("id",pushId)
        bundle.putString("isdzs",isdzs)
        third.arguments = bundle
        list.add(first)
        list.add(second)
        list.add(third)
    }
    //添加圆点
    private fun addDot() {
        for (i in tipSection){
            val imageView = ImageView(this)
            imageView.layoutParams = ViewGroup.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_10),resources.getDimensionPixelSize(R.dimen.dp_10))
            // The pager opens on page 0, so only the first dot starts with the highlighted
            // drawable.
            if(i == 0){
                imageView.setImageResource(R.drawable.bg_btn_circle_e71b11)
            }else {
                imageView.setImageResource(R.drawable.bg_btn_circle_cccccc)
            }
            tips.add(imageView)
            // LinearLayout params so the margins apply; every dot gets the dp_10 dimension as its
            // size and as its left, right and bottom margin.
            val linearParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_10),resources.getDimensionPixelSize(R.dimen.dp_10)))
            //设置左边距
            linearParams.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
            //右边界
            linearParams.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
            linearParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
            viewGroup?.addView(imageView,linearParams)
        }
    }

    override fun createPresenter(): GuidePresenter<GuideView> {
       return GuidePresenter<GuideView>()
    }
    //获取intnet中的数据
    private fun getIntentData() {
        val intent = intent
        val bundle = intent.extras
        if(bundle != null) {
            // With extras present but no "tuisong" key this keeps the -1 default.
            tuisong = bundle.getInt("tuisong", -1)
            pushId = bundle.getString("id")
            isdzs = bundle.getString("isdzs")
        }
    }
    private val changeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Example: swiping from page 0 to 1 highlights dot 1, stops list[0], starts list[1] and
        // sets currentSelect to 1.
        override fun onPageSelected(position: Int) {
            //设置选中的指示点
            setImageBackground(position)
            //得到选中的Fragment
            val fragment = list[position]
            //停止当前页动画
            list[currentSelect].stopAnimation()
            //启动新页动画
            fragment.startAnimation()
            currentSelect = position
        }
    }

    //设置指示点
    private fun setImageBackground(position: Int){
        for(i in tipSection){
            // Does not depend on i; position 2, the last page, hides the whole dot row and any
            // other page shows it.
            if (position == tips.size -1) { //判断是否为最后一页
                viewGroup?.visibility = View.GONE
            }else {
                viewGroup?.visibility = View.VISIBLE
            }
            if(i == position){
                tips[i].setImageResource(R.drawable.bg_btn_circle_e71b11)
            }else{
                tips[i].setImageResource(R.drawable.bg_btn_circle_cccccc)
            }
        }
    }
    //返回按钮
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press makes it 1, so a toast shows and a reset is scheduled; a second press
            // within five seconds makes it 2 and takes the else branch.
            exitState++
            if (exitState < 2){
                val tip = resources.getString(R.string.again_exit)
                ToastUtil.showToast(tip)
                // A daemon timer, so run executes on its background thread rather than the UI
                // thread.
                val timer = Timer(true)
                val task = object : TimerTask(){
                    override fun run() {
                        exitState = 0
                    }
                }
                timer.schedule(task,5000)
                // super.onKeyDown is not called, so the default back handling does not run for
                // this press.
                return false
            }else{
                endAllActivity()
                return false
            }

        }
        // Every key other than back gets the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
