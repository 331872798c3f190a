/*
 * Runs the screen where the user enters a value that must be confirmed before a phone number or
 * email can be changed. The "from" extra (1 phone, 2 email) picks the title and prompt, and
 * "content" is only carried forward. Typing recolours the next button. Tapping next rejects blank
 * input, then sends the trimmed text to the presenter's confirmPassword. When
 * confirmPasswordSuccess is called, the second step opens for a result. Whatever that step
 * returns, this screen relays result code 1184 or 1185 with the returned content, or no result for
 * other codes, and then ends itself.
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
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.mvp.presenter.ChangePhoneOrEmailPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ChangePhoneOrEmailView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

/**
 *@explain 文件摘要 更改手机号或邮箱界面
 *@name ChangePhoneOrEmailActivity
 */
class ChangePhoneOrEmailActivity : BaseActivity<ChangePhoneOrEmailView, ChangePhoneOrEmailPresenter<ChangePhoneOrEmailView>>(), ChangePhoneOrEmailView {

    /**
     * The value 1 selects the phone texts and 2 the email texts. Any other value, including the -1
     * default when the extra is absent, leaves the layout's title and prompt as they are.
     */
    private var from = -1       //来自哪个界面,1 手机 2 邮箱
    /**
     * This is never shown here; it is only forwarded to the second step. It stays null when the
     * intent has no extras and becomes "" when extras exist without this key.
     */
    private var content: String? = null //传过去的内容

    /**
     * This flag only drives the button background. judgeEntry re-reads the field on submit, so a
     * grey button can still be tapped.
     */
    private var contentNoNull = false //密码是否为空

    /**
     * The order matters: getIntentData must run before initData, because initDisplay reads the
     * from field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone_or_email)
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        intent.apply {
            extras?.apply {
                from = getInt("from", -1)
                content = getString("content", "")
            }
        }
    }

    private fun initClick() {
        // Each view gets its own FastClick, and onFastClick tells the two apart by view id.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))

        findViewById<TextView>(R.id.tv_next)?.setOnClickListener(FastClick(this))

        initEditTextClick()
    }

    /**
     * 改变登录按钮颜色
     */
    private fun initEditTextClick() {
        findViewById<EditText>(R.id.et_content)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // The predicate trim strips every character up to space, so "   " becomes ""
                    // and the button turns grey.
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
        // A non-blank field gets the red background; a blank one gets grey.
        if (contentNoNull) {
            findViewById<TextView>(R.id.tv_next)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            findViewById<TextView>(R.id.tv_next)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    private fun initData() {
        initDisplay()
        setTopView(findViewById(R.id.v_top_view))
    }

    private fun initDisplay() {
        when (from) {
            1 -> {
                val str = resources.getString(R.string.change_phone_prompt)
                setTitleTx("更改手机号", str)
            }
            2 -> {
                val str = resources.getString(R.string.change_email_prompt)
                setTitleTx("更改邮箱", str)
            }
            else -> {}
        }
    }

    /**
     * 设置标题与提示
     */
    private fun setTitleTx(title: String, prompt: String) {
        findViewById<TextView>(R.id.tv_title)?.text = title
        findViewById<TextView>(R.id.tv_prompt)?.text = prompt
    }

    override fun createPresenter(): ChangePhoneOrEmailPresenter<ChangePhoneOrEmailView> {
        return ChangePhoneOrEmailPresenter()
    }

    /**
     * The back key goes through back(), so the keyboard is hidden before the screen ends. The key
     * event is then reported as not consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                this@ChangePhoneOrEmailActivity.back()
                false
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }


    /**
     * The listener holds the activity only weakly. It ignores clicks once the activity has been
     * collected or is finishing.
     */
    private class FastClick(aty: ChangePhoneOrEmailActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<ChangePhoneOrEmailActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val activity = atyInstance.get() ?: return
            if (activity.isFinishing) return
            when (v.id) {
                R.id.view_back -> activity.back()
                R.id.tv_next -> activity.nextClick()
            }
        }
    }

    /**
     * 确认密码
     */
    fun nextClick() {
        // Confirmation goes to the presenter only when the field is non-blank.
        if (judgeEntry()) {
            confirmPassword()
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
        // Blank input, after the same trim as the text watcher, shows a toast and blocks the
        // request.
        val confirmCode = findViewById<EditText>(R.id.et_content)?.text.toString().trim { it <= ' ' }
        if ("" == confirmCode) {
            ToastUtil.showToast("密码不能为空")
            return false
        }
        return true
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
     * 确认密码
     * */
    private fun confirmPassword() {
        // The presenter receives a single-element list holding the trimmed field text.
        val params = ArrayList<Any>()
        params.add(findViewById<EditText>(R.id.et_content)?.text.toString().trim())
        mPresenter?.confirmPassword(params)
    }

    /**
     * This runs after the presenter reports a successful confirmation and moves on to the second
     * step.
     */
    override fun confirmPasswordSuccess() {
        goSecond()
    }

    /**
     *  去第二步
     *  */
    private fun goSecond() {
        Utils.hideKey(findViewById(R.id.view_back))
        val intent = Intent(this@ChangePhoneOrEmailActivity, ChangePESecondActivity::class.java)
        intent.putExtra("from", from)
        intent.putExtra("content", content)
        // The request code 1122 is passed along, but onActivityResult never checks it, so any
        // returning child is handled the same way.
        startOneActivityForResult(intent, 1122)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The extras are null when the child finished without data; then no result is set even for
        // 1184 or 1185.
        val bundle = data?.extras
        if (1184 == resultCode) {
            bundle?.let {
                val content = bundle.getString("content")
                // This reuses the intent that launched this screen, so its "from" extra rides back
                // to the caller, with "content" replaced by the new value.
                val intent = intent
                intent.putExtra("content", content)
                this@ChangePhoneOrEmailActivity.setResult(1184, intent)
            }
        } else if (1185 == resultCode) {
            bundle?.let {
                val content = bundle.getString("content")
                val intent = intent
                intent.putExtra("content", content)
                this@ChangePhoneOrEmailActivity.setResult(1185, intent)
            }
        }
        Utils.hideKey(findViewById(R.id.view_back))
        // The screen ends after every return from the child, including a cancel, so the user never
        // lands back on this step.
        BaseApplication.getInstance().endActivity(this)
    }


}
