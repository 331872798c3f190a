/*
 * Shows a study screen: a header holding the unit name and search, scan, message, filter and
 * mail-list icons, above a ViewPager of StudyNormalFragment pages with a MagicIndicator tab strip,
 * one page per channel returned by the server. Loading runs lazyLoad, then initChannel, then
 * getList; the response fills mDataList and passes through isShowVideoChannel into setChannel.
 * setChannel rebuilds the pages and tabs when isFirst is set, and otherwise posts the current
 * page's MainChoiceItem over NYBus. NYBus events and activity results start reloads, and the
 * isRefresh and isMessageRefresh flags block a new request while one under the same flag is
 * pending.
 */
package com.zalmebex.ndrcsharebook.frag.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import com.zalmebex.ndrcsharebook.frag.study.StudyNormalFragment
import com.zalmebex.ndrcsharebook.model.main.ChannelsResponse
import com.zalmebex.ndrcsharebook.model.main.MainChannel
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.model.message.MessageNumResponse
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.StudyPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.StudyView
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
import net.lucode.hackware.magicindicator.MagicIndicator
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

class StudyFragment : BaseFragment<StudyView, BasePresenter<StudyView>>(), StudyView {

    /**
     * Non-cancelable progress dialog built in createDialog; getList and getUnitList show it, and
     * every response and error path dismisses it.
     */
    internal var dialog: SpotsDialog? = null

    /**
     * Set by initUI during onViewCreated; until then lazyLoad returns at once, so an early
     * onHiddenChanged cannot touch a missing view.
     */
    private var isPrepared = false // 标志位，标志已经初始化完成

    /**
     * Serves both as the NYBus channel id this fragment registers under and as the OkHttp tag on
     * channel-list requests, so cancelTag(okhttp_tag) cancels only getList calls; getNum and
     * getUnitList are tagged with the fragment itself.
     */
    private val okhttp_tag = "study_fragment"

    /**
     * Guard shared by getList and getUnitList, so while either request is pending the other
     * returns without sending; setVpScrollStatus also clears it after cancelling list requests.
     */
    private var isRefresh = false

    /**
     * Guard for getNum; it is cleared in every callback and by refreshMessageNum, which uses that
     * to force a fresh count.
     */
    private var isMessageRefresh = false

    private var mCommonNavigator: CommonNavigator? = null

    private var mExamplePagerAdapter: GradientTabStripAdapter? = null

    /**
     * True from a tab-title click or any pager drag until the scroll state returns to idle;
     * refreshAll skips its own post while this is true because the idle transition posts anyway.
     */
    private var isViewPagerScroll: Boolean = false//判断是不是viewpager滑动了

    /**
     * Set by backRefreshData so the next isShowVideoChannel drops the adapter and selection and
     * builds the tabs from scratch.
     */
    private var isBack: Boolean = false

    /**
     * Index of the selected page, kept by onPageSelected; it indexes items in postDataToFragment
     * and filterSC, and both check the range first.
     */
    private var click_position: Int = 0

    /**
     * Channels from the last successful list response; tab titles, the page count and the items
     * list are all derived from it, index for index.
     */
    private val mDataList = mutableListOf<MainChannel>()

    private val fragments = mutableListOf<Fragment>()

    /**
     * Reused buffers for the two filter ids: writers call setLength(0) and then append, and
     * CONST.isOtherSC picks which one is used.
     */
    private val item_id = StringBuffer()

    private val item_other_id = StringBuffer()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Subscribes onEvent under the okhttp_tag channel; onDestroy unregisters with the same
        // tag.
        NYBus.get().register(this, okhttp_tag)
        return inflater.inflate(R.layout.fragment_study, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the dialog must exist before initData can start getList, and initUI sets
        // isPrepared, without which lazyLoad inside initData would do nothing.
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<StudyView> {
        return StudyPresenter()
    }

    private fun createDialog() {
        dialog = SpotsDialog(requireActivity(), R.style.Custom)
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        if (dialog != null) {
            dialog!!.setCancelable(false)
        }
    }

    @Subscribe(
        channelId = "study_fragment",
        threadType = NYThread.MAIN
    )
    /**
     * Dispatches on the string posted to this channel: "1000" reloads ids, the current page and
     * the message count, "1001" refreshes only the count, and any other text is treated as a new
     * filter id.
     */
    fun onEvent(content: String) {
        LogUtils.e("-------content------>>$content")
        if ("1000" == content) {
            refreshAll()
        } else if ("1001" == content) {
            getNum()
        } else {
            refreshItemData(content)
        }
    }

    /**
     * Stores the id in the buffer CONST.isOtherSC selects, cancels pending list requests, updates
     * the filter icon and hands off to setChannel, which posts to the current page once the tabs
     * exist.
     */
    private fun refreshItemData(content: String) {
        if (!CONST.isOtherSC) {
            item_id.setLength(0)
            item_id.append(content)
        } else {
            item_other_id.setLength(0)
            item_other_id.append(content)
        }
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
        LogUtils.e("-------11111------>>")
        setFilterImg()
        setChannel()
    }

    /**
     * Rereads the id from CONST.scModel; when the pager is mid-scroll the post is left to
     * setVpScrollStatus, which posts once the pager settles.
     */
    private fun refreshAll() {
        setItemId()
        if (!isViewPagerScroll) {
            postDataToFragment(click_position)
        }
        getNum()
    }

    /**
     * Red icon when the active classification list (main or other, per CONST.isOtherSC) has at
     * least one entry; gray when it is null or empty.
     */
    private fun setFilterImg() {
        if (!CONST.isOtherSC) {
            if (CONST.sClassification != null) {
                if (CONST.sClassification!!.size > 0) {
                    requireView().findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_red)
                } else {
                    requireView().findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_gray)
                }
            } else {
                requireView().findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_gray)
            }
        } else {
            if (CONST.otherSClassification != null) {
                if (CONST.otherSClassification!!.size > 0) {
                    requireView().findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_red)
                } else {
                    requireView().findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_gray)
                }
            } else {
                requireView().findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_gray)
            }
        }
    }

    /**
     * Releases the NYBus subscription and cancels requests under both tags, so no callback reaches
     * the fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        NYBus.get().unregister(this, okhttp_tag)
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
        OkHttpUtils.getInstance().cancelTag(this)
    }

    /**
     * Click handler holding the fragment through a WeakReference, so a pending click does not keep
     * it alive; clicks are ignored once the fragment is gone or hidden.
     */
    private class FastClick(aty: StudyFragment) : OnClickFastListener() {
        private val atyInstance: WeakReference<StudyFragment>

        init {
            this.atyInstance = WeakReference(aty)
        }
        override fun onFastClick(v: View) {
            val fragment = atyInstance.get()
            if (fragment != null && !fragment.isHidden) {
                when (v.id) {
                    R.id.view_search//点击搜索
                    -> fragment.goSearchAct()
                    R.id.scan_img//点击扫一扫
                    -> fragment.goScanAct()
                    R.id.msg_img//点击消息
                    -> fragment.goMessageAct()
                    R.id.view_choice_unit//点击选择单位
                    -> fragment.choiceUnit()
                    R.id.filter_img//点击过滤
                    -> fragment.filterSC()
                    R.id.mail_list_img -> fragment.goMailListAct()
                    else -> {}
                }
            }
        }
    }

    /**
     * Each view gets its own FastClick instance; all of them dispatch by view id in onFastClick.
     */
    private fun initClick() {
        requireView().findViewById<ImageView>(R.id.msg_img)?.setOnClickListener(FastClick(this))
        requireView().findViewById<View>(R.id.view_search)?.setOnClickListener(FastClick(this))
        requireView().findViewById<ImageView>(R.id.scan_img)?.setOnClickListener(FastClick(this))
        requireView().findViewById<View>(R.id.view_choice_unit)?.setOnClickListener(FastClick(this))
        requireView().findViewById<ImageView>(R.id.filter_img)?.setOnClickListener(FastClick(this))
        requireView().findViewById<ImageView>(R.id.mail_list_img)?.setOnClickListener(FastClick(this))
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    private fun setData() {
        // The elvis binds tighter than ==, so a null user or flag counts as 0 and the mail-list
        // icon is hidden.
        if (CONST.userInfo?.isOpenClient ?: 0 == 1) {
            requireView().findViewById<ImageView>(R.id.mail_list_img)?.visibility = (View.VISIBLE)
        } else {
            requireView().findViewById<ImageView>(R.id.mail_list_img)?.visibility = (View.GONE)
        }
        setTopView()
    }

    private fun setItemId() {
        // The flag is forced to false first, so this always refills item_id from scModel.sc, and a
        // null scModel leaves it empty.
        CONST.isOtherSC = false
        if (!CONST.isOtherSC) {
            item_id.setLength(0)
            item_id.append(if (CONST.scModel != null) CONST.scModel?.sc?.trim { it <= ' ' } else "")
        } else {
            item_other_id.setLength(0)
            item_other_id.append(if (CONST.scModel != null) CONST.scModel?.other_sc?.trim { it <= ' ' } else "")
        }
    }

    /**
     * Sizes view_top_top to the status-bar height plus 2dp, with 30dp used when the height reads
     * 0; at density 3 with a 72px status bar that gives 72 + 6 = 78px.
     */
    private fun setTopView() {
        try {
            val res = this@StudyFragment.resources
            //获取status_bar_height资源的ID
            val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
            //获取status_bar_height的高度
            var titleBarHeight =
                this@StudyFragment.resources.getDimensionPixelSize(resourceId)
            if (titleBarHeight == 0) {
                titleBarHeight = UIUtil.dip2px(BaseApplication.mContext, 30.0)
            }
            //android坐标系使用像素，需要做出适配
            val extraHeight = UIUtil.dip2px(BaseApplication.mContext, 2.0)
            var mTopLayoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    extraHeight + titleBarHeight
                )
            mTopLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            mTopLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            requireView().findViewById<View>(R.id.view_top_top)
                ?.setLayoutParams(mTopLayoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setMainSC() {
        CONST.isOtherSC = false
        setFilterImg()
    }

    /**
     * Fetches the channel list for CONST.unit. Without a unit it resets the guard and hides the
     * dialog, and no tabs are built.
     */
    private fun getList() {
        if (isRefresh) {
            return
        } else {
            isRefresh = true
        }
        if (dialog != null) dialog!!.show()
        if (CONST.unit == null) {
            isRefresh = false
            if (dialog != null) dialog!!.dismiss()
            return
        }
        // Used only in the log line; the request actually carries params with the unit id, or an
        // empty string.
        val request = "{\"data\":{\"id\":\"" + CONST.unit?.id + "\"}}"

        val params = Utils.getParams()
        params["id"] = (if (CONST.unit?.id == null) "" else CONST.unit?.id)!!

        LogUtils.e(
            "---http://api.example:8081/center?m=App&c=Channel&a=StudyList--->>$request"
        )
        OkHttpUtils.post()//
            .url("http://api.example:8081/center?m=App&c=Channel&a=StudyList" + Utils().getToken())
            .params(params)
            .tag(okhttp_tag)
            .build()//
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    LogUtils.e("---error--->>" + e.message)
                    isRefresh = false
                    if (dialog != null) dialog!!.dismiss()
                    ToastUtil.showToast("网络不通,请重试?")
                }

                // The guard and dialog are released before parsing, so a bad body cannot leave the
                // screen locked; a JSONException is only printed.
                override fun onResponse(response: String?, id: Int) {
                    isRefresh = false
                    if (dialog != null) dialog!!.dismiss()
                    LogUtils.e("GET_MAIN_STUDY_LIST_response: $response")
                    try {
                        if (Utils.isTextNull(response)) {
                            getListSuccess(JSONObject(response), response)
                        }
                    } catch (e: JSONException) {
                        if (dialog != null) dialog!!.dismiss()
                        e.printStackTrace()
                    }

                }
            })
    }

    @Throws(JSONException::class)
    fun getListSuccess(jsonobject: JSONObject, response: String?) {
        if (jsonobject.has("status")) {
            val state = jsonobject.getInt("status")
            endToLogin(activity, state)
            if (state == NetInfo.NET_GET_SUCCESS) {
                val channelsResponse = Gson().fromJson(response, ChannelsResponse::class.java)
                if (channelsResponse.content != null && channelsResponse.content!!.isNotEmpty()) {
                    mDataList.clear()
                    mDataList.addAll(channelsResponse.content!!)
                    isShowVideoChannel()
                } else {
                    if (dialog != null) dialog!!.dismiss()
                }
            } else {
                if (dialog != null) dialog!!.dismiss()
                if (jsonobject.has("msg")) {
                    ToastUtil.showToast(jsonobject.getString("msg"))
                }
            }
        }
    }

    private fun initUI() {
        isPrepared = true
    }

    /**
     * Each time the fragment becomes visible again, lazyLoad refetches the count, ids and
     * channels.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("---onHiddenChanged--->>$hidden")
        if (!hidden) {
            lazyLoad()
        }
    }

    private fun showMessageDot(show: Boolean) {
        if (show) {
            view?.findViewById<ImageView>(R.id.msg_img)
                ?.setImageResource(R.drawable.msg_white_yes)
        } else {
            view?.findViewById<ImageView>(R.id.msg_img)
                ?.setImageResource(R.drawable.msg_white_no)
        }
    }

    /**
     * Order: start the message count, load item_id, rebuild the channels (isFirst set, list
     * request sent), then draw the filter icon.
     */
    private fun lazyLoad() {
        LogUtils.e("-----lazyLoad--->>")
        if (!isPrepared) {
            return
        }
        getNum()
        setItemId()
        initChannel()
        setFilterImg()
    }

    /**
     * Sets isFirst so the coming list response rebuilds pages and tabs, and shows the unit name,
     * or the guest label when the unit or its sourceName fails Utils.isTextNull.
     */
    private fun initChannel() {
        isFirst = true
        setMarqueeUnit(if (CONST.unit != null) if (Utils.isTextNull(CONST.unit?.sourceName)) CONST.unit!!.sourceName else "游客" else "游客")
        getList()
    }

    /**
     * First call after a load rebuilds fragments and items; the first time the tabs are built,
     * setMagicIndicator runs and then calls isShowVideoChannel again, and with isFirst now false
     * that call posts the page data.
     */
    private fun setChannel() {
        if (isFirst) {
            LogUtils.e("----setChannel---111111---->>")
            isFirst = false
            setFragments()
            if (dialog != null) dialog!!.dismiss()
            if (mExamplePagerAdapter == null) {
                setMagicIndicator()
            } else {
                // Refreshes the existing navigator and adapter with the new fragment list instead
                // of building new ones.
                if (mCommonNavigator != null) mCommonNavigator!!.notifyDataSetChanged()
                if (mExamplePagerAdapter != null) mExamplePagerAdapter!!.setFragmentList(fragments)
                if (mExamplePagerAdapter != null) mExamplePagerAdapter!!.notifyDataSetChanged()
                // On page 0 the data is posted directly. Otherwise the pager is moved to page 0;
                // onPageSelected then resets click_position, and the post follows when the scroll
                // state returns to idle.
                if (click_position == 0) {
                    postDataToFragment(click_position)
                } else {
                    requireView().findViewById<ViewPager>(R.id.view_pager)?.currentItem = 0
                }
            }
        } else {
            LogUtils.e("----setChannel---2222222---->>")
            if (dialog != null) dialog!!.dismiss()
            postDataToFragment(click_position)
        }
    }

    /**
     * Builds one empty StudyNormalFragment per channel, then rebuilds items so both lists share
     * index order with mDataList.
     */
    private fun setFragments() {
        fragments.clear()
        for (i in mDataList.indices) {
            val fragment = StudyNormalFragment()
            fragments.add(fragment)
        }
        setItems()
    }

    /**
     * One MainChoiceItem per channel, holding a snapshot of item_id and the channel id as
     * video_type; for example, three channels give items 0 to 2 matching tabs 0 to 2.
     */
    private fun setItems() {
        items.clear()
        for (i in mDataList.indices) {
            val item = MainChoiceItem()
            item.mark = 1
            item.channel_id = ""
            item.item_id = item_id.toString()
            item.video_type = mDataList[i].id
            items.add(item)
        }
    }

    /**
     * Runs only when no adapter exists: it wires adapter, navigator and pager together, then calls
     * isShowVideoChannel so the selected page gets its data.
     */
    private fun setMagicIndicator() {
        mExamplePagerAdapter =
            GradientTabStripAdapter(childFragmentManager, fragments)
        requireView().findViewById<ViewPager>(R.id.view_pager)?.adapter = mExamplePagerAdapter
        requireView().findViewById<MagicIndicator>(R.id.magic_indicator)?.setBackgroundColor(
            ContextCompat.getColor(
                BaseApplication.mContext,
                R.color.white
            )
        )
        mCommonNavigator = CommonNavigator(activity)
        mCommonNavigator?.adapter = (object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView =
                    ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mDataList[index].name
                simplePagerTitleView.textSize =
                    ConvertUtils.px2sp(BaseApplication.mContext.resources.getDimension(R.dimen.sp_15))
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(BaseApplication.mContext, R.color.bg_3f3636)
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11)
                // Marks the change as a pager scroll so refreshAll leaves the post to
                // setVpScrollStatus when the pager settles.
                simplePagerTitleView.setOnClickListener {
                    isViewPagerScroll = true
                    requireView().findViewById<ViewPager>(R.id.view_pager)?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode =
                    LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(
                    ContextCompat.getColor(
                        BaseApplication.mContext,
                        R.color.bg_e71b11
                    )
                )
                indicator.lineHeight =
                    context.resources.getDimensionPixelOffset(R.dimen.dp_1_5).toFloat()
                return indicator
            }
        })

        requireView().findViewById<MagicIndicator>(R.id.magic_indicator)?.setNavigator(
            mCommonNavigator
        )
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator),
            requireView().findViewById(R.id.view_pager)
        )
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        // Only selection and scroll state are used: selection records click_position, and the
        // state drives the reload in setVpScrollStatus.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                click_position = position
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                LogUtils.e("---state--->>$state")
                setVpScrollStatus(state)
            }
        })
        isShowVideoChannel()
    }


    /**
     * State 0 is ViewPager's idle state; on settling it cancels pending list requests, clears
     * isRefresh, stops all videos and reposts the data for the page now selected.
     */
    private fun setVpScrollStatus(state: Int) {
        isViewPagerScroll = state != 0
        if (!isViewPagerScroll) {
            isRefresh = false
            LogUtils.e("--click_position-->>$click_position")
            OkHttpUtils.getInstance().cancelTag(okhttp_tag)
            JZVideoPlayer.releaseAllVideos()
            isShowVideoChannel()
        }
    }

    /**
     * Copies the trimmed id from the active buffer into that page's item and posts it on the
     * study_normal_fragment NYBus channel; an index outside items does nothing.
     */
    private fun postDataToFragment(position: Int) {
        LogUtils.e("-----postDataToFragment----->>")
        if (position !in items.indices) return
        val item = items[position]
        if (!CONST.isOtherSC) {
            item.item_id = item_id.toString().trim { it <= ' ' }
        } else {
            item.item_other_id = item_other_id.toString().trim { it <= ' ' }
        }
        NYBus.get().post(
            item, "study_normal_fragment"
        )
    }

    /**
     * The isBack branch resets the adapter and selection to 0, so setChannel (with isFirst set by
     * initChannel) builds new tabs instead of updating the old ones.
     */
    private fun isShowVideoChannel() {
        setMainSC()
        if (isBack) {
            isBack = false
            isRefresh = false
            mExamplePagerAdapter = null
            click_position = 0
            setItems()
            setChannel()
        } else {
            setItems()
            setChannel()
        }
    }

    private fun setMarqueeUnit(notice: String?) {
        requireView().findViewById<TextView>(R.id.marquee_unit)?.text = notice
    }

    /**
     * Asks for the unread message count for CONST.userInfo.id; with no user or id it releases the
     * guard and sends nothing.
     */
    private fun getNum() {
        if (isMessageRefresh) {
            return
        } else {
            isMessageRefresh = true
        }
        if (CONST.userInfo == null) {
            isMessageRefresh = false
            return
        }
        if (CONST.userInfo?.id == null) {
            isMessageRefresh = false
            return
        }
        val request = "{\"data\":{\"uid\":\"" + CONST.userInfo?.id + "\"}}"

        val params = Utils.getParams()
        params["uid"] =
            (if (CONST.userInfo != null && CONST.userInfo?.id != null) CONST.userInfo!!.id!!.trim { it <= ' ' } else "")

        LogUtils.e("---GET_MSG_NUM--->>$request")
        OkHttpUtils.post()//

            .url("http://api.example:8081/center?m=App&c=Message&a=ReadAll" + Utils().getToken())
            .params(params)
            .tag(this)
            .build()//
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    showMessageDot(false)
                    LogUtils.e("---error--->>" + e.message)
                    isMessageRefresh = false
                    ToastUtil.showToast("网络不通,请重试?")
                }

                override fun onResponse(response: String?, id: Int) {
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

    /**
     * Shows the message dot only when the status is success and content.len is above 0; any other
     * status, a missing status or a zero count hides it.
     */
    @Throws(JSONException::class)
    fun getNumSuccess(response: String?) {
        val jsonobject = JSONObject(response)
        if (jsonobject.has("status")) {
            val state = jsonobject.getInt("status")
            if (state == NetInfo.NET_GET_SUCCESS) {
                val messageNumResponse = Gson().fromJson(response, MessageNumResponse::class.java)
                val num = messageNumResponse.content
                if (num != null && num.len > 0) {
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

    /**
     * True means the next setChannel rebuilds pages and tabs; initChannel sets it and setChannel
     * clears it on its first call.
     */
    private var isFirst = true

    /**
     * Dispatches on resultCode, not requestCode: 1201 re-reads the message count and 1202 reloads
     * the channels from scratch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode---->>$resultCode")
        when (resultCode) {
            1201 -> {
                refreshMessageNum()
            }
            1202 -> backRefreshData()
            else -> {
            }
        }
    }

    /**
     * Clears both filter ids and marks a back refresh, so the reload rebuilds tabs at page 0 with
     * empty filters.
     */
    private fun backRefreshData() {
        isBack = true
        item_id.setLength(0)
        item_other_id.setLength(0)
        setFilterImg()
        initChannel()
    }

    /**
     * Clears the guard first, so getNum sends even if an earlier count request is still flagged.
     */
    private fun refreshMessageNum() {
        if (null != requireView().findViewById<ImageView>(R.id.msg_img)) {
            isMessageRefresh = false
            getNum()
        }
    }

    fun goMailListAct() {
        val intent = Intent(requireActivity(), MailListTwoActivity::class.java)
        intent.putExtra("mark", 3)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    /**
     * Only a user with a unit whose id passes Utils.isTextNull can choose a unit; anyone else gets
     * the guest toast.
     */
    fun choiceUnit() {
        if (CONST.unit != null && Utils.isTextNull(CONST.unit?.id)) {
            getUnitList()
        } else {
            ToastUtil.showToast("您是游客,不能选择单位")
        }
    }

    fun goScanAct() {
        startActivityForResult(
            Intent(
                requireActivity(),
                SimpleCaptureActivity::class.java
            ), 120
        )
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    fun goSearchAct() {
        startActivity(Intent(requireActivity(), MainSearchActivity::class.java))
        activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
    }

    /**
     * Posts the current channel's id to the main NYBus channel; nothing is posted when there are
     * no items yet.
     */
    fun filterSC() {
        if (click_position !in items.indices) return
        NYBus.get().post(
            items[click_position].video_type!!.trim { it <= ' ' },
            "main"
        )
    }

    fun goMessageAct() {
        startActivityForResult(
            Intent(
                requireActivity(),
                MessageActivity::class.java
            ), 1200
        )
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    /**
     * 获取单位列表
     */
    private fun getUnitList() {
        // Returns when a list request already holds the shared isRefresh guard.
        if (isRefresh) {
            return
        } else {
            isRefresh = true
        }
        if (dialog != null) dialog!!.show()
        if (CONST.unit == null) {
            isRefresh = false
            if (dialog != null) dialog!!.dismiss()
            return
        }
        // Used only in the log; the posted params carry isOpen "2" and the trimmed officeId.
        val request = "{\"data\":{\"officeId\":\"" + CONST.unit?.id?.trim { it <= ' ' } + "\"isOpen\"" + 1 + "\"}}"

        val params = Utils.getParams()
        params["isOpen"] = "2"
        params["officeId"] =
            (if (CONST.unit != null && CONST.unit?.id != null) CONST.unit!!.id!!.trim { it <= ' ' } else "")

        LogUtils.e("---GET_MAIN_UNIT_LIST--->>$request")
        OkHttpUtils.post()//
            .url("http://api.example:8081/center?m=App&c=Public&a=OfficeList" + Utils().getToken())
            .params(params)
            .tag(this)
            .build()//
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    LogUtils.e("---error--->>" + e.message)
                    isRefresh = false
                    if (dialog != null) dialog!!.dismiss()
                    ToastUtil.showToast("网络不通,请重试?")
                }

                override fun onResponse(response: String?, id: Int) {
                    isRefresh = false
                    if (dialog != null) dialog!!.dismiss()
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
        val jsonobject = JSONObject(response)
        if (jsonobject.has("status")) {
            val state = jsonobject.getInt("status")
            endToLogin(activity, state)
            if (state == NetInfo.NET_GET_SUCCESS) {
                if (jsonobject.has("content")) {
                    val content = jsonobject.getString("content").trim { it <= ' ' }
                    if ("" == content || "null" == content.toLowerCase()) {
                        return
                    }
                    val allUnits = AllUnits(jsonobject.getJSONObject("content"))

                    val intent = Intent(requireActivity(), ChoiceUnitActivity::class.java)
                    intent.putExtra("all_city", allUnits)
                    intent.putExtra("mark", 2)
                    // Started on the host activity, so request code 1111's result goes to the
                    // activity's onActivityResult, not this fragment's.
                    activity?.startActivityForResult(intent, 1111)
                    activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
                }
            } else {
                if (jsonobject.has("msg")) {
                    ToastUtil.showToast(jsonobject.getString("msg"))
                }
            }
        }
    }

    /**
     * Per-page request items rebuilt by setItems; postDataToFragment edits entries in place and
     * filterSC reads video_type from them.
     */
    internal var items: MutableList<MainChoiceItem> = ArrayList()
}
