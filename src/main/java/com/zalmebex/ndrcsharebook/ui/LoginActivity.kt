/*
 * Runs the login screen: it checks the account and password locally, stores the trimmed account,
 * and passes both to LoginPresenter. The presenter's callbacks (saveMainUserInfoSuccess, getFail,
 * getRegisterStatusSuccess) decide what happens next. Two text watchers keep accountNoNull and
 * passNoNull in step with the fields, and changeLoginBtnColor repaints the login button from those
 * flags. Clicks go through FastClick, which dispatches by view id; both helpers hold the activity
 * weakly and do nothing once it is finishing. A successful login saves the user and a derived
 * Unit, opens MainActivity with the push extras read in onCreate, and ends this activity.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.content.Intent
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.model.user.UserInfo
import com.zalmebex.ndrcsharebook.mvp.presenter.LoginPresenter
import com.zalmebex.ndrcsharebook.mvp.view.LoginView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.zhy.http.okhttp.OkHttpUtils
import kotlinx.android.synthetic.main.activity_login.*
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class LoginActivity : BaseActivity<LoginView, LoginPresenter<LoginView>>(),LoginView {
    /**
     * Counts Back presses; a timer resets it to 0 after 5 seconds, so only two presses inside that
     * window end all activities.
     */
    private var exitState = 0
    private var accountNoNull = false
    private var passNoNull = false
    /**
     * Stays -1 unless the launching intent supplies it; goHome forwards tuisong, id and isdzs only
     * when it is not -1.
     */
    private var tuisong = -1
    private var id = ""//数据id
    private var isdzs = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        getIntentData()
        initClick()
        // initData runs after the watchers are attached, so the account prefilled by setEditText
        // fires the account watcher and sets accountNoNull, and clearing the password leaves
        // passNoNull false.
        initData()
    }

    private fun getIntentData() {
        val mData: Bundle? = intent.extras
        if (mData != null) {
            // Missing keys fall back to -1 and empty strings, the same values the fields start
            // with.
            tuisong = mData.getInt("tuisong", -1)
            id = mData.getString("id", "")
            isdzs = mData.getString("isdzs", "")
        }
    }

    /**
     * Back skips super.onKeyDown, is routed to the two-press exit and reports false; every other key
     * gets the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var flag = true
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                flag = false
                finishAllActivity()
            }
            else -> flag = super.onKeyDown(keyCode, event)
        }
        return flag
    }

    private fun finishAllActivity() {
        // Example: the first Back makes exitState 1, shows the toast and schedules a reset; a
        // second Back within 5 seconds makes it 2 and calls endAllActivity. If the timer fires
        // first, the count starts again from 0.
        exitState++
        if (exitState < 2) {
            val again_exit = resources.getString(R.string.again_exit)
            ToastUtil.showToast(again_exit)
            // Timer(true) runs the reset on a daemon background thread, not on the main thread.
            val timer = Timer(true)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    this@LoginActivity.exitState = 0
                }
            }, 5000)
        } else {
            endAllActivity()
        }
    }

    private fun initClick() {
        // Each view gets its own FastClick, but all of them share the id switch in onFastClick.
        login?.setOnClickListener(FastClick(this))
        tv_register?.setOnClickListener(FastClick(this))
        tv_forget_password?.setOnClickListener(FastClick(this))
        tv_account_activation?.setOnClickListener(FastClick(this))
        img_pass?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    private fun initEditTextClick() {
        // Mark 0 tags the password watcher and mark 1 the account watcher; afterTextChanged
        // branches on this value.
        val passwordListener = LoginTextWatcher(this, 0)
        et_password?.addTextChangedListener(passwordListener)

        val accountLister = LoginTextWatcher(this, 1)
        et_useraccount?.addTextChangedListener(accountLister)
    }

    private fun changeLoginBtnColor() {
        // The first background is used only while both flags are true; if either field becomes
        // invalid, the button reverts to the other one.
        if (accountNoNull && passNoNull) {
            login?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            login?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any OkHttp calls tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this)
    }

    /**
     * 注意使用弱引用
     */
    private class LoginTextWatcher(aty: LoginActivity, private val mark : Int?) : TextWatcher {
        /**
         * Returns early in afterTextChanged if the activity has been collected or is finishing.
         */
        private val atyInstance: WeakReference<LoginActivity?> = WeakReference(aty)
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable?) {
            val activity = atyInstance.get() ?: return
            if(activity.isFinishing || editable == null){
                return
            }
            when (mark) {
                0-> {
                    val s = editable.length
                    // Counts the raw length, spaces included, while judgeEntry trims first. For
                    // example, "  12345" (7 characters) enables the button here but fails
                    // judgeEntry, which sees 5.
                    activity.passNoNull = s in 6..16
                    activity.changeLoginBtnColor()
                }
                1-> {
                    // Reads the field itself rather than the editable and trims characters <= ' ',
                    // so a whitespace-only account keeps accountNoNull false.
                    val str = activity.et_useraccount?.text.toString().trim { it <= ' ' }
                    activity.accountNoNull = str.isNotEmpty()
                    activity.changeLoginBtnColor()
                }
            }
        }
    }

    private fun initData() {
        // Prefills only when stored login info exists.
        if (CONST.getUserLoginInfo() != null) {
            setEditText()
        }
        setTopView(view_top_top)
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

    /**
     * mark是类型 0登陆失败 1 未激活显示dialog 2 注册失败
     */
    override fun getFail(msg: String, mark: Int) {
        when (mark) {
            0 -> {
                ToastUtil.showToast(msg)
                // After a failed login, the stored user info is cleared.
                CONST.clearUserInfo()
            }
            1 -> showTwoBtnDialog(msg)
            2 -> {
                // A failed registration status hides the register link.
                isShowReg(false)
            }
        }
    }

    private fun getRegisterStatus() {
        val list = ArrayList<String>()
        mPresenter?.getRegisterStatus(list)
    }

    /**
     * 注册结果成功
     */
    override fun getRegisterStatusSuccess() {
        isShowReg(true)
    }

    private fun isShowReg(isShow: Boolean) {
        if (isShow) {
            tv_register?.visibility = View.VISIBLE
        } else {
            tv_register?.visibility = View.GONE
        }
    }

    private fun setEditText() {
        // Fills the account from the stored login info only when both it and its account are
        // non-null; the password is always emptied.
        if (CONST.getUserLoginInfo() != null && CONST.getUserLoginInfo()?.account != null) {
            et_useraccount?.setText(CONST.getUserLoginInfo()?.account)
        }
        et_password?.setText("")
    }

    override fun createPresenter(): LoginPresenter<LoginView> {
        return LoginPresenter()
    }

    fun hideOrShowPassClick() {
        Utils.hideKey(img_pass)
        val pass = et_password?.text.toString()
        // Toggles only when the password is non-blank after trimming; an empty field leaves the
        // icon and masking unchanged.
        if ("" != pass.trim()) {
            changePassHide()
        }
    }

    fun registerClick() {
        Utils.hideKey(tv_register)
        val registerIntent = Intent(this, WebActivity::class.java)
        registerIntent.putExtra("from", 2)
        registerIntent.putExtra("title", resources.getString(R.string.register))
        registerIntent.putExtra("url", "http://sharebook.example:8081/center?m=App&c=User&a=RegisterH5")
        startOneActivity(registerIntent)
    }

    fun forgetPasswordClick() {
        Utils.hideKey(tv_forget_password)
        startOneActivity(Intent(this, ForgetPasswordActivity::class.java))
    }

    fun loginClick() {
        Utils.hideKey(login)
        // saveLogin stores the trimmed account before the presenter request is made, and only once
        // the local checks pass.
        if (judgeEntry()) {
            saveLogin()
            saveMainUserInfo()
        }
    }

    private fun goAct(){
        //账号激活
        val accountActivationIntent = Intent(this, NewAccountActivationActivity::class.java)
        // Started with request code 1111, but onActivityResult checks only the result code.
        startOneActivityForResult(accountActivationIntent, 1111)
    }

    private var isHidden = true
    private fun changePassHide() {
        // isHidden true means the password is masked now; each call flips the icon, the
        // transformation method and the flag together.
        if (isHidden) {
            img_pass?.setImageResource(R.drawable.show_pass)
            et_password?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            img_pass?.setImageResource(R.drawable.hide_pass)
            et_password?.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        isHidden = !isHidden
        et_password?.postInvalidate()
        //切换后将EditText光标置于末尾
        val charSequence = et_password?.text
        if (charSequence is Spannable) {
            Selection.setSelection(charSequence, charSequence.length)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child returning 1180 refreshes the fields, whatever the request code was.
        if (resultCode == 1180) {
            setEditText()
        }
    }

    private fun saveLogin() {
        val userInfo = UserInfo()
        userInfo.apply {
            account = et_useraccount?.text.toString().trim { it <= ' ' }
        }
        CONST.saveUserLoginInfo(userInfo)
    }

    private fun judgeEntry(): Boolean {
        val account = et_useraccount?.text.toString().trim { it <= ' ' }
        if ("" == account) {
            ToastUtil.showToast("帐号不能为空")
            return false
        }
        // The password is trimmed before the empty and 6..16 checks. For example, "abc" passes the
        // empty check but fails the range check with the length toast.
        val pass = et_password?.text.toString().trim { it <= ' ' }
        if ("" == pass) {
            ToastUtil.showToast("密码不能为空")
            return false
        }
        if (pass.length < 6 || pass.length > 16) {
            ToastUtil.showToast("密码在6位到16位之间")
            return false
        }
        return true
    }

    private fun saveMainUserInfo() {
        val list = ArrayList<String>()
        // The list carries the account first and the password second, both trimmed.
        val account = et_useraccount?.text.toString()
        list.add(account.trim())
        val pass = et_password?.text.toString()
        list.add(pass.trim())
        mPresenter?.saveMainUserInfo(list)
    }

    override fun saveMainUserInfoSuccess(mainUser: User) {
        // saveUser runs first, so CONST already holds the user when the log line reads it and when
        // MainActivity is started.
        saveUser(mainUser)
        LogUtils.e("----user: " + CONST.getUserInfo()?.toString())
        goHome(mainUser)
    }


    private fun saveUser(user: User) {
        CONST.saveUserInfo(user)
        val unit = Unit()
        unit.apply {
            // Null user fields become "", except isNn and weatherNeeded, which default to "1".
            this.id = user.officeId ?: ""
            this.name = user.officeName ?: ""
            this.sourceName = user.sourceName ?: ""
            this.isOpen = user.isOpen ?: ""
            this.displayStudy = user.displayStudy ?: ""
            this.isNn = user.isNn ?: "1"
            this.weatherNeeded = user.weatherNeeded ?: "1"
        }
        CONST.saveUnit(unit)
    }

    /**
     * 未激活dialog
     */
    private fun showTwoBtnDialog(content: String?) {
        // A null message falls back to the built-in activation prompt.
        val msg = content ?: "亲，你还未激活账号，请先激活账号再登录。"
        val dialog = TwoBtnTitleDialog(this)
        dialog.apply {
            setmTitle("提示")
            setmContent(msg)
            setmLeft("取消")
            setmRight("去激活")
        }
        dialog.show()
        // The listener is attached after show; the right button dismisses the dialog and then
        // opens activation through goAct.
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }
            override fun RightClick(view: View) {
                dialog.dismiss()
                goAct()
            }
        })
    }

    private fun goHome(user: User) {
        LogUtils.e("----goHome")
        val intent = Intent(this, MainActivity::class.java)
        if (tuisong != -1) {
            intent.putExtra("tuisong", tuisong)
            intent.putExtra("id", id)
            intent.putExtra("isdzs", isdzs)
        }
        startOneActivity(intent)
        // Ends this login screen once MainActivity has been started.
        BaseApplication.getInstance().endActivity(this)
    }

    private class FastClick(aty: LoginActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<LoginActivity?> = WeakReference(aty)
        override fun onFastClick(v: View) {
            // Clicks whose id matches no branch below are ignored.
            val activity = atyInstance.get() ?: return
            if (activity.isFinishing) {
                return
            }
            when (v.id) {
                R.id.img_pass -> activity.hideOrShowPassClick()
                R.id.login -> activity.loginClick()
                R.id.tv_account_activation -> activity.goAct()
                R.id.tv_forget_password -> activity.forgetPasswordClick()
                R.id.tv_register -> activity.registerClick()
            }
        }
    }

}
