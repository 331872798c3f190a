/*
 * Runs the screen for editing the user's job title, the positionName of an ActUserInfo received
 * under "act_user_info". The field is prefilled with the trimmed current title, and typing
 * recolours the submit button. Submit hides the keyboard, rejects a blank title, writes the
 * trimmed text into the same ActUserInfo object and returns it as "info" with result code 1133 on
 * the launching intent. Back, by button or key, ends the screen without setting a result here.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.mvp.presenter.ChangePostPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ChangePostView
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

class ChangePostActivity : BaseActivity<ChangePostView, ChangePostPresenter<ChangePostView>>(), ChangePostView {

    /**
     * This object is filled from the intent and edited in place before it is sent back. It stays
     * null when the intent has no extras.
     */
    private var userInfo: ActUserInfo? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_post)
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        intent.apply {
            extras?.let {
                userInfo = it.get("act_user_info") as ActUserInfo
            }
        }
    }

    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        // The back view and submit each get their own FastClick, dispatched by view id.
        findViewById<TextView>(R.id.submit)?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    /**
     * 改变登录按钮颜色
     */
    private fun initEditTextClick() {
        findViewById<EditText>(R.id.et_content)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // The predicate trim removes spaces and control characters, so whitespace-only
                    // input counts as empty.
                    val sta = findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' }
                    contentNoNull = "" != sta
                    changeLoginBtnColor()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            })
        }
    }


    /**
     * 改变登录按钮颜色
     */
    private fun changeLoginBtnColor() {
        if (contentNoNull) {
            findViewById<TextView>(R.id.submit)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            findViewById<TextView>(R.id.submit)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    /**
     * 确定
     * */
    fun submitClick() {
        // The keyboard is hidden before validation, so it is dismissed even when the blank-title
        // toast appears.
        Utils.hideKey(findViewById<TextView>(R.id.submit))
        if (judgeEntry()) {
            endActivityForResult()
        }
    }

    /**
     * This flag only affects the button colour, not whether submit is accepted.
     */
    private var contentNoNull: Boolean = false //职务是否为空

    private fun endActivityForResult() {
        val intent: Intent = intent
        // When userInfo is null, the edited text is dropped and "info" is put as null.
        userInfo?.also {
            it.positionName = findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' }
        }
        // The Parcelable overload of putExtra is used.
        intent.putExtra("info", userInfo)
        // The caller receives the updated info under "info" with result code 1133.
        setResult(1133, intent)
        endOneActivity()
    }

    private fun initData() {
        findViewById<TextView>(R.id.tv_title)?.text = "我的职务"
        setData()
        setTopView(findViewById(R.id.view_top_top))
    }

    /**
     * 设置数据
     */
    private fun setData() {
        // The field is prefilled only when a title exists. The cursor is placed after the last
        // character, for example at index 7 for a seven-character title.
        userInfo?.positionName?.let {
            findViewById<EditText>(R.id.et_content)?.setText(userInfo?.positionName?.trim())
            findViewById<EditText>(R.id.et_content)?.setSelection(findViewById<EditText>(R.id.et_content)?.text?.length ?: 0)
        }
    }

    override fun createPresenter(): ChangePostPresenter<ChangePostView> {
        return ChangePostPresenter()
    }

    /**
     * The back key ends the screen through back(), which sets no result, and returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                this@ChangePostActivity.back()
                false
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The weak reference keeps the listener from holding the activity. Clicks are dropped once it
     * is gone or finishing.
     */
    private class FastClick(aty: ChangePostActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<ChangePostActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val activity = atyInstance.get() ?: return
            if (activity.isFinishing) return
            when (v.id) {
                R.id.view_back -> activity.back()
                R.id.submit -> activity.submitClick()
            }
        }
    }

    /**
     *  返回
     */
    fun back() {
        Utils.hideKey(findViewById(R.id.view_back))
        endOneActivity()
    }

    /**
     * 判断输入
     */
    private fun judgeEntry(): Boolean {
        // A title that is empty after trimming shows a toast and keeps the screen open.
        val confirmCode = findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' }
        if ("" == confirmCode) {
            ToastUtil.showToast("我的职务不能为空")
            return false
        }
        return true
    }

}
