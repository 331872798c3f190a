/*
 * Downloads a PDF from a URL passed in the launching Intent, shows it in a PDFView, and lets the
 * user open catalogue and thumbnail screens that send back a page to jump to. onCreate binds
 * views, reads the URL, starts the download through RemotePDFViewPager with the activity as its
 * DownloadFile.Listener, and then builds the progress dialog. Download callbacks drive the
 * progress bar. On success they load the saved file into the PDFView, whose load and page-change
 * callbacks update the page labels. The saved path is kept for the preview screen, and the pager
 * adapter is closed in onDestroy once it exists.
 */
package com.zalmebex.ndrcsharebook.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.shockwave.pdfium.PdfDocument
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.mvp.presenter.AboutPresenter
import com.zalmebex.ndrcsharebook.mvp.view.AboutView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.PdfUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.SpecialProgressDialog

import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

import kotlinx.android.synthetic.main.activity_read_pdf.*

import java.io.File
import java.lang.ref.WeakReference

class ReadPdfActivity : BaseActivity<AboutView, AboutPresenter<AboutView>>(), OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener, AboutView, DownloadFile.Listener {

    private var bookmarks: List<PdfDocument.Bookmark?>? = null

    /**
     * Page number written into the counter label when loading completes; nothing shown here
     * changes it, so that label starts as "0/".
     */
    private var myPage: Int = 0

    var pdfView: PDFView? = null

    //pdf下载地址
    var pdfUrl: String = "http://203.0.113.10:16380/1.pdf"
    /**
     * Stays null until initProgressDialog runs, which happens after initData has already started
     * the download.
     */
    private var progressDialog: SpecialProgressDialog? = null
    private lateinit var remotePDFViewPager: RemotePDFViewPager
    private lateinit var adapter: PDFPagerAdapter
    private val mHandler = Handler()

    /**
     * 设置下拉进度
     * @param progress
     */
    private fun setProgress(progress: Float) {

        // Progress callbacks that arrive before the dialog or its ls exist are dropped, not
        // stored.
        if(progressDialog==null||progressDialog?.ls==null){
            return
        }
        // progress is a 0–1 fraction; for example 0.375 becomes 37, because toInt truncates.
        val speedIntProgress = (progress * 100).toInt()
        progressDialog?.ls?.setProgress(speedIntProgress)
    }

    /**
     * 下载完成 关闭进度条
     */
    fun progressDialogFinish() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
        }
    }


    /**
     * 初始化下拉进度框
     */
    private fun initProgressDialog() {
        progressDialog = SpecialProgressDialog(this)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)

    }


    /**
     * 加载完毕
     * @param nbPages
     */
    override fun loadComplete(nbPages: Int) {
        PdfUtil.loadComplete(pdfView)
        Log.e("-----", "aaaaa" + PdfUtil.getCatelogues().size)
        // The dialog shown in initData is closed 2.5 seconds after loading finishes rather than at
        // once.
        mHandler.postDelayed({
            dialog.dismiss()
        }, 2500)
        // For a 10-page document the total label reads 9 and the current label reads 0/, together
        // showing 0/9.
        pageTv?.text = "" + (nbPages - 1)
        pageTv1?.text = "" + myPage + "/"
        // Raises the page counter above the PDF view so it stays visible over the rendered pages.
        lly_page?.bringToFront()
        rl_top?.bringToFront()   //将容器提到最上层
    }


    /**
     * 获取外界传进来的url
     */
    private fun getIntentData() {
        val intent = getIntent()
        val bundle = intent.extras
        if (bundle != null) {
            // A bundle without "url" sets pdfUrl to an empty string; only when there are no extras
            // at all does the default stay.
            pdfUrl = bundle.getString("url", "")
            LogUtils.e("---url--->>" + pdfUrl)
        }
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        LogUtils.e("---" + page)
        LogUtils.e("---" + pageCount)
        // Only the current-page half of the counter changes; the total set in loadComplete is
        // kept.
        pageTv1.text = "$page/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_pdf)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        //初始化点击事件
        initClick()

        //获取外界传进来的url
        getIntentData()

        //请求服务器数据
        initData()

        //初始化下载进度框
        initProgressDialog()

    }


    override fun createPresenter(): AboutPresenter<AboutView> {
        return AboutPresenter()
    }

    /**
     * Back closes the screen through endOneActivity. Every other key goes to super for its default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endOneActivity()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        pdfView = findViewById<PDFView>(R.id.pdfView)
    }


    /**
     * 直接加载本地pdf文件
     * @param filePath:pdf存放本地的路径
     */
    private fun displayFromAssets(filePath: String) {
        // Reads the downloaded file from disk. Registering this activity through onLoad and
        // onPageChange is what makes loadComplete and onPageChanged fire. If pdfView is null, the
        // whole chain is skipped.
        pdfView?.fromFile(File(filePath))?.defaultPage(0)
                ?.onPageChange(this)
                ?.onLoad(this)
                ?.enableSwipe(true)
                ?.swipeHorizontal(true)
                ?.enableAnnotationRendering(false)
                ?.password(null)
                ?.scrollHandle(null)
                ?.enableAntialiasing(true)
                ?.spacing(0)?.autoSpacing(false)
                ?.linkHandler(null)
                ?.pageSnap(true)
                ?.pageFling(false)
                ?.nightMode(false)
                ?.load()
    }


    private fun initData() {
        // Must run after getIntentData so that the pager downloads the URL passed in the Intent.
        startPdfDownload()
        dialog.show()

        //查看目录点击事件
        btn_catalogue?.setOnClickListener {
            var intent = Intent(this, PDFCatelogueActivity::class.java)
            var list = PdfUtil.getCatelogues()
            // The catalogue list travels as a Serializable Intent extra.
            intent.putExtra("catelogues", list)
            startActivityForResult(intent, 200)
        }

        //跳转到缩略图界面
        btn_preview?.setOnClickListener {
            var intent = Intent(this, PDFPreviewActivity::class.java)
            // Until onSuccess has run, this sends an empty path.
            intent.putExtra("AssetsPdf", mDestinationPath)
            startActivityForResult(intent, 201)
        }

        //返回
        btn_back?.setOnClickListener {
            finish()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes 200 and 201 are handled alike; only the result code is checked, and a
        // missing pageNum extra gives 0.
        if (resultCode == Activity.RESULT_OK) {
            var pageNum = data?.getIntExtra("pageNum", 0)
            LogUtils.e("----" + pageNum)
            if (pageNum!! >= 0) {
                pdfView?.jumpTo(pageNum)
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so the listener does not keep it alive, and
     * ignores clicks once the activity is gone or finishing.
     */
    private class FastClick(aty: ReadPdfActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<ReadPdfActivity>

        init {
            atyInstance = WeakReference<ReadPdfActivity>(aty)
        }

        override fun onFastClick(v: View) {

            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) {
                return
            }

            when (v.getId()) {

                R.id.view_back -> aty.endOneActivity()
            }
        }

    }

    protected fun startPdfDownload() {
        // Passing this activity as the listener routes onSuccess, onFailure and onProgressUpdate
        // back here.
        remotePDFViewPager = RemotePDFViewPager(this, pdfUrl, this)
        remotePDFViewPager.setId(R.id.pdf_view)
    }

    /**
     * Stays empty until onSuccess stores where the downloaded file was saved.
     */
    var mDestinationPath: String = ""
    override fun onSuccess(url: String, destinationPath: String) {
        mDestinationPath = destinationPath
        LogUtils.e("------onSuccess" + destinationPath)
        LogUtils.e("------onSuccess" + url)
        LogUtils.e("------onSuccess" + FileUtil.extractFileNameFromURL(url))

        displayFromAssets(destinationPath)
        // The adapter receives only the file name extracted from the URL, not destinationPath.
        adapter = PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url))


        remotePDFViewPager.adapter = adapter

        LogUtils.e("------onSuccess" + adapter.count)
    }


    private fun updateLayout() {
        // Replaces whatever remote_pdf_root holds with the pager, filling the container's width.
        remote_pdf_root?.removeAllViewsInLayout()

        remote_pdf_root?.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        remotePDFViewPager.currentItem = 4
    }

    override fun onFailure(e: Exception) {

        LogUtils.e("------数据加载错误")
        // Both dialogs are dismissed so that a failed download does not leave the screen blocked;
        // the exception itself is not shown.
        if (progressDialog != null) {
            progressDialog?.dismiss()
        }
        dialog.dismiss()
    }


    override fun onProgressUpdate(progress: Int, total: Int) {
        LogUtils.e("------progress" + progress)
        LogUtils.e("------total" + total)
        // Float division keeps the fraction; for example, 300 of 800 passes 0.375.
        setProgress(progress.toFloat() / total)
    }

    override fun onPageError(page: Int, t: Throwable?) {
    }

    override fun onDestroy() {
        // adapter is only assigned in onSuccess, so leaving before the download finishes would
        // otherwise throw on access.
        if (::adapter.isInitialized) {
            adapter.close()
        }
        super.onDestroy()
    }

}
