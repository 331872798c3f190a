/*
 * Shows a web page in a ProgressWebView and, when a link points to a document, downloads it
 * through the presenter and opens it in a TbsReaderView placed in the tbsView container over the
 * page. Intent extras read in onCreate (from, isZsjs, iseIn, sourceType, bookId) decide four
 * things: which header buttons show, what JSON or text the page receives through showMessage after
 * loading, how back presses exit, and whether the reading position is saved in onPause. The
 * presenter reports download progress through the WebHttpView callbacks. MyHandler then either
 * reports a failure after ten seconds with no progress (message 4) or closes the progress dialog
 * one second after the download ends (message 1). turl is written by MyWebClient.onPageFinished
 * and read by backActivity and keyBack.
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
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.TbsReaderView
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.news.NewsCollection
import com.zalmebex.ndrcsharebook.mvp.presenter.WebPresenter
import com.zalmebex.ndrcsharebook.mvp.view.WebHttpView
import com.zalmebex.ndrcsharebook.utils.AndroidBug5497Workaround
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.FileSizeUtil
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.SpecialProgressDialog
import com.zalmebex.ndrcsharebook.view.progresswebview.ProgressWebView
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is also the WebHttpView the presenter calls back, and it is the object exposed to
 * page JavaScript under the name "android".
 */
class WebActivity2 : BaseActivity<WebHttpView, WebPresenter<WebHttpView>>(), WebHttpView {
    private var progressDialog: SpecialProgressDialog? = null
    /**
     * Reset to false when the progress dialog opens and set to true by the first progress report;
     * downFailInHandler shows its failure toast only while this is still false.
     */
    private var isStartDown = false
    private var mTbsReaderView: TbsReaderView? = null
    private var url: String? = null
    private var newsId: String? = null//分享id
    private var title: String = ""//分享title
    private lateinit var view_top_top: View
    private var audioManager: AudioManager? = null

    private var isZsjs = 0//知识解析
    private var isFirst = true//是否为首次加载
    /**
     * Value 1 shows the share and collection buttons and loads the collection state; value 3 makes
     * back close the screen instead of stepping back through web history.
     */
    private var from = -1
    private var isCollection = false
    private var bookId = ""//书籍类数据使用
    private var lastReadPage = ""//书籍类数据使用
    private var iseIn = 0//是否为iseIn 自己的浏览器,控制页面的退出规则
    private var turl = ""//浏览器当前的url
    private var sourceType: String = ""//返回跳转由此参数控制

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.e("--------onCreate------>>")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web2)
        // Must run before initData, because setWebViewAtt, setSpiritTitleAndViewBg and
        // showShareAndCollection read the url, title, from, iseIn and sourceType fields set here.
        getIntentData()
        initProgressDialog()
        initClick()
        initData()
        AndroidBug5497Workaround.assistActivity(this)
    }


    private fun initProgressDialog() {
        progressDialog = SpecialProgressDialog(this)
        // The dialog cannot be dismissed by the user, so it closes only through
        // progressDialogFinish or downFailInHandler.
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
    }

    private fun getIntentData() {
        val bundle = intent.extras
        if (null != bundle) {
            // Missing string extras become "" and missing int extras become -1 for from and 0 for
            // isZsjs and iseIn; with no extras bundle at all, url stays null.
            from = bundle.getInt("from", -1)
            url = bundle.getString("url", "")
            title = bundle.getString("title", "")
            newsId = bundle.getString("id", "")
            isZsjs = bundle.getInt("isZsjs")
            iseIn = bundle.getInt("iseIn")
            bookId = bundle.getString("bookId", "")
            sourceType = bundle.getString("sourceType", "")
            lastReadPage = bundle.getString("lastReadPage", "")
            LogUtils.e("---url--->>$url")
            LogUtils.e("---title--->>$title")
            LogUtils.e("---isZsjs--->>$isZsjs")
            LogUtils.e("---iseIn--->>$iseIn")
        }
    }

    /**
     * Posts newsId to the ReadFile endpoint with the token appended to the URL; runs from initData
     * only when bookId is non-empty.
     */
    fun addReadCount() {
        val params = Utils.params
        params.put("id", "" + newsId)
        val readFileUrl = "http://library.example:8081/center?m=App&c=FileInfo&a=ReadFile"
        OkHttpUtils.post().url(readFileUrl + Utils().token).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                LogUtils.e("---" + readFileUrl + "_response: " + e?.message)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("---" + readFileUrl + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val json = JSONObject(response)
                        if (json.has("status")) {
                            val i = json.getInt("status")
                            val msg = json.getString("msg")
                            when (i) {
                                // A reply such as {"status":2,"msg":"..."} shows msg and closes
                                // the screen; any other status is ignored, and unparseable JSON is
                                // only printed.
                                2 -> {
                                    ToastUtil.showToast(msg)
                                    endOneActivity()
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
     * MyHandler keeps only a weak reference to this activity and drops messages once the activity
     * is gone or finishing, so delayed dialog messages cannot act on a closed screen.
     */
    private val mHandler = MyHandler(this)

    override fun createPresenter(): WebPresenter<WebHttpView> {
        return WebPresenter()
    }


    /**
     * Builds a new reader each time showView runs and adds it to fill the tbsView container; the
     * listener passed to the constructor only logs. clearTbsReaderView removes the earlier reader
     * view from the container.
     */
    private fun initTbsReaderView() {
        mTbsReaderView = null
        mTbsReaderView = TbsReaderView(this) { i, o, o1 -> LogUtils.e("" + i + o + o1) }

        if (null != findViewById<View>(R.id.tbsView)) {
            (findViewById<View>(R.id.tbsView) as LinearLayout).addView(mTbsReaderView, RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                    .MATCH_PARENT))
        }

    }

    /**
     * Each listener is a FastClick that holds the activity weakly; the null checks let layouts
     * that lack one of these views still load.
     */
    private fun initClick() {
        if (null != findViewById<View>(R.id.view_back))
            findViewById<View>(R.id.view_back).setOnClickListener(FastClick(this))
        if (null != findViewById<View>(R.id.img_share))
            findViewById<ImageView>(R.id.img_share).setOnClickListener(FastClick(this))
        if (null != findViewById<View>(R.id.img_collection)) {
            findViewById<ImageView>(R.id.img_collection).setOnClickListener(FastClick(this))
        }
    }

    /**
     * Checks run in a fixed order: an open document overlay is closed first, then the
     * knowledge_home and index pages exit, and only then is web history used. For example, with
     * from=1 and history present the page goes back, but with from=3 the screen closes even when
     * history exists. Unlike keyBack, this path has no sourceType rule.
     */
    fun backActivity() {
        if ((findViewById<View>(R.id.tbsView) as LinearLayout).visibility == View.VISIBLE) {
            hideView()
            return
        }

        //知识解析返回
        if (turl != "" && turl.contains("knowledge_home") && isZsjs == 100) {
            endOneActivity()
            return
        }

        // turl such as ".../index.html" with iseIn 110 closes the screen instead of going back to
        // earlier pages.
        if (turl != "" && turl.contains("index") && iseIn == 110) {
            endOneActivity()
            return
        }

        if (from != 3) {
            if (null != findViewById<View>(R.id.webview) && findViewById<ProgressWebView>(R.id.webview).canGoBack()) {
                if (null != findViewById<View>(R.id.webview))
                    findViewById<ProgressWebView>(R.id.webview).goBack()
            } else {
                endOneActivity()
            }
            return
        }
        endOneActivity()
    }

    /**
     * Opens the share screen with the current id and title; from_mark 5 is passed through for
     * ShareSingleChoiceActivity to read.
     */
    private fun toShareActivity() {
        if (null == newsId || null == title)
            return
        val intent = Intent(this@WebActivity2, ShareSingleChoiceActivity::class.java)
        intent.putExtra("id", newsId)
        intent.putExtra("title", title)
        intent.putExtra("from_mark", 5)
        startOneActivity(intent)
    }

    /**
     * Volume keys are consumed (true) and applied to the music stream; the back key goes to
     * keyBack, whose false result is returned without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> return keyVolumeUp()
            KeyEvent.KEYCODE_VOLUME_DOWN -> return keyVolumeDown()
            KeyEvent.KEYCODE_BACK ->
                return keyBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun keyVolumeDown(): Boolean {
        // audioManager is set in the first onResume; before that, the key is still consumed and
        // the volume does not change.
        if (audioManager != null) {
            audioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_PLAY_SOUND or AudioManager.FLAG_SHOW_UI)
        }
        return true
    }

    private fun keyVolumeUp(): Boolean {
        if (audioManager != null) {
            audioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_PLAY_SOUND or AudioManager.FLAG_SHOW_UI)
        }
        return true
    }

    /**
     * Same exit chain as backActivity plus one extra rule for sourceType "1" with iseIn 130. Every
     * path returns false after it has either hidden the overlay, gone back in history or finished
     * the activity.
     */
    private fun keyBack(): Boolean {
        LogUtils.e("----keyBack")
        if ((findViewById<View>(R.id.tbsView) as LinearLayout).visibility == View.VISIBLE) {
            hideView()
            return false
        }
        //知识解析返回

        if (turl != "" && turl.contains("knowledge_home") && isZsjs == 100) {
            endOneActivity()
            return false
        }


        // With sourceType "1", iseIn 130 and turl ".../index.html", the screen closes directly; an
        // empty turl never matches because "" does not contain "index".
        if (sourceType == "1" && turl.contains("index") && iseIn == 130) {
            LogUtils.e("-----直接退出")
            endOneActivity()
            return false
        }

        if (turl != "" && turl.contains("index") && iseIn == 110) {
            endOneActivity()
            return false
        }
        LogUtils.e("----keyBack2" + findViewById<ProgressWebView>(R.id.webview).canGoBack() + "----from" + from)
        if (from != 3) {
            if (null != findViewById<View>(R.id.webview) && findViewById<ProgressWebView>(R.id.webview).canGoBack()) {
                if (null != findViewById<View>(R.id.webview))
                    findViewById<ProgressWebView>(R.id.webview).goBack()
            } else {
                endOneActivity()
            }
            return false
        }
        endOneActivity()
        return false
    }

    /**
     * 保存上次离开时阅读的页面
     * @param lastReadPage
     */
    private fun saveRead(lastReadPage: String) {
        // The response is only logged; this runs from the onPause callback, so the position is
        // saved each time the screen is paused.
        LogUtils.e("----lastReadPage" + lastReadPage)
        val params = Utils.params
        params.put("id", "" + newsId)
        params.put("lastPage", "" + lastReadPage)
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=FileInfo&a=saveRead" + Utils().token).params(params).build().execute(
                object : StringCallback() {

                    override fun onError(call: Call, e: Exception, id: Int) {
                        val message = e.message
                        LogUtils.e("---error--->>$message")
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("-----SAVE_READ: $response")
                    }
                })
    }


    private fun initData() {
        // view_top_top is looked up before setTopView2 receives it, and setWebViewAtt must run
        // before setTopView2 changes the web view's layout params.
        view_top_top = findViewById<View>(R.id.view_top_top2)
        setWebViewAtt()
        setSpiritTitleAndViewBg()
        showShareAndCollection(from)
        // These screens get the web view pushed below the status bar by setTopView2.
        if (iseIn == 130 || sourceType=="1") {
            setTopView2(view_top_top)
        }
        // The read count is posted only for book data, which is recognized by a non-empty bookId.
        if (bookId != "") {
            addReadCount()
        }
    }

    private fun addVid() {
        // newsId!! throws if newsId is null; a failed request shows a network toast, and a
        // successful response is only logged.
        Log.e("----dbg---", "id" + newsId)
        val params = Utils.params
        params.put("videoId", newsId!!)
        OkHttpUtils.get().url("http://library.example:8081/center?m=App&c=Information&a=GetVideosById" + Utils().token).params(params).build().execute(object : StringCallback() {

            override fun onError(call: Call, e: Exception, id: Int) {
                val message = e.message
                LogUtils.e("---error--->>$message")
                com.zalmebex.ndrcsharebook.utils.readutil.ToastUtil.showToast(this@WebActivity2, "网络不通,请重试!!")

            }

            override fun onResponse(response: String, id: Int) {
                LogUtils.e("---response--->>$response")
            }
        })
    }


    fun setTopView2(view: View?) {
        // Sets the web view's top margin to the system status_bar_height dimension, for example 72
        // px if that dimension is 72 px. statusBarHeight2 adds dp_20 but is only logged. Any
        // exception, such as layout params that are not ConstraintLayout.LayoutParams, is caught
        // and printed.
        try {

            val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight2 = ConvertUtils.dp2px(resources.getDimension(R.dimen.dp_20)) + resources.getDimensionPixelSize(statusBarHeightId)
            LogUtils.e("-----statusBarHeight2" + statusBarHeight2)
            LogUtils.e("-----height" + resources.getDimensionPixelSize(statusBarHeightId))
            val layoutParams = (findViewById<ProgressWebView>(R.id.webview) ?.getLayoutParams()) as ConstraintLayout.LayoutParams
            layoutParams.topMargin = resources.getDimensionPixelSize(statusBarHeightId)
            findViewById<ProgressWebView>(R.id.webview) ?.setLayoutParams(layoutParams)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Callable from page JavaScript as android.back(), which finishes the screen.
     */
    @JavascriptInterface
    fun back() {
        endOneActivity()
    }

    /**
     * The page's reported value is only logged here; the saved reading position comes from
     * BackHistory() in onPause instead.
     */
    @JavascriptInterface
    fun setLastRead(lastRead: String) {
        LogUtils.e("H5返回------$lastRead")
    }

    /**
     * Stores the page's value in the global CONST.isSur for other code that reads CONST.
     */
    @JavascriptInterface
    fun setSur(isSur: String) {
        LogUtils.e("setSur返回------$isSur")
        CONST.isSur = isSur
    }

    private fun setSpiritTitleAndViewBg() {
        // Runs before showShareAndCollection, so a cleared title is what tv_title shows when from
        // is not 1.
        if (title == resources.getString(R.string.spirit)) {
            title = ""
            (findViewById<View>(R.id.view_bottom)).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
        }
    }

    /**
     * 隐藏进度
     */
    fun progressDialogFinish() {
        // Triggered by MyHandler message 1, which finishProgressDialog and stopProgressDialog post
        // one second ahead.
        if (null != progressDialog) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * 下载失败
     */
    fun downFailInHandler() {
        // Triggered by message 4 ten seconds after showProgressDialog; if any progress has
        // arrived, the dialog is left to the normal finish path.
        if (!isStartDown) {
            LogUtils.d("----web2 该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读")
            progressDialog?.dismiss()
            ToastUtil.showToast("该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读?")
        }
    }

    /**
     * Returns silently when the dialog or its ls bar is missing.
     */
    private fun setProgress(progress: Float) {
        if (null == progressDialog || null == progressDialog!!.ls) {
            return
        }

        // Converts the fraction to a whole percent by truncation, for example 0.456 becomes 45.
        val progress1 = (progress * 100).toInt()
        progressDialog!!.ls?.setProgress(progress1)
    }

    private fun downloadFile(url: String, name: String) {
        // Requires mounted external storage; otherwise it shows a toast and never calls the
        // presenter.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            ToastUtil.showToast("SD卡不可用?")
            return
        }
        // The presenter receives the values by position: url at index 0 and file name at index 1.
        val list = ArrayList<Any>()
        list.add(url)
        list.add(name)
        mPresenter?.downloadFile(list)
    }

    /**
     * 显示进度*
     */
    override fun showProgressDialog() {
        // Resets the progress flag and arms the ten-second timeout (message 4) each time the
        // dialog opens.
        if (null != progressDialog) {
            isStartDown = false
            progressDialog!!.show()
            mHandler.sendEmptyMessageDelayed(4, 10000)//10秒后仍未结束则提示下载失败
        }
    }

    /**
     * 停止加载进度*
     */
    override fun stopProgressDialog() {
        // Cancels the pending timeout first, so a stopped download does not also report failure,
        // then closes the dialog one second later.
        mHandler.removeMessages(4)
        if (null != progressDialog) {
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * 文件下载成功后,用进度框显示100％*
     */
    override fun finishProgressDialog() {
        // Shows a full bar and keeps it visible for one second before message 1 dismisses the
        // dialog.
        mHandler.removeMessages(4)
        if (null != progressDialog) {
            if (null != progressDialog!!.ls) {
                progressDialog!!.ls?.setProgress(100)
            }
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    override fun downInProgress(progress: Float) {
        // Marking the download as started keeps downFailInHandler from showing its toast when the
        // timeout fires.
        isStartDown = true
        setProgress(progress)
    }

    override fun downFail() {
        // The folder under CONST.path is deleted on a ThreadPool worker so file removal does not
        // run on the UI thread.
        ThreadPool.go(Runnable { FileSizeUtil.deleteFolderFile(CONST.path, true) })
        ToastUtil.showToast("存储文件失败,请返回重新进!")
    }

    override fun downSuccess(file: File) {
        // showView must come first, because it creates the reader that displayFile opens. The path
        // is rebuilt from CONST.ebookPath and the file name, so "a.pdf" opens CONST.ebookPath +
        // "a.pdf".
        showView()
        val s = CONST.ebookPath + file.name
        displayFile(s, file.getName())
    }

    private fun showView() {
        // Makes the overlay visible, then replaces the reader with a new one each time a document
        // is shown.
        if (null != findViewById<View>(R.id.tbsView) && (findViewById<View>(R.id.tbsView) as LinearLayout)
                .visibility == View.GONE) {
            if (null != findViewById<View>(R.id.tbsView))
                (findViewById<View>(R.id.tbsView) as LinearLayout).visibility = View.VISIBLE
        }
        initTbsReaderView()
    }

    private fun hideView() {
        // Hides the overlay, stops the current reader and removes it from the container; the
        // mTbsReaderView field keeps its reference.
        if (null != findViewById<View>(R.id.tbsView) && (findViewById<View>(R.id.tbsView) as LinearLayout)
                .visibility == View.VISIBLE) {
            if (null != findViewById<View>(R.id.tbsView))
                (findViewById<View>(R.id.tbsView) as LinearLayout).visibility = View.GONE
        }
        clearTbsReaderView()
    }

    private fun clearTbsReaderView() {
        hideTbsReadView()

        if (null != findViewById<View>(R.id.tbsView)) {
            (findViewById<View>(R.id.tbsView) as LinearLayout).removeAllViews()
        }
        LogUtils.e("------->>" + (null == mTbsReaderView))

    }

    /**
     * Creates the temp folder with a single-level mkdir, and a failure is only logged. openFile
     * runs only when preOpen accepts the extension; otherwise the overlay stays visible with
     * nothing opened.
     */
    private fun displayFile(filePath: String, fileName: String) {
        var opened = false
        val tbsReaderTemp = CONST.tbsReaderTemp
        val fileDir = File(tbsReaderTemp)
        if (!fileDir.exists()) {
            LogUtils.e("print-------准备创建/TbsReaderTemp！！")
            val created = fileDir.mkdir()
            if (!created) {
                LogUtils.e("print--------创建/TbsReaderTemp失败！！！！！")
            }
        }
        val bundle = Bundle()
        bundle.putString("filePath", filePath)
        bundle.putString("tempPath", CONST.tbsReaderTemp)

        if (null != mTbsReaderView) {
            opened = mTbsReaderView!!.preOpen(getFileType(fileName), false)
        }
        LogUtils.e("print-------查看文档---$opened")

        if (opened) {
            if (null != mTbsReaderView) {
                mTbsReaderView!!.openFile(bundle)
            }
        }
    }

    /**
     * Returns the text after the last dot, for example "report.final.docx" gives "docx", "/a.pdf"
     * gives "pdf", and "readme" or an empty name gives "".
     */
    private fun getFileType(fileName: String): String {
        var str = ""

        if (TextUtils.isEmpty(fileName)) {
            LogUtils.e("print-----paramString---->null")
            return str
        }
        LogUtils.e("print------paramString:$fileName")
        var i = fileName.lastIndexOf('.')
        if (i <= -1) {
            LogUtils.e("print--------i <= -1")
            return str
        }
        str = fileName.substring(i + 1)
        LogUtils.e("print--------paramString.substring(i + 1)------>" + str)
        return str
    }

    private fun setWebViewAtt() {
        // Loading starts through the ProgressWebView url property rather than a direct loadUrl
        // call here.
        findViewById<ProgressWebView>(R.id.webview) ?.setFocusable(true)
        findViewById<ProgressWebView>(R.id.webview) ?.setFocusableInTouchMode(true)
        LogUtils.e("----- 加载 url $url")
        findViewById<ProgressWebView>(R.id.webview) ?.url = url
        val settings = findViewById<ProgressWebView>(R.id.webview) ?.settings
        // settings!! throws if the layout has no webview, so this method assumes that view exists.
        settings!!.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setJavaScriptEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(0)
            }
        }
        // MyWebClient decides every navigation, and addJavascriptInterface exposes back,
        // setLastRead and setSur to page scripts under "android".
        findViewById<ProgressWebView>(R.id.webview) ?.setWebViewClient(MyWebClient())
        findViewById<ProgressWebView>(R.id.webview) ?.addJavascriptInterface(this, "android")
    }

    /**
     * Matched with a case-sensitive endsWith against the URL path, so ".PDF" does not match.
     */
    private val canReadFileStr = arrayListOf<String>(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", "" +
            ".txt")

    fun judgeCanReadFile(url: String): Boolean {
        var bool = false
        val path = Uri.parse(url).path ?: ""
        canReadFileStr.forEach {
            if (path.endsWith(it)) {
                bool = true
                return bool
            }

        }
        return bool
    }

    /**
     * Uses the same path-suffix rule for .rar, .zip and .gz; MyWebClient checks it only after
     * judgeCanReadFile has returned false.
     */
    fun judgeZip(url: String): Boolean {
        var bool = false
        val path = Uri.parse(url).path ?: ""
        if (path.endsWith(".rar") || path
                        .endsWith(".zip") || path.endsWith(".gz")) {
            bool = true
        }

        return bool
    }

    fun downFileAndRead(url: String) {
        LogUtils.e("用户单击超连接" + url)
        val subStr = url.substring(url.lastIndexOf("/"), url.length)

        LogUtils.e("print---substring---" + subStr)
        downloadFile(url, subStr)
    }

    private fun showShareAndCollection(from: Int) {
        // from 1 shows both buttons, blanks the title and fetches the collection state; any other
        // value hides them and shows the title.
        if (from == 1) {
            findViewById<ImageView>(R.id.img_collection)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_share)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title)?.text = ""
            getNewsCollection()
        } else {
            findViewById<ImageView>(R.id.img_collection)?.visibility = View.GONE
            findViewById<ImageView>(R.id.img_share)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_title)?.text = title
        }
        val userInfo = CONST.userInfo
        // This runs after the from check and overrides share visibility for every from value; a
        // null userInfo counts as 0, which hides the button.
        if ((userInfo?.isOpenClient ?: 0) == 1) {
            findViewById<ImageView>(R.id.img_share)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.img_share)?.visibility = View.GONE
        }
    }

    /**
     * Handles in-page navigation by file type and pushes credentials into pages that share the
     * starting page's host once they finish loading.
     */
    private inner class MyWebClient : WebViewClient() {


        /**
         * Returning true means the WebView never navigates on its own. Document links are
         * downloaded, archives produce a toast, and any other URL is loaded into the same view; a
         * null url loads nothing.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            LogUtils.e("dbg h5 ----------->>" + url)
            if(url!=null){
                if (judgeCanReadFile(url)) {
                    downFileAndRead(url)
                } else if (judgeZip(url)) {
                    ToastUtil.showToast("压缩文件不可查阅，如有需要请移至官网查阅！")
                } else {
                    view?.loadUrl(url)
                }
            }
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Network images are re-enabled on every finished page.
            view ?.settings?.blockNetworkImage = false
            LogUtils.e("dbg h5" + isZsjs)
            LogUtils.e("dbg h5 url=" + url)
            // turl feeds the exit rules in backActivity and keyBack.
            turl = url!!
            // The user's token is handed only to a page on the starting page's host.
            val sameHost = Uri.parse(url).host == Uri.parse(this@WebActivity2.url ?: "").host
            //知识解析
            if (isZsjs == 100 && sameHost) {
                // The argument is a quoted string "id,account,token" with "&token=" removed, for
                // example id "7", account "u" and token "&token=abc" give showMessage('7,u,abc').
                // isZsjs 100 is checked first, so when it is set the iseIn payloads are skipped.
                isFirst = false
                var s = CONST.userInfo?.id?.trim() + "," + CONST.userInfo?.account?.trim() + "," +
                        Utils().token.replace("&token=", "")
                view?.loadUrl("javascript:showMessage('$s')")
            } else if (iseIn == 110 && sameHost) {
                // iseIn 110 passes an unquoted JSON object, for example
                // showMessage({"token":"abc"}).
                var json= JSONObject()
                json.put("token",Utils().token.replace("&token=", ""))

                var url="javascript:showMessage(" + json  + ")"
                view?.loadUrl(url)
            } else if (iseIn == 130 && sameHost) {
                // iseIn 130 adds bookId, lastReadPage and id to the token so the page can open the
                // book at the stored page.
                var json2= JSONObject()
                json2.put("token",Utils().token.replace("&token=", ""))
                json2.put("bookId",bookId)
                json2.put("lastReadPage",lastReadPage)
                json2.put("id",newsId)
                var url="javascript:showMessage(" + json2  + ")"
                view?.loadUrl(url)
                LogUtils.e("dbg h5 " + "130 " + "javascript:showMessage(" + bookId + ")")
            }
        }

        /**
         * Both error overloads only log; this one has the older callback signature and the next
         * one takes a request object.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            LogUtils.e("---onReceivedError" + description)
            LogUtils.e("---onReceivedError" + failingUrl)

        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            LogUtils.e("---onReceivedError" + error?.description)
        }

        /**
         * Focus is requested again after every zoom change.
         */
        override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
            super.onScaleChanged(view, oldScale, newScale)
            findViewById<ProgressWebView>(R.id.webview)?.requestFocus()
            findViewById<ProgressWebView>(R.id.webview)?.requestFocusFromTouch()
        }

    }

    /**
     * The view is detached from its parent before it is destroyed; history, form data and cache
     * are cleared, and any Throwable from resumeTimers or destroy is ignored.
     */
    private fun destroyWebView() {
        val webview = findViewById<ProgressWebView>(R.id.webview)
        if (null != webview) {

            val parent = webview.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webview)
            }
            webview.stopLoading()
            webview.settings?.javaScriptEnabled = false
            webview.clearHistory()
            webview.clearView()
            webview.removeAllViews()
            webview.clearFormData()
            webview.clearCache(true)
            try {
                webview.resumeTimers()
                webview.destroy()
            } catch (ignore: Throwable) {
            }

        }

    }


    /**
     * For iseIn 130, asks the page's BackHistory() for the current page and saves it in the async
     * callback, which runs after onPause returns.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.e("----onPause----->>")

        /**
         * 保存上次离开时阅读的页面
         */
        if (iseIn == 130) {
            if (null != findViewById<View>(R.id.webview)) {
                findViewById<ProgressWebView>(R.id.webview).evaluateJavascript("BackHistory()", object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        LogUtils.e("----BackHistory" + value)
                        if (!TextUtils.isEmpty(value)&&"null" != value) {
                            var value2=value
                            // The value comes back as a JSON string, so "\"12\"" is stripped to 12
                            // before saving.
                            if (value!!.contains("\"")) {
                                value2 =value.replace("\"", "")
                            }
                            saveRead(value2!!)
                        } else {
                            // When the page returns empty or "null", the lastReadPage extra is
                            // saved; if that is also empty or "null", page "1" is saved.
                            if (TextUtils.isEmpty(lastReadPage)||"null" == lastReadPage) {
                                saveRead("1")
                            } else {
                                saveRead(lastReadPage)
                            }
                        }
                    }
                })
            }
        }

    }

    override fun onResume() {
        super.onResume()
        findViewById<ProgressWebView>(R.id.webview)?.onResume()
        // The audio service is fetched once and then reused for the volume keys.
        if (audioManager == null) {
            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
    }

    /**
     * The web view is torn down, then all pending handler messages are dropped so the ten-second
     * timeout cannot fire later, then the reader is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyWebView()
        clearHandler()
        hideTbsReadView()

    }

    private fun hideTbsReadView() {
        if (mTbsReaderView != null) {
            mTbsReaderView!!.onStop()
        }
    }

    private fun clearHandler() {
        // A null token removes every pending message and callback, both 1 and 4.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * OnClickFastListener subclass that dispatches by view id and ignores clicks once the activity
     * is gone or finishing.
     */
    private class FastClick(aty: WebActivity2) : OnClickFastListener() {
        var atyInstance: WeakReference<WebActivity2>

        init {
            this.atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val instance = atyInstance.get()
            if (null == instance || instance.isFinishing) {
                return
            }

            when (v.getId()) {
                R.id.view_back -> instance.backActivity()

                R.id.img_share -> instance.toShareActivity()

                R.id.img_collection -> instance.collectionOrCancel()
            }
        }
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
        // Leaves this screen for login with the NET_EXIT_LOGIN code.
        endToLogin(this@WebActivity2, NetInfo.NET_EXIT_LOGIN)
    }

    //收藏
    private fun collectionOrCancel() {
        // Sends the trimmed id and the current state by position (1 if already collected,
        // otherwise 0); the local flag flips only in collectionOrCancelSuccess.
        if (null == newsId) {
            return
        }
        val list = ArrayList<Any>()
        list.add(newsId?.trim() ?: "")
        list.add(if (isCollection) 1 else 0)
        mPresenter?.collectionOrCancel(list)
    }

    override fun collectionOrCancelSuccess() {
        // The flag and icon change only after the presenter reports success, so a failed request
        // leaves them unchanged.
        isCollection = !isCollection
        setCollectionImg()
    }

    private fun getNewsCollection() {
        // The result arrives asynchronously in getNewsCollectionSuccess.
        if (null == newsId) {
            return
        }
        val list = ArrayList<Any>()
        list.add(newsId?.trim() ?: "")
        mPresenter?.getNewsCollection(list)
    }

    override fun getNewsCollectionSuccess(newsCollection: NewsCollection) {
        setCollection(newsCollection)
    }

    private fun setCollection(content: NewsCollection) {
        // A server value "0" (after trimming, so " 0 " also counts) means collected here; "1" or
        // any other value means not collected.
        isCollection = "0" == content
                .isCollection.trim()
        setCollectionImg()
    }

    private fun setCollectionImg() {
        // A red icon means collected and a gray one means not collected; the null checks let
        // layouts without the button still work.
        if (isCollection) {
            if (null != findViewById<View>(R.id.img_collection)) {
                findViewById<ImageView>(R.id.img_collection).setImageResource(R.drawable.collection_red)
            }
        } else {
            if (null != findViewById<View>(R.id.img_collection)) {
                findViewById<ImageView>(R.id.img_collection).setImageResource(R.drawable.collection_gray)
            }
        }
    }

    /**
     * Message 1 dismisses the progress dialog and message 4 reports a download timeout; other
     * codes do nothing.
     */
    private class MyHandler(aty: WebActivity2) : Handler() {
        var atyInstance: WeakReference<WebActivity2>

        init {
            this.atyInstance = WeakReference(aty)
        }

        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)

            val outActivity = atyInstance.get()
            if (null == outActivity || outActivity.isFinishing()) {
                return
            }

            when (msg.what) {
                1 -> outActivity.progressDialogFinish()
                4 -> outActivity.downFailInHandler()

            }
        }
    }

    /**
     * run deletes the CONST.path folder for mark 0 and does nothing for other marks, unless the
     * activity is already gone or finishing.
     */
    private class WebRunnable(aty: WebActivity2, internal var any: Any?, internal var mark: Int) : Runnable {
        private var atyInstance: WeakReference<WebActivity2>? = null

        init {
            this.atyInstance = WeakReference(aty)
        }

        override fun run() {
            val outActivity = atyInstance!!.get()
            if (null == outActivity || outActivity.isFinishing) {
                return
            }
            when (mark) {
                0 -> FileSizeUtil.deleteFolderFile(CONST.path, true)
            }
        }
    }


}
