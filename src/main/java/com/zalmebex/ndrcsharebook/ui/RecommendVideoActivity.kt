/*
 * The activity lets the user write a text about a locally saved video, shows a frame of that
 * video, uploads the file through NOSUpload and then sends a recommendation through the presenter.
 * onCreate reads the extras, wires the clicks and configures the uploader and the preview.
 * Submitting runs judgeEntry, then uploadInit, whose success hops to the UI thread for httpUpload.
 * httpUpload uploads on a worker thread, and its success leads to queryVideo, which fills videoId
 * and calls recommend. mNosToken, mBucket and mObject are written by the init callback and read by
 * the later steps, so the upload must not start before init succeeds.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.netease.cloud.nos.android.core.CallRet
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException
import com.netease.cloud.nos.android.exception.InvalidParameterException
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.presenter.RecommendBookPresenter
import com.zalmebex.ndrcsharebook.mvp.view.RecommendBookView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.vcloudnosupload.AcceleratorConfig
import com.zalmebex.ndrcsharebook.vcloudnosupload.NOSUpload
import com.zalmebex.ndrcsharebook.vcloudnosupload.NOSUploadHandler
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.SpecialProgressDialog
import java.io.File
import java.lang.ref.WeakReference

class RecommendVideoActivity: BaseActivity<RecommendBookView, RecommendBookPresenter<RecommendBookView>>(), RecommendBookView{

    /**
     * Replaced by the vid returned from queryVideo before recommend sends it, so the intent's "id"
     * value is overwritten on a successful upload.
     */
    private var videoId:String? = null
    /**
     * Sent unchanged as the first recommend parameter.
     */
    private var mark: Int = 0
    /**
     * Local video path, used for mFile, the preview frame and the playback screen.
     */
    private var savePath: String = ""

    /**
     * Only drives the submit button's background; judgeEntry checks the text again on submit.
     */
    private var contentNoNull = false
    /**
     * Toggled by noticeClick; true is sent as notice_mark 0 and false as 1.
     */
    private var isAll = false

    // 下面参数是文件上传相关
    private var nosUpload: NOSUpload? = null
    /**
     * Set on the upload worker thread and cleared in each final upload callback, so cancelUpload
     * only sees a running upload.
     */
    private var executor: NOSUpload.UploadExecutor? = null
    /**
     * Token, bucket and object name from a successful fileUploadInit, passed on to putFileByHttp;
     * mObject is also used by queryVideo.
     */
    private var mNosToken: String? = null
    private var mBucket: String? = null
    private var mObject: String? = null
    private var mFile: File? = null
    /**
     * Created in initData; here it is only dismissed, when upload init fails.
     */
    private var progressDialog: SpecialProgressDialog? = null                    // 文件上传

    /**
     * Filled by loadDefaultAcceleratorConf before initData hands it to the uploader.
     */
    private val acceleratorConf = AcceleratorConfig()

    /**
     * getIntentData must run before initData, because initData builds mFile and the preview frame
     * from savePath.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_video_book)
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Stops an upload still in progress so its callbacks do not run against a destroyed activity.
     */
    override fun onDestroy() {
        cancelUpload()
        super.onDestroy()
    }

    /**
     * Each view gets its own FastClick, and views missing from the layout are skipped by the null
     * checks.
     */
    private fun initClick(){
        var view = findViewById<View>(R.id.view_back)
        if(view!= null){
            view.setOnClickListener(FastClick(this))
        }
        var tv = findViewById<TextView>(R.id.submit)
        if(tv!= null){
            tv.setOnClickListener(FastClick(this))
        }

        view = findViewById<View>(R.id.view_notice)
        if(view!= null){
            view.setOnClickListener(FastClick(this))
        }

        initEditTextClick()
    }

    private fun initEditTextClick() {
        var view = findViewById<EditText>(R.id.et_content)
        if(view!=null){
            view?.addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(editable: Editable) {
                    // The predicate removes spaces and control characters, so input like "  \n"
                    // counts as empty and keeps the grey button.
                    val content = findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' }
                    this@RecommendVideoActivity.contentNoNull = content.isNotEmpty()
                    changeLoginBtnColor()
                }

                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        }
    }

    private fun getIntentData(){
        val bundle: Bundle? = intent.extras
        if(bundle != null){
            // If there are no extras, videoId stays null, mark stays 0 and savePath stays "".
            this@RecommendVideoActivity.videoId = bundle.getString("id", "")
            this@RecommendVideoActivity.mark = bundle.getInt("mark", 0)
            this@RecommendVideoActivity.savePath = bundle.getString("savePath", "")
        }
    }

    /**
     * Red background when there is text, grey when there is none; the button stays clickable
     * either way.
     */
    private fun changeLoginBtnColor() {

        if(contentNoNull){
            findViewById<TextView>(R.id.submit)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        }else {
            findViewById<TextView>(R.id.submit)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    private fun changeNoticeBtn(){
        if(isAll){
            findViewById<ImageView>(R.id.img_notice)?.setImageResource(R.drawable.share_yes_choice)
        }else {
            findViewById<ImageView>(R.id.img_notice)?.setImageResource(R.drawable.share_no_choice)
        }
    }

    fun noticeClick(){
        this.isAll = !this.isAll
        changeNoticeBtn()
    }
    /**
     * The keyboard is hidden first; with empty text judgeEntry shows a toast and nothing is
     * uploaded.
     */
    fun submitClick(){
        Utils.hideKey(findViewById<View>(R.id.view_back))
        if(judgeEntry()){
            LogUtils.e("内容"+findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' })
            uploadInit()
        }
    }

    /**
     * The file name is used as the object name, and the -1 and null arguments are passed as they
     * stand; if nosUpload is null the submit has no effect.
     */
    private fun uploadInit(){
        var objName = mFile?.name
        LogUtils.e("----开始上传 savePath"+savePath)
        if (nosUpload != null) {
            nosUpload!!.fileUploadInit(objName, null, -1, -1, null, null, -1,
                    null, object : NOSUploadHandler.UploadInitCallback {
                override fun onSuccess(nosToken: String, bucket: String, `object`: String) {
                    mNosToken = nosToken
                    mBucket = bucket
                    mObject = `object`
                    LogUtils.e("----上传初始化成功"+mBucket)
                    LogUtils.e("----上传初始化成功"+mObject)
                    // The callback may arrive off the UI thread, so httpUpload is posted to it,
                    // and httpUpload then starts its own worker thread.
                    runOnUiThread(object: Runnable{
                        override fun run() {
                            httpUpload()
                            }
                    })
                }

                override fun onFail(code: Int, msg: String) {
                    LogUtils.e("----上传初始化失败"+code)
                    LogUtils.e("----上传初始化失败"+msg)
                    runOnUiThread {
                        ToastUtil.showToast(msg)
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                        }
                    }
                }
            })
        }
    }

    private fun httpUpload() {
        if (mFile == null) {
            Toast.makeText(this, "please select file first!", Toast.LENGTH_SHORT).show()
        }

        object : Thread() {
            override fun run() {
                // A saved upload context for this file lets the upload resume; an empty stored
                // value is turned into null, which starts a fresh upload.
                var value: String? = null
                if (nosUpload != null) {
                    value = nosUpload!!.getUploadContext(mFile)
                }
                if (value == null || value == "") {
                    value = null
                }
                try {
                    // join blocks the worker thread until the executor ends, so this thread lives
                    // as long as the upload and can catch its exceptions.
                    executor = if (nosUpload != null) {
                        nosUpload!!.putFileByHttp(mFile, value, mBucket, mObject,
                                mNosToken, object : NOSUploadHandler.UploadCallback {
                            // Storing each new context lets a later attempt on the same file
                            // continue from it.
                            override fun onUploadContextCreate(oldUploadContext: String, newUploadContext: String) {
                                if (nosUpload != null) {
                                    nosUpload!!.setUploadContext(mFile, newUploadContext)
                                }
                            }

                            override fun onSuccess(ret: CallRet) {
                                executor = null
                                if (nosUpload != null) {
                                    // Clearing the context to "" makes the check above treat the
                                    // next upload of this file as fresh.
                                    nosUpload!!.setUploadContext(mFile, "")
                                }
                                Toast.makeText(this@RecommendVideoActivity, "upload success", Toast.LENGTH_SHORT).show()
                                // The uploaded object is looked up only after success, to obtain
                                // its vid.
                                queryVideo()
                            }

                            override fun onFailure(ret: CallRet) {
                                executor = null
                                Toast.makeText(this@RecommendVideoActivity, "upload fail", Toast.LENGTH_SHORT).show()
                            }

                            override fun onCanceled(ret: CallRet) {
                                executor = null
                                Toast.makeText(this@RecommendVideoActivity, "upload cancel", Toast.LENGTH_SHORT).show()
                            }

                            override fun onProcess(uploaded: Long, total: Long) {}
                        })
                    } else {
                        null
                    }
                    if (executor != null) {
                        executor!!.join()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        Toast.makeText(this@RecommendVideoActivity, "upload fail", Toast.LENGTH_SHORT).show()
                    }
                }

            }
        }.start()

    }

    // 查询上传的视频
    private fun queryVideo() {
        // The query holds one name; mObject was set by the init callback before the upload could
        // start.
        val list: MutableList<String> = ArrayList()
        LogUtils.e("-----$mObject")
        list.add(mObject!!)
        if (nosUpload != null) {
            nosUpload!!.videoQuery(list, object : NOSUploadHandler.VideoQueryCallback {
                override fun onSuccess(list: List<NOSUploadHandler.VideoQueryCallback.QueryResItem>) {
                    Log.e("----", "list: $list")
                    // the uploaded video is found: it is the one recommended, with the text and notice flag
                    val video = list.firstOrNull() ?: return
                    runOnUiThread {
                        videoId = video.vid.toString()
                        // isAll true sends 0 and false sends 1, together with the trimmed text.
                        recommend(findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' }, if (isAll) 0 else 1)
                    }
                }

                override fun onFail(code: Int, msg: String) {
                    Log.e("----", "videoQuery fail: $msg")
                }
            })
        }
    }

    /**
     * 取消当前的上传任务
     */
    private fun cancelUpload() {
        // Only acts while executor is non-null, i.e. between putFileByHttp returning and a final
        // callback.
        if (executor != null) {
            executor!!.cancel()
        }
    }

    /**
     * 设置加速配置
     */
    private fun loadDefaultAcceleratorConf() {
        // All setters share one try, so if one throws, the later ones are skipped and their
        // settings stay unset. For example, 32 * 1024 gives 32768-byte chunks, and 2 * 60 * 60
        // gives a 7200-second LBS refresh.
        try {
            // 分片上传时，每一片的大小
            acceleratorConf.setChunkSize(32 * 1024)
            // 分片上传时，每一片上传失败时的最大重试次数
            acceleratorConf.setChunkRetryCount(2)
            // 上传连接、下载连接的建立超时时间
            acceleratorConf.setConnectionTimeout(10 * 1000)
            // 上传连接、下载连接的读取超时时间
            acceleratorConf.setSoTimeout(30 * 1000)
            // 获取LBS地址的连接超时时间
            acceleratorConf.setLbsConnectionTimeout(10 * 1000)
            // 获取LBS地址的读取超时时间
            acceleratorConf.setLbsSoTimeout(10 * 1000)
            // 获取LBS地址后，多少秒重新获取一次
            acceleratorConf.setRefreshInterval(2 * 60 * 60)
            // 节点监测间隔
            acceleratorConf.setMonitorInterval(2 * 60 * 1000)
            // 监控线程设置
            acceleratorConf.setMonitorThread(true)
        } catch (e: InvalidChunkSizeException) {
            e.printStackTrace()
        } catch (e: InvalidParameterException) {
            e.printStackTrace()
        }

    }

    /**
     * Applies the accelerator settings, builds the dialog and the uploader, then shows the video
     * preview and wires the tap that plays it.
     */
    private fun initData(){
        loadDefaultAcceleratorConf()
        // The dialog can be closed with back but not by touching outside it.
        progressDialog = SpecialProgressDialog(this)
        if (progressDialog != null) {
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
        if (progressDialog != null) {
            progressDialog!!.setCancelable(true)
        }
        nosUpload = NOSUpload.getInstace(this)

        if (nosUpload != null) {
            // Credentials are set on the uploader before the accelerator config is attached.
            val config = NOSUpload.Config()
            config.appKey = CONST.ImAppkey
            config.accid = "YOUR_ACCID"
            config.token = "YOUR_NOS_TOKEN"
            nosUpload!!.setConfig(config)
        }

        nosUpload?.setAcceConfig(acceleratorConf)

        findViewById<TextView>(R.id.tv_title)?.text = "发布"

        setTopView(findViewById<View>(R.id.view_top_top))

        LogUtils.e("------保存路径："+savePath)

        mFile = File(savePath)
        // Time 1 is in microseconds; OPTION_CLOSEST_SYNC takes the sync frame nearest the start.
        // The finally block releases the retriever even when setDataSource throws, though the
        // exception still leaves initData.
        val mmr = MediaMetadataRetriever()
        val bitmap = try {
            mmr.setDataSource(savePath)
            mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            mmr.release()
        }
        findViewById<ImageView>(R.id.img_video)?.setImageBitmap(bitmap)

        // 点击跳转播放
        findViewById<FrameLayout>(R.id.fra_video)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // With no path, a failure toast is shown instead of opening VodActivity.
                if(TextUtils.isEmpty(savePath)){
                    ToastUtil.showToast("播放失败")
                }else {
                    val intent = Intent(this@RecommendVideoActivity, VodActivity::class.java)
                    intent.putExtra("videoPath", savePath)
                    startActivity(intent)
                }
            }

        })
    }

    override fun createPresenter(): RecommendBookPresenter<RecommendBookView> {
        return RecommendBookPresenter()
    }

    //    被点的点击事件的分发处
    private class FastClick(aty: RecommendVideoActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<RecommendVideoActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing()) {
                when(v.id){
                    R.id.view_back -> aty.back()
                    R.id.view_notice -> aty.noticeClick()
                    R.id.submit -> aty.submitClick()
                }
            }
        }
    }

    /**
     * Back goes through back() so the keyboard is hidden, and false is returned; other keys use
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var b = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            b = false
        } else {
            b = super.onKeyDown(keyCode, event)
        }
        return b
    }

    /**
     * Used by both the back view and the hardware back key.
     */
    fun back(){
        Utils.hideKey(findViewById<View>(R.id.view_back))
        endOneActivity()
    }

    /**
     * Uses the same trimming as the text watcher, so whitespace-only text is rejected with a
     * toast.
     */
    private fun judgeEntry():Boolean{
        var content = findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' }
        if("" == content){
            ToastUtil.showToast("内容不能为空")
            return false
        }
        return true
    }


    /**
     * The presenter's view callbacks follow; dialog and error messages map straight to the shared
     * dialog and to toasts.
     */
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

    /**
     * The NetInfo.NET_EXIT_LOGIN code is handed to endToLogin for this activity.
     */
    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun recommend(content: String, notice_mark: Int) {
        // videoId is null only when the intent had no extras; with extras it is at least "".
        if(videoId == null) return
        // The order is mark, trimmed videoId, trimmed content and notice flag as a string, e.g.
        // [0, "123", "text", "1"] for mark 0 with the notice unticked.
        var params: MutableList<Any> = ArrayList()
        params.add(mark)
        params.add(videoId?.trim()?:"")
        params.add(content.trim())
        params.add(notice_mark.toString())
        getMPresenter()?.recommend(params)
    }

    /**
     * The dialog cannot be cancelled, so only its button closes it; result 1166 is set before
     * finishing so the caller receives it.
     */
    private fun showPromptDlg(){
        val dialog: OneBtnTitleDialog = OneBtnTitleDialog(this@RecommendVideoActivity)
        dialog.setmTitle("提示")
        dialog.setmContent("你已成功提交!点击确定返回")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object: OneBtnTitleDialog.onClickLis{
            override fun RightClick(view: View?) {
                dialog.dismiss()
                setResult(1166)
                endOneActivity()
            }

        })
    }

    /**
     * Called after a successful recommendation; the prompt is then the only way out of the screen.
     */
    override fun recommendSuccess() {
        showPromptDlg()
    }
}
