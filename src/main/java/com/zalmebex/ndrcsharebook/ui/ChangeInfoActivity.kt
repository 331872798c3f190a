/*
 * Lets the user edit one profile text field, chosen by the integer "from" extra: 1 nickname, 2
 * signature, 3 landline. onCreate reads the extras, wires the back and save clicks, then sets the
 * title, length limit and starting text for that field. Save sends the field code and trimmed text
 * to the presenter. When the presenter calls changeSuccess, the new text is put into this
 * activity's intent as "content", a result code is set for the field and back() runs. The other
 * presenter callbacks show or hide the dialog, show toasts, or go to login.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.mvp.presenter.ChangeInfoPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ChangeInfoView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import java.lang.ref.WeakReference

class ChangeInfoActivity : BaseActivity<ChangeInfoView, ChangeInfoPresenter<ChangeInfoView>>(),ChangeInfoView {


    /**
     * Stays -1 when the extra is absent; no branch in initDisplay or changeSuccess matches it, so
     * the layout defaults show and no result is set.
     */
    private  var from: Int = -1
    /**
     * Null only when there is no extras bundle; a bundle without the key yields "" through the
     * getString default.
     */
    private  var content: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_info)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must run before initData, because initDisplay reads from and content.
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val extras = this.intent.extras
        if(extras!=null){
            from = extras.getInt("from",-1)
            content =extras.getString("content","")
        }
    }

    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_save)?.setOnClickListener(FastClick(this))
    }

    private fun initData(){
        initDisplay()
        setTopView(findViewById(R.id.view_top_top))
    }

    private fun initDisplay() {
        when(from){
            1->changeNickName()
            2->changeSign()
            3->changeDePhone()
        }

    }

    private fun changeDePhone() {
        findViewById<TextView>(R.id.tv_title)?.text = "更改座机"
        // Assigning a new array replaces any filters already on the field; 30 characters is the
        // cap for landline input.
        findViewById<EditText>(R.id.et_content)?.filters = arrayOf(InputFilter.LengthFilter(30))
        if(content!=null&&""!=content){
            findViewById<EditText>(R.id.et_content)?.setText(content)
            // Puts the cursor after the prefilled text, e.g. a 7-character value gives selection
            // 7.
            findViewById<EditText>(R.id.et_content)?.setSelection(findViewById<EditText>(R.id.et_content)?.text?.length?:0)
        }else{
            findViewById<EditText>(R.id.et_content)?.hint = "请输入座机号码"
        }
    }

    private fun changeSign() {
        findViewById<TextView>(R.id.tv_title)?.text = "更改个性签名"
        // Signatures get a longer cap of 100 characters, against 30 for the other two fields.
        findViewById<EditText>(R.id.et_content)?.filters = arrayOf(InputFilter.LengthFilter(100))
        if(content!=null&&""!=content){
            findViewById<EditText>(R.id.et_content)?.setText(content)
            findViewById<EditText>(R.id.et_content)?.setSelection(findViewById<EditText>(R.id.et_content)?.text?.length?:0)
        }else{
            findViewById<EditText>(R.id.et_content)?.hint = "请输入个性签名内容"
        }
    }

    private fun changeNickName() {
        findViewById<TextView>(R.id.tv_title)?.text = "更改昵称"
        findViewById<EditText>(R.id.et_content)?.filters = arrayOf(InputFilter.LengthFilter(30))
        if(content!=null&&""!=content){
            findViewById<EditText>(R.id.et_content)?.setText(content)
            findViewById<EditText>(R.id.et_content)?.setSelection(findViewById<EditText>(R.id.et_content)?.text?.length?:0)
        }else{
            findViewById<EditText>(R.id.et_content)?.hint = "请输入昵称"
        }
    }

    private fun change() {
        // The list holds the field code first, then the text; saving "  hello " as a signature
        // sends [2, "hello"].
        val params: MutableList<Any> = mutableListOf<Any>()
        params.add(from)
        params.add(findViewById<EditText>(R.id.et_content)?.text.toString().trim())
        mPresenter?.apply {
            change(params)
        }
    }

    fun back(){
        // Hides the soft keyboard before the activity is closed.
        Utils.hideKey(findViewById<View>(R.id.view_back))
        endOneActivity()
    }

    override fun createPresenter(): ChangeInfoPresenter<ChangeInfoView> {
        return ChangeInfoPresenter()
    }

    /**
     * Back runs back() and returns false. Every other key goes to super for its default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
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
        endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }


    /**
     * Reuses the launching intent so the caller gets the trimmed text under "content"; from 1, 2,
     * 3 map to result codes 1181, 1182, 1183, and any other value sets no result but still leaves
     * the screen.
     */
    override fun changeSuccess() {
        val intent = this.intent
        intent.putExtra("content",findViewById<EditText>(R.id.et_content)?.text.toString().trim())
        when(from){
            1->{
                setResult(1181,intent)
            }
            2->{
                setResult(1182,intent)
            }
            3->{
                setResult(1183,intent)
            }
        }
        back()
    }

    /**
     * Keeps only a weak reference to the activity, so a pending listener does not hold it in
     * memory; a cleared reference makes clicks do nothing.
     */
    private  class FastClick(aty: ChangeInfoActivity) : OnClickFastListener(){
        private var atyInstance: WeakReference<ChangeInfoActivity>? = null

        init {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val aty = atyInstance?.get()
            aty?.apply {
                // Clicks that arrive after the activity has begun finishing are dropped, so save
                // cannot fire on a closing screen.
                if (isFinishing) {
                    return
                }
                when (v.id) {
                    R.id.view_back -> {
                        back()
                    }
                    R.id.tv_save->{
                        change()
                    }
                }
            }
        }

    }
}
