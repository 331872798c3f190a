package com.zalmebex.ndrcsharebook.frag.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.annotation.VisibleForTesting
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.mindorks.nybus.NYBus
import com.mindorks.nybus.annotation.Subscribe
import com.mindorks.nybus.thread.NYThread
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.my.MyGridItemViewBinder
import com.zalmebex.ndrcsharebook.binder.my.MyLinearItemViewBinder
import com.zalmebex.ndrcsharebook.binder.my.MyTopItemViewBinder
import com.zalmebex.ndrcsharebook.binder.my.MyViewViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.message.MessageNum
import com.zalmebex.ndrcsharebook.model.message.MessageNumResponse
import com.zalmebex.ndrcsharebook.model.my.MyGridView
import com.zalmebex.ndrcsharebook.model.my.MyItem
import com.zalmebex.ndrcsharebook.model.my.MyLinearView
import com.zalmebex.ndrcsharebook.model.my.MyResponse
import com.zalmebex.ndrcsharebook.model.my.MySignInItem
import com.zalmebex.ndrcsharebook.model.my.MySignInResponse
import com.zalmebex.ndrcsharebook.model.my.MyTopItem
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.MyPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.MyView
import com.zalmebex.ndrcsharebook.ui.ActivationManageListActivity
import com.zalmebex.ndrcsharebook.ui.BookApplicationListActivity
import com.zalmebex.ndrcsharebook.ui.BorrowingActivity
import com.zalmebex.ndrcsharebook.ui.FileApplicationActivity
import com.zalmebex.ndrcsharebook.ui.MailListTwoActivity
import com.zalmebex.ndrcsharebook.ui.MessageActivity
import com.zalmebex.ndrcsharebook.ui.MyCollectionActivity
import com.zalmebex.ndrcsharebook.ui.MyTracksActivity
import com.zalmebex.ndrcsharebook.ui.ReadingHistoryActivity
import com.zalmebex.ndrcsharebook.ui.ReservingActivity
import com.zalmebex.ndrcsharebook.ui.ReviewCenterActivity
import com.zalmebex.ndrcsharebook.ui.SettingActivity
import com.zalmebex.ndrcsharebook.ui.StatisticalCenterActivity
import com.zalmebex.ndrcsharebook.ui.UserInfoActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity2
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_my.*
import me.drakeet.multitype.MultiTypeAdapter
import net.lucode.hackware.magicindicator.buildins.UIUtil
import okhttp3.Call
import org.json.JSONObject
import org.json.JSONException

class MyFragment: BaseFragment<MyView, BasePresenter<MyView>>(), MyView {
    internal var dialog: SpotsDialog? = null
    private val okhttpTag = "my_fragment"
    private var isPrepared = false//是否加载完成
    private var isRefresh = false
    private var isMessageRefresh = false
    private var msgNum: MessageNum? = null
    @VisibleForTesting
    internal var items: MutableList<Any> = ArrayList()
    @VisibleForTesting
    internal lateinit var adapter: MultiTypeAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NYBus.get().register(this, okhttpTag)
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): BasePresenter<MyView> {
        return MyPresenter()
    }

    /**
     * 初始化提示框
     */
    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    @Subscribe(channelId = "my_fragment", threadType = NYThread.MAIN)
    fun onEvent(content: String){
        LogUtils.e("-------content------>>$content")
        if ("1001" == content) {
            getNum()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NYBus.get().unregister(this, okhttpTag)
        OkHttpUtils.getInstance().cancelTag(okhttpTag)
    }

    private fun initClick() {
        my_msg_img?.setOnClickListener(FastClick(this))
        my_mail_list_img?.setOnClickListener(FastClick(this))
    }

    private class FastClick(aty: MyFragment) : OnClickFastListener() {
        private val atyInstance = WeakReference<MyFragment>(aty)

        override fun onFastClick(v: View) {
            if (atyInstance.get()?.isHidden != false) return
            when(v.id) {
                R.id.my_msg_img -> {
                    atyInstance.get()?.goMessageAct()
                }
                R.id.my_mail_list_img -> {
                    atyInstance.get()?.goMailListAct()
                }
            }
        }
    }

    /**
     * 通许录
     */
    fun goMailListAct() {
        val intent = Intent(activity, MailListTwoActivity::class.java)
        intent.putExtra("mark", 3)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    /**
     * 消息中心
     */
    fun goMessageAct() {
        val intent = Intent(activity, MessageActivity::class.java)
        startActivityForResult(intent, 1200)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    private fun setData() {
        setTopView()
        initRecyclerView()
    }

    private fun setBg() {
        if (CONST.userInfo?.isNn != null && CONST.userInfo?.isNn == "0") {
            my_mail_list_img?.visibility = View.GONE
            my_gp?.visibility = View.GONE
        }else{
            my_gp?.visibility = View.VISIBLE
            my_mail_list_img?.visibility = View.VISIBLE
        }
        tv_my_title?.text = resources.getString(R.string.my)
        if (CONST?.userInfo?.isOpenClient == 1) {//是否显示在UI中
            my_mail_list_img?.visibility = View.VISIBLE
        }else {
            my_mail_list_img?.visibility = View.GONE
        }
    }

    private fun setTopView() {
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusbarHeight = resources.getDimensionPixelSize(resourceId)
            if (statusbarHeight == 0) {
                statusbarHeight = UIUtil.dip2px(BaseApplication.mContext, 30.0)
            }
            val lp= ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, statusbarHeight)
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            view_my_top_top?.layoutParams = lp
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initRecyclerView() {
        adapter = MultiTypeAdapter()
        registerAdapter()
        var manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items[position] is MyGridView) {
                    1
                }else{
                    3
                }
            }
        }
        (recycler_view?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_view?.layoutManager = manager
        recycler_view?.adapter = adapter
    }

    private fun registerAdapter() {
        var myTopViewBinder = MyTopItemViewBinder()
        var myViewViewBinder = MyViewViewBinder()
        var myGridViewBinder = MyGridItemViewBinder()
        var myLinearViewBinder = MyLinearItemViewBinder()
        myTopViewBinder.setLis(object : MyTopItemViewBinder.OnClickLis {
            override fun checkMsg() {
                goMessageAct()
            }

            override fun signInClick(view: View, item: MyTopItem, position: Int) {
                signIn()
            }

            override fun integralExpClick(view: View, item: MyTopItem, position: Int) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("from", 3)
                intent.putExtra("title",  "积分说明")
                intent.putExtra("url", "http://library.example:8081/center?m=App&c=Center&a=Integral&id=${CONST.userInfo?.officeId?.trim()}${Utils().token}")
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun click(view: View, item: MyTopItem, position: Int) {
                val intent = Intent(activity, UserInfoActivity::class.java)
                startActivityForResult(intent, 1120)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun checkMailList() {
               goMailListAct()
            }

        })

        myGridViewBinder.setLis(object : MyGridItemViewBinder.OnClickLis {
            override fun historyClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, ReadingHistoryActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun bookApplicationClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, BookApplicationListActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun borrowClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, BorrowingActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun fileApplicationClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, FileApplicationActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun footprintClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, MyTracksActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun reserveClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, ReservingActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun readClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("from", 3)
                intent.putExtra("title",  resources.getString(R.string.book_reading_list))
                intent.putExtra("url", "http://library.example:8081/center?m=App&c=Center&a=Ranking&id=${CONST.userInfo?.officeId?.trim()}${Utils().token}")
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun statisticalCenterClick(view: View, item: MyGridView, position: Int) {
                if (CONST?.unit != null) {
                    if (CONST?.unit?.id != null) {
                        val intent = Intent(activity, StatisticalCenterActivity::class.java)
                        intent.putExtra("from", 3)
                        intent.putExtra("title",  resources.getString(R.string.statistical_center))
                        intent.putExtra("url", "http://library.example:8081/center?m=App&c=Center&a=Statistics&id=${CONST.userInfo?.officeId?.trim()}${Utils().token}")
                        startActivity(intent)
                        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
                    }
                }
            }

            override fun collectionClick(view: View, item: MyGridView, position: Int) {
                val intent = Intent(activity, MyCollectionActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }
        })

        myLinearViewBinder.setLis(object : MyLinearItemViewBinder.OnClickLis {
            override fun settingClick(view: View, item: MyLinearView, position: Int) {
                val intent = Intent(activity, SettingActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun contactClick(view: View, item: MyLinearView, position: Int) {
                if (item.adminPhone != null) {
                    showTwoBtnDialog(item.adminPhone!!.trim())
                }
            }

            override fun uploadCoverClick(view: View, item: MyLinearView, position: Int) {
                val intent = Intent(activity, SimpleCaptureActivity::class.java)
                intent.putExtra("from", 2)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun helpClick(view: View, item: MyLinearView, position: Int) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("from", 3)
                intent.putExtra("title",  resources.getString(R.string.help_center))
                intent.putExtra("url", "http://library.example:8081/center?m=App&c=Center&a=Help&id=${CONST.userInfo?.officeId?.trim()}${Utils().token}")
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun associatedBookshelfClick(view: View, item: MyLinearView, position: Int) {
                val intent = Intent(activity, SimpleCaptureActivity::class.java)
                intent.putExtra("from", 1)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun reviewCenterClick(view: View, item: MyLinearView, position: Int) {
                val intent = Intent(activity, ReviewCenterActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun operationManualClick(view: View, item: MyLinearView, position: Int) {
                goToOperationManual()
            }

            override fun activationManageClick(view: View, item: MyLinearView, position: Int) {
                val intent = Intent(activity, ActivationManageListActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            }

            override fun urlClick(view: View, item: MyLinearView, position: Int) {
                val name = item.name
                val url = item.url
                if (url != null && name != null) {
                    val intent = Intent(activity, WebActivity::class.java)
                    intent.putExtra("from", 3)
                    intent.putExtra("title", name.trim())
                    intent.putExtra("url", url.trim())
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
                }
            }
        })

        adapter.register(MyTopItem::class.java, myTopViewBinder)
        adapter.register(com.zalmebex.ndrcsharebook.model.my.MyView::class.java, myViewViewBinder)
        adapter.register(MyGridView::class.java, myGridViewBinder)
        adapter.register(MyLinearView::class.java, myLinearViewBinder)
    }

    /**
     * 跳转到运营手册
     */
    private fun goToOperationManual() {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("from", 3)
        intent.putExtra("title",  resources.getString(R.string.operation_manual))
        intent.putExtra("url", "http://library.example:8081/webpage/h5/instructionsHome.html?id=${CONST.userInfo?.officeId?.trim()}${Utils().token}")
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("---MyFragment--->>"+"---requestCode--->>"+ requestCode+",---resultCode--->>"+resultCode)
        when (resultCode) {
            1170 -> { //个人资料
                getMyData()
            }
            1201, 1202 -> {// 消息中心未读数更新
                refreshMessageNum()
            }
            else -> {}
        }
    }

    /**
     * 刷新消息数量
     */
    private fun refreshMessageNum() {
        if (my_msg_img == null) return
        isMessageRefresh = false
        getNum()
    }

    /**
     * 签到
     */
    private fun signIn() {
        if (isRefresh) return
        isRefresh = true
        dialog?.show()

        val params = Utils.getParams()

        LogUtils.e("---MY_SIGN_IN--->>")
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=Center&a=Sign"+Utils().token).params(params).tag(okhttpTag).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                val mes = e.message
                LogUtils.e("---error--->>$mes")
                isRefresh = false
                dialog?.dismiss()
                ToastUtil.showToast("网络不通,请重试?")
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("MY_SIGN_IN_response: $response")
                isRefresh = false
                dialog?.dismiss()
                try {
                    if (Utils.isTextNull(response)) {
                        signInSuccess(response)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 签到成功回调
     */
    @Throws(JSONException::class)
    fun signInSuccess(response: String?) {
        val json = JSONObject(response)
        if (json.has("status")) {// 服务器判断
            if (json.getInt("status") == 10) {// 签到成功
                val result: MySignInResponse = Gson().fromJson(response, MySignInResponse::class.java)
                result.content?.let { changeTop(it) }
            }
            if (json.has("msg")) {// 提示信息
                ToastUtil.showToast(json.getString("msg"))
            }
        }
    }

    /**
     * 签到成功更新信息
     */
    private fun changeTop(signInItem: MySignInItem) {
        if (signInItem.integral != -1) {
            showSignInSuccessDialog("奖励"+signInItem.integral + "积分,棒棒哒!")
        }
        (items[0] as MyTopItem).isSign = "0"
        (items[0] as MyTopItem).signNum = signInItem.continueDay.toString()
        (items[0] as MyTopItem).integral = signInItem.newIntegral.toString()
        adapter.items = items
        adapter.notifyItemChanged(0)
    }

    private fun initUI() {
        isPrepared = true
    }

    /**
     * 是否显示消息红点
     */
    private fun showMessageDot(isShow: Boolean) {
        val btn = my_msg_img
        var isHaveRed = false
        if (CONST.userInfo?.isNn != null && CONST.userInfo?.isNn == "0") {
            isHaveRed = true
        }
        if (isHaveRed) {
            if (items.isNotEmpty() && items[0] is MyTopItem) {
                if (isShow) {
                    (items[0] as MyTopItem).msgLen = msgNum?.len ?: 0
                }else {
                    (items[0] as MyTopItem).msgLen = msgNum?.len ?: 0
                }
                adapter.notifyItemChanged(0)
            }
        }else {
            if (isShow) {
                btn?.setImageResource(R.drawable.msg_white_yes)
            }else {
                btn?.setImageResource(R.drawable.msg_white_no)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("---onHiddenChanged--->>"+"$hidden")
        if (!hidden) {
            lazyLoad()
        }
    }

    /**
     * 加载
     */
    private fun lazyLoad() {
        if (!isPrepared) return
        setBg()
        getNum()
        getMyData()
    }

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

        val json = "{\"data\":{\"uid\":\"${CONST.userInfo?.id}\"}}"

        val params = Utils.getParams()
        params["uid"] = CONST.userInfo?.id?.trim() ?: ""

        LogUtils.e("---GET_MSG_NUM--->>"+json)
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=Message&a=ReadAll"+ Utils().token).params(params).tag(okhttpTag).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                showMessageDot(false)
                val mes = e.message
                LogUtils.e("---error--->>$mes")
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
        if (json.has("status")) {// 服务器判断
            if (json.getInt("status") == NetInfo.NET_GET_SUCCESS) {// 请求成功
                val result: MessageNumResponse = Gson().fromJson(response, MessageNumResponse::class.java)
                msgNum = result.content
                if (msgNum != null && msgNum?.len ?: 0 > 0) {
                    showMessageDot(true)
                }else {
                    showMessageDot(false)
                }
            }else {
                showMessageDot(false)
            }
        }else {
            showMessageDot(false)
        }
    }

    private fun getMyData() {
        if (isRefresh) return
        isRefresh = true
        dialog?.show()
        if (CONST.userInfo == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }
        if (CONST.userInfo?.officeId == null) {
            isRefresh = false
            dialog?.dismiss()
            return
        }

        val json = "{\"data\":{\"id\":\"${CONST.userInfo?.officeId}\"}}"

        val params = Utils.getParams()
        params["id"] = CONST.unit?.id?.trim() ?: ""


        LogUtils.e("---GET_MY_INFO--->>"+json)
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=Center&a=Index"+ Utils().token).params(params).tag(okhttpTag).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                val mes = e.message
                LogUtils.e("---error--->>$mes")
                isRefresh = false
                dialog?.dismiss()
                ToastUtil.showToast("网络不通,请重试?")
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("GET_MY_INFO_response: $response")
                isRefresh = false
                dialog?.dismiss()
                try {
                    if (Utils.isTextNull(response)) {
                        getMyDataSuccess(response)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun getMyDataSuccess(response: String?) {
        val json = JSONObject(response)
        if (json.has("status")) {// 服务器判断
            val status = json.getInt("status")
            endToLogin(activity, status)
            if (status == NetInfo.NET_GET_SUCCESS) {
                var myData: MyResponse = Gson().fromJson(response, MyResponse::class.java)
                myData.content?.let { setMyData(it) }
            }
        }
    }

    private fun setMyData(myItem: MyItem?) {
        if (myItem != null) {
            items.clear()
            addTopItem(myItem)
            setMiddleView()
            addGridItem()
            addView(R.color.white)
            setMiddleView()
            addLinearItem(myItem)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun setMiddleView() {
        if (CONST.userInfo?.isNn == "0") {
            addView(R.drawable.my_top_background_repeat)
        }else {
            addView(R.color.bg_f3f3f3)
        }
    }

    private fun addLinearItem(myItem: MyItem) {
        val review = MyLinearView(1, resources.getString(R.string.review_center), "", "")
        items.add(review)
        if (myItem.adminPhone != null) {
            val contact = MyLinearView(2, resources.getString(R.string.contact_manager), myItem.adminPhone.trim(), "")
            items.add(contact)
        }
        val operationManual = MyLinearView(7, resources.getString(R.string.operation_manual), "", "")
        items.add(operationManual)
        val setting = MyLinearView(4, resources.getString(R.string.setting), "", "")
        items.add(setting)
        if (CONST.userInfo != null) {
            if (CONST.userInfo?.role?.trim() == "1") {
                val bookingManager = MyLinearView(5, resources.getString(R.string.book_manager), "", "")
                items.add(bookingManager)
                val uploadCover = MyLinearView(6, resources.getString(R.string.book_upload_cover), "", "")
                items.add(uploadCover)

                val activationManage = MyLinearView(8, "激活审核", "", "")
                items.add(activationManage)
            }
        }

        if (myItem.menus != null && myItem.menus.size > 0) {
            items.addAll(myItem.menus)
        }
    }

    private fun addGridItem() {
        if (CONST.userInfo?.isNn == "0") {
            if (CONST.unit != null && CONST.unit?.isOpen?.trim() == "0") {
                val borrow = MyGridView(1, R.drawable.nn_my_borrow, resources.getString(R.string.borrowing_now))
                items.add(borrow)
                val reserve = MyGridView(2, R.drawable.nn_my_reserve, resources.getString(R.string.booking_now))
                items.add(reserve)
                val history = MyGridView(3, R.drawable.nn_my_history, resources.getString(R.string.book_history))
                items.add(history)
                val collection = MyGridView(4, R.drawable.nn_my_collection, resources.getString(R.string.my_collection))
                items.add(collection)
                val footprint = MyGridView(5, R.drawable.nn_my_footprint, resources.getString(R.string.my_tracks))
                items.add(footprint)
                val read = MyGridView(6, R.drawable.nn_my_read, resources.getString(R.string.book_reading_list))
                items.add(read)
                addView(R.color.white)
                setMiddleView()
                val fileApplication = MyGridView(7, R.drawable.nn_my_file_application, resources.getString(R.string.file_sharing_application))
                items.add(fileApplication)
                val bookApplication = MyGridView(8, R.drawable.nn_my_book_application, resources.getString(R.string.book_requirements_application))
                items.add(bookApplication)
                val statisticalCenter = MyGridView(9, R.drawable.nn_my_statistical_center, resources.getString(R.string.statistical_center))
                items.add(statisticalCenter)
            }else {
                val collection = MyGridView(4, R.drawable.nn_my_collection, resources.getString(R.string.my_collection))
                items.add(collection)
                val footprint = MyGridView(5, R.drawable.nn_my_footprint, resources.getString(R.string.my_tracks))
                items.add(footprint)

                val history = MyGridView(3, R.drawable.nn_my_history, resources.getString(R.string.book_history))
                items.add(history)

                setMiddleView()
                val fileApplication = MyGridView(7, R.drawable.nn_my_file_application, resources.getString(R.string.file_sharing_application))
                items.add(fileApplication)
                val statisticalCenter = MyGridView(9, R.drawable.nn_my_statistical_center, resources.getString(R.string.statistical_center))
                items.add(statisticalCenter)
            }
        }else {
            if (CONST.unit != null && CONST.unit?.isOpen?.trim() == "0") {
                val borrow = MyGridView(1, R.drawable.my_borrow, resources.getString(R.string.borrowing_now))
                items.add(borrow)
                val reserve = MyGridView(2, R.drawable.my_reserve, resources.getString(R.string.booking_now))
                items.add(reserve)
                val history = MyGridView(3, R.drawable.my_history, resources.getString(R.string.book_history))
                items.add(history)
                val collection = MyGridView(4, R.drawable.my_collection, resources.getString(R.string.my_collection))
                items.add(collection)
                val footprint = MyGridView(5, R.drawable.my_footprint, resources.getString(R.string.my_tracks))
                items.add(footprint)
                val read = MyGridView(6, R.drawable.my_read, resources.getString(R.string.book_reading_list))
                items.add(read)
                addView(R.color.white)
                setMiddleView()
                val fileApplication = MyGridView(7, R.drawable.my_file_application, resources.getString(R.string.file_sharing_application))
                items.add(fileApplication)
                val bookApplication = MyGridView(8, R.drawable.my_book_application, resources.getString(R.string.book_requirements_application))
                items.add(bookApplication)
                val statisticalCenter = MyGridView(9, R.drawable.my_statistical_center, resources.getString(R.string.statistical_center))
                items.add(statisticalCenter)
            }else {
                val collection = MyGridView(4, R.drawable.my_collection, resources.getString(R.string.my_collection))
                items.add(collection)
                val footprint = MyGridView(5, R.drawable.my_footprint, resources.getString(R.string.my_tracks))
                items.add(footprint)

                val history = MyGridView(3, R.drawable.my_history, resources.getString(R.string.book_history))
                items.add(history)

                setMiddleView()
                val fileApplication = MyGridView(7, R.drawable.my_file_application, resources.getString(R.string.file_sharing_application))
                items.add(fileApplication)
                val statisticalCenter = MyGridView(9, R.drawable.my_statistical_center, resources.getString(R.string.statistical_center))
                items.add(statisticalCenter)
            }
        }
    }

    /**
     * 跳转到经济指标
     */
    private fun startEco() {
        val intent = Intent(activity, WebActivity2::class.java)
        intent.putExtra("title",  resources.getString(R.string.economic_indicator))
        intent.putExtra("url", "http://203.0.113.59:28008/home.html")
        intent.putExtra("iseIn", 110)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun addView(color: Int) {
        val view = com.zalmebex.ndrcsharebook.model.my.MyView()
        view.color = color
        items.add(view)
    }

    private fun addTopItem(myItem: MyItem) {
        val top = MyTopItem()
        top.img = myItem.img
        top.integral = myItem.integral
        top.isSign = myItem.isSign
        top.name = myItem.name
        top.sign = myItem.sign
        top.signNum = myItem.signNum
        top.displayIntegral = myItem.displayIntegral
        top.msgLen = msgNum?.len ?: 0
        items.add(top)
    }

    /**
     * 提示成功
     */
    private fun showSignInSuccessDialog(content: String) {
        var mDialog = OneBtnTitleDialog(activity)
        mDialog.setmTitle("签到成功")
        mDialog.setmContent(content)
        mDialog.setmRight("确定")
        mDialog.show()
    }

    /**
     * 拨打管理员电话提示
     */
    private fun showTwoBtnDialog(phone: String) {
        var mDialog = TwoBtnTitleDialog(activity)
        mDialog.setmTitle("提示")
        mDialog.setmContent("确定拨打管理员电话吗?\n$phone")
        mDialog.setmLeft("取消")
        mDialog.setmRight("确定")
        mDialog.show()
        mDialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                mDialog.dismiss()
            }

            override fun RightClick(view: View) {
                if (callKF(phone)) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                }
                mDialog.dismiss()
            }
        })
    }

    /**
     * 拨打电话,未获得权限时返回true
     */
    fun callKF(tel: String): Boolean {
        //用intent启动拨打电话
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$tel"))

        if (ActivityCompat.checkSelfPermission(BaseApplication.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return true
        }
        startActivity(intent)
        return false
    }
}
