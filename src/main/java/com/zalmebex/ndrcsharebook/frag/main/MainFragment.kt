/*
 * Drives the home screen: it loads the current unit's channels, builds one child page per channel
 * in a ViewPager with a tab strip, and can show a horizontal row of video sub-channels for the
 * selected channel. Data flows from getList to getListSuccess to isShowVideoChannel, which either
 * fetches sub-channels through getVChannelList or goes straight to setChannel. On the first load
 * setChannel builds the pages; after that it posts a MainChoiceItem for the current page over
 * NYBus. items is rebuilt in step with mDataList, so postDataToFragment(i) can index both by page.
 * Boolean flags such as isRefresh, isFirst, isBack and isRefreshData coordinate these asynchronous
 * steps, and bus events and activity results re-enter the flow to apply filters or reload.
 */
package com.zalmebex.ndrcsharebook.frag.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.zalmebex.ndrcsharebook.binder.main.video.VideoChannelsViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.frag.mainchannel.ChannelEBookFragment
import com.zalmebex.ndrcsharebook.frag.mainchannel.ChannelNormalFragment
import com.zalmebex.ndrcsharebook.model.main.ChannelsResponse
import com.zalmebex.ndrcsharebook.model.main.MainChannel
import com.zalmebex.ndrcsharebook.model.main.MainChoiceItem
import com.zalmebex.ndrcsharebook.model.main.VideoChannel
import com.zalmebex.ndrcsharebook.model.main.VideoChannelsResponse
import com.zalmebex.ndrcsharebook.model.message.MessageNumResponse
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.MainFragmentPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.MainFragmentView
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
import com.zalmebex.ndrcsharebook.view.SuspendButtonLayout
import com.zalmebex.ndrcsharebook.view.picker.model.AllUnits
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference
import me.drakeet.multitype.MultiTypeAdapter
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

class MainFragment : BaseFragment<MainFragmentView, BasePresenter<MainFragmentView>>(), MainFragmentView, SuspendButtonLayout.OnSuspendListener {
    /**
     * Handles the floating button. On a click, when the unit's name contains the marker text, it
     * moves the pager to the first channel whose name contains the marker character or whose id
     * equals the fixed id. If no channel matches, the page does not change. The button is closed
     * for every status, not just clicks, and a unit with a null name throws because of the !! on
     * name.
     */
    override fun onButtonStatusChanged(status: Int) {
        LogUtils.e("dev status=$status")
        if (status == SuspendButtonLayout.STATUS_CLICK) {
            if (CONST.unit!=null){
                if (CONST.unit?.name!!.contains("国家发")){
                    LogUtils.e("---dev  clickPosition$clickPosition")
                    val size = mDataList.size
                    // 跳转到疫情频道
                    for (i in 0 until size) {
                        if (mDataList[i].name.contains("疫")||mDataList[i].id=="d390203bb2ac47b591c6e3431da1696c") {
                            LogUtils.e("---dev  index$i")
                            view!!.findViewById<ViewPager>(R.id.view_pager)?.currentItem = i
                            break
                        }
                    }
                }
            }
        }
        view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.closeSuspendButton()
    }

    /**
     * Serves both as the NYBus channel id for registration and as the OkHttp tag on the channel
     * requests, so cancelTag(okhttp_tag) aborts pending getList and getVChannelList calls.
     */
    private val okhttp_tag = "main_fragment"
    /**
     * Set by initUI; lazyLoad returns early until it is true.
     */
    private var isPrepared = false
    /**
     * In-flight guard for getNum: repeated calls are dropped until a callback resets it.
     */
    private var isMessageRefresh = false
    /**
     * One in-flight guard shared by getList, getVChannelList and getUnitList, so while one request
     * is pending the others return at once. setVpScrollStatus and isShowVideoChannelIsBack force
     * it back to false.
     */
    private var isRefresh = false
    /**
     * Marks that a page's data is ready to be posted. backRefresh posts once and clears it, and
     * isShowVideoChannel resets it to false at the start of every selection.
     */
    private var isRefreshData = false
    private var mCommonNavigator: CommonNavigator? = null
    private var mExamplePagerAdapter: GradientTabStripAdapter? = null
    /**
     * Blocking progress dialog, shown by getList and getUnitList and dismissed by the request
     * callbacks and by the setChannel branches.
     */
    internal var dialog: SpotsDialog? = null
    /**
     * Channels of the current unit in tab order; page i, fragments[i] and items[i] all refer to
     * mDataList[i].
     */
    private val mDataList = ArrayList<MainChannel>()
    /**
     * Video sub-channels of the selected channel; this list is also the horizontal list's items.
     */
    private val vChannelList = ArrayList<VideoChannel>()
    private val fragments = ArrayList<Fragment>()
    /**
     * Set by againRefreshData so that the next isShowVideoChannel takes the reset path, which
     * rebuilds the pager from page 0.
     */
    private var isBack = false
    /**
     * True while the pager drags or settles, or right after a tab tap; backRefresh does not post
     * while it is set.
     */
    private var isViewPagerScroll = false
    internal lateinit var adapter: MultiTypeAdapter
    private var videoChannelsViewBinder: VideoChannelsViewBinder? = null
    /**
     * Whether the current page uses sub-channels; when false, addItemToItems sends an empty
     * video_type.
     */
    private var isVType = false
    /**
     * The selected sub-channel; setItemId passes it to setMainSC to restore the matching filter
     * mode.
     */
    private var mVideoChannel: VideoChannel? = null
    private var isChoiceType = false
    /**
     * Index of the selected page, updated in onPageSelected and reset to 0 on a back reload.
     */
    private var clickPosition = 0
    var link:String=""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        NYBus.get().register(this, okhttp_tag)
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * The dialog must exist before initData, because lazyLoad reaches getList, which shows it.
     * initUI must also set isPrepared before lazyLoad runs, or nothing loads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()

    }

    override fun createPresenter(): BasePresenter<MainFragmentView> {
        return MainFragmentPresenter()
    }

    /**
     * The user cannot dismiss the dialog, so each request path has to dismiss it itself.
     */
    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    /**
     * Receives strings posted on the main_fragment channel, on the main thread. "1000" refreshes
     * the current page and the message count, "1001" refreshes only the count, and any other
     * string is taken as a filter id.
     */
    @Subscribe(channelId = ["main_fragment"], threadType = NYThread.MAIN)
    fun onEvent(content: String) {
        LogUtils.e("-------content------>>$content")
        when (content) {
            "1000" -> backRefresh()
            "1001" -> getNum()
            else -> otherRefresh(content)
        }
    }

    /**
     * Cancels only requests tagged okhttp_tag; getNum, getUnitList and getFloat do not carry that
     * tag.
     */
    override fun onDestroy() {
        super.onDestroy()
        NYBus.get().unregister(this, okhttp_tag)
        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
    }

    /**
     * Puts the received id into the buffer for the active filter mode (itemOtherId when
     * CONST.isOtherSC, otherwise itemId) and drops pending tagged requests. It then calls
     * setChannel, which builds the pages on a first load and otherwise posts the current page's
     * item with the new id.
     */
    private fun otherRefresh(content: String) {
        isChoiceType = true

        if (!CONST.isOtherSC) {
            itemId.setLength(0)
            itemId.append(content)
        } else {
            itemOtherId.setLength(0)
            itemOtherId.append(content)
        }

        OkHttpUtils.getInstance().cancelTag(okhttp_tag)
        LogUtils.e("-------11111------>>")
        setFilterImg()
        setChannel()
    }

    /**
     * Rebuilds the filter ids from CONST.scModel. It posts the current page's item only when the
     * data was marked ready and the pager is idle, then refreshes the message count.
     */
    private fun backRefresh() {
        LogUtils.e("----isRefreshData--->>$isRefreshData")
        setItemId()
        if (isRefreshData&&!isViewPagerScroll) {
            isRefreshData = false
            postDataToFragment(clickPosition)
        }
        getNum()
    }

    /**
     * Shows the red icon when the active classification list (main or other, chosen by
     * CONST.isOtherSC) has at least one entry, and the grey icon when that list is null or empty.
     */
    private fun setFilterImg() {
        val sClassification = if (!CONST.isOtherSC) {
            CONST.sClassification
        } else {
            CONST.otherSClassification
        }
        if (sClassification == null || sClassification.size <= 0) {
            view!!.findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_gray)
        } else {
            view!!.findViewById<ImageView>(R.id.filter_img)?.setImageResource(R.drawable.filter_red)
        }
    }

    /**
     * Each clickable view gets its own FastClick holding a weak reference to this fragment. The
     * floating button is shown and positioned here, but initChannel and getFloat decide its final
     * visibility.
     */
    private fun initClick() {
        view!!.findViewById<ImageView>(R.id.msg_img)?.setOnClickListener(FastClick(this))
        view!!.findViewById<View>(R.id.view_search)?.setOnClickListener(FastClick(this))
        view!!.findViewById<ImageView>(R.id.scan_img)?.setOnClickListener(FastClick(this))
        view!!.findViewById<View>(R.id.view_choice_unit)?.setOnClickListener(FastClick(this))
        view!!.findViewById<ImageView>(R.id.filter_img)?.setOnClickListener(FastClick(this))
        view!!.findViewById<ImageView>(R.id.mail_list_img)?.setOnClickListener(FastClick(this))
        view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.showSuspendButton()
        view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.setOnSuspendListener(this)
        view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.setPosition(true, 28)
    }

    /**
     * setData prepares the views before lazyLoad starts the requests whose callbacks fill them.
     */
    private fun initData() {
        setData()
        lazyLoad()
    }

    /**
     * The mail-list icon is visible only when userInfo.isOpenClient is 1; a missing userInfo
     * counts as 0 and hides it.
     */
    private fun setData() {
        val userInfo = CONST.userInfo
        val mailListImg = view!!.findViewById<ImageView>(R.id.mail_list_img)
        if ((userInfo?.isOpenClient ?: 0) == 1) {
            mailListImg?.visibility = View.VISIBLE
        } else {
            mailListImg?.visibility = View.GONE
        }
        setTopView()
        initRecycleView()
    }



    /**
     * Main-mode filter id, copied into each MainChoiceItem's item_id.
     */
    private val itemId = StringBuffer()
    /**
     * Other-mode filter id, sent as item_other_id while CONST.isOtherSC is true.
     */
    private val itemOtherId = StringBuffer()
    /**
     * setMainSC runs first because it sets CONST.isOtherSC, which decides which buffer is rebuilt
     * from CONST.scModel. Only that buffer is cleared; the other keeps its old content. An sc of "
     * 12 " is stored as "12". If scModel exists but the field is null, the buffer is left empty.
     */
    private fun setItemId() {
        setMainSC(mVideoChannel)
        if (!CONST.isOtherSC) {
            itemId.setLength(0)
            if (CONST.scModel != null) {
                val sc = CONST.scModel?.sc
                if (sc != null) {
                    itemId.append(sc.trim())
                }
            } else {
                itemId.append("")
            }
        } else {
            itemOtherId.setLength(0)
            if (CONST.scModel != null) {
                val otherSc = CONST.scModel?.other_sc
                if (otherSc != null) {
                    itemOtherId.append(otherSc.trim())
                }
            } else {
                itemOtherId.append("")
            }
        }
        LogUtils.e("-----item_id---->>$itemId")
        LogUtils.e("-----item_other_id---->>$itemOtherId")
    }

    /**
     * Sizes view_top_top to the status bar height plus 2dp, and uses 30dp when the reported height
     * is 0. For example, at density 3 a 72px bar gives 72 + 6 = 78px. If the dimension resource is
     * missing, the lookup throws and the catch leaves the layout unchanged.
     */
    private fun setTopView() {
        try {
            val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")//获取status_bar_height的id资源名称
            var statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId)//获取status_bar_height的值
            if (statusBarHeight == 0) {//若获取失败
                //默认取值30dp
                statusBarHeight = UIUtil.dip2px(BaseApplication.mContext, 30.0)
            }

            statusBarHeight += UIUtil.dip2px(BaseApplication.mContext, 2.0)
            val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, statusBarHeight)
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            view!!.findViewById<View>(R.id.view_top_top)?.layoutParams = layoutParams
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Sets up the horizontal sub-channel list. The binder's click callback leads to
     * videoChannelClick, and the binder also holds the selected channel_id that addItemToItems
     * reads.
     */
    private fun initRecycleView() {
        adapter = MultiTypeAdapter()
        videoChannelsViewBinder = VideoChannelsViewBinder()
        videoChannelsViewBinder?.setLis(object : VideoChannelsViewBinder.OnClickLis {
            override fun click(view: View, videoChannel: VideoChannel, position: Int) {
                videoChannelClick(videoChannel, position)
            }
        })
        adapter.register(VideoChannel::class.java, videoChannelsViewBinder!!)

        val manager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.video_channel_recycler_view)?.layoutManager = manager
        view!!.findViewById<RecyclerView>(R.id.video_channel_recycler_view)?.adapter = adapter
    }

    /**
     * Switches the filter mode to match the sub-channel and stores its value as the binder's
     * channel_id, so the redraw shows the selection and setItems copies the value into every
     * item's video_type. It then posts the current page's item. A tap on the first or last entry
     * scrolls the list to that end.
     */
    fun videoChannelClick(videoChannel: VideoChannel, position: Int) {
        mVideoChannel = videoChannel
        setMainSC(videoChannel)
        LogUtils.e("--$okhttp_tag---videoChannel.type----->>" + videoChannel.type)
        LogUtils.e("--$okhttp_tag---videoChannel.label----->>" + videoChannel.label)
        videoChannelsViewBinder?.channel_id = videoChannel.value
        isVType = true
        setItems()
        adapter.notifyDataSetChanged()
        //刷新内部viewpager内的fragment
        postDataToFragment(clickPosition)
        if (position == adapter.itemCount - 1) {
            view!!.findViewById<RecyclerView>(R.id.video_channel_recycler_view)?.smoothScrollToPosition(adapter.itemCount - 1)
        }
        if (position == 0) {
            view!!.findViewById<RecyclerView>(R.id.video_channel_recycler_view)?.smoothScrollToPosition(0)
        }
    }

    /**
     * A sub-channel of type 1 selects the other filter mode; any other type, or null, selects the
     * main mode. The filter icon follows the matching classification list.
     */
    private fun setMainSC(videoChannel: VideoChannel?) {
        CONST.isOtherSC = videoChannel != null && videoChannel.type == 1
        setFilterImg()
    }

    /**
     * Requests the channel list for CONST.unit. A guest, with a null unit, gets no request, and
     * the dialog closes at once. The response clears the guard before parsing so that the
     * follow-up getVChannelList is not blocked.
     */
    private fun getList() {
        if (isRefresh) return
        isRefresh = true
        dialog?.show()
        if (CONST.unit == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        // The JSON string is only logged; the request sends the form parameters.
        val json = "{\"data\":{\"id\":\"${CONST.unit?.id}\"}}"
        val params = Utils.getParams()
        params["id"] = CONST.unit?.id ?: ""
        LogUtils.e("---http://sharebook.example:8081/center?m=App&c=Channel&a=List--->>$json")
        OkHttpUtils
                .post()
                .url("http://sharebook.example:8081/center?m=App&c=Channel&a=List"+Utils().getToken())
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val message = e.message
                        LogUtils.e("---error--->>$message")
                        isRefresh = false
                        dialog?.dismiss()
                        ToastUtil.showToast("网络不通,请重试?")
                    }

                    override fun onResponse(response: String?, id: Int) {
                        isRefresh = false
                        LogUtils.e("GET_MAIN_CHANNEL_LIST_response: $response")
                        try {
                            // The success path runs only when Utils.isTextNull returns true for
                            // the body; otherwise the dialog is just dismissed.
                            if (Utils.isTextNull(response)) {
                                getListSuccess(response)
                            } else {
                                dialog?.dismiss()
                            }
                        } catch (e: JSONException) {
                            dialog?.dismiss()
                            e.printStackTrace()
                        }

                    }
                })
    }

    /**
     * On NET_GET_SUCCESS with a non-empty content list, replaces mDataList and continues with the
     * current page through isShowVideoChannel. An empty list keeps the old channels. Other
     * statuses show the server's msg when one is present.
     */
    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                val channelsResponse = Gson().fromJson(response, ChannelsResponse::class.java)
                val data = channelsResponse.content
                if (data != null && !data.isEmpty()) {
                    mDataList.clear()
                    mDataList.addAll(data)
                    isShowVideoChannel(clickPosition)
                } else {
                    dialog?.dismiss()
                }
            } else {
                dialog?.dismiss()
                if (jsonObject.has("msg")) {
                    val msg = jsonObject.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        } else {
            dialog?.dismiss()
        }
    }

    /**
     * Loads sub-channels for mDataList[clickPosition], so clickPosition must be a valid index into
     * mDataList.
     */
    private fun getVChannelList() {
        if (isRefresh) return
        isRefresh = true
        LogUtils.e("-----click_position---->>$clickPosition")
        val json = "{\"data\":{\"channelId\":\"" + mDataList[clickPosition].id + "\"}}"
        val params = Utils.getParams()
        params["channelId"] = mDataList[clickPosition].id
        LogUtils.e("---GET_VIDEO_CHANNEL_LIST--->>$json")
        OkHttpUtils.post()
                .url("http://sharebook.example:8081/center?m=App&c=Video&a=Type"+Utils().getToken())
                .params(params)
                .tag(okhttp_tag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val message = e.message
                        LogUtils.e("---error--->>$message")
                        isRefresh = false
                        dialog?.dismiss()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        isRefresh = false
                        dialog?.dismiss()
                        LogUtils.e("GET_VIDEO_CHANNEL_LIST_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                getVChannelListSuccess(response)
                            }
                        } catch (e: JSONException) {
                            dialog?.dismiss()
                            e.printStackTrace()
                        }

                    }
                })
    }

    /**
     * Makes the first sub-channel the default: its trimmed value goes into the binder and every
     * item, and its type sets the filter mode. setChannel then builds or refreshes the pages, and
     * isRefreshData is set last so a later backRefresh can post again.
     */
    @Throws(JSONException::class)
    fun getVChannelListSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                val channelsResponse = Gson().fromJson(response, VideoChannelsResponse::class.java)
                val data = channelsResponse.content
                if (data != null && !data.isEmpty()) {
                    vChannelList.clear()
                    vChannelList.addAll(data)
                    if (videoChannelsViewBinder != null) {
                        videoChannelsViewBinder?.channel_id = vChannelList[0].value.trim()
                    }
                    isVType = true
                    mVideoChannel = vChannelList[0]
                    setMainSC(vChannelList[0])
                    setItems()
                    // The adapter's items is pointed at vChannelList itself, so later changes to
                    // that list appear after a notify.
                    adapter.items = vChannelList
                    adapter.notifyDataSetChanged()
                    LogUtils.e("------set--vChannelList-->>")
                    setChannel()//刷新内部viewpager内的fragment
                    isRefreshData = true
                } else {
                    dialog?.dismiss()
                }
            } else {
                dialog?.dismiss()
            }
        }
    }

    private fun initUI() {
        isPrepared = true
    }

    /**
     * Each time the fragment becomes visible again, the full lazyLoad sequence runs and re-fetches
     * the channels and the message count.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("---onHiddenChanged--->>$hidden")
        if (!hidden) {
            lazyLoad()
        }
    }

    /**
     * Uses view?, so a callback that arrives after the view is gone does nothing.
     */
    private fun showMessageDot(isShow: Boolean) {
        val msgImg = view?.findViewById<ImageView>(R.id.msg_img)
        if (isShow) {
            msgImg?.setImageResource(R.drawable.msg_white_yes)
        } else {
            msgImg?.setImageResource(R.drawable.msg_white_no)
        }
    }

    /**
     * True until firstSetChannel builds the pages; initChannel sets it again, so every channel
     * reload rebuilds the fragment list.
     */
    private var isFirst = true
    /**
     * getNum and setItemId do not depend on the channel list. initChannel starts the channel
     * request, and setFilterImg shows the mode that setItemId just chose. For units whose name
     * contains the marker text, the floating-button switch is fetched as well.
     */
    private fun lazyLoad() {
        LogUtils.e("-----lazyLoad--->>")
        if (!isPrepared) {
            return
        }
        getNum()
        //重置内容，刷新item
        setItemId()
        initChannel()
        setFilterImg()
        if(CONST.unit!=null){
            if (CONST.unit?.name!!.contains("国家发")){
               getFloat()
            }
        }
    }

    /**
     * Shows the fixed guest label when there is no unit or its sourceName fails Utils.isTextNull.
     * The floating button is hidden unless the unit name contains the longer marker text, in which
     * case getFloat decides its visibility.
     */
    private fun initChannel() {
        isFirst = true
        val sourceName = if (CONST.unit != null && Utils.isTextNull(CONST.unit?.sourceName)) {
            CONST.unit!!.sourceName
        } else {
            "游客"
        }
        setMarqueeUnit(sourceName)
        getList()
        if(CONST.unit!=null){
            if (CONST.unit?.name!!.contains("国家发改")) {
                LogUtils.e("dev  示例单位")
                getFloat()
            }else{
                view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.GONE
                }
            }else{
                view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.GONE
        }

    }

    /**
     * The first call after initChannel builds the pages and tabs; later calls only dismiss the
     * dialog and post the current page's item.
     */
    private fun setChannel() {

        if (isFirst) {
            firstSetChannel()
        } else {
            otherSetChannel()
        }
    }

    private fun otherSetChannel() {
        LogUtils.e("----setChannel---2222222---->>")
        LogUtils.e("----is_choice_type------->>$isChoiceType")
        dialog?.dismiss()
        postDataToFragment(clickPosition)//刷新内部viewpager内的fragment
    }

    /**
     * With no adapter yet, the pager and tabs are created. Otherwise the existing adapter gets the
     * new fragment list. If the pager is already on page 0, the item is posted directly; otherwise
     * moving to page 0 lets the page listeners load it.
     */
    private fun firstSetChannel() {
        LogUtils.e("----setChannel---111111---->>")
        isFirst = false
        setFragments()
        dialog?.dismiss()
        if (mExamplePagerAdapter == null) {
            setMagicIndicator()
        } else {
            mCommonNavigator?.notifyDataSetChanged()
            mExamplePagerAdapter?.setFragmentList(fragments)
            mExamplePagerAdapter?.notifyDataSetChanged()
            if (clickPosition == 0) {
                postDataToFragment(clickPosition)//刷新内部viewpager内的fragment
            } else {
                view!!.findViewById<ViewPager>(R.id.view_pager)?.currentItem = 0
            }
        }
    }

    /**
     * The channel type picks the page class: "2" gives an e-book page with its bottom area, "3"
     * and "4" an e-book page without it, and any other type a normal page. A null type throws
     * because of the !!. items is rebuilt afterwards so it stays parallel to fragments.
     */
    private fun setFragments() {
        fragments.clear()
        for (i in mDataList.indices) {
            when (mDataList[i].type!!.trim()) {
                "2" -> setNDEBookFragment(i)
                "3" -> setNormalEBookFragment(i)
                "4" -> setNormalEBookFragment(i)
                else -> setNormalFragment(i)
            }
        }
        setItems()
    }

    /**
     * Each page receives its index in mDataList under "position".
     */
    private fun setNormalFragment(mark: Int) {
        val channelNormalFragment = ChannelNormalFragment()
        val bundle = Bundle()
        bundle.putInt("position", mark)
        channelNormalFragment.arguments = bundle
        fragments.add(channelNormalFragment)
    }

    private fun setNormalEBookFragment(mark: Int) {
        val channelEBookFragment = ChannelEBookFragment()
        val bundle = Bundle()
        bundle.putBoolean("show_bottom", false)
        bundle.putInt("position", mark)
        channelEBookFragment.arguments = bundle
        fragments.add(channelEBookFragment)
    }

    private fun setNDEBookFragment(mark: Int) {
        val channelEBookFragment = ChannelEBookFragment()
        val bundle = Bundle()
        bundle.putBoolean("show_bottom", true)
        bundle.putInt("position", mark)
        channelEBookFragment.arguments = bundle
        fragments.add(channelEBookFragment)
    }


    /**
     * One MainChoiceItem per channel, index-aligned with mDataList; postDataToFragment and filter
     * read it by page index.
     */
    internal var items: MutableList<MainChoiceItem> = ArrayList()
    private fun setItems() {
        items.clear()
        for (i in mDataList.indices) {
            addItemToItems(i)
        }
    }

    /**
     * item_id takes the current main filter id. video_type is the binder's trimmed channel_id only
     * while isVType is true, and empty otherwise. item_other_id is filled later, by
     * setItemOtherStatus.
     */
    private fun addItemToItems(position: Int) {
        val item = MainChoiceItem()
        item.mark = 1
        item.channel_id = mDataList[position].id
        item.item_id = itemId.toString()
        val video_type = if (videoChannelsViewBinder != null && isVType) {
            videoChannelsViewBinder?.channel_id!!.trim()
        } else {
            ""
        }
        item.video_type = video_type
        items.add(item)
    }

    /**
     * Builds the pager adapter on childFragmentManager and a tab navigator whose count and titles
     * come from mDataList, then binds the two. The closing isShowVideoChannel call runs the
     * selection again for the current page. Because isFirst is already false, the setChannel it
     * reaches posts that page's item instead of rebuilding.
     */
    private fun setMagicIndicator() {
        val fragmentManager = childFragmentManager
        mExamplePagerAdapter = GradientTabStripAdapter(fragmentManager, fragments)
        view!!.findViewById<ViewPager>(R.id.view_pager)?.adapter = mExamplePagerAdapter
        view!!.findViewById<MagicIndicator>(R.id.magic_indicator)?.setBackgroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.white))
        mCommonNavigator = CommonNavigator(activity)
        mCommonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mDataList[index].name
                // The dimension is in pixels, and textSize here takes sp, hence the conversion.
                simplePagerTitleView.textSize = ConvertUtils.px2sp(BaseApplication.mContext.resources.getDimension(R.dimen.sp_15))
                simplePagerTitleView.normalColor = ContextCompat.getColor(BaseApplication.mContext, R.color.bg_3f3636)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11)
                // Marks the pager as scrolling before the page changes, so backRefresh does not
                // post for the old page during the switch.
                simplePagerTitleView.setOnClickListener {
                    isViewPagerScroll=true
                    view!!.findViewById<ViewPager>(R.id.view_pager)?.currentItem = index
                    LogUtils.e("---" + mDataList[index].name)
                    LogUtils.e("---" + mDataList[index].id)

                }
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
        view!!.findViewById<MagicIndicator>(R.id.magic_indicator)?.navigator = mCommonNavigator
        ViewPagerHelper.bind(view!!.findViewById<MagicIndicator>(R.id.magic_indicator), view!!.findViewById(R.id.view_pager))
        view!!.findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // For units whose name contains the marker text, the floating button is hidden on the
            // matching channel and shown on other channels only when getFloat set isVis to 1. For
            // every other unit, or a guest, it stays hidden.
            override fun onPageSelected(position: Int) {
                clickPosition = position
                if (CONST.unit!=null){
                    if (CONST.unit?.name!!.contains("国家发")) {
                        LogUtils.e("---dev  示例单位")
                        LogUtils.e("---dev  clickPosition")
                        // 疫情频道上隐藏悬浮按钮，其他频道按开关显示
                        if (mDataList[clickPosition].name.contains("疫")||mDataList[clickPosition].id=="d390203bb2ac47b591c6e3431da1696c") {
                            view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.GONE
                        }else{
                            if (isVis==1){
                                view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.VISIBLE
                            }
                        }
                    }else{
                        view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.GONE
                    }
                }else{
                    view!!.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.GONE
                }
            }
            // State 0 is ViewPager.SCROLL_STATE_IDLE.
            override fun onPageScrollStateChanged(state: Int) {
                LogUtils.e("---state--->>$state")
                setVpScrollStatus(state)
            }
        })
        isShowVideoChannel(clickPosition)
    }



    /**
     * When the pager comes to rest, this clears the request guard, cancels tagged requests for the
     * previous page, stops any playing video, and runs the selection for the page it settled on.
     * For example, a swipe from page 1 to page 2 ends in state 0 with clickPosition 2, so page 2's
     * sub-channels are fetched or its item is posted.
     */
    private fun setVpScrollStatus(state: Int) {
        isViewPagerScroll = state != 0
        if (!isViewPagerScroll) {
            isRefresh = false
            OkHttpUtils.getInstance().cancelTag(okhttp_tag)
            LogUtils.e("--setVpScrollStatus----click_position-->>$clickPosition")
            JZVideoPlayer.releaseAllVideos()
            isShowVideoChannel(clickPosition)
        }
    }

    /**
     * items and mDataList must both hold the index. The item's type is true only for channel type
     * "1", and the active mode's filter id is refreshed before the item is posted on the bus
     * without a channel id.
     */
    private fun postDataToFragment(position: Int) {
        LogUtils.e("-----postDataToFragment----->>$position")
        val item = items[position]
        LogUtils.e("-----item----->>$item")
        LogUtils.e("-----type----->>" + mDataList[position].type)
        item.type = "1" == mDataList[position].type
        setItemOtherStatus(item)
        NYBus.get().post(item)
    }

    /**
     * Only the field for the active mode is overwritten; the other keeps whatever value it had.
     */
    private fun setItemOtherStatus(item: MainChoiceItem) {
        if (!CONST.isOtherSC) {
            item.item_id = itemId.toString().trim()
        } else {
            item.item_other_id = itemOtherId.toString().trim()
        }
    }

    /**
     * A pending back reload takes priority over the usual per-page logic.
     */
    private fun isShowVideoChannel(index: Int) {
       isRefreshData=false
        if (isBack) {
            isShowVideoChannelIsBack()
        } else {
            isShowVideoChannelNotBack(index)
        }
    }

    /**
     * A channel with a non-zero itemSum shows the sub-channel row and fetches its entries.
     * Otherwise the row is hidden, the main filter mode is set, and the pages are built or the
     * item posted straight away, with isRefreshData set so backRefresh can post again.
     */
    private fun isShowVideoChannelNotBack(index: Int) {
        if (mDataList[index].itemSum != 0) {
            LogUtils.e("----video_channel_re--VISIBLE->>")
            view!!.findViewById<RecyclerView>(R.id.video_channel_recycler_view)?.visibility = View.VISIBLE
            isVType = true
            getVChannelList()
        } else {
            LogUtils.e("----video_channel_re--GONE->>")
            view!!.findViewById<RecyclerView>(R.id.video_channel_recycler_view)?.visibility = View.GONE
            isVType = false
            isRefreshData=true
            setMainSC(null)
            setItems()
            setChannel()
        }
    }

    /**
     * Clears the back flag and the guard, drops the pager adapter and returns to page 0. The
     * following setChannel, with isFirst set again by initChannel, then rebuilds the pager and
     * tabs from scratch.
     */
    private fun isShowVideoChannelIsBack() {
        isBack = false
        isRefresh = false
        mExamplePagerAdapter = null
        clickPosition = 0
        setItems()
        setChannel()
    }

    private fun setMarqueeUnit(notice: String) {
        val marqueeView = view!!.findViewById<TextView>(R.id.marquee_unit)
        marqueeView?.text = notice
    }

    /**
     * Requests the unread-message count for the logged-in user; without a user or user id, no
     * request is sent and the guard is released.
     */
    private fun getNum() {
        if (isMessageRefresh) return
        isMessageRefresh = true
        if (CONST.userInfo == null) {
            isMessageRefresh = false
            return
        }
        if (CONST.userInfo?.id == null) {
            isMessageRefresh = false
            return
        }
        // The JSON string is only logged; the uid goes out as a form parameter.
        val json = "{\"data\":{\"uid\":\"${CONST.userInfo?.id}\"}}"
        val params = Utils.getParams()
        params["uid"] = CONST.userInfo?.id?.trim() ?: ""
        LogUtils.e("---GET_MSG_NUM--->>$json")
        // This request is tagged with the fragment instance, not okhttp_tag, so
        // cancelTag(okhttp_tag) does not cancel it.
        OkHttpUtils
                .post()
                .url("http://sharebook.example:8081/center?m=App&c=Message&a=ReadAll"+Utils().getToken())
                .params(params)
                .tag(this)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        showMessageDot(false)
                        val message = e.message
                        LogUtils.e("---error--->>$message")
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
     * The dot is shown only for status NET_GET_SUCCESS with content.len above 0; any other
     * outcome, including a missing status, clears it.
     */
    @Throws(JSONException::class)
    fun getNumSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            if (status == NetInfo.NET_GET_SUCCESS) {
                val messageNumResponse = Gson().fromJson(response, MessageNumResponse::class.java)
                val data = messageNumResponse.content
                if (data != null && data.len > 0) {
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
     * Dispatches on resultCode, not requestCode: 1201 re-reads the message count, and 1202 reloads
     * the channels from the first page with the filters cleared. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode---->>$resultCode")
        when (resultCode) {
            1201 -> againRefreshMessageNum()
            1202 -> againRefreshData()
        }
    }

    /**
     * isBack sends the channel reload through isShowVideoChannelIsBack, and both filter buffers
     * are emptied before initChannel starts the request.
     */
    private fun againRefreshData() {
        isBack = true
        itemId.setLength(0)
        itemOtherId.setLength(0)
        setFilterImg()
        initChannel()
    }

    /**
     * Clears the guard first, so a request still marked as running cannot block this refresh.
     */
    private fun againRefreshMessageNum() {
        if (view!!.findViewById<ImageView>(R.id.msg_img) != null) {
            isMessageRefresh = false
            getNum()
        }
    }

    /**
     * Holds the fragment weakly; clicks are ignored once it has been collected or while it is
     * hidden. Each view id maps to one action on the fragment.
     */
    private class FastClick(aty: MainFragment) : OnClickFastListener() {
        private val atyInstance: WeakReference<MainFragment> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val main = atyInstance.get()
            if (main === null || main.isHidden) {
                return
            }
            when (v.id) {
                R.id.filter_img -> main.filter()
                R.id.msg_img -> main.toMessageAct()
                R.id.scan_img -> main.toScanAct()
                R.id.view_search -> main.toSearchAct()
                R.id.view_choice_unit -> main.choiceUnit()
                R.id.mail_list_img -> main.toMailListAct()
            }
        }

    }

    fun toMailListAct() {
        val intent = Intent(activity, MailListTwoActivity::class.java)
        intent.putExtra("mark", 3)
        startActivity(intent)
        this.activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    /**
     * A guest gets a toast instead of the unit picker.
     */
    fun choiceUnit() {
        if (CONST.unit == null) {
            ToastUtil.showToast("您是游客,不能选择单位")
            return
        }
        getUnitList()
    }

    /**
     * Request code 120. onActivityResult switches on resultCode, so a scanner result has an effect
     * here only with 1201 or 1202.
     */
    fun toScanAct() {
        this.startActivityForResult(Intent(activity, SimpleCaptureActivity::class.java), 120)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    fun toSearchAct() {
        startActivity(Intent(activity, MainSearchActivity::class.java))
        activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)

    }

    /**
     * Sends the current page's trimmed video_type on the "main" channel. It does nothing while
     * items does not yet cover clickPosition, for example before the first channel load.
     */
    fun filter() {
        if (clickPosition >= items.size) return
        NYBus.get().post(items[clickPosition].video_type!!.trim(), "main")
    }

    /**
     * Request code 1200; a return with result 1201 refreshes the message dot.
     */
    fun toMessageAct() {
        this.startActivityForResult(Intent(activity, MessageActivity::class.java), 1200)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    /**
     * Shares the isRefresh guard with the channel requests, so it is ignored while one of them is
     * pending. This request has no tag, so cancelTag(okhttp_tag) does not stop it.
     */
    private fun getUnitList() {
        if (isRefresh) return
        isRefresh = true
        dialog?.show()
        val id = CONST.unit?.id?.trim()
        if (CONST.unit == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        val json = "{\"data\":{\"officeId\":\"" + id + "\"isOpen\"" + 1 + "\"}}"
        val params = Utils.getParams()
        params["isOpen"] = "1"
        params["officeId"] = CONST.unit?.id?.trim() ?: ""
        LogUtils.e("---GET_MAIN_UNIT_LIST--->>$json")
        OkHttpUtils
                .post()
                .url("http://sharebook.example:8081/center?m=App&c=Public&a=OfficeList"+Utils().getToken())
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val message = e.message
                        LogUtils.e("---error--->>$message")
                        isRefresh = false
                        dialog?.dismiss()
                        ToastUtil.showToast("网络不通,请重试?")
                    }

                    override fun onResponse(response: String?, id: Int) {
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

    private fun getFloatLink() {
        OkHttpUtils
                .post()
                .url("http://sharebook.example:8081/center?m=App&c=Maintain&a=getIosFloatLink ")
                 .params(Utils.getParams())
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        val message = e.message
                        LogUtils.e("---error--->>$message")
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("dev USER_FLOATING: $response")
                        val jsonObject = JSONObject(response)
                        if (jsonObject.has("status")) {
                            val status = jsonObject.getInt("status")
                            endToLogin(activity, status)
                            if (status == NetInfo.NET_GET_SUCCESS) {
                                if (jsonObject.has("content")) {
                                    link = jsonObject.getString("content").toString().trim()
                                    LogUtils.d("dev link=$link")
                                }
                            }
                        }
                    }
                })
    }
    /**
     * 1 when getFloat last enabled the floating button; onPageSelected reads it to decide whether
     * to show the button on ordinary channels.
     */
    private var isVis:Int=0
    /**
     * Fetches the floating-button switch. A body that contains the character 1 anywhere shows the
     * button and sets isVis to 1; any other body, or an error, hides it and sets isVis to 0. A
     * null body throws because of the !!.
     */
    private fun getFloat() {
        OkHttpUtils
            .get()
            .url("http://rap2.taobao.org:38080/app/mock/163688/yiqing/kongzhi/kaiguan")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    val message = e.message
                    LogUtils.e("---error--->>$message")
                    view?.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.GONE
                    isVis=0
                }

                override fun onResponse(response: String?, id: Int) {

                    LogUtils.e("dev USER_FLOATING: $response")
                    if (response!!.contains("1")){
                        view?.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.VISIBLE
                        isVis=1
                    }else{
                        view?.findViewById<SuspendButtonLayout>(R.id.layout)?.visibility=View.GONE
                        isVis=0
                    }
                }
            })
    }
    /**
     * Opens the unit picker only when content is present, non-blank and not the text "null". The
     * picker starts from the host activity with request code 1111, so its result goes to the
     * activity's onActivityResult, not this fragment's.
     */
    @Throws(JSONException::class)
    fun getUnitListSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        if (jsonObject.has("status")) {
            val status = jsonObject.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (jsonObject.has("content")) {
                    val content = jsonObject.getString("content").toString().trim()
                    if (content != "") {
                        val lowerCase = content.toLowerCase()
                        if (lowerCase != "null") {
                            val allCity = AllUnits(jsonObject.getJSONObject("content"))
                            val city = Intent(activity, ChoiceUnitActivity::class.java)
                            city.putExtra("all_city", allCity)
                            city.putExtra("mark", 1)
                            activity?.startActivityForResult(city, 1111)
                            activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
                        }
                    }
                }
            } else {
                if (jsonObject.has("msg")) {
                    val msg = jsonObject.getString("msg")
                    ToastUtil.showToast(msg)
                }
            }
        }
    }

    override fun onChildButtonClick(index: Int) {
    }
}
