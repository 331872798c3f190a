/*
 * Shows a web page in the Tencent X5 WebView, and opens linked office or text documents in a
 * TbsReaderView overlay instead of navigating to them. Document links are sent to the presenter as
 * download requests. The presenter's callbacks then drive a progress dialog through a Handler that
 * also arms a 10-second timeout, and a successful download opens the file in the reader overlay.
 * Back actions close that overlay first, then walk the page history or finish. When `from` is 1,
 * the presenter fetches and toggles the news item's collection state. When `isZsjs` is 100, each
 * finished page on the start URL's origin receives the user's id, account and token through a
 * JavaScript call.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.TbsReaderView
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.news.NewsCollection
import com.zalmebex.ndrcsharebook.mvp.presenter.WebPresenter
import com.zalmebex.ndrcsharebook.mvp.view.WebHttpView
import com.zalmebex.ndrcsharebook.utils.AndroidBug5497Workaround
import com.zalmebex.ndrcsharebook.utils.FileSizeUtil
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.SpecialProgressDialog

import kotlinx.android.synthetic.main.activity_web.*

import java.io.File
import java.lang.ref.WeakReference

/**
 * 网页(pdf)  新闻详情
 *
 */
class WebActivity : BaseActivity<WebHttpView, WebPresenter<WebHttpView>>(), WebHttpView {

    /**
     * Built in onCreate as non-cancelable, so only the Handler's delayed message 1 or the timeout
     * path dismisses it.
     */
    private var progressDialog: SpecialProgressDialog? = null
    private var url: String? = null
    private var audioManager: AudioManager? = null
    /**
     * Reset to false when the dialog is shown and set true by the first progress callback. Message
     * 4 reports an error only if it is still false, meaning no progress arrived within the
     * timeout.
     */
    private var isStartDown = false
    private var isFirst = true
    /**
     * Read from extras with default -1. A value of 1 shows collection and sharing and fetches
     * collection state; a value of 3 makes back finish the activity without using the page
     * history.
     */
    private var from = -1
    private var title = ""
    /**
     * Holds the URL of the last finished page, written in onPageFinished and read by both back
     * paths.
     */
    private var turl = ""
    /**
     * Defaults to 0 when the extra is absent. The value 100 enables the JavaScript injection and
     * the early exit from a knowledge_home page.
     */
    private var isZsjs = 0

    private var newsId: String? = null
    private var isCollection = false

    /**
     * getIntentData must run before initData, because initData reads url, title and from. The
     * dialog must exist before any presenter callback can show it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.e("--------onCreate------>>")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        getIntentData()
        initProgressDialog()
        initClick()
        initData()
        AndroidBug5497Workaround.assistActivity(this)
    }

    private fun initProgressDialog() {
        progressDialog = SpecialProgressDialog(this).also {
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(false)
        }
    }

    /**
     * When there are no extras, every field keeps its default and url stays null, so the WebView
     * is given a null URL.
     */
    private fun getIntentData() {
        intent.extras?.let {
            from = it.getInt("from", -1)
            url = it.getString("url", "")
            title = it.getString("title", "")
            newsId = it.getString("id", "")
            isZsjs = it.getInt("isZsjs")
            LogUtils.e("---url--->>" + url)
            LogUtils.e("---title--->>" + title)
        }
    }

    override fun createPresenter(): WebPresenter<WebHttpView> {
        return WebPresenter()
    }


    private var mTbsReaderView: TbsReaderView? = null
    /**
     * Each call builds a fresh reader view and adds it to tbsView at full size. Its callback only
     * logs the three values.
     */
    private fun initTbsReaderView() {
        mTbsReaderView = null
        mTbsReaderView = TbsReaderView(this) { p0, p1, p2 -> LogUtils.e("" + p0 + p1 + p2) }
        tbsView?.addView(mTbsReaderView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Holds the activity through a WeakReference so a listener cannot keep it alive. Clicks are
     * dropped once the activity is finishing.
     */
    private class FastClick(aty: WebActivity) : OnClickFastListener() {
        private var atyInstance = WeakReference<WebActivity>(aty)

        override fun onFastClick(v: View) {
            atyInstance.get()?.let {
                if (!it.isFinishing) {
                    when (v.id) {
                        R.id.view_back -> it.backActivity()
                        R.id.img_share -> it.toShareActivity()
                        R.id.img_collection -> it.collectionOrCancel()
                    }
                }
            }
        }
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        img_share?.setOnClickListener(FastClick(this))
        img_collection?.setOnClickListener(FastClick(this))
    }


    /**
     * Checks run in a fixed order: close an open reader overlay, then exit from a knowledge_home
     * page when isZsjs is 100, then finish or go back in history. keyBack repeats this order.
     */
    fun backActivity() {
        if (tbsView.visibility == View.VISIBLE) {
            hideView()
            return
        }
        if (turl != "" && turl.contains("knowledge_home") && isZsjs == 100) {
            endOneActivity()
            return
        }
        if (from == 3 || !webview.canGoBack()) {
            endOneActivity()
        } else {
            webview?.goBack()
        }
    }

    private fun toShareActivity() {
        // title is a non-null String, so in practice only a null newsId stops the share screen
        // from opening.
        if (newsId != null && title != null) {
            Intent(this, ShareSingleChoiceActivity::class.java).apply {
                this.putExtra("id", newsId)
                this.putExtra("title", title)
                this.putExtra("from_mark", 5)
                startOneActivity(this)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                keyVolumeUp()
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                keyVolumeDown()
            }
            KeyEvent.KEYCODE_BACK -> {
                keyBack()
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 音量减
     */
    private fun keyVolumeDown(): Boolean {
        // audioManager is null until the first onResume; before that, volume keys are left to the window.
        audioManager?.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
        )
        // The key is reported as consumed only once the AudioManager has been fetched.
        return audioManager != null
    }

    /**
     * 音量加
     */
    private fun keyVolumeUp(): Boolean {
        audioManager?.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
        )
        return audioManager != null
    }

    /**
     * back
     */
    private fun keyBack(): Boolean {
        // Returns false on every path, so after this handling the key event is reported as not
        // consumed.
        if (tbsView.visibility == View.VISIBLE) {
            hideView()
            return false
        }

        if (turl != "" && turl.contains("knowledge_home") && isZsjs == 100) {
            endOneActivity()
            return false
        }
        if (from == 3 || !webview.canGoBack()) {
            endOneActivity()
        } else {
            webview?.goBack()
        }
        return false
    }

    /**
     * Runs after setContentView, so the synthetic view references used here are already bound.
     */
    private fun initData() {
        setTopView(view_top_top)
        setWebViewAtt()
        setSpiritTitleAndViewBg()
        showShareAndCollection(from)
    }

    private fun setSpiritTitleAndViewBg() {
        // Only an exact match with the string resource triggers this branch, which blanks the
        // title and whitens the bottom view.
        if (title == resources.getString(R.string.spirit)) {  //精神文明
            title = ""
            view_bottom?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
        }
    }

    /**
     * Handles delayed messages: 1 dismisses the progress dialog and 4 reports a failed download.
     * They are posted by the show, stop and finish callbacks below.
     */
    private val mHandler = MyHandler(this)

    /**
     * 消除进度条
     */
    fun progressDialogFinish() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
        }
    }

    /**
     * 文件下载不成功  加载异常或超连接
     */
    fun downFailInHandler() {
        // Runs when message 4 fires 10 seconds after showProgressDialog. It does nothing if any
        // progress has been reported.
        if (!isStartDown) {
            LogUtils.d("---web1 该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读")
            progressDialog?.dismiss()
            ToastUtil.showToast("该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读?")
        }
    }

    /**
     * Uses a WeakReference and an isFinishing check so a pending message neither keeps the
     * activity alive nor touches one that is closing.
     */
    private class MyHandler(aty: WebActivity) : Handler() {
        private var atyInstance = WeakReference<WebActivity>(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            atyInstance.get()?.let {
                if (!it.isFinishing) {
                    when (msg.what) {
                        1 -> it.progressDialogFinish()
                        4 -> it.downFailInHandler()
                    }
                }
            }
        }
    }

    /**
     * 设置进度条
     */
    private fun setProgress(progress: Float) {
        // Progress arrives as a fraction. For example, 0.37 becomes 37 on the dialog's bar, and
        // the update is skipped if the dialog or its ls view is null.
        if (progressDialog != null) {
            if (progressDialog?.ls != null) {
                val pro = (progress * 100).toInt()
                progressDialog?.ls?.setProgress(pro)
            }
        }
    }

    /**
     * Does its work only while the activity is still reachable and not finishing. A mark of 0
     * deletes CONST.path together with its contents.
     */
    private class WebRunnable(aty: WebActivity, private val any: Any?, mark: Int) : Runnable {
        private val atyInstance: WeakReference<WebActivity> = WeakReference(aty)
        private val mark: Int = mark

        override fun run() {
            atyInstance.get()?.let {
                if (!it.isFinishing) {
                    when (mark) {
                        0 -> FileSizeUtil.deleteFolderFile(CONST.path, true) //删除文件夹和文件夹里面的文件
                    }
                }
            }
        }
    }


    /**
     * 下载文件
     */
    private fun downloadFile(url: String, name: String) {
        // Returns before the presenter is called, so no progress dialog or timeout starts when
        // external storage is not mounted.
        val extraState = Environment.getExternalStorageState()
        if (extraState != Environment.MEDIA_MOUNTED) {
            ToastUtil.showToast("SD卡不可用?")
            return
        }
        // The presenter receives the URL first and the file name second.
        val params: MutableList<Any?> = arrayListOf()
        params.add(url)
        params.add(name)
        mPresenter?.downloadFile(params)
    }

    /**
     * Shows the dialog and arms message 4 for 10 000 ms. It is cancelled by stopProgressDialog or
     * finishProgressDialog, or made harmless by a progress callback.
     */
    override fun showProgressDialog() {
        if (progressDialog != null) {
            isStartDown = false
            progressDialog?.show()
            mHandler.sendEmptyMessageDelayed(4, 10000)
        }
    }

    /**
     * Cancels the timeout first so a late error toast cannot follow, then dismisses the dialog
     * after a 1-second delay.
     */
    override fun stopProgressDialog() {
        mHandler.removeMessages(4)
        if (progressDialog != null) {
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Fills the bar to 100 before the delayed dismissal, so the dialog briefly shows completion.
     */
    override fun finishProgressDialog() {
        mHandler.removeMessages(4)
        if (progressDialog != null) {
            if (progressDialog?.ls != null) {
                progressDialog?.ls?.setProgress(100)
            }
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    override fun downInProgress(progress: Float) {
        isStartDown = true
        setProgress(progress)
    }

    override fun downFail() {
        // Deletes the download folder on a pool thread so file I/O stays off the main thread.
        ThreadPool.go(Runnable { FileSizeUtil.deleteFolderFile(CONST.path, true) })
        ToastUtil.showToast("存储文件失败,请返回重新进!")
    }

    /**
     * The path is rebuilt from CONST.ebookPath and the file's name rather than taken from the
     * File. showView must run first because displayFile needs the reader view it creates.
     */
    override fun downSuccess(file: File) {
        showView()
        val filePath = CONST.ebookPath + file.name
        displayFile(filePath, file.name!!) //显示文件
    }

    /**
     * A new reader view is created on every call, even when the container is already visible.
     */
    private fun showView() {
        val view = tbsView
        if (view != null && view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
        }
        initTbsReaderView()
    }

    /**
     * Hides the container and then stops and removes the reader. mTbsReaderView keeps its
     * reference until the next showView replaces it.
     */
    private fun hideView() {
        val view = tbsView
        if (view != null && view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
        }

        clearTbsReaderView()
    }

    /**
     * The reader's onStop runs before its view is detached from the container.
     */
    private fun clearTbsReaderView() {
        hideTbsReadView()
        tbsView?.removeAllViews()
        LogUtils.e("------->>" + (mTbsReaderView == null))
    }


    /**
     * Nothing opens if mTbsReaderView is null or if preOpen rejects the file extension.
     */
    private fun displayFile(filePath: String, fileName: String) {
        //确保TbsReaderTemp文件夹存在
        val dir = CONST.tbsReaderTemp
        val fileDir = File(dir)
        if (!fileDir.exists()) {
            LogUtils.e("print-------准备创建/TbsReaderTemp！！")
            // mkdir creates only the last folder, so it fails if the parent folders are missing;
            // the failure is only logged.
            val result = fileDir.mkdir()
            if (!result) {
                LogUtils.e("print--------创建/TbsReaderTemp失败！！！！！")
            }
        }

        val bundle = Bundle()
        bundle.putString("filePath", filePath)
        bundle.putString("tempPath", CONST.tbsReaderTemp)
        var result = false
        if (mTbsReaderView != null) {
            result = mTbsReaderView!!.preOpen(getFileType(fileName), false)
        }
        LogUtils.e("print-------查看文档---$result")
        if (result) {
            mTbsReaderView?.openFile(bundle)
        }
    }

    /**
     * The WebView client checks these extensions before the archive extensions.
     */
    private val canReadFileStr = listOf(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt")
    fun judgeCanReadFile(url: String): Boolean {
        val path = Uri.parse(url).path ?: ""
        canReadFileStr.forEach {
            if (path.endsWith(it)) return true
        }
        return false
    }

    /**
     * Matching is by the end of the path, the same way judgeCanReadFile works. For example,
     * "/f/b.zip" returns true.
     */
    fun judgeZip(url: String): Boolean {
        val path = Uri.parse(url).path ?: ""
        return path.endsWith(".rar") || path.endsWith(".zip") || path.endsWith(".gz")
    }

    fun downFileAndRead(url: String) {  //PDF超连接
        LogUtils.e("用户单击超连接$url")
        val substring = url.substring(url.lastIndexOf("/"), url.length)
        LogUtils.e("print---substring---$substring")
        downloadFile(url, substring)
    }

    /**
     * Returns the text after the last dot, such as "pdf" for "/a.pdf". It returns an empty string
     * for null, empty or dotless names like "readme".
     */
    private fun getFileType(fileName: String?): String {
        if (TextUtils.isEmpty(fileName)) {
            LogUtils.e("print-----paramString---->null")
            return ""
        }
        LogUtils.e("print------paramString:$fileName")
        val i = fileName?.lastIndexOf('.')
        if (i != null && i <= -1) {
            LogUtils.e("print--------i <= -1")
            return ""
        }

        val s = fileName?.substring(i?.plus(1) ?: 0)
        LogUtils.e("print--------paramString.substring(i + 1)------>$s")
        return s ?: ""
    }


    private fun setWebViewAtt() {
        LogUtils.e("-----setWebViewAtt1")
        webview?.isFocusable = true
        webview?.isFocusableInTouchMode = true
        webview?.setUrl(url)
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.javaScriptEnabled = true
        // The Lollipop check alone decides this branch, because every Lollipop device also passes
        // the KitKat check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.settings.mixedContentMode = 0
        }

        webview?.webViewClient = MyWebClient()
        // When the title contains this literal, both bottom views are hidden and the page starts
        // at a scale of 5 percent.
        if (title.contains("普法")) {
            view_bottom2?.visibility = View.GONE
            img.visibility = View.GONE
            webview?.setInitialScale(5)
        }
    }

    private fun isSameOrigin(pageUrl: String?): Boolean {
        if (pageUrl.isNullOrEmpty() || url.isNullOrEmpty()) return false
        val page = Uri.parse(pageUrl)
        val start = Uri.parse(url)
        return page.host != null && page.scheme.equals(start.scheme, true) &&
                page.host.equals(start.host, true) && page.port == start.port
    }

    /**
     * An inner class, so it can read and write the activity's turl, isZsjs and url.
     */
    private inner class MyWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            LogUtils.e("----------->>" + request.url)
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Always returns true, so the WebView never navigates on its own. Ordinary pages load only
         * through the explicit loadUrl call below.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            LogUtils.e("----------->>$url")
            url?.let {
                when {
                    // Readable types are checked before archives. Matching is by the end of the
                    // url's path, so "a.pdf?v=1" counts as a pdf but a host or folder containing
                    // ".pdf" does not.
                    judgeCanReadFile(url) -> {
                        downFileAndRead(url)
                    }
                    judgeZip(url) -> {
                        ToastUtil.showToast("压缩文件不可查阅，如有需要请移至官网查阅！")
                    }
                    else -> {
                        view?.loadUrl(url)
                    }
                }

            }
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            turl = url!!
            // Runs on every finished page that meets both conditions, not only the first one.
            if (isZsjs == 100 && isSameOrigin(url)) {
                isFirst = false
                // Builds "id,account,token" with "&token=" removed from the token. Each part is
                // trimmed of spaces and control characters, and a missing userInfo yields the text
                // "null" for that part.
                val h5 = CONST.userInfo?.id?.trim { it <= ' ' } + "," + CONST.userInfo?.account?.trim { it <= ' ' } + "," + Utils().getToken().replace("&token=", "")
                LogUtils.e("tzy h5 javascript:showMessage")
                view?.loadUrl("javascript:showMessage('$h5')")

            }

        }

        // 缩放后让webview重新获取焦点
        override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
            super.onScaleChanged(view, oldScale, newScale)
            webview?.requestFocus()
            webview?.requestFocusFromTouch()
        }
    }


    /**
     * The isOpenClient check below overrides the share icon's visibility whatever the value of
     * from.
     */
    private fun showShareAndCollection(from: Int) {
        if (from == 1) {
            img_collection?.visibility = View.VISIBLE  //收藏
            img_share?.visibility = View.VISIBLE  //分享
            tv_title?.text = ""
            getNewsCollection()
        } else {
            img_collection?.visibility = View.GONE
            img_share?.visibility = View.GONE
            tv_title?.text = title
        }

        if (CONST.userInfo?.isOpenClient == 1) {
            img_share?.visibility = View.VISIBLE
        } else {
            img_share?.visibility = View.GONE
        }
    }

    private fun setCollection(content: NewsCollection) {
        // After trimming, "0" means collected and any other value means not collected.
        isCollection = ("0" == content.isCollection.trim { it <= ' ' })	//0被收藏， 1 未被收藏
        setCollectionImg()
    }

    private fun setCollectionImg() {
        if (isCollection)
            img_collection?.setImageResource(R.drawable.collection_red)
        else
            img_collection?.setImageResource(R.drawable.collection_gray)
    }

    /**
     * 销毁WEBVIEW
     */
    private fun destroyWebView() {
        // Detaches the view from its parent before stopping and destroying it. Any error thrown by
        // resumeTimers or destroy is swallowed.
        if (webview != null) {
            val parent = webview.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webview)
            }
            webview.stopLoading()
            webview.settings?.javaScriptEnabled = false
            webview.clearHistory()
            webview.clearView()
            webview.removeAllViews()
            try {
                webview.resumeTimers()
                webview.destroy()
            } catch (ignored: Throwable) {
            }

        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils.e("----onPause----->>")
        // Reloads the current page every time the activity pauses.
        webview?.reload()
    }


    override fun onResume() {
        super.onResume()
        webview?.onResume()
        // Fetched once, on the first resume. Until then the volume handlers do not consume keys.
        if (audioManager == null) audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * The WebView is destroyed first, then pending Handler messages are dropped, then the reader
     * is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyWebView()
        clearHandler()
        hideTbsReadView()
    }

    private fun hideTbsReadView() {
        if (mTbsReaderView != null) {
            mTbsReaderView?.onStop()
        }
    }

    private fun clearHandler() {
        // A null token removes every pending message and callback, so no delayed 1 or 4 runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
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

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }


    /**
     * Sends type 1 when the item is already collected and 0 otherwise. The local state flips only
     * in collectionOrCancelSuccess.
     */
    private fun collectionOrCancel() {
        if (newsId == null) { //为空时
            return
        }

        val params: MutableList<Any?> = arrayListOf()
        params.add(newsId?.trim() ?: "")    //id
        params.add(if (isCollection) {
            1
        } else {
            0
        })        //type 0收藏  1取消收藏
        mPresenter?.collectionOrCancel(params)
    }

    /**
     * Toggles the cached state and icon without fetching the server's value again.
     */
    override fun collectionOrCancelSuccess() {
        isCollection = !isCollection
        setCollectionImg()
    }

    /**
     * Called only when from is 1. With a null newsId no request is made, and the icon stays at its
     * layout default.
     */
    private fun getNewsCollection() {
        if (newsId == null) { //为空时
            return
        }

        val params: MutableList<Any?> = arrayListOf()

        params.add(newsId?.trim() ?: "")    //id
        mPresenter?.getNewsCollection(params)
    }

    override fun getNewsCollectionSuccess(newsCollection: NewsCollection) {
        setCollection(newsCollection)
    }


}
