/*
 * Runs the last guide page: once the page has a view and is visible, it starts a five-second
 * timer, and a tap on the experience button can end the guide early. Either path calls setGuided,
 * which records that the guide has been seen and then calls saveMainUserInfo to log in again with
 * the stored account and password. The login reply leads to goHome or goLogin. Both forward any
 * push-notification extras read from the arguments and then end the host activity. The handler and
 * the click listener hold the fragment only weakly, and pending timer messages are cleared when
 * the view is destroyed.
 */
package com.zalmebex.ndrcsharebook.frag.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.model.user.UserResponse
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class GuideThreeFragment : LauncherBaseFragment() {
    private var isPrepared: Boolean = false
    private var isGTVisible: Boolean = false
    /**
     * Stays -1 unless the arguments carry "tuisong", and only a value other than -1 makes goLogin
     * and goHome forward the notification extras.
     */
    private var tuisong = -1
    /**
     * Stays true while a login request is pending, so a second setGuided, for example the timer
     * firing after a click, sends no duplicate request.
     */
    private var isRefresh = false// 是否刷新当前用户信息

    private var id = ""
    private var isdzs = ""
    private val mHandler = MyHandler(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guide_three, container, false)
    }

    override fun startAnimation() {

    }

    override fun stopAnimation() {

    }


    /**
     * The order matters: getIntentData fills the notification fields before anything can navigate,
     * and initUI sets isPrepared before initData tries to start the timer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getIntentData()
        initUI()
        initClick()
        initData()
    }

    //来自通知打开带入
    private fun getIntentData() {
        val bundle = arguments
        if (bundle != null) {
            tuisong = bundle.getInt("tuisong", -1)
            id = bundle.getString("id","")
            isdzs = bundle.getString("isdzs", "")
        }
    }

    private fun initUI() {
        isPrepared = true
    }

    //判断当前是否在对用户可见
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isGTVisible = true
            // This hint can arrive before onViewCreated, when isPrepared is still false, so
            // initData repeats the check once the view exists.
            lazyLoad()
        } else {
            isGTVisible = false
        }
    }

    private fun initData() {
        lazyLoad()
    }

    //准备好且可见时，5秒后自动进入
    private fun lazyLoad() {
        if (!isPrepared || !isGTVisible) {
            return
        }
        mHandler.sendEmptyMessageDelayed(1000, (5 * 1000).toLong())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null drops every pending message, so the timer cannot start a login or navigate
        // once the view is gone.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun initClick() {
        val experience = view?.findViewById<TextView>(R.id.experience)
        experience?.setOnClickListener(FastClick(this))
    }

    private class FastClick(aty: GuideThreeFragment) : OnClickFastListener() {
        private val atyInstance: WeakReference<GuideThreeFragment> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val fragment = atyInstance.get()
            // Ignores the tap if the fragment has been collected or is hidden.
            if (fragment == null || fragment.isHidden) {
                return
            }
            when (v.id) {
                R.id.experience -> fragment.handlerGoGuided()
            }
        }
    }

    fun handlerGoGuided() {
        // Cancels the pending timer so that a tap followed by the timeout does not run setGuided
        // twice.
        mHandler.removeMessages(1000)
        setGuided()
    }

    private class MyHandler constructor(aty: GuideThreeFragment) : Handler() {
        private val atyInstance: WeakReference<GuideThreeFragment> = WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The weak reference lets the fragment be collected while a delayed message waits, and
            // a removing fragment is skipped.
            val mainMainGuide = atyInstance.get() ?: return
            if (mainMainGuide.isRemoving) return
            when (msg.what) {
                //时间到自动消失
                1000 -> {
                    mainMainGuide.setGuided()
                }
            }
        }
    }

    //自动登录
    //刷新用户信息
    private fun saveMainUserInfo() {
        // All three missing-credential cases clear the flag before goLogin, so a later call can
        // still try again.
        if (isRefresh) return
        isRefresh = true
        if (CONST.userInfo == null) {
            isRefresh = false
            goLogin()
            return
        }
        if (CONST.userInfo?.account == null) {
            isRefresh = false
            goLogin()
            return
        }
        if (CONST.userInfo?.password == null) {
            isRefresh = false
            goLogin()
            return
        }

        // 仅用于日志，不包含密码
        val postJson =
            "{\"data\":{\"account\":\"" + CONST.userInfo?.account?.trim() + "\", \"password\":\"***\"}}"
        val params = Utils.getParams()
        // A missing account or password is sent as an empty string rather than null, after
        // trimming.
        params.put("account", CONST.userInfo?.account?.trim() ?: "")
        params.put("password", CONST.userInfo?.password?.trim() ?: "")
        LogUtils.e("---USER_LOGIN--->>$postJson")

        val url = "http://api.example:8081/center?m=App&c=User&a=login" + Utils().token
        OkHttpUtils.post()
            .url(url)
            .params(params)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    val message = e.message
                    LogUtils.e("---error--->>$message")
                    isRefresh = false
                    goLogin()
                }

                override fun onResponse(response: String?, id: Int) {
                    LogUtils.e("USER_LOGIN_response: $response")
                    isRefresh = false
                    try {
                        // The body is parsed only when Utils.isTextNull returns true; otherwise
                        // the user goes to login, and a JSONException thrown while parsing also
                        // ends in goLogin.
                        if (Utils.isTextNull(response)) {
                            saveMainUserInfoSuccess(response)
                        } else {
                            goLogin()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        goLogin()
                    }

                }
            })
    }

    /**
     * Reads "status" from the reply. The success code saves the returned user and goes home,
     * though a null content clears the stored user and goes to login. Any other code shows "msg"
     * if it is present and clears the stored user. A reply without "status" goes to login.
     */
    fun saveMainUserInfoSuccess(response: String?) {
        val json = JSONObject(response)
        if (json.has("status")) {
            val status = json.getInt("status")
            // For NET_EXIT_LOGIN this already opens login, which is why the failure branch below
            // skips its own goLogin for that code.
            endToLogin(status)
            if (status == NetInfo.NET_LOGIN_SUCCESS) {
                val content = Gson().fromJson(response, UserResponse::class.java).content
                if (content == null) {
                    CONST.clearUserInfo()
                    goLogin()
                } else {
                    saveUser(content)
                    LogUtils.e("user: " + content.toString())
                    goHome()
                }
            } else {
                if (json.has("msg")) {
                    val msg = json.getString("msg")
                    ToastUtil.showToast(msg)
                }
                CONST.clearUserInfo()
                if (status != NetInfo.NET_EXIT_LOGIN) goLogin()
            }
        } else {
            goLogin()
        }
    }

    //保存用户信息到本地
    private fun saveUser(user: User?) {
        // Stores the user, then copies its office fields into a Unit. Missing strings become "",
        // except isNn and weatherNeeded, which default to "1".
        if (user == null) return
        CONST.saveUserInfo(user)
        val unit = Unit()
        unit.id = user.officeId ?: ""
        unit.name = user.officeName ?: ""
        unit.sourceName = user.sourceName ?: ""
        unit.isOpen = user.isOpen ?: ""
        unit.displayStudy = user.displayStudy ?: ""
        unit.isNn = user.isNn ?: "1"
        unit.weatherNeeded = user.weatherNeeded ?: "1"
        CONST.saveUnit(unit)
    }

    fun endToLogin(status: Int) {
        when (status) {
            NetInfo.NET_EXIT_LOGIN -> {
                goLogin()
                return
            }
        }
    }

    //去登陆
    private fun goLogin() {
        // Without an attached activity there is nothing to start from, so the call does nothing.
        if (activity == null) return
        val intent = Intent(activity, LoginActivity::class.java)
        if (tuisong != -1) {
            intent.putExtra("tuisong", tuisong)
            intent.putExtra("id", id)
            intent.putExtra("isdzs", isdzs)
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        if (activity != null) {
            // Ends the guide's host activity after the new screen starts, and the notification
            // extras travel with the intent.
            BaseApplication.instance.endActivity(activity!!)
        }
    }

    //去首页
    private fun goHome() {
        if (activity == null) return
        val intent = Intent(activity, MainActivity::class.java)
        if (tuisong != -1) {
            intent.putExtra("tuisong", tuisong)
            intent.putExtra("id", id)
            intent.putExtra("isdzs", isdzs)
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.other_in, R.anim.anim_no)
        if (activity != null) {
            BaseApplication.instance.endActivity(activity!!)
        }
    }

    //设置已经引导过了
    private fun setGuided() {
        // The flag goes to the application-context "first_pref" file, and apply writes it to disk
        // in the background.
        val sp = BaseApplication.mContext.getSharedPreferences("first_pref", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("isFirstIn", false)
        editor.apply()
        //登陆自动请求数据
        saveMainUserInfo()
    }
}
