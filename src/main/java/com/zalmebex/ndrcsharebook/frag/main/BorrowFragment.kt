/*
 * Runs the borrowing screen: a tab strip of book categories loaded from the server, one
 * BorrowBookFragment page per category, and a header with the unit name, a message dot and
 * shortcut buttons. lazyLoad calls getNum and initChannel, initChannel calls getList, and a
 * successful list response fills mDataList and calls setChannel, which builds or refreshes the
 * pager. Pages get their query through postDataToFragment, which posts a BorrowChoiceItem over
 * NYBus. Shared flags gate requests: isRefresh guards both getList and getUnitList, and
 * isMessageRefresh guards getNum.
 */
package com.zalmebex.ndrcsharebook.frag.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.jzvd.JZVideoPlayer

import com.google.gson.Gson
import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.adapter.GradientTabStripAdapter
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.frag.borrow.BorrowBookFragment
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookType
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookTypesResponse
import com.zalmebex.ndrcsharebook.model.borrow.BorrowChoiceItem
import com.zalmebex.ndrcsharebook.model.message.MessageNumResponse
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.BorrowPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.BorrowView
import com.zalmebex.ndrcsharebook.ui.BorrowChoiceTypeActivity
import com.zalmebex.ndrcsharebook.ui.ChoiceUnitActivity
import com.zalmebex.ndrcsharebook.ui.MailListTwoActivity
import com.zalmebex.ndrcsharebook.ui.MainSearchActivity
import com.zalmebex.ndrcsharebook.ui.MessageActivity
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.picker.model.AllUnits
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.fragment_borrow.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class BorrowFragment : BaseFragment<BorrowView, BasePresenter<BorrowView>>(), BorrowView {

    /**
     * Sends header clicks to fragment methods by view id. It holds the fragment through a weak
     * reference, so a listener on a view does not keep the fragment reachable.
     */
    private class FastClick(aty: BorrowFragment) : OnClickFastListener() {
        private val atyInstance = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            // `aty?.isHidden != false` is true both when the fragment has been collected (null)
            // and when it is hidden, so clicks are dropped in both cases; after this check aty is
            // non-null.
            if (aty?.isHidden != false) {
                return
            }
            when (v.id) {
                R.id.filter_img -> aty.filterSC()
                R.id.msg_img -> aty.goMessageAct()
                R.id.scan_img -> aty.goScanAct()
                R.id.view_choice_unit -> aty.choiceUnit()
                R.id.mail_list_img -> aty.goMailListAct()
                R.id.view_search -> aty.goSearchAct()
                R.id.img_more -> aty.choiceType()
            }
        }
    }

    /**
     * Receives the delayed message posted by choiceTypeBack and only handles what == 1. The
     * fragment is held weakly, so a queued message does not keep it alive. Messages are ignored
     * once it is collected or being removed.
     */
    private class MyHandler(aty: BorrowFragment) : Handler() {
        private val atyInstance = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            if (aty != null && !aty.isRemoving) {
                if (msg.what == 1) {
                    choiceTypeBackHandler(msg, aty)
                }
            }
        }

        /**
         * If the chosen position is already the current page, the pager will not fire
         * onPageSelected, so the item is reposted directly. Otherwise only the pager moves and
         * onPageSelected updates clickPosition. Example: arg1 2 on page 2 reposts items[2]; arg1 0
         * on page 2 switches to page 0.
         */
        private fun choiceTypeBackHandler(msg: Message, aty: BorrowFragment) {
            val posi = msg.arg1
            LogUtils.e("-222--posi---->>" + posi)
            LogUtils.e("---click_position---->>" + aty.clickPosition)
            if (posi == aty.clickPosition) {
                aty.postDataToFragment(aty.clickPosition)
            } else {
                aty.view_pager?.setCurrentItem(posi)
            }
        }
    }

    private val okHttpTag: String = "borrow_fragment"

    /**
     * Busy flag shared by getList and getUnitList, so only one of them runs at a time. It is
     * cleared on error, on response, or on the early return when CONST.unit is null.
     */
    private var isRefresh = false

    /**
     * Categories from the last successful list response. The list is replaced only when the
     * response content is non-empty, so an empty answer keeps the current tabs. Its size is the
     * tab count.
     */
    private val mDataList = ArrayList<BorrowBookType>()

    /**
     * Set by initUI in onViewCreated. lazyLoad does nothing before that, so an onHiddenChanged
     * that arrives before the view exists starts no requests.
     */
    private var isPrepared = false

    /**
     * initChannel sets this to true. The next setChannel rebuilds the pages and clears it. Later
     * setChannel calls, from refreshData, only repost the current item.
     */
    private var isFirst = true
    /**
     * Kept parallel to items and mDataList: index i in all three refers to the same category.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Null until the first setMagicIndicator. setChannel uses its null-ness to choose between
     * building the pager and refreshing it.
     */
    private var mExamplePagerAdapter: GradientTabStripAdapter? = null

    /**
     * Index of the current page. Only onPageSelected changes it. It indexes items, fragments and
     * mDataList, so readers check it against their sizes.
     */
    private var clickPosition = 0 // 点击的项

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration happens here and unregistration in onDestroy, both on the okHttpTag
        // channel.
        NYBus.get().register(this, okHttpTag)
        return inflater.inflate(R.layout.fragment_borrow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters. The dialog must exist before initData, because getList shows it. initUI
        // sets isPrepared, which lazyLoad in initData requires.
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<BorrowView> {
        return BorrowPresenter()
    }

    internal var dialog: SpotsDialog? = null

    private fun createDialog() {
        // With both flags off the user cannot dismiss the spinner; only the request callbacks and
        // setChannel close it.
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false) //点击外部是否能销毁
        dialog?.setCancelable(false) //是否能取消
    }

    /**
     * 接收到分发到事件
     */
    @Subscribe(channelId = "borrow_fragment", threadType = NYThread.MAIN)
    public fun onEvent(content: String) {
        // Runs on the main thread for posts on the "borrow_fragment" channel. "1000" reposts the
        // current page's item and refreshes the message count, and "1001" only refreshes the
        // count. Any other string is treated as a new sort id.
        LogUtils.e("-------content------>>" + content)
        when (content) {
            "1000" -> {
                refreshAll()
            }
            "1001" -> {
                getNum()
            }
            else -> {
                refreshData(content)
            }
        }
    }

    /**
     * Replaces itemId with the content and cancels any in-flight category list request. It then
     * calls setChannel: if isFirst is already false, setChannel reposts the current item carrying
     * the new sort_id. If isFirst is still true, the pages are rebuilt instead, and isChoiceType
     * stays set until a later setChannel.
     */
    private fun refreshData(content: String) {
        isChoiceType = true
        itemId.setLength(0)
        itemId.append(content)
        OkHttpUtils.getInstance().cancelTag(okHttpTag)
        LogUtils.e("-------22222------>>" + clickPosition)
        setChannel()
    }

    private fun refreshAll() {
        LogUtils.e("-----100010001000--->>")
        // items stays empty until setFragments has run, so before the first list load only the
        // count is refreshed.
        if (clickPosition < items.size) {
            postDataToFragment(clickPosition)
        }
        getNum()
    }

    override fun onDestroy() {
        super.onDestroy()
        NYBus.get().unregister(this, okHttpTag)
        // Cancels both tag groups: okHttpTag covers the category list, and `this` covers the
        // message count and unit list.
        OkHttpUtils.getInstance().cancelTag(okHttpTag)
        OkHttpUtils.getInstance().cancelTag(this)
    }

    private fun initClick() {
        // Every button shares FastClick's id dispatch, so a new button also needs a case in
        // FastClick.onFastClick.
        msg_img?.setOnClickListener(FastClick(this@BorrowFragment)) // 消息
        view_search?.setOnClickListener(FastClick(this@BorrowFragment)) // 搜索
        scan_img?.setOnClickListener(FastClick(this@BorrowFragment)) // 扫描
        view_choice_unit?.setOnClickListener(FastClick(this@BorrowFragment)) // 选择公司
        filter_img?.setOnClickListener(FastClick(this@BorrowFragment))
        img_more?.setOnClickListener(FastClick(this))
        mail_list_img?.setOnClickListener(FastClick(this)) // 通讯录
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    private fun setData() {

        // The mail list button is shown only when isOpenClient is 1. A null userInfo also hides
        // it.
        if (CONST.userInfo?.isOpenClient == 1) {
            mail_list_img?.visibility = View.VISIBLE
        } else {
            mail_list_img?.visibility = View.GONE
        }

        setTopView()
    }

    /**
     * Gives the top spacer the system status bar height plus 2dp, spanning parent left to parent
     * right. Example: a 24dp status bar at density 3 gives 72px + 6px = 78px. A height of 0 falls
     * back to 30dp. Any exception, such as the dimension not being found, leaves the spacer's
     * layout params unchanged.
     */
    private fun setTopView() {
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            var height = resources.getDimensionPixelSize(resourceId)
            if (height == 0) {
                height = UIUtil.dip2px(BaseApplication.mContext, 30.0)
            }
            var dp2_height = UIUtil.dip2px(BaseApplication.mContext, 2.0) // 2dp
            height += dp2_height
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, height)
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            view_borrow_top_top?.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // ----------------------------getList----------------------------

    /**
     * 获取借阅分类列表
     */
    private fun getList() {
        if (isRefresh) {
            return
        }
        isRefresh = true
        // The spinner is shown before the unit check. With no CONST.unit it is closed at once and
        // no tabs are loaded.
        dialog?.show()
        if (CONST.unit == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        // The JSON string is only written to the log. The request body is the params map with the
        // unit id, or "" when the id is null.
        val json = "{\"data\":{\"id\":\"" + CONST.unit?.id + "\"}}"
        val params = Utils.params
        params.put("id", CONST.unit?.id ?: "")

        LogUtils.e("---GET_BORROW_BOOK_TYPE_LIST--->>" + json)

        // Tagged with okHttpTag so refreshData and onDestroy can cancel this request. The token
        // from Utils().getToken() is appended to the URL.
        OkHttpUtils.post().url("http://bookshare.example:8081/center?m=App&c=Book&a=morepage_type" + Utils().getToken())
                .params(params)
                .tag(okHttpTag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, i: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isRefresh = false
                        dialog?.dismiss()
                        ToastUtil.showToast("网络不通,请重试?")
                    }

                    override fun onResponse(response: String?, i: Int) {
                        // Both flags are reset before parsing, so a JSON failure in getListSuccess
                        // cannot leave isRefresh stuck.
                        isRefresh = false
                        dialog?.dismiss()
                        LogUtils.e("GET_BORROW_BOOK_TYPE_LIST_response: $response")
                        try {
                            // Parsing happens only when Utils.isTextNull(response) returns true.
                            // Otherwise the response is dropped with no message.
                            if (Utils.isTextNull(response)) {
                                getListSuccess(response)
                            }
                        } catch (e: JSONException) {
                            dialog?.dismiss()
                            e.printStackTrace()
                        }
                    }
                })

    }

    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        // The body is read twice: org.json supplies status and msg, and Gson maps the full body to
        // BorrowBookTypesResponse. A body without "status" is ignored. endToLogin receives every
        // status before the success check.
        val jsonRedResult = JSONObject(response)
        if (jsonRedResult.has("status")) {
            val status = jsonRedResult.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                val responseGson = Gson().fromJson<BorrowBookTypesResponse>(response, BorrowBookTypesResponse::class.java)
                val newContent = responseGson.content
                // Null or empty content keeps the previous mDataList and pager untouched.
                if (newContent != null && !newContent.isEmpty()) {
                    mDataList.clear()
                    mDataList.addAll(newContent)
                    setChannel()
                } else {
                    dialog?.dismiss()
                }
            } else {
                dialog?.dismiss()
                if (jsonRedResult.has("msg")) {
                    val msg = jsonRedResult.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        }
    }

    /**
     * One BorrowChoiceItem per category, rebuilt by setFragments. postDataToFragment posts
     * items[position].
     */
    internal var items = mutableListOf<BorrowChoiceItem>()


    private fun initUI() {
        isPrepared = true
    }

    /**
     * Each time the fragment is shown again, lazyLoad reloads the count and the category list.
     * Because initChannel resets isFirst, the pages are rebuilt on every reshow.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("---onHiddenChanged--->>$hidden")
        if (!hidden) { // 转换至展示页面
            lazyLoad()
        }
    }

    /**
     * 显示消息的小红点
     */
    private fun showMessageDot(isShow: Boolean) {
        // Switches the message icon between the dot and no-dot drawables. Nothing changes if
        // msg_img is absent.
        if (isShow) {
            msg_img?.setImageResource(R.drawable.msg_white_yes)
        } else {
            msg_img?.setImageResource(R.drawable.msg_white_no)
        }
    }

    /**
     * 懒加载
     */
    private fun lazyLoad() {
        LogUtils.e("-----lazyLoad--->>")
        // Needs onViewCreated to have run, because the calls below touch synthetic views and the
        // dialog.
        if (!isPrepared)
            return
        getNum()
        initChannel()
    }

    private fun initChannel() {
        // Forces the next setChannel to rebuild pages from the list that getList is about to
        // fetch.
        isFirst = true
        val unit = CONST.unit
        // The label is the unit's sourceName when Utils.isTextNull accepts it; otherwise it is
        // "游客".
        val unitTxt = if (unit != null && Utils.isTextNull(unit.sourceName)) {
            unit.sourceName!!
        } else {
            "游客"
        }

        setMarqueeUnit(unitTxt)
        // 获取借阅分类列表
        getList()
    }

    private var mCommonNavigator: CommonNavigator? = null
    /**
     * Set by refreshData and consumed by the next setChannel that runs with isFirst false, which
     * then reposts the current item.
     */
    private var isChoiceType = false
    /**
     * Current sort id text, empty until the first refreshData. It is copied trimmed into sort_id
     * in setFragments and again before every post.
     */
    private val itemId = StringBuffer()
    private fun setChannel() {
        // First pass after initChannel: rebuild items and fragments, then either create the pager
        // or refresh the existing one.
        if (isFirst) {
            isFirst = false
            setFragments()
            dialog?.dismiss()
            if (mExamplePagerAdapter == null) {
                setMagicIndicator()
            } else {
                LogUtils.e("------111111------->>")
                mCommonNavigator?.notifyDataSetChanged()
                LogUtils.e("------222222------->>")
                mExamplePagerAdapter?.setFragmentList(fragments)
                LogUtils.e("------333333------->>")
                mExamplePagerAdapter?.notifyDataSetChanged()
                LogUtils.e("------44444444444------->>")
                // On a refresh the pager goes back to page 0. If it is already on page 0 no
                // selection event fires, so item 0 is posted directly. Example: clickPosition 3
                // calls setCurrentItem(0), and onPageSelected sets clickPosition to 0.
                if (clickPosition == 0) {
                    postDataToFragment(clickPosition) // 通知第一页
                } else {
                    view_pager?.setCurrentItem(0)
                }
            }
        } else {
            dialog?.dismiss()
            if (isChoiceType) {
                isChoiceType = false
                // 设置选定值
                postDataToFragment(clickPosition)
            }
        }
    }

    /**
     * Creates fresh BorrowBookFragment instances on every rebuild, so index i in items, fragments
     * and mDataList always refers to the same category. Each item gets that category's booktypeid
     * and the current sort id.
     */
    private fun setFragments() {
        items.clear()
        fragments.clear()
        val newDataList = mDataList
        for (i in 0 until newDataList.size) {
            LogUtils.e("-----11----->>" + newDataList[i].booktypeid)
            val borrowBookFragment = BorrowBookFragment()
            val item = BorrowChoiceItem()
            item.type_id = newDataList[i].booktypeid
            item.sort_id = itemId.toString().trim()
            items.add(item)
            fragments.add(borrowBookFragment)
        }
    }

    private fun setMagicIndicator() {
        // childFragmentManager is used because the pages are nested inside this fragment.
        mExamplePagerAdapter = GradientTabStripAdapter(childFragmentManager, fragments)
        view_pager?.adapter = mExamplePagerAdapter
        magic_indicator?.setBackgroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.white))
        mCommonNavigator = CommonNavigator(activity)
        mCommonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Reads mDataList live, so notifyDataSetChanged in setChannel picks up a new tab
                // count.
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mDataList[index].booktypenames
                simplePagerTitleView.textSize = ConvertUtils.px2sp(BaseApplication.mContext.resources.getDimension(R.dimen.sp_15))
                simplePagerTitleView.normalColor = ContextCompat.getColor(BaseApplication.mContext, R.color.bg_3f3636) // 非选中时颜色
                simplePagerTitleView.selectedColor = ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11) // 选中后颜色
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A title click only selects the page; clickPosition is updated by
                        // onPageSelected.
                        view_pager?.setCurrentItem(index)
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
                indicator.lineHeight = context.resources.getDimensionPixelOffset(R.dimen.dp_1_5).toFloat()

                return indicator
            }
        }
        magic_indicator?.navigator = mCommonNavigator
        // Links the tab strip to the pager so the indicator follows scrolling and selection.
        ViewPagerHelper.bind(magic_indicator, view_pager)
        view_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {

                this@BorrowFragment.clickPosition = position
                LogUtils.e("--click_position-->>" + clickPosition)

                // Stops any video started in a page when the user moves to another page.
                JZVideoPlayer.releaseAllVideos()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
    }

    /**
     * Requires position < items.size, which refreshAll and the index sources above keep. The
     * item's sort_id is refreshed from itemId, and the item is posted on NYBus's default channel
     * to whatever subscribes to BorrowChoiceItem.
     */
    private fun postDataToFragment(position: Int) {
        val item = items[position]
        item.sort_id = itemId.toString().trim()
        LogUtils.e("----setSort_id----->>" + itemId?.toString()?.trim())
        NYBus.get().post(item)
    }

    private fun setMarqueeUnit(notice: String) {
        marquee_unit?.text = notice
    }

    // ----------------------------getNum----------------------------

    private var isMessageRefresh = false

    /**
     * 获取消息数量
     */
    private fun getNum() {
        // Only one count request runs at a time. backRefreshMessageNum clears this flag to force a
        // new request.
        if (isMessageRefresh) {
            return
        }
        isMessageRefresh = true
        // Without a user or a user id there is no request, and the dot keeps its current state.
        if (CONST.userInfo == null) {
            isMessageRefresh = false
            return
        }
        if (CONST.userInfo?.id == null) {
            isMessageRefresh = false
            return
        }
        val json = "{\"data\":{\"uid\":\"" + CONST.userInfo?.id + "\"}}"
        val params = Utils.params
        params.put("uid", CONST.userInfo?.id?.trim() ?: "")

        LogUtils.e("---GET_MSG_NUM--->>" + json)

        // Tagged with `this`, so refreshData's cancelTag(okHttpTag) leaves it running and only
        // onDestroy cancels it.
        OkHttpUtils.post().url("http://bookshare.example:8081/center?m=App&c=Message&a=ReadAll" + Utils().getToken())
                .params(params)
                .tag(this)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, i: Int) {
                        // A failed request hides the dot and shows a retry toast.
                        showMessageDot(false)
                        LogUtils.e("---error--->>" + e.message)
                        isMessageRefresh = false
                        ToastUtil.showToast("网络不通,请重试?")
                    }

                    override fun onResponse(response: String?, i: Int) {
                        LogUtils.e("GET_MSG_NUM_response: $response")
                        isMessageRefresh = false
                        try {
                            if (Utils.isTextNull(response)) {
                                getNumSuccess(response)
                            }
                        } catch (e: JSONException) {
                            showMessageDot(false)
                            e.printStackTrace()
                        }
                    }
                })
    }

    @Throws(JSONException::class)
    fun getNumSuccess(response: String?) {
        // The dot is shown only when status is success and content.len > 0. Every other case hides
        // it. Example: len 3 shows the dot; len 0, a null content or a missing status hides it.
        val jsonRedResult = JSONObject(response)
        if (jsonRedResult.has("status")) {
            val status = jsonRedResult.getInt("status")
            if (status == NetInfo.NET_GET_SUCCESS) {
                // This local shadows the String parameter from here on.
                val response = Gson().fromJson<MessageNumResponse>(response, MessageNumResponse::class.java)
                val content = response.content
                if (content != null && content.len > 0) {
                    showMessageDot(true)
                } else {
                    showMessageDot(false)
                }
            } else {
                showMessageDot(false)
            }
        } else {
            showMessageDot(false)
        }
    }

    // ----------------------------onResult----------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("---borrow---resultCode---->>" + resultCode)
        // Dispatches on resultCode only and ignores requestCode, so any launched screen returning
        // one of these codes triggers the same branch.
        when (resultCode) {
            1202 -> { // 刷新列表
                backRefreshList()
            }
            1201 -> { // 刷新消息
                backRefreshMessageNum()
            }
            1304 -> {
                // Passes the result unchanged to the page at clickPosition.
                postOnNextResult(requestCode, resultCode, data)
            }
            1203 -> { // 分类筛选返回
                choiceTypeBack(data)
            }
        }
    }

    /**
     * A missing "position" extra reads as 0, and -1 is ignored. The choice is applied 100 ms later
     * through mHandler, not inside onActivityResult.
     */
    private fun choiceTypeBack(data: Intent?) { // 只加载那一页的数据
        if (data != null) {
            val extras = data.extras
            if (extras != null) {
                val posi = extras.getInt("position")
                if (posi != -1) {
                    LogUtils.e("--111-posi---->>" + posi)
                    val msg = Message.obtain()
                    msg.arg1 = posi
                    msg.what = 1
                    mHandler.sendMessageDelayed(msg, 100)
                }
            }
        }
    }

    private fun postOnNextResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Assumes the pager has pages, so that clickPosition is a valid index into fragments.
        fragments[this.clickPosition].onActivityResult(requestCode, resultCode, data)
    }

    private fun backRefreshList() {
        // A null synthetic view means the layout is not present, so no reload is started.
        if (marquee_unit == null) {
            return
        }
        initChannel()
    }

    private fun backRefreshMessageNum() {
        if (msg_img == null) { // 为空
            return
        }
        // Resets the busy flag so a new count request starts even if an earlier one has not
        // returned.
        isMessageRefresh = false
        getNum()
    }

    /**
     * Created when the fragment is constructed; the no-arg Handler binds to that thread's Looper.
     */
    private val mHandler = MyHandler(this)

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending choice message so it cannot reach the pager after the view is gone.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun goMailListAct() {
        val intent = Intent(activity, MailListTwoActivity::class.java)
        intent.putExtra("mark", 3)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    fun choiceUnit() {
        // Only a unit whose id passes Utils.isTextNull may load the unit list; otherwise a toast
        // is shown.
        if (CONST.unit != null && Utils.isTextNull(CONST.unit?.id)) {
            getUnitList()
        } else {
            ToastUtil.showToast("您是游客,不能选择单位")
        }
    }

    fun goScanAct() {
        val intent = Intent(activity, SimpleCaptureActivity::class.java)
        // Launched for result with request code 120. Any answer is routed by its resultCode in
        // onActivityResult.
        startActivityForResult(intent, 120)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no) // 进入动画
    }

    fun choiceType() {
        // 分类列表尚未加载时没有可选的分类
        if (clickPosition >= mDataList.size) {
            return
        }
        val intent = Intent(activity, BorrowChoiceTypeActivity::class.java)
        // Passes the current category's booktypeid. A 1203 result goes to choiceTypeBack.
        intent.putExtra("type_id", mDataList[clickPosition].booktypeid)
        startActivityForResult(intent, 1200)
        activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
    }

    fun goSearchAct() {
        val intent = Intent(activity, MainSearchActivity::class.java)
        intent.putExtra("mark", 1)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
    }

    fun filterSC() {
        // Posts "1" on the "main" NYBus channel; nothing in this fragment listens there.
        NYBus.get().post("1", "main")
    }

    fun goMessageAct() {
        val intent = Intent(activity, MessageActivity::class.java)
        // Uses request code 1200, the same as choiceType; results are told apart only by
        // resultCode.
        startActivityForResult(intent, 1200)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun getUnitList() {
        // Shares isRefresh with getList, so this returns at once while the category list is
        // loading.
        if (isRefresh) {
            return
        }
        isRefresh = true
        dialog?.show()
        if (CONST.unit == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        val json = "{\"data\":{\"officeId\":\"" + CONST.unit?.id?.trim() +
                "\"isOpen\"" + "0" + "\"}}"
        // The request body carries officeId and isOpen "0"; the json string is only logged.
        val params = Utils.params
        params.put("officeId", CONST.unit?.id?.trim() ?: "")
        params.put("isOpen", "0")

        LogUtils.e("---GET_MAIN_UNIT_LIST--->>" + json)

        OkHttpUtils.post().url("http://bookshare.example:8081/center?m=App&c=Public&a=OfficeList" + Utils().getToken())
                .params(params)
                .tag(this)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, i: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isRefresh = false
                        dialog?.dismiss()
                        ToastUtil.showToast("网络不通,请重试?")
                    }

                    override fun onResponse(response: String?, i: Int) {
                        isRefresh = false
                        dialog?.dismiss()
                        LogUtils.e("GET_MAIN_UNIT_LIST_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                getUnitListSuccess(response)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    @Throws(JSONException::class)
    fun getUnitListSuccess(response: String?) {
        // The content is checked as text first: an empty value or "null" opens nothing. Otherwise
        // it is parsed into AllUnits and passed to ChoiceUnitActivity.
        val jsonRedResult = JSONObject(response)
        if (jsonRedResult.has("status")) {
            val status = jsonRedResult.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {

                if (jsonRedResult.has("content")) {
                    val contentStr = jsonRedResult.getString("content").toString().trim()
                    if (contentStr != "" && contentStr.toLowerCase() != "null") {
                        val newContent = AllUnits(jsonRedResult.getJSONObject("content"))
                        val intent = Intent(activity, ChoiceUnitActivity::class.java)
                        intent.putExtra("all_city", newContent)
                        intent.putExtra("mark", 0)
                        // Started from the host activity with request code 1111, so its result
                        // reaches the activity's onActivityResult, not this fragment's.
                        activity?.startActivityForResult(intent, 1111)
                        activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
                    }
                }
            } else {
                // A non-success status shows the server's "msg" when present and opens no screen.
                if (jsonRedResult.has("msg")) {
                    val msg = jsonRedResult.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        }
    }

}
