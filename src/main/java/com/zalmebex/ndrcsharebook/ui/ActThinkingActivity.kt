/*
 * Shows one event as a scrolling list with three tabs: questions with a text box for asking, a
 * list of users with a total count, and a list of videos. A header row at index 0 of items carries
 * the event data and the tab clicks. Each tab click, pull-to-refresh or return from a child screen
 * clears items, puts back the header and a loading row, and asks the presenter for page 1 of that
 * tab. Presenter callbacks then rebuild or append rows and switch load-more on or off against
 * totalPage. The floating button and the QR icon open a video picker or recorder and a QR code
 * dialog.
 */
package com.zalmebex.ndrcsharebook.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcw.library.imagepicker.ImagePicker
import com.lcw.library.imagepicker.activity.ImagePickerActivity
import com.netease.neliveplayer.playerkit.sdk.PlayerManager
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions
import com.netease.neliveplayer.proxy.config.NEPlayerConfig
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.main.normal.NormalVideoViewBinder
import com.zalmebex.ndrcsharebook.binder.maincomment.MainCommentBottomEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.maincomment.MainCommentBottomViewBinder
import com.zalmebex.ndrcsharebook.binder.thinking.ThinkingCommentContentViewBinder
import com.zalmebex.ndrcsharebook.binder.thinking.ThinkingCommentViewBinder
import com.zalmebex.ndrcsharebook.binder.thinking.ThinkingSubContentViewBinder
import com.zalmebex.ndrcsharebook.binder.thinking.ThinkingTopViewBinder
import com.zalmebex.ndrcsharebook.binder.thinking.ThinkingVideoViewBinder
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentBottom
import com.zalmebex.ndrcsharebook.model.comment.CommentBottomEmpty
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.comment.SubCommentVo
import com.zalmebex.ndrcsharebook.model.comment.SubDetailVo
import com.zalmebex.ndrcsharebook.model.comment.SubVideoDetailVo
import com.zalmebex.ndrcsharebook.model.comment.SubVideotVo
import com.zalmebex.ndrcsharebook.model.comment.YuGaoCommentVo
import com.zalmebex.ndrcsharebook.model.comment.YuGaoDetailVo
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.main.ThinkingTop
import com.zalmebex.ndrcsharebook.mvp.presenter.ActThinkingPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ActThinkingView
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.GlideLoader
import com.zalmebex.ndrcsharebook.utils.KeyboardUtil
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.SuspendButtonLayout
import com.zalmebex.ndrcsharebook.view.fldialog.ReplyCommentDialog
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import com.zzhoujay.richtext.RichText

import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.ArrayList

import me.drakeet.multitype.MultiTypeAdapter

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the view for ActThinkingPresenter and as the floating button's listener, so presenter
 * results and button taps come back through the overrides below. All list state (items, page,
 * curIndex, totalPage) is shared by every tab and reset whenever the tab changes.
 */
class ActThinkingActivity : BaseActivity<ActThinkingView, ActThinkingPresenter<ActThinkingView>>(), ActThinkingView,
    SuspendButtonLayout.OnSuspendListener {
    /**
     * Rows handed to the adapter. Every object put here must be a class registered in
     * initRecyclerView. Apart from the startRefresh and refreshStop states, index 0 holds a
     * ThinkingTop header.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    /**
     * Read from the "title" extra in getIntentData but never shown; setData writes a fixed title
     * into mTvtitle.
     */
    private var title: String = ""
    private var eventTitle: String = ""
    private var createDate: String = ""
    /**
     * Event id from the "id" extra, or "" if it is absent. It goes first in every list request and
     * in addAsk, and is the id of the QR code request.
     */
    private var informationId: String = ""
    private lateinit var mTvtitle: TextView
    private lateinit var mview_back: View
    /**
     * 1-based page of the current tab. Refresh paths reset it to 1, onLoadMore increments it, and
     * stopRefresh steps it back after a failed load-more.
     */
    private var page: Int = 1
    private lateinit var recycler_view: RecyclerView
    private lateinit var img_rec: ImageView

    /**
     * Consumed by startRefresh, which clears the list only while this is true and then sets it
     * false. Set true in onRefresh and false after each first-page result.
     */
    private var isDownRefresh = true
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private var hintText: String = "说点什么吧..."
    private var replyDialog: ReplyCommentDialog? = null
    /**
     * Page count from the last first-page result. Load-more is disabled once page reaches it.
     */
    private var totalPage = 0
    private lateinit var name: String//用户名
    private lateinit var mContentEd: EditText
    private lateinit var mTvSend: TextView
    private lateinit var lly_thinking_ask: LinearLayout
    private lateinit var keyboardUtil: KeyboardUtil
    /**
     * Selected tab, from the header's click(position): 0 questions, 1 users, 2 videos. It picks
     * which getList* a refresh, a load-more or a return from a child screen calls.
     */
    private var curIndex: Int = 0
    private var avatarUrl: String = ""
    /**
     * eventDate, eventTitle and expertNames are cached from the first page of tab 0 so that every
     * later rebuild of the header row shows the same event data on any tab.
     */
    private var expertNames: String = ""
    private var eventDate: String = ""
    /**
     * Value copied into the header's dtype. It starts as "0" and is updated from the tab-0
     * result's fill and, after the questionnaire screen returns, from CONST.isSur.
     */
    private var isSurvey: String = "0"
    private var mark: Int = 0

    override fun createPresenter(): ActThinkingPresenter<ActThinkingView> {
        return ActThinkingPresenter()
    }


    /**
     * Only a click status opens the video bottom sheet. The button is closed after every status
     * change, clicked or not.
     */
    override fun onButtonStatusChanged(status: Int) {
        LogUtils.e("----tzy status=$status")
        if (status == SuspendButtonLayout.STATUS_CLICK) {
            show(layout)
        }
        layout.closeSuspendButton()
    }

    override fun onChildButtonClick(status: Int) {

    }

    /**
     * Order matters: initClick looks up refreshLayout, recycler_view and view_top_top, which
     * initData uses through initRecyclerView and setTopView. initData's first load reads
     * informationId, so getIntentData must run before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_thinking)
        initView()
        getIntentData()
        initClick()
        initData()
    }

    private lateinit var dialog2: Dialog

    /**
     * Builds the question input bar in code inside lly_thinking_ask: a weighted EditText and a
     * fixed-width send button in one horizontal row. It also wires the keyboard listener and the
     * QR icon.
     */
    private fun initView() {
        lly_thinking_ask = findViewById(R.id.lly_thinking_ask)
        lly_thinking_ask.orientation = LinearLayout.VERTICAL
        lly_thinking_ask.gravity = Gravity.CENTER
        lly_thinking_ask.setBackgroundResource(R.color.bg_f1f1f2)
        val mLlInputLayout = LinearLayout(BaseApplication.mContext)
        // 0 is LinearLayout.HORIZONTAL, so the edit box and the send button sit side by side.
        mLlInputLayout.orientation = 0
        mLlInputLayout.gravity = Gravity.CENTER
        mLlInputLayout.setPadding(
            ConvertUtils.dp2px(5f),
            ConvertUtils.dp2px(5f),
            ConvertUtils.dp2px(5f),
            ConvertUtils.dp2px(5f)
        )
        mLlInputLayout.setBackgroundResource(R.color.bg_f1f1f2)
        mLlInputLayout.isFocusableInTouchMode = true
        mLlInputLayout.isFocusable = true
        // Sets up the RichText cache for this activity. onDestroy releases it with RichText.clear.
        RichText.initCacheDir(this)
        // The row is 98% of the window width, e.g. 1080 * 98 / 100 = 1058 px with integer
        // division.
        val layoutParams = LinearLayout.LayoutParams(Utils.winWidth * 98 / 100, LinearLayout.LayoutParams.MATCH_PARENT)
        lly_thinking_ask.addView(mLlInputLayout, layoutParams)
        mContentEd = EditText(BaseApplication.mContext)
        mContentEd.gravity = Gravity.LEFT or Gravity.CENTER
        mContentEd.setPadding(ConvertUtils.dp2px(10f), 0, ConvertUtils.dp2px(10f), 0)
        // Input is capped at 200 characters, the same limit the send handler checks.
        mContentEd.filters = arrayOf(InputFilter.LengthFilter(200))
        try {
            // Sets TextView's private cursor drawable field by reflection to colour the cursor.
            // Any failure, such as the field being absent on a platform version, is swallowed and
            // the default cursor stays.
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f.set(mContentEd, R.drawable.edit_cursor_color)//设置光标颜色
        } catch (ignored: Exception) {
        }

        mContentEd.setBackgroundResource(R.color.white)

        // Width 0 with weight 1 lets the edit box take whatever the send button leaves. The height
        // is 4/35 of the window width, e.g. 1080 * 4 / 35 = 123 px, and the right margin is 1080 /
        // 45 = 24 px.
        val leftParams = LinearLayout.LayoutParams(0, Utils.winWidth * 4 / 35)
        leftParams.rightMargin = Utils.winWidth / 45
        leftParams.weight = 1f
        mLlInputLayout.addView(mContentEd, leftParams)

        mTvSend = TextView(BaseApplication.mContext)
        // The send button is a fifth of the window width (216 px at 1080) and as tall as the edit
        // box.
        val rightParams = LinearLayout.LayoutParams(Utils.winWidth / 5, Utils.winWidth * 4 / 35)
        mTvSend.layoutParams = rightParams
        mTvSend.text = BaseApplication.mContext.resources.getString(R.string.send)
        // The dimen resource is in pixels, and TextView.textSize is set in sp, so it is converted
        // back to sp first.
        mTvSend.textSize =
            ConvertUtils.px2sp(BaseApplication.mContext.resources.getDimension(R.dimen.sp_14))
        mTvSend.setTextColor(BaseApplication.mContext.resources.getColor(R.color.white))
        mTvSend.gravity = Gravity.CENTER
        mLlInputLayout.addView(mTvSend)

        mContentEd.hint = hintText
        mContentEd.textSize = ConvertUtils.px2sp(BaseApplication.mContext.resources.getDimension(R.dimen.sp_15))
        mContentEd.setTextColor(BaseApplication.mContext.resources.getColor(R.color.bg_333333))
        mContentEd.setHintTextColor(BaseApplication.mContext.resources.getColor(R.color.text_hint))

        mTvSend.setBackgroundResource(R.drawable.bg_btn_circle_f54545)
        // Sends the trimmed text as a question. Empty text and text over 200 characters only show
        // a toast. Otherwise addAsk gets [content, informationId] in that order, and nothing
        // happens if there is no presenter.
        mTvSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val content: String? = mContentEd.text.toString().trim()
                if ("" == content) {
                    ToastUtil.showToast("请输入内容")
                } else {
                    if (content != null && content.length > 200) {
                        ToastUtil.showToast("请注意：提问内容限制200字")
                    } else {
                        var list: MutableList<Any?> = ArrayList()
                        list.add(content)
                        list.add(informationId)
                        mPresenter?.let { mPresenter -> mPresenter.addAsk(list) }
                    }
                }
            }
        })

        keyboardUtil = KeyboardUtil(this)
        // Gives the input area weight 1.7 while the soft keyboard is up and 1 when it is down,
        // with height 0 so the parent's weights decide the size.
        keyboardUtil.setOnKeyboardChangeListener(object : KeyboardUtil.KeyboardChangeListener {
            override fun onKeyboardShow(keyboardHight: Int) {
                if (lly_thinking_ask != null) {
                    val params1 = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                    )
                    params1.weight = 1.7f
                    lly_thinking_ask.setBackgroundResource(R.color.bg_f1f1f2)
                    lly_thinking_ask.setLayoutParams(params1)
                }
            }

            override fun onKeyboardHide() {
                if (lly_thinking_ask != null) {
                    var params1 = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                    )
                    params1.weight = 1f
                    lly_thinking_ask.setBackgroundResource(R.color.bg_f1f1f2)
                    lly_thinking_ask.setLayoutParams(params1)
                }
            }

        })

        val img_qrcode = findViewById<ImageView>(R.id.img_qrcode)
        // Opens the QR dialog only if a URL is already stored. It then always requests the URL
        // again, so a URL missing at the first tap can be there on the next one.
        img_qrcode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(avatarUrl)) {
                    showQrCode()
                } else {
                    ToastUtil.showToast("二维码获取失败")
                }
                getQRCode()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        RichText.clear(this)
    }

    /**
     * Handles returns from the pages this screen starts. 11062 is the questionnaire page, whose
     * fill state is picked up from CONST.isSur before the reload below. 8899 is the image picker
     * and 608 the recorder. Every other code, including 11061 from the video details page, reloads
     * the current tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("----onActivityResult$requestCode")
        if (requestCode == 11062) {
            isSurvey = CONST.isSur
        }
        when (requestCode) {
            8899, 608 -> {
                LogUtils.e("----选择视频返回$requestCode")
                data?.let {
                    // Only the first selected path is used. openImagePicker allows one item.
                    val mSelectPath = data.getStringArrayListExtra("selectItems")!!
                    if (mSelectPath.size > 0) {
                        val savePath = mSelectPath[0]
                        LogUtils.e("----选择视频地址$savePath")
                        val intent = Intent(
                            this,
                            RecommendVideoActivity::class.java
                        )
                        intent.putExtra("savePath", savePath)
                        this.startActivity(intent)
                    }
                }
            }
            else -> {
                LogUtils.e("----刷新$requestCode")
                // Each tab branch resets page to 1, sets the input area and tv_total visibility
                // for that tab, shows the header plus a loading row at once, and then requests
                // page 1 of that tab.
                if (curIndex == 2) {
                    lly_thinking_ask.visibility = View.GONE
                    val tv21 = findViewById<TextView>(R.id.tv_total)
                    if (tv21 != null) {
                        tv21.visibility = View.GONE
                    }
                    page = 1
                    LogUtils.e("tzy 视频列表刷新")
                    items.clear()

                    val model = ThinkingTop()
                    model.date = eventDate
                    model.title = eventTitle
                    model.expert = expertNames
                    model.dtype = isSurvey
                    // EmptyBottom gets 1.5 times the window width as its second argument, e.g.
                    // 1080 * 15 / 10 = 1620.
                    val empty = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
                    items.add(model)
                    items.add(empty)
                    adapter.items = items
                    adapter.notifyDataSetChanged()
                    getList3()
                } else if (curIndex == 0) {
                    lly_thinking_ask.visibility = View.VISIBLE
                    val tv2 = findViewById<TextView>(R.id.tv_total)
                    if (tv2 != null) {
                        tv2.visibility = View.GONE
                    }
                    page = 1

                    items.clear()
                    val model = ThinkingTop()
                    model.date = eventDate
                    model.title = eventTitle
                    model.expert = expertNames
                    model.dtype = isSurvey
                    val empty = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
                    items.add(model)
                    items.add(empty)
                    adapter.items = items
                    adapter.notifyDataSetChanged()
                    getList()
                } else if (curIndex == 1) {
                    lly_thinking_ask.visibility = View.VISIBLE
                    val tv2 = findViewById<TextView>(R.id.tv_total)
                    if (tv2 != null) {
                        tv2.visibility = View.GONE
                    }
                    page = 1
                    items.clear()


                    val model = ThinkingTop()
                    model.date = eventDate
                    model.title = eventTitle
                    model.expert = expertNames
                    model.dtype = isSurvey
                    val empty = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
                    items.add(model)
                    items.add(empty)
                    adapter.items = items
                    adapter.notifyDataSetChanged()

                    getList2()
                }
            }
        }
    }

    /**
     * Shows the QR image from avatarUrl in a centred dialog sized to half the window width and 2/7
     * of its height, e.g. 540 x 548 on a 1080 x 1920 screen. The logo is shown while loading and
     * if loading fails. Tapping outside cancels it.
     */
    private fun showQrCode() {
        val dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        //填充对话框的布局
        val inflate = View.inflate(this, R.layout.qr_code, null)
        //初始化控件
        val qrcode = inflate.findViewById<ImageView>(R.id.qrcode)
        val options = RequestOptions()
            .placeholder(R.drawable.logo)//占位图
            .error(R.drawable.logo)//异常图

        LogUtils.e("tzy avatarUrl=${avatarUrl}")
        Glide.with(BaseApplication.mContext).load(avatarUrl).apply(options).into(qrcode)
        dialog.setContentView(inflate)
        val dialogWindow = dialog.window
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        val lp = dialogWindow.attributes
        lp.width = Utils.winWidth / 2
        lp.height = Utils.winHeight * 2 / 7
        dialogWindow.attributes = lp
        dialogWindow.setGravity(Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()


    }


    /**
     * Without extras, title, createDate and informationId keep their "" defaults. informationId is
     * also copied into CONST.inforId for other screens to read.
     */
    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            title = bundle.getString("title", "")
            createDate = bundle.getString("createDate", "")

            informationId = bundle.getString("id", "")
            LogUtils.e("----id----$informationId")
            CONST.inforId = informationId
        }
    }

    /**
     * Click handler for the back view. It holds the activity only through a WeakReference, so the
     * listener does not keep a destroyed activity alive. It does nothing once the activity is gone
     * or finishing.
     */
    private class FastClick(aty: ActThinkingActivity) :
        OnClickFastListener() {
        private val atyInstance: WeakReference<ActThinkingActivity>

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty != null) {
                if (aty.isFinishing) {
                } else {
                    when (v.id) {
                        // Hides the keyboard and removes KeyboardUtil's global layout listener
                        // before the activity ends, the same steps as the back key in onKeyDown.
                        R.id.view_back -> {
                            aty.hideKey(aty)
                            if (aty.keyboardUtil != null) {
                                aty.keyboardUtil.removeOnGlobalLayoutListener()
                            }
                            aty.endOneActivity()
                        }
                    }
                }
            }
        }

        init {
            atyInstance = WeakReference(aty)
        }
    }

    private lateinit var layout: SuspendButtonLayout

    /**
     * Looks up the views that initRecyclerView and initData need, and sets up the floating button
     * and the video icon.
     */
    private fun initClick() {
        refreshLayout = findViewById(R.id.refreshLayout)
        recycler_view = findViewById(R.id.recycler_view)
        img_rec = findViewById(R.id.img_rec)
        mTvtitle = findViewById(R.id.tv_title)
        mview_back = findViewById(R.id.view_back)
        mview_back.setOnClickListener(FastClick(this))
        view_top_top = findViewById(R.id.view_top_top)
        layout = findViewById<SuspendButtonLayout>(R.id.layout)
        layout.showSuspendButton()
        layout.setOnSuspendListener(this)
        // The two calls that follow the listener place the button and raise it above the list.
        layout.setPosition(true, 45)
        layout.bringToFront()

        // CONST.userInfo must already be set, or the !! throws here. The floating button is hidden
        // only when both vodAccid and vodToken are empty.
        if (TextUtils.isEmpty(CONST.userInfo!!.vodAccid) && TextUtils.isEmpty(CONST.userInfo!!.vodToken)) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
        }
        img_rec.bringToFront()
        img_rec.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                show(v!!)
            }
        })


    }

    private lateinit var view_top_top: View
    /**
     * setData builds the list and starts the first load, setTopView gets the top view, and
     * getQRCode fetches the QR URL in the background.
     */
    private fun initData() {
        setData()
        setTopView(view_top_top)
        getQRCode()
    }


    private lateinit var config: SDKOptions


    private fun setData() {
        mTvtitle.text = "思享汇"
        initRecyclerView()
        initPlayer()
    }

    /**
     * Starts the player SDK with a default NEPlayerConfig and logs its version and device id.
     */
    private fun initPlayer() {
        config = SDKOptions()
        val playerConfig = NEPlayerConfig()
        config.privateConfig = playerConfig
        PlayerManager.init(this, config)
        val sdkInfo = PlayerManager.getSDKInfo(this);
        Log.e("----","NESDKInfo:version"+sdkInfo.version+",deviceId:"+sdkInfo.deviceId);
    }

    /**
     * Maps each row class to its binder, hooks up the video, header and question click handlers,
     * configures pull-to-refresh, and triggers the first load.
     */
    private fun initRecyclerView() {
        val itemViewBinder = ThinkingCommentContentViewBinder()      //问题内容
        val itemViewBinder2 = ThinkingVideoViewBinder()//视频
        val itemViewBinder3 = ThinkingSubContentViewBinder()//参会人员
        val topViewBinder = ThinkingTopViewBinder()//头部
        val itemWcb = ThinkingCommentViewBinder()//内容
        val binder = MainCommentBottomViewBinder()
        val bottomBinder = MainCommentBottomEmptyViewBinder()
        val normalVideoViewBinder = NormalVideoViewBinder()//视频


        topViewBinder.setCtx(this)
        // Full-page empty view sized to 7/8 of the window height, e.g. 1920 * 7 / 8 = 1680 px, on
        // a white background.
        val mainEmptyViewBinder = MainEmptyViewBinder(Utils.winHeight * 7 / 8, R.color.white)
        itemViewBinder2.setCxt(this)
        itemViewBinder2.setLis(object : ThinkingVideoViewBinder.OnClickLis {
            // Opens the video's detail page in WebActivity2. The query carries the video id, the
            // session token from Utils and the encoded server URL. Result code 11061 makes
            // onActivityResult reload the current tab when the user returns.
            override fun clickListener(view: View, item: SubVideotVo, position: Int) {
                LogUtils.e("----点击详情${item.origUrl}")
                val mBundle = Bundle()
                val intent = Intent(this@ActThinkingActivity, WebActivity2::class.java)
                mBundle.putString("title", "详情")
                val url = "http://app.example:11380/video_h5/index.html?id=" + item.id + Utils().getToken() +
                        "&serverUrl=" + URLEncoder.encode("http://app.example:8081/center?", "utf-8")
                mBundle.putString("url", url)
                LogUtils.d("------url=${mBundle.getString("url")}")
                mBundle.putString("id", item.id)
                mBundle.putString("bookId", "cs")
                mBundle.putString("sourceType", "1")
                mBundle.putInt("iseIn", 222)
                intent.putExtras(mBundle)
                startOneActivityForResult(intent, 11061)

            }

            override fun longClickListener(view: View, item: SubVideotVo, position: Int) {
            }

        })


        topViewBinder.setLis(object : ThinkingTopViewBinder.OnClickLis {
            // Opens the questionnaire page for this event with result code 11062, so the header's
            // fill state can be refreshed from CONST.isSur on return.
            override fun clickWenjuan() {
                LogUtils.e("----点击详情调查问卷$informationId")
                val mBundle = Bundle()
                val intent = Intent(this@ActThinkingActivity, WebActivity2::class.java)
                mBundle.putString("title", "详情")
                val url = "http://app.example:11380/sxh_question/index.html#/?id=${informationId}" + Utils().getToken() +
                        "&serverUrl=" + URLEncoder.encode("http://app.example:8081/center?", "utf-8")
                mBundle.putString("url", url)
                LogUtils.d("------url=${mBundle.getString("url")}")
                mBundle.putString("id", "")
                mBundle.putString("bookId", "cs")
                mBundle.putString("sourceType", "1")
                mBundle.putInt("iseIn", 220)
                intent.putExtras(mBundle)
                startOneActivityForResult(intent, 11062)
            }

            // Tab switch from the header. The list goes back to header plus loading row, page
            // resets to 1, and the request matching the position follows. Only tab 0 shows the
            // input area and only tab 1 shows tv_total.
            override fun click(position: Int) {
                page = 1
                img_rec.bringToFront()
                curIndex = position
                items.clear()
                val model = ThinkingTop()
                model.date = eventDate
                model.title = eventTitle
                model.expert = expertNames
                model.dtype = isSurvey
                val empty = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
                items.add(model)
                items.add(empty)
                adapter.notifyDataSetChanged()
                when (position) {
                    0 -> {
                        LogUtils.e("tzy 精彩提问")
                        getList()
                        lly_thinking_ask.visibility = View.VISIBLE
                        val tv2 = findViewById<TextView>(R.id.tv_total)
                        if (tv2 != null) {
                            tv2.visibility = View.GONE
                        }
                    }
                    1 -> {
                        lly_thinking_ask.visibility = View.GONE
                        val tv2 = findViewById<TextView>(R.id.tv_total)
                        if (tv2 != null) {
                            tv2.visibility = View.VISIBLE
                        }
                        LogUtils.e("tzy 参会人员")
                        getList2()
                    }
                    2 -> {
                        lly_thinking_ask.visibility = View.GONE
                        val tv2 = findViewById<TextView>(R.id.tv_total)
                        if (tv2 != null) {
                            tv2.visibility = View.GONE
                        }
                        LogUtils.e("tzy 视频列表")
                        getList3()
                    }
                }
            }

            override fun click(view: View, news: News, position: Int) {

            }
        })
        itemViewBinder.setLis(ThinkingCommentClickListener())

        // YuGaoCommentVo, SubCommentVo and SubVideotVo are the row types of the three tabs.
        // ThinkingTop and EmptyBottom are the header and placeholder rows built in this class.
        adapter.register(YuGaoCommentVo::class.java, itemViewBinder)
        adapter.register(SubVideotVo::class.java, itemViewBinder2)
        adapter.register(SubCommentVo::class.java, itemViewBinder3)

        adapter.register(ThinkingTop::class.java, topViewBinder)
        adapter.register(CommentItem::class.java, itemWcb)
        adapter.register(EmptyBottom::class.java, mainEmptyViewBinder)

        adapter.register(CommentBottom::class.java, binder)
        adapter.register(CommentBottomEmpty::class.java, bottomBinder)
        adapter.register(MainVideo::class.java, normalVideoViewBinder)


        val linearLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = adapter
        (recycler_view.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        refreshLayout.setFloatRefresh(true)//显示悬浮刷新
        refreshLayout.setAutoLoadMore(false)//自动加载更多
        refreshLayout.setEnableLoadmore(false)//设置允许加载更多
        refreshLayout.setEnableOverScroll(false)//设置允许越界弹性
        refreshLayout.setOverScrollBottomShow(false)//设置关闭越界加载更多
        // Pull-down reloads page 1 of the current tab. Load-more increments page first, so the
        // request asks for the next page. Any curIndex other than 0 or 1 loads videos.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {// 刷新
                LogUtils.e("-----onRefresh=")
                if (curIndex == 0) {
                    page = 1
                    isDownRefresh = true
                    LogUtils.e("-----getList2=$isDownRefresh")
                    getList()
                } else if (curIndex == 1) {
                    page = 1
                    getList2()
                    isDownRefresh = true
                } else if (curIndex == 2) {
                    page = 1
                    getList3()
                    LogUtils.e("-----getList3=$isDownRefresh")
                    isDownRefresh = true
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {// 加载更多
                LogUtils.e("-----curIndex=$curIndex")
                if (curIndex == 0) {
                    page++
                    getList()
                } else if (curIndex == 1) {
                    page++
                    getList2()
                } else {
                    page++
                    getList3()
                }
            }
        })

        // Starts the layout's refresh, so the first load runs through onRefresh above with
        // curIndex 0.
        this.refreshLayout.startRefresh()
    }


    private fun replyComment(target: Any?, position: Int) {
        if (replyDialog == null) {
            replyDialog = ReplyCommentDialog(this, null)
        }
        if (replyDialog != null) {
            replyDialog!!.getmContentEd()?.setText("")//清空内容
        }
        replyDialog?.window?.setBackgroundDrawableResource(
            android.R.color.transparent
        ) ?: throw NullPointerException()
        replyDialog?.window?.setDimAmount(0f) ?: throw NullPointerException()

        replyDialog?.setCancelable(false)
        replyDialog?.setCanceledOnTouchOutside(false)
        if (target != null && target is CommentItem) {
            val commentItem = target
            val userName = commentItem.userName?.trim()
            if (!TextUtils.isEmpty(userName)) replyDialog?.hintText("回复 ${commentItem.userName?.trim()}")?.show()
        } else if (target != null && target is CircleItem) {
            val circleItem = target
            LogUtils.e("------circleItem----->>" + circleItem.toString())
            replyDialog?.hintText("说点什么吧~")?.show()
        } else if (target == null) {//说点什么
            replyDialog?.hintText("说点什么吧~")?.show()
        }
        replyDialog?.setLis(object : ReplyCommentDialog.onClickLis {
            override fun send(view: View, content: String) {
                if ("" == content) {
                    ToastUtil.showToast("请输入内容")
                } else {
                    if (target == null) {
                        if (content.length > 200) {
                            ToastUtil.showToast("请注意：提问内容限制200字")
                        } else {
                            var list: MutableList<Any?> = ArrayList()
                            list.add(content)
                            list.add(informationId)
                            mPresenter?.let { mPresenter -> mPresenter.addAsk(list) }
                        }
                    } else {
                        val commentItem = CommentItem()
                        commentItem.content = content
                    }
                }
            }
        })
    }


    /**
     * The three getList* helpers differ only in which presenter method they call. Each sends
     * [informationId, page as a string] in that order.
     */
    private fun getList() {
        var list: MutableList<Any?> = ArrayList()
        list.add(informationId)
        list.add(page.toString())
        if (mPresenter != null) {
            mPresenter?.let { mPresenter -> mPresenter.getList(list) }
        }
    }

    private fun getList2() {
        var list: MutableList<Any?> = ArrayList()
        list.add(informationId)
        list.add(page.toString())
        if (mPresenter != null) {
            mPresenter?.let { mPresenter -> mPresenter.getList2(list) }
        }
    }

    private fun getList3() {
        var list: MutableList<Any?> = ArrayList()
        list.add(informationId)
        list.add(page.toString())
        if (mPresenter != null) {
            mPresenter?.let { mPresenter -> mPresenter.getList3(list) }
        }
    }

    /**
     * Bottom sheet with two choices: pick one existing video (request 8899) or record one in
     * CustomRecordActivity (request 608). Each choice and cancel dismiss the dialog. It is full
     * width, sits at the bottom of the window and wraps its content.
     */
    fun show(v: View) {
        dialog2 = Dialog(this, R.style.ActionSheetDialogStyle2)
        val inflater = LayoutInflater.from(this)
        var view: View? = null
        view = inflater.inflate(R.layout.dialog_layout, null)

        val choosePhoto: TextView? = view?.findViewById(R.id.choosePhoto)
        val takePhoto: TextView? = view?.findViewById(R.id.takePhoto)
        val cancel: TextView? = view?.findViewById(R.id.cancel)
        val lly_choosePhoto: LinearLayout? = view?.findViewById(R.id.lly_choosePhoto)
        val lly_takePhoto: LinearLayout? = view?.findViewById(R.id.lly_takePhoto)

        lly_choosePhoto?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openImagePicker(this@ActThinkingActivity, "选择视频", 1)
                dialog2.dismiss()
            }
        })
        lly_takePhoto?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(
                    this@ActThinkingActivity,
                    CustomRecordActivity::class.java
                )
                startActivityForResult(intent, 608)
                dialog2.dismiss()
            }
        })

        cancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog2.dismiss()
            }

        })
        dialog2.setContentView(view)
        val window = dialog2.window
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.y = 1
        window.attributes = lp
        dialog2.show()
    }


    private fun queryFill(){
        Log.e("----tzy---","id"+informationId)
        val params = Utils.params
        OkHttpUtils.get()
            .url("http://app.example:8081/center?m=App&c=Information&a=GetFill" + Utils().getToken())
            .params(params)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    LogUtils.e("---error--->>" + e.message)
            }

                override fun onResponse(response: String, id: Int) {
                    LogUtils.e("---是否填报response--->>$response")
                    try {
                        if ("" != response && "null" != response.toLowerCase()) {
                            val jsonObject = JSONObject(response)
                            if (jsonObject.has("status")) {
                                if (jsonObject.getInt("status") == NetInfo.NET_OPERATION_SUCCESS) {
                                    if (jsonObject.has("content")) {
                                        val content = jsonObject.getJSONObject("content")
                                        if (content != null){
                                           val isfill =  content.getString("isFill")
                                            LogUtils.e("-----是否填报"+isfill)
                                            isSurvey = isfill
                                            var mDataItem = items.get(0) as ThinkingTop
                                            mDataItem.dtype = isSurvey
                                            items.set(0,mDataItem)
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sets up the shared ImagePicker to show videos only, without images or a camera button, one
     * media type per pick, at most allowCount items and images loaded through GlideLoader. The
     * picker is started only when context is an Activity, and the result comes back to
     * onActivityResult as 8899.
     */
    private fun openImagePicker(context: Any, title: String, allowCount: Int) {
        ImagePicker.getInstance()
            .setTitle(title)//设置标题
            .showCamera(false)//设置是否显示拍照按钮
            .showImage(false)//设置是否展示图片
            .showVideo(true)//设置是否展示视频
            .setSingleType(true)//设置图片视频不能同时选择
            .setMaxCount(allowCount)//设置最大选择图片数目
            .setImageLoader(GlideLoader())//设置自定义图片加载器
        val intent = Intent(this@ActThinkingActivity, ImagePickerActivity::class.java)
        if (context is Activity) {
            context.startActivityForResult(intent, 8899)
        }
    }

    /**
     * Called for the logout status: endToLogin with NET_EXIT_LOGIN ends this screen for the login
     * flow.
     */
    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * Tab-0 result. On page 1 it stores the event fields for later header rebuilds, publishes the
     * fill state through CONST.isSur and replaces the list with header plus comments, or header
     * plus a "暂无历史" placeholder when comments is null. Later pages append comments, which must
     * then be non-null.
     */
    override fun getListSuccessStatus(model: YuGaoDetailVo) {
        if (page == 1) {
            isDownRefresh = false
            totalPage = model.totalPage.toInt()
            items.clear()
            refreshLayout.finishRefreshing()
            refreshLayout.setEnableLoadmore(true)

            val model1 = ThinkingTop()
            eventDate = model.eventDate.toString()
            eventTitle = model.title.toString()
            expertNames = model.expertNames.toString()
            isSurvey = model.fill.toString()
            LogUtils.e("-----是否填报" + model.fill)
            CONST.isSur = model.fill.toString()
            model1.date = model.eventDate
            model1.title = model.title
            model1.expert = model.expertNames
            model1.dtype = model.fill
            items.add(model1)

            if (model.comments != null) {
                val list = model.comments
                items.addAll(list!!)
            } else {
                val empty = EmptyBottom("暂无历史", Utils.winWidth * 15 / 10, 1)
                items.add(empty)
            }
            adapter.items = items
            adapter.notifyDataSetChanged()
        } else {
            val list = model.comments
            items.addAll(list!!)
            adapter.items = items
            adapter.notifyDataSetChanged()

            refreshLayout.finishLoadmore()
        }

        LogUtils.e("------page------>>$page")
        LogUtils.e("------totalPage------>>$totalPage")
        // Shuts load-more off when the last page is reached. With totalPage 3 it stays on after
        // pages 1 and 2 and goes off at page 3. With totalPage 0 it goes off after the first page.
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            refreshLayout.setAutoLoadMore(false)
            refreshLayout.setEnableLoadmore(false)
        }
    }

    /**
     * Tab-1 result. tv_total shows model.total, but is hidden again if the first page has no
     * users. Page 1 rebuilds the header from the cached event fields, and later pages append users
     * and finish the load-more.
     */
    override fun getListSuccessStatus2(model: SubDetailVo) {
        val tvTotal = findViewById<TextView>(R.id.tv_total)
        if (tvTotal != null) {
            tvTotal.text = model.total
        }
        val tv2 = findViewById<TextView>(R.id.tv_total)
        if (tv2 != null) {
            tv2.visibility = View.VISIBLE
        }
        if (page == 1) {
            isDownRefresh = false
            Log.e("-----tzy", "getListSuccessStatus2")
            totalPage = model.totalPage.toInt()
            refreshLayout.finishRefreshing()
            refreshLayout.setEnableLoadmore(true)
            items.clear()

            val model1 = ThinkingTop()
            model1.date = eventDate
            model1.title = eventTitle
            model1.expert = expertNames
            model1.dtype = isSurvey
            items.add(model1)

            if (model.users != null) {
                val list = model.users
                items.addAll(list!!)
            } else {
                Log.e("----tzy", "暂无历史")
                val empty = EmptyBottom("暂无历史", Utils.winWidth * 15 / 10, 1)
                items.add(empty)
                val tv2 = findViewById<TextView>(R.id.tv_total)
                if (tv2 != null) {
                    tv2.visibility = View.GONE
                }
            }
            adapter.items = items
            adapter.notifyDataSetChanged()
        } else {
            val list = model.users
            items.addAll(list!!)
            adapter.items = items
            adapter.notifyDataSetChanged()

            refreshLayout.finishLoadmore()
        }

        LogUtils.e("------page------>>$page")
        LogUtils.e("------totalPage------>>$totalPage")
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            refreshLayout.setAutoLoadMore(false)
            refreshLayout.setEnableLoadmore(false)
        }

    }

    /**
     * Tab-2 result. Same flow as the other tabs with videos as rows. tv_total gets model.total but
     * stays hidden on this tab.
     */
    override fun getListSuccessStatus3(model: SubVideoDetailVo) {
        val tvTotal = findViewById<TextView>(R.id.tv_total)
        if (tvTotal != null) {
            tvTotal.text = model.total
        }
        val tv2 = findViewById<TextView>(R.id.tv_total)
        if (tv2 != null) {
            tv2.visibility = View.GONE
        }
        if (page == 1) {
            isDownRefresh = false
            Log.e("-----tzy", "getListSuccessStatus3")
            totalPage = model.totalPage.toInt()
            refreshLayout.finishRefreshing()
            refreshLayout.setEnableLoadmore(true)
            items.clear()

            val model1 = ThinkingTop()
            model1.date = eventDate
            model1.title = eventTitle
            model1.expert = expertNames
            model1.dtype = isSurvey
            items.add(model1)

            if (model.videos != null) {
                val list = model.videos
                items.addAll(list!!)
            } else {
                Log.e("----tzy", "暂无历史")
                val empty = EmptyBottom("暂无历史", Utils.winWidth * 15 / 10, 1)
                items.add(empty)
                val tv2 = findViewById<TextView>(R.id.tv_total)
                if (tv2 != null) {
                    tv2.visibility = View.GONE
                }
            }
            adapter.items = items
            adapter.notifyDataSetChanged()
        } else {
            val list = model.videos
            items.addAll(list!!)
            adapter.items = items
            adapter.notifyDataSetChanged()

            refreshLayout.finishLoadmore()
        }

        LogUtils.e("------page------>>$page")
        LogUtils.e("------totalPage------>>$totalPage")
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            refreshLayout.setAutoLoadMore(false)
            refreshLayout.setEnableLoadmore(false)
        }
    }

    /**
     * Posts informationId to get the QR code URL. On NET_GET_SUCCESS it shows the QR icon and
     * stores the "content" string in avatarUrl for showQrCode. Any other status, or a reply
     * without status, only shows "msg" when present. A malformed reply shows a network toast.
     */
    private fun getQRCode(){
        Log.e("tzy---", "getQRCode"+informationId)
        var params = Utils.params
        params.put("informationId", informationId)
        OkHttpUtils.post()
            .url("http://app.example:8081/center?m=App&c=Information&a=GetQrcodeUrl" + Utils().getToken())
            .params(params)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    LogUtils.e("---error--->>" + e.message)
                }

                override fun onResponse(response: String?, id: Int) {
                    LogUtils.e("---getQRCode response: " + response!!)
                    try {
                        if ("" != response && "null" != response.toLowerCase()) {
                            val jsonObject = JSONObject(response)
                            if (jsonObject.has("status")) {
                                if (jsonObject.getInt("status") == NetInfo.NET_GET_SUCCESS) {
                                    var imgQrcode = findViewById<ImageView>(R.id.img_qrcode)
                                    imgQrcode.visibility = View.VISIBLE
                                    if (jsonObject.has("content")) {
                                        avatarUrl = jsonObject.getString("content")
                                    }
                                } else if (jsonObject.has("msg")) {
                                    val msg = jsonObject.getString("msg")
                                    ToastUtil.showToast(msg)
                                }
                            } else if (jsonObject.has("msg")) {
                                val msg = jsonObject.getString("msg")
                                ToastUtil.showToast(msg)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ToastUtil.showToast("网络不通,请重试!!")
                    }
                }
            })
    }

    /**
     * The back key hides the keyboard, removes the layout listener and ends the activity through
     * endOneActivity. super is not called for this key. Other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.hideKey(mview_back)
            if (keyboardUtil != null) {
                keyboardUtil.removeOnGlobalLayoutListener()
            }
            endOneActivity()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 发表问题
     */
    private fun askQuestion() {
        replyComment(null, 0)
    }

    fun hideKey(aty: ActThinkingActivity) {
        Utils.hideKey(aty.mview_back)
    }

    /**
     * Clears the list down to a single loading row only while isDownRefresh is true, then sets it
     * false, so a pull-down shows one clearing of the list.
     */
    override fun startRefresh() {
        LogUtils.e("-----isDownRefresh$isDownRefresh")
        if (isDownRefresh) {
            LogUtils.e("-----startRefresh")
            isDownRefresh = false
            items.clear()

            val empty = EmptyBottom("正在加载...", Utils.winWidth * 15 / 10)
            items.add(empty)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Failure with no data. On page 1 the list falls back to the empty state. On later pages page
     * goes back by one to undo onLoadMore's increment, e.g. a failed page 3 leaves page at 2 so
     * the next load-more asks for 3 again.
     */
    override fun stopRefresh() {
        if (page == 1) {
            refreshStop()
        } else {
            page--
            refreshLayout.finishLoadmore()
        }
    }

    /**
     * Leaves only the "暂无历史" placeholder with no header row, stops the refresh spinner, disables
     * load-more and hides tv_total.
     */
    private fun refreshStop() {
        items.clear()
        val empty = EmptyBottom("暂无历史", Utils.winWidth * 15 / 10, 1)
        items.add(empty)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout.finishRefreshing()
        refreshLayout.setAutoLoadMore(false)
        refreshLayout.setEnableLoadmore(false)
        val tvTotal = findViewById<TextView>(R.id.tv_total)
        if (tvTotal != null) {
            tvTotal.visibility = View.GONE
        }
    }

    /**
     * Network failure. Shows a toast and rebuilds header plus placeholder from the cached event
     * fields, so the tabs stay usable. Refresh stops and load-more is disabled, leaving a
     * pull-down as the only way to retry.
     */
    override fun showNetError() {
        items.clear()
        ToastUtil.showToast("网络不通,请重试")

        val model = ThinkingTop()
        model.date = eventDate
        model.title = eventTitle
        model.expert = expertNames
        model.dtype = isSurvey
        items.add(model)
        Log.e("----tzy", "暂无历史")
        val empty = EmptyBottom("暂无历史", Utils.winWidth * 15 / 10, 1)
        items.add(empty)
        adapter.items = items
        adapter.notifyDataSetChanged()
        val tvTotal = findViewById<TextView>(R.id.tv_total)
        if (tvTotal != null) {
            tvTotal.visibility = View.GONE
        }
        refreshLayout.finishRefreshing()
        refreshLayout.setAutoLoadMore(false)
        refreshLayout.setEnableLoadmore(false)
    }

    /**
     * Both dialog hooks only act when BaseActivity's getDialog returns a dialog.
     */
    override fun showDialog() {
        if (getDialog() != null) {
            getDialog()?.show()
        }
    }

    override fun dismissDialog() {
        if (getDialog() != null) {
            getDialog()?.dismiss()
        }
    }

    /**
     * After a question is posted, page 1 of the question list is reloaded, the keyboard is hidden
     * and the input box is cleared.
     */
    override fun getAskSuccessStatus(msg: String) {
        ToastUtil.showToast(msg)
        page = 1
        getList()
        Utils.hideKey(mTvSend)
        if (mContentEd != null) {
            mContentEd.setText("")
        }
    }

    /**
     * Same recovery as showNetError but without the toast: header plus placeholder, refresh
     * stopped, load-more off, tv_total hidden.
     */
    override fun showDataError() {

        items.clear()
        val model = ThinkingTop()
        model.date = eventDate
        model.title = eventTitle
        model.expert = expertNames
        model.dtype = isSurvey
        items.add(model)
        Log.e("----tzy", "暂无历史")
        val empty = EmptyBottom("暂无历史", Utils.winWidth * 15 / 10, 1)
        items.add(empty)
        adapter.items = items
        adapter.notifyDataSetChanged()
        val tvTotal = findViewById<TextView>(R.id.tv_total)
        if (tvTotal != null) {
            tvTotal.visibility = View.GONE
        }
        refreshLayout.finishRefreshing()
        refreshLayout.setAutoLoadMore(false)
        refreshLayout.setEnableLoadmore(false)
    }

}
