package com.zalmebex.ndrcsharebook.frag.main

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.main.nn.NNMainColumnTwoViewBinder
import com.zalmebex.ndrcsharebook.binder.main.nn.NNNewsViewBinder
import com.zalmebex.ndrcsharebook.binder.main.nn.NNSecondaryColumnViewBinder
import com.zalmebex.ndrcsharebook.binder.main.nn.NNSpiritViewBinder
import com.zalmebex.ndrcsharebook.binder.main.nn.NNWeatherViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalCarouselViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainCarouselItem
import com.zalmebex.ndrcsharebook.model.main.NNMainColumnContent
import com.zalmebex.ndrcsharebook.model.main.NNMainColumnTwo
import com.zalmebex.ndrcsharebook.model.main.NNNews
import com.zalmebex.ndrcsharebook.model.main.NNSecondaryColumn
import com.zalmebex.ndrcsharebook.model.main.NNSpirit
import com.zalmebex.ndrcsharebook.model.main.NNWeather
import com.zalmebex.ndrcsharebook.model.main.NormalNNItem
import com.zalmebex.ndrcsharebook.model.message.MessageNumResponse
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.NanNingMainPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.NanNingMainView
import com.zalmebex.ndrcsharebook.ui.ChoiceUnitActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.MailListTwoActivity
import com.zalmebex.ndrcsharebook.ui.MainSearchActivity
import com.zalmebex.ndrcsharebook.ui.MessageActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.TwoLevelColumnActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity2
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
import java.util.ArrayList

import me.drakeet.multitype.MultiTypeAdapter

import net.lucode.hackware.magicindicator.buildins.UIUtil

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class NanNingMainFragment : BaseFragment<NanNingMainView, BasePresenter<NanNingMainView>>(), NanNingMainView {
    /**
     * 弹框
     */
    internal var dialog: SpotsDialog? = null
    /**
     * 标志回退
     */
    private var isBack: Boolean = false
    /**
     * message的num是否在刷新
     */
    private var isMessageRefresh: Boolean = false

    private var isPrepared: Boolean = false
    /**
     * 标志刷新
     */
    private var isRefresh: Boolean = false
    /**
     * 网络请求的tag
     */
    private val okhttpTag = "nn_main_fragment"
    private val items = ArrayList<Any>()
    private val adapter = MultiTypeAdapter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        NYBus.get().register(this,okhttpTag)
        return inflater.inflate(R.layout.fragment_nn_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<NanNingMainView> {
        return NanNingMainPresenter()
    }

    private fun createDialog() {
        dialog = SpotsDialog(requireActivity(), R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    @Subscribe(channelId = "nn_main_fragment", threadType = NYThread.MAIN)
    fun onEvent(content: String) {
        LogUtils.e("-------content------>>$content")
        getList()
        getNum()
    }

    override fun onDestroy() {
        super.onDestroy()
        NYBus.get().unregister(this, okhttpTag)
        OkHttpUtils.getInstance().cancelTag(okhttpTag)
    }

    /**点击事件*/
    private fun initClick() {
        requireView().findViewById<ImageView>(R.id.msg_img)?.setOnClickListener(FastClick(this))
        requireView().findViewById<View>(R.id.view_search)?.setOnClickListener(FastClick(this))
        requireView().findViewById<ImageView>(R.id.scan_img)?.setOnClickListener(FastClick(this))
        requireView().findViewById<View>(R.id.view_choice_unit)?.setOnClickListener(FastClick(this))
        requireView().findViewById<ImageView>(R.id.mail_list_img)?.setOnClickListener(FastClick(this))
    }

    /**开始展示*/
    private fun initData() {
        setData()
        lazyLoad()
    }

    private fun setData() {
        val userInfo = CONST.userInfo
        val mailListImg = requireView().findViewById<ImageView>(R.id.mail_list_img)
        if (userInfo?.isOpenClient == 1) {
            mailListImg?.visibility = View.VISIBLE
        } else {
            mailListImg?.visibility = View.GONE
        }
        setTopView()
        initRecycleView()
    }

    private fun setTopView() {
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            var height = resources.getDimensionPixelSize(resourceId)
            if (height == 0) {
                height = UIUtil.dip2px(BaseApplication.mContext, 30.0)
            }
            height += UIUtil.dip2px(BaseApplication.mContext, 2.0)
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, height)
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            requireView().findViewById<View>(R.id.view_nn_top_top)?.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initRecycleView() {
        registerRecyclerView()
        /*设置布局*/
        val manager = GridLayoutManager(requireActivity(), 4)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items[position] is NNSecondaryColumn) {
                    1
                } else {
                    4
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = manager
        recyclerView?.adapter = adapter
        /*取消动画*/
        (recyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        /*刷新*/
        val refreshLayout = requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                getList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            }
        })
        /*滑动*/
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(BaseApplication.mContext).resumeRequests()
                } else {
                    Glide.with(BaseApplication.mContext).pauseRequests()
                }
            }
        })
    }

    private fun registerRecyclerView() {
        val norCarouselBinder = NormalCarouselViewBinder()
        val weatherBinder = NNWeatherViewBinder()
        val spiritBinder = NNSpiritViewBinder()
        val newsBinder = NNNewsViewBinder()
        val columnTwoBinder = NNMainColumnTwoViewBinder()
        val columnBinder = NNSecondaryColumnViewBinder()
        val emptyBottomBinder = MainEmptyViewBinder(Utils.getWinHeight() * 25 / 40, R.color.white)
        norCarouselBinder.setLis(object : NormalCarouselViewBinder.OnClickLis {
            override fun picClick(item: MainCarouselItem) {
                carouselClick(item)
            }
        })
        val unit = CONST.unit!!
        weatherBinder.setWeatherNeeded(unit.weatherNeeded)
        spiritBinder.setOfficeId(unit.id)
        spiritBinder.setLis(object : NNSpiritViewBinder.OnClickLis {
            override fun toWebSpiritActClick() {
                toSpiritWeb()
            }
        })
        newsBinder.setLis(object : NNNewsViewBinder.OnClickLis {
            override fun oneNewsClick(id: String, title: String, url: String, position: Int, type: String) {
            }

            override fun twoNewsClick(id: String, title: String, url: String, position: Int, type: String) {
            }

            override fun threeNewsClick(id: String, title: String, url: String, position: Int, type: String) {
            }

            override fun fgNewsClick(id: String, position: Int, type: String) {
                toTwoLevelColumnAct(id, "发改新闻", "", type, "")
            }
        })
        columnTwoBinder.setLis(object : NNMainColumnTwoViewBinder.OnClickLis {
            override fun mainColumnActClick(id: String, title: String, typeId: String, position: Int, type: String) {
                toTwoLevelColumnAct(id, title, typeId, type, "")
            }

            override fun toContentClick(column: NNMainColumnContent, position: Int) {
                toContentAct(column)
            }
        })
        columnBinder.setLis(object : NNSecondaryColumnViewBinder.OnClickLis {
            override fun toTwoColumnActClick(id: String, title: String, position: Int, type: String, imgUrl: String) {
                LogUtils.d("toTwoColumnActClick..." + title)
                toTwoLevelColumnAct(id, title, "", type, imgUrl)
            }
        })
        adapter.register(MainCarousel::class.java, norCarouselBinder)
        adapter.register(NNWeather::class.java, weatherBinder)
        adapter.register(NNSpirit::class.java, spiritBinder)
        adapter.register(NNNews::class.java, newsBinder)
        adapter.register(NNMainColumnTwo::class.java, columnTwoBinder)
        adapter.register(NNSecondaryColumn::class.java, columnBinder)
        adapter.register(EmptyBottom::class.java, emptyBottomBinder)
    }

    private fun toSpiritWeb() {
        val intent = Intent(requireActivity(), WebActivity::class.java)
        intent.putExtra("from", 3)
        intent.putExtra("title", "南宁发改精神")
        intent.putExtra("url", "http://server.example:11380/fgsb/index.html")
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun toContentAct(column: NNMainColumnContent) {
        if ("1" == column.displayType.trim { it <= ' ' }) {
            if (Utils.isTextNull(column.url)) {
                val intent = Intent(requireActivity(), WebActivity::class.java)
                intent.putExtra("url", column.url)
                intent.putExtra("id", column.id)
                intent.putExtra("title", column.title)
                intent.putExtra("from", 1)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }
        } else if ("2" == column.displayType.trim { it <= ' ' }) {
            if (Utils.isTextNull(column.id) && "0" == column.isEdata.trim { it <= ' ' }) {
                val intent = Intent(requireActivity(), EBookDetailsActivity::class.java)
                intent.putExtra("id", column.id.trim { it <= ' ' })
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            } else if (Utils.isTextNull(column.id) && "1" == column.isEdata.trim { it <= ' ' }) {
                val intent = Intent(requireActivity(), NormativeDocumentActivity::class.java)
                intent.putExtra("id", column.id.trim { it <= ' ' })
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }
        }
    }

    /**进入二级栏目界面，经济指标栏目进入网页*/
    private fun toTwoLevelColumnAct(id: String, title: String, typeId: String, type: String, imgUrl: String) {
        LogUtils.e("----$title")
        if (title.contains("经济指标")) {
            val intent = Intent(requireActivity(), WebActivity2::class.java)
            intent.putExtra("title", resources.getString(R.string.economic_indicator))
            intent.putExtra("url", "http://server.example:11380/web_pdf/index.html?bookId=")
            intent.putExtra("bookId", "1589502851533")
            intent.putExtra("iseIn", 130)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        } else {
            val intent = Intent(requireActivity(), TwoLevelColumnActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("title", title)
            intent.putExtra("show_bottom", "2" == type)
            intent.putExtra("type", "1" == type)
            intent.putExtra("typeId", typeId)
            intent.putExtra("imgUrl", imgUrl)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    private fun carouselClick(item: MainCarouselItem) {
        if (Utils.isTextNull(item.url)) {
            val intent = Intent(requireActivity(), WebActivity::class.java)
            intent.putExtra("url", item.url)
            intent.putExtra("id", item.id)
            intent.putExtra("title", item.title)
            intent.putExtra("from", 1)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        }
    }

    private fun getList() {
        LogUtils.e("------getList----->>")
        if (isRefresh) {
            return
        }
        isRefresh = true
        startRefresh()
        val params = Utils.getParams()
        LogUtils.e("---GET_MAIN_NN_LIST--->>")
        val url = "http://server.example:8081/center?m=App&c=Index&a=NN" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag(okhttpTag)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isRefresh = false
                        stopRefresh()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        isRefresh = false
                        LogUtils.e("GET_MAIN_LIST_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                getListSuccess(response)
                            } else {
                                stopRefresh()
                            }
                        } catch (e: JSONException) {
                            stopRefresh()
                            e.printStackTrace()
                        }
                    }
                })
    }

    @Throws(JSONException::class)
    fun getListSuccess(response: String?) {
        val json = JSONObject(response)
        if (json.has("status")) {
            val status = json.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (json.has("content")) {
                    val contentStr = json.getString("content").trim { it <= ' ' }
                    if ("" != contentStr && "null" != contentStr.toLowerCase()) {
                        val contentJson = json.getJSONObject("content")
                        val (carousel, columns) = NormalNNItem(contentJson)
                        items.clear()
                        if (carousel.items.isNotEmpty()) {
                            items.add(carousel)
                        }
                        if (columns.size > 0) {
                            items.addAll(columns)
                        }
                        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                        adapter.items = items
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                stopRefresh()
            }
        } else {
            stopRefresh()
        }
    }

    /**停止刷新*/
    private fun stopRefresh() {
        items.clear()
        items.add(EmptyBottom("暂无内容", Utils.getWinWidth() * 15 / 10, 1))
        adapter.items = items
        adapter.notifyDataSetChanged()
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
    }

    /**开始刷新*/
    private fun startRefresh() {
        items.clear()
        items.add(EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10))
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    private fun initUI() {
        isPrepared = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("---onHiddenChanged--->>$hidden")
        if (!hidden) {
            lazyLoad()
        }
    }

    private fun showMessageDot(isShow: Boolean) {
        if (isShow) {
            view?.findViewById<ImageView>(R.id.msg_img)?.setImageResource(R.drawable.msg_white_yes)
        } else {
            view?.findViewById<ImageView>(R.id.msg_img)?.setImageResource(R.drawable.msg_white_no)
        }
    }

    /**加载未读消息和栏目数据*/
    private fun lazyLoad() {
        LogUtils.e("-----lazyLoad--->>")
        if (!isPrepared) {
            return
        }
        getNum()
        initChannel()
    }

    private fun initChannel() {
        val unit = CONST.unit
        setMarqueeUnit(if (unit != null && Utils.isTextNull(unit.sourceName)) unit.sourceName else "游客")
        getList()
    }

    private fun setMarqueeUnit(notice: String?) {
        requireView().findViewById<TextView>(R.id.marquee_unit)?.text = notice
    }

    /**更新未读消息*/
    private fun getNum() {
        if (isMessageRefresh) {
            return
        }
        isMessageRefresh = true
        if (CONST.userInfo == null) {
            isMessageRefresh = false
            return
        }
        val userInfo = CONST.userInfo
        if (userInfo?.id == null) {
            isMessageRefresh = false
            return
        }
        val json = "{\"data\":{\"uid\":\"" + (CONST.userInfo?.id) + "\"}}"
        val params = Utils.getParams()
        params.put("uid", CONST.userInfo?.id?.trim { it <= ' ' } ?: "")
        LogUtils.e("---GET_MSG_NUM--->>$json")
        val url = "http://server.example:8081/center?m=App&c=Message&a=ReadAll" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag(this)
                .build()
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

    @Throws(JSONException::class)
    fun getNumSuccess(response: String?) {
        val json = JSONObject(response)
        if (json.has("status")) {
            val status = json.getInt("status")
            if (status == NetInfo.NET_GET_SUCCESS) {
                val numResponse = Gson().fromJson(response, MessageNumResponse::class.java)
                val num = numResponse.content
                if (num != null && num.len > 0)
                    showMessageDot(true)
                else
                    showMessageDot(false)
            } else {
                showMessageDot(false)
            }
        } else {
            showMessageDot(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode---->>$resultCode")
        when (resultCode) {
            1202 -> againRefreshData()
            1201 -> againRefreshMessageNum()
        }
    }

    private fun againRefreshData() {
        isBack = true
        initChannel()
    }

    /**更新消息*/
    private fun againRefreshMessageNum() {
        if (requireView().findViewById<ImageView>(R.id.msg_img) != null) {
            isMessageRefresh = false
            getNum()
        }
    }

    fun toMailListAct() {
        val intent = Intent(requireActivity(), MailListTwoActivity::class.java)
        intent.putExtra("mark", 3)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    fun choiceUnit() {
        if (CONST.unit == null) {
            ToastUtil.showToast("您是游客,不能选择单位")
            return
        }
        getUnitList()
    }

    fun toScanAct() {
        startActivityForResult(Intent(requireActivity(), SimpleCaptureActivity::class.java), 120)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    fun toSearchAct() {
        val intent = Intent(requireActivity(), MainSearchActivity::class.java)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
    }

    /**进入消息界面*/
    fun toMessageAct() {
        val intent = Intent(requireActivity(), MessageActivity::class.java)
        startActivityForResult(intent, 1200)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun getUnitList() {
        if (isRefresh) {
            return
        }
        isRefresh = true
        if (dialog != null) {
            dialog?.show()
        }
        if (CONST.unit == null) {
            isRefresh = false
            if (dialog != null) {
                dialog?.dismiss()
            }
            return
        }
        val unit = CONST.unit
        val json = "{\"data\":{\"officeId\":\"" + unit?.id?.trim { it <= ' ' } + "\"" +
                "isOpen" + "\"" + "1" + "\"}}"
        val params = Utils.getParams()
        params.put("isOpen", "1")
        params.put("officeId", CONST.unit?.id?.trim { it <= ' '} ?: "")
        LogUtils.e("---GET_MAIN_UNIT_LIST--->>$json")
        val url = "http://server.example:8081/center?m=App&c=Public&a=OfficeList" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("---error--->>" + e.message)
                        isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }
                        ToastUtil.showToast("网络不通,请重试?")
                    }

                    override fun onResponse(response: String?, id: Int) {
                        isRefresh = false
                        if (dialog != null) {
                            dialog?.dismiss()
                        }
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
        val json = JSONObject(response)
        if (json.has("status")) {
            val status = json.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                if (json.has("content")) {
                    val contentStr = json.getString("content").trim { it <= ' ' }
                    if ("" != contentStr && "null" != contentStr.toLowerCase()) {
                        val contentJson = json.getJSONObject("content")
                        val units = AllUnits(contentJson)
                        val intent = Intent(requireActivity(), ChoiceUnitActivity::class.java)
                        intent.putExtra("all_city", units)
                        intent.putExtra("mark", 1)
                        activity?.startActivityForResult(intent, 1111)
                        activity?.overridePendingTransition(R.anim.down_in, R.anim.anim_no)
                    }
                }
            } else if (json.has("msg")) {
                ToastUtil.showToast(json.getString("msg"))
            }
        }
    }

    private class FastClick(aty: NanNingMainFragment) : OnClickFastListener() {
        private val atyInstance = WeakReference(aty)

        override fun onFastClick(v: View) {
            val fragment = atyInstance.get() ?: return
            if (!fragment.isHidden) {
                when (v.id) {
                    R.id.view_choice_unit -> fragment.choiceUnit()
                    R.id.scan_img -> fragment.toScanAct()
                    R.id.view_search -> fragment.toSearchAct()
                    R.id.msg_img -> fragment.toMessageAct()
                    R.id.mail_list_img -> fragment.toMailListAct()
                }
            }
        }
    }
}
