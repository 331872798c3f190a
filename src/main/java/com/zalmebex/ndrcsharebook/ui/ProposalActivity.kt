/*
 * Collects a proposal text from the user and sends it to the presenter when submit is tapped. A
 * text watcher keeps a flag saying whether the field holds anything besides whitespace, and the
 * submit button's background is recolored from that flag. On submit, the same blank check runs
 * again and shows a toast when the text is blank. Otherwise the trimmed text goes to the
 * presenter, which reports back through the view callbacks. Success opens a prompt that can't be
 * cancelled, and its button, the back view and the back key all end in back().
 */
package com.zalmebex.ndrcsharebook.ui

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
import com.zalmebex.ndrcsharebook.mvp.presenter.ProposalPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ProposalView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog

import java.lang.ref.WeakReference
import java.util.ArrayList

class ProposalActivity : BaseActivity<ProposalView, ProposalPresenter<ProposalView>>(), ProposalView {
    private var isRefresh: Boolean = false
    /**
     * True when the trimmed field text is non-empty; it only picks the button background and never
     * blocks submission.
     */
    private var contentNoNull:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proposal)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initClick()
        initData()
    }
    private fun initClick(){
        val  viewBack = this.findViewById<View>(R.id.view_back)
        viewBack?.setOnClickListener(FastClick(this))
        val  btnSubmit = this.findViewById<TextView>(R.id.submit)
        btnSubmit?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }
    private fun initEditTextClick(){
        val etContent= this.findViewById<EditText>(R.id.et_content)
        etContent?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val etContent = this@ProposalActivity.findViewById<EditText>(R.id.et_content)
                var content = etContent?.text.toString()
                // Trimming drops every char up to and including space at both ends, so "  \n"
                // gives false and " a " gives true.
                contentNoNull = content.trim { it <= ' ' }.isNotEmpty()
                changeLoginBtnColor()
            }
        })
    }
    /**
     * Only the background changes; the button stays clickable, which is why judgeEntry repeats the
     * blank check before submitting.
     */
    private fun changeLoginBtnColor(){
        if (contentNoNull) {
            val btnSubmit = this.findViewById<TextView>(R.id.submit)
            btnSubmit?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            val btnSubmit = this.findViewById<TextView>(R.id.submit)
            btnSubmit?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }
    fun submitClick(){
        if (judgeEntry()){
            submitProposal()
        }
    }

    private fun initData(){

        var tvTitle = this.findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = resources.getString(R.string.proposal)
        setTopView(this.findViewById(R.id.view_top_top))
    }
    override fun createPresenter(): ProposalPresenter<ProposalView> {
        return ProposalPresenter<ProposalView>()
    }

    /**
     * For the back key, back() runs and super.onKeyDown is not called, so back() replaces the
     * activity's own back handling; other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Uses the same trim rule as the watcher; blank input shows a toast and returns false so
     * submitClick sends nothing.
     */
    private fun judgeEntry():Boolean{
        var etContent = this.findViewById<EditText>(R.id.et_content)
        var textContent = etContent?.text.toString()
        var content = textContent.trim { it <= ' ' }
        if ("" == content) {
            ToastUtil.showToast(resources.getString(R.string.proposal_content_no_null))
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
    override fun showSuccess(msg:String) {
        ToastUtil.showToast(msg)
    }
    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }
    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }
    override fun getFail(msg:String) {
        ToastUtil.showToast(msg)
    }
    override fun exitLogin() {
        endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }

    private fun submitProposal(){
        // The presenter receives a list whose only element is the trimmed proposal text.
        val paramsList: MutableList<Any> = ArrayList()
        var editText = this.findViewById<EditText>(R.id.et_content)
        var string:String = editText?.text.toString()
        paramsList.add(string.trim())
        if(mPresenter != null){
            mPresenter?.submitProposal(paramsList)
        }
    }
    override fun submitProposalSuccess() {
        showPromptDlg()
    }
    /**
     * Made non-cancelable after show(), so the only way out is the right button, which dismisses
     * the dialog and then leaves the screen through back().
     */
    private fun showPromptDlg() {
        val promptDialog = OneBtnTitleDialog(this)
        promptDialog.setmTitle("提示")
        promptDialog.setmContent("你已成功提交!点击确定返回")
        promptDialog.setmRight("确定")
        promptDialog.show()
        promptDialog.setCanceledOnTouchOutside(false)
        promptDialog.setCancelable(false)
        promptDialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View?) {
                promptDialog.dismiss()
                back()
            }
        })
    }
    /**
     * Hides the soft keyboard, using the back view as the anchor, before ending this activity.
     */
    fun back(){
        Utils.hideKey(this.findViewById(R.id.view_back))
        endOneActivity()
    }
    /**
     * Holds the activity through a WeakReference so the listener does not keep it reachable. Taps
     * that arrive after the activity is gone or finishing are ignored.
     */
    private class FastClick(aty:ProposalActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<ProposalActivity> = WeakReference<ProposalActivity>(aty)
        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            // Dispatches by view id; clicks from any other view do nothing.
            when (v.id) {
                R.id.view_back->activity.back()
                R.id.submit->activity.submitClick()
            }
        }
    }
}
