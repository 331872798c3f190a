/*
 * An Android screen where a user activates an account by entering a name, phone number, SMS code,
 * password and password confirmation. It checks the input locally, asks the presenter for an auth
 * code, and submits the fields as a positional list. Text watchers keep six boolean flags current
 * and recolor the confirm button from them, and clicks go through an OnClickFastListener subclass
 * that holds the activity weakly. Presenter callbacks start the countdown, show toasts and prompt
 * dialogs, and on a successful submission save the phone into CONST and end the activity with
 * request code 1180.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.model.user.UserInfo
import com.zalmebex.ndrcsharebook.mvp.presenter.AccountActivationPresenter
import com.zalmebex.ndrcsharebook.mvp.view.AccountActivationView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.timer.AuthTimer
import com.zalmebex.ndrcsharebook.view.PasswdEditText
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnH5TitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Implements AccountActivationView, so presenter results arrive through the overridden callbacks
 * below. The presenter comes from createPresenter and is reached through mPresenter, which is
 * null-checked before each call.
 */
class NewAccountActivationActivity : BaseActivity<AccountActivationView, AccountActivationPresenter<AccountActivationView>>(), AccountActivationView {
    /**
     * Created in initTimer, started only by getAuthCodeSuccessStatus, and cancelled and nulled in
     * onDestroy.
     */
    private var timer: AuthTimer? = null
    /**
     * back(), threeClick(), threeClick2() and nameClick() each do nothing while this is true.
     */
    private var isStop: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the init calls because they all look views up by id; a missing view
        // makes their ?. calls skip silently.
        setContentView(R.layout.activity_new_account_activation)

        //初始化点击事件
        initClick()
        //初始化标题和提示
        initData()
        //初始化定时器
        initTimer()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            // The countdown is cancelled and the reference cleared here.
            timer?.cancel()
            timer = null
        }
    }

    private fun initTimer() {
        // 60 000 ms in total with 1 000 ms ticks, so 60 ticks. It is bound to tv_validate, which
        // is also the get-code button.
        timer = AuthTimer(60 * 1000L, 1000L)
        timer?.setmView(findViewById<View>(R.id.tv_validate) as TextView?)
    }

    override fun createPresenter(): AccountActivationPresenter<AccountActivationView> {
        return AccountActivationPresenter()
    }


    /**
     * 初始化点击事件
     */
    private fun initClick() {
        // All three share FastClick, which dispatches on the view id.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.tv_validate)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.tv_three_confirm)?.setOnClickListener(FastClick(this))

        initNameEt()
        initLoginEt()
    }


    private fun initLoginEt() {
        // Marks select a branch in afterTextChanged: 0 is phone, 2 is password, 3 is confirmation,
        // 4 is code and 5 is name. No mark 1 exists.
        findViewById<EditText>(R.id.et_phone)?.addTextChangedListener(ACCTextChangedLis(this, 0))
        findViewById<PasswdEditText>(R.id.et_pass)?.addTextChangedListener(ACCTextChangedLis(this, 2))
        findViewById<PasswdEditText>(R.id.et_confirm_pass)?.addTextChangedListener(ACCTextChangedLis(this, 3))
        findViewById<EditText>(R.id.et_validate)?.addTextChangedListener(ACCTextChangedLis(this, 4))
    }

    private fun initNameEt() {
        findViewById<EditText>(R.id.et_name)?.addTextChangedListener(ACCTextChangedLis(this, 5))
    }

    private fun changeLoginBtnColor() {
        // Only changes the color. The click still goes through judgeLoginEntry. Example: every
        // field filled and both passwords "abc123" gives red; changing the confirmation to
        // "abc124" clears confirmEqualNew and gives grey.
        if (nameNoNull && phoneNoNull && validateNoNull && passNoNull && cPassNoNull && confirmEqualNew) {
            findViewById<TextView>(R.id.tv_three_confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            findViewById<TextView>(R.id.tv_three_confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    /**
     * All six flags start false and are written only by ACCTextChangedLis, so the button stays
     * grey until every field has been edited into a valid state.
     */
    private var nameNoNull = false
    private var phoneNoNull = false
    private var validateNoNull = false
    private var passNoNull = false
    private var cPassNoNull = false
    private var confirmEqualNew = false


    /**
     * Holds the activity through a WeakReference, and each callback returns early once the
     * activity is gone or finishing.
     */
    private class ACCTextChangedLis constructor(aty: NewAccountActivationActivity, mark: Int) : TextWatcher {
        private val atyInstance: WeakReference<NewAccountActivationActivity> = WeakReference(aty)
        private val mark: Int? = mark

        override fun afterTextChanged(editable: Editable?) {
            val aty = atyInstance.get()
            if (!isActivityAlive(aty)) {
                return
            }

            when (mark) {
                0 -> {
                    aty?.phoneNoNull = editable != null && editable.isNotEmpty()
                    aty?.changeLoginBtnColor()
                }

                2 -> {
                    //判断密码是否符合要求
                    aty?.passNoNull = editable != null && editable.length in 6..16
                    //判断确认密码是否和密码一致
                    if (aty != null) {
                        // Reads both fields fresh rather than using the editable. Branches 2 and 3
                        // both recompute this, so editing either field updates the match.
                        aty.confirmEqualNew = aty.findViewById<PasswdEditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' } ==
                                aty.findViewById<PasswdEditText>(R.id.et_confirm_pass)?.text.toString().trim { it <= ' ' }
                    }
                    aty?.changeLoginBtnColor()
                }

                3 -> {
                    //判断密码是否符合要求
                    aty?.cPassNoNull = editable != null && editable.length in 6..16
                    //判断确认密码是否和密码一致
                    if (aty != null) {
                        aty.confirmEqualNew = aty.findViewById<PasswdEditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' } ==
                                aty.findViewById<PasswdEditText>(R.id.et_confirm_pass)?.text.toString().trim { it <= ' ' }
                    }
                    aty?.changeLoginBtnColor()
                }

                4 -> {
                    aty?.validateNoNull = editable != null && editable.isNotEmpty()
                    aty?.changeLoginBtnColor()
                }


                5 -> {
                    aty?.nameNoNull = editable != null && editable.isNotEmpty()
                    aty?.changeLoginBtnColor()
                }
            }
        }

        /**
         * Only the liveness check runs; no work is done before or during a change.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            val aty = atyInstance.get()
            if (!isActivityAlive(aty)) {
                return
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val aty = atyInstance.get()
            if (!isActivityAlive(aty)) {
                return
            }
        }


        /**
         * A finishing activity is treated the same as a collected one.
         */
        private fun isActivityAlive(aty: NewAccountActivationActivity?): Boolean {
            return !(aty == null || aty.isFinishing)
        }
    }


    private class FastClick constructor(aty: NewAccountActivationActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<NewAccountActivationActivity?> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (!isActivityAlive(aty)) {
                return
            }


            // Clicks on any other id are ignored.
            when (v.id) {
                R.id.view_back -> aty?.back()
                R.id.tv_validate -> aty?.validateClick()
                R.id.tv_three_confirm -> aty?.threeClick2()
            }
        }


        private fun isActivityAlive(aty: NewAccountActivationActivity?): Boolean {
            return !(aty == null || aty.isFinishing)
        }
    }


    /**
     * The countdown starts only after the presenter reports that the code was sent, so a failed
     * request leaves the button free.
     */
    override fun getAuthCodeSuccessStatus() {
        timer?.start()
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
     * Mark 0 shows a toast, and mark 1 shows a prompt that only closes itself. Other marks are
     * ignored.
     */
    override fun getFail(msg: String, mark: Int) {
        when (mark) {
            0 -> ToastUtil.showToast(msg)
            1 -> showPromptDlg(msg, 1)
        }
    }


    override fun exitLogin() {
        endToLogin(this@NewAccountActivationActivity, NetInfo.NET_EXIT_LOGIN)
    }


    /**
     * The msg argument is not used. Mark 0 makes the dialog's button end the activity.
     */
    override fun activationAccount(msg: String) {
        showPromptDlg("亲,您已激活账号,无需再次激活.", 0)
    }

    /**
     * For Back, super is never called, so the default finish does not happen; back() ends the
     * activity itself, and only when isStop is false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var flag = true
        // Back is routed to back() and returns false; every other key is passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            flag = false
        } else {
            flag = super.onKeyDown(keyCode, event)
        }
        return flag
    }

    /**
     * 确认返回
     */
    fun back() {
        if (!isStop) {
            Utils.hideKey(findViewById(R.id.view_back))
            endOneActivity()
        }
    }

    /**
     * 点击获取验证码
     */
    fun validateClick() {
        // Hides the keyboard first. judgeAuthCode shows its own toast when it fails.
        Utils.hideKey(findViewById<View>(R.id.tv_validate))
        if (judgeAuthCode()) {
            getAuthCode()
        }
    }


    /**
     * 点击下一步
     */
    private fun threeClick() {
        // Reached only from judgeNameSuccessStatus after the name check, and submits through the
        // five-element threeConfirm.
        if (!isStop) {
            if (judgeLoginEntry()) {
                threeConfirm()
            }

        }
    }


    /**
     * The confirm button's path. It submits the six-element list, which also includes the name.
     */
    private fun threeClick2() {
        if (!isStop) {
            if (judgeLoginEntry()) {
                threeConfirm2()
            }

        }
    }


    /**
     * 点击下一步
     */
    fun nameClick() {
        // Runs the local name check, then asks the presenter. A success comes back through
        // judgeNameSuccessStatus.
        if (!isStop) {
            if (judgeNameEntry()) {
                judgeName()
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getAuthCode() {
        // Sends a one-element list holding the trimmed phone.
        val arrayList = ArrayList<Any>()
        arrayList.add(findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' })
        if (mPresenter != null) {
            mPresenter?.getAuthCode(arrayList)
        }
    }

    /**
     * 校验姓名
     */
    private fun judgeName() {
        val arrayList = ArrayList<Any>()
        arrayList.add(findViewById<EditText>(R.id.et_name)?.text.toString().trim { it <= ' ' })
        if (mPresenter != null) {
            mPresenter?.judgeName(arrayList)
        }
    }

    /**
     * 执行到这里说明已经判断完姓名了
     */
    override fun judgeNameSuccessStatus(actUserInfo: ActUserInfo) {
        // Stored so that threeConfirm can add the userId. A null result stops the chain here.
        userInfo = actUserInfo
        if (userInfo == null) {
            return
        }
        threeClick()
    }

    override fun judgeSecondSuccessStatus() {
    }

    private fun showPromptDlg(content: String, mark: Int) {
        // Cancelable and outside-touch are set after show(), so the only way out is the right
        // button.
        val titleDialog = OneBtnTitleDialog(this)
        titleDialog.setmTitle("提示")
        titleDialog.setmContent(content)
        titleDialog.setmRight("确定")
        titleDialog.show()
        titleDialog.setCanceledOnTouchOutside(false)
        titleDialog.setCancelable(false)
        titleDialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View) {
                titleDialog.dismiss()
                // Mark 0 ends the activity; any other mark only closes the dialog.
                if (mark == 0) {
                    endOneActivity()
                }
            }
        })
    }

    /**
     * 执行到这里说明已经判断完姓名了
     */
    private fun threeConfirm() {
        // Positional order is phone, empty string, password, code, userId. Without userInfo the
        // presenter gets null instead of a list.
        val arrayList = ArrayList<Any>()
        if (userInfo != null) {
            arrayList.add(findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' })
            arrayList.add("")
            arrayList.add(findViewById<PasswdEditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' })
            arrayList.add(findViewById<EditText>(R.id.et_validate)?.text.toString().trim { it <= ' ' })
            arrayList.add(userInfo?.userId?.trim { it <= ' ' } ?: "")
            if (mPresenter != null) {
                mPresenter?.threeConfirm(arrayList)
            }
        } else {
            if (mPresenter != null) {
                mPresenter?.threeConfirm(null)
            }
        }
    }


    /**
     * 执行到这里说明已经判断完姓名了
     */
    private fun threeConfirm2() {
        // Order is phone, empty string, password, code, userId, name. The two branches differ only
        // at index 4, which becomes "" when userInfo is null.
        val arrayList = ArrayList<Any>()
        if (userInfo != null) {
            arrayList.add(findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' })
            arrayList.add("")
            arrayList.add(findViewById<PasswdEditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' })
            arrayList.add(findViewById<EditText>(R.id.et_validate)?.text.toString().trim { it <= ' ' })
            arrayList.add(userInfo?.userId?.trim { it <= ' ' } ?: "")
            arrayList.add(findViewById<EditText>(R.id.et_name)?.text.toString().trim { it <= ' ' })

            if (mPresenter != null) {
                mPresenter?.threeConfirm2(arrayList)
            }

        } else {
            arrayList.add(findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' })
            arrayList.add("")
            arrayList.add(findViewById<PasswdEditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' })
            arrayList.add(findViewById<EditText>(R.id.et_validate)?.text.toString().trim { it <= ' ' })
            arrayList.add("")
            arrayList.add(findViewById<EditText>(R.id.et_name)?.text.toString().trim { it <= ' ' })

            if (mPresenter != null) {
                mPresenter?.threeConfirm2(arrayList)
            }
        }
    }

    override fun threeConfirmSuccessStatus() {
        Utils.hideKey(findViewById(R.id.view_back))
        // Hides the keyboard before the blocking dialog opens.
        showEndDlg("账号已提交管理员审核，请等待短信或邮件通知！")
    }

    private fun showEndDlg(content: String) {
        val endDialog = OneBtnH5TitleDialog(this)
        endDialog.setmTitle("提示")
        endDialog.setmContent(content)
        endDialog.setmRight("确定")
        endDialog.show()
        endDialog.setCanceledOnTouchOutside(false)
        endDialog.setCancelable(false)
        endDialog.setLis(object : OneBtnH5TitleDialog.onClickLis {
            override fun RightClick(view: View) {
                endDialog.dismiss()
                // Saves before ending so that the stored account already holds the phone. The
                // activity then ends through endOneActivityForResult with its own intent and 1180.
                saveAccount()
                endOneActivityForResult(intent, 1180)
            }
        })
    }


    /**
     * 提交成功后保存账号信息
     */
    private fun saveAccount() {
        // Reuses the existing CONST.userLoginInfo, or makes a new one if absent. Only account is
        // overwritten, and only when the trimmed phone is non-empty.
        var localInfo: UserInfo? = CONST.userLoginInfo
        if (localInfo == null) {
            localInfo = UserInfo()
        }
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' })) {
            localInfo.account = findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' }
        }
        CONST.saveUserLoginInfo(localInfo)
    }


    private fun judgeNameEntry(): Boolean {
        val name = findViewById<EditText>(R.id.et_name)?.text.toString().trim { it <= ' ' }
        if ("" == name) {
            ToastUtil.showToast("姓名不能为空")
            return false
        }
        return true
    }

    /**
     * 判断输入条目是否合理
     */
    private fun judgeLoginEntry(): Boolean {
        // Checks run in the order name, phone, code, password, confirmation, equality. The first
        // failure shows a toast and returns false. Example: a 10-character phone fails the length
        // check.
        val name = findViewById<EditText>(R.id.et_name)?.text.toString().trim { it <= ' ' }
        if ("" == name) {
            ToastUtil.showToast("姓名不能为空")
            return false
        }

        val phone = findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' }
        if ("" == phone) {
            ToastUtil.showToast("手机号码不能为空")
            return false
        }
        // Only the length is checked, so any 11 characters pass.
        if (phone.length != 11) {
            ToastUtil.showToast("您输入的手机号不正确")
            return false
        }

        val code = findViewById<EditText>(R.id.et_validate)?.text.toString().trim { it <= ' ' }
        if ("" == code) {
            ToastUtil.showToast("验证码不能为空")
            return false
        }

        val password = findViewById<PasswdEditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' }
        if ("" == password) {
            ToastUtil.showToast("密码不能为空")
            return false
        }
        // The 6 to 16 bounds are inclusive, the same range the watchers use.
        if (password.length < 6 || password.length > 16) {
            ToastUtil.showToast("密码在6位到16位之间")
            return false
        }


        val c_password = findViewById<PasswdEditText>(R.id.et_confirm_pass)?.text.toString().trim { it <= ' ' }
        if ("" == c_password) {
            ToastUtil.showToast("确认密码不能为空")
            return false
        }
        if (c_password.length < 6 || c_password.length > 16) {
            ToastUtil.showToast("密码在6位到16位之间")
            return false
        }

        // Compares trimmed values, so "abc123 " and "abc123" count as equal here.
        if (password != c_password) {
            ToastUtil.showToast("两次输入的密码不一致,请重新输入")
            return false
        }

        return true
    }

    /**
     * Applies the same phone rules as judgeLoginEntry, so a number accepted for the code also
     * passes at submit time.
     */
    private fun judgeAuthCode(): Boolean {
        val phone = findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' }
        if ("" == phone) {
            ToastUtil.showToast("手机号码不能为空")
            return false
        }
        if (phone.length != 11) {
            ToastUtil.showToast("您输入的手机号不正确")
            return false
        }

        return true
    }


    private fun initData() {
        findViewById<TextView>(R.id.tv_title)?.text = "激活账号"
        setTopView(findViewById(R.id.view_top_top))
        setTips()
    }

    /**
     * Null until judgeNameSuccessStatus sets it. threeConfirm sends null in that case, and
     * threeConfirm2 sends an empty userId.
     */
    private var userInfo: ActUserInfo? = null

    private fun setTips() {
        // Only the middle segment "6-16" gets the color.
        setTextViewColor(findViewById<View>(R.id.tv_prompt) as TextView?, "提示:\n2.密码由", "6-16", "位数字、字母或符号组成，至少含有2种及以上的字符。", R.color.bg_e71b11)
    }

    private fun setTextViewColor(textView: TextView?, value5: String, value6: String, value7: String, color: Int) {
        if (textView == null) {
            return
        }
        // The span covers [value5.length, value5.length + value6.length). Here "提示:\n2.密码由" has 9
        // characters and "6-16" has 4, so 9 to 13 is colored. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge uncolored.
        val string = SpannableString(value5 + value6 + value7)
        string.setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, color)), value5.length,
                value5.length + value6.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = string
    }
}
