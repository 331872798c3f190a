/*
 * Shows an e-book as a PDF. The book passed in the launch intent supplies an id and a path; the
 * presenter downloads the file, and the file it hands back is rendered in a vertically scrolling
 * PDF view. Download progress drives a progress dialog. A handler closes that dialog one second
 * after the download ends, or shows an address-error toast if no progress has arrived within two
 * minutes. The collection and recommendation flags start from the book's string fields and are
 * then flipped by presenter success callbacks or by the recommendation screen's result code.
 * Opening the page also asks the presenter to add to the read count.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.normativedocument.PdfPath
import com.zalmebex.ndrcsharebook.mvp.presenter.ReadEbookPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ReadEbookView
import com.zalmebex.ndrcsharebook.utils.FileSizeUtil
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.SpecialProgressDialog
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.zhy.http.okhttp.OkHttpUtils
import kotlinx.android.synthetic.main.activity_read_ebook.*
import java.io.File
import java.lang.ref.WeakReference

/**
 * Acts at once as the PDF view's load and page-change listener and as the view interface the
 * presenter calls back into.
 */
class ReadEbookActivity : BaseActivity<ReadEbookView,ReadEbookPresenter<ReadEbookView>>(), OnLoadCompleteListener,
        OnPageChangeListener,ReadEbookView {

    /**
     * Stays at 1 and travels through setPDF into downloadFile, where it becomes the third
     * presenter argument (the parameter named bookName).
     */
    private val page: Int = 1;// 页码
    /**
     * True when the book's collection flag is "0"; collectionOrCancel reads it to choose between
     * collecting and cancelling.
     */
    private var isSC: Boolean = false // 是否收藏
    /**
     * True when the recommendation flag is "0"; recommend reads it to choose between the cancel
     * dialog and the recommendation screen.
     */
    private var isTJ:Boolean = false // 是否推荐
    /**
     * Written only by onPageChanged and only logged.
     */
    private var pageNum = 0 // 当前页
    private var book:EBookInfo?=null
    /**
     * Holds at most the single entry added in setData; setPDF, including the retry after a load
     * error, reads only index 0.
     */
    private val paths = ArrayList<PdfPath>()
    /**
     * All pending messages are removed in onDestroy, so no dismiss or timeout toast runs after the
     * activity is gone.
     */
    private val mHandler = MyHandler(this@ReadEbookActivity)
    private var progressDialog: SpecialProgressDialog? = null
    /**
     * Set by the first progress callback; the two-minute timeout only reports an error while this
     * is still false.
     */
    private var isStartDown:Boolean = false // 是否开始下载
    /**
     * Limits the reload after a PDF load error to a single attempt.
     */
    private var isReloaded:Boolean = false
    /**
     * The book must be read from the intent before initData, because setData and addReadCount use
     * it. The dialog must exist before initData, since a download request can end up in
     * showProgressDialog, which skips the dialog when it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_ebook)

        getIntentData()
        initProgressDialog()
        initClick()
        initData()
    }

    override fun createPresenter(): ReadEbookPresenter<ReadEbookView> {
        return ReadEbookPresenter()
    }
    /**
     * With no extras, book stays null, and the methods that need an id or a path then do nothing.
     */
    private fun getIntentData() {
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            book = bundle.get("book") as EBookInfo
            LogUtils.e("----book-->>${book?.toString()}")
        }
    }

    /**
     * The user cannot close this dialog; only the handler's message 1 or 4 dismisses it.
     */
    private fun initProgressDialog() {
        progressDialog = SpecialProgressDialog(this)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        img_share?.setOnClickListener(FastClick(this))
        img_recommend?.setOnClickListener(FastClick(this))
        img_collection?.setOnClickListener(FastClick(this))
        pdfView?.setOnClickListener(FastClick(this))
    }
    /**推荐*/
    fun recommend() {
        if (isTJ) {
            cancelRecommend()
        } else {
            toRecommendActivity()
        }
    }

    /**
     * Starts sharing only when both id and title are present, and passes both trimmed with
     * from_mark 2.
     */
    private fun toShareActivity() {
        val id = book?.id
        val title = book?.title
        if (id != null && title != null) {
            val intent = Intent(this, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", id.trim())
            intent.putExtra("title", title.trim())
            intent.putExtra("from_mark", 2)
            startOneActivity(intent)
        }
    }

    private fun initData() {
        setData()
        setTopView(findViewById(R.id.view_top))

        addReadCount() // 增加阅读量
    }

    /**
     * The elvis operator binds tighter than ==, so a null user or a null flag counts as 0 and
     * hides the share button; only a value of 1 shows it.
     */
    private fun setData() {
        val user = CONST.getUserInfo()
        if (user?.isOpenClient  ?: 0 == 1) {
            img_share?.visibility = View.VISIBLE
        } else {
            img_share?.visibility = View.GONE
        }
        setTop(book)
        val bookPath = book?.path
        // A download starts only when the book has a path.
        if (bookPath != null) {
            val pdfPath = PdfPath()
            pdfPath.dzsfile = bookPath
            LogUtils.e("---book.getPath()--->>${bookPath}")
            paths.add(pdfPath)
            setPDF(paths, page)
        }
    }

    /**
     * 收藏 推荐 状态改变
     */
    private fun setTop(info: EBookInfo?) {
        if (info == null) {
            return
        }
        if (info.isCollection != null) {
            setCollection(info.isCollection?.trim() ?: "")
        }
        if (info.isRecommend != null) {
            setRecommend(info.isRecommend?.trim() ?: "")
        }
    }

    /**
     * 当前书籍是否被推荐
     */
    private fun setRecommend(isRecommend: String) {
        // Only the exact string "0" means recommended; any other value, including an empty string,
        // shows the gray icon.
        if ("0" == isRecommend) {
            isTJ = true
            img_recommend?.setImageResource(R.drawable.recommend_red)
        } else {
            isTJ = false
            img_recommend?.setImageResource(R.drawable.recommend_gray)
        }
    }

    /**
     * 当前书籍是否被收藏
     */
    private fun setCollection(isCollection: String) {
        if ("0" == isCollection) {
            isSC = true
            img_collection?.setImageResource(R.drawable.collection_red)
        } else {
            isSC = false
            img_collection?.setImageResource(R.drawable.collection_gray)
        }
    }

    /**
     * 开始加载PDF文档
     */
    private fun setPDF(
        paths: List<PdfPath>?,
        page: Int
    ) {
        try {
            if (paths != null) {
                downloadFile(paths[0].dzsfile.trim(), page)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Converts the fraction to a 0–100 bar value by truncation, so 0.375 becomes 37.
     */
    private fun setProgress(progress: Float) {
        progressDialog?.ls?.progress = (progress * 100).toInt()
    }

    /**
     * Returns without loading when either the file or the PDF view is missing.
     */
    private fun readPdf(file: File?) {
        if (file == null) return
        pdfView?:return
        pdfView.fromFile(file)
            .enableSwipe(true) // 允许滑动翻页
            .swipeHorizontal(false)//垂直滚动（false==垂直滚动）
            .enableDoubletap(true) //双击放大
            .defaultPage(0)//设置默认显示的页数
            .onLoad(this@ReadEbookActivity)//加载完成的回调
            .onError(object : OnErrorListener {
                // A load error deletes the local file and asks for the same first path again, so
                // the PDF is downloaded anew, at most once.
                override fun onError(t: Throwable) {
                    // 删除已读取损坏的文件
                    if (file.isFile()) {
                        file.delete()
                    }
                    file.exists()
                    if (!isReloaded) {
                        isReloaded = true
                        setPDF(paths, page)
                    }
                }
            })
            .onPageChange(this@ReadEbookActivity)//页码变更的回调
            .enableAnnotationRendering(false)
            .password(null)
            .scrollHandle(null)
            .enableAntialiasing(true) // 防走样
            .spacing(10) // in dp
            .load()

    }

    /**
     * Back goes through back() so that result 1167 is set before the activity ends.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    fun back() {
        setResult(1167)
        endOneActivity()
    }

    /**
     * Cancels OkHttp requests tagged with this activity. Result code 1166 from the recommendation
     * screen marks the book as recommended, whatever the request code was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode----->>$resultCode")
        OkHttpUtils.getInstance().cancelTag(this)
        if (resultCode == 1166) {
            isTJ=true
            setRecommend("0")
        }
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        pageNum = page
        LogUtils.e("----pageNum---->>$pageNum")
    }

    override fun loadComplete(nbPages: Int) {
    }

    override fun showDialog() {
        getDialog().show()
    }

    override fun dismissDialog() {
        getDialog().dismiss()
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

    /** 关闭进度框(1) 与下载超时处理(4) */
    private  class MyHandler(aty: ReadEbookActivity):Handler(){
        private val atyInstance = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            atyInstance.get()?.let {
                if (!it.isFinishing()){
                    when(msg.what){
                        1->{
                            it.progressDialog?.dismiss()
                        }
                        4->{// 超时处理
                            // A timeout is treated as a bad PDF address only if no progress
                            // callback has arrived.
                            if (!it.isStartDown) {
                                LogUtils.d("------ ReadEook 该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读")
                                it.progressDialog?.dismiss()
                                ToastUtil.showToast("该PDF地址错误,请联系管理员处理,然后再次进入该页面阅读?")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog and schedules the timeout, message 4, after 2 * 60 * 1000 = 120000 ms.
     */
    override fun showProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.show()
            mHandler.sendEmptyMessageDelayed(4, 2 * 60 * 1000)
        }
    }

    /**
     * Cancels the pending timeout and closes the dialog one second later through message 1.
     */
    override fun stopProgressDialog() {
        mHandler.removeMessages(4)
        if (progressDialog != null) {
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Fills the bar to 100 before the same one-second delayed dismiss, so a finished download
     * briefly shows as complete.
     */
    override fun finishProgressDialog() {
        mHandler.removeMessages(4)
        if (progressDialog != null) {
            progressDialog?.ls?.progress = 100
            mHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    override fun downInProgress(progress: Float) {
        isStartDown = true
        setProgress(progress)
    }

    /**
     * Clears the folder at CONST.getPath() on a pool thread while the toast shows right away.
     */
    override fun downFail() {
        ThreadPool.go(Runnable {
            FileSizeUtil.deleteFolderFile(
                CONST.getPath(),
                true
            )
        })
        ToastUtil.showToast("存储文件失败,请返回重新进!")
    }

    /**
     * Hands the downloaded file to the PDF view; a load error there deletes the file and requests
     * the download once more.
     */
    override fun downSuccess(file: File) {
        readPdf(file)
    }
    /**
     * Keeps only a weak reference to the activity and drops clicks once it is finishing. Views
     * with no matching branch do nothing here.
     */
    private class FastClick(aty: ReadEbookActivity) : OnClickFastListener() {
        private val atyInstance = WeakReference(aty)
        override fun onFastClick(v: View) {
            atyInstance.get()?.let {
                if (!it.isFinishing()) {
                    when (v.id) {
                        R.id.view_back -> it.back()
                        R.id.img_share -> it.toShareActivity()
                        R.id.img_recommend -> it.recommend()
                        R.id.img_collection -> it.collectionOrCancel()
                    }
                }
            }
        }
    }

    /**
     * 增加阅读量
     *
     * @method addReadCount
     * @return void
     */
    private fun addReadCount() {
        // The presenter takes its arguments as a list; here that is the trimmed id, or an empty
        // string when there is none.
        val infos = ArrayList<Any>()
        infos.add(book?.id?.trim()  ?: "")
        mPresenter?.addReadCount(infos)
    }

    /**
     * Sends nothing when the book has no id or external storage is not mounted. The argument list
     * order is trimmed id, URL, then page.
     */
    private fun downloadFile(url: String, bookName: Int) {
        if (book?.id == null) {
            return
        }
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) { // sd卡是否存在
            ToastUtil.showToast("SD卡不可用?")
            return
        }
        val infos = ArrayList<Any>()
        infos.add(book?.id?.trim()  ?: "")
        infos.add(url)
        infos.add(bookName)
        mPresenter?.downloadFile(infos)
    }

    /**
     * 取消推荐
     *
     */
    private fun recommendCancel() {
        if (book?.id == null) {
            return
        }
        val infos = ArrayList<Any>()
        infos.add(book?.id?.trim()  ?: "")
        mPresenter?.recommendCancel(infos)
    }

    override fun recommendCancelSuccess() {
        isTJ = false
        setRecommend("1")
    }

    /**
     * 收藏或者取消收藏 is 1 表示取消收藏
     *
     */
    private fun collectionOrCancel() {
        if (book?.id == null) {
            return
        }
        val infos = ArrayList<Any>()
        infos.add(book?.id?.trim()  ?: "")
        infos.add(if (isSC)  1 else 0)
        mPresenter?.collectionOrCancel(infos)
    }

    /**
     * Toggles from the state held when the callback arrives. For example, isSC false becomes true
     * and the icon is set with "0", which shows red.
     */
    override fun collectionOrCancelSuccess() {
        if (isSC) {
            isSC = false
            setCollection("1")
        } else {
            isSC = true
            setCollection("0")
        }
    }

    /**
     * Only the right-hand confirm button sends the cancel request; the left one just closes the
     * dialog.
     */
    private fun cancelRecommend() {
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,确定取消推荐?")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view:View) {
                dialog.dismiss()
            }
            override fun RightClick(view:View) {
                dialog.dismiss()
                recommendCancel() // 取消推荐
            }
        })
    }
    /**
     * Uses request code 1122, but onActivityResult checks only the result code.
     */
    private fun toRecommendActivity() {
        val id = book?.id
        if (id != null) {
            val intent = Intent(this, RecommendBookActivity::class.java)
            intent.putExtra("id", id.trim())
            intent.putExtra("mark", 1)
            startOneActivityForResult(intent, 1122)
        }
    }
}
