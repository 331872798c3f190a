/*
 * Lets the user write a review with a star rating and send it through the presenter, then confirms
 * success in a dialog that finishes the screen. The text watcher and the rating listener each set
 * their own flag and call changeLoginBtnColor, which recolors the publish button. Publishing
 * rechecks both inputs in judgeEntry, hides the keyboard and passes a positional list to
 * mPresenter.write. The back view and the hardware back key both go through back(), and view
 * clicks arrive via FastClick.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.mvp.presenter.BookWriteCommendPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookWriteCommendView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.RatingBar
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import kotlinx.android.synthetic.main.activity_book_write_commend.*
import java.lang.ref.WeakReference

/**
 * description:写点评的界面
 */
class BookWriteCommendActivity : BaseActivity<BookWriteCommendView, BookWriteCommendPresenter<BookWriteCommendView>>(), BookWriteCommendView {

    /**
     * Filled from the launching intent's extras; if there are no extras, id stays null and mark
     * stays 0.
     */
    private var id: String? = null
    private var mark: Int = 0

    /**
     * Last rating count as a Double; 0.0 means no star is chosen, and judgeEntry refuses to
     * publish in that case.
     */
    private var star: Double = 0.toDouble()
    /**
     * Each flag is written by its own listener, and changeLoginBtnColor needs both to be true for
     * the active background.
     */
    private var contentNoNull: Boolean = false
    private var starNoNull: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_write_commend)

        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        // When extras is null the whole block is skipped, so the field defaults above remain.
        intent.extras?.let {
            id = it.getString("id", "")
            mark = it.getInt("mark", 0)
        }
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        publish?.setOnClickListener(FastClick(this))
        initEditTextClick()
        initStarContent()
    }

    //星星评分
    private fun initStarContent() {
        write_star?.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
            override fun onRatingChange(RatingCount: Int) {

                // For example, picking 3 stars gives star 3.0 and starNoNull true, and 0 stars
                // gives false.
                star = RatingCount.toDouble()
                starNoNull = star > 0
                changeLoginBtnColor()
            }
        })
    }

    /**
     * edittext的点击事件
     */
    private fun initEditTextClick() {


        et_content?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
            ) {

            }

            override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Characters up to ' ' are trimmed, so text made only of spaces or newlines counts
                // as empty.
                contentNoNull = et_content?.text.toString().trim { it <= ' ' }.isNotEmpty()
                changeLoginBtnColor()
            }
        })

    }

    /**
     * Only the background changes and the button stays clickable, so publishClick cannot rely on
     * the color and validates again.
     */
    private fun changeLoginBtnColor() {
        if (contentNoNull && starNoNull)
            publish?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        else
            publish?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
    }

    //写点评
    fun publishClick() {
        // The keyboard is hidden and the request sent only after both checks in judgeEntry pass.
        if (judgeEntry()) {
            Utils.hideKey(publish)
            write(et_content?.text.toString().trim { it <= ' ' })

        }
    }

    //软件回退监听
    fun back() {
        Utils.hideKey(view_back)

        endOneActivity()
    }

    private fun initData() {
        tv_title?.text = resources.getString(R.string.write_comment)

        setTopView(view_top_top)
    }

    override fun createPresenter(): BookWriteCommendPresenter<BookWriteCommendView> {
        return BookWriteCommendPresenter()
    }


    /**
     * The back key runs back(), which finishes the activity, and returns false without calling
     * super for that key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 按下的如果是BACK
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 判断信息是否填写完整
     */
    private fun judgeEntry(): Boolean {

        // Uses the same trim as the watcher, so "   " becomes "" and shows the empty-content
        // toast.
        val mess = et_content?.text.toString().trim { it <= ' ' }

        if ("" == mess) {
            ToastUtil.showToast("内容不能为空?")
            return false
        }
        // Tests star directly rather than starNoNull, so it is 0.0 until a rating is picked.
        if (star == 0.0) {
            ToastUtil.showToast("星星至少选中一个?")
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
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)    //返回登录页面
    }

    /**
     * 写点评
     */
    private fun write(content: String) {


        // The list is positional, in the order id (or "" if null), trimmed content, star as text
        // and mark as an Int; a 4-star rating is sent as "4.0".
        var mList = mutableListOf<Any>()
        mList.add(id?.trim() ?: "")
        mList.add(content.trim())
        mList.add(star.toString())
        mList.add(mark)

        mPresenter?.write(mList)

    }


    //回调
    override fun writeSuccess() {
        // The presenter's success callback does not finish the screen directly; the dialog's
        // button does.
        showPromptDlg()
    }

    //显示提示dlg
    private fun showPromptDlg() {
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("你已成功提交!点击确定返回")
        dialog.setmRight("确定")
        dialog.show()
        // Touching outside and pressing back are both disabled, so the right button is the only
        // way to close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View) {
                dialog.dismiss()
                // Result code 1165 is set before finishing so that the launching activity receives
                // it in onActivityResult.
                setResult(1165)
                endOneActivity()
            }
        })
    }

    /**
     * Holds the activity only through a WeakReference, so the listener does not keep the activity
     * alive.
     */
    private class FastClick(aty: BookWriteCommendActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<BookWriteCommendActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            // Clicks are dropped once the activity has been collected or is finishing.
            if (null != aty && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_back -> aty.back()
                    R.id.publish -> aty.publishClick()
                }
            }
        }
    }
}
