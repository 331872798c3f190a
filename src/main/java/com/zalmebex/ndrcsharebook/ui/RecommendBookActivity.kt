/*
 * Runs a screen where the user types text to recommend a book and sends it through the presenter.
 * onCreate reads the book id and mark from the intent extras, then wires the clicks and the text
 * watcher. Typing recolours the submit button, and the notice row toggles a flag. Submit checks
 * that the text is not blank, then builds an ordered list for the presenter. On success a dialog
 * that cannot be dismissed sets result 1166 and finishes the activity.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.mvp.presenter.RecommendBookPresenter
import com.zalmebex.ndrcsharebook.mvp.view.RecommendBookView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import kotlinx.android.synthetic.main.activity_share_book.*
import java.lang.ref.WeakReference

//荐购书籍
class RecommendBookActivity : BaseActivity<RecommendBookView,RecommendBookPresenter<RecommendBookView>>(),
    RecommendBookView {
    /**
     * Only sets the submit button's colour; submitClick still runs its own blank check through
     * judgeEntry.
     */
    private var contentNoNull : Boolean = false
    /**
     * Stays null when the intent has no extras, and recommend then returns without any message.
     * With extras but no "id" key it becomes "" instead.
     */
    private var bookId : String ?= null
    /**
     * Toggled by the notice row; submitClick turns false into flag 1 and true into flag 0.
     */
    private var isAll = false
    /**
     * Defaults to 0 when absent and is sent as the first list element.
     */
    private var mark = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_book)
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        bundle?.let {
            // The "" default makes bookId non-null whenever a bundle exists.
            bookId = bundle.getString("id", "")
            mark = bundle.getInt("mark", 0)
        }
    }
    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this@RecommendBookActivity))
        submit?.setOnClickListener(FastClick(this@RecommendBookActivity))
        view_notice?.setOnClickListener(FastClick(this@RecommendBookActivity))
        initEditTextClick()
    }


    private fun initEditTextClick(){
        et_content?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val content = et_content?.text.toString()
                // The predicate strips every character up to and including space, so input of "
                // \n" counts as empty and the button turns grey.
                contentNoNull = content.trim { it <= ' ' }.isNotEmpty()
                changeLoginBtnColor()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun changeLoginBtnColor() {
        if (contentNoNull) {
            submit?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            submit?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    private fun changeNoticeBtn() {
        if (isAll) {
            img_notice?.setImageResource(R.drawable.share_yes_choice)
        } else {
            img_notice?.setImageResource(R.drawable.share_no_choice)
        }
    }

    fun noticeClick() {
        isAll = !isAll
        changeNoticeBtn()
    }

    fun submitClick(){
        Utils.hideKey(view_back)
        // The text is re-read and re-trimmed here rather than taken from contentNoNull.
        if (judgeEntry()){
            // For example, with the notice unticked (isAll false) the flag is 1.
            val flag = if (!isAll){ 1 }else 0
            recommend(et_content?.text.toString().trim { it <= ' ' }, flag)
        }
    }
    private fun initData() {
        tv_title?.text = resources.getString(R.string.recommend)
        setTopView(view_top_top)
    }
    override fun createPresenter(): RecommendBookPresenter<RecommendBookView> {
        return RecommendBookPresenter()
    }

    /**
     * The back key goes through back() so the keyboard is hidden first. Any other key goes to
     * super for its default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
    fun back() {
        Utils.hideKey(view_back)
        endOneActivity()
    }

    private fun judgeEntry(): Boolean {
        val content = et_content?.text.toString()
        if ("" == content.trim { it <= ' ' }){
            ToastUtil.showToast("内容不能为空")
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

    override fun showNetError(){
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError(){
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun recommend(content: String,mark : Int) {
        // A missing book id stops the submit silently, after the blank check has already passed.
        if (bookId == null) return
        // The presenter gets the values by position: field mark as Int, trimmed bookId, trimmed
        // content, then the flag as a String. The parameter mark shadows the field, which is why
        // the field is read with this@.
        val list = mutableListOf<Any>()
        list.add(this@RecommendBookActivity.mark)
        list.add(bookId?.trim() ?: "")
        list.add(content.trim())
        list.add(mark.toString())
        mPresenter?.recommend(list)
    }

    override fun recommendSuccess() {
        showPromptDlg()
    }

    private fun showPromptDlg() {
        val dialog = OneBtnTitleDialog(this@RecommendBookActivity)
        dialog.setmTitle("提示")
        dialog.setmContent("你已成功提交!点击确定返回")
        dialog.setmRight("确定")
        dialog.show()
        // Touching outside and pressing back are both disabled, so only the button's listener can
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis {
            dialog.dismiss()
            // The result code is set before finishing so the calling screen receives it.
            setResult(1166)
            endOneActivity()
        }
    }

    /**
     * Holds the activity through a WeakReference, so the listeners attached to views do not keep a
     * strong reference to it.
     */
    private class FastClick constructor(aty: RecommendBookActivity): OnClickFastListener() {
        private var atyInstance: WeakReference<RecommendBookActivity>? = null
        init {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val activity = atyInstance?.get()
            // Clicks are ignored once the activity is collected or finishing. View ids other than
            // the three listed do nothing.
            if (activity != null && !activity.isFinishing) {
                when (v.id) {
                    R.id.view_back -> {
                        activity.back()
                    }
                    R.id.submit -> {
                        activity.submitClick()
                    }
                    R.id.view_notice -> {
                        activity.noticeClick()
                    }
                }
            }
        }
    }
}
