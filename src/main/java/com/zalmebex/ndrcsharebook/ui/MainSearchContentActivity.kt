/*
 * Runs the search screen: four result tabs (news, E-Data, video, book) in a ViewPager under a
 * MagicIndicator strip, plus a drop-down filter panel with three buttons (unit, column, service or
 * book classification). Picks made in the filter list binders are copied into the shared
 * secondItem, which postDataToFragment sends over NYBus to the current tab's channel. The
 * presenter fills allItem with the filter option lists through getAllChannelListSuccess and
 * getSecondChannelDataSuccess. channelStatus records which filter is open and drives both the
 * panel contents and the button styling. isStop blocks filter buttons while the 300 ms slide
 * animation runs.
 */
package com.zalmebex.ndrcsharebook.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.JZVideoPlayer

import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.adapter.GradientTabStripAdapter
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchBookClassificationViewBinder
import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchBookTypeViewBinder
import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchBookUnitViewBinder
import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchColumnOneViewBinder
import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchColumnSecondViewBinder
import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchSerClassificationViewBinder
import com.zalmebex.ndrcsharebook.binder.mainsearch.SearchUnitViewBinder
import com.zalmebex.ndrcsharebook.frag.search.SearchBookFragment
import com.zalmebex.ndrcsharebook.frag.search.SearchEbookFragment
import com.zalmebex.ndrcsharebook.frag.search.SearchNewsFragment
import com.zalmebex.ndrcsharebook.frag.search.SearchVideoFragment
import com.zalmebex.ndrcsharebook.model.main.MainChannel
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.model.search.BookUnit
import com.zalmebex.ndrcsharebook.model.search.SearchAllItem
import com.zalmebex.ndrcsharebook.model.search.SearchBookClassification
import com.zalmebex.ndrcsharebook.model.search.SearchBookType
import com.zalmebex.ndrcsharebook.model.search.SearchColumnOne
import com.zalmebex.ndrcsharebook.model.search.SearchColumnSecond
import com.zalmebex.ndrcsharebook.model.search.SearchSecondItem
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.mvp.presenter.MainSearchContentPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MainSearchContentView
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_main_search_content.*

import me.drakeet.multitype.MultiTypeAdapter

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
 * 搜索内容页面
 */
class MainSearchContentActivity : BaseActivity<MainSearchContentView,MainSearchContentPresenter<MainSearchContentView>>()
    ,MainSearchContentView{
    /**
     * Binders for the single-select and multi-select filter lists. They are built in
     * initSRecyclerView and initMRecyclerView, and their selection fields are read back when a
     * filter is saved or reset.
     */
    private var bookUnitViewBinder : SearchBookUnitViewBinder?= null
    private var unitViewBinder : SearchUnitViewBinder?= null
    private var typeViewBinder : SearchBookTypeViewBinder ?= null
    private var serClassificationViewBinder : SearchSerClassificationViewBinder?= null
    private var classificationViewBinder : SearchBookClassificationViewBinder?= null
    /**
     * Tab descriptors, refilled by initChannel with four fixed entries. Their order sets the tab
     * indices that clickPosition is compared against, and the indicator takes its tab count and
     * titles from here.
     */
    private val mDataList = ArrayList<MainChannel>()
    /**
     * Filled by setFragments in step with items: one fragment and one MainChoiceItem for each
     * handled entry of mDataList, in the same order.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Stays null until setMagicIndicator runs. setChannel uses that null check to choose between
     * first-time setup and refreshing the existing adapter.
     */
    private var mExamplePagerAdapter: GradientTabStripAdapter? = null
    /**
     * Search text and mode taken from the launching intent. When there are no extras they stay ""
     * and -1; only mark == 1 makes setViewPagerCurrent open the book tab.
     */
    private var key = ""
    private var mark = -1
    /**
     * Holds a weak reference to this activity. onActivityResult posts message 1 through it to
     * rerun the search after voice input.
     */
    private val mHandler = MyHandler(this)
    /**
     * These buffers are turned into strings when each tab's MainChoiceItem is built in the
     * add*Fragment methods.
     */
    private val itemId = StringBuffer()
    private val bookSort = StringBuffer()
    private val bookType = StringBuffer()
    internal var items : MutableList<MainChoiceItem> = ArrayList()
    private var mCommonNavigator : CommonNavigator ?= null
    /**
     * Index of the selected tab: 0 news, 1 E-Data, 2 video, 3 book, following initChannel's order.
     * Every "== 3" test in this class is the book-tab branch.
     */
    private var clickPosition = 0
    /**
     * Pressing the open filter's button again sets this back to 0. The close animation also sets
     * it to 0 when it ends, and clickChannelStatus restyles the buttons from it.
     */
    private var channelStatus = 0//0==无bottomBar;1==单位;2==二级栏目;3==服务分类
    private var oneViewBinder: SearchColumnOneViewBinder?= null
    private var secondViewBinder: SearchColumnSecondViewBinder ?= null
    /**
     * Left and right adapters of the two-pane column picker, used on the non-book tabs. The right
     * pane shows the items of whichever left row was tapped.
     */
    private var columnLeftAdapter: MultiTypeAdapter?= null
    private var columnRightAdapter: MultiTypeAdapter?= null
    private var singleSelectAdapter: MultiTypeAdapter?= null
    private var multiSelectAdapter: MultiTypeAdapter?= null
    /**
     * True from an animation's start until its end. setUnit, setSecondChannel and
     * setServiceChannel return early while it is set, so the panel cannot be toggled mid-slide.
     */
    private var isStop = false
    /**
     * Filter option lists from the presenter. The value is null until getAllChannelListSuccess
     * runs, and until then the three filter buttons do nothing.
     */
    private var allItem: SearchAllItem?= null
    /**
     * The filter state that is saved and posted to the fragments. It starts as an empty instance,
     * and the methods that write to it recreate it if it is ever null.
     */
    private var secondItem:SearchSecondItem?= SearchSecondItem()
    /**
     * Set when a keyword comes back from voice search. The next book-tab post then skips reloading
     * the filter lists, and postDataToFragment clears the flag after every post.
     */
    private var isBack = false
    /**
     * True while the matching button shows a chosen value in red text. The clickChannelStatus*
     * methods read these flags to pick the button background and to decide whether the down arrow
     * is drawn.
     */
    private var isSetOneIcon = false //单位
    private var isSetTwoIcon = false//二级栏目
    private var isSetThreeIcon = false//服务分类
    /**
     * getIntentData must run before initData, because setData reads key and mark. initClick must
     * come after setContentView, because the synthetic view properties resolve against that
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_search_content)
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Assigned in initData; used only by the volume-key handlers.
     */
    private lateinit var  audio: AudioManager


    /**
     * Reads "key" and "mark" from the extras. When there is no bundle, both fields keep their
     * defaults.
     */
    private fun getIntentData() {

        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            key = bundle.getString("key","")
            mark = bundle.getInt("mark",-1)
        }
    }

    override fun createPresenter(): MainSearchContentPresenter<MainSearchContentView> {
        return MainSearchContentPresenter()
    }

    /**
     * Every clickable view gets its own FastClick instance. That class sends each click to a
     * method of this activity by view id.
     */
    private fun initClick() {
        view_back.setOnClickListener(FastClick(this))
        tv_search.setOnClickListener(FastClick(this))
        img_ed_clear.setOnClickListener(FastClick(this))
        img_talk.setOnClickListener(FastClick(this))
        view_channel_cover.setOnClickListener(FastClick(this))
        view_service_channel_bg.setOnClickListener(FastClick(this))
        view_service_channel.setOnClickListener(FastClick(this))
        view_second_channel_bg.setOnClickListener(FastClick(this))
        view_second_channel.setOnClickListener(FastClick(this))
        view_unit_bg.setOnClickListener(FastClick(this))
        view_unit.setOnClickListener(FastClick(this))
        right_confirm.setOnClickListener(FastClick(this))
        right_reset.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    private fun initEditTextClick() {
        // Shows the clear icon while the field has any text and hides it when the field is empty,
        // including after clearSearchText or setEditText("").
        ed_search.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()){
                    isShowClearImg(true)
                }else{
                    isShowClearImg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * When isSet is true, loads resId, scales it to a dp_8 by dp_8 square through
     * Utils.zoomDrawable, and sets it as the right compound drawable with dp_2 padding. When
     * false, removes every compound drawable from the view. A null view is ignored.
     */
    private fun setRightPhoto(isSet: Boolean, textView: TextView?,resId: Int) {
        if (textView == null) return
        if (isSet) {
            var bottom_drawable: Drawable = resources.getDrawable(resId, null)
            //调整drawable大小
            bottom_drawable = Utils.zoomDrawable(bottom_drawable,
                    BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_8),
                    BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_8));
            textView.setCompoundDrawablesWithIntrinsicBounds(null,null,bottom_drawable,null)
            textView.compoundDrawablePadding = BaseApplication.mContext.getResources().getDimensionPixelSize(R.dimen.dp_2)
        }else{
            textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no layout space.
     */
    private fun isShowClearImg(isShow: Boolean) {
        if (isShow){
            findViewById<ImageView>(R.id.img_ed_clear).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.img_ed_clear).visibility = View.GONE
        }
    }

    /**
     * Only result code 1177 with extras is handled. The returned "key" fills the search box,
     * isBack is set, and message 1 is sent after 100 ms; MyHandler then calls postDataToFragment
     * for the current tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode---->>$resultCode")
        if (resultCode == 1177){
            val bundle = data?.extras
            if (bundle != null){
                setEditText(bundle.getString("key") ?: "")
                isBack = true
                mHandler.sendEmptyMessageDelayed(1,100)
            }
        }
    }

    /**
     * The four list adapters are built before setData runs. That way every binder callback, and
     * every later filter open, finds its adapter already created.
     */
    private fun initData() {
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        setTopView(findViewById(R.id.view_bar))
        initCLRecyclerView()//初始化左排
        initCRRecyclerView()//初始化右排
        initSRecyclerView()//初始化单一列表
        initMRecyclerView()//初始化多选列表
        setData()
    }

    /**
     * 初始化多选列表
     */
    private fun initMRecyclerView() {
        multiSelectAdapter = MultiTypeAdapter()
        serClassificationViewBinder = SearchSerClassificationViewBinder()
        classificationViewBinder = SearchBookClassificationViewBinder()
        unitViewBinder = SearchUnitViewBinder()
        // After each tap, the binder's selection is cleared if CONST.searchSerCls is null or
        // empty. In both cases the items are reset to typeList and the grid is redrawn.
        serClassificationViewBinder?.setLis(object :SearchSerClassificationViewBinder.OnClickLis{
            override fun click(view: View, unit: ServiceClassification, type: Int) {
                LogUtils.e("------initMRecyclerView1---->>$type")
                if (CONST.searchSerCls == null || CONST.searchSerCls?.size == 0){
                    serClassificationViewBinder?.clearSelect()
                    setDatas()
                }else{
                    setDatas()
                }

                multiSelectAdapter!!.notifyDataSetChanged()
            }
            private fun setDatas() {
                allItem?.typeList?.let { multiSelectAdapter!!.setItems(it) }
            }
        })
        // Same pattern as the service binder, but it checks CONST.searchBookCls and refills from
        // bookTypeList.
        classificationViewBinder?.setLis(object: SearchBookClassificationViewBinder.OnClickLis{
            override fun click(view: View, unit: SearchBookClassification, type: Int) {
                LogUtils.e("------initMRecyclerView2---->>$type")
                if (CONST.searchBookCls == null || CONST.searchBookCls?.size == 0){
                    classificationViewBinder?.clearSelect()
                    setDatas()
                }else{
                    setDatas()
                }
                multiSelectAdapter!!.notifyDataSetChanged()
            }

            private fun setDatas() {
                allItem?.bookTypeList?.let { multiSelectAdapter!!.setItems(it) }
            }

        })
        // Same pattern again: it checks CONST.searchUnit and refills from officeList. The two log
        // lines record the tap type and the current selection count.
        unitViewBinder?.setLis(object :SearchUnitViewBinder.OnClickLis{
            override fun click(view: View, unit: Unit, type: Int) {
                LogUtils.e("------initMRecyclerView3---->>$type")
                LogUtils.e("------initMRecyclerView3---->>${CONST.searchUnit?.size}")
                if (CONST.searchUnit == null|| CONST.searchUnit?.size == 0){
                    unitViewBinder?.clearSelect()
                    setDatas()
                }else{
                    setDatas()
                }
                multiSelectAdapter!!.notifyDataSetChanged()
            }
            /**
             * 更新列表状态
             */
            private fun setDatas() {
                allItem?.officeList?.let { multiSelectAdapter!!.setItems(it) }
            }

        })
        multiSelectAdapter!!.register(ServiceClassification::class.java, serClassificationViewBinder!!)
        multiSelectAdapter!!.register(SearchBookClassification::class.java, classificationViewBinder!!)
        multiSelectAdapter!!.register(Unit::class.java, unitViewBinder!!)
        val manager = GridLayoutManager(this,2)
        findViewById<RecyclerView>(R.id.multi_select_recycler_view).layoutManager = manager
        findViewById<RecyclerView>(R.id.multi_select_recycler_view).adapter = multiSelectAdapter
    }

    /**
     * 初始化单个列表
     */
    private fun initSRecyclerView() {
        // The book tab's single-select grid holds either book types (column filter) or book units
        // (unit filter), in 2 columns.
        singleSelectAdapter = MultiTypeAdapter()
        typeViewBinder = SearchBookTypeViewBinder()
        bookUnitViewBinder = SearchBookUnitViewBinder()
        // A tap only redraws the bookSortList items. The chosen id stays in typeViewBinder and is
        // copied into secondItem by saveSecondDataTwo.
        typeViewBinder?.setLis(object :SearchBookTypeViewBinder.OnClickLis{
            override fun click(view: View, unit: SearchBookType, type: Int) {
                allItem?.bookSortList?.let { singleSelectAdapter?.setItems(it) }
                singleSelectAdapter?.notifyDataSetChanged()
            }

        })
        // lis applies the tapped unit: it sets CONST.unit from the trimmed id and name, copies
        // them into secondItem, and redraws bookOffoces. It runs at once only when CONST.unit
        // exists, its isOpen is "0" and its id equals the tapped one. In every other case
        // BookUnitDialog is shown and receives lis.
        bookUnitViewBinder?.setLis(object :SearchBookUnitViewBinder.OnClickLis{
            override fun click(view: View, unit: BookUnit, type: Int) {
                val lis = object : SingleOnclickLis {
                    override fun click() {
                        CONST.unit = Unit(id = unit?.id?.trim() ?: "", name = unit?.name?.trim() ?: "")
                        secondItem?.book_unit_id = CONST.unit?.id ?: ""
                        secondItem?.book_unit_name = CONST.unit?.name ?: ""
                        allItem?.bookOffoces?.let { singleSelectAdapter?.setItems(it) }
                        singleSelectAdapter?.notifyDataSetChanged()
                    }

                }
                if (CONST.unit != null) {
                    val open = CONST.unit?.isOpen?.trim()
                    if (open == "0") {
                        if (CONST.unit?.id?.trim() == unit?.id?.trim()) {
                            lis.click()
                        } else {
                            val dialog = BookUnitDialog(this@MainSearchContentActivity, lis)
                            dialog.show()
                        }
                    } else {
                        val dialog = BookUnitDialog(this@MainSearchContentActivity, lis)
                        dialog.show()
                    }
                } else {
                    val dialog = BookUnitDialog(this@MainSearchContentActivity, lis)
                    dialog.show()
                }
            }

        })
        singleSelectAdapter!!.register(SearchBookType::class.java, typeViewBinder!!)
        singleSelectAdapter!!.register(BookUnit::class.java, bookUnitViewBinder!!)
        val manager = GridLayoutManager(this,2)
        findViewById<RecyclerView>(R.id.single_select_recycler_view).layoutManager = manager
        findViewById<RecyclerView>(R.id.single_select_recycler_view).adapter = singleSelectAdapter
    }

    /**
     * 初始化左column
     */
    private fun initCLRecyclerView() {
        columnLeftAdapter = MultiTypeAdapter()
        oneViewBinder = SearchColumnOneViewBinder()
        oneViewBinder?.setLis(object:SearchColumnOneViewBinder.OnClickLis{
            override fun click(view: View, searchColumnOne: SearchColumnOne, position: Int) {
                oneChannelClick(searchColumnOne,position)
            }

        })

        columnLeftAdapter!!.register(SearchColumnOne::class.java, oneViewBinder!!)
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.column_left_recycler_view).layoutManager = manager
        findViewById<RecyclerView>(R.id.column_left_recycler_view).adapter = columnLeftAdapter

    }

    /**
     * 一级栏目点击
     */
    private fun oneChannelClick(searchColumnOne: SearchColumnOne, position: Int) {
        if (!Utils.isTextNull(oneViewBinder ?. chnnel_id) || oneViewBinder?.chnnel_id?.trim() != searchColumnOne.id.trim()){
            oneViewBinder?.chnnel_id = searchColumnOne.id.trim()
            oneViewBinder?.channel_name = searchColumnOne.name.trim()
            oneViewBinder?.position = position
        }
        if (searchColumnOne.items.isNotEmpty()){
            if (secondViewBinder != null){
                secondViewBinder?.temp_id = searchColumnOne.id
                secondViewBinder?.temp_name = searchColumnOne.name
                secondViewBinder?.temp_click_posi = position
            }
           columnRightAdapter!!.setItems(searchColumnOne.items)
        }else{
            columnRightAdapter!!.setItems(ArrayList<Any>())
        }
        columnLeftAdapter!!.notifyDataSetChanged()
        columnRightAdapter!!.notifyDataSetChanged()
    }

    /**
     * 初始化右column
     */
    private fun initCRRecyclerView() {
        columnRightAdapter = MultiTypeAdapter()
        secondViewBinder = SearchColumnSecondViewBinder()
        secondViewBinder?.setLis(object :SearchColumnSecondViewBinder.OnClickLis{
            override fun click(view: View, unit: SearchColumnSecond, type: Int) {
                val splitPosi = SplitPosi(secondViewBinder?.click_posi?.toString())
                oneViewBinder?.position = (splitPosi?.posi?.trim() ?: "0").toInt()
                columnLeftAdapter?.notifyDataSetChanged()
            }

        })
        columnRightAdapter!!.register(SearchColumnSecond::class.java, secondViewBinder!!)
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.column_right_recycler_view).layoutManager = manager
        findViewById<RecyclerView>(R.id.column_right_recycler_view).adapter = columnRightAdapter
    }

    /**
     * 初始化数据
     */
    private fun setData() {
        setEditText(key)
        setSecondItemBookUnit(CONST.unit)
        clickChannelStatus()
        getAllChannelList()
        initChannel()
        setChannel()

    }

    /**
     * A null unit blanks the id and name but leaves secondItem.isOpen unchanged.
     */
    private fun setSecondItemBookUnit(unit: Unit?) {
        if (secondItem == null){
            secondItem = SearchSecondItem()
        }
        if (unit != null){
            secondItem?.book_unit_id = unit.id
            secondItem?.book_unit_name = unit.name
            secondItem?.isOpen = unit.isOpen
        }else{
            secondItem?.book_unit_id = ""
            secondItem?.book_unit_name = ""
        }

    }

    /**
     * The target is chosen by clickPosition; position is only logged. type becomes clickPosition +
     * 1, so the book tab (3) sends "4", which matches the type codes in initChannel. The book tab
     * also reloads the filter lists unless the post was triggered by a voice-search return.
     */
    private fun postDataToFragment(position: Int) {
        if (secondItem != null){
            secondItem?.key = ed_search.text.toString().trim()
        }
        secondItem?.type = "${clickPosition+1}"
        LogUtils.e("-------position------>>$position")
        LogUtils.e("-------secondItem------>>${secondItem?.toString()}")
        if (clickPosition == 0){
            NYBus.get().post(secondItem, "search_news")
        }else if (clickPosition == 1){
            NYBus.get().post(secondItem, "search_ebook")
        }else if (clickPosition == 2){
            NYBus.get().post(secondItem, "search_video")
        }else if (clickPosition == 3){
            NYBus.get().post(secondItem, "search_book")
            if (!isBack){
                getAllChannelList()
            }
        }
        isBack = false

    }

    /**
     * 接收页面开启
     */
    @Subscribe(channelId = "search_content",threadType = NYThread.MAIN)
    fun onEvent(item: String) {
        LogUtils.e("-------content------>>$item")
        if ("1000" == item) {
            postDataToFragment(clickPosition)
        }
    }

    /**
     * Registration is paired with the unregister in onStop, so events sent while the screen is
     * stopped are not received.
     */
    override fun onStart() {
        super.onStart()
        NYBus.get().register(this, "search_content")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("---onStop--->>")
        NYBus.get().unregister(this, "search_content")
    }


    /**
     * Places the cursor after the trimmed text that was just set.
     */
    private fun setEditText(key: String) {
        ed_search.setText(key.trim())
        ed_search.setSelection(key.trim().length)
    }

    /**
     * The first call creates the pager adapter and the navigator. Later calls reuse them with the
     * rebuilt fragment list and jump back to tab 0.
     */
    private fun setChannel() {
        setFragments()
        if (mExamplePagerAdapter == null) {
            setMagicIndicator()
        } else {
            mCommonNavigator?.notifyDataSetChanged()
            mExamplePagerAdapter?.setFragmentList(fragments)
            mExamplePagerAdapter?.notifyDataSetChanged()
            findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        }
    }

    /**
     * 添加所有Fragment
     */
    private fun setFragments() {
        items.clear()
        fragments.clear()
        for (i in 0 until mDataList.size) {
                if (mDataList[i].type.trim() == "1") { //资讯
                    addNewsFragment(i)
                } else if (mDataList[i].type.trim() == "2") {//E-Data
                    addEBookFragment(i)
                } else if (mDataList[i].type.trim() == "3") {//视频
                    addVideoFragment(i)
                } else if (mDataList[i].type.trim() == "4") {//图书
                    addBookFragment(i)
                }
        }
    }

    /**
     * 添加图书页面
     */
    private fun addBookFragment(index: Int) {
        val baseChoiceFragment = SearchBookFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[index].id!!
        item.item_id = itemId.toString()
        item.bookSort = bookSort.toString()
        item.bookType = bookType.toString()

        this.items.add(item)
        fragments.add(baseChoiceFragment)
    }

    /**
     * 添加视频页面
     */
    private fun addVideoFragment(index: Int) {
        val baseChoiceFragment = SearchVideoFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[index].id!!
        item.item_id = itemId.toString()
        this.items.add(item)
        fragments.add(baseChoiceFragment)
    }

    /**
     * 添加E-data页面
     */
    private fun addEBookFragment(index: Int) {
        val baseChoiceFragment = SearchEbookFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[index].id!!
        item.item_id = itemId.toString()
        this.items.add(item)
        fragments.add(baseChoiceFragment)
    }

    /**
     * 添加资讯页面
     */
    private fun addNewsFragment(index: Int) {
        val baseChoiceFragment = SearchNewsFragment()
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[index].type
        item.item_id = itemId.toString()
        this.items.add(item)
        fragments.add(baseChoiceFragment)
    }

    /**
     * 添加头部栏目
     */
    private fun initChannel() {
        mDataList.clear()
        val list = ArrayList<MainChannel>()
        list.add(MainChannel("资讯","1"))
        list.add(MainChannel("E-Data","2"))
        list.add(MainChannel("视频","3"))
        list.add(MainChannel("图书","4"))
        mDataList.addAll(list)
    }

    /**
     * 设置指示器
     */
    private fun setMagicIndicator() {
        mExamplePagerAdapter = GradientTabStripAdapter(supportFragmentManager, fragments)

        view_pager.adapter = mExamplePagerAdapter
        magic_indicator.setBackgroundColor(ContextCompat.getColor(BaseApplication.mContext,R.color.white))
        mCommonNavigator = CommonNavigator(this)
        mCommonNavigator?.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)

                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                // Each title is a quarter of the window width, so the four tabs fill the strip.
                // For example, a 1080 px window gives four 270 px titles.
                simplePagerTitleView.width = Utils.getWinWidth()/4
                // TextView.textSize is set in sp, so the sp_15 dimension, which is resolved in
                // pixels, is converted back to sp before it is assigned.
                simplePagerTitleView.textSize = ConvertUtils.px2sp(BaseApplication.mContext.getResources().getDimension(R.dimen.sp_15))
                simplePagerTitleView.text = mDataList[index].name
                simplePagerTitleView.normalColor = resources.getColor(R.color.bg_3f3636)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.bg_e71b11)
                simplePagerTitleView.setOnClickListener {
                    view_pager.currentItem = index
                }
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The underline matches the title text width, sits 7 dp up from the bottom, and is
                // dp_1_5 thick.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(resources.getColor(R.color.bg_e71b11))
                indicator.yOffset = UIUtil.dip2px(context,7.0).toFloat()
                indicator.lineHeight = resources.getDimensionPixelOffset(R.dimen.dp_1_5).toFloat()
                return indicator
            }


            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1F
            }
        }
        magic_indicator.navigator = mCommonNavigator

        ViewPagerHelper.bind(magic_indicator, view_pager)
        view_pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{

            override fun onPageSelected(position: Int) {
                viewPagerOnPageSelect(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        setViewPagerCurrent(3)
    }

    /**
     * 设置当前页面
     */
    private fun setViewPagerCurrent(position: Int) {
        LogUtils.e("------mark------>>$mark")
        if (mark == 1){
            view_pager.currentItem = position //默认为图书
        }
    }


    /**
     * Stores the new tab and stops any playing video. If the filter panel is open, it is closed,
     * and the close animation's end callback relabels and restyles the buttons. Otherwise that is
     * done here at once, because the labels depend on whether the book tab is selected.
     */
    private fun viewPagerOnPageSelect(position: Int) {
        clickPosition = position
        LogUtils.e("--click_position-->>$clickPosition")
        JZVideoPlayer.releaseAllVideos()
        if (choice_column.visibility == View.VISIBLE){
            channelAnimation(false)
        }else{
            setSecondText()
            clickChannelStatus()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Any key other than the four handled here goes to super for its default handling.
        return when (keyCode) {

            KeyEvent.KEYCODE_BACK ->//返回
            {
                keyCodeBack()
            }
            KeyEvent.KEYCODE_SEARCH -> {
                keyCodeSearch()
            }
            KeyEvent.KEYCODE_VOLUME_UP-> {//音量加
                keyCodeVolumeUp()
            }
            KeyEvent.KEYCODE_VOLUME_DOWN-> {//音量减
                keyCodeVolumeDown()
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }


    /**
     * Both volume handlers change the music stream, show the system volume UI, play the feedback
     * sound, and return true so the key is consumed here.
     */
    private fun keyCodeVolumeDown(): Boolean {
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
        return true
    }

    private fun keyCodeVolumeUp(): Boolean {
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
        return true
    }

    /**
     * Hides the keyboard and posts the current filters when the trimmed text is non-empty;
     * otherwise shows a prompt. It returns false, so onKeyDown reports the key as not consumed.
     */
    private fun keyCodeSearch(): Boolean {
        Utils.hideKey(findViewById(R.id.tv_search))
        val key = ed_search.text.toString().trim()
        if ("" != key) {
            postDataToFragment(clickPosition)
        } else {
            ToastUtil.showToast("请输入关键字?")
        }
        return false
    }


    /**
     * If the video player consumes the back press, nothing else happens. Otherwise the keyboard is
     * hidden, OkHttp requests tagged with this activity are cancelled, and the screen is closed.
     */
    private fun keyCodeBack(): Boolean {
        if (JZVideoPlayer.backPress()) {
            return false
        }
        Utils.hideKey(findViewById(R.id.tv_search))
        OkHttpUtils.getInstance().cancelTag(this)
        endOneDownOutActivity()
        return false
    }

    /**
     * 跳转语音搜索页面
     */
     fun talkSearch() {
        val intent = Intent(this,SpeechSearchActivity::class.java)
        intent.putExtra("mark",1)
        startOneDownInActivityForResult(intent,1122)
    }

    /**
     * 键盘搜索
     */
    fun keyWordSearch() {
        Utils.hideKey(findViewById(R.id.tv_search))
        channelAnimation(false)
        val key = ed_search.text.toString().trim()
        if ("" != key) {
            postDataToFragment(clickPosition)
        } else {
            ToastUtil.showToast("请输入关键字?")
        }
    }

    /**
     * 清除文本
     */
    fun clearSearchText() {
        ed_search.setText("")
    }

    /**
     * 退出页面
     */
    fun backActivity() {
        Utils.hideKey(findViewById(R.id.tv_search))
        OkHttpUtils.getInstance().cancelTag(this)
        endOneDownOutActivity()
    }

    /**
     * 开启二级栏目展示
     */
    private fun getSecondChannel() {
        if (clickPosition == 3) {//图书
            setSecondChannel()
        }else{
            if (choice_column.visibility == View.GONE){
                getSecondChannelData()
            }else{
                setSecondChannel()
            }
        }
    }

    /**
     * 重置
     */
    private fun resetSecond() {
        when (channelStatus) {
            1 -> {//单位
                resetSecondOne()
            }
            2 -> {//二级栏目
                resetSecondTwo()
            }
            3 -> {//服务分类
                resetThreeChannel()
            }
        }
    }

    /**
     * On the book tab this clears the chosen book type. On other tabs it clears both column panes.
     * Either way the column button loses its "value set" styling flag.
     */
    private fun resetSecondTwo() {
        if (clickPosition == 3){//图书
            if (typeViewBinder != null){
                typeViewBinder?.chnnel_id = ""
                typeViewBinder?.channel_name = ""
                singleSelectAdapter!!.notifyDataSetChanged()
            }
        } else if (oneViewBinder != null && secondViewBinder != null){
            clearSecondChannel()
        }
        isSetTwoIcon = false
    }

    /**
     * On the book tab the unit selection returns to CONST.unit, but only when that unit's isOpen
     * is "0"; otherwise it is blanked. On other tabs the multi-select unit picks are cleared.
     */
    private fun resetSecondOne() {
        if (clickPosition == 3){//图书
            if (bookUnitViewBinder != null){
                bookUnitViewBinder?.chnnel_id = (if (CONST.unit != null){
                    if (CONST.unit?.isOpen?.trim() == "0"){
                        CONST.unit?.id!!.trim()
                    }else{
                        ""
                    }
                }else{
                    ""
                })
                bookUnitViewBinder?.channel_name = (if (CONST.unit != null){
                    if (CONST.unit?.isOpen?.trim() == "0"){
                        CONST.unit?.name!!.trim()
                    }else{
                        ""
                    }
                }else{
                    ""
                })
                singleSelectAdapter!!.notifyDataSetChanged()
            }
        } else if (unitViewBinder != null){
            unitViewBinder?.clearSelect()
            multiSelectAdapter!!.notifyDataSetChanged()
        }
        isSetOneIcon = false
    }

    /**
     * 清空二级栏目
     */
    private fun clearSecondChannel() {
        oneViewBinder?.chnnel_id = ""
        oneViewBinder?.channel_name = ""
        oneViewBinder?.position = 0
        secondViewBinder?.channel_id = ""
        secondViewBinder?.channel_name = ""
        secondViewBinder?.isIs_choice = false
        secondViewBinder?.isIs_choice_one = false
        secondViewBinder?.channel_one_id = ""
        secondViewBinder?.channel_one_name = ""
        secondViewBinder?.isIs_choice_one = false
        columnLeftAdapter!!.notifyDataSetChanged()
        columnRightAdapter!!.setItems(ArrayList<Any>())
        columnRightAdapter!!.notifyDataSetChanged()
    }

    /**
     * The book tab resets book classifications and the other tabs reset service classifications.
     * Both paths clear isSetThreeIcon.
     */
    private fun resetThreeChannel() {
        if (clickPosition == 3){//图书
            resetBookClassification()
        }else{
            if (serClassificationViewBinder == null) return
            serClassificationViewBinder?.clearSelect()
            multiSelectAdapter!!.notifyDataSetChanged()
            isSetThreeIcon = false
        }
    }

    private fun resetBookClassification() {
        if (classificationViewBinder == null) return
        classificationViewBinder?.clearSelect()
        multiSelectAdapter!!.notifyDataSetChanged()
        isSetThreeIcon = false
    }

    /**
     * Stops video playback and clears CONST.foreground before the superclass pause runs.
     */
    override fun onPause() {
        JZVideoPlayer.releaseAllVideos()
        CONST.foreground = false
        super.onPause()
    }

    /**
     * 确认二级菜单
     */
    private fun confirmSecond() {
        saveSecondData()
        channelAnimation(false)
        //投递当前页面搜索参数
        postDataToFragment(clickPosition)

    }

    /**
     * Dispatches on the filter that is open. With status 0 nothing is saved, and secondItem is
     * still created if it was null.
     */
    private fun saveSecondData() {
        if (secondItem == null){
            secondItem = SearchSecondItem()
        }
        when (channelStatus) {
            1 -> {//单位
                saveSecondDataOne()
            }
            2 -> {//二级栏目
                saveSecondDataTwo()
            }
            3 -> {//服务分类
                saveSecondDataThree()
            }
        }
    }

    /**
     * Book tab: saves the book classifications. Other tabs: saves the shared service selection
     * list and the binder's selected ids and names.
     */
    private fun saveSecondDataThree() {
        if (clickPosition == 3){
            setSecondItemBookClassification()
        }else{
            if (serClassificationViewBinder == null)return
            secondItem?.serClassifications = CONST.searchSerCls
            secondItem?.serClassificationids = (serClassificationViewBinder!!.getSelectedItem())
            secondItem?.serClassificationnames = (serClassificationViewBinder!!.getSelectedItemName())
        }
    }

    private fun saveSecondDataTwo() {
        if (clickPosition == 3){
            if (typeViewBinder != null){
                secondItem?.book_type_id = (typeViewBinder!!.chnnel_id)
                secondItem?.book_type_name = (typeViewBinder!!.channel_name)
            }
        }else{
            if (oneViewBinder == null || secondViewBinder == null)return
            saveSecondChannelToSecondItem()
        }
    }

    /**
     * On the book tab, changes are saved only when the chosen unit id differs from the saved one.
     * The classification picks are then cleared and written into secondItem, so they are saved
     * empty. On other tabs the multi-select unit list, ids and names are saved.
     */
    private fun saveSecondDataOne() {
        if (clickPosition == 3){
            if (bookUnitViewBinder == null) return
            if (secondItem?.book_unit_id != bookUnitViewBinder?.chnnel_id){
                secondItem?.book_unit_id = (bookUnitViewBinder!!.chnnel_id)
                secondItem?.book_unit_name = (bookUnitViewBinder!!.channel_name)
                secondItem?.isOpen = bookUnitViewBinder!!.isOpen
                //商家更换后,书籍分类改变
                resetBookClassification()
                setSecondItemBookClassification()
            }
        }else{
            if (unitViewBinder == null)return
            secondItem?.units = CONST.searchUnit
            secondItem?.unit_ids = (unitViewBinder!!.getSelectedItem())
            secondItem?.unit_names = (unitViewBinder!!.getSelectedItemName())
        }
    }

    /**
     * Copies the full column choice only while the binder marks a choice as made. Otherwise it
     * resets every column field, including item_position set to 0 and isSaveSet set to false.
     */
    private fun saveSecondChannelToSecondItem() {
        if (secondViewBinder == null)return
        if (secondViewBinder!!.isIs_choice) {
            secondItem?.item_position = secondViewBinder!!.click_posi
            secondItem?.isIs_click_one = secondViewBinder!!.isIs_choice_one
            secondItem?.colunmn_second_id = secondViewBinder!!.channel_id
            secondItem?.isSaveSet = secondViewBinder!!.isIs_choice
            secondItem?.colunmn_second_name = secondViewBinder!!.channel_name
            secondItem?.colunmn_one_id = secondViewBinder!!.channel_one_id
            secondItem?.colunmn_one_name = secondViewBinder!!.channel_one_name
        } else {
            secondItem?.colunmn_one_id = ""
            secondItem?.item_position = 0
            secondItem?.isIs_click_one = false
            secondItem?.colunmn_second_id = ""
            secondItem?.isSaveSet = false
            secondItem?.colunmn_one_name = ""
            secondItem?.colunmn_second_name = ""
        }
    }

    /**
     * Takes the shared book-classification list and the binder's selected ids and names together,
     * so all three describe the same selection.
     */
    private fun setSecondItemBookClassification() {
            if (classificationViewBinder == null) return
            secondItem?.book_cls = CONST.searchBookCls
            secondItem?.book_cls_ids = (classificationViewBinder!!.getSelectedItem())
            secondItem?.book_cls_names = (classificationViewBinder!!.getSelectedItemName())
    }

    /**
     * Updates all three button labels and their is*Icon flags. clickChannelStatus reads those
     * flags, so this call must come before it, as in the close animation and in
     * viewPagerOnPageSelect.
     */
    private fun setSecondText() {
        setUnitText()//设置单位文本
        setSecondChannelText()//设置二级栏目文本
        setServiceClassificationText()//设置服务/图书分类文本
        LogUtils.e("-----isSetOneIcon----->>$isSetOneIcon")
        LogUtils.e("-----isSetTwoIcon----->>$isSetTwoIcon")
        LogUtils.e("-----isSetThreeIcon----->>$isSetThreeIcon")
    }

    private fun setServiceClassificationText() {
        if (clickPosition == 3){
            setServiceClassificationTextIsThree()
        }else{
            setServiceClassificationTextOther()
        }
    }

    /**
     * Names longer than 7 characters are cut to 6 plus "…". For example, an 8-character name shows
     * its first 6 characters and the ellipsis, while a 7-character name is shown whole.
     */
    private fun setServiceClassificationTextIsThree() {
        if (secondItem == null || secondItem?.book_cls_names == null || "" == secondItem?.book_cls_names.toString().trim()){
            setSCTextIsThreeNull()
        }else{
            var name = secondItem?.book_cls_names.toString().trim()
            if (name.length > 7){
                name = name.substring(0,6)+"…"
            }
            findViewById<TextView>(R.id.tv_service_classification).text = name
            findViewById<TextView>(R.id.tv_service_classification).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
            isSetThreeIcon = true
        }
    }

    /**
     * Restores the placeholder label in grey and clears the flag, so the button is drawn with its
     * down arrow.
     */
    private fun setSCTextIsThreeNull() {
        findViewById<TextView>(R.id.tv_service_classification).text = "图书分类"
        findViewById<TextView>(R.id.tv_service_classification).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_666666))
        isSetThreeIcon = false
    }

    private fun setServiceClassificationTextOther() {
        if (secondItem == null || secondItem?.serClassificationnames == null || "" == secondItem?.serClassificationnames.toString().trim()){
            setSCTextOtherNull()
        }else{
            var name = secondItem?.serClassificationnames.toString().trim()
            if (name.length > 7){
                name = name.substring(0,6)+"…"
            }
            findViewById<TextView>(R.id.tv_service_classification).text = name
            findViewById<TextView>(R.id.tv_service_classification).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
            isSetThreeIcon = true
        }
    }

    private fun setSCTextOtherNull() {
        findViewById<TextView>(R.id.tv_service_classification).text = "业务分类"
        findViewById<TextView>(R.id.tv_service_classification).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_666666))
        isSetThreeIcon = false
    }

    private fun setSecondChannelText() {
        if (clickPosition == 3){
            setSecondChannelTextIsThree()
        }else{
            setSecondChannelTextOther()
        }

    }

    /**
     * On the book tab the column button shows the saved book type name, cut to 6 characters plus
     * "…" when longer than 7. If the name is null, the label is left as it is.
     */
    private fun setSecondChannelTextIsThree() {
        if (secondItem != null && Utils.isTextNull(secondItem?.book_type_name)){
            var name = secondItem?.book_type_name?.trim() ?: return
            if (name.length > 7){
                name = name.substring(0,6)+"…"
            }
            findViewById<TextView>(R.id.tv_second_channel).text = name
            findViewById<TextView>(R.id.tv_second_channel).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
            isSetTwoIcon = true
        }else{
            setSecondChannelTextIsThreeNull()
        }
    }

    private fun setSecondChannelTextIsThreeNull() {
        findViewById<TextView>(R.id.tv_second_channel).text = "最新"
        findViewById<TextView>(R.id.tv_second_channel).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_666666))
        isSetTwoIcon = false
    }

    /**
     * On other tabs the column button shows the first-level name when a first-level row was
     * chosen, and otherwise the second-level name when a choice was saved. With neither, it shows
     * the placeholder. A null name leaves the label untouched.
     */
    private fun setSecondChannelTextOther() {
        if (secondItem == null) {
            setSecondChannelTextOtherNull()
        }else if (secondItem!!.isIs_click_one) {
            var name = secondItem?.colunmn_one_name?.trim() ?: return
            if (name.length > 7){
                name = name.substring(0,6)+"…"
            }
            findViewById<TextView>(R.id.tv_second_channel).text = name
            findViewById<TextView>(R.id.tv_second_channel).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
            isSetTwoIcon = true

        }else if (secondItem?.isIs_click_one == false && secondItem!!.isSaveSet){
            var name = secondItem?.colunmn_second_name?.trim() ?: return
            if (name.length > 7){
                name = name.substring(0,6)+"…"
            }
            findViewById<TextView>(R.id.tv_second_channel).text = name
            findViewById<TextView>(R.id.tv_second_channel).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
            isSetTwoIcon = true
        }else{
            setSecondChannelTextOtherNull()
        }
    }

    private fun setSecondChannelTextOtherNull() {
        findViewById<TextView>(R.id.tv_second_channel).text = "栏目"
        findViewById<TextView>(R.id.tv_second_channel).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_666666))
        isSetTwoIcon = false
    }

    /**
     * A null secondItem always gives the placeholder; otherwise the tab decides which saved field
     * is shown.
     */
    private fun setUnitText() {
        if (secondItem == null){
            setUnitTextIsNull()
        }else{
            if (clickPosition == 3){//图书
                setUnitTextIsThree()
            }else{
                setUnitTextOther()
            }
        }
    }

    /**
     * On the book tab a unit name is shown only when secondItem.isOpen equals "0" and the name is
     * non-blank. In every other case the placeholder is shown.
     */
    private fun setUnitTextIsThree() {
        if (secondItem?.isOpen == null || "0" != secondItem?.isOpen || secondItem?.book_unit_name == null || "" == secondItem?.book_unit_name.toString().trim()){
            setUnitTextIsNull()
        }else{
            var name = secondItem?.book_unit_name.toString().trim()
            if (name.length > 7){
                name = name.substring(0,6)+"…"
            }
            findViewById<TextView>(R.id.tv_unit).text = name
            findViewById<TextView>(R.id.tv_unit).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
            isSetOneIcon = true
        }
    }

    private fun setUnitTextOther() {
        if (secondItem?.unit_names == null || "" == secondItem?.unit_names.toString().trim()){
            setUnitTextIsNull()
        }else{
            var name = secondItem?.unit_names.toString().trim()
            if (name.length > 7){
                name = name.substring(0,6)+"…"
            }
            findViewById<TextView>(R.id.tv_unit).text = name
            findViewById<TextView>(R.id.tv_unit).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_e71b11))
            isSetOneIcon = true
        }
    }

    private fun setUnitTextIsNull() {
        findViewById<TextView>(R.id.tv_unit).text = "单位"
        findViewById<TextView>(R.id.tv_unit).setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_666666))
        isSetOneIcon = false
    }

    /**
     * choice 0 is the unit filter, 1 the column filter and 2 the classification filter. Any other
     * value leaves every list's visibility unchanged.
     */
    private fun setRecyclerViewList(choice: Int) {
        when (choice) {
            0 -> {
                setRecyclerViewListOne()
            }
            1 -> {
                setRecyclerViewListTwo()
            }
            2 -> {
                setRecyclerViewListThree()
            }
        }
    }

    /**
     * On the book tab the column filter uses the single-select grid. On other tabs it uses the
     * two-pane column picker.
     */
    private fun setRecyclerViewListTwo() {
        if (clickPosition == 3){//图书
            findViewById<RecyclerView>(R.id.single_select_recycler_view).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.multi_select_recycler_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.column_right_recycler_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.column_left_recycler_view).visibility = View.GONE
        }else{
            findViewById<RecyclerView>(R.id.single_select_recycler_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.multi_select_recycler_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.column_right_recycler_view).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.column_left_recycler_view).visibility = View.VISIBLE
        }
    }

    /**
     * On the book tab units use the single-select grid. On other tabs they share the multi-select
     * grid with classifications.
     */
    private fun setRecyclerViewListOne() {
        if (clickPosition == 3){//图书
            findViewById<RecyclerView>(R.id.single_select_recycler_view).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.multi_select_recycler_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.column_right_recycler_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.column_left_recycler_view).visibility = View.GONE
        }else{
            setRecyclerViewListThree()
        }
    }

    private fun setRecyclerViewListThree() {
        findViewById<RecyclerView>(R.id.single_select_recycler_view).visibility = View.GONE
        findViewById<RecyclerView>(R.id.multi_select_recycler_view).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.column_right_recycler_view).visibility = View.GONE
        findViewById<RecyclerView>(R.id.column_left_recycler_view).visibility = View.GONE
    }

    /**
     * 点击单位
     */
    private fun setUnit() {
        if (allItem == null || allItem?.officeList == null || allItem?.officeList!!.isEmpty())return
        if (isStop)return
        setOneRecyclerView()//设置一级列表
        setRecyclerViewList(0)
        setUnitAnimation()
    }

    /**
     * Pressing the button of the filter that is already open closes the panel. Pressing a
     * different or the first button switches status to 1, restyles the buttons, and slides the
     * panel down if it is hidden.
     */
    private fun setUnitAnimation() {
        if (channelStatus == 1) {//单位显示
            channelStatus = 0
            channelAnimation(false)
        } else {//单位不显示
            channelStatus = 1
            clickChannelStatus()
            channelAnimation(true)
        }
    }

    private fun setOneRecyclerView() {
        if (clickPosition == 3){//图书
            setOneRecyclerViewIsThree()
        }else{
            setOneRecyclerViewOther()
        }
    }

    /**
     * Highlights the saved book unit, or nothing when there is none, and shows bookOffoces.
     */
    private fun setOneRecyclerViewIsThree() {
        if (allItem == null)return
        if (allItem?.bookOffoces == null)return
        if (secondItem?.book_unit_id == null){
            bookUnitViewBinder?.chnnel_id = ""
        }else{
            bookUnitViewBinder?.chnnel_id = secondItem!!.book_unit_id
        }
        singleSelectAdapter!!.setItems(allItem?.bookOffoces!!)
        singleSelectAdapter!!.notifyDataSetChanged()
    }

    /**
     * Refills the shared unit selection from secondItem.units so the grid shows the saved picks.
     * When nothing is saved, the binder's selection is cleared instead.
     */
    private fun setOneRecyclerViewOther() {
        if (allItem == null)return
        if (allItem?.officeList == null)return
        if (unitViewBinder != null){
            if (secondItem?.units == null || secondItem?.units!!.size <=0){
                unitViewBinder?.clearSelect()
            }else{
                CONST.saveSearchUnit(secondItem?.units!!)
            }
        }
        multiSelectAdapter!!.setItems(allItem?.officeList!!)
        multiSelectAdapter!!.notifyDataSetChanged()
    }

    /**
     * 二级栏目
     */
    private fun setSecondChannel() {
        if (allItem == null || allItem?.channelList == null || allItem?.channelList!!.isEmpty())return
        if (isStop)return
        setSecondRecyclerView()
        setRecyclerViewList(1)
        setSecondChannelAnimation()
    }

    private fun setSecondChannelAnimation() {
        if (channelStatus == 2){//二级栏目显示
            channelStatus = 0
            channelAnimation(false)
        }else{//二级栏目不显示
            channelStatus = 2
            clickChannelStatus()
            channelAnimation(true)
        }
    }

    private fun setSecondRecyclerView() {
        if (clickPosition == 3){//图书
            setSecondRecyclerViewIsThree()
        }else{
            setSecondRecyclerViewOther()
        }
    }

    /**
     * Highlights the saved book type and shows bookSortList in the single-select grid.
     */
    private fun setSecondRecyclerViewIsThree() {
        if (allItem == null)return
        if (allItem?.bookSortList == null)return
        if (secondItem?.book_type_id == null){
            typeViewBinder?.chnnel_id = ""
        }else{
            typeViewBinder?.chnnel_id = secondItem!!.book_type_id
        }
        singleSelectAdapter!!.setItems(allItem?.bookSortList!!)
        singleSelectAdapter!!.notifyDataSetChanged()
    }

    /**
     * Restores the saved column choice only when isSaveSet is true. The right pane reopens at the
     * saved first-level row only if it is inside channelList. For example, with 5 columns and
     * item_position 7, the left list scrolls to 0 and the right pane is empty.
     */
    private fun setSecondRecyclerViewOther() {
        if (allItem == null)return
        if (allItem?.channelList == null)return
        if (secondItem?.colunmn_one_id == null || !secondItem!!.isSaveSet){
            oneViewBinder?.chnnel_id = ""
        }else{
            oneViewBinder?.chnnel_id = secondItem!!.colunmn_one_id
        }
        if (secondItem?.colunmn_second_id == null || !secondItem!!.isSaveSet){
            secondViewBinder?.channel_id = ""
        }else{
            secondViewBinder?.channel_id = secondItem!!.colunmn_second_id
        }
        columnLeftAdapter!!.setItems(allItem?.channelList!!)
        columnLeftAdapter!!.notifyDataSetChanged()
        if (secondItem == null || !secondItem!!.isSaveSet){
            findViewById<RecyclerView>(R.id.column_left_recycler_view).smoothScrollToPosition(0)
            columnRightAdapter!!.setItems(ArrayList<Any>())
            columnRightAdapter!!.notifyDataSetChanged()
        }else{
            if (allItem?.channelList!= null && allItem?.channelList!!.size > secondItem!!.item_position){
                LogUtils.e("----secondItem.getItem_position()--->>${secondItem?.item_position}")
                findViewById<RecyclerView>(R.id.column_left_recycler_view).smoothScrollToPosition(secondItem!!.item_position)
                columnRightAdapter!!.setItems(allItem?.channelList!![secondItem!!.item_position].items)
                columnRightAdapter!!.notifyDataSetChanged()
            }else{
                findViewById<RecyclerView>(R.id.column_left_recycler_view).smoothScrollToPosition(0)
                columnRightAdapter!!.setItems(ArrayList<Any>())
                columnRightAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears the shared unit and classification selections, so the next search screen does not
     * inherit them. It also drops pending handler messages, so a delayed repost cannot fire after
     * the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        CONST.clearSearchUnit()
        CONST.clearSearchSerCls()
        CONST.clearSearchBookCls()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 服务分类
     */
    private fun setServiceChannel() {
        if (allItem == null || allItem?.typeList == null || allItem?.typeList!!.isEmpty())return
        if (isStop)return
        setThreeRecyclerView()
        setRecyclerViewList(2)
        setServiceChannelAnimation()
    }

    private fun setServiceChannelAnimation() {
        if (channelStatus == 3){//服务分类显示
            channelStatus = 0
            channelAnimation(false)
        }else{//服务分类不显示
            channelStatus = 3
            clickChannelStatus()
            channelAnimation(true)
        }
    }

    private fun setThreeRecyclerView() {
        if (clickPosition == 3){//图书
            setThreeRecyclerViewIsThree()
        }else{
            setThreeRecyclerViewOther()
        }
    }

    /**
     * Restores the saved book classifications into the shared selection, or clears the binder when
     * none are saved, then shows bookTypeList.
     */
    private fun setThreeRecyclerViewIsThree() {
        if (allItem == null)return
        if (allItem?.bookTypeList == null)return
        if (classificationViewBinder != null){
            if (secondItem == null || secondItem?.book_cls == null || secondItem!!.book_cls!!.size <= 0){
                classificationViewBinder?.clearSelect()
            }else{
                CONST.saveSearchBookCls(secondItem?.book_cls!!)
            }
        }
        multiSelectAdapter!!.setItems(allItem?.bookTypeList!!)
        multiSelectAdapter!!.notifyDataSetChanged()
    }

    /**
     * Same as the book version, but for service classifications and typeList.
     */
    private fun setThreeRecyclerViewOther() {
        if (allItem == null)return
        if (allItem?.typeList == null)return
        if (serClassificationViewBinder != null){
            if (secondItem?.serClassifications == null || secondItem?.serClassifications!!.size <=0){
                serClassificationViewBinder?.clearSelect()
            }else{
                CONST.saveSearchSerCls(secondItem?.serClassifications!!)
            }
        }
        multiSelectAdapter!!.setItems(allItem?.typeList!!)
        multiSelectAdapter!!.notifyDataSetChanged()
    }

    /**
     * Animates only when the panel's visibility differs from the requested state, so closing an
     * already closed panel does nothing.
     */
    private fun channelAnimation(isDown: Boolean) {
        if (isDown) {//向下移动
            if (choice_column.visibility == View.GONE){
                topStopAnimation(true)
            }
        }else {//向上移动
            if (choice_column.visibility == View.VISIBLE){
                topStopAnimation(false)
            }
        }
    }

    /**
     * Each value shows the open filter's tab-shaped background and its side pieces, and hides
     * those of the other two buttons. Status 0 shows only the three button backgrounds.
     */
    private fun clickChannelStatus() {
        when (channelStatus) {
            0 -> {//全部回归
                clickChannelStatusOne()
            }
            1 -> {//单位
                clickChannelStatusTwo()
            }
            2 -> {//二级栏目
                clickChannelStatusThree()
            }
            3 -> {//服务分类
                clickChannelStatusFour()
            }

        }
    }

    /**
     * Classification is open. The unit and column buttons get the bordered background with no
     * arrow when they hold a value, and the plain background with an arrow otherwise. The
     * classification button gets the top-tab shape and no arrow.
     */
    private fun clickChannelStatusFour() {
        showView(findViewById(R.id.view_unit_bg),findViewById(R.id.view_second_channel_bg))
        showView(findViewById(R.id.view_service_channel),findViewById(R.id.view_service_bottom_left),findViewById(R.id.view_service_bottom_right))
        invisibleView(findViewById(R.id.view_unit),findViewById(R.id.view_second_channel))
        invisibleView(findViewById(R.id.view_channel_bottom_left),findViewById(R.id.view_channel_bottom_right))
        invisibleView(findViewById(R.id.view_unit_left),findViewById(R.id.view_unit_right))
        if (isSetOneIcon){
            findViewById<View>(R.id.view_unit_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_unit),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_unit_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_unit),R.drawable.solid_down)
        }
        if (isSetTwoIcon){
            findViewById<View>(R.id.view_second_channel_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_second_channel),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_second_channel_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_second_channel),R.drawable.solid_down)
        }
        findViewById<View>(R.id.view_service_channel_bg).setBackgroundResource(R.drawable.shape_left_right_top_white_eeeeee)
        setRightPhoto(false, findViewById(R.id.tv_service_classification),R.drawable.solid_down)
    }

    /**
     * Column is open. The unit and classification buttons follow the same value-or-arrow rule; the
     * column button gets the top-tab shape without an arrow.
     */
    private fun clickChannelStatusThree() {
        showView(findViewById(R.id.view_unit_bg),findViewById(R.id.view_service_channel_bg))
        showView(findViewById(R.id.view_second_channel),findViewById(R.id.view_channel_bottom_left),findViewById(R.id.view_channel_bottom_right))
        invisibleView(findViewById(R.id.view_unit),findViewById(R.id.view_service_channel))
        invisibleView(findViewById(R.id.view_service_bottom_left),findViewById(R.id.view_service_bottom_right))
        invisibleView(findViewById(R.id.view_unit_left),findViewById(R.id.view_unit_right))
        if (isSetOneIcon){
            findViewById<View>(R.id.view_unit_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_unit),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_unit_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_unit),R.drawable.solid_down)
        }
        if (isSetThreeIcon){
            findViewById<View>(R.id.view_service_channel_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_service_classification),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_service_channel_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_service_classification),R.drawable.solid_down)
        }
        findViewById<View>(R.id.view_second_channel_bg).setBackgroundResource(R.drawable.shape_left_right_top_white_eeeeee)
        setRightPhoto(false, findViewById(R.id.tv_second_channel),R.drawable.solid_down)
    }

    /**
     * Unit is open. The column and classification buttons follow the value-or-arrow rule; the unit
     * button gets the top-tab shape without an arrow.
     */
    private fun clickChannelStatusTwo() {
        showView(findViewById(R.id.view_second_channel_bg),findViewById(R.id.view_service_channel_bg))
        showView(findViewById(R.id.view_unit),findViewById(R.id.view_unit_left),findViewById(R.id.view_unit_right))
        invisibleView(findViewById(R.id.view_second_channel),findViewById(R.id.view_service_channel))
        invisibleView(findViewById(R.id.view_service_bottom_left),findViewById(R.id.view_service_bottom_right))
        invisibleView(findViewById(R.id.view_channel_bottom_left),findViewById(R.id.view_channel_bottom_right))
        if (isSetTwoIcon){
            findViewById<View>(R.id.view_second_channel_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_second_channel),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_second_channel_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_second_channel),R.drawable.solid_down)
        }
        if (isSetThreeIcon){
            findViewById<View>(R.id.view_service_channel_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_service_classification),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_service_channel_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_service_classification),R.drawable.solid_down)
        }

        findViewById<View>(R.id.view_unit_bg).setBackgroundResource(R.drawable.shape_left_right_top_white_eeeeee)
        setRightPhoto(false, findViewById(R.id.tv_unit),R.drawable.solid_down)
    }

    /**
     * No filter is open. All three foreground tabs and side pieces are hidden, and each background
     * follows the value-or-arrow rule.
     */
    private fun clickChannelStatusOne() {
        invisibleView(findViewById(R.id.view_channel_bottom_left),findViewById(R.id.view_second_channel),findViewById(R.id.view_channel_bottom_right))
        invisibleView(findViewById(R.id.view_unit_left),findViewById(R.id.view_unit),findViewById(R.id.view_unit_right))
        invisibleView(findViewById(R.id.view_service_bottom_left),findViewById(R.id.view_service_channel),findViewById(R.id.view_service_bottom_right))
        showView(findViewById(R.id.view_service_channel_bg),findViewById(R.id.view_second_channel_bg),findViewById(R.id.view_unit_bg))
        if (isSetOneIcon){
            findViewById<View>(R.id.view_unit_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_unit),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_unit_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_unit),R.drawable.solid_down)
        }
        if (isSetTwoIcon){
            findViewById<View>(R.id.view_second_channel_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_second_channel),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_second_channel_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_second_channel),R.drawable.solid_down)
        }
        if (isSetThreeIcon){
            findViewById<View>(R.id.view_service_channel_bg).setBackgroundResource(R.drawable.bg_btn_white_e71b11_10px)
            setRightPhoto(false, findViewById(R.id.tv_service_classification),R.drawable.solid_down)
        }else{
            findViewById<View>(R.id.view_service_channel_bg).setBackgroundResource(R.drawable.bg_btn_f0f2f5_10px)
            setRightPhoto(true, findViewById(R.id.tv_service_classification),R.drawable.solid_down)
        }
    }
    /**
     * The slide distance uses integer math before the float conversion. For example, a 1080 px
     * width gives 1080*5/7 = 771 plus 1080/100 = 10, so 781 px. Opening makes the panel and the
     * cover visible at start and slides from -distance to 0 in 300 ms. Closing slides back, then
     * hides both and resets status and styling when it ends.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun topStopAnimation(isShow: Boolean) {
        val distance = (Utils.getWinWidth() * 5 / 7 + Utils.getWinWidth() / 100).toFloat()
        if (isShow){
            val animator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.choice_column), "translationY", -distance, 0F)
            animator.addListener(object :Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    isStop = false
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    findViewById<ConstraintLayout>(R.id.choice_column).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_channel_cover).visibility = View.VISIBLE
                    isStop = true
                }

            })
            animator.duration = 300
            animator.start()
        }else{
            val animator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.choice_column), "translationY", 0F, -distance)
            animator.addListener(object :Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    isStop = false
                    setSecondText()
                    channelStatus = 0
                    findViewById<ConstraintLayout>(R.id.choice_column).visibility = View.GONE
                    findViewById<View>(R.id.view_channel_cover).visibility = View.GONE
                    clickChannelStatus()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    isStop = true
                }

            })
            animator.duration = 300
            animator.start()
        }
    }

    /**
     * 所有类型的请求
     */
    private fun getAllChannelList() {
        if (secondItem?.book_unit_id == null) {
            return
        }
        val list = ArrayList<String>()
        list.add(secondItem?.book_unit_id?.trim() ?: "")
        if (getMPresenter() != null) {
            getMPresenter()!!.getAllChannelList(list)
        }
    }

    /**
     * Replaces every filter list at once, including any channelList stored by an earlier column
     * fetch.
     */
    override fun getAllChannelListSuccess(item: SearchAllItem) {
        allItem = item
    }

    /**
     * Sends the saved unit ids as text and the saved second-level column id, in that order. The
     * result arrives in getSecondChannelDataSuccess.
     */
    private fun getSecondChannelData() {
        val list = ArrayList<String>()
        list.add((secondItem?.unit_ids ?: "").toString().trim())
        list.add((secondItem?.colunmn_second_id ?: "").trim())
        if (getMPresenter() != null) {
            getMPresenter()!!.getSecondChannelData(list)
        }
    }

    /**
     * Only channelList is updated, and only when allItem already exists. When isContain is 1, the
     * column choice is cleared in the binders, the label and secondItem. Otherwise the saved row
     * index and first-level id come from num and resourceId. The column panel is then opened, or
     * closed if it was already open.
     */
    override fun getSecondChannelDataSuccess(item: SearchAllItem) {
        allItem?.channelList = item.channelList
        LogUtils.e("----SearchAllItem----->>${item.toString()}")
        if (item.isContain == 1){
            clearSecondChannel()
            findViewById<TextView>(R.id.tv_second_channel).text = "栏目"
            findViewById<TextView>(R.id.tv_second_channel).setTextColor(resources.getColor(R.color.bg_666666))
            isSetTwoIcon = false
            saveSecondChannelToSecondItem()
        }else{
            secondItem?.item_position = item.num
            secondItem?.colunmn_one_id = (item.resourceId ?: "").trim()
        }
        setSecondChannel()
    }

    /**
     * Presenter callbacks from MainSearchContentView: they show or hide the loading dialog, show
     * toasts, and handle a forced logout.
     */
    override fun showDialog() {
        getDialog().show()
    }

    override fun dismissDialog() {
        getDialog().dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    /**
     * Closes this screen through endToLogin with the NET_EXIT_LOGIN code.
     */
    override fun exitLogin() {
        endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * These small helpers set the visibility of two or three views at once and keep the
     * clickChannelStatus* methods short.
     */
    private fun showView(view: View, channel: View) {
        view.visibility = View.VISIBLE
        channel.visibility = View.VISIBLE
    }

    private fun invisibleView(view: View, channel: View) {
        view.visibility = View.INVISIBLE
        channel.visibility = View.INVISIBLE
    }

    private fun invisibleView(view: View, channel: View, right: View) {
        view.visibility = View.INVISIBLE
        channel.visibility = View.INVISIBLE
        right.visibility = View.INVISIBLE
    }

    private fun showView(view: View, channel: View, right: View) {
        view.visibility = View.VISIBLE
        channel.visibility = View.VISIBLE
        right.visibility = View.VISIBLE
    }

    /**
     * Keeps the activity only through a weak reference, and skips messages that arrive once it is
     * finishing or collected. Only message 1, which onActivityResult sends, does anything: it
     * reposts the current filters.
     */
    private class MyHandler (aty: MainSearchContentActivity): Handler() {
        private val atyInstance: WeakReference<MainSearchContentActivity>?
        init {
            atyInstance = WeakReference(aty)
        }
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val instance = atyInstance?.get()
            if (instance!= null && !instance.isFinishing){
                if (msg.what == 1){
                    instance.postDataToFragment(instance.clickPosition)
                }
            }
        }

    }

    /**
     * Routes each click by view id to the matching activity method. Like MyHandler, it holds the
     * activity weakly and ignores clicks after the activity starts finishing. A filter's button
     * and its background view lead to the same action.
     */
    private class FastClick(aty: MainSearchContentActivity) :OnClickFastListener() {

        private val atyInstance = WeakReference(aty)
        override fun onFastClick(v: View) {
            val instance = atyInstance.get()
            if (instance != null && !instance.isFinishing) {
                when (v.id) {
                    R.id.view_back -> {//返回
                        instance.backActivity()
                    }
                    R.id.tv_search -> {//搜索
                        instance.keyWordSearch()
                    }
                    R.id.img_ed_clear -> {//清除搜索文本
                        instance.clearSearchText()
                    }
                    R.id.img_talk -> {//语音输入
                        instance.talkSearch()
                    }
                    R.id.view_channel_cover -> {
                        instance.channelAnimation(false)  //收起筛选栏
                    }
                    R.id.view_unit,R.id.view_unit_bg -> {
                        instance.setUnit()  //单位
                    }
                    R.id.view_second_channel,R.id.view_second_channel_bg -> {
                        instance.getSecondChannel()  //二级栏目
                    }
                    R.id.view_service_channel,R.id.view_service_channel_bg -> {
                        instance.setServiceChannel()  //服务分类
                    }
                    R.id.right_confirm -> {
                        instance.confirmSecond()  //确定

                    }
                    R.id.right_reset -> {
                        instance.resetSecond()  //重置

                    }
                }
            }
        }

    }

}
