/*
 * Shows a web page in a fragment, but only once the view exists, the fragment is visible and it is
 * not hidden. onViewCreated sets isPrepared and then calls lazyLoad. setUserVisibleHint and
 * onHiddenChanged call lazyLoad again each time the fragment is shown. Each load sizes the top
 * spacer to the status bar, takes the URL from CONST.userInfo, loads it and may show a notice
 * dialog once. Two header views use a weak-referenced listener to go back or reload the start URL,
 * and onDestroyView closes the dialog and tears down the web view.
 */
package com.zalmebex.ndrcsharebook.frag.main

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import kotlinx.android.synthetic.main.fragment_ebook_two.*
import java.lang.ref.WeakReference
import net.lucode.hackware.magicindicator.buildins.UIUtil

class EBookTwoFragment : Fragment() {

    private var url: String? = null
    private var oneBtnTitleDialog: OneBtnTitleDialog? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ebook_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initClick()
        initData()
    }

    //弹出提醒对话框
    private fun tx() {
        //只出现一次
        CONST.isEbookTX = false
        if (activity == null) return
        oneBtnTitleDialog = OneBtnTitleDialog(activity)
        oneBtnTitleDialog?.setmTitle("提示")
        oneBtnTitleDialog?.setmContent("亲，掌上国图需要使用读者卡登录查看数据资源，请知悉！")
        oneBtnTitleDialog?.setmRight("确定")
        oneBtnTitleDialog?.show()
        // Touching outside or pressing back cannot close the dialog, so only the right button's
        // listener dismisses it.
        oneBtnTitleDialog?.setCanceledOnTouchOutside(false)
        oneBtnTitleDialog?.setCancelable(false)
        oneBtnTitleDialog?.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View?) {
                oneBtnTitleDialog?.dismiss()
            }
        })
    }

    private fun initClick() {
        // Both views share one listener type that dispatches on the view id, and the WeakReference
        // stops the listener from keeping the fragment alive.
        tv_main?.setOnClickListener(FastClick(this@EBookTwoFragment))
        tv_back?.setOnClickListener(FastClick(this@EBookTwoFragment))
    }

    private fun initData() {
        setData()
        lazyLoad()

    }

    private fun initUI() {
        // Until this runs, lazyLoad returns at once, so a visibility call that arrives before
        // onViewCreated loads nothing and initData's own lazyLoad call does the first load.
        isPrepared = true

    }

    private fun setData() {

    }

    /**
     * Becomes true in initUI and is never set back to false.
     */
    private var isPrepared = false
    //第一次控制加载
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the change to visible triggers a load; becoming invisible changes nothing here.
        if (isVisibleToUser) {
            lazyLoad()
        }
    }

    //横越控制加载
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("---onHiddenChanged--->>$hidden")
        if (!hidden) {
            lazyLoad()
        } else {
            // Hiding the fragment closes any open notice so it does not stay over the next screen.
            if (oneBtnTitleDialog != null) {
                //取消弹出
                oneBtnTitleDialog?.dismiss()
            }
        }

    }

    private fun lazyLoad() {
        // All three must hold, so one visibility mechanism reporting visible cannot start a load
        // while the other still reports hidden.
        if (!isPrepared || !userVisibleHint || isHidden) return

        setTopView()
        // url must be resolved before setWebViewAtt loads it. Each visible or unhidden event
        // reloads the page and drops in-page navigation.
        setUrlAndTitle()
        setWebViewAtt()
        setTX()
    }

    private fun setTopView() {
        try {
            // If the system dimension is missing, the id is 0, getDimensionPixelSize throws, and
            // the catch below leaves the spacer unchanged; the 30 dp fallback covers only a height
            // of 0, giving 60 px at density 2.0.
            var resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusBarHeight = resources.getDimensionPixelSize(resourceId)
            if (statusBarHeight == 0) {

                statusBarHeight = UIUtil.dip2px(BaseApplication.mContext, 30.0)
            }
            // MATCH_CONSTRAINT with both sides tied to the parent makes the spacer full width, and
            // its height is the status bar height.
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, statusBarHeight)
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID   // 0相当于LayoutParams.PARENT_ID，表示ConstraintLayout的左边
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            view_eb_top_top?.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setWebViewAtt() {
        webview?.loadUrl(url)
        webview?.isFocusable = true
        webview?.isFocusableInTouchMode = true
    }

    //需要时弹出提醒对话框
    private fun setTX() {
        if (CONST.isEbookTX) {
            tx()
        }
    }

    //设置加载页面
    private fun setUrlAndTitle() {

        tv_title?.text = "掌上国图"
        // The fixed address is used when either userInfo or its dzsurl is null; otherwise dzsurl
        // is trimmed, so " x " becomes "x".
        url = if (CONST.userInfo == null || CONST.userInfo?.dzsurl == null) {
            "http://m.ndlib.cn/"
        } else {
            CONST.userInfo?.dzsurl?.trim()
        }
    }

    fun back() {

        val webView = webview

        if (webView != null) {
            // With no history this does nothing, and it never leaves the fragment.
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
    }

    fun goGTMain() {
        // Reloads the URL resolved by the last lazyLoad and does nothing while url is still null.
        url?.let { webview?.loadUrl(it) }
    }

    /**
     * 释放资源
     */
    private fun destroyWebView() {

        if (webview != null) {
            // The web view is detached from its parent, then loading stops and history is cleared
            // before destroy, and any Throwable from destroy is ignored.
            val parent = webview?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webview)
            }
            webview?.stopLoading()
            webview?.settings?.javaScriptEnabled = false
            webview?.clearHistory()
            webview?.clearView()
            webview?.removeAllViews()

            try {
                webview?.destroy()
            } catch (ex: Throwable) {
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        oneBtnTitleDialog?.dismiss()
        oneBtnTitleDialog = null
        destroyWebView()
    }

    private class FastClick(aty: EBookTwoFragment) : OnClickFastListener() {
        private val atyInstance = WeakReference<EBookTwoFragment>(aty)

        override fun onFastClick(v: View) {
            val frag = atyInstance.get()
            // Clicks are ignored once the fragment has been collected or while it is hidden.
            if (frag != null && !frag.isHidden) {
                when (v.id) {
                    R.id.tv_back -> {
                        frag.back()
                    }
                    R.id.tv_main -> {
                        frag.goGTMain()
                    }
                }
            }

        }
    }
}
