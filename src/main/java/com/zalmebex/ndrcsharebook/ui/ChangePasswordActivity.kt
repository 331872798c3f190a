/*
 * Runs the change-password screen. Three text watchers keep four flags that only switch the submit
 * button's background, while a tap on submit checks all three fields again in judgeEntry and, if
 * they pass, hands the old and new password to the presenter. The presenter answers through the
 * ChangePasswordView overrides with a progress dialog, toasts, a prompt dialog, a forced exit to
 * login or a success dialog. Confirming the success dialog clears the user data held in CONST,
 * closes the other activities and opens LoginActivity. The listeners hold the activity through a
 * WeakReference and do nothing once it is finishing.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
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
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.presenter.ChangePasswordPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ChangePasswordView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog

import java.lang.ref.WeakReference

/**
 * 描    述：修改密码界面
 */
class ChangePasswordActivity : BaseActivity<ChangePasswordView, ChangePasswordPresenter<ChangePasswordView>>(), ChangePasswordView {

    /**
     * These four flags start false and are set only by ChangePassTextWatcher, then read together
     * by changeLoginBtnColor. They never block submission, which judgeEntry decides on its own.
     */
    private var oldPassNoNull: Boolean = false//标识原密码不为空
    private var newPassNoNull: Boolean = false//标识新密码不为空
    private var confirmPassNoNull: Boolean = false//标识确认密码不为空
    private var confirmEqualNew: Boolean = false//标识确认密码与新密码一致

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // The screen is locked to portrait after the layout is set.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initClick()
        initData()
    }

    /**
     * Back runs back() and returns false. Every other key goes to super for its default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initClick() {
        // Each view gets its own FastClick, and onFastClick tells them apart by view id.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.submit)?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    private fun initEditTextClick() {
        // The second argument is the mark that picks which flag the watcher updates: 0 for the old
        // password, 1 for the new one and 2 for the confirmation.
        findViewById<EditText>(R.id.et_useroldpwd)?.addTextChangedListener(ChangePassTextWatcher(this,0))
        findViewById<EditText>(R.id.et_newpwd)?.addTextChangedListener(ChangePassTextWatcher(this,1))
        findViewById<EditText>(R.id.et_againpwd)?.addTextChangedListener(ChangePassTextWatcher(this,2))
    }

    /**
     * Runs in afterTextChanged, updates the flag named by mark and then recolours the submit
     * button. It stops if the activity is gone or finishing.
     */
    private class ChangePassTextWatcher(aty: ChangePasswordActivity, internal val mark: Int) : TextWatcher{
        private val atyInstance = WeakReference(aty)
        override fun afterTextChanged(editable: Editable?) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                if (mark == 0) {
                    // The length is taken from the untrimmed text, unlike judgeEntry. For example,
                    // "12345 " has 6 characters and sets the flag, but judgeEntry trims it to 5
                    // and rejects it.
                    aty.oldPassNoNull = if (editable != null)editable.length in 6..16 else false
                    aty.changeLoginBtnColor()
                } else if (mark == 1) {
                    aty.newPassNoNull = if (editable != null)editable.length in 6..16 else false
                    // Both fields are reread and compared after trimming, so editing the new
                    // password after the confirmation still updates confirmEqualNew. Two empty
                    // fields count as equal, but the length flags still keep the button in its
                    // unready state.
                    val newpass = aty.findViewById<EditText>(R.id.et_newpwd)?.text.toString().trim()
                    val againpass = aty.findViewById<EditText>(R.id.et_againpwd)?.text.toString().trim()
                    aty.confirmEqualNew = newpass == againpass
                    aty.changeLoginBtnColor()
                } else if (mark == 2) {
                    aty.confirmPassNoNull = if (editable != null)editable.length in 6..16 else false
                    val newpass = aty.findViewById<EditText>(R.id.et_newpwd)?.text.toString().trim()
                    val againpass = aty.findViewById<EditText>(R.id.et_againpwd)?.text.toString().trim()
                    aty.confirmEqualNew = newpass == againpass
                    aty.changeLoginBtnColor()
                }
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }
    }

    /**
     * The first drawable is used only when all four flags hold. If any flag is false, the other
     * drawable is used.
     */
    private fun changeLoginBtnColor() {
        val submitTv = findViewById<TextView>(R.id.submit)
        if (oldPassNoNull && newPassNoNull && confirmPassNoNull && confirmEqualNew)
            submitTv?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        else
            submitTv?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
    }

    fun submitClick() {
        // The keyboard is hidden before validation, so any toast is shown without it.
        Utils.hideKey(findViewById<TextView>(R.id.submit))
        if (judgeEntry()) {
            changeUserPassword()
        }
    }

    fun back() {
        Utils.hideKey(findViewById<View>(R.id.view_back))
        endOneActivity()
    }

    private fun initData() {
        findViewById<TextView>(R.id.tv_title)?.text = resources.getString(R.string.change_login_pass)
        val viewTitle = findViewById<View>(R.id.view_title)
        setTopView(viewTitle)
    }

    override fun createPresenter(): ChangePasswordPresenter<ChangePasswordView> {
        return ChangePasswordPresenter()
    }

    /**
     * 判断用户的输入
     */
    private fun judgeEntry(): Boolean {
        // The trim removes leading and trailing characters up to and including space. The checks
        // run in order (old, new, confirmation, then equality), and the first failure shows its
        // toast and returns false. For example, an old password of "abc" passes the empty check
        // and fails the 6 to 16 length check.
        var oldpass = findViewById<EditText>(R.id.et_useroldpwd)?.text.toString().trim { it <= ' ' }
        if (oldpass == "") {
            ToastUtil.showToast("原密码不能为空")
            return false
        }

        if (oldpass.length < 6 || oldpass.length > 16) {
            ToastUtil.showToast("密码在6位到16位之间")
            return false
        }

        var newpass = findViewById<EditText>(R.id.et_newpwd)?.text.toString().trim { it <= ' ' }
        if (newpass == "") {
            ToastUtil.showToast("新密码不能为空")
            return false
        }

        if (newpass.length < 6 || newpass.length > 16) {
            ToastUtil.showToast("密码在6位到16位之间")
            return false
        }

        var againpass = findViewById<EditText>(R.id.et_againpwd)?.text.toString().trim { it <= ' ' }
        if (againpass == "") {
            ToastUtil.showToast("确认密码不能为空")
            return false
        }

        if (againpass.length < 6 || againpass.length > 16) {
            ToastUtil.showToast("密码在6位到16位之间")
            return false
        }

        // Equality is tested on the trimmed values, so "abcdef" and "abcdef " count as matching.
        if (newpass != againpass) {
            ToastUtil.showToast("两次输入的密码不一致,请重新输入")
            return false
        }
        return true
    }

    /**
     * Sends taps on submit and on back to the activity's handlers. Taps on any other id are
     * ignored.
     */
    private class FastClick(aty: ChangePasswordActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<ChangePasswordActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            activity?.run {
                if (!isFinishing) {
                    when (v.id) {
                        R.id.submit -> submitClick()
                        R.id.view_back -> back()
                    }
                }
            }

        }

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

    /**
     * A mark of 0 shows the message as a toast and a mark of 1 shows it in a dialog. Any other
     * mark is ignored.
     */
    override fun getFail(msg: String,mark:Int) {
        when (mark){
            0 -> {
                ToastUtil.showToast(msg)
            }
             1 ->{
                 showPhoneOrEmailDlg(msg)
             }
        }
    }

    /**
     * The dialog can't be closed by touching outside or by Back, so only its right button
     * dismisses it.
     */
    private fun showPhoneOrEmailDlg(content: String){
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent(content)
        dialog.setmRight("确定")
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : OneBtnTitleDialog.onClickLis{
            override fun RightClick(view: View) {
                dialog.dismiss()
            }
        })
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * 重置用户的密码
     */
    private fun changeUserPassword() {
        // The list order is fixed: the trimmed old password first, then the trimmed new one. The
        // confirmation is not sent.
        val params = ArrayList<Any>()
        val oldpass = findViewById<EditText>(R.id.et_useroldpwd)?.text.toString()
        params.add(oldpass.trim())
        val newpass = findViewById<EditText>(R.id.et_newpwd)?.text.toString()
        params.add(newpass.trim())
        // If no presenter exists, nothing is sent and no feedback is shown.
        if (getMPresenter() != null) {
            getMPresenter()?.changeUserPassword(params)
        }
    }

    override fun changeUserPasswordSuccess() {
        showPromptDlg()
    }

    /**
     * Confirming is the only way out of this dialog, because it can't be cancelled.
     */
    private fun showPromptDlg(){
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("修改成功")
        dialog.setmContent("你已成功修改密码!点击确定返回登录界面重新登录")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : OneBtnTitleDialog.onClickLis{
            override fun RightClick(view: View) {
                dialog.dismiss()
                // The cached user and classification data are cleared before login so the next
                // session starts empty.
                CONST.clearUserInfo()
                CONST.clearSClassification()
                CONST.clearOtherSClassification()
                CONST.clearSCModel()
                // This activity is left out of the mass finish so it can still start
                // LoginActivity, and it is ended explicitly right after.
                BaseApplication.getInstance().finishAllActivityExceptOne(ChangePasswordActivity::class.java)
                val intent = Intent(this@ChangePasswordActivity,LoginActivity::class.java)
                startOneActivity(intent)
                BaseApplication.getInstance().endActivity(this@ChangePasswordActivity)
            }
        })
    }

}
