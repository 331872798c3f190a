/*
 * Downloads one fixed PDF manual through the presenter and shows it in a PDFView, with a progress
 * dialog tracking the download. onCreate runs initProgressDialog, initClick and initData in that
 * order, so the dialog exists before setData starts the download. The view callbacks
 * showProgressDialog, downInProgress, stopProgressDialog and finishProgressDialog drive the
 * dialog, and downSuccess passes the file to readPdf. A weakly held Handler dismisses the dialog
 * after a delay and posts a timeout warning. The flags isStartDown and isReloaded are shared
 * between these callbacks.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.normativedocument.PdfPath
import com.zalmebex.ndrcsharebook.mvp.presenter.OperationManualPresenter
import com.zalmebex.ndrcsharebook.mvp.view.OperationManualView
import com.zalmebex.ndrcsharebook.utils.FileSizeUtil
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.SpecialProgressDialog
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

class OperationManualActivity : BaseActivity<OperationManualView, OperationManualPresenter<OperationManualView>>(), OnLoadCompleteListener, OnPageChangeListener, OperationManualView {

    //页码
    private var pageNum: Int = 0
    private var progressDialog: SpecialProgressDialog? = null
    /**
     * setData adds exactly one entry, and setPDF reads only index 0, both on the first download
     * and on the reload after a render error.
     */
    private var paths: MutableList<PdfPath> = ArrayList<PdfPath>()
    /**
     * Always 1; setPDF passes it to downloadFile as the last request argument.
     */
    private val page: Int = 1
    //弱引用
    private val mHandler = MyHandler(this@OperationManualActivity)
    /**
     * Set by the first downInProgress call; the timeout message 4 warns only while this is still
     * false.
     */
    private var isStartDown: Boolean = false
    /**
     * Limits the render-error retry in readPdf to a single new download.
     */
    private var isReloaded: Boolean = false

    /**
     * A nested class, not inner, so the listener keeps no implicit reference to the activity; it
     * reaches the activity only through the weak reference.
     */
    private class FastClick(aty: OperationManualActivity) : OnClickFastListener() {
        private val atyInstance = WeakReference(aty)

        override fun onFastClick(view: View) {
            val activity = atyInstance.get()
            if (activity != null) {
                if (!activity.isFinishing) {
                    when (view.id) {
                        (R.id.view_back) -> {
                            //返回
                            activity.back()
                        }
                    }
                }
            }
        }
    }

    //内部类
    private class MyHandler(aty: OperationManualActivity) : Handler() {
        private val atyInstance: WeakReference<OperationManualActivity> = WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages that arrive after the activity is collected, or while it is finishing, are
            // ignored; onDestroy also empties the queue.
            val activity: OperationManualActivity? = atyInstance.get()
            if (null != activity) {
                if (!activity.isFinishing) {
                    when (msg.what) {
                        // Message 1 is sent with a 1000 ms delay by stopProgressDialog and
                        // finishProgressDialog, so the dialog stays visible for one second before
                        // it closes.
                        1 -> {
                            activity.progressDialog?.dismiss()
                        }
                        // Message 4 is the timeout that showProgressDialog posts 120000 ms (two
                        // minutes) ahead. stopProgressDialog and finishProgressDialog remove it,
                        // so it fires only if neither was called in that time.
                        4 -> {
                            //如果没有完成下载,说明地址有问题
                            if (!activity.isStartDown) {
                                LogUtils.d("-------opera 该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读")
                                activity.progressDialog?.dismiss()
                                ToastUtil.showToast("该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读?")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operation_manual)
        initProgressDialog()
        initClick()
        initData()
    }

    override fun createPresenter(): OperationManualPresenter<OperationManualView> {
        return OperationManualPresenter<OperationManualView>()
    }

    //初始化进度条
    private fun initProgressDialog() {
        // The user cannot cancel the dialog, neither by touching outside nor with back; only the
        // handler messages close it.
        progressDialog = SpecialProgressDialog(this@OperationManualActivity)
        if (progressDialog != null) {
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
        if (progressDialog != null) {
            progressDialog!!.setCancelable(false)
        }
    }

    //初始化点击事件
    private fun initClick() {
        val view_back = findViewById(R.id.view_back) as View?
        view_back?.setOnClickListener(FastClick(this))

        // The PDF view gets the same listener, but its id is not matched in onFastClick, so a tap
        // on the PDF is consumed and does nothing.
        val viewInterceptionPDF = findViewById(R.id.pdfView) as PDFView?
        viewInterceptionPDF?.setOnClickListener(FastClick(this))
    }

    //初始化数据
    private fun initData() {
        //设置数据
        setData()
        //设置顶部
        setTopView(findViewById(R.id.view_top_top) as View?)
    }

    //设置数据
    private fun setData() {

        val tvTitle = findViewById(R.id.tv_title) as TextView?
        tvTitle?.setText(resources.getString(R.string.operation_manual))

        // A single PdfPath with a fixed address; setPDF trims the address before the request.
        val path = PdfPath()

        path.dzsfile = "http://reader.example:8081/pdf/APP使用手册.pdf"
        LogUtils.e("---dzsfile--->>" + path.dzsfile)
        paths.add(path)

        //请求下载PDF
        setPDF(paths, page)
    }

    private fun setPDF(paths: MutableList<PdfPath>?, page: Int) {
        try {
            if (paths != null) {
                // Only the first entry is used. An empty list throws IndexOutOfBoundsException,
                // which the catch logs, and no download starts.
                downloadFile(paths[0].dzsfile.trim(), page)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing every pending message keeps a queued dismiss or timeout from running after
        // destruction.
        clearHandler()
    }

    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Turns a fraction into a whole percent by truncation; for example, 0.456 gives 45.6, which is
     * set as 45.
     */
    private fun setProgress(progress: Float) {
        if (null != progressDialog && null != progressDialog!!.ls) {
            val b = (progress * 100).toInt()
            if (progressDialog != null) {
                val progressBar = progressDialog!!.ls
                if (progressBar != null) {
                    progressBar.setProgress(b)
                }
            }
        }
    }

    /**
     * Loads the file into the PDFView with vertical scrolling from page 0; this activity receives
     * the load and page-change events.
     */
    private fun readPdf(file: File?) {
        if (null == file) return
        if (null == (findViewById(R.id.pdfView) as PDFView?)) return

        ((findViewById(R.id.pdfView) as PDFView)
                .fromFile(file)
                .enableSwipe(true)//是否允许翻动
                .swipeHorizontal(false) //是否横向滑动
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad(this)
                .onError(object : OnErrorListener {
                    // On a render error the downloaded file is deleted and the same URL is
                    // requested again, at most once.
                    override fun onError(e: Throwable) {
                        if (file.isFile) {
                            file.delete()
                        }
                        file.exists()
                        if (!isReloaded) {
                            isReloaded = true
                            setPDF(paths, page)
                        }
                    }
                })
                .onPageChange(this)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens.spacing解决每页之间的间隔
                .spacing(10) // in dp
                .load())
    }

    /**
     * Same back handling as the back view: the back key does not reach super.onKeyDown; other keys do.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    fun back() {
        endOneActivity()
    }


    //加载完成
    override fun loadComplete(nbPages: Int) {
    }

    //选中页
    override fun onPageChanged(page: Int, pageCount: Int) {
        this.pageNum = page
        LogUtils.e("----pageNum---->>" + pageNum)
    }

    override fun showProgressDialog() {
        if (null != progressDialog) {
            progressDialog?.show()
            mHandler.sendEmptyMessageDelayed(4, 120000)
        }
    }

    override fun stopProgressDialog() {
        // The timeout is cancelled first, so message 4 does not warn about a download that has
        // already ended.
        mHandler.removeMessages(4)
        if (progressDialog != null) {
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    override fun finishProgressDialog() {
        mHandler.removeMessages(4)
        if (progressDialog != null) {
            // The bar is set to 100 before the delayed dismiss, so it shows as full for that last
            // second.
            if (progressDialog!!.ls != null) {
                val progressBar = progressDialog!!.ls
                if (progressBar != null) {
                    progressBar.setProgress(100)
                }
            }
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }

    }

    override fun downInProgress(progress: Float) {
        isStartDown = true
        setProgress(progress)
    }

    override fun downFail() {
        // The folder under CONST.path is deleted on a pool thread, so the file work stays off the
        // main thread; the toast is shown at once and does not wait for the deletion.
        ThreadPool.go(Runnable { FileSizeUtil.deleteFolderFile(CONST.path, true) })
        ToastUtil.showToast("存储文件失败,请返回重新进!")
    }

    override fun downSuccess(file: File) {
        readPdf(file)
    }

    //加载网络pdf文件
    private fun downloadFile(url: String, bookName: Int) {
        //首先判断SD卡状态
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            ToastUtil.showToast("SD卡不可用?")
            return
        }
        // The arguments go in a fixed order: the constant string, then the URL, then the page
        // value passed as bookName.
        val objs = ArrayList<Any>()
        objs.add("5525")
        objs.add(url)
        objs.add(bookName)
        // With no presenter attached, the download is skipped and no message is shown.
        if (mPresenter != null) {
            mPresenter!!.downloadFile(objs)
        }
    }
}
