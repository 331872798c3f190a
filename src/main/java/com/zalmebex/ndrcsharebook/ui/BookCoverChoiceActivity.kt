/*
 * Shows a chosen book cover image and uploads it, then closes this screen and the scan screens
 * that led to it. onCreate reads the path, id and cut_url extras, wires three buttons through a
 * throttled listener, and loads the image with Glide. Confirm packs the id, cut url and image File
 * into a list for the presenter, which reports back through the BookCoverChoiceView callbacks as
 * dialogs and toasts. On success a non-cancelable dialog leads to endActivity, which also ends
 * BookCoverInfoActivity and SimpleCaptureActivity when each is current in turn.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.mvp.presenter.BookCoverChoicePresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookCoverChoiceView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import kotlinx.android.synthetic.main.activity_book_cover_choice.*

import java.io.File
import java.lang.ref.WeakReference

/**
 * Description: 图书管理--扫一扫--图书封面上传
 */
class BookCoverChoiceActivity : BaseActivity<BookCoverChoiceView, BookCoverChoicePresenter<BookCoverChoiceView>>(), BookCoverChoiceView {

    private var path: String? = null
    private var bookId: String? = null
    /**
     * cutUrl starts as an empty string, while path and bookId stay null when the intent carries no
     * extras.
     */
    private var cutUrl: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_cover_choice)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  //竖屏
        // getIntentData must run before initData, because setData reads path.
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            // getString with a default gives "" for a missing key, so once extras exist these
            // fields are empty rather than null.
            path = bundle.getString("path", "")
            bookId = bundle.getString("id", "")
            cutUrl = bundle.getString("cut_url", "")
        }
    }

    override fun createPresenter(): BookCoverChoicePresenter<BookCoverChoiceView> {
        return BookCoverChoicePresenter()
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        tv_confirm?.setOnClickListener(FastClick(this))
        tv_cancle?.setOnClickListener(FastClick(this))
    }

    private fun initData() {
        tv_title?.text = resources.getString(R.string.add_cover)
        setTopView(view_top_top)
        setData()
    }

    private fun setData() {
        // Only a null path skips loading; an empty path still goes to Glide, with R.drawable.cover
        // set as the error image.
        if (path != null) {
            if (img_cover != null) {
                val options = RequestOptions().error(R.drawable.cover)
                // The cross-fade lasts 2000 ms, and the cover drawable is loaded as a thumbnail
                // until the real image arrives.
                Glide.with(BaseApplication.mContext).load(path).apply(options).transition(DrawableTransitionOptions().crossFade(2000))
                        .thumbnail(Glide.with(BaseApplication.mContext).load(R.drawable.cover))
                        .into(img_cover)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isBack = true
        // For back, super.onKeyDown is skipped, so default back handling does not run and
        // endActivity decides which screens close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack = false
            endActivity()
        }
        return if (isBack) super.onKeyDown(keyCode, event) else false
    }

    /**
     * 确认上传
     */
    private fun uploadCover() {
        if (Utils.isTextNull(bookId) && Utils.isTextNull(path)) {
            // The list order is fixed: trimmed bookId, trimmed cutUrl, then the File built from
            // path.
            val list = ArrayList<Any>()
            list.add(bookId?.trim() ?: "")
            list.add(cutUrl?.trim() ?: "")
            val file = File(path)
            list.add(file)
            mPresenter?.uploadCover(list)
        } else {
            // When the Utils.isTextNull checks fail, the presenter is called with null instead of
            // a list.
            mPresenter?.uploadCover(null)
        }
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
     * 上传封面成功
     */
    override fun uploadCoverSuccessStatus() {
        showSuccessDlg()
    }

    /**
     * 上传成功提示
     */
    private fun showSuccessDlg() {
        val sucDialog = OneBtnTitleDialog(this@BookCoverChoiceActivity)
        sucDialog.setmTitle("提示")
        sucDialog.setmContent("亲,上传封面成功!")
        sucDialog.setmRight("确定")
        sucDialog.show()
        // Both flags are set so the user can leave only through the button, which also closes the
        // scan screens.
        sucDialog.setCanceledOnTouchOutside(false)
        sucDialog.setCancelable(false)
        sucDialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(v: View) {
                sucDialog.dismiss()
                endActivity()
            }
        })
    }

    /**
     * 扫描页面结束页面
     */
    fun endActivity() {
        endOneActivity()
        // currentActivity is read again after each end, so BookCoverInfoActivity is checked first
        // and SimpleCaptureActivity is checked against whatever is current after that.
        val atyTemp = BaseApplication.instance.currentActivity()
        if (atyTemp is BookCoverInfoActivity) {
            BaseApplication.instance.endActivity(atyTemp)
        }
        val activityTemp = BaseApplication.instance.currentActivity()
        if (activityTemp is SimpleCaptureActivity) {
            BaseApplication.instance.endActivity(activityTemp)
        }
    }

    /**
     * 防止快速点击
     */
    private class FastClick(aty: BookCoverChoiceActivity) : OnClickFastListener() {
        /**
         * The weak reference keeps the listener from holding the activity; onFastClick drops
         * clicks once it is gone or finishing.
         */
        private val atyInstance: WeakReference<BookCoverChoiceActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val atyTemp = atyInstance.get()
            if (atyTemp == null || atyTemp.isFinishing) {
                return
            }
            when (v.id) {
            //返回按钮
                R.id.view_back -> atyTemp.endOneActivity()

            //扫码--上传封面
                R.id.tv_confirm -> atyTemp.uploadCover()

            //扫码--取消
                R.id.tv_cancle -> atyTemp.endActivity()
            }
        }
    }
}
