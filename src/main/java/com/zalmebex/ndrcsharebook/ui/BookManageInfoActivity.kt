/*
 * Shows the details of one book, identified by an id and a cut URL passed in the launching intent,
 * and lets the user add that book. onCreate reads the intent extras, wires the click handlers and
 * then asks the presenter to load data. The presenter answers through the BookManageInfoView
 * callbacks such as getDataSuccess, getFail and showNetError. Both presenter calls receive a
 * two-element list built the same way, trimmed id first and trimmed cut URL second. A successful
 * continueAdd, the back button and the hardware back key each close the screen through
 * endOneActivity.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.constraint.Group
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookInfo
import com.zalmebex.ndrcsharebook.mvp.presenter.BookManageInfoPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookManageInfoView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import java.lang.ref.WeakReference

class BookManageInfoActivity : BaseActivity<BookManageInfoView, BookManageInfoPresenter<BookManageInfoView>>(), BookManageInfoView {

    /**
     * Defaults to empty, so getData and continueAdd still send a string when the intent has no
     * "id" extra.
     */
    private var bookId: String = ""//图书id
    private var cutUrl: String = ""//图书截取url

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_manage_info)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // getIntentData must run before initData, because initData calls getData, which reads
        // bookId and cutUrl.
        getIntentData()
        initClick()
        initData()

    }

    /**
     *
     * 获取图书id
     * */
    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            // If a key is absent, getString returns the "" default instead of null, so both fields
            // stay non-null.
            bookId = bundle.getString("id", "")
            cutUrl = bundle.getString("cut_url", "")
        }


    }

    override fun createPresenter(): BookManageInfoPresenter<BookManageInfoView> {
        return BookManageInfoPresenter<BookManageInfoView>()
    }


    /**
     *
     * 点击事件
     * */
    private fun initClick() {
        // Each view gets its own FastClick instance, and onFastClick dispatches on the view id.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.continue_add_book)?.setOnClickListener(FastClick(this))

    }

    /**
     *
     * 初始化
     * */
    private fun initData() {
        findViewById<TextView>(R.id.tv_title)?.text = resources.getString(R.string.scan_add_book)
        setTopView(findViewById<View>(R.id.view_top_view))
        getData()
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

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun getData(){
        val list = ArrayList<Any>()
        // Index 0 is the id and index 1 is the cut URL; continueAdd builds its list in the same
        // order.
        list.add(bookId.trim())//id
        list.add(cutUrl.trim())//截取的url
        if (mPresenter != null){
            mPresenter?.getData(list)
        }
    }

    override fun getDataSuccess(bookInfo: BookInfo) {
        // A non-null info together with mark 0 selects the detail branch of setData, so content is
        // unused here.
        setData(bookInfo,"",0)
    }

    /**
     *
     * 设置信息
     * */
    private fun setData(info: BookInfo?, content: String, mark: Int) {
        // Details show only when info is non-null and mark is 0. Otherwise the content group is
        // hidden and tv_null shows content; for example, setData(null, "x", 0) displays "x".
        if (info != null && mark == 0) {

            findViewById<Group>(R.id.content_group)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_null)?.visibility = View.GONE
            // Each field is nullable: a present value is trimmed before display, and a null value
            // gets its own placeholder text.
            if (info.name != null) {
                findViewById<TextView>(R.id.tv_bookName)?.text = info.name?.trim()
            } else {
                findViewById<TextView>(R.id.tv_bookName)?.text = "暂无书名"
            }

            if (info.author != null) {
                findViewById<TextView>(R.id.tv_bookAuthor)?.text = info.author?.trim()
            } else {
                findViewById<TextView>(R.id.tv_bookAuthor)?.text = "暂无作者"
            }

            if (info.press != null) {
                findViewById<TextView>(R.id.tv_bookPublish)?.text = info.press?.trim()
            } else {
                findViewById<TextView>(R.id.tv_bookPublish)?.text = "暂无出版社"
            }

            if (info.pressDate != null) {
                findViewById<TextView>(R.id.tv_bookPublishTime)?.text = info.pressDate?.trim()
            } else {
                findViewById<TextView>(R.id.tv_bookPublishTime)?.text = "暂无出版日期"
            }
        } else {
            findViewById<Group>(R.id.content_group)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_null)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_null)?.text = content
        }
    }

    /**
     * Back goes through endOneActivity; every other key goes to super for its default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Returning false after endOneActivity reports the back key event as not consumed.
                endOneActivity()
                false
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    private fun continueAdd(){
        val list = ArrayList<Any>()
        list.add(bookId.trim())//id
        list.add(cutUrl.trim())//截取的url
        if (mPresenter != null){
            mPresenter?.continueAdd(list)
        }
    }

    override fun continueAddSuccess() {
        endOneActivity()
    }

    private class FastClick(aty: BookManageInfoActivity) : OnClickFastListener() {

        /**
         * The weak reference means the click listener does not hold the activity strongly.
         */
        private val atyInstance: WeakReference<BookManageInfoActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            // Clicks are ignored once the activity has been collected or is finishing.
            if (activity != null && !activity.isFinishing) {
                when (v.id) {
                    R.id.view_back -> {
                        activity.endOneActivity()
                    }
                    R.id.continue_add_book -> {
                        activity.continueAdd()
                    }
                }
            }
        }
    }
}
