/*
 * Runs a push-to-talk voice search screen on the iFlytek SpeechRecognizer. onCreate reads the
 * caller's mark, creates the recognizer and wires the click and touch listeners. Pressing the talk
 * image clears old state, sets the recognizer parameters and starts listening. Releasing it stops
 * listening. Result segments are keyed by their sn field and joined in arrival order; after
 * release the joined text fills the search box, and a delayed handler message resets the status
 * text five seconds later. Searching either hands the keyword back to the caller or opens
 * MainSearchContentActivity, and this activity is ended in both cases.
 */
package com.zalmebex.ndrcsharebook.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.mvp.presenter.SpeechSearchPresenter
import com.zalmebex.ndrcsharebook.mvp.view.SpeechSearchView
import com.zalmebex.ndrcsharebook.utils.JsonParser
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class SpeechSearchActivity :
    BaseActivity<SpeechSearchView, SpeechSearchPresenter<SpeechSearchView>>(),
    SpeechSearchView {
    /**
     * The layout must be set before any findViewById call in initClick and initData. The
     * recognizer is created before the listeners exist, so checkInstance sees it from the first
     * touch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech_search)
        getIntentData()
        initSpeech()
        initClick()
        initData()
    }


    /**
     * Bundle.getInt gives 0 when the extra is missing, so any caller that does not pass 1 gets the
     * open-results-screen path in toSearchContent.
     */
    private var mark = 0//1：把搜索关键字返回给调用界面

    /**
     * 获取传入的mark参数
     */
    private fun getIntentData() {
        // With no extras at all, mark keeps its default of 0.
        val bundle = intent.extras
        bundle?.run {
            mark = getInt("mark")
        }

    }


    override fun createPresenter(): SpeechSearchPresenter<SpeechSearchView> {
        return SpeechSearchPresenter<SpeechSearchView>()
    }

    //语音听写对象
    private var mIat: SpeechRecognizer? = null
    /**
     * printResult reads this flag. Results that arrive while it is still true are stored but not
     * shown.
     */
    private var isPcm = false//按下是否启动语音 true:按下  false:松开

    /**
     * 初始化讯飞语音
     */
    private fun initSpeech() {
        //使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(this) { code ->
            LogUtils.e("SpeechRecognizer init() code = $code")
            // A nonzero init code is only logged. mIat still holds the returned object, and
            // checkInstance tests only for null.
            if (code != 0) {
                LogUtils.e("初始化失败，错误码：$code")
            }

        }

    }

    /**
     * 设置显示的语音样式
     */
    private fun changeTalkImg(isStart: Boolean) {
        if (isStart) {
            findViewById<ImageView>(R.id.img_talk)?.setImageResource(R.drawable.speech_hold)
        } else {
            findViewById<ImageView>(R.id.img_talk)?.setImageResource(R.drawable.speech_no_hold)
        }
    }

    /**
     * 设置事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_search)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_ed_clear)?.setOnClickListener(FastClick(this))//清除输入框数据
        findViewById<ImageView>(R.id.img_talk)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // With no recognizer the touch is ignored and not consumed.
                if (!checkInstance())
                    return false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {//按下说话
                        // Drops a pending five-second reset from the previous session, so it
                        // cannot overwrite the status of this new one.
                        mHandler.removeCallbacksAndMessages(null)
                        changeTalkImg(true)
                        findViewById<TextView>(R.id.ed_search)?.setText("")//清空搜索框数据
                        // Without this, sn keys left from the last session would be joined into
                        // the new text.
                        mIatResults.clear()//清空听写
                        isShowClearImg(false)//隐藏清楚按钮
                        //设置参数
                        setParam()//听写参数设置
                        setTextViewTx(1)//设置状态提示
                        //开始听写，并设置听写结果回调
                        isPcm = true
                        mIat?.run {
                            // The start code is kept in the ret field; a nonzero value is only
                            // logged below, and the press still counts as started.
                            ret = startListening(object : RecognizerListener {
                                override fun onBeginOfSpeech() {
                                    LogUtils.e("---start-->>")
                                }

                                // On any recognizer error the status goes back to the
                                // press-to-start prompt.
                                override fun onError(error: SpeechError?) {
                                    setTextViewTx(0)
                                }

                                override fun onEndOfSpeech() {
                                    setTextViewTx(2)
                                }

                                override fun onResult(
                                    results: RecognizerResult?,
                                    isLast: Boolean
                                ) {
                                    if (null == results) {
                                        return
                                    }
                                    LogUtils.e(results.resultString)
                                    printResult(results)

                                }

                                override fun onEvent(
                                    eventType: Int,
                                    arg1: Int,
                                    arg2: Int,
                                    obj: Bundle?
                                ) {
                                }

                                override fun onVolumeChanged(volume: Int, data: ByteArray?) {
                                }

                            })
                            if (ret != 0) {
                                LogUtils.e("听写失败,错误码：$ret")
                            }
                        } ?: run {
                            return false
                        }

                    }
                    MotionEvent.ACTION_UP -> {//松开结束说话
                        LogUtils.e("---ACTION_UP--->>")
                        // The synthesized click keeps the view's click and accessibility events
                        // working while touches are handled here.
                        v.performClick()
                        isPcm = false
                        changeTalkImg(false)
                        mIat?.stopListening()
                    }
                }
                // The listener returns false for every action, so the view's own touch handling
                // also runs.
                return false
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending reset messages are removed before teardown, so none reach the activity
        // afterwards.
        clearHandler()

        if (mIat != null) {
            mIat?.run {
                // Any session still running is cancelled before the recognizer is destroyed.
                cancel()
                destroy()
            }

        }
    }

    /**
     * 设置识别状态显示文字
     * @param mark 0：按下开始识别 1：松开结束 2：识别中 其他：识别完成
     */
    private fun setTextViewTx(mark: Int) {
        // printResult passes 3, which takes the else branch and shows the completion text.
        when (mark) {
            0 -> findViewById<TextView>(R.id.tv_status)?.text =
                getString(R.string.press_down_the_button_to_start_identifying)
            1 -> findViewById<TextView>(R.id.tv_status)?.text = getString(R.string.release_button_over)
            2 -> findViewById<TextView>(R.id.tv_status)?.text = getString(R.string.recognizing_you)
            else -> findViewById<TextView>(R.id.tv_status)?.text = getString(R.string.recognition_completion)
        }
    }

    /**
     * The insertion order decides the join order. A repeated sn replaces that segment's text in
     * place and does not add a new one.
     */
    private val mIatResults = LinkedHashMap<String, String>()// 用HashMap存储听写结果

    /**
     * 打印讯飞语音数据
     */
    private fun printResult(results: RecognizerResult) {
        // The readable text comes from JsonParser, while sn is read from the same raw JSON on its
        // own.
        val text = JsonParser.parseIatResult(results.resultString)

        var sn: String? = null
        // 读取json结果中的sn字段
        try {
            val resultJson = JSONObject(results.resultString)
            // optString returns a string even when the field is absent, so sn stays null only when
            // parsing throws.
            sn = resultJson.optString("sn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (null == sn)
            return

        // Example: sn "1" maps to "ab" and then sn "2" maps to "cd"; the loop below builds "abcd".
        mIatResults[sn] = text

        val resultBuffer = StringBuffer()
        for (key in mIatResults.keys) {
            resultBuffer.append(mIatResults[key])
        }

        // Only a result that arrives after release updates the UI. It then shows every segment
        // collected so far.
        if (!isPcm) {//录音结束后回调
            findViewById<TextView>(R.id.ed_search)?.text = resultBuffer.toString()
            isShowClearImg(true)//显示清除按钮
            setTextViewTx(3)//设置当前状态为录制成功
            //延迟5秒重置状态
            mHandler.sendEmptyMessageDelayed(1, 5000)
        }

    }

    //重置录音状态
    private val mHandler = MyHandler(this)

    /**
     * The handler is created as a field during construction, so it binds to the looper of the
     * thread that builds the activity. The weak reference keeps a delayed message from holding the
     * activity in memory, and messages are skipped once the activity is finishing.
     */
    private class MyHandler(aty: SpeechSearchActivity) : Handler() {
        private var atyInstance: WeakReference<SpeechSearchActivity> = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            atyInstance.get()?.let {
                if (it.isFinishing) {
                    return
                } else {
                    if (msg.what == 1) {
                        it.setTextViewTx(0)
                    }
                }
            }
        }
    }

    /**
     * 停止录音重置状态
     */
    private fun clearHandler() {
        // A null token removes every pending message and callback on this handler.
        mHandler.removeCallbacksAndMessages(null)
    }

    // 参数设置
    private fun setParam() {
        // 清空参数
        mIat?.setParameter("params", null)

        // 设置听写引擎
        mIat?.setParameter("engine_type", "cloud")
        // 设置返回结果格式
        mIat?.setParameter("result_type", "json")

        //设置语言zh_cn
        mIat?.setParameter("language", "zh_cn")
        // 设置语言区域
        mIat?.setParameter("accent", "mandarin")

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理：
        // 单位：ms
        mIat?.setParameter("vad_bos", "10000")

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat?.setParameter("vad_eos", "10000")

        //设置最长语音：这里为最长30秒语音
        mIat?.setParameter("speech_timeout", "30000")

        // 设置合成发音人
        mIat?.setParameter("voice_name", "xiaoyan")

        // 设置语速
        mIat?.setParameter("speed", "30")
        mIat?.setParameter("volume", "200")
        mIat?.setParameter("asr_ptt", "0")
        mIat?.setParameter("audio_format", "wav")
        // The save path is built from the external storage root each time the parameters are set.
        mIat?.setParameter(
            "asr_audio_path",
            Environment.getExternalStorageDirectory().toString() + "/msc/iat.wav"
        )
    }

    /**
     * Holds only the most recent startListening return code.
     */
    private var ret = 0        // 函数调用返回

    /**
     * 检查讯飞引擎
     */
    private fun checkInstance(): Boolean {
        if (mIat == null) {
            LogUtils.e("创建对象失败，请确认 libmsc.so 放置正确，\n" +
                    " 且有调用 createUtility 进行初始化")
            return false
        } else {
            return true
        }

    }

    /**
     * 是否显示清除输入框的图片
     */
    private fun isShowClearImg(show: Boolean) {
        if (show) {
            findViewById<ImageView>(R.id.img_ed_clear)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.img_ed_clear)?.visibility = View.GONE
        }
    }

    private fun initData() {
        setData()
    }

    private fun setData() {
        setTopView(findViewById(R.id.parent))
    }

    /**
     * 点击键盘返回按钮
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes to back() and returns false without calling super, so the default back
        // handling is skipped. Every other key falls through to super.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                back()
                return false
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each of the three views gets its own instance. onFastClick dispatches by view id through a
     * weak reference and does nothing once the activity is finishing.
     */
    private class FastClick(aty: SpeechSearchActivity) :
        OnClickFastListener() {
        private var atyInstance: WeakReference<SpeechSearchActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            atyInstance.get()?.let {
                if (it.isFinishing) {
                    return
                } else {
                    when (v.id) {
                        R.id.view_back -> {//返回
                            it.back()
                        }
                        R.id.tv_search -> {//点击搜索按钮
                            it.searchClick()}
                        R.id.img_ed_clear -> {//清除输入框内容
                            it.clearEditText()
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回
     */
    fun back() {
        endOneDownOutActivity()
    }

    /**
     * 点击搜索按钮
     */
    fun searchClick() {
        //收起键盘
        Utils.hideKey(findViewById<TextView>(R.id.tv_search))
        //判断输入框内容是否为空
        if ("" == findViewById<TextView>(R.id.ed_search)?.text.toString().trim { it <= ' ' }) {
            // Input that is empty or only spaces or control characters shows a toast and stops the
            // search.
            ToastUtil.showToast("请输入关键字?")
            return
        } else
            toSearchContent(findViewById<TextView>(R.id.ed_search)?.text.toString().trim { it <= ' ' }
            )
    }


    /**
     * 清空输入框内容
     */
    fun clearEditText() {
        findViewById<TextView>(R.id.ed_search)?.setText("")
        isShowClearImg(false)
    }

    /**
     * 跳转搜索内容界面
     */
    private fun toSearchContent(key: String) {
        // With mark 1 the keyword is put on this activity's own intent and returned with result
        // code 1177 for the caller to read.
        if (mark==1){//返回数据
            intent.putExtra(
                "key", key
            )
            setResult(1177,intent)
        }else {
            // Any other mark opens the content screen and forwards both the keyword and the mark.
            val intent = Intent(this, MainSearchContentActivity::class.java).apply {
                putExtra(
                    "key", key
                )
                putExtra(
                    "mark", mark
                )
            }
            startOneDownInActivity(intent)
        }
        // Runs in both branches, so this screen never stays open after a search.
        BaseApplication.getInstance().endActivity(this)
    }


}
