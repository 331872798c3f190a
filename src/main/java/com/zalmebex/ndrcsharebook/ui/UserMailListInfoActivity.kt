/*
 * Shows one contact's details. The contact's id arrives as an intent extra, and the presenter
 * fetches the record for it. getDataSuccess stores the record in user and fills the views from it.
 * The three click targets go through a FastClick listener, which holds the activity only weakly.
 * Their handlers read the stored user to dial the landline number after a confirmation dialog, or
 * to open the share screen. Back, whether from the on-screen view or the hardware key, cancels
 * this activity's pending OkHttpUtils requests before the activity closes.
 */
package com.zalmebex.ndrcsharebook.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.app.ActivityCompat
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.maillist.MailListUser
import com.zalmebex.ndrcsharebook.mvp.presenter.UserMailListInfoPresenter
import com.zalmebex.ndrcsharebook.mvp.view.UserMailListInfoView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.zhy.http.okhttp.OkHttpUtils
import java.lang.ref.WeakReference
import java.util.ArrayList

class UserMailListInfoActivity : BaseActivity<UserMailListInfoView, UserMailListInfoPresenter<UserMailListInfoView>>(),
    UserMailListInfoView {

    /**
     * Stays null until getDataSuccess runs. dePhoneClick and toShareActivity read it, so before
     * the load finishes they only see null fields.
     */
    internal var user: MailListUser? = null
    private var isRefresh = false //判断是否需要刷新      需要:true  不需要:false

    /**
     * Set once from the intent. getData sends a request only when it is not empty.
     */
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_mail_list_info)

        // getIntentData must run before initData, because getData reads userId as soon as initData
        // runs.
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        bundle?.let {
            // A missing "id" extra leaves userId empty, and getData then sends no request.
            userId = bundle.getString("id", "")
        }
    }

    override fun createPresenter(): UserMailListInfoPresenter<UserMailListInfoView> {
        return UserMailListInfoPresenter()
    }

    /**
     * 防重複點擊
     */
    private class FastClick internal constructor(aty: UserMailListInfoActivity) : OnClickFastListener() {
        /**
         * Held weakly so the listener does not keep a finished activity alive. onFastClick returns
         * early once the reference is cleared or the activity is finishing.
         */
        private val atyInstance: WeakReference<UserMailListInfoActivity>

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) {
                return
            }
            // Each click target gets its own FastClick instance. Views with any other id are
            // ignored.
            when (v.id) {
                R.id.view_back -> {
                    aty.back()
                }
                R.id.img_de_phone -> {
                    aty.dePhoneClick()
                }
                R.id.tv_share -> {
                    aty.toShareActivity()
                }
            }
        }

        init {
            atyInstance = WeakReference(aty)
        }
    }

    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this@UserMailListInfoActivity))
        //电话
        findViewById<ImageView>(R.id.img_de_phone)?.setOnClickListener(FastClick(this))
        //文件传送
        findViewById<TextView>(R.id.tv_share)?.setOnClickListener(FastClick(this@UserMailListInfoActivity))
    }

    private fun initData() {

        setData()

    }

    private fun setData() {
        setTopView(findViewById(R.id.view_top_top))
        getData()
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
     * 获取数据
     */
    private fun getData() {
        if (userId != "") {
            // The presenter takes its arguments as a positional list. Here the list holds a single
            // element, the contact id.
            val paramsFir = ArrayList<Any>()
            paramsFir.add(userId)
            mPresenter?.getData(paramsFir)
        }
    }

    /**
     * The record is cached before the views are filled, so the click handlers can use it later.
     */
    override fun getDataSuccess(mailListUser: MailListUser) {
        user = mailListUser
        setUserData(user)
    }

    /**
     *  数据 填充
     */
    private fun setUserData(user: MailListUser?) {
        if (user == null) {
            return
        }
        if (findViewById<ImageView>(R.id.img_user) == null) {
            return
        }
        // The same drawable serves as both placeholder and error image, so a slow or failed load
        // still shows the default photo inside the circle transform.
        val options = RequestOptions()
            .transform(
                GlideCircleTransform(
                    BaseApplication.mContext
                )
            )
            .placeholder(R.drawable.mail_list_userphoto)
            .error(
                R.drawable.mail_list_userphoto
            )
        // With a null img, no load starts, and the image view keeps whatever the layout gave it.
        if (user.img != null) {
            Glide.with(BaseApplication.mContext)
                .load(user.img?.trim())
                .apply(options)
                .transition(
                    DrawableTransitionOptions()
                        .crossFade(2000)
                )
                .into(findViewById<ImageView>(R.id.img_user))
        }
        // Only a trimmed value of exactly "0" shows the detail groups and both actions. For
        // example, " 0 " shows them, while "1" or null hides them.
        if (user.displayDetail?.trim() == "0") {
            if (findViewById<Group>(R.id.hide_group_one) != null) {
                findViewById<Group>(R.id.hide_group_one).visibility = View.VISIBLE
            }
            if (findViewById<Group>(R.id.hide_group_two) != null) {
                findViewById<Group>(R.id.hide_group_two).visibility = View.VISIBLE
            }
            if (findViewById<View>(R.id.img_de_phone) != null) {
                findViewById<View>(R.id.img_de_phone).visibility = View.VISIBLE
            }
            if (findViewById<View>(R.id.tv_share) != null) {
                findViewById<View>(R.id.tv_share).visibility = View.VISIBLE
            }

        } else {
            if (findViewById<Group>(R.id.hide_group_one) != null) {
                findViewById<Group>(R.id.hide_group_one).visibility = View.GONE
            }
            if (findViewById<Group>(R.id.hide_group_two) != null) {
                findViewById<Group>(R.id.hide_group_two).visibility = View.GONE
            }
            if (findViewById<View>(R.id.img_de_phone) != null) {
                findViewById<View>(R.id.img_de_phone).visibility = View.GONE
            }
            if (findViewById<View>(R.id.tv_share) != null) {
                findViewById<View>(R.id.tv_share).visibility = View.GONE
            }
        }
        // Null fields leave the layout's text unchanged. Non-null fields are trimmed before they
        // are shown.
        if (user.name != null) {
            if (null != findViewById<View>(R.id.tv_name)) {
                (findViewById<View>(R.id.tv_name) as TextView).text = user.name?.trim()
            }
        }

        // This runs after the displayDetail block. A non-blank zuoji shows the phone icon only
        // when displayDetail is "0", and a null or blank one hides it.
        if (user.zuoji?.trim() != null && user.zuoji?.trim() != "") {
            if (null != findViewById<View>(R.id.tv_de_phone)) {
                (findViewById<View>(R.id.tv_de_phone) as TextView).text = user.zuoji?.trim()
            }
            if (null != findViewById<View>(R.id.img_de_phone) && user.displayDetail?.trim() == "0") {
                findViewById<View>(R.id.img_de_phone).visibility = View.VISIBLE
            }
        } else {
            if (null != findViewById<View>(R.id.img_de_phone)) {
                findViewById<View>(R.id.img_de_phone).visibility = View.GONE
            }
        }

        if (user.office != null) {
            if (null != findViewById<View>(R.id.tv_office)) {
                (findViewById<View>(R.id.tv_office) as TextView).text = user.office?.trim()
            }
        }
        if (user.company != null) {
            if (null != findViewById<View>(R.id.tv_unit)) {
                (findViewById<View>(R.id.tv_unit) as TextView).text = user.company?.trim()
            }
        }
        if (user.position != null) {
            if (null != findViewById<View>(R.id.tv_job)) {
                (findViewById<View>(R.id.tv_job) as TextView).text = user.position?.trim()
            }
        }

        // This runs last, so it decides tv_share's visibility. With isOpenClient 1 the share view
        // shows even when displayDetail hid it. A null userInfo counts as 0 and hides it.
        val userinfo = CONST.userInfo
        if ((userinfo?.isOpenClient ?: 0) == 1) {
            findViewById<TextView>(R.id.tv_share)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_share)?.visibility = View.GONE
        }

    }


    /**
     * The listener is attached just after show(). Cancel only dismisses the dialog. Confirm first
     * tries the call through callKF and then dismisses.
     */
    private fun showTwoBtnDialog(phone: String, name: String) {
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        // For name "Li" and phone "123", the content reads "确定拨打Li电话吗?" with "123" on the next
        // line.
        dialog.setmContent("确定拨打" + name + "电话吗?\n" + phone)
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }

            override fun RightClick(view: View) {
                callKF(phone)
                dialog.dismiss()
            }
        })
    }

    /**
     * 打电话
     *
     * @param tel 电话号码
     * @return 没有拨打电话权限时返回true
     */
    fun callKF(tel: String): Boolean {
        val intent = Intent(
            Intent.ACTION_CALL, Uri
                .parse("tel:" + tel)
        )
        // ACTION_CALL needs CALL_PHONE, and starting it without the grant throws
        // SecurityException. The method requests the permission and returns true instead.
        if (ActivityCompat.checkSelfPermission(BaseApplication.mContext, Manifest.permission.CALL_PHONE) != PackageManager
                .PERMISSION_GRANTED
        ) {
            // Request code 0 is passed, and the call itself is not started here. The user has to
            // confirm again once permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 0)
            return true
        }
        startActivity(intent)
        return false
    }

    /**
     * 手机键监听
     *
     * @param keyCode 键码
     * @param event   事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var onKeyDown_ret = true
        when (keyCode) {
            // Routes the hardware back key through back(), so it also cancels pending requests.
            KeyEvent.KEYCODE_BACK -> {                // Back按钮
                back()
                onKeyDown_ret = false
            }
            else -> onKeyDown_ret = super.onKeyDown(keyCode, event)
        }
        // Any key other than back goes to the parent handler.
        return onKeyDown_ret
    }


    // ----------------------
    // | 点击事件 的处理方法
    // ----------------------

    /**
     * 返回
     */
    fun back() {
        // Cancels requests tagged with this activity, so a late response is not delivered to a
        // closing screen.
        OkHttpUtils.getInstance().cancelTag(this)
        endOneActivity()
    }

    /**
     * 电话
     */
    fun dePhoneClick() {
        // Both the number and the name pass through Utils.isTextNull before the dialog opens. They
        // are trimmed, and null becomes an empty string.
        if (Utils.isTextNull(user?.zuoji)) {
            if (Utils.isTextNull(user?.name)) {
                showTwoBtnDialog(
                    user?.zuoji?.trim() ?: "",
                    user?.name?.trim() ?: ""
                )
            }
        }
    }

    /**
     * 展示 分享传送
     */
    private fun toShareActivity() {
        // Opens the share screen only after the same isTextNull checks on the contact's id and
        // name.
        if (Utils.isTextNull(user?.id)) {
            if (Utils.isTextNull(user?.name)) {
                val intent = Intent(
                    this@UserMailListInfoActivity,
                    ShareSingleChoiceActivity::class.java
                )
                // The trimmed id and name travel as the "id" and "title" extras, together with
                // from_mark 6.
                intent.putExtra("id", user?.id?.trim())
                intent.putExtra("title", user?.name?.trim())
                intent.putExtra("from_mark", 6)
                startOneActivity(intent)
            }
        }
    }
}
