/*
 * Lets the user pick a bookshelf, then a row and a column on it, and sends a return request for
 * the book to the presenter. onCreate reads the book and read ids from the intent, wires the
 * clicks and asks the presenter for the shelf list, which comes back through
 * getBookshelvesListSuccess. Choosing a shelf parses its row and column counts. Tapping row or
 * column builds a numbered list on ThreadPool through ShelvesRunnable and hands it to MyHandler,
 * which opens the picker on the main thread. Confirm validates the picked ids in judgeEntry, then
 * returnBook sends them, and success ends in a dialog that sets a result and closes the screen.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.Bookshelves
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookshelvesColumn
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookshelvesRow
import com.zalmebex.ndrcsharebook.mvp.presenter.ChoiceBookshelvesPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ChoiceBookshelvesView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.pickerview.OptionsPickerView
import java.lang.ref.WeakReference

/**
 *接收书本
 */
class ChoiceBookshelvesActivity : BaseActivity<ChoiceBookshelvesView, ChoiceBookshelvesPresenter<ChoiceBookshelvesView>>(), ChoiceBookshelvesView {
    /**
     * Filled only by getBookshelvesListSuccess; while null or empty, the shelf picker does
     * nothing.
     */
    private var bookshelvess: ArrayList<Bookshelves>? = null//书架列表
    private val mHandler = MyHandler(this)
    /**
     * -1 means no row picked yet and fails judgeEntry; 0 is stored when the chosen shelf has no
     * rows, and it passes.
     */
    private var rowId = -1//行id
    private var columnId = -1//列id
    /**
     * Row and column counts parsed from the chosen shelf; -1 until a shelf with a numeric value is
     * picked, which getRowList and getColumnList treat as no shelf chosen.
     */
    private var row: Int = -1
    private var column: Int = -1
    private var bookId: String? = null
    private var readId: String? = null
    private var bookshelvesId: String? = null
    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Set to true by the shelf, row and column pickers; the confirm button gets the active
     * background only when all three are true.
     */
    private var oneChoice: Boolean = false
    private var twoChoice: Boolean = false
    private var threeChoice: Boolean = false
    /**
     * False when the shelf reports zero rows or columns; a tap then shows a toast instead of
     * building a picker.
     */
    private var isRow = false
    private var isColumn = false
    private var isRefresh = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_bookshelves)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//锁定竖屏
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Without extras, bookId and readId stay null, and the requests send "" in their place.
     */
    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            bookId = bundle.getString("id", "")
            readId = bundle.getString("readid", "")
        }
    }

    override fun createPresenter(): ChoiceBookshelvesPresenter<ChoiceBookshelvesView> {
        return ChoiceBookshelvesPresenter()
    }

    private fun initClick() {
        // Each listener holds the activity only weakly and routes by view id in onFastClick.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.bookshelves_ll)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.row_ll)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.column_ll)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.confirm)?.setOnClickListener(FastClick(this))
    }

    private class FastClick(aty: ChoiceBookshelvesActivity) : OnClickFastListener() {
        private val atyInstance = WeakReference(aty)
        override fun onFastClick(v: View) {
            // Clicks are ignored once the activity is collected or finishing.
            val aty = atyInstance.get() ?: return
            if (!aty.isFinishing) {
                when (v.id) {
                    R.id.view_back//返回
                    -> aty.endOneActivity()
                    R.id.bookshelves_ll//选择书架
                    -> aty.initBookshelvesPick()
                    R.id.row_ll//行
                    -> aty.getRowList()
                    R.id.column_ll//列
                    -> aty.getColumnList()
                    R.id.confirm//收书
                    -> aty.confirmClick()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * judgeEntry checks shelf, then row, then column, and toasts the first one missing; the
     * request goes out only when all pass.
     */
    fun confirmClick() {
        if (judgeEntry()) {
            returnBook()
        }
    }


    /**
     * Only the button's look follows the flags; confirmClick ignores them and relies on
     * judgeEntry.
     */
    private fun changeLoginBtnColor() {
        val tvConfirm: TextView? = findViewById(R.id.confirm)
        if (oneChoice && twoChoice && threeChoice) {
            tvConfirm?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            tvConfirm?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    private fun initData() {
        setData()
    }

    /**
     * 设置数据
     */
    private fun setData() {
        findViewById<TextView>(R.id.tv_title)?.text = resources.getString(R.string.choice_bookshelves)
        setTopView(findViewById(2131231887))
        getBookshelvesList()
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
     * 得到书架列表
     */
    private fun getBookshelvesList() {
        // The shelf request is sent only when Utils.isTextNull returns true for the user id;
        // otherwise it returns without calling the presenter.
        if (!Utils.isTextNull(CONST.userInfo?.id)) {
            return
        }
        // Positional parameters: user id, then book id, each trimmed, with null sent as "".
        val list = ArrayList<Any>()
        list.add(CONST.userInfo?.id?.trim() ?: "")
        list.add(bookId?.trim() ?: "")
        mPresenter?.getBookshelvesList(list)
    }

    override fun getBookshelvesListSuccess(list: ArrayList<Bookshelves>) {
        bookshelvess = list
        initBookshelves()
    }

    /**
     * Resets the three labels to prompts; the chosen ids and flags are left as they are.
     */
    private fun initBookshelves() {
        findViewById<TextView>(R.id.tv_bookshelves)?.text = "请选择一个书架"
        findViewById<TextView>(R.id.tv_row)?.text = "请选择一行"
        findViewById<TextView>(R.id.tv_column)?.text = "请选择一列"
    }

    /**
     * 按下手机自带返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK//返回键
            -> {
                // Back closes the screen through endOneActivity, and false is returned instead of
                // passing the key to super.
                endOneActivity()
                return false
            }
            else -> {
            }
        }
        // Every other key is passed to super for the activity's default key handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 判断参数
     */
    private fun judgeEntry(): Boolean {
        // An empty id counts as no shelf; this is what the picker stores when the chosen shelf has
        // a null id.
        if (bookshelvesId == null || bookshelvesId == "") {
            ToastUtil.showToast("请选择一个书架")
            return false
        } else if (rowId == -1) {
            ToastUtil.showToast("请选择一行")
            return false
        } else if (columnId == -1) {
            ToastUtil.showToast("请选择一列")
            return false
        }
        return true
    }

    /**
     * 收书
     */
    private fun returnBook() {
        // Positional parameters: read id, shelf id, row, column; numbers go as strings, so rowId 2
        // becomes "2".
        val list = ArrayList<Any>()
        list.add(readId?.trim() ?: "")
        list.add(bookshelvesId?.trim { it <= ' ' } ?: "")
        list.add("" + rowId)
        list.add("" + columnId)
        mPresenter?.returnBook(list)
    }

    override fun returnBookSuccess(msg: String) {
        // The flag is kept on the shared CONST object, not on this activity.
        CONST.isReturnBook = true
        showPromptDlg(msg)
    }

    /**
     * 提示框
     */
    private fun showPromptDlg(content: String) {
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent(content)
        dialog.setmRight("确定")
        dialog.show()
        // The dialog can't be cancelled by touch or back, so its button is the only way out; that
        // button sets the result code and finishes.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View) {
                dialog.dismiss()
                setResult(1167)
                endOneActivity()
            }
        })
    }

    private fun getColumnList() {
        // -1 means no shelf with a numeric column count has been chosen yet.
        if (column == -1)
            ToastUtil.showToast("请选择一个书架?")
        else {
            if (isColumn) {
                dialog.show()
                // The list is built on a pool thread with mark 0; the loading dialog shown here is
                // dismissed by MyHandler when message 2 arrives.
                ThreadPool.go(ShelvesRunnable(this, "", 0))
            } else {
                ToastUtil.showToast("该书架没有列?")
            }
        }
    }

    /**
     * 设置列的数据
     */
    private fun setColumn() {
        val list = java.util.ArrayList<Any>()
        // For example, column = 3 gives items with ids 1, 2, 3 labelled 第1列 to 第3列; the 1-based id
        // becomes columnId.
        for (i in 1..column) {
            val bookshelvesColumn = BookshelvesColumn()
            bookshelvesColumn.id = i
            bookshelvesColumn.names = "第" + i + "列"
            list.add(bookshelvesColumn)
        }
        // This runs on a pool thread, so the list is posted to mHandler with what = 2 to reach the
        // main thread, where the picker is built.
        val message = Message.obtain()
        message.what = 2
        message.obj = list
        mHandler.sendMessage(message)
    }

    /**
     * 加载列列表
     */
    private fun initColumnPick(columnList: ArrayList<BookshelvesColumn>?) {
        if (columnList == null) {
            return
        }
        if (columnList.size == 0) {
            return
        }
        // All three pickers share pvOptions, and each new picker replaces the previous one.
        if (pvOptions != null) {
            pvOptions = null
        }
        pvOptions = OptionsPickerView(this)
        val standList = ArrayList<Any>()
        standList.addAll(columnList)
        pvOptions?.setPicker(standList)//列
        pvOptions?.setTitle("选择列数")
        pvOptions?.setCyclic(false)
        pvOptions?.setSelectOptions(0)
        // Only the first index is used; i2 and i3 are ignored because a single list is set.
        pvOptions?.setOnoptionsSelectListener { i, i2, i3 ->
            threeChoice = true
            changeLoginBtnColor()
            columnId = columnList[i].id
            findViewById<TextView>(R.id.tv_column)?.text = columnList[i].names
        }
        pvOptions?.show()
    }


    private fun getRowList() {
        if (row == -1)
            ToastUtil.showToast("请选择一个书架?")
        else {
            if (isRow) {
                dialog.show()
                ThreadPool.go(ShelvesRunnable(this, "", 1))
            } else {
                ToastUtil.showToast("该书架没有行")
            }
        }
    }

    /**
     * 设置行的数据
     */
    private fun setRow() {
        val list = java.util.ArrayList<Any>()
        for (i in 1..row) {
            val bookshelvesRow = BookshelvesRow()
            bookshelvesRow.id = i
            bookshelvesRow.names = "第" + i + "行"
            list.add(bookshelvesRow)
        }
        // what = 1 marks a row list for MyHandler, while ShelvesRunnable used mark 1 to choose
        // setRow.
        val message = Message.obtain()
        message.what = 1
        message.obj = list
        mHandler.sendMessage(message)
    }

    /**
     * 加载行列表
     */
    private fun initRowPick(rowList: ArrayList<BookshelvesRow>?) {
        if (rowList == null) {
            return
        }
        if (rowList.size == 0) {
            return
        }
        if (pvOptions != null) {
            pvOptions = null
        }
        pvOptions = OptionsPickerView(this)
        val standList = ArrayList<Any>()
        standList.addAll(rowList)
        pvOptions?.setPicker(standList)//行
        pvOptions?.setTitle("选择行数")
        pvOptions?.setCyclic(false)
        pvOptions?.setSelectOptions(0)
        // A picked row sets twoChoice and stores the item's 1-based id in rowId.
        pvOptions?.setOnoptionsSelectListener { i, i2, i3 ->
            twoChoice = true
            changeLoginBtnColor()
            rowId = rowList[i].id
            findViewById<TextView>(R.id.tv_row)?.text = rowList[i].names
        }
        pvOptions?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    /**
     * 清空handler
     */
    private fun clearHandler() {
        // Drops pending row or column messages so that a list posted after destroy never opens a
        // picker.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * mark 0 builds columns and 1 builds rows; any is passed "" and never read in run.
     */
    private class ShelvesRunnable internal constructor(aty: ChoiceBookshelvesActivity, private val any: Any?, private val mark: Int) : Runnable {
        private val atyInstance = WeakReference(aty)
        override fun run() {
            val aty = atyInstance.get() ?: return
            if (!aty.isFinishing) {
                when (mark) {
                    0//书架的列
                    -> aty.setColumn()
                    1//书架的行
                    -> aty.setRow()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds it; here that is field
     * init on the main thread, so handleMessage runs there.
     */
    private class MyHandler internal constructor(aty: ChoiceBookshelvesActivity) : Handler() {
        private val atyInstance = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get() ?: return
            // If the activity is finishing, the message is dropped and the loading dialog is not
            // dismissed here.
            if (!aty.isFinishing) {
                when (msg.what) {
                    1//书架的行
                    -> {
                        aty.dialog.dismiss()
                        // obj is the list built by setRow, so the cast matches what was posted
                        // with what = 1.
                        val adsList = msg.obj as ArrayList<BookshelvesRow>
                        if (adsList.size > 0) {
                            aty.initRowPick(adsList)
                        }
                    }
                    2//书架的列
                    -> {
                        aty.dialog.dismiss()
                        val adsList = msg.obj as ArrayList<BookshelvesColumn>
                        if (adsList.size > 0) {
                            aty.initColumnPick(adsList)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 加载书架列表
     */
    private fun initBookshelvesPick() {
        if (bookshelvess == null) {
            return
        }
        if (bookshelvess!!.size == 0) {
            return
        }
        if (pvOptions != null) {
            pvOptions = null
        }
        pvOptions = OptionsPickerView(this)
        val standList = ArrayList<Any>()
        standList.addAll(bookshelvess!!)
        pvOptions?.setPicker(standList)//书架
        pvOptions?.setTitle("选择书架")
        pvOptions?.setCyclic(false)
        pvOptions?.setSelectOptions(0)
        // choiceBookshelvesList runs before the id and label are set, so the row and column state
        // is reset for the new shelf first.
        pvOptions?.setOnoptionsSelectListener { i, i2, i3 ->
            oneChoice = true
            changeLoginBtnColor()
            choiceBookshelvesList(i)
            // A null shelf id is stored as "", which judgeEntry rejects.
            bookshelvesId = if (bookshelvess!![i].id == null) "" else bookshelvess!![i].id
            findViewById<TextView>(R.id.tv_bookshelves)?.text = if (bookshelvess!![i].names == null) "" else bookshelvess!![i].names
        }
        pvOptions?.show()
    }

    /**
     * 选择书架
     */
    private fun choiceBookshelvesList(options1: Int) {
        if (bookshelvess != null && bookshelvess!!.size > 0) {
            val s = bookshelvess!![options1].row
            // Only a value that is numeric after trimming updates row; otherwise row keeps its
            // previous value.
            if (s != null && Utils.isNum(s.trim { it <= ' ' })) {
                row = Integer.valueOf(s.trim({ it <= ' ' }))
            }
        }
        if (bookshelvess != null && bookshelvess!!.size > 0) {
            val s = bookshelvess!![options1].lie
            if (s != null && Utils.isNum(s.trim { it <= ' ' })) {
                column = Integer.valueOf(s.trim({ it <= ' ' }))
            }
        }
        // For example, a shelf with row "3" and lie "0" gives column 0: the label says there are
        // no columns, columnId becomes 0 and threeChoice true, while rowId goes back to -1 and
        // must still be picked.
        if (column == 0) {
            findViewById<TextView>(R.id.tv_column)?.text = "该书架没有列"
            isColumn = false
            columnId = 0
            threeChoice = true
        } else {
            columnId = -1
            findViewById<TextView>(R.id.tv_column)?.text = "请选择一列"
            isColumn = true
        }
        // A shelf without rows marks the row step as done with rowId 0; any other count clears
        // rowId to -1 so a row from an earlier shelf can't carry over.
        if (row == 0) {
            findViewById<TextView>(R.id.tv_row)?.text = "该书架没有行"
            isRow = false
            rowId = 0
            twoChoice = true
        } else {
            findViewById<TextView>(R.id.tv_row)?.text = "请选择一行"
            isRow = true
            rowId = -1
        }
    }
}
